/*
 * Dialog button listener that dismisses the dialog, shared as a single instance.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class SmsDismissListener implements DialogInterface.OnClickListener
{
    public static final SmsDismissListener INSTANCE = new SmsDismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }

    /**
     * The constructor is private, so INSTANCE is the only object of this class.
     */
    private SmsDismissListener()
    {
    }
}
