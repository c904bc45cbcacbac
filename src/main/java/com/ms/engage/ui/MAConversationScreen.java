/*
 * Lets the user pick colleagues, teams and phone or Google contacts as recipients, then opens or
 * starts a conversation with them. Each onStart rebuilds the grouped recipient list from the
 * colleague, team and contact caches and binds it to both the list view and the auto-complete
 * field. As selections change, userCountChange enables the action button. handleNext sends one
 * recipient to an existing or new single conversation and sends several to a naming screen;
 * createGroupConversation sends a group request directly when the screen adds members to a new
 * team. Server replies reach cacheModified, which posts messages that handleUI turns into screen
 * changes such as opening the compose screen or refreshing the list.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.callback.IFileUploadStatusListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUserCountChangeCallback;
import com.ms.engage.communication.PushService;
import com.ms.engage.invitecontacts.AccountMangerForGoogle;
import com.ms.engage.invitecontacts.RetreiveGoogleContactsTask;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.KtExtensionKt;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;
import com.ms.engage.widget.PinnedHeaderExpandableListAdapter;
import com.ms.engage.widget.PinnedHeaderExpandableListView;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pushes (registered in callOnResume), selection counts (set on the
 * field in callOnStart), task completion (given to the Google contacts task in onClick) and upload
 * status (set on Cache in callOnResume).
 */
public class MAConversationScreen extends EngageBaseActivity  implements IPushNotifier,IAsyncTaskOnCompletionListener,IUserCountChangeCallback, IFileUploadStatusListener{
	/**
	 * Filled from the field each time Next or Create is tapped, not tracked as selections change.
	 */
	protected ArrayList<MModel> selectedColleagues;
	private Vector<MModel> colleagues;
	private Vector<MModel> teams;
	private Vector<MModel> addressBookContacts;
	private Vector<MModel> googleContacts;
	protected OCCustomMultiAutoCompleteTextView toEditText;
	private PinnedHeaderExpandableListView coworkerList;
	private SelectConversationExpandableListAdapter adapter;
	/**
	 * Mirrors the Google contacts preference; callOnStart reads it and onActivityResult updates it
	 * from the account screen result.
	 */
	private boolean gmailContactsEnabled;
	/**
	 * Non-null while a team picture still has to be uploaded; createGroupConversation sends
	 * nothing until handleUploadDoc, or a restored content id in callOnCreate, clears it.
	 */
	private String uploadPath;
	/**
	 * Google sign-in footer, inflated once and kept so it can be removed and added again without
	 * inflating a new one.
	 */
	private View googleLoginFooter ;
	/**
	 * Weak reference to this activity, used as context and listener throughout; onCreate sets it
	 * before callOnCreate, which already dereferences it.
	 */
	protected WeakReference<MAConversationScreen> _instance;
	protected View activityRootView;

	/**
	 * Rebuilds the recipient groups from the caches and binds a fresh adapter. It runs on every
	 * onStart and again after a colleague/team refresh or a phone contact refresh. Headers and
	 * groups are appended in step, so header i always names group i.
	 */
	protected void callOnStart() {
		addressBookContacts = new Vector<>();
		// Address book contacts are skipped when any of these three resource flags is set;
		// otherwise device contacts are read only while the cached list is empty.
		if(!getResources().getBoolean(R.bool.isWatson) && !getResources().getBoolean(R.bool.isAsWatsonPh) && !getResources().getBoolean(R.bool.isAsiaWatson)){
			if (MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty())
				MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(_instance.get());
			Cache.sortColleaguesByName(MAColleaguesCache.getInstance().addressBookcolleaguesList);
			addressBookContacts.addAll(MAColleaguesCache.getInstance().addressBookcolleaguesList);
		}

		// Google contacts apply only to app type 6 and not when adding members to a new team.
		if (!fromCreateTeam && EngageApp.getAppType() == 6) {
			SharedPreferences mPrefs = SettingPreferencesUtility.INSTANCE.get(_instance.get());
			gmailContactsEnabled = mPrefs.getBoolean("gmail_contacts_pref_key", false);
			if (gmailContactsEnabled) {
				googleContacts = new Vector<>();
				removeGoogleFooter();
				if (MAColleaguesCache.getInstance().googleContactsColleagueList.isEmpty())
					Utility.loadGContactsFromDB(_instance.get());
				Cache.sortColleaguesByName(MAColleaguesCache.getInstance().googleContactsColleagueList);
				googleContacts.addAll(MAColleaguesCache.getInstance().googleContactsColleagueList);
			} else {
				// Removing before adding keeps a repeated onStart from attaching the same footer
				// twice.
				if (googleLoginFooter != null) {
					coworkerList.removeFooterView(googleLoginFooter);
				} else {
					googleLoginFooter = getLayoutInflater().inflate(R.layout.new_conversation_footer, coworkerList, false);
					googleLoginFooter.findViewById(R.id.google_login_layout).setVisibility(View.VISIBLE);
					googleLoginFooter.findViewById(R.id.google_login_layout).setOnClickListener(_instance.get());
				}
				coworkerList.addFooterView(googleLoginFooter);
			}
		} else {
			removeGoogleFooter();
		}
		// listGroups is a field that survives between calls, so it must be emptied before the
		// groups are appended again.
		listGroups.clear();
		colleagues = new Vector<>();
		teams = new Vector<>();
		ArrayList<String> listHeaders = new ArrayList<>();
		// App type 6 lists coworkers, plus teams when the creation settings allow this user and
		// the team list is non-empty. Other app types list users from everyone, plus the projects
		// from getAllChatProjects, and add that group even when it is empty.
		if(EngageApp.getAppType() == 6 ){

			MModelVector<EngageUser> coworkersVector = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().colleaguesList);
			Cache.sortColleaguesByName(coworkersVector);
			colleagues.addAll(coworkersVector);

			if (colleagues != null){
				listHeaders.add(getString(R.string.str_coworkers).toUpperCase());
				listGroups.add(colleagues);
			}
			// Example: settings equal to ONLY_DOMAIN_ADMIN with Engage.isAdmin false skip the
			// teams group, so only coworkers and contacts appear.
			if(Engage.teamCreationSettings.equalsIgnoreCase(Constants.ANY_DOMAIN_USER)|| (Engage.isAdmin && Engage.teamCreationSettings.equalsIgnoreCase(Constants.ONLY_DOMAIN_ADMIN))) {

				MModelVector vector = MATeamsCache.getInstance().teamsList;
				// A sort failure is only logged, and the teams are still added in their cached
				// order.
				try{
					Collections.sort(vector, MATeamsCache.getInstance().new TeamNameComparer());
				}catch (Exception ex){
					ex.printStackTrace();
				}
				teams.addAll(vector);

				if(teams!=null && teams.size() >0) {
					listHeaders.add(getString(R.string.str_header_teams).toUpperCase());
					listGroups.add(teams);
				}
			}
		} else
		{
			MModelVector<EngageUser> colleaguesVector = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().everyone);
			Cache.sortColleaguesByName(colleaguesVector);
			colleagues.addAll(colleaguesVector);
			
