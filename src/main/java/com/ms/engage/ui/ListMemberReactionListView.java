package com.ms.engage.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The page order Like, Super Like, Haha, Yay, Wow, Sad is repeated in getItem, createTabView, the
 * INITIAL_REACTION_TYPE switch and onReactionListloaded, so all four must change together.
 */
public class ListMemberReactionListView extends EngageBaseActivity implements ViewPager.OnPageChangeListener, OnReactionListLoadedListener {

	public static final String REACTION_FRAGMENT_POS = "fragment_pos";
	public static final String REACTION_TYPE = "reaction_type_fragment";
	/**
	 * Intent extra that names the first reaction to show, in the form "Like" or "SuperLike";
	 * onCreate requires it to be present.
	 */
	public static final String INITIAL_REACTION_TYPE = "inital_reaction_type";
	private ReactionViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	/**
	 * Index of the tab whose reaction name matched INITIAL_REACTION_TYPE; refreshCurrentPage
	 * selects this page.
	 */
	private int initialIndex = 0;
	/**
	 * The page last found in onPageSelected; onReactionListloaded drops counts that come from any
	 * other page.
	 */
	private int currentPage = 0;
	private Feed feed;
	private WeakReference<ListMemberReactionListView> activityRef;
	private FrameLayout ideaContainer;
	private MAToolBar toolBar;

	public class ReactionViewPagerAdapter extends FragmentPagerAdapter {

		public ReactionViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			// Fixed at six pages, one for each case in getItem; positions outside 0 to 5 would get
			// null.
			return 6;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;
			Bundle fragBundle;
			String reactionType;

			// Every page gets all of the activity's extras, so feedId, commentId and the rest
			// reach each fragment alongside its own type and index.
			Bundle extras = getIntent().getExtras();
			switch (position) {
				//Like Reaction
				case 0: {
					fragment = new ListMemberReactionFragmentNew();
					fragBundle = new Bundle();
					fragBundle.putAll(extras);
					reactionType = "liked_list";
					fragBundle.putString(REACTION_TYPE, reactionType);
					fragBundle.putInt(REACTION_FRAGMENT_POS, 0);
					fragment.setArguments(fragBundle);

					return fragment;
				}
				//Super like Reaction
				case 1: {
					fragment = new ListMemberReactionFragmentNew();
					fragBundle = new Bundle();
					fragBundle.putAll(extras);
					reactionType = "superlike_list";
					fragBundle.putString(REACTION_TYPE, reactionType);
					fragBundle.putInt(REACTION_FRAGMENT_POS, 1);
					fragment.setArguments(fragBundle);
					return fragment;
				}
				//Haha Reaction
				case 2: {
					fragment = new ListMemberReactionFragmentNew();
					fragBundle = new Bundle();
					fragBundle.putAll(extras);
					reactionType = "haha_list";
					fragBundle.putString(REACTION_TYPE, reactionType);
					fragBundle.putInt(REACTION_FRAGMENT_POS, 2);
					fragment.setArguments(fragBundle);
					return fragment;
				}
				//Yay Reaction
				case 3: {
					fragment = new ListMemberReactionFragmentNew();
					fragBundle = new Bundle();
					fragBundle.putAll(extras);
					reactionType = "yay_list";
					fragBundle.putString(REACTION_TYPE, reactionType);
					fragBundle.putInt(REACTION_FRAGMENT_POS, 3);
					fragment.setArguments(fragBundle);
					return fragment;
				}
				//Wow Reaction
				case 4: {
					fragment = new ListMemberReactionFragmentNew();
					fragBundle = new Bundle();
					fragBundle.putAll(extras);
					reactionType = "wow_list";
					fragBundle.putString(REACTION_TYPE, reactionType);
					fragBundle.putInt(REACTION_FRAGMENT_POS, 4);
					fragment.setArguments(fragBundle);
					return fragment;
				}
				//Sad Reaction
				case 5: {
					fragment = new ListMemberReactionFragmentNew();
					fragBundle = new Bundle();
					fragBundle.putAll(extras);
					reactionType = "sad_list";
					fragBundle.putString(REACTION_TYPE, reactionType);
					fragBundle.putInt(REACTION_FRAGMENT_POS, 5);
					fragment.setArguments(fragBundle);
					return fragment;
				}
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty because the tab text comes from the custom views set in onCreate.
			return "";
		}

