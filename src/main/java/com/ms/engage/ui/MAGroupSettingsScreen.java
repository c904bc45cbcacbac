/*
 * Shows and edits the settings of one team or group conversation: mute, pin, who may invite,
 * notification level, link, email, edit, leave and delete. onCreate finds the team by the
 * "projectId" extra, first in MATeamsCache and then in MAConversationCache. It then shows or hides
 * each row from creator status, ad hoc group type, membership, configuration flags and the stored
 * server version. User actions send requests through RequestUtility, and cacheModified receives
 * the responses. It posts Messages to mHandler, which handleUI turns into refreshed text, switches
 * or toasts. Result codes 1015 and 1016 are passed back so the calling screen can close too.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MAGroupSettingsScreen extends ProjectBaseActivity {

	/**
	 * Pin row label; it is assigned in onCreate only when a team was found, and updatePinText
	 * rewrites it from team.isPinned.
	 */
	private TextView pinText;

	/**
	 * Settings model that every handler reads and changes in place; when neither cache yields it,
	 * onCreate finishes the screen.
	 */
	Project team;

	/**
	 * Set only when the mute section is shown in onCreate; updateMuteState fills it with the
	 * paused-until text.
	 */
	private TextView muteStatusText;

	/**
	 * Mute switch; it is assigned only with the mute section, which is why the dismiss listener
	 * checks it for null.
	 */
	private SwitchCompat muteSwitch;

	private MAToolBar toolBar;

	/**
	 * Last invite state confirmed by the intent extra or a server response; the invite switch
	 * reverts to it when offline.
	 */
	private boolean canInvite;

	/**
	 * Assigned in updateCanInviteSwitch, which only the creator-of-ad-hoc-group path and the 272
	 * response reach.
	 */
	private SwitchCompat canInviteSwitch;

	/**
	 * One field shared by the delete and leave dialogs, so the "no" button can cancel whichever is
	 * open through onClick.
	 */
	private Dialog confirmDialog;

	private TextView notifyTitleText;

	private TextView notifySummaryText;

	/**
	 * Rebuilt on each showMuteOptionsDialog call; the list and button handlers dismiss it by this
	 * field.
	 */
	private Dialog muteOptionsDialog;

	public static final String TAG = "GroupSettingsScreen";

	/**
	 * Soft reference to this activity, used throughout as the context, click listener and
	 * transaction listener.
	 */
	protected SoftReference<MAGroupSettingsScreen> _instance;

	/**
	 * Conversation id from the "projectId" extra; it is also matched against incoming leave events
	 * and returned as "convId".
	 */
	private String teamId;

	/**
	 * True when the team's creatorID equals Engage.felixId or is empty; it selects which action
	 * rows onCreate shows and what the leave row does.
	 */
	boolean isCreator;

	/**
	 * Dispatches every click registered with this activity as listener, including the "no" buttons
	 * of the confirm dialogs.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			// The header logo acts as back, without a result code.
			handleBackKey(false);
		} else if (id == R.id.leave_conv_btn) {
			showLeaveConfirmDialog();
		} else if (id == R.id.leave_team_layout_line) {
			// A creator tapping the leave row gets the delete dialog instead, since onCreate only
			// shows that row in the member branch.
			if(isCreator){
				showDeleteConfirmDialog();
			}else {
				showLeaveConfirmDialog();
			}
		} else if (id == R.id.delete_conv_btn || id == R.id.delete_team_layout_line) {
			showDeleteConfirmDialog();
		} else if (id == R.id.signout_no_btn_id) {
			// Reached from the confirm dialogs' "no" button; it is null before any dialog has been
			// built.
			if(confirmDialog!=null)
			{
				confirmDialog.cancel();
			}
		} else if (id == R.id.edit_team_layout) {
			// The "teamEdit" tag is set in onCreate for the non-ad-hoc creator and for editable
			// teams; without it the row opens the conversation details editor.
			if (v.getTag() != null && v.getTag().equals("teamEdit")) {
				Intent intent = new Intent(_instance.get(), AddEditTeamScreen.class);
				// Maps teamType to the editor's code: 1 gives "PRJ", 2 gives "GRP", any other
				// value gives "DEP"; for example teamType 3 yields "DEP".
				String whichTeam = (team.teamType == 1) ? "PRJ" : ((team.teamType == 2) ? "GRP" : "DEP");
				intent.putExtra("whichTeam", whichTeam);
				intent.putExtra("projectID", ((MModel) team).id);
				isActivityPerformed = true;
				// Request code 100; onActivityResult reacts to result codes 1015 and 1016 whatever
				// the request code, so a delete in the editor closes this screen as well.
				startActivityForResult(intent, 100);
			} else {
				isActivityPerformed = true;
				Intent toAddDetailsScreen = new Intent(getApplicationContext(), MAEditConvDetailsActivity.class);
				toAddDetailsScreen.putExtra("convId", teamId);
				startActivity(toAddDetailsScreen);
				UiUtility.startActivityTransition(_instance.get());
			}
		} else if (id == R.id.getLink) {
			// The link row is only made visible when mlink is non-empty; this check also guards
			// clicks against a null team.
			if (team!=null && team.mlink != null) {
				Utility.copytext(team.mlink, _instance.get());
				MAToast.makeText(_instance.get(), getString(R.string.copy_to_clipboard),
						Toast.LENGTH_SHORT);
			}
		} else if (id == R.id.pin_it) {
			// The text is redrawn now from team.isPinned, and again when the 430 response
			// arrives.
			RequestUtility.sendPinProjectRequest(_instance.get(), team, _instance.get());
			updatePinText();
		} else if (id == R.id.notify_details) {
			// Opens the notification level screen with request code 102; onActivityResult redraws
			// the summary on return when data is present.
			Intent intent = new Intent(_instance.get(), NotificationSetting.class);
			intent.putExtra("teamID", ((MModel) team).id);
			_instance.get().isActivityPerformed = true;
			_instance.get().startActivityForResult(intent, 102);
		} else if (id == R.id.image_action_btn) {
			toggleDrawerLayoutNew();
		}
	}

	/**
	 * Builds the delete confirmation; "yes" goes to handleDeleteConvConfirmAction and "no" goes
	 * back through onClick to cancel confirmDialog.
	 */
	private void showDeleteConfirmDialog() {
		confirmDialog = null;
		// The message joins the "are you sure" text, the lowercased team word and " ?".
		confirmDialog = UiUtility.getDialogBox(_instance.get(), null, getString(R.string.str_delete), (getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.team_txt).toLowerCase()) + " ?");
		confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDeleteConvConfirmAction();
			}
		});
		confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
		confirmDialog.show();
	}

	/**
	 * Builds the leave confirmation, wired like the delete one; "yes" calls the static
	 * leaveConversation with this activity.
	 */
	private void showLeaveConfirmDialog() {
		confirmDialog = null;
		confirmDialog = UiUtility.getDialogBox(_instance.get(), null, R.string.str_leave_conv, R.string.str_confirm_leave_conv);
		confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveConversation(MAGroupSettingsScreen.this);
			}
		});
		confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
		confirmDialog.show();
	}

	/**
	 * Re-registers the click listener and sets the label to the unwatch or pin text followed by
	 * the team word, depending on team.isPinned.
	 */
	private void updatePinText() {
		pinText.setOnClickListener(_instance.get());
		String pinTitle;
		if(this.team.isPinned)
			pinTitle = getString(R.string.str_dm_unwatch) +" "+getString(R.string.team_txt);
		else
			pinTitle = getString(R.string.str_pin) +" "+getString(R.string.team_txt);
		pinText.setText(pinTitle);
	}

	/**
	 * Draws the mute switch and status from team.isMute and team.muteEndTime, which holds epoch
	 * milliseconds as a string, with "0" or "" for no end time.
	 */
	private void updateMuteState() {
		// team may be null when the mute section is shown (see onCreate), so this check makes
		// that case fall through to the unmuted display.
		if (this.team != null && this.team.isMute) {
			muteStatusText.setVisibility(View.VISIBLE);
			String unmuteNotification;
			// Trace: "" shows the plain mute text; "0" (the "until unmuted" choice in
			// handleMuteConversation) shows the paused-until format filled with the turn-it-on
			// text.
			if(this.team.muteEndTime.length() == 0 || this.team.muteEndTime.equals("0")){
				if(!this.team.muteEndTime.equals("0")) {
					muteStatusText.setText(getString(R.string.str_mute));
				}else {
					unmuteNotification = getString(R.string.str_notif_paused_until_format);
					unmuteNotification = String.format(unmuteNotification, getString(R.string.str_turn_it_on));
					muteStatusText.setText(unmuteNotification);
				}
			}else {
				unmuteNotification = getString(R.string.str_notif_paused_until_format);
				// A non-zero end time is parsed as milliseconds, formatted, then combined with the
				// device time zone offset before it fills the paused-until format.
				String timeString = TimeUtility.formatTimeForMute(Long.parseLong(this.team.muteEndTime));
				String s = "";
				String timezone = s + TimeUtility.getTimeZoneOffset();
				timeString = TimeUtility.formatTimeForMuteNotification(timeString, timezone);
				unmuteNotification = (String.format(unmuteNotification, timeString));
				muteStatusText.setText(unmuteNotification);
			}
			// setChecked with muteCheckListener still attached calls it again, but that listener
			// only opens the dialog when the switch and team.isMute disagree or team.isMute is
			// true.
			muteSwitch.setChecked(true);
		} else {
			muteSwitch.setChecked(false);
			muteStatusText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the notification row from a level code, or with a fixed prompt when
	 * Utility.isServerVersion13_2 holds; it needs notifyTitleText and notifySummaryText assigned
	 * first.
	 */
	private void updateNotificationSettingText(int notificationSettings) {
		if(Utility.isServerVersion13_2(_instance.get())){
			notifyTitleText.setVisibility(View.GONE);
			notifySummaryText.setText(R.string.str_edit_team_notification);
		}else{
			// Both texts start as the same title pattern; the cases below use it as a format
			// string with the level name inserted.
			String notificationSettingText = getString(R.string.non_team_notif_pref_title);
			String notificationSubSettingText = getString(R.string.non_team_notif_pref_title);
			int mentionColor = getResources().getColor(R.color.grey_company_news);

			switch (notificationSettings) {
				// -1 means no team-specific level: the title is emptied so it is hidden below, and
				// the summary is the default-setting text in black.
				case -1:
					notificationSettingText = "";
					notificationSubSettingText = getString(R.string.str_default_team_notification_setting);
					mentionColor = getResources().getColor(R.color.black);
					break;
				case 0:
					notificationSettingText = String.format(notificationSettingText, getString(R.string
							.everything_str));
					notificationSubSettingText = String.format(getString(R.string
							.everything_notification_team_desc), team.name);
					// Cases 0 to 2 store the same code in notificationSetting; case 3 stores 4.
					notificationSetting = 0;
					break;
				case 1:
					notificationSettingText = String.format(notificationSettingText, getString(R.string.important_items_only_str));
					notificationSubSettingText = String.format(getString(R.string.important_notification_team_desc), team.name);
					notificationSetting = 1;
					break;
				case 2:
					notificationSettingText = String.format(notificationSettingText, getString(R.string.nothing_str));
					notificationSubSettingText = String.format(getString(R.string.nothing_notification_team_desc), team.name);
					notificationSetting = 2;
					break;
				case 3:
					notificationSettingText = String.format(notificationSettingText, getString(R.string.admin_item_only));
					notificationSubSettingText = String.format(getString(R.string.admin_item_notification_desc), team.name);
					notificationSetting = 4;
					break;
				// Any other code leaves the unformatted title and summary, shown in the grey
				// default colour.
				default:
					break;
			}

			if(notificationSettingText.isEmpty()){
				notifyTitleText.setVisibility(View.GONE);
			}else{
				notifyTitleText.setText(notificationSettingText);
				notifyTitleText.setVisibility(View.VISIBLE);
			}
			notifySummaryText.setText(notificationSubSettingText);
			notifySummaryText.setTextColor(mentionColor);
		}
	}

	/**
	 * Closes the screen; with isResultOk it first sets result 1015, which is what a successful 269
	 * or 283 response passes back to the caller.
	 */
	private void handleBackKey(boolean isResultOk) {
		isActivityPerformed = true;
		if(isResultOk){
			setResult(1015);
		}

		finish();
		UiUtility.endActivityTransition(_instance.get());
	}

	/**
	 * Receives request responses: it closes the progress dialog, lets the base class try first,
	 * and handles only what the base class marks unhandled.
	 */
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {
		Log.d(TAG, "cacheModified() : BEGIN");
		if(progressDialog_new != null){
			progressDialog_new.cancel();
		}
		// Taken before the base call; it is read only for the 269 and 283 error path, which looks
		// for an "error" map with a "message" entry.
		HashMap<String, Object> data = mTransaction.mResponse.response;

		MResponse cmResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;
		if (!cmResponse.isHandled) {
			if (cmResponse.isError) {
				String errorString = cmResponse
						.errorString;
				if (errorString != null
						&& errorString.trim().length() > 0)
				{
					// what -1 is not handled by handleUI here, so it goes on to the base class
					// with the error string as obj.
					Message msg = mHandler.obtainMessage(
							-1, -162,
							0, errorString);
					mHandler.sendMessage(msg);
				}
				// For 269 and 283 the server's own error message is posted as well, after any
				// generic error string.
				if (requestType == 269 ||  requestType == 283){
					HashMap<String, Object> headerMap = (HashMap<String, Object>) data
							.get("error");
					if (headerMap != null) {
						errorString = (String) headerMap
								.get("message");
						Message msg = mHandler.obtainMessage(
								-1, -162,
								0, errorString);
						mHandler.sendMessage(msg);
					}
				}
				if (requestType == 430) {
					// Request 430 posts what=1, arg1=430 on both error and success. handleUI then
					// refreshes the pin text from team either way.
					Message msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);
				}
			} else {
				// Success for 269 or 283 closes the screen with result 1015.
				if (requestType == 269 ||  requestType == 283){
					handleBackKey(true);
				} else if (requestType == 286) {
					// what 1 with arg2 3 makes handleUI show the mute success toast for 286; the
					// message then also reaches the base handleUI.
					Message msg = mHandler.obtainMessage(1,
							requestType, 3);
					mHandler.sendMessage(msg);
				} else if (requestType == 287 || requestType == 272) {
					Message msg = mHandler.obtainMessage(1,
							requestType, 3);
					mHandler.sendMessage(msg);
				} else if(requestType == 271) {
					// The sent value "Y" or "N" in requestParam[0] becomes the confirmed invite
					// state and the listener's new baseline; any value other than "y" or "Y"
					// counts as off.
					String[] requestParam = mTransaction.requestParam;
					boolean isCheck = requestParam[0].equalsIgnoreCase("Y");
					canInvite = isCheck;
					canInviteSwitch.setChecked(isCheck);
					canInviteValue = requestParam[0];
				} else if(requestType == 430) {
					Message msg = mHandler.obtainMessage(1, requestType, 3);
					mHandler.sendMessage(msg);
				}
			}
		}
		Log.d(TAG, "cacheModified() : END");
		return cmResponse;
	}

	/**
	 * Builds the screen; the team must be resolved before any row is configured, and a missing
	 * team ends the activity in the final else.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must be set before any _instance.get() call below, since the toolbar and all listeners
		// use it.
		_instance = new SoftReference<>(this);

		setProjectMenuDrawer(R.layout.ma_group_settings_layout_navigation, true);

		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		String title = getString(R.string.settings_str);
		toolBar.setActivityName(title, _instance.get(), true);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			teamId = intent.getStringExtra("projectId");

			Bundle bundle = intent.getExtras();
			// The extra is read only when present; otherwise canInvite stays false and
			// canInviteValue unset until a 272 or 271 response arrives.
			if(bundle.containsKey("canInvite")){
				canInvite = intent.getBooleanExtra("canInvite", false);
				canInviteValue = canInvite ? "Y" : "N";
			}

			// The team cache is tried first; the conversation cache is the fallback, and a plain
			// conversation is wrapped in a new Project.
			team = MATeamsCache.getInstance().getTeam(teamId);
			if(team==null) {
				MConversation conv = MAConversationCache.master.get(teamId);
				// Model is of class Project. No need to convert
				if(conv!=null && conv instanceof Project){
					team = (Project) conv;
				}
				// Model is of class Conversation. So convert it to project
				else if(conv!=null){
					team = new Project(conv);
				}
			}
			// Ad hoc groups are treated as joined, so the membership checks below show their mute
			// and leave rows.
			if(Utility.isAdhocGroup(team))
			{
				team.isMyGroup = true;
			}

		// App type 7 never shows the mute section; otherwise it is shown for joined, chat-enabled
		// teams, and also when no team was found.
		if (EngageApp.getAppType() != 7) {
			if (  (team == null) || (team.isMyGroup && team.isChatEnabled)   )
			{
				findViewById(R.id.mute_conv_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.mute_team_text).setVisibility(View.VISIBLE);
				muteStatusText = findViewById(R.id.mute_conv_textview);
				muteSwitch = findViewById(R.id.mute_conv_checkview);
				MAThemeUtil.INSTANCE.setSwitchColor(muteSwitch);
				muteSwitch.setVisibility(View.VISIBLE);
				updateMuteState();
				// The listener is attached only after updateMuteState has set the initial state,
				// so that first setChecked does not open the mute dialog.
				muteSwitch.setOnCheckedChangeListener(muteCheckListener);
			}
			else {
				findViewById(R.id.mute_conv_layout).setVisibility(View.GONE);
				findViewById(R.id.mute_team_text).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.mute_conv_layout).setVisibility(View.GONE);
			findViewById(R.id.mute_team_text).setVisibility(View.GONE);
		}
		}

		// Runs after the lookup and mute setup whether or not extras were present.
		readIntent();
		if (team!=null && team.creatorID != null && (team.creatorID.equals(Engage.felixId) || team.creatorID.isEmpty())) {
			isCreator = true;
		} else {
			isCreator = false;
		}
		if (team != null) {
			// Four layouts follow: creator of an ad hoc group, creator of another team,
			// non-creator in an ad hoc group, and everyone else split by membership.
			if (isCreator) {
				if(Utility.isAdhocGroup(team)) {
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.delete_conv_btn).setOnClickListener(_instance.get());
					findViewById(R.id.delete_conv_btn).setBackgroundTintList(MAThemeUtil.INSTANCE.setBtnColorStateList(_instance.get(),Color.parseColor("#C01020"), ContextCompat.getColor(_instance.get(), R.color.grey)));
					((Button)findViewById(R.id.delete_conv_btn)).setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(_instance.get()));
					findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.delete_team_txt)).setText(getString(R.string.str_delete_conv).toUpperCase());
					((TextView) findViewById(R.id.delete_text)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_confirm_delete_conversation)));

					findViewById(R.id.new_member_setting_txt).setVisibility(View.VISIBLE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.action_header).setVisibility(View.GONE);

					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.editTeamLayout).setVisibility(View.GONE);

					// The switch is set from canInvite, then a request is sent whose 272 response
					// handleUI uses to refresh it.
					updateCanInviteSwitch();

					RequestUtility.getOCGroupInviteColleagueRequest(_instance.get(), _instance.get(), team);

				} else {
					findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
					findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
					// The non-ad-hoc creator gets the edit row labelled with the team word; the
					// "teamEdit" tag makes onClick open the team editor.
					String stredit = getString(R.string.str_edit) + " " + getString(R.string.team_txt);
					((TextView) findViewById(R.id.edit_team)).setText(stredit);
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
					findViewById(R.id.edit_team_layout).setTag("teamEdit");
					findViewById(R.id.editTeamLayout).setOnClickListener(_instance.get());
				}

			} else if ((isCreator == false) && Utility.isAdhocGroup(team)) {
				findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
				findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
				findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.delete_team_txt)).setText(getString(R.string.str_leave_conv).toUpperCase());
				findViewById(R.id.leave_team_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.leave_conv_btn).setOnClickListener(_instance.get());
				findViewById(R.id.leave_conv_btn).setBackgroundTintList(MAThemeUtil.INSTANCE.setBtnColorStateList(_instance.get(),ContextCompat.getColor(_instance.get(), R.color.theme_color),ContextCompat.getColor(_instance.get(), R.color.grey)));
				((Button)findViewById(R.id.leave_conv_btn)).setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(_instance.get()));
				findViewById(R.id.pin_header_layout1).setVisibility(View.GONE);
				findViewById(R.id.action_header).setVisibility(View.GONE);

				findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
				findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
			} else {
				// A non-member gets no edit, leave, delete or invite rows here; a member gets only
				// the leave row, styled with the theme colour.
				if (team.isMyGroup == false) {
					findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.leave_team_txt_line)).setText(getString(R.string.str_leave_conv));
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setOnClickListener(_instance.get());
					findViewById(R.id.leave_conv_btn).setOnClickListener(_instance.get());
					findViewById(R.id.leave_conv_btn).setBackgroundTintList(MAThemeUtil.INSTANCE.setBtnColorStateList(_instance.get(),ContextCompat.getColor(_instance.get(), R.color.theme_color),ContextCompat.getColor(_instance.get(), R.color.grey)));
					((Button)findViewById(R.id.leave_conv_btn)).setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(_instance.get()));
				}
				findViewById(R.id.action_header).setVisibility(View.GONE);

				findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
				// Teams the user may edit get the editor row whatever their membership.
				if (team.canEdit) {
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
					findViewById(R.id.edit_team_layout).setTag("teamEdit");
				}
			}

			// Delete shows only for non-guests on non-ad-hoc teams, when the team type's config
			// flag allows it and the user is creator, company admin or team admin.
			boolean showDelTeam = false;
			if (!Engage.isGuestUser && !Utility.isAdhocGroup(team))
			{
				boolean sysvalue = ((team.teamType == 1 && ConfigurationCache.canDeleteProject) || (team.teamType == 2 && ConfigurationCache.canDeleteGroup) || (team.teamType == 3 && ConfigurationCache.canDeleteDept));
				// It also needs membership, or company admin on a non-private team; for example,
				// an admin who has not joined a public group with group deletion allowed sees it.
				if (sysvalue && (isCreator || Engage.isAdmin || team.isTeamAdmin) && (team.isMyGroup || (Engage.isAdmin && !team.isPrivate)))
				{
					showDelTeam = true; //if config enabled and user is creator, or company admin
				}
			}

			if (showDelTeam) {
				findViewById(R.id.delete_team_layout_line).setVisibility(View.VISIBLE);
				findViewById(R.id.delete_team_layout_line).setOnClickListener(_instance.get());
				findViewById(R.id.delete_team_layout_line).setTag("DELETE_TEAM");
			} else if (!isCreator && !Utility.isAdhocGroup(team)) {
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout_line).setVisibility(View.GONE);
			}

			if ( (team.mlink != null) && (team.mlink.isEmpty() == false) )
			{
				findViewById(R.id.getLink).setVisibility(View.VISIBLE);
				findViewById(R.id.getLink).setOnClickListener(_instance.get());
				// The link row lives under the action header, so the header is shown with it.
				findViewById(R.id.action_header).setVisibility(View.VISIBLE);
			}

			if ((team.emailID != null) && (team.emailID.isEmpty() == false)) {
				findViewById(R.id.conv_email_view_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.conv_email_view).setOnClickListener(new MultiActionViewClickListener(this, 6));
			}
			
			// Special-type conversations lose every leave and delete row, overriding the choices
			// above.
			if (team.convSpecialType == true) {
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
				findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout_line).setVisibility(View.GONE);				
			}
			
			SharedPreferences sps = PulsePreferencesUtility.INSTANCE.get(_instance.get());
			String currentVersion = sps.getString("mangoapps_current_version", "0.0");
			// The version is compared part by part as numbers; "> -1" means "equal or later". For
			// example, "12.5" passes and the default "0.0" fails.
			boolean canPinTeam = Utility.compareVersion(currentVersion, "12.4") > -1;
			pinText =  findViewById(R.id.pin_it);

			// Pinning is hidden for ad hoc groups or older servers, and the link row is hidden
			// with the header, even if shown above.
			if(canPinTeam == false || Utility.isAdhocGroup(team))
			{
				pinText.setVisibility(View.GONE);
				findViewById(R.id.pin_header_layout1).setVisibility(View.GONE);
				findViewById(R.id.action_header).setVisibility(View.GONE);
				findViewById(R.id.getLink).setVisibility(View.GONE);
			}
			else
			{
				updatePinText();
				findViewById(R.id.action_header).setVisibility(View.VISIBLE);
			}

			// Seeds the field from the team; updateNotificationSettingText may overwrite it with
			// the code it renders.
			notificationSetting = team.notificationSetting;
			// This uses the same comparison as the pin check, here against "12.91". A
			// missing preference reads as "0.0", which keeps the notification row hidden.
			notifySupported = Utility.compareVersion(sps.getString("mangoapps_current_version", "0.0"), "12.91") > -1;

			// The notification row needs a supporting server, a joined non-ad-hoc team and a
			// non-special type; only this branch assigns the two notification text views.
			if(notifySupported && !Utility.isAdhocGroup(team) && team.isMyGroup && !team.convSpecialType){
				findViewById(R.id.notify_label).setVisibility(View.VISIBLE);
				findViewById(R.id.notify_details).setVisibility(View.VISIBLE);
				findViewById(R.id.notify_details).setOnClickListener(_instance.get());
				
				notifyTitleText = (TextView) findViewById(R.id.notify_title);
				notifySummaryText = (TextView) findViewById(R.id.notify_summary);
				
				updateNotificationSettingText(notificationSetting);
				
			} else{
				findViewById(R.id.notify_label).setVisibility(View.GONE);
				findViewById(R.id.notify_details).setVisibility(View.GONE);
			}
		} else {
			// No team could be resolved, so there is nothing to configure.
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * Binds and shows the invite switch; the listener is removed while setChecked runs so a
	 * programmatic change sends no request.
	 */
	private void updateCanInviteSwitch() {
		canInviteSwitch = findViewById(R.id.grp_settings_checkbox);
		MAThemeUtil.INSTANCE.setSwitchColor(canInviteSwitch);
		canInviteSwitch.setVisibility(View.VISIBLE);
		canInviteSwitch.setOnCheckedChangeListener(null);
		canInviteSwitch.setChecked(canInvite);
		canInviteSwitch.setOnCheckedChangeListener(canInviteCheckListener);
	}

	/**
	 * Any incoming message clears this conversation's push notification; only subType 5 goes on to
	 * the base handling.
	 */
	@Override
	public void gotIM(EngageMMessage message) {
		Log.d(TAG, "gotIM() BEGIN");
		Cache.removeConvFromPushNotif(teamId);
		if(message.subType==5){
			super.gotIM(message);
		}
	}

	/**
	 * Cancels the confirm dialog, shows progress, and sends the delete; its response arrives
	 * through Cache.responseHandler.
	 */
	protected void handleDeleteConvConfirmAction() {
		confirmDialog.cancel();
		showProgressDialog();

		RequestUtility.sendDeleteConversationRequest(((MModel) team).id, _instance.get(), Cache.responseHandler);
	}

	/**
	 * Static but works on the passed screen: it cancels that screen's confirm dialog, shows
	 * progress, and sends the leave request for its team.
	 */
	static void leaveConversation(MAGroupSettingsScreen conversationInfoScreen) {
		conversationInfoScreen.confirmDialog.cancel();
		conversationInfoScreen.showProgressDialog();
		RequestUtility.sendOCLeaveConversationRequest(conversationInfoScreen._instance.get(),
				conversationInfoScreen.getApplicationContext(),
				conversationInfoScreen.team, Cache.responseHandler);
	}

	/**
	 * After the base handling, the screen closes with result 1015 only if the event's conversation
	 * id matches teamId, ignoring case.
	 */
	@Override
	protected void handleLeaveConversation(EngageMMessage msg) {
		super.handleLeaveConversation(msg);

		if ((teamId != null) && ((MModel) msg.conv).id.equalsIgnoreCase(teamId)) {
			setResult(1015);
			isActivityPerformed = true;
			finish();
		}
	}

	/**
	 * pos is the row tapped in the mute list: 0 to 4 mute for 30 minutes, 1 hour, 8 hours, a day
	 * or a week from now.
	 */
	protected void handleMuteConversation(int pos) {
		String unreadPref ="";
		String endTime;
		long muteEndTimeLong = 0;
		int timeZoneOffset = TimeUtility.getTimeZoneOffset();
		// Example: pos 1 gives an end of now plus 3,600,000 ms; that number is stored in
		// team.muteEndTime, and the formatted start and end go to the server.
		if(pos == 0) {
			unreadPref  = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			endTime  = TimeUtility.formatTimeForMute(System.currentTimeMillis()+30*60*1000);
			muteEndTimeLong = System.currentTimeMillis()+30*60*1000;

		}else if(pos == 1) {
			unreadPref  = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			endTime  = TimeUtility.formatTimeForMute(System.currentTimeMillis()+60*60*1000);
			muteEndTimeLong = System.currentTimeMillis()+60*60*1000;

		}else if(pos == 2) {

			unreadPref  = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			endTime  = TimeUtility.formatTimeForMute(System.currentTimeMillis()+480*60*1000);//8*60 *60 *1000
			muteEndTimeLong = System.currentTimeMillis()+480*60*1000;

		}else if(pos == 3) {

			unreadPref  = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			endTime  = TimeUtility.formatTimeForMute((long) (System.currentTimeMillis()+1440*60*1000));//24*60 *60 *1000
			muteEndTimeLong = System.currentTimeMillis()+(long)1440*60*1000;

		}else if(pos == 4) {
			unreadPref  = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			endTime  = TimeUtility.formatTimeForMute(System.currentTimeMillis()+10080*60*1000);//7*24*60 *60 *1000
			muteEndTimeLong = System.currentTimeMillis()+10080*60*1000;
		}else{
			endTime = "";
		}
		// Without network nothing changes and no request is sent; with it the mute is drawn at
		// once, before the response.
		if(Utility.isNetworkAvailable(_instance.get())) {
			team.isMute = true;
			team.muteEndTime = muteEndTimeLong+ "";
			updateMuteState();
			RequestUtility.sendMuteConversationRequest(((MModel) team).id,unreadPref,endTime,"" + timeZoneOffset, _instance.get(), Cache.responseHandler);
		}
	}

	/**
	 * Handles what 1 messages from cacheModified; arg1 carries the request type and arg2 the
	 * outcome, 3 for success and 4 to redraw the mute state.
	 */
	@Override
	public void handleUI(Message msg) {
		int msgWhat = msg.what;
		if (msgWhat == 1) {
			if (msg.arg1 == 286) {
				if (msg.arg2 == 4) {
					updateMuteState();
				} else if (msg.arg2 == 3) {
					String muteNotification = getResources().getString(R.string.str_mute_response_success);
					if(team != null) {
						// The "until" time is added only for groups with a non-zero end time;
						// otherwise the bare success text is shown.
						if (team.isGroup && team.muteEndTime.length() != 0 && !team.muteEndTime.equals("0")) {
							muteNotification = getResources().getString(R.string.str_mute_response_success) + " " + getString(R.string.str_until) + " "
									+ TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(team.muteEndTime)), "" + TimeUtility.getTimeZoneOffset());
						}
					}
					Utility.showHeaderToast(_instance.get(), muteNotification, Toast.LENGTH_SHORT);
				}
			}
			// 286 does not return, so it also reaches this chain and then super.handleUI; 430, 287
			// and 272 return here.
			if (msg.arg1 == 430) {
				updatePinText();
				return;
			}
			else if (msg.arg1 == 287) {
				if (msg.arg2 == 4) {
					updateMuteState();
				} else if (msg.arg2 == 3) {
					Utility.showHeaderToast(_instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
				}
				return;
			}
			else if(msg.arg1 == 272) {
				// Only the creator sees the invite switch, so only then is it refreshed from
				// team.canInviteMembers after the 272 response, the server's value becoming
				// the baseline the switch's listener compares with.
				if(isCreator) {
					canInvite = team.canInviteMembers;
					canInviteValue = canInvite ? "Y" : "N";
					updateCanInviteSwitch();
				}
				return;
			}
		}
		super.handleUI(msg);
	}

	/**
	 * 1015 is passed on with this conversation's id and 1016 is passed on bare; both close the
	 * screen, while 102 redraws the notification row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() BEGIN");
		if (resultCode == 1015) {
			isActivityPerformed = true;
			Intent i = new Intent();
			i.putExtra("convId", teamId);
			setResult(1015, i);
			finish();
			UiUtility.endActivityTransition(_instance.get());
		} else if (resultCode == 1016) {
			isActivityPerformed = true;
			setResult(1016);
			finish();
			UiUtility.endActivityTransition(_instance.get());
		}else if (requestCode == 102 && data != null) {
			// Returning from NotificationSetting (request 102) redraws the text from
			// team.notificationSetting.
			updateNotificationSettingText(team.notificationSetting);
		}
        super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult() END");
	}

	/**
	 * Closes any progress dialog still open when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() BEGIN");

		super.onDestroy();
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
			progressDialog_new = null;
		}
		Log.d(TAG, "onDestroy() END");
	}

	/**
	 * Back goes through handleBackKey so the closing transition runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown() BEGIN");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The toolbar home item closes without the transition handleBackKey runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				isActivityPerformed = true;
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops message callbacks while the screen is not in front; onResume registers them again.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() BEGIN");
        super.onPause();
		if (PushService.getPushService() != null) {
			PushService.getPushService().setGotIMListener(null);
		}
		Log.d(TAG, "onPause() END");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() BEGIN");
        super.onResume();
		// The listener is set only when the push service is running, unlike onPause, which clears
		// it whenever the service exists.
		if (PushService.isRunning && PushService.getPushService() != null) {
			PushService.getPushService().setGotIMListener(_instance.get());
		}
		Log.d(TAG, "onResume() END");
	}

	/**
	 * Builds a dialog from team.isMute: a choice of mute durations when unmuted, or an unmute
	 * confirmation when muted.
	 */
	protected void showMuteOptionsDialog() {

		muteOptionsDialog = UiUtility.getDialogBox(_instance.get(), null, 0, 0);

		TextView title = muteOptionsDialog.findViewById(R.id.title);
		TextView detail = muteOptionsDialog.findViewById(R.id.message_txt);
		MAThemeUtil util = MAThemeUtil.INSTANCE;
		util.setTextViewThemeColor(title);
		util.setTextViewThemeColor(detail);

		if (team.isMute) {
			muteOptionsDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
			title.setText(R.string.str_unmute);
			detail.setText(R.string.str_unmute_notif_title);
		} else {

			// The unmuted variant hides the detail line and centres a larger question title.
			detail.setVisibility(View.GONE);
			title.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			title.setTextSize(16.0f);
			String str_team = getString(R.string.str_mute_text_settings) + "?";
			title.setText(str_team);
			title.setPadding(Utility.convertPixelsToDP(0, _instance.get()), Utility.convertPixelsToDP(15, _instance.get()), 0, Utility.convertPixelsToDP(15, _instance.get()));

		}

		if (!team.isMute) {
			// Order must match the pos values handleMuteConversation expects: rows 0 to 4 are
			// timed, and row 5 mutes until unmuted.
			int[] resId = {R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours
					, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted};
			MoreOptionsAdapter adapter = new MoreOptionsAdapter(
					_instance.get(), resId, -1, true);

			ListView listView = new ListView(_instance.get());
			listView.setBackgroundColor(16119285);
			listView.setAdapter(adapter);
			listView.setClickable(true);
			listView.setItemsCanFocus(false);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
										View view, int position, long id) {
					handleMuteConversation(position);
					muteOptionsDialog.dismiss();
				}
			});

			((ViewGroup) muteOptionsDialog.findViewById(R.id.delete_txt_layout))
					.addView(listView, 2);
			muteOptionsDialog.findViewById(R.id.signout_btn_layout)
					.setVisibility(View.GONE);
			muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);

		} else {
			muteOptionsDialog.findViewById(R.id.signout_btn_layout)
					.setVisibility(View.VISIBLE);
			muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);

			((Button) muteOptionsDialog.findViewById(R.id.signout_yes_btn_id))
					.setText(R.string.unmute);
			((Button) muteOptionsDialog.findViewById(R.id.signout_yes_btn_id)).setTextColor(util.getThemeColor(_instance.get()));
			((Button) muteOptionsDialog.findViewById(R.id.signout_no_btn_id)).setTextColor(util.getThemeColor(_instance.get()));
			((Button) muteOptionsDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
			muteOptionsDialog.findViewById(
					R.id.signout_yes_btn_id).setOnClickListener(_instance.get());
			muteOptionsDialog.findViewById(
					R.id.signout_no_btn_id).setOnClickListener(_instance.get());

			muteOptionsDialog.findViewById(
					R.id.signout_yes_btn_id).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// Offline, the unmute is skipped but the dialog still closes, and its
							// dismiss listener puts the switch back.
							if (Utility.isNetworkAvailable(_instance.get())) {
								team.isMute = false;
								updateMuteState();
								RequestUtility.sendUnmuteConversationRequest(((MModel) team).id, _instance.get(), Cache.responseHandler);
							}
							muteOptionsDialog.dismiss();
						}
					});

			muteOptionsDialog.findViewById(
					R.id.signout_no_btn_id).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							muteOptionsDialog.dismiss();

						}
					});
		}

		// Dismissing the dialog, whether or not an option was chosen, resets the switch to
		// team.isMute. The listener is detached around the reset, so setChecked does not
		// reopen the dialog. A cancelled mute therefore snaps the switch back off.
		muteOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(muteSwitch!=null){
					muteSwitch.setOnCheckedChangeListener(null);
				}
				updateMuteState();
				if(muteSwitch!=null){
					muteSwitch.setOnCheckedChangeListener(muteCheckListener);
				}
			}
		});

		muteOptionsDialog.show();

	}

	/**
	 * Opens the mute dialog when the switch is turned on for an unmuted team, or on any change for
	 * a muted team, but only when the network is up.
	 */
	CompoundButton.OnCheckedChangeListener muteCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if(isChecked == true && team.isMute == false) {
				showMuteOptionsDialog();
			}else if(team.isMute){
				if(Utility.isNetworkAvailable(_instance.get()))
				{
					showMuteOptionsDialog();
				}
			}

		}
	};

	private boolean notifySupported;
	private int notificationSetting;

	private  String canInviteValue;

	/**
	 * Sends the invite change only when online and when the new "Y"/"N" value differs from
	 * canInviteValue, the last confirmed state.
	 */
	CompoundButton.OnCheckedChangeListener canInviteCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (Utility.isNetworkAvailable(_instance.get())) {
				String newValue = isChecked ? "Y" : "N";
				if(!canInviteValue.equalsIgnoreCase(newValue)) {
					showProgressDialog();
					RequestUtility.sendOCGroupInviteColleagueRequest(_instance.get(), getIHttpTransactionListener(), newValue, team);
				}
			}
			else {
				// Offline, the switch reverts to canInvite; the callback this triggers makes no
				// further change, because the switch already shows that state.
				canInviteSwitch.setChecked(canInvite);
				handleNoNetworkMessage("");
			}
		}
	};

}
