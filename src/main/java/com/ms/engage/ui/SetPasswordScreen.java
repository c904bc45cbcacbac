/*
 * Hosts the screen where a user sets a new password, grades it live against a policy code and
 * minimum length kept in preferences, and submits it. The policy decides which of six checkbox
 * rows show and which rule each row's integer tag stands for. The password watcher grades rows by
 * tag, and isPasswordComplexityMet then reads rows by position to decide whether the confirm field
 * unlocks. The reply passes through cacheModified, which posts what/arg codes that handleUI turns
 * into saving the password and moving on, or into a dialog that may update the stored policy and
 * reset the form. After success, onActivityResult chains the change-photo screen, the app tour and
 * a landing screen chosen by a preference.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.tour.PrefsManager;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The handler, progress dialog, isActivityPerformed flag and cacheModified chain used below are
 * inherited, not declared here.
 */
public class SetPasswordScreen extends EngageBaseActivity {
    /**
     * Static, so it holds whichever instance last ran onCreate or restored it in
     * onServiceStartCompleted. Almost every context argument in the class comes from get(), mostly
     * without a null check, so it must be set before the form is built.
     */
    private static WeakReference<SetPasswordScreen> instanceRef;
    /**
     * Request code for the change-photo screen; onActivityResult branches on it.
     */
    public final int SET_UP_PROFILE = 7;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private CheckBox complexityBox1, complexityBox2, complexityBox3, complexityBox4, complexityBox5, complexityBox6;
    private LinearLayout submitButton;
    private RelativeLayout complexityLayout;
    /**
     * Equals Activity.RESULT_CANCELED (0), so a cancelled change-photo screen takes this value's
     * branch in onActivityResult; performLogout also reports it as this screen's result.
     */
    public static final int RESULT_CODE_DEFAULT = 0;
    /**
     * Shared by submitPassword and cacheModified; each resets it before use, and submitPassword
     * treats a blank value as no error.
     */
    private String errorMessage = "";

