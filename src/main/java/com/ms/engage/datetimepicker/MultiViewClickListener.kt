package com.ms.engage.datetimepicker

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.NestedScrollView
import com.ms.engage.R
import com.ms.engage.ui.ChatNotificationListFragment
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.ImagePagerAdapter
import com.ms.engage.ui.LoginView
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.SMSVerification
import com.ms.engage.ui.TaskListNewScreen
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.learns.ILTSessionFilterActivity
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.todos.ToDoListActivity

class MultiViewClickListener(@JvmField val target: Any?, @JvmField val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as SlideDateTimeDialogFragment).onOkClicked(v)
            1 -> ChatNotificationListFragment.openChatList(target as ChatNotificationListFragment, v)
            2 -> FeedDetailsView.onViewClicked(target as FeedDetailsView, v)
            3 -> (target as ImagePagerAdapter).menuItemClick.onClick(v)
            4 -> LoginView.openFeedbackForm(target as LoginView, v)
            5 -> (target as AppCompatDialog).dismiss()
            6 -> NewReaderPostDetailActivity.showReviewFragment(target as NewReaderPostDetailActivity, v)
            7 -> {
                (target as MediaGalleryListActivity).showShareLinkDialog()
            }

            8 -> (target as SMSVerification).onVerifyClick(v)
            // When the task list sits inside a parent, that parent is assumed to be a
            // ProjectDetailsView and its header bar starts the search; otherwise the screen's own
            // header bar does.
            9 -> {
                (if ((target as TaskListNewScreen).parent != null) (target.parent!! as ProjectDetailsView).headerBar else target.headerBar).activateSearch()
            }

            10 -> BaseFeedListActivity.onViewClicked(target as BaseFeedListActivity, v)
            11 -> (target as ILTSessionFilterActivity).onLocationClick(v)
            12 -> {
                // This local shadows the target property, so the rest of the branch uses the typed
                // fragment.
                val target = target as CourseInfoFragment
                // The button's current text holds the toggle state. Show-more expands the
                // description to unlimited lines. Show-less collapses it to 4 lines and scrolls
                // the container back to the top, so the shortened text is not left out of view.
                if ((target.view!!.findViewById<View>(R.id.showMore) as TextView).text ==
                    target.getString(
                        R.string.show_more_text
                    )
                ) {
                    (target.view!!.findViewById<View>(R.id.tvDescription) as TextView).maxLines =
                        Int.MAX_VALUE
                    (target.view!!
                        .findViewById<View>(R.id.showMore) as TextView).text =
                        target.getString(R.string.show_less_text)
                } else {
                    (target.view!!.findViewById<View>(R.id.tvDescription) as TextView).maxLines =
                        4
                    (target.view!!
                        .findViewById<View>(R.id.showMore) as TextView).text =
                        target.getString(R.string.show_more_text)
                    (target.view!!.findViewById<View>(R.id.nestedView) as NestedScrollView).scrollTo(
                        0,
                        0
                    )
                }
            }

            else -> {
                (target as ToDoListActivity).hardRefresh()
            }
        }
    }
}
