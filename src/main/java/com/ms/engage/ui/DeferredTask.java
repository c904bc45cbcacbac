/*
 * Runnable that postpones one action chosen by an integer type. It casts its untyped target to the
 * class that type needs, so a mismatched target throws ClassCastException when the task runs. Type
 * 0 re-enables pull-to-refresh for a media gallery scroll listener's fragment, and type 4 loads
 * the profile image database into ImageProcessor.imageCache. The other types call a static method
 * on the target's screen class, and any type outside 0 to 5 goes to ProjectSummaryScreen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.profileImageDownloader.ProfileImageDB;
import com.ms.engage.profileImageDownloader.ProfileImageDBManager;

import java.util.Objects;

public final class DeferredTask implements Runnable {
    public final int type;
    public final Object target;

    public DeferredTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    // Runs the action selected by type on the target object
    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((MediaGalleryScrollListener) this.target).fragment.swipeRefreshLayout.setEnabled(true);
                return;
            case 1:
                AdvancedTaskDetails.attachDismissListener((AdvancedTaskDetails) this.target);
                return;
            case 2:
                CameraXActivity.runDeferredAction((CameraXActivity) this.target);
                return;
            case 3:
                IdeaDetailView.scrollToAttachments((IdeaDetailView) this.target);
                return;
            case 4:
                Activity loginView = (LoginView) this.target;
                Objects.requireNonNull(loginView);
                SQLiteDatabase sQLiteDatabase = null;
                // The cache is replaced by whatever loadToCache returns. If that call throws an
                // Exception, the cache keeps its previous value, and the database is closed on
                // every path.
                try {
                    Log.d("", "----------- Loading image db -------------");
                    sQLiteDatabase = new ProfileImageDBManager(loginView.getApplicationContext()).getReadableDatabase();
                    ImageProcessor.imageCache = ProfileImageDB.loadToCache(sQLiteDatabase, loginView.getApplicationContext());
                    Log.d("", "----------- ImageProcessor.imageCache -------------");
                    Log.d("", ImageProcessor.imageCache + "");
                    if (sQLiteDatabase != null) {
                        sQLiteDatabase.close();
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    if (sQLiteDatabase != null) {
                        sQLiteDatabase.close();
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    if (sQLiteDatabase != null) {
                        sQLiteDatabase.close();
                    }
                    throw th;
                }
            case 5:
                OKTAVerification.runDeferredAction((OKTAVerification) this.target);
                return;
            default:
                ProjectSummaryScreen.runDeferredAction((ProjectSummaryScreen) this.target);
                return;
        }
    }
}
