/*
 * Shared click listener that chooses an action by kind: 0 applies a date range filter on a profile
 * screen, 1 handles a media source choice from an upload dialog, and any other kind cancels a
 * toolbar's search view. For kind 1, target is the dialog, secondary is the activity and extra is
 * the project ID.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

public final class ViewActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object secondary;
    public final Object extra;

    public ViewActionClickListener2(Object target, Object secondary, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.secondary = secondary;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ColleagueProfileView.applyDateRangeFilter((ColleagueProfileView) this.target, (View) this.secondary, (DialogInterface) this.extra, v);
                break;
            case 1:
                AppCompatDialog appCompatDialog = (AppCompatDialog) this.target;
                BaseActivity baseActivity = (BaseActivity) this.secondary;
                String str = (String) this.extra;
                int i = UiUtility.COPY_LINK;
                // A null dialog is allowed; it is dismissed only when present.
                if (appCompatDialog != null) {
                    appCompatDialog.dismiss();
                }
                Intent intent = new Intent(baseActivity, MediaGalleryUploadScreen.class);
                // isActivityPerformed is set on the activity for every source choice, including
                // when no new screen is started.
                baseActivity.isActivityPerformed = true;
                // Inside the upload screen itself the action is handled directly instead of starting it again
                boolean z = baseActivity instanceof MediaGalleryUploadScreen;
                MediaGalleryUploadScreen mediaGalleryUploadScreen = z ? (MediaGalleryUploadScreen) baseActivity : null;
                // Each of the four button IDs maps to a direct handler call inside the upload
                // screen or to an intent flag anywhere else; for example, record_video calls
                // handleTakePhotoVideo(false) there and sets isVideo elsewhere, and any other ID
                // adds no flag.
                if (v.getId() == R.id.choose_from_gallery) {
                    if (z) {
                        mediaGalleryUploadScreen.handlePickFromGallery();
                    } else {
                        intent.putExtra("isGallery", true);
                    }
                } else if (v.getId() == R.id.capture_picture) {
                    if (z) {
                        mediaGalleryUploadScreen.handleTakePhotoVideo(true);
                    } else {
                        intent.putExtra("isCamera", true);
                    }
                } else if (v.getId() == R.id.record_video) {
                    if (z) {
                        mediaGalleryUploadScreen.handleTakePhotoVideo(false);
                    } else {
                        intent.putExtra("isVideo", true);
                    }
                } else if (v.getId() == R.id.record_audio) {
                    if (z) {
                        mediaGalleryUploadScreen.handleRecordAudio();
                    } else {
                        intent.putExtra("isRecordAudio", true);
                    }
                }
                // projectID is always put on the intent, but the intent is started only when the
                // activity is not the upload screen.
                intent.putExtra("projectID", str);
                if (!z) {
                    baseActivity.startActivity(intent);
                    break;
                }
                break;

            default:
                ((MAToolBar) this.target).cancelSearchView();
                break;
        }
    }
}
