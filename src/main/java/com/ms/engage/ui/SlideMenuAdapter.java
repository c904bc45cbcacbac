package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.ArrayList;

import ms.imfusion.model.BaseGridModel;

public class SlideMenuAdapter extends BaseAdapter {
    ArrayList<BaseGridModel> items = new ArrayList<>();
    private final Activity activity;
    boolean profilePhotoLoading = false;
    SharedPreferences preferences;
    MenuDrawer menuDrawer;
    public static String selParentID = "-1";
    int indentPx;
    boolean showUnreadCounts;

    public SlideMenuAdapter(Activity activity, ArrayList<BaseGridModel> items, MenuDrawer menuDrawer) {
        this.activity = activity;
        for(BaseGridModel gridModel : items){
            this.items.add(gridModel);
            if(gridModel.hasChild)
                this.items.addAll(gridModel.childGridModels);
        }
        this.preferences = PulsePreferencesUtility.INSTANCE.get(activity);
        this.menuDrawer = menuDrawer;
        indentPx = UiUtility.dpToPx(activity,35);
        UiUtility.dpToPx(activity,5);
        if(MenuDrawer.getSelectedIndex() == -1) {
            selParentID = "-1";
        }
        this.showUnreadCounts = Utility.isServerVersion13_2(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseGridModel getItem(int index) {
        return (items != null && index < items.size()) ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return Math.max(position, 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        BaseGridModel item = getItem(position);
        if (item != null) {

            if (position == 0) {
                if (v == null
                        || v.getTag() == null
                        || !v.getTag().equals("profile")) {
                    v = activity.getLayoutInflater().inflate(R.layout.slidemenu_profile_listitem, parent, false);
                    v.setTag("profile");
                }

                ((TextView) v.findViewById(R.id.profile_menu_label)).setText(Engage.myFullName);
                v.setBackgroundResource(R.color.lhs_profile_bg_color);

                v.setContentDescription(item.name);

                if(EngageApp.getAppType() != 7 && AppManager.isMangoChat){
                    v.findViewById(R.id.presence_icon).setVisibility(View.VISIBLE);
                    Drawable chatStatusdrawable = ContextCompat.getDrawable(activity,
                            UiUtility.getUserChatStatusDrawableId(preferences.getString("self_presence", "Online"), Engage.myUser));
                    ((ImageView) v.findViewById(R.id.presence_icon)).setImageDrawable(chatStatusdrawable);
                }else {
                    v.findViewById(R.id.presence_icon).setVisibility(View.GONE);
                }

                SimpleDraweeView proPic = (SimpleDraweeView) v.findViewById(R.id.profile_menu_icon);
                proPic.setVisibility(View.VISIBLE);
                Uri uri= Uri.EMPTY;
                if (null != Engage.myUser) {

                    if (Utility.getPhotoShape(activity) == 2) {
                        GenericDraweeHierarchy hierarchy1 = proPic.getHierarchy();
                        RoundingParams roundingParams = hierarchy1.getRoundingParams();
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(true);
                            proPic.getHierarchy().setRoundingParams(roundingParams);
                        }
                    }

                    proPic.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activity, Engage.myUser));

                    if(!Engage.myUser.hasDefaultPhoto && Engage.myUser.imageUrl != null) {
                        uri = Uri.parse(Engage.myUser.imageUrl.replaceAll(" ","%20"));
                    }
                } else {
                    if(Engage.myFullName != null) {
                        proPic.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, Engage.myFullName));
                    }else {
                        proPic.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this.activity, R.drawable.dash_profile));
                    }
                }
                proPic.setImageURI(uri);

                MAThemeUtil.INSTANCE.setTextViewColor(((TextView) v.findViewById(R.id.profile_menu_label)), ContextCompat.getColor(activity, R.color.menu_label_text_color));

                v.findViewById(R.id.divider).setBackgroundColor(ContextCompat.getColor(activity,R.color.slidingmenu_list_divider));

                if (showUnreadCounts) {
                    if(!ConfigurationCache.isFormerEmployee) {
                        v.findViewById(R.id.status).setVisibility(View.VISIBLE);
                        if (Engage.customStatusModel != null)
                            ((TextView) v.findViewById(R.id.status)).setText(Engage.customStatusModel.getDisplayStatus());
                        else
                            ((TextView) v.findViewById(R.id.status)).setText(R.string.str_status_txt);
                        MAThemeUtil.INSTANCE.setTextViewColor(((TextView) v.findViewById(R.id.status)), ContextCompat.getColor(activity, R.color.menu_label_text_color));

                        if(activity.getResources().getBoolean(R.bool.isMatthewsAsiaApp))
                            v.setBackgroundResource(R.color.lhs_profile_bg_color);
                        else
                        	v.setBackgroundColor(ContextCompat.getColor(activity, R.color.sliding_menu_list_item_bg_default));

                        if (profilePhotoLoading) {
                            v.findViewById(R.id.profile_photo_progressbar).setVisibility(View.VISIBLE);
                        } else {
                            v.findViewById(R.id.profile_photo_progressbar).setVisibility(View.GONE);
                        }
                    }else {
                        ((TextView) v.findViewById(R.id.status)).setVisibility(View.GONE);
                        ((TextView) v.findViewById(R.id.profile_menu_label)).setTextColor(activity.getResources().getColor(R.color.menu_label_text_color));
                    }
                } else {
                    ((TextView) v.findViewById(R.id.status)).setVisibility(View.GONE);
                    ((TextView) v.findViewById(R.id.profile_menu_label)).setTextColor(activity.getResources().getColor(R.color.menu_label_text_color));
                }

                v.findViewById(R.id.more_action).setVisibility(View.GONE);
                if (ConfigurationCache.isSolrBaseSearch && !ConfigurationCache.isFormerEmployee  && !Utility.isServerVersion16_0(activity)) {
                    ((TextView) v.findViewById(R.id.more_action)).setVisibility(View.VISIBLE);
                    MAThemeUtil.INSTANCE.setTextViewColor(((TextView) v.findViewById(R.id.more_action)), ContextCompat.getColor(activity, R.color.menu_label_text_color));

                    v.findViewById(R.id.more_action).setOnClickListener(new ViewClickListener(this, 8));
                }else
                    v.findViewById(R.id.more_action).setVisibility(View.GONE);

            } else {
                v = activity.getLayoutInflater().inflate(R.layout.slidemenu_listitem, parent, false);

                v.setContentDescription(item.name);

                RecyclerView recyclerView = v.findViewById(R.id.subMenu);
                recyclerView.setVisibility(View.GONE);

                if(item.hasChild && !item.childGridModels.isEmpty()) {
                    v.findViewById(R.id.dropIcon).setVisibility(View.VISIBLE);

                    v.findViewById(R.id.subMenuIcon).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.hFivider).setVisibility(View.VISIBLE);

                    MAThemeUtil.INSTANCE.setTextViewColor(((TextView) v.findViewById(R.id.subMenuIcon)),ContextCompat.getColor(activity, R.color.sliding_drop_icon_color));

                    ActionClickListener3 action = new ActionClickListener3(this, v, item, 1);
                    v.findViewById(R.id.subMenuIcon).setOnClickListener(action);

                    // Items without their own action expand the sub menu when tapped
                    if(item.actionClass == null) {
                        v.setOnClickListener(action);
                        v.findViewById(R.id.hFivider).setVisibility(View.GONE);
                    }
                }else {
                    v.findViewById(R.id.dropIcon).setVisibility(View.GONE);
                    v.findViewById(R.id.subMenuIcon).setVisibility(View.GONE);
                    v.findViewById(R.id.hFivider).setVisibility(View.GONE);
                }

                if(selParentID.equalsIgnoreCase(item.modelID))
                    ((TextAwesome) v.findViewById(R.id.subMenuIcon)).setText(R.string.far_fa_angle_up);
                else
                    ((TextAwesome) v.findViewById(R.id.subMenuIcon)).setText(R.string.far_fa_angle_down);

                if(!item.modelParentID.equals("-1")) {
                    v.setTag(R.id.idea_info, item);

                    if(!selParentID.equals(item.modelParentID)){
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                1);
                        v.setLayoutParams(params);
                        v.setVisibility(View.GONE);
                        return v;
                    }else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        v.setVisibility(View.VISIBLE);
                        v.setPadding(indentPx, 0, 0, 0);
                        v.setLayoutParams(layoutParams);

                        v.setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                        MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity,v);
                    }
                }else {
                    v.setPadding(0, 0, 0, 0);
                }

                v.findViewById(R.id.presence_icon).setVisibility(View.GONE);

                String txt = item.id;
                String displayname = item.displayName;
                TextView txtCount = ((TextView) v.findViewById(R.id.count));
                txtCount.setVisibility(View.GONE);
                String actionmenuIcon = item.menuIcon;
                if(EngageApp.getAppType() != 7) {
                    if (txt.equalsIgnoreCase("Messages")) {
                        if (Cache.feedUnreadCount <= 0) {
                            txtCount.setVisibility(View.GONE);
                        } else {
                            txtCount.setVisibility(View.VISIBLE);
                            if (showUnreadCounts) {
                                txtCount.setText(String.valueOf(Cache.feedUnreadCount));
                            } else {
                                txtCount.setText(R.string.str_new);
                            }
                        }
                    } else if (txt.equalsIgnoreCase("DirectMessage")) {
                        if (Cache.dirMsgFeedCount > 0 || Cache.isDirectMessageNotificationAvailable) {
                            txtCount.setVisibility(View.VISIBLE);
                            if (!showUnreadCounts) {
                                ((TextView) v.findViewById(R.id.count)).setText(R.string.str_new);
                            } else {
                                if (Cache.dirMsgFeedCount <= 0) {
                                    txtCount.setVisibility(View.GONE);
                                } else {
                                    ((TextView) v.findViewById(R.id.count)).setText(String.valueOf(Cache.dirMsgFeedCount));
                                }
                            }
                        } else {
                            txtCount.setVisibility(View.GONE);
                        }
                    } else if (txt.equalsIgnoreCase("Chat")) {
                        if (MAConversationCache.convUnreadCount > 0 || Cache.isUnreadConv) {
                            txtCount.setVisibility(View.VISIBLE);
                            if (!showUnreadCounts) {
                                if (Cache.isUnreadConv)
                                    ((TextView) v.findViewById(R.id.count)).setText(R.string.str_new);
                            } else {
                                if (MAConversationCache.convUnreadCount <= 0) {
                                    txtCount.setVisibility(View.GONE);
                                } else {
                                    ((TextView) v.findViewById(R.id.count)).setText(String.valueOf(MAConversationCache.convUnreadCount));
                                }
                            }
                        } else {
                            if (!Utility.isServerVersion16_0(activity) && MAConversationCache.convUnreadCount == 0 && ConfigurationCache.isNewChatNotification) {
                                ((TextView) v.findViewById(R.id.count)).setText(R.string.str_new);
                                txtCount.setVisibility(View.VISIBLE);
                            } else {
                                txtCount.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (showUnreadCounts && txtCount.getVisibility() == View.VISIBLE) {
                        MAThemeUtil.INSTANCE.setUnreadCountColor(activity,txtCount);
                    }
                }
                if (item.displayNameResID != 0) {
                    TextView tv = (TextView) v.findViewById(R.id.menu_label);
                    tv.setText(item.displayNameResID);

                } else
                    ((TextView) v.findViewById(R.id.menu_label)).setText((displayname));

                v.findViewById(R.id.divider).setBackgroundColor(ContextCompat.getColor(activity,R.color.slidingmenu_list_divider));

                MAThemeUtil.INSTANCE.createColorStateList(((TextView) v.findViewById(R.id.menu_label)),false);

                TextAwesome menu_icon = ((TextAwesome) v.findViewById(R.id.menu_icon));

                if (item.updateIconResourceId != 0) {
                    ((ImageView) v.findViewById(R.id.menu_drawable)).setImageResource(item.updateIconResourceId);
                    v.findViewById(R.id.menu_drawable).setVisibility(View.VISIBLE);

                    ColorStateList states = AppCompatResources.getColorStateList(activity, R.color.menu_label_text_color);
                    Drawable wrappedDrawable = DrawableCompat.wrap(((ImageView) v.findViewById(R.id.menu_drawable)).getDrawable());
                    DrawableCompat.setTintList(wrappedDrawable, states);
                    menu_icon.setVisibility(View.GONE);
                } else {
                    menu_icon.setVisibility(View.VISIBLE);
                    if(item.isOldFont)
                        menu_icon.setFont("");
                    else {
                        menu_icon.init();
                        if (item.intentData != null && item.intentData.getBoolean("brandFont"))
                            menu_icon.setFont("fab");
                    }

                    menu_icon.setText(actionmenuIcon);
                    MAThemeUtil.INSTANCE.createSlideIconColorStateList(menu_icon);
                    menu_icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    v.findViewById(R.id.menu_drawable).setVisibility(View.GONE);
                }
            }
        }

        if(v != null) {
            if (position == MenuDrawer.getSelectedIndex()) {
                menuDrawer.setActiveView(v, position);
                if (position != 0) {
                    if (v.findViewById(R.id.menu_label) != null && v.findViewById(R.id.menu_icon) != null) {
                        if(item != null && item.updateIconResourceId != 0){
                            ((ImageView)v.findViewById(R.id.menu_drawable)).setImageResource(item.updateIconResourceId);
                            v.findViewById(R.id.menu_drawable).setVisibility(View.VISIBLE);

                            ColorStateList states = AppCompatResources.getColorStateList(activity, R.color.menu_icon_text_color_selected);
                            Drawable wrappedDrawable = DrawableCompat.wrap(((ImageView)v.findViewById(R.id.menu_drawable)).getDrawable());
                            DrawableCompat.setTintList(wrappedDrawable, states);
                            v.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                        }else{
                            v.findViewById(R.id.menu_drawable).setVisibility(View.GONE);
                            v.findViewById(R.id.menu_label).setSelected(true);
                            v.findViewById(R.id.menu_icon).setSelected(true);
                            if(v.findViewById(R.id.count).getVisibility() == View.VISIBLE){
                                v.findViewById(R.id.count).setSelected(true);
                            }
                        }
                    }
                }
            } else {
                if (position != 0) {
                    if(item != null && item.actionClass == null) {
                        v.setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                        MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity,v);
                        v.findViewById(R.id.main).setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                        MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity,v.findViewById(R.id.main));
                    }else {
                        v.findViewById(R.id.main).setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                        MAThemeUtil.INSTANCE.setSlideMenuStateSelector(activity, v.findViewById(R.id.main));
                    }
                }
                if (v.findViewById(R.id.menu_label) != null && v.findViewById(R.id.menu_icon) != null) {
                    v.findViewById(R.id.menu_label).setSelected(false);
                    v.findViewById(R.id.menu_icon).setSelected(false);
                    if(v.findViewById(R.id.count).getVisibility() == View.VISIBLE){
                        v.findViewById(R.id.count).setSelected(false);
                    }
                }
            }
        }

        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public int getItemViewType(int position) {
        getItem(position);
        return 0;
    }

    public void updateItemList(ArrayList<BaseGridModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public static void toggleSubMenu(SlideMenuAdapter adapter, View v, BaseGridModel gridModel, View menuDrawer){
        String subMenuID = "-1";
        TextAwesome subMenuIcon = v.findViewById(R.id.subMenuIcon);
        if (subMenuIcon.getText()
                .equals(adapter.activity
                        .getString(R.string.far_fa_angle_down))) {
            subMenuID = gridModel.modelID;
        }

        selParentID = subMenuID;
        adapter.notifyDataSetChanged();
    }

    public static void openSearch(SlideMenuAdapter adapter, View v){
        Intent isearch = new Intent(adapter.activity, BaseWebView.class);
        isearch.putExtra("url", new StringBuilder().append("https://").append(Engage.domain).append(".").append(Engage.url).append("/mobile/search/index").toString());
        isearch.putExtra("forceHeaderBack", true);
        isearch.putExtra("headertitle", "");
        if(adapter.activity instanceof BaseActivity)
            ((BaseActivity) adapter.activity).isActivityPerformed = true;
        adapter.activity.startActivity(isearch);
    }
}
