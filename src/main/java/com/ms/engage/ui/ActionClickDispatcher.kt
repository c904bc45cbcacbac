package com.ms.engage.ui

import android.view.View
import com.ms.engage.Cache.Feed
import com.ms.engage.model.AnswersModel
import com.ms.engage.model.ApprovalUser
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.ui.learns.adapters.AnswerAdapter
import com.ms.engage.ui.learns.adapters.ILTCourseAdapter
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderMenuListAdapter

// Fields: target (Any), arg (Any), action (Int)
// action encoding:
//  0 = FeedDetailsView.onApprovalUserClick(target as FeedDetailsView, arg as ApprovalUser, view)
//  1 = FeedsListRecyclerAdapter.openMyStory(target as FeedsListRecyclerAdapter, arg as Feed, view)
//  2 = AnswerAdapter.onAnswerClick(target as AnswerAdapter, arg as AnswersModel, view)
//  3 = ILTCourseAdapter.onSessionClick(target as ILTCourseAdapter, arg as ILTSessionModel, view)
//  else (default) = HeaderMenuListAdapter popup dismiss, then the HeaderIconModel listener
class ActionClickDispatcher(
    val target: Any,
    val arg: Any,
    val action: Int
) : View.OnClickListener {

    /**
     * A target or arg whose type does not match the action is only caught here, as a
     * ClassCastException thrown on the click. Any action other than 0 to 3 expects a
     * HeaderMenuListAdapter with a HeaderIconModel.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> FeedDetailsView.onApprovalUserClick(target as FeedDetailsView, arg as ApprovalUser, view)
            1 -> FeedsListRecyclerAdapter.openMyStory(target as FeedsListRecyclerAdapter, arg as Feed, view)
            2 -> AnswerAdapter.onAnswerClick(target as AnswerAdapter, arg as AnswersModel, view)
            3 -> ILTCourseAdapter.onSessionClick(target as ILTCourseAdapter, arg as ILTSessionModel, view)
            else -> {
                val headerIcon = arg as HeaderIconModel
                val adapter = target as HeaderMenuListAdapter
                // The popup is dismissed first, so it closes even when the icon has no listener. A
                // listener, if set, then receives the same clicked view.
                adapter.pw.dismiss()
                headerIcon.listener?.onClick(view)
            }
        }
    }
}
