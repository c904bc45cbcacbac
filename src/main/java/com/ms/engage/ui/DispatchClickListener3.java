/*
 * Routes a tap to one of seven screen actions chosen by actionType, passing the tapped view along
 * where the target method takes it. The target is stored untyped and cast in each branch, so its
 * class must match the type: 0 a Dialog, 1 an IdeaListView, 2 a LoginView, 3 a MAComposeScreen, 4
 * a NewReaderPostDetailActivity, 5 a ProjectBaseActivity.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

public final class DispatchClickListener3 implements View.OnClickListener {
    public final int actionType;
    public final Object target;


    public DispatchClickListener3(Object owner, int actionType) {
        this.actionType = actionType;
        this.target = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0:
                ((Dialog) target).dismiss();
                break;

            case 1:
                ((IdeaListView) target).headerBar.activateSearch();
                break;

            case 2:
                LoginView.onViewClicked((LoginView) target, view);
                break;

            case 3:
                MAComposeScreen.onViewClicked((MAComposeScreen) target, view);
                break;

            case 4:
                NewReaderPostDetailActivity.showReviewFragment((NewReaderPostDetailActivity) target, view);
                break;

            case 5:
                ProjectBaseActivity.onViewClicked((ProjectBaseActivity) target, view);
                break;

            // Every type above 5 lands here, so target must be a SpecialEffectPreviewActivity.
            default:
                SpecialEffectPreviewActivity.finishWithResult((SpecialEffectPreviewActivity) target, view);
        }
    }
}
