/*
 * Lets the user choose recipients in a chip-style text field and then either adds them to an
 * existing conversation, when a conv_id extra is given, or sends them invitations. Invitations go
 * by email, and contacts whose userType is linkedin also get a LinkedIn mailbox message. Setup
 * happens in callOnCreate once the push service exists, called either straight from onCreate or
 * later from onServiceStartCompleted. Contacts are then loaded on a new thread, and loadContacts
 * posts back through the screen's handler to build the suggestion adapter. The static weak
 * _instance must point at this activity before setup, because listeners, helpers and the toolbar
 * all take _instance.get(). Server replies arrive in cacheModified, which posts handler messages
 * that handleUI acts on.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class MAAddInviteColleagueScreen extends EngageBaseActivity implements
        IHttpListener {
    /**
     * Container of the recipient field; populateContactList and setupUserPicker make it visible
     * once the contact list is ready.
     */
    private View toLayout;
    /**
     * Read from the is_add_coll extra in both onCreate and callOnCreate. It chooses the
     * user-picker path, lets the field accept spaces, and turns on the access check before adding
     * to a conversation.
     */
    private boolean isAddColleague;
    /**
     * From the invite_coll extra. When true, only address-book contacts are offered, Google
     * contacts are never loaded, and a successful invite reply does not re-request the colleague
     * list.
     */
    private boolean isInviteColleague;
    /**
     * Target conversation id. When it is non-null, Send adds the chips to that conversation
     * instead of inviting them, and current members are left out of the picker.
     */
    private String convId;
    private Bundle extras;
    /**
     * Refreshed from toEditText.getSelectedUsers() before each use. isLastSelectedUserKnown reads
     * only its last element.
     */
    private ArrayList<EngageUser> selectedUsers;
    protected MACustomMultiAutoCompleteTextView toEditText;
    private Button sendInviteButton;
	/**
	 * Static weak reference to the live screen. onCreate resets it, and onServiceStartCompleted
	 * recreates it only if it has been cleared.
	 */
	protected static WeakReference<MAAddInviteColleagueScreen> _instance;
	private UserPickerAdapter userPickerAdapter;
	private final String TAG2 = MAAddInviteColleagueScreen.class
			.getSimpleName();
	/**
	 * Taken from the extra_info extra. After a successful invite, startHomeScreen is called right
	 * after finish.
	 */
	private boolean showHomeScreenAfterInvite = false;
	
	/**
	 * Binds the views, reads the intent flags and starts a background contact load only when the
	 * caches it needs are empty. It depends on onCreate having set extras and _instance.
	 */
	protected void callOnCreate() {	
		toEditText = findViewById(R.id.to_edit_text);
		toLayout = findViewById(R.id.to_layout);
		sendInviteButton = findViewById(R.id.send_invite_btn);
		sendInviteButton.setOnClickListener(_instance.get());
		MAThemeUtil.INSTANCE.setThemeSelectorBackground(sendInviteButton);

		// Cache.selectedComposeUsers is static state shared with other screens, so it is emptied
		// on every setup.
		Cache.selectedComposeUsers.clear();
        if(extras != null) {
        	showHomeScreenAfterInvite = extras.getBoolean("extra_info");
        	convId        = extras.getString("conv_id");
        	isAddColleague = extras.getBoolean("is_add_coll");
        	isInviteColleague = extras.getBoolean("invite_coll");
        }            
        // The two modes set up the field differently. Add mode accepts spaces and marks the field
        // as adding members, while invite mode rejects spaces and passes true to showNextinIME.
        if (isAddColleague) {
			toEditText.isAllowSpace = true;
			toEditText.showNextinIME(false);
			toEditText.fromAddMember = true;
        }  else {
			toEditText.isAllowSpace = false;
			toEditText.showNextinIME(true);
		}
        
        final Toolbar appHeader = findViewById(R.id.headerBar);
		MAToolBar actionBar = new MAToolBar(_instance.get(), appHeader);
		String title = getString(isAddColleague ? R.string.add_colleagues_btn :R.string.invite_colleague_str);
		
		// App type 6 builds the header with setOCHeaderBar and hides the pick-colleagues action in
		// two cases: a non-admin with invite access D, or any add under access M. Other app types
		// get a plain titled toolbar.
		if (EngageApp.getAppType() == 6) {
			Utility.setOCHeaderBar(actionBar, title, _instance.get());	
			if ((!Engage.isAdmin && Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D"))
					|| (isAddColleague && Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M"))) {
				findViewById(R.id.image_action_btn).setVisibility(View.INVISIBLE);
			}
		}else {
			actionBar.removeAllActionViews();
			actionBar.setActivityName(title, _instance.get(), true);
			actionBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		}

        // With a conversation, only an empty address-book cache triggers a load, and the hint
        // switches to the invite wording.
        if(convId != null) {
        	if(MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty())
        		loadContactsAsync();
        	
            EditText to = findViewById(R.id.to_edit_text);
            to.setHint( getString(R.string.hint_to_invite_txt));
            
			AnalyticsUtility.sendScreenName("a_add_coworker_to_team");
        } else {
			AnalyticsUtility.sendScreenName("a_invite");
            // get the cache memory for address book contacts and contacts from db
            if(isInviteColleague) {
                if(MAColleaguesCache.getInstance().addressBookcolleaguesList != null) {
                    if (MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty())
                        loadContactsAsync();
                }else{
                    loadContactsAsync();
                }
            } else {
                // The plain invite path also reloads when the Google-contacts preference is on and
                // that cache is still empty.
                boolean persistContacts = SettingPreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("gmail_contacts_pref_key", false);
				if (!MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty()) {
					if (persistContacts && MAColleaguesCache.getInstance().googleContactsColleagueList.isEmpty())
						loadContactsAsync();
				} else
					loadContactsAsync();
            }
        }
        
        this.toEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
					KUtility.INSTANCE.showKeyboard(toEditText);
                }
            }
        });
        
        // Returning false leaves the touch to the field itself, so cursor placement still works
        // after the keyboard is shown.
        this.toEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
				KUtility.INSTANCE.showKeyboard(toEditText);
                return false;
            }
        });
        
        // Turns IME actions into key events for the chip field. Next sends a space, and Done in
        // add mode sends a slash, but only when text has been typed. Returning true consumes every
        // action, so the keyboard's default Next or Done behaviour never runs.
        this.toEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT){
		            toEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));

				}else if( actionId == EditorInfo.IME_ACTION_DONE && isAddColleague) {
					if(!toEditText.getText().toString().isEmpty()) {
						toEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH));
					}
				}
				return true;
			}
		});

        // This text link opens the same selection screen as the header action, through onClick.
        int addColleague = R.id.addColleague;
        findViewById(addColleague).setOnClickListener(this);
		MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(addColleague));
	}

	/**
	 * Handles the reply from the selection screen started with request code 1. The returned id
	 * list replaces whatever the field held, and each id is looked up in the colleagues cache.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG2, "onActivityResult() BEGIN");
		if(resultCode == RESULT_OK && requestCode==1){
			if(data != null && data.getStringArrayListExtra("data") != null){
				ArrayList<String> users = data.getStringArrayListExtra("data");

				EngageUser eUser;
				selectedUsers = new ArrayList<EngageUser>();
				toEditText.setText("");
				for(int i=0; i<users.size(); i++){
					eUser = MAColleaguesCache.getInstance().getColleague(users.get(i));
					selectedUsers.add(eUser);
				}

				for(int i=0;i< selectedUsers.size();i++){
					EngageUser emodel = selectedUsers.get(i);
					// Each pass rebuilds the text from the current contents, appends the name and
					// a space, moves the cursor to the end and then calls addChip. That way each
					// chip is attached to the name just appended, and resetFlags runs before every
					// addChip.
					SpannableStringBuilder builder = new SpannableStringBuilder(toEditText.getText());
					builder.append(emodel.name).append(" ");
					toEditText.setText(builder, TextView.BufferType.SPANNABLE);
					toEditText.setCursorVisible(true);
					toEditText.resetFlags();
					toEditText.setSelection(toEditText.getText().toString().length());
					toEditText.addChip("",emodel);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Routes the clicks that open the selection screen, send, skip, or act as back.
	 */
	@Override
	public void onClick(View v) {
		EngageUser emodel = null;
		int id = v.getId();
		// Starts the selection screen with request code 1. The ids of the chips already in the
		// field go along as user_id_list, and in conversation mode the conversation id and add
		// flag are passed too.
		if (id == R.id.image_action_btn || id == R.id.addColleague) {
			
			Intent i = getSelectColleaguesScreenIntent();
			if(convId != null) {
				i.putExtra("is_add_coll" , true);
				i.putExtra("conv_id", convId);
			} else {
				i.putExtra("extra_info", "INVITE");
			}
			selectedUsers = toEditText.getSelectedUsers();
			if(selectedUsers != null){
				ArrayList<String> userIds = new ArrayList<String>();
				for(int j=0;j<selectedUsers.size();j++){
					emodel = selectedUsers.get(j);
					userIds.add(((MModel)emodel).id);
				}
				i.putStringArrayListExtra("user_id_list", userIds);
			}
			isActivityPerformed = true;
			startActivityForResult(i, 1);
			UiUtility.startActivityTransition(_instance.get());
			
		} else if (id == R.id.send_invite_btn) {
			Utility.hideKeyboard(_instance.get());
			selectedUsers = toEditText.getSelectedUsers();

			if (selectedUsers == null || selectedUsers.size() == 0) {

				Message hintMsg = mHandler.obtainMessage(-1, -162, 0, getString(R.string.str_enter_colleagues));
				mHandler.sendMessage(hintMsg);
				KUtility.INSTANCE.showKeyboard(toEditText);
				return;
			}
			if (!Utility.isNetworkAvailable(_instance.get())) {
				handleNoNetworkMessage("");
				return;
			}

			// Conversation mode splits the chips. Users found in MAColleaguesCache.everyone are
			// sent by member id, all others by emailId, and each list is colon-joined with its
			// trailing colon cut. For example, known users 11 and 12 plus one address-book contact
			// give mems "11:12" and an emails string holding just that contact's emailId.
			if (convId != null) {
				StringBuffer member_id = new StringBuffer();
				StringBuffer emailIds = new StringBuffer();

				selectedUsers = toEditText.getSelectedUsers();

				EngageUser eUser;
				for (int j = 0; j < selectedUsers.size(); j++) {
					emodel = selectedUsers.get(j);

					if (MAColleaguesCache.everyone.contains(emodel)) {
						member_id.append(((MModel) emodel).id);
						member_id.append(":");
					} else {
						eUser = emodel;
						emailIds.append(eUser.emailId);
						emailIds.append(":");
					}

				}
				String mems = member_id.toString();

				// drop the trailing separator
				if (!mems.isEmpty()) {
					mems = mems.substring(0, mems.length() - 1);
				}

				String emails = emailIds.toString();
				if (!emails.isEmpty()) {
					emails = emails.substring(0, emails.length() - 1);
				}
				// The add request is sent unless all of these hold: add mode, a non-admin, access
				// other than A, and a last chip that is not a known user or team. In that case the
				// field's unauthorized dialog is shown from lastChipIndex to the end of the text.
				// Only the last chip is checked.
				if (!isAddColleague || Engage.isAdmin || Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A")
						|| isLastSelectedUserKnown()) {
					MAConversationCache.getInstance();
					// The conversation object looked up in master by convId goes with the request.
					// The progress dialog opened next is cancelled at the start of cacheModified.
					RequestUtility.sendOCAddColleaguesToChat(_instance.get(), _instance.get(), mems, emails, MAConversationCache.master.get(convId), getIHttpTransactionListener());
					showProgressDialog();
				} else {
					int startPosition = toEditText.getText().toString().length();
					toEditText.showUnauthorizeToInviteDialog(toEditText.lastChipIndex, startPosition);
				}
			} else {
				// Invite mode can send two requests: a LinkedIn mailbox message for chips whose
				// userType is linkedin, and an email invite for the rest.
				StringBuffer member_id = new StringBuffer();
				String linkedIn_mem_ids;
				EngageUser eUser;
				selectedUsers = toEditText.getSelectedUsers();
				if (selectedUsers != null) {

					for (int j = 0; j < selectedUsers.size(); j++) {
						eUser = selectedUsers.get(j);
						if (eUser.userType != null && eUser.userType.equals("linkedin")) {
							// Each LinkedIn chip becomes the recipient object
							// {"person":{"_path":"/people/<id>"}} followed by a comma. With ids A
							// and B, cutting the last comma leaves two objects separated by one
							// comma, ready to sit inside the values array.
							member_id.append("{\"person\":{").append("\"_path\":").append("\"/people/");
							member_id.append(eUser.id).append("\"}}").append(",");
						}
					}
				}
				linkedIn_mem_ids = member_id.toString();
				// drop the trailing separator
				if (!linkedIn_mem_ids.isEmpty()) {
					linkedIn_mem_ids = linkedIn_mem_ids.substring(0, linkedIn_mem_ids.length() - 1);
				}
				Log.d(TAG2, "send_invite_btn()" + linkedIn_mem_ids);
				if (linkedIn_mem_ids != null && linkedIn_mem_ids.length() != 0) {

					// The JSON body is built by hand. Subject and body pass through
					// JsonEncoder.getRequiredValue, while the recipient objects are inserted
					// unchanged.
					StringBuffer request_json = new StringBuffer("{\"subject\":");
					String subject = getString(R.string.invite_linkedin_subject_msg) + " " + Engage.domain + "." + Engage.url;
					request_json.append(JsonEncoder.getRequiredValue(subject));
					request_json.append(",\"body\":");
					String bodyMsg = getString(R.string.invite_linkedin_body_msg1) + " \\n \\n" + KUtility.INSTANCE.fromHtml(getString(R.string.invite_linkedin_body_msg2)) + "\\nThanks!\\n" + Engage.myFullName + "\\n"
							+ getString(R.string.sms_body) + " " + KUtility.INSTANCE.fromHtml(getString(R.string.str_officechat_link));
					request_json.append(JsonEncoder.getRequiredValue(bodyMsg));
					request_json.append(",\"recipients\":{");
					request_json.append("\"values\":[");
					request_json.append(linkedIn_mem_ids);
					request_json.append("]}}");
					Log.d(TAG2, "send_invite_btn()" + request_json.toString());
					// The access token is read from the LinkedIn auth preferences, falling back to
					// an empty string, and placed in the query string. This request passes the
					// activity itself as listener, so its reply, typed 276, comes back through
					// gotResponse.
					SharedPreferences prefs = this.getSharedPreferences(Constants.LINKEDIN_AUTH_PREF_NAME, 0);
					String accessToken = prefs.getString("access_token", "");
					CommunicationManager commManager = new CommunicationManager();
					commManager.sendRequest("https://api.linkedin.com/v1/people/~/mailbox?oauth2_access_token=" + accessToken, _instance.get(), 276, new String[0], request_json.toString());
				}

				// member_id is reused for the email list. Chips with a null userType are skipped
				// along with LinkedIn ones, and an empty result becomes null rather than an empty
				// string.
				member_id = new StringBuffer();
				selectedUsers = toEditText.getSelectedUsers();
				if (selectedUsers != null) {

					for (int k = 0; k < selectedUsers.size(); k++) {
						eUser = selectedUsers.get(k);
						if ((eUser != null) && (eUser.userType != null && !eUser.userType.equals("linkedin"))) {
							member_id.append(eUser.emailId);
							member_id.append(":");
						}
					}
				}
				String emailIds = member_id.toString();
				if (!emailIds.isEmpty()) {
					emailIds = emailIds.substring(0, emailIds.length() - 1);
				} else {
					emailIds = null;
				}
				Log.d(TAG2, "send_invite_btn()" + emailIds);
				// For app type 6, a non-admin outside add mode with access D whose last chip is
				// known gets the unauthorized dialog. Every other case shows the progress dialog
				// and sends the email invite.
				if (EngageApp.getAppType() == 6 && !Engage.isAdmin && !isAddColleague && Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D") && isLastSelectedUserKnown()) {
					int startPosition = toEditText.getText().toString().length();
					toEditText.showUnauthorizeToInviteDialog(toEditText.lastChipIndex, startPosition);
				} else {
					showProgressDialog();
					RequestUtility.sendInviteColleagueRequest(_instance.get(), getApplicationContext(), "", emailIds,
							getIHttpTransactionListener());
				}
			}
		} else if (id == R.id.action_btn) {
			
			handleSkipBtn();
			
		} else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			Utility.hideKeyboard(_instance.get());
			handleBackKey();
		}
	}

    // Hook for subclasses that offer a skip action
    protected void handleSkipBtn() {
		
	}

	/**
	 * Requests sent through RequestUtility here pass this shared listener. The LinkedIn request
	 * passes the activity instead.
	 */
	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Subclasses can override this to open a different selection screen. onClick adds the extras
	 * and starts it with request code 1.
	 */
	protected Intent getSelectColleaguesScreenIntent() {
		return new Intent(_instance.get(), SelectColleaguesScreen.class);
	}
    
    /**
     * Cancels the progress dialog and drops view references. Because loadContacts checks
     * toEditText before posting, a contact load that finishes after this skips the adapter setup.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG2, "onDestroy() - BEGIN");
        super.onDestroy();
        if(progressDialog_new!=null)
        {
			progressDialog_new.cancel();
			progressDialog_new = null;
        }
        toEditText = null;
        selectedUsers = null;
        toLayout = null;
        sendInviteButton = null;
        userPickerAdapter = null;
        Log.d(TAG2, "onDestroy() - END");
    }

    /**
     * Returns true when the last chip is a user in the everyone list (objectType 0) or, for any
     * other objectType, a team in teamsList. Any exception counts as unknown: a null selectedUsers
     * throws a NullPointerException, and an empty list makes get(-1) throw; both give false.
     */
    private boolean isLastSelectedUserKnown() {
		try {
			EngageUser eUser = selectedUsers.get(selectedUsers.size() - 1);
			/*If selected item is a single user
			 **/
			if (eUser.objectType == 0) {
				if (MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().everyone, eUser.id) == null) {
					return false;
				}
				/*Otherwise it is a team
				 **/
			} else {
				if (MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().teamsList, eUser.id) == null) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
    }

	/**
	 * Closes the progress dialog, then sorts the reply into a handler message. A reply without
	 * error_code posts nothing, an error_code other than "200" gives the malformed-url error, and
	 * "200" with an error object gives that error's message. Anything else is handled by request
	 * type.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG2, "cacheModified() : BEGIN");
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
		}
		int requestType = transaction.requestType;
		HashMap<String, Object> response = transaction.mResponse.response;
		if (response != null && response.containsKey("error_code")) {
			Message msg;
			if (((String) response.get("error_code")).equals("200")) {
				if (response.containsKey("error")) {
					String errorMessage = (String) ((HashMap) response.get("error")).get("message");
					// A type 251 error is posted as what 1 with arg2 4, which takes handleUI's
					// logout path. Other types are posted as what 2 with arg1 4 and the request
					// type in arg2, which handleUI shows as a toast.
					msg = requestType == 251 ? mHandler.obtainMessage(1, requestType, 4, errorMessage)
							: mHandler.obtainMessage(2, 4, requestType, errorMessage);
					mHandler.sendMessage(msg);
				} else {
					HashMap data = (HashMap) response.get("data");
					// A CO value of INVALID_SESSION turns a 134 or 267 reply into the
					// malformed-url error instead of a success.
					boolean invalidSession = response.containsKey("CO") && response.get("CO").equals("INVALID_SESSION");
					if (requestType == 134) {
						if (!invalidSession) {
							// Outside invite mode, the colleague list is requested again and
							// sendFBInviteEvent is called; it is empty in this class.
							if (!isInviteColleague) {
								RequestUtility.sendOCColleaguesRequest(_instance.get(), getApplicationContext(),
										getIHttpTransactionListener());
								sendFBInviteEvent();
							}
							if (data != null) {
								String defaultMessage = getString(R.string.str_invite_colleague_msg);
								// The reply's own message is used when present. For app types
								// other than 6 with access M, the moderation text replaces it. The
								// message is posted with arg2 3, so handleUI shows it and closes
								// the screen.
								String message = data.containsKey("message") ? (String) data.get("message") : defaultMessage;
								if (EngageApp.getAppType() != 6 && Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M")) {
									message = getString(R.string.str_moderate_invite_msg);
								}
								mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, message));
							} else {
								// The screen closes with RESULT_CANCELED even though the invite
								// succeeded, and the home screen is started after finish only when
								// extra_info asked for it. With data, handleUI does this instead.
								isActivityPerformed = true;
								setResult(RESULT_CANCELED);
								finish();
								if (showHomeScreenAfterInvite) {
									startHomeScreen();
								}
							}
						} else {
							msg = mHandler.obtainMessage(1, requestType, 4, getString(R.string.EXP_MALFORMED_URL));
							mHandler.sendMessage(msg);
						}
					} else if (requestType == 267) {
						if (!invalidSession) {
							// The colleague list is refreshed only when the second request
							// parameter is non-empty. The screen then posts the success hint and
							// closes with RESULT_OK.
							String[] requestParam = transaction.requestParam;
							if (requestParam[1] != null && !requestParam[1].isEmpty()) {
								RequestUtility.sendOCColleaguesRequest(_instance.get(), getApplicationContext(),
										getIHttpTransactionListener());
							}
							mHandler.sendMessage(mHandler.obtainMessage(-1, -162, 0, getString(R.string.str_add_col_succ)));
							setResult(RESULT_OK);
							isActivityPerformed = true;
							finish();
						} else {
							msg = mHandler.obtainMessage(1, requestType, 4, getString(R.string.EXP_MALFORMED_URL));
							mHandler.sendMessage(msg);
						}
					} else if (requestType == 268 || requestType == 256) {
						msg = mHandler.obtainMessage(1, requestType, 3);
						mHandler.sendMessage(msg);
					}
				}
			} else {
				msg = mHandler.obtainMessage(1, requestType, 4, getString(R.string.EXP_MALFORMED_URL));
				mHandler.sendMessage(msg);
			}
		}
		Log.d(TAG2, "cacheModified() : END");
		return transaction.mResponse;
	}
    
	/**
	 * The push listener is cleared on pause and set again in onResume, but there only while the
	 * service is running.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG2, "onPause() BEGIN");
		super.onPause();
		PushService mPushService = PushService.getPushService();
		if(mPushService != null){
				mPushService.setGotIMListener(null);
		}
		Log.d(TAG2, "onPause() END");
	}

	/**
	 * Refreshes the email domain that populateContactList filters on. Once the views are bound, it
	 * rebuilds the suggestion list from whatever is cached, so each restart uses the current
	 * caches.
	 */
	@Override
	protected void onStart() {
		Log.d(TAG2, "onStart() - BEGIN");
		super.onStart();
		Cache.emailDomainID = Utility.getEmailDomainiD(_instance.get());
		// toEditText is still null before callOnCreate has run and again after onDestroy.
		if (null != toEditText) {
			populateContactList();
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (mgr != null) {
				mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				toEditText.setCursorVisible(true);
			}
		}

		Log.d(TAG2, "onStart() - END");
	}

	@Override
	protected void onResume() {
		Log.d(TAG2, "onResume() - BEGIN");
		super.onResume();
		if (PushService.isRunning) {
			PushService mPushService = PushService.getPushService();
			if(mPushService != null)
				mPushService.setGotIMListener(_instance.get());
		}
		Log.d(TAG2, "onResume() - END");
	}
	
	/**
	 * Static wrapper that runs populateContactList on the given screen.
	 */
	public static void populateContactListFor(MAAddInviteColleagueScreen screen) {
		screen.populateContactList();
	}
	
    /**
     * Builds the add-mode suggestion list. It starts from the address book, adds Google contacts
     * outside invite mode when the integration preference (default true) is on, and then adds
     * every colleague from getUserListIterator who is not already a conversation member.
     */
    private void setupUserPicker() {
    	toLayout.setVisibility(View.VISIBLE);
		sendInviteButton.setVisibility(View.VISIBLE);
		sendInviteButton.setText(getString(R.string.add_colleagues_btn));
		MModelVector<EngageUser> addressCollection = MAColleaguesCache.getInstance().addressBookcolleaguesList;
		ArrayList<EngageUser> mAddressBookCollection = new ArrayList<>(addressCollection);

		if(!isInviteColleague && SettingPreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("gmail_contacts_int_pref_key",true))
			mAddressBookCollection.addAll(MAColleaguesCache.getInstance().googleContactsColleagueList);
		
		Vector<MMember> members = new Vector<MMember>();
		// If the conversation is not cached, members stays empty and no colleague is left out.
		if (convId != null && MAConversationCache.getInstance().master.containsKey(convId)) {
				MConversation mConversation = (MConversation)MAConversationCache.getInstance().master.get(convId);
				members = mConversation.members;
		} 
		
		ArrayList<EngageUser> result = new ArrayList<>();
		EngageUser eUser;
		MModel user;
		boolean isFound;
		Iterator<EngageUser> allUsersIterator = getUserListIterator();
		while (allUsersIterator.hasNext()) {
			
			eUser = allUsersIterator.next();
			isFound=false;
			// Members are matched by id. With members 11 and 12 and colleagues 11, 12 and 13, only
			// 13 is added. Each colleague costs one scan of the member list.
			for(int i=0;i<members.size(); i++) {
				user = (MModel)members.get(i).user;
				if(user.id.equals(eUser.id)) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				result.add(eUser);
			}
		}  

		mAddressBookCollection.addAll(result);

        userPickerAdapter = new UserPickerAdapter(this, android.R.layout.simple_list_item_1,
                mAddressBookCollection, R.layout.ma_contact_item_layout);
		toEditText.setAdapter(userPickerAdapter, mAddressBookCollection);
		
		toEditText.requestFocus();
		if(isAddColleague)
			userPickerAdapter.setSearchWithSpace(true);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
	}
    
    /**
     * Fills the contact caches from the address book and database, then posts ActionRunnable to
     * the screen's handler, so view work runs on the handler's thread. The context comes from
     * _instance rather than screen, so _instance must still be set.
     */
    public static void loadContacts(MAAddInviteColleagueScreen screen) {
        // Load the address book contacts if they are not cached yet
    	
		if (MAColleaguesCache.getInstance().addressBookcolleaguesList != null) {
			if (MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty())
				MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(_instance.get().getApplicationContext());

		} else {
			MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(_instance.get().getApplicationContext());
		}
    	
    	if(!screen.isInviteColleague) {
			// This reads the same key as callOnCreate with the same default of false, so with no
			// stored value Google contacts are not loaded here.
			if (SettingPreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("gmail_contacts_pref_key", false))
				if (MAColleaguesCache.getInstance().googleContactsColleagueList.isEmpty())
					Utility.loadGContactsFromDB(_instance.get());


            // For a conversation, team members are requested straight away once colleagues are
            // cached. Otherwise a colleagues-and-teams request is sent, unless
            // colleaguesRequestResponse already equals 1.
            if (screen.convId != null) {
				if (Cache.colleaguesCached) {
					screen.requestTeamMembers();

				} else {
					if (Cache.colleaguesRequestResponse != 1)
						RequestUtility.sendOCColleaguesTeamsRequest(_instance.get(), screen.getApplicationContext(), screen.getIHttpTransactionListener(),0);

				}
            }
        }

        // No UI update is posted when the views were never bound or have already been released.
        if(screen.toEditText != null)
        	screen.mHandler.post(new ActionRunnable(screen, 1));
    }

	/**
	 * Requests the member list only when the cached conversation has none. setupUserPicker reads
	 * the same members vector to hide existing members, and a 256 reply calls this method again
	 * through handleUI.
	 */
	private void requestTeamMembers() {
		if (convId != null && MAConversationCache.getInstance().master.containsKey(convId)) {
			MConversation mConversation = (MConversation)MAConversationCache.getInstance().master.get(convId);
			Vector<MMember> members = mConversation.members;
			
			if (members == null || members.size() == 0) {
				RequestUtility.sendOCGetTeamMembersRequest(_instance.get(), _instance.get(), mConversation, getIHttpTransactionListener());
			}
		}
	}

	/**
	 * Each call starts a new thread, so loads can overlap. onServiceStartCompleted can start two:
	 * one inside callOnCreate and one straight after it.
	 */
	private void loadContactsAsync() {
		new Thread(new DeferredRunnable(this, 1)).start();
	}

	/**
	 * Fills the recipient field's suggestion list with the available contacts.
	 */
	private void populateContactList() {

		toEditText.setMovementMethod(new ScrollingMovementMethod());
		
		// Add mode hands off to setupUserPicker. Invite mode builds its own list here and offers
		// it through the same adapter type.
		if (isAddColleague) {
			setupUserPicker();
		} else {
			toLayout.setVisibility(View.VISIBLE);
			if (null == sendInviteButton) {
				sendInviteButton = findViewById(R.id.send_invite_btn);
				sendInviteButton.setOnClickListener(_instance.get());
			}
			sendInviteButton.setVisibility(View.VISIBLE);
			// The field is replaced by the button that createImagewithTextButton returns for the
			// same id, with the send-invitation label and tick icon.
			sendInviteButton = UiUtility.createImagewithTextButton(
					_instance.get(), R.id.send_invite_btn,
					R.string.send_invitation_str, R.drawable.tick_mark);

			ArrayList<EngageUser> filteredList = new ArrayList<EngageUser>();

			if (isInviteColleague) {
				// contains is a substring test on the whole email address, not an exact match on
				// the domain part.
				if (!Engage.isInviteAllowedToOtherContacts) {
					for (EngageUser item : MAColleaguesCache.getInstance().addressBookcolleaguesList) {
						if (item.emailId.contains(Cache.emailDomainID)) {
							filteredList.add(item);
						}
					}
				} else {
					MModelVector<EngageUser> addressCollection = MAColleaguesCache.getInstance().addressBookcolleaguesList;
					filteredList.addAll(addressCollection);
				}
			} else {
				filteredList.addAll(MAColleaguesCache.getInstance().addressBookcolleaguesList);
                SettingPreferencesUtility mSettingManager = SettingPreferencesUtility.INSTANCE;
				// Google and LinkedIn contacts are each added only when their integration
				// preference is on; both default to true.
				if (mSettingManager.get(_instance.get()).getBoolean("gmail_contacts_int_pref_key", true))
					filteredList.addAll(MAColleaguesCache.getInstance().googleContactsColleagueList);

                if (mSettingManager.get(_instance.get()).getBoolean(
                        "linkedin_contacts_int_pref_key", true))
					filteredList.addAll(MAColleaguesCache.getInstance().linkedinContactsColleagueList);
			}

            userPickerAdapter = new UserPickerAdapter(this, android.R.layout.simple_list_item_1,
                    filteredList, R.layout.ma_contact_item_layout);
			toEditText.setAdapter(userPickerAdapter, filteredList);
            toEditText.updateQuickContactList();
			if (isAddColleague)
				userPickerAdapter.setSearchWithSpace(true);
			toEditText.requestFocus();
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}

    }
    
	/**
	 * what-1 messages are handled by arg2 and then by arg1, the request type: cacheModified uses
	 * arg2 4 for error replies and 3 for successful ones. what-2 messages are error toasts, and
	 * anything else goes to the base class.
	 */
	@Override
	public void handleUI(Message msg) {
		String message;
		if (msg.what == 1) {
			if (msg.arg2 == 4) {
				if (msg.arg1 == 268) {
					setupUserPicker();
				} else if (msg.arg1 == 256) {
					requestTeamMembers();
				} else if (msg.arg1 == 251 || msg.arg1 == 1) {
					Utility.logoutOnDeviceDisabledForService(_instance.get(), getIHttpTransactionListener(), "");
					setResult(1020);
					finish();
					showLoginScreenUI();
				}
				message = (String) msg.obj;
				if (message != null && message.trim().length() > 0) {
					// Makes the send button clickable again so the user can retry after the error
					// toast.
					findViewById(R.id.send_invite_btn).setClickable(true);
					Utility.showHeaderToast(_instance.get(), message, 1);
				}
				return;
			}
			if (msg.arg2 == 3) {
				if (msg.arg1 == 268) {
					setupUserPicker();
					return;
				}
				if (msg.arg1 == 256) {
					requestTeamMembers();
					return;
				}
				// A 134 success shows the reply message and closes the same way as the branch in
				// cacheModified that has no data.
				if (msg.arg1 == 134) {
					message = (String) msg.obj;
					Utility.showHeaderToast(_instance.get(), message, 1);
					isActivityPerformed = true;
					setResult(RESULT_CANCELED);
					finish();
					if (showHomeScreenAfterInvite) {
						startHomeScreen();
					}
				}
				return;
			}
		} else if (msg.what == 2 && msg.arg1 == 4) {
			message = (String) msg.obj;
			findViewById(R.id.send_invite_btn).setClickable(true);
			toLayout.setVisibility(View.VISIBLE);

			Utility.showHeaderToast(_instance.get(), message, 1);

			/*
			 * If disabled by administrator
			 */
			if (EngageApp.getAppType() == 6 && msg.arg2 == 134 && Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D")) {
				handleBackKey();
			}
			return;
		}
		super.handleUI(msg);
	}
	
	/**
	 * Finishes with the closing transition and sets no result, so the caller gets RESULT_CANCELED.
	 */
	private void handleBackKey() {
		isActivityPerformed = true;
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}
	
	/**
	 * Called after a successful invite reply outside invite mode; empty in this class.
	 */
	protected void sendFBInviteEvent() {}

	/**
	 *  Starts the home screen. Implementation provided in the subclass.
	 */
	protected void startHomeScreen() {}

    /**
     * If the conversation being added to is left, the screen closes with result 1015 after the
     * base handling.
     */
    @Override
    protected void handleLeaveConversation(EngageMMessage mHolder) {
        super.handleLeaveConversation(mHolder);
        MModel conv = (MModel)mHolder.conv;
        
        if (convId!=null && conv.id.equalsIgnoreCase(convId)) {
            setResult(1015);
            isActivityPerformed = true;
            finish();
        }
    }
    
    /**
     * The second path into setup. callOnCreate runs here whether or not onCreate already ran it,
     * and a contact load is always started afterwards.
     */
    @Override
    public void onServiceStartCompleted() {
    	Log.d(TAG2, "onServiceStartCompleted() : BEGIN ");
    	super.onServiceStartCompleted();
    	if (null == _instance || null == _instance.get()) {
    		_instance = new WeakReference<>(this);
    	}
    	
    	callOnCreate();
    	loadContactsAsync();
    	Log.d(TAG2, "onServiceStartCompleted() : END ");
    }
    
	/**
	 * extras must be read before callOnCreate, which takes its flags from them. _instance must be
	 * set before it too, because its listeners and helpers use _instance.get().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG2, "onCreate() - BEGIN");
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		if (null != extras) {
			isAddColleague = extras.getBoolean("is_add_coll");
		}

		_instance = new WeakReference<>(this);
	        
        setContentView(R.layout.add_invite_colleague_layout);

		// Without a push service, setup waits for onServiceStartCompleted.
		if (PushService.getPushService() != null) {
			callOnCreate();
		}

		Log.d(TAG2, "onCreate() - END");
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
    	switch (item.getItemId()) {
		
		case android.R.id.home:
			
			// Home closes the screen, and the item is still passed to the base class.
			handleBackKey();
			break;
		}
    	
    	return super.onOptionsItemSelected(item);
		
	}

	// define Back press here
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    switch(keycode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Back closes the screen through handleBackKey, and the key still goes on to the base
	    	// class.
	    	handleBackKey();
	        
	    break;
	    }

	    return super.onKeyDown(keycode, e);
	}

	/**
	 * Receives the raw reply of the LinkedIn request, sent as type 276. Non-blank text other than
	 * "success" posts the malformed-url error, while blank text or "success" shows nothing. The
	 * method returns null in every case.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public MResponse gotResponse(HashMap table) {

		Log.d(TAG2, "table " + table);

		// A missing requestType becomes -1, which matches no branch.
		int reqType = table.get("requestType") != null ? ((Integer)table
				.get("requestType")).intValue() : -1;

		if (reqType == 276) {

			String responseText = (String) table.get("gotResponse");

			if (responseText != null
					&& responseText.trim().length() > 0
					&& !responseText.equals("success")) {

				Message errorMsg = mHandler.obtainMessage(-1, 0, 0,_instance.get().getString(R.string.EXP_MALFORMED_URL));
				mHandler.sendMessage(errorMsg);
				
			}
		}

		return null;
	}

	/**
	 * Returns an iterator containing all contacts.
	 */
	@SuppressWarnings("unchecked")
	protected Iterator<EngageUser> getUserListIterator() {
		Iterator<EngageUser> allUsersIterator;
		
		// Subclasses can override this to supply another colleague source; setupUserPicker only
		// iterates over it.
		allUsersIterator = MAColleaguesCache.getInstance().allColleagues.iterator();
		return allUsersIterator;
	}
}
