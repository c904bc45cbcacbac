/*
 * Binds each important message to a row that shows the sender avatar, a "sent an important
 * message" line, the decoded HTML text, the time and a mark-as-read control. The host screen calls
 * setData, which copies a new list into messageList on the recycler view's message queue, and
 * onBindViewHolder reads from that list by position. Clicking mark-as-read dims the row and, when
 * allowed, sends an acknowledgement request with the host activity as its listener; the row stays
 * dimmed until the next rebind restores it. Messages of type 2 or 16 that carry a file make the
 * whole row open the message link.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;

public class ImportantMessageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * mActivity and activity are set to the same host activity in the constructor.
     */
    protected Activity mActivity;
    private Activity activity;
    private LayoutInflater inflater;
    protected ICacheModifiedListener cacheListener;
    protected MConversation chat;
    /**
     * Declared as MMessage, but onBindViewHolder casts each element to EngageMMessage, and setData
     * fills it only from EngageMMessage lists.
     */
    protected ArrayList<MMessage> messageList = new ArrayList<>();
    private EmptyRecyclerView recyclerView;

    /**
     * Opens the link with an ACTION_VIEW intent started from the host activity.
     */
    static void openLink(ImportantMessageRecyclerAdapter importantMessageRecyclerAdapter, String value) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        importantMessageRecyclerAdapter.activity.startActivity(i);
    }

    /**
     * hostActivity must implement ICacheModifiedListener, otherwise the cast throws
     * ClassCastException.
     */
    public ImportantMessageRecyclerAdapter(Activity hostActivity, EmptyRecyclerView emptyRecyclerView,
                                           MConversation chat, Handler handler) {
        activity = hostActivity;
        mActivity = activity;
        inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chat = chat;
        this.recyclerView = emptyRecyclerView;
        cacheListener = (ICacheModifiedListener) hostActivity;
    }

    public MMessage getItem(int index) {
        // Returns null for an index at or past the end of the list.
        if (messageList != null && index < messageList.size()) {
            return messageList.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (messageList != null && position < messageList.size()) {
            // The id is just the position, so ids follow the row order and are not tied to a
            // particular message.
            return position;
        }
        return 0;
    }

    public int getListSize() {
        return messageList.size();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 1, which is the only type onCreateViewHolder inflates.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            ItemHolder itemHolder = (ItemHolder) holder;
            final EngageMMessage item = (EngageMMessage) messageList.get(position);
            Uri url;
            // A sender found in the colleague cache uses that colleague's photo unless the
            // colleague has a default photo or no URL. An unknown sender is added to the colleague
            // master cache, so later rows can find them, and uses the message's own
            // senderImageUrl.
            if (item.sender != null) {
                MAColleaguesCache headerCache = MAColleaguesCache.getInstance();
                EngageUser colleague = headerCache.getColleague(item.sender);
                if (colleague != null) {
                    itemHolder.profileImage.getHierarchy().setPlaceholderImage(com.ms.engage.Cache.Cache.getDefaultDrawableFromUserNameChat(activity,
                            colleague));
                    if (colleague.hasDefaultPhoto) {
                        url = Uri.EMPTY;
                    } else if (colleague.imageUrl == null) {
                        url = Uri.EMPTY;
                    } else {
                        // Spaces are encoded before parsing, so "my photo.png" becomes
                        // "my%20photo.png".
                        String update = colleague.imageUrl.replaceAll(" ", "%20");
                        url = Uri.parse(update);
                    }
                } else {
                    EngageUser userElement = new EngageUser(item.sender,
                            item.fromUserName);
                    MAColleaguesCache cache = MAColleaguesCache.getInstance();
                    cache.addColleaguetoMaster(userElement);
                    itemHolder.profileImage.getHierarchy().setPlaceholderImage(
                            com.ms.engage.Cache.Cache.getDefaultDrawableFromUserNameChat(
                                    activity, userElement));
                    if (item.senderImageUrl == null) {
                        url = Uri.EMPTY;
                    } else if (Utility.isDefaultPhoto(item.senderImageUrl)) {
                        url = Uri.EMPTY;
                    } else {
                        String senderimageUrl = item.senderImageUrl.replaceAll(" ", "%20");
						// The encoded URL is stored back on the message, so later binds of the
						// same item parse the already encoded form.
						item.senderImageUrl=senderimageUrl;
                        url = Uri.parse(senderimageUrl);
                    }
                }
                itemHolder.profileImage.setImageURI(url);
            } else {
                // With no sender, the placeholder and image are cleared so a recycled row does not
                // keep the previous sender's avatar.
                itemHolder.profileImage.getHierarchy().setPlaceholderImage(null);
                itemHolder.profileImage.setImageURI(Uri.EMPTY);
            }
            if (item.fromUserName != null
                    && item.fromUserName.length() != 0) {
                int blankspace = item.fromUserName.indexOf(" ");
                String firstName = item.fromUserName;
                if (blankspace != -1) {
                    firstName = item.fromUserName.substring(0, blankspace);
                }
                // The line uses the full fromUserName; a null or empty name falls back to the
                // unknown string.
                itemHolder.nameText.setText(String.format(activity.getResources().getString(R.string.str_sent_new_important_message), item.fromUserName));
            } else {
                itemHolder.nameText.setText(String.format(activity.getResources().getString(R.string.str_sent_new_important_message), activity.getString(R.string.unknown)));
            }

            // Tags in the message text are decoded first, and the result is then rendered as HTML.
            String decoded = Utility.decodeTags(item.toString());
            itemHolder.messageText.setText(KUtility.INSTANCE.fromHtml(decoded));
            itemHolder.timeText.setText(TimeUtility.getAckFormatTime(item.dateTime));
            // The item is stored on the control so the click handler acts on the message bound at
            // click time, not on the one bound when the listener was made.
            itemHolder.markAsReadLayout.setTag(item);
            // Progress bar, background and alpha are reset on every bind, because recycled holders
            // may still carry the dimmed state set by the click below.
            itemHolder.progressBar.setVisibility(View.GONE);
            itemHolder.contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            itemHolder.contentLayout.setAlpha(1);
            itemHolder.markAsReadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is dimmed at once, before the network and acked checks, so with no
                    // network or an already acked message it stays dimmed until it is rebound.
                    itemHolder.contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.about_screen_bg_color));
                    itemHolder.contentLayout.setAlpha(0.5f);
                    EngageMMessage item = (EngageMMessage)v.getTag();
                    if (Utility.isNetworkAvailable(activity) && !item.haveIAcked) {
                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        Utility.hideKeyboard(mActivity);
                        // The host activity cast in the constructor is passed as the listener for
                        // the acknowledgement reply.
                        RequestUtility.sendGetAckMsgRequest(chat.id, (EngageMMessage)item,"", cacheListener);
                    }
                }
            });

            byte type = item.type;
            // Type 2 and type 16 messages with a file get the same treatment: the file name is
            // shown and tapping anywhere on the row opens the message's link.
            if (type == 2 && item.mfile != null) {
                itemHolder.fileNameText.setVisibility(View.VISIBLE);
                itemHolder.fileNameText.setText(item.mfile.name);
                itemHolder.itemView.setTag(item);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EngageMMessage item = (EngageMMessage) v.getTag();
                        openLink(ImportantMessageRecyclerAdapter.this, item.mLink);
                    }
                });
                itemHolder.messageText.setLinkTextColor(activity.getResources().getColor(R.color.blue_capture));
            } else if (type == 16 && item.mfile != null) {
                itemHolder.messageText.setLinkTextColor(activity.getResources().getColor(R.color.blue_capture));
                itemHolder.fileNameText.setVisibility(View.VISIBLE);
                itemHolder.fileNameText.setText(item.mfile.name);
                itemHolder.itemView.setTag(item);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage item = (EngageMMessage) v.getTag();
						openLink(ImportantMessageRecyclerAdapter.this, item.mLink);
                    }
                });
            }else{
                // Other messages clear the row click and hide the file name, so a recycled holder
                // keeps neither; Linkify then turns emails, phone numbers, web URLs and map
                // addresses in the text into links.
                itemHolder.messageText.setLinkTextColor(activity.getResources().getColor(R.color.theme_color));
                itemHolder.itemView.setOnClickListener(null);
                itemHolder.fileNameText.setVisibility(View.GONE);
                Linkify.addLinks(itemHolder.messageText, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The row is inflated into parent without being attached, which is what RecyclerView
            // requires.
            return new ItemHolder(inflater.inflate(activity.getResources().getLayout(R.layout.important_messenger_list_item), parent,false));
        }
        return null;
    }

    /**
     * A null list is ignored and the current rows stay. The swap is posted to the recycler view's
     * queue, and if a layout is still being computed when it runs, that update is skipped. clear
     * plus addAll copies the element references, so the adapter never holds the caller's list
     * object, such as the cache list.
     */
    public void setData(ArrayList<EngageMMessage> data) {
        if (data == null) {
            return;
        }
        recyclerView.post(() -> {
            if (!recyclerView.isComputingLayout()) {
                if(messageList == null)
                    messageList = new ArrayList<>();
                messageList.clear();
                messageList.addAll(data);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the views of one inflated row, found once when the holder is created; its own itemView
     * field refers to the same view as the base class's itemView.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView profileImage;
        TextView timeText;
        TextView messageText, nameText;
        TextView fileNameText;
        View itemView;
        LinearLayout markAsReadLayout;
        ProgressBar progressBar;
        LinearLayout contentLayout;
        public ItemHolder(View view) {
            super(view);
            itemView = view;
            profileImage = (SimpleDraweeView) view.findViewById(R.id.profile_img);
            messageText = (TextView) view.findViewById(R.id.msg_txt);
            timeText = (TextView) view.findViewById(R.id.msg_time_txt);
            nameText = view.findViewById(R.id.name_txt);
            markAsReadLayout = view.findViewById(R.id.mark_as_read);
            progressBar = view.findViewById(R.id.progress_bar);
            fileNameText = view.findViewById(R.id.file_name);
            contentLayout = view.findViewById(R.id.content);
        }
    }
}
