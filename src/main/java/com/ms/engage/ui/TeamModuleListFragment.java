/*
 * Loads a team's modules from the server and shows them as a list the user can reorder by
 * long-press drag. onCreateView shows a progress layout and sends the module request for the
 * parent screen's team. handleUI hides the progress layout when it gets message what 1 with arg1
 * 434; unless arg2 is 4, it also builds the adapter and attaches the drag helper. Each completed
 * drag moves the module in adapter.list and in Cache.tempTeamModule and sets isDirty. getData then
 * turns the current order into one JSON string per module.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.TeamModule;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ValidFragment")
public class TeamModuleListFragment extends Fragment {
    private RecyclerView moduleRecyclerView;
    private TeamModuleAdapter adapter;
    /**
     * Set to true after a drag ends at a different position; nothing in this class clears it
     * again.
     */
    public boolean isDirty;
    protected AddEditTeamScreen parentActivity;

    public static String Tag = TeamModuleListFragment.class
            .getSimpleName();
    private LinearLayout progressLayout;

    public void handleUI(Message msg) {

        // what 1 with arg1 434 is the team modules response
        if (msg.what == 1 && msg.arg1 == 434) {
            // When arg2 is 4, only the spinner is hidden, so no adapter or drag helper exists and
            // getData cannot be used yet.
            if (msg.arg2 == 4) {
                progressLayout.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.GONE);

                adapter = new TeamModuleAdapter(getContext(),this);
                moduleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                // Chat can be enabled only when the team has at most TEAM_CHAT_ENABLE_COUNT
                // members, so a count equal to the limit still passes true. parentActivity was
                // already set by the getParentActivity calls in onCreateView.
                adapter.canEnableChatModule(parentActivity.project.memberTotalCount > Constants.TEAM_CHAT_ENABLE_COUNT ? false:true);
                moduleRecyclerView.setAdapter(adapter);

                ItemTouchHelper itemTouchHelper=new ItemTouchHelper(touchCallback);
                itemTouchHelper.attachToRecyclerView(moduleRecyclerView);
            }
        } else {
            // Every other message goes to the parent screen's handler unchanged.
            getParentActivity().handleUIParent(msg);
        }
    }

    /**
     * Caches the host activity on first use; the cast fails if the fragment is hosted by any other
     * activity type.
     */
    private AddEditTeamScreen getParentActivity() {
        if(parentActivity  == null){
            parentActivity = (AddEditTeamScreen) getActivity();
        }

        return parentActivity;
    }

    public static TeamModuleListFragment getInstance() {
        return new TeamModuleListFragment();
    }

    /**
     * Tracks one drag gesture. fromPosition keeps the first source index of the gesture, and
     * toPosition keeps the most recent target. clearView resets both to -1 so the next drag starts
     * fresh.
     */
    ItemTouchHelper.Callback touchCallback=new ItemTouchHelper.Callback() {

        int fromPosition = -1;
        int toPosition = -1;

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only vertical drag is allowed. Swipe flags are 0, which is why onSwiped does
            // nothing.
            int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP ;
            int swipeFlags = 0 ;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags) |
                    makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags) ;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            int startPosition = source.getAdapterPosition();
            final int targetPosition = target.getAdapterPosition();

            if(fromPosition == -1)
                fromPosition=startPosition;

            toPosition=targetPosition;
            // Moves the item in the backing list at each step of the drag. For [A,B,C] dragged
            // from 0 to 1, remove(0) gives A and leaves [B,C], and add(1,A) gives [B,A,C].
            adapter.list.add(targetPosition, adapter.list.remove(startPosition));
            // Only view type 1 holders are cast to ItemTouchHelperViewHolder to show the selected
            // state.
            if (source.getItemViewType() == 1) {
                ((ItemTouchHelperViewHolder) source).onItemSelected();
            }
            adapter.notifyItemMoved(startPosition, targetPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder source, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // A drag that ends where it started (for example 2→0→2 gives from 2, to 2) changes
            // nothing in the cache and leaves isDirty alone.
            if(fromPosition!=-1 && toPosition!=-1 && fromPosition!=toPosition){

                int itemPosition = fromPosition;
                int targetPosition= toPosition;
                // A drop at any new position, including 0, is recorded and sets isDirty.
                if(itemPosition!=-1 && targetPosition!=-1 && itemPosition!=targetPosition && itemPosition!=-1){
                    Log.e("reallyMoved: ", itemPosition+" "+targetPosition);

                    if(adapter.list.get(targetPosition) != null){
                        // After onMove, the dragged module is already at targetPosition in
                        // adapter.list, so this reads the moved item.
                        TeamModule fromObject = adapter.list.get(targetPosition);
                        // Puts the module at the same index in the cached list, so the cache
                        // follows the visible order.
                        Cache.tempTeamModule.remove(fromObject);
                        Cache.tempTeamModule.add(targetPosition, fromObject);
                        Collections.swap(adapter.list,targetPosition,targetPosition);
                        isDirty = true;
                    }
                }
            }

            toPosition=-1;
            fromPosition=-1;
            if (viewHolder.getItemViewType() == 1) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
                viewHolder.itemView.invalidate();
            }

            recyclerView.clearAnimation();

        }
    };

    /**
     * The adapter must already exist, which happens only after a successful handleUI. Output
     * follows the current drag order. Each entry looks like
     * {"module_key":"<key>","enabled_at_team_level":"<value>"}, with both values written as quoted
     * strings.
     */
    ArrayList<String> getData() {
        ArrayList<String> list = new ArrayList<>();
        for(TeamModule teamModule : adapter.list){
            StringBuilder builder = new StringBuilder();
            builder.append("{\"module_key\":\"").append(teamModule.moduleKey);
            builder.append("\",\"enabled_at_team_level\":\"").append(teamModule.enabledAtTeamLevel);
            builder.append("\"}");
            list.add(builder.toString());
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.team_modules_list,container,false);
        moduleRecyclerView = rootView.findViewById(R.id.teamModuleList);
        progressLayout = rootView.findViewById(R.id.progress_large);
        ProgressBar progressBar=  rootView.findViewById(R.id.progressBar);
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        // The request is sent every time the view is created, using the parent's whichTeam and
        // project.
        RequestUtility.sendTeamModule(getParentActivity().whichTeam,getParentActivity(), getParentActivity().project);
        return rootView;
    }


}
