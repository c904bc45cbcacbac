/*
 * Shows one multiple-choice question from the quiz or survey held by the hosting activity and
 * lists its answers in a RecyclerView through a QuestionsAdapter. onCreateView reads the quiz and
 * current position from the host and fills in the counter, the question text and the mandatory
 * marker. It then restores any answers already chosen into the adapter and enables or disables the
 * host's next, submit or finish button. The host must be a QuizActivity or a SurveyActivity.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultichoiceQuestionFragment extends Fragment {
    private TextView questionText;

    private int questionPosition;
    private RecyclerView answerListView;

    public QuestionsAdapter questionAdapter;
    private QuizSurveyModel quiz;
    private QuestionsModel question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.multichoice_question_fragment, container, false);
        WeakReference<MultichoiceQuestionFragment> selfReference = new WeakReference<>(this);
        answerListView = rootView.findViewById(R.id.answer_List);
        // Must run before anything reads quiz or questionPosition, because it is what fills them
        // from the host.
        getParentActivityData();
        // A position past the last question closes the host and returns no view; for example,
        // position 5 with 5 questions ends here.
        if (questionPosition >= quiz.questions.size()) {
            getActivity().finish();
            return null;
        }
        question = quiz.questions.get(questionPosition);

        questionText = (TextView) rootView.findViewById(R.id.txtQuestion);
        TextView txt_question_no_header = rootView.findViewById(R.id.txtQuestionNo);
        TextView txt_quiz_count = (TextView) rootView.findViewById(R.id.txt_quiz_count);
        // The counter is one-based: position 0 of 8 questions shows the question label followed by
        // 1/8.
        txt_quiz_count.setText(getString(R.string.str_question) + " " +(questionPosition + 1) + "/" + quiz.questions.size());
        questionText.setText(UiUtility.getQuestionTextWithPosition(questionPosition, question));
        // Link clicks inside the question text need the LinkMovementMethod as well as clickable
        // links.
        questionText.setLinksClickable(true);
        questionText.setMovementMethod(LinkMovementMethod.getInstance());

        // Only mandatory questions get the icon drawable and have the marker set visible.
        if (question.isMandatory) {
            FontDrawable mandatoryDrawable = new FontDrawable.Builder(requireContext(),
                    '\uf069', Utility.getBrandingFont(requireContext()))
                    .setColor(ContextCompat.getColor(requireContext(), R.color.c2)).setSizeDp(12).build();
            TextView txtMandatoryQuestion = rootView.findViewById(R.id.txtMandatoryQuestion);
            txtMandatoryQuestion.setCompoundDrawablesWithIntrinsicBounds(mandatoryDrawable, null, null, null);
            txtMandatoryQuestion.setCompoundDrawablePadding(10);
            txtMandatoryQuestion.setVisibility(View.VISIBLE);
        }

        questionAdapter = new QuestionsAdapter(getActivity(), quiz.questions, questionPosition);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        answerListView.setLayoutManager(linearLayoutManager);

        questionAdapter.setIsResultLayout(false);

        questionAdapter.setQuiz(quiz);

        // Restores earlier choices. Each saved answer becomes its index in answerList, stored as a
        // string, so a saved answer at index 2 becomes "2"; an answer missing from answerList
        // becomes "-1".
        if (question.yourAnswerList != null && question.yourAnswerList.size()!=0){
            ArrayList<String> selectedPositionList=new ArrayList<>();
            for (int i=0;i<question.yourAnswerList.size();i++){
                selectedPositionList.add(question.answerList.indexOf(question.yourAnswerList.get(i))+"");
            }

            questionAdapter.setSelectedAnswerPostion(selectedPositionList);

            // A fresh list is passed, so the adapter never holds yourAnswerList itself.
            ArrayList<String> selectedAnswer=new ArrayList<>(question.yourAnswerList);
            questionAdapter.setSelectedAnswer(selectedAnswer);
        }

        answerListView.setAdapter(questionAdapter);

        // On the last question the submit button is toggled, otherwise the next button. A
        // mandatory question enables it only once an answer is selected; an optional one enables
        // it at once.
        if (getActivity() instanceof SurveyActivity) {
            SurveyActivity activity = ((SurveyActivity) getActivity());

            if(question.isMandatory) {
                if(quiz.questions.size() - 1 == questionPosition) {
                    activity.submitBtnEnabledDisable(questionAdapter.getSelectedAnswer().size() > 0);
                }else
                    activity.nextBtnEnabledDisable(questionAdapter.getSelectedAnswer().size() > 0);
            } else {
                if(quiz.questions.size() - 1 == questionPosition) {
                    activity.submitBtnEnabledDisable(true);
                }else
                    activity.nextBtnEnabledDisable(true);
            }

        } else if (getActivity() instanceof QuizActivity) {
            // For a quiz, the last question's finish button depends on a selection whether or not
            // the question is mandatory; earlier optional questions enable next at once.
            QuizActivity activity = ((QuizActivity) getActivity());
            if(question.isMandatory) {
                if(quiz.questions.size() - 1 == questionPosition) {
                    activity.finishBtnEnabledDisable(questionAdapter.getSelectedAnswer().size() > 0);
                }else
                    activity.nextBtnEnabledDisable(questionAdapter.getSelectedAnswer().size() > 0);
            } else {
                if(quiz.questions.size() - 1 == questionPosition) {
                    activity.finishBtnEnabledDisable(questionAdapter.getSelectedAnswer().size() > 0);
                }else
                    activity.nextBtnEnabledDisable(true);
            }
        }
        return rootView;
    }


    /**
     * Copies the quiz and current position from the host; any host that is not a QuizActivity is
     * cast to SurveyActivity.
     */
    public void getParentActivityData() {
        if (getActivity() instanceof QuizActivity) {
            QuizActivity quizActivity = ((QuizActivity) getActivity());
            quiz = quizActivity.quiz;
            questionPosition = quizActivity.getQuestionPostion();
        } else {
            SurveyActivity surveyActivity = (SurveyActivity) getActivity();
            quiz = surveyActivity.quiz;
            questionPosition = surveyActivity.getQuestionPostion();
        }
    }
}
