/*
 * Screen for inviting guest users to a project by entering comma-separated email addresses.
 * onCreate reads the team type and project ID from the intent extras and builds a toolbar with an
 * Invite action. onClick validates the input and opens a confirmation dialog, whose switch sets
 * the invite source flag; confirmInvite then sends the request and closes the screen. Responses
 * arrive in cacheModified, which hides the loader and, for request type 456, posts any error text
 * to the handler or finishes the screen on success.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class InviteGuestUserActivity extends EngageBaseActivity{
    /**
     * Static weak reference to the current instance, replaced in each onCreate; dialogs and toasts
     * here get their context through it, so it must be set before any click arrives.
     */
    public static WeakReference<InviteGuestUserActivity> _instance;
    MAToolBar toolbar;
    private EditText emailInput;
    /**
     * Team type and project ID come from the launching intent and are passed unchanged to the
     * invite request.
     */
    private int teamType;
    private String projectId;
    String logTag = InviteGuestUserActivity.class.getSimpleName();
    /**
     * Invite source flag sent with the request: "Y" while the dialog's generate-feed switch is on,
     * "N" when it is off; it starts as "N".
     */
    String inviteSource = "N";
    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The toolbar's Invite text button reaches this handler because onCreate registers this
        // activity as its click listener.
        if (view.getId() == R.id.action_btn) {
            Utility.hideKeyboard(this);
            final String inputText = emailInput.getText().toString();

            if(inputText.isEmpty()){
                MAToast.makeText(_instance.get(), getString(R.string.str_enter_colleagues),Toast.LENGTH_SHORT);
                return;
            }

            boolean validEmail = false;
            String[] userdetails = inputText.split(",");
            ArrayList<String> arrayList = new ArrayList<>();

            for (String userDetail : userdetails) {
                validEmail = Utility.isValidEmail(userDetail.trim());
                if(!validEmail) break;
                else arrayList.add(userDetail.trim());
            }
            String userEmails = TextUtils.join(",", arrayList);

            if(validEmail){
                int newMemberCount = arrayList.size();
                @SuppressLint("InflateParams") View dialogView = (LayoutInflater.from(_instance.get())).inflate(R.layout.dialog_generate_feed_setting, null);
                // With 3 addresses the title uses the plural string filled with "3"; with exactly
                // one address it uses the singular string.
                String newMem = (newMemberCount > 1) ? getString(R.string.str_new_members_added, "" + newMemberCount) :getString(R.string.str_new_member_added);
                AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get());
                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                ((TextView) dialogView.findViewById(R.id.title)).setText(newMem);
                dialogView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                dialogView.findViewById(R.id.dialog_invite_btn).setOnClickListener(new ActionClickListener6(InviteGuestUserActivity.this, alertDialog, userEmails));
                SwitchCompat generateFeedSwitch = dialogView.findViewById(R.id.generate_feed_switch);
                generateFeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            inviteSource = "Y";
                        }else {
                            inviteSource = "N";
                        }
                    }
                });

            }
            else{
                MAToast.makeText(_instance.get(), getString(R.string.str_enter_colleagues),Toast.LENGTH_SHORT);
            }
        }else if (view.getId() == R.id.header_back_btn) {
            closeActivity();
        }
    }

    /**
     * Dismisses the dialog, shows the toolbar loader and sends the invite request, then closes the
     * screen straight away instead of waiting for the response.
     */
    void confirmInvite(AlertDialog alertDialog, String userEmails) {
        alertDialog.dismiss();
        Log.d(logTag, "API");
        toolbar.showProgressLoaderInUI();
        RequestUtility.inviteGuestUsers(InviteGuestUserActivity.this,userEmails,projectId,teamType,inviteSource);
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_invite_guest_user);

        emailInput = findViewById(R.id.et_email_ids);
        Intent intent = getIntent();

        // Without extras the screen finishes at once and toolbar stays null, which is why
        // cacheModified checks it before use.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Toolbar headerBar = findViewById(R.id.headerBar);
            toolbar = new MAToolBar(_instance.get(), headerBar);
            toolbar.removeAllActionViews();
            toolbar.setTextButtonAction(R.string.label_invite, getString(R.string.label_invite), this);
            toolbar.setActivityName(getString(R.string.label_guest_users), _instance.get(), true);
            teamType = extras.getInt("teamType");
            projectId = extras.getString("projectId");
            Log.d(logTag, "Team Type : "+ teamType);
            Log.d(logTag, "Project ID : "+ projectId);

        } else {
            closeActivity();
        }
    }

    private void closeActivity() {
        // Sets isActivityPerformed before finishing, as every exit path in this class does.
        isActivityPerformed = true;
        finish();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        if (toolbar != null) {
            toolbar.hideProgressLoaderInUI();
        }
        MResponse obj = super.cacheModified(transaction);
        if (!obj.isHandled) {
            if (transaction.requestType == 456) {
                // An error with a null or empty message posts nothing. A non-empty message is
                // posted with what -1 and arg1 -162, carrying the error text as its object.
                if (obj.isError) {
                    if (obj.errorString != null
                            && !obj.errorString.isEmpty())
                    {
                        Message msg = mHandler.obtainMessage(-1, -162, 0,
                                obj.errorString);
                        mHandler.sendMessage(msg);
                    }
                }
                else {
                    isActivityPerformed = true;
                    finish();
                }
            }
        }
        return obj;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen in the same way closeActivity does.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
