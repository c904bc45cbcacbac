/*
 * Shows a list of conversations in a RecyclerView, with an optional footer row that asks the
 * fragment for more when it comes into view, and a filter that narrows the rows by conversation
 * name. setData puts the full list in allConversations and also in conversations, which is what
 * the rows show. The filter later replaces conversations with a matching subset, or with the very
 * same full list for an empty query. Binding checks whether the two are the same object to decide
 * if the important header and divider apply. bindConversation is static and needs only a row, a
 * conversation and a context.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.Locale;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

/**
 * The chat list: one row per conversation, the first importantCount rows being the conversations
 * with important messages, and a footer that asks the fragment for older conversations. A tap on
 * a row opens the conversation through the chat screen.
 */
public class MAMesaagerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * getItemViewType gives TYPE_CONVERSATION to positions inside the shown list and TYPE_FOOTER
     * to the single position just past its end.
     */
    private static final int TYPE_CONVERSATION = 1;
    private static final int TYPE_FOOTER = 2;

    final Context context;
    final MAChatListBaseFragment fragment;
    final RecyclerView listView;
    final MAChatListView activity;
    /**
     * The unfiltered list; performFiltering always searches this one, never the shown subset.
     */
    private Vector<MConversation> allConversations;
    /**
     * The list behind the rows. It is the same object as allConversations unless a non-blank
     * filter query has been published.
     */
    private Vector<MConversation> conversations;
    private boolean hasFooter;
    private int importantCount;

    public MAMesaagerRecyclerAdapter(Context context, Vector<MConversation> list, MAChatListBaseFragment fragment, RecyclerView listView, MAChatListView activity) {
        this.context = context;
        this.fragment = fragment;
        this.listView = listView;
        this.activity = activity;
        setData(list);
    }

    public void setData(Vector<MConversation> list) {
        // A null list becomes an empty MModelVector, so size() and get() never see null. Resetting
        // conversations here also drops any active filter.
        allConversations = list != null ? list : new MModelVector<>();
        conversations = allConversations;
    }

    /**
     * Only stores the flag and does not notify, so the caller has to refresh the list for the
     * footer to appear or go.
     */
    public void isFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setImportantMessageCount(int count) {
        importantCount = count;
    }

    @Override
    public int getItemCount() {
        // The footer counts only when there are rows. For example, 5 conversations with a footer
        // give 6 items and the footer sits at position 5, while 0 conversations give 0 items.
        return conversations.size() + (hasFooter && !conversations.isEmpty() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the conversation id's hash; the footer position gets -1.
        return position < conversations.size() ? conversations.get(position).id.hashCode() : -1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < conversations.size() ? TYPE_CONVERSATION : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
            // The footer text and colour are set once here, because binding the footer does not
            // touch its views.
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) footer.findViewById(R.id.old_feeds_footer_progressbar));
            ((TextView) footer.findViewById(R.id.old_feeds_id)).setText(R.string.fetching_older);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        View row = LayoutInflater.from(context).inflate(R.layout.chat_exp_list_child_item, parent, false);
        // The chat screen's click handler knows the row by this id and the conversation by its tag.
        row.setId(R.id.conv_container);
        row.setOnClickListener(activity);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
            // The footer position equals the shown list's size, so this asks for more once the
            // last visible row is at most one row before the footer. For example, with the footer
            // at 20 and row 19 the last visible one, 19 + 1 >= 20 and loading starts. Posting
            // defers onLoadMore until after this bind pass.
            if (manager != null && manager.findLastVisibleItemPosition() + 1 >= position)
                new Handler(Looper.getMainLooper()).post(fragment::onLoadMore);
            return;
        }
        View row = holder.itemView;
        MConversation conversation = conversations.get(position);
        bindConversation(row, conversation, context);
        // A blank query publishes allConversations itself, so only a real name search counts as
        // filtered.
        boolean filtered = conversations != allConversations;
        row.findViewById(R.id.important_txt).setVisibility(!filtered && position == 0 && importantCount > 0 ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.important_txt)).setText(R.string.str_important);
        // The divider sits on the first row after the important ones. With importantCount 3, rows
        // 0 to 2 are important and row 3 shows the divider. If importantCount is not below the
        // list size, no row shows it.
        row.findViewById(R.id.important_divider).setVisibility(!filtered && importantCount > 0 && position == importantCount ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills a row of R.layout.chat_exp_list_child_item for a conversation: its name, picture,
     * last message (prefixed by the sender's first name in groups), time, new message count and
     * mute mark. The row's tag is the conversation.
     */
    static void bindConversation(View row, MConversation conversation, Context context) {
        // The click handler reads the conversation back from this tag.
        row.setTag(conversation);
        TextView name = row.findViewById(R.id.name_txt);
        name.setText(conversation.name);
        name.setTypeface(null, conversation.isUnread ? Typeface.BOLD : Typeface.NORMAL);
        // Recycled rows may carry these views from earlier use, so they are hidden on every bind.
        row.findViewById(R.id.name1_txt).setVisibility(View.GONE);
        row.findViewById(R.id.name_new_txt).setVisibility(View.GONE);
        row.findViewById(R.id.ack_img).setVisibility(View.GONE);
        row.findViewById(R.id.presence_bottom_imageview).setVisibility(View.GONE);

        TextView message = row.findViewById(R.id.msg_txt);
        // While Engage.autoDestruct is set, no message preview is shown.
        if (conversation.lastMessage != null && !Engage.autoDestruct) {
            String text = Utility.decodeTags(conversation.lastMessage.toString());
            // A file message whose decoded text is blank shows its file name instead.
            if ((text == null || text.trim().isEmpty()) && conversation.lastMessage.fileName != null)
                text = conversation.lastMessage.fileName;
            String sender = conversation.lastMessage.fromUserName;
            // Only the first word of the sender's name is kept, and the literal text "null" is
            // ignored. For example, "Ana Lee" sending "hi" shows "Ana: hi".
            if (conversation.isGroup && sender != null && !sender.isEmpty() && !sender.equals("null"))
                text = sender.split(" ")[0] + ": " + text;
            message.setText(text);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }

        TextView time = row.findViewById(R.id.msg_time_txt);
        long lastActivity = conversation.getTimeOfLastActivity();
        // A last activity time of 0 hides the time view instead of formatting it.
        time.setVisibility(lastActivity != 0 ? View.VISIBLE : View.GONE);
        if (lastActivity != 0)
            time.setText(TimeUtility.formatActiveAtTime(lastActivity, true));

        TextView count = row.findViewById(R.id.push_img);
        count.setVisibility(conversation.noOfNewMsgs > 0 ? View.VISIBLE : View.GONE);
        // The count text is set even when the view is hidden.
        count.setText(String.valueOf(conversation.noOfNewMsgs));
        row.findViewById(R.id.mute_img).setVisibility(conversation.isMute ? View.VISIBLE : View.GONE);

        SimpleDraweeView image = row.findViewById(R.id.profile_img);
        image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, conversation));
        String url = conversation.profileImageUrl;
        // Spaces in the URL become %20, so "a b.png" becomes "a%20b.png". Uri.EMPTY clears a
        // recycled row's old picture and leaves the placeholder showing.
        image.setImageURI(!conversation.hasDefaultPhoto && url != null && !Utility.isDefaultPhoto(url) ? Uri.parse(url.replace(" ", "%20")) : Uri.EMPTY);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint is treated like an empty one. The query is trimmed and
                // lowercased in the default locale so the match ignores case.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                Vector<MConversation> matches = new MModelVector<>();
                if (query.isEmpty()) {
                    matches = allConversations;
                } else {
                    // This is a substring match on the name; conversations without a name never
                    // match.
                    for (MConversation conversation : allConversations)
                        if (conversation.name != null && conversation.name.toLowerCase(Locale.getDefault()).contains(query))
                            matches.add(conversation);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the main thread. Replacing the list and calling
                // notifyDataSetChanged redraws every row and recounts the footer.
                conversations = (Vector<MConversation>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
