/*
 * Shows one idea campaign, found by the "id" extra in Cache.masterIdeaCampaignList, as a two-page
 * pager: a detail fragment at index 0 and an idea list fragment at index 1. When the campaign is
 * not cached, the footer and tabs are hidden, a loader is shown and a details request is sent.
 * Results come back through cacheModified and UIStale, which post messages to mHandler; handleUI
 * then re-reads the cache, refreshes the header, footer and Ideas tab badge, and forwards messages
 * to the right fragment. Footer buttons open comments, scroll to attachments or show an info
 * dialog, and header buttons post an idea or open a popup to copy a link or write a comment. The
 * pager and tab layout must be built in onCreate before any setTabLabel call, because that call
 * reads the tab at index 1.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class IdeaCampaignDetailActivity extends EngageBaseActivity {

	/**
	 * Keeps fragments and titles in two parallel lists, so index i in one list matches index i in
	 * the other. The page count comes from the fragment list.
	 */
	static class IdeaCampaignPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> titles = new ArrayList<String>();

		/**
		 * The listener argument is not stored; page changes reach IdeaCampaignPageListener through
		 * the ViewPager in onCreate instead.
		 */
		IdeaCampaignPagerAdapter(FragmentManager fm, IdeaCampaignPageListener ideaCampaignPageListener) {
			super(fm);
        }

		/**
		 * Adds to both lists together so they stay the same length. onCreate calls it before
		 * setAdapter, so the pager sees both pages from the start.
		 */
		static void addPage(IdeaCampaignPagerAdapter ideaCampaignPagerAdapter,
				Fragment fragment, String string) {

			ideaCampaignPagerAdapter.fragments.add(fragment);
			ideaCampaignPagerAdapter.titles.add(string);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance stored by addPage, so handleUI can fetch page 0 or 1 by index
			// and call methods on it directly.
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Read from the "id" extra; if it stays null, onCreate finishes the activity at once.
	 */
	String campaignId;
	/**
	 * Entry from Cache.masterIdeaCampaignList; null until loaded, and re-read in the 364 and 365
	 * branches of handleUI.
	 */
	IdeaCampaign campaign;
	/**
	 * Kept in a field so MoreOptionsClickListener can dismiss the popup after an option is picked.
	 */
	private PopupWindow moreOptionsPopup;
	private IdeaCampaignPagerAdapter pagerAdapter;
	public MAToolBar headerBar;
	public TabLayout tabLayout;
	private ViewPager viewPager;
	private TextView titleView;

	/**
	 * Used as the context and as the click listener across this class, including by the footer
	 * buttons.
	 */
	private WeakReference<IdeaCampaignDetailActivity> activityRef;


	/**
	 * Dispatches on view id: footer comment and attachment labels, the info button, and the header
	 * action button, where the view's tag picks the action.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		Intent intent ;
		// Opens the comment list for the campaign's feed. Request code 2002 is shared with
		// openShareScreen, so onActivityResult updates the comment count after either screen.
		if(id == R.id.comment_count){
			intent = new Intent(activityRef.get(), PostCommentListView.class);
			intent.putExtra("feedId", campaign.assocFeedID);
			intent.putExtra("creatorImageURL", campaign.creatorImgUrl);
			intent.putExtra("creatorName", campaign.creatorName);
			intent.putExtra("title", campaign.creatorName);
			intent.putExtra("canComment", true);
			intent.putExtra("commentCount", campaign.commentCount);
			isActivityPerformed = true;
			startActivityForResult(intent, 2002);

		}else if(id == R.id.attachment_count){
			// Scrolls only when the current page is the detail fragment; on the Ideas page the tap
			// does nothing.
			if (getSupportFragmentManager() != null  && viewPager != null && pagerAdapter != null) {
				Fragment fragment = (Fragment) pagerAdapter
						.getItem(viewPager.getCurrentItem());
				if (fragment != null && fragment instanceof IdeaCampaignDetailFragment)
					((IdeaCampaignDetailFragment) fragment).scrollToAttachmentView();
			}
		}else if (id == R.id.post_info) {
			// Builds the info dialog from campaign fields. Each row is hidden when its source
			// field is null or empty.
			View view = findViewById(R.id.post_info);
			final Dialog dialogNew = new Dialog(this);
			dialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogNew.setContentView(R.layout.post_info);

			if (dialogNew.getWindow() != null)
				dialogNew.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
			dialogNew.setCanceledOnTouchOutside(true);

			String StrMessage = "";
			String last_updated = "";
			String updated_by = "";
			String status = "";
			String start_date = "";
			String moreOption = "";

			// The creator name is wrapped in a bold font tag and rendered by fromHtml. For
			// example, name X gives bold X followed by a space and the create_this_campaign text.
			if (campaign.creatorName != null
					&& !campaign.creatorName.isEmpty()) {
				moreOption = "<font color='" + Constants.COLOR_BLACK + "'>"
						+ "<b>" + campaign.creatorName + "</b></font>";
				StrMessage = moreOption + " "
						+ getString(R.string.create_this_campaign);
				last_updated = StrMessage;
			}
			if (!last_updated.isEmpty()) {
				dialogNew.findViewById(R.id.last_updated)
						.setVisibility(View.VISIBLE);
				Spanned str = KUtility.INSTANCE.fromHtml(last_updated);
				((TextView) dialogNew
						.findViewById(R.id.last_updated))
						.setText(str);
			} else {
				dialogNew.findViewById(R.id.last_updated).setVisibility(
						View.GONE);
			}

			String createdTime = "";
			if (campaign.createdAt != null
					&& !campaign.createdAt.isEmpty()) {
				// createdAt must hold a decimal long; Long.parseLong throws NumberFormatException
				// on anything else.
				createdTime = TimeUtility.formatTimeWithZone(Long
						.parseLong(campaign.createdAt));
			}
			if (!createdTime.isEmpty()) {
				dialogNew.findViewById(R.id.updated_by)
						.setVisibility(View.VISIBLE);
				updated_by = String.format(getString(R.string.str_format_on), createdTime);
				((TextView) dialogNew.findViewById(R.id.updated_by))
						.setText(updated_by);
			} else {
				dialogNew.findViewById(R.id.updated_by).setVisibility(
						View.GONE);
			}

			// There is no else branch, so with no team name this row keeps the visibility set in
			// the layout.
			if (campaign.teamName != null
					&& !campaign.teamName.isEmpty()) {
				dialogNew.findViewById(R.id.conversation_name_view).setVisibility(
						View.VISIBLE);
				String in = getString(R.string.str_In) + " <b>" + campaign.teamName + " </b>";
				Spanned teamNameText = KUtility.INSTANCE.fromHtml(in);
				((TextView) dialogNew.findViewById(R.id.conversation_name_view)).setText(teamNameText);
			}

			if (campaign.status != null
					&& !campaign.status.isEmpty()) {
				status = getString(R.string.str_status)
						+ " "
						+ "<font color='" + Constants.COLOR_BLACK + "'>"
						+ "<b>" + campaign.status + "</b></font>";
			}
			if (!status.isEmpty()) {
				dialogNew.findViewById(R.id.status).setVisibility(
						View.VISIBLE);
				Spanned statusText = KUtility.INSTANCE.fromHtml(status);
				((TextView) dialogNew.findViewById(R.id.status))
						.setText(statusText);
			} else {
				dialogNew.findViewById(R.id.status).setVisibility(
						View.GONE);
			}
			// With only a start date the row reads "open_from start"; with an end date it also
			// gets "to end". Both dates go through Long.parseLong, so both must be numeric.
			if (campaign.startDate != null
					&& !campaign.startDate.isEmpty()) {
				dialogNew.findViewById(R.id.start_date).setVisibility(
						View.VISIBLE);
				start_date = getString(R.string.open_from)
						+ " "
						+ TimeUtility.formatTimeForMilestone(Long
						.parseLong(campaign.startDate));
				if (campaign.endDate != null && !campaign.endDate.isEmpty())
					start_date = start_date + " " + getString(R.string.to) + " "
							+ TimeUtility.formatTimeForMilestone(Long
							.parseLong(campaign.endDate));
				((TextView) dialogNew.findViewById(R.id.start_date))
						.setText(start_date);
			} else {
				dialogNew.findViewById(R.id.start_date).setVisibility(
						View.GONE);
			}

			// Anchors the dialog at the bottom end, 20 px in from the end edge and raised by the
			// info button's height minus 20. For example, a 48 px button gives y = 28, and a 56 px
			// bottom navigation bar lifts that to 84.
			WindowManager.LayoutParams wmlp = dialogNew.getWindow()
					.getAttributes();

			wmlp.gravity = Gravity.BOTTOM | Gravity.END;
			wmlp.x = 20;   //x position
			wmlp.y = view.getHeight() - 20;   //y position


			if (BaseActivity.isBottomNavigationOn) {
				if (findViewById(R.id.bottomNavigation) != null) {
					int navigationHeight = findViewById(R.id.bottomNavigation)
							.getHeight();
					wmlp.y = view.getHeight() - 20 + navigationHeight;
				}
			}

			dialogNew.setOnDismissListener(IdeaCampaignInfoDismissListener.INSTANCE);
			dialogNew.show();

		}else if(id == R.id.image_action_btn){
			// The tag is a drawable id, compared with the ids that updateHeaderBar passes to
			// setTextAwesomeButtonAction.
			int tag = Utility.getViewTag(v);
			if (tag == R.drawable.more_action){
				// The popup offers get link and write comment. It sits at the top end, inset by
				// arrow_padding, and lowered by half the header height plus arrow_padding.
				int[] moreOption = { R.string.str_get_link, R.string.write_comment };
				moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(moreOption, activityRef.get(), new MoreOptionsClickListener(), getString(R.string.str_mark_all_as_read));
				moreOptionsPopup.showAtLocation((View) findViewById(R.id.image_action_btn), Gravity.END | Gravity.TOP,(int)getResources().getDimension(R.dimen.arrow_padding),(int)(getResources().getDimension(R.dimen.headerbar_height) / 2.0F) +  (int)getResources().getDimension(R.dimen.arrow_padding));
			} else if (tag == R.drawable.ic_link){
				copyLink();
			} else if(tag == R.drawable.action_add){
				// ideaCampId goes along whenever the campaign is loaded. A campaign with a team
				// also passes projectId and registers that team in MATeamsCache with isIdeaEnabled
				// set if it is missing; without a team, isIdeaCamp is set instead. Request code
				// 2001 has no branch in this class's onActivityResult.
				intent = new Intent(activityRef.get(), ShareScreen.class);
				intent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
				if(campaign != null){
					intent.putExtra("ideaCampId", ((MModel) campaign).id);
					if(campaign.teamId != null && !campaign.teamId.isEmpty()){
						intent.putExtra("projectId", campaign.teamId);
						if(MATeamsCache.getProject(campaign.teamId) == null){
							Project project = new Project(campaign.teamId, campaign.teamName);
							project.isIdeaEnabled = true;
							MATeamsCache.addProject(project);
						}
					}else{
						intent.putExtra("isIdeaCamp", true);
					}
				}
				isActivityPerformed = true;
				startActivityForResult(intent, 2001);
			} else {
				// Any other tag falls through to the base class click handling.
				super.onClick(v);
			}

		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		activityRef = new WeakReference<>(this);
		// With bottom navigation on, the layout is placed inside the menu drawer instead of being
		// set directly.
		if (isBottomNavigationOn){
			setMenuDrawer(R.layout.idea_campaign_details_layout);
		} else {
			setContentView(R.layout.idea_campaign_details_layout);
		}
		String campaignTitle = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("id")) {
			campaignId = bundle.getString("id", "");
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The page order, details at 0 and ideas at 1, is fixed here, and handleUI and setTabLabel
		// rely on those indexes.
		pagerAdapter = new IdeaCampaignPagerAdapter(getSupportFragmentManager(), null);
		IdeaCampaignPagerAdapter.addPage(pagerAdapter, new IdeaCampaignDetailFragment(), getString(R.string.feed_details_title));
		IdeaCampaignPagerAdapter.addPage(pagerAdapter, new IdeaListFragment(), getString(R.string.str_ideas));
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new IdeaCampaignPageListener(this));

		final Toolbar toolbar = findViewById(R.id.headerBar);
		headerBar = new MAToolBar(activityRef.get(),toolbar);

		tabLayout = findViewById(R.id.tabs);
		MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
		// Creates one tab per page title. This must run before setTabLabel, which reads the tab at
		// index 1.
		tabLayout.setupWithViewPager(viewPager);
		titleView = findViewById(R.id.idea_campaign_title);
		if(campaignId != null){
			campaign = Cache.masterIdeaCampaignList.get(campaignId);

			// Runs before the null check; with no campaign it only clears the header actions and
			// sets an empty name.
			updateHeaderBar();
			if(campaign == null){
				findViewById(R.id.bottom_opt).setVisibility(View.GONE);
				tabLayout.setVisibility(View.GONE);
				findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
				// Until a reply arrives, the footer and tabs stay hidden. The 364 branch of
				// handleUI re-reads the cache, shows the tabs and hides the loader.
				RequestUtility.sendRequestToGetIdeaCampaignDetails(activityRef.get(), campaignId, true);
			}else{
				updateFooterUI();

				setTabLabel("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, false);
				tabLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.loader_layout).setVisibility(View.GONE);

				campaignTitle =  campaign.title;
				titleView.setText(campaignTitle);
			}

		}else{
			// Without a campaign id there is nothing to show, so the activity closes.
			isActivityPerformed = true;
			finish();
		}
	}

	private void copyLink() {
		if (campaign != null) {
			StringBuilder str = new StringBuilder();
			str.append("https://").append(Engage.domain).append(".").append(Engage.url);

			str.append("/mlink/idea_session/").append(android.util.Base64.encodeToString(((MModel) campaign).id.getBytes(), Base64.NO_WRAP));
			Utility.copytext(str.toString(),activityRef.get());
			MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Clears the action views first so repeated calls do not stack duplicate buttons. The add
	 * button appears only when the status is not "closed" (case-insensitive) and
	 * AppManager.isMangoIdeas is true; the more button appears for any loaded campaign.
	 * campaign.status must be non-null here.
	 */
	private void updateHeaderBar() {
		headerBar.removeAllActionViews();
		headerBar.setActivityName("", activityRef.get(), true);
		if(campaign != null) {
			if(!campaign.status.equalsIgnoreCase("closed") && AppManager.isMangoIdeas)
				headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());
			headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
		}
	}

	@SuppressLint("InflateParams")
	final void setTabLabel(String tabName,int strTitle, int count, boolean highlight) {
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		View customView = tabLayout.getTabAt(1).getCustomView();
		if(customView == null)
			customView = LayoutInflater.from(this).inflate(R.layout.new_tab_view_layout, null);

		TextView tabTitle = customView.findViewById(R.id.tabLabel);
		tabTitle.setText(strTitle);
		tabTitle.setTextColor(ContextCompat.getColor(activityRef.get(), highlight ? R.color.selected_tab_text_color : R.color.default_tab_text_color));
		customView.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
		customView.findViewById(R.id.tabDivider).setVisibility(View.GONE);

		if (tabName.equalsIgnoreCase("tab2") && count > 0) {
			TextView updateCountIcon =  customView.findViewById(R.id.updateCountIcon);
			customView.findViewById(R.id.updateCountIcon_layout).setVisibility(View.VISIBLE);
			updateCountIcon.setText(count + "");
		} else {
			customView.findViewById(R.id.updateCountIcon_layout).setVisibility(View.GONE);
		}
		if(tabLayout.getTabAt(1) != null) {
			tabLayout.getTabAt(1).setCustomView(customView);
		}

	}

	/**
	 * Each list item's tag holds the string resource id of its option. The popup is dismissed
	 * after either choice.
	 */
	private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if(arg0.getId() == R.id.more_option_list){
				final int stringId = (Integer)arg1.getTag();
				if(stringId == R.string.str_get_link){
					copyLink();
				}else if(stringId == R.string.write_comment){
					openShareScreen(IdeaCampaignDetailActivity.this);
				}
				moreOptionsPopup.dismiss();
			}

		}

	}

	/**
	 * Opens ShareScreen with shareValue 207 and the campaign's feed id, or an empty string when
	 * that id is null. It uses request code 2002, so onActivityResult can update the comment
	 * count. It does nothing while the campaign is unloaded.
	 */
	static void openShareScreen(IdeaCampaignDetailActivity ideaCampaignDetailActivity) {

		if (ideaCampaignDetailActivity.campaign != null) {
			Intent intent = new Intent(ideaCampaignDetailActivity.activityRef.get(), ShareScreen.class);
			intent.putExtra("shareValue", 207);
			String feedId = ideaCampaignDetailActivity.campaign.assocFeedID;
			intent.putExtra("feedId", feedId != null ? feedId : "");
			intent.putExtra("fromReader", true);
			ideaCampaignDetailActivity.isActivityPerformed = true;
			ideaCampaignDetailActivity.startActivityForResult(intent, 2002);
		}
	}

	/**
	 * Label is the count, then one_comment_str, with "s" added unless the count is 1; for example,
	 * 3 gives "3 comment-text s". Zero comments hides the button. The dot separator shows only
	 * when both the comment and attachment labels are visible, so attachment visibility must be
	 * set before this runs.
	 */
	private void updateCommentCount(){

		TextView commentBtn = (TextView) findViewById(R.id.comment_count);
		if (campaign != null) {
			if (campaign.commentCount == 0) {
				commentBtn.setVisibility(View.GONE);
			} else {
				commentBtn.setText(
						campaign.commentCount + " " + getString(R.string.one_comment_str) + (campaign.commentCount == 1 ? ""
								: "s"));
				commentBtn.setVisibility(View.VISIBLE);
			}

			if(commentBtn.getVisibility() == View.VISIBLE && findViewById(R.id.attachment_count).getVisibility() == View.VISIBLE)
				findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.dot_txt).setVisibility(View.GONE);
		}

	}

	/**
	 * Highlights the Ideas tab label only when the idea list is the current page; the badge count
	 * comes from campaign.ideasCount, or 0 with no campaign.
	 */
	private void updateIdeasTab(){
		if(viewPager != null && pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof IdeaListFragment){
			setTabLabel("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, true);
		}else{
			setTabLabel("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, false);
		}
	}

	@Override
	public void UIStale(int objectType) {
		Message message = null;
		if (objectType == 8 || objectType == 60) {
			message = mHandler.obtainMessage(2, -129, -129, objectType);
		} else if(objectType == 403) {
			message = mHandler.obtainMessage(2, 403, 403);
		} else return;

		mHandler.sendMessage(message);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MTransaction trans = transaction;
		HashMap<String, Object> response = transaction.mResponse.response;
		MResponse resp = super.cacheModified(transaction);

		int tID = trans.requestType;
		Message message;
		message = mHandler.obtainMessage(2, -149, -149);
		mHandler.sendMessage(message);

		if (!resp.isHandled) {
			if (resp.isError) {
				String strError = resp.errorString;
				message = mHandler.obtainMessage(1, 4, 4, strError);
				mHandler.sendMessage(message);
				if (!fromCustomLanding) {
					isActivityPerformed = true;
					finish();
				}
			} else if (tID == 364 || tID == 365) {
				message = mHandler.obtainMessage(1, 3, tID, response);
				mHandler.sendMessage(message);
			}
		}
		return resp;
	}

	@Override
	public void handleUI(Message message) {
		Fragment fragment;

		switch (message.what) {
			case 2:
				switch (message.arg1) {
					// Type 8 refreshes the comment count and then reaches the base handler. Type
					// 60 goes to the idea list at page 1, updates the tab badge and returns.
					case -129:
						Object obj = message.obj;
						if(obj != null && (Integer)obj == 8){
							updateCommentCount();
						}
						obj = message.obj;
						if(obj != null && (Integer)obj == 60) {
							if (getSupportFragmentManager() != null && viewPager != null && pagerAdapter != null) {
								fragment = pagerAdapter.getItem(1);
								if(fragment != null && fragment instanceof IdeaListFragment) {
									((IdeaListFragment)fragment).handleUI(message);
								}
							}
							updateIdeasTab();
							return;
						}
						break;

					// Goes only to the detail fragment at page 0.
					case 403:
						if (getSupportFragmentManager() != null  && viewPager != null && pagerAdapter != null) {
							fragment = pagerAdapter.getItem(0);
							if(fragment != null && fragment instanceof IdeaCampaignDetailFragment)
								((IdeaCampaignDetailFragment)fragment).handleUI(message);
						}
						return;
				}
				break;
			case 1:
				switch (message.arg1) {
					case 3:
						// Full refresh after the details load: title, header, footer, tabs and
						// loader, then forwards to the detail page and re-runs onResume on the
						// idea list.
						if (message.arg2 == 364) {
							campaign = Cache.masterIdeaCampaignList.get(campaignId);
							if(campaign != null)
								titleView.setText(campaign.title);
							updateHeaderBar();
							updateFooterUI();

							tabLayout.setVisibility(View.VISIBLE);
							findViewById(R.id.loader_layout).setVisibility(View.GONE);
							if (getSupportFragmentManager() != null  && viewPager != null && pagerAdapter != null) {
								fragment = pagerAdapter.getItem(0);
								if(fragment != null && fragment instanceof IdeaCampaignDetailFragment)
									((IdeaCampaignDetailFragment)fragment).handleUI(message);
								fragment = pagerAdapter.getItem(1);
								if(fragment != null && fragment instanceof IdeaListFragment)
									((IdeaListFragment)fragment).onResume();
							}
							updateIdeasTab();
							return;
						} else if (message.arg2 == 365) {
							campaign = Cache.masterIdeaCampaignList.get(campaignId);
							if (getSupportFragmentManager() != null  && viewPager != null && pagerAdapter != null) {
								fragment = pagerAdapter.getItem(1);
								if(fragment != null && fragment instanceof IdeaListFragment)
									((IdeaListFragment)fragment).handleUI(message);
							}
							updateIdeasTab();
							return;
						}
						break;

					// Also reached by the error message that cacheModified posts with arg1 4: both
					// pages refresh, the error text shows as a toast, and the method returns
					// before the base handler.
					default:
						if (getSupportFragmentManager() != null  && viewPager != null && pagerAdapter != null) {
							fragment = pagerAdapter.getItem(0);
							if(fragment != null && fragment instanceof IdeaCampaignDetailFragment)
								((IdeaCampaignDetailFragment)fragment).handleUI(message);
							fragment = pagerAdapter.getItem(1);
							if(fragment != null && fragment instanceof IdeaListFragment)
								((IdeaListFragment)fragment).onResume();
						}
						if (message.obj instanceof String) {
							MAToast.makeText(activityRef.get(), (String) message.obj, Toast.LENGTH_SHORT);
							return;
						}
						break;
				}
				break;

			default:
				return;
		}
		super.handleUI(message);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 2002){
			int comment_count = data.getIntExtra("comment_count", 0);
			if(comment_count != 0) {
				campaign.commentCount = comment_count;
				updateCommentCount();
			}
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		// A back key press clears the campaign's ideas list. The campaign object is the one held in
		// Cache.masterIdeaCampaignList, so the cached entry loses its ideas too.
		if(i == KeyEvent.KEYCODE_BACK && campaign != null && campaign.ideas != null) {
			campaign.ideas.clear();
		}
		return super.onKeyDown(i, keyEvent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home button closes the activity.
			case android.R.id.home:
				isActivityPerformed = true;
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets a caller run the base handler directly, skipping the routing in this class's handleUI.
	 */
	public void superHandleUI(Message message) {
		super.handleUI(message);
		
	}
	
	/**
	 * Attaches press effects and this activity as click listener on every call, so onClick handles
	 * the three footer buttons.
	 */
	public void updateFooterUI(){
		TextView commentBtn = (TextView) findViewById(R.id.comment_count);
		TextView attachment_count = (TextView) findViewById(R.id.attachment_count);
		ImageView infoBtn = (ImageView)findViewById(R.id.post_info);
		PressEffectHelper.attach(commentBtn);
		PressEffectHelper.attach(attachment_count);
		PressEffectHelper.attach(infoBtn);
		commentBtn.setOnClickListener(activityRef.get());
		attachment_count.setOnClickListener(activityRef.get());
		infoBtn.setOnClickListener(activityRef.get());

		String message = "";
		if (campaign != null){
			findViewById(R.id.bottom_opt).setVisibility(View.VISIBLE);
			// Label pattern matches the comment count; for example, 2 attachments gives "2
			// str_attachment s". Visibility is set before updateCommentCount reads it for the dot
			// separator.
			if (campaign.attachments != null
					&& !campaign.attachments.isEmpty()) {
				message = campaign.attachments.size() + " "
						+ getString(R.string.str_attachment)
						+ (campaign.attachments.size() == 1 ? "" : "s");
				attachment_count.setText(message);
				attachment_count.setVisibility(View.VISIBLE);
			} else {
				attachment_count.setVisibility(View.GONE);
			}
			updateCommentCount();
		} else {
			// With no campaign, all three footer buttons are hidden and bottom_opt is not made
			// visible.
			commentBtn.setVisibility(View.GONE);
			attachment_count.setVisibility(View.GONE);
			infoBtn.setVisibility(View.GONE);
		}
	}
}
