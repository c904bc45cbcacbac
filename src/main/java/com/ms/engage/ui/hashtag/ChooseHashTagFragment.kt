/*
 * Lets the user pick hashtags, shown as chips in a chip group whose last child is the search
 * field, from a list supplied by ChooserHashtagViewModel. initUI seeds selectedTags from
 * Cache.selectedPostHashtags and builds their chips. It then collects the view model's UI state
 * while the fragment is started and wires typing and backspace handling. onStart asks the view
 * model for hashtags, and each emitted state builds or refreshes the adapter. Every path that adds
 * or removes a chip also updates selectedTags and the search hint, so the chip group and the list
 * stay in step.
 */
package com.ms.engage.ui.hashtag

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.communication.HttpsResponseUtil
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.hashtag.adapters.HashTagListAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.clickWithDebounce
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.recycler.EmptyRecyclerView
import kotlinx.coroutines.flow.collect
import com.ms.engage.ui.feed.ViewClickHandler

@SuppressLint("NotifyDataSetChanged")
class ChooseHashTagFragment : BaseFragment() {

    /**
     * Kept in step with the chips: createChip adds to it only if the tag is absent, and
     * removeChip, toggleTagSelection and onBackspaceKey remove from it.
     */
    var selectedTags: ArrayList<HashtagModel> = arrayListOf()

    /**
     * Created on first access, which here comes from onStart or the state collector in initUI.
     */
    val model by lazy { ViewModelProvider(this)[ChooserHashtagViewModel::class.java] }

