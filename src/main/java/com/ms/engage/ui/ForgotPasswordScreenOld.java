/*
 * Screen for requesting a password reset from an email address and a server domain. initViews
 * wires the fields either straight from onCreate, when PushService is already running, or from
 * onServiceStartCompleted. submitForm checks for empty fields, then email format, server URL and
 * network, shows a progress dialog and sends the request. The response arrives in cacheModified as
 * request type 252 and is passed to the UI through mHandler. handleUI then shows any returned
 * message and finishes the activity.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ForgotPasswordScreenOld extends BaseActivity implements View.OnClickListener {

	private EditText emailEdit;
	private EditText domainEdit;
	private View submitButton;
	private String errorMessage = "";
	/**
	 * The weak reference lets code reach the activity as a context without holding it alive. It is
	 * set in onCreate and set again in onServiceStartCompleted if it has been cleared.
	 */
	private static WeakReference<ForgotPasswordScreenOld> currentInstance;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
	Log.d("ForgotPasswordScreenOld", "onCreate() - BEGIN");
	super.onCreate(savedInstanceState);
	currentInstance = new WeakReference<>(this);
	setContentView(R.layout.forgot_password_layout);
	// Until initViews runs, the edit texts, button and listeners are null or unset.
	if(PushService.isRunning)
		initViews();
	Log.d("ForgotPasswordScreenOld", "onCreate() - END");
	}

	private void initViews() {
		final Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
		MAToolBar toolBar = new MAToolBar(currentInstance.get(), headerBar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.str_forgot_pwd), currentInstance.get(), true);
		toolBar.setBackgroundDrawable(R.drawable.mt_header);
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		
		emailEdit = (EditText) findViewById(R.id.set_pwd_edit);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEdit.setHint(getString(R.string.str_email_address));

		domainEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
		domainEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		domainEdit.setHint(getString(R.string.server_hint));
		
		findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);
		
		submitButton = findViewById(R.id.submit_btn);
		((TextView)submitButton.findViewById(R.id.textView)).setText(getString(R.string.str_submit));
		// A blank or missing LoginID or DomainURL disables submit. With no extras at all, the
		// button stays enabled until the text watcher first runs.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		
			String loginId = extras.getString("LoginID");
			if (loginId != null && loginId.trim().length() > 0) {
				emailEdit.setText(loginId);
				// The editor action listener is attached here only for a prefilled login id.
				// Otherwise textWatcher attaches it once both fields have text.
				emailEdit.setOnEditorActionListener(editorActionListener);
			}
			else
				submitButton.setEnabled(false);
			String domainUrl = extras.getString("DomainURL");
			if (domainUrl != null && domainUrl.trim().length() > 0) {
				domainEdit.setText(domainUrl);
			}
			else
				submitButton.setEnabled(false);
			
		}
		
		submitButton.setOnClickListener(this);

		TextView tv = (TextView)findViewById(R.id.set_pwd_text);
		tv.setText(getString(R.string.str_email_hint_msg));

		emailEdit.requestFocus();
		// The watchers are added after the prefill calls to setText, so the prefill does not
		// trigger them.
		emailEdit.addTextChangedListener(textWatcher);
		domainEdit.addTextChangedListener(textWatcher);

		Utility.setEmojiFilter(domainEdit);
		Utility.setEmojiFilter(emailEdit);


	}

	private void submitForm() {
		Utility.hideKeyboard(currentInstance.get());
		String loginId = CaptionTextReader.readText(emailEdit);
		String domainURL = CaptionTextReader.readText(domainEdit);
		Log.w("FP", ("ID:" + loginId));
		Log.w("FP", ("DOMAIN:" + domainURL));

		// Empty fields are checked before email format. Focus goes to the email field when it is
		// empty, otherwise to the domain field.
		if (loginId.length() == 0 || domainURL.length() == 0) {
			Utility.showHeaderToast(ForgotPasswordScreenOld.this, getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);
			if (loginId.length() == 0 && emailEdit != null)
				emailEdit.requestFocus();
			else if (domainURL.length() == 0 && domainEdit != null)
				domainEdit.requestFocus();
			return;
		}
		else if (!Utility.isValidEmail(loginId)) {
			errorMessage =getString(R.string.str_enter_valid_email);
			Utility.showHeaderToast(ForgotPasswordScreenOld.this,errorMessage, Toast.LENGTH_SHORT);
			return;
		}
		
		domainURL=Utility.sanitaizDomain(domainURL);
		String serverUrl;
		// With no dot in the sanitized domain, serverUrl stays empty and is validated as such.
		if (domainURL.indexOf(".") > -1)
			serverUrl = DomainAndVolumeHelper.afterFirst(domainURL, ".", 1);
		else
			serverUrl = "";
		boolean isFound = Utility.isValidServerUrl(serverUrl);

		if (!isFound) {
			Utility.showHeaderToast(ForgotPasswordScreenOld.this,getString(R.string.server_url_field_validation_msg), Toast.LENGTH_SHORT);
			if(domainEdit != null)
				domainEdit.requestFocus();
			return;
		}

		if(!Utility.isNetworkAvailable(getApplicationContext())){
			Utility.showHeaderToast(ForgotPasswordScreenOld.this,getString(R.string.network_error), Toast.LENGTH_SHORT);
			return;
		}
		showProgressDialog();
		// The sanitized domainURL, not the raw field text, is what gets sent. The progress dialog
		// shown just before is cancelled in cacheModified or onDestroy.
		RequestUtility.sendForgotPasswordRequest(currentInstance.get(), getApplicationContext(), loginId, domainURL);

	}

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE)
				submitForm();
			// Returning false leaves the IME's default handling of the action in place.
			return false;
		}
	};
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String loginId = CaptionTextReader.readText(emailEdit);
			String domainURL = CaptionTextReader.readText(domainEdit);
			// Submit is enabled only while both trimmed-read fields are non-empty.
			if (loginId.length() == 0 || domainURL.length() == 0) {
				submitButton.setEnabled(false);
			} else{
				submitButton.setEnabled(true);
				emailEdit.setOnEditorActionListener(editorActionListener);
				domainEdit.setOnEditorActionListener(editorActionListener);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};

	@Override
	public void onClick(View view) {
		int lId = view.getId();
		if (lId == R.id.submit_btn) {
			submitForm();
		} else if (lId == R.id.activity_title_logo || lId == R.id.app_header_logo ) {
				// isActivityPerformed is set before finish on every path that closes this screen
				// here.
				isActivityPerformed = true;
				finish();
		}

	}

	@Override
	public MResponse cacheModified(MTransaction objTransaction) {
		Log.d("ForgotPasswordScreenOld", "cacheModified() - BEGIN");
		// The raw response map is read before super.cacheModified, which decides isHandled and
		// isError.
		HashMap<String, Object>	mResponseData	=	objTransaction.mResponse.response;
		MResponse mResponse = super.cacheModified(objTransaction);
		int requestCode = objTransaction.requestType;
		errorMessage = "";

		if (!mResponse.isHandled) {
			if (mResponse.isError) {
				errorMessage = mResponse.errorString;
				switch (requestCode) {
				case 252:
					
					if (progressDialog != null)
						progressDialog.cancel();
					
					// An error is forwarded to the handler only when its text is non-blank.
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						Message msg = mHandler.obtainMessage(-1, -162, 1, errorMessage);
						mHandler.sendMessage(msg);
					}
					break;
				}
			} 
			else {
				switch (requestCode){
				case 252:
					if (progressDialog != null)
						progressDialog.cancel();
					Message msg;
					HashMap<String,Object>	mAccountDetails	=	(HashMap<String, Object>) mResponseData.get("data");
					HashMap<String, String> resultMap = new HashMap<>();
					// "msg" is filled only when data.success exists. "emailid" always gets a
					// value, and it becomes the string "null" when extraInfo is null.
					if(mAccountDetails != null && mAccountDetails.get("success") != null)
					{
						HashMap<String,String> successDetails	=	(HashMap<String, String>) mAccountDetails.get("success");
						resultMap.put("msg", successDetails.get("message"));
					}
					resultMap.put("emailid", "" + objTransaction.extraInfo);
					// what 1, arg1 252 and arg2 3 are exactly the values handleUI checks for
					// before acting.
					msg = mHandler.obtainMessage(1, requestCode, 3, resultMap);
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
		Log.d("ForgotPasswordScreenOld", "cacheModified() - END");
		return mResponse;
	}

	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
		case 1:
			if (msg.arg1 == 252 && msg.arg2 == 3) {

				HashMap<String, String> resultMap = (HashMap<String, String>) msg.obj;

				if (resultMap != null && resultMap.containsKey("msg")) {
					
					String sEmailId = resultMap.get("msg");
					Utility.showHeaderToast(currentInstance.get(), sEmailId , Toast.LENGTH_LONG);
				}
				// The activity finishes after a successful reply even when there was no message to
				// show.
				isActivityPerformed = true;
				this.finish();
			}
			break;
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
		}

		// Returning true marks every menu item as handled, not only home.
		return true;
	}
	
	@Override
	protected void onStart() {
		Log.d("ForgotPasswordScreenOld", "onStart() - BEGIN");
		super.onStart();
		Log.d("ForgotPasswordScreenOld", "onStart() - END");
	}

	@Override
	protected void onResume() {
		Log.d("ForgotPasswordScreenOld", "onResume() - BEGIN");
		super.onResume();
		Log.d("ForgotPasswordScreenOld", "onResume() - END");
	}

	@Override
	protected void onDestroy() {
		Log.d("ForgotPasswordScreenOld", "onDestroy() - BEGIN");
		if (progressDialog != null)
			progressDialog.cancel();
		super.onDestroy();	
		Log.d("ForgotPasswordScreenOld", "onDestroy() - END");
	}
	@Override
	public void onServiceStartCompleted() {
		Log.d("ForgotPasswordScreenOld", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		// The reference is rebuilt only if it is missing or cleared, then the views are set up.
		if(currentInstance == null || currentInstance.get() == null)
			currentInstance = new WeakReference<ForgotPasswordScreenOld>(this);
		initViews();
		Log.d("ForgotPasswordScreenOld", "onServiceStartCompleted() : END ");
	}
	@Override
	public void showProgressDialog() {
		// Each call creates a new dialog and replaces the field, so only the latest one is
		// cancelled later.
		progressDialog = new CustomProgressDialog(currentInstance.get(), R.layout.progress_component_layout);
		progressDialog.show();
	}

}
