/*
 * Help screen activity whose layout depends on the launching intent. A "fromSSO" extra shows a
 * titled toolbar and a list of SAML provider names from resources; otherwise the help image shows
 * and the action bar is hidden. The close button, the back key and the home menu item all finish
 * the activity. For Watson builds in Dutch or French locales, the login, password and domain help
 * texts are hidden.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class Help extends BaseActivity implements IPushNotifier, View.OnClickListener {

	/**
	 * Self reference handed to the toolbar and the title setter; it is set at the start of
	 * onCreate, before either use.
	 */
	private WeakReference<Help> weakActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakActivity = new WeakReference<>(this);

        setContentView(R.layout.help_layout);

        Toolbar mToolbar = findViewById(R.id.headerBar);

        MAToolBar mMaToolBar = new MAToolBar(weakActivity.get(), mToolbar);

        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.container));

        // Only the presence of the key matters; its value is never read.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromSSO")) {
            findViewById(R.id.helpImage).setVisibility(View.GONE);

            mMaToolBar.setActivityName(getString(R.string.saml_provider_str), weakActivity.get(), true);

            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.container));

            String[] samlList = getResources().getStringArray(R.array.saml_list);

            final ListView mListView = findViewById(R.id.samlList);

            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    android.R.id.text1, samlList);

            mListView.setAdapter(adapter);

            mListView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.helpImage).setVisibility(View.VISIBLE);
            mMaToolBar.getActionBar().hide();
        }

		// The activity is its own click listener, so onClick below handles the close button.
		findViewById(R.id.closeBtn).setOnClickListener(this);

        String language = Locale.getDefault()
                .getLanguage();

        // Both conditions must hold; a Watson build in any other language keeps every section
        // visible.
        if (getResources().getBoolean(R.bool.isWatson) && (language.startsWith("nl") || language.startsWith("fr"))) {
            findViewById(R.id.login_title).setVisibility(View.GONE);
            findViewById(R.id.login_summary).setVisibility(View.GONE);
            findViewById(R.id.pwd_title).setVisibility(View.GONE);
            findViewById(R.id.pwd_summary).setVisibility(View.GONE);
            findViewById(R.id.domain_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void gotPush(HashMap hMap) {

    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Either logo id or the close button finishes the activity; in this class only closeBtn is
		// given this listener.
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.closeBtn) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.d("Help", "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key event is still passed to the superclass after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// Returns true for every item, home or not.
		return true;
	}
}
