package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.ColorDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The list mixes header and task entries in display order, so a position indexes both kinds
 * directly and no separate section mapping is kept.
 */
public class ToDoRecyclerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private BaseActivity activity;
    public ArrayList<ToDoModel> itemList;
    private final View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * One span instance is reused for the title of every completed row when strikethrough applies.
     */
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
    public boolean isCompleteList;
    /**
     * Mode 1 hides the share controls on header rows, mode 0 picks the "visible to your manager"
     * wording, and any other value picks the general manager wording.
     */
    private int mode;
    private boolean pendingOthers;
    public RelativePopupWindow pw;
    /**
     * Pixel offset for the info popup, computed once from 40dp so each popup does not repeat the
     * conversion.
     */
    private int oY;

    public ToDoRecyclerAdapterNew(ArrayList<ToDoModel> itemList, WeakReference<Context> c, View.OnClickListener clickListener, BaseActivity activity) {
        this.itemList = itemList;
        Log.d("ToDoRecyclerAdapterNew", " itemList " + itemList);
        context = c.get();
        this.clickListener = clickListener;
        this.activity = activity;
        oY = UiUtility.dpToPx(this.activity, 40);
    }

    public int getCount() {
        return itemList.size();
    }

    @Override
	public int getItemCount() {
        return itemList.size();
    }

    public Object getItem(int pos) {
        return itemList.get(pos);
    }

    public long getItemId(int position) {
        return position;
    }
     @Override
    public int getItemViewType(int position) {
        return (itemList.get(position) != null && itemList.get(position) instanceof ToDoItem.Priority) ? 1 : 2;
    }

    public void isPendingOthers(boolean pendingOthers) {
        this.pendingOthers = pendingOthers;
    }

    /**
     * Only the list reference is swapped; nothing notifies the RecyclerView, so callers have to
     * notify the adapter themselves for the new rows to appear.
     */
    public void setData(@NotNull ArrayList<ToDoModel> toDoList){
            itemList = toDoList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ToDoItem to = (ToDoItem) itemList.get(position);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(itemViewHolder.title);
            // The row ends up tagged with its holder, while the inner item view and the checkbox
            // carry the title TextView, whose own tag is the to-do id, so a listener can get from
            // the clicked view to the id.
            holder.itemView.setTag(itemViewHolder);
            holder.itemView.findViewById(R.id.todo_list_item_id).setTag(itemViewHolder.title);
            // INVISIBLE rather than GONE keeps the checkbox's space, so restricted rows stay
            // aligned with the others.
            if (to.isRestrict)
                itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
            else
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);

            String todo = KUtility.INSTANCE.fromHtml(to.title).toString().trim();
            // SPANNABLE buffer type is what lets the completed branch below cast getText() to
            // Spannable and add the strikethrough in place.
            itemViewHolder.title.setText(todo, TextView.BufferType.SPANNABLE);
            itemViewHolder.title.setTag(to.id);
            // Holders are recycled, so the default colour is restored on every bind before a
            // server colour may override it.
            itemViewHolder.duedate.setTextColor(ContextCompat.getColor(context, R.color.msg_summary_color));
            if (to.dueDateReadable != null && !to.dueDateReadable.isEmpty()) {
                if (to.isCompleted) {
                    String tempStr = activity.getString(R.string.str_completed_on_date);
                    tempStr = String.format(tempStr, to.dueDateReadable);

                    itemViewHolder.duedate.setText(tempStr);

                } else {
                    itemViewHolder.duedate.setText(to.dueDateReadable);
                    // The leading '#' check keeps values like an empty or named colour away from
                    // Color.parseColor, which throws on strings it cannot parse.
                    if (to.duedateColor != null && !to.duedateColor.isEmpty() && to.duedateColor.startsWith("#"))
                        itemViewHolder.duedate.setTextColor(Color.parseColor(to.duedateColor));
                }
                itemViewHolder.duedate.setVisibility(View.VISIBLE);
            } else if (to.dueDate != 0) {
                String dueDateLabel = context.getString(R.string.str_due_date);
                String activityStatus = to.activityStatus;

                // The status suffix is added only when activityStatus equals "Past Due" ignoring
                // case; any other status text is not shown.
                boolean isPastDue =!(activityStatus == null || activityStatus.isEmpty()) && activityStatus.equalsIgnoreCase("Past Due");
                int compared = TimeUtility.compareDayWithCurrent(to.dueDate);
                // A negative comparison on an unfinished task wraps the date in a red font tag,
                // e.g. "Due Date : <font color="#ff0000">date (Past Due)</font>", which fromHtml
                // turns into coloured text; completed tasks never get the red date.
                if (compared < 0 && !to.isCompleted) {
                    StringBuilder value = new StringBuilder(dueDateLabel + " : <font color=\"#ff0000\">");
                    value.append(TimeUtility.formatTimeOfByUserDate(to.dueDate));
                    if (isPastDue)
                        value.append(" (").append(activityStatus).append(")");
                    value.append("</font>");
                    itemViewHolder.duedate.setText(KUtility.INSTANCE.fromHtml(value.toString()));
                } else {
                    StringBuilder value = new StringBuilder(dueDateLabel + " : ");
                    value.append(TimeUtility.formatTimeOfByUserDate(to.dueDate));
                    if (isPastDue)
                        value.append(" (").append(activityStatus).append(")");
                    itemViewHolder.duedate.setText(KUtility.INSTANCE.fromHtml(value.toString()));
                }

                itemViewHolder.duedate.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.duedate.setVisibility(View.GONE);
            }

            if (to.category != null && !to.category.isEmpty()) {
                itemViewHolder.category.setText(KUtility.INSTANCE.fromHtml(context.getString(R.string.str_category) + " : " + to.category));
                itemViewHolder.category.setVisibility(View.VISIBLE);
            } else
                itemViewHolder.category.setVisibility(View.GONE);

            // The listener is removed before setChecked so that restoring a recycled row's state
            // does not report a check change; it is attached again after the state is set.
            itemViewHolder.checkBox.setOnCheckedChangeListener(null);

            if (to.isCompleted) {
                if (!isCompleteList)
                    ((Spannable) itemViewHolder.title.getText()).setSpan(strikethroughSpan, 0, todo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                itemViewHolder.checkBox.setChecked(true);
                itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.grey_about));
            } else {
                itemViewHolder.checkBox.setChecked(false);
                itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.black));

            }
            // A clickable title takes the hyperlink colour, overriding the grey or black set just
            // above; otherwise that colour is applied again and the title click is cleared.
            if (to.isClickable) {
                itemViewHolder.title.setOnClickListener(clickListener);
                itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.mt_hyperlink_color));
            } else {
                itemViewHolder.title.setOnClickListener(null);
                itemViewHolder.title.setTextColor(context.getResources().getColor(to.isCompleted ? R.color.grey_about : R.color.black));
            }
            itemViewHolder.checkBox.setOnCheckedChangeListener(checkedListener);
            itemViewHolder.checkBox.setTag(itemViewHolder.title);
            MAThemeUtil.INSTANCE.setCheckBoxColor(itemViewHolder.checkBox);

        } else {
            ToDoItem.Priority priorityObject = (ToDoItem.Priority) itemList.get(position);
            PriorityViewHolder priorityViewHolder = (PriorityViewHolder) holder;
            priorityViewHolder.label.setText(priorityObject.name);
            // The header colour string goes straight to Color.parseColor, so a missing or
            // malformed value throws during binding.
            priorityViewHolder.priorityImage.setBackgroundColor(Color.parseColor(priorityObject.color));
            ImageView infoImg = priorityViewHolder.shareImage;
            View shareLayout = priorityViewHolder.shareLayout;
            if(mode == 1) {
                infoImg.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            } else{
                infoImg.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                // The share click is configured per share type below, and this branch clears only
                // the icon's listener.
                infoImg.setOnClickListener(null);
                // With pendingOthers set, the share area is hidden while the icon keeps the
                // visibility set above.
                if (pendingOthers) {
                    shareLayout.setVisibility(View.GONE);
                } else {
                    // shareType "0" to "3" each choose an icon and a click handler for the share
                    // area; the handlers receive this adapter plus the header or a string
                    // resource.
                    switch (priorityObject.shareType) {
                        case "0":
                            infoImg.setImageResource(R.drawable.todo_me_only);
                            shareLayout.setOnClickListener(new MultiActionClickListener4(this, 9));
                            break;
                        case "1":
                            // Mode 0 uses the "your manager" wording, any other mode the general
                            // one.
                            int strResource = mode == 0 ? R.string.str_visible_to_your_manager : R.string.str_visible_to_manager;
                            infoImg.setImageResource(R.drawable.todo_manager);
                            shareLayout.setOnClickListener(new AdapterClickListener3(this, strResource, 1));
                            break;
                        case "2":
                            infoImg.setImageResource(R.drawable.todo_share);
                            shareLayout.setOnClickListener(new com.ms.engage.reactactivity.ViewClickDispatcher(this, priorityObject, 5));
                            break;
                        case "3":
                            // A type "3" header with no share users hides both the icon and the
                            // share area, so nothing is offered to tap.
                            if (priorityObject.shareUsersList.size() == 0) {
                                infoImg.setVisibility(View.GONE);
                                shareLayout.setVisibility(View.GONE);
                                infoImg.setImageResource(R.drawable.black_drawable);
                                infoImg.setOnClickListener(null);
                            } else {
                                infoImg.setImageResource(R.drawable.todo_share);
                                shareLayout.setOnClickListener(new FeedItemClickDispatcher(this, priorityObject, 4));
                            }

                            break;
                    }
                }
            }


        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the header layout and all other types the task layout, mirroring
        // getItemViewType.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.todos_list_row_layout), parent, false);
            return new PriorityViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.todo_item_layout_new), parent, false);
            return new ItemViewHolder(v);
        }
    }

    public void setListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView category;
        TextView duedate;
        CheckBox checkBox;

        ItemViewHolder(View row){
            super(row);
            this.title = row.findViewById(R.id.todo_txt_item);
            this.category = row.findViewById(R.id.category_txt);
            this.duedate = row.findViewById(R.id.due_date_txt);
            this.checkBox = row.findViewById(R.id.todo_item);
        }
    }
    class PriorityViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView priorityImage;
        View separator;
        ImageView shareImage;
        View shareLayout;

        public PriorityViewHolder(View todoPriority) {
            super(todoPriority);
            label = todoPriority.findViewById(R.id.todo_label_item);
            priorityImage = todoPriority.findViewById(R.id.todo_priority_img);
            shareImage = todoPriority.findViewById(R.id.todo_share_desc);
            separator = todoPriority.findViewById(R.id.todo_label_item_separator);
            shareLayout = todoPriority.findViewById(R.id.todoShareLayout);
        }
    }

    /**
     * These static helpers take the adapter as their first argument, so code outside the adapter
     * can trigger its private popup and navigation methods.
     */
    static void showInfoFor(ToDoRecyclerAdapterNew adapter, int textId, View view) {
        adapter.showInfoPopup(textId, view);
    }

    static void showVisibleToYouOnlyInfo(ToDoRecyclerAdapterNew adapter, View view) {
        adapter.showInfoPopup(R.string.str_visible_to_you_only, view);
    }

    /**
     * showPriorityMembers leaves out the mode extra, while showPriorityMembersWithMode passes it;
     * the view argument is not used by either.
     */
    public static void showPriorityMembers(ToDoRecyclerAdapterNew adapter, ToDoItem.Priority priority, View view) {
        adapter.openPriorityMembers(priority, false);
    }

    static void showPriorityMembersWithMode(ToDoRecyclerAdapterNew adapter, ToDoItem.Priority priority, View view) {
        adapter.openPriorityMembers(priority, true);
    }

    // Only the shared-with-people header passes the mode on to the member list.
    private void openPriorityMembers(ToDoItem.Priority priority, boolean withMode) {
        // The member screen gets the priority id and a flag marking the request as a to-do
        // priority.
        Intent intent = new Intent(context, LikeMembersListView.class);
        intent.putExtra("selectedTodoPriority", priority.priority);
        intent.putExtra("isTodoPriority", true);
        if (withMode) {
            intent.putExtra("mode", mode);
        }
        // The flag on the host activity is set before the launch, not after.
        activity.isActivityPerformed = true;
        activity.startActivity(intent);
    }

    /**
     * The int argument is a string resource id handed to TextView.setText, not HTML text.
     */
    private void showInfoPopup(int fromHtml, View view) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.todo_info, null);
        // On API 21 and 22 the popup is built directly around the content with wrap-content size
        // and focus; on other versions it is built from the activity and the content is set
        // afterwards.
        if(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22){
            pw = new RelativePopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }else{
            // pw is replaced on every call, so it always refers to the most recent popup only.
            pw = new RelativePopupWindow(activity);
            pw.setContentView(layout);
        }

        pw.setOutsideTouchable(true);

        TextView tv = layout.findViewById(R.id.info);
        tv.setText(fromHtml);

        // A dismiss listener created with this adapter and the code 1 is attached before the popup
        // is shown.
        pw.setOnDismissListener(new PopupDismissListener(this, 1));
        pw.setBackgroundDrawable(new ColorDrawable());
        // Both offsets come from oY, 40dp in pixels, with the second one negated.
        pw.showOnAnchor(view, 2, 1, oY, -oY);

    }

}
