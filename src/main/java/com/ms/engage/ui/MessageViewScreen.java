/*
 * Shows a single message full screen: the text comes from the launching intent's "message" extra
 * and the toolbar title from "headerName", with the action bar background set to a black drawable
 * when an action bar is present. The back key, the toolbar home item and clicks on the header or
 * title logo all leave through handleBackKey, so each exit sets the inherited isActivityPerformed
 * flag, finishes and plays the end transition.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class MessageViewScreen extends EngageBaseActivity {

    private MAToolBar toolBar;

    /**
     * Weak self-reference handed to the toolbar and the transition helper instead of the activity
     * itself.
     */
    public WeakReference<MessageViewScreen> _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        _instance = new WeakReference<MessageViewScreen>(MessageViewScreen.this);

        setContentView(R.layout.message_view_screen);

        Toolbar td = findViewById(R.ViewIds.headerBar);

        toolBar = new MAToolBar(_instance.get(), td);

        TextView messageTextView = findViewById(R.ViewIds.message_txt);
        Intent bundle = getIntent();
        String message = bundle.getStringExtra("message");
        String headerName = bundle.getStringExtra("headerName");
        // A missing title becomes an empty string so the toolbar never gets a null name.
        if (headerName == null)
            headerName = "";

        td = findViewById(R.ViewIds.headerBar);
        toolBar = new MAToolBar(_instance.get(), td);

        toolBar.removeAllActionViews();
        toolBar.setActivityName(headerName, _instance.get(), true);

        if(toolBar.getActionBar()!=null){
            toolBar.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.black_drawable));
        }

        // A missing "message" extra gives null here, which TextView shows as empty text.
        messageTextView.setText(message);

    }

    private void handleBackKey(){
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.ViewIds.app_header_logo || id == R.ViewIds.activity_title_logo)
        {
            handleBackKey();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        switch (keycode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                handleBackKey();
                // Returning true consumes the back key so the default back handling does not also
                // run.
                return true;
            }

        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int menuId = menuItem.getItemId();
        if (menuId == android.R.id.home) {
            handleBackKey();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
