/*
 * Shows one survey question, either as a star rating or as a slider, taking the question at the
 * survey activity's current position. It keeps the activity's Next button, or Submit on the last
 * question, enabled only while the question may be left as it stands. The slider stores progress
 * as an offset from the question's minimum, so values are shifted by that minimum when shown and
 * when read back through getSeekbarProgress. A label follows the slider thumb, placed within pixel
 * limits computed in onCreateView. A stored answer equal to the skipped marker is treated as
 * unanswered.
 */
package com.ms.engage.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomSeekBar;
import com.ms.engage.widget.FontDrawable;

import java.lang.ref.WeakReference;

public class RatingAndSeekbarQuestionFragment extends Fragment {
	private TextView questionTextView;
	private RatingBar ratingBar;
	/**
	 * Question being shown, fetched once from the activity's list in onCreateView.
	 */
	private QuestionsModel question;
	CustomSeekBar seekBar;
	/**
	 * Pixel limits for the thumb label's x position: the right limit sits 5dp in from the display
	 * width, the left one at 15dp.
	 */
	int seekBarMaxX;
	int seekBarMinX;
	TextView progressTextView;
	private SurveyActivity activity;
	private int questionPosition;
	/**
	 * Set once the slider holds a real answer, restored or moved by the user; a default value
	 * shown tinted does not count, so getSeekbarProgress returns -1 for it.
	 */
	private boolean userAnswered;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ratingbar_question_fragment, container, false);
		WeakReference<RatingAndSeekbarQuestionFragment> weakReference = new WeakReference<>(this);
		questionTextView = v.findViewById(R.ViewIds.txtQuestion);
		TextView txtQuestionNo = v.findViewById(R.ViewIds.txtQuestionNo);
		// getParentActivity must run before the activity field is read on the next line, since
		// that call is what fills the field.
		questionPosition = getParentActivity().questionPostion;
		question = activity.questionList.get(questionPosition);
		TextView count = v.findViewById(R.ViewIds.txt_quiz_count);
		count.setText(getString(R.string.str_question)+" "
				+(questionPosition + 1) + "/" + activity.questionList.size());
		CharSequence text = UiUtility.getQuestionTextWithPosition(questionPosition, question);
		questionTextView.setText(text);
		// Mandatory questions get a visible marker line with an icon glyph drawn at 12dp.
		if (question.isMandatory) {
			FontDrawable drawable = new FontDrawable.Builder(requireContext()
					, '\uf069', Utility.getBrandingFont(requireContext()))
					.setColor(ContextCompat.getColor(requireContext(),R.color.c2))
					.setSizeDp(12).build();
			TextView txtMandatoryQuestion = v.findViewById(R.ViewIds.txtMandatoryQuestion);
			txtMandatoryQuestion.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			txtMandatoryQuestion.setCompoundDrawablePadding(10);
			txtMandatoryQuestion.setVisibility(View.VISIBLE);
		}
		progressTextView = v.findViewById(R.ViewIds.progress_text_view);

		if (question.questionType == Constants.RATING_STAR) {
			v.findViewById(R.ViewIds.lyt_seekbar).setVisibility(View.GONE);
			v.findViewById(R.ViewIds.lyt_rating).setVisibility(View.VISIBLE);
			ratingBar = v.findViewById(R.ViewIds.ratingBar);
			// maxLength is parsed as a float and truncated, so a value such as "5.0" gives five
			// stars; without it the bar keeps its existing star count.
			if(question.maxLength != null && question.maxLength.length() != 0)
				ratingBar.setNumStars((int) Float.parseFloat(question.maxLength));
			ratingBar.setStepSize(1);
			// A stored answer restores the rating unless it matches the skipped marker, compared
			// ignoring case.
			if(question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")){
				Float floatRating = Float.parseFloat(question.yourAnswerText);
				ratingBar.setRating(floatRating);
			}
				
			// The last question drives Submit and any other drives Next; an optional question
			// always enables the button, a mandatory one only when it has a non-empty, non-skipped
			// stored answer.
			if(activity.questionList.size()-1 == questionPosition)
			{
				if(question.isMandatory)
					getParentActivity().submitBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty()
							&& !question.yourAnswerText.equalsIgnoreCase("::skipped::"));
				else
					getParentActivity().submitBtnEnabledDisable(true);
			}
			else
			{
				if(question.isMandatory)
					getParentActivity().nextBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty()
							&& !question.yourAnswerText.equalsIgnoreCase("::skipped::"));
				else
					getParentActivity().nextBtnEnabledDisable(true);
			}
			// Any rating above zero satisfies a mandatory question: clearing a mandatory rating to
			// 0 disables the button again, while an optional one stays enabled at 0.
			ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
				if(activity.questionList.size()-1 == questionPosition)
				{
					boolean val = question.isMandatory;
					if(val && !(rating > 0)){
						val = false;
					}
					else{
						val = true;
					}
					getParentActivity().submitBtnEnabledDisable(val);
				}
				else
				{
					boolean val = question.isMandatory;
					if(val && !(rating > 0)){
						val = false;
					}else {
                        val = true;
					}
					getParentActivity().nextBtnEnabledDisable(val);
				}
			});
		}
		else if (question.questionType == Constants.SEEKBAR) {
			v.findViewById(R.ViewIds.lyt_rating).setVisibility(View.GONE);
			v.findViewById(R.ViewIds.seekbar).setVisibility(View.VISIBLE);
			seekBar =   v.findViewById(R.ViewIds.seekbar);
			// The listener is attached before the setProgress calls below; those calls report
			// fromUser as false, so the listener ignores them.
			seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
			// The minimum becomes the left end label and the first thumb label, both truncated to
			// whole numbers.
			if(question.minLength != null && question.minLength.length() != 0)
			{
				((TextView) v.findViewById(R.ViewIds.l_value)).setText(""+(int)Float.parseFloat(question.minLength));
				showProgressText("" +(int)Float.parseFloat(question.minLength), true);
			}
			if(question.maxLength != null && question.maxLength.length() != 0)
			{
				((TextView) v.findViewById(R.ViewIds.r_value)).setText(""+(int)Float.parseFloat(question.maxLength));
				// The slider range is max minus min in steps of one: for min 1 and max 10 the bar
				// runs 0 to 9.
				float min = (question.minLength != null && question.minLength.length() != 0) ? Float.parseFloat(question.minLength) : 0;
				int max = (int)(((Float.parseFloat(question.maxLength)-min)/1));
				seekBar.setMax(max);
			}
			// answerList supplies the end captions: its first entry on the left, its second on the
			// right.
			if(question.answerList != null && question.answerList.size() > 0)
				((TextView) v.findViewById(R.ViewIds.l_label)).setText(question.answerList.get(0));
			if(question.answerList != null && question.answerList.size() > 1)
				((TextView) v.findViewById(R.ViewIds.r_label)).setText(question.answerList.get(1));
			// leftImage and rightImage hold drawable resource IDs, with -1 meaning no image.
			if(question.leftImage != -1)
			{
				((ImageView) v.findViewById(R.ViewIds.l_image)).setImageDrawable(getResources().getDrawable(question.leftImage));
				v.findViewById(R.ViewIds.l_image).setVisibility(View.VISIBLE);
			}
			else
				v.findViewById(R.ViewIds.l_image).setVisibility(View.GONE);
			if(question.rightImage != -1)
			{
				((ImageView) v.findViewById(R.ViewIds.r_image)).setImageDrawable(getResources().getDrawable(question.rightImage));
				v.findViewById(R.ViewIds.r_image).setVisibility(View.VISIBLE);
			}
			else
				v.findViewById(R.ViewIds.r_image).setVisibility(View.GONE);

			seekBarMaxX = UiUtility.getDisplayPixelWidth(getContext()) - UiUtility.dpToPx(getContext(), 5);
			seekBarMinX = UiUtility.dpToPx(getContext(), 15);

			// A stored answer becomes progress by subtracting the minimum: answer 4 with min 1
			// gives progress 3, and the label shows 4.
			if(question.yourAnswerText != null && question.yourAnswerText.length() != 0 && 
					!question.yourAnswerText.equalsIgnoreCase("::skipped::"))
            {
				int sliderIntPos = Integer.parseInt(question.yourAnswerText);
				seekBar.setProgress((int) (sliderIntPos - (question.minLength != null && question.minLength.length() != 0 ? Float.parseFloat(question.minLength) : 0)));
				showProgressText("" + sliderIntPos, true);
				userAnswered = true;
            }
			else if(question.mdefault != null && !question.mdefault.isEmpty())
			{
				// A default is placed on the bar, but the bar is tinted gray_holo_light and
				// userAnswered stays false, marking it as not yet chosen; the first drag clears
				// the tint.
				float letvar = Integer.parseInt(question.mdefault) * 1 - (question.minLength != null && question.minLength.length() != 0 ? Float.parseFloat(question.minLength) : 0);
				seekBar.setProgress((int) letvar);
				seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(),R.color.gray_holo_light), PorterDuff.Mode.SRC_IN));
				showProgressText(question.mdefault, true);
			}
			// Same button rule as for ratings, so a mandatory slider showing only its default
			// keeps the button disabled until the user drags it.
			if(activity.questionList.size()-1 == questionPosition)
			{
				if(question.isMandatory)
					getParentActivity().submitBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty()
							&& !question.yourAnswerText.equalsIgnoreCase("::skipped::"));
				else
					getParentActivity().submitBtnEnabledDisable(true);
			}
			else
			{
				if(question.isMandatory)
					getParentActivity().nextBtnEnabledDisable(question.yourAnswerText != null && !question.yourAnswerText.isEmpty()
							&& !question.yourAnswerText.equalsIgnoreCase("::skipped::"));
				else
					getParentActivity().nextBtnEnabledDisable(true);
			}
		}
		return v;
	}

	/**
	 * Reacts only to user drags: it clears the default tint, shows min plus progress, marks the
	 * question answered and enables Next or Submit, mandatory or not.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) { }

		public void onStartTrackingTouch(SeekBar seekBar) { }

		public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
			if(fromUser)
			{
				seekBar.getProgressDrawable().clearColorFilter();
				float floatVal = (question.minLength != null && question.minLength.length() != 0 ? Float.parseFloat(question.minLength) : 0)+(progress * 1);
				int val = (int)floatVal;
				showProgressText("" +val, false);
				userAnswered = true;
				if(activity.questionList.size()-1 == questionPosition)
					getParentActivity().submitBtnEnabledDisable(true);
				else
					getParentActivity().nextBtnEnabledDisable(true);
			}
		}
	};

	/**
	 * Keeps the label between seekBarMinX and seekBarMaxX minus its width: near the right edge it
	 * pins to that far limit, near the left edge to seekBarMinX, otherwise its left edge sits a
	 * quarter of its width left of the thumb centre. Example: with seekBarMaxX 1000 and a 100px
	 * label the limit is 900, so a thumb whose right edge is at 950 puts the label at 900.
	 */
	private void updateProgressTextPosition() {
		Rect bounds = seekBar.getSeekBarThumb().getBounds();
		int maxTextFarLeft = seekBarMaxX - progressTextView.getWidth();
		if (bounds.right >= maxTextFarLeft || bounds.left <= seekBarMinX) {
			progressTextView.setX(bounds.right > maxTextFarLeft ? maxTextFarLeft : seekBarMinX);
		} else {
			progressTextView.setX(bounds.centerX() - progressTextView.getWidth()/4);
		}
	}

	/**
	 * With delay the label is moved 200ms later, giving a newly created view time to be laid out
	 * before thumb bounds and label width are read; drags pass false and move it at once.
	 */
	private void showProgressText(String progText, boolean delay) {
		progressTextView.setText(progText);
		if (delay) {
			seekBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateProgressTextPosition();
				}
			}, 200);
		} else {
			updateProgressTextPosition();
		}
	}

	/**
	 * Casts and caches the host activity on first call, so the host must be a SurveyActivity.
	 */
	public SurveyActivity getParentActivity(){
		if (activity == null)
			activity =  (SurveyActivity) getActivity();
		return activity;
	}

	/**
	 * Valid only for star questions, since ratingBar is assigned only in that branch.
	 */
	public float getRatingvalue()
	{
		return ratingBar.getRating();
	}

	/**
	 * Gives the chosen slider value: progress plus the minimum when answered, raw progress when no
	 * minimum is set, -5 when progress plus minimum falls below the minimum, and -1 otherwise, as
	 * for a slider showing only its default.
	 */
	public int getSeekbarProgress()
	{
		if(userAnswered && seekBar != null && question.minLength != null)
			return seekBar.getProgress()+(int)Float.parseFloat(question.minLength);
		else if(userAnswered && seekBar != null)
			return seekBar.getProgress();
		else if(seekBar != null && question.minLength != null && (seekBar.getProgress()+(int)Float.parseFloat(question.minLength) < (int)Float.parseFloat(question.minLength)))
			return -5;
		else
			return -1;
	}
}
