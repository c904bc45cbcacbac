/*
 * Shows the primary and secondary My Feed filter switches on the NotificationSetting screen and
 * passes the choices on. onCreateView loads both switches from ConfigurationCache and listens to
 * them. onCheckedChanged marks the page dirty and, unless isServer13_1 is set, keeps at least one
 * switch on. saveFeedFilterSettings writes the switch states to ConfigurationCache and the
 * activity's SharedPreferences, while sendSaveData sends a filter change request, or goes back
 * when nothing changed.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class MyFeedFilterSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	public static String TAG = "MyFeedFilterSettingsFragment";

	SwitchCompat primaryFilterSwitch, secondaryFilterSwitch;
	/**
	 * Set from Utility.isServerVersion13_1 unless the team health build flag is set. When true,
	 * the switches are not coupled, and sendSaveData's count check applies instead.
	 */
	boolean isServer13_1 = false;
	/**
	 * Set by any switch change, including the ones onCheckedChanged makes itself; sendSaveData
	 * sends a request only while it is true.
	 */
	public boolean isDirty = false;
	/**
	 * Supplied by the host through setPreviousSelectedTabCount and used only in sendSaveData's
	 * minimum check.
	 */
	private int previousTabCount = 0;
	
	private WeakReference<MyFeedFilterSettingsFragment> selfReference;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_feeds_filter_layout, container, false);
		selfReference = new WeakReference<>(this);
		
		NotificationSetting notificationActivity = (NotificationSetting) getActivity();
		if (notificationActivity != null) {
			notificationActivity.headerBar.setActivityName(getString(R.string.str_my_feed_settings), notificationActivity, true);
		}
		
		primaryFilterSwitch = (SwitchCompat) rootView.findViewById(R.id.primary_feed_filter_setting_switch);
		secondaryFilterSwitch = (SwitchCompat) rootView.findViewById(R.id.secondary_feed_filter_setting_switch);
		
		// Initial states are set before the listeners are attached, so loading them does not mark
		// the page dirty.
		primaryFilterSwitch.setChecked(ConfigurationCache.myFeedsPrimaryFilterEnabled);
		secondaryFilterSwitch.setChecked(ConfigurationCache.myFeedsSecondaryFilterEnabled);
		
		// The tags let onCheckedChanged tell the two switches apart.
		primaryFilterSwitch.setTag(Constants.MY_FEEDS_PRIMARY_FILTER);
		secondaryFilterSwitch.setTag(Constants.MY_FEEDS_SECONDARY_FILTER);
		
		primaryFilterSwitch.setOnCheckedChangeListener(selfReference.get());
		secondaryFilterSwitch.setOnCheckedChangeListener(selfReference.get());
		
		if (!getResources().getBoolean(R.bool.isTeamHealthApp))
			isServer13_1 = Utility.isServerVersion13_1(getContext());

		return rootView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without a tag, or when isServer13_1 is set, the switches move independently.
		if (buttonView.getTag() != null && !isServer13_1) {
			// Turning one switch off turns the other switch on, so both are never off
			if (buttonView.getTag() == Constants.MY_FEEDS_PRIMARY_FILTER) {
				// Example: turning primary off while secondary is off sets secondary on; that call
				// fires this method again with isChecked true, which changes nothing further.
				if (!isChecked) {
					secondaryFilterSwitch.setChecked(true);
				}
			} else if (buttonView.getTag() == Constants.MY_FEEDS_SECONDARY_FILTER) {
				if (!isChecked) {
					primaryFilterSwitch.setChecked(true);
				}
			}
		}
		this.isDirty = true;
	}

	protected void saveFeedFilterSettings() {
		ConfigurationCache.myFeedsPrimaryFilterEnabled = this.primaryFilterSwitch.isChecked();
		ConfigurationCache.myFeedsSecondaryFilterEnabled = this.secondaryFilterSwitch.isChecked();

		NotificationSetting notificationActivity = (NotificationSetting) getActivity();
		if (notificationActivity != null) {
			SharedPreferences.Editor editor = notificationActivity.prefs.edit();
			editor.putBoolean(Constants.MY_FEEDS_PRIMARY_FILTER, ConfigurationCache.myFeedsPrimaryFilterEnabled);
			editor.putBoolean(Constants.MY_FEEDS_SECONDARY_FILTER, ConfigurationCache.myFeedsSecondaryFilterEnabled);
			// commit writes the preferences synchronously before returning.
			editor.commit();
		}
	}

	protected void sendSaveData() {		
		NotificationSetting notificationActivity = (NotificationSetting) getActivity();

		if (this.isDirty) {
			// Example: with a previous count of 0 and both switches off, the count stays 0, so an
			// alert is shown and nothing is sent; either switch on gives 1 and the request goes
			// ahead.
			if (isServer13_1) {
				int currentCount = this.previousTabCount;
				if (this.primaryFilterSwitch.isChecked() || this.secondaryFilterSwitch.isChecked())
					++currentCount;

				if (currentCount < 1) {
					UiUtility.showAlertDialog(this.getActivity(), this.getString(R.string.min_feed_count), "").show();
					return;
				}
			}
			
			boolean isTeamFilterEnabled = false;
			boolean updatedPrimaryFilterFlag = false;
			boolean updatedSecondaryFilterFlag = false;
			boolean updatedMentionsOnlyFlag = false;
			boolean updatedPinnedOnlyFlag = false;
			boolean updatedPrimaryOnlyFilterFlag = false;
			boolean updatedSecondaryOnlyFilterFlag = false;
			// Passed to the progress dialog as the string "1".
			int isPush = 1;
			if (notificationActivity != null)
			{
				ProgressDialogHandler.show(notificationActivity, getString(R.string.processing_str), true, false, isPush+"");
				// An updated_flags argument overrides the cached flags. Its indexes are 0
				// primary-only, 1 secondary-only, 2 mentions-only, 3 pinned-only and 4 team
				// filter, so it needs at least five entries. The two switch flags always come from
				// the switches.
				if (this.getArguments() != null && this.getArguments().getBooleanArray("updated_flags") != null)
				{
					final boolean[] boolVal = this.getArguments().getBooleanArray("updated_flags");
					isTeamFilterEnabled = boolVal[4];
					updatedPrimaryFilterFlag = primaryFilterSwitch.isChecked();
					updatedSecondaryFilterFlag = secondaryFilterSwitch.isChecked();
					updatedPrimaryOnlyFilterFlag = boolVal[0] ;
					updatedSecondaryOnlyFilterFlag = boolVal[1];
					updatedMentionsOnlyFlag = boolVal[2];
					updatedPinnedOnlyFlag = boolVal[3];
				}
				else
				{
					isTeamFilterEnabled = Engage.isFeedTeamFilterEnable;
					updatedPrimaryFilterFlag = primaryFilterSwitch.isChecked();
					updatedSecondaryFilterFlag = secondaryFilterSwitch.isChecked();
					updatedPrimaryOnlyFilterFlag = ConfigurationCache.primaryOnlyFilterEnabled;
					updatedSecondaryOnlyFilterFlag = ConfigurationCache.secondaryOnlyFilterEnabled;
					updatedMentionsOnlyFlag = ConfigurationCache.mentionsOnlyFilterEnabled;
					updatedPinnedOnlyFlag = ConfigurationCache.pinnedOnlyFilterEnabled;
				}
				
				RequestUtility.setFeedFilterChange(notificationActivity, isTeamFilterEnabled, updatedPrimaryFilterFlag, updatedSecondaryFilterFlag, updatedPrimaryOnlyFilterFlag, updatedSecondaryOnlyFilterFlag, updatedMentionsOnlyFlag, updatedPinnedOnlyFlag);
			}
		} else {
			// Nothing changed, so the activity just goes back without sending a request.
			notificationActivity.handleBack();
		}

	}

	public void setPreviousSelectedTabCount(int modulesString) {
		this.previousTabCount = modulesString;
	}
}
