/*
 * Routes a dialog button click to one of three handlers chosen by type, casting target to the
 * class that handler needs.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogClickListener4(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                // Type 0: target is a ColleagueProfileView.MenuItemClickListener; the clicked
                // index is passed to callColleague, and the dialog closes afterwards.
                ColleagueProfileView.callColleague(((ColleagueProfileView.MenuItemClickListener) this.target).outer, i);
                dialogInterface.dismiss();
                return;
            case 1:
                EngageBaseActivity engageBaseActivity = (EngageBaseActivity) this.target;
                int i2 = EngageBaseActivity.DEFAULT_INDEX;
                engageBaseActivity.startAppUpgrade();
                dialogInterface.dismiss();
                return;
            default:
                // Any type other than 0 or 1 comes here; the dialog is not dismissed here but
                // passed to saveAnswersAndClose with the clicked index.
                SurveyActivity.saveAnswersAndClose((SurveyActivity) this.target, dialogInterface, i);
                return;
        }
    }
}
