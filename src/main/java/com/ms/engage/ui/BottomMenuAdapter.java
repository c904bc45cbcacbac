/*
 * Fills the bottom navigation bar from the model list, plus one trailing cell when the activity
 * has a menu drawer. Binding marks the cell at the shared static selIndex. A tap on an entry
 * either shows a dialog of its sub entries or animates the cell and moves the selection there.
 * Picking a sub entry closes that dialog, selects the parent's cell and starts the sub entry's
 * screen through Utility.callActivity.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.Vector;

import ms.imfusion.model.BaseGridModel;

/**
 * The bottom navigation bar: one cell per top menu entry, plus a last "more" cell that opens the
 * side menu. selIndex is the highlighted cell, shared by every screen's bar.
 */
public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.MenuViewHolder> {
    /**
     * Static, so a bar on another screen opens with the same cell marked; -1 marks no cell, and
     * the trailing cell is never marked whatever the value.
     */
    public static int selIndex = -1;

    final BaseActivity activity;
    final BaseActivity context;
    final Vector<BaseGridModel> models;
    final CardView bottomNavigationCard;
    /**
     * The latest sub entry dialog, kept so that picking a sub entry can dismiss it.
     */
    private AlertDialog subMenuDialog;

    public BottomMenuAdapter(BaseActivity activity, Vector<BaseGridModel> models, CardView bottomNavigationCard) {
        this.activity = activity;
        this.context = activity;
        this.models = models;
        this.bottomNavigationCard = bottomNavigationCard;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Example: a 1000 px bar with four entries and the trailing cell gives 1000 / 5 = 200 px
        // per cell; before the bar is measured its width is 0 and the layout's own width stays.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_menu_item, parent, false);
        // The cells share the bar's width.
        view.getLayoutParams().width = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / getItemCount() : view.getLayoutParams().width;
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // Only reached when getItemCount adds the trailing cell, that is when a menu drawer
        // exists; the cell gets no model and is always drawn unselected.
        if (position == models.size()) {
            holder.model = null;
            holder.label.setText(R.string.str_more);
            holder.icon.setText(R.string.far_fa_ellipsis_v);
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(new SkillItemClickListener(this, 1));
            return;
        }
        BaseGridModel model = models.get(position);
        holder.model = model;
        if (model.displayNameResID != 0)
            holder.label.setText(model.displayNameResID);
        else
            holder.label.setText(model.displayName);
        holder.icon.setText(model.menuIcon);
        holder.itemView.setSelected(position == selIndex);
        holder.label.setSelected(position == selIndex);
        holder.icon.setSelected(position == selIndex);
        holder.itemView.setOnClickListener(new MenuItemClickListener2(this, model, position, holder));
    }

    @Override
    public int getItemCount() {
        // An empty model list with a drawer still shows that single trailing cell.
        return models.size() + (activity.mMenuDrawer != null ? 1 : 0);
    }

    /**
     * An entry with sub entries lists them; any other entry becomes the selected cell and its
     * screen opens once the cell's press animation ends.
     */
    static void handleItemClick(BottomMenuAdapter adapter, BaseGridModel model, int position, MenuViewHolder holder, View view) {
        // An entry flagged hasChild but with an empty child list is handled like a plain entry.
        if (model.hasChild && !model.childGridModels.isEmpty()) {
            LinearLayout list = new LinearLayout(adapter.activity);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < model.childGridModels.size(); i++) {
                BaseGridModel child = model.childGridModels.get(i);
                TextView row = (TextView) LayoutInflater.from(adapter.activity).inflate(android.R.layout.simple_list_item_1, list, false);
                row.setText(child.displayNameResID != 0 ? adapter.activity.getString(child.displayNameResID) : child.displayName);
                // Each row keeps its index i into childGridModels, and holder ties it to the
                // parent's cell.
                row.setOnClickListener(new MenuClickListener(adapter, holder, i));
                list.addView(row);
            }
            // The title is displayName even when the cell's label came from displayNameResID.
            adapter.subMenuDialog = new AlertDialog.Builder(adapter.activity).setTitle(model.displayName).setView(list).show();
            return;
        }
        // The selection moves at once, before the 100 ms shrink and 100 ms regrow;
        // setListener(null) drops a listener an earlier press left on the view's reused animator.
        selIndex = position;
        // The cells are rebound once the press animation ends: a rebind now would detach the animating cell.
        view.animate().setListener(null).scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100)
                .setListener(new BottomMenuAnimatorListener(adapter, model)).withEndAction(adapter::notifyDataSetChanged));
    }

    /** A sub entry picked from the list of a cell's sub entries: its screen opens. */
    static void onSubItemSelected(BottomMenuAdapter adapter, MenuViewHolder holder, int position, View view) {
        if (adapter.subMenuDialog != null)
            adapter.subMenuDialog.dismiss();
        // The parent's cell, which opened the dialog, becomes the selected one, and MenuDrawer is
        // given -1 as its selected index.
        selIndex = holder.getAdapterPosition();
        MenuDrawer.setSelectedIndex(-1);
        adapter.notifyDataSetChanged();
        // holder.model is the parent entry set in onBindViewHolder, and position indexes its
        // childGridModels.
        Utility.callActivity(holder.model.childGridModels.get(position), adapter.activity);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextAwesome icon;
        final TextView label;
        BaseGridModel model;

        MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_icon);
            label = itemView.findViewById(R.id.menu_label);
        }
    }
}
