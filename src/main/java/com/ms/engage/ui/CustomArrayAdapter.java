/*
 * Drop-down adapter for an AutoCompleteTextView that keeps two lists: a full list of strings and
 * the list currently shown. The nested filter lowercases the typed text and matches it against the
 * start of each dot-separated segment of every entry in the full list. publishResults then swaps
 * in the matches and resizes the drop-down, wrapping content for up to three rows and using a
 * fixed height beyond that so a scrollbar appears. setData grows the full list, while getCount and
 * getItem read only the shown list.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

public class CustomArrayAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Entries currently shown; getCount and getItem read this list, and publishResults replaces it
     * with each non-null filter result.
     */
    ArrayList<String> data = new ArrayList<>();
    /**
     * Full list that every filter pass searches; the constructor copies arr into a new list, so
     * replacing data later leaves it unchanged.
     */
    ArrayList<String> originalData = null;
    private DomainFilter filter;
    private AutoCompleteTextView dropDownView = null;

    public CustomArrayAdapter(Context context, int resource, ArrayList<String> arr, AutoCompleteTextView view) {
        super(context, resource, arr);
        this.context = context;
        data = arr;
        originalData = new ArrayList<>(data);
        dropDownView=view;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DomainFilter getFilter() {
        // Created on first request and reused on every later call.
        if (filter == null) {
            filter = new DomainFilter();
        }
        return filter;
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    public void setData(ArrayList<String> arr){
        if(arr!=null) {
            if(data==null)
                data=new ArrayList<>();
            // Appends to the full list instead of replacing it. data then refers to the
            // same list object as originalData, not to a copy.
            originalData.addAll(arr);
            data=originalData;
            notifyDataSetChanged();
        }
    }

    public class DomainFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults retVal = new FilterResults();

            // A null constraint becomes a single space, which trims to empty, so the else branch
            // below returns the whole full list.
            if (constraint == null) {
                constraint = " ";
            }
            constraint = constraint.toString().toLowerCase();

            if (!TextUtils.isEmpty(constraint.toString().trim())) {
                ArrayList<String> arrFiltered = new ArrayList<>();
                if (!originalData.isEmpty()) {
                    for (int i = 0; i < originalData.size(); i++) {
                        String domain = originalData.get(i);
                        // Example: "mail.example.com" with constraint "exa" splits into mail,
                        // example and com, and matches on the second segment.
                        String[] splitDomain = domain.split("\\.");
                        // A matching single-segment entry is added here and skips the segment
                        // loop, so it is not added a second time.
                        if(splitDomain != null && (splitDomain.length == 1) && splitDomain[0].startsWith(constraint.toString())) {
                            arrFiltered.add(domain);
                            continue;
                        }
                        for (int j = 0; j < splitDomain.length; j++) {
                            // startsWith compares against the lowercased constraint, so the
                            // equalsIgnoreCase test only adds segments that differ from it in
                            // letter case alone.
                            if ((splitDomain[j].startsWith(constraint.toString())) || (splitDomain[j].equalsIgnoreCase(constraint.toString()))) {
                                arrFiltered.add(domain);
                                break;
                            }
                        }
                    }
                }
                // When nothing matches, values stay null; publishResults ignores a null result, so
                // the previous list stays on screen.
                if (arrFiltered.size() == 0) {
                    retVal.values = null;
                    retVal.count = 0;
                } else {
                    retVal.values = arrFiltered;
                    retVal.count = arrFiltered.size();
                }
            } else {
                retVal.values = originalData;
                retVal.count = originalData.size();
            }

            return retVal;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                data = (ArrayList<String>) results.values;
                // to add the scrollbar
                if (data.size() > 0) {
                    // Up to three results wrap their content; more results cap the drop-down at
                    // the height converted from 150 so the list scrolls.
                    if (data.size() <= 3) {
                        if (dropDownView != null)
                            dropDownView.setDropDownHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (dropDownView != null)
                            dropDownView.setDropDownHeight(Utility.convertPixelToDP(context, 150));
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
}
