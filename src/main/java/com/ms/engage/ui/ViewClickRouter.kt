package com.ms.engage.ui

import android.view.View
import com.ms.engage.Cache.Cache
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.utils.RequestUtility

/**
 * Click listener whose [kind] selects the handler of [target]: 2 retries the unread chats, 5 is the
 * post preview's save button, 9 the course's governance icon; any other kind runs a `(View) -> Unit`.
 */
class ViewClickRouter(private val target: Any, private val kind: Int) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            2 -> (target as MAChatListUnreadFragment).apply {
                RequestUtility.sendOCGetUnreadConversationsRequest(
                    MAChatListBaseFragment._instance.get(), MAChatListUnreadFragment.DEFAULT_VALUE,
                    applicationContext, "0", false, Cache.responseHandler
                )
                showUnreadMessages()
            }
            5 -> (target as PostPreview).onClick(view)
            9 -> (target as CourseDetailsActivity).onGovernanceClicked(view)
            else -> (target as (View) -> Unit)(view)
        }
    }
}
