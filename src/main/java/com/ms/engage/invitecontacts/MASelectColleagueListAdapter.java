/*
 * A flat list of colleagues for picking. allItems holds what setData was given, and items is what
 * the list shows after filtering. colleagueRow, matches and ViewHolder are also used by the
 * expandable adapter, so changes here affect both lists. A check state is shown from mCheckBoxData
 * when the colleague has an entry there, and from the shared temporary selection otherwise.
 */
package com.ms.engage.invitecontacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.utils.UiUtility;

import java.util.HashMap;
import java.util.Vector;

/**
 * Colleagues to pick, one row each: check box, photo, name and presence (the views of ids, in that
 * order). A row's check box carries its colleague as tag; mCheckBoxData holds the check of each
 * colleague, and a colleague of the screen's selection shows checked too. The filter keeps the
 * colleagues whose name or email contains the text.
 */
public class MASelectColleagueListAdapter extends BaseAdapter implements Filterable {
    /**
     * Keyed by the item object itself; this adapter only reads it.
     */
    public final HashMap<Object, Boolean> mCheckBoxData = new HashMap<>();
    private final Context context;
    private final int layoutResId;
    private final int[] ids;
    private Vector allItems;
    private Vector items;

    public static class ViewHolder {
        public CheckBox title;
        SimpleDraweeView image;
        TextView name;
        View status;
        TextView about;
    }

    public MASelectColleagueListAdapter(SelectColleaguesScreen screen, Context context, int layoutResId, int[] ids, Vector items, String tabTag) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.ids = ids;
        setData(items);
    }

    public void setData(Vector items) {
        // Null becomes an empty list. Any filter in force is dropped, and notifyDataSetChanged is
        // not called here.
        this.allItems = items != null ? items : new Vector();
        this.items = this.allItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Position within the filtered list, not within allItems.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return colleagueRow(context, layoutResId, ids, convertView, parent, items.get(position), mCheckBoxData, new ViewHolder());
    }

    /** Binds a colleague row; newHolder is used when the row is new. ids: check box, photo, name, presence icon, about line. */
    static View colleagueRow(Context context, int layoutResId, int[] ids, View row, ViewGroup parent, Object item,
                             HashMap<Object, Boolean> checks, ViewHolder newHolder) {
        ViewHolder holder;
        // Also inflates when the tag is not a ViewHolder, so views from other layouts are not
        // reused.
        if (row == null || !(row.getTag() instanceof ViewHolder)) {
            row = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = newHolder;
            holder.title = row.findViewById(ids[0]);
            holder.image = row.findViewById(ids[1]);
            holder.name = row.findViewById(ids[2]);
            // ids needs at least three entries; the presence and about views are optional.
            holder.status = ids.length > 3 ? row.findViewById(ids[3]) : null;
            holder.about = ids.length > 4 ? row.findViewById(ids[4]) : null;
            // The row takes the tap, so the check box only shows the state.
            holder.title.setClickable(false);
            holder.title.setFocusable(false);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Retagged on every bind, so a recycled row's check box refers to the colleague now shown.
        holder.title.setTag(item);
        Boolean checked = checks.get(item);
        if (item instanceof EngageUser) {
            EngageUser user = (EngageUser) item;
            // An entry in checks wins over the temporary selection. For example, a user whose id
            // is in tempSelection but who maps to false in checks shows unchecked.
            holder.title.setChecked(checked != null ? checked : MAColleaguesCache.tempSelection.containsKey(user.id));
            holder.name.setText(user.name);
            if (holder.image != null && user.imageUrl != null && !user.imageUrl.isEmpty())
                holder.image.setImageURI(user.imageUrl);
            // The presence icon is set only when that view is an ImageView.
            if (holder.status instanceof ImageView)
                ((ImageView) holder.status).setImageResource(UiUtility.getPresenceStatusIcon(user));
            if (holder.about != null)
                holder.about.setText(user.emailId);
        } else {
            // Other items show checked only with an explicit true, and show their String.valueOf
            // as the name.
            holder.title.setChecked(checked != null && checked);
            holder.name.setText(String.valueOf(item));
        }
        return row;
    }

    /**
     * text must already be lowercased. Anything but an EngageUser never matches, so any non-empty
     * filter drops such items.
     */
    static boolean matches(Object item, String text) {
        if (!(item instanceof EngageUser))
            return false;
        EngageUser user = (EngageUser) item;
        return (user.name != null && user.name.toLowerCase().contains(text))
                || (user.emailId != null && user.emailId.toLowerCase().contains(text));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank constraint keeps all items.
                String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";
                Vector matches = new Vector();
                for (Object item : allItems) {
                    if (text.isEmpty() || matches(item, text))
                        matches.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; allItems stays whole, so clearing the text restores the
                // full list.
                items = (Vector) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
