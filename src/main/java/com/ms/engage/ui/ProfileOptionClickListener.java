/*
 * Handles a choice of address in the profile menu dialog: it opens a map through
 * ColleagueProfileView.openMapForAddress and then closes the dialog. The chosen index is passed on
 * unchanged, and the header is R.string.dashboard_title for index 1 and R.string.hdr_work for
 * every other index.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

public final class ProfileOptionClickListener implements DialogInterface.OnClickListener {
    public final ColleagueProfileView.MenuItemClickListener owner;

    @Override
    public final void onClick(DialogInterface di, int which) {
        ColleagueProfileView.MenuItemClickListener menu = owner;
        String header = menu.profileView.getString(R.string.hdr_work);
        if (which == 1)
            header = menu.profileView.getString(R.string.dashboard_title);
        ColleagueProfileView.openMapForAddress(menu.profileView, which, header);
        di.dismiss();
    }

    public ProfileOptionClickListener(ColleagueProfileView.MenuItemClickListener menuItemListener) {
        this.owner = menuItemListener;
    }
}
