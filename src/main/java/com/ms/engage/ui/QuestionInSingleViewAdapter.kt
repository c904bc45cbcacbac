/*
 * Binds a survey or quiz's questions into one scrolling list, choosing one of four row layouts by
 * question type and refilling every reused row on each bind. Each row shows the question's saved
 * answer, unless it is blank or "::skipped::" (any case), and otherwise the value in
 * quiz.singlePageAnswers under the question ID. Edits flow back the other way: the rating listener
 * and the chip close icon write to or remove from singlePageAnswers, while user and team picks
 * leave through QuestionItemClickListener and come back through setUser and setTeam, which draw or
 * clear a chip in the tapped field. The context must be a SurveyActivity, whose colleagueList,
 * selectedProjectId and userSelectedAnswer the user and team rows reset and refill as they bind.
 * Seekbar rows set the shared screenWidth and DP_15 before positionLabel reads them.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.model.QuestionsModel
import com.ms.engage.model.QuizSurveyModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.CustomSeekBar
import com.ms.engage.widget.FontDrawable
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * dataList order gives row positions. quiz supplies singlePageAnswers, a map from question ID to a
 * String or a list of strings. isSinglePageView decides whether rating changes are stored there
 * and whether seekbar rows read from it.
 */
class QuestionInSingleViewAdapter(val quiz: QuizSurveyModel, val isSinglePageView: Boolean, var dataList: ArrayList<QuestionsModel>, var context: Context, var questionItemClickListener: QuestionItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Chooses between the two sets of calendar and team icon strings. Every
   * UserTeamDateQuestionHolder sets it when it is created, so it is false until the first such row
   * is built.
   */
  var isFontAwsome5: Boolean = false

  @Suppress("kotlin:S1192")
  companion object {
    /**
     * Row view types returned by getItemViewType and matched in onCreateViewHolder, one layout
     * each.
     */
    const val MULTI_SINGLE_ITEM = 1
    const val DESCRIPTIVE_ITEM = 2
    const val RATING_SEEKBAR_ITEM = 3
    const val USER_TEAM_DATE_ITEM = 4

    /** A user question's field opens the colleague picker. */
    @JvmStatic
    fun onColleagueListClick(adapter: QuestionInSingleViewAdapter, editText: EditText, question: QuestionsModel, view: View) =
      adapter.questionItemClickListener.colleagueItemClick(editText, question)

    /** A team question's field opens the team picker. */
    @JvmStatic
    fun handleAnswerClick(adapter: QuestionInSingleViewAdapter, question: QuestionsModel, editText: EditText, view: View) =
      adapter.questionItemClickListener.projectListItemClick(editText, question)
  }

  /**
   * Display formats for date answers. sdf gives month-first text and is used when the question's
   * dateFormat is "mm/dd/yyyy" in any case; dayFirstDateFormat is used for every other format.
   * showDatePicker parses the field text back with the same pair, so the two choices must stay in
   * step.
   */
  var myFormat = "MMM d, yyyy"
  var myFormat2 = "d MMM, yyyy"
  var sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
  var dayFirstDateFormat = SimpleDateFormat(myFormat2, Locale.ENGLISH)

  /**
   * Types 0 and 1, and any type not listed, share the multiple-choice row. Rating-star and seekbar
   * share one row, as do user, team and date, and onBindViewHolder tells them apart again by
   * questionType.
   */
  override fun getItemViewType(position: Int): Int {
    return if (dataList[position].questionType == 1 || dataList[position].questionType == 0) {
      MULTI_SINGLE_ITEM
    } else if (dataList[position].questionType == Constants.DESCRIPTIVE) {
      DESCRIPTIVE_ITEM
    } else if (dataList[position].questionType == Constants.RATING_STAR || dataList[position].questionType == Constants.SEEKBAR) {
      RATING_SEEKBAR_ITEM
    } else if (dataList[position].questionType == Constants.USER_LIST_TYPE || dataList[position].questionType == Constants.TEAM_LIST_TYPE || dataList[position].questionType == Constants.DATE_TYPE) {
      USER_TEAM_DATE_ITEM
    } else {
      MULTI_SINGLE_ITEM
    }
  }

  /**
   * Inflates into parent without attaching, as RecyclerView expects; the else branch only covers
   * values that getItemViewType never returns.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      MULTI_SINGLE_ITEM   -> {
        MultiChoiceQuestionHolder(LayoutInflater.from(context).inflate(R.layout.multichoice_question_fragment, parent, false))
      }
      DESCRIPTIVE_ITEM    -> {
        DescriptiveQuestionHolder(LayoutInflater.from(context).inflate(R.layout.descriptive_question_fragment, parent, false))
      }
      RATING_SEEKBAR_ITEM -> {
        RatingSeekbarQuestionHolder(LayoutInflater.from(context).inflate(R.layout.ratingbar_question_fragment, parent, false))
      }
      USER_TEAM_DATE_ITEM -> {
        UserTeamDateQuestionHolder(LayoutInflater.from(context).inflate(R.layout.single_answer_question_fragment, parent, false))
      }
      else                -> {
        MultiChoiceQuestionHolder(LayoutInflater.from(context).inflate(R.layout.multichoice_question_fragment, parent, false))
      }
    }
  }

  /**
   * Built on first use and then shared by every mandatory marker: the given glyph in the branding
   * font, in the c2 colour at 12dp.
   */
  val fontDrawable: FontDrawable by lazy {
    val fontDrawable = FontDrawable.Builder(context, '\uf069', Utility.getBrandingFont(context)).setColor(ContextCompat.getColor(context, R.color.c2)).setSizeDp(12).build()
    fontDrawable
  }
  /**
   * Both are set in the seekbar branch of onBindViewHolder: screenWidth is the display width less
   * 5dp, and DP_15 is 15dp in pixels. positionLabel keeps the label's x between DP_15 and
   * screenWidth less the label width; until a seekbar row binds, both are 0.
   */
  var screenWidth: Int = 0
  var DP_15: Int = 0

  /**
   * Rows are recycled across questions, so each branch resets the views it uses before filling
   * them. The answer comes from the saved answer, otherwise from singlePageAnswers, otherwise the
   * row is left empty.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val question: QuestionsModel = dataList[position]

    // The per-question counter is hidden on every row of this list.
    holder.itemView.findViewById<TextView>(R.id.txt_quiz_count).visibility = View.GONE

    // The text comes from UiUtility together with the list position, and the link movement method
    // makes any links in it tappable.
    holder.itemView.findViewById<TextView>(R.id.txtQuestion).text = UiUtility.getQuestionTextWithPosition(position, question)
    holder.itemView.findViewById<TextView>(R.id.txtQuestion).setLinksClickable(true)
    holder.itemView.findViewById<TextView>(R.id.txtQuestion).movementMethod = LinkMovementMethod.getInstance()

    // Mandatory questions show the shared asterisk drawable to the left with 10px padding. Others
    // hide the label, and this must be set on every bind because a reused row may still show it.
    holder.itemView.findViewById<View>(R.id.txtMandatoryQuestion).let {
      val textView: TextView = it as TextView
      if (question.isMandatory) {
        textView.setCompoundDrawablesWithIntrinsicBounds(fontDrawable, null, null, null)
        textView.compoundDrawablePadding = 10
        textView.visibility = View.VISIBLE
      } else {
        textView.visibility = View.GONE
      }
    }

    if (holder is MultiChoiceQuestionHolder) {
      // A new QuestionsAdapter is built on every bind for dataList[position]. Earlier selections
      // are pushed into it before it is attached at the end of the branch.
      val adapter = QuestionsAdapter(context, dataList, position)
      adapter.setIsSinglePageView(isSinglePageView)
      adapter.setQuiz(quiz)
      val llm = LinearLayoutManager(context)
      llm.orientation = LinearLayoutManager.VERTICAL
      holder.itemView.findViewById<EmptyRecyclerView>(R.id.answer_List).layoutManager = llm
      adapter.setIsResultLayout(false)
      // A saved answer list takes priority. Otherwise the single-page value may be one String (a
      // single choice) or an ArrayList of strings (several); a String is wrapped in a one-item
      // list so both cases go through setSelectedAnswers.
      if (question.yourAnswerList != null && question.yourAnswerList?.size != 0) {
        setSelectedAnswers(question.yourAnswerList!!, question, adapter)
      } else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
        if (quiz.singlePageAnswers[question.questionID] is String) {
          val answer: String = quiz.singlePageAnswers[question.questionID] as String
          val answers: ArrayList<String> = ArrayList()
          answers.add(answer)
          setSelectedAnswers(answers, question, adapter)
        } else {
          val answers: ArrayList<String> = quiz.singlePageAnswers[question.questionID] as ArrayList<String>
          setSelectedAnswers(answers, question, adapter)
        }
      }

      holder.itemView.findViewById<EmptyRecyclerView>(R.id.answer_List).adapter = adapter

    } else if (holder is DescriptiveQuestionHolder) {
      val answerEditText = holder.itemView.findViewById<EditText>(R.id.edt_answer)
      answerEditText.visibility = View.VISIBLE
      // The row's watcher and filters from an earlier bind come off first, so neither the text set
      // below nor typing reaches that bind's question or is cut to its length.
      (answerEditText.tag as? DescriptiveTextWatcher)?.let { answerEditText.removeTextChangedListener(it) }
      answerEditText.filters = arrayOf()
      holder.itemView.findViewById<View>(R.id.lyt_answer).visibility = View.GONE

      // A saved answer that is non-empty and not "::skipped::" is shown. Otherwise the single-page
      // value is shown, which must be a String here, or else the field is cleared so a reused row
      // shows no other question's text.
      if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true))
        answerEditText.setText(question.yourAnswerText)
      else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
        val answer: String = quiz.singlePageAnswers[question.questionID] as String
        answerEditText.setText(answer)
      } else
        answerEditText.setText("")

      // Builds the hint under the field from lengths parsed as doubles and cut to ints. For
      // example, minLength "10.0" and maxLength "200.0" give the min text with " 10", then the max
      // text with " 200". The joining word goes between them only when the text built so far
      // contains "Min:".
      var answer = StringBuilder()
      if (question.minLength != null && question.minLength!!.isNotEmpty())
        answer.append(context.getString(R.string.str_min)).append(" ").append(question.minLength!!.toDouble().toInt())

      if (question.maxLength != null && question.maxLength!!.isNotEmpty()) {
        // The max also becomes a LengthFilter, so typing stops at that many characters.
        val maxLength = question.maxLength!!.toDouble().toInt()
        answer = if (answer.contains("Min:")) {
          StringBuilder().append(answer).append(" ").append(context.getString(R.string.str_and)).append(" ")
        } else {
          StringBuilder().append(answer)
        }
        answer.append(context.getString(R.string.str_max)).append(" ").append(maxLength)
        answerEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
      }

      Utility.setEmojiFilter(answerEditText)
      holder.itemView.findViewById<TextView>(R.id.txt_min_max).text = answer.toString()

      // The watcher is kept in the tag so the next bind of this row can find and remove it before
      // attaching its own.
      answerEditText.tag = DescriptiveTextWatcher(this, question)
      answerEditText.addTextChangedListener(answerEditText.tag as DescriptiveTextWatcher)

    } else if (holder is RatingSeekbarQuestionHolder) {
      if (question.questionType == Constants.RATING_STAR) {
        holder.itemView.findViewById<View>(R.id.lyt_seekbar).visibility = View.GONE
        holder.itemView.findViewById<View>(R.id.lyt_rating).visibility = View.VISIBLE
        val ratingBar = holder.itemView.findViewById<RatingBar>(R.id.ratingBar)

        // maxLength, parsed as a float and truncated, sets the number of stars; without it the
        // star count stays as the row last had it.
        if (question.maxLength != null && question.maxLength!!.isNotEmpty())
          ratingBar.numStars = question.maxLength!!.toFloat().toInt()

        // Whole-star steps. The listener stores the rating as a float string such as "4.0", and
        // only in single-page view. The row's listener from an earlier bind comes off first, so the
        // rating set below is not kept under that bind's question.
        ratingBar.setOnRatingBarChangeListener(null)
        ratingBar.stepSize = 1.0f
        if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true))
          // The saved text is parsed as a float, so "4" and "4.0" both give four stars.
          ratingBar.rating = question.yourAnswerText!!.toFloat()
        else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
          val answer: String = quiz.singlePageAnswers[question.questionID] as String
          ratingBar.rating = answer.toFloat()
        } else
          ratingBar.rating = 0f

        // Outside single-page view, rating changes are not stored by this adapter.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
          if (isSinglePageView) {
            quiz.singlePageAnswers[question.questionID] = rating.toString()
          }
        }

      } else if (question.questionType == Constants.SEEKBAR) {
        holder.itemView.findViewById<View>(R.id.lyt_rating).visibility = View.GONE
        val seekBar: CustomSeekBar = holder.itemView.findViewById(R.id.seekbar)
        val label: TextView = holder.itemView.findViewById(R.id.progress_text_view)
        seekBar.visibility = View.VISIBLE
        // The listener gets the seekbar, question, this adapter and label. It is attached before
        // progress is set below, so those assignments also reach it whenever they change the
        // value.
        seekBar.setOnSeekBarChangeListener(SeekBarChangeListener(seekBar, question, this, label))
        // A question with no minimum starts at 0.
        val min = if (question.minLength != null && question.minLength!!.isNotEmpty()) question.minLength!!.toFloat() else 0f

        // With a minimum, the left end caption shows it, and the floating label shows it first
        // through the delayed path of setSeekBarLabel.
        if (question.minLength != null && question.minLength!!.isNotEmpty()) {
          holder.itemView.findViewById<TextView>(R.id.l_value).text = "" + question.minLength!!.toFloat().toInt()
          setSeekBarLabel(question.minLength!!.toFloat().toInt().toString() + "", true, seekBar, label)
        }

        if (question.maxLength != null && question.maxLength!!.isNotEmpty()) {
          holder.itemView.findViewById<TextView>(R.id.r_value).text = "" + question.maxLength!!.toFloat().toInt()
          // Progress counts from min. For example, min 1 and max 10 give a max of 9, and progress
          // p stands for the value p + 1.
          seekBar.max = ((question.maxLength!!.toFloat() - min) / 1).toInt()
        }

        // When answerList has at least two entries, they supply the end captions: the first for
        // the left, the second for the right.
        if (question.answerList != null && question.answerList!!.size > 1)
          holder.itemView.findViewById<TextView>(R.id.l_label).text = question.answerList!![0]

        if (question.answerList != null && question.answerList!!.size > 1)
          holder.itemView.findViewById<TextView>(R.id.r_label).text = question.answerList!![1]

        // -1 means no image; any other value is used as a drawable resource id.
        if (question.leftImage != -1) {
          holder.itemView.findViewById<ImageView>(R.id.l_image).setImageDrawable(context.resources.getDrawable(question.leftImage))
          holder.itemView.findViewById<View>(R.id.l_image).visibility = View.VISIBLE
        } else {
          holder.itemView.findViewById<View>(R.id.l_image).visibility = View.GONE
        }

        if (question.rightImage != -1) {
          holder.itemView.findViewById<ImageView>(R.id.r_image).setImageDrawable(context.resources.getDrawable(question.rightImage))
          holder.itemView.findViewById<View>(R.id.r_image).visibility = View.VISIBLE
        } else {
          holder.itemView.findViewById<View>(R.id.r_image).visibility = View.GONE
        }

        // Recomputed on every seekbar bind from the display width, then read later by
        // positionLabel.
        screenWidth = UiUtility.getDisplayPixelWidth(context) - UiUtility.dpToPx(context, 5.0f)
        DP_15 = UiUtility.dpToPx(context, 15f)

        val value: String
        // The start value is the saved answer, else the single-page value (only in single-page
        // view), else the question's default, drawn in grey. For example, with min 1 a saved "7"
        // gives progress 6 and label "7". With none of these, the method returns without giving
        // the label a value.
        if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true)) {
          value = question.yourAnswerText!!.toInt().toString()
          seekBar.progress = (question.yourAnswerText!!.toInt() - min).toInt()
        } else if (isSinglePageView && quiz.singlePageAnswers.containsKey(question.questionID)) {
          val answer = (quiz.singlePageAnswers[question.questionID] as String).toInt()
          value = answer.toString()
          seekBar.progress = (answer - min).toInt()
        } else if (question.mdefault != null && question.mdefault!!.isNotEmpty()) {
          value = question.mdefault.toString()
          seekBar.progress = (question.mdefault!!.toInt() * 1.0f - min).toInt()
          // Default value is shown greyed out until the user picks one
          seekBar.progressDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.gray_holo_light), PorterDuff.Mode.SRC_IN)
        } else {
          return
        }
        // The label text is set now and positioned 200ms later on the seekbar's queue.
        setSeekBarLabel(value, true, seekBar, label)

      }

    } else if (holder is UserTeamDateQuestionHolder) {
      val edtAnswer = holder.itemView.findViewById<EditText>(R.id.edt_answer)
      edtAnswer.visibility = View.VISIBLE
      // A chip's touch listener from an earlier bind is dropped; createChip sets it again.
      edtAnswer.setOnTouchListener(null)

      // TYPE_NULL stops the soft keyboard from editing the field, so its text only comes from this
      // code and the pickers.
      edtAnswer.inputType = InputType.TYPE_NULL or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
      if (question.questionType == Constants.DATE_TYPE) {

        // When ConfigurationCache reports an icon style, the newer calendar icon string is used.
        if (isFontAwsome5) {
          holder.itemView.findViewById<TextAwesome>(R.id.icon).setText(R.string.far_fa_calendar_alt)
        } else {
          holder.itemView.findViewById<TextAwesome>(R.id.icon).setText(R.string.fa_calendar)
        }

        holder.itemView.findViewById<View>(R.id.icon).visibility = View.VISIBLE

        // The saved answer is parsed in the question's own format, and "mm/dd/yyyy" in any case
        // becomes the pattern "MM/dd/yyyy", because lower-case mm means minutes in
        // SimpleDateFormat. The date is then shown month-first or day-first. A parse failure is
        // printed and leaves the field's text unchanged.
        if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true)) {
          try {
            val date = SimpleDateFormat(if (question.dateFormat.equals("mm/dd/yyyy", true)) "MM/dd/yyyy" else question.dateFormat, Locale.ENGLISH).parse(question.yourAnswerText)
            val format = if (question.dateFormat != null && question.dateFormat.equals("mm/dd/yyyy", true)) sdf else dayFirstDateFormat
            edtAnswer.setText(format.format(date!!))
          } catch (e: Exception) {
            e.printStackTrace()
          }
        } else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
          // The single-page value, kept in question.dateFormat, is shown like the saved answer.
          val answer: String = quiz.singlePageAnswers[question.questionID] as String
          val date = SimpleDateFormat(if (question.dateFormat.equals("mm/dd/yyyy", true)) "MM/dd/yyyy" else question.dateFormat, Locale.ENGLISH).parse(answer)
          edtAnswer.setText((if (question.dateFormat.equals("mm/dd/yyyy", true)) sdf else dayFirstDateFormat).format(date!!))
        } else {
          // With no answer, the field is cleared and shows the select-date hint.
          edtAnswer.setText("")
          edtAnswer.setHint(R.string.select_date_str)
        }


        // Resets the look a chip may have left on a reused row: no close icon, no background, full
        // alpha and dark text.
        edtAnswer.isEnabled = true
        edtAnswer.minLines = 1
        edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        edtAnswer.setBackgroundColor(0)
        edtAnswer.alpha = 1f
        edtAnswer.setTextColor(context.resources.getColor(R.color.dark_gray))

        // Tapping the field or its parent both open the date picker.
        holder.itemView.findViewById<View>(R.id.edt_answer_parent).setOnClickListener { showDatePicker(question, edtAnswer) }
        edtAnswer.setOnClickListener { showDatePicker(question, edtAnswer) }

      } else if (question.questionType == Constants.USER_LIST_TYPE) {
        (context as SurveyActivity).colleagueList.clear()
        (context as SurveyActivity).userSelectedAnswer = ""
        // The activity's colleague list and userSelectedAnswer were cleared just above, so they
        // hold only the pick of the user row bound last. A saved answer is used only if it
        // contains a colon. For example, "a:b" gives the chip "b" and adds "a" to colleagueList,
        // and the whole string becomes userSelectedAnswer.
        if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true)
          && question.yourAnswerText.toString().split(":").toTypedArray().size > 1) {
          holder.itemView.findViewById<View>(R.id.right_arrow).visibility = View.VISIBLE
          holder.itemView.findViewById<View>(R.id.icon).visibility = View.VISIBLE
          createChip(question.yourAnswerText.toString().substringAfter(':'), edtAnswer, question)
          (context as SurveyActivity).userSelectedAnswer = question.yourAnswerText.toString()
          (context as SurveyActivity).colleagueList.add(question.yourAnswerText.toString().split(":").toTypedArray()[0])
        } else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
          // The single-page value is split on colons and its second piece becomes the chip. Unlike
          // the saved answer, it does not fill the activity's lists.
          val answerStr: String = quiz.singlePageAnswers[question.questionID] as String
          val bifurcateAns = answerStr.split(":").toTypedArray()
          createChip(bifurcateAns[1], edtAnswer, question)
        } else {
          // No answer: the field is reset to the plain colleague hint on a white background.
          edtAnswer.setText("")
          edtAnswer.setHint(R.string.select_a_colleague)
          edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
          edtAnswer.setBackgroundColor(Color.WHITE)
          edtAnswer.setTextColor(context.resources.getColor(R.color.dark_gray))
          edtAnswer.alpha = 1f
        }

        edtAnswer.minLines = 1
        holder.itemView.findViewById<TextAwesome>(R.id.icon).setText(R.string.fa_user)
        holder.itemView.findViewById<View>(R.id.icon).visibility = View.VISIBLE

        edtAnswer.isEnabled = true
        // The parent and the field get the same kind of listener, built from this adapter, the
        // field, the question and 1, so a tap on either is handled the same way.
        holder.itemView.findViewById<View>(R.id.edt_answer_parent).setOnClickListener(DispatchClickListener2(this, edtAnswer, question, 1))
        edtAnswer.setOnClickListener(DispatchClickListener2(this, edtAnswer, question, 1))
      } else if (question.questionType == Constants.TEAM_LIST_TYPE) {
        (context as SurveyActivity).selectedProjectId.clear()
        (context as SurveyActivity).userSelectedAnswer = ""
        // Same as the user case, but the piece before the first colon goes into selectedProjectId.
        // For example, "a:b" gives the chip "b" and the entry "a".
        if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true)
          && question.yourAnswerText.toString().split(":").toTypedArray().size > 1) {
          createChip(question.yourAnswerText.toString().substringAfter(':'), edtAnswer, question)
          (context as SurveyActivity).userSelectedAnswer = question.yourAnswerText.toString()
          (context as SurveyActivity).selectedProjectId.add(question.yourAnswerText.toString().split(":").toTypedArray()[0])
        } else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
          // The single-page value is wrapped in a one-item list and its first entry is split on
          // colons; the second piece becomes the chip.
          val answerStr = quiz.singlePageAnswers[question.questionID] as String
          val array: ArrayList<String> = ArrayList()
          array.add(answerStr)
          val bifurcateAns = array[0].split(":").toTypedArray()
          createChip(bifurcateAns[1], edtAnswer, question)
        } else {
          edtAnswer.setText("")
          edtAnswer.setHint(R.string.mangoprojects_display_name)
          (context as SurveyActivity).selectedProjectId.clear()
          edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
          edtAnswer.setBackgroundColor(Color.WHITE)
          edtAnswer.setTextColor(context.resources.getColor(R.color.dark_gray))
          edtAnswer.alpha = 1f
        }
        edtAnswer.minLines = 1
        if (isFontAwsome5) {
          holder.itemView.findViewById<TextAwesome>(R.id.icon).setText(R.string.far_fa_users)
        } else {
          holder.itemView.findViewById<TextAwesome>(R.id.icon).setText(R.string.fa_group)
        }
        // Team rows show the arrow on every bind, while user rows show it only when a saved answer
        // is present.
        holder.itemView.findViewById<View>(R.id.right_arrow).visibility = View.VISIBLE
        holder.itemView.findViewById<View>(R.id.icon).visibility = View.VISIBLE

        edtAnswer.isEnabled = true
        holder.itemView.findViewById<View>(R.id.edt_answer_parent).setOnClickListener(DispatchClickListener(this, question, edtAnswer, 1))
        edtAnswer.setOnClickListener(DispatchClickListener(this, question, edtAnswer, 1))
      } else {
        if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty()) {
          edtAnswer.setText(question.yourAnswerText)
        }
        edtAnswer.isEnabled = false
      }

    }

  }

  /**
   * Clears one of the activity's lists and restores the empty field. true means team
   * (selectedProjectId and the team hint), false means user (colleagueList and the colleague
   * hint). The touch listener comes off so the emptied field no longer clears itself on a tap at
   * its right edge.
   */
  fun resetUserTeam(isSingleViewTeam: Boolean, userTeamEditText: EditText) {
    val msg: Int
    if (isSingleViewTeam) {
      (context as SurveyActivity).selectedProjectId.clear()
      msg = R.string.mangoprojects_display_name
    } else {
      (context as SurveyActivity).colleagueList.clear()
      msg = R.string.select_a_colleague
    }
    userTeamEditText.setHint(msg)
    userTeamEditText.setText("")
    userTeamEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    userTeamEditText.setBackgroundColor(Color.TRANSPARENT)
    userTeamEditText.alpha = 1f
    userTeamEditText.setOnTouchListener(null)

  }

  /**
   * Maps each chosen answer text to its index in answerList, stored as a string, and gives the
   * adapter both the positions and the texts. For example, answerList [A, B, C] and chosen [C]
   * give positions ["2"]; a text not in answerList gives "-1".
   */
  private fun setSelectedAnswers(list: ArrayList<String>, question: QuestionsModel, adapter: QuestionsAdapter) {
    val integerList: ArrayList<String> = ArrayList()
    for (i in list.indices) {
      integerList.add("" + question.answerList!!.indexOf(list[i]))
    }

    adapter.setSelectedAnswerPostion(integerList)
    // The adapter receives a new list, not the caller's.
    adapter.setSelectedAnswer(ArrayList(list))
  }

  override fun getItemCount(): Int {
    return dataList.size
  }

  /**
   * Opens a date-only picker that starts at today. If the field already has text, it starts at
   * that date instead, read back with the same display format onBindViewHolder used, and the clear
   * option is shown. Otherwise it starts at the saved or single-page answer, parsed in the
   * question's format. minLength and maxLength, when set, are dates in that format that limit the
   * choice. The result goes to a DateSetListener built from the question, this adapter and the
   * field. Any parse or cast failure is printed, and no picker opens.
   */
  fun showDatePicker(question: QuestionsModel, edtAnswer: EditText) {
    try {
      val simpleDateFormat = SimpleDateFormat(if (question.dateFormat.equals("mm/dd/yyyy", true)) "MM/dd/yyyy" else question.dateFormat, Locale.ENGLISH)
      val builder = SlideDateTimePicker.Builder((context as SurveyActivity).supportFragmentManager)
      val calendar = Calendar.getInstance(TimeZone.getDefault())
      builder.setListener(DateSetListener(question, this, edtAnswer)).setInitialDate(Date(calendar.timeInMillis)).setShowDateOnly(true)
      if (edtAnswer.text.isNotEmpty()) {
        builder.setShowClear(true)
        val date: Date = if (question.dateFormat != null && question.dateFormat.equals("mm/dd/yyyy", true))
          sdf.parse(edtAnswer.text.toString())
        else
          dayFirstDateFormat.parse(edtAnswer.text.toString())
        builder.setInitialDate(date)
      } else if (question.yourAnswerText != null && question.yourAnswerText!!.isNotEmpty() && !question.yourAnswerText.equals("::skipped::", true)) {
        builder.setInitialDate(simpleDateFormat.parse(question.yourAnswerText))
      } else if (quiz.singlePageAnswers.containsKey(question.questionID)) {
        val answer = quiz.singlePageAnswers[question.questionID] as String
        builder.setInitialDate(simpleDateFormat.parse(answer))
      }

      if (question.minLength != null && question.minLength!!.isNotEmpty()) {
        val date = simpleDateFormat.parse(question.minLength)
        // setMinDate takes epoch milliseconds here, while setMaxDate below takes the Date itself.
        builder.setMinDate(date.time)
      }
      if (question.maxLength != null && question.maxLength!!.isNotEmpty()) {
        builder.setMaxDate(simpleDateFormat.parse(question.maxLength))
      }

      builder.build().show()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Places the label under the thumb. When the thumb lies between DP_15 and aa (screenWidth less
   * the label width), x is the thumb centre less a quarter of the label width. A thumb past aa
   * puts the label at aa; otherwise it goes to DP_15. For example, screenWidth 1000, label width
   * 100 and a thumb at 400 to 440 give aa 900, centre 420 and x 395.
   */
  fun positionLabel(seekBar: CustomSeekBar, label: TextView) {
    val thumbBounds: Rect = seekBar.seekBarThumb.bounds

    val aa = screenWidth - label.width
    val xPos = if (thumbBounds.right < aa && thumbBounds.left > DP_15) {
      val a = (thumbBounds.centerX() - label.width / 4).toFloat()
      a.toInt()
    } else {
      if (thumbBounds.right > aa) {
        aa
      } else {
        DP_15
      }
    }

    label.x = xPos.toFloat()
  }

  /**
   * initial is true on bind, where positioning waits 200ms on the seekbar's queue; otherwise the
   * label moves at once.
   */
  fun setSeekBarLabel(label: String, initial: Boolean, seekBar: CustomSeekBar, textView: TextView) {
    textView.text = label
    if (initial)
      seekBar.postDelayed({ positionLabel(seekBar, textView) }, 200)
    else
      positionLabel(seekBar, textView)
  }

  class MultiChoiceQuestionHolder(it: View) : RecyclerView.ViewHolder(it)

  inner class DescriptiveQuestionHolder(it: View) : RecyclerView.ViewHolder(it)

  inner class RatingSeekbarQuestionHolder(it: View) : RecyclerView.ViewHolder(it)

  /**
   * Creating one sets the adapter's isFontAwsome5: any icon style in ConfigurationCache other than
   * -1 selects the newer icon strings.
   */
  inner class UserTeamDateQuestionHolder(it: View) : RecyclerView.ViewHolder(it) {
    init {
      isFontAwsome5 = ConfigurationCache.fontAwesomeIconStyle != -1
    }
  }

  /**
   * Turns the field into a white-on-dark rounded chip with a close icon; a null field or an empty
   * name does nothing. A touch that ends over the end drawable, or within 20px of it, clears the
   * chip, both of the activity's lists, userSelectedAnswer and the question's single-page answer,
   * then restores the hint for the question's type. Every ACTION_UP is consumed, so a tap anywhere
   * on the chip does not reach the field's click listener.
   */
  @SuppressLint("ClickableViewAccessibility")
  fun createChip(name: String?, edtAnswer: EditText?, question: QuestionsModel) {

    if (edtAnswer != null && name != null && name.isNotEmpty()) {
      edtAnswer.setText(name)

      edtAnswer.setTextColor(context.resources.getColor(R.color.white))

      edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_coworker, 0)
      edtAnswer.setBackgroundResource(R.drawable.black_fill_round_rect)
      edtAnswer.alpha = 0.65f
      edtAnswer.hint = ""
      // A tap on the trailing close icon clears the selected chip
      edtAnswer.setOnTouchListener { _, event: MotionEvent ->
        if (event.action == MotionEvent.ACTION_UP) {
          // compoundDrawables[2] is the close icon set above. Its width, plus 20px, measured back
          // from the field's right edge marks the area that clears the chip.
          if (event.rawX >= edtAnswer.right - edtAnswer.compoundDrawables[2].bounds.width() - 20) {
            edtAnswer.setText("")
            (context as SurveyActivity).colleagueList.clear()
            (context as SurveyActivity).selectedProjectId.clear()
            if (quiz.singlePageAnswers.containsKey(question.questionID)) {
              quiz.singlePageAnswers.remove(question.questionID)
            }
            edtAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            edtAnswer.setBackgroundColor(Color.WHITE)
            edtAnswer.setOnTouchListener(null)
            (context as SurveyActivity).userSelectedAnswer = ""
            edtAnswer.setHint(if (question.questionType == Constants.USER_LIST_TYPE) R.string.select_a_colleague else R.string.mangoprojects_display_name)
          }
          true
        } else {
          false
        }
      }
    }
  }

  /**
   * Handles a picked user. A user draws a chip with their name, and null resets the field to the
   * colleague hint. The keyboard is hidden in every case, even when the field is null.
   */
  fun setUser(user: EngageUser?, userTeamEditText: EditText?, userTeamQuestion: QuestionsModel) {
    if (userTeamEditText != null) {
      if (user != null) {
        createChip(user.name, userTeamEditText, userTeamQuestion)
      } else {
        resetUserTeam(false, userTeamEditText)
      }
    }
    Utility.hideKeyboard(context as SurveyActivity)
  }

  /**
   * Team counterpart of setUser. A team draws a chip with its name and null resets the field to
   * the team hint; this path does not hide the keyboard.
   */
  fun setTeam(team: Project?, userTeamEditText: EditText, userTeamQuestion: QuestionsModel) {
    if (team != null) {
      createChip(team.name, userTeamEditText, userTeamQuestion)
    } else {
      resetUserTeam(true, userTeamEditText)
    }
  }

  /**
   * Implemented by the host. The companion helpers forward the tapped field and question here, and
   * the host returns the result through setUser or setTeam with that same field.
   */
  interface QuestionItemClickListener {
    fun projectListItemClick(editText: EditText, question: QuestionsModel)
    fun colleagueItemClick(editText: EditText, question: QuestionsModel)
  }
}
