/*
 * Shows quiz or survey answers in a RecyclerView and works in one of two modes. In answering mode
 * it lists the options of one question, with a check box for type 1 and a radio button for type 0.
 * It records each pick as a position string plus the answer text, copies picks into
 * quizSurvey.singlePageAnswers in single-page view, and turns the hosting activity's next, finish,
 * confirm or submit button on or off. In result mode it lists every question with the user's
 * answers and, when showResult is set, the correct ones; answers longer than four lines are cut to
 * four and get an arrow that opens the full text through QuizActivity.showDescriptiveAnswer. Line
 * counts are measured on first layout and cached in the model, so later binds skip the measuring.
 * Both modes read quizSurvey, so setQuiz has to run before an option is clicked or a result row is
 * bound.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.ms.engage.R;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LineCountTextView;

import java.util.ArrayList;
import java.util.Collections;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder> {
	private Context context;
	private ArrayList<QuestionsModel> questions;
	private LayoutInflater inflater;
	/**
	 * The option texts of the question chosen in the constructor; this is the same list object as
	 * currentQuestion.answerList, not a copy.
	 */
	private ArrayList<String> answers;
	/**
	 * Selects the mode, and with it both the item count and which half of onBindViewHolder runs.
	 */
	private boolean isResultLayout;
	/**
	 * Fixed at construction. Answering mode reads only this question; result mode uses a local of
	 * the same name for each row.
	 */
	private QuestionsModel currentQuestion;
	/**
	 * Chosen option indices kept as decimal strings, for example "2", so every lookup builds the
	 * key as "" + position; getSelectedAnswer skips any "-1" entry.
	 */
	private ArrayList<String> selectedPositions = new ArrayList<>();
	/**
	 * Texts of the chosen options, kept in step with selectedPositions by the click handler.
	 */
	private ArrayList<String> selectedAnswers = new ArrayList<>();
	/**
	 * When true, each click is also written to quizSurvey.singlePageAnswers under the current
	 * question's ID.
	 */
	private boolean isSinglePageView;
	private QuizSurveyModel quizSurvey;

	/**
	 * currentposition indexes into questions, so it must be a valid index, because questions.get
	 * throws otherwise; answering mode then shows only that question's options.
	 */
	public QuestionsAdapter(Context context, ArrayList<QuestionsModel> questions,int currentposition) {
		this.context = context;
		this.questions = questions;
		this.currentQuestion = questions.get(currentposition);
		this.answers = currentQuestion.answerList;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getItemCount() {
		// Result mode has one row per question; answering mode has one row per option of the
		// current question.
		return isResultLayout ? questions.size() : answers.size();
	}


	@NonNull
	@Override
	public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// One item layout serves both modes, and onBindViewHolder shows one of its two sections
		// and hides the other.
		return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_answer_item, parent, false));
	}

	/**
	 * Opens the full answer for the QuestionsModel held in the text view's tag, passing the id of
	 * the clicked view, which the rows set to the answer index. The context has to be a
	 * QuizActivity or the cast throws.
	 */
	public static void onAnswerTextClick(QuestionsAdapter adapter, TextView textView, View view) {
		((QuizActivity) adapter.context).showDescriptiveAnswer((QuestionsModel) textView.getTag(), view.getId(),true);
	}
	
	/**
	 * Same as onAnswerTextClick, but the model comes from the clicked row's own tag.
	 */
	public static void onAnswerViewClick(QuestionsAdapter adapter, View view) {
		((QuizActivity) adapter.context).showDescriptiveAnswer((QuestionsModel) view.getTag(), view.getId(),true);
	}
	
	@Override
	public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
		if (!isResultLayout) {
			((GradientDrawable)holder.answerLayout.getBackground()).setStroke(2, ContextCompat.getColor(context, R.color.edit_text_default_color));;
			holder.answerLayout.setVisibility(View.VISIBLE);
			holder.resultLayout.setVisibility(View.GONE);
			
			// Type 1 allows many choices. Both checked and unchecked states are set explicitly,
			// because a recycled check box may still be checked from another row.
			if (currentQuestion.questionType == 1) {
				holder.radioButton.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				if (!selectedPositions.contains("" + position)) {
					holder.checkBox.setChecked(false);
					holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.black));
				}
				else {
					holder.checkBox.setChecked(true);
					holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
				}
			}
			else if (currentQuestion.questionType == 0) {
				holder.radioButton.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
				if (!selectedPositions.contains("" + position)) {
					holder.radioButton.setChecked(false);
					holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.black));
				}
				else {
					holder.radioButton.setChecked(true);
					holder.answerText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
				}
			}
			
			holder.answerText.setText(answers.get(position));
			// The adapter position goes in the tag so the shared listener reads the clicked row's
			// index when the click happens.
			holder.rootView.setTag(position);
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					// Clicking the selected option of a single-choice question clears the
					// selection. Any other option replaces it: with ["1"] chosen, a click on 3
					// gives ["3"], and a second click on 3 gives [].
					if (currentQuestion.questionType == 0) {
						if (selectedPositions.contains("" + position)) {
							selectedPositions.clear();
							selectedAnswers.clear();
							if(isSinglePageView)
								quizSurvey.singlePageAnswers.remove(currentQuestion.questionID);
						}
						else {
							selectedPositions.clear();
							selectedAnswers.clear();
							selectedPositions.add("" + position);
							selectedAnswers.add(answers.get(position));
							if(isSinglePageView) {
								// A fresh one-element list is stored each time, so the map never
								// keeps an earlier choice for this question.
								ArrayList<String> selectedAnswers = new ArrayList<>();
								selectedAnswers.add(answers.get(position));
								quizSurvey.singlePageAnswers.put(currentQuestion.questionID,selectedAnswers);
							}
						}
					}
					else {
						// Multi-choice toggles the one option. remove(String) removes by value, so
						// "2" is dropped wherever it sits, and the text removal drops the first
						// equal string.
						if (selectedPositions.contains("" + position)) {
							selectedPositions.remove("" + position);
							selectedAnswers.remove(answers.get(position));
							if(isSinglePageView) {
								// The map's list is changed in place; if this question has no
								// entry, nothing is written.
								ArrayList<String> pageAnswers = (ArrayList<String>) quizSurvey.singlePageAnswers.get(currentQuestion.questionID);
								if(pageAnswers!=null){
									pageAnswers.remove(answers.get(position));
								}
							}
						}
						else {
							selectedPositions.add("" + position);
							selectedAnswers.add(answers.get(position));
							if(isSinglePageView) {
								// Appends to the list already stored for this question, or else
								// stores a new one-element list.
								if(quizSurvey.singlePageAnswers.containsKey(currentQuestion.questionID)){
									ArrayList<String> selectedAnswers = (ArrayList<String>) quizSurvey.singlePageAnswers.get(currentQuestion.questionID);
									if(selectedAnswers!=null){
										selectedAnswers.add(answers.get(position));
									}
								}else{
									ArrayList<String> selectedAnswers = new ArrayList<>();
									selectedAnswers.add(answers.get(position));
									quizSurvey.singlePageAnswers.put(currentQuestion.questionID,selectedAnswers);
								}
							}
						}
					}
					
					// The last question is recognised when questionPostion equals the question
					// count minus one; there the finish or submit button is set instead of next or
					// confirm.
					if(context instanceof QuizActivity) {
						QuizActivity activityQuiz = ((QuizActivity)context);
						// With question movement on, a mandatory question needs at least one pick
						// to enable next or finish. An optional one always enables next, but
						// finish still needs a pick.
						if(quizSurvey.isQuestionMovement){
							if(currentQuestion.isMandatory){
								if(selectedAnswers.size()>0){
									if(quizSurvey.questions.size()-1 == activityQuiz.questionPostion){
										activityQuiz.finishBtnEnabledDisable(true);
									}else{
										activityQuiz.nextBtnEnabledDisable(true);
									}
								}else{
									if(quizSurvey.questions.size()-1 == activityQuiz.questionPostion){
										activityQuiz.finishBtnEnabledDisable(false);
									}else{
										activityQuiz.nextBtnEnabledDisable(false);
									}
								}
							}else{
								if(quizSurvey.questions.size()-1 == activityQuiz.questionPostion){
									activityQuiz.finishBtnEnabledDisable(selectedAnswers.size()>0);
								}else{
									activityQuiz.nextBtnEnabledDisable(true);
								}
							}
						} else {
							// Without question movement, confirm or finish is enabled only while
							// at least one option is picked.
							if(quizSurvey.questions.size()-1 == activityQuiz.questionPostion){
								activityQuiz.finishBtnEnabledDisable(selectedAnswers.size()>0);
							}else{
								activityQuiz.confirmBtnEnabledDisable(selectedAnswers.size()>0);
							}
						}
					}else if(context instanceof SurveyActivity){
						SurveyActivity activityQuiz = ((SurveyActivity)context);
						// Surveys enable submit or next only after a pick on mandatory questions,
						// and always enable them on optional ones.
						if(currentQuestion.isMandatory){
							if(quizSurvey.questions.size()-1 == ((SurveyActivity) context).questionPostion){
								activityQuiz.submitBtnEnabledDisable(selectedAnswers.size()>0);
							}else{
								activityQuiz.nextBtnEnabledDisable(selectedAnswers.size()>0);
							}
						}else{
							if(quizSurvey.questions.size()-1 == ((SurveyActivity) context).questionPostion){
								activityQuiz.submitBtnEnabledDisable(true);
							}else{
								activityQuiz.nextBtnEnabledDisable(true);
							}
						}
					}
					
					// A full rebind is needed because a single-choice click changes other rows'
					// check state and colour as well as the clicked one.
					notifyDataSetChanged();
				}
			});
		}
		else {
			// Result mode takes each row's question by position and does not use the field.
			QuestionsModel currentQuestion = questions.get(position);
			holder.answerLayout.setVisibility(View.GONE);
			holder.resultLayout.setVisibility(View.VISIBLE);
			// The saved background is put back because the descriptive branch below replaces it
			// with a flat colour, and the holder may be reused.
			holder.yourAnswerLayout.setBackground(holder.yourAnswerBackground);
			holder.questionNumber.setText((position + 1) + ".");
			Html.sContext = BaseActivity.baseIntsance.get();
			AreTagHandler areTagHandler = new AreTagHandler();
			// The question text is tag-decoded, parsed as HTML with an AreTagHandler, linkified,
			// and then trimmed of trailing blank lines.
			Spannable spannable = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(currentQuestion.questinName), 1, null, areTagHandler),15);
			holder.questionText.setText(Html.noTrailingwhiteLines(spannable));
			
			// No answer given or the question was skipped
			if ((currentQuestion.yourAnswerText.isEmpty() || currentQuestion.yourAnswerText.equalsIgnoreCase("::skipped::"))
					&& currentQuestion.yourAnswerList == null) {
				holder.correctAnswerLabel.setVisibility(View.GONE);
				holder.correctAnswerLayout.setVisibility(View.GONE);
				holder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
				LinearLayout outerAnswerLayout = holder.yourAnswerLayout;
				outerAnswerLayout.removeAllViews();

				// Inflated without a parent, so its layout params come from the addView call
				// below.
				View answerLayout = inflater.inflate(R.layout.result_answer_layout, null);
				LineCountTextView answerText = answerLayout.findViewById(R.id.txt_answer);
				answerText.setText("");
				answerText.setTag(currentQuestion);

				answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
				// mutate() lets this row's stroke change without touching other views that share
				// the drawable's state.
				GradientDrawable gradientDrawable = (GradientDrawable)answerLayout.findViewById(R.id.outer_answer_lyt).getBackground().mutate();
				gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.edit_text_default_color));
				if(quizSurvey.showResult) {
					answerText.setTextColor(ContextCompat.getColor(context,R.color.black_dark));
				}
				outerAnswerLayout.addView(answerLayout);
				answerLayout.setPadding(0,0,0,0);

				// A maxLineCount of 0 means this answer has not been measured yet, so measuring is
				// left to a QuestionLayoutListener on the first layout.
				if (currentQuestion.maxLineCount == 0) {
					answerText.setOnLayoutListener(new QuestionLayoutListener(this,currentQuestion));
				} else {
					answerText.setMaxLines(4);
					if (currentQuestion.maxLineCount <= 4) {
						// A cached count of 4 or fewer fits without truncation, so no arrow or
						// click handler is added.
						return;
					}
					answerLayout.setTag(currentQuestion);
					answerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
					answerLayout.setOnClickListener(new SwitchClickListener(this, 3));
				}
				
				return;
			}
			// Correct answers hide the correct-answer section and colour the label by showResult.
			if (currentQuestion.isCorrect) {
				holder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, quizSurvey.showResult?R.color.correct_answer_color:R.color.grey_about));
				
				holder.correctAnswerLayout.setVisibility(View.GONE);
				holder.correctAnswerLabel.setVisibility(View.GONE);
				
				// Choice questions show one bordered row per chosen answer; any other type shows
				// its single text answer.
				if(currentQuestion.questionType == 0 || currentQuestion.questionType == 1) {
					if(currentQuestion.yourAnswerList == null || currentQuestion.yourAnswerList.size() == 0)
						return;
					// The label is singular for one chosen answer and plural for more.
					holder.yourAnswerLabel.setText(currentQuestion.yourAnswerList.size() == 1 ? context.getString(R.string.str_your_answer) : context.getString(R.string.str_your_answers));
					LinearLayout outerAnswerLayout = holder.yourAnswerLayout;
					outerAnswerLayout.removeAllViews();
					for(int posn=0;posn<currentQuestion.yourAnswerList.size();posn++) {
						View answerLayout = inflater.inflate(R.layout.result_answer_layout, null);
						LineCountTextView answerText = answerLayout.findViewById(R.id.txt_answer);
						answerText.setText(currentQuestion.yourAnswerList.get(posn));
						answerText.setTag(currentQuestion);
						// The id is the answer's index. The layout listener uses it to write the
						// right slot in yourAnswerMaxSize and to reread the text, and
						// showDescriptiveAnswer receives it.
						answerText.setId(posn);
						// A slot of 0 means not yet measured. If yourAnswerMaxSize is null, the
						// else branch runs and no arrow is ever added.
						if (currentQuestion.yourAnswerMaxSize != null && currentQuestion.yourAnswerMaxSize.get(posn) == 0) {
							answerText.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
								@Override
								public void onLayouted(TextView layout) {
									LineCountTextView lineCountTextView = (LineCountTextView) layout;
									// The listener removes itself so the measuring runs only once
									// per bind.
									lineCountTextView.setOnLayoutListener(null);
									int lines = lineCountTextView.getLineCount();
									// Caching the count sends later binds to the else branch. A
									// 6-line answer stores 6, so the next bind caps it at 4 and
									// adds the arrow because 6 > 4.
									currentQuestion.yourAnswerMaxSize.set(lineCountTextView.getId(), lines);
									if (lines > 4) {
										
										lineCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
										lineCountTextView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												((QuizActivity)context).showDescriptiveAnswer((QuestionsModel)lineCountTextView.getTag(),lineCountTextView.getId(),true);
											}
										});
										lineCountTextView.setMaxLines(4);
										lineCountTextView.setText(currentQuestion.yourAnswerList.get(lineCountTextView.getId()));
										// Posted so it runs after the current layout pass; setting
										// the height back to wrap_content lets the row re-measure
										// at its capped four-line height.
										answerLayout.post(new Runnable() {
											@Override
											public void run() {
												ViewGroup.LayoutParams params = answerLayout.getLayoutParams();
												params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
												answerLayout.setLayoutParams(params);
												answerLayout.postInvalidate();
											}
										});
									}
								}
							});
						}else{
							answerText.setMaxLines(4);
							// A cached count above 4 makes the whole row clickable; the row's id
							// is set to the index so onAnswerViewClick passes the right answer.
							if (currentQuestion.yourAnswerMaxSize != null && currentQuestion.yourAnswerMaxSize.get(posn) > 4) {
								answerLayout.setTag(currentQuestion);
								answerLayout.setId(posn);
								answerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
								answerLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										QuestionsAdapter.onAnswerViewClick(QuestionsAdapter.this, v);
									}
								});
							}
						}
						GradientDrawable gradientDrawable = (GradientDrawable)answerLayout.findViewById(R.id.outer_answer_lyt).getBackground().mutate();
						// With showResult the row uses the correct-answer colour for its side bar
						// and border; without it, everything stays grey.
						if(quizSurvey.showResult) {
							answerText.setTextColor(ContextCompat.getColor(context, R.color.black_dark));
							answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.correct_answer_color));
							gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.correct_answer_color));
						}else{
							answerText.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
							answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
							gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.edit_text_default_color));
						}
						// Every row after the first gets 15 pixels of top padding to space the
						// stacked answers.
						if(posn!=0){
							answerLayout.setPadding(0,15,0,0);
						}else{
							answerLayout.setPadding(0,0,0,0);
						}
						outerAnswerLayout.addView(answerLayout);
					}


				}else{
					holder.yourAnswerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_about));
					LinearLayout outerAnswerLayout = holder.yourAnswerLayout;
					outerAnswerLayout.removeAllViews();

					View answerLayout = inflater.inflate(R.layout.result_answer_layout, null);
					LineCountTextView answerText = answerLayout.findViewById(R.id.txt_answer);
					answerText.setText(currentQuestion.yourAnswerText);
					answerText.setTag(currentQuestion);
					answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));

					if(quizSurvey.showResult) {
						answerText.setTextColor(ContextCompat.getColor(context,R.color.black_dark));
					}
					GradientDrawable gradientDrawable = (GradientDrawable)answerLayout.findViewById(R.id.outer_answer_lyt).getBackground().mutate();
					gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.edit_text_default_color));

					outerAnswerLayout.addView(answerLayout);
					answerLayout.setPadding(0,0,0,0);
					
					// maxLineCount caches the line count of the single text answer; 0 means it is
					// still unmeasured.
					if (currentQuestion.maxLineCount == 0) {
						LineCountTextView.OnLayoutListener onLineCountLayout = new LineCountTextView.OnLayoutListener() {
							@Override
							public void onLayouted(TextView layout) {
								final LineCountTextView lineCountTextView = (LineCountTextView)layout;
								lineCountTextView.setOnLayoutListener(null);
								int lines = lineCountTextView.getLineCount();
								currentQuestion.maxLineCount = lines;
								if (lines > 4) {
									lineCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
									lineCountTextView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((QuizActivity)context).showDescriptiveAnswer((QuestionsModel)lineCountTextView.getTag(),v.getId(),true);
										}
									});
								}
								// The cap of four is set whatever the count; the arrow and click
								// handler come only when the answer runs past four lines.
								lineCountTextView.setMaxLines(4);
								lineCountTextView.post(new Runnable() {
									@Override
									public void run() {
										ViewGroup.LayoutParams params = lineCountTextView.getLayoutParams();
										params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
										lineCountTextView.setLayoutParams(params);
										lineCountTextView.postInvalidate();
									}
								});
							}
						};
						answerText.setOnLayoutListener(onLineCountLayout);
					} else {
						answerText.setMaxLines(4);
						// An answer of four lines or fewer fits, so the row stays without an arrow
						// or click handler.
						if (currentQuestion.maxLineCount <= 4) {
							return;
						}
						answerLayout.setTag(currentQuestion);
						answerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
						answerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								QuestionsAdapter.onAnswerViewClick(QuestionsAdapter.this, v);
							}
						});
					}

				}

			} else {
				// Wrong choice answers list the user's picks, coloured as wrong only when
				// showResult is set.
				if(currentQuestion.questionType == 0 || currentQuestion.questionType == 1) {
					if(currentQuestion.yourAnswerList != null && currentQuestion.yourAnswerList.size() != 0) {
						holder.yourAnswerLabel.setText(currentQuestion.yourAnswerList.size() == 1 ? context.getString(R.string.str_your_answer) : context.getString(R.string.str_your_answers));
						LinearLayout outerAnswerLayout = holder.yourAnswerLayout;
						outerAnswerLayout.removeAllViews();
						if(currentQuestion.yourAnswerList!=null && currentQuestion.yourAnswerList.size()!=0) {
							for (int i = 0; i < currentQuestion.yourAnswerList.size(); i++) {
								View answerLayout = inflater.inflate(R.layout.result_answer_layout, null);
								GradientDrawable gradientDrawable = (GradientDrawable)answerLayout.findViewById(R.id.outer_answer_lyt).getBackground().mutate();
								LineCountTextView answerText = answerLayout.findViewById(R.id.txt_answer);
								answerText.setText(currentQuestion.yourAnswerList.get(i));
								answerText.setTag(currentQuestion);
								answerText.setId(i);
								
								
								if(quizSurvey.showResult) {
									answerText.setTextColor(ContextCompat.getColor(context, R.color.wrong_answer_color));
									answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.wrong_answer_color));
									gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.wrong_answer_color));
								}else{
									answerText.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
									answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
									gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.edit_text_default_color));
								}

								// Same measure-once scheme as for correct answers, here with
								// onAnswerTextClick opening the full text.
								if (currentQuestion.yourAnswerMaxSize != null && currentQuestion.yourAnswerMaxSize.get(i) == 0) {
									answerText.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
										@Override
										public void onLayouted(TextView layout) {
											LineCountTextView lineCountTextView = (LineCountTextView) layout;
											lineCountTextView.setOnLayoutListener(null);
											int lines = lineCountTextView.getLineCount();
											int position = lineCountTextView.getId();
											currentQuestion.yourAnswerMaxSize.set(position, lines);
											if (lines > 4) {
												lineCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
												lineCountTextView.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														QuestionsAdapter.onAnswerTextClick(QuestionsAdapter.this, lineCountTextView, v);
													}
												});
											}
											lineCountTextView.setMaxLines(4);
											lineCountTextView.post(new Runnable() {
												@Override
												public void run() {
													ViewGroup.LayoutParams params = lineCountTextView.getLayoutParams();
													params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
													lineCountTextView.setLayoutParams(params);
													lineCountTextView.postInvalidate();
												}
											});
										}
									});
								} else {
									answerText.setMaxLines(4);
									if (currentQuestion.yourAnswerMaxSize != null && currentQuestion.yourAnswerMaxSize.get(i) > 4) {
										answerLayout.setTag(currentQuestion);
										answerLayout.setId(i);
										answerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
										answerLayout.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												QuestionsAdapter.onAnswerViewClick(QuestionsAdapter.this, v);
											}
										});
									}
								}
								outerAnswerLayout.addView(answerLayout);
								if(i!=0){
									answerLayout.setPadding(0,15,0,0);
								}else{
									answerLayout.setPadding(0,0,0,0);
								}
							}
						}
						
						
					}
					
					// With showResult set, the correct answers are listed under their own label;
					// without it, that section is hidden.
					if(quizSurvey.showResult) {
						holder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.wrong_answer_color));
						holder.correctAnswerLabel.setVisibility(View.VISIBLE);
						holder.correctAnswerLayout.setVisibility(View.VISIBLE);
						if(currentQuestion.correctAnswer==null || currentQuestion.correctAnswer.size()==0)
							return;
						
						// The label is singular for one correct answer and plural for more.
						holder.correctAnswerLabel.setText(currentQuestion.correctAnswer.size() == 1 ? context.getString(R.string.str_correct_answer) : context.getString(R.string.str_correct_answers));
						
						LinearLayout outerAnswerLayout = holder.correctAnswerLayout;
						outerAnswerLayout.removeAllViews();
						
						for(int i=0;i<currentQuestion.correctAnswer.size();i++){
							View answerLayout = inflater.inflate(R.layout.result_answer_layout, null);
							
							holder.correctAnswerLayout.setVisibility(View.VISIBLE);
							LineCountTextView answerText = answerLayout.findViewById(R.id.txt_answer);
							answerText.setText(currentQuestion.correctAnswer.get(i));
							answerText.setId(i);
							answerText.setTag(currentQuestion);
							answerText.setTextColor(ContextCompat.getColor(context, R.color.black));
							
							// Correct-answer rows have no border and no side bar, and are set
							// apart from the user's rows by their label.
							answerLayout.findViewById(R.id.outer_answer_lyt).setBackground(null);
							answerLayout.findViewById(R.id.slide_view).setVisibility(View.GONE);
							// correctAnswerMaxSize is read without a null check, so it must exist
							// and hold at least as many slots as correctAnswer.
							if (currentQuestion.correctAnswerMaxSize.get(i) == 0) {
								answerText.setOnLayoutListener(new LineCountTextView.OnLayoutListener() {
									@Override
									public void onLayouted(TextView layout) {
										LineCountTextView lineCountTextView = (LineCountTextView) layout;
										lineCountTextView.setOnLayoutListener(null);
										int lines = lineCountTextView.getLineCount();
										int position = lineCountTextView.getId();
										currentQuestion.correctAnswerMaxSize.set(position, lines);
										if (lines > 4) {
											lineCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
											lineCountTextView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													((QuizActivity)context).showDescriptiveAnswer((QuestionsModel)lineCountTextView.getTag(),v.getId(),false);
												}
											});
										}
										lineCountTextView.setMaxLines(4);
										lineCountTextView.post(new Runnable() {
											@Override
											public void run() {
												ViewGroup.LayoutParams params = lineCountTextView.getLayoutParams();
												params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
												lineCountTextView.setLayoutParams(params);
												lineCountTextView.postInvalidate();
											}
										});
									}
								});
							} else {
								answerText.setMaxLines(4);
								if (currentQuestion.correctAnswerMaxSize.get(i) > 4) {
									answerLayout.setTag(currentQuestion);
									answerLayout.setId(i);
									answerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
									answerLayout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((QuizActivity)context).showDescriptiveAnswer((QuestionsModel)v.getTag(),v.getId(),false);
										}
									});
								}
							}
							
							outerAnswerLayout.addView(answerLayout);
							// A left padding of -24 pulls these borderless rows left.
							answerLayout.setPadding(-24,0,10,0);
						}

					}else{
						holder.correctAnswerLabel.setVisibility(View.GONE);
						holder.correctAnswerLayout.setVisibility(View.GONE);
						holder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
					}
				}else{
					// Wrong text answers show only the user's answer in grey, with no
					// correct-answer section.
					holder.correctAnswerLabel.setVisibility(View.GONE);
					holder.correctAnswerLayout.setVisibility(View.GONE);
					holder.yourAnswerLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_about));
					LinearLayout outerAnswerLayout = holder.yourAnswerLayout;
					outerAnswerLayout.removeAllViews();

					View answerLayout = inflater.inflate(R.layout.result_answer_layout, null);
					LineCountTextView answerText = answerLayout.findViewById(R.id.txt_answer);
					answerText.setText(currentQuestion.yourAnswerText);
					answerText.setTag(currentQuestion);
					answerLayout.findViewById(R.id.slide_view).setBackgroundColor(ContextCompat.getColor(context,R.color.grey_about));
					GradientDrawable gradientDrawable = (GradientDrawable)answerLayout.findViewById(R.id.outer_answer_lyt).getBackground().mutate();
					gradientDrawable.setStroke(2, ContextCompat.getColor(context, R.color.edit_text_default_color));
					if(quizSurvey.showResult) {
						answerText.setTextColor(ContextCompat.getColor(context,R.color.black_dark));
					}
					outerAnswerLayout.addView(answerLayout);
					answerLayout.setPadding(0,0,0,0);
					
					if (currentQuestion.maxLineCount == 0) {
						LineCountTextView.OnLayoutListener onLineCountLayout = new LineCountTextView.OnLayoutListener() {
							@Override
							public void onLayouted(TextView layout) {
								final LineCountTextView lineCountTextView = (LineCountTextView)layout;
								lineCountTextView.setOnLayoutListener(null);
								int lines = lineCountTextView.getLineCount();
								currentQuestion.maxLineCount = lines;
								// The cap of four is applied before the check, so short answers
								// get the cap too but no arrow.
								lineCountTextView.setMaxLines(4);
								if (lines > 4) {
									lineCountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow,0);
									lineCountTextView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((QuizActivity)context).showDescriptiveAnswer((QuestionsModel)layout.getTag(),v.getId(),true);
										}
									});
								}
								lineCountTextView.post(new Runnable() {
									@Override
									public void run() {
										ViewGroup.LayoutParams params = lineCountTextView.getLayoutParams();
										params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
										lineCountTextView.setLayoutParams(params);
										lineCountTextView.postInvalidate();
									}
								});
							}
						};
						answerText.setOnLayoutListener(onLineCountLayout);
					} else {
						answerText.setMaxLines(4);
						// A cached count of four or fewer needs no arrow, so binding ends here.
						if (currentQuestion.maxLineCount <= 4) {
							return;
						}
						answerLayout.setTag(currentQuestion);
						answerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_drawer_arrow, 0);
						answerLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								QuestionsAdapter.onAnswerViewClick(QuestionsAdapter.this, v);
							}
						});
					}

				}

			}

		}
	}
	
	/**
	 * Stores the caller's list itself, so later clicks change that same list.
	 */
	public void setSelectedAnswer(ArrayList<String> selectedAnswers){
		this.selectedAnswers = selectedAnswers;
	}
	
	/**
	 * Copies the entries into the adapter's own list, so the caller's list is not changed later.
	 */
	public void setSelectedAnswerPostion(ArrayList<String> selectedPositions){
		this.selectedPositions.clear();
		this.selectedPositions.addAll(selectedPositions);
	}
	
	/**
	 * For multi-choice, the texts are rebuilt from the sorted positions. Sorting compares strings,
	 * so ["3","10","2"] becomes ["10","2","3"]. "-1" entries are skipped, and any other
	 * non-numeric entry makes parseInt throw.
	 */
	public ArrayList<String> getSelectedAnswer(){
		if(currentQuestion.questionType == 1) {
			Collections.sort(selectedPositions);
			selectedAnswers.clear();
			for (int i = 0; i < selectedPositions.size(); i++) {
				if(!selectedPositions.get(i).equalsIgnoreCase("-1"))
					selectedAnswers.add(answers.get(Integer.parseInt(selectedPositions.get(i))));
			}
			return selectedAnswers;
		}else{
			// Single-choice returns the stored list as it is, holding at most the one text the
			// click handler put there.
			return selectedAnswers;
		}
	}
	
	public ArrayList<String> getSelectedAnswerPostion(){
		// Returns the live list, so callers see later clicks and their own changes reach the
		// adapter.
		return selectedPositions;
	}
	
	/**
	 * Call before the adapter is attached, because the mode changes getItemCount.
	 */
	public void setIsResultLayout(boolean isResultLayout) {
		this.isResultLayout = isResultLayout;
	}
	
	
	
	public void setIsSinglePageView(boolean isSinglePageView) {
		this.isSinglePageView = isSinglePageView;
	}
	
	public void setQuiz(QuizSurveyModel quizSurvey) {
		this.quizSurvey = quizSurvey;
		
	}
	
	/**
	 * Holds the views of both sections, since one layout serves answering and result rows.
	 */
	static class QuestionViewHolder extends RecyclerView.ViewHolder {
		TextView answerText;
		CheckBox checkBox;
		RadioButton radioButton;
		RelativeLayout answerLayout;
		LinearLayout resultLayout;
		TextView questionNumber;
		TextView questionText;
		LinearLayout yourAnswerLayout,correctAnswerLayout;
		Drawable yourAnswerBackground;
		TextView correctAnswerLabel;
		TextView yourAnswerLabel;
		View rootView;
		
		public QuestionViewHolder(@NonNull View itemView) {
			super(itemView);
			rootView = itemView;
			answerText = itemView.findViewById(R.id.contact_name);
			checkBox = itemView.findViewById(R.id.checkbox_btn);
			radioButton = itemView.findViewById(R.id.radio_btn);
			answerLayout = itemView.findViewById(R.id.answer_lyt);
			resultLayout = itemView.findViewById(R.id.result_lyt);
			questionNumber = itemView.findViewById(R.id.txt_question_no);
			questionText = itemView.findViewById(R.id.txt_question);
			yourAnswerLayout = itemView.findViewById(R.id.lyt_your_answer);
			// The original background is saved once at creation so result binds can restore it
			// after the descriptive branch replaces it.
			yourAnswerBackground = yourAnswerLayout.getBackground();
			correctAnswerLayout = itemView.findViewById(R.id.lyt_correct_answer);
			correctAnswerLabel = itemView.findViewById(R.id.txt_correct_answer);
			yourAnswerLabel = itemView.findViewById(R.id.txt_your_answer);
			
		}
	}
}
