/*
 * Shows the answers to one course question in a RecyclerView, one row per AnswersModel, with the
 * answer text, the author and time, an accepted tick, this user's vote state and the upvote and
 * downvote counts. A vote tap first sends the request through RequestUtility, then changes the
 * model's counts and selfVote in place and redraws the counts with updateVoteCounts. The overflow
 * menu from showMoreMenu shows items based on admin status, authorship and the model's permission
 * flags. Its choices open a delete or accept confirmation, hand the model to the edit listener, or
 * open the flag dialog. The companion functions take the adapter as a parameter, so they reach its
 * private activity and helpers from outside a row.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.ActionClickDispatcher
import com.ms.engage.ui.ActionClickListener2
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.CommentOrAnswerClickListener
import com.ms.engage.ui.DispatchClickListener4
import com.ms.engage.ui.KeyboardFocusListener
import com.ms.engage.ui.MultiActionClickListener4
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import java.util.Locale

/**
 * dataList is kept by reference, and vote taps change its AnswersModel objects directly. listener
 * only receives the models picked for editing from the overflow menu.
 */
class AnswerAdapter(
    var context: Context?,
    var courseId: String?, var questionId: String?, var dataList: ArrayList<AnswersModel>,
    var listener:EditClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor fails if context is null or is not a BaseActivity. Every request and
     * progress dialog below goes through this activity.
     */
    private val activity: BaseActivity = context as BaseActivity

    /**
     * Opens UpvoteDownvoteActivity for one answer, passing its id under the "answerID" extra. The
     * activity's isActivityPerformed flag is set before the new screen starts.
     */
    private fun showAnswerDetail(answerID: String) {
        val detailsIntent = Intent(context, UpvoteDownvoteActivity::class.java)
        detailsIntent.putExtra("answerID", answerID)
        if (context is BaseActivity) activity.isActivityPerformed = true
        context!!.startActivity(detailsIntent)
    }

    /**
     * Writes both counts and recolours both icons together. When both counts are 0 both icons are
     * grey. Otherwise both take their vote colours, so counts of 1 and 0 still colour the dislike
     * icon.
     */
    private fun updateVoteCounts(holder: RecyclerView.ViewHolder, upvoteCount: Int, downvoteCount: Int) {
        holder.itemView.findViewById<TextView>(R.id.like_count_txt).text = upvoteCount.toString()
        holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text =
            downvoteCount.toString()
        if (upvoteCount == 0 && downvoteCount == 0) {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img)
                .setTextColor(ContextCompat.getColor(context!!, R.color.grey_company_news))
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img)
                .setTextColor(ContextCompat.getColor(context!!, R.color.grey_company_news))
        } else {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img)
                .setTextColor(ContextCompat.getColor(context!!, R.color.rsvp_attending_normal))
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img)
                .setTextColor(ContextCompat.getColor(context!!, R.color.rsvp_not_attending_border_selected))
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * Builds and shows the flag dialog for one answer. The submit button and the keyboard Done
     * action both dismiss the dialog, show a "Flag Answer" progress dialog and send
     * flagCourseAnswer with the typed comment.
     */
    fun handleFlagThisAnswer(context: Context, answerID: String?) {
        val dialog = AppCompatDialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.setTitle(context.getString(R.string.str_flag_content))
        dialog.setContentView(R.layout.flag_this_feed_layout)

        val rg = dialog.findViewById<RadioGroup>(R.id.radio_group)
        val comment = dialog.findViewById<AppCompatEditText>(R.id.ed_comment)
        val countTextView = dialog.findViewById<TextView>(R.id.count_text_view)
        val cancel = dialog.findViewById<AppCompatButton>(R.id.cancel_btn)
        val submit = dialog.findViewById<AppCompatButton>(R.id.submit_btn)

        dialog.setCanceledOnTouchOutside(true)
        cancel!!.setOnClickListener(MultiActionClickListener4(dialog, 12))
        submit!!.setOnClickListener {
            dialog.dismiss()
            ProgressDialogHandler.show(activity, context.getString(R.string.processing_str), true, false, "Flag Answer")
            // The reason code is "1" only when the inappropriate button is checked. Any other
            // state, including no selection (id -1), sends "2".
            RequestUtility.flagCourseAnswer(activity, comment!!.text.toString(),
                if (rg!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2", answerID)
        }
        Utility.setEmojiFilter(comment)
        // Turning off horizontal scrolling and lifting the line cap lets a long comment wrap onto
        // as many lines as it needs.
        comment!!.onFocusChangeListener = KeyboardFocusListener(comment,1)
        comment.setHorizontallyScrolling(false)
        comment.maxLines = Integer.MAX_VALUE

        // Submitting from the keyboard's done action behaves like the submit button
        comment.setOnEditorActionListener { v, actionId, event -> onFlagEditorAction(dialog, this, context, comment, rg, answerID, v, actionId, event) }
        comment.addTextChangedListener(FlagTextWatcher(countTextView, context))

        dialog.show()

        // After the dialog is shown, the title is set again as a span coloured with theme_color
        // over its full length, and the buttons and input are themed to match.
        val spannable: Spannable = SpannableString(context.getString(R.string.str_flag_content))
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color)), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog.setTitle(spannable)
        // The `!!` throws if flag_this_feed_layout lacks either radio button id.
        MAThemeUtil.setRadioColor((rg!!.findViewById<View>(R.id.inappropriate) as RadioButton?)!!)
        MAThemeUtil.setRadioColor((rg.findViewById<View>(R.id.againstPolicy) as RadioButton?)!!)
        cancel.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
        submit.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
        comment.background.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.SRC_IN))
    }

    /**
     * Views are looked up on the item view at each bind, because AnswerHolder keeps no references.
     * Each branch below sets both the label and the colour, so a recycled row never keeps the vote
     * look of the answer it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data =dataList[position]

        holder.itemView.findViewById<TextView>(R.id.answerText).text = data.msgComment
        try {
            // createdAt is parsed as a number of milliseconds or seconds for TimeUtility. A value
            // that is not numeric throws here and lands in the catch.
            holder.itemView.findViewById<TextView>(R.id.timeBy).text = java.lang.String.format(
                context!!.getString(R.string.str_format_by), data.ansAuthor + " " + TimeUtility.formatMessegeTime(
                    data.createdAt.toLong()))
        }catch (e :Exception){
            // the author/time line is left unchanged when it cannot be built
        }
        if (data.isAcceptedAns) {
            holder.itemView.findViewById<ImageView>(R.id.tickIcon).show()
        } else {
            holder.itemView.findViewById<ImageView>(R.id.tickIcon).hide()
        }
        // selfVote holds "upvote", "downvote" or anything else, such as "", for no vote. Only the
        // exact strings count.
        if (data.selfVote == "upvote") {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvoted)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context!!, R.color.grey))
        } else {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text = context!!.getString(R.string.str_upvote)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(ContextCompat.getColor(context!!, R.color.list_item_text_selector))
        }
        if (data.selfVote == "downvote")  {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context!!.getString(R.string.str_downvoted)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.grey
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context!!.getString(R.string.str_downvote)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.list_item_text_selector
                )
            )
        }


        // The request goes out first: a revert if this user already upvoted, otherwise an upvote
        // (type 1). The local state then changes whatever the request returns. Example: counts 3/1
        // with no vote become 4/1 and "upvote"; with "downvote" they become 4/0 and "upvote"; with
        // "upvote" at 4/0 they become 3/0 and "".
        holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setOnClickListener{

            if (data.selfVote == "upvote") {
                RequestUtility.revertAnswerVote(activity,data,1)
            }else{
                RequestUtility.upvoteDownvoteAnswer(activity,data,1)
            }

            if (data.selfVote == "upvote" || data.selfVote == "downvote") {
                if (data.selfVote == "upvote") {
                    holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context!!.getString(R.string.str_upvote)
                    holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                        ContextCompat.getColor(context!!, R.color.list_item_text_selector)
                    )
                    // This guard reads the number shown in like_count_txt rather than the model
                    // field, so the model count drops only while the screen shows more than zero.
                    if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.like_count_txt)) > 0) {
                        data.upvoteCount -= 1
                    }
                    data.selfVote = ""
                } else {
                    holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context!!.getString(R.string.str_upvoted)
                    holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                        ContextCompat.getColor(context!!, R.color.grey)
                    )
                    data.upvoteCount += 1

                    holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context!!.getString(R.string.str_downvote)
                    holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                        ContextCompat.getColor(context!!, R.color.list_item_text_selector)
                    )
                    // Switching from downvote to upvote removes the earlier downvote, again
                    // guarded by the count on screen.
                    if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.dislike_count_txt)) > 0) {
                        data.downvoteCount -= 1
                    }
                    data.selfVote = "upvote"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                    context!!.getString(R.string.str_upvoted)
                holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                    ContextCompat.getColor(context!!, R.color.grey)
                )
                data.upvoteCount += 1
                data.selfVote = "upvote"
            }
            // Redraws from the model, so the text views and the icon colours match the values just
            // changed.
            updateVoteCounts(holder, data.upvoteCount, data.downvoteCount)
        }

        holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setOnClickListener(ActionClickListener2(data, this, holder, 1))
        // Draws the initial counts and icon colours for this row's model.
        updateVoteCounts(holder, data.upvoteCount, data.downvoteCount)

        holder.itemView.findViewById<LinearLayout>(R.id.like_count_layout).setOnClickListener(DispatchClickListener4(this, data, 3))
        holder.itemView.findViewById<LinearLayout>(R.id.dislike_count_layout).setOnClickListener(ActionClickDispatcher(this, data, 2))

        // The menu is anchored to this row's llMoreAction view.
        holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction).setOnClickListener { showMoreMenu(this, holder, data, it) }
    }

    /**
     * Every row uses the same anwser_item layout whatever viewType is. context must not be null
     * here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AnswerHolder(LayoutInflater.from(context!!).inflate(R.layout.anwser_item, parent, false))
    }

    /**
     * Inner, so it can reach the adapter's listener, showAlertDialog and handleFlagThisAnswer. It
     * returns false for every item.
     */
    internal inner class MyMenuItemClickListener(
        private val context:Context,
        private val model: AnswersModel
    ) : PopupMenu.OnMenuItemClickListener {
        @SuppressLint("DefaultLocale")
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete -> {
                    // Builds the confirmation text from two string resources, with the answer word
                    // lowercased in the device locale and a trailing question mark.
                    showAlertDialog(context.getString(R.string.delete_alert_are_you_sure_you)+" "+
                            context.getString(R.string.str_one_answer).lowercase(Locale.getDefault())+"?",
                        model, context.getString(R.string.str_delete)
                    )
                }
                R.id.edit -> {
                    listener.editListener(model)
                }
                R.id.flagAnswer ->{
                    handleFlagThisAnswer(context, model.id)
                }
                R.id.acceptAnswer ->{
                    // The action string passed here picks the accept branch in showAlertDialog.
                    showAlertDialog(context.getString(R.string.accept_ans_msg), model, context.getString(R.string.str_accept_answer))
                }
            }
            return false
        }
    }

    internal inner class AnswerHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Picks the dialog type by comparing action with the localized delete and accept strings. If
     * neither matches, the dialog shows only the message, with no buttons.
     */
    internal fun showAlertDialog(msg:String,model: AnswersModel,action:String) {

        val alert = AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
        alert.setMessage(msg)

        if (action == context!!.getString(R.string.str_delete))
        {
            alert.setPositiveButton(context!!.getString(R.string.yes_txt)
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // On yes, a "Delete Answer" progress dialog is shown before deleteCourseAnswer
                // runs with the adapter's courseId and questionId and the model's id.
                ProgressDialogHandler.show(
                    context as FragmentActivity?, context!!.getString(R.string.processing_str), true,
                    false,
                    "Delete Answer"
                )
                RequestUtility.deleteCourseAnswer(activity, courseId, questionId, model.id)
            }
            alert.setNegativeButton(context!!.getString(R.string.no_txt), LearnsDismissListener.INSTANCE)
        }else if    (action == context!!.getString(R.string.str_accept_answer))
        {
            // Only the accept branch sets a title, the word from str_confirm in theme_color.
            val spannable: Spannable = SpannableString(context!!.getString(R.string.str_confirm))
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context!!,
                        R.color.theme_color
                    )
                ), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            alert.setTitle(spannable)

            alert.setPositiveButton(context!!.getString(R.string.str_accept), CommentOrAnswerClickListener(this, model, 1))
            alert.setNegativeButton(context!!.getString(R.string.cancel_txt), LearnsAdapterDismissListener.INSTANCE)
        }

        val alertDialog = alert.create()
        /**
         * The dialog is created here and shown through UiUtility.showThemeAlertDialog, not by
         * calling show directly.
         */
        UiUtility.showThemeAlertDialog(alertDialog,context,null)
    }

    companion object {
        /**
         * Handles the flag comment's editor action. Only IME_ACTION_DONE submits, with the same
         * dismiss, progress and request steps as the submit button, and returns true. Any other
         * action returns false, so the default handling still runs.
         */
        @JvmStatic
        fun onFlagEditorAction(dialog: AppCompatDialog, adapter: AnswerAdapter, context: Context, comment: AppCompatEditText, rg: RadioGroup?, answerID: String?, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            var handled = false
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                dialog.dismiss()
                ProgressDialogHandler.show(adapter.activity, context.getString(R.string.processing_str), true, false, "Flag Answer")
                RequestUtility.flagCourseAnswer(adapter.activity, comment.text.toString(),
                    if (rg!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2", answerID)
                handled = true
            }
            return handled
        }

        /**
         * Inflates vote_more_menu and switches on items. This code only makes items visible, so
         * anything not turned on keeps the visibility set in the menu resource. For an admin,
         * delete shows when canDeleteAns is set, and flag shows on answers by others. For anyone
         * else, delete shows on their own answer when canDeleteAns is set; otherwise flag shows,
         * so a non-admin's own answer without delete rights shows flag.
         */
        @JvmStatic
        fun showMoreMenu(adapter: AnswerAdapter, holder: RecyclerView.ViewHolder, data: AnswersModel, view: View) = with(adapter) {
            val popup = PopupMenu(view.context, holder.itemView.findViewById<View>(R.id.llMoreAction), Gravity.START)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.vote_more_menu, popup.menu)

            if (Engage.isAdmin){
                if (data.canDeleteAns){
                    popup.menu.findItem(R.id.delete).isVisible = true
                }
                if (data.ansAuthorID != Engage.felixId){
                    popup.menu.findItem(R.id.flagAnswer).isVisible = true
                }
            }else{
                if (data.ansAuthorID == Engage.felixId && data.canDeleteAns){
                    popup.menu.findItem(R.id.delete).isVisible = true
                }else{
                    popup.menu.findItem(R.id.flagAnswer).isVisible = true
                }
            }

            // Edit needs both authorship, by matching Engage.felixId, and canEditAns, whatever the
            // admin status.
            if (data.ansAuthorID == Engage.felixId){
                if (data.canEditAns){
                    popup.menu.findItem(R.id.edit).isVisible = true
                }
            }
            // Accept shows only while the answer is not yet accepted, so an accepted answer cannot
            // be accepted again from the menu.
            if (data.canAcceptAns){
                if (!data.isAcceptedAns){
                    popup.menu.findItem(R.id.acceptAnswer).isVisible = true
                }
            }

            popup.setOnMenuItemClickListener(MyMenuItemClickListener(context!!,data))
            popup.show()
        }

        /** A tap on an answer's like count opens who voted. */
        @JvmStatic
        fun onLikeCountClick(adapter: AnswerAdapter, model: AnswersModel, view: View) = adapter.showAnswerDetail(model.id)

        @JvmStatic
        fun onDownvoteClick(data: AnswersModel, adapter: AnswerAdapter, holder: RecyclerView.ViewHolder, view: View) = with(adapter) {
            if (data.selfVote == "downvote") {
                RequestUtility.revertAnswerVote(activity,data,0)
            }else{
                RequestUtility.upvoteDownvoteAnswer(activity,data,0)
            }

            if (data.selfVote == "upvote" || data.selfVote == "downvote") {
                if (data.selfVote == "downvote") {
                    holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context!!.getString(R.string.str_downvote)
                    holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                        ContextCompat.getColor(context!!, R.color.list_item_text_selector)
                    )
                    // The decrement is guarded by the count on screen, as in the upvote path, so a
                    // displayed 0 is never pushed below zero.
                    if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.dislike_count_txt)) > 0){
                        data.downvoteCount -= 1
                    }

                    data.selfVote = ""

                } else {
                    holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context!!.getString(R.string.str_downvoted)
                    holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                        ContextCompat.getColor(context!!, R.color.grey)
                    )
                    data.downvoteCount += 1

                    holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context!!.getString(R.string.str_upvote)
                    holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                        ContextCompat.getColor(context!!, R.color.list_item_text_selector)
                    )
                    if (ViewHelper.parseTextInt(holder.itemView.findViewById<TextView>(R.id.like_count_txt)) > 0) {
                        data.upvoteCount -= 1
                    }
                    data.selfVote = "downvote"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text = context!!.getString(R.string.str_downvoted)
                holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(ContextCompat.getColor(context!!, R.color.grey))
                data.downvoteCount += 1
                data.selfVote = "downvote"
            }
            updateVoteCounts(holder, data.upvoteCount, data.downvoteCount)
        }

        /** Accept in the accept-answer dialog. */
        @JvmStatic
        fun onAcceptConfirm(adapter: AnswerAdapter, model: AnswersModel, dialog: DialogInterface, which: Int) = with(adapter) {
            // Sends acceptCourseAnswer with only questionId and the answer id; courseId is not
            // passed. The dialog closes before the "Accept Answer" progress dialog appears.
            dialog.dismiss()
            ProgressDialogHandler.show(
                context as FragmentActivity?, context!!.getString(R.string.processing_str), true,
                false,
                "Accept Answer"
            )
            RequestUtility.acceptCourseAnswer(activity, questionId, model.id)
        }

        /** A tap on an answer's vote counts opens who voted. */
        fun onAnswerClick(adapter: AnswerAdapter, model: AnswersModel, view: View) {
            adapter.showAnswerDetail(model.id)
        }
    }
}
