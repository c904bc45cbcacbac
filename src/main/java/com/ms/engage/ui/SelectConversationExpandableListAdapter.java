/*
 * Feeds an Android ExpandableListView with grouped people and teams: one row per colleague or
 * team, with a selection checkbox, picture, name and subtitle, plus one header per group. The rows
 * come from activeList, a vector of groups. The constructor makes it the same object as
 * originalList. The nested UserFilter builds new filtered groups from originalList, and
 * publishResults swaps them into activeList. getChildView reads the checkbox state from the shared
 * selection maps in Cache and fills the row through the shared holder field. It draws the picture
 * through processView and Fresco, and it underlines the current search text through
 * setHighlightedName.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class SelectConversationExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {
    public static final String TAG = SelectConversationExpandableListAdapter.class.getSimpleName();
    /**
     * Built once in the constructor with forced static decoding, so animated pictures load as a
     * single still frame.
     */
    ImageDecodeOptions imageDecodeOptions;
    /**
     * Groups currently shown. Group 0 takes colleagues, and setTeamList puts teams in group 1. It
     * is replaced by the filter's result vectors after each filtering pass.
     */
    public Vector<Vector<MModel>> activeList;
    /**
     * The activity is held weakly and the context softly, so the adapter does not keep them alive.
     * Each use calls get() at call time.
     */
    private WeakReference<Activity> activityRef;
    private SoftReference<Context> contextRef;
    private ArrayList<String> groupNames = null;
    public UserFilter userFilter;
    /**
     * Source for filtering. It starts as the very same object as activeList, so edits to
     * activeList's groups also change it until a filter result replaces activeList.
     */
    private Vector<Vector<MModel>> originalList;
    private int layoutResId;
    private String tabName;
    /**
     * Trimmed lower-case text of the last non-empty search, or empty after a cleared search.
     * setHighlightedName uses it to underline the match.
     */
    private String searchText = "";
    /**
     * Holder of the row most recently bound by getChildView. setHighlightedName writes into it, so
     * it must be set for the current row before that call.
     */
    public ViewHolder holder;
    private ICacheModifiedListener cacheModifiedListener;

    /**
     * True when Engage.emailProfileSubfieldEnabled is off. The email subtitle is then hidden,
     * though a custom status can still show.
     */
    boolean hideEmailView = false;
    /**
     * Matching in performFiltering only runs while this is false.
     */
    boolean searchWithSpace = false;

    public SelectConversationExpandableListAdapter(Activity Activity, Context mContext, int layoutResId,
                                                   Vector<Vector<MModel>> activeList,
                                                   ArrayList<String> groupNames, String tabName) {
        // The context feeds resource, preference and inflater lookups. The activity supplies the
        // child-row inflater.
        contextRef = new SoftReference<>(mContext);
        this.layoutResId = layoutResId;
        this.activeList = activeList;
        originalList = new Vector<>();
        // Drops the fresh Vector from the line before; both fields now name the caller's nested
        // vector.
        originalList = this.activeList;
        this.groupNames = groupNames;
        activityRef = new WeakReference<>(Activity);
        this.tabName = tabName;
        hideEmailView = !Engage.emailProfileSubfieldEnabled;
        ImageDecodeOptionsBuilder imageDecodeOptionsBuilder = ImageDecodeOptions.newBuilder();
        imageDecodeOptionsBuilder.setForceStaticImage(true);
        imageDecodeOptions = imageDecodeOptionsBuilder.build();
    }

    /**
     * Sets the row name with the first case-insensitive match of searchText underlined. With "Mary
     * Smith" and searchText "sm", indexOf gives 5, so characters 5 to 7 are underlined.
     */
    private void setHighlightedName(String dataName, final MModel item) {
        SpannableString buffer = new SpannableString(dataName);

        if (searchText != null && searchText.length() > 0) {
            int startIndex = dataName.toLowerCase().indexOf(searchText.trim().toLowerCase());
            // Checks that the underline span stays inside the name before setSpan is called.
            if (startIndex != -1 && (dataName.length() >= (startIndex + searchText.length()))) {
                buffer.setSpan(new UnderlineSpan(), startIndex, startIndex + searchText.length(), 0);
            }

        } else {
            // With no search active, the match positions stored by the filter are dropped.
            item.indexList = null;
        }
        holder.name.setText(buffer);

    }

    /**
     * Spaces are encoded as %20 before Uri.parse, so names with spaces in the path still form a
     * usable URI.
     */
    private void loadImage(String url, SimpleDraweeView sdvProfile) {
        url = url.replaceAll(" ", "%20");
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(imageDecodeOptions)
                .setLocalThumbnailPreviewsEnabled(true)
                .build();

        // Retaining the image on failure keeps the last shown picture if this request fails.
        // Autoplay is off, in line with the forced static decoding.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setRetainImageOnFailure(true)
                .setAutoPlayAnimations(false)
                .build();
        sdvProfile.setController(controller);
    }

    /**
     * Binds one child row. The row is inflated on first use, or when a recycled view is not a
     * RelativeLayout. The checkbox is then set from the selection maps, and the type-specific
     * content follows. A null item returns a freshly inflated, empty row.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View _convertView, ViewGroup parent) {

        View convertView = _convertView;

        final MModel item = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder.title = convertView.findViewById(R.id.checkbox_btn);
            MAThemeUtil.INSTANCE.setCheckBoxColor(holder.title);
            // On first inflation the checkbox shows only on teamTab. The conversationTab branch
            // below makes it visible again for users and teams.
            if (tabName != null && tabName.equalsIgnoreCase("teamTab")) {
                holder.title.setTag(item);
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            holder.img = convertView.findViewById(R.id.contact_item_image);
            holder.name = convertView.findViewById(R.id.contact_name);
            holder.bottomImageView = convertView.findViewById(R.id.bottom_imageview);
            holder.emailView = convertView.findViewById(R.id.contact_item_about_txt);
            convertView.setTag(holder);
            holder = (ViewHolder) convertView.getTag();
            if (item == null) {
                return convertView;
            }

        } else {
            // The cast only probes the recycled view's type. On ClassCastException the catch block
            // inflates a fresh row.
            try {
                // a recycled view of another layout is inflated again
                RelativeLayout layout = (RelativeLayout) convertView;
            } catch (Throwable e) {
                e.printStackTrace();
                LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = inflater.inflate(layoutResId, parent, false);
                holder.title = convertView.findViewById(R.id.checkbox_btn);
                MAThemeUtil.INSTANCE.setCheckBoxColor(holder.title);
                // This re-inflation path also shows the checkbox on conversationTab, unlike the
                // first-inflation path.
                if (tabName != null && (tabName.equalsIgnoreCase("teamTab")
                        || tabName.equalsIgnoreCase("conversationTab"))) {
                    holder.title.setTag(item);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
                holder.img = convertView.findViewById(R.id.contact_item_image);
                holder.name = convertView.findViewById(R.id.contact_name);
                holder.bottomImageView = convertView.findViewById(R.id.bottom_imageview);
                holder.emailView = convertView.findViewById(R.id.contact_item_about_txt);
                convertView.setTag(holder);
                holder = (ViewHolder) convertView.getTag();
                if (item == null) {
                    return convertView;
                }
            }
            holder = (ViewHolder) convertView.getTag();
            // Tags the checkbox with the item it now stands for, so a click handler reading the
            // tag gets the current row's model.
            holder.title.setTag(item);
        }

        // A row is checked when any value is stored for its key. For colleagues the key is the
        // emailId in Cache.selectedComposeUsers; for teams it is the id in Cache.selectedProjects.
        if (tabName.equals("teamTab")) {
            Object object = Cache.selectedComposeUsers.get(((EngageUser) item).emailId);
            if (object == null) {
                holder.title.setChecked(false);
            } else {
                holder.title.setChecked(true);
            }
        } else if (tabName.equalsIgnoreCase("conversationTab")) {
            if (item != null) {
                // objectType 0 rows are cast to EngageUser and objectType 1 rows to Project. Other
                // types leave the checkbox as it was.
                if (item.objectType == 0) {
                    holder.title.setVisibility(View.VISIBLE);
                    Object object = Cache.selectedComposeUsers.get(((EngageUser) item).emailId);
                    if (object == null) {
                        holder.title.setChecked(false);
                    } else {
                        holder.title.setChecked(true);
                    }
                }
                else if (item.objectType == 1) {
                    holder.title.setVisibility(View.VISIBLE);
                    Object object = Cache.selectedProjects.get(((Project) item).id);
                    if (object == null) {
                        holder.title.setChecked(false);
                    } else {
                        holder.title.setChecked(true);
                    }
                }
            }
        }

        String nameVal = null, emailVal = null;
        if (item != null) {
            if (item.objectType == 0) {

                MAColleaguesCache.getInstance();
                String colleagueId = ((EngageUser) item).id;
                // The name and email come from the colleague cache, not the list item. This way
                // the row shows the cached record for that id.
                EngageUser colleague = MAColleaguesCache.getColleague(colleagueId);

                if (colleague != null) {
                    nameVal = colleague.name;
                    emailVal = colleague.emailId;
                    processView(holder.img, groupPosition, childPosition);
                } else {
                    // With no cached colleague, the recycled row is returned without updating its
                    // picture, name or subtitle.
                    return convertView;
                }

                // Google contacts get the Google badge in place of a presence bullet.
                if (colleague.userType != null && colleague.userType.equals("Google")) {
                    holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
                    holder.bottomImageView.setVisibility(View.VISIBLE);
                    holder.emailView.setVisibility(View.VISIBLE);
                } else if (MAColleaguesCache.everyone.contains(colleague) || MAColleaguesCache.searchColleaguesList.contains(colleague)) {
                    holder.bottomImageView.setVisibility(View.VISIBLE);

                    // Own presence defaults to "Offline" when the preference is missing. In that
                    // case every such row shows the offline bullet, whatever the colleague's own
                    // presence is.
                    String myPresence = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence", "Offline");
                    String friendPresence = colleague.presenceStr;

                    holder.bottomImageView.setVisibility(View.VISIBLE);
                    if (!myPresence.equalsIgnoreCase("Offline")) {
                        holder.bottomImageView.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
                        // A mobile presence string overrides the usual presence icon with the
                        // mobile bullet. It also writes presence 3 into the cached colleague
                        // object.
                        if (friendPresence.length() != 0 && (friendPresence.equalsIgnoreCase("On mobile") || friendPresence.equalsIgnoreCase("Online on mobile"))) {
                            holder.bottomImageView.setImageResource(R.drawable.onmobile_bullet);
                            colleague.presence = 3;
                        }
                    } else {
                        holder.bottomImageView.setImageResource(R.drawable.offline_bullet);
                    }
                    if (hideEmailView) holder.emailView.setVisibility(View.GONE);
                    else holder.emailView.setVisibility(View.VISIBLE);
                } else {
                    if (hideEmailView) holder.emailView.setVisibility(View.GONE);
                    else {
                        holder.emailView.setVisibility(View.VISIBLE);
                        holder.emailView.setText(emailVal);
                    }
                    holder.bottomImageView.setVisibility(View.GONE);
                }

                // On servers that pass isServerVersion13_2, non-Addressbook users show their
                // custom status in the subtitle when they have one. Otherwise the subtitle falls
                // back to the email.
                if (Utility.isServerVersion13_2(contextRef.get()) && colleague.userType != null && !colleague.userType.equals("Addressbook")) {
                    String customStatus = colleague.customStatus;
                    String statusText = "";
                    // The status model's text replaces the plain customStatus string. With display
                    // status "In a meeting", DND on and expire time 0, the result is "In a meeting
                    // | " plus the do-not-disturb string, with no until part.
                    if (colleague.customStatusModel != null) {
                        statusText += colleague.customStatusModel.getDisplayStatus() + " ";
                        statusText += colleague.customStatusModel.isDND() ? "| " + contextRef.get().getString(R.string.str_do_not_distrub_until)
                                + ((colleague.customStatusModel.getStatusExpireTime() != 0) ? " " + String.format(contextRef.get().getString(R.string.str_until_format), TimeUtility.getAckFormatTime(colleague.customStatusModel.getStatusExpireTime())) : "") : "";
                        customStatus = statusText;
                    }
                    // Status text is drawn in grey_about; the email fallback switches to
                    // pull_to_refresh.
                    holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.grey_about));
                    if (customStatus == null || customStatus.isEmpty()) {
                        String serverEmailId = ((EngageUser) item).serverEmailId;
                        // serverEmailId is shown in place of the cached email when it is non-null
                        // and fails Utility.isValidEmail.
                        emailVal = serverEmailId != null && !Utility.isValidEmail(serverEmailId) ? serverEmailId : emailVal;
                        holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.pull_to_refresh));
                        if (hideEmailView) holder.emailView.setVisibility(View.GONE);
                        else holder.emailView.setVisibility(View.VISIBLE);
                    } else {
                        // A custom status is shown even when hideEmailView is set.
                        holder.emailView.setVisibility(View.VISIBLE);
                        emailVal = customStatus;
                    }
                    holder.emailView.setText(emailVal);
                } else {
                    holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.pull_to_refresh));
                    String serverEmailId = ((EngageUser) item).serverEmailId;
                    emailVal = serverEmailId != null && !Utility.isValidEmail(serverEmailId) ? serverEmailId : emailVal;
                    holder.emailView.setText(emailVal);
                    if (hideEmailView) holder.emailView.setVisibility(View.GONE);
                    else holder.emailView.setVisibility(View.VISIBLE);
                }
                // Highlighting runs after the subtitle so it can write the name into the holder of
                // this same row.
                setHighlightedName(nameVal, item);
            } else if (item.objectType == 1) {
                // The cached team, when present, supplies the name; otherwise the list item itself
                // is used.
                Project project = MATeamsCache.getTeam(((Project) item).id);
                Project chGroup = (project != null) ? project : (Project) item;

                nameVal = chGroup.name;

                holder.emailView.setVisibility(View.GONE);
                holder.bottomImageView.setVisibility(View.GONE);
                processView(holder.img, groupPosition, childPosition);
                setHighlightedName(nameVal, item);

            } else {
                // Rows of other types get no content update; only their match positions are
                // cleared.
                item.indexList = null;
            }
        }
        return convertView;
    }

    @Override
    public MModel getChild(int groupPosition, int childPosition) {

        // Out-of-range group or child positions give null instead of throwing, and getChildView
        // returns an empty row for null.
        if (!activeList.isEmpty() && groupPosition < activeList.size()) {
            Vector<MModel> childList = activeList.get(groupPosition);
            if (!childList.isEmpty() && childList.size() > childPosition) {
                return childList.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Any failure reading the group, such as a bad index, is logged and counted as zero
        // children.
        try {
            return activeList.get(groupPosition).size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public UserFilter getFilter() {

        // One filter is created on first request and reused, so its lastConstraint carries over
        // between searches.
        if (userFilter == null) {
            userFilter = new UserFilter();
        }

        return userFilter;
    }

    /**
     * Builds a single-line header TextView, 40dp high with 40dp left padding, that ends in an
     * ellipsis when the text overflows.
     */
    public TextView getGenericView() {

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertSizeInDP(contextRef.get(), 40));
        TextView textView = new TextView(contextRef.get());
        textView.setLayoutParams(lp);

        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Utility.convertSizeInDP(contextRef.get(), 40);
        textView.setPadding(padding, 0, 0, 0);
        return textView;

    }

    @Override
    public Vector getGroup(int groupPosition) {
        // Returns the group's own vector, not a copy.
        return activeList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return activeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Headers are inflated without a parent and reused when the list passes back a view.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_view_layout, null);
        }

        TextView groupLabel = convertView.findViewById(R.id.group_label);
        // A group with no matching entry in groupNames gets an empty label when an
        // ArrayIndexOutOfBoundsException is raised.
        try {
            groupLabel.setText(groupNames.get(groupPosition));
        } catch (ArrayIndexOutOfBoundsException e) {
            groupLabel.setText("");
        }

        ((ImageView) convertView.findViewById(R.id.group_refresh)).setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    public void includeAdhocTeamsInSearch(boolean isChecked) {
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets the row picture for the child at the given position. It first sets a placeholder drawn
     * from the name, then loads the remote image when one applies. If no image is loaded, it ends
     * by setting Uri.EMPTY so no earlier picture stays in a recycled row.
     */
    public void processView(SimpleDraweeView iv_contacts_picture, int groupPosition, int childPosition) {

        if (iv_contacts_picture == null) {
            return;
        }

        final MModel item = getChild(groupPosition, childPosition);
        iv_contacts_picture.setVisibility(View.VISIBLE);

        String url = null;
        if (item != null) {
            if (item.objectType == 0) {

                EngageUser user = (EngageUser) item;
                url = user.imageUrl;
                // Photo shape 2 turns on circular rounding, but only when the view already has
                // rounding params to change.
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = iv_contacts_picture.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        iv_contacts_picture.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                // On tab2 and for Addressbook users the URL is loaded even when the user has a
                // default photo. Other users load only when hasDefaultPhoto is false.
                if (tabName != null && (tabName.equals("tab2") || (user.userType != null && user.userType.equals("Addressbook")))) {
                    iv_contacts_picture.setVisibility(View.VISIBLE);
                    iv_contacts_picture.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
                    if (url != null && url.trim().length() != 0) {
                        // A URL ending in "/photo" is cut back to the slash before it, so
                        // "a/b/photo" becomes "a/b/".
                        if (url.endsWith("/photo"))
                            url = url.substring(0, url.indexOf("/photo") + 1);
                        loadImage(url, iv_contacts_picture);
                        return;
                    }
                } else {
                    iv_contacts_picture.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), user));
                    if (url != null && (url.trim().length() != 0 && !user.hasDefaultPhoto)) {
                        loadImage(url, iv_contacts_picture);
                        return;
                    }
                }
            } else if (item.objectType == 1) {

                // Teams use the conversation picture URL and a placeholder drawn from the
                // conversation name.
                MConversation conversation = (Project) item;
                url = conversation.profileImageUrl;
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = iv_contacts_picture.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        iv_contacts_picture.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                iv_contacts_picture.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), conversation));
                if (url != null && (url.trim().length() != 0 && !conversation.hasDefaultPhoto)) {
                    loadImage(url, iv_contacts_picture);
                    return;
                }
            }
        }
        iv_contacts_picture.setImageURI(Uri.EMPTY);
    }

    public void setCacheModifiedListener(ICacheModifiedListener listener) {
        this.cacheModifiedListener = listener;
    }

    public void setExpandableList(ExpandableListView myList) {
    }

    public void setSearchWithSpace(boolean searchWithSpace) {
        this.searchWithSpace = searchWithSpace;
    }

    /**
     * Replaces the contents of group 1 with the given teams. It needs at least two groups, and it
     * does not notify observers itself.
     */
    protected void setTeamList(ArrayList<Project> unfiteredTeamsList) {

        if (activeList.size() > 1) {
            activeList.get(1).clear();
        }

        activeList.get(1).addAll(unfiteredTeamsList);
    }

    /**
     * Replaces the contents of group 0 with the colleagues and invalidates the list. With no
     * filter applied this also changes originalList, since both share the groups.
     */
    protected void setUserList(ArrayList<EngageUser> colleagues) {
        if (activeList.size() > 0) {
            activeList.get(0).clear();
        }
        activeList.get(0).addAll(colleagues);
        notifyDataSetInvalidated();

    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread.
     * Results are new vectors that hold the same model objects, and match positions are written
     * into each item's indexList.
     */
    public class UserFilter extends Filter {

        /**
         * Updated in publishResults only when the app type is not 6 and more than one group is
         * shown.
         */
        CharSequence lastConstraint = "";

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            Log.d(TAG, "performFiltering:");
            // skip the empty character
            constraint = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            FilterResults filterResults = new FilterResults();

            if (!TextUtils.isEmpty(constraint)) {

                Vector<MModel> filterEveryone = new Vector<>();
                Vector<MModel> filterTeams = new Vector<>();
                Vector<MModel> filterGroup3 = new Vector<>();
                Vector<MModel> filterGroup4 = new Vector<>();

                // The result starts with one group and adds more so that originals of two, three
                // or four groups come back with the same number.
                Vector<Vector<MModel>> vectorsToReturn = new Vector<>();
                vectorsToReturn.add(filterEveryone);

                int size = originalList.size();
                if (size == 2) {
                    vectorsToReturn.add(filterTeams);
                } else if (size == 3) {
                    vectorsToReturn.add(filterTeams);
                    vectorsToReturn.add(filterGroup3);
                } else if (size == 4) {
                    vectorsToReturn.add(filterTeams);
                    vectorsToReturn.add(filterGroup3);
                    vectorsToReturn.add(filterGroup4);
                }

                // filter every group by the words of the item names
                for (int listIndex = 0; listIndex < size; listIndex++) {
                    Vector<MModel> list = originalList.get(listIndex);

                    if (list.isEmpty()) {
                        continue;
                    }
                    final int temp_len = list.size();

                    for (int i = 0; i < temp_len; i++) {
                        MModel item = list.get(i);
                        // Earlier match positions are cleared so each pass records fresh indices
                        // for this constraint.
                        item.indexList = null;

                        String contactName = item.getName().toLowerCase();

                        if (!searchWithSpace) {
                            // Each space-separated word of the lower-cased name is tested. A word
                            // matches when it starts with the constraint, so "an" matches both
                            // "ann" and "annie".
                            String[] names = contactName.split(" ");

                            for (int j = 0; j < names.length; j++) {
                                String tempName = names[j];
                                if (tempName.startsWith(constraint.toString()) || tempName.equalsIgnoreCase(constraint.toString())) {
                                    // indexOf can hit the word inside an earlier word. For the
                                    // first match of a name, the loop moves forward until the hit
                                    // is preceded by a space: in "bob ob", "ob" is found at 1
                                    // after 'b', then at 4 after a space, so 4 is kept.
                                    int starterIndex = contactName.indexOf(tempName, 0);
                                    if (item.indexList == null) {
                                        if (starterIndex > 0) {
                                            if (contactName.charAt(starterIndex - 1) != ' ') {
                                                int fromIndex = 0;
                                                do {
                                                    fromIndex = starterIndex + 1;
                                                    starterIndex = contactName.indexOf(tempName, fromIndex);
                                                } while (contactName.charAt(starterIndex - 1) != ' ');
                                            }
                                        } else if (starterIndex < 0) {
                                            starterIndex = 0;
                                        }
                                    } else {
                                        // search phrase is already present
                                        starterIndex = item.indexList.get(item.indexList.size() - 1);
                                        if (starterIndex > 0) {
                                            int fromIndex = 0;
                                            do {
                                                fromIndex = starterIndex + 1;
                                                starterIndex = contactName.indexOf(tempName, fromIndex);
                                            } while (contactName.charAt(starterIndex - 1) != ' ');
                                        } else {
                                            starterIndex = contactName.indexOf(tempName, 1);
                                            if (contactName.charAt(starterIndex - 1) != ' ') {
                                                int fromIndex = 1;
                                                do {
                                                    fromIndex = starterIndex + 1;
                                                    starterIndex = contactName.indexOf(tempName, fromIndex);
                                                } while (contactName.charAt(starterIndex - 1) != ' ');
                                            }
                                        }
                                    }

                                    if (item.indexList == null) item.indexList = new ArrayList<>();

                                    item.indexList.add(starterIndex);

                                    // The item goes into the result group with the same index as
                                    // its source group. Indices beyond 2 all go to the fourth
                                    // group, and contains() keeps a name with several matching
                                    // words from being added twice.
                                    if (listIndex == 0) {
                                        if (!filterEveryone.contains(item)) {
                                            filterEveryone.add(item);
                                        }

                                    } else if (listIndex == 1) {
                                        if (!filterTeams.contains(item)) {
                                            filterTeams.add(item);
                                        }


                                    } else if (listIndex == 2) {
                                        if (!filterGroup3.contains(item)) {
                                            filterGroup3.add(item);
                                        }
                                    } else {
                                        if (!filterGroup4.contains(item)) {
                                            filterGroup4.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                searchText = constraint.toString().trim();
                filterResults.values = vectorsToReturn;
                // count holds the number of groups, not the number of matching items.
                filterResults.count = vectorsToReturn.size();

            } else {

                // An empty search restores the unfiltered groups, clears searchText and drops
                // every stored match position.
                searchText = "";
                filterResults.values = originalList;
                filterResults.count = originalList.size();

                for (int j = 0; j < originalList.size(); j++) {
                    for (MModel item : originalList.get(j)) {
                        item.indexList = null;
                    }
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // A null result keeps the current groups, but the list is still told to redraw.
                activeList = (Vector<Vector<MModel>>) results.values;
            }

            notifyDataSetChanged();

            if (EngageApp.getAppType() != 6) {
                if (activeList.size() > 1) {
                    lastConstraint = constraint;
                }
            }
        }
    }

    /**
     * Views of one child row, cached in the row's tag. title holds the selection checkbox, img the
     * picture, bottomImageView the presence or contact badge, and emailView the email or status
     * subtitle.
     */
    public class ViewHolder {
        public TextView name;
        public CheckBox title;
        public SimpleDraweeView img;
        public ImageView bottomImageView;
        public TextView emailView;

    }
}