    /**
     * Stays null until the first Success or Error state reaches buildList.
     */
    private var adapter: HashTagListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.choose_hash_tag_fragment
    }

    override fun initUI() {
        val progressBar: ProgressBar = requireView().findViewById(R.id.progress)
        MAThemeUtil.setProgressBarColor(progressBar)
        // createChip also clears the search text and reloads hashtags for each seeded tag. The
        // hint is updated once after all seeded chips exist.
        selectedTags.addAll(Cache.selectedPostHashtags)
        if (selectedTags.size > 0) {
            for (tag in selectedTags) {
                createChip(tag)
            }
        }
        updateHint()
        requireView().findViewById<TextView>(R.id.popularHash).hide()
        UiUtility.setRecyclerDecoration(   requireView().findViewById<EmptyRecyclerView>(R.id.listView),     R.id.empty_list_label, activity, null)
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).setEmptyView(requireView().findViewById<TextView>(R.id.emptyText))
        // launchWhenStarted suspends collection while the fragment is below STARTED, so views are
        // only touched while the fragment is visible.
        lifecycleScope.launchWhenStarted {
            model.uiState.collect { uiState ->
                when (uiState) {
                    HashTagListState.EMPTY -> {}
                    is HashTagListState.Progress -> requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
                    is HashTagListState.Success -> {
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                        // Success results pass through HttpsResponseUtil.getFilteredHashtagList
                        // before they reach the adapter.
                        buildList(HttpsResponseUtil.getFilteredHashtagList(uiState.list))
                    }
                    is HashTagListState.Error ->{
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                        // An error still builds an empty list, so the adapter exists and the empty
                        // view can show.
                        buildList(arrayListOf())
                    }
                    is HashTagListState.SearchSuccess -> {
                        val text = requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString()

                        // Results are applied only if they belong to the text now in the field,
                        // ignoring case. For example, results for "and" are dropped once the field
                        // reads "andr". The empty-view text and the header loader are updated
                        // either way.
                        if(uiState.tobeSearch.equals(text, ignoreCase = true)){
                            adapter?.setData(Cache.searchHashtagList)
                        }
                        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.str_media_server_search_hint).format(text)
                        (activity as? HeaderBarInterface)?.getMAHeaderBar()?.hideProgressLoaderInUI()
                    }
                }
            }
        }
        // Non-empty text filters the adapter's list. Clearing the field reloads the full list from
        // the view model instead.
        requireView().findViewById<EditText>(R.id.filter_edit_text).clickWithDebounce {
            if (it.isNotEmpty()) {
                adapter?.getFilter()?.filter(it)
                // Typing clears the highlight on the last chip
                if (requireView().findViewById<ChipGroup>(R.id.chipGrp).childCount != 1) {
                    // Index childCount - 2 is the last chip, because the search field is always
                    // the group's last child. Disabling the chip drops the highlight set by the
                    // first backspace.
                    val chipToSelectFalse = requireView().findViewById<ChipGroup>(R.id.chipGrp).getChildAt(requireView().findViewById<ChipGroup>(R.id.chipGrp).childCount - 2) as Chip
                    if (chipToSelectFalse.isEnabled)
                        chipToSelectFalse.isEnabled = false
                }
            } else{
                model.getHashTags()
            }
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnKeyListener { view, keyCode, keyEvent ->  onBackspaceKey(view, keyCode, keyEvent) }
    }

    private fun buildList(list: ArrayList<HashtagModel>) {
        if (adapter == null) {
            // The first call creates the adapter and hooks up server search. Later calls reuse it,
            // swap in the new data and switch the empty text to the no-hashtag message.
            adapter = HashTagListAdapter(requireContext(), this@ChooseHashTagFragment, true, list, ViewClickHandler(this, 2), ChooseHashTagLoadMoreListener.INSTANCE).also {
                it.searchOnServer(ChooseHashTagSearchLambda( this@ChooseHashTagFragment))
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.listView).setAdapter(adapter)
        } else {
            requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.no_hashtag_available)
            adapter?.setData(list)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list is refreshed whenever the fragment returns to the
        // foreground.
        model.getHashTags()
    }


    /**
     * A new chip starts disabled, which onBackspaceKey treats as "not highlighted". The close icon
     * removes it through removeChip.
     */
    fun createChip(model: HashtagModel) {
        val inflater = LayoutInflater.from(requireContext())
        val chip = inflater.inflate(R.layout.input_chip, requireView().findViewById<ChipGroup>(R.id.chipGrp), false) as Chip
        chip.tag = model
        chip.text = model.name
        chip.isEnabled = false
        val params = ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT, ChipGroup.LayoutParams.WRAP_CONTENT)
        chip.gravity = Gravity.CENTER_VERTICAL
        chip.layoutParams = params
        chip.setOnCloseIconClickListener { removeChip(it) }
        // Insert before the search field, which is the group's last child
        requireView().findViewById<ChipGroup>(R.id.chipGrp).addView(chip, requireView().findViewById<ChipGroup>(R.id.chipGrp).childCount - 1)
        // The contains check keeps seeded tags from being added twice when initUI rebuilds their
        // chips.
        if (!selectedTags.contains(model))
            selectedTags.add(model)
        // Clearing the field and reloading shows the full list again after a tag is picked.
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText("")
        this.model.getHashTags()
    }

    /**
     * Removes the view and its HashtagModel tag from selectedTags. The list is then notified so
     * its rows can reflect the new selection.
     */
    private fun removeChip(v: View) {
        requireView().findViewById<ChipGroup>(R.id.chipGrp).removeView(v)
        selectedTags.remove(v.tag as HashtagModel)
        updateHint()
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).adapter?.notifyDataSetChanged()
    }


    /**
     * Called with a row view whose tag is a HashtagModel. A selected tag has its chip removed,
     * matched by id; an unselected tag gets a new chip.
     */
    fun toggleTagSelection( view: View?) {
        if (view != null) {
            val model = view.tag as HashtagModel
            if (selectedTags.contains(model)) {
                val childCount: Int = requireView().findViewById<ChipGroup>(R.id.chipGrp).getChildCount()
                for (i in 0..childCount) {
                    val tag: HashtagModel = requireView().findViewById<ChipGroup>(R.id.chipGrp).getChildAt(i)
                        .getTag() as HashtagModel
                    if (tag.id == model.id) {
                        requireView().findViewById<ChipGroup>(R.id.chipGrp).removeView(requireView().findViewById<ChipGroup>(R.id.chipGrp).getChildAt(i))
                        break
                    }
                }
                selectedTags.remove(model)
            } else {
                createChip(model)
            }
        }
        updateHint()
    }



    /**
     * The search prompt is shown only while no tag is selected, so it never sits beside chips.
     */
    fun updateHint() {
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint =
            if (selectedTags.isEmpty()) getString(R.string.str_search) + " " + ConfigurationCache.HashTagLabel else ""
    }

    // Backspace first highlights the last chip; a second press removes it
    private fun onBackspaceKey(view: View, i: Int, keyEvent: KeyEvent): Boolean {
        // Only the DOWN event of a key press on an empty field is handled, so each backspace acts
        // once and chips are touched only when there is no search text left to delete.
        if (i == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN && (view as EditText).text.isEmpty()) {
            // The count includes the search field, so 1 means no chips are left. In that case the
            // key event is consumed and nothing changes.
            val chipCount: Int = requireView().findViewById<ChipGroup>(R.id.chipGrp).getChildCount()
            if (chipCount > 0) {
                if (chipCount != 1) {
                    val chip =
                        requireView().findViewById<ChipGroup>(R.id.chipGrp).getChildAt(chipCount - 2) as Chip
                    // With chips A and B, the count is 3 and index 1 is B. The first press enables
                    // B to highlight it; the second press removes it and updates the list and
                    // hint.
                    if (chip.isEnabled) {
                        selectedTags.remove(chip.tag as HashtagModel)
                        requireView().findViewById<ChipGroup>(R.id.chipGrp).removeViewAt(chipCount - 2)
                        adapter?.notifyDataSetChanged()
                        updateHint()
                    } else
                        chip.isEnabled = true
                } else return true
            }
        }
        // Returning false lets the field handle every other key, and backspace while text remains.
        return false
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