    /**
     * Submits on the keyboard's Done action. Returning false leaves the event unconsumed, so the
     * default Done behaviour still runs. It is attached to the password field once the policy is
     * met and to the confirm field once it has text.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPassword();
            }
            return false;
        }
    };
    /**
     * Runs on every password edit: re-grades each visible rule row by its tag, then unlocks or
     * locks the confirm field. Locking clears the confirm text, which runs the confirm watcher and
     * unchecks the match row.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {

        @SuppressWarnings("deprecation")
        @Override
        public void afterTextChanged(Editable s) {

            String passString = passwordField.getText().toString();

            // Falls back to 4 when no length is stored; setupComplexityOptions and handleUI read
            // the same key with the same default.
            int minPasswordLen = PulsePreferencesUtility.INSTANCE.get(instanceRef.get()).getInt("current_password_length", 4);

            // String.matches needs the whole string to match, hence the leading and trailing .*
            // around each pattern.
            final String regexNumber = ".*\\d+.*"; // This expression makes
            // sure string contains at
            // least one number

            String regex = ".*\\p{Alpha}.*"; // This expression makes sure
            // string contains at least one letter

            final String regexSplChar = ".*\\W.*"; // This expression makes sure
            // string contains at
            // least one splchar
            final String regexLowerChar = ".*\\p{Lower}.*"; // This expression makes
            // sure string contains
            // at least one
            // lowercase
            String regexUpperChar = ".*\\p{Upper}.*"; // This expression makes
            // sure string contains
            // at least one uppercase

            if (passString.length() != 0) {
                // Tag 7 is the minimum-length row. Example: with a stored length of 8, "abc12" (5
                // chars) leaves it unchecked and "abc12345" checks it. Only a visible row with the
                // tag is graded.
                CheckBox checkBox = findComplexityBox(7);
                boolean isMinPasswordLen = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isMinPasswordLen) {
                    if (passString.length() >= minPasswordLen) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }


                // Tag 1 is the any-character row of the default policy; this branch only runs for
                // non-empty text, so it is always checked here.
                checkBox = findComplexityBox(1);
                boolean isComplexity6 = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isComplexity6) {
                    if (passString.length() >= 1) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                // Tag 2: at least one digit anywhere.
                checkBox = findComplexityBox(2);
                boolean isComplexity2 = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isComplexity2) {
                    if (passString.matches(regexNumber)) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                // Tag 6: at least one letter.
                checkBox = findComplexityBox(6);
                boolean isComplexity5 = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isComplexity5) {
                    if (passString.matches(regex)) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                // Tag 4: at least one uppercase letter; tag 5 below checks lowercase the same way.
                checkBox = findComplexityBox(4);
                boolean isComplexity3 = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isComplexity3) {
                    if (passString.matches(regexUpperChar)) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                checkBox = findComplexityBox(5);
                boolean isComplexity4 = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isComplexity4) {
                    if (passString.matches(regexLowerChar)) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }

                // Tag 3: a non-word character with no space anywhere. A space itself matches \W,
                // so "abc def" fits the pattern but is still rejected, while "abc#def" passes.
                checkBox = findComplexityBox(3);
                boolean isComplexity1 = checkBox != null && checkBox.getVisibility() == View.VISIBLE;
                if (isComplexity1) {
                    if (passString.matches(regexSplChar) && passString.contains(" ") == false) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
            } else {
                // Empty text resets all six rows, the match row included, whatever their tags or
                // visibility.
                complexityBox1.setChecked(false);
                complexityBox1.setTextColor(getResources().getColor(R.color.pwd_default_color));
                complexityBox2.setChecked(false);
                complexityBox2.setTextColor(getResources().getColor(R.color.pwd_default_color));
                complexityBox3.setChecked(false);
                complexityBox3.setTextColor(getResources().getColor(R.color.pwd_default_color));
                complexityBox4.setChecked(false);
                complexityBox4.setTextColor(getResources().getColor(R.color.pwd_default_color));
                complexityBox5.setChecked(false);
                complexityBox5.setTextColor(getResources().getColor(R.color.pwd_default_color));
                complexityBox6.setChecked(false);
                complexityBox6.setTextColor(getResources().getColor(R.color.pwd_default_color));
            }

            // Rows are graded above first, because the unlock decision reads their checked state
            // by position.
            if (passString.length() != 0 && isPasswordComplexityMet()) {
                confirmPasswordField.setEnabled(true);
                passwordField.setOnEditorActionListener(editorActionListener);
            } else {
                // Locking path: submit goes off and any confirm text is cleared, so weakening the
                // password always forces the confirmation to be typed again.
                submitButton.setEnabled(false);
                confirmPasswordField.setEnabled(false);
                if (!confirmPasswordField.getText().toString().isEmpty()) {
                    confirmPasswordField.setText("");
                }
                complexityLayout.setVisibility(View.VISIBLE);
                complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
                final View successView = complexityLayout.findViewById(R.id.pwd_success_layout);

                // Only a visible success panel needs reversing: it fades out over 500 ms, then is
                // removed, and the options list, made transparent first, fades back in over 500
                // ms.
                if (successView.getVisibility() == View.VISIBLE) {
                    final View optionView = complexityLayout.findViewById(R.id.pwd_options_layout);
                    optionView.setAlpha(0);
                    successView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            successView.setVisibility(View.GONE);
                            complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(1f).setDuration(500).setListener(null);
                        }
                    });
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SetPasswordScreen", "onCreate() - BEGIN");
        super.onCreate(savedInstanceState);

        // Set before showFormOrMfa, which reads it on its first line.
        instanceRef = new WeakReference<>(this);
        setContentView(R.layout.set_password_layout);
        // Without a running push service the form is built later, in onServiceStartCompleted.
        if (PushService.isRunning) {
            showFormOrMfa();
        }
        Log.d("SetPasswordScreen", "onCreate() - END");
    }

    /**
     * Ends the session and closes the screen. It stops the push listener when a push service
     * exists, otherwise sends the logout request directly. It then runs the shared logout
     * handling, reports RESULT_CODE_DEFAULT and finishes.
     */
    private void performLogout() {
        unRegisterBackgroundDBProcess();
        Cache.feedsListner = null;
        Cache.exitFromApp = false;
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopPushListener();
        } else {
            RequestUtility.sendLogoutRequest(null, BaseActivity.baseIntsance.get());
        }
        Utility.handleLogoutSuccess(BaseActivity.baseIntsance.get());
        setResult(RESULT_CODE_DEFAULT);
        isActivityPerformed = true;
        finish();
    }

    /**
     * The submit button gets this listener only once the confirm field has text; other view ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_btn) {
            submitPassword();
        }

    }

    /**
     * Static helper for the MFA sign-out dialog's yes button. A null dialog is skipped, but the
     * screen argument is used unchecked.
     */
    public static void dismissDialogAndLogout(SetPasswordScreen setPasswordScreen, AppCompatDialog dialogBox, View v) {
        if (dialogBox != null) {
            dialogBox.dismiss();
        }
        setPasswordScreen.performLogout();
    }

    /**
     * Checks both fields before sending. Empty fields give the generic validation message and
     * focus the first empty field, password first. Unequal fields clear both and focus the
     * password field. Only equal, non-empty values are sent. Example: "Abc#1234" against
     * "Abc#1235" differ, so both fields are wiped.
     */
    private void submitPassword() {
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        EditText elementToSetFocus = null;

        if (password.length() == 0 || confirmPassword.length() == 0) {
            errorMessage = getString(R.string.login_validation_msg);
            if (password.length() == 0) {
                elementToSetFocus = passwordField;
            } else if (confirmPassword.length() == 0) {
                elementToSetFocus = confirmPasswordField;
            }
        } else if (password.compareTo(confirmPassword) != 0) {
            errorMessage = getString(R.string.password_validation_msg);
            // Clearing the password also runs passwordWatcher, which unchecks every row and locks
            // the confirm field.
            passwordField.setText("");
            confirmPasswordField.setText("");
            elementToSetFocus = passwordField;
        } else {
            errorMessage = "";
        }

        if (errorMessage.trim().length() != 0) {
            if (elementToSetFocus != null) {
                elementToSetFocus.requestFocus();
            }
            Utility.showHeaderToast(SetPasswordScreen.this, errorMessage, Toast.LENGTH_SHORT);
        } else {
            // The keyboard is hidden and a progress dialog shown before the request; cacheModified
            // cancels progressDialog_new for request type 253 replies and for errors on other
            // types.
            Utility.hideKeyboard(instanceRef.get());
            showProgressDialog();
            //show loader
            RequestUtility.sendOCSetPasswordRequest(instanceRef.get(), getApplicationContext(), password);
        }
    }

    /**
     * Gets request replies after the base class and processes only those it left unhandled. For
     * request type 253 it posts a message for handleUI: what 1 with arg2 3 on success, what 1 with
     * arg2 4 when the error carries a status map, or what 2 with arg2 4 for plain error text. For
     * other types it only closes the progress dialog on error.
     */
    @Override
    public MResponse cacheModified(MTransaction transObj) {
        Log.d("SetPasswordScreen", "cacheModified() - BEGIN");
        HashMap<String, Object> data = transObj.mResponse.response;
        MResponse mResponseObj = super.cacheModified(transObj);
        int requestType = transObj.requestType;
        // Reset so text left by submitPassword never leaks into this reply.
        errorMessage = "";

        if (!mResponseObj.isHandled) {
            if (mResponseObj.isError) {
                errorMessage = mResponseObj.errorString;
                Message msg;
                if (requestType == 253) {

                    if (progressDialog_new != null) {
                        progressDialog_new.cancel();
                    }
                    // The error payload is read as a string map. When it has a status key it is
                    // passed on whole, with the reply's error text stored under msg so handleUI
                    // can show it.
                    HashMap<String, String> errorStatus = (HashMap<String, String>) transObj.mResponse.response.get("error");

                    if (errorStatus != null && errorStatus.containsKey("status")) {
                        if (errorMessage != null && errorMessage.trim().length() > 0) {
                            errorStatus.put("msg", errorMessage);
                        }
                        // Password policy details from the server
                        msg = mHandler.obtainMessage(1, requestType, 4, errorStatus);
                        mHandler.sendMessage(msg);
                    } else {
                        // Without a status map, an error with blank text posts nothing, so no
                        // dialog appears and the form keeps its state.
                        if (errorMessage != null && errorMessage.trim().length() > 0) {
                            msg = mHandler.obtainMessage(2, requestType, 4, errorMessage);
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    if (progressDialog_new != null) {
                        progressDialog_new.cancel();
                    }
                }
            } else {
                if (requestType == 253) {

                    if (progressDialog_new != null) {
                        progressDialog_new.cancel();
                    }
                    // The success message is optional and is only added when the data map has a
                    // success entry. newPassword comes from transObj.extraInfo, so handleUI can
                    // store it.
                    HashMap<String, HashMap<String, String>> userData = (HashMap<String, HashMap<String, String>>) data.get("data");
                    HashMap<String, String> result = new HashMap<>();

                    if (userData != null && userData.get("success") != null) {
                        result.put("msg", userData.get("success").get("message"));
                    }
                    result.put("newPassword", (String) (transObj.extraInfo));
                    Message msg = mHandler.obtainMessage(1, requestType, 3, result);
                    mHandler.sendMessage(msg);
                }
            }
        }
        Log.d("SetPasswordScreen", "cacheModified() - END");
        return mResponseObj;
    }

    /**
     * Acts on the codes posted by cacheModified and ignores anything not for request type 253.
     * Success stores the password and navigates away without a dialog. The error paths build an
     * alert whose OK button calls resetPasswordInput, and the shared call at the end shows it.
     */
    @Override
    public void handleUI(Message msg) {

        int notificationID = msg.what;
        AlertDialog dialog;
        if (notificationID == 1) {
            if (msg.arg1 != 253) {
                return;
            }
            HashMap<String, String> data;
            String message;
            switch (msg.arg2) {
                case 3:
                    // Password set successfully
                    data = (HashMap<String, String>) msg.obj;
                    message = data.get("msg");
                    String newPassword = data.get("newPassword");
                    Utility.showHeaderToast(instanceRef.get(), message, Toast.LENGTH_SHORT);

                    // The new password is encrypted before being kept in Engage.password and saved
                    // with the login id. The first-login flag is cleared in memory and in
                    // preferences.
                    Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", newPassword, getApplicationContext());
                    Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, instanceRef.get());
                    Engage.isFirstTimeLogin = false;
                    SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
                    android.content.SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("first_login", Engage.isFirstTimeLogin);
                    edit.putBoolean("ENTER_PIN_SHOWN", false);

                    if (Engage.isAlreadyLoggedin) {
                        // Already logged in user: show app tour or landing screen
                        startAppTourOrLanding();
                    } else {
                        // If it is fresh login, change the photo
                        startChangePhotoScreen();
                    }
                    // These edits are committed after the next screen has been started, but still
                    // within this call; commit writes synchronously.
                    edit.putBoolean("isPasscodeScreenShown", true);
                    edit.commit();
                    return;

                case 4:
                    // Password policy may have changed on the server
                    data = (HashMap<String, String>) msg.obj;

                    // Compares the server policy with preferences. Example: a stored length of 4
                    // becomes "4"; a server value "8" differs, so 8 is saved and the policy counts
                    // as changed. A blank value, or one equal to the stored number, is ignored.
                    boolean isPasswordChange = false;
                    PulsePreferencesUtility preference = PulsePreferencesUtility.INSTANCE;
                    String min_password_length_temp = "";
                    if (data.get("min_password_length") != null) {
                        min_password_length_temp = data.get("min_password_length");
                        String minPwdValue = preference.get(instanceRef.get()).getInt("current_password_length", 4) + "";
                        if (min_password_length_temp.trim().length() != 0 && !min_password_length_temp.equals(minPwdValue)) {
                            int length = Integer.parseInt(min_password_length_temp);
                            SharedPreferences.Editor lengthEditor = preference.get(instanceRef.get()).edit();
                            lengthEditor.putInt("current_password_length", length);
                            lengthEditor.commit();
                            isPasswordChange = true;
                        }
                    }

                    // The complexity code is compared with the stored one, default AC. A different
                    // code is handed to Utility.setCurrentPwdComplexityValue and marks the policy
                    // changed.
                    if (data.get("password_complexity") != null) {
                        String complexityNew = data.get("password_complexity");
                        if (!complexityNew.equals(preference.get(instanceRef.get()).getString("current_password_complexity", "AC"))) {

                            Utility.setCurrentPwdComplexityValue(instanceRef.get(), complexityNew);
                            isPasswordChange = true;
                        }
                    }

                    message = data.get("msg");
                    // A policy change always shows a dialog, using the default policy-changed text
                    // when the server gave none. With no change, a dialog appears only for
                    // non-blank server text.
                    if (isPasswordChange) {
                        if (message == null || message.trim().length() == 0) {
                            message = getString(R.string.str_pwd_policy_changed);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(instanceRef.get(), R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(message);

                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                // resetPasswordInput rebuilds the rule rows from preferences, so
                                // the updated length and code take effect here.
                                resetPasswordInput();
                            }
                        });
                        dialog = builder.create();
                        // Outside taps don't dismiss the policy dialogs; the plain error dialog
                        // below keeps that default.
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        if (message == null || message.trim().length() == 0) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(instanceRef.get(), R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                resetPasswordInput();
                            }
                        });
                        dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    break;
                default:
                    return;
            }


        } else {
            // what 2 is accepted only with the arg values cacheModified uses for plain error text.
            if (notificationID != 2 || msg.arg1 != 253 || msg.arg2 != 4) {
                return;
            }

            String updateMessage = (String) msg.obj;

            AlertDialog.Builder builder = new AlertDialog.Builder(instanceRef.get(), R.style.customMaterialDialogNoTiitle);
            builder.setMessage(updateMessage);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    resetPasswordInput();
                }
            });
            dialog = builder.create();

        }
        // Reached only by paths that built a dialog; every other path has already returned.
        UiUtility.showThemeAlertDialog(dialog, instanceRef.get(), null);
    }

    /**
     * Reads rows by position, not tag, so it relies on the row order set in
     * setupComplexityOptions. The rule rows come first and the match row right after them is never
     * counted. Example: for ANC, rows 1 to 4 are letter, digit, special and length, and row 5
     * (match) is skipped. Any code other than AN, ANC or ULANC uses the two-row default.
     */
    private boolean isPasswordComplexityMet() {
        String complexity = PulsePreferencesUtility.INSTANCE.get(instanceRef.get()).getString("current_password_complexity", "AC");
        if (complexity.equals("AN")) {
            return complexityBox1.isChecked() && complexityBox2.isChecked() && complexityBox3.isChecked();
        } else if (complexity.equals("ANC")) {
            return complexityBox1.isChecked() && complexityBox2.isChecked() && complexityBox3.isChecked() && complexityBox4.isChecked();
        } else if (complexity.equals("ULANC")) {
            return complexityBox1.isChecked() && complexityBox2.isChecked() && complexityBox3.isChecked() && complexityBox4.isChecked() && complexityBox5.isChecked();
        } else {
            return complexityBox1.isChecked() && complexityBox2.isChecked();
        }
    }

    /**
     * Sets, per policy code, which rows show, their labels and their tags: 1 any char, 2 digit, 3
     * special, 4 upper, 5 lower, 6 letter, 7 length, 8 match. The length label starts with the
     * stored minimum, such as "8 " before the length text. Rows left hidden keep whatever tag an
     * earlier call gave them.
     */
    private void setupComplexityOptions() {
        complexityLayout = findViewById(R.id.pwd_complexity_layout);
        complexityLayout.setVisibility(View.VISIBLE);
        PulsePreferencesUtility preference = PulsePreferencesUtility.INSTANCE;
        int length = preference.get(instanceRef.get()).getInt("current_password_length", 4);

        complexityBox1 = complexityLayout.findViewById(R.id.pwd_option1);
        complexityBox2 = complexityLayout.findViewById(R.id.pwd_option2);
        complexityBox3 = complexityLayout.findViewById(R.id.pwd_option3);
        complexityBox4 = complexityLayout.findViewById(R.id.pwd_option4);
        complexityBox5 = complexityLayout.findViewById(R.id.pwd_option5);
        complexityBox6 = complexityLayout.findViewById(R.id.pwd_option6);

        String complexity = preference.get(instanceRef.get()).getString("current_password_complexity", "AC");

        if (complexity.equals("AN")) {
            complexityBox1.setVisibility(View.VISIBLE);
            complexityBox1.setText(R.string.str_pwd_option_char);
            complexityBox1.setTag(6);

            complexityBox2.setVisibility(View.VISIBLE);
            complexityBox2.setText(R.string.str_pwd_option_num);
            complexityBox2.setTag(2);

            complexityBox3.setVisibility(View.VISIBLE);
            complexityBox3.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
            complexityBox3.setTag(7);

            complexityBox4.setVisibility(View.VISIBLE);
            complexityBox4.setText(R.string.str_pwd_match);
            complexityBox4.setTag(8);

            complexityBox5.setVisibility(View.GONE);
        } else if (complexity.equals("ANC")) {
            complexityBox1.setVisibility(View.VISIBLE);
            complexityBox1.setText(R.string.str_pwd_option_char);
            complexityBox1.setTag(6);

            complexityBox2.setVisibility(View.VISIBLE);
            complexityBox2.setText(R.string.str_pwd_option_num);
            complexityBox2.setTag(2);

            complexityBox3.setVisibility(View.VISIBLE);
            complexityBox3.setText(R.string.str_pwd_option_schar);
            complexityBox3.setTag(3);

            complexityBox4.setVisibility(View.VISIBLE);
            complexityBox4.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
            complexityBox4.setTag(7);

            complexityBox5.setVisibility(View.VISIBLE);
            complexityBox5.setText(R.string.str_pwd_match);
            complexityBox5.setTag(8);
        } else if (complexity.equals("ULANC")) {
            complexityBox1.setVisibility(View.VISIBLE);
            complexityBox1.setText(R.string.str_pwd_option_uchar);
            complexityBox1.setTag(4);

            complexityBox2.setVisibility(View.VISIBLE);
            complexityBox2.setText(R.string.str_pwd_option_lchar);
            complexityBox2.setTag(5);

            complexityBox3.setVisibility(View.VISIBLE);
            complexityBox3.setText(R.string.str_pwd_option_num);
            complexityBox3.setTag(2);

            complexityBox4.setVisibility(View.VISIBLE);
            complexityBox4.setText(R.string.str_pwd_option_schar);
            complexityBox4.setTag(3);

            complexityBox5.setVisibility(View.VISIBLE);
            complexityBox5.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
            complexityBox5.setTag(7);

            complexityBox6.setVisibility(View.VISIBLE);
            complexityBox6.setText(R.string.str_pwd_match);
            complexityBox6.setTag(8);
            // ULANC uses all six rows, so it returns before the final line that hides row 6.
            return;
        } else {
            complexityBox1.setVisibility(View.VISIBLE);
            complexityBox1.setText(R.string.str_pwd_option_any_char);
            complexityBox1.setTag(1);

            complexityBox2.setVisibility(View.VISIBLE);
            complexityBox2.setText(length + " " + getString(R.string.str_pwd_option_pwd_length));
            complexityBox2.setTag(7);

            complexityBox3.setVisibility(View.VISIBLE);
            complexityBox3.setText(R.string.str_pwd_match);
            complexityBox3.setTag(8);

            complexityBox4.setVisibility(View.GONE);
            complexityBox5.setVisibility(View.GONE);
        }
        // Every other code uses at most five rows.
        complexityBox6.setVisibility(View.GONE);
    }

    /**
     * Returns the first row, searching 1 to 6, whose tag equals the number, or null. The tag is an
     * Integer and the argument is boxed, so equals compares values. In every layout the hidden
     * rows come after the visible ones, so a visible row with the tag is found before any hidden
     * row with a stale copy.
     */
    private CheckBox findComplexityBox(final int complexityType) {
        CheckBox box = null;
        if (complexityBox1.getTag() != null && complexityBox1.getTag().equals(complexityType)) {
            box = complexityBox1;
        } else if (complexityBox2.getTag() != null && complexityBox2.getTag().equals(complexityType)) {
            box = complexityBox2;
        } else if (complexityBox3.getTag() != null && complexityBox3.getTag().equals(complexityType)) {
            box = complexityBox3;
        } else if (complexityBox4.getTag() != null && complexityBox4.getTag().equals(complexityType)) {
            box = complexityBox4;
        } else if (complexityBox5.getTag() != null && complexityBox5.getTag().equals(complexityType)) {
            box = complexityBox5;
        } else if (complexityBox6.getTag() != null && complexityBox6.getTag().equals(complexityType)) {
            box = complexityBox6;
        }
        return box;
    }

    /**
     * Builds the password form: toolbar, password field with its watcher, rule rows, and the
     * confirm field. The confirm field and submit button start disabled until the password meets
     * the policy.
     */
    private void callOnCreate() {
        findViewById(R.id.img).setVisibility(View.VISIBLE);

        submitButton = findViewById(R.id.submit_btn);

        Toolbar header = findViewById(R.id.headerBar);
        MAToolBar toolBar = new MAToolBar(instanceRef.get(), header);
        toolBar.setActivityNameWithoutArrowAppIcon(getString(R.string.set_password));
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

        passwordField = findViewById(R.id.set_pwd_edit);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.addTextChangedListener(passwordWatcher);
        // Must run before any password edit, since passwordWatcher reads the rows assigned here.
        setupComplexityOptions();

        confirmPasswordField = findViewById(R.id.confirm_pwd_edit);
        confirmPasswordField.setTypeface(Typeface.DEFAULT);
        confirmPasswordField.setVisibility(View.VISIBLE);
        confirmPasswordField.setEnabled(false);

        submitButton.setEnabled(false);
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(instanceRef.get(), (TextInputLayout) findViewById(R.id.setPwdLayout));
        MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(instanceRef.get(), (TextInputLayout) findViewById(R.id.conPwdLayout));
        MAThemeUtil.INSTANCE.setThemeColorStateSelector(submitButton);

        // While disabled and empty, the confirm field gives up any focus it gets, so input stays
        // on the password field until the policy is met.
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && confirmPasswordField.getText().toString().length() == 0
                        && !confirmPasswordField.isEnabled()) {
                    confirmPasswordField.clearFocus();
                }
            }
        });

        // Grades the match row (tag 8). When both fields are equal and non-empty it swaps the rule
        // list for the success panel. Any other state turns submit off, unchecks the match row and
        // brings the rule list back.
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean isVisible = true;
                CheckBox box = findComplexityBox(8);

                String passString = passwordField.getText().toString();

                // Exact, case-sensitive comparison; an empty password never counts as a match,
                // even against an empty confirm field.
                if (passString.length() != 0 && passString.compareTo(s.toString()) == 0) {
                    submitButton.setEnabled(true);
                    submitButton.setOnClickListener(instanceRef.get());
                    confirmPasswordField.setOnEditorActionListener(editorActionListener);
                    if (box != null) {
                        box.setChecked(true);
                        box.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }

                    complexityLayout.setVisibility(View.VISIBLE);
                    View optionsView = complexityLayout.findViewById(R.id.pwd_options_layout);
                    // The fade starts only while the options list is still visible, so further
                    // matching edits don't restart it.
                    if (optionsView.getVisibility() != View.VISIBLE) {
                        isVisible = false;
                    }
                    if (isVisible) {
                        View successView = complexityLayout.findViewById(R.id.pwd_success_layout);
                        successView.setAlpha(0);
                        successView.setVisibility(View.VISIBLE);
                        successView.getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.header_bg_color), PorterDuff.Mode.SRC_IN));
                        // The options list fades out over 500 ms, then is removed, and the success
                        // panel, made transparent above, fades in over 500 ms.
                        optionsView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.GONE);
                                complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(1f).setDuration(500).setListener(null);
                            }
                        });
                    }
                } else {
                    submitButton.setEnabled(false);
                    if (box != null) {
                        box.setChecked(false);
                        box.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }

                    complexityLayout.setVisibility(View.VISIBLE);
                    complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
                    View successView = complexityLayout.findViewById(R.id.pwd_success_layout);
                    // Only a visible success panel needs the reverse fade; the options list was
                    // already made visible above.
                    if (successView.getVisibility() != View.VISIBLE) {
                        isVisible = false;
                    }

                    if (isVisible) {
                        View optionsView = complexityLayout.findViewById(R.id.pwd_options_layout);
                        optionsView.setAlpha(0);
                        successView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
                                complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(1f).setDuration(500).setListener(null);
                            }
                        });
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Runs before afterTextChanged for the same edit. It enables submit for any non-empty
            // text, and afterTextChanged then disables it again unless the two fields match.
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String value = s.toString();
                if (value.length() != 0) {
                    submitButton.setEnabled(true);
                    submitButton.setOnClickListener(instanceRef.get());
                    confirmPasswordField.setOnEditorActionListener(editorActionListener);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        Utility.setEmojiFilter(passwordField);
        Utility.setEmojiFilter(confirmPasswordField);
    }

    private void showLandingScreen() {
        String lP = PulsePreferencesUtility.INSTANCE.get(instanceRef.get()).getString("domain_landing_page", "D");

        Intent intent;
        if (lP.equalsIgnoreCase("I")) {
            intent = new Intent(instanceRef.get(), CompanyInfoActivity.class);
            intent.putExtra("from_side_navigation", true);
        } else if (lP.equalsIgnoreCase("O")) {
            intent = new Intent(instanceRef.get(), DashboardWebView.class);
            intent.putExtra("from_side_navigation", true);
            // The URL is built from the domain unless the shortcut map has HOME_URL, which
            // replaces it whole.
            String url = "https://" + Utility.getDomainUrl(instanceRef.get()) + "/mobile/pages/dashboard";
            if (Cache.shourtcutUrlMap.containsKey("HOME_URL")) {

                String inputURl = Cache.shourtcutUrlMap.get("HOME_URL");

                url = inputURl;
            }
            intent.putExtra("url", url);
            intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (lP.equalsIgnoreCase("D")) {
            intent = new Intent(instanceRef.get(), BaseFeedListActivity.class);
            intent.putExtra("FromLogin", true);
            intent.putExtra("showAppListDialog", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = Utility.getLandingPageIntent(instanceRef.get());
            intent.putExtra("FromLogin", true);
        }
        isActivityPerformed = true;
        finish();
        startActivityForResult(intent, 2);
    }

    /**
     * Used after success on a fresh login; the result under SET_UP_PROFILE decides the next step.
     */
    void startChangePhotoScreen() {
        Intent changePhoto = new Intent(instanceRef.get(), MAChangePhotoScreen.class);
        isActivityPerformed = true;
        startActivityForResult(changePhoto, SET_UP_PROFILE);
    }

    void startAppTourOrLanding() {


        // The tour counts as started for any status other than SEQUENCE_NEVER_STARTED.
        boolean isSequenceStarted = new PrefsManager(instanceRef.get(), "app_tour").getSequenceStatus() != Constants.SEQUENCE_NEVER_STARTED;

        // && binds before ||, so the team-health flag alone opens the tour; otherwise the tour
        // must be unstarted and the package com.ms.engage. The tour's result returns under request
        // code 6.
        if (!isSequenceStarted && getPackageName().equals("com.ms.engage") || getResources().getBoolean(R.bool.isTeamHealthApp)) {
            Intent intent = new Intent(instanceRef.get(), AppIntroAnimation.class);
            intent.putExtra("from_login", true);
            isActivityPerformed = true;
            startActivityForResult(intent, 6);
        } else {
            showLandingScreen();
        }
    }

    /**
     * Chains the screens after success. The tour (6) leads to the landing screen on OK or cancel.
     * The change-photo screen returning 0, which is also RESULT_CANCELED, closes this screen; OK
     * moves on to the tour or landing. Other codes reach only the base class.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        if (requestCode == 6) { // Returned from the app tour
            switch (resultCode) {
                case RESULT_CANCELED:
                case RESULT_OK:
                    showLandingScreen();
                    break;
                default:
                    break;
            }
        } else if (requestCode == SET_UP_PROFILE) {
            switch (resultCode) {
                case RESULT_CODE_DEFAULT:
                    isActivityPerformed = true;
                    finish();
                    break;
                case RESULT_OK:
                    startAppTourOrLanding();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Home leaves by logging out: at once when preferences record no successful MFA, otherwise
     * after a yes/no dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ConfigurationPreferencesManager.initializeInstance(instanceRef.get());
            if (!ConfigurationPreferencesManager.getInstance().mPref.getBoolean("IS_MFA_SUCCESS", false)) {
                performLogout();
            } else {

                AppCompatDialog dialogBox = UiUtility.getDialogBox(instanceRef.get(), instanceRef.get(), KUtility.INSTANCE.getAppName(instanceRef.get()), getString(R.string.mfa_log_out_msg));

                // The buttons are wired and the dialog shown only while the activity is alive.
                if (UiUtility.isActivityAlive(instanceRef.get())) {
                    dialogBox.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> dialogBox.dismiss());
                    dialogBox.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> dismissDialogAndLogout(this, dialogBox, v));
                    dialogBox.show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        Log.d("SetPasswordScreen", "onDestroy() - BEGIN");
        super.onDestroy();

        // Cancels and drops the progress dialog so none stays tied to the destroyed activity.
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
            progressDialog_new = null;
        }
        Log.d("SetPasswordScreen", "onDestroy() - END");
    }

    @Override
    protected void onResume() {
        Log.d("SetPasswordScreen", "onResume() - BEGIN");
        super.onResume();

        Log.d("SetPasswordScreen", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("SetPasswordScreen", "onStart() - BEGIN");
        super.onStart();

        Log.d("SetPasswordScreen", "onStart() - END");
    }

    /**
     * Rebuilds the rows from the stored policy, then clears the password. That edit runs
     * passwordWatcher, which unchecks every row and locks and clears the confirm field. The
     * keyboard is then toggled open with the cursor shown.
     */
    private void resetPasswordInput() {
        setupComplexityOptions();
        passwordField.setText("");
        passwordField.requestFocus();
        if (instanceRef != null && instanceRef.get() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                passwordField.setCursorVisible(true);
            }
        }
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("SetPasswordScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Restores the reference if it was lost, since showFormOrMfa and everything after it read
        // instanceRef.get().
        if (instanceRef == null || instanceRef.get() == null) {
            instanceRef = new WeakReference<>(this);
        }
        showFormOrMfa();
        Log.d("SetPasswordScreen", "onServiceStartCompleted() : END ");
    }

    /** With MFA enabled the MFA web view replaces the form; otherwise the form is built. */
    private void showFormOrMfa() {
        // The MFA path skips callOnCreate, so the password fields and rule rows stay unassigned.
        // The fragment replaces the container content under the tag MFAWebView, and the toolbar
        // title is set empty.
        if (KUtility.INSTANCE.isMfaEnable(instanceRef.get())) {
            findViewById(R.id.mainLayout).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MFAWebView.newInstance(), "MFAWebView").commit();
            Toolbar header = findViewById(R.id.headerBar);
            new MAToolBar(instanceRef.get(), header).setActivityName("", instanceRef.get(), true);
        } else {
            callOnCreate();
        }
    }

}
