/*
 * When the activity's filter popup is dismissed, it dismisses that popup and sets the activity's
 * filterPopup field to null; a null field is left alone.
 */
package com.ms.engage.ui.feed.questions;

import android.widget.PopupWindow;

public final class PopupDismissListener implements android.widget.PopupWindow.OnDismissListener {
    public final QuestionsActivity activity;

    public PopupDismissListener(QuestionsActivity questionsActivity) {
        activity = questionsActivity;
    }

    @Override
    public final void onDismiss() {
        PopupWindow popupWindow = activity.filterPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
            activity.filterPopup = null;
        }
    }
}
