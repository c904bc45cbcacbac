/*
 * Click handler that opens an attachment's URL in BaseWebView. When Utility.canShowImage refuses,
 * it shows an alert instead, and a FeedDetailsView in read-only DM mode ignores the click. Before
 * launching, the host activity is flagged as having performed an action, and a
 * ColleagueProfileView also refreshes its wall tab.
 */
package com.ms.engage.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;

class AttachmentDownloadClickListener implements View.OnClickListener {
	final Activity activity;
	final Attachment attachment;

	AttachmentDownloadClickListener(Activity activity, Attachment attachment) {
		this.activity = activity;
		this.attachment = attachment;
	}
	@Override
	public void onClick(View v) {

		if(!Utility.canShowImage(activity))
		{
			UiUtility.showAlertDialog(activity, activity.getString(R.string.str_not_logged_into_box), activity.getString(R.string.str_not_configured));
		}
		else
		{

			// The read-only check runs only after canShowImage passes, so a read-only view can
			// still show the alert.
			if (activity instanceof FeedDetailsView && ((FeedDetailsView)activity).isReadOnlyDMView) {
				return;
			}
			Log.d(" ", " URL to Download " + attachment.url);
			Intent intent = new Intent(activity,BaseWebView.class);
			intent.putExtra("url",attachment.url);

			if(activity instanceof ColleagueProfileView)
			{
				((ColleagueProfileView)activity).isActivityPerformed	= true;
				((ColleagueProfileView)activity).updateWallTabDetails();
			} else if(activity instanceof BaseActivity)
				((BaseActivity)activity).isActivityPerformed	= true;

            if (activity instanceof ProjectWallScreen) {
                ((ProjectWallScreen) activity).makeActivityPerfromed();
            }

			// Only ColleagueProfileView launches for a result, with request code 13; other hosts
			// start the web view with a plain startActivity.
			if(activity instanceof ColleagueProfileView)
				activity.startActivityForResult(intent, 13);
			else
				activity.startActivity(intent);
		}
	}
};
