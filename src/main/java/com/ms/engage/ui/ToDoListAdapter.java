package com.ms.engage.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToDoListAdapter extends BaseAdapter {
    private ArrayList<ToDoModel> items;
    /**
     * The activity also serves as the checkbox change listener in getView.
     */
    private final WeakReference<ToDoListActivityOld> activityRef;
    private final View.OnClickListener itemClickListener;//todo edit listener
    /**
     * One span object, reused for the strikethrough on every completed row.
     */
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    public class CheckViewHolder {

    }

    public ToDoListAdapter(ArrayList<ToDoModel> itemList, WeakReference<ToDoListActivityOld> context,View.OnClickListener itemClickListener) {
        this.items = itemList;
        Log.d("ToDoListAdapter"," itemList "+ items);
        this.activityRef = context;
        this.itemClickListener=itemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        boolean isToDo = (items.get(position) != null && items.get(position) instanceof ToDoItem);

        // Inflate layout.
        if ( isToDo ) {

            // Get inflater.
            LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ToDoItem item = (ToDoItem) items.get(position);

            view = inflater.inflate(activityRef.get().getResources().getLayout(R.layout.todo_item_layout), parent, false);
            view.setOnClickListener(itemClickListener);
            TextView titleTv = view.findViewById(R.id.todo_txt_item);
            CheckBox checkbox = view.findViewById(R.id.todo_item);
            // The checkbox carries its title view as its tag, and the title view carries the item
            // id, so a listener holding the checkbox can reach both.
            checkbox.setTag(titleTv);

            CheckViewHolder cvh = new CheckViewHolder();
            view.setTag(cvh);

            String titleText = KUtility.INSTANCE.fromHtml(item.title).toString().trim();
            // Set as SPANNABLE so the strikethrough can be added to the text afterwards.
            titleTv.setText(titleText, TextView.BufferType.SPANNABLE);

            titleTv.setTag(item.id);

                // Completed rows get a strikethrough across the whole title, a checked box and
                // grey text; pending rows get an unchecked box and black text.
                if ( item.isCompleted ) {
                    ((Spannable)titleTv.getText()).setSpan(strikethroughSpan, 0,
                            titleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // Show as complete (well, as completed).
                    checkbox.setChecked(true);
                    titleTv.setTextColor(activityRef.get().getResources().getColor(R.color.grey_about));
                }
                else {
                    // Show as incomplete
                    checkbox.setChecked(false);
                    titleTv.setTextColor(activityRef.get().getResources().getColor(R.color.black));
                }

            // Attached after setChecked, so filling in the row does not fire the activity's
            // listener.
            checkbox.setOnCheckedChangeListener(activityRef.get());
        }
        else {
           ToDoItem.Priority priority = (ToDoItem.Priority) items.get(position);
            LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(activityRef.get().getResources().getLayout(R.layout.todos_list_row_layout), parent, false);
            TextView labelObj = view.findViewById(R.id.todo_label_item);
            ImageView priorityObj = view.findViewById(R.id.todo_priority_img);
            // Priority numbers 1, 2 and 3 map to low, medium and high. Any other value, for
            // example 0, shows the none label and icon.
            int pr = priority.priority;
            switch ( pr ) {
                case 1 :
                    labelObj.setText(activityRef.get().getString(R.string.todos_priority_low));
                    priorityObj.setImageResource(R.drawable.todo_priority_low);
                    break;
                case 2:
                    labelObj.setText(activityRef.get().getString(R.string.todos_priority_medium));
                    priorityObj.setImageResource(R.drawable.todo_priority_medium);
                    break;
                case 3:
                    labelObj.setText(activityRef.get().getString(R.string.todos_priority_high));
                    priorityObj.setImageResource(R.drawable.todo_priority_high);
                    break;
                default:
                    labelObj.setText(activityRef.get().getString(R.string.str_none));
                    priorityObj.setImageResource(R.drawable.todo_priority_none);
                    break;
            }
        }
        return view;
    }

    // Inserts an item before the given index, never ahead of position 1.
    public void insertItem(int index, ToDoItem item)
    {

        // Worked example: index 0 or 1 inserts at 1, and index 5 inserts at 4. The same index is
        // used in pendingToDos and in items. Both lists need at least one entry, because add at 1
        // on an empty ArrayList throws IndexOutOfBoundsException.
        if(index-1 <= 0){
            ToDosCache.pendingToDos.add(1,item);
            items.add(1,item);
        }else{
            ToDosCache.pendingToDos.add(index-1,item);
            items.add(index-1,item);
        }
    }

    // Removes the item from the list. No checks are made.
    public void removeItem(ToDoItem item)
    {
        // ArrayList.remove(Object) drops the first entry equal to item and does nothing when none
        // matches.
        items.remove(item);
        ToDosCache.pendingToDos.remove(item);
    }

   public void updateList(ArrayList<ToDoModel> list)
   {
       // Only swaps the reference; the adapter does not call notifyDataSetChanged here.
       items=list;
   }

}
