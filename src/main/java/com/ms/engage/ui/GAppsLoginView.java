/*
 * Lets the user pick one of three single sign-on modes, enter a domain, and hand off to a web
 * login screen. Tapping a mode in the initial button group fades that button out, then fades in
 * the shared domain-entry layout. The bottom switch buttons change mode later and fade the whole
 * root in as well. Each mode switch updates loginMode, the toolbar title and the hint only when
 * its animation ends. The login button validates the domain and starts the matching web view for a
 * result; a successful result is passed back to the caller with the mode attached, and this screen
 * closes.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class GAppsLoginView extends BaseActivity implements View.OnClickListener{

	// 1 = G Apps, 2 = ADFS, 3 = SAML
	private byte loginMode;
	/**
	 * Domain passed in by the caller under "DomainURL"; when non-blank it takes priority over the
	 * saved Engage domain for prefilling the field.
	 */
	private String domainUrl;
	private MAToolBar toolBar;
	private CustomClearEditText domainEdit;
    /**
     * Static weak handle to the current instance, reset in each onCreate; listeners and new
     * intents in this class take their context from it.
     */
    private static WeakReference<GAppsLoginView> activityRef;
	private TextView hintView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GAppsLoginView", "onCreate() - begin");
		activityRef = new WeakReference<>(this);
        setContentView(R.layout.gapps_login_layout);

        // configure the new toolbar in this activity
        Toolbar toolbarT = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(), toolbarT);

        if(getIntent() != null){
        	// Mode defaults to 1 when the caller sends no "from" byte; onActivityResult sends the
        	// current mode back under the same key.
        	loginMode = getIntent().getByteExtra("from", (byte) 1);
			domainUrl = getIntent().getStringExtra("DomainURL");
        }

		toolBar.setActivityName(getResources().getString(R.string.sign_in_sso),activityRef.get(),true);

        Button loginBtn = findViewById(R.id.login_gapps_btn);

        findViewById(R.id.gapp_login_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.adfs_login_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.adfs_login_btn_bottom).setOnClickListener(activityRef.get());
        findViewById(R.id.gapp_login_btn_bottom).setOnClickListener(activityRef.get());
        
        findViewById(R.id.saml_providers_view).setOnClickListener(activityRef.get());
        findViewById(R.id.saml_login_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.saml_login_btn_bottom).setOnClickListener(activityRef.get());

        loginBtn.setOnClickListener(activityRef.get());
         
        domainEdit  = findViewById(R.id.domainid_edit);
        // Runs after loginMode is read from the intent, so the first hint matches the requested
        // mode.
        updateHintText();
        
        // Prefill order: a non-blank caller URL wins; otherwise domain and url are joined with a
        // dot, e.g. "acme" and "example.com" give "acme.example.com"; if either is null or empty
        // the field is left unchanged.
        if(domainUrl != null && domainUrl.trim().length() > 0){
        	domainEdit.setText(domainUrl);
        }else if (Engage.domain != null && Engage.url != null && Engage.domain.length() > 0 && Engage.url.length() > 0) {
        	String url = Engage.domain+"."+Engage.url;
        	domainEdit.setText(url);
        }
        
        Log.d("GAppsLoginView", "onCreate() - end");
	}
	
	
	/**
	 * Fills the hint by formatting sso_hint with a mode label and the app name; mode 2 picks the
	 * ADFS label, 3 the SAML label, and 1 or any other value the G Apps label.
	 */
	private void updateHintText(){
		hintView=  findViewById(R.id.hint);
		String hintStr = getString(R.string.sso_hint);
		
        String startStr = getString(R.string.gapp_str);
        if (loginMode == 2) {
        	startStr = getString(R.string.adfs_str);
		}else if (loginMode == 3) {
			startStr = getString(R.string.saml_login_str);
		}
        String formattedStr = String.format(hintStr, startStr, getString(R.string.app_name));
        hintView.setText(formattedStr);
	}

	/**
	 * Fades the shared login layout in over 300 ms and switches to mode 2 only when that fade
	 * ends; when fadeIn is true the whole root also fades in.
	 */
	private void showAdfsLogin(boolean fadeIn){
		
		if (fadeIn) {
			fadeInRootLayout();
		}
		
		Animation crossfade = new AlphaAnimation(0, 1);
		crossfade.setInterpolator(new AccelerateInterpolator());
		crossfade.setDuration(300);

		// Made visible before the animation starts so the fade from alpha 0 is actually seen.
		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);

		crossfade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Hides the initial button group and leaves only the bottom switchers for the
				// other two modes visible.
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.GONE);

				toolBar.setActivityName(getString(R.string.adfc_login),activityRef.get(),true);
				// loginMode must be set before updateHintText, which reads it to choose the label.
				loginMode= 2;
				updateHintText();
			}
		});

		findViewById(R.id.login_layout).startAnimation(crossfade);
	}


	/**
	 * Same sequence as showAdfsLogin, but ends in mode 1 with the G Apps title and the G Apps
	 * bottom switcher hidden.
	 */
	private void showGappLogin(boolean fadeIn){

		if (fadeIn) {
			fadeInRootLayout();
		}

		Animation crossfade = new AlphaAnimation(0, 1);
		crossfade.setInterpolator(new AccelerateInterpolator());
		crossfade.setDuration(300);

		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);


		crossfade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.GONE);

				toolBar.setActivityName(getResources().getString(R.string.gapp_login),activityRef.get(),true);
				loginMode=1;
				updateHintText();

			}
		});

		findViewById(R.id.login_layout).startAnimation(crossfade);
	}


	/**
	 * Same sequence again, ending in mode 3 with the SAML title; login_layout is already visible
	 * from the step before the fade, so the end callback does not set it again.
	 */
	private void showSamlLogin(boolean fadeIn){
		
		if (fadeIn) {
			fadeInRootLayout();
		}

		Animation crossfade = new AlphaAnimation(0, 1);
		crossfade.setInterpolator(new AccelerateInterpolator());
		crossfade.setDuration(300);

		findViewById(R.id.login_layout).setVisibility(View.VISIBLE);

		crossfade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				findViewById(R.id.btn_layout).setVisibility(View.GONE);
				findViewById(R.id.adfs_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.gapp_login_btn_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.saml_login_btn_bottom).setVisibility(View.GONE);

				toolBar.setActivityName(getResources().getString(R.string.saml_login),activityRef.get(),true);
				loginMode=3;
				updateHintText();
			}
		});
		
		findViewById(R.id.login_layout).startAnimation(crossfade);
	}
	
	/**
	 * Slower 600 ms fade of the entire root, run alongside the 300 ms login-layout fade when a
	 * show method is called with fadeIn set.
	 */
	private void fadeInRootLayout() {
		Animation crossfade = new AlphaAnimation(0, 1);
	    crossfade.setInterpolator(new AccelerateInterpolator());
	    crossfade.setDuration(600);
		findViewById(R.id.root_layout).startAnimation(crossfade);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so all menu selections are consumed here; only the home
		// button closes the screen.
		int itemId = item.getItemId();
	    if (itemId == android.R.id.home) {
		    isActivityPerformed = true;
	    	this.finish();
	    }
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 Log.d("GAppsLoginView", "onActivityResult() :: START");
		// Only a successful return from the web login started with request code 10 closes this
		// screen; a cancelled or other result leaves it open so the user can try again.
		if (requestCode == 10 && resultCode == RESULT_OK) {    
			if (data != null) {
				// Adds the mode as a byte extra so the caller can tell which flow produced the
				// result; if data is null no result is set, yet the screen still finishes.
				data.putExtra("from", loginMode);
				setResult(resultCode,data);
			}
			isActivityPerformed = true;
			finish();
		}
		Log.d("GAppsLoginView", "onActivityResult() :: END");
	}

	@Override
	public void onClick(View v) {

		Animation animation;

		// The three if chains below are independent, but each id matches at most one branch across
		// all of them.
		final int id = v.getId();
		if(id == R.id.login_gapps_btn) {
			//will show g-apps webview screen to login
			String domain = domainEdit.getText().toString().trim();
			// Empty or whitespace-only input shows a toast, focuses the field and stops.
			if (domain.length() == 0) {

				MAToast.makeText(activityRef.get(),
						getString(R.string.str_enter_domainName), Toast.LENGTH_SHORT);

				if(domainEdit != null){
					domainEdit.requestFocus();
				}
				return;
			}

			domain = Utility.sanitaizDomain(domain);
			// Only the part after the first dot is checked as a server URL, e.g.
			// "acme.example.com" checks "example.com"; input with no dot checks the empty string.
			int indexOfDot = domain.indexOf(".");
			if (!Utility.isValidServerUrl(indexOfDot > -1 ? domain.substring(indexOfDot + 1) : "")) {
				MAToast.makeText(activityRef.get(),
						getString(R.string.server_url_field_validation_msg), Toast.LENGTH_LONG);
				if(domainEdit != null){
					domainEdit.requestFocus();
				}
				return;
			}

			// The network check runs after validation, so format errors are reported even when
			// offline.
			if (!Utility.isNetworkAvailable(getApplicationContext())) {
				Utility.showHeaderToast(this, getString(R.string.network_error),Toast.LENGTH_SHORT);
				return;
			}
			Intent intent;
			// Mode 1 opens the G Apps web view; modes 2 and 3 share the single sign-on web view,
			// which is told which one by the isSAML flag.
			if (loginMode==1) {
		    	intent=new Intent(activityRef.get(), GAppsWebView.class);
			}else {
				intent=new Intent(activityRef.get(), SingleSignOnWebView.class);
				intent.putExtra("isSAML", (loginMode==3));
			}

			// The sanitized domain, not the raw field text, is what gets sent on.
			intent.putExtra("url", domain);
			isActivityPerformed = true;
			// Request code 10 must match the check in onActivityResult.
			startActivityForResult(intent,10);
			
		}else if (id == R.id.adfs_login_btn) {

			// Choosing a mode from the initial group: the tapped button fades out over 300 ms, the
			// other two turn invisible at the start and keep their space, and all three are
			// removed at the end before the login layout is revealed without a root fade.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(300); 

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.saml_login_btn).setVisibility(View.INVISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showAdfsLogin(false);
				}
			});

			v.startAnimation(animation);

		}else if (id == R.id.adfs_login_btn_bottom) {
			// A bottom switcher skips the button fade-out and instead fades the whole root in
			// along with the login layout.
			showAdfsLogin(true);
		}
		
		if (id == R.id.gapp_login_btn) {

			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(300); 

			animation.setAnimationListener(new Animation.AnimationListener() {  
				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.adfs_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.saml_login_btn).setVisibility(View.INVISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showGappLogin(false);
				}
			});

			v.startAnimation(animation);

		}else if (id == R.id.gapp_login_btn_bottom) {
			showGappLogin(true);
		}
		
		// Opens the Help screen with fromSSO set, without changing the mode or the layout.
		if (id == R.id.saml_providers_view) {
			Intent intent=new Intent(activityRef.get(), Help.class);
			intent.putExtra("fromSSO", true);
			isActivityPerformed = true;
			startActivity(intent);

		}else if (id == R.id.saml_login_btn_bottom) {
			showSamlLogin(true);
			
		}else if (id == R.id.saml_login_btn) {

			// Same fade-out sequence as the ADFS and G Apps buttons, ending in showSamlLogin.
			findViewById(R.id.saml_providers_view).setVisibility(View.GONE);
			animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(300); 

			animation.setAnimationListener(new Animation.AnimationListener() {  
				@Override
				public void onAnimationStart(Animation arg0) {
					findViewById(R.id.gapp_login_btn).setVisibility(View.INVISIBLE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.INVISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					findViewById(R.id.saml_login_btn).setVisibility(View.GONE);
					findViewById(R.id.gapp_login_btn).setVisibility(View.GONE);
					findViewById(R.id.adfs_login_btn).setVisibility(View.GONE);
					showSamlLogin(false);
				}
			});

			v.startAnimation(animation);
		}
	}
}
