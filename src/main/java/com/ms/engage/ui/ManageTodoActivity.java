package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * To-do sections (priorities), from ToDoListActivity's settings (request 700): the list to reorder
 * (ManageToDoSectionsFragment, saved with 451), "+" to add one and a row tap to edit one
 * (AddEditToDoSectionFragment: add 449, update 450, delete 448). Save hands over to the fragment on top
 * (SaveActionListener); a change answers RESULT_OK so the to-do list is refreshed.
 */
public class ManageTodoActivity extends EngageBaseActivity {

    /** Implemented by the two section fragments: save what the user changed. */
    public interface SaveActionListener {
        void onSave();
    }

    /** The section being edited, null while adding one. */
    public ToDoItem.Priority selectedPriority;
    private MAToolBar headerBar;
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_todo_layout);
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.str_manage_sections), this, true);
        if (savedInstanceState == null) // the list first: its "+" is the header's
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ManageToDoSectionsFragment()).commitNow();
        updateHeaderBar(false, false);
    }

    /** Save while something can be saved; otherwise "+" on the list of sections. */
    public void updateHeaderBar(boolean showSave, boolean enabled) {
        headerBar.removeAllActionViews();
        if (showSave) {
            headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), this);
            View save = headerBar.getActionBtnTextByTag(R.string.save_txt);
            if (save != null)
                save.setEnabled(enabled);
        } else if (current() instanceof ManageToDoSectionsFragment) {
            headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);
        }
    }

    /** Opens the add/edit form: priority null adds a section. */
    public void addEditToDoHeaderFragment(ToDoItem.Priority priority) {
        selectedPriority = priority;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AddEditToDoSectionFragment())
                .addToBackStack(null).commit();
        headerBar.setActivityName(getString(R.string.str_manage_sections), this, true);
        updateHeaderBar(true, true);
    }

    public void sendDeletedRequest() {
        if (selectedPriority != null) {
            ProgressDialogHandler.show(this, getString(R.string.processing_str), true, false, "101");
            RequestUtility.deletePriorityRequest(this, selectedPriority);
        }
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == R.string.save_txt) {
            Fragment fragment = current();
            if (fragment instanceof SaveActionListener)
                ((SaveActionListener) fragment).onSave();
        } else if (tag instanceof Integer && (Integer) tag == R.drawable.action_add) {
            addEditToDoHeaderFragment(null);
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            goBack();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** From the form back to the list, from the list out (RESULT_OK once something changed). */
    private void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            // a new list, as the sections are now (the popped one keeps an adapter that its new view lacks)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ManageToDoSectionsFragment()).commitNow();
            selectedPriority = null;
            updateHeaderBar(false, false);
            return;
        }
        setResult(changed ? RESULT_OK : RESULT_CANCELED);
        isActivityPerformed = true;
        finish();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        if (type == 448 || type == 449 || type == 451 || type == 450)
            mHandler.sendMessage(mHandler.obtainMessage(1, type, response.isError ? 4 : 3, response.isError ? response.errorString : null));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what != 1) {
            super.handleUI(msg);
            return;
        }
        ProgressDialogHandler.dismiss(this, "101");
        if (msg.arg2 == 4) {
            if (msg.obj != null)
                MAToast.makeText(this, (String) msg.obj, android.widget.Toast.LENGTH_SHORT);
            return;
        }
        changed = true;
        if (msg.arg1 == 451)
            updateHeaderBar(false, false);
        else
            goBack();
    }
}
