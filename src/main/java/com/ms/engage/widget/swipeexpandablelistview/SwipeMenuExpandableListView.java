/*
 * Adds a swipe menu to each row of an ExpandableListView. setAdapter wraps the given adapter in
 * MenuAdapter, which forwards data and type calls. For each group or child view, MenuAdapter hands
 * the given adapter the content of a recycled row. It then asks the creator to fill a new
 * SwipeMenu, and wrap puts the content and the buttons into a SwipeMenuLayout. The creator is read
 * each time a row is built and the click listener when a button is tapped, so both take effect
 * without resetting the adapter.
 */
package com.ms.engage.widget.swipeexpandablelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ms.engage.widget.recycler.SwipeMenuLayout;

/**
 * ExpandableListView whose rows slide left to show a menu of buttons, made for each row by the
 * menu creator. A tap on a button is reported with its row and position, and closes the menu.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    public static final int STICK_TO_RIGHT = 0;

    public interface OnMenuItemClickListenerForExpandable {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private SwipeMenuExpandableCreator menuCreator;
    private OnMenuItemClickListenerForExpandable menuItemClickListener;
    private int menuStickTo = STICK_TO_RIGHT;

    public SwipeMenuExpandableListView(Context context) {
        super(context);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
        this.menuItemClickListener = listener;
    }

    /** The side the menu is on; only the right (0) is drawn. */
    public void setmMenuStickTo(int side) {
        this.menuStickTo = side;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // A null adapter clears the list; any other adapter is wrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private static View content(View convertView) {
        // A recycled row may be a sliding row built by wrap. Its first child is the content view,
        // so the given adapter gets back a view of its own to reuse.
        return convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getChildAt(0) : convertView;
    }

    /**
     * Puts the row's view and its menu in a sliding row; a row without menu items stays as it is.
     */
    private View wrap(View content, SwipeMenu menu, int groupPosition, int childPosition, View convertView) {
        // Rows with no menu items are returned bare. Their content is first taken out of a sliding
        // row it may have been recycled from, because a view can have only one parent.
        if (menu.getMenuItems().isEmpty()) {
            if (content.getParent() instanceof ViewGroup)
                ((ViewGroup) content.getParent()).removeView(content);
            return content;
        }
        SwipeMenuLayout row;
        if (convertView instanceof SwipeMenuLayout) {
            row = (SwipeMenuLayout) convertView;
            // A recycled sliding row is put back to its start state and emptied before it gets new
            // content and buttons.
            SwipeMenuLayout.resetMenu(row);
            row.removeAllViews();
        } else {
            row = new SwipeMenuLayout(getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        row.shouldResizeMenu = true;
        if (content.getParent() instanceof ViewGroup)
            ((ViewGroup) content.getParent()).removeView(content);
        // Content is added first, so it is child 0, which content() relies on.
        row.addView(content);
        // The row must take its own taps so that it can be swiped; unless the adapter handles
        // them, a tap is passed on to the list.
        if (!content.hasOnClickListeners()) {
            content.setOnClickListener(v -> {
                // The tap comes from the content view; its sliding row is the view the list knows.
                // INVALID_POSITION, for a row no longer in the list, ignores the tap.
                View r = v.getParent() instanceof SwipeMenuLayout ? (View) v.getParent() : v;
                int flat = getPositionForView(r);
                if (flat != INVALID_POSITION)
                    performItemClick(r, flat, getItemIdAtPosition(flat));
            });
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (SwipeMenuItem item : menu.getMenuItems()) {
            buttons.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The listener keeps the group, child and menu of this build. The index it reports is
            // the item's own position, not its place in the layout.
            item.setOnClickListener(v -> {
                if (menuItemClickListener != null)
                    menuItemClickListener.onMenuItemClick(groupPosition, childPosition, menu, item.getPosition());
                row.smoothCloseMenu();
            });
        }
        // Buttons go in as the second child, after the content.
        row.addView(buttons);
        return row;
    }

    private class MenuAdapter extends BaseExpandableListAdapter {
        private final ExpandableListAdapter adapter;

        MenuAdapter(ExpandableListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the given adapter, so its data-change notices reach the
            // list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getGroupCount() {
            return adapter.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return adapter.getChildrenCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return adapter.getGroup(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return adapter.getChild(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return adapter.getGroupId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return adapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return adapter.isChildSelectable(groupPosition, childPosition);
        }

        @Override
        public int getGroupTypeCount() {
            // Type counts and types come from the given adapter when it is a
            // BaseExpandableListAdapter; otherwise there is one type, 0. Rows are then recycled
            // only into rows of the same type.
            return adapter instanceof BaseExpandableListAdapter ? ((BaseExpandableListAdapter) adapter).getGroupTypeCount() : 1;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return adapter instanceof BaseExpandableListAdapter ? ((BaseExpandableListAdapter) adapter).getGroupType(groupPosition) : 0;
        }

        @Override
        public int getChildTypeCount() {
            return adapter instanceof BaseExpandableListAdapter ? ((BaseExpandableListAdapter) adapter).getChildTypeCount() : 1;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return adapter instanceof BaseExpandableListAdapter ? ((BaseExpandableListAdapter) adapter).getChildType(groupPosition, childPosition) : 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View content = adapter.getGroupView(groupPosition, isExpanded, content(convertView), parent);
            // A new menu is made on every call, tagged with the row's view type.
            SwipeMenu menu = new SwipeMenu(getContext(), getGroupType(groupPosition));
            if (menuCreator != null)
                menuCreator.createGroup(menu, groupPosition);
            // A child position of -1 marks a group row for the click listener.
            return wrap(content, menu, groupPosition, -1, convertView);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View content = adapter.getChildView(groupPosition, childPosition, isLastChild, content(convertView), parent);
            SwipeMenu menu = new SwipeMenu(getContext(), getChildType(groupPosition, childPosition));
            if (menuCreator != null)
                menuCreator.createChild(menu, groupPosition, childPosition);
            // The child row carries its real group and child positions.
            return wrap(content, menu, groupPosition, childPosition, convertView);
        }
    }
}
