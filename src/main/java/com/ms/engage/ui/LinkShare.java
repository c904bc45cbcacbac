/*
 * Shows one link passed in the "link" intent extra and offers copy, open, email and SMS actions on
 * it. onClick dispatches on the tapped view's id, and for the open action chooses from the text's
 * content between the in-app link handler, an email composer and the dialer. startActivity is
 * overridden so view intents tagged with this app's package as browser application id reach the
 * in-app handler first. Push notifications are registered in onResume and unregistered in onStop.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkShare extends EngageBaseActivity implements IPushNotifier{

    /**
     * Static weak reference, replaced on each onCreate and used as context and click listener.
     */
    private static WeakReference<LinkShare> activityRef;
    private String link = "";
    private TextView linkText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.link_share_layout);

        Toolbar toolbar = findViewById(R.id.headerBar);

        MAToolBar maToolBar = new MAToolBar(activityRef.get(),toolbar);
        String prehtmlText = getString(R.string.str_view_link);
        maToolBar.setActivityName(prehtmlText,activityRef.get(),true);
        
        Bundle extra  = getIntent().getExtras();
       
        if(extra!=null) {
        	// With no extras the text stays empty; with extras lacking "link", getString gives
        	// null and the concatenation yields the text "null".
        	link = link+extra.getString("link");
        }
        
        linkText = findViewById(R.id.link_txt);
        linkText.setText(link);
        
        findViewById(R.id.copy_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.go_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.email_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.sms_btn).setOnClickListener(activityRef.get());
        MAThemeUtil mThemeUtil=MAThemeUtil.INSTANCE;
        findViewById(R.id.copy_btn).setBackgroundTintList(
                mThemeUtil.getLastBtnColorState(ContextCompat.getColor(LinkShare.this, R.color.compose_final_action_color), ContextCompat.getColor(LinkShare.this, R.color.grey)));
        findViewById(R.id.go_btn).setBackgroundTintList(
                mThemeUtil.getLastBtnColorState(ContextCompat.getColor(LinkShare.this, R.color.compose_final_action_color), ContextCompat.getColor(LinkShare.this, R.color.grey)));
        findViewById(R.id.email_btn).setBackgroundTintList(
                mThemeUtil.getLastBtnColorState(ContextCompat.getColor(LinkShare.this, R.color.compose_final_action_color), ContextCompat.getColor(LinkShare.this, R.color.grey)));
        findViewById(R.id.sms_btn).setBackgroundTintList(
                mThemeUtil.getLastBtnColorState(ContextCompat.getColor(LinkShare.this, R.color.compose_final_action_color), ContextCompat.getColor(LinkShare.this, R.color.grey)));

    }
	/**
	 * Incoming pushes cause no action on this screen.
	 */
	public void gotPush(HashMap pushMessage)
	{
		
	}
	public void onClick(View v) {
		 switch (v.getId()) {
         
         case R.id.copy_btn:
        {
        	String tmpLink = linkText.getText().toString();                     
        	// The toast appears only when the copy helper reports success.
        	if(Utility.copytext(tmpLink, activityRef.get()))
			{
				MAToast.makeText(activityRef.get(),getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
			}
 	    }
        	break;
         case R.id.go_btn:
        {
        	String tmpLink = linkText.getText().toString().trim();
        	Log.d("LinkShare", "String - "+tmpLink );
        	if(tmpLink.contains("http")) { 
        		Intent it = new Intent();
            	it.setData(Uri.parse(tmpLink));
            	LinkifyWithMangoApps linkify = new LinkifyWithMangoApps(activityRef.get(), it);
            	// Its result is not checked here, unlike in startActivity.
            	linkify.handleLinkifyText();  
				return;
        	}
        	else if(tmpLink.contains("@")) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tmpLink});
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
	 	    	// This goes through the override below, but SEND is not VIEW, so it passes
	 	    	// straight to the system.
	 	    	startActivity(emailIntent);
	 	    	return;
        	}
        	// The unescaped dot matches any character, so "12345" and "555-1234" both match while
        	// "+1 555" does not.
        	Pattern pattern = Pattern.compile("-?\\d+(.\\d+)?");
        	Matcher matcher = pattern.matcher(tmpLink);
        	if(matcher.matches())
        	{
			   Intent phoneIntent = new Intent(Intent.ACTION_DIAL);//ACTION_DIAL
	    	   phoneIntent.setData( Uri.parse("tel:"+tmpLink));
	    	   startActivity(phoneIntent);
        	}
	 	 
	  }	
        	break;	
         case R.id.email_btn:
        {
      // The visible text, then a blank line, then the app's SMS body name.
      String mailText = linkText.getText().toString()+"\n\n"+Utility.getAppSmsBodyName(activityRef.get());
      Utility.launchEmailComposer(activityRef.get(),mailText);
        }
        	break;	
        case R.id.sms_btn:
        {
        	String mailText = linkText.getText().toString()+"\n\n"+Utility.getAppSmsBodyName(activityRef.get());
        	Utility.sendSMS("", activityRef.get(), mailText);
        }
        	break;
        case R.id.activity_title_logo:
        {
        	// A logo tap only sets the flag and starts nothing.
        	isActivityPerformed = true;
        }
        break;
		 }
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button finishes the activity, and the event is still passed to super.
			isActivityPerformed = true;
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);

	}
	
	
	public void onLowMemory(){
		String TAG = "LinkShare";
		Log.d(TAG, "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d(TAG, "onLowMemory : END");
	}
	
	@Override
	public void startActivity(Intent intent) {
	    boolean launchedInEngage = false;
	    // Only VIEW intents whose browser application id equals this app's package are offered to
	    // the in-app handler.
	    if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
	        String app = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
	        if (TextUtils.equals(getApplicationContext().getPackageName(), app)) {
	        	LinkifyWithMangoApps linkify = new LinkifyWithMangoApps(activityRef.get(), intent);
	        	launchedInEngage = linkify.handleLinkifyText();
	        }
	    }

	    // Falls back to the system when the handler was not tried or returned false.
	    if (!launchedInEngage) {
	        super.startActivity(intent);
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		PushService lPushService = PushService.getPushService();
		// If the push service has not been created, nothing is registered.
		if (lPushService != null)
			lPushService.registerPushNotifier(activityRef.get());

	}


	@Override
	protected void onStop() {
		super.onStop();
		PushService lPushService = PushService.getPushService();
		if (lPushService != null)
			lPushService.unRegisterPushNotifier(activityRef.get());

	}
	
}
