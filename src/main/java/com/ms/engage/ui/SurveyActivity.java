/*
 * Runs a survey screen. It takes a feed id or a linked survey id from the intent, asks for the
 * survey detail, and uses the reply to show one of three screens: an intro page, the questions, or
 * a completion page. Answers are sent in one of two ways. In paged mode, goToNextQuestion turns
 * one question's input into a quoted JSON value and sends it through submitAnswer as the user
 * moves forward. In single-page mode, buildSinglePageAnswers joins everything stored in
 * quiz.singlePageAnswers and sends it in one request. Server replies reach cacheModified, which
 * posts Messages through mHandler to handleUI. Navigation state is shared across these methods:
 * questionPostion, currentFragment, quiz.processingQuestionNo and each question's requestStatus.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DateFunc;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

/**
 * Implements QuestionInSingleViewAdapter.QuestionItemClickListener so rows on the single-page
 * screen can open the colleague or team picker through colleagueItemClick and
 * projectListItemClick.
 */
public class SurveyActivity extends EngageBaseActivity implements QuestionInSingleViewAdapter.QuestionItemClickListener {
    /**
     * Soft reference to this activity. Nearly every context argument, click listener and request
     * in the class goes through _instance.get() rather than using this directly.
     */
    protected SoftReference<SurveyActivity> _instance;
    /**
     * Parsed survey model. It is assigned only when a successful detail reply (request type 398)
     * reaches handleUI, so it is null until then.
     */
    public QuizSurveyModel quiz;
    public String quizID, feedID;
    public Feed mFeed;
    private final String TAG5 = "SurveyActivity";
    /**
     * Replaced by quiz.questions once the detail reply arrives, so the list and the model share
     * the same QuestionsModel objects and edits made here show up in quiz.
     */
    public ArrayList<QuestionsModel> questionList = new ArrayList<>();
    /**
     * Index of the question on screen. It can move past the last index after the final submit and
     * back below zero via Previous; showQuestion ignores any value outside 0..size-1.
     */
    public int questionPostion = 0;

    public TextView btnConfirm, btnNext, btnPrevious, btnSubmit;
    public LinearLayout lytBtnConfirm;
    public String quizName;
    private TextView quizNameText;
    private ImageView quizCancelView;
    public boolean isDescriptiveFragmentOpen = false;
    public boolean fromLink = false;
    private Fragment currentFragment;
    private ProgressBar progressBar;
    RelativeLayout quizLayout;
    private RelativeLayout nextPreLayout;
    private View bottomView;
    LinearLayout anonymousLayout;
    /**
     * Read once in onCreate. Combined with quiz.showQuestionsInSinglePage, it decides between
     * single-page mode and the paged Next/Previous flow throughout the class.
     */
    private boolean serverVersion15_6;
    /**
     * Team ids from the team picker. In paged mode they are passed back to the picker as the
     * preselection, and they are cleared whenever a user-list or team-list question is left.
     */
    public ArrayList<String> selectedProjectId = new ArrayList<>();
    /**
     * Colleague ids from the colleague picker. They are used the same way as selectedProjectId, as
     * the preselection, and cleared when the question is left.
     */
    public ArrayList<String> colleagueList = new ArrayList<>();
    /**
     * Remembers the field and question that opened a picker on the single-page screen, so
     * onActivityResult knows which answer to fill in when the picker returns.
     */
    private EditText pendingEditText;
    private QuestionsModel pendingQuestion;
    /**
     * Holds the picked colleague or team as "id:name", or an empty string when nothing is picked.
     * goToNextQuestion and the Submit check read this value instead of reading the edit text.
     */
    protected String userSelectedAnswer = "";

