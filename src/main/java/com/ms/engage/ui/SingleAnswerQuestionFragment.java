/*
 * Shows one survey question whose answer is a single value: a date picked from a date picker, a
 * colleague, or a team, with any other question type shown as read-only text. onCreateView first
 * copies the quiz and the current position from the host SurveyActivity, then builds the view for
 * the question's type. It restores an earlier answer from question.yourAnswerText and enables or
 * disables the host's next or submit button. Selections are shared with the host through
 * colleagueList, selectedProjectId and userSelectedAnswer. The host reports picked users and teams
 * back through setUser and setTeam, and the date picker reports back through dateTimeListener.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Must be hosted by a SurveyActivity, because every path reaches the activity through a cast to
 * that type.
 */
public class SingleAnswerQuestionFragment extends Fragment {

	/**
	 * Index into quiz.questions; when it equals size - 1 this is the last question, so the submit
	 * button is toggled instead of the next button.
	 */
	private int questionPosition;
	private QuizSurveyModel quiz;
	private QuestionsModel question;
	private TextView questionText;
	public EditText edtAnswer;
	String displayDateFormatPattern = "MMM d, yyyy";
	String alternateDateFormatPattern = "d MMM, yyyy";
	final public static int defaultValue = 0;
	/**
	 * Chosen when the question's dateFormat equals mm/dd/yyyy in any letter case; it renders the
	 * month-name-first pattern above, and dayFirstDateFormat is used for every other format.
	 */
	SimpleDateFormat slashDateFormat = new SimpleDateFormat(displayDateFormatPattern, Locale.ENGLISH);
	SimpleDateFormat dayFirstDateFormat = new SimpleDateFormat(alternateDateFormatPattern, Locale.ENGLISH);
	/**
	 * True when ConfigurationCache.fontAwesomeIconStyle is not -1; it selects between the two sets
	 * of icon strings for the date and team icons.
	 */
	boolean useFontAwesomeIcons = false;
	/**
	 * Set in onCreateView and read only in setUser to reach the activity for hiding the keyboard.
	 */
	private WeakReference<SingleAnswerQuestionFragment> fragmentRef;
	
	/** A date answer's field opens the date picker. */
	public static void onAnswerViewClick(SingleAnswerQuestionFragment fragment, View view) {
		fragment.showDatePicker();
	}

	/**
	 * Click target for the team field's container; opens the host's project list for the current
	 * question.
	 */
	public static void onProjectListClick(SingleAnswerQuestionFragment fragment, View view) {
		fragment.getParentActivity().openProjectList(fragment.question);
	}

	/**
	 * Same action as onProjectListClick, wired to the field itself rather than its container.
	 */
	public static void onProjectListOpen(SingleAnswerQuestionFragment fragment, View view) {
		fragment.getParentActivity().openProjectList(fragment.question);
	}

	/**
	 * Returns null when detached, and a host of another type throws ClassCastException.
	 */
	public SurveyActivity getParentActivity(){
    	return (SurveyActivity)getActivity();
    } 
	/**
	 * Must run before any method that reads quiz, question or questionPosition; onCreateView calls
	 * it first. A position outside the list throws IndexOutOfBoundsException.
	 */
	public void getParentActivityData(){
		quiz = getParentActivity().quiz;
		questionPosition = getParentActivity().getQuestionPostion();
		question =  quiz.questions.get(questionPosition);
	}
	
