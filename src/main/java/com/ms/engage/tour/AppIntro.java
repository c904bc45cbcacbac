/*
 * Builds a tour screen in code, with a ViewPager over a list of slide fragments above a bar that
 * holds Skip, the dot indicator and Next. onCreate lays out the views and creates the adapter,
 * then calls the subclass's init, which adds slides through addSlide and may set colours, Skip
 * visibility and animation. Only after init does it attach the adapter and size the indicator. A
 * page-change listener keeps the dots, the Next label and onSlideChanged in step with the pager.
 */
package com.ms.engage.tour;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour screen: the slides a subclass adds in init, in a pager with dots, Skip on the left and
 * Next (Done on the last slide) on the right. "from_login" and "fromReminder" in the intent say
 * how the tour was opened. Back steps to the previous slide, and from the first one it skips.
 */
public abstract class AppIntro extends EngageBaseActivity {
    /** The depth page animation of AnimatedPageTransformer, in the numbering it reads. */
    private static final int DEPTH_TRANSFORM = 4;

    /**
     * Both flags are read from the intent before init runs, so subclasses can use them there.
     */
    protected boolean fromLogin;
    protected boolean fromReminder;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;
    private ViewPager pager;
    private Button skipButton, nextButton;
    private final IndicatorController indicator = new DefaultIndicatorController();
    /**
     * Null until setIndicatorColor is called; index 0 is the selected colour and index 1 the
     * unselected one.
     */
    private int[] indicatorColors;

    public abstract void init(Bundle savedInstanceState);

    public abstract void onSkipPressed();

    public abstract void onNextPressed();

    public abstract void onDonePressed();

    public abstract void onSlideChanged();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            fromLogin = getIntent().getBooleanExtra("from_login", false);
            fromReminder = getIntent().getBooleanExtra("fromReminder", false);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        // The fragment adapter places slides in the pager by its view id, so the pager needs one.
        pager.setId(View.generateViewId());
        // A height of 0 with weight 1 lets the pager fill the space left above the bar.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed());
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            // With three slides, items 0 and 1 call onNextPressed and then advance, and item 2
            // calls onDonePressed.
            if (pager.getCurrentItem() < fragments.size() - 1) {
                onNextPressed();
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                onDonePressed();
            }
        });
        LinearLayout.LayoutParams side = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bar.addView(skipButton, side);
        // The casts require the indicator view to be a LinearLayout; any other type throws
        // ClassCastException.
        View dots = indicator.newInstance(this);
        ((LinearLayout) dots).setGravity(Gravity.CENTER);
        ((LinearLayout) dots).setOrientation(LinearLayout.HORIZONTAL);
        // The weights 1:2:1 give the dots half the bar width.
        bar.addView(dots, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // The adapter must exist before init, because addSlide notifies it.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        init(savedInstanceState);
        pager.setAdapter(pagerAdapter);
        // The indicator is sized once, so slides added after onCreate get no dot.
        indicator.initialize(fragments.size());
        if (indicatorColors != null) {
            indicator.setSelectedIndicatorColor(indicatorColors[0]);
            indicator.setUnselectedIndicatorColor(indicatorColors[1]);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.selectPosition(position);
                updateNextButton();
                onSlideChanged();
            }
        });
        // Sets the first label: with one slide, or none, Done shows at once because the current
        // item 0 is at or past size - 1.
        updateNextButton();
    }

    private void updateNextButton() {
        nextButton.setText(pager.getCurrentItem() >= fragments.size() - 1 ? R.string.done : R.string.str_next);
    }

    public void addSlide(@NonNull Fragment fragment) {
        fragments.add(fragment);
        pagerAdapter.notifyDataSetChanged();
    }

    public void showSkipButton(boolean show) {
        // INVISIBLE keeps the button's space, so the dots and Next do not shift.
        skipButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDepthAnimation() {
        pager.setPageTransformer(true, new AnimatedPageTransformer(DEPTH_TRANSFORM));
    }

    /** Applied once the dots exist, since making them resets their colours. */
    public void setIndicatorColor(int selectedColor, int unselectedColor) {
        indicatorColors = new int[]{selectedColor, unselectedColor};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pager.getCurrentItem() > 0)
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            else
                onSkipPressed();
            // Returning true consumes Back, so the activity is not finished by the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
