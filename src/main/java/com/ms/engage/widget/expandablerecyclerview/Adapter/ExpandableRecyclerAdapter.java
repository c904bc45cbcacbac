/*
 * Turns a list of parent items into RecyclerView rows by flattening them, through
 * ExpandableRecyclerAdapterHelper, into mItemList, where a ParentWrapper marks each parent row and
 * that parent's child objects follow it directly. Header and footer rows are not stored in that
 * list. The isHeader and isFooter flags add them around it, so every adapter position shifts by
 * one while the header is on. getItemViewType picks one of four row types from the position,
 * onCreateViewHolder hands that type to the matching abstract factory, and onBindViewHolder
 * repeats the same lookup to call the matching abstract bind method.
 */
package com.ms.engage.widget.expandablerecyclerview.Adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.List;

/**
 * Adapter of a list of parent rows, each followed by its child rows, with an optional header
 * row before them and footer row after them. The positions given to the bind methods count the
 * parent and child rows only.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder; they only need to differ from one another.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FOOTER = 3;

    /** The parent (as ParentWrapper) and child rows, in order. */
    protected List<Object> mItemList;
    /**
     * Both flags are read on every count and type lookup; changing them directly instead of
     * through setHeader or setFooter sends no change notice to the RecyclerView.
     */
    public boolean isHeader;
    public boolean isFooter;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        // Children are added only for parents whose isInitiallyExpanded is true, so a collapsed
        // parent gives a single row.
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public void setData(List<? extends ParentListItem> parentItemList) {
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
        // The whole row list is rebuilt, so a full data-set change is reported rather than item
        // inserts or removals.
        notifyDataSetChanged();
    }

    public void setHeader(boolean header) {
        isHeader = header;
        notifyDataSetChanged();
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
        notifyDataSetChanged();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parentViewGroup);

    public abstract RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parentViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // Example: three parents, one of them expanded with two children, give five list rows;
        // with header and footer on, the count is seven.
        return mItemList.size() + (isHeader ? 1 : 0) + (isFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader && position == 0)
            return TYPE_HEADER;
        int index = position - (isHeader ? 1 : 0);
        // Any position past the flattened rows is the footer; with a header on, the last position
        // count-1 maps to index mItemList.size() and lands here.
        if (index >= mItemList.size())
            return TYPE_FOOTER;
        return mItemList.get(index) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderHolder(parent);
            case TYPE_FOOTER:
                return onCreateFooterHolder(parent);
            case TYPE_PARENT:
                return onCreateParentViewHolder(parent);
            default:
                return onCreateChildViewHolder(parent);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Index into mItemList, used only for parent and child rows; the header and footer binders
        // get the raw adapter position.
        int index = position - (isHeader ? 1 : 0);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder(holder, position);
                break;
            case TYPE_PARENT:
                // The casts hold because onCreateViewHolder built this holder for the same view
                // type, through onCreateParentViewHolder or onCreateChildViewHolder.
                onBindParentViewHolder((PVH) holder, index, ((ParentWrapper) mItemList.get(index)).getParentListItem());
                break;
            default:
                onBindChildViewHolder((CVH) holder, index, mItemList.get(index));
        }
    }
}
