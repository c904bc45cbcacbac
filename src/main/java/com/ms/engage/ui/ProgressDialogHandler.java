/*
 * Two static calls show and dismiss progress dialogs keyed by the caller's tag.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and hides the app's progress dialogs. Each dialog is a fragment of its activity under the
 * caller's tag, so dismiss with the same tag closes it, also after the activity was recreated.
 */
public class ProgressDialogHandler {

    public static void show(FragmentActivity activity, String message, boolean indeterminate, boolean cancelable, String tag) {
        // Does nothing for a missing or finishing activity.
        if (activity == null || activity.isFinishing())
            return;
        FragmentManager manager = activity.getSupportFragmentManager();
        // After the state is saved the dialog is not shown at all. A dialog already open under
        // this tag is kept, so showing twice gives one dialog.
        if (manager.isStateSaved() || manager.findFragmentByTag(tag) != null)
            return;
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        // Message and mode travel as arguments, so a recreated fragment builds the same dialog.
        args.putString("message", message);
        args.putBoolean("indeterminate", indeterminate);
        fragment.setArguments(args);
        // Cancelable is set on the fragment, which lets back close the dialog. A touch outside
        // never closes it.
        fragment.setCancelable(cancelable);
        // Committed at once, so a dismiss right after show already finds the fragment.
        manager.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss();
    }

    public static void dismiss(FragmentActivity activity, String tag) {
        if (activity == null)
            return;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Only a ProgressFragment under the tag is closed. Allowing state loss lets it close after
        // the state is saved.
        if (fragment instanceof ProgressFragment)
            ((ProgressFragment) fragment).dismissAllowingStateLoss();
    }

    public static class ProgressFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireContext());
            dialog.setMessage(requireArguments().getString("message"));
            dialog.setIndeterminate(requireArguments().getBoolean("indeterminate"));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
