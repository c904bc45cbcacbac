/*
 * Builds the flat row list that ExpandableRecyclerAdapter indexes: for each parent, in order, a
 * new ParentWrapper, followed by that parent's child items when the wrapper starts expanded.
 */
package com.ms.engage.widget.expandablerecyclerview.Adapter;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens parent items into rows: each parent, then its children when it starts expanded.
 */
public class ExpandableRecyclerAdapterHelper {

    public static List<Object> generateParentChildItemList(List<? extends ParentListItem> parentItemList) {
        List<Object> items = new ArrayList<>();
        // A null parent list gives an empty row list rather than an error.
        if (parentItemList == null)
            return items;
        for (ParentListItem parent : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parent);
            items.add(wrapper);
            List<?> children = parent.getChildItemList();
            // A null child list counts as no children, so the parent still gets its own row.
            if (wrapper.isExpanded() && children != null)
                items.addAll(children);
        }
        return items;
    }
}
