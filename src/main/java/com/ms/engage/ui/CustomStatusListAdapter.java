/*
 * RecyclerView adapter for a list of custom statuses, followed by a single footer row holding
 * clear and new-status actions. Item rows show the status name, a check mark when it equals
 * Engage.myCustomStatus, and remove and edit buttons tagged with their position. Footer views,
 * edit buttons and row content clicks all go to the caller's listener, which can read those tags.
 * Remove marks the item not visible and opens a confirmation dialog whose buttons are handled by
 * listener classes that get this adapter and the position.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;

public class CustomStatusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Activity activity;
    final Context context;
    private Vector<CustomStatusModel> statuses;
    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    /**
     * View type ids: 1 for status rows, 2 for the trailing footer.
     */
    int viewTypeItem = 1, viewTypeFooter = 2;
    protected final View.OnClickListener clickListener;
    final IHttpTransactionListener httpListener;

    public CustomStatusListAdapter(Context context, int layoutResource, Vector<CustomStatusModel> statuses, View.OnClickListener listener, IHttpTransactionListener httpListener) {
        clickListener = listener;
        // The context must be an Activity; otherwise this cast throws.
        activity = (Activity) context;
        this.context = context;
        this.statuses = statuses;
        itemLayoutRes = layoutResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.httpListener = httpListener;
    }

    /**
     * Swaps in the given vector as it is; the adapter then reads the caller's vector directly.
     */
    public void changeData(Vector<CustomStatusModel> statusArray) {
        statuses = statusArray;
        notifyDataSetChanged();
    }

    /**
     * Sets every status's visible flag to false without redrawing the list.
     */
    public void clearVisibility() {
        for (int i = 0, size = statuses.size(); i < size; i++) {
            statuses.get(i).setVisible(false);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer, so an empty list still shows it; for example, 3
        // statuses give 4 rows.
        return statuses.size() + 1;
    }

    public CustomStatusModel getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position equal to the status count, which is the last row.
        if(statuses.size() == position)
                return viewTypeFooter;
        return viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if(viewTypeItem == holder.getItemViewType()) {
            Holder vh = (Holder) holder;
            // A new listener is set on every bind; it reads the position from the button tag set
            // below, so a rebind keeps it current.
            vh.btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    CustomStatusModel statusBean = statuses.get(position);
                    statusBean.setVisible(false);

                    showDeleteConfirm(position);
                }
            });

            vh.btn_edit.setOnClickListener(clickListener);

            // Only item rows reach here, and their positions are always below statuses.size().
            CustomStatusModel custom_status = getItem(pos);
            vh.name.setText(custom_status.name);

            // An exact, case-sensitive match against the current status decides the check mark.
            if (custom_status.name.equals(Engage.myCustomStatus)) {
                vh.checkView.setVisibility(View.VISIBLE);

                // Outside app type 6, the check icon is tinted with the theme colour.
                if(EngageApp.getAppType() != 6)
                    vh.checkView.getDrawable().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));

            } else {
                vh.checkView.setVisibility(View.GONE);
            }
            vh.btn_remove.setTag(pos);
            vh.btn_edit.setTag(pos);
            // The content view's tag is the holder, so the shared click listener can find the row
            // it belongs to.
            vh.smContentView.setTag(holder);

            if(clickListener!=null)
                vh.smContentView.setOnClickListener(clickListener);
        }else {

            FooterHolder vh = (FooterHolder) holder;
            vh.clearStatusView.setOnClickListener(clickListener);
            vh.newStatusView.setOnClickListener(clickListener);

            // The clear action's text colour depends on the isYMCAApp boolean resource.
            if (activity.getResources().getBoolean(R.bool.isYMCAApp)) {
                vh.clearStatusView.setTextColor(ContextCompat.getColor(activity,R.color.pie_c5));
            } else {
                vh.clearStatusView.setTextColor(ContextCompat.getColor(activity,R.color.red));
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with no parent view.
        if(viewTypeItem == viewType)
            return new Holder(inflater.inflate(itemLayoutRes, null));
        return new FooterHolder(inflater.inflate(R.layout.custom_status_list_footer, null));
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final ImageView checkView;
        public final Button btn_remove,btn_edit;
        public final View smContentView;

        public Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.custom_status_text_view);
            checkView = (ImageView) view.findViewById(R.id.custom_status_checked_view);
            btn_remove = (Button) view.findViewById(R.id.btn_remove);
            btn_edit = (Button) view.findViewById(R.id.btn_edit);
            smContentView = view.findViewById(R.id.smContentView);

        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        TextView clearStatusView, newStatusView;

        public FooterHolder(View view) {
            super(view);
            clearStatusView = view.findViewById(R.id.clear_status);
            newStatusView = view.findViewById(R.id.new_status);
        }
    }


    private void showDeleteConfirm(final int pos) {
        // A position of -1 skips the dialog.
        if (pos != -1) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle("");
            // The dialog cannot be cancelled, so the user has to answer yes or no.
            dialogBuilder.setCancelable(false);
            String msg = context.getString(R.string.delete_alert_are_you_sure_you)+" "+context.getString(R.string.str_custom_status);
            dialogBuilder.setMessage(msg);
            // Yes goes to the delete listener with the position; no goes to the dialog click
            // listener.
            dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.yes_txt), new CustomStatusDeleteListener(this, pos));
            dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.no_txt), new CustomStatusDialogClickListener(this));
            // The dialog is shown through the theme helper, with the activity's parent activity
            // passed along.
            UiUtility.showThemeAlertDialog(dialogBuilder.create(), activity.getParent(), null);
        }
    }
}
