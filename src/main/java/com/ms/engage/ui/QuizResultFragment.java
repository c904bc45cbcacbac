/*
 * Shows a finished quiz's result inside QuizActivity: a score line, a thumb image, a success or
 * failure HTML message and, when allowed, the questions in result mode. The view is inflated once
 * and reused, and on that first creation getParentActivityData decides whether the quiz is already
 * at hand. The quiz comes from the activity's feed when it has one, else from the activity's own
 * quiz field, and every access casts getActivity() to QuizActivity.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.MAThemeUtil;

public class QuizResultFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only the first time;
     * later calls return the same view.
     */
    private View rootView;
    private RecyclerView answerList;
    private WebView successWebView;
    private LinearLayout resultLayout;
    private TextView percentageText;
    private TextView doneButton;
    private ImageView resultImage;
    private QuizSurveyModel quiz;
    private LinearLayout doneButtonLayout;
    public static final int DEFAULT_INDEX = 0;
    public QuestionsAdapter questionAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.quiz_result_fragment, container, false);
            answerList = rootView.findViewById(R.id.answer_List);
            successWebView = rootView.findViewById(R.id.success_msg);
            percentageText = rootView.findViewById(R.id.your_per);
            resultImage = rootView.findViewById(R.id.img);
            resultLayout = rootView.findViewById(R.id.result_lyt);
            doneButton = rootView.findViewById(R.id.quizDoneBtn);
            doneButtonLayout = rootView.findViewById(R.id.lyt_btn_done);
            getParentActivityData();
            // The done button hands control to the activity's handleBackKey.
            doneButton.setOnClickListener(v -> ((QuizActivity)getActivity()).handleBackKey());
        }
        return rootView;
    }

    /**
     * Rereads the quiz from the activity instead of relying on the field, so it reflects what the
     * activity holds now; the quiz must not be null here.
     */
    public void setQuizResultData() {
        quiz = ((QuizActivity)getActivity()).mFeed!=null?((QuizActivity)getActivity()).mFeed.quiz:((QuizActivity)getActivity()).quiz;
        resultLayout.setVisibility(View.VISIBLE);
        // The done button layout is hidden whenever the result is shown.
        doneButtonLayout.setVisibility(View.GONE);
        if(quiz.passingCriteria){
            percentageText.setVisibility(View.VISIBLE);
            percentageText.setText(getString(R.string.str_you_scored) +": "+quiz.myPercentage+"%");
            // Equal counts as a pass. With a passing percentage of 60, a score of 60 shows the
            // thumb up, the success color and the success message, while 59 shows the failure set.
            if(quiz.passingPercentage <=quiz.myPercentage) {
                resultImage.setImageResource(R.drawable.thumb_up);
                MAThemeUtil.INSTANCE.setTextViewColor(percentageText, ContextCompat.getColor(requireContext(), R.color.quiz_success_color));
                successWebView.loadDataWithBaseURL(null, quiz.successMsg, "text/html", "UTF-8", null);
            }
            else {
                resultImage.setImageResource(R.drawable.thumb_down);
                MAThemeUtil.INSTANCE.setTextViewColor(percentageText, ContextCompat.getColor(requireContext(), R.color.quiz_failure_color));
                successWebView.loadDataWithBaseURL(null, quiz.failureMsg, "text/html", "UTF-8", null);
            }
        }else {
            // Without a passing criterion every result is shown as a success, with no score line.
            successWebView.loadDataWithBaseURL(null, quiz.successMsg, "text/html", "UTF-8", null);
            percentageText.setVisibility(View.GONE);
            resultImage.setImageResource(R.drawable.thumb_up);
        }

        if(quiz.showResult){
            answerList.setVisibility(View.VISIBLE);
            // The questions adapter starts at DEFAULT_INDEX 0 and is switched to result layout,
            // with the quiz attached, before it is set on the list.
            questionAdapter = new QuestionsAdapter(getActivity(), quiz.questions,DEFAULT_INDEX);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            answerList.setLayoutManager(layoutManager);
            questionAdapter.setIsResultLayout(true);
            questionAdapter.setQuiz(quiz);
            answerList.setAdapter(questionAdapter);

        }else {
            answerList.setVisibility(View.GONE);
        }
    }

    /**
     * When the descriptive fragment was open, the flag is reset and the result is shown directly.
     * Otherwise a missing quiz makes the activity fetch the result, and this method returns
     * without filling the views.
     */
    public void getParentActivityData() {
        boolean isDescriptiveFragmentOpen = ((QuizActivity) getActivity()).isDescriptiveFragmentOpen;
        if (!isDescriptiveFragmentOpen) {
                quiz = ((QuizActivity) getActivity()).mFeed != null ? ((QuizActivity) getActivity()).mFeed.quiz : ((QuizActivity) getActivity()).quiz;

                if (quiz == null) {
                    ((QuizActivity) getActivity()).getQuizResult();
                    return;
                }
        } else
            ((QuizActivity) getActivity()).isDescriptiveFragmentOpen = false;
        setQuizResultData();

    }
}