	/**
	 * Does nothing for a null or empty answer or before the view exists. Otherwise it enables next
	 * or submit whether or not the question is mandatory, shows the answer with a close icon, and
	 * installs a touch listener that can clear it.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	void showSelectedAnswer(String answer) {
		 
		if(edtAnswer != null && answer != null && !answer.isEmpty()) {
			 
			if(quiz.questions.size() - 1 == questionPosition){
				getParentActivity().submitBtnEnabledDisable(true);
			}else
			  getParentActivity().nextBtnEnabledDisable(true);
				
			edtAnswer.setText(answer);
			// Puts the close icon in the right slot, index 2 of getCompoundDrawables, which the
			// touch listener below measures.
			edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_coworker, 0);
			edtAnswer.setBackgroundResource(R.drawable.black_fill_round_rect);
			edtAnswer.setAlpha((float) 0.65);
			edtAnswer.setHint("");

			// Tapping the trailing close icon clears the selected answer.
			edtAnswer.setOnTouchListener((v, event) -> {

				// The listener returns true only for a clear tap, so it consumes only that touch;
				// other touches reach the click listeners that open the picker.
				boolean isClearClick = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release within the close icon's width plus 20 px of the right edge counts
					// as a clear tap. getX and getWidth are both relative to the field itself.
					if (event.getX() >= (edtAnswer.getWidth() - edtAnswer.getCompoundDrawables()[2].getBounds()
							.width() - 20)) {

						isClearClick = true;
					}
				}
				// Clearing empties both colleagueList and selectedProjectId whatever the question
				// type, and removes this listener so later taps open the picker again.
				if (isClearClick) {
					if(question.isMandatory) {
						if(quiz.questions.size() - 1 == questionPosition)
							getParentActivity().submitBtnEnabledDisable(false);
						else
							getParentActivity().nextBtnEnabledDisable(false);
					}
					edtAnswer.setText("");
					getParentActivity().colleagueList.clear();
					getParentActivity().selectedProjectId.clear();
					edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					edtAnswer.setBackgroundColor(Color.WHITE);
					edtAnswer.setOnTouchListener(null);
					getParentActivity().userSelectedAnswer = ""; // If user removes any selected answer then make this empty .
					// A user-list question gets the colleague hint and any other type gets the
					// team hint.
					edtAnswer.setHint(question.questionType == Constants.USER_LIST_TYPE ? R.string.select_a_colleague :R.string.mangoprojects_display_name);
				}
				return isClearClick;
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.single_answer_question_fragment, container, false);

		fragmentRef = new WeakReference<SingleAnswerQuestionFragment>( this);
		
		getParentActivityData();

		useFontAwesomeIcons = ConfigurationCache.fontAwesomeIconStyle != -1;

		questionText = (TextView)view.findViewById(R.id.txtQuestion);
		TextView txtQuestionNo = (TextView)view.findViewById(R.id.txtQuestionNo);
		 TextView txtquizCount =  (TextView)view.findViewById(R.id.txt_quiz_count);
		// For example, position 2 in a quiz of 5 questions shows the str_question text followed by
		// 3/5.
		txtquizCount.setText(getString(R.string.str_question) + " " +(questionPosition +1) +"/"+quiz.questions.size());
		questionText.setText( UiUtility.getQuestionTextWithPosition(questionPosition, question));
		questionText.setLinksClickable(true);
		questionText.setMovementMethod(LinkMovementMethod.getInstance());
		

		// Mandatory questions show a marker line with a 12 dp glyph drawn from the branding font
		// in colour c2.
		if(question.isMandatory){
			FontDrawable drawable = new FontDrawable.Builder(requireContext(), '\uf069', Utility.getBrandingFont(requireContext())).setColor(ContextCompat.getColor(requireContext(),R.color.c2)).setSizeDp(12).build();
			 TextView txtMandatory =  (TextView)view.findViewById(R.id.txtMandatoryQuestion);
			 txtMandatory.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			 txtMandatory.setCompoundDrawablePadding(10);
			txtMandatory.setVisibility(View.VISIBLE);
		}
		
	 	edtAnswer = (EditText) view.findViewById(R.id.edt_answer);
	    edtAnswer.setVisibility(View.VISIBLE);
		edtAnswer.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		if(question.questionType == Constants.DATE_TYPE){
			// The container and the field get the same dispatcher, so a tap on either reaches the
			// same handler.
			view.findViewById(R.id.edt_answer_parent).setOnClickListener(new ViewClickDispatcher2(this, 14));
			edtAnswer.setOnClickListener(new ViewClickDispatcher2(this, 14));
			edtAnswer.setEnabled(true);
			edtAnswer.setMinLines(1);
			if(useFontAwesomeIcons)
			((TextAwesome) view.findViewById(R.id.icon)).setText(R.string.far_fa_calendar_alt);
		else
			((TextAwesome) view.findViewById(R.id.icon)).setText(R.string.fa_calendar);
			view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setHint(R.string.select_date_str);

					// The stored answer is parsed with the question's own dateFormat. mm/dd/yyyy
					// is rewritten to MM/dd/yyyy because lowercase mm means minutes in
					// SimpleDateFormat. A parse failure or a null format is caught and logged,
					// which leaves the field empty.
					if(question.yourAnswerText != null && question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")){						
						try {
							Date date = new SimpleDateFormat(question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? "MM/dd/yyyy" : question.dateFormat, Locale.ENGLISH).parse(question.yourAnswerText);
							if(question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
								edtAnswer.setText(slashDateFormat.format(date));
							else
								edtAnswer.setText(dayFirstDateFormat.format(date));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

			// A mandatory question enables its button only when a non-empty answer other than the
			// skipped marker is stored; an optional question always enables it.
			if(quiz.questions.size() -1 == questionPosition){
				if(question.isMandatory)
					getParentActivity().submitBtnEnabledDisable((question.yourAnswerText != null && (question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))) ? true : false);
					else
						getParentActivity().submitBtnEnabledDisable(true);
			}else
			{
				if(question.isMandatory)
					getParentActivity().nextBtnEnabledDisable((question.yourAnswerText != null && (question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))) ? true : false);
					else
						getParentActivity().nextBtnEnabledDisable(true);
			}
		}else if(question.questionType == Constants.USER_LIST_TYPE) {
			

			// Resets the shared selection before restoring, so a colleague chosen for an earlier
			// question does not carry over.
			getParentActivity().colleagueList.clear();
			 getParentActivity().userSelectedAnswer = "";
			// A stored answer is kept as id:name. For example, 42:Alpha shows Alpha in the field,
			// adds 42 to colleagueList and keeps 42:Alpha as userSelectedAnswer. Because split
			// drops trailing empty strings, 42: gives length 1 and shows only the hint. A name
			// that itself holds colons stays whole, because substring starts after the first
			// colon.
			if (question.yourAnswerText != null && question.yourAnswerText.length() != 0
					&& !question.yourAnswerText.equalsIgnoreCase("::skipped::")
					&& question.yourAnswerText.split(":").length > 1) {
				view.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
				view.findViewById(R.id.icon).setVisibility(View.VISIBLE);

				showSelectedAnswer(question.yourAnswerText.substring(question.yourAnswerText.indexOf(':') + 1));
				getParentActivity().userSelectedAnswer = question.yourAnswerText;
				getParentActivity().colleagueList.add(question.yourAnswerText.split(":")[0]);
			} else
				edtAnswer.setHint(R.string.select_a_colleague);

			edtAnswer.setMinLines(1);
			// White text matches the black fill that showSelectedAnswer applies.
			edtAnswer.setTextColor(getResources().getColor(R.color.white));
			((TextAwesome) view.findViewById(R.id.icon)).setText(R.string.fa_user);
			view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setEnabled(true);

			// The container and the field both open the host's colleague list for this question.
			view.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getParentActivity().openColleagueList(question);
				}
			});

			edtAnswer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getParentActivity().openColleagueList(question);
				}
			});

			// Uses the same id:name test as the restore above, so a mandatory question enables its
			// button exactly when an answer was restored.
			if(quiz.questions.size() -1 == questionPosition){
				if(question.isMandatory)
					getParentActivity().submitBtnEnabledDisable((question.yourAnswerText != null && (question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::")) &&  question.yourAnswerText.split(":").length > 1) ? true : false);
					else
						getParentActivity().submitBtnEnabledDisable(true);				
			}else
			{
				if(question.isMandatory)
					getParentActivity().nextBtnEnabledDisable((question.yourAnswerText != null && (question.yourAnswerText.length() != 0 && !question.yourAnswerText.equalsIgnoreCase("::skipped::") && question.yourAnswerText.split(":").length > 1)) ? true : false);
					else
						getParentActivity().nextBtnEnabledDisable(true);
			}
		} else if (question.questionType == Constants.TEAM_LIST_TYPE) {
			
			
			// Mirrors the user-list branch, but keeps the selected id in selectedProjectId.
			getParentActivity().selectedProjectId.clear();
			 getParentActivity().userSelectedAnswer = "";
			if (question.yourAnswerText != null && question.yourAnswerText.length() != 0
					&& !question.yourAnswerText.equalsIgnoreCase("::skipped::")
					&& question.yourAnswerText.split(":").length > 1) {
				showSelectedAnswer(question.yourAnswerText.substring(question.yourAnswerText.indexOf(':') + 1));
				getParentActivity().userSelectedAnswer = question.yourAnswerText;
				getParentActivity().selectedProjectId.add(question.yourAnswerText.split(":")[0]);
			} else {
				edtAnswer.setHint(R.string.mangoprojects_display_name);
				getParentActivity().selectedProjectId.clear();
			}

			edtAnswer.setMinLines(1);
			edtAnswer.setTextColor(getResources().getColor(R.color.white));
			if(useFontAwesomeIcons)
				((TextAwesome) view.findViewById(R.id.icon)).setText(R.string.far_fa_users);
				else
				((TextAwesome) view.findViewById(R.id.icon)).setText(R.string.fa_group);

			// The team branch always shows the arrow, while the user-list branch shows it only
			// when an answer was restored.
			view.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
				view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			edtAnswer.setEnabled(true);

			view.findViewById(R.id.edt_answer_parent).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onProjectListClick(SingleAnswerQuestionFragment.this, v);
				}
			});

			edtAnswer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onProjectListOpen(SingleAnswerQuestionFragment.this, v);
				}
			});

			// A mandatory team question needs a restorable id:name answer before its button is
			// enabled.
			if (quiz.questions.size() - 1 == questionPosition) {
				if (question.isMandatory)
					getParentActivity().submitBtnEnabledDisable((question.yourAnswerText != null
							&& (question.yourAnswerText.length() != 0
									&& !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
							&& question.yourAnswerText.split(":").length > 1) ? true : false);
				else
					getParentActivity().submitBtnEnabledDisable(true);
			} else {
				if (question.isMandatory)
					getParentActivity()
							.nextBtnEnabledDisable((question.yourAnswerText != null
									&& (question.yourAnswerText.length() != 0
											&& !question.yourAnswerText.equalsIgnoreCase("::skipped::")
											&& question.yourAnswerText.split(":").length > 1)) ? true : false);
				else
					getParentActivity().nextBtnEnabledDisable(true);
			}

		}else
		{
			// Any other type shows its stored text in a disabled field, and its click listener
			// does nothing.
			if(question.yourAnswerText != null && question.yourAnswerText.length() != 0)
				edtAnswer.setText(question.yourAnswerText);
			edtAnswer.setEnabled(false);
			edtAnswer.setOnClickListener(v -> {
			});
		}

		return view;
	}

	
	@SuppressLint("ClickableViewAccessibility")
	public void setTeam(Project project) {
		if (edtAnswer != null) {
			if (project != null) {
				showSelectedAnswer(project.name);
			} else {
				if(question.isMandatory) {
					if(quiz.questions.size() - 1 == questionPosition)
						getParentActivity().submitBtnEnabledDisable(false);
					else
						getParentActivity().nextBtnEnabledDisable(false);
				}
				edtAnswer.setText("");
				getParentActivity().selectedProjectId.clear();
				edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				edtAnswer.setBackgroundColor(Color.TRANSPARENT);
				edtAnswer.setOnTouchListener(null);
				edtAnswer.setHint(R.string.mangoprojects_display_name);
			}
		}
	}

	
	@SuppressLint("ClickableViewAccessibility")
	public void setUser(EngageUser user) {
		if (edtAnswer != null) {
			if (user != null) {
				showSelectedAnswer(user.name);
			} else {
				if(question.isMandatory) {
					if(quiz.questions.size() - 1 == questionPosition)
						getParentActivity().submitBtnEnabledDisable(false);
					else
						getParentActivity().nextBtnEnabledDisable(false);
				}
				edtAnswer.setText("");
				getParentActivity().colleagueList.clear();
				edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				edtAnswer.setBackgroundColor(Color.TRANSPARENT);
				edtAnswer.setOnTouchListener(null);
				edtAnswer.setHint(R.string.select_a_colleague);
			}
		}
		// fragmentRef is set only in onCreateView, so calling this earlier would dereference null.
		Utility.hideKeyboard(this.fragmentRef.get().getActivity());
	}

	/**
	 * Receives the date picker's result for date questions.
	 */
	private final SlideDateTimeListener dateTimeListener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeCancel() {
			
		}

