/*
 * Array adapter for a header list whose rows show a label, an optional icon and a selection image
 * for the chosen position. Each getView inflates a fresh row, and the first label gains a badge
 * count in parentheses when that count is positive. When the app type is 6, rows dim while pressed
 * and pass the release to the supplied item-click listener, using the position stored in the row
 * tag. updateSelecPosition moves the selection and redraws the list.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.EngageApp;
import com.ms.engage.R;

public class CustomHeaderAdapter extends ArrayAdapter<String> {
	Context context;
	int layoutResId;
	String[] labels = null;
	int[] icons = null;
	/**
	 * Position that shows the selection image; -1 means no row is selected.
	 */
	public int selected = -1;
	int badgeCount = -1;
	AdapterView.OnItemClickListener itemClickListener;

	public CustomHeaderAdapter(Context context, int layoutResourceId, String[] labelsArray, int[] iconArray, int selected, int badgeCount, AdapterView.OnItemClickListener itemClickListener) {
		super(context, layoutResourceId, labelsArray);
		this.context = context;
		this.layoutResId = layoutResourceId;
		labels = (String[]) labelsArray;
		icons = (int[]) iconArray;
		this.selected = selected;
		this.badgeCount = badgeCount;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// A new row is inflated on every call; convertView is not reused.
		View row = inflater.inflate(layoutResId, parent, false);
		TextView txtHover = row.findViewById(R.id.txtHeader);
		String txt = labels[position];
		// Example: the label "Inbox" with badgeCount 4 at position 0 reads "Inbox (4)".
		if (badgeCount > 0 && position == 0) {
			txt += " (" + badgeCount + ")";
		}
		txtHover.setText(txt);
		ImageView img = (ImageView) row.findViewById(R.id.msgHeader);

		// When icons is given, it needs an entry for every label position.
		if (icons != null) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(icons[position]);
		}
		else
			img.setVisibility(View.GONE);
		img = (ImageView) row.findViewById(R.id.imgHeader);

		// The selection image is only ever made visible here, never hidden, so every other row
		// keeps the visibility set in the layout.
		if (selected == position) {
			img.setVisibility(View.VISIBLE);

		}
		// The tag carries the position so the touch listener below can hand it to the click
		// listener.
		row.setTag(position);

		if(EngageApp.getAppType() == 6) {
			row.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							v.animate().setDuration(40).alpha(1f);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (itemClickListener != null) {
									// The row's parent is cast to AdapterView, and -1 is passed as
									// the id.
									itemClickListener.onItemClick((AdapterView<?>) v.getParent(), v, (Integer) v.getTag(), -1);
								}
							}
							break;
						case MotionEvent.ACTION_DOWN: {

							v.animate().setDuration(40).alpha(0.3f);
							// Returning true on ACTION_DOWN keeps the later UP or CANCEL events
							// coming to this listener.
							return true;
						}
					}
					return false;
				}
			});
		}
		return row;

	}
	public void updateSelecPosition(int nchecked) {
		selected = nchecked;
		notifyDataSetChanged();
	}
}
