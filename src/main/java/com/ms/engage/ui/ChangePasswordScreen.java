/*
 * Runs an Android screen where a signed-in user types the current password, a new one and a
 * confirmation, and sees live check marks for the password policy held in shared preferences under
 * "current_password_complexity" and "current_password_length". Typing in the new-password field
 * re-evaluates each visible policy check box by its tag, and the confirm field and submit button
 * unlock only once the policy is met and both new texts are equal. Submitting sends a change
 * request through RequestUtility; the result comes back in cacheModified, which posts a Message to
 * mHandler, and handleUI then stores the new password or shows a dialog. A server error may carry
 * a new policy, which is written to preferences before the check boxes are rebuilt by
 * resetPasswordFields.
 */
package com.ms.engage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.EncryptDecryptUtility;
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

public class ChangePasswordScreen extends EngageBaseActivity {
    /**
     * Weak handle to this activity, used as the Context and listener in most calls; it is set in
     * onCreate and rebuilt in onServiceStartCompleted if it has been cleared.
     */
    private WeakReference<ChangePasswordScreen> activityRef;
    private EditText currentPasswordEdit;
    private EditText confirmPasswordEdit, newPasswordEdit;
    /**
     * Holds only the forgot-password dialog, so the yes and no branches of onClick can cancel it;
     * handleUI uses its own local dialog.
     */
    private Dialog dialog;
    /**
     * Six reusable check boxes; populateComplexityOptions gives each a label and an Integer tag (1
     * to 8) that says which rule it shows, and the watchers find boxes by that tag, not by
     * position.
     */
    private CheckBox passwordOption1, passwordOption2, passwordOption3, passwordOption4, passwordOption5, passwordOption6;
    /**
     * Container for both the options list and the success panel; the watchers cross-fade between
     * them.
     */
    private RelativeLayout complexityLayout;
    private LinearLayout submitButton;
    /**
     * Shared by submitChange and cacheModified; a toast is shown only when it is non-blank.
     */
    private String errorMessage;

    /**
     * Scans the boxes from 1 to 6 and returns the first whose tag equals the boxed i, or null when
     * none matches; visibility is not checked here, so callers that care test it themselves.
     */
    static CheckBox findOptionCheckBox(ChangePasswordScreen changePasswordScreen, int i) {
        if (changePasswordScreen.passwordOption1.getTag() != null && changePasswordScreen.passwordOption1.getTag().equals(i))
            return changePasswordScreen.passwordOption1;
        else if (changePasswordScreen.passwordOption2.getTag() != null && changePasswordScreen.passwordOption2.getTag().equals(i))
            return changePasswordScreen.passwordOption2;
        else if (changePasswordScreen.passwordOption3.getTag() != null && changePasswordScreen.passwordOption3.getTag().equals(i))
            return changePasswordScreen.passwordOption3;
        else if (changePasswordScreen.passwordOption4.getTag() != null && changePasswordScreen.passwordOption4.getTag().equals(i))
            return changePasswordScreen.passwordOption4;
        else if (changePasswordScreen.passwordOption5.getTag() != null && changePasswordScreen.passwordOption5.getTag().equals(i))
            return changePasswordScreen.passwordOption5;
        else if (changePasswordScreen.passwordOption6.getTag() != null && changePasswordScreen.passwordOption6.getTag().equals(i))
            return changePasswordScreen.passwordOption6;
        else
            return null;
    }

    /**
     * Decides whether the new password meets the stored policy by checking the boxes that the same
     * policy code laid out in populateComplexityOptions; the box tagged 8 (the match box) is left
     * out in every branch, so this checks the new password alone. Example: for "ANC", boxes 1 to 4
     * are letter, digit, special and length, and all four must be checked, while box 5 (match) is
     * ignored.
     */
    static boolean isComplexityMet(ChangePasswordScreen changePasswordScreen) {
        // Default "AC" when nothing is stored; any code other than the three named ones falls to
        // the last branch.
        String password_complexity = PulsePreferencesUtility.INSTANCE.get(changePasswordScreen.activityRef.get()).getString("current_password_complexity", "AC");
        if (password_complexity.equals("AN")) {
            return (changePasswordScreen.passwordOption1.isChecked() && changePasswordScreen.passwordOption2.isChecked() && changePasswordScreen.passwordOption3.isChecked());
        } else if (password_complexity.equals("ANC")) {
            return (changePasswordScreen.passwordOption1.isChecked() && changePasswordScreen.passwordOption2.isChecked() && changePasswordScreen.passwordOption3.isChecked() && changePasswordScreen.passwordOption4.isChecked());
        } else if (password_complexity.equals("ULANC")) {
            return (changePasswordScreen.passwordOption1.isChecked() && changePasswordScreen.passwordOption2.isChecked() && changePasswordScreen.passwordOption3.isChecked() && changePasswordScreen.passwordOption4.isChecked() && changePasswordScreen.passwordOption5.isChecked());
        } else {
            // Default layout: box 1 is "any character" (tag 1) and box 2 is the length rule (tag
            // 7).
            return (changePasswordScreen.passwordOption1.isChecked() && changePasswordScreen.passwordOption2.isChecked());
        }
    }

