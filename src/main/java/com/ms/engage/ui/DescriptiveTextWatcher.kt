package com.ms.engage.ui

import android.text.Editable
import android.text.TextWatcher
import com.ms.engage.model.QuestionsModel

/** Keeps the typed answer of a descriptive question of the single-page survey; an empty field drops it. */
class DescriptiveTextWatcher(
    private val adapter: QuestionInSingleViewAdapter,
    private val question: QuestionsModel
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (!adapter.isSinglePageView) return
        if (s.isEmpty()) adapter.quiz.singlePageAnswers.remove(question.questionID)
        else adapter.quiz.singlePageAnswers[question.questionID] = s.toString()
    }
}
