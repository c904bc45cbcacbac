/*
 * Routes a click to one of five unrelated handlers. The type chosen at construction picks the
 * handler. The two untyped objects are cast to whatever that handler expects, such as an activity
 * with a session or an adapter with an item.
 */
package com.ms.engage.ui.learns;

import android.view.View;

import com.ms.engage.model.ILTSessionModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.MyStaffLearningModel;
import com.ms.engage.model.VaultModel;
import com.ms.engage.ui.learns.adapters.MyStaffLearningAdapter;
import com.ms.engage.ui.mediagallery.search.MediaSearchAdapter;
import com.ms.engage.ui.story.ShareStoryAdapter;
import com.ms.engage.ui.vault.VaultAdapter;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public final class LearnsViewClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    /**
     * Callers must pair each type with matching objects, because a mismatch only surfaces as a
     * ClassCastException when the view is clicked.
     */
    public LearnsViewClickListener(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    // The type selects which handler receives the click.
    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((CourseDetailsActivity) this.first).onSessionDetailsClicked((ILTSessionModel) this.second, view);
                return;
            case 1:
                MyStaffLearningAdapter.openProfile((MyStaffLearningModel) this.first, (MyStaffLearningAdapter) this.second, view);
                return;
            case 2:
                ((MediaSearchAdapter) this.first).openMediaItem((MediaGalleryItem) this.second, view);
                return;
            case 3:
                // Only the first string in the list is opened as a GIF, so an empty list throws
                // IndexOutOfBoundsException on click.
                Utility.openGIFView(((ShareStoryAdapter) this.first).getContext(), (String) ((ArrayList) this.second).get(0));
                return;
            // Any type outside 0 to 3 lands here, so an unexpected type is handled as a vault item
            // click.
            default:
                ((VaultAdapter) this.first).onItemClick((VaultModel) this.second, view);
                return;
        }
    }
}
