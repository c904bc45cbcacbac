/*
 * Lets the user pick resources from a list, shows the picked ones as chips in a multi-autocomplete
 * field, and sends their ids back to the hosting activity. initUI sets up the list and field and
 * reads preselected ids from the activity intent. It then either asks the view model for the list
 * and reacts to its state flow, or builds straight from Cache.severResourcesReservationList. Both
 * paths call setChipUI before buildResourceList. Selections live in Cache.selectedResources keyed
 * by id, and handleButtonClickAction turns those keys into the result. The host is cast to
 * ChooseHashTagsActivity, so it must be one.
 */
package com.ms.engage.reactactivity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.callback.OnFilterTextChange
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import kotlinx.coroutines.flow.collect

class ResourceReservationFragment : BaseFragment(), OnFilterTextChange, ResourceItemClick {


    var adapter: ResourceReservationAdapter? = null
    /**
     * Set before the first request, so a later initUI call on this instance never starts a second
     * load or a second collector.
     */
    var isReqSend: Boolean = false
    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this).
     */
    val model: ResourceReservationModel by lazy { ViewModelProvider(this).get(ResourceReservationModel::class.java) }
    /**
     * Holds the last non-empty list given to buildResourceList. The same list object is kept, not
     * a copy, and it restores the adapter once the filter is cleared.
     */
    var tempList: ArrayList<ResourceModel> = ArrayList()
    /**
     * Ids that should appear as chips on entry, read from the intent's "resourceIds" extra.
     */
    var resourcesIds: ArrayList<String> = ArrayList()
    override fun initUI() {
        requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).show()
        requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).layoutManager = LinearLayoutManager(requireContext())
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list), R.id.empty_list_text, activity, null)
        requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).setEmptyView(requireView().findViewById<TextView>(R.id.empty_list_text))
        requireView().findViewById<TextView>(R.id.empty_list_text).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_resources))

        if (requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text) != null) {
            requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setPadding(UiUtility.dpToPx(context, 15f), UiUtility.dpToPx(context, 5f), UiUtility.dpToPx(context, 15f), UiUtility.dpToPx(context, 5f))
        }
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setMovementMethod(ScrollingMovementMethod())
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setIsResource(true)
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).isAllowSpace = true
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).onFocusChangeListener = FocusChangeListener(this, 0)
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setOnTouchListener(FragmentTouchListener(this))
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setOnEditorActionListener(EditorActionConsumer.instance)

        val extras = requireActivity().intent.extras
        if (extras != null) {
            // If the intent has extras, they must contain "resourceIds", since the non-null
            // assertion throws otherwise.
            resourcesIds = extras.getStringArrayList("resourceIds")!!
        }
        // Loads through the model only when the cache is empty and no request is in flight.
        // Otherwise the cached list is rendered at once.
        if (Cache.severResourcesReservationList.isEmpty() && !isReqSend) {
            isReqSend = true
            model.getTeamList()
            // launchWhenStarted suspends collection while the fragment is below STARTED and
            // resumes it afterwards.
            lifecycleScope.launchWhenStarted {
                model.uiState.collect { especialItemState ->
                    when (especialItemState) {
                        ResourceReservationState.EMPTY -> {}
                        is ResourceReservationState.Progress -> {
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).show()
                        }
                        is ResourceReservationState.Success -> {
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).hide()
                            // Chips are built before the list so preselected items are already in
                            // the field and in Cache.selectedResources when the adapter and field
                            // receive the data.
                            setChipUI()
                            buildResourceList(especialItemState.list)
                            (activity as ChooseHashTagsActivity).toggleActionButton()
                        }
                        is ResourceReservationState.CacheModifier -> {
                            // Forwards the transaction only when the host is an
                            // EngageBaseActivity, and ignores it otherwise.
                            if (activity is EngageBaseActivity) {
                                (activity as EngageBaseActivity).cacheModified(especialItemState.transaction)
                            }
                        }
                        is ResourceReservationState.Error -> {
                            requireView().findViewById<ProgressBar>(R.id.loading_indicator).hide()
                            // An empty list hides the filter layout and leaves the empty-view text
                            // visible.
                            buildResourceList(ArrayList())
                            (activity as ChooseHashTagsActivity).toggleActionButton()
                        }
                    }
                }
            }
        } else {
            requireView().findViewById<ProgressBar>(R.id.loading_indicator).hide()
            setChipUI()
            buildResourceList(Cache.severResourcesReservationList)
        }

    }

    /**
     * Null until setChipUI first runs, then rebuilt from scratch on every call.
     */
    var selectedResourcesList: ArrayList<ResourceModel>? = null

    /**
     * Matches each preselected id against the cached list, in resourcesIds order. For ids
     * ["a","b"] and a cache holding b then a, the chips come out as a then b, and a duplicated id
     * gives a duplicate chip. Each match appends its name and a space, moves the cursor to the end
     * and adds a chip. It is also stored in Cache.selectedResources, so it is returned even if the
     * user never taps it. With no ids, the field is left as it is.
     */
    fun setChipUI() {
        selectedResourcesList = ArrayList()
        if (resourcesIds.isNotEmpty()) {
            requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setText("")
            for (s in resourcesIds) {
                for (model in Cache.severResourcesReservationList) {
                    if (model.id == s) {
                        selectedResourcesList!!.add(model)
                    }
                }
            }
            for (model in selectedResourcesList!!) {
                val text: Editable = SpannableStringBuilder(requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).text)
                text.append(model.name + " ")
                requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setText(text, TextView.BufferType.SPANNABLE)
                requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).isCursorVisible = true
                requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).resetFlags()
                requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setSelection(requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).text.toString().length)
                requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).addChip("", model)
                Cache.selectedResources[model.id] = model
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_like_list_member_reaction
    }


    /**
     * The adapter is created once and bound to the recycler. Later calls only swap its data, so
     * the same adapter keeps serving the text field's filtering.
     */
    fun buildResourceList(list: ArrayList<ResourceModel>) {
        if (adapter == null) {
            adapter = ResourceReservationAdapter(requireContext(), this, list, this)
            requireView().findViewById<EmptyRecyclerView>(R.id.fragment_reaction_list).adapter = adapter
        } else {
            adapter!!.setData(list)
            adapter!!.notifyData()
        }
        // An empty list hides filtering. A non-empty one becomes tempList and is handed to the
        // text field along with the adapter for suggestions.
        if (list.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.filter_layout).hide()
        } else {
            tempList = list
            requireView().findViewById<RelativeLayout>(R.id.filter_layout).show()
            requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).setData(adapter, list)
            requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).requestFocus()
        }
    }

    /**
     * Called by the filter. When the adapter's last constraint is blank after trimming, for
     * example "  ", the full tempList is restored instead of the filtered result.
     */
    override fun onFilterTextChange() {
        if (adapter != null) {
            val charSequence: CharSequence = adapter!!.filter.oldConstraint
            if (charSequence.toString().trim { it <= ' ' }.isEmpty()) {
                adapter!!.setData(tempList)
                adapter!!.notifyData()
            }
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Tapping a row is passed to the text field, which handles the chip for that resource.
     */
    override fun onItemClick(model: ResourceModel) {
        requireView().findViewById<OCCustomMultiAutoCompleteTextView>(R.id.to_edit_text).handleItemResourceClick(model)
    }

    /**
     * The result holds every key in Cache.selectedResources, in the map's iteration order, under
     * "data", with "action" set to 200 and RESULT_OK. The host is then marked as performed and
     * finished.
     */
    fun handleButtonClickAction() {
        val selectedList = ArrayList<String>()
        selectedList.addAll(Cache.selectedResources.keys)

        var resultIntent = Intent()
        resultIntent.putStringArrayListExtra("data", selectedList)
        resultIntent.putExtra("action", 200)
        (activity as ChooseHashTagsActivity).setResult(Activity.RESULT_OK, resultIntent)
        (activity as ChooseHashTagsActivity).isActivityPerformed = true
        (activity as ChooseHashTagsActivity).finish()
    }
}
