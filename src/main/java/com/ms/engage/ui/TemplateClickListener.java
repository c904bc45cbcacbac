/*
 * Runs one of four actions chosen by actionType, with first and second holding different classes
 * for each. Type 0 takes a NotesDetailsViewKt and an AppCompatDialog, 1 a SetPasscodeScreen and a
 * Dialog, and 2 a LearnModel and a CourseCatalogAdapter. Any other type runs the
 * PostTemplateAdapter's click callback with the AlertPostTemplate in second. Each branch casts, so
 * a mismatch throws ClassCastException at click time.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.LearnModel;
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter;
import com.ms.engage.ui.post.PostTemplateAdapter;
import com.ms.engage.utils.KUtility;

public final class TemplateClickListener implements View.OnClickListener {
    public final int actionType;
    public final Object first;
    public final Object second;

    public TemplateClickListener(Object owner, Object findPostsFragment, int actionType) {
        this.actionType = actionType;
        this.first = owner;
        this.second = findPostsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionType;
        if (i == 0) {
            NotesDetailsViewKt.onDialogActionClick((NotesDetailsViewKt) this.first, (AppCompatDialog) this.second, view);
        } else if (i == 1) {
            SetPasscodeScreen.onTouchIdLaterClick((SetPasscodeScreen) this.first, (Dialog) this.second, view);
        } else if (i != 2) {
            ((PostTemplateAdapter) this.first).getOnClick().invoke((AlertPostTemplate) this.second);
        } else {
            // Opens the course detail with the adapter's context and both trailing flags false.
            KUtility.INSTANCE.openCourseDetail((LearnModel) this.first, ((CourseCatalogAdapter) this.second).getContext(), false, false);
        }
    }
}
