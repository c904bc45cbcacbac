package com.ms.engage.ui

import android.view.View
import android.widget.TextView
import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.R

// Shows the translated post title and switches the translation action to "see original".
class TranslationApplyRunnable(val activity: NewReaderPostDetailActivity, val translationResult: TranslateTextResult, val rootView: View) : Runnable {
    override fun run() {
        activity.mPost.isShowingTranslatedlText = true
        // The translated text is stored on the post before headerBarName reads it back below.
        activity.mPost.postTitleTranslatedText = translationResult.translatedText
        // The !! throws NullPointerException if either view is absent from the layout.
        activity.findViewById<TextView>(R.id.translation_txt)!!.setText(R.string.str_see_original)
        rootView.findViewById<View>(R.id.translation_action_progress)!!.visibility = View.GONE
        activity.headerBarName = activity.mPost.postTitleTranslatedText
        activity.updateTitle()
    }
}
