/*
 * Runs one quiz screen: it checks the launch extras, requests the quiz, and then leads the user
 * through its questions by swapping fragments inside the question area until the results fragment
 * is shown. Replies to the quiz requests reach cacheModified, which wraps them in handler
 * messages; handleUI reads those messages by request type to start, resume or finish the quiz, or
 * to roll back a failed submission. onClick and submitAnswerAndAdvance build each answer string,
 * set the question's requestStatus, send it and advance questionPostion, and showQuestion then
 * picks the fragment and the visible buttons for that position. questionPostion, questionList,
 * quiz and currentFragment are shared by all these paths, so each fragment cast holds only while
 * currentFragment matches the current question's type.
 */
package com.ms.engage.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuizActivity extends EngageBaseActivity {
    private final String TAG3 = QuizActivity.class.getSimpleName();


    public static final int DEFAULT_VALUE = 0;
    /**
     * Index into questionList of the question on screen. After the last answer is sent it becomes
     * equal to the list size, and showQuestion treats that value as "waiting for results".
     */
    public int questionPostion = 0;
    /**
     * Soft reference to this activity. It is used as the Context for views, dialogs, requests and
     * click listeners throughout the class.
     */
    protected SoftReference<QuizActivity> _instance;
    RelativeLayout quizLayout;
    /**
     * All four buttons route their clicks to onClick, which tells them apart by view id.
     */
    public TextView btnNext, btnPrevious, btnConfirm, btnFinish;
    public String feedID;

    public String quizID;
    public String quizName;
    /**
     * True when the quiz was opened from a link with a quiz id rather than from a cached feed. In
     * that case mFeed stays null and every feed update below is skipped.
     */
    public boolean fromLink;
    /**
     * Cached feed entry for the quiz. handleUI updates its expiry, completion, answered count and
     * user list so the feed reflects progress made here.
     */
    public Feed mFeed;
    /**
     * When true, the screen opens straight on the results instead of requesting the quiz details.
     */
    boolean showResults = false;
    /**
     * Set once the confirm button has been used. handleBackKey uses it to tell a started quiz from
     * one that was opened but never answered.
     */
    boolean confirmPressed = false;
    private TextView quizNameView;
    private ImageView cancelButton;
    private RelativeLayout confirmLayout;
    public boolean isDescriptiveFragmentOpen = false;
    private ProgressBar progressBar;
    private View bottomView;
    /**
     * Quiz model from the last detail or result reply. It is set to null when the quiz is
     * finished, which makes handleBackKey skip the status extra.
     */
    public QuizSurveyModel quiz;
    /**
     * Points at quiz.questions once data arrives, so changes to its items such as requestStatus
     * and the stored answers change the model itself.
     */
    public ArrayList<QuestionsModel> questionList = new ArrayList<>();
    /**
     * Read from the extras and passed on every detail and answer request.
     */
    public boolean retakeQuiz;
    /**
     * Fragment now shown in R.id.question_lyt. The casts in onClick, submitAnswerAndAdvance and
     * showErrorAndRevert rely on it being the fragment type that matches the current question.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        _instance = new SoftReference<>(this);
        // When the push service is not running yet, setup is put off until onServiceStartCompleted
        // calls callOnCreate.
        if (PushService.getPushService() != null) {
            this.callOnCreate();
        }
    }

    private void callOnCreate() {

        // The activity needs one of two launch forms; any other form closes it at once through
        // handleBackKey.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            feedID = extras.getString("quizFeedID");
            showResults = extras.getBoolean("showResults");
            fromLink = extras.getBoolean("FROM_LINK");
            String sQuizID = extras.getString("quizID");
            retakeQuiz = extras.getBoolean("retakeQuiz");


            // Feed form: quizFeedID without FROM_LINK. The feed has to be in FeedsCache because
            // the quiz id and name are read from it.
            if(feedID != null && !fromLink){
                mFeed = FeedsCache.getInstance().getFeed(feedID);
                if(mFeed != null){
                    quizID = mFeed.quizID;
                    quizName = mFeed.fullFeedMessage;
                }else {
                    handleBackKey();
                    return;
                }
            }else {
                // Link form: FROM_LINK with a quizID extra. No feed is loaded here, so quizName
                // stays null.
                if(fromLink && sQuizID != null){
                    quizID = sQuizID;
                }else {
                    handleBackKey();
                    return;
                }
            }
        } else {
            handleBackKey();
            return;
        }


        quizLayout = (RelativeLayout) findViewById(R.id.activity_quiz);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnPrevious = (TextView) findViewById(R.id.btn_previous);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnFinish = (TextView) findViewById(R.id.btn_finish);
        // The listeners are registered only after the extras pass the checks, so a screen that is
        // closing never gets clicks.
        btnConfirm.setOnClickListener(this._instance.get());
        btnPrevious.setOnClickListener(this._instance.get());
        btnNext.setOnClickListener(this._instance.get());
        btnFinish.setOnClickListener(this._instance.get());

        TextView quizCount = (TextView) findViewById(R.id.txt_quiz_count);
        quizNameView = (TextView) findViewById(R.id.txt_quiz_name);
        cancelButton = (ImageView) findViewById(R.id.quiz_cancel);
        cancelButton.setOnClickListener(this._instance.get());
        confirmLayout = (RelativeLayout) findViewById(R.id.lyt_btn_confirm);
        progressBar = findViewById(R.id.progress_bar);
        bottomView = findViewById(R.id.viewbottom);

        // quizName is set only on the feed path, so the header bar is shown only for quizzes
        // opened from a feed.
        if (quizName != null && !quizName.isEmpty()) {
            findViewById(R.id.header_bar_lyt).setVisibility(View.VISIBLE);
            quizNameView.setText(String.format(getString(R.string.start_quiz), ConfigurationCache.QuizSingularName));
        }

        // Index 0 is the left compound drawable. The layout must give btnPrevious a left drawable,
        // or this tint call fails.
        Drawable[] drawables = btnPrevious.getCompoundDrawables();
        drawables[0].setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);

        MAThemeUtil.INSTANCE.setTextViewThemeColor(btnPrevious);
        MAThemeUtil.INSTANCE.setTextViewColor(quizNameView, ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));
        ImageViewCompat.setImageTintList(cancelButton, ColorStateList.valueOf(ContextCompat.getColor(_instance.get(), R.color.header_bar_icon_txt_color)));
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.header_bar_lyt));
        // A result view needs no detail request; otherwise the progress bar stays up until the
        // detail reply arrives in handleUI.
        if (!showResults) {
            showProgressDialog();
            RequestUtility.sendQuizDetailRequest(_instance.get(), quizID, getIHttpTransactionListener(), feedID, retakeQuiz);
        } else {
            showResultFragment();
        }
    }

    @Override
    public void handleUI(Message aMessage) {
        // cacheModified sets what to 1 or 2, arg1 to the request type, and arg2 to 3 for a data
        // map or 4 for an error text.
        if (aMessage.what == 1) {
            if (aMessage.arg2 == 4) {
                String msg = (String) aMessage.obj;

                // An error on an answer submission sends the user back to that question instead of
                // closing the screen; every other error shows a toast and closes.
                if (aMessage.arg1 == 396) {
                    showErrorAndRevert(msg);
                } else {
                    Utility.showHeaderToast(_instance.get(), msg, Toast.LENGTH_LONG);
                    handleBackKey();
                }
                return;
            }
            if (aMessage.arg2 == 3) {
                // Detail reply: the quiz data decides whether to show the intro, jump to results,
                // or resume at the first unanswered question.
                if (aMessage.arg1 == 395) {

                    HashMap<String, Object> response = (HashMap<String, Object>) aMessage.obj;
                    if (response != null) {
                        quiz = (QuizSurveyModel) response.get("quizdata");
                        if (quiz != null && _instance.get() != null) {
                            quizLayout.setVisibility(View.VISIBLE);
                            quiz.feedId = feedID;
                            questionList = quiz.questions;
                            // No answers yet, so the intro fragment and a start button are shown
                            // instead of the first question.
                            if (quiz.totalQuestionAnswered == 0) {
                                quizNameView.setText(String.format(getString(R.string.start_quiz), ConfigurationCache.QuizSingularName));
                                // The feed stores the end time as a string built from the numeric
                                // quizEndTime; zero means no end time, and the feed is then left
                                // as it is.
                                if(mFeed != null && quiz.quizEndTime != 0){
                                    mFeed.expireOn = "" + quiz.quizEndTime;
                                    mFeed.isEndDateEnabled = true;
                                }
                                currentFragment = new HowItWorksQuizFragment();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.question_lyt, currentFragment);
                                transaction.commitAllowingStateLoss();

                                confirmLayout.setVisibility(View.VISIBLE);
                                MAThemeUtil.INSTANCE.setViewBackgroundColor(confirmLayout, ContextCompat.getColor(_instance.get(), R.color.theme_color));
                                MAThemeUtil.INSTANCE.setTextViewColor(btnConfirm, ContextCompat.getColor(_instance.get(), R.color.cardWhite));
                                btnConfirm.setText(String.format(getString(R.string.str_startquiz_now), ConfigurationCache.QuizSingularName));
                                // The tag tells onClick that this is the start action. Because the
                                // tag is not str_confirm, the click skips submission and only
                                // calls showQuestion for position 0.
                                btnConfirm.setTag(R.string.str_startquiz_now);
                                btnConfirm.setTypeface(btnConfirm.getTypeface(), Typeface.NORMAL);
                                btnConfirm.setVisibility(View.VISIBLE);
                            } else {

                                quizNameView.setText(quiz.quizTitle);
                                // Every question is already answered, so the feed is marked
                                // completed, the current user is put first in its taker list, and
                                // results are shown.
                                if (quiz.totalQuestionAnswered == quiz.totalQuestions) {
                                    if(mFeed != null) {
                                        if(quiz.quizEndTime != 0){
                                            mFeed.expireOn = "" + quiz.quizEndTime;
                                            mFeed.isEndDateEnabled = true;
                                        }
                                        mFeed.isQuizCompleted = 1;
                                        mFeed.takenOn = DebugLogger.buildTakenOn(new StringBuilder(""));
                                        mFeed.quizUserNameList.add(0, Engage.myFullName);
                                    }

                                    // Nulling quiz before showResultFragment lets that method load
                                    // the feed's cached quiz, if there is one, in its place.
                                    quiz = null;
                                    showResults = true;
                                    showResultFragment();
                                } else {
                                    // Resumes at the first unanswered index. For example, with 5
                                    // questions and 2 answered, questionPostion becomes 2 and the
                                    // third question is shown.
                                    questionPostion = quiz.totalQuestionAnswered;
                                    if(mFeed != null){
                                        if(quiz.quizEndTime != 0){
                                            mFeed.expireOn = "" + quiz.quizEndTime;
                                            mFeed.isEndDateEnabled = true;
                                        }
                                        mFeed.answeredCount = quiz.totalQuestionAnswered;
                                        mFeed.isQuizCompleted = 0;
                                    }
                                    showQuestion(false);
                                }
                            }
                        } else {
                            handleBackKey();
                        }
                    } else {
                        handleBackKey();
                    }
                }
                // Result reply: the data fills the title and question list and is stored on the
                // feed so a later showResultFragment can reuse it.
                if (aMessage.arg1 == 397) {
                    HashMap<String, Object> response = (HashMap<String, Object>) aMessage.obj;
                    if (response != null) {
                        quiz = (QuizSurveyModel) response.get("quizdata");
                        if (quiz != null) {
                            quizLayout.setVisibility(View.VISIBLE);
                            if (mFeed != null) {
                                mFeed.quiz = quiz;
                            }
                            quizNameView.setText(_instance.get().getString(R.string.str_your_result));

                            questionList = quiz.questions;
                            // The results fragment may already be showing from showResultFragment,
                            // so it is told to reload from the new data.
                            if (currentFragment instanceof QuizResultFragment)
                                ((QuizResultFragment) currentFragment).setQuizResultData();
                        } else {
                            handleBackKey();
                        }
                    } else {
                        handleBackKey();
                    }
                    return;
                }
                // A successful answer submission only matters for the last question; cacheModified
                // copied that flag into the map from the request parameters.
                if(aMessage.arg1 == 396){
                    HashMap<String, Object> response = (HashMap<String, Object>) aMessage.obj;
                    if(response != null && response.containsKey("isLastQuestion") && (boolean)response.get("isLastQuestion")){
                        quiz = null;
                        showResults = true;
                        showResultFragment();
                    }
                    return;
                }
                return;
            }

        } else if (aMessage.what == 2) {
            // An error text with what 2 comes from a server error payload or an invalid session,
            // and it is handled the same way as with what 1.
            if (aMessage.arg2 == 4) {
                String msg = (String) aMessage.obj;

                if (aMessage.arg1 == 396)
                    showErrorAndRevert(msg);
                else {
                    Utility.showHeaderToast(_instance.get(), msg, Toast.LENGTH_LONG);
                    handleBackKey();
                }
                return;
            }
            // These arg1 values are handled as no network, airplane mode, and a no-network case
            // without text. In each, an answer still in flight is first reverted with a network
            // error dialog.
            switch (aMessage.arg1) {
                case -168 -> {
                    if (isPreviousAnswerPending()) showErrorAndRevert(getString(R.string.network_error));
                    handleNoNetworkMessage(getString(R.string.no_network_connection));
                    return;
                }
                case -192 -> {
                    if (isPreviousAnswerPending()) showErrorAndRevert(getString(R.string.network_error));
                    handleAirplaneModeMessage(
                            getString(R.string.in_airplane_mode) + " " + KUtility.INSTANCE.getAppName(_instance.get()));
                    return;
                }
                case -170 -> {
                    if (isPreviousAnswerPending()) showErrorAndRevert(getString(R.string.network_error));
                    // Marks the view stale before the base class handles the no-network case with
                    // an empty message.
                    isViewStale = true;
                    handleNoNetworkMessage("");
                    return;
                }
            }
        }
        // Any message not handled and returned above is passed to the base activity.
        super.handleUI(aMessage);
    }

    @Override
    public MResponse cacheModified(MTransaction data) {
        Log.d(TAG3, "cacheModified() : BEGIN");

        // Turns a finished request into a handler message. The UI work then runs in handleUI,
        // keyed by requestType.
        HashMap<String, Object> resp = data.mResponse.response;
        int requestType = data.requestType;
        String key = "error_code";
        // A reply without error_code posts nothing, and the caller gets the response back
        // unchanged.
        if (resp != null && resp.containsKey(key)) {
            String err_code = (String) resp.get(key);
            Message aMessage;
            // An error_code of "200" can still carry an error payload or a session directive, so
            // those are checked before the data is used.
            if (err_code.equals("200")) {
                if (resp.containsKey("error")) {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    HashMap<String, Object> error = (HashMap<String, Object>) resp.get("error");
                    String message = (String) error.get("message");
                    aMessage = this.mHandler.obtainMessage(2, requestType, 4, message);
                    this.mHandler.sendMessage(aMessage);
                } else if (resp.containsKey("CO")) {
                    String value = (String) resp.get("CO");
                    if (value.equals("HANDLE_INVALID_SESSION")) {
                        String message = getString(R.string.not_authorized);
                        aMessage = this.mHandler.obtainMessage(2, requestType, 4, message);
                        this.mHandler.sendMessage(aMessage);
                    }
                } else {
                    // Detail reply: the progress bar is hidden and the data map is passed on as a
                    // success message.
                    if (requestType == 395) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        HashMap<String, Object> response = (HashMap<String, Object>) resp.get("data");
                        aMessage = this.mHandler.obtainMessage(1, requestType, 3, response);
                        this.mHandler.sendMessage(aMessage);

                    } else if (requestType == 396) {

                        // requestParam[2] holds the last-question flag as text;
                        // Boolean.parseBoolean turns anything other than "true" into false.
                        boolean isLastQuestion = false;
                        if (data.requestParam != null) {
                            isLastQuestion = Boolean.parseBoolean(data.requestParam[2]);
                        }
                        HashMap<String, Object> response = (HashMap<String, Object>) resp.get("data");
                        // The flag is put into the same data map so handleUI can decide whether to
                        // show results without the request parameters.
                        response.put("isLastQuestion", isLastQuestion);
                        aMessage = this.mHandler.obtainMessage(1, requestType, 3, response);
                        this.mHandler.sendMessage(aMessage);

                    }
                    // Result replies are handled like detail replies: the progress bar is hidden
                    // and the data map is forwarded.
                    if (requestType == 397) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        HashMap<String, Object> response = (HashMap<String, Object>) resp.get("data");
                        aMessage = this.mHandler.obtainMessage(1, requestType, 3, response);
                        this.mHandler.sendMessage(aMessage);
                    }
                }
            } else {
                // Any other error_code becomes a generic message with what 1 and arg2 4, which
                // handleUI handles like a server error.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                String message = getString(R.string.EXP_MALFORMED_URL);
                aMessage = this.mHandler.obtainMessage(1, requestType, 4, message);
                this.mHandler.sendMessage(aMessage);
            }
        }
        Log.d(TAG3, "cacheModified() : END");
        // The response is returned unchanged; only the messages posted above carry the result
        // onward.
        return data.mResponse;
    }

    @Override
    public void onClick(View v) {
        // Confirm mode: one button either starts the quiz or submits the current answer, depending
        // on its tag.
        if (v.getId() == R.id.btn_confirm) {
            // The tag is set to str_confirm by showQuestion and to str_startquiz_now by the intro
            // setup; the int cast needs one of them to be set before any click.
            if ((int) v.getTag() == R.string.str_confirm) {
                // Without a network the click does nothing, and the user stays on the question.
                if (!Utility.isNetworkAvailable(_instance.get())) {
                    return;
                }
                Utility.hideKeyboard(_instance.get());
                // Recorded before validation, so even a rejected confirm counts as a started quiz
                // in handleBackKey.
                confirmPressed = true;
                String answer;
                boolean isLastQuestion;
                // Once questionPostion has moved past the last question there is nothing to
                // submit.
                if(questionList.size()-1 >= questionPostion) {
                    // The previous answer must have reached requestStatus 2 before another one is
                    // sent; until then the click is ignored.
                    if(isPreviousAnswerPending()) return;

                    if (currentFragment instanceof MultichoiceQuestionFragment) {
                        if (((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion().size() == 0) {
                            MAToast.makeText(_instance.get(), R.string.str_select_answer_error, Toast.LENGTH_LONG);
                            return;
                        } else {
                            ArrayList<String> questionsList = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                            String selectedQuizIDs;
                            // For questionType 0 the selection becomes one quoted, comma-joined
                            // string. For example, ["A","B"] gives "[A, B]" from Arrays.toString,
                            // then A, B, then "A, B" after encodeTags and quoting.
                            answer = Arrays.toString(questionsList.toArray());
                            if (questionList.get(questionPostion).questionType == 0) {
                                selectedQuizIDs = answer.replace("[", "");
                                selectedQuizIDs = selectedQuizIDs.replace("]", "");
                                answer = "\"" + Utility.encodeTags(selectedQuizIDs) + "\"";
                            } else {
                                // Other multichoice types send an array of quoted items. For
                                // example, ["A","B"] builds ["A","B", and cutting at the last
                                // comma and adding ] gives ["A","B"].
                                StringBuilder sb = new StringBuilder();
                                sb.append("[");
                                for (int i = 0; i < questionsList.size(); i++) {
                                    sb.append("\"").append(Utility.encodeTags(questionsList.get(i).trim())).append("\",");
                                }
                                selectedQuizIDs = sb.substring(0, sb.lastIndexOf(","));
                                selectedQuizIDs = selectedQuizIDs + "]";
                                answer = selectedQuizIDs;
                                Log.d("String is", answer);

                            }
                            // Status 1 marks the answer as sent; isPreviousAnswerPending keeps
                            // blocking later sends until this question reaches status 2.
                            questionList.get(questionPostion).requestStatus = 1;
                            questionList.get(questionPostion).yourAnswerList = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                            // The last question is the one at totalQuestions - 1, and that flag
                            // travels with the request so the reply can open the results.
                            if (quiz.totalQuestions - 1 == questionPostion) {
                                isLastQuestion = true;
                            } else {
                                isLastQuestion = false;
                            }
                            // The request is built from the current position, so questionPostion
                            // is incremented only after the call.
                            RequestUtility.submitQuizAnswerRequest(_instance.get(), quiz, questionPostion, answer, isLastQuestion, retakeQuiz);
                            questionPostion++;
                        }
                    } else {
                        if (currentFragment instanceof DescriptiveQuestionFragment) {
                            // minLength is a numeric string cast to int; for example, "10.0"
                            // requires at least 10 trimmed characters. An empty answer shorter
                            // than the minimum gets this message rather than the empty-answer one.
                            if (questionList.get(questionPostion).minLength != null && questionList.get(questionPostion).minLength.length() != 0 && ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length() < (int) Double.parseDouble(questionList.get(questionPostion).minLength)) {
                                MAToast.makeText(_instance.get(), getString(R.string.str_please_enter) + " " + (int) Float.parseFloat(questionList.get(questionPostion).minLength) + " " + getString(R.string.str_characters), Toast.LENGTH_LONG);
                                return;
                            }
                            if (((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length() == 0) {
                                MAToast.makeText(_instance.get(),
                                        getString(R.string.str_please_enter_answer), Toast.LENGTH_LONG);
                                return;
                            } else {
                                String answerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim();
                                answerText = Utility.encodeTags(answerText);
                                // Newlines and tabs are replaced with the two-character escapes \n
                                // and \t so the quoted answer holds no raw control characters.
                                if (answerText != null && answerText.contains("\n")) {
                                    answerText = answerText.replace("\n", "\\n");
                                }

                                if (answerText != null && answerText.contains("\t")) {
                                    answerText = answerText.replace("\t", "\\t");
                                }


                                answer = "\"" + answerText + "\"";
                                questionList.get(questionPostion).requestStatus = 1;
                                // The stored answer is the raw, untrimmed text, so showing the
                                // question again restores exactly what was typed.
                                questionList.get(questionPostion).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                                if (quiz.totalQuestions - 1 == questionPostion) {
                                    isLastQuestion = true;
                                } else {
                                    isLastQuestion = false;
                                }

                                RequestUtility.submitQuizAnswerRequest(_instance.get(), quiz, questionPostion, answer, isLastQuestion, retakeQuiz);
                                questionPostion++;
                            }
                        } else {
                            // Any other fragment, such as the intro, does not submit anything on
                            // confirm.
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
            // Reached after a submission, or straight away for the start tag, where
            // questionPostion is still 0 and the first question is shown.
            showQuestion(false);

        } else if (v.getId() == R.id.quiz_cancel) {

            // The screen closes without asking when there is no quiz, when no answers were sent in
            // this session (the position still equals the server's answered count), or when no
            // question is on screen.
            if (quiz == null || (quiz.totalQuestionAnswered == questionPostion) || !(currentFragment instanceof MultichoiceQuestionFragment || currentFragment instanceof DescriptiveQuestionFragment)) {
                handleBackKey();
                return;
            }

            // Leaving mid-quiz needs confirmation; the positive button is wired to
            // QuizBackListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.str_quiz_quit_header));
            builder.setMessage(String.format(getString(R.string.str_quiz_quit_message), ConfigurationCache.QuizSingularName.toLowerCase(), ConfigurationCache.QuizSingularName.toLowerCase()));
            builder.setPositiveButton(getString(R.string.ok), new QuizBackListener(QuizActivity.this));
            builder.setNegativeButton(getString(R.string.cancel_txt), new DismissDialogClickListener(QuizActivity.this));
            UiUtility.showThemeAlertDialog(builder.create(), _instance.get(), getString(R.string.str_quiz_quit_header));

        } else if (v.getId() == R.id.btn_next) {

            // In movement mode Next submits or skips the current answer and moves forward, as
            // Finish does after its own checks.
            submitAnswerAndAdvance();

        } else if (v.getId() == R.id.btn_finish) {

            boolean isMandatory = false;
            boolean isAnswered = false;

            // Finish first stores the current question's input on its model, then stops at the
            // mandatory dialog if a required question is empty.
            if (questionPostion <= quiz.questions.size() - 1) {
                QuestionsModel model = questionList.get(questionPostion);
                if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                    model.yourAnswerList = new ArrayList<String>(((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer());
                    isMandatory = model.yourAnswerList.isEmpty() && model.isMandatory;
                } else if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                    model.yourAnswerText = CaptionTextReader.readText(((DescriptiveQuestionFragment) currentFragment).edtAnswer);
                    isMandatory = model.yourAnswerText.isEmpty() && model.isMandatory;
                }
            }
            if (isMandatory) {
                showMandatoryDialog();
                return;
            }

            // Looks for at least one real answer anywhere in the quiz; empty text, "::skipped::"
            // and empty selections do not count.
            for (QuestionsModel questionsModel : questionList) {
                if (questionsModel.questionType == 1 || questionsModel.questionType == 0) {
                    if ((questionsModel.yourAnswerText == null || questionsModel.yourAnswerText.isEmpty()
                            || (questionsModel.yourAnswerText.equalsIgnoreCase("::skipped::")))
                            && (questionsModel.yourAnswerList == null || questionsModel.yourAnswerList.isEmpty())) {

                    } else {
                        isAnswered = true;
                        break;
                    }
                } else {
                    //descriptive
                    if (questionsModel.yourAnswerText == null || questionsModel.yourAnswerText.trim().isEmpty()
                            || (questionsModel.yourAnswerText.equalsIgnoreCase("::skipped::"))) {
                    } else {
                        isAnswered = true;
                        break;
                    }
                }
            }

            // With nothing answered, the user is asked before the whole quiz is submitted empty.
            if (!isAnswered) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                builder.setMessage(getString(R.string.str_continue_survey_submission));
                builder.setPositiveButton(getString(R.string.ok), new QuizDialogClickListener(QuizActivity.this));
                builder.setNegativeButton(getString(R.string.cancel_txt), new QuizDismissListener(QuizActivity.this));

                UiUtility.showThemeAlertDialog(builder.create(), _instance.get(), null);
                return;
            }

            // With at least one answer present, Finish submits the last question like Next, and
            // the reply to that last submission opens the results.
            submitAnswerAndAdvance();

        } else if (v.getId() == R.id.btn_previous) {

            // Steps back one question. Previous stays visible only while earlier questions remain.
            questionPostion = --questionPostion;
            if (questionPostion > 0) {
                btnPrevious.setVisibility(View.VISIBLE);
                Utility.hideKeyboard(_instance.get());
            } else {
                btnPrevious.setVisibility(View.GONE);
            }

            // true selects the right-slide animation and, in confirm mode, leaves the confirm
            // button enabled.
            showQuestion(true);
            // Going back never lands on the last question of a quiz with more than one question,
            // so Next replaces Finish.
            btnNext.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.GONE);
        }
    }

    // Sends the current answer, or a skip for an optional unanswered question, and moves to the next question.
    final void submitAnswerAndAdvance() {
        // Nothing happens without a network or once the position is past the last question.
        if (Utility.isNetworkAvailable(_instance.get()) && questionPostion <= quiz.questions.size() - 1) {
            int questionType = questionList.get(questionPostion).questionType;
            boolean isMandatory = questionList.get(questionPostion).isMandatory;
            // Default skip value for questionType 0; other multichoice types replace it with the
            // array form before sending.
            String answer = "\"::skipped::\"";
            if (questionType == 1 || questionType == 0) {
                // The last question is the one at totalQuestions - 1; the flag lets submitAnswer
                // hide the questions and wait for the results.
                boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                if (((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswerPostion().size() != 0) {
                    // Answers go out one at a time; while the previous question has not reached
                    // status 2, this click does nothing.
                    if (isPreviousAnswerPending()) return;
                    ArrayList<String> selectedAnswer = ((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer();
                    QuestionsModel model = questionList.get(questionPostion);
                    // A settled answer with the same items, in any order, is not sent again; the
                    // screen just moves on.
                    if (model.requestStatus == 2 && isArrayequals(selectedAnswer, model.yourAnswerList)) {
                        // Unchanged answer that was already submitted
                        questionPostion++;
                        showQuestion(false);
                        return;
                    }
                    // The answer is encoded as in the confirm path: quoted comma-joined text for
                    // type 0, a quoted-item array otherwise.
                    String selectedQuizIDs = Arrays.toString(selectedAnswer.toArray());
                    if (selectedAnswer.size() != 0 || !isMandatory) {
                        if (questionList.get(questionPostion).questionType == 0) {
                            selectedQuizIDs = selectedQuizIDs.replace("[", "").replace("]", "");
                            answer = "\"" + Utility.encodeTags(selectedQuizIDs) + "\"";
                        } else if (selectedAnswer.size() > 0) {
                            StringBuilder sb = new StringBuilder("[");
                            for (int i = 0; i < selectedAnswer.size(); i++) {
                                sb.append("\"").append(Utility.encodeTags(selectedAnswer.get(i).trim())).append("\",");
                            }
                            answer = sb.substring(0, sb.lastIndexOf(",")) + "]";
                        } else {
                            answer = "[\"::skipped::\"]";
                        }
                        // The model is updated before sending, so going back shows this selection
                        // and the pending check sees status 1.
                        model.requestStatus = 1;
                        model.yourAnswerText = "";
                        model.yourAnswerList = new ArrayList<>(((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer());
                        // The quiz model records which question is being processed before the
                        // request goes out.
                        quiz.processingQuestionNo = questionPostion;
                        submitAnswer(answer, isLastQuestion);
                        // submitAnswer reads questionPostion, so the increment must follow the
                        // send.
                        questionPostion++;
                        showQuestion(false);
                        return;
                    }
                } else {
                    // Nothing is selected: an optional question is sent as skipped if needed, and
                    // a mandatory one shows the mandatory dialog.
                    QuestionsModel model = questionList.get(questionPostion);
                    if (!isMandatory) {
                        // A settled earlier answer that was not a skip is replaced with a skip; a
                        // settled skip is not sent again.
                        if (model.requestStatus == 2) {
                            if (model.yourAnswerList != null && model.yourAnswerList.size() != 0
                                    && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                model.yourAnswerList = null;
                                if (questionList.get(questionPostion).questionType != 0) {
                                    answer = "[\"::skipped::\"]";
                                }
                                submitAnswer(answer, isLastQuestion);
                            }
                        } else if (model.requestStatus == -1 || model.requestStatus == 3) {
                            // Statuses -1 and 3 are treated as not yet accepted, so the skip is
                            // sent.
                            model.requestStatus = 1;
                            model.yourAnswerText = "::skipped::";
                            model.yourAnswerList = null;
                            // Non-zero types send the skip inside an array, matching their normal
                            // answer form.
                            if (questionList.get(questionPostion).questionType != 0) {
                                answer = "[\"::skipped::\"]";
                            }
                            submitAnswer(answer, isLastQuestion);
                        }
                        // An optional question moves forward whether or not a skip was sent.
                        questionPostion++;
                        showQuestion(false);
                        return;
                    }
                }
                // Reached for a mandatory question with no selection.
                showMandatoryDialog();
            } else if (questionType == Constants.DESCRIPTIVE) {
                // Descriptive question: text length, optionality and earlier submission decide
                // whether to send, skip or stop.
                QuestionsModel model = questionList.get(questionPostion);
                int answerLength = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString().trim().length();
                // Unlike the confirm path, the minimum length is enforced only on non-empty text,
                // so an optional question can still be left blank.
                if (answerLength != 0 && model.minLength != null && model.minLength.length() != 0
                        && answerLength < (int) Double.parseDouble(model.minLength)) {
                    MAToast.makeText(_instance.get(), getString(R.string.str_please_enter) + " " + (int) Float.parseFloat(model.minLength) + " " + getString(R.string.str_characters), Toast.LENGTH_LONG);
                } else {
                    boolean isLastQuestion = quiz.totalQuestions - 1 == questionPostion;
                    // A blank optional answer is sent as a skip only when it changes something: a
                    // settled non-skip answer, or status -1 or 3.
                    if (!isMandatory && answerLength == 0) {
                        if (model.requestStatus == 2 && !model.yourAnswerText.equalsIgnoreCase("::skipped::")) {
                            if (model.yourAnswerText != null && model.yourAnswerText.length() != 0) {
                                model.requestStatus = 1;
                                model.yourAnswerText = "::skipped::";
                                submitAnswer("\"::skipped::\"", isLastQuestion);
                            }
                        } else if (model.requestStatus == -1 || model.requestStatus == 3) {
                            model.requestStatus = 1;
                            model.yourAnswerText = "::skipped::";
                            submitAnswer("\"::skipped::\"", isLastQuestion);
                        }
                    } else {
                        // From here on there is text to send, or a blank mandatory question, and
                        // both wait for the previous answer to settle.
                        if (isPreviousAnswerPending()) return;
                        if (answerLength == 0 && isMandatory) {
                            showMandatoryDialog();
                            return;
                        }
                        String answerText = CaptionTextReader.readText(((DescriptiveQuestionFragment) currentFragment).edtAnswer);
                        // Text equal to an already settled answer is not sent again, but the
                        // screen still advances below.
                        if (!(model.requestStatus == 2 && answerText.equals(model.yourAnswerText))) {
                            String encodedText = Utility.encodeTags(answerText);
                            if (encodedText != null && encodedText.contains("\n")) {
                                encodedText = encodedText.replace("\n", "\\n");
                            }
                            if (encodedText != null && encodedText.contains("\t")) {
                                encodedText = encodedText.replace("\t", "\\t");
                            }
                            answer = "\"" + encodedText + "\"";
                            model.requestStatus = 1;
                            // The raw, untrimmed text is stored so the question shows what was
                            // typed if the user comes back to it.
                            model.yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                            quiz.processingQuestionNo = questionPostion;
                            submitAnswer(answer, isLastQuestion);
                        }
                    }
                    // Reached after a send, a skip or an unchanged answer; only the min-length
                    // message and the early returns keep the user on the question.
                    questionPostion++;
                    showQuestion(false);
                }
            }
        }
    }

    private boolean isPreviousAnswerPending() {
        // Question 0 has nothing before it. Otherwise the previous question counts as pending
        // until its requestStatus is 2.
        return questionPostion != 0 && questionList.get(questionPostion - 1).requestStatus != 2;
    }

    /**
     * Used when an answer submission fails. Because the position was already moved past the failed
     * question, this steps back to it.
     */
    private void showErrorAndRevert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.AppCompatAlertDialogStyle);
        int title = R.string.error_dialog_title;
        builder.setTitle(getString(title));
        // Not cancelable, so the only way out is OK, which always performs the rollback.
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quizLayout.setVisibility(View.VISIBLE);
                // Saves the input of the question now showing onto its model first, so it is
                // restored when that question is shown again.
                if (questionList.size() - 1 >= questionPostion) {
                    if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                        questionList.get(questionPostion).yourAnswerList = new ArrayList<>(((MultichoiceQuestionFragment) currentFragment).questionAdapter.getSelectedAnswer());
                    } else {
                        if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                            questionList.get(questionPostion).yourAnswerText = ((DescriptiveQuestionFragment) currentFragment).edtAnswer.getText().toString();
                        }
                    }
                }
                // Moves back to the question whose submission failed and redraws it with the
                // backward animation.
                questionPostion = --questionPostion;
                showQuestion(true);
            }
        });

        UiUtility.showThemeAlertDialog(builder.create(), _instance.get(), getString(title));
    }

    /**
     * Only informs the user; OK just closes the dialog.
     */
    private void showMandatoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
        builder.setMessage(getString(R.string.str_mandatory_survey));
        builder.setPositiveButton(getString(R.string.ok), DismissAlertListener.INSTANCE);
        UiUtility.showThemeAlertDialog(builder.create(), _instance.get(), null);
    }

    /**
     * Redraws for questionPostion: it swaps the question fragment and sets the buttons for
     * movement mode or confirm mode.
     */
    private void showQuestion(boolean isOverlapAnimationNeeded) {

        // Past the last question the quiz is waiting for the final reply, so the questions hide
        // and the progress bar shows until handleUI opens results.
        if (questionPostion > quiz.questions.size() - 1) {
            confirmLayout.setVisibility(View.GONE);
            quizLayout.setVisibility(View.GONE);
            showProgressDialog();
        } else {
            quizNameView.setText(quiz.quizTitle);

            // Types 0 and 1 use the multichoice fragment and DESCRIPTIVE uses the text fragment.
            // Any other type keeps the previous fragment.
            if (questionList.get(questionPostion).questionType == 1 || questionList.get(questionPostion).questionType == 0) {
                currentFragment = new MultichoiceQuestionFragment();
            } else {
                if (questionList.get(questionPostion).questionType == Constants.DESCRIPTIVE) {
                    currentFragment = new DescriptiveQuestionFragment();
                }
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Forward moves slide in from one side and backward moves from the other; the flag
            // also changes the confirm state further down.
            if (!isOverlapAnimationNeeded)
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            else
                transaction.setCustomAnimations(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
            transaction.replace(R.id.question_lyt, currentFragment);
            transaction.commitAllowingStateLoss();

            bottomView.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
            MAThemeUtil.INSTANCE.setViewBackgroundColor(confirmLayout, ContextCompat.getColor(_instance.get(), R.color.cardWhite));
            // Movement mode uses Next, Previous and Finish instead of Confirm, so the user can
            // move freely between questions.
            if (quiz.isQuestionMovement) {
                if (questionPostion <= quiz.questions.size() - 1 && questionPostion >= 0) {
                    btnConfirm.setVisibility(View.GONE);
                    // Last question: Finish replaces Next, and Previous is hidden only when the
                    // quiz has a single question.
                    if (questionPostion == quiz.questions.size() - 1) {
                        btnNext.setVisibility(View.GONE);
                        btnPrevious.setVisibility(View.VISIBLE);
                        btnFinish.setVisibility(View.VISIBLE);
                        Utility.hideKeyboard(_instance.get());
                        if (questionList.size() != 1)
                            btnPrevious.setVisibility(View.VISIBLE);
                        else
                            btnPrevious.setVisibility(View.GONE);
                        return;
                    } else if (questionPostion == 0) {
                        // First question: no Previous; a quiz with one question shows Finish at
                        // once.
                        if (questionList.size() == 1) {
                            btnNext.setVisibility(View.GONE);
                            btnPrevious.setVisibility(View.GONE);
                            btnFinish.setVisibility(View.VISIBLE);
                        } else {
                            btnNext.setVisibility(View.VISIBLE);
                            btnPrevious.setVisibility(View.GONE);
                            btnFinish.setVisibility(View.GONE);
                        }
                        return;
                    } else {
                        // Middle questions show both Next and Previous.
                        btnNext.setVisibility(View.VISIBLE);
                        btnPrevious.setVisibility(View.VISIBLE);
                        btnFinish.setVisibility(View.GONE);
                    }
                } else {
                    return;
                }
            } else {
                // Confirm mode: every question but the last shows Confirm, tagged str_confirm for
                // onClick.
                if (questionPostion != quiz.questions.size() - 1) {
                    btnConfirm.setVisibility(View.VISIBLE);
                    btnConfirm.setText(getString(R.string.str_confirm));
                    btnConfirm.setTag(R.string.str_confirm);
                    btnConfirm.setTypeface(btnConfirm.getTypeface(), Typeface.BOLD);
                    // On a forward move Confirm starts grey and disabled; confirmBtnEnabledDisable
                    // turns it back on. After going back it is enabled straight away.
                    if (!isOverlapAnimationNeeded) {
                        btnConfirm.setEnabled(false);
                        MAThemeUtil.INSTANCE.setTextViewColor(btnConfirm, ContextCompat.getColor(_instance.get(), R.color.grey_about));
                    } else {
                        btnConfirm.setEnabled(true);
                        MAThemeUtil.INSTANCE.setTextViewColor(btnConfirm, ContextCompat.getColor(_instance.get(), R.color.theme_color));
                    }
                    return;
                } else {
                    // The last question in confirm mode shows Finish in place of Confirm.
                    btnConfirm.setVisibility(View.GONE);
                    btnFinish.setVisibility(View.VISIBLE);
                }
            }
            // Reached only for middle questions in movement mode and for the last question in
            // confirm mode.
            Utility.hideKeyboard(_instance.get());
        }

    }

    /**
     * The feed's cached quiz, saved by an earlier result reply, fills the header and question list
     * when there is one.
     */
    private void showResultFragment() {
        if (mFeed != null && mFeed.quiz != null) {
            quiz = mFeed.quiz;
            quizNameView.setText(_instance.get().getString(R.string.str_your_result));
            questionList = quiz.questions;
            quizLayout.setVisibility(View.VISIBLE);
        }

        cancelButton.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        currentFragment = new QuizResultFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
        // The "result" tag and back-stack entry let onKeyDown find this fragment again after a
        // descriptive answer page is closed.
        transaction.replace(R.id.question_lyt, currentFragment, "result");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Opens one descriptive answer on top of the results and hides the cancel button until back
     * returns to the results.
     */
    void showDescriptiveAnswer(QuestionsModel questionsModel, int answerPos, boolean isYou) {

        // Finds the question by ID so questionPostion points at it; if an ID repeats, the last
        // match wins.
        for (int i = 0; i < questionList.size(); i++) {
            if (questionsModel.questionID == questionList.get(i).questionID) {
                questionPostion = i;
            }
        }
        isDescriptiveFragmentOpen = true;
        cancelButton.setVisibility(View.GONE);
        currentFragment = new DescriptiveAnswerFragment();
        Bundle bundle = new Bundle();
        // answerPos and isYourAnswer tell the answer fragment which answer to show.
        bundle.putInt("answerPos", answerPos);
        bundle.putBoolean("isYourAnswer", isYou);
        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        transaction.replace(R.id.question_lyt, currentFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Switches Confirm between enabled in the theme color and disabled in grey.
     */
    public void confirmBtnEnabledDisable(boolean enable) {
        if (enable) {
            this.btnConfirm.setEnabled(true);
            MAThemeUtil.INSTANCE.setTextViewColor(btnConfirm, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        } else {
            this.btnConfirm.setEnabled(false);
            MAThemeUtil.INSTANCE.setTextViewColor(btnConfirm, ContextCompat.getColor(_instance.get(), R.color.grey_about));
        }
    }

    /**
     * Same for Finish, except that the background is recoloured rather than the text.
     */
    public void finishBtnEnabledDisable(boolean enable) {
        if (enable) {
            this.btnFinish.setEnabled(true);
            MAThemeUtil.INSTANCE.setViewBackgroundColor(btnFinish, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        } else {
            this.btnFinish.setEnabled(false);
            MAThemeUtil.INSTANCE.setViewBackgroundColor(btnFinish, ContextCompat.getColor(_instance.get(), R.color.grey_about));

        }
    }

    public int getQuestionPostion() {
        return questionPostion;
    }

    /**
     * Compares two lists without regard to order: same size, and each item of second found in
     * first. A null second list gives false; first must not be null.
     */
    public boolean isArrayequals(ArrayList<String> first, ArrayList<String> second) {
        if (second == null) {
            return false;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < second.size(); i++) {
            if (!first.contains(second.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index 2 is the right compound drawable, so btnNext needs one in the layout; it is tinted
     * together with the text.
     */
    public void nextBtnEnabledDisable(boolean enable) {
        if (enable) {
            this.btnNext.setEnabled(true);
            this.btnNext.getCompoundDrawables()[2].setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
            MAThemeUtil.INSTANCE.setTextViewColor(btnNext, ContextCompat.getColor(_instance.get(), R.color.theme_color));
        } else {
            this.btnNext.setEnabled(false);
            this.btnNext.getCompoundDrawables()[2].setColorFilter(ContextCompat.getColor(_instance.get(), R.color.grey_about), PorterDuff.Mode.SRC_IN);
            MAThemeUtil.INSTANCE.setTextViewColor(btnNext, ContextCompat.getColor(_instance.get(), R.color.grey_about));
        }
    }

    /**
     * Shows the progress bar, and sends the result request only when the screen is in result mode.
     */
    public void getQuizResult() {
        showProgressDialog();
        if (showResults)
            RequestUtility.sendQuizResultRequest(_instance.get(), quizID, getIHttpTransactionListener());
    }

    @Override
    public void showProgressDialog() {
        // The progress bar is shown only while the activity is still alive and the view has been
        // set up.
        if (UiUtility.isActivityAlive(_instance.get())) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the answer for questionPostion, so callers must call it before they advance the
     * position.
     */
    void submitAnswer(String answer, boolean isLast) {
        // For the last answer the questions hide and the progress bar waits for the reply that
        // opens the results.
        if (isLast) {
            quizLayout.setVisibility(View.GONE);
            showProgressDialog();
        }

        // This path passes retakeQuiz for the retake flag, as the confirm button path in onClick
        // does.
        RequestUtility.submitQuizAnswerRequest(_instance.get(), quiz, questionPostion, answer, isLast, retakeQuiz);
    }

    /**
     * Closes the screen and tells the caller how far the quiz got.
     */
    void handleBackKey() {
        isActivityPerformed = true;
        Utility.hideKeyboard(_instance.get());
        Intent intent = new Intent();

        if (quiz != null) {

            String status;
            // Checked in order: retake beats completed, which beats not started. For example, a
            // completed quiz that can be retaken reports RETAKE_QUIZ.
            if (quiz.canRetakeQuiz)
                status = "RETAKE_QUIZ";
            else if (quiz.isCompleted)
                status = "QUIZ_COMPLETED";
            else if (!confirmPressed && quiz.totalQuestionAnswered == 0)
                status = "QUIZ_NOT_STARTED";
            else
                status = "QUIZ_STARTED";

            Log.d(TAG3, "handleBackKey: " + status);
            intent.putExtra("status", status);
        }
        // The result code 2020 is always set; the status extra is included only when a quiz model
        // is present.
        setResult(2020, intent);
        this.finish();
        // Runs after finish so the closing transition is applied.
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    /**
     * Runs the setup that onCreate put off because the push service was not running.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG3, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        this.callOnCreate();
        Log.d(TAG3, "onServiceStartCompleted() : END ");
    }

    /**
     * Back is handled here, so the system back action never leaves the quiz directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a question screen back does nothing; the user has to use the cancel button.
            if (currentFragment instanceof MultichoiceQuestionFragment || currentFragment instanceof DescriptiveQuestionFragment) {
                return true;
            } else if (currentFragment instanceof DescriptiveAnswerFragment) {
                // From a descriptive answer, back pops to the results, restores currentFragment
                // from the "result" tag and shows cancel again.
                getSupportFragmentManager().popBackStack();
                currentFragment = getSupportFragmentManager().findFragmentByTag("result");
                cancelButton.setVisibility(View.VISIBLE);
                return true;
            }
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes link taps from the quiz text through the app's own link handling first, and then
     * through the system.
     */
    @Override
    public void startActivity(Intent aIntent) {
        boolean processLinkified = false;

        if (TextUtils.equals(aIntent.getAction(), Intent.ACTION_VIEW)) {
            String sAppId = aIntent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            // URLSpan clicks set Browser.EXTRA_APPLICATION_ID to the app's package, which marks
            // the intent as a tapped link in this app's text.
            if (TextUtils.equals(getApplicationContext().getPackageName(), sAppId)) {
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(_instance.get(), aIntent);
                processLinkified = linkifyWithMangoApps.handleLinkifyText();
            }
        }

        if (!processLinkified) {
            // If no handler took the link, the intent goes to the system as usual.
            try {
                isActivityPerformed = true;
                super.startActivity(aIntent);
            } catch (ActivityNotFoundException ex) {

                // When no app can open the link, a non-blank URL opens in the in-app web view
                // instead.
                Uri intentUri = aIntent.getData();
                String url = intentUri == null ? null : intentUri.toString();
                if (intentUri != null && !(intentUri.toString() == null)) {
                    url = intentUri.toString().trim();
                }

                // Trimmed URL text decides between the web-view fallback and a toast that no app
                // is available.
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(_instance.get(), BaseWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("headertitle", "");
                    intent.putExtra("showHeaderBar", true);
                    intent.putExtra("fromFallBack", true);
                    isActivityPerformed = true;
                    _instance.get().startActivity(intent);
                } else {
                    MAToast.makeText(_instance.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
                }
            }
        }

    }

}
