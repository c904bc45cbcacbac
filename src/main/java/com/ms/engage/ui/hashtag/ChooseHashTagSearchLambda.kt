package com.ms.engage.ui.hashtag

/** Asks the server for hashtags matching the text when the loaded list has too few of them. */
class ChooseHashTagSearchLambda(private val fragment: ChooseHashTagFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        val activity = fragment.activity ?: return
        (activity as? HeaderBarInterface)?.getMAHeaderBar()?.showProgressLoaderInUI()
        fragment.model.searchHashTag(text, activity)
    }
}
