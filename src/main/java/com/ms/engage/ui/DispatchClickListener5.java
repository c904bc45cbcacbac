/*
 * Click listener that binds two objects and a mode, then runs one of seven actions. The default
 * mode reads a title from a dialog and adds a new to-do, and modes 0 to 5 pass the two bound
 * objects to handlers on adapters, dialogs and screens. The types of primary and secondary depend
 * on the mode, and each is cast only when the click happens.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.model.VaultTabModel;
import com.ms.engage.ui.learns.adapters.TranscriptPeriodAdapter;
import com.ms.engage.ui.vault.VaultFolderAdapter;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

public final class DispatchClickListener5 implements View.OnClickListener
{
    public final int mode;
    /**
     * For the default mode this is the add to-do dialog, and for modes 0 to 5 it is the first
     * argument of the matching handler.
     */
    public final Object primary;
    public final Object secondary;

    public DispatchClickListener5(Object primary, Object secondary, int mode)
    {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            // Mode 6 and any value not named below land here, in the add to-do path.
            default:
                final AppCompatDialog dialog = (AppCompatDialog) primary;
                final BaseActivity activity = (BaseActivity) secondary;

                final int type = UiUtility.COPY_LINK;
                // The title is read from the dialog's editText view, which must exist in the
                // dialog layout.
                final String strTitle = ((EditText) dialog.findViewById(R.id.editText)).getText().toString();

                // The check is only for an empty string, so a title made of spaces still passes.
                if (!strTitle.isEmpty()) {
                    // When the network is not available nothing happens at all: no error is set
                    // and the dialog stays open.
                    if (Utility.isNetworkAvailable(activity)) {
                        ToDoItem itemNew = new ToDoItem(System.currentTimeMillis() + "", strTitle, 0, ToDosCache.newTodoAddPosition == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE, System.currentTimeMillis(), false);
                        // The item is marked as under processing before the request is sent.
                        itemNew.underProcessing = true;

                        // The request needs an EngageBaseActivity, so the secondary object must be
                        // one in this mode.
                        RequestUtility.addToDo(itemNew, (EngageBaseActivity) activity);

                        // The dialog closes only after the request is issued, and it stays open on
                        // an empty title or when offline.
                        dialog.dismiss();
                    }
                } else {
                    ((AppCompatEditText) dialog.findViewById(R.id.editText)).setError(activity.getString(R.string.enter_text_here));
                }
                break;
            case 0:
                ((CompanyPostAdapterNew) primary).openProfile((Feed) secondary);
                break;
            case 1:
                LoginDialog.onSignInClick((View) primary, (LoginDialog) secondary, view);
                break;
            case 2:
                SetPasscodeScreen.onTouchIdEnableClick((Dialog) primary, (SetPasscodeScreen) secondary, view);
                break;
            case 3:
                ShareScreen.applyVisibilitySettings((ShareScreen) primary, (AlertDialog) secondary, view);
                break;
            case 4:
                TranscriptPeriodAdapter.onItemClicked((TranscriptPeriodAdapter.ItemViewHolder) primary, (TranscriptPeriodAdapter) secondary, view);
                break;
            case 5:
                VaultFolderAdapter.onItemClick((VaultFolderAdapter) primary, (VaultTabModel) secondary, view);
                break;
        }
    }
}
