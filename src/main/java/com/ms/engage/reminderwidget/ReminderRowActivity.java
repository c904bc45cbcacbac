/*
 * Shows one reminder after it is opened from its notification, in a transparent, untitled window.
 * A reminder with no link is shown as a themed dialog holding its short note. A reminder with a
 * link is handed to the app's link handler, and the activity finishes at once.
 */
package com.ms.engage.reminderwidget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.menudrawer.ColorDrawable;

import java.lang.ref.WeakReference;

public class ReminderRowActivity extends EngageBaseActivity{
	/**
	 * Weak so that this static field does not keep a finished activity in memory; it is reset to
	 * the newest instance on each create.
	 */
	public static WeakReference<ReminderRowActivity> _instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		// Clear background so only the dialog appears over whatever screen lies beneath.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		String mlink = getIntent().getStringExtra("com.ms.engage.REMINDER_MLINK");
		String sourceid = getIntent().getStringExtra("com.ms.engage.REMINDER_SOURCEID");
		String source = getIntent().getStringExtra("com.ms.engage.REMINDER_SOURCE");
		String shortNote = getIntent().getStringExtra("com.ms.engage.REMINDER_SHORT_NOTE");
		String reminderSourceFeedID = getIntent().getStringExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID");

		Log.d("ReminderWidget", "ReminderRowActivity---mlink::"+mlink+"::"+sourceid+"::"+source+"::"+reminderSourceFeedID);

		// A missing or empty link means there is nothing to open, so the short note is shown in a
		// dialog instead.
		if(mlink == null || TextUtils.isEmpty(mlink)) {
			final AlertDialog alertDialogquestion = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle)
					.setTitle(String.format(getString(R.string.reminder_list_title), KUtility.INSTANCE.getAppName(_instance.get())))
					.setMessage(shortNote)
					.setPositiveButton(android.R.string.ok, new ReminderRowClickListener(this))
					.setCancelable(true)
					.setOnCancelListener(new ReminderRowCancelListener(this))
					.create();
			UiUtility.showThemeAlertDialog(alertDialogquestion, _instance.get(), String.format(getString(R.string.reminder_list_title), KUtility.INSTANCE.getAppName(_instance.get())));
			// Tapping outside, like pressing back, cancels the dialog and goes to the cancel
			// listener.
			alertDialogquestion.setCanceledOnTouchOutside(true);
		}
		else {
			// Whitespace is trimmed so stray spaces do not end up in the parsed URI.
			Intent feed_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mlink.trim()));
			new LinkifyWithMangoApps(this, feed_intent).handleLinkifyText();
			// Finishes at once because in this branch the activity shows nothing of its own.
			finish();
		}
	}
}
