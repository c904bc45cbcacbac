/*
 * Shows the teams of the feed named by the host activity's "feedID" extra as a searchable list.
 * initUI sets up the recycler, its empty message and a debounced search box, asks the view model
 * to load the teams, then collects the view model's UI state while the fragment is started. Each
 * state toggles the progress bar, the header loader and count, or the search bar, and passes any
 * list to buildTeamList. buildTeamList creates the adapter on the first list and later refills it
 * in place. Header updates run only when the host implements HeaderBarInterface.
 */
package com.ms.engage.ui.feed

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.feed.viewmodel.MultipleListState
import com.ms.engage.ui.feed.viewmodel.MultipleTeamViewModel
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity
import com.ms.engage.ui.hashtag.HeaderBarInterface
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.recycler.EmptyRecyclerView

class MultipleTeamList : BaseFragment() {
    /**
     * Stays null until the first list arrives, and the search callback checks it before filtering.
     */
    var adapter: MultipleTeamAdapter? = null

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the same instance is returned
     * while the fragment's store lives.
     */
    private val viewModelLazy by lazy { ViewModelProvider(this)[MultipleTeamViewModel::class.java] }

    private fun updateHeaderCount(count: Int) {
        // For a count of 3 the title is the recipient-teams string followed by " (3) ".
        val countString = getString(R.string.str_recipient_teams) + " (" + count + ") "
        (activity as HeaderBarInterface).getMAHeaderBar()?.setActivityName(countString, null, true, true)
    }

    override fun getLayoutId(): Int = R.layout.fragment_like_list_member_reaction

    override fun initUI() {
        requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).show()
        requireView().findViewById<View>(R.id.divider).show()

        requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).layoutManager =
            LinearLayoutManager(requireContext())
        UiUtility.setRecyclerDecoration(
            requireView().findViewById(R.id.fragment_reaction_list),
            R.id.empty_list_text,
            activity, null
        )

        requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).setEmptyView(
            requireView().findViewById<TextView>(R.id.empty_list_text)
        )

        requireView().findViewById<TextView>(R.id.empty_list_text).text =
            getString(R.string.empty_team_list_msg)

        requireView().findViewById<CustomClearEditText>(R.id.editQuery).hint =
            getString(R.string.str_search)

        // Each debounced query goes to the adapter's filter, and input typed before any list has
        // loaded is dropped.
        EditTextDebounce(requireView().findViewById(R.id.editQuery), object : CallBack {
            override fun search(searchKey: String) {
                if (adapter != null) {
                    adapter?.filter!!.filter(searchKey)
                }
            }
        }).init()

        // Without this extra, the else branch sends the user back through the host activity.
        if (requireActivity().intent.getStringExtra("feedID") != null) {
            val feedId = requireActivity().intent.getStringExtra("feedID")!!
            // The load is requested before collection starts, and the state flow delivers its
            // result once the fragment reaches STARTED.
            model.getTeamList(feedId)
            // launchWhenStarted pauses collection while the lifecycle is below STARTED, so the
            // view lookups below run only on a started fragment.
            lifecycleScope.launchWhenStarted {
                model.getUiState().collect { state ->
                    when (state) {
                        MultipleListState.EMPTY -> {}
                        is MultipleListState.Progress -> {
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).show()
                        }

                        is MultipleListState.Success -> {
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).hide()
                            // The search bar and its divider are shown only here, once a loaded
                            // list exists.
                            requireView().findViewById<LinearLayout>(R.id.searchContainerBar).show()
                            requireView().findViewById<View>(R.id.divider1).show()
                            buildTeamList(state.list)
                            if (activity is HeaderBarInterface) {
                                (activity as HeaderBarInterface).getMAHeaderBar()?.hideProgressLoaderInUI()
                                // The header loader started in the HeaderProgress state is hidden
                                // here and the count reflects the final list.
                                updateHeaderCount(state.list.size)
                            }
                        }

                        is MultipleListState.Error -> {
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).hide()
                            // An empty list replaces any rows already shown.
                            buildTeamList(ArrayList())
                        }

                        is MultipleListState.HeaderProgress -> {
                            if (activity is HeaderBarInterface) {
                                (activity as HeaderBarInterface).getMAHeaderBar()?.showProgressLoaderInUI()
                                // The list and its count are shown while the header loader keeps
                                // spinning until Success hides it.
                                updateHeaderCount(state.list.size)
                            }
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).hide()
                            buildTeamList(state.list)
                        }

                        is MultipleListState.CacheModifier -> {
                            // The cache transaction is handed to the host only when it is an
                            // EngageBaseActivity; otherwise this state is ignored.
                            if (activity is EngageBaseActivity) {
                                (activity as EngageBaseActivity).cacheModified(state.transaction)
                            }
                        }
                    }
                }
            }
        } else {
            // Without a feed id there is nothing to list, so leave the screen
            (activity as ChooseHashTagsActivity).handleBack()
        }
    }

    /**
     * Reading this property triggers the lazy, so the view model is created on first use in
     * initUI.
     */
    val model: MultipleTeamViewModel
        get() = viewModelLazy

    @SuppressLint("NotifyDataSetChanged")
    fun buildTeamList(list: ArrayList<LearnUserModel>) {
        if (adapter == null) {
            // The adapter receives this list object itself on its first build.
            adapter = MultipleTeamAdapter(requireContext(), list)
            requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).adapter =
                adapter
        } else {
            adapter?.apply {
                // Both lists the adapter keeps are cleared and refilled with the new data, and
                // notifyDataSetChanged redraws every row because no per-item changes are computed.
                teamListMain.clear()
                teamListMain.addAll(list)
                teamList.clear()
                teamList.addAll(list)
                notifyDataSetChanged()
            }
        }
    }
}
