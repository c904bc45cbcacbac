/*
 * Routes a view click to one of several screens by a type code fixed at construction. The target
 * is cast to the class that code selects, and the click is handed to that class's handler. Codes 0
 * to 6 each pick a fixed class. Any other value falls to the share-screen dialog. The code and the
 * target must match, because a wrong pairing only fails with a ClassCastException when the view is
 * clicked.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import com.ms.engage.service.AudioExoService;

public final class ActivityClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ActivityClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ActivitiesFragment activitiesFragment = (ActivitiesFragment) this.target;
                activitiesFragment.showMoreOptionsPopUp(view);
                break;
            case 1:
                // The audio service is stopped first and the bottom player view is cleared after
                // it.
                BaseActivity baseActivity = (BaseActivity) this.target;
                baseActivity.stopService(new Intent(baseActivity, AudioExoService.class));
                baseActivity.cleanPlayerBottom();
                break;
            case 2:
                BlogSettingFragment.onColorClick((BlogSettingFragment) this.target, view);
                break;
            case 3:
                FeedDetailsView.handleViewClick((FeedDetailsView) this.target, view);
                break;
            case 4:
                MFAChangePassword.handleChangeClick((MFAChangePassword) this.target, view);
                break;
            case 5:
                NewReaderPostDetailActivity.onPostViewClick((NewReaderPostDetailActivity) this.target, view);
                break;
            case 6:
                SetPasscodeScreen.onKeypadDigit((SetPasscodeScreen) this.target, view);
                break;
            // Every code outside 0 to 6 lands here, so a mistyped code opens the give-to dialog
            // instead of failing.
            default:
                ShareScreen.showGiveToDialog((ShareScreen) this.target, view);
                break;
        }
    }
}
