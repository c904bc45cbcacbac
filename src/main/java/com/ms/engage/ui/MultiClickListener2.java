/*
 * Routes a view click by type to one of five screens' handlers, casting target to that screen.
 * Type 1 differs: it builds and shows an info dialog itself.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

public final class MultiClickListener2 implements View.OnClickListener {
    public final Object target;
    public final int type;

    public MultiClickListener2(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                BlogSettingFragment.onTimeClick((BlogSettingFragment) this.target, view);
                return;
            case 1:
                EditExperienceFragment editExperienceFragment = (EditExperienceFragment) this.target;
                String str = EditExperienceFragment.TAG;
                // Type 1: the dialog shows the current key value's info text with a single OK
                // button and is shown through UiUtility with the fragment's context.
                AlertDialog.Builder builder = new AlertDialog.Builder(editExperienceFragment.getContext(), R.style.customMaterialDialogNoTiitle);
                builder.setMessage(editExperienceFragment.currentKeyValue.infoText);
                builder.setPositiveButton(editExperienceFragment.getString(R.string.ok), EditExperienceDismissListener.INSTANCE);
                // requireContext throws IllegalStateException if the fragment is not attached at
                // click time.
                UiUtility.showThemeAlertDialog(builder.create(), editExperienceFragment.requireContext(), null);
                return;
            case 2:
                FeedDetailsView.onActionClick((FeedDetailsView) this.target, view);
                return;
            case 3:
                ((NewReaderPostDetailActivity) this.target).onClick(view);
                return;
            default:
                // Any type other than 0 to 3 lands here.
                PageDetailActivity.onPageActionClick((PageDetailActivity) this.target, view);
                return;
        }
    }
}