		public Fragment getActiveFragment(ViewPager container, int position) {
			// Tag that FragmentPagerAdapter gives its fragments
			String name = "android:switcher:" + container.getId() + ":" + position;
			// Returns null until the pager has created the fragment at that position.
			return  getSupportFragmentManager().findFragmentByTag(name);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_member_reaction_list_view);

		activityRef = new WeakReference <> (this);
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), toolbar);
		toolBar.setActivityName(getString(R.string.str_reactions), activityRef.get(), true);

		// set back navigation click listener on toolbar
		toolbar.setNavigationOnClickListener(new ViewClickDispatcher3(this,3));

		tabLayout = findViewById(R.id.reaction_tabs);
		tabLayout.setSelectedTabIndicatorColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
		viewPager = findViewById(R.id.reaction_pager);
		pagerAdapter = new ReactionViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);

		// setupWithViewPager builds one tab per adapter page, so the getTabAt calls below find six
		// tabs.
		tabLayout.setupWithViewPager(viewPager);

		// The selected tab's label turns black and bold, and other labels turn grey and normal;
		// the null checks cover tabs that have no custom view yet.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getCustomView() != null) {
					((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.black));
					((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTypeface(null, Typeface.BOLD);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (tab.getCustomView() != null) {
					((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.grey));
					((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTypeface(null, Typeface.NORMAL);
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (tab.getCustomView() != null) {
					((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTextColor(ContextCompat.getColor(activityRef.get(), R.color.black));
					((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// If the reaction map is not null get the values of tabs using that else initialise using zeros and
		// wait for a server response to update the count.
		ArrayList<String> reactionMap = getIntent().getStringArrayListExtra("reactionCount");
		if(reactionMap != null) {
			// Counts are matched to tabs by index, so the list must be in page order and hold at
			// most six entries. Tabs past the end of the list get no custom view.
			for (int i = 0; i < reactionMap.size(); i++) {
				String valueText = reactionMap.get(i);
				tabLayout.getTabAt(i).setCustomView(createTabView(i, valueText));
			}
		} else {
			tabLayout.getTabAt(0).setCustomView(createTabView(0,"0"));
			tabLayout.getTabAt(1).setCustomView( createTabView(1,"0"));
			tabLayout.getTabAt(2).setCustomView( createTabView(2,"0"));
			tabLayout.getTabAt(3).setCustomView( createTabView(3,"0"));
			tabLayout.getTabAt(4).setCustomView( createTabView(4,"0"));
			tabLayout.getTabAt(5).setCustomView( createTabView(5,"0"));
		}

		String reaction = getIntent().getStringExtra(INITIAL_REACTION_TYPE);
		// A missing extra throws here, because a switch on a null String does; an unknown name
		// keeps index 0.
		switch (reaction){
			case "Like":{
				initialIndex = 0;
				break;
			}
			case "SuperLike":{
				initialIndex = 1;
				break;
			}
			case "Haha":{
				initialIndex = 2;
				break;
			}
			case "Yay":{
				initialIndex = 3;
				break;
			}
			case "Wow":{
				initialIndex = 4;
				break;
			}
			case "Sad":{
				initialIndex = 5;
				break;
			}
		}

		// Set before any page is selected, so counts reported for the initial page are accepted
		// even before onPageSelected finds its fragment.
		currentPage = initialIndex;
		viewPager.setCurrentItem(initialIndex, true);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// The height is given in pixels.
		tabLayout.setSelectedTabIndicatorHeight(12);

		feed = FeedsCache.getInstance().getFeed(getIntent().getExtras().getString("feedId"));

		String commentId = getIntent().getExtras().getString("commentId");
		if(feed != null) {
			if(feed.category != null && (feed.category.equalsIgnoreCase("I") || feed.category.equalsIgnoreCase("S"))
					&& commentId == null) {
				toolBar.setActivityName(getString(R.string.ppl_who_u_vote), activityRef.get(), true);
				tabLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				ideaContainer = findViewById(R.id.ideaFragmentContainer);
				ideaContainer.setVisibility(View.VISIBLE);

				Fragment fragment = new ListMemberReactionFragmentNew();
				Bundle fragBundle = new Bundle();
				fragBundle.putAll(getIntent().getExtras());
				String reactionType = "liked_list";
				fragBundle.putString(REACTION_TYPE, reactionType);
				fragBundle.putInt(REACTION_FRAGMENT_POS, 0);
				fragment.setArguments(fragBundle);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.ideaFragmentContainer, fragment, "ideaFragment").commit();
			}
			else
				toolBar.setActivityName(getString(R.string.str_reactions), activityRef.get(), true);
		}

		// Deferred with post so that it runs after onCreate returns. If the pager has not yet
		// created the initial fragment by then, onPageSelected does nothing.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				refreshCurrentPage(ListMemberReactionListView.this);
			}
		});
	}

	/**
	 * Inflates a tab with an icon and a "Name(count)" label; for example, index 2 with "5" gives
	 * "Haha(5)". An index outside 0 to 5 leaves the icon and text as inflated.
	 */
	private View createTabView(int index, String valueText){

		View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_reaction, null);

		ImageView tabImage = tabView.findViewById(R.id.custom_tab_icon);
		TextView tabText = tabView.findViewById(R.id.title_tab);

		switch (index) {
			case 0: {
				tabImage.setImageResource(R.drawable.like_on);
				tabText.setText("Like" + "(" + valueText + ")");
				break;
			}
			case 1: {
				tabImage.setImageResource(R.drawable.superlike_on);
				tabText.setText("Super Like" + "(" + valueText + ")");
				break;
			}
			case 2: {
				tabImage.setImageResource(R.drawable.haha_on);
				tabText.setText("Haha" + "(" + valueText + ")");
				break;
			}
			case 3: {
				tabImage.setImageResource(R.drawable.yay_on);
				tabText.setText("Yay" + "(" + valueText + ")");
				break;
			}
			case 4: {
				tabImage.setImageResource(R.drawable.wow_on);
				tabText.setText("Wow" + "(" + valueText + ")");
				break;
			}
			case 5: {
				tabImage.setImageResource(R.drawable.sad_on);
				tabText.setText("Sad" + "(" + valueText + ")");
				break;
			}
		}

		return tabView;
	}

	/**
	 * Selects initialIndex rather than currentPage, so it always targets the page the screen
	 * opened on.
	 */
	public static void refreshCurrentPage(ListMemberReactionListView activity){
		activity.onPageSelected(activity.initialIndex);
	}


	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// Delegates to the base activity. The fragments call this first and act only on responses
		// that it does not mark handled.
		return super.cacheModified(transaction);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityPerformed = true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// The cast holds because getItem creates only ListMemberReactionFragmentNew pages.
		FragmentVisibilityListener fragment = (FragmentVisibilityListener)pagerAdapter.getActiveFragment(viewPager,position);

		if(fragment != null) {
			// currentPage changes only when the fragment is found; otherwise the previous value
			// stays.
			currentPage = position;
			fragment.onFragmentVisible();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Implemented by the page fragments, for which onFragmentVisible is the cue to load from the
	 * cache or the server.
	 */
	public interface FragmentVisibilityListener{
		public void onFragmentVisible();
	}

	@Override
	public void onReactionListloaded(int fragmentIndex, int itemCount) {
		TextView tabCount = (TextView) tabLayout.getTabAt(fragmentIndex).getCustomView().findViewById(R.id.title_tab);

		// Counts from pages other than currentPage are ignored. For example, fragmentIndex 2 with
		// itemCount 3 while currentPage is 2 sets "Haha(3)".
		if(fragmentIndex != currentPage)
			return;
		switch (fragmentIndex) {
			case 0: {
				tabCount.setText("Like" + "(" + itemCount + ")");
				break;
			}
			case 1: {
				tabCount.setText("Super Like" + "(" + itemCount + ")");
				break;
			}
			case 2: {
				tabCount.setText("Haha" + "(" + itemCount + ")");
				break;
			}
			case 3: {
				tabCount.setText("Yay" + "(" + itemCount + ")");
				break;
			}
			case 4: {
				tabCount.setText("Wow" + "(" + itemCount + ")");
				break;
			}
			case 5: {
				tabCount.setText("Sad" + "(" + itemCount + ")");
				break;
			}
		}

		// Bold black matches the style that onTabSelected gives the selected tab.
		if(tabLayout.getSelectedTabPosition() == fragmentIndex) {
			tabCount.setTypeface(null, Typeface.BOLD);
			tabCount.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.black));
		}

	}

}