    /**
     * Used after an error or policy dialog is dismissed: it rebuilds the boxes from the freshly
     * stored policy, then clears the fields and puts the caret in the current-password field.
     */
    static void resetPasswordFields(ChangePasswordScreen changePasswordScreen) {
        // Must run before the text is cleared, because clearing the new password fires
        // passwordWatcher, which then checks the boxes against the new layout.
        changePasswordScreen.populateComplexityOptions();
        // Clearing this field also makes passwordWatcher empty and disable the confirm field, so
        // the confirm field is not cleared here.
        changePasswordScreen.newPasswordEdit.setText("");
        changePasswordScreen.currentPasswordEdit.setText("");
        changePasswordScreen.currentPasswordEdit.requestFocus();
        // The keyboard is shown only while the weak reference still points to a live activity.
        if (changePasswordScreen.activityRef != null && changePasswordScreen.activityRef.get() != null) {
            InputMethodManager inputManager = (InputMethodManager) changePasswordScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                changePasswordScreen.currentPasswordEdit.setCursorVisible(true);
            }
        }
    }

    /**
     * Builds the screen once the layout is set. It starts with the confirm field and submit button
     * disabled; only the two text watchers turn them on.
     */
    private void callOnCreate() {
        submitButton = findViewById(R.id.submit_btn);
        Toolbar toolbar = findViewById(R.id.headerBar);
        MAToolBar bar = new MAToolBar(activityRef.get(), toolbar);
        Utility.setOCHeaderBar(bar, getResources().getString(R.string.change_password), activityRef.get());
        bar.setActivityName(getResources().getString(R.string.change_password), activityRef.get(), true);

        /*** Current password **/
        currentPasswordEdit = findViewById(R.id.current_pwd_edit);
        currentPasswordEdit.setTypeface(Typeface.DEFAULT);
        // The activity itself handles this click in onClick, where it opens the forgot-password
        // dialog.
        findViewById(R.id.forgot_pwd_layout).setOnClickListener(activityRef.get());

        /*** New password **/
        newPasswordEdit = findViewById(R.id.set_pwd_edit);
        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        // Attaching the watcher before populateComplexityOptions is safe because no text changes
        // until the user types.
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        populateComplexityOptions();

        /*** Confirm password **/
        confirmPasswordEdit = findViewById(R.id.confirm_pwd_edit);
        confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmPasswordEdit.setVisibility(View.VISIBLE);
        // Stays disabled until passwordWatcher finds the new password meets the policy.
        confirmPasswordEdit.setEnabled(false);
        // Submit has no click listener yet; the confirm watcher attaches it the first time the two
        // texts match.
        submitButton.setEnabled(false);

        MAThemeUtil themeUtil = MAThemeUtil.INSTANCE;
        themeUtil.setThemeColorToTextInputLayout(activityRef.get(), (TextInputLayout) findViewById(R.id.oldPwdlayout));
        themeUtil.setThemeColorToTextInputLayout(activityRef.get(), (TextInputLayout) findViewById(R.id.newPwdlayout));
        themeUtil.setThemeColorToTextInputLayout(activityRef.get(), (TextInputLayout) findViewById(R.id.confirm_pwd_edit_layout));
        themeUtil.setThemeColorStateSelector(submitButton);
        ((ImageView) findViewById(R.id.checkMark)).getDrawable().setColorFilter(themeUtil.getThemeColor(activityRef.get()), PorterDuff.Mode.MULTIPLY);

        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // If the field gets focus while it is still empty and disabled, focus is given
                    // up again at once, so the user cannot land in a field that is not open yet.
                    if (confirmPasswordEdit.getText().toString().length() == 0 && !confirmPasswordEdit.isEnabled()) {
                        confirmPasswordEdit.clearFocus();
                    }
                }
            }
        });
        // Re-evaluated on each edit of the confirm field: the box tagged 8 and the submit button
        // follow whether the confirm text equals a non-empty new password, and the panel
        // cross-fades to match.
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                CheckBox checkBox = findOptionCheckBox(ChangePasswordScreen.this, 8);
                String newPassword = newPasswordEdit.getText().toString();
                // compareTo returns 0 only for equal strings, so this is a case-sensitive exact
                // match; an empty new password always counts as a mismatch.
                if (newPassword.length() == 0 || newPassword.compareTo(editable.toString()) != 0) {
                    submitButton.setEnabled(false);
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                    // Mismatch: the options list is brought back. If the success panel is showing,
                    // the options are set to alpha 0 first so they do not appear on top of the
                    // fading panel, then fade in over 500 ms once the panel is gone.
                    complexityLayout.setVisibility(View.VISIBLE);
                    complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
                    if (complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {
                        complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0);
                        complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animator) {
                                complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
                                complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
                                complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(1).setDuration(500).setListener(null);
                            }
                        });
                        return;
                    }
                    return;
                }
                // Match: submit is enabled, and the IME Done action on this field also submits
                // from now on.
                submitButton.setEnabled(true);
                submitButton.setOnClickListener(activityRef.get());
                confirmPasswordEdit.setOnEditorActionListener(editorActionListener);
                if (checkBox != null) {
                    checkBox.setChecked(true);
                    checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                }
                complexityLayout.setVisibility(View.VISIBLE);

                // The cross-fade runs only when the options list is showing, so a second matching
                // edit does not restart it: options fade out over 500 ms, then the success panel,
                // already made visible at alpha 0, fades in over 500 ms.
                if (complexityLayout.findViewById(R.id.pwd_options_layout).getVisibility() == View.VISIBLE) {
                    complexityLayout.findViewById(R.id.pwd_success_layout).setAlpha(0);
                    complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.VISIBLE);
                    complexityLayout.findViewById(R.id.pwd_success_layout).setBackgroundResource(0);
                    complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animator) {
                            complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.GONE);
                            complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(1).setDuration(500).setListener(null);
                        }
                    });
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // Tints the background of the password area with the header colour.
        findViewById(R.id.password_layout).getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.header_bg_color), PorterDuff.Mode.SRC_IN));
        // Emoji filtering is applied to all three fields.
        Utility.setEmojiFilter(currentPasswordEdit);
        Utility.setEmojiFilter(newPasswordEdit);
        Utility.setEmojiFilter(confirmPasswordEdit);
    }

    /**
     * Handles the submit and forgot-password rows, the yes and no buttons of the dialog opened
     * from the forgot row, and the header logos, which leave the screen.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.submit_btn) {
            submitChange();
        } else if (view.getId() == R.id.forgot_pwd_layout) {
            // The activity is passed as the listener, so the dialog's yes and no buttons come back
            // to this method.
            dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.forgot_ol_pwd_txt, R.string.forgot_pwd_dialog_txt);
            if (UiUtility.isActivityAlive(activityRef.get())) {
                dialog.show();
            }
        } else if (view.getId() == R.id.signout_yes_btn_id) {
            // Relies on the dialog field set by the forgot branch above; the yes button sends a
            // forgot-password request for the stored user email and the server name built as
            // domain + "." + url.
            dialog.cancel();
            showProgressDialog();
            RequestUtility.sendMAForgotPasswordRequest(activityRef.get(), getApplicationContext(), Utility.getUserEmailID(activityRef.get()), Engage.domain + "." + Engage.url);
        } else if (view.getId() == R.id.signout_no_btn_id) {
            dialog.cancel();
        } else if (view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo) {
            handleBackKey(false);
        }
    }

    /**
     * Sends the change request only when the current password is filled in and the new and confirm
     * texts are equal and not empty. Otherwise it shows a toast and moves focus.
     */
    private void submitChange() {
        // Reads all three texts once at the start, so a later setText in this method does not
        // change the values being checked.
        String newPasswordStr, confirmPasswordStr, curPasswordStr;
        newPasswordStr = newPasswordEdit.getText().toString();
        confirmPasswordStr = confirmPasswordEdit.getText().toString();
        curPasswordStr = currentPasswordEdit.getText().toString();
        // With the current password empty, a validation toast is shown and focus goes to the first
        // empty field, checked in this order: new, confirm, current. Example: new "abc1", confirm
        // "", current "" moves focus to the confirm field.
        if (curPasswordStr.length() == 0) {
            String alertString = getString(R.string.login_validation_msg);
            if (newPasswordStr.length() == 0) {
                if (newPasswordEdit != null) {
                    newPasswordEdit.requestFocus();
                }
            } else if (confirmPasswordStr.length() == 0) {
                if (confirmPasswordEdit != null) {
                    confirmPasswordEdit.requestFocus();
                }
            } else if (curPasswordStr.length() == 0) {
                if (currentPasswordEdit != null) {
                    currentPasswordEdit.requestFocus();
                }
            }
            errorMessage = alertString;
        } else if (newPasswordStr.length() != 0 && newPasswordStr.compareTo(confirmPasswordStr) == 0) {
            errorMessage = "";
            Utility.hideKeyboard(activityRef.get());
            showProgressDialog();
            RequestUtility.sendMAChangePasswordRequest(activityRef.get(), getApplicationContext(), curPasswordStr, newPasswordStr);
        } else {
            // Mismatch: both new fields are cleared, which through passwordWatcher also unchecks
            // the boxes and disables confirm and submit.
            errorMessage = getString(R.string.password_validation_msg);
            newPasswordEdit.setText("");
            confirmPasswordEdit.setText("");
            if (newPasswordEdit != null) {
                newPasswordEdit.requestFocus();
            }
        }
        // A blank message (the send branch sets "") means no toast.
        if (errorMessage != null && errorMessage.trim().length() != 0) {
            Utility.showHeaderToast(this, errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Lays out the six boxes for the stored policy code, giving each a label and a tag: 1 any
     * character, 2 digit, 3 special character, 4 upper case, 5 lower case, 6 letter, 7 minimum
     * length, 8 passwords match. Unused boxes are hidden. The match box is always the last one
     * shown.
     */
    private void populateComplexityOptions() {
        complexityLayout = (RelativeLayout) findViewById(R.id.pwd_complexity_layout);
        complexityLayout.setVisibility(View.VISIBLE);
        // Minimum length shown in the length label and used by passwordWatcher; 4 when nothing is
        // stored.
        int current_password_length = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("current_password_length", 4);
        passwordOption1 = complexityLayout.findViewById(R.id.pwd_option1);
        passwordOption2 = complexityLayout.findViewById(R.id.pwd_option2);
        passwordOption3 = complexityLayout.findViewById(R.id.pwd_option3);
        passwordOption4 = complexityLayout.findViewById(R.id.pwd_option4);
        passwordOption5 = complexityLayout.findViewById(R.id.pwd_option5);
        passwordOption6 = complexityLayout.findViewById(R.id.pwd_option6);
        String password_complexity = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("current_password_complexity", "AC");
        // "AN": letter, digit, length and match on boxes 1 to 4; box 5 is hidden here and box 6
        // below.
        if (password_complexity.equals("AN")) {
            passwordOption1.setVisibility(View.VISIBLE);
            passwordOption1.setText(R.string.str_pwd_option_char);
            passwordOption1.setTag(6);
            passwordOption2.setVisibility(View.VISIBLE);
            passwordOption2.setText(R.string.str_pwd_option_num);
            passwordOption2.setTag(2);
            passwordOption3.setVisibility(View.VISIBLE);
            passwordOption3.setText(new StringBuilder().append(current_password_length).append(" ").append(getString(R.string.str_pwd_option_pwd_length)).toString());
            passwordOption3.setTag(7);
            passwordOption4.setVisibility(View.VISIBLE);
            passwordOption4.setText(R.string.str_pwd_match);
            passwordOption4.setTag(8);
            passwordOption5.setVisibility(View.GONE);
        } else if (password_complexity.equals("ANC")) {
            passwordOption1.setVisibility(View.VISIBLE);
            passwordOption1.setText(R.string.str_pwd_option_char);
            passwordOption1.setTag(6);
            passwordOption2.setVisibility(View.VISIBLE);
            passwordOption2.setText(R.string.str_pwd_option_num);
            passwordOption2.setTag(2);
            passwordOption3.setVisibility(View.VISIBLE);
            passwordOption3.setText(R.string.str_pwd_option_schar);
            passwordOption3.setTag(3);
            passwordOption4.setVisibility(View.VISIBLE);
            passwordOption4.setText(new StringBuilder().append(current_password_length).append(" ").append(getString(R.string.str_pwd_option_pwd_length)).toString());
            passwordOption4.setTag(7);
            passwordOption5.setVisibility(View.VISIBLE);
            passwordOption5.setText(R.string.str_pwd_match);
            passwordOption5.setTag(8);
        } else if (password_complexity.equals("ULANC")) {
            passwordOption1.setVisibility(View.VISIBLE);
            passwordOption1.setText(R.string.str_pwd_option_uchar);
            passwordOption1.setTag(4);
            passwordOption2.setVisibility(View.VISIBLE);
            passwordOption2.setText(R.string.str_pwd_option_lchar);
            passwordOption2.setTag(5);
            passwordOption3.setVisibility(View.VISIBLE);
            passwordOption3.setText(R.string.str_pwd_option_num);
            passwordOption3.setTag(2);
            passwordOption4.setVisibility(View.VISIBLE);
            passwordOption4.setText(R.string.str_pwd_option_schar);
            passwordOption4.setTag(3);
            passwordOption5.setVisibility(View.VISIBLE);
            passwordOption5.setText(new StringBuilder().append(current_password_length).append(" ").append(getString(R.string.str_pwd_option_pwd_length)).toString());
            passwordOption5.setTag(7);
            passwordOption6.setVisibility(View.VISIBLE);
            passwordOption6.setText(R.string.str_pwd_match);
            passwordOption6.setTag(8);
            return;
        } else {
            passwordOption1.setVisibility(View.VISIBLE);
            passwordOption1.setText(R.string.str_pwd_option_any_char);
            passwordOption1.setTag(1);
            passwordOption2.setVisibility(View.VISIBLE);
            passwordOption2.setText(new StringBuilder().append(current_password_length).append(" ").append(getString(R.string.str_pwd_option_pwd_length)).toString());
            passwordOption2.setTag(7);
            passwordOption3.setVisibility(View.VISIBLE);
            passwordOption3.setText(R.string.str_pwd_match);
            passwordOption3.setTag(8);
            passwordOption4.setVisibility(View.GONE);
            passwordOption5.setVisibility(View.GONE);
        }
        passwordOption6.setVisibility(View.GONE);
    }

    /**
     * Finishes the screen with the exit transition; result code 1020 is set only when the flag is
     * true, which in this class happens only after a successful request of type 252.
     */
    private void handleBackKey(boolean isCallFromBackPress) {
        isActivityPerformed = true;
        if (isCallFromBackPress) {
            setResult(1020);
        }
        finish();
        UiUtility.endActivityTransition(activityRef.get());
    }

    /**
     * Runs when a request finishes. Super handles the response first; if it did not handle it, the
     * outcome is turned into a Message for handleUI. In this message, what is 1 for a map payload
     * and 2 or -1 for a plain string, arg1 is the request type, and arg2 is 3 for success or 4 for
     * error. The progress dialog is cancelled on every path where the response is not handled,
     * except a success of a type other than 288 or 252.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        Message obtainMessage;
        Log.d("ChangePasswordScreen", "cacheModified() - BEGIN");
        // The raw response map is read before super runs; its "data" entry is used for the success
        // paths below.
        HashMap<String, Object> hashMap = mTransaction.mResponse.response;
        MResponse cacheModified = super.cacheModified(mTransaction);
        int i = mTransaction.requestType;
        errorMessage = "";
        if (!cacheModified.isHandled) {
            if (cacheModified.isError) {
                errorMessage = cacheModified.errorString;
                // For error types other than 252 and 288, only the progress dialog is cancelled
                // and no message is posted.
                if (i != 252) {
                    if (i != 288) {
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }
                    } else {
                        if (progressDialog_new != null) {
                            progressDialog_new.cancel();
                        }
                        // For a 288 error, the nested "error" map decides the payload. Without a
                        // "status" key, only the text is sent (what 2), and only if it is
                        // non-blank. With a status, the whole map goes to handleUI (what 1) so it
                        // can read policy fields, with the text stored under "msg".
                        HashMap map = (HashMap) mTransaction.mResponse.response.get("error");
                        if (map == null || ! map.containsKey("status")) {
                            if (errorMessage != null && errorMessage.trim().length() > 0) {
                                obtainMessage = mHandler.obtainMessage(2, i, 4, errorMessage);
                                mHandler.sendMessage(obtainMessage);
                            }
                        } else {
                            if (errorMessage != null && errorMessage.trim().length() > 0) {
                                map.put("msg", errorMessage);
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(1, i, 4, map));
                        }
                    }
                } else {
                    if (progressDialog_new != null) {
                        progressDialog_new.cancel();
                    }
                    if (errorMessage != null && errorMessage.trim().length() > 0) {
                        // A 252 error is posted with what -1, which handleUI in this class does
                        // not act on.
                        obtainMessage = mHandler.obtainMessage(-1, -162, 0, errorMessage);
                        mHandler.sendMessage(obtainMessage);
                    }
                }
            } else if (i == 288) {
                if (progressDialog_new != null) {
                    progressDialog_new.cancel();
                }
                // On success, "msg" is taken from data.success.message when present. The new
                // password comes from the transaction's extraInfo, which is the value
                // sendMAChangePasswordRequest was given.
                HashMap map = (HashMap) hashMap.get("data");
                HashMap result = new HashMap();
                if (map != null && map.get("success") != null) {
                    result.put("msg", (String) ((HashMap) map.get("success")).get("message"));
                }
                result.put("newPassword", mTransaction.extraInfo);
                mHandler.sendMessage(mHandler.obtainMessage(1, i, 3, result));
            } else if (i == 252) {
                if (progressDialog_new != null) {
                    progressDialog_new.cancel();
                }
                HashMap map = (HashMap) hashMap.get("data");
                HashMap result = new HashMap();
                if (map != null && map.get("success") != null) {
                    result.put("msg", (String) ((HashMap) map.get("success")).get("message"));
                }
                mHandler.sendMessage(mHandler.obtainMessage(1, i, 3, result));
            }
        }
        Log.d("ChangePasswordScreen", "cacheModified() - END");
        // The response from super is returned unchanged; only errorMessage and the posted message
        // reflect this class's handling.
        return cacheModified;
    }

    /**
     * Runs the UI side of cacheModified's messages. It returns at once for any what other than 1
     * or 2, and for what 2 with a type other than 288. The branches that build a dialog leave it
     * in the local dialog, which is shown once at the end.
     */
    public void handleUI(Message message) {
        int what = message.what;
        AlertDialog dialog = null;
        if (what != 1) {
            if (what != 2 || message.arg1 != 288) {
                return;
            }
            // A plain error text from a 288 request: an OK dialog that cannot be dismissed by
            // touching outside, and it resets the fields when closed.
            if (message.arg2 == 4) {
                String errorText = (String) message.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
                builder.setMessage(errorText);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                resetPasswordFields(ChangePasswordScreen.this);
                            }
                        });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
            }
        } else if (message.arg1 == 288) {
            if (message.arg2 == 3) {
                HashMap successMap = (HashMap) message.obj;
                String msg = (String) successMap.get("msg");
                String newPassword = (String) successMap.get("newPassword");
                Utility.showHeaderToast(activityRef.get(), msg, Toast.LENGTH_SHORT);
                Engage.password = EncryptDecryptUtility.getEncryptedValue("password_key", newPassword, getApplicationContext());
                Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, activityRef.get());
                handleBackKey(false);
            } else if (message.arg2 == 4) {
                // Error map from a 288 request: any policy fields in it are compared with the
                // stored policy, and policyChanged records whether either one was updated.
                HashMap errorMap = (HashMap) message.obj;
                boolean policyChanged = false;
                SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                if (errorMap.get("min_password_length") != null) {
                    String minLength = (String) errorMap.get("min_password_length");
                    // The stored integer is turned into a string so it can be compared with the
                    // server text. Example: stored 4, server "8" saves 8 and marks a change;
                    // server "4" or "" changes nothing.
                    String storedMinLength = "" + prefs.getInt("current_password_length", 4);
                    if (!(minLength.trim().length() == 0 || minLength.equals(storedMinLength))) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("current_password_length", Integer.parseInt(minLength));
                        edit.commit();
                        policyChanged = true;
                    }
                }
                String complexityKey = "password_complexity";
                if (errorMap.get(complexityKey) != null) {
                    String complexity = (String) errorMap.get(complexityKey);
                    // Compared before it is written, so an unchanged code does not set policyChanged.
                    if (!complexity.equals(prefs.getString("current_password_complexity", "AC"))) {
                        Utility.setCurrentPwdComplexityValue(activityRef.get(), complexity);
                        policyChanged = true;
                    }
                }
                String msg = (String) errorMap.get("msg");
                // When the policy changed, a dialog is always shown, falling back to a stock
                // policy-changed text if the server gave none. Closing it runs
                // resetPasswordFields, which rebuilds the boxes for the new policy.
                if (policyChanged) {
                    if (msg == null || msg.trim().length() == 0) {
                        msg = getString(R.string.str_pwd_policy_changed);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
                    builder.setMessage(msg);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            resetPasswordFields(ChangePasswordScreen.this);
                        }
                    });
                    dialog = builder.create();
                } else if (msg != null && msg.trim().length() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
                    builder.setMessage(msg);
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    resetPasswordFields(ChangePasswordScreen.this);
                                }
                            });
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                }
            }
        } else if (message.arg1 == 252 && message.arg2 == 3) {
            HashMap successMap = (HashMap) message.obj;
            if (successMap != null && successMap.containsKey("msg")) {
                String msg = (String) successMap.get("msg");
                Utility.showHeaderToast(activityRef.get(), msg, Toast.LENGTH_LONG);
            }
            handleBackKey(true);
        }
        // Only show when one of the branches above built a dialog
        if (dialog != null) {
            UiUtility.showThemeAlertDialog(dialog, activityRef.get(), null);
        }
    }

    /**
     * Sets the layout either inside the bottom-navigation drawer or directly. The views are wired
     * only if the push service already exists; otherwise onServiceStartCompleted does it.
     */
    protected void onCreate(Bundle bundle) {
        Log.d("ChangePasswordScreen", "onCreate() - BEGIN");
        super.onCreate(bundle);
        activityRef = new WeakReference<>(this);
        if(isBottomNavigationOn)
            setMenuDrawer(R.layout.change_password_layout);
        else
            setContentView(R.layout.change_password_layout);
        if (PushService.getPushService() != null) {
            callOnCreate();
        }
        Log.d("ChangePasswordScreen", "onCreate() - END");
    }

    /**
     * Back is consumed and finishes the screen without a result code; other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, keyEvent);
        }
        handleBackKey(false);
        return true;
    }

    /**
     * The toolbar home item finishes the screen; the default handling still runs afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            handleBackKey(false);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs the same view setup as onCreate once the service is up, first restoring the weak
     * self-reference if it was lost.
     */
    public void onServiceStartCompleted() {
        Log.d("ChangePasswordScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<>(this);
        }
        callOnCreate();
        Log.d("ChangePasswordScreen", "onServiceStartCompleted() : END ");
    }

    /**
     * Attached to the new-password field when the policy is met and to the confirm field when the
     * texts match, so IME Done submits from either. Returning false leaves the action unconsumed,
     * so the default handling still runs.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_DONE) {
                submitChange();
            }
            return false;
        }
    };

    /**
     * Re-evaluated on each edit of the new password: each rule box that is visible and carries a
     * known tag is checked or unchecked, and colours are set to match. Then the confirm field and
     * submit button are opened or closed through isComplexityMet.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            String newPassword = newPasswordEdit.getText().toString();

            // Read on each keystroke, so a length saved by handleUI is used from the next edit.
            int current_password_length = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("current_password_length", 4);
            if (newPassword.length() != 0) {
                CheckBox checkBox = findOptionCheckBox(ChangePasswordScreen.this, 7);
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                    // Example with a stored length of 8: "abc1234" (7) leaves the box unchecked,
                    // "abc12345" checks it.
                    if (newPassword.length() >= current_password_length) {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
                CheckBox checkBox2 = findOptionCheckBox(ChangePasswordScreen.this, 1);
                if (checkBox2 != null && checkBox2.getVisibility() == View.VISIBLE) {
                    // Always true inside this branch, since an empty password takes the else
                    // branch below.
                    if (newPassword.length() >= 1) {
                        checkBox2.setChecked(true);
                        checkBox2.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        checkBox2.setChecked(false);
                        checkBox2.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
                CheckBox findOptionCheckBox = findOptionCheckBox(ChangePasswordScreen.this, 2);
                if (findOptionCheckBox != null && findOptionCheckBox.getVisibility() == View.VISIBLE) {
                    if (newPassword.matches(".*\\d+.*")) {
                        findOptionCheckBox.setChecked(true);
                        findOptionCheckBox.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        findOptionCheckBox.setChecked(false);
                        findOptionCheckBox.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
                CheckBox findOptionCheckBox2 = findOptionCheckBox(ChangePasswordScreen.this, 6);
                if (findOptionCheckBox2 != null && findOptionCheckBox2.getVisibility() == View.VISIBLE) {
                    // \p{Alpha}, \p{Upper} and \p{Lower} are ASCII-only in Java regex by default,
                    // so a password like "é1" does not tick the letter box.
                    if (newPassword.matches(".*\\p{Alpha}.*")) {
                        findOptionCheckBox2.setChecked(true);
                        findOptionCheckBox2.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        findOptionCheckBox2.setChecked(false);
                        findOptionCheckBox2.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
                CheckBox findOptionCheckBox3 = findOptionCheckBox(ChangePasswordScreen.this, 4);
                if (findOptionCheckBox3 != null && findOptionCheckBox3.getVisibility() == View.VISIBLE) {
                    if (newPassword.matches(".*\\p{Upper}.*")) {
                        findOptionCheckBox3.setChecked(true);
                        findOptionCheckBox3.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        findOptionCheckBox3.setChecked(false);
                        findOptionCheckBox3.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
                CheckBox findOptionCheckBox4 = findOptionCheckBox(ChangePasswordScreen.this, 5);
                if (findOptionCheckBox4 != null && findOptionCheckBox4.getVisibility() == View.VISIBLE) {
                    if (newPassword.matches(".*\\p{Lower}.*")) {
                        findOptionCheckBox4.setChecked(true);
                        findOptionCheckBox4.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    } else {
                        findOptionCheckBox4.setChecked(false);
                        findOptionCheckBox4.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    }
                }
                CheckBox findOptionCheckBox5 = findOptionCheckBox(ChangePasswordScreen.this, 3);
                if (findOptionCheckBox5 != null && findOptionCheckBox5.getVisibility() == View.VISIBLE) {
                    // A special character means a non-word character (\W) with no space anywhere.
                    // Example: "abc!" ticks the box; "ab c!" does not because of the space; "abc_"
                    // does not because underscore counts as a word character.
                    if (!newPassword.matches(".*\\W.*") || newPassword.contains(" ")) {
                        findOptionCheckBox5.setChecked(false);
                        findOptionCheckBox5.setTextColor(getResources().getColor(R.color.pwd_default_color));
                    } else {
                        findOptionCheckBox5.setChecked(true);
                        findOptionCheckBox5.setTextColor(getResources().getColor(R.color.pwd_selection_color));
                    }
                }
            } else {
                // An empty password unchecks all six boxes, whatever the layout.
                passwordOption1.setChecked(false);
                passwordOption1.setTextColor(getResources().getColor(R.color.pwd_default_color));
                passwordOption2.setChecked(false);
                passwordOption2.setTextColor(getResources().getColor(R.color.pwd_default_color));
                passwordOption3.setChecked(false);
                passwordOption3.setTextColor(getResources().getColor(R.color.pwd_default_color));
                passwordOption4.setChecked(false);
                passwordOption4.setTextColor(getResources().getColor(R.color.pwd_default_color));
                passwordOption5.setChecked(false);
                passwordOption5.setTextColor(getResources().getColor(R.color.pwd_default_color));
                passwordOption6.setChecked(false);
                passwordOption6.setTextColor(getResources().getColor(R.color.pwd_default_color));
            }
            // Not eligible: submit and confirm are closed, and any confirm text is cleared; it is
            // cleared only when non-empty, to avoid an extra confirm-watcher run. The panel then
            // goes back to the options list, fading out the success panel if it is showing.
            if (newPassword.length() == 0 || !isComplexityMet(ChangePasswordScreen.this)) {
                submitButton.setEnabled(false);
                confirmPasswordEdit.setEnabled(false);
                if (!confirmPasswordEdit.getText().toString().isEmpty()) {
                    confirmPasswordEdit.setText("");
                }
                complexityLayout.setVisibility(View.VISIBLE);
                complexityLayout.findViewById(R.id.pwd_options_layout).setVisibility(View.VISIBLE);
                if (complexityLayout.findViewById(R.id.pwd_success_layout).getVisibility() == View.VISIBLE) {
                    complexityLayout.findViewById(R.id.pwd_options_layout).setAlpha(0);
                    complexityLayout.findViewById(R.id.pwd_success_layout).animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animator) {
                            complexityLayout.findViewById(R.id.pwd_success_layout).setVisibility(View.GONE);
                            complexityLayout.findViewById(R.id.pwd_options_layout).animate().alpha(1).setDuration(500).setListener(null);
                        }
                    });
                    return;
                }
                return;
            }
            // Eligible: the confirm field opens, but submit stays as the confirm watcher last set
            // it until the confirmation matches.
            confirmPasswordEdit.setEnabled(true);
            newPasswordEdit.setOnEditorActionListener(editorActionListener);
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };
}
