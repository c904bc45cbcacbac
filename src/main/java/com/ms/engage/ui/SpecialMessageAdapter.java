/*
 * Shows a fixed list of message options as rows, each identified by a key string ("special",
 * "read_recipt", "self_destroy" or "important"), and keeps at most one of them selected. Binding
 * draws each row in its default or selected look and takes the first selection from
 * Cache.messageSettings. The row click handler then redraws the tapped row and the previously
 * selected row, and reports the change through OnSpecialMenuItemClickListener. Binding and the
 * click handler share the selection index and a position-indexed list of bound holders, which is
 * how a tap on one row can redraw another. refreshList clears the selection before every row is
 * bound again.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;

import java.util.ArrayList;
import java.util.List;

public class SpecialMessageAdapter extends RecyclerView.Adapter<SpecialMessageAdapter.ViewHolder> {

    /**
     * Option keys in display order; the adapter keeps the caller's list reference. A key that
     * matches no switch case gets no icon or label from this adapter beyond the tint reset at the
     * end of binding.
     */
    private List<String> items;
    private OnSpecialMenuItemClickListener listener;
    /**
     * Adapter position of the selected row, or -1 when none is selected. Binding sets it when
     * Cache.messageSettings matches a row's key, and clicks set it; a second tap on the selected
     * row and refreshList clear it.
     */
    private int selectedPosition = -1 ;
    /**
     * White and default-coloured versions of the same font glyph, used for the selected and
     * unselected "important" row; both are rebuilt in onCreateViewHolder.
     */
    private Drawable whiteImportantIcon;
    private Drawable defaultImportantIcon;
    /**
     * Holder last bound at each adapter position, padded with null for positions never bound; the
     * click handler uses it to redraw the previously selected row without a rebind.
     */
    private ArrayList<ViewHolder>viewHolders = new ArrayList<>();



    /**
     * Holds the icon and label of one row and owns the click logic, since that logic needs both
     * its own views and the adapter's shared selection state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.single_spcl_msg_img);
            text = (TextView) v.findViewById(R.id.single_spcl_msg_text);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A holder whose position is no longer known ignores the tap, so NO_POSITION
                    // (-1) is never used as an index into items.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if(selectedPosition == getAdapterPosition()) {
                        // Tapping the selected item again clears the selection
                        ImageViewCompat.setImageTintList(icon, null);
                        // The tint is cleared first for every key, then each key restores its
                        // unselected icon and its "set" label.
                        switch (items.get(selectedPosition)) {
                            case "special":
                                icon.setImageResource(R.drawable.ic_special_effects_attachment);
                                text.setText(v.getContext().getString(R.string.str_set_an_effect));
                                // For "special" the listener gets
                                // onSpecialMenuItemClicked("special") before
                                // onSpecialMenuItemRemoved below; the other keys get only the
                                // removal call.
                                listener.onSpecialMenuItemClicked("special");
                                break;
                            case "read_recipt":
                                icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                                text.setText(v.getContext().getString(R.string.str_set_read_recipt));
                                break;
                            case "self_destroy":
                                icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                                text.setText(v.getContext().getString(R.string.str_set_as_self_destruct));
                                break;

                            case "important":
                                // Here selectedPosition equals this row's adapter position, so the
                                // icon and the text are reset directly on this holder.
                                ViewHolder vh = ViewHolder.this;
                                vh.icon.setImageDrawable(defaultImportantIcon);
                                vh.icon.setBackground(ContextCompat.getDrawable(vh.icon.getContext(),R.drawable.circle_shape_background_with_grey_border));
                                vh.icon.setPadding(5,5,5,5);
                                text.setText(v.getContext().getString(R.string.str_set_as_imp));
                                break;
                        }

                        // selectedPosition then becomes -1, so the next tap on any row takes the
                        // first-selection path.
                        listener.onSpecialMenuItemRemoved();
                        selectedPosition = -1;

                    } else {
                        // When the selection moves to another row, the old row is redrawn through
                        // viewHolders, because its holder is not the one receiving this click.
                        // Example: with selectedPosition 2 ("self_destroy") and a tap on position
                        // 3 ("important"), holder 2 gets its default self-destruct icon and
                        // removePreviewIcon is called, then position 3 becomes selected.
                        if (selectedPosition != -1 && selectedPosition != getAdapterPosition()) {
                            // Reset earlier selected item
                            switch (items.get(selectedPosition)) {
                                case "special":
                                    viewHolders.get(selectedPosition).icon.setImageResource(R.drawable.ic_special_effects_attachment);
                                    ImageViewCompat.setImageTintList(viewHolders.get(selectedPosition).icon, null);
                                    viewHolders.get(selectedPosition).text.setText(v.getContext().getString(R.string.str_set_an_effect));
                                    break;
                                case "read_recipt":
                                    viewHolders.get(selectedPosition).icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                                    ImageViewCompat.setImageTintList(viewHolders.get(selectedPosition).icon, null);
                                    viewHolders.get(selectedPosition).text.setText(v.getContext().getString(R.string.str_set_read_recipt));
                                    break;
                                case "self_destroy":
                                    SpecialMessageAdapter.ViewHolder vh2 = viewHolders.get(selectedPosition);
                                    vh2.icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                                    ImageViewCompat.setImageTintList(vh2.icon, null);
                                    vh2.text.setText(v.getContext().getString(R.string.str_set_as_self_destruct));
                                    // When another row takes over the selection, only the
                                    // "self_destroy" and "important" rows call removePreviewIcon;
                                    // "special" and "read_recipt" make no listener call here.
                                    listener.removePreviewIcon();
                                    break;
                                case "important":
                                    SpecialMessageAdapter.ViewHolder vh = viewHolders.get(selectedPosition);
                                    vh.icon.setImageDrawable(defaultImportantIcon);
                                    vh.icon.setBackground(ContextCompat.getDrawable(vh.icon.getContext(),R.drawable.circle_shape_background_with_grey_border));
                                    vh.icon.setPadding(5,5,5,5);
                                    vh.text.setText(v.getContext().getString(R.string.str_set_as_imp));
                                    listener.removePreviewIcon();
                                    break;
                            }


                            //update selected index
                            selectedPosition = getAdapterPosition();

                            // The tapped row gets its selected look; "special" keeps its icon and
                            // label and is marked only through the listener call below. Icons here
                            // are tinted with R.color.theme_color through the image tint list,
                            // while binding applies a colour filter to the drawable.
                            switch (items.get(selectedPosition)) {
                                case "special":
                                    break;
                                case "read_recipt":
                                    icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                    text.setText(v.getContext().getString(R.string.str_remove_read_receipt));
                                    break;
                                case "self_destroy":
                                    icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                    text.setText(v.getContext().getString(R.string.str_remove_self_destruct));
                                    break;
                                case "important":
                                    icon.setImageDrawable(whiteImportantIcon);
                                    icon.setBackground(ContextCompat.getDrawable(icon.getContext(),R.drawable.important_icon_red_circle_bg));
                                    // setPadding takes raw pixels, so the 5 px inset of the glyph
                                    // inside its circular background does not scale with screen
                                    // density.
                                    icon.setPadding(5,5,5,5);
                                    text.setText(v.getContext().getString(R.string.str_remove_imp));
                                    break;
                            }

                        } else if(selectedPosition == -1) {
                            // Update icon of first selection
                            selectedPosition = getAdapterPosition();
                            // Same selected look as in the switching path, used when nothing was
                            // selected before, so no other row has to be reset.
                            switch (items.get(selectedPosition)) {
                                case "special":
                                    break;
                                case "read_recipt":
                                    icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                    text.setText(v.getContext().getString(R.string.str_remove_read_receipt));
                                    break;
                                case "self_destroy":
                                    icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(v.getContext(),R.color.theme_color)));
                                    text.setText(v.getContext().getString(R.string.str_remove_self_destruct));
                                    break;
                                case "important":
                                    icon.setImageDrawable(whiteImportantIcon);
                                    icon.setBackground(ContextCompat.getDrawable(icon.getContext(),R.drawable.important_icon_red_circle_bg));
                                    icon.setPadding(5,5,5,5);
                                    text.setText(v.getContext().getString(R.string.str_remove_imp));
                                    break;
                            }

                        }else {
                            Log.d("Special Adapter","Something went wrong");
                            return;
                        }

                        // Runs after either selecting path, never after a deselect; no path in
                        // this adapter sets the label back to unselected.
                        text.setSelected(true);
                        // The listener receives the key of the row just selected, for example
                        // "important" for position 3 in the example above.
                        listener.onSpecialMenuItemClicked(items.get(selectedPosition));
                    }

                }
            });
        }
    }
    /**
     * Resolves a Context from the reference held by BaseActivity.getBaseInstance(); it is used to
     * build the font drawables instead of the parent view's context.
     */
    private Context getActivityContext() {
        return (Context) BaseActivity.getBaseInstance().get();
    }
    /**
     * Callbacks for the host: a key was selected, the selection was removed, or a preview icon
     * should be dropped because a "self_destroy" or "important" selection was replaced by another
     * row.
     */
    public interface OnSpecialMenuItemClickListener {
        void onSpecialMenuItemClicked(String item);
        void onSpecialMenuItemRemoved();
        void removePreviewIcon();
    }


    /**
     * Starts with no selection; selectedPosition is filled in only once rows are bound.
     */
    public SpecialMessageAdapter(List<String> items, OnSpecialMenuItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }
    @Override
    public SpecialMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_special_msg_item, parent, false);
        // Both icon drawables are rebuilt on every holder creation and replace the shared fields.
        // Views that were given the earlier instances keep them until set again, while later binds
        // and clicks use the newest ones.
        whiteImportantIcon = new FontDrawable.Builder(getActivityContext(), '\uf2f3', Utility.getBrandingFont(getActivityContext()))
                .setColor(ContextCompat.getColor(getActivityContext(), R.color.white))
                .setSizeDp(16)
                .setPaddingDp(2)
                .build();
        defaultImportantIcon = new FontDrawable.Builder(getActivityContext(), '\uf2f3', Utility.getBrandingFont(getActivityContext()))
                .setColor(ContextCompat.getColor(getActivityContext(), R.color.important_icon_default_color))
                .setSizeDp(16)
                .setPaddingDp(2)
                .build();
        return new SpecialMessageAdapter.ViewHolder(v);
    }

    /**
     * Draws a row from its key and Cache.messageSettings and records the holder for the click
     * handler. It may also set selectedPosition, so binding, not only clicking, decides which row
     * is selected.
     */
    @Override
    public void onBindViewHolder(SpecialMessageAdapter.ViewHolder holder, int position) {

        // Each holder is stored at the index of the position it is bound to, and the click handler
        // reads this list by selectedPosition, so the entry at index n is the holder last bound
        // at adapter position n.
        while (viewHolders.size() <= position) {
            // Example: a first bind at position 3 on an empty list adds four nulls, then index 3
            // is set to the holder.
            viewHolders.add(null);
        }
        viewHolders.set(position, holder);
        switch (items.get(position)) {
            case "special":
                ImageViewCompat.setImageTintList(holder.icon, null);
                holder.text.setText(holder.itemView.getContext().getString(R.string.str_set_an_effect));
                holder.icon.setImageResource(R.drawable.ic_special_effects_attachment);
                break;
            case "read_recipt":
                // messageSettings 5 marks read receipt as selected, 3 marks self destruct and 1
                // marks important; because it holds one value, only one of these three keys is
                // drawn selected in a bind pass.
                if(Cache.messageSettings == 5) {
                    Drawable drawable = ContextCompat.getDrawable(holder.icon.getContext(), R.drawable.ic_read_recipt_selected_attachment);
                    int themeColor = MAThemeUtil.INSTANCE.getThemeColor(holder.itemView.getContext());
                    // The theme colour is applied as an SRC_ATOP colour filter on the drawable
                    // itself, so it survives the tint list being cleared at the end of this
                    // method.
                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    holder.icon.setImageDrawable(drawable);
                    holder.text.setText(holder.itemView.getContext().getString(R.string.str_remove_read_receipt));
                    // Stored so that a later tap on another row knows this row must be reset.
                    selectedPosition = position;
                } else {
                    ImageViewCompat.setImageTintList(holder.icon, null);
                    holder.text.setText(holder.itemView.getContext().getString(R.string.str_set_read_recipt));
                    holder.icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                }
                break;
            case "self_destroy":
                if(Cache.messageSettings == 3) {
                    Drawable drawable = ContextCompat.getDrawable(holder.icon.getContext(), R.drawable.ic_self_destruct_selected_attachment);
                    int themeColor = MAThemeUtil.INSTANCE.getThemeColor(holder.itemView.getContext());
                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    holder.icon.setImageDrawable(drawable);
                    holder.text.setText(holder.itemView.getContext().getString(R.string.str_remove_self_destruct));
                    selectedPosition = position;
                } else {
                    ImageViewCompat.setImageTintList(holder.icon, null);
                    holder.text.setText(holder.itemView.getContext().getString(R.string.str_set_as_self_destruct));
                    holder.icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                }
                break;

            case "important":
                if(Cache.messageSettings == 1) {
                    holder.icon.setImageDrawable(whiteImportantIcon);
                    holder.icon.setBackground(ContextCompat.getDrawable(holder.icon.getContext(),R.drawable.important_icon_red_circle_bg));
                    holder.icon.setPadding(5,5,5,5);
                    holder.text.setText(holder.itemView.getContext().getString(R.string.str_remove_imp));
                    selectedPosition = position;
                } else {
                    holder.icon.setImageDrawable(defaultImportantIcon);
                    holder.icon.setBackground(ContextCompat.getDrawable(holder.icon.getContext(),R.drawable.circle_shape_background_with_grey_border));
                    holder.icon.setPadding(5,5,5,5);
                    ImageViewCompat.setImageTintList(holder.icon, null);
                    holder.text.setText(holder.itemView.getContext().getString(R.string.str_set_as_imp));
                }
                break;
        }
        // Runs for every key after the switch, so no rebound row keeps an image tint list set by
        // the click handler; colouring done with a colour filter on a drawable is unaffected.
        ImageViewCompat.setImageTintList(holder.icon, null);
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it is now, so items the caller adds or removes show only
        // after a notify call such as refreshList.
        return items.size();
    }

    /**
     * Drops the selection and rebinds every row. During that rebind onBindViewHolder can set
     * selectedPosition again from Cache.messageSettings, so the call also picks up a changed
     * setting.
     */
    public void refreshList() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
