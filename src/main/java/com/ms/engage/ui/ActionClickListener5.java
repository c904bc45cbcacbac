/*
 * Click listener that picks one of four actions by a mode fixed at construction and runs it
 * against a target passed in as a plain Object. Mode 0 opens an info dialog for
 * EditEucationFragment, 1 clears the domain on LoginView, 2 dismisses an alert on
 * MediaGalleryUploadScreen, and any other mode shows the cc input on ShareScreen. The target is
 * cast only at click time, so a target of the wrong type for its mode fails with
 * ClassCastException on the first click, not when the listener is built.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

public final class ActionClickListener5 implements View.OnClickListener
{
    public final int mode;
    public final Object target;

    public ActionClickListener5(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        EditEucationFragment fragment;
        // The mode holds no other state, so one class can serve several screens.
        switch (mode)
        {
            // Mode 0 shows the current field's info text in an untitled dialog whose OK button
            // uses DismissAlertListener.INSTANCE.
            case 0:
                fragment = (EditEucationFragment) target;
                String tag = EditEucationFragment.TAG;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.customMaterialDialogNoTiitle);
                // The message is read from currentField at click time, so it reflects whichever
                // field is current when the user taps.
                builder.setMessage(fragment.currentField.infoText);
                builder.setPositiveButton(fragment.getString(R.string.ok), DismissAlertListener.INSTANCE);
                AlertDialog dialog = builder.create();
                // The third argument is null here, while other dialogs in this package pass their
                // label, which fits the no-title dialog style chosen above.
                UiUtility.showThemeAlertDialog(dialog, fragment.requireContext(), null);
                break;
            case 1:
                LoginView.clearDomain((LoginView) target, view);
                break;
            case 2:
                MediaGalleryUploadScreen.dismissAlertDialog((MediaGalleryUploadScreen) target, view);
                break;
            default:
                ShareScreen.showCcInput((ShareScreen) target, view);
                break;
        }
    }
}