		@Override
		public void onDateTimeSet(Date date) {									
			String dateStr = null;
			if(question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
				dateStr = slashDateFormat.format(date.getTime());
			else
				dateStr = dayFirstDateFormat.format(date.getTime());
			edtAnswer.setText(dateStr);					
	 		
			if(quiz.questions.size() - 1 == questionPosition)
				getParentActivity().submitBtnEnabledDisable(true);
			else
				getParentActivity().nextBtnEnabledDisable(true);
		}

		@Override
		public void onDateTimeClear() {
			if(question.isMandatory) {
				if(quiz.questions.size() - 1 == questionPosition)
					getParentActivity().submitBtnEnabledDisable(false);
				else
					getParentActivity().nextBtnEnabledDisable(false);
			}
			edtAnswer.setText("");
		}
	};
	/**
	 * The picker opens on today, on the date already in the field, or on the stored answer, in
	 * that order of preference. Its bounds come from minLength and maxLength, which are parsed as
	 * dates in the question's format. Any parse or build failure is caught, so the picker simply
	 * does not open.
	 */
	private void showDatePicker(){
		try {	
			SimpleDateFormat dateformat = new SimpleDateFormat(question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy") ? "MM/dd/yyyy" : question.dateFormat, Locale.ENGLISH);

			SlideDateTimePicker.Builder slideDateTimePicker = new SlideDateTimePicker.Builder(getParentActivity().getSupportFragmentManager());

			Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());		

			slideDateTimePicker.setListener(dateTimeListener).setInitialDate(new Date(mCalendar.getTimeInMillis())).setShowDateOnly(true);

			// The field text is parsed with the same display format that wrote it, so it
			// round-trips; the clear option is offered only when a date is already shown.
			if(edtAnswer.getText().length() != 0){
				slideDateTimePicker.setShowClear(true);	
				Date chaneddate = null;

				if(question.dateFormat != null && question.dateFormat.equalsIgnoreCase("mm/dd/yyyy"))
					chaneddate = slashDateFormat.parse(edtAnswer.getText().toString());
				else
					chaneddate = dayFirstDateFormat.parse(edtAnswer.getText().toString());
				
				slideDateTimePicker.setInitialDate(chaneddate);
			}else if(question.yourAnswerText != null && !question.yourAnswerText.isEmpty() && !question.yourAnswerText.equalsIgnoreCase("::skipped::"))
			{
				Date mDate =  dateformat.parse(question.yourAnswerText);
				slideDateTimePicker.setInitialDate(mDate);
			}

			// An empty or null minLength or maxLength leaves that side of the range open.
			if(question.minLength != null && !question.minLength.isEmpty())
				slideDateTimePicker.setMinDate(dateformat.parse(question.minLength).getTime());
			if(question.maxLength != null &&  !question.maxLength.isEmpty())
				slideDateTimePicker.setMaxDate(dateformat.parse(question.maxLength));

			SlideDateTimePicker datePicker = slideDateTimePicker.build();
			datePicker.show();							
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
