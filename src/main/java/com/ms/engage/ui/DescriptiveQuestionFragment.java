/*
 * Shows one free-text question of a quiz or survey and keeps the host screen's navigation buttons
 * in step with the answer. The host must be a QuizActivity or a SurveyActivity; the fragment reads
 * the shared quiz model and the current position from it. onCreateView fills in the counter, the
 * question text and the mandatory marker, and restores an earlier answer. It then builds the
 * min/max hint, caps the input length, sets the first button state and, where needed, adds a text
 * watcher. minLength is set while the view is built and is read later by the watchers.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

import java.lang.ref.WeakReference;

public class DescriptiveQuestionFragment extends Fragment {

    /**
     * Assigned only in onCreateView; it stays null if the view was never built or if no question
     * was found.
     */
    public EditText edtAnswer;
    private int questionPosition;
    private QuestionsModel question;
    private QuizSurveyModel quiz;

    private TextView questionText;

    private TextView minMaxText;
    /**
     * Zero means no minimum, so any non-empty text counts as an answer; the text watchers read
     * this field when they fire.
     */
    int minLength = 0;

    /**
     * A quiz position at or past the end finishes the activity and leaves question null, so
     * onCreateView returns the bare layout. Any host that is not a QuizActivity is cast to
     * SurveyActivity.
     */
    public void getParentActivityData() {
        if (getActivity() instanceof QuizActivity) {
            QuizActivity activity = (QuizActivity) getActivity();
            quiz = activity.quiz;
            questionPosition = activity.getQuestionPostion();
            if (questionPosition >= quiz.questions.size()) {
                getActivity().finish();
                return;
            }
            question = quiz.questions.get(questionPosition);
        } else {
            SurveyActivity activity = (SurveyActivity) getActivity();
            quiz = activity.quiz;
            questionPosition = activity.getQuestionPostion();
            question = quiz.questions.get(questionPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.descriptive_question_fragment, container, false);

        new WeakReference<>(this);

        // Must run before any view setup, because every later step reads quiz, question or
        // questionPosition.
        getParentActivityData();
        if (question == null)
            return rootView;

        questionText = rootView.findViewById(R.ViewIds.txtQuestion);
        TextView txtQuestionNo = rootView.findViewById(R.ViewIds.txtQuestionNo);
        minMaxText = rootView.findViewById(R.ViewIds.txt_min_max);
        TextView txt_quiz_count = rootView.findViewById(R.ViewIds.txt_quiz_count);
        // The position is zero-based, so position 2 of 5 questions is shown as 3/5.
        txt_quiz_count.setText(getString(R.string.str_question) + " " + (questionPosition + 1) + "/"
                + quiz.questions.size());

        questionText.setText(UiUtility.getQuestionTextWithPosition(questionPosition, question));

        if (question.isMandatory) {
            TextView tvMandatory = rootView.findViewById(R.ViewIds.txtMandatoryQuestion);
            // Builds a 12dp glyph icon in the branding font, coloured c2, and shows it left of the
            // mandatory label with 10px padding.
            final FontDrawable fontDrawable = new FontDrawable.Builder(requireContext(), '\uf069', Utility.getBrandingFont(requireContext()))
                    .setColor(ContextCompat.getColor(requireContext(), R.color.c2))
                    .setSizeDp(12)
                    .build();

            tvMandatory.setCompoundDrawablesWithIntrinsicBounds(fontDrawable, null, null, null);
            tvMandatory.setCompoundDrawablePadding(10);
            tvMandatory.setVisibility(View.VISIBLE);
        }

        edtAnswer = rootView.findViewById(R.ViewIds.edt_answer);
        edtAnswer.setVisibility(View.VISIBLE);
        
        View lytAnswer = rootView.findViewById(R.ViewIds.lyt_answer);
        // The free-text box takes the place of the lyt_answer view for this question type.
        lytAnswer.setVisibility(View.GONE);

        String checkValue = question.yourAnswerText; // restore a previously given answer
        // An answer stored as "::skipped::" (any case) leaves the box empty. This setText runs
        // before any text watcher is added, so restoring an answer does not change the buttons.
        if (checkValue != null && checkValue.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
            edtAnswer.setText(question.yourAnswerText);


        String minMax = "";
        if (question.minLength != null && question.minLength.length() != 0) {
            String strminlength = question.minLength;
            // The value is parsed as a double and truncated, so "10.0" and "10.9" both give 10;
            // non-numeric text throws NumberFormatException.
            minLength = (int) Double.parseDouble(strminlength);
            minMax = minMax + getString(R.string.str_min) + " " + minLength;
        }

        if (question.maxLength != null && question.maxLength.length() != 0) {

            String strMaxLength = question.maxLength;
            int maxLength = (int) Double.parseDouble(strMaxLength);
            // str_and is used only when the text built so far contains the literal "Min:", so the
            // result depends on the str_min resource text.
            if (minMax.contains("Min:")) {
                minMax = minMax + " " + getString(R.string.str_and) + " " + getString(R.string.str_max) + " " + maxLength;
            } else {
                minMax = minMax + getString(R.string.str_max) + " " + maxLength;
            }

            // The length cap replaces the edit text's filter array; the emoji filter is applied
            // later, at the end of onCreateView.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            edtAnswer.setFilters(filterArray);


        }

        // The first state comes only from whether an answer is stored, not from minLength. With
        // question movement, an optional question always enables Next; a mandatory one enables
        // Next or Finish only if it has an answer. Without movement, Confirm or Finish follows the
        // stored answer whatever the mandatory flag.
        if (getActivity() instanceof QuizActivity) {
            QuizActivity activity = (QuizActivity) getActivity();
            if (quiz.isQuestionMovement) {
                if (!question.isMandatory) {
                    activity.nextBtnEnabledDisable(true);
                } else if ((quiz.questions.size() - 1) != questionPosition) {
                    activity.nextBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty());
                } else
                    activity.finishBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty());
            } else {
                if ((quiz.questions.size() - 1) != questionPosition) {
                    activity.confirmBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty());
                } else
                    activity.finishBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty());

            }


            // In a quiz this listener is added even for optional questions. After the first edit,
            // the button follows text length, except that optional questions with question
            // movement keep it enabled.
            edtAnswer.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void afterTextChanged(Editable s) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int strlen = s.length ();
					boolean enable;
					
					// With minLength 5, 4 characters disable the button and 5 enable it.
					if(minLength != 0)
						enable = strlen >= minLength ;
					else
						enable = strlen > 0;
					
					// Optional questions under question movement can always move on, whatever the
					// length.
					if (quiz.isQuestionMovement && !question.isMandatory)
						enable = true;
					if (quiz.isQuestionMovement) {
		                    if ((quiz.questions.size() - 1) != questionPosition) {
		                    	activity.nextBtnEnabledDisable(enable);
		                    } else
		                    	activity.finishBtnEnabledDisable(enable);
		            } else {
	                    if ((quiz.questions.size() - 1) != questionPosition) {
	                    	activity.confirmBtnEnabledDisable(enable);
	                    } else
	                    	activity.finishBtnEnabledDisable(enable);

		            }
						
				}
			});

        } else if (getActivity() instanceof SurveyActivity) {
            SurveyActivity activity = (SurveyActivity) getActivity();
            // An optional survey question gets no watcher, so its button stays enabled while the
            // user types.
            if (!question.isMandatory) {
                if ((quiz.questions.size() - 1) == questionPosition) {
                    activity.submitBtnEnabledDisable(true);
                } else
                    activity.nextBtnEnabledDisable(true);
            } else {
                if ((quiz.questions.size() - 1) == questionPosition)
                    activity.submitBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty());
                else
                    activity.nextBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty());
                // Only mandatory survey questions track their text; here Submit is on the last
                // question and Next on the others.
                edtAnswer.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void afterTextChanged(Editable s) {
									}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This uses the same length rule as the quiz watcher but has no
                        // optional-question override, because it is only added for mandatory
                        // questions.
                        int strlen = s.length ();
						boolean enable = false;
						
						if(minLength != 0)
							enable = strlen >= minLength ;
						else
							enable = strlen > 0;
						
						if ((quiz.questions.size() - 1) == questionPosition)
							activity.submitBtnEnabledDisable(enable);
						else
							activity.nextBtnEnabledDisable(enable);
					}
				});
            }
        }

        Utility.setEmojiFilter(edtAnswer);

        // The hint is empty when the question gives neither bound.
        minMaxText.setText(minMax);
        return rootView;

    }

}
