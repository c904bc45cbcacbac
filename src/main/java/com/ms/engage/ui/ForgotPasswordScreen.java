/*
 * Runs a two-step password reset screen where the user first enters a login ID and a server
 * domain, then confirms the reset for the account the server returns. The submit button's tag
 * holds the state: "payroll" means the first step, and after a response without a "success" entry
 * it holds the returned e-mail, which becomes the value sent on the next submit. The Done key and
 * the submit button both validate input and then call sendResetRequest, which picks the domain
 * from the visible field or from the value saved when the field was hidden. Server replies for
 * request type 252 arrive in cacheModified, which either rebuilds the screen for confirmation or
 * posts a message that handleUI turns into an alert dialog. Back and home undo the confirmation
 * step or close the screen.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Activity for both reset steps; the views are built in setupViews and switched between steps by
 * cacheModified and handleBackKey.
 */
public class ForgotPasswordScreen extends BaseActivity implements
        View.OnClickListener {

    /**
     * Static weak reference to the current instance, used as the context for toolbar, dialogs,
     * keyboard and requests; set in onCreate and set again in onServiceStartCompleted if it has
     * been cleared.
     */
    private static WeakReference<ForgotPasswordScreen> activityRef;

    private EditText domainEdit;

    private CustomClearEditText loginIdEdit;

    private MAToolBar toolBar;

    /**
     * Reset to empty on every cacheModified call and then filled with the error text of a failed
     * response.
     */
    private String errorMessage = "";

    /**
     * Domain actually sent with the request: the sanitized field text while the domain field is
     * shown, otherwise the saved tag or the default domain.
     */
    private String domainUrl = "";

    /**
     * Default server domain from resources, used as the SuperDrug prefill and as the fallback when
     * the domain field is hidden and holds no saved value.
     */
    private String defaultDomain = "";

    private CustomProgressDialog progressDialog;

    private View submitButton;

    /**
     * Enables submit only when the required fields are non-empty, and hooks the Done-key listener
     * to those fields once they are; the listener is not removed if the text is later cleared, so
     * the Done handler and sendResetRequest repeat the empty checks.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressLint("ResourceType")
        @Override
        public void afterTextChanged(Editable s) {
            String loginId = loginIdEdit.getText().toString().trim();
            // SuperDrug builds with the domain layout hidden need only a login ID; every other
            // case needs both a login ID and a domain.
            if(getResources().getBoolean(R.bool.isSuperDrugApp) && findViewById(R.id.confirm_pwd_edit_child_layout).getVisibility() == View.GONE){
                if (loginId.length() != 0) {
                    submitButton.setEnabled(true);
                    loginIdEdit.setOnEditorActionListener(editorActionListener);
                } else {
                    submitButton.setEnabled(false);
                }
            }
            else {
                final String domainURL = domainEdit.getText().toString().trim();
                if (loginId.length() != 0 && domainURL.length() != 0) {
                    submitButton.setEnabled(true);
                    loginIdEdit.setOnEditorActionListener(editorActionListener);
                    domainEdit.setOnEditorActionListener(editorActionListener);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * Done key on a field submits just like the submit button: in the first step it sends the
     * trimmed login ID, otherwise the e-mail stored in the button tag.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE: {
                    // The tag is "payroll" in the first step and the returned e-mail after
                    // confirmation, so opt is either replaced by the login ID here or passed on
                    // unchanged.
                    String opt = (String) submitButton.getTag();
                    if (opt.equals("payroll")) {

                        Utility.hideKeyboard(activityRef.get());
                        opt = loginIdEdit.getText().toString().trim();

                        Log.w("PFP", "ID:" + opt);

                        if (opt.length() == 0) {
                            Utility.showHeaderToast(activityRef.get(), getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);

                            if (opt.length() == 0) {
                                if (loginIdEdit != null) loginIdEdit.requestFocus();
                            }

                            // Returning false lets the editor handle the action as usual after the
                            // empty-ID toast.
                            return false;
                        }
                    }
                    sendResetRequest(opt);
                    break;
                }
            }
            // Every path returns false, so the Done key is never marked consumed.
            return false;
        }
    };

    /**
     * In the first step back closes the screen; in the confirmation step it rebuilds the
     * first-step views and sets the tag back to "payroll" so the next submit sends the login ID
     * again.
     */
    private void handleBackKey() {
        String opt = (String) submitButton.getTag();
        if (opt.equals("payroll")) {
            isActivityPerformed = true;
            finish();
        } else {
            // Restores the title, the editable login field, the button text and the visible domain
            // field that cacheModified replaced.
            toolBar.removeAllActionViews();
            toolBar.setActivityName(getString(R.string.str_forgot_pwd), activityRef.get(), true);

            ((TextView) findViewById(R.id.set_pwd_text)).setText(R.string.str_email_hint_msg);
            loginIdEdit.requestFocus();
            loginIdEdit.setEnabled(true);
            loginIdEdit.setClearIconVisible(true);
            ((TextView) submitButton.findViewById(R.id.textView)).setText(R.string.str_reset_pwd);
            submitButton.setTag("payroll");
            findViewById(R.id.confirm_pwd_edit_child_layout).setVisibility(View.VISIBLE);

            if (domainEdit == null)
                domainEdit = findViewById(R.id.confirm_pwd_edit);
            // Puts back the domain text saved in the field's tag when cacheModified hid it.
            domainEdit.setText((String) domainEdit.getTag());
            domainEdit.setVisibility(View.VISIBLE);
            domainEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            domainEdit.setHint(getString(R.string.server_hint));
            findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.forgot_pwd_msg)).setText(R.string.forgot_pwd_message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ForgotPasswordScreen", "onCreate()BEGIN");
        super.onCreate(savedInstanceState);

        // Stored before any view setup because setupViews and the listeners read
        // activityRef.get().
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.forgot_password_layout);

        // Views are built now only if the push service already exists; otherwise
        // onServiceStartCompleted builds them later.
        if (PushService.getPushService() != null)
            setupViews();

        Log.d("ForgotPasswordScreen", "onCreate() - END");
    }

    /**
     * Builds the first-step screen: toolbar, login and domain fields, button tag "payroll" and any
     * values passed as intent extras.
     */
    @SuppressLint("ResourceType")
    private void setupViews() {
        View headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(activityRef.get(), (Toolbar) headerBar);
        toolBar.removeAllActionViews();
        toolBar.setActivityName(getString(R.string.str_forgot_pwd), activityRef.get(), true);
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

        defaultDomain = getString(R.string.str_default_domain_url);

        loginIdEdit = findViewById(R.id.set_pwd_edit);
        loginIdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        domainEdit = findViewById(R.id.confirm_pwd_edit);
        // The domain layout is made visible here, and its visibility is what sendResetRequest and
        // the text watcher later use to tell the steps apart.
        findViewById(R.id.confirm_pwd_edit_child_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sample_url_view).setVisibility(View.VISIBLE);

        domainEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Attached before the domain is prefilled, so the setText below already runs the watcher,
        // which then reads the already prefilled login ID to decide whether submit is enabled.
        domainEdit.addTextChangedListener(textWatcher);
        Utility.setEmojiFilter(domainEdit);
        ((TextInputLayout) findViewById(R.id.confirm_pwd_edit_child_layout)).setHint(getString(R.string.server_hint));
        findViewById(R.id.forgot_pwd_msg).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.forgot_pwd_msg)).setTextSize(15);
        ((TextView) findViewById(R.id.forgot_pwd_msg)).setText(R.string.forgot_pwd_message);

        submitButton = findViewById(R.id.submit_btn);
        MAThemeUtil.INSTANCE.setThemeColorStateSelector(submitButton);

        ((TextView) submitButton.findViewById(R.id.textView)).setText(R.string.str_reset_pwd);
        submitButton.setTag("payroll");

        // Extras "LoginID" and "DomainURL" prefill the fields; a missing or blank value disables
        // submit. With no extras nothing is prefilled and the button keeps its layout state until
        // the watcher runs.
        Bundle intent = getIntent().getExtras();
        String logId = "", domainId = "";

        if (intent != null) {
            logId = intent.getString("LoginID");
            if (logId != null && logId.trim().length() > 0) {
                loginIdEdit.setText(logId);
                loginIdEdit.setOnEditorActionListener(editorActionListener);
            } else
                submitButton.setEnabled(false);

            // SuperDrug builds ignore any passed domain and always use the default domain.
            if (!getResources().getBoolean(R.bool.isSuperDrugApp)) {
                domainId = intent.getString("DomainURL");
                if (domainId != null && domainId.trim().length() > 0)
                    domainEdit.setText(domainId.trim());
                else
                    submitButton.setEnabled(false);
            } else {
                domainEdit.setText(defaultDomain);
            }
        }

        submitButton.setOnClickListener(this);

        // The label above the login field is hidden in the first step and shown with new text in
        // the confirmation step.
        findViewById(R.id.set_pwd_text).setVisibility(View.GONE);
        ((TextInputLayout) findViewById(R.id.set_pwd_edit_layout)).setHint(getString(R.string.login_id_hint));

        final MAThemeUtil theme = MAThemeUtil.INSTANCE;
        theme.setThemeColorToTextInputLayout(activityRef.get(), (TextInputLayout) findViewById(R.id.set_pwd_edit_layout));
        theme.setThemeColorToTextInputLayout(activityRef.get(), (TextInputLayout) findViewById(R.id.confirm_pwd_edit_child_layout));

        loginIdEdit.requestFocus();
        // Added after the login prefill, so that setText does not fire the watcher; the domain
        // setText above already settled the button state.
        loginIdEdit.addTextChangedListener(textWatcher);
        Utility.setEmojiFilter(loginIdEdit);
    }

    /**
     * Shows a themed OK dialog with links made clickable; only a success message closes the screen
     * when OK is pressed.
     */
    private void showAlertDialog(final String message, final boolean isSuccessMsg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isSuccessMsg) {
                    isActivityPerformed = true;
                    finish();
                }
            }
        });
        final AlertDialog dialog = alertDialog.create();
        UiUtility.showThemeAlertDialog(dialog, activityRef.get(), null);
        Linkify.addLinks((TextView) dialog.findViewById(android.R.id.message), Linkify.ALL);
    }

    /**
     * Validates the domain while its field is visible, checks the network, shows progress and
     * sends the reset request with opt as the ID or e-mail.
     */
    private void sendResetRequest(String opt) {

        // A visible domain layout means the first step; in the confirmation step the layout is
        // gone and the saved domain is used instead.
        if (findViewById(R.id.confirm_pwd_edit_child_layout).getVisibility() == View.VISIBLE) {
            domainUrl = domainEdit.getText().toString().trim();
            if (domainUrl.length() == 0) {
                Utility.showHeaderToast(this, getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);

                if (domainUrl.length() == 0) {
                    if (domainEdit != null) domainEdit.requestFocus();
                }
                return;
            } else {
                domainUrl = Utility.sanitaizDomain(domainUrl);
                // Only the part after the first dot is validated as the server URL
                String domainUrl = "";
                // With no dot the local stays empty, and that empty string is what gets validated.
                int index = this.domainUrl.indexOf(".");
                if (index > -1)
                    domainUrl = this.domainUrl.substring(index + 1);
                boolean validDomain = Utility.isValidServerUrl(domainUrl);

                if (!validDomain) {
                    Utility.showHeaderToast(this, getString(R.string.server_url_field_validation_msg), Toast.LENGTH_SHORT);

                    if (domainEdit != null) domainEdit.requestFocus();
                    return;
                }
            }
        } else {
            // The tag is set by cacheModified when it hides the domain field; without it the
            // default domain is sent.
            if (domainEdit != null && domainEdit.getTag() != null)
                domainUrl = (String) domainEdit.getTag();
            else
                domainUrl = defaultDomain;
        }

        // Checked after validation, so input errors are reported even while offline, and no
        // progress dialog is shown when the network is down.
        if (!Utility.isNetworkAvailable(getApplicationContext())) {
            Utility.showHeaderToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }

        // The dialog created here is cancelled in cacheModified when the 252 response arrives.
        showProgressDialog();
        RequestUtility.sendForgotPasswordRequest(activityRef.get(), getApplicationContext(), opt, domainUrl);
    }

    /**
     * Handles the server reply after the base class has had its turn; only unhandled replies for
     * request type 252 are processed here.
     */
    @SuppressLint("ResourceType")
    @Override
    public MResponse cacheModified(MTransaction trans) {
        Log.d("ForgotPasswordScreen", "cacheModified() - BEGIN");
        HashMap<String, Object> response = trans.mResponse.response;
        // Called first so the base class can mark the response handled or as an error before this
        // screen inspects it.
        MResponse rs = super.cacheModified(trans);
        int intRequest = trans.requestType;
        errorMessage = "";

        if (!rs.isHandled) {
            if (rs.isError) {
                errorMessage = rs.errorString;
                if (intRequest == 252) {
                    if (progressDialog != null)
                        progressDialog.cancel();
                    // An error with blank text only cancels the progress dialog; no alert is
                    // shown.
                    if (errorMessage != null && errorMessage.trim().length() > 0) {
                        Message msg = mHandler.obtainMessage(1, intRequest, 4, errorMessage);
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                // On success the reply's "data" map decides the path: no "success" key means the
                // account was found and the confirmation step is shown, a "success" key means the
                // reset is finished.
                if (intRequest == 252) {
                    if (progressDialog != null)
                        progressDialog.cancel();

                    HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");
                    if (data != null) {
                        if (!data.containsKey("success")) {
                            // StringBuilder.append turns a missing value into the text "null", so
                            // firstName and email are never null strings here.
                            String firstName = new StringBuilder("").append(data.get("first_name")).toString();
                            firstName = Utility.startsWithUpperCase(firstName);
                            final String email = new StringBuilder("").append(data.get("email")).toString();

                            toolBar.removeAllActionViews();
                            toolBar.setActivityName(getString(R.string.str_confirm_mail), activityRef.get(), true);
                            loginIdEdit.setEnabled(false);
                            loginIdEdit.setClearIconVisible(false);

                            findViewById(R.id.confirm_pwd_edit_child_layout).setVisibility(View.GONE);
                            if (domainEdit != null) {
                                // Saves the entered domain in the field's tag before hiding it,
                                // for sendResetRequest and handleBackKey to read back.
                                domainEdit.setTag(domainEdit.getText().toString().trim());
                                domainEdit.setVisibility(View.GONE);
                            }
                            findViewById(R.id.sample_url_view).setVisibility(View.GONE);

                            ((TextView) findViewById(R.id.set_pwd_text)).setText(R.string.str_entered_payroll_id);

                            // Asia Watson builds fill the message's e-mail slot with an empty
                            // string instead of the returned address.
                            if (getResources().getBoolean(R.bool.isAsiaWatson))
                                ((TextView) findViewById(R.id.forgot_pwd_msg)).setText(String.format(getString(R.string.forgot_pwd_confirm_message), firstName, ""));
                            else
                                ((TextView) findViewById(R.id.forgot_pwd_msg)).setText(String.format(getString(R.string.forgot_pwd_confirm_message), firstName, email));
                            Linkify.addLinks((TextView) findViewById(R.id.forgot_pwd_msg), Linkify.ALL);

                            ((TextView) submitButton.findViewById(R.id.textView)).setText(R.string.str_reset_now);
                            // From now on the tag is the e-mail, so the next submit sends this
                            // address instead of the login ID.
                            submitButton.setTag(email);
                        } else {
                            // Assumes "success" holds a map with a "message" entry; its text is
                            // shown in a dialog that closes the screen.
                            HashMap<String, Object> success = (HashMap<String, Object>) data.get("success");
                            String message = new StringBuilder("").append(success.get("message")).toString();

                            // arg1 carries the request type and arg2 the outcome, 3 for success
                            // and 4 for error, which handleUI reads.
                            Message msg = mHandler.obtainMessage(1, intRequest, 3, message);
                            mHandler.sendMessage(msg);

                        }
                    }
                }
            }
        }

        Log.d("ForgotPasswordScreen", "cacheModified() - END");
        return rs;
    }

    /**
     * Turns messages posted by cacheModified into dialogs: outcome 3 shows a closing success
     * dialog, outcome 4 a plain error dialog.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 252) {
                if (msg.arg2 == 3)
                    showAlertDialog((String) msg.obj, true);
                else if (msg.arg2 == 4)
                    showAlertDialog((String) msg.obj, false);
            }
        }
    }

    /**
     * Submit follows the same rules as the Done key; the title or header logo closes the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.submit_btn) {
            // "payroll" marks the first step; after confirmation the tag holds the e-mail
            String opt = (String) v.getTag();
            // Only the first step needs the login ID read and checked; in the confirmation step
            // the stored e-mail is sent as is.
            if (opt.equals("payroll")) {

                Utility.hideKeyboard(activityRef.get());
                opt = loginIdEdit.getText().toString().trim();

                Log.w("PFP", "ID:" + opt);

                if (opt.length() == 0) {
                    Utility.showHeaderToast(activityRef.get(), getString(R.string.login_validation_msg), Toast.LENGTH_SHORT);

                    if (opt.length() == 0) {
                        if (loginIdEdit != null) loginIdEdit.requestFocus();
                    }

                    return;
                }
            }
            sendResetRequest(opt);
        } else if (id == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
            isActivityPerformed = true;
            finish();
        }
    }

    /**
     * Back is always consumed here and routed through handleBackKey so the confirmation step can
     * be undone instead of closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home arrow acts like back; every menu item is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleBackKey();
        }
        return true;
    }

    /**
     * Builds the views once the service has started, covering the case where onCreate skipped
     * setupViews.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d("ForgotPasswordScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();

        // Recreates the weak reference if it was never set or its target was collected, since
        // setupViews needs it.
        if (activityRef == null || activityRef.get() == null)
            activityRef = new WeakReference<>(this);

        setupViews();
        Log.d("ForgotPasswordScreen", "onServiceStartCompleted() : END ");
    }

    /**
     * Creates a new dialog for each request and keeps it in the field so cacheModified can cancel
     * it.
     */
    @Override
    public void showProgressDialog() {
        progressDialog = new CustomProgressDialog(activityRef.get(), R.layout.progress_component_layout);
        progressDialog.show();
    }
}
