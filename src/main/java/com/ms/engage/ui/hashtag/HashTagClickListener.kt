package com.ms.engage.ui.hashtag

import android.view.View
import com.ms.engage.ui.hashtag.fragment.HashTagsListFragment

/**
 * Opens a hashtag category of the filter screen from its list: kind 1 the hashtags the user
 * follows, any other kind the super hashtags.
 */
class HashTagClickListener(private val fragment: HashTagsListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        (fragment.activity as? HashTagFilter)?.attacheCategoryHashTags(if (kind == 1) "FOLLOW" else "SUPER")
    }
}
