/*
 * Collects one line of text as a new status. Done in the header calls handleDoneAction, which
 * returns the trimmed text and closes. Keyboard actions and focus changes go to
 * AddCustomStatusEditorListener and AddCustomStatusFocusListener, each given this screen.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

/**
 * Adds a custom status: one text field; Done (header or keyboard) answers CustomStatusListScreen's
 * request 100 with RESULT_OK and the text in "CUSTOM_STATUS".
 */
public class AddCustomStatusScreen extends EngageBaseActivity {

    public EditText statusEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_custom_status_layout);
        MAToolBar headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.str_new_status_txt), this, true);
        headerBar.setLastActionTextBtn(R.string.done, getString(R.string.done), this);
        statusEditText = findViewById(R.id.status_edit_text);
        // The Done action together with single-line input makes the keyboard show a Done key
        // instead of inserting new lines.
        statusEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        statusEditText.setSingleLine(true);
        statusEditText.setOnEditorActionListener(new AddCustomStatusEditorListener(this));
        statusEditText.setOnFocusChangeListener(new AddCustomStatusFocusListener(this));
        // Focused at start so the user can type at once.
        statusEditText.requestFocus();
    }

    public void handleDoneAction() {
        Intent data = new Intent();
        // The text is trimmed, and an empty text is still returned with RESULT_OK.
        data.putExtra("CUSTOM_STATUS", statusEditText.getText().toString().trim());
        setResult(RESULT_OK, data);
        isActivityPerformed = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == R.string.done) {
            handleDoneAction();
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            isActivityPerformed = true;
            // Back or title closes without setResult, so the caller sees RESULT_CANCELED.
            finish();
        } else {
            super.onClick(v);
        }
    }
}
