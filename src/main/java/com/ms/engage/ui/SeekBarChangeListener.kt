package com.ms.engage.ui

import android.widget.SeekBar
import android.widget.TextView
import com.ms.engage.model.QuestionsModel
import com.ms.engage.widget.CustomSeekBar

/**
 * A drag on a slider question of the single-page survey: the value is minLength (0 when there
 * is none) plus the progress; it clears the grey default tint, moves the label and is kept as the
 * answer.
 */
class SeekBarChangeListener(
    private val seekBar: CustomSeekBar,
    private val question: QuestionsModel,
    private val adapter: QuestionInSingleViewAdapter,
    private val label: TextView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        seekBar.progressDrawable.clearColorFilter()
        val value = ((if (question.minLength.isNullOrEmpty()) 0f else question.minLength.toFloat()) + progress).toInt().toString()
        adapter.setSeekBarLabel(value, false, seekBar, label)
        if (adapter.isSinglePageView)
            adapter.quiz.singlePageAnswers[question.questionID] = value
    }

    override fun onStartTrackingTouch(bar: SeekBar) {}

    override fun onStopTrackingTouch(bar: SeekBar) {}
}
