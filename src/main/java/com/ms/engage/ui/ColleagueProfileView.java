/*
 * Shows one colleague's profile in a header and a pager of tabs, and routes request results to
 * those tabs. onCreate resolves the id into the static felixId and builds the user from the
 * colleague cache. It then fills the header and sets up the tabs, in that order, since both read
 * colleague. cacheModified swaps in the freshly cached colleague after a profile request and
 * forwards transactions to the attached tabs; handleUI redraws the header and tells each attached
 * tab to refresh. The header's more menu leads to calling, mapping an address or filtering the
 * wall, whose filter state lives here.
 */
package com.ms.engage.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.learns.fragments.ColleagueLearnFragment;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.util.ArrayList;
import java.util.Calendar;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * A colleague's profile ("felixId"; "currentTabNumber" picks the first tab): the header (photo,
 * name) and the tabs info (ColleagueInfoFragment), wall (ColleagueWallFragment), awards and
 * badges, and learning when "openLearnModule" is set. The info tab's office card request (474,
 * 111 on older servers) fills the colleague and his badges; the tabs take the results (the learning tab its courses, 598)
 * through cacheModified and handleUI. SelfProfileView adds
 * the editing of one's own name and photo.
 */
public class ColleagueProfileView extends EngageBaseActivity {

    /**
     * Static, so it keeps the last shown colleague's id between screens; onCreate falls back to it
     * when the intent names no one.
     */
    public static String felixId = "";
    public EngageUser colleague;
    public MAToolBar headerBar;
    /**
     * canUploadPhoto and allowNameChange are read from preferences in onCreate and default to
     * true.
     */
    public boolean isFromLink, isShareScreenOpened, canUploadPhoto, allowNameChange, pendingStoragePermission;
    /** 0 all, 1 pinned, 2 mentions, 3 between fromDate and toDate. */
    public int wallFilterPosition;
    /**
     * Start and end of the wall's date range in epoch milliseconds; 0 means not picked yet, as the
     * pickers and applyDateRangeFilter treat it.
     */
    public long fromDate, toDate;
    protected TextView name;
    protected EditText editName;
    protected SimpleDraweeView profileImg;
    private ViewPager viewPager;
    /**
     * Positions are fixed: 0 info, 1 wall, 2 awards, 3 badges and, when added, 4 learning;
     * getInfoFragment and getWallFragment rely on them.
     */
    private final ArrayList<Fragment> tabs = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleague_profile_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Lookup order: the "felixId" extra, else the "ID_FROM_LINK" extra, else the id left
            // in felixId by an earlier screen.
            felixId = extras.getString("felixId", extras.getString("ID_FROM_LINK", felixId)); // a link's (MAIntentChooserActivity)
            isFromLink = extras.getBoolean("FROM_LINK");
        }
        colleague = setUser();
        // Only an empty id gives no user; the screen closes before any view is looked up.
        if (colleague == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(this);
        canUploadPhoto = prefs.getBoolean("can_upload_photo", true);
        allowNameChange = prefs.getBoolean("allow_name_change", true);
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        name = findViewById(R.id.name);
        editName = findViewById(R.id.edit_name);
        profileImg = findViewById(R.id.profile_img);
        setData();
        setListeners();
        // "currentTabNumber" counts from 1 and defaults to 1: 3 gives index 2, the awards tab;
        // with no extras the info tab opens.
        setupTabs(extras != null ? extras.getInt("currentTabNumber", 1) - 1 : 0, extras != null && extras.getBoolean("openLearnModule"));
    }

    /** The shown colleague: the cached one, or one made of the id until the office card comes. */
    protected EngageUser setUser() {
        // An empty id means there is no one to show.
        if (felixId == null || felixId.isEmpty())
            return null;
        EngageUser user = MAColleaguesCache.getColleague(felixId);
        // The new user has only the id and an empty name until the office card fills the cache and
        // cacheModified replaces it.
        return user != null ? user : new EngageUser(felixId, "");
    }

    /**
     * Always true; it fills the header's title, name and photo from colleague.
     */
    protected boolean setData() {
        updateColleagueHeaderDetails();
        processColleagueProfileImage();
        return true;
    }

    protected void setUserName() {
        name.setText(colleague.name);
        // The name editor stays hidden here.
        editName.setVisibility(View.GONE);
    }

    protected void setListeners() {
        profileImg.setOnClickListener(this);
        headerBar.showMoreMenuIcon(v -> showMoreOptionPopup(true, v));
    }

    public void updateColleagueHeaderDetails() {
        // A null name gives an empty title.
        headerBar.setActivityName(colleague.name != null ? colleague.name : "", this, true);
        setUserName();
    }

    public void processColleagueProfileImage() {
        profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(this, colleague));
        // Spaces are encoded, so "a b.jpg" loads as "a%20b.jpg"; a default photo or an empty or
        // missing URL gives Uri.EMPTY, leaving the placeholder set above.
        profileImg.setImageURI(!colleague.hasDefaultPhoto && colleague.imageUrl != null && !colleague.imageUrl.isEmpty()
                ? Uri.parse(colleague.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
    }

    private void setupTabs(int currentTab, boolean openLearn) {
        tabs.add(new ColleagueInfoFragment());
        titles.add(getString(R.string.info_str));
        tabs.add(new ColleagueWallFragment());
        titles.add(getString(R.string.tab_wall_str));
        tabs.add(new ColleagueAwardsListViewFragment());
        titles.add(getString(R.string.str_awards));
        tabs.add(new BadgesListViewFragment());
        titles.add(getString(R.string.str_badges));
        // The learning tab goes last and is the one opened, overriding currentTabNumber.
        if (openLearn) {
            ColleagueLearnFragment learn = new ColleagueLearnFragment();
            // Only another person's learning gets the colleague id; one's own profile passes no
            // arguments.
            if (!felixId.equals(Engage.felixId)) {
                Bundle args = new Bundle();
                args.putString("colleagueId", felixId);
                learn.setArguments(args);
            }
            tabs.add(learn);
            titles.add(getString(R.string.str_learns_module_title));
            currentTab = tabs.size() - 1;
        }
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After the activity is recreated the FragmentManager returns the restored
                // fragment instead of the one in tabs, so the list is updated to hold the live
                // instance that cacheModified and handleUI reach.
                Object item = super.instantiateItem(container, position);
                tabs.set(position, (Fragment) item);
                return item;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Every tab stays created, so results reach all of them; the resume behaviour above still
        // resumes only the shown tab.
        viewPager.setOffscreenPageLimit(tabs.size());
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Clamped into range: a currentTabNumber of 0 gives -1 and opens the info tab, and 9 with
        // four tabs opens the badges tab.
        viewPager.setCurrentItem(Math.max(0, Math.min(currentTab, tabs.size() - 1)));
    }

    public void markActivityAsPerformed() {
        isActivityPerformed = true;
    }

    public Fragment getInfoFragment() {
        // Null before setupTabs runs; callers still check isAdded before using it.
        return tabs.isEmpty() ? null : tabs.get(0);
    }

    private ColleagueWallFragment getWallFragment() {
        // Null until the wall is attached, so callers skip it instead of calling into a detached
        // fragment.
        return tabs.size() > 1 && tabs.get(1).isAdded() ? (ColleagueWallFragment) tabs.get(1) : null;
    }

    /**
     * The header is redrawn from colleague, which cacheModified may just have replaced, then the
     * info tab if attached.
     */
    public void updateTabDetails() {
        updateColleagueHeaderDetails();
        processColleagueProfileImage();
        Fragment info = getInfoFragment();
        if (info != null && info.isAdded())
            ((ColleagueInfoFragment) info).refreshColleagueInfo();
    }

    /** A change on the wall (a like, an attachment) redraws it. */
    public void updateWallTabDetails() {
        ColleagueWallFragment wall = getWallFragment();
        if (wall != null)
            wall.refreshColleagueWall();
    }

    public void updateCustomStatus() {
        Fragment info = getInfoFragment();
        if (info != null && info.isAdded())
            ((ColleagueInfoFragment) info).updateStatus();
    }

    /** The info tab's follow button: follow or unfollow the colleague. */
    public void handleFollowUnfollow() {
        // Any value but "Y", null included, counts as not following, so the tap follows; the flag
        // flips before the request goes out.
        boolean follow = !"Y".equals(colleague.IAmFollowing);
        colleague.IAmFollowing = follow ? "Y" : "N";
        RequestUtility.userFollowingUnfollow(colleague.id, this, follow);
    }

    public void onLongRecyclerItem(View view, int position) {
        ColleagueWallFragment wall = getWallFragment();
        if (wall != null)
            wall.onLongRecyclerItem(view, position);
    }

    /** The header's more menu: call, address, and the wall's filters. */
    public void showMoreOptionPopup(boolean show, View anchor) {
        // false shows nothing.
        if (!show)
            return;
        PopupMenu popup = new PopupMenu(this, anchor);
        // Ids 1, 2 and 3 are the cases MenuItemClickListener tells apart; call and address appear
        // only when the colleague has at least one number or address.
        if (!colleague.phone.isEmpty())
            popup.getMenu().add(0, 1, 0, R.string.str_call);
        if (!colleague.address.isEmpty())
            popup.getMenu().add(0, 2, 1, R.string.hdr_work);
        popup.getMenu().add(0, 3, 2, R.string.str_filter);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popup.show();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // After a successful 111, 437 or 474 the cache holds the fresh colleague, which replaces
        // the one in use; with no cache entry the old one stays.
        if (!response.isError && (transaction.requestType == 111 || transaction.requestType == 437 || transaction.requestType == 474)) {
            EngageUser user = colleague != null ? MAColleaguesCache.getColleague(colleague.id) : null;
            if (user != null)
                colleague = user;
        }
        if (transaction.requestType == 597) // the recommended learning the goals page asked for
            mHandler.sendMessage(mHandler.obtainMessage(1, 597, 3));
        // Only attached tabs get the transaction; awards take only 485, and a learning tab turns a
        // successful 598 into a message for handleUI instead of being called here.
        for (Fragment tab : tabs) {
            if (!tab.isAdded())
                continue;
            if (tab instanceof ColleagueInfoFragment)
                ((ColleagueInfoFragment) tab).cacheModified(transaction, response);
            else if (tab instanceof ColleagueWallFragment)
                ((ColleagueWallFragment) tab).cacheModified(transaction, response);
            else if (tab instanceof ColleagueAwardsListViewFragment && transaction.requestType == 485)
                ((ColleagueAwardsListViewFragment) tab).cacheModified(transaction);
            else if (tab instanceof ColleagueLearnFragment && transaction.requestType == 598 && !response.isError)
                mHandler.sendMessage(mHandler.obtainMessage(1, 598, 3));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 || msg.what == 2) {
            // The header and info tab are redrawn only for a profile result whose arg2 is 2.
            if (msg.what == 1 && (msg.arg1 == 111 || msg.arg1 == 437 || msg.arg1 == 474) && msg.arg2 == 2)
                updateTabDetails();
            // The badges tab reacts only to 474 and the learning tab to 598 or 597; the info, wall
            // and awards tabs get every what 1 or 2 message.
            for (Fragment tab : tabs) {
                if (!tab.isAdded())
                    continue;
                if (tab instanceof ColleagueInfoFragment)
                    ((ColleagueInfoFragment) tab).handleUI(msg);
                else if (tab instanceof ColleagueWallFragment)
                    ((ColleagueWallFragment) tab).handleUI(msg);
                else if (tab instanceof ColleagueAwardsListViewFragment)
                    ((ColleagueAwardsListViewFragment) tab).handleUI(msg);
                else if (tab instanceof BadgesListViewFragment && msg.what == 1 && msg.arg1 == 474)
                    ((BadgesListViewFragment) tab).refreshBadges();
                else if (tab instanceof ColleagueLearnFragment && msg.what == 1 && msg.arg1 == 598)
                    ((ColleagueLearnFragment) tab).refreshLearn();
                else if (tab instanceof ColleagueLearnFragment && msg.arg1 == 597)
                    ((ColleagueLearnFragment) tab).refreshRecommendedLearn();
            }
        }
        // Every message, including those just dispatched to the tabs, goes on to the base class.
        super.handleUI(msg);
    }

    @Override
    public void UIStale(int code) {
        // A stale signal goes to the wall when attached and otherwise to the base class, never
        // both.
        ColleagueWallFragment wall = getWallFragment();
        if (wall != null)
            wall.UIStale(code);
        else
            super.UIStale(code);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_title || id == R.id.header_back_btn) {
            isActivityPerformed = true;
            finish();
        } else if (id == R.id.profile_img) {
            // The photo opens the profile picture dialog for this colleague.
            UiUtility.getProfilePicDialog(this, colleague).show();
        } else {
            super.onClick(v);
        }
    }

    /** The info tab's editors (EditProfileScreen, request 1515) are started here: their result goes to the tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment info = getInfoFragment();
        if (requestCode == 1515 && info != null && info.isAdded())
            info.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always ends with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Redraws the wall with its filter (all, pinned, mentions, dates). */
    private void applyWallFilter(int position) {
        // The position is kept even when the wall is not attached, so the filter dialog opens on
        // it next time.
        wallFilterPosition = position;
        ColleagueWallFragment wall = getWallFragment();
        if (wall != null)
            wall.onRefresh();
    }

    private void showWallFilterDialog() {
        String[] items = {getString(R.string.all), getString(R.string.str_my_pinned), getString(R.string.str_my_mentioned), getString(R.string.str_date_range)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_filter)
                .setSingleChoiceItems(items, wallFilterPosition, (d, which) -> {
                    if (which == 3) {
                        d.dismiss();
                        showDateRangeDialog();
                    } else {
                        d.dismiss();
                        applyWallFilter(which);
                    }
                }).create();
        UiUtility.showThemeAlertDialog(dialog, this, getString(R.string.str_filter));
    }

    /** The date range of the wall's filter: from, to, and apply. */
    private void showDateRangeDialog() {
        View view = getLayoutInflater().inflate(R.layout.date_range_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_date_range).setView(view).create();
        // Both date fields take the same kind of listener; the picker tells them apart by view id.
        view.findViewById(R.id.from_date).setOnClickListener(new ViewClickDispatcher4(this, 1));
        view.findViewById(R.id.to_date).setOnClickListener(new ViewClickDispatcher4(this, 1));
        // Apply gets the dialog so it can close it once the range is valid.
        view.findViewById(R.id.apply_btn).setOnClickListener(new ViewActionClickListener2(this, view, dialog, 0));
        UiUtility.showThemeAlertDialog(dialog, this, getString(R.string.str_date_range));
    }

    // ---------------------------------------------------------------- listener targets

    /** A date field of the range dialog: a date picker sets it. */
    public static void showFromDatePicker(ColleagueProfileView activity, View view) {
        // The start is set to 00:00 and the end to 23:59 of the picked day, so a one-day range,
        // from and to equal, covers that whole day.
        boolean isFrom = view.getId() == R.id.from_date;
        Calendar calendar = Calendar.getInstance();
        long current = isFrom ? activity.fromDate : activity.toDate;
        // A date picked before reopens the picker on it; otherwise it opens on today.
        if (current > 0)
            calendar.setTimeInMillis(current);
        // The picker's month is zero-based, as Calendar.set takes it.
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day, isFrom ? 0 : 23, isFrom ? 0 : 59, 0);
            if (isFrom)
                activity.fromDate = picked.getTimeInMillis();
            else
                activity.toDate = picked.getTimeInMillis();
            ((TextView) view).setText(android.text.format.DateFormat.getDateFormat(activity).format(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showToDatePicker(ColleagueProfileView activity, View view) {
        // The shared picker tells start from end by the view's id, so both fields work through
        // either method.
        showFromDatePicker(activity, view);
    }

    /** Apply of the range dialog; both dates are needed, the start first. */
    public static void applyDateRangeFilter(ColleagueProfileView activity, View dialogView, DialogInterface dialog, View view) {
        // Rejected when a date is missing or the start is after the end, e.g. from the 5th to the
        // 3rd; the range dialog stays open and the wall keeps its filter.
        if (activity.fromDate <= 0 || activity.toDate <= 0 || activity.fromDate > activity.toDate) {
            UiUtility.showAlertDialog(activity, activity.getString(R.string.str_date_range), "");
            return;
        }
        dialog.dismiss();
        activity.applyWallFilter(3);
    }

    /** One of the colleague's numbers is dialled. */
    public static void callColleague(ColleagueProfileView activity, int index) {
        // An index outside the phone list does nothing.
        if (index < 0 || index >= activity.colleague.phone.size())
            return;
        Phone phone = activity.colleague.phone.get(index);
        activity.isActivityPerformed = true;
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.number)));
    }

    /** One of the colleague's addresses on a map. */
    public static void openMapForAddress(ColleagueProfileView activity, int index, String header) {
        // An index outside the address list does nothing.
        if (index < 0 || index >= activity.colleague.address.size())
            return;
        Address address = activity.colleague.address.get(index);
        activity.isActivityPerformed = true;
        // A geo URI at 0,0 with a query has the map app search the encoded address text.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.address))));
    }

    /** The header menu's choice: the numbers or addresses to pick from, or the wall filter. */
    public static class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public final ColleagueProfileView outer;
        /**
         * Both fields hold the same activity.
         */
        public final ColleagueProfileView profileView;

        MenuItemClickListener(ColleagueProfileView activity) {
            this.outer = activity;
            this.profileView = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            EngageUser user = profileView.colleague;
            if (item.getItemId() == 1) {
                // Rows follow the order of colleague.phone, so a row's index is the index
                // callColleague takes.
                String[] numbers = new String[user.phone.size()];
                for (int i = 0; i < numbers.length; i++)
                    numbers[i] = user.phone.get(i).type + ": " + user.phone.get(i).number;
                new AlertDialog.Builder(profileView).setTitle(R.string.str_call)
                        .setItems(numbers, new DialogClickListener4(this, 0)).show();
            } else if (item.getItemId() == 2) {
                // Rows follow colleague.address the same way, matching the index openMapForAddress
                // takes.
                String[] addresses = new String[user.address.size()];
                for (int i = 0; i < addresses.length; i++)
                    addresses[i] = user.address.get(i).address;
                new AlertDialog.Builder(profileView).setTitle(R.string.hdr_work)
                        .setItems(addresses, new ProfileOptionClickListener(this)).show();
            } else {
                // Any other item, that is id 3, opens the wall filter.
                profileView.showWallFilterDialog();
            }
            return true;
        }
    }
}
