/*
 * OkHttp callback for a login request made by LoginView. Any result first dismisses the "LOGGING"
 * progress dialog. A response goes on only if it succeeded or the view already holds a redirect
 * location. An error_msg query parameter in the final URL becomes a delayed toast. Otherwise the
 * provider URL is handed to an SSO web view activity, started with request code 10.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class LoginResponseCallback implements Callback {

	final LoginView loginView;

	LoginResponseCallback(LoginView loginView) {
		this.loginView = loginView;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		ProgressDialogHandler.dismiss((FragmentActivity) loginView.activityRef.get(), "LOGGING");
	}

	@Override
	public void onResponse(Call call, final Response response) {
		ProgressDialogHandler.dismiss((FragmentActivity) loginView.activityRef.get(), "LOGGING");
		response.close();
		// The redirect location, when set, replaces the response's own URL as the path checked for
		// an error message.
		if (response.isSuccessful() || !loginView.redirectLocation.isEmpty()) {
			String finalPath;
			
			if(loginView.redirectLocation.isEmpty())
				 finalPath = response.request().url().toString();
			else
				finalPath = loginView.redirectLocation;
			
			if (finalPath.contains("error_msg")) {
				Map<?, ?> queryParams = Utility.getURLQueryMap(finalPath);
				// The message arrives URL-encoded in the query string and is decoded before it is
				// shown.
				final String errorMsg = URLDecoder.decode((String) queryParams.get("error_msg"));
				loginView.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MAToast.makeText((Context) loginView.activityRef.get(), errorMsg, Toast.LENGTH_LONG);
					}
				}, 50);
			} else if (loginView.redirectLocation != null) {
				String providerURL = loginView.redirectLocation;
				if (providerURL.isEmpty()) {
					// With no stored redirect, the code steps back three responses in the redirect
					// chain and uses the URL of the request at that point. If the chain is
					// shorter, the exception is swallowed and providerURL stays empty.
					try {
						Response tempres = response.priorResponse();
						tempres = tempres.priorResponse();
						tempres = tempres.priorResponse();
						providerURL = tempres.request().url().toString();
					} catch (Exception ignored) {

					}
				}

				loginView.dialog.dismiss();
				Intent startVideoIntent = new Intent((Context) loginView.activityRef.get(), SSOAppsWebView.class);
				startVideoIntent.putExtra("DomainURL", providerURL);
				startVideoIntent.putExtra("fromProviderUrl", true);
				// Clears the cached provider list and flags the activity as performed before the
				// SSO web view starts.
				Cache.providerList.clear();
				loginView.isActivityPerformed = true;
				loginView.startActivityForResult(startVideoIntent, 10);
			}	
		}
		
	}
}
