/*
 * One click listener shared by three screens, with actionType choosing which handler runs and how
 * target and payload are cast. Types 0 and 1 pass straight through to a feed media handler and a
 * share-screen gallery handler; any other value opens a wiki viewer's profile.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Engage;
import com.ms.engage.model.WikiViewer;

import java.util.Objects;

public final class ActionClickListener4 implements View.OnClickListener {
    public final int actionType;

    public final Object target;
    public final Object payload;

    public ActionClickListener4(Object obj, Object obj2, int actionType) {
        this.actionType = actionType;
        this.target = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.actionType;
        Object target = this.target;
        Object payload = this.payload;
        // target and payload must match the types expected by the chosen case, or the casts throw
        // ClassCastException on the click.
        switch(actionType) {
            case 0:
                FeedsListRecyclerAdapter
                        .onMediaItemClick((FeedsListRecyclerAdapter) target, (FeedsListRecyclerAdapter.FeedBasicHolder) payload, view);
                break;
            case 1:
                ShareScreen.onGalleryItemClick((ShareScreen) target, (CustomGalleryItem) payload, view);
                break;
            default:
                WikiViewerAdapter adapter = (WikiViewerAdapter) target;
                WikiViewer wikiViewer = (WikiViewer) payload;
                Objects.requireNonNull(adapter);
                String userID = wikiViewer.userID;
                Intent mIntent = null;
                // The signed-in user's own ID (compared case-insensitively) opens the self
                // profile; another user's profile opens only for non-guest users, so a guest
                // tapping someone else gets no screen.
                if (userID.equalsIgnoreCase(Engage.felixId)) {
                    mIntent = new Intent(adapter.context, SelfProfileView.class);
                } else if (!Engage.isGuestUser) {
                    mIntent = new Intent(adapter.context, ColleagueProfileView.class);
                }
                if (mIntent != null) {
                    mIntent.putExtra("felixId", userID);
                    mIntent.putExtra("currentTabNumber", 1);
                    // The flag on the base activity is set before startActivity so that activity
                    // can tell the navigation came from inside the app.
                    BaseActivity.baseIntsance.get().isActivityPerformed = true;
                    adapter.context.startActivity(mIntent);
                }
                break;
        }
    }
}
