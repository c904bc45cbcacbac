/*
 * Shows a screen where a user picks a notification level for a team, or where the user switches
 * feed filters when opened from feed settings. onCreate reads the intent extras to choose among
 * three views: the team option list, TeamNotificationSettingsFragment (when
 * Utility.isServerVersion13_2 is true), or the filter switches. A save sends a RequestUtility
 * request and shows a progress dialog. cacheModified turns each reply into a handler message whose
 * arg1 is the request type and whose arg2 is 3 for success or 4 for error. handleUI then saves the
 * filters or the team's cached setting and closes the screen. handleBack and handleBackKey decide
 * whether to pop a fragment, ask to discard changes, or finish.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Implementing OnCheckedChangeListener lets the filter switches report any toggle to
 * onCheckedChanged, which marks the filters as changed.
 */
public class NotificationSetting extends EngageBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Every context and listener argument in this class is taken from this reference, which is set
     * first thing in onCreate.
     */
    private WeakReference<NotificationSetting> activityRef;
    /**
     * The values are 0 for everything, 1 for importance, 2 for nothing and 3 for admin. The value
     * is sent to the server as a decimal string and returned to the caller as the "selectedOpt"
     * extra.
     */
    int selectedOption = 0;
    /**
     * Holds the team's stored setting as loaded in onCreate, or 0 when no team was found. The Save
     * button and the discard prompt appear only while selectedOption differs from it.
     */
    int originalOption = 0;
    /**
     * Set only for the non-team option list. It makes handleBack ignore exactly one call, which is
     * the one fired by the synthetic click at the end of onCreate.
     */
    boolean noTeamSetup = false;
    SharedPreferences prefs;

    /**
     * Handles the four option rows, the header save button and the My Feeds filter row; any other
     * view goes to the superclass.
     */
    @Override
    public void onClick(View view) {

        // Each option branch makes its own checkmark visible and hides the other three, so exactly
        // one checkmark shows.
        if (view.getId() == R.id.everything) {
            findViewById(R.id.checkbox_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);
            selectedOption = 0;
            // Outside team mode a tap commits at once: handleBack finishes with the chosen option
            // as the result. The first synthetic tap from onCreate is the one exception, because
            // noTeamSetup absorbs it.
            if (!teamMode) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.importance) {
            findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.VISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);
            selectedOption = 1;
            if (!teamMode) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.nothing) {
            findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.VISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.INVISIBLE);
            selectedOption = 2;
            if (!teamMode) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.admin) {
            findViewById(R.id.checkbox_btn).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkbox_btn21).setVisibility(View.VISIBLE);
            selectedOption = 3;
            if (!teamMode) {
                handleBack();
                return;
            }
        } else if (view.getId() == R.id.action_btn || view.getId() == R.id.image_action_btn) {
            // The tag set on the action view tells which header button it is; only the save text
            // or the done drawable count as a save.
            int tag = Utility.getViewTag(view);

            if (tag == R.string.save_txt || tag == R.drawable.done) {
                if (!teamMode) {

                    // When the detailed filter fragment is on screen, saving is delegated to it.
                    // Otherwise a request is sent only if a switch was toggled.
                    if (feedFilterSupported) {
                        if (getSupportFragmentManager() != null
                                && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                            ((MyFeedFilterSettingsFragment) getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).sendSaveData();
                            return;
                        } else if (filterChanged) {
                            if (serverVersion13_1) {

                                // at least one feed filter has to stay selected
                                int numberOfSelectedFilters = 0;
                                // At least one filter must remain selected. The My Feeds primary
                                // or secondary flag in ConfigurationCache counts as one, and each
                                // checked switch adds one. For example, both flags false and all
                                // four switches off gives 0, so the alert shows and no request is
                                // sent. If either flag is true, the check always passes.
                                if (ConfigurationCache.myFeedsPrimaryFilterEnabled || ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                                    numberOfSelectedFilters += 1;
                                }
                                if (primaryFilterSwitch.isChecked()) {
                                    numberOfSelectedFilters += 1;
                                }
                                if (secondaryFilterSwitch.isChecked()) {
                                    numberOfSelectedFilters += 1;
                                }
                                if (mentionsFilterSwitch.isChecked()) {
                                    numberOfSelectedFilters += 1;
                                }
                                if (pinnedFilterSwitch.isChecked()) {
                                    numberOfSelectedFilters += 1;
                                }
                                if (numberOfSelectedFilters < 1) {
                                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.min_feed_count), "").show();
                                    return;
                                }
                            }
                            // The request carries the team switch, the two cached My Feeds flags
                            // and the four switches. Its reply comes back through cacheModified as
                            // request type 439 or 440.
                            boolean status = teamFilterSwitch.isChecked();
                            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, progressTag);
                            RequestUtility.setFeedFilterChange(activityRef.get(), status,
                                    ConfigurationCache.myFeedsPrimaryFilterEnabled,
                                    ConfigurationCache.myFeedsSecondaryFilterEnabled,
                                    primaryFilterSwitch.isChecked(),
                                    secondaryFilterSwitch.isChecked(),
                                    mentionsFilterSwitch.isChecked(),
                                    pinnedFilterSwitch.isChecked());
                            return;
                        }
                    } else {
                        // When feed filters are not supported, only the team switch matters, and a
                        // request is sent only when it differs from Engage.isFeedTeamFilterEnable.
                        boolean status = teamFilterSwitch.isChecked();
                        if (status != Engage.isFeedTeamFilterEnable) {
                            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, progressTag);
                            RequestUtility.setFeedFilterChange(activityRef.get(), status);
                            return;
                        }
                    }
                    // Reached when there is nothing to send, for example when filters are
                    // supported, no switch was toggled and no fragment is shown.
                    handleBack();
                    return;
                } else if (originalOption == selectedOption) {
                    finishWithResult();
                    return;
                } else {
                    // The option goes to the server as a string, so 3 becomes "3". A successful
                    // reply arrives as request type 455, and handleUI then stores the option in
                    // the cached team.
                    RequestUtility.setGroupNotificationSetting(activityRef.get(), selectedOption + "", teamId);
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, progressTag);
                    return;
                }
            } else {
                return;
            }
        } else if (view.getId() == R.id.my_feeds_filter_layout) {
            // Replaces the main content with MyFeedFilterSettingsFragment and seeds it with the
            // current switch states.
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                findViewById(R.id.main_act_content).setVisibility(View.GONE);
                findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);
                MyFeedFilterSettingsFragment fragment = new MyFeedFilterSettingsFragment();
                int previousSelectedFilterCount = 0;
                Bundle bundle = new Bundle();
                // Indices 0 to 3 hold primary, secondary, mentions and pinned, and index 4 holds
                // team. The count leaves out team. For example, primary and pinned checked gives a
                // count of 2 and flags [true, false, false, true, false].
                boolean[] updatedFlags = new boolean[5];

                if (primaryFilterSwitch.isChecked()) {
                    // Assigning 1 here gives the same value as incrementing, because the count
                    // starts at 0.
                    previousSelectedFilterCount = 1;
                    updatedFlags[0] = true;
                }
                if (secondaryFilterSwitch.isChecked()) {
                    previousSelectedFilterCount++;
                    updatedFlags[1] = true;
                }
                if (mentionsFilterSwitch.isChecked()) {
                    previousSelectedFilterCount++;
                    updatedFlags[2] = true;
                }
                if (pinnedFilterSwitch.isChecked()) {
                    ++previousSelectedFilterCount;
                    updatedFlags[3] = true;
                }
                if (teamFilterSwitch.isChecked()) {
                    updatedFlags[4] = true;
                }
                bundle.putBooleanArray("updated_flags", updatedFlags);
                fragment.setPreviousSelectedTabCount(previousSelectedFilterCount);
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the transaction run even after the activity's state
                // has been saved, where a plain commit would throw.
                fm.beginTransaction().replace(R.id.fragment_content, fragment, MyFeedFilterSettingsFragment.TAG)
                        .commitAllowingStateLoss();
            }
            return;
        } else {
            super.onClick(view);
            return;
        }

        // Only option taps in team mode reach this point; it shows or hides Save to match the new
        // selection.
        refreshActionButtons();
    }

    SwitchCompat primaryFilterSwitch;
    SwitchCompat secondaryFilterSwitch;
    SwitchCompat mentionsFilterSwitch;
    SwitchCompat pinnedFilterSwitch;
    SwitchCompat teamFilterSwitch;
    /**
     * True only when the "teamID" extra names a cached team whose name is not empty.
     */
    boolean teamMode;
    String teamId;
    String teamName;
    private boolean adminSupported;
    /**
     * When true, the save path enforces the minimum of one selected feed filter.
     */
    boolean serverVersion13_1;
    /**
     * Chooses the filter-switch screen instead of the notification options.
     */
    boolean fromFeedSettings = false;
    /**
     * Identifies the progress dialog, so cacheModified can dismiss the same one that the save
     * paths showed.
     */
    String progressTag = "1";
    /**
     * Set by onCheckedChanged and cleared after a successful filter save; it decides whether
     * leaving the screen asks to discard changes.
     */
    boolean filterChanged;

    protected MAToolBar headerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<NotificationSetting>(this);
        // With bottom navigation on, the same layout is placed inside the menu drawer.
        if (isBottomNavigationOn) {
            setMenuDrawer(R.layout.activity_notification_setting);
        } else {
            setContentView(R.layout.activity_notification_setting);
        }

        selectedOption = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "selectedOpt" wins over "teamID". When it is given, teamId stays null and team mode
            // stays off.
            if (bundle.containsKey("selectedOpt")) {
                selectedOption = bundle.getInt("selectedOpt", 0);
            } else if (bundle.containsKey("teamID")) {
                teamId = bundle.getString("teamID", "");
                // If the team is not cached, teamName stays null, so team mode stays off and
                // originalOption stays 0.
                Project team = MATeamsCache.getTeam(teamId);
                if (team != null) {
                    teamName = team.getName();
                    selectedOption = team.notificationSetting;
                    originalOption = selectedOption;
                }
                if (teamName != null && teamName.length() > 0) {
                    teamMode = true;
                }
            }
            if (bundle.containsKey("fromFeedSettings")) {
                fromFeedSettings = bundle.getBoolean("fromFeedSettings", false);
            }
        }
        prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        String mangoVersion = prefs.getString("mangoapps_current_version", "0.0");

        // Versions are compared part by part as numbers. For example, "13.0" passes both checks.
        // The default "0.0" passes neither.
        adminSupported = Utility.compareVersion(mangoVersion, "12.91") > -1;
        feedFilterSupported = Utility.compareVersion(mangoVersion, "12.92") > -1;
        // This check reads its context from TimeUtility rather than from this activity.
        serverVersion13_1 = Utility.isServerVersion13_1(TimeUtility.getContext());

        Toolbar headerContainer = (Toolbar) findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), headerContainer);

        // This branch shows either the team fragment or the option list. The else branch further
        // down shows the feed filter switches.
        if (!fromFeedSettings) {
            if (Utility.isServerVersion13_2(activityRef.get())) {

                // The team settings UI moves into TeamNotificationSettingsFragment, which receives
                // teamId; teamId may be null outside team mode. handleBackKey later asks this
                // fragment to save.
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    findViewById(R.id.main_act_content).setVisibility(View.GONE);
                    findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);
                    TeamNotificationSettingsFragment fragment = new TeamNotificationSettingsFragment();
                    Bundle args = new Bundle();
                    args.putString("teamId", teamId);
                    fragment.setArguments(args);
                    fm.beginTransaction().replace(R.id.fragment_content, fragment, TeamNotificationSettingsFragment.TAG)
                            .commitAllowingStateLoss();
                }

            } else {

                headerBar.setActivityName(getString(R.string.str_selct_notif_pref_title), activityRef.get(), true);
                findViewById(R.id.everything).setOnClickListener(activityRef.get());
                findViewById(R.id.importance).setOnClickListener(activityRef.get());
                findViewById(R.id.nothing).setOnClickListener(activityRef.get());

                // In team mode, each option description is formatted with the team name.
                if (teamMode) {
                    ((TextView) findViewById(R.id.importance_text)).
                            setText(String.format(getString(R.string.important_notification_team_desc), teamName));

                    ((TextView) findViewById(R.id.everything_desc)).
                            setText(String.format(getString(R.string.everything_notification_team_desc), teamName));

                    ((TextView) findViewById(R.id.nothing_desc)).
                            setText(String.format(getString(R.string.nothing_notification_team_desc), teamName));

                    ((TextView) findViewById(R.id.admin_text)).
                            setText(String.format(getString(R.string.admin_item_notification_desc), teamName));

                    // The admin option appears and responds to taps only when the stored server
                    // version supports it.
                    if (adminSupported) {
                        findViewById(R.id.admin).setVisibility(View.VISIBLE);
                        findViewById(R.id.admin).setOnClickListener(activityRef.get());
                    } else {
                        findViewById(R.id.admin).setVisibility(View.GONE);
                    }

                    // Since selectedOption still equals originalOption here, this starts the
                    // header with no Save button.
                    refreshActionButtons();
                } else {
                    findViewById(R.id.admin).setVisibility(View.GONE);
                    noTeamSetup = true;
                }
                // This throwaway view carries the id of the stored option, so onClick draws the
                // initial checkmark through the same path as a tap. A value outside 0 to 3 leaves
                // the view without an id, and onClick then passes it to super.onClick.
                View tempView = new View(this);

                switch (selectedOption) {
                    case 0:
                        tempView.setId(R.id.everything);
                        break;

                    case 1:
                        tempView.setId(R.id.importance);
                        break;

                    case 2:
                        tempView.setId(R.id.nothing);
                        break;
                    case 3:
                        tempView.setId(R.id.admin);
                        break;
                }

                // In non-team mode this click also calls handleBack, which noTeamSetup absorbs so
                // the screen stays open.
                onClick(tempView);
            }
        } else {
            // On the filter screen the Save text button is always present, whether or not anything
            // changed.
            headerBar.setActivityName(getString(R.string.settings_str), activityRef.get(), true);
            headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.save_txt), activityRef.get());
            findViewById(R.id.options_layout).setVisibility(View.GONE);
            teamFilterSwitch = (SwitchCompat) findViewById(R.id.feed_filter_setting_switch);
            findViewById(R.id.feed_filter_setting_switch_layout).setVisibility(View.VISIBLE);
            teamFilterSwitch.setChecked(Engage.isFeedTeamFilterEnable);
            teamFilterSwitch.setEnabled(true);

            // The four filter switches are bound only when feed filters are supported; otherwise
            // they stay null, and only the team switch is used.
            if (feedFilterSupported) {
                headerBar.setActivityName(String.format(getString(R.string.str_news_setting_title_format),
                        ConfigurationCache.InboxLabel), activityRef.get(), true);
                findViewById(R.id.feed_filter_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.my_feeds_filter_layout).setOnClickListener(activityRef.get());
                primaryFilterSwitch = (SwitchCompat) findViewById(R.id.primary_feed_filter_setting_switch);
                secondaryFilterSwitch = (SwitchCompat) findViewById(R.id.secondary_feed_filter_setting_switch);
                mentionsFilterSwitch = (SwitchCompat) findViewById(R.id.mentions_feed_filter_setting_switch);
                pinnedFilterSwitch = (SwitchCompat) findViewById(R.id.pinned_feed_filter_setting_switch);

                // The switches are set before the listeners are attached, so loading the initial
                // states does not mark filterChanged.
                primaryFilterSwitch.setChecked(ConfigurationCache.primaryOnlyFilterEnabled);
                secondaryFilterSwitch.setChecked(ConfigurationCache.secondaryOnlyFilterEnabled);
                mentionsFilterSwitch.setChecked(ConfigurationCache.mentionsOnlyFilterEnabled);
                pinnedFilterSwitch.setChecked(ConfigurationCache.pinnedOnlyFilterEnabled);
                primaryFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                secondaryFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                mentionsFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                pinnedFilterSwitch.setOnCheckedChangeListener(activityRef.get());
                // The team switch gets the change listener only in this branch, so toggling it
                // marks filterChanged only when feed filters are supported.
                teamFilterSwitch.setOnCheckedChangeListener(activityRef.get());
            }

        }
    }

    /**
     * Copies the switch states into ConfigurationCache and Engage, then persists them with a
     * synchronous commit. It needs all five switches bound, which onCreate does only when
     * feedFilterSupported is true. It is called only after a successful 439 reply.
     */
    private void saveFilterSettings() {

        ConfigurationCache.primaryOnlyFilterEnabled = primaryFilterSwitch.isChecked();
        ConfigurationCache.secondaryOnlyFilterEnabled = secondaryFilterSwitch.isChecked();
        ConfigurationCache.mentionsOnlyFilterEnabled = mentionsFilterSwitch.isChecked();
        ConfigurationCache.pinnedOnlyFilterEnabled = pinnedFilterSwitch.isChecked();
        Engage.isFeedTeamFilterEnable = teamFilterSwitch.isChecked();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.PRIMARY_ONLY_FILTER, ConfigurationCache.primaryOnlyFilterEnabled);
        editor.putBoolean(Constants.SECONDARY_ONLY_FILTER, ConfigurationCache.secondaryOnlyFilterEnabled);
        editor.putBoolean(Constants.MENTIONS_ONLY_FILTER, ConfigurationCache.mentionsOnlyFilterEnabled);
        editor.putBoolean(Constants.PINNED_ONLY_FILTER, ConfigurationCache.pinnedOnlyFilterEnabled);
        editor.putBoolean("recentSelectedTeam_enable", Engage.isFeedTeamFilterEnable);
        editor.commit();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The caller receives the chosen option under the same "selectedOpt" key that onCreate
        // accepts as input.
        data.putExtra("selectedOpt", selectedOption);

        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        isActivityPerformed = true;
        finish();
    }

    /**
     * "Yes" closes without setting a result, which drops the unsaved choice. "No" only dismisses
     * the dialog and keeps the screen.
     */
    private void showDiscardDialog() {
        final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
                R.string.discard, R.string.str_cancel_edit_text);
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isActivityPerformed = true;
                finish();
            }
        });
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the header actions each time, so Save is present only while the selection differs
     * from the stored team setting.
     */
    private void refreshActionButtons() {

        headerBar.removeAllActionTextViews();

        if (originalOption != selectedOption) {
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), activityRef.get());
        }
    }

    /**
     * Set in onCreate when the stored server version compares at or above "12.92".
     */
    private boolean feedFilterSupported = false;

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The progress dialog is dismissed before anything else, so it closes on both success and
        // error replies.
        ProgressDialogHandler.dismiss(activityRef.get(), progressTag);
        DebugLogger.logMap("cacheModified() ", transaction.mResponse.response, "NotificationSetting");
        MResponse result = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        // Replies the superclass has already handled produce no message. For example, a 439 error
        // with a non-empty message posts the text (what -1, arg1 0), which handleUI passes to its
        // superclass, and then (2, 439, 4), which reverts the team switch. A 440 error posts only
        // the text. A 439 or 440 error with an empty message posts nothing. A 455 error posts (2,
        // 455, 4), which handleUI ignores. Any success posts (2, type, 3).
        if (!result.isHandled) {
            Message msg;
            if (result.isError) {
                String errorMsg = result.errorString;
                if (requestType == 439 || requestType == 440) {

                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        msg = mHandler.obtainMessage(-1, 0, 0, errorMsg);
                        mHandler.sendMessage(msg);

                        if (requestType == 439) {
                            msg = mHandler.obtainMessage(2, requestType, 4);
                            mHandler.sendMessage(msg);
                        }
                    }
                } else if (requestType == 455) {
                    msg = mHandler.obtainMessage(2, requestType, 4);
                    mHandler.sendMessage(msg);
                }
            } else {
                msg = mHandler.obtainMessage(2, requestType, 3);
                mHandler.sendMessage(msg);
            }
        }
        return result;
    }

    /**
     * On the filter screen, an open filter fragment is popped back to the switches; otherwise the
     * screen finishes with a result. For the option list, the first call only clears noTeamSetup.
     * In team mode an unsaved change asks to discard first. Every other case finishes with
     * selectedOption.
     */
    protected void handleBack() {
        if (noTeamSetup || fromFeedSettings) {
            if (fromFeedSettings) {
                if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {

                    findViewById(R.id.main_act_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.fragment_content).setVisibility(View.GONE);

                    FragmentManager fm = getSupportFragmentManager();
                    if (fm != null) {
                        fm.beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).commit();
                    }

                    return;
                } else {
                    isActivityPerformed = true;
                }
            } else {
                // Clearing the flag means the next call, from a real tap, finishes the screen
                // normally.
                noTeamSetup = false;
                return;
            }
        } else if (teamMode && originalOption != selectedOption) {
            showDiscardDialog();
            return;
        }
        finishWithResult();
    }

    protected void handleBackKey() {
        // When the team fragment is showing, back saves through the fragment and then finishes
        // with a result.
        if (findViewById(R.id.fragment_content).getVisibility() == View.VISIBLE) {
            TeamNotificationSettingsFragment fragment = (TeamNotificationSettingsFragment) getSupportFragmentManager().
                    findFragmentByTag(TeamNotificationSettingsFragment.TAG);
            if (fragment != null) {

                fragment.sendSaveData();
                finishWithResult();

            }
        }
        if (noTeamSetup || fromFeedSettings) {

            // On the filter screen, back pops the filter fragment, asking first if that fragment
            // is dirty. Without the fragment, back closes the activity, asking first if a switch
            // was toggled. None of these paths sets a result.
            if (fromFeedSettings) {
                if (getSupportFragmentManager() != null
                        && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                    if (((MyFeedFilterSettingsFragment) getSupportFragmentManager()
                            .findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).isDirty) {
                        final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
                                R.string.discard, R.string.str_cancel_edit_text);
                        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                findViewById(R.id.main_act_content).setVisibility(View.VISIBLE);
                                findViewById(R.id.fragment_content).setVisibility(View.GONE);

                                FragmentManager fm = getSupportFragmentManager();
                                if (fm != null) {
                                    fm.beginTransaction().remove(getSupportFragmentManager().
                                            findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).commit();
                                }
                            }
                        });
                        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        findViewById(R.id.main_act_content).setVisibility(View.VISIBLE);
                        findViewById(R.id.fragment_content).setVisibility(View.GONE);

                        FragmentManager fm = getSupportFragmentManager();
                        if (fm != null) {
                            fm.beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).commit();
                        }
                    }
                } else {
                    // Toggled switches are not saved here; confirming the dialog drops them and
                    // closes the screen.
                    if (filterChanged) {
                        final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
                                R.string.discard, R.string.str_cancel_edit_text);
                        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                isActivityPerformed = true;
                                finish();
                            }
                        });
                        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        isActivityPerformed = true;
                        finish();
                    }
                }
            } else {
                // This is the same one-time clearing of noTeamSetup as in handleBack.
                noTeamSetup = false;
                return;
            }
        } else if (teamMode && originalOption != selectedOption) {
            showDiscardDialog();
        } else {
            finishWithResult();
        }

    }

    @Override
    public void handleUI(Message msg) {
        // arg1 carries the request type from cacheModified and arg2 carries 3 for success or 4 for
        // error.
        switch (msg.arg1) {
            case 439:
            case 440: {
                headerBar.hideProgressLoaderInUI();
                teamFilterSwitch.setEnabled(true);
                if (msg.arg2 == 4) {
                    boolean status = false;
                    if (msg.obj != null) {
                        String errorMsg = "" + msg.obj;
                        if (errorMsg.trim().length() > 0) {
                            MAToast.makeText(activityRef.get(), errorMsg, 0);
                        }
                    }

                    // Only a failed 439 flips the team switch back. For example, if the user
                    // turned it on and the request failed, it shows off again.
                    if (msg.arg1 == 439) {
                        status = !teamFilterSwitch.isChecked();
                        teamFilterSwitch.setChecked(status);
                    }
                } else if (msg.arg2 == 3) {
                    switch (msg.arg1) {
                        case 439:
                            // If the filter fragment is open, it stores its own settings first and
                            // filterChanged is reset, so the pop that follows does not prompt.
                            // Otherwise the recent-team caches are cleared after saving.
                            if (getSupportFragmentManager() != null
                                    && getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG) != null) {
                                ((MyFeedFilterSettingsFragment) getSupportFragmentManager()
                                        .findFragmentByTag(MyFeedFilterSettingsFragment.TAG)).saveFeedFilterSettings();
                                saveFilterSettings();
                                filterChanged = false;

                            } else {
                                saveFilterSettings();
                                MATeamsCache.recentActiveTeam.clear();
                                Cache.selectedFilterTeam.clear();
                            }
                            setResult(RESULT_OK);
                            // With the fragment open, handleBack returns to the switches. Without
                            // it, finishWithResult runs and replaces this result with one carrying
                            // selectedOpt.
                            handleBack();
                            break;

                        case 440:
                            // On a successful 440 reply the switch is resynced from
                            // Engage.isFeedTeamFilterEnable.
                            teamFilterSwitch.setChecked(Engage.isFeedTeamFilterEnable);
                            break;
                    }
                }

                headerBar.hideProgressLoaderInUI();
                teamFilterSwitch.setEnabled(true);
                break;
            }
            case 455: {
                if (msg.arg2 == 3) {
                    // The cached team is updated with the new option before closing, so it matches
                    // what the server accepted.
                    Project team = MATeamsCache.getTeam(teamId);
                    team.notificationSetting = selectedOption;
                    finishWithResult();
                }
                break;
            }

            default:
                super.handleUI(msg);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Any toggle counts as a change, even toggling back, so turning a switch on and then off
        // still prompts to discard.
        filterChanged = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled by handleBackKey. Other keys return false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
            return true;
        }
        return false;
    }
}
