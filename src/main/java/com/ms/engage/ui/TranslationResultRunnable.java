/*
 * Applies a finished translation to a feed's details screen. Because it touches views, Android
 * requires it to run on the UI thread. It marks the feed as showing its translation and stores the
 * translated text with each newline turned into <br>. It then relabels the toggle to the
 * see-original string, hides the progress indicator and renders the stored text into the feed text
 * view.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.R;

class TranslationResultRunnable implements Runnable {
    final FeedDetailsView.TranslationCallback holder;
    final TranslateTextResult result;

    TranslationResultRunnable(FeedDetailsView.TranslationCallback holder, TranslateTextResult translateTextResult) {
        this.holder = holder;
        this.result = translateTextResult;
    }

    @Override
    public void run() {
        holder.detailsView.feed.isShowingTranslatedlText = true;
        holder.detailsView.feed.feedTranslatedText = result.getTranslatedText().replaceAll("\n", "<br>");
        ((TextView) holder.detailsView.headerView.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
        holder.actionView.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
        holder.detailsView.showFeedText(holder.detailsView.feed.feedTranslatedText, (TextView) holder.detailsView.headerView.findViewById(R.id.feed_txt));

    }
}
