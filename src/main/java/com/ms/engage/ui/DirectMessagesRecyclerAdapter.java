/*
 * Binds a list of direct-message conversations to a RecyclerView, with an optional trailing footer
 * row that asks the load-more listener for older items when it scrolls into view. Each
 * conversation row shows a subject or last-reply preview, a time, a sender avatar, status icons,
 * and swipe actions (mark read/unread, copy link, watch or discard draft, more). The caller
 * supplies the list, click, context-menu and load-more listeners, and the hosting
 * DirectMessagesListView used for strings and link handling. Callers replace data with setFeedList
 * and toggle the footer with setFooter, then notify the adapter themselves, since neither method
 * does so.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter with two view types: 1 for a conversation row and 2 for the footer. Every non-footer
 * element of feedList is cast to DirectMessage during binding, so the list must hold only
 * DirectMessage instances.
 */
public class DirectMessagesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context is held softly and read through get() at each use, for inflation, resources and
     * colours.
     */
    SoftReference<Context> contextRef;
    /**
     * Private copy of the caller's list; setFeedList refills it in place, so outside changes to
     * the original list do not reach the adapter.
     */
    ArrayList<Feed> feedList;
    View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Recipient ids of the row being bound, overwritten on every bind and read later in the same
     * bind to choose a single or group avatar.
     */
    private ArrayList<String> recipientIds;
    /**
     * Font icon built once in the constructor and shared by every draft row's pin slot.
     */
    Drawable iconDrawable;
    /**
     * When true, getItemCount adds one row past the data for the footer.
     */
    private boolean footerShown;
    OnLoadMoreListener loadMoreListener;
    /**
     * Host screen, used for string lookup, resources and as the linkify target when binding a
     * subject line.
     */
    DirectMessagesListView listView;
    View.OnClickListener clickListener;

    public DirectMessagesRecyclerAdapter(Context context, ArrayList<Feed> list, OnLoadMoreListener loadMoreListener, SwipeMenuRecyclerView swipeMenuRecyclerView, View.OnCreateContextMenuListener onCreateContextMenuListener, DirectMessagesListView directMessagesListView, View.OnClickListener listener) {
        contextRef = new SoftReference<>(context);
        feedList = new ArrayList<>();
        feedList.addAll(list);
        footerShown = true;
        this.loadMoreListener = loadMoreListener;
        contextMenuListener = onCreateContextMenuListener;
        listView = directMessagesListView;
        // The footer starts hidden for an empty initial list, so no load-more request fires before
        // data exists.
        footerShown = list.size() == 0 ? false : true;
        clickListener = listener;
        // Builds a 22dp white glyph from the bundled Font Awesome regular font, set later as the
        // image of the pin slot on draft rows.
        iconDrawable = new FontDrawable.Builder(contextRef.get(), '\uf2ed', ResourcesCompat.getFont(contextRef.get(), R.font.fa_regular_400))
                .setColor(contextRef.get().getResources().getColor(R.color.white))
                .setSizeDp((int) 22)
                .build();
    }


    @Override
    public int getItemCount() {
        // Example: three conversations with the footer on gives 4 rows, the last being the footer.
        return footerShown ? feedList.size() + 1 : feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The footer sits at position feedList.size(), one past the last data index; with three
        // items, position 3 returns type 2.
        if (footerShown && (feedList.size() == position)) {
            return 2;
        }
        return 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the conversation row; any other type inflates the footer layout.
        if (viewType == 1) {
            return new DirectMessageHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.directmessage_item_basic, parent, false));
        } else {
            final View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(view);
        }
    }

    /**
     * Makes an action view visible, tags it, and routes its click to the shared clickListener.
     * With no option list the tag is the Integer position; otherwise it is a map holding "pos",
     * "optionList" and "feedLink", so the listener must handle both tag forms.
     */
    private void bindClickTarget(View view, int position, ArrayList<Integer> optionList, List<String> feedLinks) {
        view.setVisibility(View.VISIBLE);

        if (optionList == null)
            view.setTag(position);
        else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pos", position);
            map.put("optionList", optionList);
            map.put("feedLink", feedLinks);
            view.setTag(map);
        }

        view.setOnClickListener(clickListener);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders need no binding; their only behaviour is the load-more trigger in
        // onViewAttachedToWindow.
        if (viewHolder.getItemViewType() == 1) {
            DirectMessageHolder holderCV = (DirectMessageHolder) viewHolder;
            DirectMessage value = null;
            // Guards against a position past the data. If the check fails, value stays null, all
            // content binding is skipped, and only the click and tag setup at the end runs.
            if (feedList != null && position < feedList.size()) {
                value = (DirectMessage) feedList.get(position);
                // Copies the recipient list so the avatar choice further down reads a stable
                // snapshot.
                recipientIds = new ArrayList<>(((DirectMessage) feedList.get(position)).toUserIDList);
            }
            if (value != null) {
                // A conversation with a subject shows "Subject: ..." as its preview and never a
                // reply preview; the time still comes from the chosen reply, or from updatedAt
                // when there are no replies.
                if (!((DirectMessage) value).dmSubject.isEmpty()) {
                    holderCV.feedText.setText(KUtility.INSTANCE.fromHtml(listView.getString(R.string.str_subject) + ": " + ((DirectMessage) value).dmSubject));
                    holderCV.feedText.setLinksClickable(false);
                    Utility.linkifyTextView(holderCV.feedText, listView, false, false);

                    if (value.comments == null || value.comments.size() == 0) {
                        // Timestamps are strings of epoch values; both null and the literal "null"
                        // clear the time, and any other non-numeric string would make
                        // Long.parseLong throw NumberFormatException.
                        if (value.updatedAt == null || value.updatedAt.equals("null")) {
                            holderCV.msgTimeText.setText("");
                        } else {
                            holderCV.msgTimeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(value.updatedAt)));
                        }
                    } else {
                        Comment comm = null;
                        // The dmRepliesOrder setting picks which reply supplies the time: "NTO"
                        // (case-insensitive) takes the first comment; any other value takes the
                        // element CacheLogger.getFromEnd returns for offset 1.
                        if (ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")) {
                            comm = value.comments.get(0);
                            if (comm != null) {
                                // A missing sender name also blanks the time, matching the rule
                                // used for previews.
                                if (comm.createdAt == null || comm.createdAt.equals("null") || comm.senderName == null) {
                                    holderCV.msgTimeText.setText("");
                                } else {
                                    holderCV.msgTimeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(comm.createdAt)));
                                }
                            } else {
                                holderCV.msgTimeText.setText("");
                            }
                        }
                        else if(value.comments.isEmpty()){
                            holderCV.msgTimeText.setText("");
                        }
                        else {
                            comm = (Comment) CacheLogger.getFromEnd(value.comments, 1);
                            if (comm != null && comm.senderName != null) {
                                if (comm.createdAt == null || comm.createdAt.equals("null")) {
                                    holderCV.msgTimeText.setText("");
                                } else {
                                    holderCV.msgTimeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(comm.createdAt)));
                                }
                            } else {
                                holderCV.msgTimeText.setText("");
                            }
                        }
                    }
                } else if (value.comments == null || value.comments.size() == 0) {
                    // The name is tag-decoded and cut to its first word, so "a b" becomes "a:
                    // message"; an empty or "null" name blanks the whole preview.
                    String mUserNamesString = Utility.decodeTags(value.name);
                    if (mUserNamesString == null || mUserNamesString.equals("null")) {
                        mUserNamesString = "";
                    }
                    if (mUserNamesString.length() != 0) {
                        if (mUserNamesString.contains(" "))
                            mUserNamesString = mUserNamesString.substring(0, mUserNamesString.indexOf(" "));
                        // For RICH content only the message body is HTML-parsed and the name is
                        // prepended as plain text; otherwise the name and message are parsed
                        // together as one HTML string.
                        if (value.msgContentType != null && value.msgContentType.equalsIgnoreCase("RICH")) {
                            holderCV.feedText.setText(mUserNamesString + ": " + KUtility.INSTANCE.fromHtml(Utility.decodeTags(value.feedMessage)));

                        } else {
                            holderCV.feedText.setText(KUtility.INSTANCE.fromHtml((mUserNamesString + ": " + value.feedMessage)));
                        }
                        holderCV.feedText.setLinksClickable(false);
                    } else {
                        holderCV.feedText.setText("");
                    }
                    if (value.updatedAt == null || value.updatedAt.equals("null")) {
                        holderCV.msgTimeText.setText("");
                    } else {
                        holderCV.msgTimeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(value.updatedAt)));
                    }
                } else {
                    Comment comm = null;
                    if (ConfigurationCache.dmRepliesOrder.equalsIgnoreCase("NTO")) {
                        comm = value.comments.get(0);
                        if (comm != null) {
                            if (comm.createdAt == null || comm.createdAt.equals("null") || comm.senderName == null) {
                                holderCV.msgTimeText.setText("");
                            } else {
                                holderCV.msgTimeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(comm.createdAt)));
                            }
                            // Same first-word truncation and RICH versus plain handling as the
                            // conversation-level preview, applied to the reply's sender and
                            // message.
                            String senderName = Utility.decodeTags(comm.senderName);
                            if (senderName == null || senderName.equals("null")) {
                                senderName = "";
                            }
                            if (senderName.length() != 0) {
                                if (senderName.contains(" "))
                                    senderName = senderName.substring(0, senderName.indexOf(" "));
                                if(comm.msgContentType != null && comm.msgContentType.equalsIgnoreCase("RICH")){
                                    holderCV.feedText.setText(senderName + ": " + KUtility.INSTANCE.fromHtml(Utility.decodeTags(comm.message)));
                                }else{
                                    holderCV.feedText.setText(KUtility.INSTANCE.fromHtml(senderName + ": " + comm.message));
                                }
                                holderCV.feedText.setLinksClickable(false);
                            } else {
                                holderCV.feedText.setText("");
                            }
                        } else {
                            // A null first reply blanks both the preview and the time.
                            holderCV.feedText.setText("");
                            holderCV.msgTimeText.setText("");
                        }
                    } else if (value.comments.size() != 0) {
                        // Unlike the first-reply branch, a reply with a null sender is treated as
                        // absent here, so both fields are cleared.
                        comm = (Comment) CacheLogger.getFromEnd(value.comments, 1);
                        if (comm != null && comm.senderName != null) {
                            if (comm.createdAt == null || comm.createdAt.equals("null")) {
                                holderCV.msgTimeText.setText("");
                            } else {
                                holderCV.msgTimeText.setText(TimeUtility.formatMessegeTime(Long.parseLong(comm.createdAt)));
                            }
                            String senderName = Utility.decodeTags(comm.senderName);
                            if (senderName == null || senderName.equals("null")) {
                                senderName = "";
                            }
                            if (senderName.length() != 0) {
                                if (senderName.contains(" "))
                                    senderName = senderName.substring(0, senderName.indexOf(" "));
                                if(comm.msgContentType != null && comm.msgContentType.equalsIgnoreCase("RICH")) {
                                    holderCV.feedText.setText(senderName + ": " + KUtility.INSTANCE.fromHtml(Utility.decodeTags(comm.message)));
                                }else{
                                    holderCV.feedText.setText(KUtility.INSTANCE.fromHtml(senderName + ": " + comm.message));
                                }
                                holderCV.feedText.setLinksClickable(false);
                            } else {
                                holderCV.feedText.setText("");
                            }
                        } else {
                            holderCV.feedText.setText("");
                            holderCV.msgTimeText.setText("");
                        }
                    }
                }

                // Draft rows hide copy link, more and mark-as-read, and turn the pin slot into a
                // discard-draft button showing the prebuilt icon.
                if (((DirectMessage) value).isDraft) {
                    holderCV.copyLinkView.setVisibility(View.GONE);
                    holderCV.moreActionView.setVisibility(View.GONE);
                    holderCV.markAsReadView.setVisibility(View.GONE);
                    holderCV.pushText.setVisibility(View.INVISIBLE);
                    holderCV.bookmarkCategoryImg.setVisibility(View.INVISIBLE);
                    // Only builds where the isYMCAApp resource is true recolour the draft button;
                    // other builds keep the background the view already has.
                    if (listView.getResources().getBoolean(R.bool.isYMCAApp)) {
                        holderCV.pinItView.setBackgroundResource(R.color.pie_c5);
                    }
                    holderCV.pinItView.findViewById(R.id.pin_it_img).setVisibility(View.VISIBLE);
                    holderCV.pinItView.findViewById(R.id.pin_icon_view).setVisibility(View.GONE);
                    ((ImageView) holderCV.pinItView.findViewById(R.id.pin_it_img)).setImageDrawable(iconDrawable);
                    ((TextView) holderCV.pinItView.findViewById(R.id.pin_it_label)).setText(contextRef.get().getResources().getString(R.string.str_discard_draft));
                    // The discard button's tag is the plain position, so the click listener tells
                    // the action apart by the view that was clicked.
                    bindClickTarget(holderCV.pinItView, position, null, null);
                } else {
                    // Unread rows show the push marker and offer "mark as read"; read rows hide it
                    // and offer "mark as unread". The icon, text and colour are all reset either
                    // way because recycled holders keep the previous row's state.
                    if (value.isUnseen) {
                        holderCV.pushText.setVisibility(View.VISIBLE);
                        ((TextView) holderCV.markAsReadView.findViewById(R.id.mark_as_read_text)).setText(contextRef.get().getString(R.string.str_mark_as_read));
                        holderCV.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                        ((ImageView) holderCV.markAsReadView.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_read_icon);
                    } else {
                        holderCV.pushText.setVisibility(View.GONE);
                        ((TextView) holderCV.markAsReadView.findViewById(R.id.mark_as_read_text)).setText(contextRef.get().getString(R.string.str_mark_as_unread));
                        holderCV.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                        ((ImageView) holderCV.markAsReadView.findViewById(R.id.mark_as_read_img)).setImageResource(R.drawable.feed_unread_icon);
                    }
                    bindClickTarget(holderCV.markAsReadView, position, null, null);
                    // Copy link is offered only when the message carries a non-empty link.
                    if (value.mLink != null && value.mLink.length() != 0) {
                        bindClickTarget(holderCV.copyLinkView, position, null, null);
                    } else
                        holderCV.copyLinkView.setVisibility(View.GONE);

                    // Non-draft rows show the glyph view instead of the draft image, reversing
                    // what a recycled draft row may have set.
                    holderCV.pinItView.findViewById(R.id.pin_it_img).setVisibility(View.GONE);
                    holderCV.pinItView.findViewById(R.id.pin_icon_view).setVisibility(View.VISIBLE);

                    // Watched conversations switch the glyph to the solid font and offer unwatch;
                    // others reset the glyph through init() and offer watch.
                    if (((DirectMessage) value).isWatched) {
                        ((TextAwesome) holderCV.pinItView.findViewById(R.id.pin_icon_view)).setFont("fas");
                        ((TextView) holderCV.pinItView.findViewById(R.id.pin_it_label)).setText(contextRef.get().getResources().getString(R.string.str_dm_unwatch_it));
                    } else {
                        ((TextAwesome) holderCV.pinItView.findViewById(R.id.pin_icon_view)).init();
                        ((TextView) holderCV.pinItView.findViewById(R.id.pin_it_label)).setText(contextRef.get().getResources().getString(R.string.str_watch));
                    }
                    holderCV.bookmarkCategoryImg.setVisibility(View.INVISIBLE);
                    holderCV.pinItView.setBackgroundResource(R.color.file_action_remove_color);

                    bindClickTarget(holderCV.pinItView, position, null, null);
                    // UiUtility.showMoreView returns a SparseArray keyed 0 (Boolean: show the more
                    // button), 1 (option id list) and 2 (link list). The casts here depend on that
                    // layout; a missing key 0 would fail when unboxed to boolean.
                    SparseArray<Object> moreViewMap = UiUtility.showMoreView(value, holderCV.contentView, (BaseActivity) contextRef.get());

                    boolean isMoreView = (boolean) moreViewMap.get(0);
                    ArrayList<Integer> optionList = (ArrayList<Integer>) moreViewMap.get(1);
                    List<String> feedLinks = (List<String>) moreViewMap.get(2);
                    if (isMoreView) {
                        // The more button gets the map-form tag so the click listener receives the
                        // options and links computed for this row.
                        bindClickTarget(holderCV.moreActionView, position, optionList, feedLinks);
                    } else
                        holderCV.moreActionView.setVisibility(View.GONE);
                }

                // The ack icon shows for category 4 or an acked message; a liked message gets the
                // highlighted, tinted icon, and otherwise the tint is cleared so a recycled row
                // does not keep it.
                if ((value.intCategory != -1 && value.intCategory == 4) || value.isAcked) {
                    holderCV.ackImage.setVisibility(View.VISIBLE);
                    if (value.isLiked) {
                        holderCV.ackImage.setImageResource(R.drawable.ack_small_highlight);
                        holderCV.ackImage.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.home_text_color));
                    } else {
                        holderCV.ackImage.setImageResource(R.drawable.ack_small);
                        holderCV.ackImage.clearColorFilter();
                    }
                } else {
                    holderCV.ackImage.setVisibility(View.INVISIBLE);
                }

                if (value.isMute) {
                    holderCV.muteIcon.setVisibility(View.VISIBLE);
                } else {
                    holderCV.muteIcon.setVisibility(View.GONE);
                }

                // When getPhotoShape returns 2, the avatar's existing rounding params are switched
                // to a circle; without rounding params set on the view, nothing changes.
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = holderCV.profileImage.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        holderCV.profileImage.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                // Zero or one recipient is treated as a one-to-one chat with a personal avatar;
                // two or more show the group icon.
                if (recipientIds.size() == 1 || recipientIds.size() == 0) {
                    holderCV.sendNameText.setText(((DirectMessage) value).directMsgItemName);
                    String cacheImageUrl = null;
                    // A user's own photo URL is used only when the user is known and does not have
                    // the default photo.
                    if ((value).directMsgItemUser != null)
                        if (!((DirectMessage) value).directMsgItemUser.hasDefaultPhoto) {
                            cacheImageUrl = ((DirectMessage) value).directMsgItemUser.imageUrl;
                        }
                    if ((value).directMsgItemUser != null) {
                        // The placeholder comes from the user record when present, otherwise from
                        // the name text just set on the row.
                        holderCV.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), ((DirectMessage) value).directMsgItemUser));
                    } else {
                        holderCV.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), holderCV.sendNameText.getText().toString()));
                    }
                    if (cacheImageUrl == null || cacheImageUrl.isEmpty()) {
                        // Uri.EMPTY clears any image left from a recycled row so only the
                        // placeholder shows.
                        holderCV.profileImage.setImageURI(Uri.EMPTY);
                    } else {
                        // Spaces are percent-encoded before parsing, e.g. "a b.png" becomes
                        // "a%20b.png"; other characters are left unchanged.
                        cacheImageUrl = cacheImageUrl.replaceAll(" ", "%20");
                        holderCV.profileImage.setImageURI(Uri.parse(cacheImageUrl));
                    }
                } else {
                    holderCV.sendNameText.setText(((DirectMessage) value).directMsgItemName);
                    // Clears any loaded URI before setting the local group icon.
                    holderCV.profileImage.setImageURI("");
                    holderCV.profileImage.setActualImageResource(R.drawable.dm_item_group_icon);
                }
            }
            // The long-click listener returns false, so the long press is not consumed and the
            // item's context menu listener still receives it.
            holderCV.contentView.setOnLongClickListener(v -> false);
            holderCV.itemView.setOnCreateContextMenuListener(contextMenuListener);
            holderCV.contentView.setOnClickListener(clickListener);
            // Both the content view and the item view are tagged with the adapter position, so the
            // click and context-menu handlers can find the feed in feedList.
            holderCV.contentView.setTag(position);
            holderCV.itemView.setTag(position);
        }

    }

    /**
     * Inner, not static, because the constructor reads the adapter's contextRef to theme the push
     * marker.
     */
    public class DirectMessageHolder extends RecyclerView.ViewHolder {
        TextView sendNameText, feedText, msgTimeText, pushText;
        SimpleDraweeView profileImage;
        ImageView ackImage;
        View moreActionView, markAsReadView, copyLinkView, pinItView, bookmarkCategoryImg, contentView;
        TextAwesome muteIcon;

        DirectMessageHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.smContentView);
            sendNameText = itemView.findViewById(R.id.send_name_txt);
            feedText = itemView.findViewById(R.id.feed_txt);
            profileImage = itemView.findViewById(R.id.profile_img);
            msgTimeText = itemView.findViewById(R.id.msg_time_txt);
            ackImage = itemView.findViewById(R.id.ack_img);
            pushText = itemView.findViewById(R.id.push_img);
            // The push marker is tinted once at creation; binding only toggles its visibility.
            MAThemeUtil.INSTANCE.setViewBackgroundColor(pushText, ContextCompat.getColor(contextRef.get(), R.color.theme_color));
            markAsReadView = itemView.findViewById(R.id.mark_as_read);
            copyLinkView = itemView.findViewById(R.id.copy_link);
            pinItView = itemView.findViewById(R.id.pin_it);
            moreActionView = itemView.findViewById(R.id.more_action);
            muteIcon = itemView.findViewById(R.id.muteIcon);
            bookmarkCategoryImg = itemView.findViewById(R.id.bookmark_category_img);
            // The bookmark view starts invisible here and is set invisible again on every bind, so
            // it never shows in this list.
            bookmarkCategoryImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears any long-click listener left on the item root before the holder is reused.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attaching the footer to the window is the load-more signal, so it fires each time the
        // footer scrolls back into view. The listener must tolerate repeat calls, and
        // setFooter(false) stops them.
        if (holder instanceof FooterViewHolder) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Static holder for the footer; its progress bar and text take the theme colour once, at
     * creation.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        View listLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            listLayout = (View) itemView.findViewById(R.id.old_feeds_list_layout_id);
            footerText = (TextView) itemView.findViewById(R.id.old_feeds_id);
            ProgressBar progressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(footerText);
        }
    }

    public void setFeedList(ArrayList<Feed> list) {
        // An empty list turns the footer off; a non-empty list leaves the current footer state as
        // it was.
        if (list.size() == 0)
            footerShown = false;
        // Clears and refills in place so feedList stays the same object; the caller must call a
        // notify method afterwards for the view to update.
        feedList.clear();
        feedList.addAll(list);
    }

    public void setFooter(boolean flag) {
        // Changes the row count by one; the caller must notify the adapter for the footer to
        // appear or disappear.
        footerShown = flag;
    }
}
