/*
 * Lists contacts for a picker and narrows them as the user types. originalContacts is the full set
 * that every search runs over; contactList is what getCount, getItem and getView show. MyFilter
 * builds a match list on a worker thread, and publishResults swaps it into contactList. While a
 * non-empty query is active, setContactList keeps the filtered view instead of adopting a new
 * list.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MUser;

public class UserPickerAdapter extends ArrayAdapter<EngageUser> {
    /**
     * Set only by getFilter, so it stays null until a filter is requested, and each call replaces
     * it with a new MyFilter.
     */
    public MyFilter contactFilter;
    /**
     * When true, a query matches anywhere in the lowercased name, spaces included; when false, it
     * must start one of the space-separated words.
     */
    boolean searchWithSpace = false;
    /**
     * The list currently shown; it starts as the caller's list itself, not a copy, and later holds
     * filter results.
     */
    private ArrayList<EngageUser> contactList;
    private final Context context;
    private final int itemLayoutRes;
    private final LayoutInflater inflater;
    /**
     * Shallow copy of the full list; both filtering branches read this one, so narrowing never
     * drops contacts from it.
     */
    private ArrayList<EngageUser> originalContacts;

    public UserPickerAdapter(final Context context, final int textViewResourceId, final ArrayList<EngageUser> contacts, final int itemLayoutRes) {
        // The resource id goes only to the superclass; rows come from itemLayoutRes, and counts
        // and items come from contactList, not superclass storage.
        super(context, textViewResourceId);
        contactList = contacts;
        this.context = context;
        originalContacts = (ArrayList<EngageUser>) contacts.clone();
        this.itemLayoutRes = itemLayoutRes;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public MyFilter getFilter() {
        contactFilter = new MyFilter();
        return contactFilter;
    }

    @Override
    public EngageUser getItem(final int position) {
        return contactList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Holder holder;
        // A new row is inflated, and its child views cached in a Holder tag, only when there is no
        // recycled view to reuse.
        if (null == convertView) {
            convertView = inflater.inflate(itemLayoutRes, null);
            holder = new Holder();
            holder.email = (TextView) convertView.findViewById(R.id.checkbox_btn);
            holder.email.setVisibility(View.GONE);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.profileImgView = (SimpleDraweeView) convertView.findViewById(R.id.contact_item_image);
            holder.userTypeImgView = (ImageView) convertView.findViewById(R.id.bottom_imageview);
            holder.userTypeImgView.setVisibility(View.VISIBLE);

            holder.defaultTextView = (TextView) convertView.findViewById(R.id.default_img);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        final EngageUser userModel = getItem(position);
        holder.email.setText(userModel.emailId);
        holder.name.setText(userModel.name);
        holder.profileImgView.setVisibility(View.VISIBLE);

        // Photo shape 2 turns the existing rounding params into a circle; a hierarchy with no
        // rounding params is left as is.
        if (Utility.getPhotoShape(context) == 2) {
            RoundingParams roundingParams = holder.profileImgView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                holder.profileImgView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, userModel));
        // The remote photo loads only for a user with a custom photo and a URL, with spaces
        // encoded: "a b.png" becomes "a%20b.png". Otherwise Uri.EMPTY replaces any image left from
        // a reused row.
        if (!userModel.hasDefaultPhoto && userModel.imageUrl != null) {
            String link = userModel.imageUrl.replaceAll(" ", "%20");
            final Uri uri = Uri.parse(link);
            holder.profileImgView.setImageURI(uri);
        } else {
            holder.profileImgView.setImageURI(Uri.EMPTY);
        }
        // Only "Google" and "linkedin" show a badge icon; "Addressbook", any other value and null
        // hide it, and matching is case-sensitive.
        if (null != userModel.userType) {
            if (userModel.userType.equals("Google")) {
                holder.userTypeImgView.setVisibility(View.VISIBLE);
                holder.userTypeImgView.setImageResource(R.drawable.google_contact_icon);

            } else if (userModel.userType.equals("Addressbook")) {
                holder.userTypeImgView.setVisibility(View.GONE);
            } else if (userModel.userType.equals("linkedin")) {
                holder.userTypeImgView.setVisibility(View.VISIBLE);
                holder.userTypeImgView.setImageResource(R.drawable.linkedin_contact_icon);
            } else {
                holder.userTypeImgView.setVisibility(View.GONE);
            }

        } else {
            holder.userTypeImgView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setContactList(final ArrayList<EngageUser> list) {

        // While a filter is in effect, the new list is not adopted; only a refresh is requested.
        // After a completed filter pass with a non-empty query, publishResults has set the flag to true.
        if (contactFilter == null || !contactFilter.ifFilteringON()) {
            // Both lists are replaced together, so the next search runs over the new set while
            // contactList aliases the caller's list again.
            contactList = list;
            originalContacts = (ArrayList<EngageUser>) list.clone();

        }
        notifyDataSetChanged();
    }

    public void setSearchWithSpace(boolean searchWithSpace) {
        this.searchWithSpace = searchWithSpace;
    }

    public static class Holder {
        public TextView email;
        public TextView name;
        public SimpleDraweeView profileImgView;
        public TextView defaultTextView;
        public ImageView userTypeImgView;
    }

    public class MyFilter extends Filter {
        public boolean isFilteringON = false;

        @Override
        public CharSequence convertResultToString(final Object resultValue) {
            return ((EngageUser) resultValue).name;
        }

        public boolean ifFilteringON() {
            return isFilteringON;
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();
            String query;
            // The query is lowercased and trimmed; null or blank input such as "  " becomes empty
            // and returns the whole originalContacts list.
            if (constraint == null) {
                query = "";
            } else {
                query = constraint.toString().toLowerCase().trim();
            }
            if (!TextUtils.isEmpty(query)) {
                final ArrayList<EngageUser> filterList = new ArrayList<>();
                // Substring mode: "n sm" matches "John Smith" because the query may span the
                // space.
                if (searchWithSpace) {
                    for (final EngageUser contactModel : originalContacts) {
                        String username = ((MUser) contactModel).name.toLowerCase();
                        if (username.contains(query)) {
                            filterList.add(contactModel);
                        }
                    }
                } else {
                    // Word-prefix mode splits the name on single spaces, and the break adds a
                    // contact once even if several words match. "smi" matches "John Smith" through
                    // "smith", but "n sm" matches nothing because no word holds a space.
                    final int length = originalContacts.size();
                    int i = 0;
                    while (i < length) {
                        final EngageUser contactModel = originalContacts.get(i);
                        final String username = ((MUser) contactModel).name.toLowerCase();
                        final String[] splitArray = username.split(" ");
                        for (final String s : splitArray) {
                            if (s.startsWith(query) || s.equalsIgnoreCase(query)) {
                                filterList.add(contactModel);
                                break;
                            }
                        }
                        i++;
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            } else {
                // An empty query publishes originalContacts itself, so contactList then points at
                // the same list as the search base.
                results.values = originalContacts;
                results.count = originalContacts.size();
            }
            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Any non-null result replaces contactList with the result list; filtering is on only
            // while the query is non-empty.
            if (results.values != null) {
                // Example: a constraint of " " trims to empty, so the flag goes false even though
                // a result list is still published.
                isFilteringON = constraint != null && !TextUtils.isEmpty(constraint.toString().trim());
                contactList = (ArrayList<EngageUser>) results.values;
                notifyDataSetChanged();
            } else {
                isFilteringON = false;
            }
        }
    }
}
