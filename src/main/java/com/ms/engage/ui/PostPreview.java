/*
 * Shows a read-only preview of a post being composed, built entirely from the launching intent's
 * extras, or hosts a message-customisation fragment instead. onCreate picks the mode. When a
 * description extra is present or the server-version check fails, flags such as announcement,
 * must-read and alert reveal labels, and the name and description fill the post body. Otherwise
 * the toolbar gets a save button and MustReadCustomMsgFragment is placed in the container. That
 * button's click reaches onClick, which asks the fragment to set its result, while enableLastBtn
 * toggles the button.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.post.MustReadCustomMsgFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class PostPreview extends EngageBaseActivity {

    public static final int DEFAULT_INDEX2 = 0;

    private MAToolBar toolBar;
    /**
     * Static weak reference rewritten on every onCreate, so it tracks the most recently created
     * preview without keeping a finished one alive. The toolbar and colour lookups below read the
     * activity through it.
     */
    private static WeakReference<PostPreview> instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_preview);

        instance = new WeakReference<PostPreview>(this);

        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(instance.get(), headerBar);
        toolBar.removeAllActionViews();

        String title = getString(R.string.view_txt);
        toolBar.setActivityName(title, instance.get(), true);
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

        Bundle bundle = getIntent().getExtras();

        // The tabToView tint is set before the mode is chosen, so it applies in both modes; alert
        // previews hide the button further down.
        findViewById(R.id.tabToView).setBackgroundTintList(MAThemeUtil.INSTANCE.getLastBtnColorState(
                ContextCompat.getColor(instance.get(), R.color.compose_final_action_color),
                ContextCompat.getColor(instance.get(), R.color.grey)));

        if (bundle != null) {

            // Preview mode is taken when a description extra exists, even an empty one, or when
            // Utility.isServerVersion15_6 returns false. Only with no description and that check
            // true does the customise branch below run.
            if (bundle.containsKey("description") || !Utility.isServerVersion15_6(instance.get())) {

                if (bundle.containsKey(Constants.ANNOUNCEMENT)) {
                    if (bundle.getBoolean(Constants.ANNOUNCEMENT)) {
                        findViewById(R.id.announcement_txt).setVisibility(View.VISIBLE);
                    }
                }

                if (bundle.containsKey(Constants.MUST_READ)) {
                    if (bundle.getBoolean(Constants.MUST_READ)) {
                        findViewById(R.id.mustread_txt).setVisibility(View.VISIBLE);
                    }
                }

                // An alert preview mimics a posted item: tabToView is hidden and an author row
                // shows the current user's image and name, with the present time formatted as a
                // feed timestamp.
                if (bundle.containsKey("is_alert")) {
                    if (bundle.getBoolean("is_alert")) {
                        findViewById(R.id.alert_txt).setVisibility(View.VISIBLE);
                        findViewById(R.id.tabToView).setVisibility(View.GONE);
                        findViewById(R.id.user_profile).setVisibility(View.VISIBLE);

                        ((SimpleDraweeView) findViewById(R.id.profile_img)).setImageURI(Engage.myUser.imageUrl);
                        ((TextView) findViewById(R.id.created_by)).setText(Engage.myName);
                        ((TextView) findViewById(R.id.created_at)).setText(TimeUtility.formatTimeOfFeedToString(System.currentTimeMillis()));
                    }
                }

                if (bundle.containsKey("name")) {
                    // An empty or missing name leaves the layout's default title in place.
                    if (!bundle.getString("name", "").isEmpty())
                        ((TextView) findViewById(R.id.post_title)).setText(bundle.getString("name", ""));
                }

                if (bundle.containsKey("description")) {
                    if (!bundle.getString("description", "").isEmpty()) {
                        TextView textView = findViewById(R.id.post_short_desc);
                        // The Html helper's static context is pointed at this activity right
                        // before the parse. The description then goes through tag decoding, HTML
                        // parsing with AreTagHandler, link detection and removal of trailing blank
                        // lines, in that order.
                        Html.sContext = this;
                        AreTagHandler tagHandler = new AreTagHandler();
                        textView.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(bundle.getString("description", "")), 1, null, tagHandler), 15)));
                    }
                }
            } else {
                // Customise mode retitles the toolbar and adds a save button tagged with
                // R.string.save_txt; enableLastBtn finds the button by that same tag.
                toolBar.setActivityName(getString(R.string.str_customize_msg), instance.get(), true);
                toolBar.setLastActionTextBtn(R.string.save_txt,
                        getString(R.string.save_txt),
                        new ViewClickRouter(this, 5));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.post_container, new MustReadCustomMsgFragment(), "MustReadCustomMsgFragment")
                        .commit();
            }
        } else {
            // With no extras there is nothing to preview, so the screen closes at once.
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables or disables the save button in the toolbar.
     *
     * @param isEnabled
     */
    public void enableLastBtn(boolean isEnabled) {
        // toolBar is assigned in onCreate, so a call made before that does nothing.
        if (toolBar != null) {
            toolBar.getActionBtnTextByTag(R.string.save_txt).setEnabled(isEnabled);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only action_btn is handled. The fragment is found by the tag used when it was added, so
        // in preview mode the lookup yields null and nothing happens.
        if (v.getId() == R.id.action_btn) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MustReadCustomMsgFragment");
            if (fragment != null)
                ((MustReadCustomMsgFragment) fragment).setResult();
        }
    }
}
