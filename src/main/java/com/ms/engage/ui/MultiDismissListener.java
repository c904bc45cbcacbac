/*
 * Dialog dismiss listener whose type code picks the receiver: 0 sends the dismiss to the share
 * screen's hashtag chooser handler, any other value to the vault fragment's selection reset, and
 * target must be of the matching class.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.ui.vault.BaseVaultFragment;

public final class MultiDismissListener implements DialogInterface.OnDismissListener {

    public final int type;
    public final Object target;

    public MultiDismissListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type){
            case 0:
                ShareScreen.onHashTagChooserDismiss((ShareScreen) this.target, dialogInterface);
                return;
            default:
                BaseVaultFragment.resetSelectedPosition((BaseVaultFragment) this.target, dialogInterface);
        }
    }
}
