package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextDrawable;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * RecyclerView adapter for feed rows, also acting as a toro CacheManager.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private boolean isDeleteMode;
    private String filterText = "";
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private Resources resources;
    private int lastClickedPosition;
    private boolean isProjectWall;

    /**
     * Binds the quiz, survey and pulse block of a feed row. Each branch sets visibility explicitly
     * because holders are recycled and would otherwise keep the previous feed's state.
     */
    private void bindQuizSurveyViews(LinearLayout quiz_title_layout, RelativeLayout quiz_option_layout, TextView quiz_num_question_txt, TextView quiz_take_quiz_btn, RelativeLayout quiz_players_layout, LinearLayout quiz_desc_layout, Feed feed) {

        // 19 = quiz, 20 = survey, 23 = pulse
        if ((feed.intCategory == 19) || (feed.intCategory == 20) || (feed.intCategory == 23)) {
            boolean isTestQuiz = Utility.isTestQuiz(feed);
            // Both survey and pulse use the survey name.
            String quizSurveyName = feed.intCategory == 19 ? ConfigurationCache.QuizSingularName : ConfigurationCache.SurveySingularName;

            // The title strip appears only when at least one of test, mandatory or anonymous
            // applies. An anonymous quiz that is neither test nor mandatory shows the strip with
            // all three labels hidden.
            if (isTestQuiz || feed.isquizMandatory || feed.isAnonymousQuizSurvey) {

                quiz_title_layout.setVisibility(View.VISIBLE);

                if (feed.isquizMandatory) {
                    ((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
                    ColorConfigureUtil.INSTANCE.mandatorySurveyQuizColor(((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)));
                    quiz_title_layout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
                } else {
                    quiz_title_layout.findViewById(R.id.quiz_text1).setVisibility(View.GONE);
                }

                if (isTestQuiz) {

                    TextView quiz_text2 = quiz_title_layout.findViewById(R.id.quiz_text2);
                    quiz_text2.setText(String.format(contextRef.get().getString(R.string.test_quiz), quizSurveyName));
                    quiz_text2.setVisibility(View.VISIBLE);

                } else {
                    quiz_title_layout.findViewById(R.id.quiz_text2).setVisibility(View.GONE);
                }

                // The anonymous label is shown for surveys only.
                if(feed.intCategory == 20 && feed.isAnonymousQuizSurvey) {

                    TextView quiz_text3 = quiz_title_layout.findViewById(R.id.quiz_text3);
                    quiz_text3.setVisibility(View.VISIBLE);
                    ColorConfigureUtil.INSTANCE.anonymousSurveyQuizColor(quiz_text3);

                }else {
                    quiz_title_layout.findViewById(R.id.quiz_text3).setVisibility(View.GONE);
                }


            } else {
                quiz_title_layout.setVisibility(View.GONE);
            }

            quiz_option_layout.setVisibility(View.VISIBLE);

            // Lower-cased because it is placed mid-sentence in the player and status texts.
            String quizAndSurvey = quizSurveyName.toLowerCase();

            quiz_option_layout.setBackgroundResource(R.color.quiz_feed_list_bg);

            quiz_option_layout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.GONE);

            TextView quiz_survey_icon = quiz_option_layout.findViewById(R.id.quiz_survey_icon);
            SimpleDraweeView quiz_survey_image = quiz_option_layout.findViewById(R.id.quiz_survey_image);

            // Pulse feeds get a fixed layout and return here, so none of the icon, question count,
            // player, button-state, status or description steps below run for them.
            if (feed.intCategory == 23) {

                quiz_survey_icon.setVisibility(View.GONE);
                quiz_survey_image.setVisibility(View.GONE);
                quiz_option_layout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.VISIBLE);
                quiz_option_layout.setBackgroundResource(android.R.color.transparent);
                quiz_option_layout.setVisibility(View.VISIBLE);

                quiz_take_quiz_btn.setText(R.string.str_read_full_msg);
                quiz_take_quiz_btn.setBackgroundResource(R.drawable.quiz_feed_result_bg);
                quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.black));
                ((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
                ColorConfigureUtil.INSTANCE.mandatorySurveyQuizColor(((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)));
                quiz_title_layout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
                quiz_take_quiz_btn.setVisibility(View.VISIBLE);
                quiz_num_question_txt.setVisibility(View.VISIBLE);
                quiz_num_question_txt.setText("");

                return;
            }

            quiz_option_layout.setBackgroundResource(android.R.color.transparent);
            // icon properties are "iconColor:backColor:iconTag"
            if(feed.quizSurveyIconProperties!=null && !feed.quizSurveyIconProperties.isEmpty()) {
                try {
                    // Expects at least three colon-separated parts, e.g.
                    // "#FFFFFF:#3366CC:icon_name" gives icon colour #FFFFFF, background #3366CC
                    // and tag icon_name. Fewer parts or a colour Color.parseColor rejects throws
                    // inside the try, so the icon keeps whatever was set before the failing step
                    // and is still made visible below.
                    String[] quizSurveyParams = feed.quizSurveyIconProperties.split(":");
                    String iconColor = quizSurveyParams[0];
                    String backColor = quizSurveyParams[1];
                    String actualTag = quizSurveyParams[2];

                    quiz_survey_icon.setTextColor(Color.parseColor(iconColor));
                    quiz_survey_icon.setBackgroundColor(Color.parseColor(backColor));
                    quiz_survey_icon.setTypeface(TextDrawable.getSystemFont(contextRef.get(), actualTag));
                    quiz_survey_icon.setText(Utility.getStringResourceByName(contextRef.get(),actualTag));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                quiz_survey_image.setVisibility(View.GONE);
                quiz_survey_icon.setVisibility(View.VISIBLE);
            }else{
                if(feed.intCategory == 19){
                    quiz_survey_image.getHierarchy().setPlaceholderImage(R.drawable.quiz_icon);
                }else{
                    quiz_survey_image.getHierarchy().setPlaceholderImage(R.drawable.survey_icon);
                }

                if (feed.quizSurveyFeaturedImage != null && !feed.quizSurveyFeaturedImage.isEmpty()) {
                    // Only spaces are percent-encoded before parsing; other characters pass
                    // through unchanged.
                    quiz_survey_image.setImageURI(Uri.parse(feed.quizSurveyFeaturedImage.replaceAll(" ", "%20")));
                    quiz_survey_image.setPadding(0,0,0,0);
                }else {
                    // Uri.EMPTY clears an image left by a recycled row so the placeholder set
                    // above shows. The padding insets that placeholder.
                    quiz_survey_image.setPadding(0,10,0,10);
                    quiz_survey_image.setImageURI(Uri.EMPTY);
                }
                quiz_survey_image.setVisibility(View.VISIBLE);
                quiz_survey_icon.setVisibility(View.GONE);
            }

            if (feed.noOfQuestions != 0) {
                quiz_num_question_txt.setVisibility(View.VISIBLE);
                // Exactly 1 uses str_question; any other nonzero count uses str_questions.
                quiz_num_question_txt.setText(feed.noOfQuestions + " " + (feed.noOfQuestions == 1 ? contextRef.get().getString(R.string.str_question) : contextRef.get().getString(R.string.str_questions)));
            } else {
                quiz_num_question_txt.setVisibility(View.GONE);
            }

            quiz_take_quiz_btn.setVisibility(View.VISIBLE);

            // Records which button state was chosen (1 start, 2 resume, 3 result, -1 none) so the
            // status line further down matches the button.
            int statusNum = -1;
            if (!feed.quizUserNameList.isEmpty()) {
                quiz_players_layout.setVisibility(View.VISIBLE);

                String array = "";
                // Anonymous surveys show only a head count, never names. Example: two names plus
                // hidden_player_count "5" gives 7 and the plural str_users text. A non-numeric
                // hidden count throws NumberFormatException, which is not caught here.
                if(feed.intCategory == 20 && feed.isAnonymousQuizSurvey) {
                    int totalCount = feed.quizUserNameList.size();
                    if (feed.hidden_player_count != null && !feed.hidden_player_count.isEmpty())
                        totalCount = totalCount + Integer.parseInt(feed.hidden_player_count);
                    if (totalCount == 1)
                        array = "<b>" + totalCount + " " + resources.getString(R.string.str_user) + "</b>"+" "+resources.getString(R.string.str_has_taken)+" "+quizAndSurvey;
                    else
                        array = "<b>" + totalCount + " " + resources.getString(R.string.str_users) + "</b>"+" "+resources.getString(R.string.str_have_taken)+" "+ quizAndSurvey;

                    // Cleared so a recycled row from a named player list does not keep its click
                    // handler.
                    quiz_players_layout.setOnClickListener(null);
                }else {
                    String joinedString = TextUtils.join(", ", feed.quizUserNameList);
                    array = "<b>" + joinedString + "</b>";

                    // Example: names "A, B" with hidden count "3" gives "<b>A, B</b> and <b>3</b>"
                    // followed by the others text and the taken text. A count of "1" switches only
                    // to the singular other text, while the verb stays str_have_taken.
                    if (!feed.hidden_player_count.isEmpty() && !feed.hidden_player_count.equals("0")) {
                        array = array + " " + resources.getString(R.string.str_and) + " " + "<b>" + feed.hidden_player_count;
                        if(feed.hidden_player_count.equals("1"))
                            array = array + " " + resources.getString(R.string.other) + "</b>" + " " + resources.getString(R.string.str_have_taken) + " " + quizAndSurvey;
                        else
                            array = array + " " + resources.getString(R.string.others) + "</b>" + " " + resources.getString(R.string.str_have_taken) + " " + quizAndSurvey;

                    } else {
                        if (feed.quizUserNameList.size() == 1)
                            array = array + " " + resources.getString(R.string.str_has_taken) + " " + quizAndSurvey;
                        else
                            array = array + " " + resources.getString(R.string.str_have_taken) + " " + quizAndSurvey;
                    }

                    quiz_players_layout.setTag(feed.id);
                    quiz_players_layout.setOnClickListener(new FeedClickListener(this, feed, 0));
                }

                TextView quiz_players_txt = quiz_players_layout.findViewById(R.id.quiz_players_txt);
                quiz_players_txt.setText(KUtility.INSTANCE.fromHtml(array));
            } else
                quiz_players_layout.setVisibility(View.GONE);

            // Start and resume apply to a quiz only when it is a test quiz or its author is not
            // Engage.felixId. Surveys get them regardless of author.
            if (feed.isQuizEnabled && feed.isQuizCompleted == -1 && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
                statusNum = 1;
                quiz_take_quiz_btn.setText(String.format(contextRef.get().getString(R.string.start_quiz), quizSurveyName));
                quiz_take_quiz_btn.setOnClickListener(new ViewActionClickListener(this, feed, 3));
                quiz_take_quiz_btn.setTag(feed.id);
                quiz_take_quiz_btn.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
                quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                PressEffectHelper.attach(quiz_take_quiz_btn);
            } else if (feed.isQuizEnabled && feed.isQuizCompleted == 0 && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
                statusNum = 2;
                quiz_take_quiz_btn.setOnClickListener(new FeedDispatchClickListener(this, feed, 2));
                quiz_take_quiz_btn.setTag(feed.id);
                quiz_take_quiz_btn.setText(String.format(contextRef.get().getString(R.string.str_resume_quiz), quizSurveyName));
                quiz_take_quiz_btn.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
                quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                PressEffectHelper.attach(quiz_take_quiz_btn);

            } else if (feed.intCategory == 19 && feed.isQuizCompleted == 1 && (isTestQuiz || !feed.fromUserId.equals(Engage.felixId))) {
                statusNum = 3;
                quiz_take_quiz_btn.setText(R.string.view_my_result);
                quiz_take_quiz_btn.setOnClickListener(new ClickDispatchListener(this, feed, 1));
                quiz_take_quiz_btn.setTag(feed.id);
                quiz_take_quiz_btn.setBackgroundResource(R.drawable.quiz_feed_result_bg);
                quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.theme_color));
                PressEffectHelper.attach(quiz_take_quiz_btn);

            } else {
                // Hiding the button here also suppresses the status line below.
                quiz_take_quiz_btn.setVisibility(View.GONE);
            }

            // Tracks whether any child text was set, so the description container is hidden when
            // it would be empty.
            boolean isSetLayout = false;

            if (feed.strippedDesc != null && !feed.strippedDesc.isEmpty()) {
                quiz_desc_layout.findViewById(R.id.quiz_desc_text).setVisibility(View.VISIBLE);
                ((TextView) quiz_desc_layout.findViewById(R.id.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(feed.strippedDesc));
                isSetLayout = true;
            } else {
                quiz_desc_layout.findViewById(R.id.quiz_desc_text).setVisibility(View.GONE);
            }

            // expireOn is parsed as a long and formatted by TimeUtility. When the quiz is
            // disabled, the closed message replaces the closing date.
            if (feed.isEndDateEnabled && feed.expireOn != null && !feed.expireOn.isEmpty()) {
                quiz_desc_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
                String finalString = "";
                if (!feed.isQuizEnabled) {
                    finalString = "<font color='0xff1d1d'>";
                    finalString = finalString + String.format("<i>" + resources.getString(R.string.quiz_closed), quizAndSurvey);
                    finalString = finalString + "</font></i>";
                } else {
                    finalString = String.format("<i>" + resources.getString(R.string.quiz_closes), quizSurveyName);
                    String date = TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.expireOn));
                    finalString = finalString + "</i>" + " " + date;
                }
                isSetLayout = true;
                ((TextView) quiz_desc_layout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
            } else if (feed.isQuizEnabled) {
                quiz_desc_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.GONE);
            } else {
                quiz_desc_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
                String finalString = "<font color='0xff1d1d'>";
                finalString = finalString + String.format("<i>" + resources.getString(R.string.quiz_closed), quizAndSurvey);
                finalString = finalString + "</font></i>";
                isSetLayout = true;
                ((TextView) quiz_desc_layout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
            }

            // Must run after the button block, because it keys off the button's visibility and
            // statusNum. When no branch matches, such as a result state with an empty takenOn,
            // only the str_your_status prefix is shown.
            if (quiz_take_quiz_btn.getVisibility() == View.VISIBLE) {
                quiz_desc_layout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
                String finalString = "<i>" + resources.getString(R.string.str_your_status) + " ";

                if (feed.isQuizCompleted == -1 && statusNum == 1) {
                    finalString = finalString + resources.getString(R.string.str_not_yet_taken) + " " + quizAndSurvey + "</i>";
                } else if (statusNum == 2) {
                    finalString = finalString + feed.answeredCount + "/" + feed.noOfQuestions + " " + resources.getString(R.string.str_questions_answered) + "</i>";
                } else if (statusNum == 3 && (feed.takenOn != null && !feed.takenOn.isEmpty())) {
                    finalString = finalString + resources.getString(R.string.str_you_took) + " " + quizAndSurvey + " " + resources.getString(R.string.str_on) + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn)) + "</i>";
                }
                isSetLayout = true;
                ((TextView) quiz_desc_layout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
            } else {
                quiz_desc_layout.findViewById(R.id.quiz_status_text).setVisibility(View.GONE);
            }

            // Completed surveys have no visible button, so this re-shows the status line that the
            // previous block hid.
            if (feed.intCategory == 20 && feed.isQuizCompleted == 1){
                quiz_desc_layout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
                String finalString = "<i>" + resources.getString(R.string.str_your_status) + " ";

                if (feed.takenOn != null && !feed.takenOn.isEmpty()){
                    finalString = finalString + resources.getString(R.string.str_you_took)+ " "+ quizAndSurvey+" "+resources.getString(R.string.str_on)+" "+TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn))+"</i>";
                }

                isSetLayout = true;
                ((TextView) quiz_desc_layout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
            }
            quiz_desc_layout.setVisibility(isSetLayout ? View.VISIBLE : View.GONE);
        } else {
            quiz_title_layout.setVisibility(View.GONE);
            quiz_option_layout.setVisibility(View.GONE);
            quiz_num_question_txt.setVisibility(View.GONE);
            quiz_take_quiz_btn.setVisibility(View.GONE);
            quiz_players_layout.setVisibility(View.GONE);
            quiz_desc_layout.setVisibility(View.GONE);
        }
    }

    // Forwards a long click on a feed item to the hosting screen
    public static boolean onItemLongClick(FeedsListRecyclerAdapter adapter, int position, View view) {
        // The BaseFeedListActivity check comes first. The project wall is picked by the
        // isProjectWall flag and cast without an instanceof check.
        if (adapter.activityRef.get() instanceof BaseFeedListActivity) {
            ((BaseFeedListActivity) adapter.activityRef.get()).onLongRecyclerItem(view, position);
        } else if (adapter.isProjectWall) {
            ((ProjectWallScreen) adapter.activityRef.get()).onLongRecyclerItem(view, position);
        } else if (adapter.activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) adapter.activityRef.get()).onLongRecyclerItem(view, position);
        } else if (adapter.activityRef.get() instanceof QuestionsActivity) {
            ((QuestionsActivity) adapter.activityRef.get()).onLongRecyclerItem(view, position);
        } else if (adapter.activityRef.get() instanceof RecognitionListView) {
            ((RecognitionListView) adapter.activityRef.get()).onLongRecyclerItem(view, position);
        }
        // Always returns false, whatever the host screen does.
        return false;
    }

    public static void handleFeedClick(FeedsListRecyclerAdapter adapter, Feed feed, View view) {
        // Passes false and the feed's category on to openQuizOrSurvey.
        adapter.openQuizOrSurvey(view, false, feed.intCategory);
    }
}