    /**
     * Becomes true on the first submitAnswer call. From then on, the paged cancel button asks for
     * confirmation before closing.
     */
    boolean showQuitConfirm = false;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title window feature has to be requested before setContentView, so the order of
        // these two lines matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_survey);
        _instance = new SoftReference<>(this);
        // Evaluated once. Every single-page check in the class reuses this value rather than
        // asking again.
        serverVersion15_6 = Utility.isServerVersion15_6(_instance.get());
        // Views and the detail request need the push service. If the service is not up yet, setup
        // waits for onServiceStartCompleted, which runs the same callOnCreate.
        if(PushService.getPushService() != null) {
            callOnCreate();
        }
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG5, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Completes the setup that onCreate skipped when the push service was not available yet.
        callOnCreate();
        Log.d(TAG5, "onServiceStartCompleted() : END ");
    }

    private void callOnCreate() {
        // Missing extras, a feed id that is not in FeedsCache, and a link without surveyID all
        // lead to handleBackKey, which closes the screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feedID = extras.getString("quizFeedID");
            extras.getBoolean("showResults");
            // With FROM_LINK set, surveyID becomes quizID directly. mFeed and quizName stay unset,
            // so the header bar below is not made visible for linked surveys.
            fromLink = extras.getBoolean("FROM_LINK");//:: When opened from a link, the feed lookup is skipped :://
            String surveyID = extras.getString("surveyID");

            if(feedID != null && !fromLink) {
                // For a cached feed, the survey id and the header name both come from the feed.
                mFeed = FeedsCache.getInstance().getFeed(feedID);
                if(mFeed != null) {
                    quizID = mFeed.quizID;
                    quizName = mFeed.fullFeedMessage;
                } else {
                    handleBackKey();
                }
            }else if(fromLink && surveyID != null){
                quizID = surveyID;
            }else {
                handleBackKey();
            }
        } else {
            handleBackKey();
        }
        quizLayout = findViewById(R.id.activity_quiz);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(_instance.get());
        btnNext = findViewById(R.id.btn_next);
        btnPrevious = findViewById(R.id.btn_previous);
        btnSubmit = findViewById(R.id.btn_submit);
        quizNameText = findViewById(R.id.txt_quiz_name);
        quizCancelView = findViewById(R.id.quiz_cancel);
        quizCancelView.setOnClickListener(_instance.get());
        lytBtnConfirm = findViewById(R.id.lyt_btn_confirm);
        progressBar = findViewById(R.id.progress_bar);
        nextPreLayout = findViewById(R.id.lyt_next_pre);
        bottomView = findViewById(R.id.viewbottom);
        anonymousLayout = findViewById(R.id.lyt_anonymous);
        // The header bar is shown only when a name was taken from the feed. Its text is the
        // formatted start string, not the name itself.
        if(quizName != null && !quizName.isEmpty()) {
            findViewById(R.id.header_bar_lyt).setVisibility(View.VISIBLE);
            quizNameText.setText(String.format(getString(R.string.start_quiz),ConfigurationCache.SurveySingularName));
        }
        btnNext.setOnClickListener(_instance.get());

        //Tint the back icon on the button
        Drawable back_icon = btnPrevious.getCompoundDrawables()[0];
        back_icon.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
        MAThemeUtil.INSTANCE.setTextViewColor(quizNameText, ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));
        ImageViewCompat.setImageTintList(quizCancelView, ColorStateList.valueOf(ContextCompat.getColor(_instance.get(), R.color.header_bar_icon_txt_color)));
        MAThemeUtil.INSTANCE.setTextViewThemeColor(btnNext);
        MAThemeUtil.INSTANCE.setTextViewThemeColor(btnPrevious);
        MAThemeUtil.INSTANCE.setViewBackgroundColor(lytBtnConfirm, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.header_bar_lyt));

        btnPrevious.setOnClickListener(_instance.get());
        btnSubmit.setOnClickListener(_instance.get());
        // Index 2 is the right drawable, the forward arrow on Next. It is tinted only when
        // present.
        Drawable rightDrawable = btnNext.getCompoundDrawables()[2];
        if(rightDrawable != null)
            rightDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_color),PorterDuff.Mode.SRC_IN));

        // The progress bar stays up until cacheModified receives the detail reply with request
        // type 398 and hides it.
        showProgressDialog();
        RequestUtility.sendSurveyDetailRequest(_instance.get(), quizID, getIHttpTransactionListener(), feedID);
    }

    @Override
    public void handleUI(Message msg) {
        int requestType = msg.what;
        switch (requestType) {
            case 1: {
                String errorMsg;
                boolean isLast;
                HashMap<String, Object> hashedData;
                // Only request type 398 is acted on under arg2=3. Success messages for other
                // request types are forwarded but change nothing in this branch.
                switch (msg.arg2) {
                    case 3: {
                        switch (msg.arg1) {
                            case 398://GET ACTION
                                hashedData = (HashMap<String, Object>) msg.obj;
                                if (hashedData != null) {
                                    quiz = (QuizSurveyModel) hashedData.get("quizdata");
                                    if (quiz != null) {
                                        quizLayout.setVisibility(View.VISIBLE);
                                        quiz.feedId = feedID;

                                        // Screen choice works as follows. Nothing answered and not
                                        // completed gives the intro. Not completed with some
                                        // answers outstanding, or single-page mode, gives the
                                        // questions. Anything else gives completion. For example,
                                        // 2 of 5 answered and not completed resumes the paged flow
                                        // at index 2.
                                        questionList = quiz.questions;
                                        // 0 = intro\how it works screen
                                        // 1 = Question screen
                                        // 2 = quiz/survey completion screen
                                        if ((quiz.totalQuestionAnswered == 0) && (!quiz.isCompleted)) {//Show How It Work Screen
                                            quizNameText.setText(String.format(getString(R.string.start_quiz),ConfigurationCache.SurveySingularName));

                                            // Copies the survey end time onto the cached feed and
                                            // turns on its end date, so the feed reflects the
                                            // expiry. This is skipped when the end time is 0 or
                                            // there is no feed.
                                            if (mFeed != null && quiz.quizEndTime != 0) {
                                                mFeed.expireOn = "" + quiz.quizEndTime;
                                                mFeed.isEndDateEnabled = true;
                                            }
                                            updateAnonymousBanner(0);

                                            // Intro screen. The confirm button is tagged with
                                            // str_startquiz_now so that onClick can tell a start
                                            // press from a finish press.
                                            currentFragment = new HowItWorksQuizFragment();
                                            FragmentManager fragmentManager = getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.replace(R.id.question_lyt, currentFragment);
                                            fragmentTransaction.commitAllowingStateLoss();
                                            lytBtnConfirm.setVisibility(View.VISIBLE);
                                            btnConfirm.setText(String.format(getString(R.string.str_startquiz_now),ConfigurationCache.SurveySingularName));
                                            btnConfirm.setTag(R.string.str_startquiz_now);
                                            btnConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        } else if ((!quiz.isCompleted) && (quiz.totalQuestionAnswered != quiz.totalQuestions || quiz.showQuestionsInSinglePage)) {//Show Current page of the quiz segment
                                            quizNameText.setText(quizName);
                                            if (mFeed != null) {
                                                if (quiz.quizEndTime != 0) {
                                                    mFeed.expireOn = "" + quiz.quizEndTime;
                                                    mFeed.isEndDateEnabled = true;
                                                }
                                                // Keeps the cached feed's progress in step with the
                                                // server. It records the answered count and marks
                                                // the survey as not completed.
                                                mFeed.answeredCount = quiz.totalQuestionAnswered;
                                                mFeed.isQuizCompleted = 0;
                                            }

                                            updateAnonymousBanner(1);
                                            // Single-page mode puts all questions in one fragment,
                                            // and the confirm button becomes the Finish action.
                                            if (serverVersion15_6 && quiz.showQuestionsInSinglePage) {
                                                lytBtnConfirm.setVisibility(View.VISIBLE);
                                                btnConfirm.setText(_instance.get().getString(R.string.finish_task_action_txt));
                                                showSinglePageQuestions(false);
                                            } else {
                                                nextPreLayout.setVisibility(View.VISIBLE);
                                                bottomView.setVisibility(View.VISIBLE);
                                                // Resumes at the first unanswered question, since
                                                // the answered count doubles as a 0-based index.
                                                // With 3 questions and 2 answered, index 2 is the
                                                // last one, so Submit is shown instead of Next.
                                                questionPostion = quiz.totalQuestionAnswered;
                                                if (questionPostion == quiz.questions.size() - 1) {
                                                    btnNext.setVisibility(View.GONE);
                                                    btnPrevious.setVisibility(View.VISIBLE);
                                                    btnSubmit.setVisibility(View.VISIBLE);
                                                } else {
                                                    btnNext.setVisibility(View.VISIBLE);
                                                    btnPrevious.setVisibility(View.VISIBLE);
                                                    btnSubmit.setVisibility(View.GONE);
                                                }
                                                showQuestion(false);
                                            }
                                        } else {//Else, change header title and show last page here.
                                            quizNameText.setText(quizName);
                                            if (mFeed != null) {
                                                if (quiz.quizEndTime != 0) {
                                                    mFeed.expireOn = "" + quiz.quizEndTime;
                                                    mFeed.isEndDateEnabled = true;
                                                }
                                                // Survey already completed. The cached feed is
                                                // marked done, stamped with the taken-on text, and
                                                // gets the user's own name put first in its
                                                // responder list.
                                                mFeed.isQuizCompleted = 1;
                                                mFeed.takenOn = DateFunc.takenOnText(new StringBuilder(""));
                                                mFeed.quizUserNameList.add(0, Engage.myFullName);
                                            }
                                            anonymousLayout.setVisibility(View.GONE);
                                            showCompletionFragment();
                                        }
                                    } else {
                                        // A reply without quizdata, or with no data map at all,
                                        // closes the screen.
                                        handleBackKey();
                                    }
                                } else {
                                    handleBackKey();
                                }
                                break;
                        }
                        break;
                    }
                    // Answer submits (399) and single-page submits (695) get a dialog that rewinds
                    // to the failed question. Other request types, such as the initial detail
                    // fetch, show a toast and close the screen.
                    case 4://Error handling
                        hashedData = (HashMap<String, Object>) msg.obj;
                        errorMsg = (String) hashedData.get("errormsg");
                        isLast = (boolean) hashedData.get("isLast");
                        if (msg.arg1 == 399 || msg.arg1 == 695) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            showErrorDialog(errorMsg, isLast);
                        } else {
                            Utility.showHeaderToast(_instance.get(), errorMsg, 1);
                            handleBackKey();
                        }
                        break;
                    default:
                        super.handleUI(msg);
                        break;
                }
                break;
            }
            case 2: {
                String errorMsg;
                boolean isLast;
                HashMap<String, Object> hashedData;
                // arg2=4 marks an error that cacheModified built from the server reply. Other
                // what=2 messages carry network codes that the base class also understands.
                if(msg.arg2== 4) {
                    hashedData = (HashMap<String, Object>) msg.obj;
                    errorMsg = (String) hashedData.get("errormsg");
                    isLast = (boolean) hashedData.get("isLast");
                    if (msg.arg1 == 399 || msg.arg1 == 695) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        showErrorDialog(errorMsg, isLast);
                    } else {
                        Utility.showHeaderToast(_instance.get(), errorMsg, 1);
                        // Of the non-answer requests, only a failed detail fetch (398) closes the
                        // screen. Other errors just leave the toast.
                        switch (msg.arg1) {
                            case 398:
                                handleBackKey();
                                break;
                        }
                    }
                }else{
                    switch (msg.arg1) {
                        // For each of these network codes, a network error dialog is shown first
                        // if a sent answer is still unconfirmed. That dialog's OK rewinds to the
                        // pending question. The base-class notice for the code is shown after it.
                        case -168:
                            if(isAnswerPending())
                                showErrorDialog(getString(R.string.network_error), false);
                            handleNoNetworkMessage(getString(R.string.no_network_connection));
                            break;
                        case -192:
                            if(isAnswerPending())
                                showErrorDialog(getString(R.string.network_error), false);
                            handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " " + KUtility.INSTANCE.getAppName(_instance.get()));
                            break;
                        case -170:
                            if(isAnswerPending())
                                showErrorDialog(getString(R.string.network_error), false);
                            // This code alone also sets the base-class isViewStale flag, and it
                            // passes an empty message.
                            isViewStale = true;
                            handleNoNetworkMessage("");
                            break;
                        default:
                            super.handleUI(msg);
                            break;
                    }
                }

                break;
            }
            default:
                super.handleUI(msg);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK is what rewinds the
     * position. It assumes quiz was set, because only answer submits reach it.
     */
    private void showErrorDialog(String errorMsg, boolean isLast) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setCancelable(false);
        builder.setMessage(errorMsg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // quizLayout is made visible again because submitAnswer hides it during a final
                // submit.
                quizLayout.setVisibility(View.VISIBLE);
                // For a failed mid-survey answer, the screen jumps back to the question that was
                // being sent and processingQuestionNo is reset to 0. For a failed final answer,
                // goToNextQuestion has already moved past the end, so one step back returns to the
                // last question. With 5 questions, a failed submit at index 4 leaves
                // questionPostion at 5, and this branch brings it back to 4.
                if (!isLast) {
                    questionPostion = quiz.processingQuestionNo;
                    quiz.processingQuestionNo = 0;
                } else {
                    questionPostion--;
                    updateAnonymousBanner(1);
                }
                // In single-page mode the question fragment stays as it is. Only paged mode
                // redraws the current question, using the backward animation.
                if (!quiz.showQuestionsInSinglePage)
                    showQuestion(true);
            }
        });

        UiUtility.showThemeAlertDialog(builder.create(), _instance.get(), getString(R.string.error_dialog_title));
    }

    @Override
    public void onClick(View view) {
        boolean isMandatory;
        // The confirm button has three roles. In single-page mode it finishes when tagged
        // finish_task_action_txt and otherwise leaves the intro. In paged mode it leaves the
        // intro.
        if (view.getId() == R.id.btn_confirm) {
            if (serverVersion15_6 && quiz.showQuestionsInSinglePage) {
                if (btnConfirm.getTag().equals(R.string.finish_task_action_txt)) {
                    StringBuilder message = new StringBuilder();
                    // Collects the 1-based numbers of mandatory questions with no entry in
                    // singlePageAnswers. If questions 2 and 5 are missing, the message receives
                    // "2, 5". indexOf returns the first match, which equals i for a list without
                    // repeated entries.
                    for (int i = 0; i < questionList.size(); i++) {
                        QuestionsModel questionsModel = questionList.get(i);
                        if (questionsModel.isMandatory) {
                            if (!quiz.singlePageAnswers.containsKey(questionsModel.questionID)) {
                                if (message.length() > 0) message.append(", ");
                                message.append(questionList.indexOf(questionsModel) + 1);
                            }
                        }
                    }
                    if (!message.toString().equals("")) {
                        String msg = String.format(getString(R.string.str_single_page_mandatory_question),message.toString());
                        AlertDialog.Builder mandatoryAlert = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                        mandatoryAlert.setTitle(getString(R.string.str_alert_label));
                        mandatoryAlert.setMessage(msg);
                        mandatoryAlert.setPositiveButton(getString(R.string.ok), new SurveyDismissClickListener(this));
                        UiUtility.showThemeAlertDialog(mandatoryAlert.create(), _instance.get(), null);
                    } else {
                        // If every question is optional and nothing was entered, pressing Finish
                        // sends nothing and leaves the screen as it is.
                        if (!quiz.singlePageAnswers.isEmpty()) {
                            showProgressDialog();
                            StringBuilder allSingleAnswers = buildSinglePageAnswers();
                            // The final flag is true. When the 695 reply comes back with "true" in
                            // requestParam[2], cacheModified shows the completion screen.
                            RequestUtility.submitSingleSurveyAnswerRequest(_instance.get(), quiz, allSingleAnswers.toString(), true);
                        }
                    }
                } else {
                    // First press from the intro in single-page mode. It sets the finish tag so
                    // the next press runs the validation above.
                    lytBtnConfirm.setVisibility(View.VISIBLE);
                    btnConfirm.setText(_instance.get().getString(R.string.finish_task_action_txt));
                    btnConfirm.setTag(R.string.finish_task_action_txt);
                    updateAnonymousBanner(1);
                    showSinglePageQuestions(false);
                }
            } else {
                // Paged mode leaves the intro by showing whatever question questionPostion points
                // to. That is 0 for a fresh survey.
                lytBtnConfirm.setVisibility(View.GONE);
                nextPreLayout.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                updateAnonymousBanner(1);
                showQuestion(false);
            }
        } else if (view.getId() == R.id.quiz_cancel) {
            // On the single-page question screen, quitting always asks first. The OK and Cancel
            // actions are handled by listener classes that receive this activity.
            // saveAnswersAndClose and closeSurvey below are static entry points that take the
            // activity in the same way.
            if(serverVersion15_6 && quiz != null && quiz.showQuestionsInSinglePage && !(currentFragment instanceof HowItWorksQuizFragment)) {
                AlertDialog.Builder cancelDialog = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
                cancelDialog.setTitle(getString(R.string.str_quiz_quit_header));
                cancelDialog.setMessage(String.format(getString(R.string.str_survey_quit_message),ConfigurationCache.SurveySingularName.toLowerCase(),ConfigurationCache.SurveySingularName.toLowerCase()));
                cancelDialog.setPositiveButton(getString(R.string.ok), new DialogClickListener4(this, 2));
                cancelDialog.setNegativeButton(getString(R.string.cancel), new ActionDialogClickListener(this,4));
                UiUtility.showThemeAlertDialog(cancelDialog.create(), _instance.get(), getString(R.string.str_quiz_quit_header));
            } else {
                // Paged mode asks for confirmation only after at least one answer was sent. The
                // intro and completion screens both use HowItWorksQuizFragment, so either of them
                // closes without asking.
                if(showQuitConfirm && !(currentFragment instanceof HowItWorksQuizFragment)) {
                    AlertDialog.Builder cancelDialog = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
                    cancelDialog.setTitle(getString(R.string.str_quiz_quit_header));
                    cancelDialog.setMessage(String.format(getString(R.string.str_quiz_quit_message),ConfigurationCache.SurveySingularName,ConfigurationCache.SurveySingularName));
                    cancelDialog.setPositiveButton(getString(R.string.str_quit), new SurveyBackKeyListener(this));
                    cancelDialog.setNegativeButton(getString(R.string.cancel_txt), new SurveyDialogDismissListener(this));
                    UiUtility.showThemeAlertDialog(cancelDialog.create(), _instance.get(), getString(R.string.str_quiz_quit_header));
                }else {
                    handleBackKey();
                }
            }
        } else if (view.getId() == R.id.btn_next) {
            goToNextQuestion();
        } else if (view.getId() == R.id.btn_submit) {
            isMandatory = false;
            // Copies the last question's on-screen input into its model before the checks below.
            // The cast of currentFragment must match the fragment type that showQuestion chose for
            // the same question type.
            if (questionPostion <= quiz.questions.size() - 1) {
                QuestionsModel questions = questionList.get(questionPostion);
                // Question types 0 and 1 both use the multiple-choice fragment. Elsewhere in the
                // class, type 0 is encoded as a single string and type 1 as an array.
                if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                    questions.yourAnswerList = new ArrayList<String>(((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer());
                    if (questions.yourAnswerList.isEmpty() && questions.isMandatory) {
                        isMandatory = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                    questions.yourAnswerText = CaptionTextReader.readText(((DescriptiveQuestionFragment) currentFragment).edtAnswer);
                    if (questions.yourAnswerText.isEmpty() && questions.isMandatory) {
                        isMandatory = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.RATING_STAR) {
                    float ratingValue = ((RatingAndSeekbarQuestionFragment) currentFragment).getRatingvalue();
                    // A rating of 0 means no star is selected. In that case any earlier
                    // yourAnswerText is kept, and if that is empty the question counts as
                    // unanswered.
                    if (ratingValue != 0.0) {
                        questions.yourAnswerText = "" + ratingValue;
                    }
                    if (questions.yourAnswerText.isEmpty() && questions.isMandatory) {
                        isMandatory = true;
                    }
                } else if (questionList.get(questionPostion).questionType == Constants.SEEKBAR) {
                    int seekbarValue = ((RatingAndSeekbarQuestionFragment) currentFragment).getSeekbarProgress();
                    // A seekbar value of -1 means nothing was chosen, so an earlier answer is
                    // kept, as with the rating.
                    if (seekbarValue != -1) {
                        questions.yourAnswerText = "" + seekbarValue;
                    }
                    if (questions.yourAnswerText.isEmpty() && questions.isMandatory) {
                        isMandatory = true;
                    }

                } else if (questionList.get(questionPostion).questionType == Constants.DATE_TYPE) {
                    String dateStr = CaptionTextReader.readText(((SingleAnswerQuestionFragment) currentFragment).edtAnswer);
                    if (!dateStr.isEmpty()) {
                        try {
                            // The field shows the date in the "MMM d, yyyy" pattern and is stored
                            // in the question's dateFormat. A format of "mm/dd/yyyy" is changed to
                            // "MM/dd/yyyy" because lower-case mm means minutes in
                            // SimpleDateFormat. A parse failure leaves the previous answer in
                            // place.
                            questions.yourAnswerText = new SimpleDateFormat(questions.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? "MM/dd/yyyy" : questions.dateFormat, Locale.ENGLISH).format(Long.valueOf(new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).parse(dateStr).getTime()));
                            if (questions.yourAnswerText.isEmpty() && questions.isMandatory) {
                                isMandatory = true;
                            }
                        } catch (Exception ex) {
                            // an unparseable date is not treated as a missing answer
                        }

                    }
                }else if(questionList.get(questionPostion).questionType == Constants.USER_LIST_TYPE || questionList.get(questionPostion).questionType == Constants.TEAM_LIST_TYPE){
                    //because we are saving user selected UserId in onActivity in userSelectedAnswer object whenever user select any value.
                    //so get value from that object.
                    questions.yourAnswerText = userSelectedAnswer;
                    if (questions.yourAnswerText.isEmpty() && questions.isMandatory) {
                        isMandatory = true;
                    }
                }
            }
            // A missing mandatory answer stops here with a dialog. Nothing is sent and the
            // position does not change.
            if (isMandatory) {
                showMandatoryDialog();
            } else {
                // Scans every question, not just the current one, for a real answer: non-empty
                // text that is not the skipped marker, or a non-empty choice list for
                // multiple-choice types. If none is found, the user must confirm submitting an
                // empty survey before anything is sent.
                boolean isAnswered = false;
                for (QuestionsModel question : questionList) {
                    if (question.questionType == 1 || question.questionType == 0) {
                        if ((question.yourAnswerText != null && !question.yourAnswerText.isEmpty() && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                || (question.yourAnswerList != null && !question.yourAnswerList.isEmpty())) {
                            isAnswered = true;
                            break;
                        } else {
                            continue;
                        }
                    } else if ((question.yourAnswerText != null && !question.yourAnswerText.trim().isEmpty() && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))) {
                        isAnswered = true;
                        break;
                    }
                }
                if (!isAnswered) {
                    AlertDialog.Builder mandatoryAlert = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                    mandatoryAlert.setMessage(getString(R.string.str_continue_survey_submission));
                    mandatoryAlert.setPositiveButton(getString(R.string.ok), new SurveyActivityClickListener(this));
                    mandatoryAlert.setNegativeButton(getString(R.string.cancel_txt), new SurveyMandatoryAlertDismissListener(this));
                    UiUtility.showThemeAlertDialog(mandatoryAlert.create(), _instance.get(), null);
                } else {
                    // On the last question, goToNextQuestion sends the answer with isLastQuestion
                    // true, which leads to the completion screen once the reply arrives.
                    goToNextQuestion();
                }
            }
        } else if (view.getId() == R.id.btn_previous) {
            // Steps back without checking the lower bound. showQuestion does nothing below index
            // 0, and it resets all three button states for any valid index.
            questionPostion--;
            if (questionPostion > 0) {
                btnPrevious.setVisibility(View.VISIBLE);
                Utility.hideKeyboard(_instance.get());
            } else {
                btnPrevious.setVisibility(View.GONE);
            }
            showQuestion(true);
            btnNext.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        } else if (view.getId() == R.id.info_view) {
            // This listener is registered on the info icon by updateAnonymousBanner.
            UiUtility.showAnonymousInfoPopup(view, _instance.get());
        }
    }

    /**
     * Only anonymous surveys show the banner. wordingType 0 selects the intro wording; any other
     * value selects the "answering anonymously" wording. The text width is capped at the display
     * width minus 40dp.
     */
    private void updateAnonymousBanner(int wordingType) {
        if (quiz.isAnonymousQuizSurvey){
            anonymousLayout.setVisibility(View.VISIBLE);

            TextView view = anonymousLayout.findViewById(R.id.anonymous_view);
            view.setMaxWidth(UiUtility.getDisplayPixelWidth(_instance.get()) - UiUtility.dpToPx(_instance.get(),40));
            if(wordingType == 0)
                view.setText(R.string.responses_are_anonymous);
            else
                view.setText(String.format(getString(R.string.answering_survey_anonymously),ConfigurationCache.SurveySingularName.toLowerCase()));

            // The click goes to onClick, which opens the anonymity info popup.
            anonymousLayout.findViewById(R.id.info_view).setOnClickListener(_instance.get());
        }
        else
            anonymousLayout.setVisibility(View.GONE);
    }

    /**
     * Used by every mandatory-answer check. OK only dismisses the dialog, so the user stays on the
     * same question.
     */
    private void showMandatoryDialog() {
        AlertDialog.Builder mandatoryAlert = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
        mandatoryAlert.setMessage(getString(R.string.str_mandatory_survey));
        mandatoryAlert.setPositiveButton(getString(R.string.ok), new SurveyDismissListener(this));
        UiUtility.showThemeAlertDialog(mandatoryAlert.create(), _instance.get(), null);
    }


    public int getQuestionPostion() {
        return this.questionPostion;
    }
    /**
     *
     * @param isBackAction when set, the backward slide animation is used,
     * otherwise the forward one.
     */
    private void showQuestion(boolean isBackAction) {
        // Indexes outside 0..size-1 do nothing. After the final answer, questionPostion equals
        // size, so no new question is shown while the reply is awaited.
        if (questionPostion <= quiz.questions.size() - 1) {
            if (questionPostion >= 0) {
                // Button layout: the last question shows Submit and Previous, middle questions
                // show Next and Previous, and the first shows Next only. A one-question survey
                // shows Submit only, because it is both first and last.
                if (questionPostion == quiz.questions.size() - 1) {
                    //self:: Show Submit Button.
                    btnNext.setVisibility(View.GONE);
                    btnPrevious.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    Utility.hideKeyboard(_instance.get());
                    if (questionList.size() == 1)
                        btnPrevious.setVisibility(View.GONE);
                    else
                        btnPrevious.setVisibility(View.VISIBLE);
                } else if (questionPostion != 0) {
                    //self:: Show Next Button.
                    btnNext.setVisibility(View.VISIBLE);
                    btnPrevious.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.GONE);
                    Utility.hideKeyboard(_instance.get());
                } else {
                    if (questionList.size() != 1) {
                        //self:: Show Initial Next Button.
                        btnNext.setVisibility(View.VISIBLE);
                        btnPrevious.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.GONE);
                    } else {
                        //self:: Show Submit button.
                        btnNext.setVisibility(View.GONE);
                        btnPrevious.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);
                    }
                }
                quizNameText.setText(quiz.quizTitle);
                // The question type selects the fragment. The casts in onClick and
                // goToNextQuestion depend on this mapping; for example, date, user-list and
                // team-list questions all use SingleAnswerQuestionFragment.
                if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                    currentFragment = new MultichoiceQuestionFragment();
                } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                    currentFragment = new DescriptiveQuestionFragment();
                } else if (questionList.get(questionPostion).questionType == Constants.RATING_STAR) {
                    currentFragment = new RatingAndSeekbarQuestionFragment();
                } else if (questionList.get(questionPostion).questionType == Constants.SEEKBAR) {
                    currentFragment = new RatingAndSeekbarQuestionFragment();
                } else if (questionList.get(questionPostion).questionType == Constants.USER_LIST_TYPE || questionList.get(questionPostion).questionType == Constants.TEAM_LIST_TYPE || questionList.get(questionPostion).questionType == Constants.DATE_TYPE) {
                    currentFragment = new SingleAnswerQuestionFragment();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Forward moves slide in from the right, and back moves slide the other way.
                int forward_enter = R.anim.slide_left_in, forward_exit = R.anim.slide_left_out;
                int backward_enter = R.anim.activity_slide_right_in, backward_exit = R.anim.activity_slide_right_out;
                if (!isBackAction) {
                    fragmentTransaction.setCustomAnimations(forward_enter, forward_exit);
                } else {
                    fragmentTransaction.setCustomAnimations(backward_enter, backward_exit);
                }
                fragmentTransaction.replace(R.id.question_lyt, currentFragment);
                // Commits even after state has been saved. This method runs from reply handlers,
                // which can arrive while the activity is stopped.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     *
     * @param isBackAction when set, the backward slide animation is used,
     * otherwise the forward one.
     */
    private void showSinglePageQuestions(boolean isBackAction) {
        // The finish tag makes the next confirm press validate and submit the single-page answers
        // instead of reopening this view.
        btnConfirm.setTag(R.string.finish_task_action_txt);
        btnNext.setVisibility(View.GONE);
        btnPrevious.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        quizNameText.setText(quiz.quizTitle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int forward_enter = R.anim.slide_left_in, forward_exit = R.anim.slide_left_out;
        int backward_enter = R.anim.activity_slide_right_in, backward_exit = R.anim.activity_slide_right_out;
        if (!isBackAction) {
            fragmentTransaction.setCustomAnimations(forward_enter, forward_exit);
        } else {
            fragmentTransaction.setCustomAnimations(backward_enter, backward_exit);
        }
        currentFragment = new QuestionsInSingleViewFragment();
        fragmentTransaction.replace(R.id.question_lyt, currentFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * The completion screen reuses the intro fragment with isFeedback set. It is added to the back
     * stack, and quizLayout is made visible in case a final submit had hidden it.
     */
    private void showCompletionFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFeedback",true);
        currentFragment = new HowItWorksQuizFragment();
        currentFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.question_lyt, currentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        quizLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks and sends the current answer, then moves forward. Nothing happens at all while the
     * device is offline. Every branch follows the same pattern: validate, compare with the last
     * sent answer using requestStatus, send only when changed, then increment questionPostion and
     * redraw. A mandatory miss, a failed length check, or a pending earlier answer returns without
     * moving.
     */
    final void goToNextQuestion() {
        if (!Utility.isNetworkAvailable(_instance.get())) {
        } else {
            if (questionPostion <= quiz.questions.size() - 1) {
                int questionType = questionList.get(questionPostion).questionType;
                boolean isQuestionMandatory = questionList.get(questionPostion).isMandatory;
                /**
                 * Single choice and Multi Choice Type
                 */
                String answerText = "\"::skipped::\"";
                if ((questionType == 1 || questionType == 0)) {
                    boolean isLastQuestion;
                    // isLastQuestion is based on quiz.totalQuestions, not on the list size. A true
                    // value makes submitAnswer hide the layout and request the final submit.
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    if (((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion().size() != 0) {
                        // If the previously sent answer has no confirmed reply yet, the press is
                        // ignored. The user must press Next again after the reply arrives.
                        if (isAnswerPending())
                            return;
                        ArrayList<String> answerList = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                        QuestionsModel question = questionList.get(questionPostion);
                        boolean isDataChanged = false;
                        // This method only ever sets requestStatus to 1. Statuses -1 and 3 always
                        // resend. Status 2 resends only when the selection changed, and any other
                        // value, such as 1, resends too.
                        switch (question.requestStatus) {
                            case -1:
                            case 3:
                                isDataChanged = true;
                                break;
                            case 2:
                                if (!isArrayequals(answerList, question.yourAnswerList))
                                    isDataChanged = true;
                                break;
                            default:
                                isDataChanged = true;
                                break;
                        }
                        if (isDataChanged) {
                            // Arrays.toString gives "[A, B]". A single-choice (type 0) answer
                            // drops the brackets and is sent as one quoted string, so ["Yes"]
                            // becomes "Yes" in quotes.
                            String answers = Arrays.toString(answerList.toArray());
                            if (answerList.size() == 0 && isQuestionMandatory) {
                                showMandatoryDialog();
                                return;
                            }
                            if (questionList.get(questionPostion).questionType == 0) {
                                answerText = "\"" + Utility.encodeTags(answers.replace("[", "").replace("]", "")) + "\"";
                            } else {
                                // Multiple choice (type 1) builds a JSON array. For A and B, the
                                // buffer grows to ["A","B", and cutting at the last comma and
                                // adding "]" gives ["A","B"]. Each option is trimmed and
                                // tag-encoded first.
                                if (answerList.size() > 0) {
                                    StringBuffer mulAnswer = new StringBuffer("[");
                                    for (int i = 0; i < answerList.size(); i++)
                                        mulAnswer.append("\"" + Utility.encodeTags(answerList.get(i).trim()) + "\",");
                                    answerText = mulAnswer.substring(0, mulAnswer.lastIndexOf(",")) + "]";
                                } else {
                                    answerText = "[\"::skipped::\"]";
                                }
                            }
                            // The question is marked as sent and its selection copied.
                            // processingQuestionNo records the index so isAnswerPending and
                            // showErrorDialog can find this question later.
                            question.requestStatus = 1;
                            question.yourAnswerText = "";
                            question.yourAnswerList = new ArrayList<String>(((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer());
                            quiz.processingQuestionNo = questionPostion;
                            submitAnswer(answerText, isLastQuestion);
                        }
                    } else {
                        // Nothing is selected. A skip is sent only when there is something to
                        // clear: status 2 with a previous choice list, or status -1 or 3.
                        // Otherwise nothing is sent, for example when the question was already
                        // skipped.
                        QuestionsModel question = questionList.get(questionPostion);
                        boolean isSkipped = false;
                        switch (question.requestStatus) {
                            case 2:
                                if (question.yourAnswerList != null && question.yourAnswerList.size() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                    isSkipped = true;
                                break;
                            case -1:
                            case 3:
                                isSkipped = true;
                                break;
                        }
                        if (!isQuestionMandatory) {
                            if (isSkipped) {
                                question.requestStatus = 1;
                                question.yourAnswerText = "::skipped::";
                                question.yourAnswerList = null;
                                // Type 0 keeps the quoted-string skip, and type 1 switches to the
                                // one-element array form.
                                if (questionList.get(questionPostion).questionType != 0) {
                                    answerText = "[\"::skipped::\"]";
                                }
                                question.yourAnswerList = null;
                                submitAnswer(answerText, isLastQuestion);
                            }
                        } else {
                            showMandatoryDialog();
                            return;
                        }
                    }
                    // The move forward happens whether or not anything was sent, and a mandatory
                    // miss returns before reaching it.
                    questionPostion++;
                    showQuestion(false);
                }
                /**
                 *Descriptive Answer Type
                 */
                else if (questionType == Constants.DESCRIPTIVE) {
                    boolean isLastQuestion;
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;

                    DescriptiveQuestionFragment descFragment = (DescriptiveQuestionFragment) currentFragment;
                    int minLength = 0;
                    // minLength comes as text and may have a decimal part. It is parsed as a
                    // double and truncated, so "10.0" becomes 10. The check runs only when the
                    // trimmed answer is not empty.
                    if (descFragment.edtAnswer.getText().toString().trim().length() != 0 && questionList.get(questionPostion).minLength != null && questionList.get(questionPostion).minLength.length() != 0) {
                        //to ignore zeros from end of minimum length .
                        double minDbleValue = Double.parseDouble(questionList.get(questionPostion).minLength);
                        minLength = (int) minDbleValue;
                    }
                    // A too-short answer, such as 4 characters against a minimum of 10, only shows
                    // a toast. The position does not change because this branch skips the
                    // increment below.
                    if (descFragment.edtAnswer.getText().toString().trim().length() != 0 && questionList.get(questionPostion).minLength != null && questionList.get(questionPostion).minLength.length() != 0 && descFragment.edtAnswer.getText().toString().trim().length() < (minLength)) {
                        float minValue = Float.parseFloat(questionList.get(questionPostion).minLength);
                        MAToast.makeText(_instance.get(), getString(R.string.str_please_enter) + " " + (int) minValue + " " + getString(R.string.str_characters), Toast.LENGTH_LONG);
                    } else {
                        answerText = "\"::skipped::\"";
                        int answerlength = descFragment.edtAnswer.getText().toString().trim().length();
                        // Empty optional answers go to the skip handling below. Mandatory or
                        // non-empty answers are validated and possibly sent.
                        if (isQuestionMandatory || answerlength != 0) {
                            if (isAnswerPending())
                                return;
                            if (isQuestionMandatory && answerlength == 0) {
                                showMandatoryDialog();
                                return;
                            }
                            String commentEd = CaptionTextReader.readText(descFragment.edtAnswer);
                            QuestionsModel question = questionList.get(questionPostion);
                            boolean isDataChanged = false;
                            switch (question.requestStatus) {
                                case -1:
                                case 3:
                                    isDataChanged = true;
                                    break;
                                case 2:
                                    // For status 2, the new text is compared with the stored text,
                                    // so an unchanged answer is not sent again.
                                    if (!commentEd.equals(question.yourAnswerText))
                                        isDataChanged = true;
                                    break;
                                default:
                                    isDataChanged = true;
                                    break;
                            }
                            if (isDataChanged) {
                                // After tag encoding, real newlines and tabs become the
                                // two-character sequences \n and \t, so the value fits inside the
                                // quoted JSON string. For example, two lines "a" and "b" are sent
                                // as "a\nb".
                                String encodedTaggedComment = Utility.encodeTags(commentEd);
                                if(encodedTaggedComment != null && encodedTaggedComment.contains("\n")){
                                    encodedTaggedComment = encodedTaggedComment.replace("\n","\\n");
                                }
                                if(encodedTaggedComment != null && encodedTaggedComment.contains("\t")){
                                    encodedTaggedComment = encodedTaggedComment.replace("\t","\\t");
                                }
                                answerText = "\"" + encodedTaggedComment + "\"";
                                question.requestStatus = 1;
                                // The model keeps the raw edit-text value, not the encoded one.
                                // Later comparisons use CaptionTextReader output against this
                                // value.
                                question.yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answerText, isLastQuestion);
                            }
                        } else {
                            QuestionsModel question = questionList.get(questionPostion);
                            boolean isSkipped = false;
                            switch (question.requestStatus) {
                                case 2:
                                    if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                        isSkipped = true;
                                    break;
                                case -1:
                                case 3:
                                    isSkipped = true;
                                    break;
                            }
                            if (isSkipped) {
                                question.requestStatus = 1;
                                question.yourAnswerText = "::skipped::";
                                submitAnswer(answerText, isLastQuestion);
                            }
                        }
                        // Both the send path and the skip path reach this increment. Only the
                        // mandatory and pending checks above return early.
                        questionPostion++;
                        showQuestion(false);
                    }
                } else if (questionType == Constants.RATING_STAR) {
                    boolean isLastQuestion;
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;

                    QuestionsModel question = questionList.get(questionPostion);
                    RatingAndSeekbarQuestionFragment rateFragment = (RatingAndSeekbarQuestionFragment) currentFragment;
                    // A rating of 0 means no star is set. The rating is sent as an integer string
                    // but stored as a float string, so 4.0 is sent as "4" and kept as "4.0". The
                    // status-2 comparison truncates the stored value, so an unchanged rating is
                    // not sent again.
                    float ratingValue = rateFragment.getRatingvalue();
                    if (isQuestionMandatory || ratingValue != 0) {
                        if (isAnswerPending())
                            return;
                        boolean isDataChanged = false;
                        switch (question.requestStatus) {
                            case -1:
                            case 3:
                                isDataChanged = true;
                                break;
                            case 2:
                                if (question.yourAnswerText.equalsIgnoreCase("::skipped::") || question.yourAnswerText == null || question.yourAnswerText.length() == 0 || (int) Float.parseFloat(question.yourAnswerText) != ratingValue) {
                                    isDataChanged = true;
                                }
                                break;
                        }
                        if (isDataChanged) {
                            // The payload is built before the mandatory check, but it is used only
                            // when the check passes.
                            answerText = "\"" + (int) ratingValue + "\"";
                            if (ratingValue == 0.0 && isQuestionMandatory) {
                                showMandatoryDialog();
                                return;
                            } else {
                                question.requestStatus = 1;
                                questionList.get(questionPostion).yourAnswerText = ratingValue + "";
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answerText, isLastQuestion);
                            }
                        }
                    } else {
                        // No rating on an optional question. A skip is sent only if a real earlier
                        // answer needs clearing, or if the status is -1 or 3.
                        boolean isSkipped = false;
                        switch (question.requestStatus) {
                            case 2:
                                if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                    isSkipped = true;
                                break;
                            case -1:
                            case 3:
                                isSkipped = true;
                                break;
                        }
                        if (isSkipped) {
                            question.requestStatus = 1;
                            question.yourAnswerText = "::skipped::";
                            submitAnswer(answerText, isLastQuestion);
                        }
                    }
                    questionPostion++;
                    showQuestion(false);
                } else if (questionType == Constants.SEEKBAR) {
                    boolean isLastQuestion;
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;

                    QuestionsModel question = questionList.get(questionPostion);
                    RatingAndSeekbarQuestionFragment rateFragment = (RatingAndSeekbarQuestionFragment) currentFragment;
                    // getSeekbarProgress returns -1 when no value is chosen. A value of -5 shows
                    // the minimum-value toast and keeps the user on this question without sending.
                    int seekbarValue = rateFragment.getSeekbarProgress();
                    if (seekbarValue == -5) {
                        MAToast.makeText(SurveyActivity.this, R.string.min_value_error_seek_bar, Toast.LENGTH_SHORT);
                    } else {
                        if (isQuestionMandatory || seekbarValue != -1) {
                            if (isAnswerPending())
                                return;
                            boolean isDataChanged = false;
                            switch (question.requestStatus) {
                                case -1:
                                case 3:
                                    isDataChanged = true;
                                    break;
                                case 2:
                                    // As with ratings, the stored answer is the integer as text,
                                    // and it is compared after float parsing.
                                    if (question.yourAnswerText.equalsIgnoreCase("::skipped::") || question.yourAnswerText == null || question.yourAnswerText.length() == 0 || (int) Float.parseFloat(question.yourAnswerText) != seekbarValue) {
                                        isDataChanged = true;
                                    }
                                    break;
                            }
                            if (isDataChanged) {
                                answerText = "\"" + seekbarValue + "\"";
                                if (seekbarValue == -1 && isQuestionMandatory) {
                                    showMandatoryDialog();
                                    return;
                                } else {
                                    question.requestStatus = 1;
                                    questionList.get(questionPostion).yourAnswerText = seekbarValue + "";
                                    quiz.processingQuestionNo = questionPostion;
                                    submitAnswer(answerText, isLastQuestion);
                                }
                            }
                        } else {
                            boolean isSkipped = false;
                            switch (question.requestStatus) {
                                case 2:
                                    if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                        isSkipped = true;
                                    break;
                                case -1:
                                case 3:
                                    isSkipped = true;
                                    break;
                            }
                            if (isSkipped) {
                                question.requestStatus = 1;
                                question.yourAnswerText = "::skipped::";
                                submitAnswer(answerText, isLastQuestion);
                            }
                        }
                        questionPostion++;
                        showQuestion(false);
                    }
                } else if (questionType == Constants.DATE_TYPE) {
                    boolean isLastQuestion;
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;

                    QuestionsModel question = questionList.get(questionPostion);
                    SingleAnswerQuestionFragment singleAnswerFragment = (SingleAnswerQuestionFragment) currentFragment;
                    // The edit text holds the displayed date. Its parse pattern depends on the
                    // question format: "MMM d, yyyy" when the format is mm/dd/yyyy, and "d MMM,
                    // yyyy" otherwise. The parsed date is then formatted in the question's own
                    // format for sending.
                    if (singleAnswerFragment.edtAnswer.getText().length() != 0) {
                        if (isAnswerPending())
                            return;
                        try {
                            String dateEnglish = ((SingleAnswerQuestionFragment) currentFragment).edtAnswer.getText().toString();
                            String dateOnServer = new SimpleDateFormat(question.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? "MM/dd/yyyy" : question.dateFormat, Locale.ENGLISH).format(Long.valueOf((question.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).parse(dateEnglish).getTime() :
                                    new SimpleDateFormat("d MMM, yyyy", Locale.ENGLISH).parse(dateEnglish).getTime())));
                            boolean isDataChanged = false;
                            switch (question.requestStatus) {
                                case -1:
                                case 3:
                                    isDataChanged = true;
                                    break;
                                case 2:
                                    // Status 2 resends only when the server-format date differs
                                    // from the stored one.
                                    if (question.yourAnswerText.equalsIgnoreCase("::skipped::") || question.yourAnswerText == null || question.yourAnswerText.length() == 0 || !question.yourAnswerText.equals(dateOnServer)) {
                                        isDataChanged = true;
                                    }
                                    break;
                            }
                            if (isDataChanged) {
                                answerText = "\"" + dateOnServer + "\"";
                                question.yourAnswerText = dateOnServer;
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answerText, isLastQuestion);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (isQuestionMandatory) {
                            isQuestionMandatory = questionList.get(questionPostion).isMandatory;
                            showMandatoryDialog();
                            return;
                        } else {
                            boolean isSkipped = false;
                            switch (question.requestStatus) {
                                case 2:
                                    if (question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                        isSkipped = true;
                                    break;
                                case -1:
                                case 3:
                                    isSkipped = true;
                                    break;
                            }
                            if (isSkipped) {
                                question.requestStatus = 1;
                                question.yourAnswerText = "::skipped::";
                                submitAnswer(answerText, isLastQuestion);
                            }
                        }
                    }
                    questionPostion++;
                    showQuestion(false);
                } else if(questionType == Constants.USER_LIST_TYPE || questionType == Constants.TEAM_LIST_TYPE){
                    boolean isLastQuestion;
                    isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    QuestionsModel question = questionList.get(questionPostion);
                    SingleAnswerQuestionFragment singleAnswerFragment = (SingleAnswerQuestionFragment) currentFragment;
                    // Uses the picker result kept in userSelectedAnswer ("id:name"), not the
                    // edit-text contents. The whole "id:name" string is tag-encoded and sent
                    // quoted.
                    if (userSelectedAnswer.length() != 0) {
                        if (isAnswerPending())
                            return;
                        try {
                            boolean isDataChanged = false;
                            switch (question.requestStatus) {
                                case -1:
                                case 3:
                                    isDataChanged = true;
                                    break;
                                case 2:
                                    if (question.yourAnswerText.equalsIgnoreCase("::skipped::") || question.yourAnswerText == null || question.yourAnswerText.length() == 0 || !question.yourAnswerText.equals(userSelectedAnswer)) {
                                        isDataChanged = true;
                                    }
                                    break;
                            }
                            if (isDataChanged) {
                                question.yourAnswerText = userSelectedAnswer;
                                answerText = "\"" + Utility.encodeTags(userSelectedAnswer) + "\"";
                                quiz.processingQuestionNo = questionPostion;
                                submitAnswer(answerText, isLastQuestion);
                            }
                            // Clears the picker state before moving on, so the next user or team
                            // question starts with no preselection.
                            selectedProjectId.clear();
                            colleagueList.clear();
                            userSelectedAnswer = "";
                            questionPostion++;
                            showQuestion(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (!isQuestionMandatory){
                            boolean isSkipped = false;
                            switch (question.requestStatus){
                                case 2:
                                    // For status 2, a skip is sent only if an earlier answer
                                    // exists and the field is now empty.
                                    if(question.yourAnswerText != null && question.yourAnswerText.length()!= 0 && singleAnswerFragment.edtAnswer.getText().length() == 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
                                        isSkipped = true;
                                    break;
                                case -1:
                                case 3:
                                    isSkipped = true;
                                    break;
                            }
                            if(isSkipped) {
                                question.requestStatus = 1;
                                question.yourAnswerText = "::skipped::";
                                submitAnswer(answerText,isLastQuestion);
                            }
                            selectedProjectId.clear();
                            colleagueList.clear();
                            userSelectedAnswer= "";
                            questionPostion++;
                            showQuestion(false);
                        }
                        else {
                            isQuestionMandatory = questionList.get(questionPostion).isMandatory;
                            // A mandatory user or team question with no pick shows the dialog and
                            // stays on the same question.
                            showMandatoryDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the two lists ignoring order: the same size, and every stored item present in the
     * new list. For example, [A, B] and [B, A] are equal. A null stored list counts as different,
     * so the answer is sent.
     */
    public boolean isArrayequals(ArrayList<String> answerList, ArrayList<String> yourAnswerList) {
        if (yourAnswerList == null) {
            return false;
        } else if (answerList.size() != yourAnswerList.size()) {
            return false;
        } else {
            for (int i = 0; i < yourAnswerList.size(); i++) {
                if (!answerList.contains(yourAnswerList.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Closes the screen with the slide-down transition. It sets the base-class isActivityPerformed
     * flag first, as every activity launch in this class also does.
     */
    final void handleBackKey() {
        isActivityPerformed = true;
        Utility.hideKeyboard(_instance.get());
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does nothing on any question fragment, so the only way to leave mid-survey is
            // the cancel button and its dialogs.
            if (currentFragment instanceof MultichoiceQuestionFragment || currentFragment instanceof  SingleAnswerQuestionFragment || currentFragment instanceof RatingAndSeekbarQuestionFragment || currentFragment instanceof DescriptiveQuestionFragment){
                // back is ignored while a question is shown
            }
            else if (currentFragment instanceof DescriptiveAnswerFragment) {
                // After popping a DescriptiveAnswerFragment, the fragment below it becomes
                // current. That is the second-to-last entry in the manager's list.
                getSupportFragmentManager().popBackStack();
                currentFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 2);
            }
            else {
                handleBackKey();
            }
            // A back key is always consumed here. Only other keys go to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks that something has been sent, which turns on the quit confirmation. For the final
     * answer, the questions are hidden and progress is shown until the reply arrives. The index
     * passed is the current one, because callers increment questionPostion only after this call.
     */
    void submitAnswer(String answerText, boolean isLastQuestion) {
        showQuitConfirm = true;
        if (isLastQuestion) {
            quizLayout.setVisibility(View.GONE);
            showProgressDialog();
        }
        RequestUtility.submitSurveyAnswerRequest(_instance.get(), quiz, questionPostion, answerText, isLastQuestion);
    }

    /**
     * Handles server responses for the survey requests.
     */
    @Override
    public MResponse cacheModified(MTransaction queued) {
        // Turns each reply into a handler message. Only replies containing error_code are looked
        // at. "200" with an "error" key, or with an invalid-session callback, becomes what=2 with
        // arg2=4. "200" without either becomes what=1 with arg2=3 carrying the data map. Any other
        // code becomes what=1 with arg2=4 and a generic message.
        String errorCode = "";
        Log.d(TAG5, "cacheModified() : BEGIN");
        boolean isLast;
        HashMap<String, Object> responseData = queued.mResponse.response;
        int requestType = queued.requestType;
        if (responseData != null && responseData.containsKey("error_code")) {
            errorCode = (String) responseData.get("error_code");
            boolean isFeedback = false;
            if (errorCode.equals("200")) {
                if (responseData.containsKey("error")) {
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    HashMap<String, String> errorDetail = (HashMap<String, String>) responseData.get("error");
                    isLast = false;
                    String[] requestParam = queued.requestParam;
                    // requestParam[2] carries the final-submit flag as "true" or "false".
                    // Boolean.parseBoolean turns any other text into false.
                    if(requestParam!= null && requestParam.length >= 2) {
                        String submitType = requestParam[2];

                        isLast = Boolean.parseBoolean(submitType);
                    }

                    //if skipped request contains error,consider as success and hide progress dialog
                    if(requestType == 399 && !isLast && queued.extraInfo!=null){
                        HashMap<String, Object> extraInfo = (HashMap<String, Object>) queued.extraInfo;
                        if(extraInfo.containsKey("isSkipped") && (boolean) extraInfo.get("isSkipped"))
                            return null;
                    }

                    HashMap<String, Object> data = new HashMap<>();
                    data.put("errormsg", errorDetail.get("message"));
                    data.put("isLast", isLast );

                    Message msg = mHandler.obtainMessage(2, requestType,
                            4, data);
                    mHandler.sendMessage(msg);

                } else {
                    if (responseData.containsKey("CO")) {
                        String callback = (String) responseData.get("CO");
                        // An invalid session is reported as a not-authorized error with isLast
                        // false. Any other CO callback is ignored.
                        if (callback.equals("HANDLE_INVALID_SESSION")) {
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("errormsg", getString(R.string.not_authorized));
                            data.put("isLast", isFeedback );
                            Message msg = mHandler.obtainMessage(2, requestType,
                                    4, data);
                            mHandler.sendMessage(msg);

                        }
                    } else {
                        Message msg;
                        if(requestType == 398){ //GET Action
                            if(progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            HashMap<String, Object> data = (HashMap<String, Object>) responseData.get("data");
                            msg = mHandler.obtainMessage(1, requestType,
                                    3, data);
                            mHandler.sendMessage(msg);
                        }
                        else if(requestType == 399 || requestType == 695) { //Answer submit or single-page submit
                            HashMap<String, Object> data = (HashMap<String, Object>) responseData.get("data");
                            String[] requestParam = queued.requestParam;
                            // A final submit, whether paged or single-page, switches straight to
                            // the completion screen here and hides the navigation, banner and
                            // progress.
                            if(requestParam!= null && requestParam[2].equalsIgnoreCase("true")){
                                nextPreLayout.setVisibility(View.GONE);
                                bottomView.setVisibility(View.GONE);
                                if(progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                anonymousLayout.setVisibility(View.GONE);
                                showCompletionFragment();
                                lytBtnConfirm.setVisibility(View.GONE);
                            }
                            // A non-final single-page submit comes only from saveAnswersAndClose.
                            // Its reply closes the screen instead of being forwarded.
                            if(requestType == 695 && requestParam != null && requestParam[2].equalsIgnoreCase("false")){
                                //Single-page answers saved while quitting: hide the progress and close the screen.
                                if(progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                handleBackKey();
                            } else {
                                msg = mHandler.obtainMessage(1, requestType,
                                        3, data);
                                mHandler.sendMessage(msg);
                            }
                        }
                        if(requestType == 397) {
                            if(progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            HashMap<String, Object> data = (HashMap<String, Object>) responseData.get("data");
                            msg = mHandler.obtainMessage(1, requestType,
                                    3, data);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            } else {
                // Any error code other than "200" is shown with a generic message. The
                // skipped-answer exception applies here as well.
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
                String[] requestParam = queued.requestParam;
                isLast = false;
                if(requestParam!= null && requestParam.length >= 2) {
                    String submitType = requestParam[2];
                    isLast = Boolean.parseBoolean(submitType);
                }

                //if skipped request contains error,consider as success and hide progress dialog
                if(requestType == 399 && !isLast && queued.extraInfo!=null){
                    HashMap<String, Object> extraInfo = (HashMap<String, Object>) queued.extraInfo;
                    if(extraInfo.containsKey("isSkipped") && (boolean) extraInfo.get("isSkipped"))
                        return null;
                }

                HashMap<String, Object> data = new HashMap<>();
                data.put("errormsg", getString(R.string.EXP_MALFORMED_URL));
                data.put("isLast", isLast);

                Message msg = mHandler.obtainMessage(1, requestType,
                        4, data);
                mHandler.sendMessage(msg);
            }
        }
        Log.d(TAG5, "cacheModified() : END");
        // The original response is returned in every case except the ignored skip errors above.
        return queued.mResponse;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the colleague picker and 225 is the team picker, matching
        // openColleagueList and openProjectList. Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode)
            {
                case 0: {
                        // Only the first returned id is used. In single-page mode the entry is
                        // rewritten as "id:name" and stored under the pending question, so a pick
                        // of id 7 with name N is stored as "7:N".
                        colleagueList = data.getExtras().getStringArrayList("data");
                        if(colleagueList != null && colleagueList.size() > 0){
                            EngageUser userDetail = MAColleaguesCache.getInstance().getColleague(colleagueList.get(0));
                            if (serverVersion15_6 && quiz.showQuestionsInSinglePage){
                                colleagueList.set(0, colleagueList.get(0) + ":" + userDetail.name);
                                quiz.singlePageAnswers.put(pendingQuestion.questionID, colleagueList.get(0));
                                ((QuestionsInSingleViewFragment) currentFragment).setUser(userDetail, pendingEditText, pendingQuestion);
                            }
                            else {
                                ((SingleAnswerQuestionFragment) currentFragment).setUser(userDetail);
                            }
                            userSelectedAnswer = userDetail.id + ":" + userDetail.name;
                        }
                        else {
                            // An empty pick clears the stored answer. In single-page mode the
                            // field is reset; in paged mode the fragment is cleared and
                            // userSelectedAnswer emptied.
                            if(serverVersion15_6 && quiz.showQuestionsInSinglePage) {
                                if (quiz.singlePageAnswers.containsKey(pendingQuestion.questionID))
                                    quiz.singlePageAnswers.remove(pendingQuestion.questionID);
                                ((QuestionsInSingleViewFragment) currentFragment).resetUserTeam(false, pendingEditText);
                            }
                            else
                                ((SingleAnswerQuestionFragment) currentFragment).setUser(null);
                            userSelectedAnswer = "";
                        }
                }
                break;
                case 225: {
                        selectedProjectId = data.getExtras().getStringArrayList("data");
                        if(selectedProjectId != null && selectedProjectId.size() > 0) {
                            // The id is looked up as a project first and then as a team.
                            Project selectedUserName = MATeamsCache.getProject(selectedProjectId.get(0));
                            if (selectedUserName == null) {
                                selectedUserName = MATeamsCache.getTeam(selectedProjectId.get(0));
                            }
                            if (serverVersion15_6 && quiz.showQuestionsInSinglePage) {
                                // The same "id:name" scheme as for colleagues, stored in
                                // singlePageAnswers under the question that opened the picker.
                                selectedProjectId.set(0,selectedProjectId.get(0) + ":" + selectedUserName.name);
                                quiz.singlePageAnswers.put(pendingQuestion.questionID, selectedProjectId.get(0));
                                ((QuestionsInSingleViewFragment) currentFragment).setTeam(selectedUserName,pendingEditText,pendingQuestion);
                            }
                            else
                                ((SingleAnswerQuestionFragment) currentFragment).setTeam(selectedUserName);
                            userSelectedAnswer = selectedUserName.id + ":" + selectedUserName.name;
                            DateFunc.logWithTag(new StringBuilder("onActivityResult: Project "), selectedUserName.name, TAG5);
                            DateFunc.logWithTag(new StringBuilder("onActivityResult: Project "), selectedUserName.id, TAG5);
                        }
                        else {
                            if(serverVersion15_6 && quiz.showQuestionsInSinglePage) {
                                if (quiz.singlePageAnswers.containsKey(pendingQuestion.questionID))
                                    quiz.singlePageAnswers.remove(pendingQuestion.questionID);
                                ((QuestionsInSingleViewFragment) currentFragment).resetUserTeam(true, pendingEditText);
                            }
                            else
                                ((SingleAnswerQuestionFragment) currentFragment).setTeam(null);
                            userSelectedAnswer = "";
                        }
                }
                break;
            }
        }
    }

    /**
     * Opens the team picker with request code 225. The preselection depends on the mode:
     * single-page mode passes the stored "id:name" answer for this question, and paged mode passes
     * the team ids kept from the last pick.
     */
    protected void openProjectList(QuestionsModel question) {
        isActivityPerformed = true;
        Intent intent = new Intent(_instance.get(), SelectProjects.class);
        intent.putExtra("action", 10);
        intent.putExtra("whichTeam", "TEAM");
        // This local variable shadows the field of the same name. The field is referenced
        // explicitly in the else branch below.
        ArrayList<String> selectedProjectId = null;
        if(serverVersion15_6 && quiz.showQuestionsInSinglePage){
            if (quiz.singlePageAnswers.containsKey(question.questionID)){
                selectedProjectId = new ArrayList<>();
                selectedProjectId.add((String) quiz.singlePageAnswers.get(question.questionID));
                intent.putExtra("projectId", selectedProjectId);
            }
        } else if(this.selectedProjectId!= null) {
            intent.putExtra("projectId", this.selectedProjectId);
        }

        // A filter of my_teams limits the picker to the user's own teams. Any other filter, or
        // none, passes false.
        if(question!= null && question.filter != null && question.filter.equalsIgnoreCase("my_teams")) {
            intent.putExtra("my_teams",true);
        }
        else {
            intent.putExtra("my_teams", false);
        }
        // The shared selection cache is emptied before launching, so the picker starts from the
        // preselection passed in the intent.
        Cache.selectedProjects.clear();
        startActivityForResult(intent, 225);
    }

    /**
     * Opens the colleague picker with request code 0, using the same preselection rule as
     * openProjectList: the stored answer in single-page mode, or colleagueList in paged mode.
     */
    protected void openColleagueList(QuestionsModel question) {
        Intent intent = new Intent(_instance.get(), AddCoworkerScreen.class);
        intent.putExtra("action", 0);
        intent.putExtra("list_type", 3);
        intent.putExtra("list_title", getString(R.string.select_colleagues));
        intent.putExtra("fromSurvey",true);
        if(serverVersion15_6 && quiz.showQuestionsInSinglePage){
            if (quiz.singlePageAnswers.containsKey(question.questionID)){
                ArrayList<String> selectedColleagueList = new ArrayList<>();
                selectedColleagueList.add((String) quiz.singlePageAnswers.get(question.questionID));
                intent.putExtra("colleague_id_list", selectedColleagueList);
            }
        } else {
            intent.putStringArrayListExtra("colleague_id_list", colleagueList);
        }
        intent.putExtra("canServerSearch",true);
        isActivityPerformed = true;
        // The shared compose-user selection is cleared before launch, as is done for teams.
        Cache.selectedComposeUsers.clear();
        startActivityForResult(intent,0);
    }

    /**
     * The disabled look greys both the label and the right-hand arrow (index 2 of the compound
     * drawables). Enabling restores the theme color.
     */
    public void nextBtnEnabledDisable(boolean isEnable){
        if (isEnable) {
            btnNext.setEnabled(true);
            btnNext.getCompoundDrawables()[2].setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
            MAThemeUtil.INSTANCE.setTextViewColor(btnNext, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        } else {
            btnNext.setEnabled(false);
            btnNext.getCompoundDrawables()[2].setColorFilter(ContextCompat.getColor(_instance.get(), R.color.grey_about),PorterDuff.Mode.SRC_IN);
            MAThemeUtil.INSTANCE.setTextViewColor(btnNext, ContextCompat.getColor(_instance.get(), R.color.grey_about));
        }
    }

    /**
     * Disabling Submit changes its background to grey, and enabling restores the theme background.
     */
    public void submitBtnEnabledDisable(boolean isEnable){
        if (isEnable) {
            btnSubmit.setEnabled(true);
            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(btnSubmit);
        } else {
            btnSubmit.setEnabled(false);
            MAThemeUtil.INSTANCE.setViewBackgroundColor(btnSubmit, ContextCompat.getColor(_instance.get(), R.color.grey_about));
        }
    }

    @Override
    public void showProgressDialog() {
        if(UiUtility.isActivityAlive(_instance.get()))
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void startActivity(Intent intent) {
        boolean handledByLinkify = false;
        // A VIEW intent whose browser application-id extra is this app's own package name comes
        // from a link tapped in this app's text. Such links go to the in-app link handler first.
        if (TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
            String applicationId = intent.getStringExtra("com.android.browser.application_id");
            if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
                handledByLinkify = new LinkifyWithMangoApps(_instance.get(), intent).handleLinkifyText();
            }
        }
        // If the link handler did not take the intent, it is launched normally. When no app can
        // open it, the URL opens in the in-app web view, and if there is no URL a toast is shown
        // instead.
        if (!handledByLinkify) {
            try {
                isActivityPerformed = true;
                super.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the link, fall back to the in-app web view
                Uri uri = intent.getData();
                String url = null;
                if (uri != null && uri.toString() != null)
                    url = uri.toString().trim();
                if (url != null && !url.isEmpty()) {
                    Intent webIntent = new Intent(_instance.get(), BaseWebView.class);
                    webIntent.putExtra("url", url);
                    webIntent.putExtra("headertitle", "");
                    webIntent.putExtra("showHeaderBar", true);
                    webIntent.putExtra("fromFallBack", true);
                    isActivityPerformed = true;
                    _instance.get().startActivity(webIntent);
                } else {
                    MAToast.makeText(_instance.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Records which single-page field and question opened the picker before launching it.
     * onActivityResult writes the result back into both.
     */
    @Override
    public void colleagueItemClick(EditText editText, @NotNull QuestionsModel questionsModel) {
        pendingEditText = editText;
        pendingQuestion = questionsModel;
        openColleagueList(questionsModel);
    }

    /**
     * Same as colleagueItemClick, for the team picker.
     */
    @Override
    public void projectListItemClick(EditText editText, @NotNull QuestionsModel questionsModel) {
        pendingEditText = editText;
        pendingQuestion = questionsModel;
        openProjectList(questionsModel);
    }

    /**
     * Sends the single-page answers entered so far with the final flag set to false, so the 695
     * reply closes the screen. If nothing was entered, the screen closes at once.
     */
    public static void saveAnswersAndClose(SurveyActivity activity, DialogInterface dialogInterface, int which) {
        if (!activity.quiz.singlePageAnswers.isEmpty()){
            StringBuilder allSingleAnswers = activity.buildSinglePageAnswers();
            RequestUtility.submitSingleSurveyAnswerRequest(activity._instance.get(), activity.quiz, allSingleAnswers.toString(),false);
        }
                else
            activity.handleBackKey();
    }

    public static void closeSurvey(SurveyActivity activity, DialogInterface dialogInterface, int i) {
        activity.handleBackKey();
    }

    @NotNull
    private StringBuilder buildSinglePageAnswers() {
        StringBuilder allSingleAnswers = new StringBuilder();
        for (Map.Entry<String, Object> entry : quiz.singlePageAnswers.entrySet()) {
            String answerString = "";
            answerString = "{\"" + entry.getKey() + "\":";
            for (QuestionsModel questionsModel : questionList) {
                if (questionsModel.questionID.equalsIgnoreCase(entry.getKey())) {
                    if (questionsModel.questionType == 1 || questionsModel.questionType == 0) {
                        StringBuffer mulAnswer;
                        // Multiple-choice values are stored as lists. A single choice becomes one
                        // quoted string, and several choices become a JSON array: [A] becomes "A"
                        // and [A, B] becomes ["A","B"].
                        ArrayList<String> answers = (ArrayList<String>) entry.getValue();
                        String answerText = answers.toString().replace("[", "").replace("]", "");
                        if (answers.size() == 1) {
                            answerText = "\"" + Utility.encodeTags(answerText) + "\"";
                        } else {
                            mulAnswer = new StringBuffer("[");
                            for (int i = 0; i < answers.size(); i++)
                                mulAnswer.append("\"" + Utility.encodeTags(answers.get(i).trim()) + "\",");
                            answerText = mulAnswer.substring(0, mulAnswer.lastIndexOf(",")) + "]";
                        }
                        questionsModel.requestStatus = 1;
                        questionsModel.yourAnswerText = "";
                        questionsModel.yourAnswerList = answers;
                        if(allSingleAnswers.length() != 0)
                            allSingleAnswers.append(",");
                        allSingleAnswers.append(answerString).append(answerText);
                        allSingleAnswers.append("}");
                    } else if (questionsModel.questionType == Constants.DESCRIPTIVE || questionsModel.questionType == Constants.RATING_STAR || questionsModel.questionType == Constants.SEEKBAR  || questionsModel.questionType == Constants.USER_LIST_TYPE || questionsModel.questionType == Constants.TEAM_LIST_TYPE) {
                        // Text, rating, seekbar, user-list and team-list values are sent in quotes
                        // as stored, with no tag encoding or escaping.
                        String answerText = "\"" + entry.getValue() + "\"";
                        questionsModel.requestStatus = 1;
                        questionsModel.yourAnswerText = (String) entry.getValue();
                        questionsModel.yourAnswerList = null;
                        if (allSingleAnswers.length() != 0) allSingleAnswers.append(",");
                        allSingleAnswers.append(answerString).append(answerText);
                        allSingleAnswers.append("}");
                    } else if (questionsModel.questionType == Constants.DATE_TYPE) {
                        try {
                            String dateOnEnglish = (String) entry.getValue();
                            // The stored text is in the question's own dateFormat ("MM/dd/yyyy"
                            // when it equals mm/dd/yyyy ignoring case), as the date picker keeps
                            // it. It is read and written in that format with quotes added, and
                            // yourAnswerText keeps those quotes.
                            SimpleDateFormat questionFormat = new SimpleDateFormat(questionsModel.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? "MM/dd/yyyy" : questionsModel.dateFormat, Locale.ENGLISH);
                            String dateOnServer = "\"" + questionFormat.format(questionFormat.parse(dateOnEnglish)) + "\"";
                            questionsModel.requestStatus = 1;
                            questionsModel.yourAnswerText = dateOnServer;
                            questionsModel.yourAnswerList = null;
                            if(allSingleAnswers.length() == 0)
                                allSingleAnswers.append(answerString);
                            else {
                                allSingleAnswers.append(",");
                                allSingleAnswers.append(answerString);
                            }
                            allSingleAnswers.append(dateOnServer);
                            allSingleAnswers.append("}");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.v("allSingleAnswers",String.valueOf(allSingleAnswers));
        return allSingleAnswers;
    }

    /*
    To check that, are there any requests in queue for processing
     */
    private boolean isAnswerPending(){
        // Returns false on the first question. Anywhere else, it reports whether the question last
        // sent, at processingQuestionNo, has not yet reached status 2. For example, at index 3
        // with question 2 still at status 1, Next is ignored.
        return questionPostion != 0 && questionList.get(quiz.processingQuestionNo).requestStatus != 2;
    }


}
