/*
 * Shows leaderboard groups in an ExpandableListView, with the user group at position 0 and the
 * team group at position 1. Each group has a single child, a three-column grid of that group's
 * items, and the grid is sized from the measured cell height. Each group header holds a spinner
 * whose selection is read from, and written back to, the parent fragment's user or team duration
 * filter. Tapping a grid cell opens a user profile or a team page.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableLeaderBoardListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Group titles in display order; each title is also the key of its list in itemsByGroup.
     */
    private List<String> groups;
    private HashMap<String, List<LeaderboardItem>> itemsByGroup;
    LeaderboardParentFragment parentFragment;
    BaseActivity activity;

    public ExpandableLeaderBoardListAdapter(Context context, List<String> groups,
                                            HashMap<String, List<LeaderboardItem>> itemsByGroup,
                                            LeaderboardParentFragment parentFragment, BaseActivity activity) {
        this.context = context;
        this.groups = groups;
        this.itemsByGroup = itemsByGroup;
        this.parentFragment = parentFragment;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.expandable_leaderboard_list_view, null);
        }

        CustomLeaderBoardGridView gridView = (CustomLeaderBoardGridView) view.findViewById(R.id.GridView_toolbar);
        // Fixed at three columns; the row count computed below assumes this value.
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(35);
        gridView.setVerticalSpacing(35);

        if (itemsByGroup != null && itemsByGroup.size() > 0) {
            // A new grid adapter is built on every bind from the list stored under this group's
            // title.
            LeaderBoardGridAdapter adapter = new LeaderBoardGridAdapter(context, itemsByGroup.get(getGroup(groupPosition)));
            gridView.setAdapter(adapter);
            int height = 0;
            int totalHeight = 0;
            // Each cell is inflated and measured with unspecified specs; height ends up as the
            // last cell's measured height, which is then used as every row's height.
            for (int i = 0; i < adapter.getCount(); i++) {
                LinearLayout desiredView = (LinearLayout) adapter.getView(i, null, gridView);
                desiredView.measure(0, 0);
                totalHeight += desiredView.getMeasuredHeight();
                height = desiredView.getMeasuredHeight();
            }

            if (height != 0) {
                // Rows are the item count divided by three, rounded up: 7 items gives 2.33,
                // truncated to 2, and the remainder 0.33 adds a row for 3; with 200px cells the
                // grid gets 200*3+100 = 700.
                double result = adapter.getCount();
                double noOfExactRows = (double) (result / 3);
                long actual = (int) noOfExactRows;
                double remain = noOfExactRows - actual;
                if (remain > 0) actual = actual + 1;
                int RowCount = (int) actual;
                gridView.SetHeight(height * RowCount + 100);
            } else {
                // Zero-height cells, including an empty grid, give a fixed 100px height.
                gridView.SetHeight(100);
            }
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the holder kept in the cell's tag; a cell without a holder
                // is ignored.
                LeaderBoardGridAdapter.ViewHolder cellHolder = (LeaderBoardGridAdapter.ViewHolder) view.getTag();
                if (cellHolder == null) return;
                LeaderboardItem item = cellHolder.item;
                if (item != null) {
                    final String felixId;
                    final Intent profile;
                    // For a user item, the own profile opens when the id equals the signed-in
                    // Engage.felixId and a colleague profile opens otherwise; the id is passed as
                    // a string with tab 1 selected.
                    if (item.getType().equalsIgnoreCase("user")) {
                        felixId = item.id + "";

                        if (felixId.equals(Engage.felixId))
                            profile = new Intent(context, SelfProfileView.class);
                        else
                            profile = new Intent(context, ColleagueProfileView.class);

                        profile.putExtra("felixId", "" + felixId);
                        profile.putExtra("following", "");
                        profile.putExtra("currentTabNumber", 1);
                        // NEW_TASK lets the profile start from the plain Context held here, which
                        // need not be an Activity.
                        profile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The host activity is marked before leaving, and this is skipped when no
                        // activity was given.
                        if (ExpandableLeaderBoardListAdapter.this.activity != null)
                            activity.isActivityPerformed = true;
                        context.startActivity(profile);
                    } else if (item.getType().equalsIgnoreCase("team")) {
                        String projId = item.id + "";
                        profile = new Intent(context, ProjectDetailsView.class);
                        profile.putExtra("projectId", projId);
                        profile.putExtra("FROM_LINK", true);
                        if (ExpandableLeaderBoardListAdapter.this.activity != null)
                            activity.isActivityPerformed = true;
                        context.startActivity(profile);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the grid holding all of its items.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);

        if (view == null) {
            view = inflater.inflate(R.layout.leaderboard_expandablelist_group,
                    null);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_headder);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        // The group position is stored on the spinner so that the single listener on a recycled
        // header reads the group it currently shows, not the one it had when attached.
        spinner.setTag(groupPosition);

        int selectedTeamFilterPos;
        int selectedUserFilterPos;
        // Position 0 restores the user filter and position 1 the team filter, without animation;
        // at any other position the spinner keeps its existing selection.
        if (groupPosition == 0) {
            selectedUserFilterPos = parentFragment.getSelectedUserFilterPosition();
            spinner.setSelection(selectedUserFilterPos, false);
        } else if (groupPosition == 1) {
            selectedTeamFilterPos = parentFragment.getSelectedTeamFilterPosition();
            spinner.setSelection(selectedTeamFilterPos, false);
        }

        // Each spinner instance gets only one listener, which reused headers keep.
        if (spinner.getOnItemSelectedListener() == null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int position, long id) {
                    int tag = (int) spinner.getTag();
                    if (tag == 0) {
                        // The fragment is updated only when the choice differs from its stored
                        // position, so the setSelection calls made while binding, which already
                        // match, don't call the setter again.
                        if (position != parentFragment.getSelectedUserFilterPosition()) {
                            parentFragment.setUserDurationFilter(position);
                        }
                    } else if (tag == 1) {
                        if (position != parentFragment.getSelectedTeamFilterPosition()) {
                            parentFragment.setTeamDurationFilter(position);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(group);
        ((ExpandableListView) parent).expandGroup(groupPosition);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
