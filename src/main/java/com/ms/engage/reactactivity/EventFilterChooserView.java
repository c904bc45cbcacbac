/*
 * Shows the calendar's event filters, lets the user pick one or several, and hands the choice back
 * to the caller as a result intent. onCreate reads the filter that was active from the launching
 * intent and builds filter nodes from a string array resource into a tree: a root keyed "0", the
 * top-level filters, and custom event settings nested under the Custom filter. Every node is kept
 * in masterEventFilter, so the back handlers can find a node's parent by ID while tempCategoryID
 * tracks the level being shown. The Done button and the results for request codes 71, 698 and
 * Constants.FILTER_LOCATION each build a SELECTED_EVENT_FILTER string from the adapter's
 * selection, attach any returned lists, and finish with RESULT_OK.
 */
package com.ms.engage.reactactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class EventFilterChooserView extends EngageBaseActivity {
    /**
     * Soft reference to this activity, passed wherever the activity serves as Context or listener
     * (toolbar, preferences, adapter, version check, exit transition).
     */
    protected SoftReference<EventFilterChooserView> _instance;
    /**
     * ID of the node whose children are listed. "0" is the root built at the end of onCreate; its
     * parentID "-1" tells the back handlers to close the screen.
     */
    public String tempCategoryID = "0";
    /**
     * Filter name that was active when the screen opened, read from the SELECTED_LOCATION extra;
     * while empty, nothing is preselected.
     */
    public String selectedFilterMenu = "";
    /**
     * Comma-separated custom filter IDs, loaded from preferences only when the prior filter is
     * Custom.
     */
    String savedCustomFilter = "";
    /**
     * Replaced by the intent's team_list or by the list returned for request 71. When it is empty
     * and no multiple-choice item is selected, the result becomes Everything.
     */
    ArrayList<String> selectedTeams = new ArrayList<>();
    ArrayList<String> selectedResources = new ArrayList<>();
    EventChooserViewItemCheckboxBaseAdapter adapter;
    /**
     * Copied into Cache.selectedResourceFiterBy when a returned resource or location list is
     * non-empty. While it is -1, Done turns the Custom, team and resource filters into Everything.
     */
    int resourceFilterMode = -1;
    ListView listView;

    MAToolBar toolBar;

    /**
     * Filter nodes keyed by ID: top-level filters under their display string, custom children
     * under their settings ID, and the root under "0".
     */
    public HashMap<String, EventFilterCategory> masterEventFilter = new HashMap<>();

    /**
     * Static so onCreate can post it as a delayed lambda. It does nothing until the adapter and
     * list exist and the adapter reports a selectedPosition other than -1; then it jumps the list
     * to that row and refreshes the rows.
     */
    public static void scrollToSelection(EventFilterChooserView eventChooserView) {
        if (eventChooserView.adapter != null && eventChooserView.listView != null && eventChooserView.adapter.selectedPosition != -1) {
            eventChooserView.listView.setSelection(eventChooserView.adapter.selectedPosition);
            eventChooserView.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each handled branch builds the filter string the same way as Done, attaches the returned
     * list only when it matches the composed filter, and closes the screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 71 must also return RESULT_OK. Its "data" string list replaces selectedTeams.
        if (requestCode == 71 && resultCode == RESULT_OK) {
            selectedTeams = data.getExtras().getStringArrayList("data");
            Intent intent = new Intent();
            String filter = "0";
            if (adapter != null) {
                // Single choice yields the selected category's ID, or "0" if none. Multiple choice
                // joins the selected keys with commas and adds a trailing comma for a lone key,
                // e.g. {"7"} gives "7," and {"7","9"} gives "7,9" in the map's key order. An empty
                // selection leaves "0".
                if (adapter.selectionMode == EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE) {
                    filter = adapter.getSelectedCategory() != null ? adapter.getSelectedCategory().getItemID() : "0";
                } else {
                    if (adapter.selectedCategoryMap.size() > 0) {
                        filter = TextUtils.join(",", new ArrayList<>(adapter.selectedCategoryMap.keySet()));
                        if (!filter.contains(",")) {
                            filter = filter + ",";
                        }
                    }
                }
            }
            // Teams are attached only for the team events filter. Otherwise an empty selection map
            // with no teams becomes Everything, and any other filter is sent unchanged.
            if (filter.equalsIgnoreCase(getString(R.string.str_my_team_events_only)) && !selectedTeams.isEmpty()) {
                intent.putExtra("team_list", selectedTeams);
            } else if (adapter.selectedCategoryMap.isEmpty() && selectedTeams.isEmpty()) {
                filter = getString(R.string.everything_str);
            }

            intent.putExtra("SELECTED_EVENT_FILTER", filter);
            // Team results always reset the shared resource filter mode to -1.
            Cache.selectedResourceFiterBy = -1;
            setResult(RESULT_OK, intent);
            isActivityPerformed = true;
            finish();
        } else if (requestCode == 698) {
            if (data != null) {
                selectedResources = data.getExtras().getStringArrayList("data");
                if (selectedResources.isEmpty()) {
                    Cache.selectedResourceFiterBy = -1;
                } else {
                    Cache.selectedResourceFiterBy = resourceFilterMode;
                }
                Intent intent = new Intent();
                String filter = "0";
                if (adapter != null) {
                    if (adapter.selectionMode == EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE) {
                        filter = adapter.getSelectedCategory() != null ? adapter.getSelectedCategory().getItemID() : "0";
                    } else {
                        if (adapter.selectedCategoryMap.size() > 0) {
                            filter = TextUtils.join(",", new ArrayList<>(adapter.selectedCategoryMap.keySet()));
                            if (!filter.contains(",")) {
                                filter = filter + ",";
                            }
                        }
                    }
                }
                // Unlike request 71, every case except resource reservation with a non-empty list
                // becomes Everything, including a real single-choice selection.
                if (filter.equalsIgnoreCase(getString(R.string.str_resource_reservation_only)) && !selectedResources.isEmpty()) {
                    intent.putExtra("resources_list", selectedResources);
                    intent.putExtra("resource_filter_by", Cache.selectedResourceFiterBy);
                } else {
                    filter = getString(R.string.everything_str);
                }
                intent.putExtra("SELECTED_EVENT_FILTER", filter);
                setResult(RESULT_OK, intent);
                isActivityPerformed = true;
                finish();
            }
        } else if (requestCode == Constants.FILTER_LOCATION) {
            if (data != null) {
                selectedResources = data.getExtras().getStringArrayList(Constants.SELECTED_LOCATION);
                if (selectedResources.isEmpty()) {
                    Cache.selectedResourceFiterBy = -1;
                } else {
                    Cache.selectedResourceFiterBy = resourceFilterMode;
                }
                Intent intent = new Intent();
                String filter = "0";

                if (adapter != null) {
                    if (adapter.selectionMode == EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE) {
                        filter = adapter.getSelectedCategory() != null ? adapter.getSelectedCategory().getItemID() : "0";
                    } else {
                        if (adapter.selectedCategoryMap.size() > 0) {
                            filter = TextUtils.join(",", new ArrayList<>(adapter.selectedCategoryMap.keySet()));
                            if (!filter.contains(",")) {
                                filter = filter + ",";
                            }
                        }
                    }
                }
                if (filter.equalsIgnoreCase(getString(R.string.str_resource_reservation_only)) && !selectedResources.isEmpty()) {
                    intent.putExtra("location_list", selectedResources);
                    intent.putExtra("resource_filter_by", Cache.selectedResourceFiterBy);
                } else {
                    filter = getString(R.string.everything_str);
                }

                intent.putExtra("SELECTED_EVENT_FILTER", filter);
                setResult(RESULT_OK, intent);
                isActivityPerformed = true;
                finish();
            }
        }
    }

    /**
     * Both logos and the cancel action behave like back. The action button sends the current
     * selection back without any returned lists.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo
                || v.getId() == R.id.action_cancel) {
            handleBackKey();
        } else if (v.getId() == R.id.action_btn) {
            Intent intent = new Intent();
            String filter = "0";
            if (adapter != null) {
                if (adapter.selectionMode == EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE) {
                    filter = adapter.getSelectedCategory() != null ? adapter.getSelectedCategory().getItemID() : "0";
                } else {
                    if (adapter.selectedCategoryMap.size() > 0) {
                        filter = TextUtils.join(",", new ArrayList<>(adapter.selectedCategoryMap.keySet()));
                        if (!filter.contains(",")) {
                            filter = filter + ",";
                        }
                    }
                }
            }
            // The Custom, team events and resource reservation filters give way to Everything
            // while resourceFilterMode is -1.
            if (filter.equals(getString(R.string.str_calendar_filter_custom))
                    || filter.equals(getString(R.string.str_my_team_events_only))
                    || filter.equals(getString(R.string.str_resource_reservation_only))) {
                if (resourceFilterMode == -1) {
                    filter = getString(R.string.everything_str);
                }
            }
            // In multiple choice with no selection and no teams, Everything is sent whatever
            // filter was composed. In single choice, filter is sent as is.
            intent.putExtra("SELECTED_EVENT_FILTER", adapter.selectionMode != EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE && adapter.selectedCategoryMap.isEmpty() && selectedTeams.isEmpty() ? getString(R.string.everything_str) : filter);
            // Done always clears the shared resource filter mode before returning.
            Cache.selectedResourceFiterBy = -1;
            setResult(RESULT_OK, intent);
            isActivityPerformed = true;
            finish();
        }
    }

    /**
     * Prior state is restored before the layout is set, so the adapter built below can preselect
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new SoftReference<>(this);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Which extras are read depends on the prior filter's name. Custom loads saved IDs
            // from preferences, team events loads team_list, and resource reservation loads
            // resources_list plus resources_filter_by, if that key is present, into Cache.
            if (bundle != null && bundle.containsKey(Constants.SELECTED_LOCATION)) {
                selectedFilterMenu = bundle.getString(Constants.SELECTED_LOCATION);
                if (selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
                    savedCustomFilter = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("calendar_custom_filter_selected", "");
                } else if (selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_my_team_events_only))) {
                    selectedTeams = bundle.getStringArrayList("team_list");
                } else if (selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_resource_reservation_only))) {
                    selectedResources = bundle.getStringArrayList("resources_list");
                    if (bundle.containsKey("resources_filter_by")) {
                        Cache.selectedResourceFiterBy = bundle.getInt("resources_filter_by");
                    }
                }
            }
        }
        setContentView(R.layout.category_chooser_list_layout);

        Toolbar view = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), view);
        toolBar.setActivityName(getString(R.string.select_event_type), _instance.get(), true);
        toolBar.setTextButtonAction(R.string.done, getString(R.string.done), _instance.get());

        // Each array entry is compared case-insensitively with the known filter strings to pick
        // its string resource ID; an entry that matches none is skipped.
        String[] allFilterList = getResources().getStringArray(R.array.calendar_list_filters_new);

        listView = findViewById(R.id.list_view_with_checkbox);

        findViewById(R.id.progress_large).setVisibility(View.GONE);

        ArrayList<EventFilterCategory> filterNamesList = new ArrayList<>();

        for (String source : allFilterList) {
            int filterID;
            EventFilterCategory item = new EventFilterCategory();
            if (source.equalsIgnoreCase(getString(R.string.everything_str))) {
                filterID = R.string.everything_str;
            } else if (source.equalsIgnoreCase(getString(R.string.str_calendar_filter_specialDate))) {
                filterID = R.string.str_calendar_filter_specialDate;
            } else if (source.equalsIgnoreCase(getString(R.string.str_calendar_filter_birthday))) {
                filterID = R.string.str_calendar_filter_birthday;
            } else if (source.equalsIgnoreCase(getString(R.string.str_calendar_filter_reminder))) {
                filterID = R.string.str_calendar_filter_reminder;
            } else if (source.equalsIgnoreCase(getString(R.string.str_calendar_filter_event))) {
                filterID = R.string.str_calendar_filter_event;
            } else if (ConfigurationCache.enableResourceReservation && source.equalsIgnoreCase(getString(R.string.str_resource_reservation_only))) {
                filterID = R.string.str_resource_reservation_only;
            } else if (source.equalsIgnoreCase(getString(R.string.str_calendar_filter_allevent))) {
                filterID = R.string.str_calendar_filter_allevent;
            } else if (source.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
                filterID = R.string.str_calendar_filter_custom;
                item.setItemID(getString(filterID));
                item.setItemText(getString(filterID));
                item.parentID = "0";
                item.selectionMode = EventChooserViewItemCheckboxBaseAdapter.MULTIPLE_CHOICE;
                filterNamesList.add(item);
                masterEventFilter.put(item.getItemID(), item);
                if (Cache.customEventSettings.size() > 0) {
                    for (int i = 0; i < Cache.customEventSettings.size(); i++) {
                        CustomEventSettingItem customEventSettingItem = Cache.customEventSettings.get(i);
                        if (customEventSettingItem.getEventCategory().equalsIgnoreCase("U")) {
                            EventFilterCategory cItem = new EventFilterCategory();
                            cItem.parentID = item.getItemID();
                            cItem.setItemID(customEventSettingItem.getID());
                            cItem.setItemText(customEventSettingItem.getName());
                            item.childrenList.add(cItem);
                            masterEventFilter.put(customEventSettingItem.getID(), cItem);
                        }
                    }
                }
                continue;
            } else if (!Utility.isServerVersion15_6(_instance.get()) || !source.equalsIgnoreCase(getString(R.string.str_my_team_events_only))) {
                continue;
            } else {
                filterID = R.string.str_my_team_events_only;
            }
            // Plain top-level filters use their display text as both ID and label, under parent
            // "0".
            item.setItemID(getString(filterID));
            item.setItemText(getString(filterID));
            item.parentID = "0";
            filterNamesList.add(item);
            masterEventFilter.put(item.getItemID(), item);
        }

        // The root's parent "-1" marks the top level. Its children are the top-level list, so
        // climbing back to "0" shows that list again.
        EventFilterCategory categoryItem = new EventFilterCategory();
        categoryItem.parentID = "-1";
        categoryItem.childrenList = filterNamesList;
        masterEventFilter.put("0", categoryItem);

        adapter = new EventChooserViewItemCheckboxBaseAdapter(_instance.get(), filterNamesList);

        // The adapter's selectedCat receives the prior filter name. For Custom, saved IDs such as
        // "5,9" are split, and each one found in masterEventFilter is put into
        // selectedCategoryMap; unknown IDs are dropped.
        if (selectedFilterMenu.length() > 0) {
            adapter.selectedCat = selectedFilterMenu;
            if (adapter.selectedCat.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
                if (!savedCustomFilter.isEmpty()) {
                    String[] customSelectedArray = savedCustomFilter.split(",");
                    for (String item : customSelectedArray) {
                        categoryItem = masterEventFilter.get(item);
                        if (categoryItem != null) {
                            adapter.selectedCategoryMap.put(item, categoryItem);
                        }
                    }
                }
            }
        }

        // The empty-state view shows only when no filter made it into the list, e.g. when every
        // array entry was skipped.
        if (filterNamesList.size() == 0) {
            findViewById(R.id.viewNoCategory).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.viewNoCategory).setVisibility(View.GONE);
        }

        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The 300 ms delay lets the list lay out its rows before the scroll to the selected row.
        mHandler.postDelayed(() -> scrollToSelection(this), 300L);
    }

    /**
     * The back key climbs like handleBackKey, but it keeps selectedCategoryMap and leaves the
     * toolbar as is. It always consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventFilterCategory categoryItem = this.masterEventFilter.get(tempCategoryID);
            // A tempCategoryID with no node counts as top level, so the screen closes.
            String parentID = categoryItem != null ? categoryItem.parentID : "-1";
            if (parentID.equals("-1")) {
                handleBackKey();
            } else {
                tempCategoryID = parentID;
                if (adapter != null) {
                    adapter.setData(masterEventFilter.get(parentID).childrenList);
                    adapter.selectionMode = masterEventFilter.get(tempCategoryID).selectionMode;
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * At the top level, or when the current node has no parent, the screen closes with
     * RESULT_CANCELED and a slide-to-bottom transition. Otherwise the parent's children are shown
     * with the parent's selection mode, and multiple-choice picks are cleared.
     */
    private void handleBackKey() {
        EventFilterCategory categoryItem = this.masterEventFilter.get(tempCategoryID);
        String parentID = categoryItem != null ? categoryItem.parentID : "-1";

        if (parentID == null || parentID.equals("-1")) {
            isActivityPerformed = true;
            setResult(RESULT_CANCELED, null);
            finish();
            UiUtility.endActivityTransitionToBottom(_instance.get());
        } else {
            tempCategoryID = parentID;
            if (adapter != null) {
                adapter.setData(masterEventFilter.get(parentID).childrenList);
                adapter.selectionMode = masterEventFilter.get(tempCategoryID).selectionMode;
                adapter.selectedCategoryMap.clear();
            }

            // On reaching the root, the Done action is removed when the adapter has no
            // currentCategory, and rebuilt otherwise.
            if (tempCategoryID.equals("0")) {
                if (adapter != null && adapter.currentCategory == null) {
                    toolBar.removeAllActionViews();
                } else {
                    updateHeaderBar();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes every toolbar action and adds Done back, with this activity as its listener, so Done
     * appears only once.
     */
    void updateHeaderBar() {
        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.done, getString(R.string.done), _instance.get());
    }
}
