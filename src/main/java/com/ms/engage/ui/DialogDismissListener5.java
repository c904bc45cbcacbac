/*
 * Dialog button listener that dismisses its dialog, with two shared instances for kinds 0 and 1.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DialogDismissListener5 implements DialogInterface.OnClickListener {
	public static final DialogDismissListener5 CLOSE_LISTENER;
	public static final DialogDismissListener5 TEAM_LISTENER;
	public final int kind;

	static {
		CLOSE_LISTENER = new DialogDismissListener5(0);
		TEAM_LISTENER = new DialogDismissListener5(1);
	}

	public DialogDismissListener5(int i) {
		kind = i;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Kind 1 and every other kind take the same path, so either shared instance just dismisses
		// the dialog.
		switch (kind) {
			case 1:
				dialog.dismiss();
				return;
			default:
				dialog.dismiss();
				return;
		}
	}
}
