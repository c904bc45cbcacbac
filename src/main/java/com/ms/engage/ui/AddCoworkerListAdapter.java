/*
 * Backs the colleague list of MAColleagueTeamShare with two vectors. allUsers is the full list
 * given at construction; users holds the rows now shown and starts as that same vector. The filter
 * builds a new match vector from allUsers, and publishResults swaps it into users. A row tap goes
 * to teamShare.onItemClick, then the rows are redrawn so the ticks follow
 * Cache.selectedComposeUsers. The listener set through setCacheModifiedListener receives the
 * server search results.
 */
package com.ms.engage.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.Locale;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * The colleagues to share with: name and photo per colleague, ticked when already picked
 * (Cache.selectedComposeUsers, keyed by e-mail). A tap goes to the share screen. Filtering narrows
 * the list by name; with few matches the server is searched too.
 */
public class AddCoworkerListAdapter extends BaseAdapter implements Filterable {
    final MAColleagueTeamShare teamShare;
    final int layout;
    final int type;
    /**
     * While this is unset, publishResults never sends the server search.
     */
    private ICacheModifiedListener cacheModifiedListener;
    private MModelVector<EngageUser> allUsers;
    private MModelVector<EngageUser> users;

    public AddCoworkerListAdapter(MAColleagueTeamShare teamShare, int layout, int type, MModelVector<EngageUser> users) {
        this.teamShare = teamShare;
        this.layout = layout;
        this.type = type;
        this.allUsers = users;
        this.users = users;
    }

    public void setCacheModifiedListener(ICacheModifiedListener listener) {
        cacheModifiedListener = listener;
    }

    /** Redraws the rows, e.g. after the picked colleagues changed. */
    public void notifyAdapters() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public MModel getItem(int position) {
        // Positions outside the shown rows give null instead of an exception.
        return position >= 0 && position < users.size() ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates layout only for new rows.
        View view = convertView != null ? convertView : LayoutInflater.from(teamShare).inflate(layout, parent, false);
        EngageUser user = users.get(position);
        ((TextView) view.findViewById(R.id.contact_name)).setText(user.name);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        // Not clickable, so a tap reaches the row's listener and the tick only mirrors the
        // selection map.
        checkBox.setClickable(false);
        checkBox.setChecked(user.emailId != null && Cache.selectedComposeUsers.get(user.emailId) != null);
        SimpleDraweeView image = view.findViewById(R.id.contact_item_image);
        image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(teamShare, user));
        // Spaces in the URL are encoded as %20 before parsing. A default or missing photo gets
        // Uri.EMPTY, which leaves the placeholder built from the user's name.
        image.setImageURI(!user.hasDefaultPhoto && user.imageUrl != null && !Utility.isDefaultPhoto(user.imageUrl)
                ? Uri.parse(user.imageUrl.replace(" ", "%20")) : Uri.EMPTY);
        view.setOnClickListener(v -> {
            teamShare.onItemClick(user);
            notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread. A null or blank constraint matches everyone;
                // otherwise the match is a case-insensitive substring of the name, so "an" finds
                // "Dana".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                MModelVector<EngageUser> matches = new MModelVector<>();
                for (EngageUser user : allUsers)
                    if (query.isEmpty() || (user.name != null && user.name.toLowerCase(Locale.getDefault()).contains(query)))
                        matches.add(user);
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                users = (MModelVector<EngageUser>) results.values;
                notifyDataSetChanged();
                String query = constraint == null ? "" : constraint.toString().trim();
                // A non-empty query with fewer than three local matches also asks the server. For
                // example, "jo" matching two names sends a search whose results come back through
                // cacheModifiedListener.
                if (!query.isEmpty() && results.count < 3 && cacheModifiedListener != null)
                    RequestUtility.sendSearchColleagueRequestforToField(query, cacheModifiedListener, teamShare, false, "");
            }
        };
    }
}
