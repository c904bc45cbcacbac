/*
 * Drives the @-mention and #-hashtag drop-down. It keeps its own rows list and overrides getCount
 * and getItem, so the ArrayAdapter's built-in storage stays empty. setContactList stores the full
 * list in allRows. MyFilter narrows allRows by the typed token, keeping each heading only before
 * its first match. publish then drops team entries when team mentions are off, removes headings
 * left without entries, and redraws. After each filter pass, few matches for a new token send a
 * server search through listener. The answer later comes back through setContactList, which
 * filters again with the stored constraint.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * The drop-down of a compose field's @-mentions and #-hashtags. The field fills the full list with
 * setContactList and filters it with the typed token; few local matches ask the server, whose
 * answer comes back to the screen (request 290 or 611) and is set as the new list.
 */
public class MentionPickerAdapter extends ArrayAdapter<MentionModel> {
    /**
     * Returned by getFilter. setContactList reads its isFilteringON and currentConstraint to
     * decide whether to filter again.
     */
    public MyFilter contactFilter;
    /**
     * Set from outside. It picks the hashtag search over the colleague search and the prefix of
     * the search key.
     */
    public boolean isHashFilter;

    final ICacheModifiedListener listener;
    final int layout;
    final MentionMultiAutoCompleteTextView input;
    final Context context;
    final View.OnClickListener clickListener;
    private boolean teamMentionFlag = true;
    /**
     * Replaced by reference in setContactList. The filter walks a copy of it.
     */
    private ArrayList<MentionModel> allRows = new ArrayList<>();
    /**
     * The rows actually shown, after team entries and empty headings are removed.
     */
    private final List<MentionModel> rows = new ArrayList<>();

    public MentionPickerAdapter(ICacheModifiedListener listener, ArrayList<EngageUser> users, int layout, MentionMultiAutoCompleteTextView input,
                                Context context, View.OnClickListener clickListener) {
        super(context, layout);
        this.listener = listener;
        this.layout = layout;
        this.input = input;
        this.context = context;
        this.clickListener = clickListener;
        contactFilter = new MyFilter();
    }

    /** The full list to pick from; while a filter runs it is filtered again with the typed token. */
    public void setContactList(ArrayList<MentionModel> list) {
        allRows = list;
        // Filter.filter runs asynchronously, so the new list shows only when publishResults runs.
        // Without an active constraint it is shown unfiltered.
        if (contactFilter.isFilteringON && contactFilter.currentConstraint != null)
            contactFilter.filter(contactFilter.currentConstraint);
        else
            publish(list);
    }

    /** Team entries are offered only while this is on (off in secret teams). */
    public void setTeamMentionFlag(boolean flag) {
        teamMentionFlag = flag;
    }

    /**
     * Example: [Colleagues, Teams, team X, Archive] with team mentions off. Team X is skipped, so
     * Teams stays last until Archive replaces it, and then the trailing Archive is dropped. The
     * result is empty.
     */
    private void publish(List<MentionModel> list) {
        rows.clear();
        for (MentionModel model : list) {
            if (!teamMentionFlag && model.getObj() instanceof Project)
                continue;
            // A heading stays only when an entry follows it.
            if (!rows.isEmpty() && rows.get(rows.size() - 1).isTitleView() && model.isTitleView())
                rows.remove(rows.size() - 1);
            rows.add(model);
        }
        if (!rows.isEmpty() && rows.get(rows.size() - 1).isTitleView())
            rows.remove(rows.size() - 1);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public MentionModel getItem(int position) {
        return rows.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row keeps the listeners and visibilities of its last item, so each one below
        // is set again.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        MentionModel item = getItem(position);
        TextView name = view.findViewById(R.id.contact_name);
        SimpleDraweeView image = view.findViewById(R.id.contact_item_image);
        View mentionLayout = view.findViewById(R.id.mention_layout_id);
        view.findViewById(R.id.loader_layout).setVisibility(View.GONE);
        view.findViewById(R.id.presence_bottom_imageview).setVisibility(View.GONE);
        view.findViewById(R.id.guest_text).setVisibility(item.isGuestUser() ? View.VISIBLE : View.GONE);
        name.setText(item.getName());
        // Both the row and its mention layout carry the model; the field's click reads them.
        view.setTag(item);
        mentionLayout.setTag(item);
        if (item.isTitleView()) {
            mentionLayout.setBackgroundResource(R.color.main_menu_list_divider_bg);
            image.setVisibility(View.GONE);
            // A reused row may have been an entry before, so its click listener is cleared here
            // and tapping a heading does nothing.
            view.setOnClickListener(null);
            return view;
        }
        mentionLayout.setBackgroundResource(R.drawable.custom_selector);
        image.setVisibility(View.VISIBLE);
        if (item.getObj() instanceof EngageUser)
            image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, (EngageUser) item.getObj()));
        else if (item.getObj() instanceof Project)
            image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, (Project) item.getObj()));
        String url = item.getImageUrl();
        // A remote image is used only when the model has no default photo and the URL starts with
        // "http". Spaces are encoded as %20.
        image.setImageURI(!item.getHasDefaultPhoto() && url != null && url.startsWith("http") ? url.replace(" ", "%20") : "");
        view.setOnClickListener(clickListener);
        return view;
    }

    /** Filters the full list by the token after its leading @ or #. */
    public class MyFilter extends Filter {
        public boolean isFilteringON;
        public CharSequence currentConstraint;
        private String lastSearchKey;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString();
            if (query.startsWith("@") || query.startsWith("#"))
                query = query.substring(1);
            query = query.toLowerCase(Locale.getDefault());
            ArrayList<MentionModel> matches = new ArrayList<>();
            MentionModel heading = null;
            // The loop walks a copy so it reads one fixed list even if setContactList swaps
            // allRows meanwhile.
            for (MentionModel model : new ArrayList<>(allRows)) {
                if (model.isTitleView()) {
                    heading = model;
                } else if (model.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    if (heading != null) {
                        matches.add(heading);
                        heading = null;
                    }
                    matches.add(model);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The constraint is recorded so setContactList can apply it to a list that arrives
            // later.
            isFilteringON = true;
            currentConstraint = constraint;
            publish((List<MentionModel>) results.values);
            String query = constraint == null ? "" : constraint.toString();
            if (query.startsWith("@") || query.startsWith("#"))
                query = query.substring(1);
            // The kind prefix makes the same text typed after @ and after # count as different
            // searches.
            String searchKey = (isHashFilter ? "#" : "@") + query;
            // The count includes headings: one heading plus one entry is 2, which is below 3.
            // lastSearchKey keeps the re-filter after the server's answer from asking again for
            // the same token.
            if (results.count < 3 && !query.trim().isEmpty() && !searchKey.equals(lastSearchKey)) {
                lastSearchKey = searchKey;
                if (isHashFilter)
                    RequestUtility.sendSearchHashTagsRequest(query, listener, context, false);
                else
                    RequestUtility.sendSearchColleagueRequest(query, listener, context, teamMentionFlag, "");
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            MentionModel model = (MentionModel) resultValue;
            return model.getMentionName() != null ? model.getMentionName() : model.getName();
        }
    }
}
