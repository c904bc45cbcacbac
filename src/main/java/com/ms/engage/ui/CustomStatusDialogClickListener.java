/*
 * Dialog button handler that closes the dialog and then tells the custom status list adapter to
 * redraw all rows, whichever button index was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class CustomStatusDialogClickListener implements DialogInterface.OnClickListener {
    final CustomStatusListAdapter adapter;

    CustomStatusDialogClickListener(CustomStatusListAdapter listAdapter) {
        adapter = listAdapter;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        adapter.notifyDataSetChanged();
    }
}
