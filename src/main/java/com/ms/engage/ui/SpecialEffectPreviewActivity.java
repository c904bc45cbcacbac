/*
 * Previews a chat special effect, either a balloons or a confetti Lottie animation, under the
 * user's typed message, and hands the chosen effect back to the caller. start opens the screen for
 * a result, passing the message under KEY_TYPED_MSG. In onCreate, swipes on the upper dummy pager
 * move the animation pager, and that pager's page changes update the indicator dots, the toolbar
 * title and selectedEffect. Sending returns selectedEffect under KEY_SELECTED_EFFECT with result
 * code 3001, while back and home finish without setting a result here.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.ms.engage.R;
import com.ms.engage.tour.DefaultIndicatorController;
import com.ms.engage.tour.IndicatorController;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonClicableViewPager;

import java.lang.ref.WeakReference;

public class SpecialEffectPreviewActivity extends EngageBaseActivity {

    private NonClicableViewPager viewPager;
    private TextView messageView;
    private WeakReference<SpecialEffectPreviewActivity> activityRef;
    private MAToolBar toolBar;
    /**
     * Defaults to balloons because page 0 is shown first, and onPageSelected does not fire for
     * that initial page, so sending without swiping still returns a valid effect.
     */
    private String selectedEffect= EFFECT_BALLOONS;
    public static final String KEY_TYPED_MSG="key_typed_msg";
    public static final String KEY_SELECTED_EFFECT="selectedEffect";
    /**
     * Matches the two pages of both adapters, so each page has exactly one dot.
     */
    private int indicatorCount = 2;
    // 1 means no custom color has been set
    private int selectedIndicatorColor = 1;
    private int unselectedIndicatorColor = 1;
    public static final String EFFECT_BALLOONS="effectBalloons";
    public static final String EFFECT_CONFITTE="effectConfetti";

    IndicatorController indicatorController;

    private class EffectPagerAdapter extends PagerAdapter {

        /**
         * The array length sets the page count, so its order must match the switch in
         * instantiateItem and the titles set in onPageSelected.
         */
        String[] titles = new String[]{"Balloons Effect","Confetti Effect"};

        @Override
        public int getCount() {

            return titles.length;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) LayoutInflater.from(SpecialEffectPreviewActivity.this)
                    .inflate(R.layout.view_lottie, container, false);

            // getCount limits positions to 0 and 1, so every page gets one of the two animations.
            switch (position) {
                case 0: {
                    lottieAnimationView.setAnimation(R.raw.balloons_animation);
                    break;

                } case 1: {
                    lottieAnimationView.setAnimation(R.raw.party_popper_confetti);
                    break;
                }
            }
            container.addView(lottieAnimationView);

            return lottieAnimationView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Works because instantiateItem returns the inflated view itself as the page key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_special_effect_preview);

        Toolbar homeToolBar = (Toolbar) findViewById(R.id.oc_header_layout);

        toolBar = new MAToolBar(activityRef.get(),homeToolBar);
        toolBar.setActivityName(getString(R.string.str_special_effects_preview_title), activityRef.get(), true);
        // The Send text button returns the current selectedEffect through finishWithResult.
        toolBar.setTextButtonAction(R.string.str_send, getString(R.string.str_send), view -> finishWithResult(this, view));

        TextView sendMsg = (TextView) homeToolBar.findViewById(R.id.action_btn);

        messageView = (TextView) findViewById(R.id.message_typed);

        // With an empty message, a placeholder is shown and the action button is dimmed to 0.4
        // alpha. Its click listener, set just above, is removed so it does nothing.
        if(getIntent().getStringExtra(KEY_TYPED_MSG).equals("")){
            messageView.setText("Your text here");
            sendMsg.setAlpha(0.4f);
            sendMsg.setOnClickListener(null);
        }else{
            messageView.setText(getIntent().getStringExtra(KEY_TYPED_MSG));
            sendMsg.setAlpha(1f);
        }

        viewPager = (NonClicableViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(new EffectPagerAdapter());

        // Has the same page count of 2 as the animation pager, so its positions map one-to-one
        // onto the effect pages.
        ViewPager upperPager = (ViewPager) findViewById(R.id.dummyPager);
        upperPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater layoutInflater = LayoutInflater.from(SpecialEffectPreviewActivity.this);
                View view = layoutInflater.inflate(R.layout.left_avc_layout, container, false);

                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object ;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,@NonNull Object object) {
                container.removeView((View) object);

            }
        });

        upperPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Scrolls the animation pager smoothly to the same page, which fires that pager's
                // listener and updates the selection.
                viewPager.setCurrentItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Uses the default dot indicator when no controller has been supplied.
        if (indicatorController == null) {
            indicatorController = new DefaultIndicatorController();
        }

        FrameLayout container = (FrameLayout) findViewById(R.id.indicator_container);
        // Creates the indicator view and attaches it to the container, then sizes it to
        // indicatorCount dots.
        container.addView(indicatorController.newInstance(this));
        indicatorController.initialize(indicatorCount);

        // The value 1 is the "not set" sentinel, so the controller keeps its own colors unless a
        // real color was stored.
        if (selectedIndicatorColor != 1) {
            indicatorController.setSelectedIndicatorColor(selectedIndicatorColor);
        }

        if (unselectedIndicatorColor != 1) {
            indicatorController.setUnselectedIndicatorColor(unselectedIndicatorColor);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot, the effect key and the title in step. Position 0 means balloons,
                // and any other position means confetti.
                indicatorController.selectPosition(position);
                if(position == 0){
                    selectedEffect = EFFECT_BALLOONS;
                    getSupportActionBar().setTitle("Balloons Effect");
                }else{
                    selectedEffect = EFFECT_CONFITTE;
                    getSupportActionBar().setTitle("Confetti Effect");

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Uses result code 3001, the same value start uses as the request code. It sets
     * isActivityPerformed before finishing, as handleBackKey does, but plays no end transition.
     */
    public static void finishWithResult(SpecialEffectPreviewActivity activity, View view){

        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_SELECTED_EFFECT, activity.selectedEffect);
        activity.setResult(3001, returnIntent);
        activity.isActivityPerformed = true;
        activity.finish();

    }

    /**
     * Sets no result itself. Callers that need one, such as the send menu item, must call
     * setResult first.
     */
    private void handleBackKey()
    {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(activityRef.get());
    }

    public static void start(EngageBaseActivity activity, String msg){
        Intent intent = new Intent(activity, SpecialEffectPreviewActivity.class);
        intent.putExtra(KEY_TYPED_MSG, msg);

        // The caller's onActivityResult should check for request code 3001 and read
        // KEY_SELECTED_EFFECT from the data.
        activity.startActivityForResult(intent, 3001);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here, so the default back handling never runs and no result is
        // set.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            handleBackKey();
            return true;
        }
        return  super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Unlike finishWithResult, this path finishes through handleBackKey, so the end transition
        // also plays.
        if(item.getItemId()== R.id.send_preview_btn){
            Intent returnIntent = new Intent();
            returnIntent.putExtra(KEY_SELECTED_EFFECT, selectedEffect);
            setResult(3001, returnIntent);
            handleBackKey();
        }
        if(item.getItemId() == android.R.id.home){
            handleBackKey();
        }
        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
