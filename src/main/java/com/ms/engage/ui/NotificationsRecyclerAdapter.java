/*
 * Adapter for a notifications list. Each row shows HTML text with links, a formatted time, a
 * sender or system avatar loaded through Fresco, announcement and must-read badges, and
 * mark-as-read, delete, clear or team-join buttons, depending on type and state. An optional
 * footer row after the last notification asks the load-more listener for older pages when it
 * attaches, and drops itself once everything fits on screen. Row clicks go through small listener
 * objects back to the static handlers at the end, which edit the shared list, notify the adapter
 * and send requests. The activity must implement View.OnClickListener and ICacheModifiedListener
 * for the join and request paths, or those casts fail.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;

public class NotificationsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once in the constructor and shared by every row's delete button.
     */
    private final Drawable deleteIcon;
    public boolean isNotificationFragment;

    /**
     * Held by reference as passed in, so the caller and the adapter see the same contents. setData
     * and the click handlers change it in place.
     */
    final ArrayList<EngageNotification> notifications;
    private final SoftReference<Context> contextRef;
    private final EmptyRecyclerView recyclerView;
    private final Activity activity;
    private final WeakReference<Activity> activityRef;
    /**
     * When true, one extra row of view type 2 follows the last notification. setFooter sets it,
     * and the footer bind logic clears it.
     */
    private boolean hasFooter;
    private final OnLoadMoreListener loadMoreListener;
    /**
     * Set by onDeleteClicked. The next time the footer attaches, it clears the flag instead of
     * asking for another page.
     */
    private boolean skipLoadMore;
    private ImageDecodeOptions decodeOptions;
    /**
     * Turns on the per-row delete button for notifications that are not of the own types. Changed
     * through setShowDeleteButton.
     */
    private boolean showDeleteButton=false;

    public NotificationsRecyclerAdapter(Activity callerActivity, Context context, ArrayList<EngageNotification> notificationList, OnLoadMoreListener onLoadMoreListener, EmptyRecyclerView recyclerView) {
        this.contextRef = new SoftReference<>(context);
        this.activity = callerActivity;
        this.activityRef = new WeakReference<>(callerActivity);
        this.notifications = notificationList;
        this.loadMoreListener = onLoadMoreListener;
        this.recyclerView = recyclerView;
        // A 22dp white glyph drawable made from the fa_regular_400 font resource.
        this.deleteIcon = new FontDrawable.Builder(context, '\uf2ed', ResourcesCompat.getFont(context, R.font.fa_regular_400)).setColor(context.getResources().getColor(R.color.white)).setSizeDp(22).build();

        // Forcing static decoding means animated avatars are decoded as one still image.
        final ImageDecodeOptionsBuilder builder = new ImageDecodeOptionsBuilder();
        builder.setForceStaticImage(true);
        this.decodeOptions = builder.build();
    }

    /**
     * Only spaces are encoded, as %20, before parsing, so a URL with spaces still loads; every
     * other character passes through unchanged. Retaining the image on failure keeps what is
     * already shown if this request fails, and autoplay is off as well.
     */
    private void loadImage(String path, SimpleDraweeView imgComment) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path.replaceAll(" ", "%20")))
                .setImageDecodeOptions(decodeOptions)
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setRetainImageOnFailure(true)
                        .setAutoPlayAnimations(false)
                        .build();
        imgComment.setController(controller);
    }

    @Override
    public int getItemCount() {
        return hasFooter ? notifications.size() + 1 : notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 appears only at index size(), and only while the footer is on. Every other
        // position is a notification row of type 1.
        if (hasFooter && position == notifications.size()) {
            return 2;
        }
        return 1;
    }

    void setShowDeleteButton(boolean value) {
        this.showDeleteButton = value;
    }

    /**
     * The position has to be between 0 and size(). Rebinding the range from that position matters
     * because rows capture their position in click listeners at bind time.
     */
    void addNotification(EngageNotification notification, int position){
        notifications.add(position, notification);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than 1 inflates the footer layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(contextRef.get()).inflate(R.layout.notifications_item_basic_menu, parent, false);
            vh = new NotificationViewHolder(v);
        } else {
            View footerLayout = LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            vh = new FooterViewHolder(footerLayout);
        }
        return vh;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each time the footer comes into view, it asks for one more page, unless a delete has
        // just set skipLoadMore. With no listener, the flag is simply cleared.
        if (holder instanceof FooterViewHolder) {
            if (loadMoreListener != null && !skipLoadMore)
                loadMoreListener.onLoadMore();
            else
                skipLoadMore = false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 1:
                final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                final EngageNotification notification = notifications.get(position);

                // Holders are recycled, so the clear button is hidden first. Further down it is
                // shown again only for the own notification types.
                notificationViewHolder.clearButton.setVisibility(View.GONE);

                TextView messageTextView = notificationViewHolder.messageText;
                if (notification != null) {
                    // The text is parsed as HTML first, then links in the result are made
                    // clickable within the activity.
                    messageTextView.setText(KUtility.INSTANCE.fromHtml(notification.text));
                    Utility.linkifyTextView(messageTextView,activityRef.get(), false, false);
                }

                TextView timeTextView = notificationViewHolder.timeText;
                if (notification != null) {
                    long time;
                    // updatedAt is parsed as a long number. If it is missing or not a number, the
                    // current time is used, so the row shows the time of binding.
                    try {
                        time = Long.parseLong(notification.updatedAt);
                    } catch (Exception e) {
                        time = System.currentTimeMillis();
                    }
                    timeTextView.setText(TimeUtility.formatTime(time));
                }
                notificationViewHolder.presenceImage.setVisibility(View.GONE);

                SimpleDraweeView imgProfile = notificationViewHolder.profileImage;
                try {
                    if (notification != null) {
                        // A non-empty notifType marks a system notification, which skips the
                        // colleague lookup. A null or empty type is treated as sent by a user.
                        boolean isSystem = notification.notifType != null && !notification.notifType.isEmpty() ;
                        if (!isSystem) {
                            // An unknown sender is built from the notification's sender id, name
                            // and image URL, then added to the shared colleague cache, so later
                            // rows from the same sender find it there.
                            EngageUser user = MAColleaguesCache.getColleague(notification.senderID);
                            if (user == null) {
                                user = new EngageUser(notification.senderID, notification.userName);
                                user.presence = 1;
                                user.presenceStr = "";
                                user.userType = "";
                                user.imageUrl = notification.senderImageURL;
                                user.profileImage = null;
                                MAColleaguesCache.addColleaguetoMasterAll(user);
                                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
                            }
                            imgProfile.setVisibility(View.VISIBLE);
                            // Photo shape 2 makes the avatar a circle, but only when the hierarchy
                            // already has rounding params. Otherwise the layout's shape stays.
                            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                                RoundingParams roundingParams = imgProfile.getHierarchy().getRoundingParams();
                                if(roundingParams != null){
                                    roundingParams.setRoundAsCircle(true);
                                    imgProfile.getHierarchy().setRoundingParams(roundingParams);
                                }
                            }
                            Drawable defaultDrawableFromUserType = Cache.getDefaultDrawableFromUserName(contextRef.get(), user);
                            // The placeholder is set before any image, so a later Uri.EMPTY leaves
                            // only this name-based drawable showing.
                            imgProfile.getHierarchy().setPlaceholderImage(defaultDrawableFromUserType);
                            if (user.hasDefaultPhoto) {
                                imgProfile.setImageURI(Uri.EMPTY);
                            } else {
                                String imagePath = notification.senderImageURL;
                                if (imagePath != null) {
                                    loadImage(imagePath, imgProfile);
                                } else {
                                    imgProfile.setImageURI(Uri.EMPTY);
                                }
                            }
                        } else {
                            boolean hasName = notification.userName != null && !notification.userName.isEmpty();
                            imgProfile.setVisibility(View.VISIBLE);
                            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                                RoundingParams roundingParams = imgProfile.getHierarchy().getRoundingParams();
                                if(roundingParams != null) {
                                    roundingParams.setRoundAsCircle(true);
                                    imgProfile.getHierarchy().setRoundingParams(roundingParams);
                                }
                            }
                            // System rows use a placeholder drawn from the sender name when one
                            // exists, else the blank profile drawable.
                            Drawable defaultDrawable = hasName ? Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), notification.userName) : ContextCompat.getDrawable(contextRef.get(), R.drawable.blank_profile);
                            imgProfile.getHierarchy().setPlaceholderImage(defaultDrawable);
                            String imagePath = notification.senderImageURL;
                            if (imagePath != null && !Utility.isDefaultPhoto(imagePath)) {
                                loadImage(imagePath, imgProfile);
                            } else {
                                imgProfile.setImageURI(Uri.EMPTY);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.d("CommentListAdapter", "Exception in processing view", ex);
                }

                final LinearLayout readAnnouncementLayout = notificationViewHolder.announcementLayout;
                // The announcement and must-read labels share one layout. When both show, the
                // must-read label gets a 10dp left margin to set it apart from the announcement
                // label.
                if (notification.isAnnouncement || notification.isMustRead) {
                    readAnnouncementLayout.setVisibility(View.VISIBLE);

                    if (notification.isAnnouncement)
                        readAnnouncementLayout.findViewById(R.IdRes2.announcementTxt).setVisibility(View.VISIBLE);
                    else
                        readAnnouncementLayout.findViewById(R.IdRes2.announcementTxt).setVisibility(View.GONE);

                    if (notification.isMustRead) {
                        readAnnouncementLayout.findViewById(R.IdRes2.mustReadTxt).setVisibility(View.VISIBLE);

                        if (notification.isAnnouncement) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) readAnnouncementLayout.findViewById(R.IdRes2.mustReadTxt).getLayoutParams();
                            layoutParams.setMargins(UiUtility.dpToPx(contextRef.get(), 10), 0, 0, 0);
                        }
                    } else
                        readAnnouncementLayout.findViewById(R.IdRes2.mustReadTxt).setVisibility(View.GONE);
                } else
                    readAnnouncementLayout.setVisibility(View.GONE);

                // A row tap goes through MultiActionClickListener2 kind 2 to onItemClicked with
                // this notification.
                notificationViewHolder.itemView.setOnClickListener(new MultiActionClickListener2(this, notification, 2));

                // Types B, WA, H and D count as own notifications. They get only a clear button,
                // never mark-as-read or delete, whatever their read state.
                boolean hasMyNotifications = notification.notifType != null && (notification.notifType.equals("B") || notification.notifType.equals("WA") || notification.notifType.equals("H") || notification.notifType.equals("D"));
                if (hasMyNotifications || notification.isRead) {
                    notificationViewHolder.deleteButton.setVisibility(View.GONE);
                    notificationViewHolder.markAsReadButton.setVisibility(View.GONE);
                } else {
                    notificationViewHolder.deleteButton.setVisibility(View.GONE);
                    notificationViewHolder.markAsReadButton.setVisibility(View.VISIBLE);
                    notificationViewHolder.markAsReadButton.setOnClickListener(new MultiActionClickDispatcher(this, notification, 4));
                }

                if (!notification.isRead) {
                    notificationViewHolder.unreadIndicator.setVisibility(View.VISIBLE);
                } else {
                    notificationViewHolder.unreadIndicator.setVisibility(View.GONE);
                }
                if (hasMyNotifications) {
                    notificationViewHolder.clearButton.setVisibility(View.VISIBLE);
                    // The clear listener captures this bind-time position, which is why inserts
                    // and removals also notify the changed range so rows rebind with fresh
                    // positions.
                    notificationViewHolder.clearButton.setOnClickListener(new ItemClickListener2(this, notification, position, 0));
                } else {
                    notificationViewHolder.clearButton.setVisibility(View.GONE);
                }

                // The extra map must be non-null here. A join request with empty actionText shows
                // accept and reject buttons, tagged with the notification and handled by the
                // activity. Once actionText is set, it shows as info text in place of the buttons.
                String type = (String) notification.extra.get("type");
                if (type != null && type.equals(Constants.NOTIFY_JOIN_REQUEST)) {
                    if (notification.actionText.isEmpty()) {
                        notificationViewHolder.infoText.setVisibility(View.GONE);
                        notificationViewHolder.itemView.findViewById(R.IdRes2.team_join_layout).setVisibility(View.VISIBLE);
                        notificationViewHolder.acceptButton.setTag(notification);
                        notificationViewHolder.rejectButton.setTag(notification);

                        PressEffectHelper.attach(notificationViewHolder.acceptButton);
                        PressEffectHelper.attach(notificationViewHolder.rejectButton);

                        notificationViewHolder.acceptButton.setOnClickListener((View.OnClickListener) activity);
                        notificationViewHolder.rejectButton.setOnClickListener((View.OnClickListener) activity);
                    } else {
                        notificationViewHolder.infoText.setText(notification.actionText);
                        notificationViewHolder.infoText.setVisibility(View.VISIBLE);
                        notificationViewHolder.itemView.findViewById(R.IdRes2.team_join_layout).setVisibility(View.GONE);
                    }
                } else {
                    notificationViewHolder.infoText.setVisibility(View.GONE);
                    notificationViewHolder.itemView.findViewById(R.IdRes2.team_join_layout).setVisibility(View.GONE);
                }
                // Delete mode overrides the earlier visibility choices for rows that are not own
                // types. Delete always shows, and mark-as-read shows again only while the
                // notification is unread.
                if ( !hasMyNotifications && showDeleteButton) {
                    notificationViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    if (!notification.isRead) {
                        notificationViewHolder.markAsReadButton.setVisibility(View.VISIBLE);
                    } else {
                        notificationViewHolder.markAsReadButton.setVisibility(View.GONE);
                    }
                    // Like the clear button, the delete listener keeps the bind-time position that
                    // onDeleteClicked removes by.
                    notificationViewHolder.deleteButton.setOnClickListener(new IndexedClickListener(this, position));
                }
                break;
            case 2:
                // If the last notification is already fully visible, everything fits on screen, so
                // a runnable posted 200ms later, outside this bind pass, drops the footer together
                // with its notify, unless a page came back meanwhile. For example, with 5
                // notifications and last fully visible index 4, 4+1 >= 5 holds. An empty list
                // returns early and keeps the footer.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (this.notifications.size() == 0)
                    return;
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= this.notifications.size()) {
                    final int size = this.notifications.size();

                    new Handler().postDelayed(() -> {
                        if (notifications.size() == size) {
                            hasFooter = false;
                            notifyDataSetChanged();
                        }
                    }, 200L);
                }
                break;
        }
    }

    /**
     * Replaces the contents of the shared list object in place and sends no notify, so the caller
     * has to refresh the adapter itself.
     */
    public void setData(ArrayList<EngageNotification> list) {
        notifications.clear();
        notifications.addAll(list);
    }

    /**
     * Only sets the flag. The row count changes on the next notify the caller sends.
     */
    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    /**
     * Removes a special notification from the cache, then removes the row at its bind-time
     * position. Once no special notifications remain, the counts are refreshed. If the regular
     * notification list is also empty, a NotificationCombinationScreen host rebuilds its list as
     * well.
     */
    public static void onRemoveClicked(NotificationsRecyclerAdapter adapter, EngageNotification notification, int position, View view) {
        if (notification != null) {
            Cache.getInstance().removeEngageSpecialNotification(notification, adapter.contextRef.get());
            adapter.notifications.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
            adapter.notifyDataSetChanged();
            if (Cache.specialNotificationsList == null || Cache.specialNotificationsList.isEmpty()) {
                if (Cache.notificationsList == null || Cache.notificationsList.isEmpty()) {
                    if (adapter.activity instanceof NotificationCombinationScreen)
                        ((NotificationCombinationScreen) adapter.activity).buildNotificationList();

                }
                if (Cache.notifier != null) {
                    Cache.notifier.updateCounts();
                }
            }
        }
    }

    public static void onItemClicked(NotificationsRecyclerAdapter adapter, EngageNotification notification, View view) {
        Utility.handleItemClick(notification, adapter.activity);
    }

    /**
     * The row is removed locally before the delete request goes out, carrying the removed item and
     * its former position. skipLoadMore stops the footer, which may attach as rows shift up, from
     * loading another page.
     */
    public static void onDeleteClicked(NotificationsRecyclerAdapter adapter, int position, View view) {
        adapter.skipLoadMore = true;
        EngageNotification item = adapter.notifications.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
        RequestUtility.sendDeleteNotification((ICacheModifiedListener) adapter.activity, item, position);
    }

    /**
     * Without a network, nothing is sent and nothing changes locally. The request names the
     * notification by id, with the activity as its cache listener.
     */
    public static void onMarkReadClicked(NotificationsRecyclerAdapter adapter, EngageNotification notification, View view) {
        if (Utility.isNetworkAvailable(adapter.activity))
            RequestUtility.sendMarkNotificationAsReadRequest((ICacheModifiedListener) adapter.activity, notification.id, false);
    }

    /**
     * Sets the "fetching older notifications" text, the theme text colour and the progress bar
     * colour once, when the footer view is created.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View v) {
            super(v);
            TextView footerTxt = v.findViewById(R.IdRes2.old_feeds_id);
            footerTxt.setText(contextRef.get().getString(R.string.fetching_older_notifications));

            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerTxt);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) v.findViewById(R.IdRes2.old_feeds_footer_progressbar));
        }
    }

    /**
     * Looks up every row view once per holder. The delete button's image gets the shared delete
     * icon, and the unread dot gets the theme background colour.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder{

        final TextView messageText;
        final SimpleDraweeView profileImage;
        final ImageView clearButton;
        final TextView timeText;
        final View deleteButton;
        final View markAsReadButton;
        final View unreadIndicator;
        final TextView infoText;
        final TextView acceptButton;
        final TextView rejectButton;
        final ImageView presenceImage;
        final LinearLayout announcementLayout;

        NotificationViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.IdRes2.notification_msg_txt);
            timeText = view.findViewById(R.IdRes2.notification_time_txt);
            profileImage = view.findViewById(R.IdRes2.profile_img);
            presenceImage = view.findViewById(R.IdRes2.presence_bottom_imageview);
            clearButton = view.findViewById(R.IdRes2.notif_clear);
            deleteButton = view.findViewById(R.IdRes2.delete_btn);
            ((ImageView)deleteButton.findViewById(R.IdRes2.delete_img)).setImageDrawable(deleteIcon);
            markAsReadButton = view.findViewById(R.IdRes2.markAsRead);
            unreadIndicator = view.findViewById(R.IdRes2.unread);
            infoText = view.findViewById(R.IdRes2.notification_info_txt);
            acceptButton = view.findViewById(R.IdRes2.accept_team_join);
            rejectButton = view.findViewById(R.IdRes2.reject_team_join);
            announcementLayout = view.findViewById(R.IdRes2.notif_read_announcement_layout);
            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(unreadIndicator);
        }
    }
}
