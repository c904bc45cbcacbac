/*
 * Backs the list of event filter categories shown in EventFilterChooserView, binding one row per
 * category with a checkbox and, for categories with children or for the team and resource entries,
 * a right arrow. Row clicks update the selection: single-choice mode tracks one category through
 * selectedCat and currentCategory, multiple-choice mode through selectedCategoryMap, and the
 * chooser's toolbar is cleared or refreshed to match. Opening a parent category replaces the list
 * with its children and adopts that category's selection mode. The team and resource entries start
 * picker activities for a result through the chooser view, setting its isActivityPerformed flag
 * first.
 */
package com.ms.engage.reactactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.LocationSelection;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class EventChooserViewItemCheckboxBaseAdapter extends BaseAdapter {

    /**
     * The adapter's own list, filled by the constructor and replaced in place by setData, so the
     * caller's list is never modified here.
     */
    private final List<EventFilterCategory> categories = new ArrayList<EventFilterCategory>();
    /**
     * Only written in getView when the selected row is bound; nothing in this class reads it.
     */
    int selectedPosition = -1;
    private final EventFilterChooserView chooserView;
    public static int SINGLE_CHOICE = 1;
    public static int MULTIPLE_CHOICE = 2;
    /**
     * Starts as single choice and is overwritten with the parent's mode each time
     * showSubCategories drills into children.
     */
    int selectionMode = SINGLE_CHOICE;
    /**
     * Holds the id of the single-choice selection, seeded from Cache.selectedEventFilterMenu so a
     * previous selection shows as checked on first bind.
     */
    public String selectedCat;
    /**
     * Keyed by category id and used only in multiple-choice mode, where a present key means the
     * row is checked.
     */
    public HashMap<String, EventFilterCategory> selectedCategoryMap = new HashMap<>();
    EventFilterCategory currentCategory;

    /**
     * Copies the given categories rather than keeping the caller's list.
     */
    public EventChooserViewItemCheckboxBaseAdapter(EventFilterChooserView chooserView, List<EventFilterCategory> categories) {
        this.chooserView = chooserView;

        this.categories.clear();
        this.categories.addAll(categories);

        selectedCat = Cache.selectedEventFilterMenu;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null when nothing is selected, e.g. after a single-choice row was unticked.
     */
    public EventFilterCategory getSelectedCategory() {
        return currentCategory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EventFilterListViewItemViewHolder holder;

        final EventFilterCategory category = categories.get(position);

        View view;

        if (convertView != null) {
            view = convertView;
            // Recycled rows carry their holder as the tag, set when the row was first inflated.
            holder = (EventFilterListViewItemViewHolder) convertView.getTag();
        } else {
            view = View.inflate(chooserView, R.layout.categorylistitem, null);

            /* Creates a ViewHolder and stores references to the child views
            we want to bind data to. */
            holder = new EventFilterListViewItemViewHolder();
            view.setTag(holder);
        }

        // The child lookups run on every bind, including for recycled rows, so the holder always
        // points at this view's widgets.
        holder.itemTextView = view.findViewById(R.id.list_view_item_text);
        holder.itemCheckbox = view.findViewById(R.id.list_view_item_checkbox);
        holder.itemImageView = view.findViewById(R.id.list_view_right_arrow);   // this is the right arrow
        holder.subCategory = view.findViewById(R.id.childCount);
        MAThemeUtil.INSTANCE.setCheckBoxColor(holder.itemCheckbox);
        // Three kinds of row show the arrow: a parent with children opens them, while the team and
        // resource entries open their pickers; all other rows hide it.
        if (category.childrenList.size() > 0) {
            holder.itemImageView.setVisibility(View.VISIBLE);
            holder.subCategory.setVisibility(View.GONE);
            holder.subCategory.setText(String.format(chooserView.getString(R.string.str_custom_events),""+category.childrenList.size()));
            holder.itemImageView.setOnClickListener(v -> showSubCategories(category));
        } else if (category.name.equals(chooserView.getString(R.string.str_my_team_events_only))) {

            holder.itemImageView.setVisibility(View.VISIBLE);
            holder.subCategory.setVisibility(View.GONE);
            holder.itemImageView.setOnClickListener(v -> showTeamSelection(category, view));
        } else if (category.name.equals(chooserView.getString(R.string.str_resource_reservation_only))) {

            holder.itemImageView.setVisibility(View.VISIBLE);
            holder.subCategory.setVisibility(View.GONE);
            holder.itemImageView.setOnClickListener(v -> showResourceFilterDialog(category, view));
        } else {
            holder.itemImageView.setVisibility(View.GONE);
            holder.subCategory.setVisibility(View.GONE);
        }

        // The click listener is rebuilt on every bind, so it always refers to the category
        // currently at this position.
        view.setOnClickListener(v -> {
            if (category.name.equals(chooserView.getString(R.string.str_my_team_events_only))){
                selectedCat = category.id;
                currentCategory = category;
                showTeamSelection(category, view);
                // Posting the check defers it until after this handler returns; the rebind caused
                // by notifyDataSetChanged also checks it because selectedCat now equals this id.
                view.post(() -> holder.itemCheckbox.setChecked(true));
            } else if (category.name.equals(chooserView.getString(R.string.str_resource_reservation_only))) {
                selectedCat = category.id;
                currentCategory = category;
                showResourceFilterDialog(category, view);
                view.post(() -> holder.itemCheckbox.setChecked(true));
            } else
                // category with sub categories
                if (category.childrenList.size() > 0) {
                    selectedCat = category.id;
                    currentCategory = category;
                    view.post(() -> holder.itemCheckbox.setChecked(true));
                    showSubCategories(category);
                } else {
                    // Clicking an already checked row clears the selection; clicking an unchecked
                    // one makes it the single selection.
                    if (selectionMode == SINGLE_CHOICE) {
                        //single choice case where only one item selection should be allowed
                        if (holder.itemCheckbox.isChecked()) {
                            selectedCat = null;
                            currentCategory = null;
                        } else {
                            selectedCat = category.id;
                            currentCategory = category;
                            holder.itemCheckbox.setChecked(true);
                        }

                        // With no selection the toolbar actions are removed; otherwise the chooser
                        // rebuilds its header bar.
                        if (Objects.isNull(currentCategory)) {
                            chooserView.toolBar.removeAllActionViews();
                        } else {
                            chooserView.updateHeaderBar();
                        }
                    } else {
                        // multiple selection case ...
                        if (selectedCategoryMap.get(category.id) != null) {
                            selectedCategoryMap.remove(category.id);
                            holder.itemCheckbox.setChecked(false);
                        } else {
                            selectedCategoryMap.put(category.id, category);
                            holder.itemCheckbox.setChecked(true);
                        }

                        if (selectedCategoryMap.isEmpty()) {
                            chooserView.toolBar.removeAllActionViews();
                        } else {
                            chooserView.updateHeaderBar();
                        }
                    }
                }

                // Redraws every row; in single-choice mode that unticks all rows except the one
                // matching selectedCat.
                notifyDataSetChanged();

        });

        // Checked state is derived from selectedCat or selectedCategoryMap, not from the recycled
        // checkbox, so reused views never show stale ticks.
        if (selectionMode == SINGLE_CHOICE) {

            if (selectedCat != null && selectedCat.equals(category.id)) {
                holder.itemCheckbox.setChecked(true);
                //remember the selected category and its position
                currentCategory = category;
                // Binding the selected row also refreshes currentCategory, keeping it in step with
                // selectedCat.
                selectedPosition = position;
            } else {
                holder.itemCheckbox.setChecked(false);
            }
        } else {
            holder.itemCheckbox.setChecked(selectedCategoryMap.get(category.id) != null);
        }

        //set the data in the new view

        EventFilterCategory data = categories.get(position);

        //set the item text
        holder.itemTextView.setText(data.getItemText());

        return view;
    }

    /**
     * Handy method for updating the data set
     *
     * @param data The data for the categories list
     */
    protected void setData(ArrayList<EventFilterCategory> data) {
        // Clears and refills the same list object, then triggers a full rebind.
        categories.clear();
        categories.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Stores the parent id in the chooser, swaps the list for the children and switches to their
     * selection mode. The map of selected categories is not cleared here, so the toolbar is only
     * reset when nothing is selected.
     */
    void showSubCategories(EventFilterCategory category) {

        Log.d("CategoryListView", "Category Clicked>>>" + category.name + "::" + category.childrenList.size());
        chooserView.tempCategoryID = category.id;

        setData(category.childrenList);
        selectionMode = category.selectionMode;

        if (selectedCategoryMap.isEmpty()) {
            chooserView.toolBar.removeAllActionViews();
        }
    }

    private void showTeamSelection(EventFilterCategory category,View view) {
        // If this row is not yet selected, callOnClick runs the row listener, which selects it and
        // calls back here; the guard then passes, so an arrow tap on an unselected row both
        // selects it and opens the picker.
        if(selectedCat == null || !selectedCat.equals(category.id)) {
            view.callOnClick();
            return;
        }
        Log.d("ReactActivity", "RoosterModule- showTeamSelectionController :: ");
        Intent intentReport = new Intent(this.chooserView, SelectProjects.class);
        intentReport.putExtra("action", 100);
        intentReport.putExtra("whichTeam", "TEAM");
        intentReport.putExtra("CCTEAM", true);
        // The shared project selection cache is reset before the picker opens.
        Cache.selectedProjects.clear();
        Cache.selectedProjects.put("","");
        intentReport.putExtra("projectId", chooserView.selectedTeams);
        chooserView.isActivityPerformed = true;
        // The chooser view receives the result under request code 71.
        chooserView.startActivityForResult(intentReport, 71);
    }

    /**
     * Clears the cached resource selection and passes the chooser's current resource ids, with the
     * result returned to the chooser under request code 698.
     */
    private void showResourceReservation(){
        Log.d("ReactActivity", "RoosterModule- showResourceReservationController :: ");
        Intent intentReport = new Intent(this.chooserView, ChooseHashTagsActivity.class);
        intentReport.putExtra("action", 200);
        intentReport.putExtra("class", "ResourceReservationFragment");
        Cache.selectedResources.clear();
        intentReport.putExtra("resourceIds", chooserView.selectedResources);
        chooserView.isActivityPerformed = true;
        chooserView.startActivityForResult(intentReport, 698);
    }

    private void showResourceFilterDialog(EventFilterCategory category,View view) {

            // Same select-first guard as showTeamSelection, routing through the row click so
            // selection state is set before any picker opens.
            if(selectedCat == null || !selectedCat.equals(category.id)) {
                view.callOnClick();
                return;
            }

        // When Engage.isOfficeLocation is set, the user first picks between resources and office
        // location, with the preselected index taken from Cache.selectedResourceFiterBy; otherwise
        // the resource picker opens directly.
        if (Engage.isOfficeLocation) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(chooserView, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle(chooserView.getString(R.string.updates));
            dialogBuilder.setIcon(0);
            dialogBuilder.setCancelable(true);
            String[] options = {chooserView.getString(R.string.str_resource), chooserView.getString(R.string.str_office_location)};

            dialogBuilder.setSingleChoiceItems(options, Cache.selectedResourceFiterBy, this::onChoiceDialogClicked).create().show();
        }
        else
            showResourceReservation();
    }

    void onChoiceDialogClicked(DialogInterface dialog, int which) {
        // Index 0 is the resource option, and any other index opens location selection, which
        // returns under Constants.FILTER_LOCATION.
        if (which == 0)
            showResourceReservation();
        else {
            Intent intentReport = new Intent(chooserView, LocationSelection.class);
            intentReport.putExtra("action", 1);
            intentReport.putExtra("isFromCalendarFilter", true);
            intentReport.putExtra(Constants.SELECTED_LOCATION, chooserView.selectedResources);
            chooserView.isActivityPerformed = true;
            chooserView.startActivityForResult(intentReport, Constants.FILTER_LOCATION);
        }
        // The chosen index is kept in the chooser view after the picker is started, and the dialog
        // is then dismissed.
        chooserView.resourceFilterMode = which;
        dialog.dismiss();
    }
}
