/*
 * Collects a name for a new group chat and sends the create request, using the user, email and
 * group ids passed in the launching intent. Setup runs in callOnCreate, either from onCreate when
 * the push service is already running or later from onServiceStartCompleted. The Create button
 * stays disabled until the name has non-blank text; pressing it or the keyboard's Done key calls
 * createConversation, which sends request 335. cacheModified turns each reply into a handler
 * message (what 1, arg1 the request type, arg2 3 for success or 4 for error) that handleUI acts
 * on. On success the conversation is cached, the compose screen opens and this screen finishes
 * with result 1015.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class NameConvScreen extends EngageBaseActivity{

	/**
	 * Bound in callOnCreate; read by the Done-key listener and by createConversation.
	 */
	private EditText nameEditText;
	/**
	 * Filled from the "userIds", "emailIds" and "groupIds" extras and passed unchanged into the
	 * create request; they stay empty strings when the intent has no extras.
	 */
	String userIds = "", emailIds = "", groupIds = "";
	int totalSize = 0;
	/**
	 * Weak reference to this activity, used as the context for every helper call and in
	 * handler-driven code.
	 */
	private WeakReference<NameConvScreen> activityRef;
	/**
	 * Null until callOnCreate runs, which is why nameWatcher checks it before touching the action
	 * button.
	 */
	private MAToolBar toolBar;

	//-------------------------------API Calling ---------------------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {

		Log.d("NameConvScreen", "cacheModified() : BEGIN");

		// The raw response map is read before the superclass call so its "error" entry can be
		// inspected below.
		HashMap<String, Object> params = mTransaction.mResponse.response;

		// The base class gets the first look; when it marks the response handled, this method adds
		// nothing.
		final MResponse response = super.cacheModified(mTransaction);

		final int requestType = mTransaction.requestType;

		if ( !response.isHandled ){
			if( response.isError ){
				if (progressDialog_new != null) {
					progressDialog_new.cancel();
				}
				String errorMessage = response.errorString;

				// Request 251 errors are always forwarded as status 4, and handleUI answers them
				// by logging the user out.
				if (requestType == 251) {
					Message msg = mHandler.obtainMessage(1, requestType, 4, errorMessage);
					mHandler.sendMessage(msg);
				}
				else if (params != null && params.get("error") != null) {
					HashMap<String, String> errorDetailsDictionary = (HashMap<String, String>) params.get("error");
					// Appending a missing status yields the text "null", which is none of the
					// three silenced values, so such an error is still shown.
					StringBuilder sb = new StringBuilder("");
					sb.append(errorDetailsDictionary.get("status"));
					String status = sb.toString();
					Message msg;
					// These statuses are not shown as an error message
					if (status == null || status.trim().length() == 0 ||
							!status.equals("USER_DEACTIVATED") && !status.equals("CONV_DELETED") &&
									!status.equals("INAPPROPRIATE_USER")) {
						msg = mHandler.obtainMessage(1, requestType, 4, errorMessage);
						mHandler.sendMessage(msg);
					}
				}else if (errorMessage != null&& errorMessage.trim().length()!= 0) {

					Message msg = mHandler.obtainMessage(1, requestType, 4, errorMessage);
					mHandler.sendMessage(msg);
				}

				// For app type 6 a failed create closes the screen, and handleBackKey(true) sets
				// result 1015.
				if(EngageApp.getAppType() == 6 && requestType == 335){
					handleBackKey(true);
				}
			}
			else{

				if (requestType == 335) {

					// A success reply is only acted on when it carries the new MConversation; any
					// other extraInfo is ignored.
					if( mTransaction.extraInfo != null && mTransaction.extraInfo instanceof MConversation ){

						String [] requestParams = mTransaction.requestParam;

						//Refresh colleagues list
						if(requestParams[1] != null && !requestParams[1].isEmpty()){
							RequestUtility.sendOCColleaguesRequest(activityRef.get(), getApplicationContext(), getIHttpTransactionListener());
						}

						final MConversation conversation = (MConversation)mTransaction.extraInfo;

						String convId = conversation.id;

						// The success message goes to handleUI only when the conversation has a
						// non-empty id.
						if(convId != null && convId.length() != 0) {
							Message msg = mHandler.obtainMessage(1, requestType, 3, conversation);
							mHandler.sendMessage(msg);
						}

						// The analytics event is sent whether or not the id check above passed.
						AnalyticsUtility.sendFBEvent("CustomAppEventNewTeamChat", activityRef.get());
					}
				}
			}
		}

		return response;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("NameConvScreen","onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		// Created before any helper call, since every later step reads it.
		activityRef = new WeakReference<NameConvScreen>(this);
		setContentView(R.layout.name_conv_layout);
		// When the push service is not running yet, setup waits for onServiceStartCompleted.
		if(PushService.isRunning){
			Toolbar toolbar = findViewById(ViewIds.headerBar);
			toolBar = new MAToolBar(activityRef.get(),toolbar);
			callOnCreate();
		}
		Log.d("NameConvScreen","onCreate() END");
	}

	@Override
	public void onServiceStartCompleted() {
		Log.d("NameConvScreen", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		// Repeats the toolbar setup from onCreate for the case where the service started later.
		Toolbar toolbar = findViewById(ViewIds.headerBar);
		toolBar = new MAToolBar(activityRef.get(),(toolbar));
		callOnCreate();
		Log.d("NameConvScreen", "onServiceStartCompleted() : END ");
	}

	private void callOnCreate() {

		Utility.setOCHeaderBar(toolBar, getString(R.string.str_new_chat),activityRef.get());
		toolBar.setLastActionTextBtn(R.string.create, getString(R.string.create),activityRef.get());
		// Disabled at start; nameWatcher re-enables it once the name has non-blank text.
		Button saveBtn = (Button) toolBar.getActionButton();
		if( saveBtn != null )
			saveBtn.setEnabled(false);
		nameEditText = (EditText) findViewById(ViewIds.edit_name_txt);
		nameEditText.addTextChangedListener(nameWatcher);
		Bundle bundle = getIntent().getExtras();
		String currentName = "";

		if (bundle != null) {
			// The incoming "convName" pre-fills the field.
			currentName = bundle.getString("convName");
			userIds = bundle.getString("userIds");
			emailIds = bundle.getString("emailIds");
			groupIds = bundle.getString("groupIds");
			totalSize = bundle.getInt("totalSize");
		}

		//Show cursor on end of the text.
		nameEditText.setText(currentName);
		// Places the cursor after the pre-filled text, e.g. position 5 for "Sales".
		int position = currentName.length();
		nameEditText.setSelection(position);
		Utility.setEmojiFilter(nameEditText);
		// Done creates the chat only for a non-blank name and otherwise shows a prompt toast;
		// returning true consumes every editor action, not just Done.
		nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if ( nameEditText.getText().toString().trim().length() > 0 )
						createConversation();
					else
						Utility.showHeaderToast(activityRef.get(), getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
				}
				return true;
			}
		});
	}

	private void createConversation() {
		if( Utility.isNetworkAvailable(getApplicationContext()) ){
			showProgressDialog();

			// The name is read through CaptionTextReader; the other text arguments are empty
			// strings and totalSize comes from the intent.
			RequestUtility.startOCNewGroupConversationRequest(activityRef.get(), activityRef.get(), userIds, emailIds, groupIds, "", "", totalSize, CaptionTextReader.readText(nameEditText), "", "", getIHttpTransactionListener());
		}
		else{
			// Without a network no request is sent and no progress dialog appears.
			handleNoNetworkMessage("");
		}
	}

	protected void handleBackKey(boolean isResult){
		// When isResult is true, result 1015 is set before finishing.
		isActivityPerformed = true;
		if( isResult )
			setResult(1015);

		finish();

		UiUtility.endActivityTransition(activityRef.get());
	}

	/**
	 * Enables Create only for text with non-blank content, so "   " keeps it disabled while " a"
	 * enables it.
	 */
	TextWatcher nameWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (s != null) {
				if ( toolBar != null ) {
					Button saveBtn = (Button) toolBar.getActionButton();
					if( saveBtn != null )
						saveBtn.setEnabled(s.toString().trim().length() > 0);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			return  true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:

				handleBackKey(false);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Log.d("NameConvScreen","onClick() BEGIN");
		isActivityPerformed = true;

		// Tapping either logo closes the screen; the action button creates only when its view tag
		// equals R.string.create.
		if (v.getId() == ViewIds.activity_title_logo || v.getId() == ViewIds.app_header_logo ){
			handleBackKey(false);
		}else if (v.getId() == ViewIds.action_btn){
			int resourceType = Utility.getViewTag(v);
			if( resourceType == R.string.create ){
				createConversation();
			}
		}
		Log.d("NameConvScreen","onClick() END");
	}

	//Handling UI Messages here
	@Override
	public void handleUI(Message msg) {

		// Messages carry the request type in arg1, status 3 or 4 in arg2, and a conversation or
		// error string in obj.
		if (msg.what == 1) {

			int requestType = msg.arg1;

			if( requestType == 335 ){
				int status = msg.arg2;
				if (status == 3) {
					if (progressDialog_new != null) {
						progressDialog_new.cancel();
					}
					MConversation conversation = (MConversation) msg.obj;
					String conversationId = conversation.id;

					// The conversation is cached before the compose screen opens so that screen
					// can find it by id.
					MAConversationCache.getInstance().addConversationAtPosition(conversation, activityRef.get(), true);

					// If the activity has died meanwhile, the conversation stays cached but no
					// screen opens.
					if (UiUtility.isActivityAlive(activityRef.get())) {
						conversation.isDataStale = true;
						showComposeScreen(conversationId);
						AnalyticsUtility.sendScreenName("a_new_conversation");
					}
				} else if (status == 4) {
					String errorMsg = (String) msg.obj;
					if (errorMsg != null && errorMsg.trim().length() > 0) {
						UiUtility.showAlertDialog(activityRef.get(), errorMsg, "");
					}
				}
			}
			else if( requestType == 251 ){
				int status = msg.arg2;
				if (status == 4) {
					String errorMsg = (String) msg.obj;
					if (errorMsg != null && errorMsg.trim().length() > 0) {
						Utility.showHeaderToast(activityRef.get(), errorMsg,Toast.LENGTH_LONG);
					}
					// A 251 failure logs out, finishes with result 1020 and shows the login
					// screen.
					Utility.logoutOnDeviceDisabledForService(activityRef.get(), getIHttpTransactionListener(),"");
					setResult(1020);
					finish();
					showLoginScreenUI();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("NameConvScreen","onDestroy() - BEGIN");
		super.onDestroy();
		Log.d("NameConvScreen","onDestroy() - END");
	}

	@Override
	protected void onResume() {
		Log.d("NameConvScreen","onResume() - BEGIN");
		super.onResume();
		Log.d("NameConvScreen","onResume() - END");
	}

	@Override
	protected void onStart() {
		Log.d("NameConvScreen","onStart() - BEGIN");
		super.onStart();
		Log.d("NameConvScreen","onStart() - END");
	}

	/**
	 * Opens MAComposeScreen for the new conversation id, then finishes this screen with result
	 * 1015 so back from compose does not return here.
	 */
	protected void showComposeScreen(String convId) {

		final Intent intent = new Intent(activityRef.get(),MAComposeScreen.class);
		intent.putExtra("isNewConversation", false);
		intent.putExtra("fromInfo", true);
		intent.putExtra("conv_id", convId);
		intent.putExtra("show_rename", false);
		isActivityPerformed = true;
		startActivity(intent);
		UiUtility.startActivityTransition(activityRef.get());

		handleBackKey(true);
	}

}
