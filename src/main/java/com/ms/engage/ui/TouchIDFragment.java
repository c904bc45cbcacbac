/*
 * Lets the user turn the app's local passcode and Touch ID on and off. onCreatePreferences loads
 * pinRequired, touchIdSet and passcodeLock from the pulse and setting preferences, registers this
 * fragment as listener and calls updatePreferenceState, which sets every checkbox from those three
 * fields. Turning the passcode on or off starts a passcode screen for a result, and
 * onActivityResult stores the outcome; Touch ID toggles either store isTouchIDSet at once or lead
 * to the system settings. onPreferenceChange returns false, so the framework never flips a
 * checkbox itself.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceSecurity;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;

public class TouchIDFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    /**
     * Static weak handle to the most recently created fragment; it is set just before the
     * listeners are registered through it, so they receive this instance.
     */
    private static WeakReference<TouchIDFragment> fragmentRef;
    public static final String TAG = "TouchIDFragment";

    /**
     * Kept so the whole Touch ID section can be removed from preferenceScreen when the fingerprint
     * hardware flag is not 1.
     */
    private PreferenceCategory touchIdCategory;
    private PreferenceScreen preferenceScreen;
    private CheckBoxPreference touchIdPref;
    private CheckBoxPreference passcodePref;
    private CustomPreferenceSecurity pinHintPref;
    private PreferenceCategory passcodeCategory;
    /**
     * Held in a field so the same item can be removed from passcodeCategory and added back as the
     * lock changes.
     */
    private CustomPreference changePasscodePref;
    /**
     * In-memory copy of the stored isTouchIDSet, forced to false at creation when the Touch ID
     * permission check fails; updatePreferenceState checks the Touch ID box from it.
     */
    private boolean touchIdSet;
    /**
     * Mirrors the stored passcode_lock flag and picks the branch in updatePreferenceState.
     */
    private boolean passcodeLock;

    public static final String KEY_SET_TOUCH_ID = "set_touch_id";
    public static final String KEY_SET_PASSCODE = "set_passcode";
    public static final String KEY_PIN_HINT = "pin_hint";
    public static final String KEY_SET_PASSCODE_CATEGORY = "set_passcode_category";
    public static final String KEY_TOUCH_ID_CATEGORY = "touch_id";
    public static final String KEY_CHANGE_PASSCODE = "change_passcode";
    SharedPreferences settingPrefs;
    SharedPreferences pulsePrefs;
    /**
     * Read from pin_required in the pulse preferences; while passcodeLock is also on, it keeps the
     * passcode box checked and disabled.
     */
    boolean pinRequired;
    /**
     * Host activity cached by getParentActivity; the Touch ID paths read it directly.
     */
    private TouchIDPreferences activity;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Preference.compareTo compares order and then title, so 0 here means the changed item
        // matches the passcode box on both.
        if (preference.compareTo(passcodePref) == 0) {
            Intent i = null;
            int requestCode;
            // Turning the lock on opens SetPasscodeScreen with extraInfo 1 under request 200, and
            // turning it off opens PasscodeScreen with action Turn_Off_Pin under request 400.
            // Neither branch stores anything here; onActivityResult does that once the screen
            // returns.
            if ((Boolean) newValue) {
                i = new Intent(getParentActivity(),
                        SetPasscodeScreen.class);
                getParentActivity().isActivityPerformed = true;
                i.putExtra("extraInfo", 1);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requestCode = 200;
            } else {
                getParentActivity().isActivityPerformed = true;
                i = new Intent(getParentActivity(),
                        PasscodeScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setAction("Turn_Off_Pin");
                requestCode = 400;
            }
            startActivityForResult(i, requestCode);
        }
        else if (preference.compareTo(touchIdPref) == 0) {
            if((Boolean) newValue)
            {
                // This is true whenever passcodeLock is true, whatever pinRequired holds, so Touch
                // ID can be switched on only when a passcode exists.
                if (pinRequired && passcodeLock || passcodeLock) {
                    // When the permission check passes, the flag is written at once with commit
                    // and a toast confirms it; otherwise the configure dialog is shown.
                    if (Utility.checkForTouchIDPermission(activity)) {
                        touchIdSet = true;
                        SharedPreferences.Editor ed = settingPrefs.edit();
                        ed.putBoolean("isTouchIDSet", true);
                        ed.commit();
                        MAToast.makeText(activity,
                                getString(R.string.str_touch_id_set), Toast.LENGTH_SHORT);
                    } else {
                        showTouchIdConfigureDialog();
                    }

                }
                else {
                    // No passcode yet: show the error dialog instead of enabling Touch ID
                    final Dialog d = new Dialog(activity, R.style.nobackgroudDialog);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.touch_id_dialog);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.setCanceledOnTouchOutside(false);
                    d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Same layout as the configure dialog, with the error section shown in place
                    // of the confirmation section.
                    d.findViewById(R.id.lyt_confirmation).setVisibility(View.GONE);
                    d.findViewById(R.id.lyt_error).setVisibility(View.VISIBLE);
                    TextView cancelBtn = (TextView) d.findViewById(R.id.txt_cancel);
                    TextView okBtn = (TextView) d.findViewById(R.id.txt_ok);

                    // Dismissal checks the box only if touchIdSet is already true; otherwise the
                    // box keeps the state set by updatePreferenceState.
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (touchIdSet)
                                touchIdPref.setChecked(true);
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            // Request code 300 falls into the ignored branch of onActivityResult,
                            // so returning from settings changes no stored state.
                            Intent requestIntent = new Intent("android.settings.SETTINGS");
                            activity.isActivityPerformed = true;
                            startActivityForResult(requestIntent, 300);
                        }
                    });
                    d.show();

                }
            }
            else
            {
                // Turning Touch ID off is stored only while a passcode is set; without one nothing
                // changes.
                if(pinRequired && passcodeLock || passcodeLock)
                {
                    touchIdSet = false;
                    SharedPreferences.Editor ed = settingPrefs.edit();
                    ed.putBoolean("isTouchIDSet", false);
                    ed.commit();
                    MAToast.makeText(activity,
                            getString(R.string.str_touch_id_removed), Toast.LENGTH_SHORT);
                }
            }
            // Redraws both boxes from the fields, since the false returned below stops the
            // framework from applying newValue.
            updatePreferenceState();
        }
        return false;
    }

    /**
     * Sets the boxes for one of three cases: PIN required with the lock on, lock off, or lock on
     * by choice. In every case the Touch ID box follows touchIdSet when
     * hasFingerPrintHardwareSupport is 1, and the Touch ID category is removed otherwise.
     */
    private void updatePreferenceState() {

        // When pinRequired is set but the lock is still off, the next branch runs, so the passcode
        // box stays enabled there.
        if (pinRequired && passcodeLock) {
            // PIN is required: keep the passcode on but disable the toggle
            passcodePref.setChecked(true);
            passcodePref.setEnabled(false);
            if (EngageApp.hasFingerPrintHardwareSupport == 1)
            {
                touchIdPref.setChecked(touchIdSet);
            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }

        } else if (passcodeLock == false) {
            passcodePref.setChecked(false);
            // The change-passcode item is shown only while the lock is on; it is removed here and
            // added back in the last branch.
            passcodeCategory.removePreference(changePasscodePref);
            if (EngageApp.hasFingerPrintHardwareSupport == 1)
            {
                touchIdPref.setChecked(touchIdSet);
            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }

        } else {
            passcodePref.setChecked(true);
            passcodePref.setEnabled(true);
            passcodeCategory.addPreference(changePasscodePref);
            if (EngageApp.hasFingerPrintHardwareSupport == 1)
            {
                touchIdPref.setChecked(touchIdSet);
            } else {
                preferenceScreen.removePreference(touchIdCategory);
            }
        }
    }

    /**
     * Offers to set up Touch ID. Configure dismisses the dialog and opens system settings under
     * request 500, whose result re-checks the permission; Later calls
     * Utility.setTouchIDShown(false) and dismisses. Touching outside the dialog does not close it.
     */
    private void showTouchIdConfigureDialog()
    {
        final Dialog d = new Dialog(activity, R.style.nobackgroudDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.touch_id_dialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setCanceledOnTouchOutside(false);
        d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView yesBtn = (TextView) d.findViewById(R.id.txt_yes);
        TextView noBtn = (TextView) d.findViewById(R.id.txt_no);
        TextView txt1 = (TextView) d.findViewById(R.id.txt1);
        TextView txt2 = (TextView) d.findViewById(R.id.txt2);
        txt1.setText(getString(R.string.touch_id_not_configure_title));
        txt2.setText(getString(R.string.str_touchid_want_configured));
        yesBtn.setText(getString(R.string.text_configure));
        noBtn.setText(getString(R.string.text_later));
        d.findViewById(R.id.lyt_confirmation).setVisibility(View.VISIBLE);
        d.findViewById(R.id.lyt_error).setVisibility(View.GONE);

        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                activity.isActivityPerformed = true;
                startActivityForResult(new Intent("android.settings.SETTINGS"), 500);
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.setTouchIDShown(false, activity.getApplicationContext());
                d.dismiss();
            }
        });
        d.show();



    }


    /**
     * Public no-argument constructor, which the fragment framework uses to re-create the fragment.
     */
    public TouchIDFragment() {
    }

    /**
     * Makes this fragment the target of PreferenceFragmentCompat's callback lookups.
     */
    @Override
    public androidx.fragment.app.Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Casts the host to TouchIDPreferences on first use and caches it. Before attachment
     * getActivity gives null, which is not cached, so a later call tries again; a host of any
     * other type throws ClassCastException.
     */
    public TouchIDPreferences getParentActivity()
    {
        if(activity == null)
        {
            activity = (TouchIDPreferences)getActivity();
        }
        return activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 200 other than a cancel or a back out of SetPasscodeScreen
        // (result 300) marks the lock on.
        if (requestCode == 200 && resultCode != Activity.RESULT_CANCELED && resultCode != 300) {
            // Success stores the lock as on, sets pin_value to Constants.ALWAYS and reloads
            // touchIdSet from storage; pulsePrefs is committed at once while settingPrefs is
            // applied asynchronously.
            passcodeLock = true;
            touchIdSet = settingPrefs.getBoolean("isTouchIDSet", false);

            SharedPreferences.Editor ed = settingPrefs.edit();
            ed.putBoolean("isLocalPINSet", true);
            pulsePrefs.edit().putString("pin_value", Constants.ALWAYS).commit();
            ed.putBoolean("passcode_lock", passcodeLock);
            ed.apply();

            updatePreferenceState();
            // Result 400 passes the check above because it is neither RESULT_CANCELED nor 300;
            // after the state is saved, it goes on to system settings under request 500.
            if (resultCode == 400)
            {
                activity.isActivityPerformed = true;
                Intent requestIntent = new Intent("android.settings.SETTINGS");
                startActivityForResult(requestIntent, 500);
            }
        }
        else {
            // -1 is Activity.RESULT_OK. A confirmed turn-off clears the stored passcode string and
            // every lock and Touch ID flag, and resets ENTER_PIN_SHOWN and sets pin_value to
            // Constants.NEVER in the pulse preferences.
            if (requestCode == 400 && resultCode == -1)
            {
                passcodeLock = false;
                touchIdSet = false;
                SharedPreferences.Editor ed = settingPrefs.edit();
                ed.putString("passcode_lock_string", "");
                ed.putBoolean("passcode_lock", false);
                ed.putBoolean("isLocalPINSet", false);
                ed.putBoolean("isTouchIDSet", false);
                ed.apply();
                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(getParentActivity()).edit();
                editor.putBoolean("ENTER_PIN_SHOWN", false);
                editor.putString("pin_value", Constants.NEVER);
                editor.apply();

            }
            else if (requestCode == 500) {
                // Back from system settings, touchIdSet follows the permission check and the
                // result is committed at once.
                touchIdSet = true;
                SharedPreferences.Editor ed;
                if (Utility.checkForTouchIDPermission(activity)) {
                    ed = settingPrefs.edit();
                    ed.putBoolean("isTouchIDSet", true);
                } else {
                    touchIdSet = false;
                    ed = settingPrefs.edit();
                    ed.putBoolean("isTouchIDSet", false);
                }
                ed.commit();
            } else
                return;

            updatePreferenceState();
        }

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.touch_id_preferences);
        // Must be set before the listener calls below, which read it back.
        fragmentRef = new WeakReference<TouchIDFragment>(this);

        // getParentActivity fills activity here, before the permission check below reads it.
        pulsePrefs = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        pinRequired = pulsePrefs.getBoolean("pin_required", false);

        settingPrefs = SettingPreferencesUtility.INSTANCE.get(getParentActivity());
        touchIdSet = settingPrefs.getBoolean("isTouchIDSet", false);
        passcodeLock = settingPrefs.getBoolean("passcode_lock", false);

        passcodePref = (CheckBoxPreference) getPreferenceScreen().findPreference(
                KEY_SET_PASSCODE);
        passcodePref.setOnPreferenceChangeListener(fragmentRef.get());

        touchIdPref = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_SET_TOUCH_ID);
        touchIdPref.setOnPreferenceChangeListener(fragmentRef.get());

        // A failed permission check clears touchIdSet only in memory; the stored isTouchIDSet is
        // left as it is.
        if (Utility.checkForTouchIDPermission(activity) == false) {
            touchIdSet = false;
        }

        changePasscodePref = (CustomPreference) getPreferenceScreen().findPreference(KEY_CHANGE_PASSCODE);
        changePasscodePref.setOnPreferenceClickListener(fragmentRef.get());

        pinHintPref = (CustomPreferenceSecurity) getPreferenceScreen().findPreference(KEY_PIN_HINT);
        pinHintPref.setHeaderVisibility(false);
        pinHintPref.setSummary(String.format(getString(R.string.str_set_4_digit_pin), KUtility.INSTANCE.getAppName(requireContext())));

        touchIdPref.setSummary(String.format(getString(R.string.str_touch_id_pin), KUtility.INSTANCE.getAppName(requireContext())));

        passcodeCategory = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_SET_PASSCODE_CATEGORY);
        preferenceScreen = getPreferenceScreen();
        touchIdCategory = (PreferenceCategory) getPreferenceScreen().findPreference(KEY_TOUCH_ID_CATEGORY);
        activity = getParentActivity();
        // Runs last because it uses every preference field assigned above.
        updatePreferenceState();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Change passcode opens SetPasscodeScreen under request 300, a code that onActivityResult
        // ignores, so nothing is stored on return; returning false leaves the click to default
        // handling.
        if (preference.compareTo(changePasscodePref) == 0) {
            getParentActivity().isActivityPerformed = true;
            Intent i = new Intent(getParentActivity(),
                    SetPasscodeScreen.class);
            i.putExtra("extraInfo", 1);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            startActivityForResult(i, 300);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
