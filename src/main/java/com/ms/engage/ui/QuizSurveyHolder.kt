/*
 * Fills one quiz or survey entry of a feed list from a Feed and opens the quiz or survey screen
 * when its buttons are tapped. onBind works through the item top to bottom: message text, type
 * labels, icon or featured image, question count, the line about who has taken it, the action
 * button, and finally the description block. The action button's state is stored in
 * actionButtonTag and read again by the status text, so the button must be chosen before the
 * status is built. Taps go through the companion functions to openQuizActivity, which reads the
 * feed id back from the tapped view's tag.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.communication.StringResUtil
import com.ms.engage.ui.feed.holder.BaseFeedHolder
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.utils.ColorConfigureUtil
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.util.Locale

/**
 * All constructor arguments are handed straight to BaseFeedHolder; the context, activity and
 * isProjectWall members used below come from there.
 */
class QuizSurveyHolder(
    it: View,
    context: Context,
    isFromProject: Boolean,
    listener: View.OnClickListener,
    longClickListener: View.OnLongClickListener,
    handler: Handler,
    recyclerView: SwipeMenuRecyclerView,
    activity: Activity,
    contextMenuListener: View.OnCreateContextMenuListener
) : BaseFeedHolder(it, context, isFromProject, listener, longClickListener, handler, recyclerView, activity,contextMenuListener) {

    /**
     * Each element is either set and shown or hidden on every path, so nothing a view showed
     * before survives this call.
     */
    override fun onBind(feed: Feed) {
        super.onBind(feed)
        // Feed message
        itemView.findViewById<TextView>(R.id.quiz_feed_comment_text).text = KUtility.fromHtml(feed.fullFeedMessage)
        itemView.findViewById<TextView>(R.id.quiz_feed_comment_text).linksClickable = false
        Utility.linkifyTextView(itemView.findViewById<TextView>(R.id.quiz_feed_comment_text), context, false, false)

        // Category 19 is treated as a quiz throughout (quiz names, QuizActivity, the view-results
        // button); any other category takes the survey names.
        val isTestQuiz = Utility.isTestQuiz(feed)
        val moduleName: String = if (feed.intCategory == 19) ConfigurationCache.QuizSingularName else  ConfigurationCache.SurveySingularName
        // Show the quiz type labels (mandatory, test, anonymous)
        if (isTestQuiz || feed.isquizMandatory || feed.isAnonymousQuizSurvey) {
            show(itemView.findViewById<LinearLayout>(R.id.quiz_type_layout))
            if (feed.isquizMandatory) {
                // The mandatory label text is a format string filled with the singular module
                // name.
                itemView.findViewById<TextView>(R.id.quizText1).text = String.format(context.getString(R.string.mandatory_quiz), moduleName)
                ColorConfigureUtil.mandatorySurveyQuizColor(itemView.findViewById<TextView>(R.id.quizText1))
                show(itemView.findViewById<TextView>(R.id.quizText1))
            } else {
                hide(itemView.findViewById<TextView>(R.id.quizText1))
            }

            if (isTestQuiz) {
                itemView.findViewById<TextView>(R.id.quizText2).text = String.format(context.getString(R.string.test_quiz), moduleName)
                show(itemView.findViewById<TextView>(R.id.quizText2))
            } else {
                hide(itemView.findViewById<TextView>(R.id.quizText2))
            }

            // The anonymous label applies only to surveys; a quiz flagged anonymous passes the
            // outer check but gets no third label here.
            if (feed.intCategory == 20 && feed.isAnonymousQuizSurvey) {
                show(itemView.findViewById<TextView>(R.id.quizText3))
                ColorConfigureUtil.anonymousSurveyQuizColor(itemView.findViewById<TextView>(R.id.quizText3))
            } else {
                hide(itemView.findViewById<TextView>(R.id.quizText3))
            }
        } else {
            hide(itemView.findViewById<LinearLayout>(R.id.quiz_type_layout))
        }

        show(itemView.findViewById<RelativeLayout>(R.id.quizImageLayout))
        val module_name1 = moduleName.lowercase(Locale.getDefault())
        itemView.findViewById<RelativeLayout>(R.id.quizImageLayout).setBackgroundResource(R.color.quiz_feed_list_bg)
        // The font-based image inside this layout is always hidden; only the icon text or the
        // drawee image below can show.
        hide(itemView.findViewById<RelativeLayout>(R.id.quizImageLayout).findViewById<View>(R.id.quiz_fontawsome_image))
        val iconView = itemView.findViewById<RelativeLayout>(R.id.quizImageLayout).findViewById<TextView>(R.id.quiz_survey_icon)
        val quizImage = itemView.findViewById<RelativeLayout>(R.id.quizImageLayout).findViewById<SimpleDraweeView>(R.id.quiz_survey_image)

        // This replaces the background set a few lines above, so the layout ends up transparent.
        itemView.findViewById<RelativeLayout>(R.id.quizImageLayout).setBackgroundResource(android.R.color.transparent)
        // Icon properties take precedence over a featured image; when present, the drawee is
        // hidden and the text icon shown.
        if (feed.quizSurveyIconProperties != null && feed.quizSurveyIconProperties.isNotEmpty()) {
            try {
                // The properties are colon-separated text, icon color, icon name: "a:b:c" gives
                // params a, b, c. Fewer than three parts throws at the index and is caught below.
                val params = feed.quizSurveyIconProperties.split(":").toTypedArray()
                val color = params[0]
                val backgroundcolor = params[1]
                val icon_name = params[2]
                // Color.parseColor throws IllegalArgumentException on an unrecognized color; the
                // catch leaves whatever was already applied and still shows the icon.
                iconView.setTextColor(Color.parseColor(color))
                iconView.setBackgroundColor(Color.parseColor(backgroundcolor))
                iconView.typeface = TextDrawable.getSystemFont(context, icon_name)
                iconView.text = Utility.getStringResourceByName(context, icon_name)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            hide(quizImage)
            show(iconView)
        } else {
            // The placeholder is chosen by category so something shows while the image loads or
            // when there is none.
            quizImage.hierarchy.setPlaceholderImage(if (feed.intCategory == 19) R.drawable.quiz_icon else R.drawable.survey_icon)
            if (feed.quizSurveyFeaturedImage != null && feed.quizSurveyFeaturedImage.isNotEmpty()) {
                // Spaces are percent-encoded before loading, e.g. "my pic.png" becomes
                // "my%20pic.png".
                val imageURL = feed.quizSurveyFeaturedImage.replace(" ".toRegex(), "%20")
                quizImage.setImageURI(imageURL)
                quizImage.setPadding(0, 0, 0, 0)
            } else {
                // With no featured image the placeholder is drawn with 10 px of padding above and
                // below.
                quizImage.setPadding(0, 10, 0, 10)
                quizImage.setImageURI("")
            }
            show(quizImage)
            hide(iconView)
        }

        // A count of zero hides the line rather than printing "0 questions".
        if (feed.noOfQuestions != 0) {
            show(itemView.findViewById<TextView>(R.id.quizQuestionCountView))
            // The builder starts with the number and a space, and the singular or plural resource
            // is appended: 1 gives "1 " plus str_question, 5 gives "5 " plus str_questions.
            val noOfQuestion = StringResUtil.appendResourceString(context, if (feed.noOfQuestions == 1) R.string.str_question else R.string.str_questions, StringBuilder().append(feed.noOfQuestions).append(' '))
            itemView.findViewById<TextView>(R.id.quizQuestionCountView).text = noOfQuestion
        } else {
            hide(itemView.findViewById<TextView>(R.id.quizQuestionCountView))
        }

        // The button is made visible here so that every branch of the button logic below only has
        // to set text and style; the last branch hides it again.
        show(itemView.findViewById<TextView>(R.id.quizActionButton))
        if (feed.quizUserNameList.isNotEmpty()) {
            show(itemView.findViewById<RelativeLayout>(R.id.quizCompletedPlayersLayout))
            var comentary: String
            if (feed.intCategory == 20 && feed.isAnonymousQuizSurvey) {
                // For an anonymous survey only a total is shown: names are counted and
                // hidden_player_count is added, so 2 names and "3" give 5 and the plural wording.
                var completedCount = feed.quizUserNameList.size
                if (feed.hidden_player_count != null && feed.hidden_player_count.isNotEmpty()) {
                    completedCount = completedCount + feed.hidden_player_count.toInt()
                }
                comentary = "<b>$completedCount "
                comentary += if (completedCount == 1) {
                    context.getString(R.string.str_user) + "</b> " + context.getString(R.string.str_has_taken) + " " + module_name1
                } else {
                    context.getString(R.string.str_users) + "</b> " + context.getString(R.string.str_have_taken) + " " + module_name1
                }
                // Removes the listener the named branch sets on this same layout, so tapping an
                // anonymous total opens nothing.
                itemView.findViewById<RelativeLayout>(R.id.quizCompletedPlayersLayout).setOnClickListener(null)
            } else {
                // Named takers are listed in bold, e.g. ["A", "B"] becomes "<b>A, B</b>".
                val joinedNames = TextUtils.join(", ", feed.quizUserNameList)
                comentary = "<b>$joinedNames</b>"
                // A non-zero hidden count adds "and N others"; "1" takes the singular word, any
                // other value the plural, and the phrase always ends with str_have_taken.
                if (feed.hidden_player_count.isNotEmpty() && feed.hidden_player_count != "0") {
                    comentary += " " + context.getString(R.string.str_and) + " <b>" + feed.hidden_player_count
                    comentary += (if (feed.hidden_player_count == "1") " " + context.getString(R.string.other) else " " + context.getString(R.string.others)) + "</b> " + context.getString(R.string.str_have_taken) + " " + module_name1
                } else {
                    // Without hidden takers the verb follows the number of names: one name takes
                    // str_has_taken, more take str_have_taken.
                    comentary += if (feed.quizUserNameList.size == 1) " " + context.getString(R.string.str_has_taken) + " " + module_name1 else " " + context.getString(R.string.str_have_taken) + " " + module_name1
                }
                // The tag carries the feed id that openQuizActivity reads back when the layout is
                // tapped.
                itemView.findViewById<RelativeLayout>(R.id.quizCompletedPlayersLayout).tag = feed.id
                itemView.findViewById<RelativeLayout>(R.id.quizCompletedPlayersLayout).setOnClickListener { v -> onStartQuizClicked(this, feed, v) }
            }
            itemView.findViewById<RelativeLayout>(R.id.quizCompletedPlayersLayout).findViewById<TextView>(R.id.quiz_players_txt).text = KUtility.fromHtml(comentary)
        } else {
            hide(itemView.findViewById<RelativeLayout>(R.id.quizCompletedPlayersLayout))
        }

        // 1 = start, 2 = resume, 3 = view results, -1 = hidden; read again by the status text
        // below.
        var actionButtonTag: Int
        val themeColor = ContextCompat.getColor(context, R.color.theme_color)
        //showing the action button(start_quiz/resume_quiz) when the quiz is enabled, the completion status is -1 or 0
        //and the feed is a test quiz, a survey or not posted from Engage.felixId
        if (feed.isQuizEnabled && feed.isQuizCompleted == -1 && (isTestQuiz || feed.intCategory == 20 || feed.fromUserId != Engage.felixId)) {
            itemView.findViewById<TextView>(R.id.quizActionButton).text = String.format(context.getString(R.string.start_quiz), moduleName)
            itemView.findViewById<TextView>(R.id.quizActionButton).setOnClickListener { v -> onStartQuizClicked(this, feed, v) }
            // Every visible button stores the feed id in its tag, which openQuizActivity casts
            // back to a String.
            itemView.findViewById<TextView>(R.id.quizActionButton).tag = feed.id
            itemView.findViewById<TextView>(R.id.quizActionButton).setBackgroundColor(themeColor)
            itemView.findViewById<TextView>(R.id.quizActionButton).setTextColor(ContextCompat.getColor(context, R.color.white))
            PressEffectHelper.attach(itemView.findViewById<TextView>(R.id.quizActionButton))
            actionButtonTag = 1

        } else if (feed.isQuizEnabled && feed.isQuizCompleted == 0 && (isTestQuiz || feed.intCategory == 20 || feed.fromUserId != Engage.felixId)) {
            itemView.findViewById<TextView>(R.id.quizActionButton).setOnClickListener { v -> onResumeQuizClicked(this, feed, v) }
            itemView.findViewById<TextView>(R.id.quizActionButton).tag = feed.id
            itemView.findViewById<TextView>(R.id.quizActionButton).text = String.format(context.getString(R.string.str_resume_quiz), moduleName)
            itemView.findViewById<TextView>(R.id.quizActionButton).setBackgroundColor(themeColor)
            itemView.findViewById<TextView>(R.id.quizActionButton).setTextColor(ContextCompat.getColor(context, R.color.white))
            PressEffectHelper.attach(itemView.findViewById<TextView>(R.id.quizActionButton))
            actionButtonTag = 2

            //showing the action button(view_results) when the quiz has been completed (completion status is 1)
        } else if (feed.intCategory == 19 && feed.isQuizCompleted == 1 && (isTestQuiz || feed.fromUserId != Engage.felixId)) {
            itemView.findViewById<TextView>(R.id.quizActionButton).setText(R.string.view_my_result)
            // This button is wired through FeedItemClickDispatcher with 3 instead of the companion
            // functions used by start and resume.
            itemView.findViewById<TextView>(R.id.quizActionButton).setOnClickListener(FeedItemClickDispatcher(this, feed, 3))
            itemView.findViewById<TextView>(R.id.quizActionButton).tag = feed.id
            itemView.findViewById<TextView>(R.id.quizActionButton).setBackgroundResource(R.drawable.quiz_feed_result_bg)
            itemView.findViewById<TextView>(R.id.quizActionButton).setTextColor(themeColor)
            PressEffectHelper.attach(itemView.findViewById<TextView>(R.id.quizActionButton))
            actionButtonTag = 3
        } else {
            hide(itemView.findViewById<TextView>(R.id.quizActionButton))
            actionButtonTag = -1
        }
        // Set when any of the description, end date or status lines is shown; decides whether
        // quizDescLayout itself is visible.
        var hasAction = false
        // Setting the Quiz Description Text
        val quizDescriptionText = feed.strippedDesc
        if (quizDescriptionText != null && quizDescriptionText.isNotEmpty()) {
            show(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_desc_text))
            itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_desc_text).text = KUtility.fromHtml(feed.strippedDesc)
            hasAction = true
        } else {
            hide(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<View>(R.id.quiz_desc_text))
        }

        //Setting the end date for quiz when the end date has been enabled and
        //setting the quiz closed message when the quiz is disabled
        var isUserAvailable = false
        val endDate = feed.expireOn
        // An end date is shown only when enabled and present; a disabled quiz shows the closed
        // message in its place.
        if (feed.isEndDateEnabled && endDate != null && endDate.isNotEmpty()) {
            show(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_end_date_text))
            if (!feed.isQuizEnabled) {
                var closeDate = "<font color='0xff1d1d'>"
                // The <i> tag is prefixed before formatting, and the lowercase module name fills
                // the format argument.
                val closedMsg = String.format("<i>" + context.getString(R.string.quiz_closed), module_name1)
                closeDate = "$closeDate$closedMsg</font></i>"
                itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_end_date_text).text = KUtility.fromHtml(closeDate)
            } else {
                val closeDate = StringBuilder()
                val closesOnMsg = String.format("<i>" + context.getString(R.string.quiz_closes), moduleName)
                // expireOn is a numeric string converted to Long for TimeUtility; text that is not
                // a number throws NumberFormatException here.
                closeDate.append(closesOnMsg).append("</i> ").append(TimeUtility.formatTimeOfFeedToString(feed.expireOn.toLong()))
                itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_end_date_text).text = KUtility.fromHtml(closeDate.toString())
            }
            hasAction = true

        } else if (!feed.isQuizEnabled) {
            show(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_end_date_text))
            var closeDate = "<font color='0xff1d1d'>"
            val closedMsg = String.format("<i>" + context.getString(R.string.quiz_closed), module_name1)
            closeDate = "$closeDate$closedMsg</font></i>"
            itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_end_date_text).text = KUtility.fromHtml(closeDate)
            hasAction = true
        } else {
            hide(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<View>(R.id.quiz_end_date_text))
        }

        //setting the status text when the action button is shown:
        //not yet taken (start), questions answered (resume) or the date it was taken (view results)
        if (itemView.findViewById<TextView>(R.id.quizActionButton).visibility == View.VISIBLE) {
            show(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_status_text))
            var message = "<i>" + context.getString(R.string.str_your_status) + " "
            // Start shows "not yet taken", resume shows answered/total (e.g. 3/10), and results
            // show the taken date; results without takenOn get only the status prefix.
            if (feed.isQuizCompleted == -1 && actionButtonTag == 1) {
                message += context.getString(R.string.str_not_yet_taken) + " " + module_name1 + "</i>"
            } else if (actionButtonTag == 2) {
                message = message + feed.answeredCount + "/" + feed.noOfQuestions + " " + context.getString(R.string.str_questions_answered) + "</i>"
            } else if (actionButtonTag == 3 && feed.takenOn != null && feed.takenOn.isNotEmpty()) {
                message = message + context.getString(R.string.str_you_took) + " " + module_name1 + " " + context.getString(R.string.str_on) + " " + TimeUtility.formatTimeOfFeedToString(feed.takenOn.toLong()) + "</i>"
            }
            itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_status_text).text = KUtility.fromHtml(message)
            hasAction = true
        } else {
            hide(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<View>(R.id.quiz_status_text))
        }

        // Runs after the block above and writes the same status view for a completed survey, whose
        // action button is hidden, so this is what shows its status.
        if (feed.intCategory == 20 && feed.isQuizCompleted == 1) {
            show(itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_status_text))
            var message = "<i>" + context.getString(R.string.str_your_status) + " "
            // The taken date is added only when takenOn is set; otherwise the status prefix stands
            // alone.
            if (feed.takenOn != null && (feed.takenOn.isNotEmpty() || isUserAvailable)) {
                message = message + context.getString(R.string.str_you_took) + " " + module_name1 + " " + context.getString(R.string.str_on) + " " + TimeUtility.formatTimeOfFeedToString(feed.takenOn.toLong()) + "</i>"
            }
            itemView.findViewById<LinearLayout>(R.id.quizDescLayout).findViewById<TextView>(R.id.quiz_status_text).text = KUtility.fromHtml(message)
            hasAction = true
        }
        // With no description, date or status line the whole block is hidden so it leaves no empty
        // space.
        if (hasAction) {
            show(itemView.findViewById<LinearLayout>(R.id.quizDescLayout))
        } else {
            hide(itemView.findViewById<LinearLayout>(R.id.quizDescLayout))
        }
    }

    /**
     * showResults is passed to the screen as an extra; the category picks QuizActivity for 19 and
     * SurveyActivity for anything else.
     */
    private fun openQuizActivity(v: View, showResults: Boolean,intCategory:Int) {
        // The id comes from the tapped view's tag, set in onBind to feed.id; a view without a
        // String tag throws ClassCastException here.
        val quizFeedID = v.tag as String
        // Storing quiz details to send to the next activity
        val intent: Intent = if(intCategory==19) Intent(activity, QuizActivity::class.java) else Intent(activity, SurveyActivity::class.java)
        intent.putExtra("quizFeedID", quizFeedID)
        intent.putExtra("showResults", showResults)
        // The host activity is marked as having performed an action before launching;
        // ColleagueProfileView is checked first, and isProjectWall assumes the host is a
        // ProjectWallScreen, since the cast throws otherwise.
        if (activity is ColleagueProfileView) {
            (activity as ColleagueProfileView).isActivityPerformed = true
            (activity as ColleagueProfileView).updateWallTabDetails()
        } else if (isProjectWall) {
            (activity as ProjectWallScreen).makeActivityPerfromed()
        } else if (activity is BaseActivity) {
            (activity as BaseActivity).isActivityPerformed = true
        }
        // Launched for a result with request code 13, so the host's onActivityResult receives the
        // outcome.
        activity.startActivityForResult(intent, 13)
    }

    companion object {

        const val INITIAL_STATE = 0

        /**
         * The only entry point that passes showResults as true.
         */
        fun onViewResultsClicked(
            holder: QuizSurveyHolder,
            feed: Feed,
            view: View
        ) {
            holder.openQuizActivity(view, true,feed.intCategory)
        }

        /**
         * Start and resume both open the screen with showResults false; which state the quiz
         * resumes in is left to the opened screen.
         */
        fun onStartQuizClicked(
            holder: QuizSurveyHolder,
            feed: Feed,
            view: View
        ) {
            holder.openQuizActivity(view, false,feed.intCategory)
        }

        fun onResumeQuizClicked(
            holder: QuizSurveyHolder,
            feed: Feed,
            view: View
        ) {
            holder.openQuizActivity(view, false,feed.intCategory)
        }
    }
}
