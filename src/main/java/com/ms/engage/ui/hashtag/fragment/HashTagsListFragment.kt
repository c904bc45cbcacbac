/*
 * Shows the hashtag filter's top-level entries: two vertical lists with dividers, plus cards for
 * tags followed by the user and for super hashtags. The current selection id is read from
 * Cache.selectedHashTag and resolved through Cache.masterOfHashTags. That selection decides which
 * selection labels are visible, and the host's notShowSelection flag hides every one of them. The
 * fragment expects a HashTagFilter activity as its host and casts to it on each access.
 * clearSelection empties the cached selection, saves it, reports RESULT_OK and closes that
 * activity.
 */
package com.ms.engage.ui.hashtag.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.HashTagCourseClickDispatcher
import com.ms.engage.ui.hashtag.HashTagClickListener
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import com.ms.engage.ui.feed.recognition.RecognitionClickRouter

class HashTagsListFragment : Fragment() {
    /**
     * Tag resolved from the cached selection id; it stays null when the id is null or empty.
     */
    private var selectedTag: HashtagModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.hashtah_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.categoryList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mostPopularList).layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.categoryList)
            .addItemDecoration(SimpleDividerItemDecoration(activity))
        requireView().findViewById<RecyclerView>(R.id.mostPopularList)
            .addItemDecoration(SimpleDividerItemDecoration(activity))

        // The null check runs first, so isEmpty is never called on a null id.
        if (Cache.selectedHashTag != null) {
            if (Cache.selectedHashTag.isNotEmpty()) {
                selectedTag = Cache.masterOfHashTags[Cache.selectedHashTag]
            }
        }
        MAThemeUtil.setTextViewThemeColor(requireView().findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon))
        // The all-followed icon is shown only when no id is selected and selection display is
        // enabled; any non-empty selected id hides it.
        if (Cache.selectedHashTag == null || Cache.selectedHashTag.isEmpty()) {
            if (!hashTagFilter.notShowSelection) {
                requireView().findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon).show()
            } else {
                requireView().findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon).hide()
            }
        } else {
            requireView().findViewById<TextAwesome>(R.id.allHashTagFollowedByMeIcon).hide()
        }

        // Clears the hashtag selection and returns to the caller.
        requireView().findViewById<CardView>(R.id.allHashTagFollowedByMe)
            .setOnClickListener(RecognitionClickRouter(this, 1))
        requireView().findViewById<CardView>(R.id.followByMe)
            .setOnClickListener(HashTagClickListener(this, 1))


        // The followed-tag label shows the tag name with a leading #, for example #news for a tag
        // named news whose parentId is FOLLOW or empty. A null tag, a null parentId or any other
        // parentId hides the label.
        if (!hashTagFilter.notShowSelection) {
            if (selectedTag != null && selectedTag!!.parentId != null &&
                (selectedTag!!.parentId.isEmpty() || selectedTag!!.parentId == "FOLLOW")
            ) {
                requireView().findViewById<TextView>(R.id.followByMeTag).text =
                    "#" + selectedTag!!.name
                requireView().findViewById<TextView>(R.id.followByMeTag).show()
            } else {
                requireView().findViewById<TextView>(R.id.followByMeTag).hide()
            }
        } else {
            requireView().findViewById<TextView>(R.id.followByMeTag).hide()
        }

        requireView().findViewById<CardView>(R.id.superHashTag)
            .setOnClickListener(HashTagCourseClickDispatcher(this, 3))

        val superEntryTag = requireView().findViewById<TextView>(R.id.superHashTagSelectedTag)

        // Super label: a resolved tag with parentId SUPER shows its name with #, and the id
        // ALL_SUPER_TAG shows the all-hashtags string; the SUPER branch is checked first, and
        // everything else hides the label.
        if (!hashTagFilter.notShowSelection && selectedTag != null && selectedTag!!.parentId != null
            && selectedTag!!.parentId == "SUPER"
        ) {
            superEntryTag.text = "#" + selectedTag!!.name
            superEntryTag.show()
        } else if (!hashTagFilter.notShowSelection && Cache.selectedHashTag == "ALL_SUPER_TAG") {
            superEntryTag.text = getString(R.string.str_all_hashtags)
            superEntryTag.show()
        } else {
            superEntryTag.hide()
        }
    }

    /**
     * Resets the selection to an empty id and saves it under HASH_TAG_SELECTED_ID. It also blanks
     * the last hashtag search in the host's preferences, then finishes the host with RESULT_OK. A
     * null mPrefs throws before any of this is saved or reported. Both edits use apply, so they
     * are committed to memory at once and written to disk in the background.
     */
    fun clearSelection(view: View) {
        Cache.selectedHashTag = ""
        val prefs = hashTagFilter.mPrefs!!
        prefs.edit().putString("HASH_TAG_SELECTED_ID", Cache.selectedHashTag).apply()
        hashTagFilter.mPrefs!!.edit().putString("Last_Search_HashTAG", "").apply()
        hashTagFilter.setResult(Activity.RESULT_OK)
        hashTagFilter.isActivityPerformed = true
        hashTagFilter.finish()
    }

    /**
     * Cast is redone on every read; when the fragment is detached or hosted by another activity,
     * the cast throws.
     */
    private val hashTagFilter get() = activity as HashTagFilter

    companion object {
        const val TAG = "HashTagsListFragment"
    }

}
