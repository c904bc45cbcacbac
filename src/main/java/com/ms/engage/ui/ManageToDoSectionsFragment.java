package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG;
import static androidx.recyclerview.widget.ItemTouchHelper.DOWN;
import static androidx.recyclerview.widget.ItemTouchHelper.UP;

public class ManageToDoSectionsFragment extends Fragment implements View.OnClickListener, ManageTodoActivity.SaveActionListener {

    View rootView;
    /**
     * Set by every finished drag and cleared only when onSave actually sends a request; a save
     * while offline leaves it set.
     */
    public boolean isDirty;
    ArrayList<ToDoItem.Priority> priorities;
    EmptyRecyclerView recyclerView;
    ToDoPriorityRecyclerAdapter adapter;
    ToDoItem.Priority selectedPriority;
    ManageTodoActivity parentActivity;
    public static String TAG = "ManageToDoSectionsFragment";

    /**
     * Only vertical drags started by a long press are allowed, and swiping does nothing.
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

        private int startPosition = -1;

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            return makeFlag(ACTION_STATE_DRAG, UP | DOWN);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        // Called at each step past a neighbour. The item is removed at its source index and
        // reinserted at the target, so moving index 2 to 1 in [A,B,C] gives [A,C,B], and the
        // adapter is told so the rows animate. With no adapter, returning false refuses the move.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int sourcePosition = source.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();
            if (startPosition == -1) {
                startPosition = sourcePosition;

            }
            if (source instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) source;
                itemViewHolder.onItemSelected();
            }
            if (adapter != null) {

                adapter.toDoPriorityMaster.add(targetPosition, adapter.toDoPriorityMaster.remove(sourcePosition));

                //  Notify Adapter that an item has been moved
                adapter.notifyItemMoved(sourcePosition, targetPosition);
                return true;
            } else {
                return false;
            }
        }


        // Runs when the dragged row is released. Every release counts as a change, even if the row
        // ends where it started, and the parent's header bar is then updated.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.clearAnimation();
            isDirty = true;
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                viewHolder.itemView.invalidate();
            }
            getParentActivity().updateHeaderBar(true, true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Priorities are reread from the cache on every resume, and the retained adapter gets the
        // new list rather than being rebuilt.
        priorities = ToDosCache.getToDoPriority();
        if (adapter == null) {
            adapter = new ToDoPriorityRecyclerAdapter(getContext(), priorities, this);
        } else {
            adapter.setData(priorities);
            adapter.notifyDataSetChanged();
        }
        // The view is recreated while the retained adapter is kept, so this check reattaches the
        // adapter and a layout manager to each new recycler view.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            registerForContextMenu(recyclerView);
        }
    }

    /**
     * Recasts getActivity() whenever the host changes, as after a configuration change with this
     * retained fragment; the host must be a ManageTodoActivity.
     */
    public ManageTodoActivity getParentActivity() {
        if (parentActivity != getActivity()) {
            parentActivity = (ManageTodoActivity) getActivity();
        }
        return parentActivity;
    }

    /**
     * Must run after rootView is inflated, as onCreateView does, because the recycler view is
     * looked up in it before the drag helper is attached.
     */
    public void init() {
        recyclerView = rootView.findViewById(R.id.listView);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container) {
            // Each row's container carries its Priority as the view tag; it is kept in
            // selectedPriority and passed to the parent for editing.
            selectedPriority = (ToDoItem.Priority) view.getTag();
            getParentActivity().addEditToDoHeaderFragment(selectedPriority);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WeakReference<ManageToDoSectionsFragment> activityRef = new WeakReference<>(this);
        rootView = inflater.inflate(R.layout.manage_todo_fragment, container, false);
        init();
        return rootView;
    }

    public void onDelete() {
    }

    @Override
    public void onSave() {
        // Builds comma-separated quoted pairs of priority id and new index. Priorities with ids 7
        // and 3, in that order, give "7":"0","3":"1".
        int count = adapter.getData().size();
        String priorityOrder = "";
        for (int i = 0; i < count; i++) {
            ToDoItem.Priority priority = (ToDoItem.Priority) adapter.getData().get(i);
            if (!priorityOrder.isEmpty()) {
                priorityOrder += ",";
            }
            priorityOrder += "\"" + priority.id + "\":\"" + i + "\"";
        }
        Log.d(TAG, "onSave: " + priorityOrder);
        // Offline, nothing happens. Online, the dirty flag is cleared, a progress dialog is shown
        // and the order is sent. The cache then takes the adapter's list, so later resumes show
        // the new order without waiting for the response.
        if (Utility.isNetworkAvailable(getContext())) {
            isDirty = false;
            ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "101");
            RequestUtility.reorderPriorityRequest(getParentActivity(), priorityOrder);
            ToDosCache.toDoPriority = adapter.getData();
        }
    }
}