			if (colleagues != null){
				listHeaders.add(ConfigurationCache.ColleagueLabel);
				listGroups.add(colleagues);
			}

			MModelVector vector = MATeamsCache.getAllChatProjects(MATeamsCache.projects, false);
			try{
				Collections.sort(vector, MATeamsCache.getInstance().new TeamNameComparer());
			}catch (Exception ex){
				ex.printStackTrace();
			}

			teams.addAll(vector);

			if(teams!=null) {
				String tV = getString(R.string.str_header_teams);
				listHeaders.add(tV);
				listGroups.add(teams);
			}
		}
		// Add address book contacts as group

		Vector<MModel> contactNoEmailDetailsList = new Vector<>();
		// Phone contacts come first in the shared contacts group, then Google contacts when
		// loaded.
		contactNoEmailDetailsList.addAll(addressBookContacts);
		if (googleContacts != null)
			contactNoEmailDetailsList.addAll(googleContacts);
		if (contactNoEmailDetailsList != null && contactNoEmailDetailsList.size() > 0) {
			listHeaders.add(getString(R.string.str_contacts));
			listGroups.add(contactNoEmailDetailsList);
		}

		if ((listHeaders != null && listHeaders.size() != 0) || listGroups.size() == 0 ){
			// The adapter gets the same header and group lists. It is handed to the field so that
			// typing filters it, and its cache listener is this activity.
			adapter = new SelectConversationExpandableListAdapter(_instance.get(),_instance.get(), R.layout.ma_contact_item_layout, listGroups, listHeaders, "conversationTab");
			adapter.setSearchWithSpace(true);
			adapter.includeAdhocTeamsInSearch(true);
			// Set adapter and expand all headers
			PinnedHeaderExpandableListAdapter adapt = new PinnedHeaderExpandableListAdapter(adapter);
			coworkerList.setAdapter(adapt);
			// The recipient field is hidden when there are no groups; the empty view shows only
			// when there are neither groups nor headers.
			findViewById(R.id.to_layout).setVisibility(listGroups.isEmpty() ? View.GONE : View.VISIBLE);
			findViewById(R.id.emptyView).setVisibility(listGroups.isEmpty() && listHeaders.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.setExpandableList(coworkerList);
			adapter.setCacheModifiedListener(_instance.get());
			ArrayList<MModel> mlist = new ArrayList<>();
			toEditText.setData(adapter,mlist);
			toEditText.setCountChangeListener(_instance.get());
			toEditText.requestFocus();
			// Every group starts expanded after each rebuild.
			int groupCount = adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				coworkerList.expandGroup(i);
			}

			coworkerList.setOnChildClickListener(new ChildClickForwarder(this));
		}
	}

	/**
	 * Does the UI side of messages posted by cacheModified and gotPush. For what 1, arg1 is the
	 * request type, and arg2 3 marks the success messages that cacheModified builds. What 2 with
	 * arg1 -132 comes from a type 8 push.
	 */
	@Override
	public void handleUI(Message msg)
	{
		if(msg.what == 1) {
			switch (msg.arg1) 
			{
				case 261: {
					if (msg.arg2 == 3) {
						if (progressDialog_new != null) {
							progressDialog_new.cancel();
						}
						MConversation conversation = (MConversation) msg.obj;
						String conversationId = conversation.id;
						String felixId = "";
						MModel selectedUser = null;
						// For a one-to-one conversation, the other party is the first member whose
						// user id differs from Engage.felixId. That user is looked up again in the
						// colleagues cache and its id becomes felixId. felixId stays empty when no
						// user is found or for a group.
						if (!conversation.isGroup) {
							if(conversation.members!=null && !conversation.members.isEmpty()) {
								for (int i = 0; i < conversation.members.size(); i++) {
									MMember member = conversation.members.get(i);
									if (member != null) {
										if (member.user != null && !member.user.id.equals(Engage.felixId)) {
											selectedUser = (EngageUser) member.user;
											break;
										}
									}
								}
							}
							if (selectedUser != null)
								selectedUser = MAColleaguesCache.getInstance().getColleague(selectedUser.id);

							if (selectedUser != null) {
								felixId = selectedUser.id;
							}
						}
						// The conversation is cached before the compose screen opens so
						// showComposeScreen can find it by id. The compose screen opens only while
						// this activity is still alive.
						MAConversationCache.getInstance().addConversationAtPosition(conversation, _instance.get(),true);
						if (UiUtility.isActivityAlive(_instance.get())) {
							conversation.isDataStale = true;
							showComposeScreen(conversationId, felixId);
						}
					}
					break;
				}
				case 335: {
					if (msg.arg2 == 3) {
						if (progressDialog_new != null) {
							progressDialog_new.cancel();
						}
						MConversation conversation = (MConversation) msg.obj;
						String conversationId = conversation.id;
						String felixId = "";
						// Same flow as 261, but with no felixId and an extra screen-name analytics
						// event.
						MAConversationCache.getInstance().addConversationAtPosition(conversation, _instance.get(),true);
						if (UiUtility.isActivityAlive(_instance.get())) {
							conversation.isDataStale = true;
							showComposeScreen(conversationId, felixId);
							AnalyticsUtility.sendScreenName("a_new_conversation");
						}
					}
					break;
				}
				case 290: {

					// Search results replace the adapter's team and user lists; without the team
					// health flag, only projects with isChatEnabled are kept.
					if (adapter != null) {
						ArrayList<EngageUser> users = new ArrayList<>();
						ArrayList<Project> chatProjectsA = new ArrayList<>();
						if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
							chatProjectsA.addAll(MATeamsCache.searchProjectsList);
						} else {
							for (int p = 0; p < MATeamsCache.searchProjectsList.size(); p++) {
								Project project = MATeamsCache.searchProjectsList.get(p);
								if (project.isChatEnabled)
									chatProjectsA.add(project);
							}
						}
						adapter.setTeamList(chatProjectsA);
						users.addAll(MAColleaguesCache.getInstance().searchColleaguesList);
						adapter.setUserList(users);
					}
					break;
				}
				// Handles errors for request types 1 and 251. A non-blank message is shown, then
				// the device-disabled logout runs, this screen closes with result 1020 and the
				// login screen is shown.
				case 1:
				case 251: {
					if (progressDialog_new != null)
						progressDialog_new.cancel();
					String errorMessage = (String) msg.obj;
					if (errorMessage != null && errorMessage.trim().length() > 0)
						Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_SHORT);
					Utility.logoutOnDeviceDisabledForService(_instance.get(), Cache.responseHandler, "");
					closeScreen(true, 1020);
					showLoginScreenUI();
					break;
				}
				case 256:
					if (msg.arg2 == 3) {
						// the colleagues and teams one may write to have come: the groups are built from them again
						callOnStart();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						
					}
					break;
				default:
					break;
			}
		}else if(msg.what == 2 && msg.arg1 == -132) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the upload reply from extra_info. A status of 200 or true, with a profile_image_url
	 * other than error_txt, stores the url and CONTENT_ID. A missing key throws JSONException and
	 * takes the catch path. Every path except a success status with an error url clears uploadPath
	 * and, if Create was tapped, resumes createGroupConversation. So a failed picture upload still
	 * lets the conversation be created, without the picture.
	 */
	protected void handleUploadDoc(Hashtable<String, String> hashtable) {
		Log.d("MAConversationScreen", "handleUploadDoc() : BEGIN ");
		String extraInfo = hashtable.get("extra_info");
		if(extraInfo!=null && extraInfo.trim().length() > 0 ) {
			String status = FileUtility.getStatus(extraInfo);
			if (status.equals("200") || status.equals("true")) {
				JSONObject dataObject = null;
				try {
					dataObject = new JSONObject(extraInfo);
					String url  = null;
					if (dataObject.getString(getString(R.string.profile_image_url)) != null && !dataObject.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {// case of SUCCESS
						url = dataObject.getString(getString(R.string.profile_image_url));
						uploadUrl = url;
						if (dataObject.getString("CONTENT_ID") != null)
							contentId = "" + dataObject.getString("CONTENT_ID");
						uploadPath = null;
						AnalyticsUtility.sendFBEvent("CustomAppEventTeamPictureUpload", _instance.get());
						if(createPending)
							createGroupConversation(contentId, uploadUrl, false);
					}
				} catch (JSONException e) {
					uploadPath = null;
					if(createPending)
						createGroupConversation(contentId, uploadUrl, false);
					e.printStackTrace();
				}
			} else {
				uploadPath=null;
				if(createPending)
					createGroupConversation(contentId, uploadUrl,false);
			}
		}else {
			uploadPath=null;
			if(createPending)
				createGroupConversation(contentId, uploadUrl,false);
		}
		Log.d("MAConversationScreen", "handleUploadDoc() : END ");
	}

	/**
	 * Handles logo taps (close), the toolbar action, the per-group refresh icons and the Google
	 * sign-in footer.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			Utility.hideKeyboard(_instance.get());
			closeScreen(false, -1);
		} else if (id == R.id.action_btn) {
			int viewTag = Utility.getViewTag(v);
			// The action button's tag picks the flow. Next opens or starts conversations. Create
			// sends the group request and sets createPending so a pending picture upload can
			// resume it.
			if(viewTag== R.string.str_next)
				handleNext();
			else if(viewTag==R.string.create) {
				createPending = true;
				createGroupConversation(contentId, uploadUrl, true);
			}
		} else if (id == R.id.group_refresh) {
			// The refresh icon's tag is its group header text, compared ignoring case.
			// cacheModified stops the spinner for coworkers (feed 0) and teams (feed 1);
			// asyncTaskOnCompleted stops it for Google contacts.
			if(v.getTag()!=null) {
				String group = (String) v.getTag();
				if (group != null && group.length()>0 && group.equalsIgnoreCase(getString(R.string.str_coworkers))) {
					Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
					rotateAnim.setRepeatCount(0);
					v.startAnimation(rotateAnim);
					refreshingView=v;
					refreshingView.setTag(group);
					sendColleagueTeamRequest(_instance.get(), 0);
				} else if (group != null && group.length()>0 && group.equalsIgnoreCase(getString(R.string.str_header_teams))) {
					Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
					rotateAnim.setRepeatCount(0);
					v.startAnimation(rotateAnim);
					refreshingView=v;
					refreshingView.setTag(group);
					sendColleagueTeamRequest(_instance.get(), 1);
				} else if (group != null && group.length()>0 && group.equalsIgnoreCase(getString(R.string.str_phone_contacts))) {
					Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
					rotateAnim.setRepeatCount(0);
					v.startAnimation(rotateAnim);
					refreshingView=v;
					refreshingView.setTag(group);
					// Phone contacts are re-read right away and the groups rebuilt in the same
					// call.
					MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(_instance.get());
					callOnStart();
				} else if (group != null && group.length()>0 && group.equalsIgnoreCase(getString(R.string.str_google_contacts))) {
					Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
					rotateAnim.setRepeatCount(0);
					v.startAnimation(rotateAnim);
					refreshingView=v;
					refreshingView.setTag(group);
					RetreiveGoogleContactsTask t = new RetreiveGoogleContactsTask(_instance.get(),false,false);
					t.setOnCompletionListener(_instance.get());
					t.execute();
				}
			}
		} else if (id == R.id.google_login_layout) {
			// Needs a network; the result comes back to onActivityResult with request code 100.
			if (Utility.isNetworkAvailable(_instance.get())){
				Intent i = new Intent(_instance.get(), AccountMangerForGoogle.class);
				isActivityPerformed = true;
				startActivityForResult(i, 100);
			}
			else
				Utility.showHeaderToast(_instance.get(),getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Finishes the activity, setting the result code first when wasResultSet is true. Above API 23
	 * it hides the keyboard through the field's window token; otherwise it uses
	 * Utility.hideKeyboard.
	 */
	private void closeScreen(boolean wasResultSet, int resultCode) {
		isActivityPerformed = true;
		if (wasResultSet) {
			setResult(resultCode);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(toEditText.getWindowToken(), 0);
		} else {
			Utility.hideKeyboard(_instance.get());
		}
		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

    /**
     * Reply from the team picture upload, passed to the group request; empty until handleUploadDoc
     * or the launching extras fill it.
     */
    String contentId = "";
    String uploadUrl = "";
	/**
	 * Team name from the launching extras, sent with the group request.
	 */
	private String teamName = "";
	/**
	 * True when adding members to a new team. Create is then shown instead of Next, at least two
	 * selections are needed, and opening compose closes this screen with result 1015.
	 */
	public boolean fromCreateTeam=false;
	/**
	 * Set when Create is tapped, so a later upload reply in handleUploadDoc can send the pending
	 * group request.
	 */
	private boolean createPending=false;
	/**
	 * Builds and sends the group request from the current selections, but only once uploadPath is
	 * null. While an upload is pending, it only shows the progress dialog and waits for
	 * handleUploadDoc to call it again.
	 */
	private void createGroupConversation(String contentId, String uploadUrl,boolean showProgress){
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			if(showProgress) {
				showProgressDialog();
			}
			if(uploadPath==null) {
				selectedColleagues = toEditText.getSelectedModels();
				if (selectedColleagues != null && !selectedColleagues.isEmpty()) {
					Utility.hideKeyboard(_instance.get());
				} else {
					Utility.showHeaderToast(_instance.get(), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
					return;
				}
				// Exactly one selection is refused, and zero was refused above, so the request
				// always carries two or more.
				if (selectedColleagues.size() != 1) {
					StringBuffer ids = new StringBuffer();
					StringBuffer emails = new StringBuffer();
					StringBuffer teamids = new StringBuffer();

					for (MModel model : selectedColleagues) {
						// A user with a positive numeric id is sent by id. An empty, zero or
						// non-numeric id (for example "abc", which fails parsing) is sent by id
						// only if found in colleaguesList, and otherwise by email. Teams missing
						// from the cache are skipped but still counted in the size sent.
						if (model.objectType == 0) {
							//IF EXT USER
							long userId = 0;
							try{
								userId = (model.id != null && !model.id.isEmpty()) ? Long.parseLong(model.id) : 0;
							}catch (NumberFormatException ex){
								userId = 0;
							}
							if(userId <= 0) {
								EngageUser user = MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList,model.id);
								if (user == null)
									emails.append(((EngageUser) model).emailId).append(":");
								else
									ids.append(model.id).append(":");
							}else {
								ids.append(model.id).append(":");
							}
						} else if (model.objectType == 1) {
							if (EngageApp.getAppType() == 6) {
								Project project = MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().teamsList, model.id);
								if (project == null)
									continue;
							} else {
								Project project = MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().projects, model.id);
								if (project == null)
									continue;
							}
							teamids.append(model.id).append(":");
						}
					}
					// drop the trailing separator
					String idList = ids.toString();
					// Example: ids "12:34:" becomes "12:34"; an empty buffer stays empty.
					idList = (!idList.isEmpty()) ? idList.substring(0, idList.length() - 1) : idList;
					ids = new StringBuffer(idList);
					String emailList = emails.toString();
					emailList = (!emailList.isEmpty()) ? emailList.substring(0, emailList.length() - 1) : emailList;
					emails = new StringBuffer(emailList);
					String teamIdList = teamids.toString();
					teamIdList = (!teamIdList.isEmpty()) ? teamIdList.substring(0, teamIdList.length() - 1) : teamIdList;
					teamids = new StringBuffer(teamIdList);
					// This activity is the request listener, so the reply arrives in
					// cacheModified.
					RequestUtility.startOCNewGroupConversationRequest(_instance.get(),_instance.get(), ids.toString(), emails.toString(), teamids.toString(), "", contentId, selectedColleagues.size(), teamName,uploadUrl, "", getIHttpTransactionListener());
				} else {
					Utility.showHeaderToast(_instance.get(),"Please select atleast 2 colleagues/team/combination of both", Toast.LENGTH_SHORT);
				}

			}
		} else
			handleNoNetworkMessage("");
	}

	/**
	 * Nulling the field makes callOnStart inflate a fresh footer the next time one is needed.
	 */
	private void removeGoogleFooter()
	{
		if(googleLoginFooter!=null)
		{
			coworkerList.removeFooterView(googleLoginFooter);
			googleLoginFooter = null;
		}
	}
	
	/**
	 * isGroup true sends the team chat event; false sends the single chat event.
	 */
	private void sendNewChatEvent( boolean isChat){
		if(isChat)
		AnalyticsUtility.sendFBEvent("CustomAppEventNewTeamChat",_instance.get());
		else
		AnalyticsUtility.sendFBEvent("CustomAppEventNewChat",_instance.get());
	}

	private MAToolBar toolBar;

	/**
	 * The action button starts disabled, and userCountChange enables it once selections reach the
	 * needed count. The support action bar is hidden when this activity has a parent.
	 */
	private void setupToolbar(String title, int btnTitle,String btnDes) {
		Toolbar toolbarView = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(),toolbarView);
		Utility.setOCHeaderBar(toolBar, title,_instance.get());
		if (this.getParent() != null) {
			this.getSupportActionBar().hide();
		}
		toolBar.setTextButtonAction(btnTitle,btnDes,_instance.get());
		Button rightButton = toolBar.getActionButton();
		if(rightButton!=null) {
			rightButton.setEnabled(false);
			PressEffectHelper.attach(rightButton);
		}
	}
	
	/**
	 * Last tapped refresh icon; its tag names the group, so completion callbacks stop only the
	 * matching spinner.
	 */
	private View refreshingView;

	/**
	 * Clears the spinner only when the last tapped refresh was the Google contacts group.
	 */
	@Override
	public void asyncTaskOnCompleted() {
		if(refreshingView!=null && refreshingView.getTag()!=null && refreshingView.getTag().toString().equalsIgnoreCase(getString(R.string.str_google_contacts)))
		refreshingView.clearAnimation();
	}

	/**
	 * Lets the base class handle the reply first and acts only if it left the reply unhandled.
	 * Errors cancel the progress dialog and post a message. Successes for search, conversation
	 * creation and colleague/team refresh post what 1 with arg2 3 for handleUI. Every path returns
	 * the base response.
	 */
	@Override
	public MResponse cacheModified( MTransaction httpTransaction) {

		Log.d("MAConversationScreen", "cacheModified() : BEGIN"); 
		HashMap<String, Object> dataObject = httpTransaction.mResponse.response;
		
		MResponse response=super.cacheModified(httpTransaction);
		int requestType = httpTransaction.requestType;

				if(!response.isHandled)
				{
					if (response.isError) {

						if (progressDialog_new != null) {
							progressDialog_new.cancel();
						}
						Message msg;
						String errorString = response.errorString;
						// Request types 1 and 251 go to handleUI's logout path. Other errors post
						// what -1 with arg1 -162, except for the three listed server statuses and
						// replies with neither an error map nor a message, which return without
						// posting.
						if (requestType == 1 || requestType == 251) {


							msg = mHandler.obtainMessage(1, requestType, 4, errorString);
						} else {
							if (dataObject != null && dataObject.get("error") != null) {
								HashMap<String, String> map = (HashMap<String, String>) dataObject.get("error");
								String status = "";
								status = map.get("status");
								if (status != null && status.trim().length()!=0 && (status.equals("USER_DEACTIVATED") || status.equals("CONV_DELETED") || status.equals("INAPPROPRIATE_USER")))
									return response;
								else {
									msg = mHandler.obtainMessage(-1, -162, -162, errorString);
								}
							} else {
								if (errorString != null && errorString.trim().length() != 0)
									msg = mHandler.obtainMessage(-1, -162, -162, errorString);
								else
									return response;
							}
						}
						mHandler.sendMessage(msg);

					} else
					{
						Message msg;
						if(requestType == 290)
						{
							HashMap<String, String> params = (HashMap<String, String>) httpTransaction.extraInfo;
							// The loader hides for every search reply, even one that is later
							// dropped as stale.
							toolBar.hideProgressLoaderInUI();

							String searchText = (String) params.get("searchString");

							if(null == toEditText)
								return response;

							if(adapter == null)
								return response;

							SelectConversationExpandableListAdapter.UserFilter filter = adapter.userFilter;
							if(filter == null )
								return response;

							// The result is applied only if its searchString still equals the
							// filter's last constraint, ignoring case. So a slow reply for "ab"
							// cannot overwrite the list while the user has typed "abc".
							if(null == filter.lastConstraint || !searchText.equalsIgnoreCase(filter.lastConstraint.toString()))
								return response;

							msg = mHandler.obtainMessage(1, requestType, 3);
							mHandler.sendMessage(msg);

						} else if(requestType == 335) {
							if (httpTransaction.extraInfo == null || !(httpTransaction.extraInfo instanceof MConversation))
								return response;

							// When the request's second parameter is non-empty, the colleagues
							// list is requested again as well.
							if(httpTransaction.requestParam[1]!=null && !httpTransaction.requestParam[1].isEmpty()){
								RequestUtility.sendOCColleaguesRequest(_instance.get(), getApplicationContext(), getIHttpTransactionListener());
							}
							MConversation conversation = (MConversation) httpTransaction.extraInfo;
							String conversationId = conversation.id;
							// A conversation without an id opens nothing, but the analytics event
							// below is still sent.
							if (conversationId != null && conversationId.length() != 0) {
								msg = mHandler.obtainMessage(1, requestType, 3, conversation);
								mHandler.sendMessage(msg);
							}
							sendNewChatEvent(conversation.isGroup);
						}
						else if(requestType == 261) {
							if (httpTransaction.extraInfo == null || !(httpTransaction.extraInfo instanceof MConversation))
								return response;

							if(httpTransaction.requestParam[1]!=null && !httpTransaction.requestParam[1].isEmpty()){
								RequestUtility.sendOCColleaguesRequest(_instance.get(), getApplicationContext(), getIHttpTransactionListener());
							}
							MConversation conversation = (MConversation) httpTransaction.extraInfo;
							String conversationId = conversation.id;
							if (conversationId != null && conversationId.length() != 0) {
								msg = mHandler.obtainMessage(1, requestType, 3, conversation);
								mHandler.sendMessage(msg);
							}
							sendNewChatEvent(conversation.isGroup);
						} else if(requestType == 256)
                        {
							// extraInfo is read as 0 or 1, matching the feed types onClick sends
							// for coworkers and teams; the spinner stops only if the tapped group
							// matches.
							int colleagueOrTeam = (int) httpTransaction.extraInfo;

							if(colleagueOrTeam == 0 && refreshingView!=null && refreshingView.getTag()!=null && refreshingView.getTag().toString().equalsIgnoreCase(getString(R.string.str_coworkers)))
								refreshingView.clearAnimation();
							if(colleagueOrTeam == 1 && refreshingView!=null && refreshingView.getTag()!=null && refreshingView.getTag().toString().equalsIgnoreCase(getString(R.string.str_header_teams)))
								refreshingView.clearAnimation();
                            msg = mHandler.obtainMessage(1, requestType, 3);
                            mHandler.sendMessage(msg);
                        }else
							return response;
					}
				}

		return response;
	}

	/**
	 * The bundle here is the launching intent's extras (see onCreate). A fromCreateTeam key from
	 * the caller selects the Add member title with Create; without that key the title is New chat
	 * with Next.
	 */
	protected void callOnCreate(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey("fromCreateTeam")) {
				fromCreateTeam = savedInstanceState.getBoolean("fromCreateTeam");
				teamName = savedInstanceState.getString("teamName");
				setupToolbar(fromCreateTeam ? getString(R.string.add_member) : getString(R.string.str_new_conv), fromCreateTeam?R.string.create: R.string.str_next, fromCreateTeam?getString(R.string.create): getString(R.string.str_next));
				// An uploadItem in the extras supplies the picture path, which stays pending
				// unless attachId is non-blank and not "-1".
				if (savedInstanceState.containsKey("uploadItem")) {
					CustomGalleryItem uploadItem = (CustomGalleryItem) savedInstanceState.getSerializable("uploadItem");
					if(uploadItem !=null) {
						this.uploadPath = uploadItem.sdcardPath;
						contentId = savedInstanceState.getString("attachId");
						uploadUrl = savedInstanceState.getString("attachUrl");
						// already uploaded, nothing left to upload
						if (contentId.trim().length() != 0 && !contentId.equals("-1"))
							uploadPath = null;
					}
				}
			} else {
				setupToolbar(getString(R.string.str_new_chat), R.string.str_next, getString(R.string.str_next));
			}
		}
		else {
			fromCreateTeam=false;
			setupToolbar(getString(R.string.str_new_chat), R.string.str_next, getString(R.string.str_next));
		}
		toEditText = (OCCustomMultiAutoCompleteTextView) findViewById(R.id.to_edit_text);
		toEditText.canServerSearch=true;
        toEditText.isAllowSpace=true;
        toEditText.updateFromInviteFlag(true);
		toEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// With text in the field, Done becomes a slash key press on the field; returning
				// true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String s = toEditText.getText().toString();
					if (!s.isEmpty()) {
						toEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH));

					}
				}
				return true;
			}
		});
		findViewById(R.id.list_container).setVisibility(View.VISIBLE);
		coworkerList = (PinnedHeaderExpandableListView) findViewById(R.id.coworker_list);

		coworkerList.setVisibility(View.VISIBLE);
		toEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
		toEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forces the keyboard open on touch if it is hidden; returning false lets the
				// field still place the cursor and scroll.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					if(!KtExtensionKt.getKeyboardIsVisible(v)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				} else {
					KUtility.INSTANCE.showKeyboard(toEditText);
				}
				return false;
			}
		});
		// Debounced server search. It applies to app types other than 6 when there are at least
		// two active groups. The server is queried when the first two groups together hold three
		// or fewer matches (or always with the team health flag) and the filter text is non-empty.
		// Example: 2 colleagues plus 1 team gives 3, so a search is sent and the loader shows
		// until cacheModified hides it.
		KUtility.INSTANCE.setDebounce(toEditText, _instance.get(), s -> {
			if (adapter != null && EngageApp.getAppType() != 6) {
				if (adapter.activeList.size() > 1) {
					int firstListSize = adapter.activeList.get(0).size();
					int secondListSize = adapter.activeList.get(1).size();
					int actualCount = firstListSize + secondListSize;
					CharSequence ss = adapter.userFilter.lastConstraint;
					if((getResources().getBoolean(R.bool.isTeamHealthApp) || actualCount <= 3) && ss.length() >= 1) {
						RequestUtility.sendSearchColleagueRequest(adapter.userFilter.lastConstraint.toString().trim(), _instance.get(), _instance.get(), true, "");
						toolBar.showProgressLoaderInUI();
					}
				}
			}
		});
		toEditText.requestFocus();

		// the colleagues and teams one may write to, as the screen lists them (256)
		sendColleagueTeamRequest(_instance.get(), 0);
		// Selections live in these shared Cache sets, which userCountChange counts; clearing them
		// starts the screen with nothing chosen.
		Cache.selectedComposeUsers.clear();
		Cache.selectedProjects.clear();
		// The window resizes for the keyboard instead of panning, keeping the list visible above
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Both registrations are undone elsewhere: the push notifier in onStop, the upload listener in
	 * onPause.
	 */
	protected void callOnResume() {
		if (PushService.getPushService() != null)
			PushService.getPushService().registerPushNotifier(_instance.get());
		Cache.fileUploadStatusListener = _instance.get();
	}

	protected MConversation getConversations(String conversationId) {
		return MAConversationCache.getInstance().getConversationFromMaster(conversationId);
	}

	/**
	 * A null map is ignored; only pushType 8 acts, by asking handleUI to redraw the list.
	 */
	@Override
	public void gotPush(HashMap cacheData) {
		Message message;

		if (cacheData == null) {
			return;
		}

		if (cacheData.containsKey("pushType")) {
			Integer type = (Integer) cacheData.get("pushType");
			if (type == 8) {
				message = mHandler.obtainMessage(2,-132 , -132);
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * An existing conversation needs no request and opens the compose screen directly.
	 */
	protected void handleExistingConversation(String conversationID, String felixId) {
		showComposeScreen(conversationID, felixId);
	}

	/**
	 * Starts a one-to-one conversation. A positive numeric id, or a user found in colleaguesList,
	 * is sent by id; anyone else is sent by email address. The reply comes to cacheModified.
	 */
	protected void handleNewSingleConversation(EngageUser selectedUser) {
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			showProgressDialog();
			long userId = 0;
			try{
				userId = (selectedUser.id != null && !selectedUser.id.isEmpty()) ? Long.parseLong(selectedUser.id) : 0;
			}catch (Exception ex){
				userId = 0;
			}
			if (userId > 0 || MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList, selectedUser.id) != null)
				RequestUtility.startOCNewConversationRequest(_instance.get(),_instance.get(), selectedUser.id, "", "", "",1,"", "", "", getIHttpTransactionListener());
			else
				RequestUtility.startOCNewConversationRequest(_instance.get(),_instance.get(), "",selectedUser.emailId, "", "",1,"", "", "", getIHttpTransactionListener());
		} else
			handleNoNetworkMessage("");
	}

	/**
	 * Routes the selection. One user opens their existing conversation or starts a new one, and
	 * one team opens the conversation with the team's id. Two or more picks go to NameConvScreen
	 * for naming.
	 */
	protected void handleNext() {
		selectedColleagues = toEditText.getSelectedModels();
		if (selectedColleagues == null || selectedColleagues.isEmpty()) {
			Utility.showHeaderToast(_instance.get(),getString(R.string.str_enter_valid_email),Toast.LENGTH_SHORT);
			return;
		}

		Utility.hideKeyboard(_instance.get());

		boolean shouldShowGroupScreen = true;
		if (selectedColleagues.size() == 1) {
			shouldShowGroupScreen = false;
		}

		if (!shouldShowGroupScreen) {
			MModel colleague = selectedColleagues.get(0);
			if (colleague != null) {
				if (colleague.objectType == 0) {
					EngageUser user = (EngageUser) colleague;
					String conversationId = user.conversationId;
					if (conversationId != null && conversationId.length() != 0) {
						handleExistingConversation(conversationId, user.id);
					} else {
						handleNewSingleConversation(user);
					}
				} else if (colleague.objectType == 1) {
					Project project = (Project) colleague;
					handleExistingConversation(project.id, null);
				}
			}
		} else {
			StringBuffer ids = new StringBuffer();
			StringBuffer emails = new StringBuffer();
			StringBuffer teamids = new StringBuffer();

			for (MModel model : selectedColleagues) {
				if (model.objectType == 0) {
					//IF EXT USER
					long userId = 0;
					try{
						userId = (model.id != null && !model.id.isEmpty()) ? Long.parseLong(model.id) : 0;
					}catch (NumberFormatException ex){
						userId = 0;
					}
					// Unlike createGroupConversation, a non-numeric id is also looked up in
					// everyone before falling back to email.
					if(userId<=0) {
						EngageUser user = MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList,model.id);
								if(user==null)
									user = MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().everyone,model.id);
						if(user==null)
							emails.append(((EngageUser)model).emailId).append(":");
						else
							ids.append(model.id ).append(":");
					}else{
						ids.append(model.id ).append(":");
					}
				} else if (model.objectType == 1) {
					// Teams absent from the cache are skipped and leave no id.
					Project project = EngageApp.getAppType() == 6 ?  MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().teamsList,model.id) :  MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().projects,model.id);
					if(project==null)
                        continue;
                    teamids.append(model.id).append(":");
				}
			}


			Intent nameActivity = new Intent(_instance.get(), NameConvScreen.class);
			// drop the trailing separator
			String idList = ids.toString();
			idList = (!idList.isEmpty()) ? idList.substring(0, idList.length() - 1) : idList;
			nameActivity.putExtra("userIds", idList);
			String emailList = emails.toString();
			emailList = (!emailList.isEmpty()) ? emailList.substring(0, emailList.length() - 1) : emailList;
			nameActivity.putExtra("emailIds", emailList);
			String teamIdList = teamids.toString();
            teamIdList = (!teamIdList.isEmpty()) ? teamIdList.substring(0, teamIdList.length() - 1) : teamIdList;
            nameActivity.putExtra("groupIds", teamIdList);
			nameActivity.putExtra("totalSize", selectedColleagues.size());
			// The suggested name is the first pick plus the count of the rest; a first pick named
			// Sales among three picks gives "Sales +2". totalSize still counts skipped teams.
			nameActivity.putExtra("convName", selectedColleagues.get(0).getName()+" +" + (selectedColleagues.size()-1));
			isActivityPerformed = true;
			// A result of 1015 from this request finishes this screen in onActivityResult.
			startActivityForResult(nameActivity, 1);
			UiUtility.startActivityTransition(_instance.get());
		}

	}

	/**
	 * Only hashtable results are handled; they carry the team picture upload reply.
	 */
	@Override
	public void isUploadDone(Object obj, Object action) {
		String actionString = (String) action;
		if (actionString != null && actionString.equalsIgnoreCase("hashtable")) {
			Hashtable<String, String> hashtable = (Hashtable<String, String>) obj;
			handleUploadDoc(hashtable);
		}
	}

	/**
	 * Request 100 is the Google account screen. On success it stores the preference as true,
	 * copies Google contacts into the database on a background thread under Cache.lock, and drops
	 * the sign-in footer. Any other result stores false. Request 1 is NameConvScreen, whose 1015
	 * result closes this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			SharedPreferences mPrefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,  MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			if(resultCode == RESULT_OK) {
				gmailContactsEnabled = true;
				new Thread(){

					@Override
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						synchronized (Cache.lock) {
							MAColleaguesCache.getInstance().addThirdPartyGoogleColleaguesToDB();
						}
					}
				}.start();
				removeGoogleFooter();
			} else {
				gmailContactsEnabled = false;
			}
			prefsEditor.putBoolean("gmail_contacts_pref_key", gmailContactsEnabled);
			prefsEditor.commit();
			if (gmailContactsEnabled  && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 1) {
			if (resultCode == 1015) {
				finish();
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			closeScreen(false, -1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * _instance is created before callOnCreate, which uses it as context and listener; intent
	 * extras, not saved state, are passed on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<MAConversationScreen>(this);
		setContentView(R.layout.ma_conversation_layout);
		callOnCreate(getIntent().getExtras());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back always closes through closeScreen without a result and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MAConversationScreen", "onKeyDown() BEGIN");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeScreen(false, -1);
			return true;
		}
		Log.d("MAConversationScreen", "onKeyDown() END");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			closeScreen(false, -1);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clearing the shared listener stops upload replies from reaching this screen while it is
	 * paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Cache.fileUploadStatusListener = null;

	}

	/**
	 * For request 1000, a permission that is still denied with no rationale to show opens the
	 * dialog that leads to settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1000){
			if (permissions.length > 0 ) {
				boolean isPermanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);

				if (isPermanentlyDenied) {
					if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
						PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[0], false);
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		callOnResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Groups are rebuilt on every start, so returning to this screen shows current cache
		// contents.
		callOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (PushService.getPushService() != null)
			PushService.getPushService().unRegisterPushNotifier(_instance.get());
	}

	/**
	 * Groups in display order, kept parallel to the headers built in callOnStart.
	 */
	private Vector<Vector<MModel>> listGroups = new Vector<Vector<MModel>>();
	/**
	 * Feed type 0 refreshes colleagues and 1 teams, as onClick uses them; the reply reaches
	 * cacheModified under request type 256.
	 */
	protected void sendColleagueTeamRequest(ICacheModifiedListener cacheModifiedListener, int feedType) {
		RequestUtility.sendOCColleaguesTeamsRequest(cacheModifiedListener, getApplicationContext(), Cache.responseHandler, feedType);
	}

	/**
	 * Opens the compose screen for the conversation and closes this one, setting result 1015 when
	 * adding members to a new team. felixId is sent only when non-blank, and FROM_NOTIFICATION
	 * only when the cached conversation exists and is not stale.
	 */
	protected void showComposeScreen(String conversationId, String felixId) {
		Intent composeIntent = new Intent(_instance.get(), MAComposeScreen.class);
		composeIntent.putExtra("isNewConversation", false);
		composeIntent.putExtra("fromInfo", false);
		composeIntent.putExtra("conv_id", conversationId);
		if (felixId != null && felixId.trim().length() != 0)
			composeIntent.putExtra("colleague_felix_id", felixId);
		MConversation conversation = getConversations(conversationId);
		if (conversation != null && !conversation.isDataStale)
			composeIntent.putExtra("FROM_NOTIFICATION", true);
		isActivityPerformed = true;
		startActivity(composeIntent);
		UiUtility.startActivityTransition(_instance.get());
		if (fromCreateTeam)
			closeScreen(true, 1015);
		else
			closeScreen(false, -1);
		finish();
	}

	/**
	 * Counts the selected users plus teams in the shared Cache sets. Team creation needs two or
	 * more; other flows need one or more. For app type 6 under ONLY_DOMAIN_ADMIN, a non-admin's
	 * first pick goes straight to handleNext, so a count of 1 opens that conversation without
	 * tapping Next.
	 */
	@Override
	public void userCountChange()
	{
		if(toolBar!=null)
		{
			Button rightButton = toolBar.getActionButton();
			if(rightButton!=null) {
				int countToSend = Cache.selectedComposeUsers.size();
				countToSend += Cache.selectedProjects.size();
				if( EngageApp.getAppType() == 6 && Engage.teamCreationSettings.equalsIgnoreCase(Constants.ONLY_DOMAIN_ADMIN) && countToSend == 1 && !Engage.isAdmin){
					handleNext();
				} else if (fromCreateTeam? countToSend > 1 : countToSend > 0)
					rightButton.setEnabled(true);
				else
					rightButton.setEnabled(false);
			}
		}
	}
}
