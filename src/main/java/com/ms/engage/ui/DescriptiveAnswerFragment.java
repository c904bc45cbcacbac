/*
 * Shows the answer detail for one quiz or survey question. It reads the quiz and the current
 * question position from the host activity, then inflates one result row per answer into the "your
 * answer" and "correct answer" containers. Choice questions (types 0 and 1) list each answer with
 * a coloured side bar, chosen by question.isCorrect and quiz.showResult. Other types show the
 * single free-text answer in grey. The arguments answerPos and isYourAnswer pick which row gets
 * focus.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.LineCountTextView;

import java.lang.ref.WeakReference;

public class DescriptiveAnswerFragment extends Fragment {
    /**
     * Containers that the inflated answer rows are added to.
     */
    LinearLayout lytYourAnswer,lytCorrectAnswer;
    private TextView txtQuestion;
    private TextView txtCorrectAnswer;
    private TextView txtYourAnswer;

    /**
     * question, quiz and questionPosition are set by getParentActivityData before onCreateView
     * uses them.
     */
    private QuestionsModel question;
    private QuizSurveyModel quiz;
    int questionPosition;

    public DescriptiveAnswerFragment() {
        // Required empty public constructor
    }

    /**
     * Any host that is not a QuizActivity is cast to SurveyActivity; another host type would throw
     * ClassCastException. Both branches read the same quiz and position.
     */
    public void getParentActivityData() {

        if (getActivity() instanceof QuizActivity){
            QuizActivity activity = (QuizActivity) getActivity();
            quiz=activity.quiz;
            questionPosition = activity.getQuestionPostion();
            // The position must be a valid index into quiz.questions, or get throws.
            question = quiz.questions.get(questionPosition);
        }else {
            SurveyActivity activity = (SurveyActivity) getActivity();
            quiz=activity.quiz;
            questionPosition = activity.getQuestionPostion();
            question = quiz.questions.get(questionPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.answer_detail_fragment, container, false);
        final WeakReference<DescriptiveAnswerFragment> contextRef = new WeakReference<>(this);
        getParentActivityData();
        // Arguments must be set; a missing key gives answerPos 0 or isYourAnswer false.
        Bundle bundle=getArguments();
        int answerPos=bundle.getInt("answerPos");
        boolean isYourAnswer=bundle.getBoolean("isYourAnswer");
        LayoutInflater layoutInflater = inflater;
        txtQuestion = view.findViewById(R.ViewIds.txtQuestion);
        TextView txtQuestionNo = view.findViewById(R.ViewIds.txtQuestionNo);
        txtYourAnswer = view.findViewById(R.ViewIds.txt_your_answer);
        lytYourAnswer = view.findViewById(R.ViewIds.lyt_your_answer);
        txtCorrectAnswer = view.findViewById(R.ViewIds.txt_correct_answer);
        lytCorrectAnswer = view.findViewById(R.ViewIds.lyt_correct_answer);

        txtQuestion.setText(UiUtility.getQuestionTextWithPosition(questionPosition,question));


        // if your answer is correct
        if (question.isCorrect) {
            txtYourAnswer.setVisibility(View.VISIBLE);
            //Choice question types (0 and 1)
            if (question.questionType==0
                    || question.questionType==1){

                // A null or empty list adds no rows and leaves the label text as inflated.
                if (question.yourAnswerList!=null && question.yourAnswerList.size()!=0) {

                    // The singular label is for exactly one answer, the plural one for more.
                    if (question.yourAnswerList.size() == 1) {
                        txtYourAnswer.setText(getString(R.string.str_your_answer));
                    }else
                        txtYourAnswer.setText(getString(R.string.str_your_answers));

                    for (int loop = 0; loop < question.yourAnswerList.size(); loop++) {

                        View tempView = layoutInflater.inflate(R.layout.result_answer_layout, null);
                        LineCountTextView txtAnswer = tempView.findViewById(R.ViewIds.txt_answer);
                        txtAnswer.setText(question.yourAnswerList.get(loop));

                        if(quiz.showResult)
                            (tempView.findViewById(R.ViewIds.slide_view)).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
                        else
                            (tempView.findViewById(R.ViewIds.slide_view)).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));

                        // Rows after the first get 15 px of top padding; three answers give
                        // paddings 0, 15 and 15.
                        if (loop != 0) {
                            tempView.setPadding(0, 15, 0, 0);
                        } else
                            tempView.setPadding(0, 0, 0, 0);
                        lytYourAnswer.addView(tempView);
                        // Focus is asked for on the row whose index matches answerPos, only when
                        // isYourAnswer points at this list.
                        if (isYourAnswer && answerPos==loop)
                            lytYourAnswer.requestChildFocus(tempView, tempView);
                    }
                }
            } else {
                // Non-choice answers show only yourAnswerText on a grey bar, and the
                // correct-answer label is hidden.
                txtCorrectAnswer.setVisibility(View.GONE);
                txtYourAnswer.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                View tempView = layoutInflater.inflate(R.layout.result_answer_layout, null);
                LineCountTextView txtAnswer = tempView.findViewById(R.ViewIds.txt_answer);
                txtAnswer.setText(question.yourAnswerText);
                tempView.findViewById(R.ViewIds.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                lytYourAnswer.addView(tempView);
                tempView.setPadding(0, 0, 0, 0);
            }
        }else {

            //Choice question types (0 and 1)
            if (question.questionType == 0
                    || question.questionType == 1) {

                // A wrong choice answer with no recorded answers skips both lists and hides the
                // correct-answer views at the else below.
                if (question.yourAnswerList!=null && question.yourAnswerList.size()!=0) {


                if (question.yourAnswerList.size() == 1) {
                    txtYourAnswer.setText(getString(R.string.str_your_answer));
                }else
                    txtYourAnswer.setText(getString(R.string.str_your_answers));

                for (int loop = 0; loop < question.yourAnswerList.size(); loop++) {

                    View tempView = layoutInflater.inflate(R.layout.result_answer_layout, null);
                    LineCountTextView txtAnswer = tempView.findViewById(R.ViewIds.txt_answer);
                    txtAnswer.setText(question.yourAnswerList.get(loop));

                    // Wrong choices get the wrong-answer colour only when results are shown.
                    if(quiz.showResult)
                        tempView.findViewById(R.ViewIds.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wrong_answer_color));
                    else
                        tempView.findViewById(R.ViewIds.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));

                    if (loop != 0) {
                        tempView.setPadding(0, 15, 0, 0);
                    } else
                        tempView.setPadding(0, 0, 0, 0);

                    lytYourAnswer.addView(tempView);
                    if (isYourAnswer && answerPos==loop)
                        lytYourAnswer.requestChildFocus(tempView, tempView);
                }
                // When results are shown, the labels are coloured and the correct answers are
                // listed beneath. correctAnswer must be non-null here.
                if(quiz.showResult) {
                    txtYourAnswer.setTextColor(ContextCompat.getColor(getActivity(), R.color.wrong_answer_color));
                    txtCorrectAnswer.setTextColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));
                    txtCorrectAnswer.setVisibility(View.VISIBLE);
                    lytCorrectAnswer.setVisibility(View.VISIBLE);

                    if (question.correctAnswer.size() == 1) {
                        txtCorrectAnswer.setText(getString(R.string.str_correct_answer));
                    } else
                        txtCorrectAnswer.setText(getString(R.string.str_correct_answers));

                    for (int loop = 0; loop < question.correctAnswer.size(); loop++) {

                        View tempView = layoutInflater.inflate(R.layout.result_answer_layout, null);
                        LineCountTextView txtAnswer = tempView.findViewById(R.ViewIds.txt_answer);
                        txtAnswer.setText(question.correctAnswer.get(loop));
                        tempView.findViewById(R.ViewIds.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.correct_answer_color));

                        if (loop != 0) {
                            tempView.setPadding(0, 15, 0, 0);
                        } else
                            tempView.setPadding(0, 0, 0, 0);

                        lytCorrectAnswer.addView(tempView);
                        // Focus goes to the matching correct-answer row only when isYourAnswer is
                        // false.
                        if (!isYourAnswer && answerPos==loop)
                            lytCorrectAnswer.requestChildFocus(tempView, tempView);
                    }
                }else {
                    // With results hidden, only the "your answer" label turns grey, and the
                    // correct answers stay unshown.
                    txtYourAnswer.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                }
              }else
                {
                    // Both the correct-answer label and its container are hidden when nothing was
                    // answered.
                    txtCorrectAnswer.setVisibility(View.GONE);
                    lytCorrectAnswer.setVisibility(View.GONE);
                }
            } else {
                // Same free-text layout as the correct branch; lytCorrectAnswer keeps its inflated
                // visibility.
                txtCorrectAnswer.setVisibility(View.GONE);
                txtYourAnswer.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                View tempView = layoutInflater.inflate(R.layout.result_answer_layout, null);
                LineCountTextView txtAnswer = tempView.findViewById(R.ViewIds.txt_answer);
                txtAnswer.setText(question.yourAnswerText);
                tempView.findViewById(R.ViewIds.slide_view).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_about));
                lytYourAnswer.addView(tempView);
                tempView.setPadding(0, 0, 0, 0);
            }
        }
        // The view goes back with all rows already added, so nothing is filled in later.
        return view;
    }


}
