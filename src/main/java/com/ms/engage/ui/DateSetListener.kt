package com.ms.engage.ui

import android.widget.EditText
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.model.QuestionsModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The date picked for a date question of the single-page survey: shown in the field in the
 * adapter's display format, kept as the answer in the question's own date format.
 */
class DateSetListener(
    private val question: QuestionsModel,
    private val adapter: QuestionInSingleViewAdapter,
    private val edtAnswer: EditText
) : SlideDateTimeListener() {

    override fun onDateTimeSet(date: Date) {
        val display = if (question.dateFormat.equals("mm/dd/yyyy", true)) adapter.sdf else adapter.dayFirstDateFormat
        edtAnswer.setText(display.format(date))
        if (adapter.isSinglePageView)
            adapter.quiz.singlePageAnswers[question.questionID] = SimpleDateFormat(if (question.dateFormat.equals("mm/dd/yyyy", true)) "MM/dd/yyyy" else question.dateFormat, Locale.ENGLISH).format(date)
    }

    override fun onDateTimeClear() {
        edtAnswer.setText("")
        adapter.quiz.singlePageAnswers.remove(question.questionID)
    }
}
