/*
 * Draws each acknowledgement type as a row with its label, its summary and a check mark that is
 * visible only when the entry's selected flag is set. It holds the Vector passed in rather than a
 * copy, so the owning screen changes the flags and then calls notifyDataSetChanged to refresh the
 * marks.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.Vector;

public class CreateAckTypeMsgAdapter extends BaseAdapter {

    private final Vector<CreateAckMsgScreen.AckType> types;
    private final int layoutResId;
    private final LayoutInflater inflater;

    public CreateAckTypeMsgAdapter(Context ctx, int textViewResourceId, Vector<CreateAckMsgScreen.AckType> objects) {
        layoutResId = textViewResourceId;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        types = objects;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public String getItem(int position) {
        return types.get(position).label;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and click handling has to rely on
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            // Inflating with a null parent means the parent's layout params are not applied to the
            // row root.
            convertView = inflater.inflate(layoutResId, null);
            holder = new Holder();
            convertView.findViewById(R.id.ack_type_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ack_summary_view).setVisibility(View.VISIBLE);
            holder.name = convertView.findViewById(R.id.ack_type_view);
            convertView.findViewById(R.id.custom_status_checked_view).setVisibility(View.VISIBLE);
            holder.checkView = convertView.findViewById(R.id.custom_status_checked_view);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        final String item = getItem(position);
        holder.name.setText(item);

        // The summary view is looked up on every bind instead of being kept in the holder.
        TextView summary = convertView.findViewById(R.id.ack_summary_view);

        summary.setText(types.get(position).summary);

        // The check view and holder flag are set in both branches because a recycled row may still
        // show the previous item's state.
        if (types.get(position).selected) {
            holder.checkView.setVisibility(View.VISIBLE);

            holder.isSelected = true;
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.isSelected = false;
        }

        return convertView;
    }

    public class Holder {
        public TextView name;
        public ImageView checkView;
        public boolean isSelected;
    }
}
