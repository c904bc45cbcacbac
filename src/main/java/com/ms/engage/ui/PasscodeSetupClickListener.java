/*
 * Opens SetPasscodeScreen from a TouchIDFragment dialog with extraInfo 2, then closes the dialog.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class PasscodeSetupClickListener implements View.OnClickListener {
    final TouchIDFragment fragment;
    final Dialog dialog;

    PasscodeSetupClickListener(TouchIDFragment fragment,Dialog dialog){
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getParentActivity(), SetPasscodeScreen.class);
        fragment.getParentActivity().isActivityPerformed = true;
        intent.putExtra("extraInfo", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting the screen from the fragment with request code 200 sends the result to the
        // fragment's onActivityResult. isActivityPerformed was set on the parent activity just
        // before.
        fragment.startActivityForResult(intent, 200);
        dialog.dismiss();
    }
}
