/*
 * Shows course questions in a RecyclerView, each row carrying the question and its first answer,
 * plus an optional footer row that asks for more data when it scrolls into view. Inside a
 * CourseInfoFragment the list is capped at three rows and never shows the footer. Rows hand their
 * clicks to DialogListClickDispatcher with the model, this adapter and code 3. The vote layouts
 * open UpvoteDownvoteActivity, and the menu listener shows confirmation dialogs.
 * onQuestionItemClick caches a question and opens QuestionReviewActivity through the owning
 * fragment.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DialogListClickDispatcher
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CourseQuestionsAdapter(
    var context: Context,
    var dataList: ArrayList<CourseQuestionsModel>,
    var moreListener: OnLoadMoreListener?,
    var courseID: String,
    var questionAnswerFragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adds one extra footer row to the count when true, except inside CourseInfoFragment.
     * getItemCount reads it on every call, so a change only shows after the adapter is notified.
     */
    var isFooter = true

    override fun getItemCount(): Int {
        // For example, with 5 questions, CourseInfoFragment gets 3 rows and 2 questions gives 2
        // rows. Elsewhere, with the footer on, 5 questions gives 6 rows and the footer sits at
        // position 5.
        return if (questionAnswerFragment is CourseInfoFragment) {
            if (dataList.size >= 3) 3 else dataList.size
        } else if (isFooter) {
            dataList.size + 1
        } else {
            dataList.size
        }
    }

    // 1 = question item, 2 = footer
    override fun getItemViewType(position: Int): Int {
        // The footer is the row just past the data. In CourseInfoFragment the count never exceeds
        // dataList.size, so this position is never requested there.
        return if (position == dataList.size) {
            2
        } else {
            1
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only question rows need binding; the footer is set up once in its holder's init.
        if (1 == holder.itemViewType) {
            if (holder is ItemHolder) {
                val courseQuestionsModel: CourseQuestionsModel = dataList.get(position)
                holder.itemView.findViewById<TextView>(R.id.questionTxt).setText(courseQuestionsModel.msgComment)
                // This branch assumes answers has at least one entry whenever ansCount is
                // positive.
                if (courseQuestionsModel.ansCount > 0) {
                    holder.itemView.findViewById<LinearLayout>(R.id.answerLayout).show()
                    val answersModel = courseQuestionsModel.answers[0]
                    holder.itemView.findViewById<TextView>(R.id.answerText)
                        .setText(answersModel.msgComment)
                    // If createdAt is not numeric, toLong throws. The row then shows the author
                    // alone, so the rest of the row still binds.
                    try {
                        holder.itemView.findViewById<TextView>(R.id.timeBy).text = (String.format(
                            context.getString(R.string.str_format_by),
                            answersModel.ansAuthor + " " + TimeUtility.formatMessegeTime(
                                answersModel.createdAt.toLong()
                            )
                        ))
                    } catch (ignored: Exception) {
                        holder.itemView.findViewById<TextView>(R.id.timeBy).text = (String.format(
                            context.getString(R.string.str_format_by),
                            answersModel.ansAuthor
                        ))
                    }
                    // The tick is set both ways because holders are recycled, so a previous row's
                    // state would otherwise remain.
                    if (answersModel.isAcceptedAns) {
                        holder.itemView.findViewById<ImageView>(R.id.tickIcon).show()
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.tickIcon).hide()
                    }
                    // For example, an ansCount of 4 shows the first answer and a "see more" label
                    // built with 3.
                    if (courseQuestionsModel.ansCount > 1) {
                        holder.itemView.findViewById<TextView>(R.id.seeAllAnswer).text = (String.format(
                            context.getString(R.string.str_see_more_answers),
                            (courseQuestionsModel.ansCount - 1)
                        ))
                        MAThemeUtil.setTextViewColor(
                            holder.itemView.findViewById(R.id.seeAllAnswer),
                            ContextCompat.getColor(context, R.color.home_text_color)
                        )
                        holder.itemView.findViewById<TextView>(R.id.seeAllAnswer).show()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.seeAllAnswer).hide()
                    }
                } else {
                    // Both answer views are hidden here for the same recycling reason.
                    holder.itemView.findViewById<LinearLayout>(R.id.answerLayout).hide()
                    holder.itemView.findViewById<TextView>(R.id.seeAllAnswer).hide()
                }

                // The listener is set again on each bind so it always carries the model now at
                // this position.
                holder.itemView.setOnClickListener(DialogListClickDispatcher(courseQuestionsModel, this, 3))
            }
        }
    }

    /**
     * Type 1 gets a question row; any other type gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 1) {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.question_answer_item,
                    parent, false
                )
            holder = ItemHolder(view)
        } else {
            val view = LayoutInflater.from(
                context
            ).inflate(R.layout.old_feeds_footer_layout, parent, false)
            holder = FooterHolder(view)
        }
        return holder
    }

    /**
     * The load-more request fires each time the footer is attached. That happens whenever it
     * scrolls back into view, so it can fire more than once. With no listener, nothing happens.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super
            .onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener?.onLoadMore()
        }
    }

    /**
     * The like and dislike layouts both open the same votes screen, and the listeners are set once
     * per holder rather than per bind.
     */
    inner class ItemHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        init {
            itemView.findViewById<LinearLayout>(R.id.like_count_layout).setOnClickListener {
                openVotesActivity()
            }
            itemView.findViewById<LinearLayout>(R.id.dislike_count_layout).setOnClickListener {
                openVotesActivity()
            }
        }
    }

    /**
     * Marks the base activity's isActivityPerformed before starting the screen. The weak reference
     * and its target are both checked, so a missing base activity only skips the flag. The intent
     * carries no extras.
     */
    internal fun openVotesActivity() {
        val intent = Intent(
            context,
            UpvoteDownvoteActivity::class.java
        )
        if (BaseActivity.getBaseInstance() != null) {
            if (BaseActivity.getBaseInstance().get() != null) {
                (BaseActivity.getBaseInstance()
                    .get() as BaseActivity).isActivityPerformed = true
            }
        }
        context.startActivity(intent)
    }

    /**
     * Builds a yes/no dialog with the given message, where either button closes it, and shows it
     * through UiUtility's themed dialog helper.
     */
    internal fun showAlertDialog(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setPositiveButton(
            context.getString(R.string.yes_txt)
        ) { dialog, _ -> dialog.dismiss() }
        builder.setNegativeButton(
            context.getString(R.string.no_txt)
        ) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        UiUtility.showThemeAlertDialog(dialog, context, null)
    }

    /**
     * The model argument is not stored as a property. isQuestion only picks the noun used in the
     * delete prompt.
     */
    inner class MyMenuItemClickListener(
        private val context: Context,
        courseQuestionsModel: CourseQuestionsModel,
        private val isQuestion: Boolean
    ) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            // Every branch returns false, so the click is never reported as consumed.
            if (menuItem.getItemId() === R.id.acceptAnswer) {// accept
                showAlertDialog(context.getString(R.string.str_accept_this_answer))
            } else if (menuItem.getItemId() === R.id.edit) { // edit

            } else if (menuItem.getItemId() === R.id.delete) {// delete
                if (isQuestion)
                    // The prompt is the delete-alert text, a space, the question or one-answer
                    // string, and "?".
                    showAlertDialog(context.getString(R.string.delete_alert_are_you_sure_you) + " " + context.getString(
                        R.string.str_question
                    ) + "?") else
                    showAlertDialog(context.getString(R.string.delete_alert_are_you_sure_you) + " " + context.getString(
                        R.string.str_one_answer
                    ) + "?")
            } else {
                return false
            }
            return false
        }

    }

    /**
     * The footer text and theme colours are applied once when the holder is created, since
     * onBindViewHolder does nothing for footers.
     */
    internal inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView

        init {
            footerTxt =
                itemView.findViewById(R.id.old_feeds_id)
            footerTxt.setText(context.getString(R.string.fetching_older))
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById(R.id.old_feeds_footer_progressbar))
        }
    }

    companion object {
        @JvmStatic
        fun onQuestionItemClick(courseQuestionsModel: CourseQuestionsModel, adapter: CourseQuestionsAdapter, view: View) = with(adapter) {
            // The model is stored under its id, replacing any earlier entry with the same id,
            // before the screen is launched.
            Cache.questionMaster[courseQuestionsModel.id] = courseQuestionsModel
            val questionId = courseQuestionsModel.id
            val msgComment = courseQuestionsModel.msgComment
            val intent = Intent(
                context,
                QuestionReviewActivity::class.java
            )
            // The extras pass the tag, question id, question text and the adapter's course id.
            intent.putExtra("tag", "QuestionDetailsFragment")
            intent.putExtra("questionId", questionId)
            intent.putExtra("msgComment", msgComment)
            intent.putExtra("courseId", courseID)
            val baseActivity =
                BaseActivity.getBaseInstance().get()
            // Unlike openVotesActivity, this calls getBaseInstance() directly and only guards the
            // referenced activity with a safe call.
            baseActivity?.isActivityPerformed = true
            // Starting from the fragment with request code 1010 routes the result back to that
            // fragment's onActivityResult rather than to the activity.
            questionAnswerFragment.startActivityForResult(
                intent,
                1010
            )
        }
    }
}
