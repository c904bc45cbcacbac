/*
 * Builds and runs the notification settings screen hosted by a NotificationsPreferences activity.
 * onCreatePreferences loads the preference XML, fills the checkboxes and sound summaries from the
 * settings SharedPreferences, and removes whole categories depending on the host's J flag, the app
 * type, the server version and the chat flag in AppManager. Click and change callbacks update the
 * checkboxes, open the ringtone picker (before Android O) or the system channel settings (O and
 * later), and onActivityResult writes the chosen sound back to the preferences.
 * updateNotificationSettingsRequest sends the current choices to the server. cacheModified handles
 * the reply by showing a toast and finishing the host on success.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceCategory;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	public static String TAG = "NotificationPreferenceFragment";

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment; cacheModified
	 * posts its toasts through it rather than showing them directly.
	 */
	private final Handler	handler				= new Handler();

	private IconCheckBoxPreference primaryUpdatesPref, secondaryUpdatesPref, mentionUpdatesPref, directMessagesPref,
			teamImUpdatePref, oneOneUpdatePref;
	private IconCheckBoxPreference reminderNotifPref;
	private CustomPreference colleagueSoundPref, teamSoundPref;
	private static final int TEAM_NOTIF_REQUEST_CODE = 501;
	private static final int COLLEAGUE_NOTIF_REQUEST_CODE = 502;
	/**
	 * Server-side string for the non-team mode, kept in step with nonTeamMode by
	 * handleNonTeamPrefUI and sent as the fourth value of the J request.
	 */
	private String nonTeamOption;
	private CustomPreference nonTeamNotifPref;
	private String teamSoundUri = "", colleagueSoundUri = "";
	/**
	 * 0 = everything, 1 = important items only, 2 = nothing; passed to NotificationSetting as
	 * "selectedOpt" so that screen opens on the current choice.
	 */
	int nonTeamMode = 0;
	private NotificationsPreferences notificationsActivity;

	/**
	 * Casts the host on first use and caches it, so the fragment must be attached to a
	 * NotificationsPreferences activity by the first call or the cast fails; later calls return
	 * the same instance.
	 */
	private NotificationsPreferences getNotificationsActivity() {
		if (notificationsActivity == null)
			this.notificationsActivity = (NotificationsPreferences) getActivity();
		return notificationsActivity;
	}

	/**
	 * Maps a mode index to the title, summary and server string of the non-team preference; a
	 * value outside 0–2 only updates nonTeamMode and leaves the UI and nonTeamOption as they were.
	 */
	protected void handleNonTeamPrefUI(int selectedOpt) {
		nonTeamMode = selectedOpt;
		switch (selectedOpt) {
			case 1:
				nonTeamNotifPref.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.important_items_only_str)));
				nonTeamNotifPref.setSummary(R.string.important_notification_desc);
				nonTeamOption = Constants.IMPORTANT_STR;
				break;
			case 2:
				nonTeamNotifPref.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.nothing_str)));
				nonTeamNotifPref.setSummary(R.string.nothing_notification_desc);
				nonTeamOption = Constants.NOTHING_STR;
				break;
			case 0:
				nonTeamNotifPref.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.everything_str)));
				nonTeamNotifPref.setSummary(R.string.everything_notification_desc);
				nonTeamOption = Constants.EVERYTHING_STR;
				break;
		}
	}

	/**
	 * Every checkbox gets the same small icon, and setVisibility(View.GONE) is applied to each
	 * one.
	 */
	private void setupIconPreference(IconCheckBoxPreference pref) {
		pref.setIcon(ContextCompat.getDrawable(getNotificationsActivity(), R.drawable.ack_small));
		pref.setVisibility(View.GONE);
	}

	@Override
	public Fragment getCallbackFragment() {
		return this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// One editor serves both the picker branch and the channel branch below; each branch
		// applies its own writes.
		android.content.SharedPreferences.Editor editor = getNotificationsActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
		// android.resource URI of the bundled notifier sound; a channel whose sound equals it is
		// treated like a channel with no custom sound, so the stored value is cleared.
		Uri noneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getNotificationsActivity().getPackageName() + "/" + R.raw.notifier);
		// Picker results (request codes 100 and 101 before Android O) arrive here with RESULT_OK
		// and an Intent. A null picked URI means the user chose silence, so the stored value
		// becomes "NONE" and the summary is blank.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String name = "";
			String ringtoneValue = "NONE";

			if (uri != null) {

				Ringtone ringtone = RingtoneManager.getRingtone(getNotificationsActivity(), uri);

				name = ringtone.getTitle(getNotificationsActivity());
				ringtoneValue = uri.toString();
			}

			// Request code 100 or 501 goes to the team sound and any other code goes to the
			// colleague sound. For example, 101 from the colleague picker takes the else branch.
			if (requestCode == 100 || requestCode == TEAM_NOTIF_REQUEST_CODE) {
				editor.putString("team_sound", ringtoneValue);
				teamSoundPref.setSummary(name);
			} else {
				editor.putString("colleague_sound", ringtoneValue);
				colleagueSoundPref.setSummary(name);
			}
			editor.apply();
		}
		// The channel settings screen opened by openChannelSettings returns no Intent, so on
		// Android O and later the sound is read back from the team_chat_2 channel itself. A
		// missing channel, a null sound or the bundled notifier all clear the stored value.
		if (data == null && requestCode == TEAM_NOTIF_REQUEST_CODE && Utility.isAndroidO(getNotificationsActivity())) {
			NotificationManager manager = (NotificationManager) getNotificationsActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				String channelId = "team_chat_2";
				NotificationChannel channel = manager.getNotificationChannel(channelId);
				Uri soundUri = channel != null ? channel.getSound() : null;
				if (soundUri == null || soundUri.equals(noneUri)) {
					editor.putString("team_sound", null);
					editor.apply();
					teamSoundPref.setSummary("");
				} else {
					String name;
					Ringtone ringtone = RingtoneManager.getRingtone(getNotificationsActivity(), soundUri);
					name = ringtone.getTitle(getNotificationsActivity());
					editor.putString("team_sound", soundUri.toString());
					editor.apply();
					teamSoundPref.setSummary(name);
				}
			}
		} else if (data == null && requestCode == COLLEAGUE_NOTIF_REQUEST_CODE && Utility.isAndroidO(getNotificationsActivity())) {
			NotificationManager manager = (NotificationManager) getNotificationsActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				String channelId = "private_chat_2";
				NotificationChannel channel = manager.getNotificationChannel(channelId);
				Uri soundUri = channel != null ? channel.getSound() : null;
				if (soundUri == null || soundUri.equals(noneUri)) {
					editor.putString("colleague_sound", null);
					editor.apply();
					colleagueSoundPref.setSummary("");
				} else {
					String name;
					Ringtone ringtone = RingtoneManager.getRingtone(getNotificationsActivity(), soundUri);
					name = ringtone.getTitle(getNotificationsActivity());
					editor.putString("colleague_sound", soundUri.toString());
					editor.apply();
					colleagueSoundPref.setSummary(name);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {

		getNotificationsActivity();

		// Each listener registration below passes get(), which returns this fragment because the
		// method itself holds a strong reference to it while running.
		WeakReference<NotificationPreferenceFragment> preferenceFragmentWeakReference = new WeakReference<>(this);

		addPreferencesFromResource(R.xml.notification_settings_preference);

		// This field is read again in onStart and updateNotificationSettingsRequest, so it must be
		// set here before either runs.
		sharedPreferences = SettingPreferencesUtility.INSTANCE.get(getNotificationsActivity());
		sharedPreferences.edit();
		boolean isPrimaryUpdates = sharedPreferences.getBoolean("primary_updates_val_pref", false);
		boolean isSecondaryUpdates = sharedPreferences.getBoolean("secondary_updates_val_pref",false);
		boolean isMentionUpdates = sharedPreferences.getBoolean("mention_updates_val_pref", false);
		boolean isSendDirectMessages = sharedPreferences.getBoolean("send_direct_messages",false);
		boolean isTeamIM = sharedPreferences.getBoolean("team_chats_val_pref", false);
		boolean isOneOnOneIm = sharedPreferences.getBoolean("one_o_one_val_pref", false);
		// Reminder notifications default to on and the non-team option defaults to important
		// items, while the other toggles default to off when nothing is stored.
		boolean isReminderNotificationOn = sharedPreferences.getBoolean("reminder_notify_on_mobile", true);
		String notifyOption =  sharedPreferences.getString("notify_on_mobile", Constants.IMPORTANT_STR);

		primaryUpdatesPref = (IconCheckBoxPreference) findPreference("primary_updates_preference");
		primaryUpdatesPref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		primaryUpdatesPref.setChecked(isPrimaryUpdates);
		setupIconPreference(primaryUpdatesPref);

		secondaryUpdatesPref = (IconCheckBoxPreference) findPreference("secondary_updates_preference");
		secondaryUpdatesPref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		secondaryUpdatesPref.setChecked(isSecondaryUpdates);
		setupIconPreference(secondaryUpdatesPref);

		mentionUpdatesPref = (IconCheckBoxPreference) findPreference("mention_updates_preference");
		mentionUpdatesPref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		mentionUpdatesPref.setChecked(isMentionUpdates);
		setupIconPreference(mentionUpdatesPref);

		directMessagesPref = (IconCheckBoxPreference) findPreference("direct_messages_update_preference");
		directMessagesPref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		directMessagesPref.setChecked(isSendDirectMessages);
		// The direct messages checkbox takes its title from ConfigurationCache.MessageLabel
		// instead of the XML resource.
		directMessagesPref.setTitle(ConfigurationCache.MessageLabel);
		setupIconPreference(directMessagesPref);


		nonTeamNotifPref = (CustomPreference) findPreference("non_team_notif_pref");
		nonTeamNotifPref.setOnPreferenceClickListener(preferenceFragmentWeakReference.get());
		// The stored option is compared case-insensitively. For example, a stored NOTHING_STR
		// gives mode 2, an unrecognised string keeps mode 0 (everything), and the default
		// IMPORTANT_STR gives mode 1.
		nonTeamMode = 0;
		if(notifyOption.equalsIgnoreCase(Constants.IMPORTANT_STR)){
			nonTeamMode=1;
		}
		else if(notifyOption.equalsIgnoreCase(Constants.NOTHING_STR)){
			nonTeamMode=2;
		}
		handleNonTeamPrefUI(nonTeamMode);
		reminderNotifPref = (IconCheckBoxPreference) findPreference("reminder_notif_pref");
		reminderNotifPref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		reminderNotifPref.setChecked(isReminderNotificationOn);
		setupIconPreference(reminderNotifPref);

		CustomPreference reminderInfoPref = (CustomPreference) findPreference("reminder_info_pref");
		reminderInfoPref.setOnPreferenceClickListener(preferenceFragmentWeakReference.get());

		teamImUpdatePref = (IconCheckBoxPreference) findPreference("team_im_update_preference");
		teamImUpdatePref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		teamImUpdatePref.setChecked(isTeamIM);
		setupIconPreference(teamImUpdatePref);

		oneOneUpdatePref = (IconCheckBoxPreference) findPreference("one_o_one_update_preference");
		oneOneUpdatePref.setOnPreferenceChangeListener(preferenceFragmentWeakReference.get());
		oneOneUpdatePref.setChecked(isOneOnOneIm);
		setupIconPreference(oneOneUpdatePref);

		colleagueSoundPref = (CustomPreference) findPreference("one_o_one_im_sound_preference");
		colleagueSoundPref.setOnPreferenceClickListener(preferenceFragmentWeakReference.get());
		colleagueSoundUri = sharedPreferences.getString("colleague_sound", null);
		// A null or "NONE" value leaves the summary as defined in XML; otherwise the ringtone
		// title for the stored URI becomes the summary.
		if (colleagueSoundUri != null && !colleagueSoundUri.equalsIgnoreCase("NONE")) {
			Uri uri = Uri.parse(colleagueSoundUri);
			Ringtone ringtone = RingtoneManager.getRingtone(getNotificationsActivity(), uri);
			String name = ringtone.getTitle(getNotificationsActivity());
			colleagueSoundPref.setSummary(name);
		}

		teamSoundPref = (CustomPreference) findPreference("team_im_sound_preference");
		teamSoundPref.setOnPreferenceClickListener(preferenceFragmentWeakReference.get());
		teamSoundUri = sharedPreferences.getString("team_sound", null);
		if (teamSoundUri != null && !teamSoundUri.equalsIgnoreCase("NONE")) {
			Uri uri = Uri.parse(teamSoundUri);

			Ringtone ringtone = RingtoneManager.getRingtone(getNotificationsActivity(), uri);

			String name = ringtone.getTitle(getNotificationsActivity());
			teamSoundPref.setSummary(name);
		}
		PreferenceScreen rootPreference = (PreferenceScreen) findPreference("root_preferences");
		// With J set, the four update checkboxes are always removed from their category. Further
		// categories go depending on the app type, the server version and the chat flag. Without
		// J, the non-team and reminder categories are removed instead.
		if(getNotificationsActivity().J){
            CustomPreferenceCategory msg_category = (CustomPreferenceCategory) getPreferenceScreen().findPreference("type_of_notification_category");
            msg_category.removePreference(primaryUpdatesPref);
            msg_category.removePreference(secondaryUpdatesPref);
            msg_category.removePreference(mentionUpdatesPref);
            msg_category.removePreference(directMessagesPref);
            // For app type 7 the screen shrinks to the non-team category, retitled in upper case
            // as the general notifications heading.
            if(EngageApp.getAppType() == 7){
                rootPreference.removePreference(msg_category);
                rootPreference.removePreference(getPreferenceScreen().findPreference("REMINDER_NOTIFITIONS"));
                rootPreference.removePreference((CustomPreferenceCategory) getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS"));
                CustomPreferenceCategory non_team_category = (CustomPreferenceCategory) getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS");
                non_team_category.setTitle(getString(R.string.str_notifications).toUpperCase());
            }

            // On this server version only the reminder category is left, and the host's K bar is
            // retitled as the chat reminder settings screen.
            if(Utility.isServerVersion13_2(getNotificationsActivity())) {
                rootPreference.removePreference((CustomPreferenceCategory) getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS"));
                rootPreference.removePreference(msg_category);
                Preference soundCategory = getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS");
                if (soundCategory != null)
                    rootPreference.removePreference(soundCategory);
                getNotificationsActivity().K.removeAllActionViews();
                getNotificationsActivity().K.setActivityName(getResources().getString(R.string.str_chat_reminder_settings_title),getNotificationsActivity(), true);
            }

            // msg_category may already have been removed above. If the sound category is already
            // gone, the method returns early, which is harmless because this is the last step.
            if(!AppManager.isMangoChat) {
                rootPreference.removePreference(msg_category);
                Preference imSoundPreference = ((CustomPreferenceCategory) getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS"));
                if(imSoundPreference == null) return;
                rootPreference.removePreference(imSoundPreference);
            }
        } else {
			rootPreference.removePreference((CustomPreferenceCategory) getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS"));
			rootPreference.removePreference(getPreferenceScreen().findPreference("REMINDER_NOTIFITIONS"));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d("", "PREF " + preference + " NEW VAL ");
		if (preference.getKey().equalsIgnoreCase("primary_updates_preference")) {
			primaryUpdatesPref.setChecked((boolean) newValue);
		} else if (preference.getKey().equalsIgnoreCase("secondary_updates_preference")) {
			secondaryUpdatesPref.setChecked((boolean) newValue);
		} else if (preference.getKey().equalsIgnoreCase("mention_updates_preference")) {
			mentionUpdatesPref.setChecked((boolean) newValue);
		} else if (preference.getKey().equalsIgnoreCase("direct_messages_update_preference")) {
			directMessagesPref.setChecked((boolean) newValue);
		} else if (preference.getKey().equalsIgnoreCase("team_im_update_preference")) {
			teamImUpdatePref.setChecked(false);
		} else if (preference.getKey().equalsIgnoreCase("one_o_one_update_preference")) {
			oneOneUpdatePref.setChecked((boolean) newValue);
		}
		return true;
	}

	/**
	 * Picks the request code from the channel id so onActivityResult knows which channel to read
	 * back; an unknown id gets 0, which matches neither read-back branch.
	 */
	private void openChannelSettings(String channelId, CharSequence title, SharedPreferences pref) {
		int requestCode;
		if (channelId.equalsIgnoreCase("team_chat_2"))
			requestCode = TEAM_NOTIF_REQUEST_CODE;
		else if (channelId.equalsIgnoreCase("private_chat_2"))
			requestCode = COLLEAGUE_NOTIF_REQUEST_CODE;
		else requestCode = 0;

		// The existing URI extra always comes from colleague_sound, whichever channel is opened.
		colleagueSoundUri = pref.getString("colleague_sound", null);
		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, getNotificationsActivity().getPackageName());
		intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
		if (colleagueSoundUri != null)
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(colleagueSoundUri));
		// Started from the fragment so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d("", "Preference Clicked " + preference);
		SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(getNotificationsActivity());
		if (preference.getKey().equalsIgnoreCase("team_im_sound_preference")) {
			// Before Android O the sound is chosen with the system ringtone picker, pre-selected
			// with the stored sound. From O onwards sounds belong to notification channels, so the
			// channel settings screen is opened instead.
			if(!Utility.isAndroidO(getNotificationsActivity())){
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle());
				teamSoundUri = pref.getString("team_sound", null);
				if (teamSoundUri != null)
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(teamSoundUri));
				// Request code 100 is routed to the team branch in onActivityResult.
				startActivityForResult(intent, 100);
			} else {
				openChannelSettings("team_chat_2", preference.getTitle(), pref);
			}
		} else if (preference.getKey().equalsIgnoreCase("one_o_one_im_sound_preference")) {
			if(!Utility.isAndroidO(getNotificationsActivity())) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle());
				colleagueSoundUri = pref.getString("colleague_sound", null);
				if (colleagueSoundUri != null)
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(colleagueSoundUri));
				// Request code 101 falls through to the colleague branch in onActivityResult.
				startActivityForResult(intent, 101);
			} else {
				openChannelSettings("private_chat_2", preference.getTitle(), pref);
			}
		} else if (preference.getKey().equalsIgnoreCase("non_team_notif_pref")) {
			Intent intent = new Intent(getNotificationsActivity(), NotificationSetting.class);
			intent.putExtra("selectedOpt", nonTeamMode);
			getNotificationsActivity().isActivityPerformed = true;
			// Started through the host activity with request code 102, so the result goes to the
			// activity's onActivityResult rather than this fragment's.
			getNotificationsActivity().startActivityForResult(intent, 102);
			return false;
		} else if(preference.getKey().equalsIgnoreCase("reminder_info_pref")){
			getNotificationsActivity().isActivityPerformed = true;
			Intent intent = new Intent(getNotificationsActivity(), AppIntroAnimation.class);
			intent.putExtra("fromReminder", true);
			// The tour screen opens with startActivity, so no result comes back to this fragment.
			startActivity(intent);
		} else {
			return false;
		}
		getNotificationsActivity().isActivityPerformed = true;

		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(reminderNotifPref != null){
			boolean isReminderNotificationOn = sharedPreferences.getBoolean("reminder_notify_on_mobile", true);

			if (!WidgetProvider.isWidgetActive(getNotificationsActivity()))
				reminderNotifPref.setSummary(R.string.str_widget_off_info);
			else
				reminderNotifPref.setSummary("");

			reminderNotifPref.setChecked(isReminderNotificationOn);
		}
	}

	/**
	 * Needs onCreatePreferences to have run, because it reads the checkboxes and
	 * sharedPreferences. The progress dialog shown here under id "1" is dismissed in
	 * cacheModified.
	 */
	protected void updateNotificationSettingsRequest() {
		ProgressDialogHandler.show(getNotificationsActivity(), getString(R.string.processing_str), true, false,"1");
		if(getNotificationsActivity().J) {
			// J path: eight positional values, namely the three device identifiers, the non-team
			// option, the reminder, one-to-one and team IM flags, and a final "true".
			String[] params = new String[]{Engage.deviceToken, Engage.app_id, Utility.getDeviceId(getNotificationsActivity().getApplicationContext()),
                    "" + nonTeamOption
                    , "" + reminderNotifPref.isChecked(), "" + oneOneUpdatePref.isChecked()
                    , "" + teamImUpdatePref.isChecked(), "true"};
			RequestUtility.sendUserNotificationSettingRequest(getNotificationsActivity(), params);
		} else {
			// Non-J path: twenty-one positional values that mix checkbox states with stored flags
			// defaulting to true and fixed "false" and "" slots. Reordering changes which setting
			// each slot carries.
			String[] params = new String[]{Engage.deviceToken, Engage.app_id, Utility.getDeviceId(getNotificationsActivity().getApplicationContext()), "true"
					, "" + sharedPreferences.getBoolean("status_updates_val_pref", true), "" + sharedPreferences.getBoolean("colleague_wall_updates_val_pref", true)
					, "" + directMessagesPref.isChecked(), "" + sharedPreferences.getBoolean("team_wall_updates_val_pref", true)
					, "false", "" + sharedPreferences.getBoolean("task_updates_val_pref", true)
					, "" + sharedPreferences.getBoolean("app_feeds_val_pref", true), "" + sharedPreferences.getBoolean("file_updates_val_pref", true)
					, "" + teamImUpdatePref.isChecked(), "" + oneOneUpdatePref.isChecked(), "false", "", "", ""
					, "" + primaryUpdatesPref.isChecked(), "" + secondaryUpdatesPref.isChecked(), "" + mentionUpdatesPref.isChecked()};
			// The request is queued on TransactionQManager rather than sent in place, and the host
			// activity is passed into the Transaction.
			Transaction T = new Transaction(1, "POST", Constants.JSON_UPDATE_NOTIFICATION_SETTINGS, Utility.getCookie(),
					132, params, Cache.responseHandler, getNotificationsActivity(), null, 1);
			TransactionQManager.getInstance().addRoRToQueue(T);
		}
	}
	SharedPreferences sharedPreferences;

	/**
	 * Handles the server reply for the settings update and always returns null. Error code "200"
	 * counts as success unless the reply also holds an "error" map, in which case that map's
	 * message is toasted and the screen stays open.
	 */
	public MResponse cacheModified(final MTransaction transaction) {
		Log.d("","Settings Response "+transaction.mResponse.response+"");
		if(transaction.mResponse.response !=null && transaction.mResponse.response.containsKey("error_code") )
		{
			String errorCode = (String) transaction.mResponse.response.get("error_code");
			// errorCode is compared as a String, so the reply must carry "200" as text.
			if(errorCode.equals("200"))
			{
				String s = getString(R.string.settings_saved_successfully);

				final String errorOrSuccesMessage=s;
				HashMap<String,Object> root = transaction.mResponse.response;

				if(root.containsKey("error"))
				{
					final String  errorMessage= (String) ((HashMap)root.get("error")).get("message");
					// Toasts are posted to handler rather than shown directly; a blank or null
					// message is skipped.
					handler.post(new Runnable() { public void run() {
						if(errorMessage != null && errorMessage.trim().length() != 0)
						{

							MAToast.makeText(getNotificationsActivity(), errorMessage, 0);
						}}});
				}
				else
				{
					HashMap dataObject=(HashMap) root.get("data");
					handler.post(new Runnable() { public void run() {
						if(errorOrSuccesMessage != null && errorOrSuccesMessage.trim().length() != 0)
						{
							MAToast.makeText(getNotificationsActivity(), errorOrSuccesMessage, 0);
						}}});

					// Only on a full success are isActivityPerformed set and the host finished.
					getNotificationsActivity().isActivityPerformed = true;
					getNotificationsActivity().finish();
				}
				// Both the "error" and success branches dismiss the progress dialog with id "1",
				// the one opened in updateNotificationSettingsRequest.
				ProgressDialogHandler.dismiss(getNotificationsActivity(),"1");

			}
			else
			{
				// Any error code other than "200" gets the same generic EXP_MALFORMED_URL message,
				// shown as a toast with duration flag 1, after the progress dialog is dismissed.
				final	String temp = getString(R.string.EXP_MALFORMED_URL);
				if(temp.trim().length() > 0)
				{
					ProgressDialogHandler.dismiss(getNotificationsActivity(),"1");
					handler.post(new Runnable() { public void run() {
						if(temp.trim().length() > 0)
						{
							MAToast.makeText(getNotificationsActivity(), temp, 1);
						}
					}});

				}
			}
		}
		return null;
	}
}
