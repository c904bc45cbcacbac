/*
 * Shows one colleague's profile inside a ColleagueProfileView host: a header (photo, name, up to
 * three summary fields, custom status, follow button, gamification progress) and the detailed
 * sections, in either a recycler list or an expandable list. onCreate takes the colleague from the
 * host, and onCreateView sends one profile request. cacheModified turns the response into a
 * handler message for the host, and handleUI reads messages of that same shape and rebuilds the
 * screen. The rebuild runs buildSections, bindProfileDetails and populateAdapters in turn, sharing
 * the section vectors, the colleague and the server-version flag. The nested span and
 * movement-method classes make the rounded colleague chips in the header respond to taps.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NonScrollExpandableListView;
import com.ms.engage.widget.ProgressBarAnimation;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Used only as a child of a ColleagueProfileView activity, because getProfileView casts the host
 * activity to that type.
 */
public class ColleagueInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Log and lookup tag naming this fragment.
     */
    public static String TAG = "ColleagueInfoFragment";

    private NonScrollExpandableListView expandableList;
    private ColleagueInfoExpandableListAdapter expandableAdapter;
    /**
     * Parallel to sectionTitles: entry i of each holds the value vector and title vector of the
     * same profile group. buildSections fills both in the order of colleagueInfoGroupsVector.
     * Group keys it does not recognise add nothing, so the indices match the groups only when
     * every key is known.
     */
    private final Vector<Vector<KeyValue>> sectionValues = new Vector<>();
    /**
     * Kept final so the expandable adapter can keep reading these same two Vector instances after
     * they are cleared and refilled.
     */
    private final Vector<Vector<KeyValue>> sectionTitles = new Vector<>();

    private RelativeLayout rootLayout;
    private ColleagueProfileView profileView;
    /**
     * Taken from the host in onCreate. It is replaced by the host's copy after a successful
     * profile response, so it may point to a different object than at creation.
     */
    private EngageUser colleague = null;
    private boolean isFromLink;
    /**
     * Set in onCreate and cleared once the request goes out in onCreateView, or when a response
     * arrives. This keeps a recreated view from sending the request a second time.
     */
    private boolean isRequestPending;
    /**
     * Toggled only by setEditMode. Adapters get edit mode only when the colleague is also the
     * signed-in user.
     */
    private boolean isEditMode;
    /**
     * Set in bindProfileDetails by a case-insensitive id match. bindHeader, updateStatus,
     * updateFollowIcon and onClick read whatever value was set last.
     */
    boolean isSelfProfile;

    ColleagueInfoRecyclerAdapterCard cardAdapter;
    EmptyRecyclerView recyclerView;
    ColleagueInfoRecyclerAdapter recyclerAdapter;
    /**
     * Overwritten from Utility.isServerVersionLatest in onCreateView before any binding. It picks
     * the header style, the request version and the list adapter.
     */
    boolean isServerVersionLatest = true;
    /**
     * Set when the profile-edit screen returns (request 1515). The next bindProfileDetails then
     * rebuilds the displayed name from first_name and last_name and clears the flag.
     */
    boolean isNameUpdatePending = false;

    /**
     * Shows the detailed sections in one of three ways. Servers at 12.4 or later get a recycler
     * with either the card adapter (latest server) or the plain adapter, both built from
     * fullProfile. Older servers get the expandable list built from the section vectors. Whichever
     * list is used is made visible and the other is hidden, so this can be called again to switch
     * modes, for example from setEditMode.
     */
    private void populateAdapters() {

        // Versions are compared part by part as numbers, so "> -1" means the stored version is at
        // or after 12.4. The default "0.0" is before it and selects the expandable list.
        if (Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(profileView).getString("mangoapps_current_version", "0.0"), "12.4") > -1) {

            if (isServerVersionLatest) {
                // The card adapter gets its own ArrayList holding the fullProfile entries, while
                // the plain adapter below is given colleague.fullProfile itself.
                ArrayList<ProfileData> data = new ArrayList<>(colleague.fullProfile);
                if (cardAdapter == null) {
                    cardAdapter = new ColleagueInfoRecyclerAdapterCard(data, getProfileView(), colleague, colleague.id.equals(Utility.getFelixID(getContext())) && isEditMode, this);
                } else {
                    cardAdapter.setInEditMode(colleague.id.equals(Utility.getFelixID(getContext())) && isEditMode);
                    cardAdapter = new ColleagueInfoRecyclerAdapterCard(data, getProfileView(), colleague, colleague.id.equals(Utility.getFelixID(getContext())) && isEditMode, this);
                }
                // Setting the adapter on every call makes the recycler drop the previous adapter
                // and redraw with the current edit-mode flag.
                recyclerView.setAdapter(cardAdapter);
            } else {
                if (recyclerAdapter == null) {
                    recyclerAdapter = new ColleagueInfoRecyclerAdapter(colleague.fullProfile, getProfileView(), colleague.id.equals(Utility.getFelixID(getContext())) && isEditMode);
                } else {
                    recyclerAdapter.setInEditMode(colleague.id.equals(Utility.getFelixID(getContext())) && isEditMode);
                    recyclerAdapter = new ColleagueInfoRecyclerAdapter(colleague.fullProfile, getProfileView(), colleague.id.equals(Utility.getFelixID(getContext())) && isEditMode);
                }
                recyclerView.setAdapter(recyclerAdapter);
            }
            recyclerView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        } else {
            if (expandableAdapter == null) {
                // The first call creates and attaches the adapter; later calls reuse it, swap the
                // data and attach it to a recreated list.
                expandableAdapter = new ColleagueInfoExpandableListAdapter(getProfileView(), profileView, sectionValues, colleague.colleagueInfoGroupsVector, sectionTitles);
                expandableList.setAdapter(expandableAdapter);
            } else {
                expandableAdapter.setDataList(sectionValues, colleague.colleagueInfoGroupsVector, sectionTitles);
                expandableAdapter.notifyDataSetChanged();
                // The adapter is attached again only when the list currently holds some other
                // adapter; otherwise notifyDataSetChanged is enough.
                if (expandableList.getExpandableListAdapter() != expandableAdapter)
                    expandableList.setAdapter(expandableAdapter);
            }
            // Opens every group so all sections appear open. The loop uses the group count, not
            // the size of sectionValues.
            for (int i = 0; i < colleague.colleagueInfoGroupsVector.size(); i++)
                expandableList.expandGroup(i);
            expandableList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Caches the host activity on first use. A host of any other type throws ClassCastException,
     * and while the fragment is detached getActivity returns null, so null can be cached and
     * returned.
     */
    private ColleagueProfileView getProfileView() {
        if (profileView == null) {
            profileView = (ColleagueProfileView) getActivity();
        }
        return profileView;
    }

    /**
     * White on the latest server layout, black otherwise, unless the colleague has a banner colour
     * longer than 3 characters in a format Color.parseColor accepts; any other format keeps the
     * default.
     */
    private int getBannerColor() {
        int profileBannerColor = getResources().getColor(R.color.white);
        if (!isServerVersionLatest)
            profileBannerColor = getResources().getColor(R.color.black);
        if (colleague != null) {
            String bannerColor = colleague.bannerColor;
            if (bannerColor != null && !bannerColor.isEmpty() && colleague.bannerColor.length() > 3) {
                try {
                    // Strings that pass the length check can still fail to parse. For example
                    // "#12345" has 6 characters but is not a valid colour, so parseColor throws
                    // and the default is kept.
                    profileBannerColor = Color.parseColor(colleague.bannerColor);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return profileBannerColor;
    }

    /**
     * Turns the ordered group list into the two parallel vectors the expandable adapter reads. It
     * adds references to the colleague's own vectors rather than copies, so later changes to those
     * vectors show up in the list.
     */
    private void buildSections() {
        // Cleared first because this runs again after each response and refresh; without this the
        // sections would be appended twice.
        sectionValues.clear();
        sectionTitles.clear();

        for (int i = 0; i < colleague.colleagueInfoGroupsVector.size(); i++) {

            if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_OVERVIEW)) {
                sectionValues.add(colleague.overviewVector);
                sectionTitles.add(colleague.titleOverviewVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
                sectionValues.add(colleague.contactDetailsVector);
                sectionTitles.add(colleague.titleContactDetailsVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)) {
                sectionValues.add(colleague.additionalInfoVector);
                sectionTitles.add(colleague.titleAdditionalInfoVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)) {
                sectionValues.add(colleague.profBioVector);
                sectionTitles.add(colleague.titleProfBioVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_ABOUT_ME)) {
                sectionValues.add(colleague.aboutMeVector);
                sectionTitles.add(colleague.titleAboutMeVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_EXPERIENCE)) {
                sectionValues.add(colleague.experienceVector);
                sectionTitles.add(colleague.titleExperienceVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_EDUCATION)) {
                sectionValues.add(colleague.educationVector);
                sectionTitles.add(colleague.titleEducationVector);
            } else if (colleague.colleagueInfoGroupsVector.get(i).getKey().equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {
                sectionValues.add(colleague.personalDetailsVector);
                sectionTitles.add(colleague.titlePersonalDetailsVector);
            }

        }
    }

    /**
     * Binds the parts of the header that can change without a new profile response: name, photo
     * and presence icon. onResume and updateUIonPush call it on its own. It reads isSelfProfile,
     * so it relies on bindProfileDetails having set that earlier.
     */
    private void bindHeader() {

        final SimpleDraweeView imgProfile = (SimpleDraweeView) rootLayout.findViewById(R.id.profile_img);
        final TextView name = rootLayout.findViewById(R.id.name);

        name.setText(colleague.name);

        imgProfile.setVisibility(View.VISIBLE);

        // When the configured shape is circular, the existing rounding settings are switched to a
        // circle. If the hierarchy has no rounding settings, the photo is left as it is.
        int shape = Utility.getPhotoShape(getProfileView());
        // 2 = circular photo shape
        if (shape == 2) {
            RoundingParams roundingParams = imgProfile.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                imgProfile.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        // Zero means no colour has been assigned yet. The chosen colour is stored on the
        // colleague, so the placeholder keeps the same colour across rebinds.
        if (colleague.bgColor == 0)
            colleague.bgColor = UiUtility.getNextColor();

        // The placeholder is drawn from the user's name at 110dp and stays visible when the URI
        // below is empty or fails to load.
        imgProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(getProfileView(), colleague, UiUtility.dpToPx(getProfileView(), 110)));

        Uri uri = Uri.EMPTY;

        // A default photo or a missing URL leaves Uri.EMPTY, so only the placeholder shows. Spaces
        // are encoded before parsing, e.g. "my pic.png" becomes "my%20pic.png".
        if (!colleague.hasDefaultPhoto && colleague.imageUrl != null) {
            uri = Uri.parse(colleague.imageUrl.replaceAll(" ", "%20"));
        }

        imgProfile.setImageURI(uri);

        ImageView status_imageview = rootLayout.findViewById(R.id.presence_bottom_imageview);
        PulsePreferencesUtility.INSTANCE.get(profileView).getString("self_presence", "Offline");
        // The self-profile controls need both a self match and a SelfProfileView host. A self
        // profile opened in the plain host falls through to the else branch.
        if (isSelfProfile && getProfileView() instanceof SelfProfileView) {

            if (AppManager.isMangoChat) {
                status_imageview.setVisibility(View.VISIBLE);
            } else {
                status_imageview.setVisibility(View.GONE);
            }
            status_imageview.setImageResource(UiUtility.getPresenceStatusIcon(colleague));

            // The overlay is tinted white and then shown or hidden by the can_upload_photo
            // preference, which defaults to true.
            ImageView overlay_imageview = rootLayout.findViewById(R.id.profile_image1);
            overlay_imageview.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
            overlay_imageview.setVisibility(View.VISIBLE);
            if (PulsePreferencesUtility.INSTANCE.get(profileView).getBoolean("can_upload_photo", true)) {
                overlay_imageview.setVisibility(View.VISIBLE);
            } else {
                overlay_imageview.setVisibility(View.GONE);
            }

        } else {
            // Another user's presence shows only when Utility.canShowPresence allows it and chat
            // is enabled.
            if (Utility.canShowPresence(colleague) && AppManager.isMangoChat) {
                status_imageview.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
                status_imageview.setVisibility(View.VISIBLE);
            } else {
                status_imageview.setVisibility(View.GONE);
            }
            // Reached for the user's own profile only when the host is not a SelfProfileView. It
            // sets the icon but keeps the visibility chosen just above.
            if (Utility.getFelixID(getProfileView()).equalsIgnoreCase(colleague.id)) {
                status_imageview.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
            }

        }

    }

    /**
     * Swaps only the header photo to the given URL and leaves the rest of the header as it is. It
     * must be called after onCreateView, because it reads rootLayout.
     */
    public void updateImageURL(String imageURL) {
        final SimpleDraweeView imgProfile = (SimpleDraweeView) rootLayout.findViewById(R.id.profile_img);
        imgProfile.setImageURI(imageURL);
    }

    /**
     * Rebuilds the whole header from the colleague. On the latest server this means banner image
     * and colour, name, up to three summary fields, a name refresh after an edit, status and
     * follow button. Then it switches between the banner and the gamification progress block.
     * handleUI, refreshColleagueInfo and onCreateView call it whenever colleague data changes.
     */
    private void bindProfileDetails() {
        String bannerImgUrl = null;

        // Must be set before bindHeader runs on the next line, because bindHeader reads it to
        // choose the self-profile controls.
        isSelfProfile = Utility.getFelixID(getProfileView()).equalsIgnoreCase(colleague.id);
        bindHeader();

        // Same default as getBannerColor: white on the latest server, black otherwise. The banner
        // colour may replace it further down.
        int profileBannerColor = getResources().getColor(R.color.white);
        if (!isServerVersionLatest) {
            profileBannerColor = getResources().getColor(R.color.black);
        }
        final TextView name = (TextView) rootLayout.findViewById(R.id.name);
        name.setTextColor(profileBannerColor);
        final LinearLayout linearLayout = (LinearLayout) rootLayout.findViewById(R.id.first3Field);
        // Cleared first so rebinding replaces the summary fields instead of adding more rows each
        // time.
        linearLayout.removeAllViews();

        String firstName = null;
        String lastName = null;

        if (colleague != null) {
            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(rootLayout.findViewById(R.id.profileLayout));
            if (isServerVersionLatest) {
                // A boolean resource replaces the theme background with a fixed colour for that
                // build.
                if (profileView.getResources().getBoolean(R.bool.isYMCAApp)) {
                    rootLayout.findViewById(R.id.profileLayout).setBackgroundResource(R.color.sliding_menu_list_item_bg_default);
                }
                String bannerUrl = colleague.bannerUrl;
                if (bannerUrl != null && !bannerUrl.isEmpty()) {
                    bannerImgUrl = bannerUrl;
                    ((SimpleDraweeView) rootLayout.findViewById(R.id.layoutBanner)).setImageURI(bannerImgUrl);
                }

                String bannerColor = colleague.bannerColor;
                // Same rule as getBannerColor, but any exception keeps the default colour. That
                // colour then goes to the name, the divider and every summary field.
                if (bannerColor != null && !bannerColor.isEmpty() && colleague.bannerColor.length() > 3) {
                    try {
                        profileBannerColor = Color.parseColor(colleague.bannerColor);
                    } catch (Exception ignored) {
                    }
                }
                name.setTextColor(profileBannerColor);
                rootLayout.findViewById(R.id.collDevider).setBackgroundColor(profileBannerColor);

                String nameStr = colleague.name;
                if (nameStr != null) {

                    name.setText(nameStr);
                }


                // Only the "other" list of the first fullProfile entry supplies header fields.
                // Experience, address, education, the two name keys and signature are skipped for
                // display.
                if (colleague.fullProfile != null && !colleague.fullProfile.isEmpty()) {
                    ArrayList<KeyValue> entry = colleague.fullProfile.get(0).other;
                    for (KeyValue key_value : entry) {
                        if (!key_value.isExperiance && !key_value.isAddress && !key_value.isEducation
                                && !key_value.key.equalsIgnoreCase("first_name")
                                && !key_value.key.equalsIgnoreCase("last_name")
                                && !key_value.key.equalsIgnoreCase("signature")) {

                            String value = key_value.value;
                            // A non-empty single value makes one row. Otherwise the entry is shown
                            // as a list when it has list values.
                            if (value != null && !value.isEmpty()) {
                                boolean addedView = true;
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.user_fields, null, false);
                                TextView field = (TextView) view.findViewById(R.id.field);
                                field.setMovementMethod(LinkMovementMethod.getInstance());
                                field.setLinksClickable(true);
                                field.setText(Utility.linkifyHtml(key_value.value, Linkify.ALL));
                                field.setTextColor(profileBannerColor);
                                field.setLinkTextColor(profileBannerColor);

                                TextAwesome icon = (TextAwesome) view.findViewById(R.id.fieldIcon);
                                icon.setTextColor(profileBannerColor);
                                view.findViewById(R.id.fieldIcon).setVisibility(View.VISIBLE);

                                if (key_value.key.equalsIgnoreCase("email_id")) {
                                    ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_envelope));
                                } else if (key_value.key.equalsIgnoreCase("title")) {
                                    ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_briefcase));
                                } else if (key_value.key.equalsIgnoreCase("location") || key_value.key.equalsIgnoreCase("office_location")) {
                                    ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_map_marker_alt));
                                } else if (key_value.key.equalsIgnoreCase("reportees")) {
                                    // A reportee count of "0" drops the row. Any other count shows
                                    // as "label: <b>count</b>" with a users icon.
                                    if (!key_value.value.equals("0"))
                                        ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_users));
                                    else
                                        addedView = false;
                                    field.setText(Utility.linkifyHtml(key_value.label + ": <b>" + key_value.value + "</b>", Linkify.ALL));
                                } else if (key_value.key.equalsIgnoreCase("user_custom_status")) {
                                    view.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
                                    if (key_value.value.isEmpty())
                                        addedView = false;
                                    else field.setText(key_value.value);
                                } else if (key_value.key.equalsIgnoreCase("manager") && key_value.man_id != null && !key_value.man_id.isEmpty()) {
                                    view.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
                                    // The clickable part starts after "label: " and runs to the
                                    // end, so only the value is tappable. With label "Manager" and
                                    // value "AB", the text is "Manager: AB" and the span covers
                                    // offsets 9 to 11. This assumes the label renders with the
                                    // same number of characters after HTML conversion.
                                    SpannableStringBuilder str = new SpannableStringBuilder(KUtility.INSTANCE.fromHtml(key_value.label + ": <b>" + key_value.value + "</b>"));
                                    str.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            widget.invalidate();
                                            // Opens the manager's profile in a new
                                            // ColleagueProfileView, marked as reached from a link.
                                            // The host's isActivityPerformed flag is set before
                                            // starting it.
                                            Intent intent = new Intent(profileView, ColleagueProfileView.class);
                                            intent.putExtra("felixId", key_value.man_id);
                                            intent.putExtra("FROM_LINK", true);
                                            profileView.isActivityPerformed = true;
                                            profileView.startActivity(intent);

                                        }
                                    }, (key_value.label + ": ").length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    field.setText(str);
                                } else {
                                    view.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
                                    if (key_value.type != null && key_value.type.equals("date")) {
                                        // A value of "0" skips formatting, so the row keeps the
                                        // raw text set at the top of this block.
                                        if (!key_value.value.equals("0")) {
                                            // seconds to milliseconds
                                            if ((key_value.value.startsWith("-") && key_value.value.length() <= 11) || key_value.value.length() <= 10) {
                                                // Short values are treated as seconds and turned
                                                // into milliseconds. For example "86400" (5
                                                // characters) becomes "86400000", and a negative
                                                // value of up to 11 characters including the sign is
                                                // treated the same way. A 13-digit millisecond value
                                                // is left unchanged.
                                                key_value.value += "000";
                                            }
                                            long updateDate;
                                            try {
                                                updateDate = Long.parseLong(key_value.value);

                                                String date_time = TimeUtility.formatTimeOfByUserDateYear(updateDate);

                                                // Entries flagged not to show the year use the
                                                // format without a year.
                                                if (!key_value.isShowYear)
                                                    date_time = TimeUtility.formatTimeOfByUserDateWithoutYear(updateDate);
                                                field.setText(KUtility.INSTANCE.fromHtml(key_value.label + ": <b>" + date_time + "</b>"));

                                            } catch (Exception ignored) {
                                            }
                                        }
                                    } else {
                                        field.setMovementMethod(LinkMovementMethod.getInstance());
                                        field.setLinksClickable(true);
                                        field.setLinkTextColor(profileBannerColor);
                                        field.setText(Utility.linkifyHtml(key_value.label + ":<b> " + key_value.value + "</b>", Linkify.ALL));
                                        if (key_value.key.equalsIgnoreCase("work_landline") || key_value.key.equalsIgnoreCase("work_mobile") || key_value.key.equalsIgnoreCase("work_fax")) {
                                            // The three work phone keys also get tel: links from
                                            // the app's phone pattern, on top of the links
                                            // linkifyHtml found.
                                            Linkify.addLinks(field, Utility.getPhoneNumberPattern(), "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                                        }
                                    }
                                }
                                // False only for a "0" reportee count or an empty custom status;
                                // every other branch adds its row.
                                if (addedView)
                                    linearLayout.addView(view);

                            } else if (key_value.isValueList && !key_value.valueList.isEmpty()) {
                                View view;
                                TextView field;
                                String text;
                                // User type-ahead lists become rounded chips. Taps go through
                                // ClickableMovementMethod, which looks for CustomSpan instead of
                                // ClickableSpan.
                                if (key_value.type.equalsIgnoreCase("user_typeahead")) {
                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    view = LayoutInflater.from(getContext()).inflate(R.layout.user_fields, null, false);
                                    field = (TextView) view.findViewById(R.id.field);
                                    field.setMovementMethod(ClickableMovementMethod.getInstance());
                                    RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(getContext())
                                            .setTextPadding(5.0f).setTextAlignment(0).setPartsSpacing(20.0f);
                                    for (final KeyValue listItem : key_value.valueList) {
                                        // "~~" markers are removed from the shown text, so a value
                                        // like "~~AB~~" appears as "AB".
                                        String replacedValue = listItem.value.replace("~~", "");
                                        SpannableString valueText = new SpannableString(replacedValue);
                                        int bgColor = profileBannerColor;
                                        // Only entries with a key, which is used as the colleague
                                        // id, get the theme colour and open a profile when tapped.
                                        // Entries without a key keep the banner colour and ignore
                                        // taps.
                                        if (listItem.key != null && !listItem.key.isEmpty())
                                            bgColor = getResources().getColor(R.color.theme_color);

                                        valueText.setSpan(new ClickableRoundedBackgroundSpan(bgColor) {

                                            @Override
                                            public void onClick(@NonNull View widget) {
                                                super.onClick(widget);
                                                widget.invalidate();
                                                Intent intent = new Intent(profileView, ColleagueProfileView.class);
                                                if (listItem.key != null && !listItem.key.isEmpty()) {
                                                    intent.putExtra("felixId", listItem.key);
                                                    intent.putExtra("FROM_LINK", true);
                                                    profileView.isActivityPerformed = true;
                                                    profileView.startActivity(intent);
                                                }
                                            }
                                        }, 0, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.addTextPart(valueText);
                                    }
                                    field.setMovementMethod(ClickableMovementMethod.getInstance());
                                    field.setLinksClickable(true);
                                    field.setLinkTextColor(profileBannerColor);

                                    field.setText(builder.build());
                                    linearLayout.addView(view);
                                } else if (key_value.key.equalsIgnoreCase("social_media_handles")) {
                                    continue;
                                } else {
                                    view = LayoutInflater.from(getContext()).inflate(R.layout.user_fields, null, false);
                                    field = (TextView) view.findViewById(R.id.field);
                                    field.setTextColor(profileBannerColor);
                                    field.setLinkTextColor(profileBannerColor);
                                    field.setMovementMethod(LinkMovementMethod.getInstance());
                                    field.setLinksClickable(true);
                                    ArrayList<String> arrayList = new ArrayList<>();
                                    for (KeyValue key_values : key_value.valueList) {
                                        arrayList.add(key_values.value);
                                    }
                                    // Values are joined by a comma without a space, so "A" and "B"
                                    // appear as "A,B" after the label.
                                    text = TextUtils.join(",", arrayList);
                                    text = KUtility.INSTANCE.fromHtml(key_value.label + ": <b>" + text) + "</b>";
                                    field.setText(Utility.linkifyHtml(text, Linkify.ALL));
                                    linearLayout.addView(view);
                                }
                            }
                        } else if (key_value.key.equalsIgnoreCase("first_name")) {
                            firstName = key_value.value;
                        } else if (key_value.key.equalsIgnoreCase("last_name")) {
                            lastName = key_value.value;
                        }

                        // only the first three fields are shown in the header
                        if (linearLayout.getChildCount() == 3)
                            break;
                    }
                }
                // Runs only after returning from the edit screen, on the user's own profile, and
                // when both name parts were seen before the three-row cut-off. First name "A" and
                // last name "B" give "A B", which is stored on the colleague, on the global user
                // and in the header.
                if (isSelfProfile && isNameUpdatePending && firstName != null && lastName != null) {
                    String updatedName = firstName + " " + lastName;
                    colleague.name = updatedName;
                    Engage.myUser.name = updatedName;
                    name.setText(updatedName);
                    isNameUpdatePending = false;
                }
            }
        }

        // The status and follow rows are rebound on every call. Passing false only redraws the
        // follow button and does not toggle following.
        updateStatus();
        updateFollowIcon(false);

        // Exactly one of the banner and the progress block is touched by the final setVisibility.
        // Older server with gamification: banner hidden, progress shown. Older server without it:
        // progress hidden. Latest server: banner shown and gamification hidden.
        View view;
        boolean visible = false;
        if (!isServerVersionLatest) {
            if (AppManager.isGamification && !Engage.isGuestUser) {
                String levelLabel = getString(R.string.str_level) + " " + colleague.currentLevel;

                String scoreLabel = colleague.currentPoints + "/" + colleague.pointsToClearNextLevel + " ";
                String totalPointsLabel = getString(R.string.lbl_total_points) + " " + colleague.TotalPoints;

                ((TextView) rootLayout.findViewById(R.id.current_level)).setText(levelLabel);
                ((TextView) rootLayout.findViewById(R.id.total_score)).setText(scoreLabel);
                ((TextView) rootLayout.findViewById(R.id.total_score)).setTextColor(profileBannerColor);
                ((TextView) rootLayout.findViewById(R.id.total_points)).setText(totalPointsLabel);
                ProgressBar progressBar = (ProgressBar) rootLayout.findViewById(R.id.horizontal_progressbar);

                double divisent = 0;
                if (colleague.currentPoints != null && colleague.pointsToClearNextLevel != null && colleague.currentPoints.length() > 0 && colleague.pointsToClearNextLevel.length() > 0) {
                    double currentPoints = Integer.parseInt(colleague.currentPoints);
                    double totalPoints = Integer.parseInt(colleague.pointsToClearNextLevel);
                    if (currentPoints > totalPoints)
                        currentPoints = totalPoints;
                    // Progress is a percentage capped at 100. For example, 30 of 120 points gives
                    // 25, and 150 of 120 is capped to 120 and gives 100. On the last level the
                    // score text is hidden and the bar is forced to 100.
                    divisent = (currentPoints / totalPoints) * 100;
                    if (colleague.isLastLevel) {
                        rootLayout.findViewById(R.id.total_score).setVisibility(View.GONE);
                        divisent = 100;
                    }
                    // Zero or negative progress resets the bar without animation. So does 0 of 0
                    // points, because 0.0/0.0 is NaN and fails both comparisons. Otherwise the bar
                    // animates from its current value over 1000 ms.
                    if (divisent > 0 && divisent <= 100) {
                        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, progressBar.getProgress(), (int) divisent);
                        anim.setDuration(1000);
                        progressBar.startAnimation(anim);
                    } else {
                        progressBar.setProgress(0);
                    }
                } else {
                    ((TextView) rootLayout.findViewById(R.id.total_score)).setText("");
                }
                rootLayout.findViewById(R.id.profileLayout).setBackgroundColor(getResources().getColor(R.color.feed_list_bg));
                rootLayout.findViewById(R.id.level_layout).setVisibility(View.VISIBLE);
                // Expects the progress drawable to be a layer list with a clip layer for
                // android.R.id.progress. That layer is tinted with the theme colour.
                LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
                ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
                clipDrawable.setColorFilter(ContextCompat.getColor(getProfileView(), R.color.theme_color), android.graphics.PorterDuff.Mode.SRC_IN);
                rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
                view = rootLayout.findViewById(R.id.layoutBanner);
            } else {
                rootLayout.findViewById(R.id.level_layout).setVisibility(View.GONE);
                view = rootLayout.findViewById(R.id.progressbar_layout);
            }
        } else {
            rootLayout.findViewById(R.id.level_layout).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
            view = rootLayout.findViewById(R.id.layoutBanner);
            visible = true;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);

        rootLayout.findViewById(R.id.profile_img).setOnClickListener(this);
    }

    /**
     * Shows or hides the custom-status row and colours it like the banner, except black on older
     * servers. Only the user's own status is tappable; onClick then opens the status list.
     */
    public void updateStatus() {

        int profileBannerColor = getBannerColor();
        if (!isServerVersionLatest)
            profileBannerColor = getResources().getColor(R.color.black);
        final TextView tStatus = (TextView) rootLayout.findViewById(R.id.status);
        final TextView tStatusIcon = (TextView) rootLayout.findViewById(R.id.statusIcon);
        tStatus.setTextColor(profileBannerColor);
        tStatus.setHintTextColor(profileBannerColor);
        tStatusIcon.setTextColor(profileBannerColor);
        // App type 7 and servers matching isServerVersion13_2 hide the status text, its icon and
        // the divider.
        if ((EngageApp.getAppType() == 7 || Utility.isServerVersion13_2(getProfileView()))) {
            tStatusIcon.setVisibility(View.GONE);
            tStatus.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.collDevider).setVisibility(View.GONE);
        } else {
            tStatus.setVisibility(View.VISIBLE);
            tStatus.setText(colleague.customStatus);

            if (isSelfProfile) {
                tStatusIcon.setVisibility(View.VISIBLE);
                tStatus.setOnClickListener(this);
            } else {
                // Other users' profiles clear the hint, so an empty status leaves no text.
                tStatus.setHint("");
                tStatusIcon.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Refreshes only the status and the header photo and presence, without rebuilding sections or
     * summary fields.
     */
    public void updateUIonPush() {

        updateStatus();

        bindHeader();

    }

    /**
     * Draws the follow button and, when isIconClicked is true, first asks the host to toggle
     * following. The label is then read from IAmFollowing after that call. The button is hidden
     * for the user's own profile, for a guest viewer, and for a colleague whose userType is null
     * or "G".
     */
    public void updateFollowIcon(boolean isIconClicked) {
        final int profileBannerColor = getBannerColor();
        final TextView followIcon = (TextView) rootLayout.findViewById(R.id.followIcon);
        if (!(isSelfProfile) && !Engage.isGuestUser && colleague.userType != null && !(colleague.userType.equalsIgnoreCase("G"))) {
            followIcon.setOnClickListener(this);
            if (isIconClicked)
                getProfileView().handleFollowUnfollow();
            // "Y" means already following: the button offers unfollow in the theme colour on a
            // white background. Any other value offers follow in the banner colour with an
            // outline.
            if (colleague.IAmFollowing != null && colleague.IAmFollowing.equals("Y")) {
                followIcon.setText(getString(R.string.un_follow_txt));
                followIcon.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(getContext()));
                followIcon.setBackground(getResources().getDrawable(R.drawable.white_rect_border_less));
            } else {
                followIcon.setText(getString(R.string.follow_txt));
                followIcon.setTextColor(profileBannerColor);
                followIcon.setBackground(getResources().getDrawable(R.drawable.white_outline_bg));
            }

        } else {
            followIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Turns a profile response into a host handler message and returns the response unchanged.
     * Only request types 111, 426, 474 and 437 post a result message, with what 1, arg1 the type,
     * and arg2 either 2 for success or 3 for error. Errors with text also post what -1 carrying
     * the text, and responses already marked handled are skipped.
     */
    public MResponse cacheModified(MTransaction tran, MResponse resp) {
        if (resp.isHandled) return resp;
        Message msg = null;
        if (resp.isError) {
            int reqType = tran.requestType;
            // A "Not Specified" error code drops the error text, so only the failure message below
            // is posted and no text message follows.
            if (resp.code != null && resp.code.trim().length() > 0 && resp.code.equalsIgnoreCase("Not Specified"))
                resp.errorString = null;
            if (reqType == 111 || reqType == 426 || reqType == 474 || reqType == 437) {
                isRequestPending = false;
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                msg = getProfileView().mHandler.obtainMessage(1, reqType, 3);
                getProfileView().mHandler.sendMessage(msg);
            }
            if (resp.errorString != null && resp.errorString.trim().length() > 0) {
                msg = getProfileView().mHandler.obtainMessage(-1, 0, 0, resp.errorString);
                getProfileView().mHandler.sendMessage(msg);
            }
        } else {
            int reqType = tran.requestType;
            if (reqType == 111 || reqType == 426 || reqType == 474 || reqType == 437) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) tran.extraInfo;
                // When the request was made from a link, the host's colleague object replaces this
                // fragment's copy before the success message is posted.
                if (hashMap.get("isFromLink") != null && (Boolean) hashMap.get("isFromLink")) {
                    if (getProfileView() != null)
                        colleague = getProfileView().colleague;
                }
                isRequestPending = false;

                if (getProfileView() == null)
                    return resp;
                msg = getProfileView().mHandler.obtainMessage(1, reqType, 2);
            } else
                return resp;

            getProfileView().mHandler.sendMessage(msg);
        }
        return resp;
    }

    /**
     * Handles the messages posted by cacheModified. Only what 1 with one of the four request types
     * is acted on. Success rebuilds sections, header and adapters; failure shows the list again
     * with sections rebuilt from the data already held.
     */
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (!(msg.arg1 == 111 || msg.arg1 == 426 || msg.arg1 == 474 || msg.arg1 == 437))
                return;
            if (msg.arg2 == 2) {
                colleague = profileView.colleague;
                if (colleague != null) {
                    rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                    expandableList.setVisibility(View.VISIBLE);
                    // Sections are built before populateAdapters so the expandable adapter reads
                    // fresh vectors. bindProfileDetails runs before the isSelfProfile check below
                    // because it sets that flag.
                    buildSections();
                    bindProfileDetails();
                    populateAdapters();

                    getProfileView().updateColleagueHeaderDetails();
                    if (isSelfProfile) {
                        // On the user's own profile, the photo URL from the new response is passed
                        // on through KUtility.
                        KUtility.INSTANCE.updatedSelfProfileImageUrl(requireContext(), colleague.imageUrl);
                    }
                }

            } else if (msg.arg2 == 3) {
                if (colleague != null) {
                    // On failure the loader is hidden and sections are rebuilt, but
                    // populateAdapters is not called here, so the lists keep their current
                    // adapters.
                    rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                    expandableList.setVisibility(View.VISIBLE);
                    buildSections();
                }
            }

        }
    }

    /**
     * Redraws the whole profile from the current colleague without a new request. onActivityResult
     * calls it after a profile edit.
     */
    public void refreshColleagueInfo() {
        rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
        expandableList.setVisibility(View.VISIBLE);
        bindProfileDetails();
        buildSections();
        populateAdapters();
    }

    /**
     * Flips edit mode, redraws the lists and returns the new state. Edit mode reaches the adapters
     * only when the colleague is the signed-in user and the server is 12.4 or later.
     */
    public boolean setEditMode() {
        isEditMode = !isEditMode;
        populateAdapters();
        return isEditMode;
    }

    public void showPicProgressBar(boolean val) {
        rootLayout.findViewById(R.id.pic_progress_bar).setVisibility(val ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the colleague and link flag from the host, so the host must already hold them when the
     * fragment is created. isRequestPending is set so that the first onCreateView sends the
     * profile request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileView = getProfileView();
        colleague = profileView.colleague;
        isFromLink = profileView.isFromLink;
        isRequestPending = true;
        sectionValues.clear();
        sectionTitles.clear();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the card adapter makes a later populateAdapters on this instance build a new
        // one.
        cardAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds only the header when a view exists, so photo and presence changes made while
        // away are shown.
        if (getView() != null) {
            if (colleague != null) {
                bindHeader();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.colleague_info_layout, container, false);
        expandableList = (NonScrollExpandableListView) rootLayout.findViewById(R.id.expandable_list);
        recyclerView = rootLayout.findViewById(R.id.expandable_list_recycler);
        recyclerView.setVisibility(View.GONE);
        UiUtility.setRecyclerDecoration(recyclerView, -1, getProfileView(), null);
        ViewCompat.setNestedScrollingEnabled(expandableList, true);
        // Must be read before any binding below, since every bind and populate method branches on
        // it.
        isServerVersionLatest = Utility.isServerVersionLatest(getProfileView());

        if (colleague != null) {
            // Cached details are drawn at once, with sections built before the adapters. Without
            // them a themed loader shows and the list stays hidden until handleUI runs.
            if (colleague.isDetailsAvailable) {
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                expandableList.setVisibility(View.VISIBLE);
                buildSections();
                populateAdapters();
                bindProfileDetails();
            } else {
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                ((ProgressBar) rootLayout.findViewById(R.id.progress_loader)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getProfileView(), R.color.theme_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                expandableList.setVisibility(View.GONE);
            }
            // Sends the profile request at most once per fragment instance, marks it as sent on
            // the colleague, and uses the V2 request on the latest server. Nothing is sent when
            // there is no colleague.
            if (isRequestPending) {
                isRequestPending = false;
                colleague.officeCardRequestSent = 1;
                if (!isServerVersionLatest)
                    RequestUtility.sendOfficeCardRequest(getProfileView(), colleague.id, isFromLink, true, Cache.responseHandler, getProfileView());
                else
                    RequestUtility.sendOfficeCardRequestNewV2(getProfileView(), colleague.id, isFromLink, true, Cache.responseHandler, getProfileView());
            }
        }
        return rootLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1515 with a live view triggers a name update and a full refresh. Any other
        // request code, for any result code, only refreshes the status row.
        if (requestCode == 1515 && getView() != null) {
            isNameUpdatePending = true;
            refreshColleagueInfo();
        } else {
            updateStatus();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The status list is started from the host with request code 300, so the host's
        // onActivityResult receives the result first.
        if (id == R.id.status || id == R.id.statusIcon) {
            getProfileView().markActivityAsPerformed();
            Intent intent = new Intent(getProfileView(), CustomStatusListScreen.class);
            getProfileView().startActivityForResult(intent, 300);
        } else if (id == R.id.followIcon) {
            updateFollowIcon(true);
        } else if (id == R.id.profile_img) {
            // The user's own profile, or no colleague, leads to the photo-change dialog when
            // images are allowed and the host permits uploads. Any other colleague's photo opens a
            // full-screen dialog that closes on an outside tap.
            if (colleague == null || isSelfProfile) {
                //changing image, show Send Image menu
                boolean canUploadImage = Utility.canShowImage(getProfileView());
                if (!canUploadImage) {

                    UiUtility.showAlertDialog(getProfileView(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));

                } else {
                    if (getProfileView().canUploadPhoto)
                        ((SelfProfileView) getProfileView()).subMenuDialog = UiUtility.showTakePhotoLibraryDialog(getProfileView());
                }
            } else {
                //show image in full screen
                Dialog profilePicDia = UiUtility.getProfilePicDialog(profileView, colleague);
                profilePicDia.setCanceledOnTouchOutside(true);
                profilePicDia.show();
            }


        } else if (id == R.id.tweeterBtn || id == R.id.facebookBtn || id == R.id.snapBtn || id == R.id.instagramBtn) {
            // Each social button carries its URL in its tag. guessUrl adds a scheme when one is
            // missing, and any failure to start a viewer, such as no app to handle it, is printed
            // and ignored.
            String url = (String) v.getTag();
            url = url.trim();
            final String href = URLUtil.guessUrl(url);
            Log.d("showCustomTab: ", href);
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                getProfileView().isActivityPerformed = true;
                getProfileView().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A foreground-colour span with its own onClick. ClickableMovementMethod looks for this type,
     * so the chips can react to taps without being ClickableSpans.
     */
    public abstract class CustomSpan extends ForegroundColorSpan {

        public CustomSpan(int color) {
            super(color);
        }

        public CustomSpan(Parcel src) {
            super(src);
        }

        public abstract void onClick(View view);
    }

    /**
     * Colours the text with the given colour and does nothing when tapped. The chips in
     * bindProfileDetails use anonymous subclasses that override onClick to open a profile.
     */
    public class ClickableRoundedBackgroundSpan extends ColleagueInfoFragment.CustomSpan {

        public ClickableRoundedBackgroundSpan(int color) {
            super(color);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Sends taps to CustomSpan instances in a TextView. A single shared instance is created lazily
     * on first use.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {

        private static ClickableMovementMethod instance;

        public static ClickableMovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only down and up events are examined. Moves and cancels return false without
            // changing the selection.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to text-layout coordinates by removing padding and
                // adding scroll. It then finds the line at y and the character offset at x in that
                // line.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // When several CustomSpans cover the offset, only the first one returned is used.
                // Down highlights its range, up calls its onClick, and both consume the event.
                ColleagueInfoFragment.CustomSpan[] clickableSpans = buffer.getSpans(off, off, ColleagueInfoFragment.CustomSpan.class);
                if (clickableSpans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        clickableSpans[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
                    }
                    return true;
                } else {
                    // A touch outside any CustomSpan clears the highlight and returns false. It
                    // does not fall back to LinkMovementMethod, so ordinary URL spans in the same
                    // text are not opened here.
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }
    }


}
