/*
 * Routes a click to one of three actions picked by type, so one OnClickListener class serves
 * several screens. onClick casts primary and secondary to whatever that type expects. Types 0 and
 * 1 forward to an adapter callback, and any other value opens the hashtag screen.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import com.ms.engage.Cache.Comment
import com.ms.engage.model.HashtagModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.hashtag.SelectedHashTagActivity
import com.ms.engage.ui.story.ShareStoryAdapter

class ClickDispatchListener(
    private val primary:Any?,
    private val secondary:Any?,
    private val type:Int
    )  :View.OnClickListener{
    override fun onClick(view: View) {
        when(type){
            0 -> {
                (primary as LMSAdapter).notifyViewAllClick(secondary as LearnSectionModel)
            }
            1 -> {
                (primary as ShareStoryAdapter).onProfileClick(secondary as Comment)
            }
            else->{
                val context = primary as Context
                val hashtag = secondary as HashtagModel
                // Nothing launches when BaseActivity.baseIntsance is null. Otherwise
                // isActivityPerformed is set on the activity it holds, after the hashtag screen
                // starts.
                if (BaseActivity.baseIntsance != null) {
                    val intent = Intent(context, SelectedHashTagActivity::class.java)
                    intent.putExtra("tagId", hashtag.id)
                    intent.putExtra("name", hashtag.name)
                    context.startActivity(intent)
                    BaseActivity.baseIntsance.get()!!.isActivityPerformed = true
                }
            }
        }
    }
}
