/*
 * Shows a list of tasks with an optional trailing footer row that asks the hosting activity for
 * older tasks. Task rows are tinted by priority and due state. The footerEnabled flag sets both
 * the item count and which position is the footer, and the footer binding can switch it off once
 * every task fits on screen. The filter narrows the list by word prefix and, when it finds few
 * local matches, also sends a search request through the activity, which the constructor casts to
 * both listener interfaces.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

public class TaskRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {



    /**
     * Read while binding the footer to find which positions are on screen.
     */
    final LinearLayoutManager layoutManager;
    private int layoutResId;
    /**
     * Inflation, strings and colours are all read through this reference.
     */
    private SoftReference<Context> contextRef;
    /**
     * The adapter keeps its own vector; filter results replace it wholesale.
     */
    private Vector<AdvancedTask> tasks;
    private taskFilter filter;
    /**
     * used for old feeds download, this flag will be on untill feeds download is completed
     **/
    private boolean footerEnabled;
    WeakReference<Activity> activityRef = null;
    ICacheModifiedListener modifiedListener;
    private String currentBucket = "";
    private OnLoadMoreListener loadMoreListener;
    String projectId = "";

    /**
     * The given vector is copied, and the footer is enabled only when it is non-empty. A null
     * vector leaves tasks null until setData is called. The activity must implement
     * ICacheModifiedListener and OnLoadMoreListener, or the casts below throw.
     */
    public TaskRecyclerViewAdapter(Activity activity, Context context, int layoutResId, Vector<AdvancedTask> tasks, RecyclerView recyclerView) {
        this.layoutResId = layoutResId;
        this.contextRef = new SoftReference<>(context);
        if (tasks != null) {
            this.tasks = new Vector<>(tasks);
            footerEnabled = tasks.size() != 0;
        }
        activityRef = new WeakReference<>(activity);
        modifiedListener = (ICacheModifiedListener) activityRef.get();
        loadMoreListener = (OnLoadMoreListener) activityRef.get();
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * There is no bounds check here, unlike getData, which returns null past the end, for example
     * at the footer position.
     */
    public Object getCurrentItem(int position) {
        return tasks.get(position);
    }

    public Task getData(int position) {
        if (position < tasks.size()) {
            return tasks.get(position);
        } else
            return null;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new taskFilter();
        return filter;
    }

    @Override
    public int getItemCount() {
        // The footer adds one row, so 10 tasks with the footer enabled give 11 items.
        int size = 0;
        if (footerEnabled)
            size = tasks.size() + 1;
        else
            size = tasks.size();
        return size;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 1 = task item, 2 = footer
    @Override
    public int getItemViewType(int position) {
        // With the footer enabled, only the position equal to the task count is type 2; with 10
        // tasks, position 10 is the footer.
        int type = 1;

        if (!footerEnabled)
            type = 1;
        else {
            int size = tasks.size();
            type = 1;
            if (size == position) {
                type = 2;
            }
        }
        return type;
    }

    public void setCurrentBucket(String currentBucket){
        this.currentBucket = currentBucket;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            viewHolder = new TaskViewHolder(LayoutInflater.from(contextRef.get()).inflate(layoutResId, parent, false));
        } else {
            viewHolder = new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 1) {

            TaskViewHolder mHolder = (TaskViewHolder) holder;

            String taskTitle = tasks.get(position).title;
            String priorityID = tasks.get(position).priorityID; //representing cache entry
            int priority = tasks.get(position).priority;//flag for color (1,0)

            //1. Setting task priority color
            String[] pList = priorityID != null ? TaskCache.taskPriorityList.get(priorityID) : null;
            String colorCode = "";
            if(priorityID != null && pList != null && pList.length !=0){
                colorCode =  pList[1];
            }else{
                colorCode = TaskCache.getTaskPriorityColor(contextRef.get().getString(R.string.str_none));
            }
            mHolder.profileImage.setBackgroundColor(Color.parseColor(colorCode));

            //2. set title
            mHolder.titleView.setText(KUtility.INSTANCE.fromHtml(taskTitle));
            Utility.linkifyTextView(mHolder.titleView, activityRef.get(), false, true);

            //3. Hide note view
            mHolder.notesView.setVisibility(View.GONE);

            //4. Setting color for Overdue and today
            {
                View itemView = mHolder.itemView;

                // Priority 0 gets the overdue colour, 1 gets the today colour, and any other value
                // leaves the row transparent.
                if(priority == 0)
                    itemView.setBackgroundColor(contextRef.get().getResources().getColor(R.color.task_overdue));
                else if(priority == 1)
                    itemView.setBackgroundColor(contextRef.get().getResources().getColor(R.color.task_today));
                else
                    itemView.setBackgroundColor(Color.TRANSPARENT);

                //to set alpha of color
                if(priority == 0 || priority == 1)
                    itemView.getBackground().setAlpha(100);
            }

        } else if (holder instanceof FooterViewHolder) {

            // With no tasks, the footer does nothing and loads nothing.
            if(tasks.size() == 0)
                return;

            // Adding 1 turns the last fully visible index into a row count, so index 7 means 8
            // rows. When that count reaches the task count and the count is not exactly 10, the
            // footer is dropped; for example, 6 tasks all on screen remove it.
            int lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPosition() + 1;

            if(lastVisibleItems >= tasks.size() && tasks.size() != 10){
                footerEnabled = false;

                // The refresh is posted rather than called directly, because RecyclerView rejects
                // data change notifications while it is binding or laying out.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

                return;
            }

            // More tasks are requested when the last visible position is the row just before the
            // footer; with 20 tasks, the footer is at 20 and the request fires when 19 is the last
            // visible row.
            int totalItimeCount = layoutManager.findLastVisibleItemPosition();
            if(totalItimeCount == position - 1) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
            return;
        }

    }

    public void setLoading(boolean value) {
    }

    public void setNoHeader(boolean value) {
        // Sets the footer flag directly and triggers no refresh, so the caller must notify the
        // adapter afterwards.
        footerEnabled = value;
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {

        TextView titleView = null;
        TextView notesView;
        ImageView profileImage;

        public TaskViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.task_title);
            profileImage = (ImageView) view.findViewById(R.id.task_profile_img);
            notesView = (TextView) view.findViewById(R.id.notes_txt);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            footerText=(TextView) view.findViewById(R.id.old_feeds_id);

            // The footer label joins a string resource with the plural task name from TaskCache.
            footerText.setText(activityRef.get().getString(R.string.fetching_older) + " " + TaskCache.taskNamePlural + "...");

            {
                MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
                MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar)view.findViewById(R.id.old_feeds_footer_progressbar));
            }
        }
    }

    /**
     * Replaces the contents without notifying the view, creating the vector if the constructor got
     * null; a null argument is ignored.
     */
    public void setData(Vector<AdvancedTask> tasks) {
        if (tasks != null) {
            if (this.tasks == null) {
                this.tasks = new Vector<>();
            }
            this.tasks.clear();
            this.tasks.addAll(tasks);
        }
    }

    /**
     * Unlike setData, this refreshes the view and expects tasks to already exist.
     */
    public void setTasksList(Vector<AdvancedTask> tasksList) {
        if (tasksList != null) {
            tasks.clear();
            tasks.addAll(tasksList);
            notifyDataSetChanged();
        }
    }

    public void setProjectID(String projectID) {
        this.projectId = projectID;
    }

    /**
     * oldSeq and previousResultCount persist between runs, so each publish compares the new query
     * with the one before it.
     */
    public class taskFilter extends Filter {
        CharSequence oldSeq = "";
        int previousResultCount = 0;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased, and null becomes empty.
            constraint = constraint == null ? "" : constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            Vector<Task> filteredResult = new Vector<Task>();
            String filterText = constraint.toString();
            // A blank query returns every current task.
            if (!TextUtils.isEmpty(filterText.trim())) {
                if (!tasks.isEmpty()) {
                    for (int i = 0; i < tasks.size(); i++) {
                        Task task = tasks.get(i);

                        // Titles are split on single spaces, and a task matches when any word
                        // starts with the query: "re" matches "Weekly report", but "weekly report"
                        // matches nothing, because no single word contains a space.
                        String[] words = task.title.toLowerCase().split(" ");
                        for (int j = 0; j < words.length; j++) {
                            if (words[j].startsWith(filterText) || words[j].equalsIgnoreCase(filterText)) {
                                filteredResult.add(task);
                                break;
                            }

                        }

                    }
                }
                results.values = filteredResult;
                results.count = filteredResult.size();
            } else {
                filteredResult.addAll(tasks);
                results.values = filteredResult;
                results.count = tasks.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // The published vector becomes tasks itself, so later filtering and binding use
                // the narrowed list. The footer shows only when there is at least one match.
                tasks = (Vector<AdvancedTask>) results.values;
                previousResultCount = results.count;
                if (results.count == 0)
                    footerEnabled = false;
                else
                    footerEnabled = true;
            }
            notifyDataSetChanged();
            // few local matches: also search on the server
            if (previousResultCount <= 3 && oldSeq != null && oldSeq.length() > 0 && constraint.length() > 0 && !oldSeq.toString().equalsIgnoreCase(constraint.toString())) {
                // This request is sent only when the previous result count was at most 3, both
                // queries are non-empty, and they differ ignoring case. After "re", typing "rep"
                // sends request 326 with the bucket, page 1, "rep" and the project id.
                RequestUtility.searchAdvancedTaskRequest(modifiedListener, 326,currentBucket, 1, constraint.toString(), projectId);
            }
            // The query is saved for the next comparison, so the first query typed after an empty
            // one never reaches the server.
            oldSeq = constraint;
        }

    }
}
