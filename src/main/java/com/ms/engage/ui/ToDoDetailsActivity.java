package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ToDoDetailsActivity extends EngageBaseActivity
{
    /**
     * Both flags are set once in onCreate from the stored server version, and they then decide
     * which controls are set up.
     */
    private boolean supportsDueDate = false;
    boolean supportsSection = false;

    private MAToolBar toolBar;

    /**
     * Editing is a flag to help take decision on what to present.
     */
    boolean editing;
    /**
     * originalItem is the cached object the screen was opened for, and editedItem is a separate
     * copy made in onCreate; the save and cache-sync steps compare the two.
     */
    ToDoItem originalItem, editedItem;

    /**
     * Confirmation dialog for deletion. Its yes and no buttons are handled in onClick by id, and
     * both paths dismiss it.
     */
    private Dialog deleteDialog;
    /**
     * Refilled each time the priority chooser opens, so it reflects the current cache.
     */
    private ArrayList<ToDoItem.Priority> priorityList;
    AlertDialog priorityDialog;
    int pendingIndex;
    /**
     * Weak reference to this activity, handed to dialogs, the toolbar and helpers as their context
     * and listener.
     */
    private WeakReference<ToDoDetailsActivity> activityRef;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.todo_details_layout);

        // Read from preferences, with "0.0" as the fallback when no version was stored.
        String MANGOAPPS_CURRENT_VERSION = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("mangoapps_current_version", "0.0");
        // Versions are compared part by part as numbers, and "> -1" means equal or later. "12.6"
        // and "12.7" turn due dates on; the default "0.0" turns both features off.
        supportsDueDate = (Utility.compareVersion(MANGOAPPS_CURRENT_VERSION, "12.6") > -1);
        supportsSection = (Utility.compareVersion(MANGOAPPS_CURRENT_VERSION, "12.9") > -1);

        // The id is looked up first in masterToDos and then in masterToDosOther, so an item from
        // either map can be opened.
        Bundle mSavedInstance = getIntent().getExtras();
        if(mSavedInstance != null){
            String todo_id = mSavedInstance.getString("todo_id");
            originalItem = ToDosCache.masterToDos.get(todo_id);
            if(originalItem == null){
                originalItem = ToDosCache.masterToDosOther.get(todo_id);
            }
            if (originalItem == null)
            {
                isActivityPerformed = true;
                finish();
            }

            Log.d("","id "+ todo_id);
            Log.d("","oldReferenceNewValueTodo "+ originalItem);

        }

        // Reached both when the intent had no extras and when the id was in neither map; a toast
        // is shown and the activity closes before any view is filled.
        if(originalItem == null)
        {
            MAToast.makeText( activityRef.get(), R.string.str_todo_not_avail, Toast.LENGTH_LONG);
            isActivityPerformed = true;
            finish();
            return;
        }

        // editedItem gets only the id, title, priority number, position, last activity time and
        // completion state. Fields such as dueDate are not passed here, and the save path sets
        // dueDate itself.
        editedItem = new ToDoItem(originalItem.id, originalItem.title, originalItem.priority.priority, originalItem.position, originalItem.getTimeOfLastActivity(), originalItem.isCompleted);

        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar( activityRef.get(),toolbar );
        // Runs before editing is set, so the toolbar starts without the save tick; originalItem
        // must be non-null here because refreshToolbar reads isRestrict.
        refreshToolbar();

        EditText txt_title = findViewById(R.id.todo_txt_item);
        // The stored title may hold HTML, so it is turned into plain trimmed text before display,
        // and the cursor is then placed at its end.
        Spanned title = KUtility.INSTANCE.fromHtml(originalItem.title);
        Utility.setEmojiFilter(txt_title);
        txt_title.setText(title.toString().trim());
        txt_title.setSelection(txt_title.getText().length());

        // When sections are supported, the same row is relabelled as a section. The chooser title
        // in onClick uses the section wording either way.
        if(supportsSection){
            ((TextView)findViewById(R.id.priority_label)).setText(R.string.str_section);
        }

        txt_title.addTextChangedListener(new ToDoTitleWatcher(this));

        RelativeLayout layout_priority = findViewById(R.id.priority_layout);
        layout_priority.setOnClickListener(activityRef.get());
        // The priority name comes from the priority master maps, checked in the same order as the
        // item lookup; if neither map knows the priority number, the screen closes without a
        // message.
        ToDoItem.Priority pr = ToDosCache.toDoPriorityMaster.get(originalItem.priority.priority);
        if ( pr == null )
            pr = ToDosCache.toDoPriorityMasterOther.get(originalItem.priority.priority);

        if ( pr == null ) {
            isActivityPerformed = true;
            finish();
            return;
        }

        ((TextView) findViewById(R.id.priority_value)).setText(pr.name);

        MAThemeUtil.INSTANCE.setRadioColor((RadioButton) findViewById(R.id.pending_todo));
        MAThemeUtil.INSTANCE.setRadioColor((RadioButton) findViewById(R.id.completed_todo));

        // Only the completed button is checked from code; a pending item leaves the group as the
        // layout defines it.
        RadioGroup completion_group = findViewById(R.id.todo_priority_grp);
        completion_group.setOnCheckedChangeListener(new ToDoCompletionListener(this));

        if ( editedItem.isCompleted ) {
            ((RadioButton) completion_group.findViewById(R.id.completed_todo)).setChecked(true);
        }

        TextInputLayout tv_due_date = findViewById(R.id.due_date_txt);
        // For a restricted item every input is disabled and its listener removed.
        // RadioGroup.setEnabled does not reach the child buttons, so each radio button is disabled
        // and tinted separately.
        if (originalItem.isRestrict) {
            completion_group.setEnabled(false);
            findViewById(R.id.todo_txt_item_layout).setEnabled(false);
            tv_due_date.setEnabled(false);
            completion_group.setOnCheckedChangeListener(null);
            txt_title.setEnabled(false);
            layout_priority.setOnClickListener(null);
            findViewById(R.id.priority_value).setEnabled(false);
            findViewById(R.id.pending_todo).setEnabled(false);
            findViewById(R.id.completed_todo).setEnabled(false);
            RadioButton completed = (RadioButton) findViewById(R.id.completed_todo);
            RadioButton pending = (RadioButton) findViewById(R.id.pending_todo);
            pending.setButtonTintList(getResources().getColorStateList(R.color.disabled_chip_bg_color));
            completed.setButtonTintList(getResources().getColorStateList(R.color.disabled_chip_bg_color));
        }

        GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());

        // The due-date field and the view-link button are set up only when due dates are
        // supported.
        if( supportsDueDate ){
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            tv_due_date.setVisibility(View.VISIBLE);
            // Made not focusable so the field cannot be typed into; the click listener added below
            // handles taps instead.
            tv_due_date.getEditText().setFocusable(false);
            // A dueDate of 0 means no due date and leaves the field empty; any other value is read
            // as milliseconds.
            if(originalItem.dueDate != 0){
               String format = TimeUtility.formatTimeOfByUserDate((new Date(originalItem.dueDate)).getTime());
               tv_due_date.getEditText().setText(format);
            }

            if (!originalItem.isRestrict)
                tv_due_date.getEditText().setOnClickListener(new DueDateClickListener(this, tv_due_date));

            // An empty clickType on a clickable item gets the generic link label. A non-empty
            // clickType picks its own label: "Feed" in any case keeps the item's own text (for
            // example "feed" stays "feed"), "Course" uses the configured LMS course label, and
            // anything else falls back to the link label.
            if(originalItem.clickType.isEmpty() && originalItem.isClickable) {
                String viewButtonText = String.format(getString(R.string.str_format_view), getString(R.string.link_txt));
                showViewTypeButton(viewButtonText);
            } else if(!originalItem.clickType.isEmpty()){
                String mClickType = getString(R.string.link_txt);
                if(originalItem.clickType.equalsIgnoreCase("Feed")){
                    mClickType = originalItem.clickType;
                } else if(originalItem.clickType.equalsIgnoreCase("Course")){
                    mClickType = ConfigurationCache.lmsCourseLabelSingular;
                }
                String viewButtonText = String.format(getString(R.string.str_format_view), mClickType);
                showViewTypeButton(viewButtonText);
            }

        } else {
            // Both views are hidden when due dates are not supported.
            findViewById(R.id.due_date_txt).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on request types 172 (update) and 173 (delete). Every transaction, including any
     * other type, is still passed to the superclass at the end.
     */
    @Override
    public MResponse cacheModified(final MTransaction t) {

        Log.d("", " transaction "+t);
        // Closes the progress dialog shown under key "20000" when a delete starts; this runs for
        // every transaction.
        ProgressDialogHandler.dismiss(activityRef.get(), "20000");

        // An update fails when there is no response, no error_code, or an error_code other than
        // "200". A "200" result does nothing here because onClick closes the screen right after
        // queueing.
        if ( t.requestType == 172) {
            if(t.mResponse.response == null || !t.mResponse.response.containsKey("error_code")
                    || !((String) t.mResponse.response.get("error_code")).equalsIgnoreCase("200")){
                // On failure the caches are overwritten with editedItem through
                // syncCacheWithEdits, and the failure text is posted to mHandler with what -1.
                syncCacheWithEdits();
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_modify_fail)));

            }
        }
        else if( t.requestType == 173){
            // A delete succeeds only on error_code "200", and the screen then closes with
            // RESULT_OK.
            if ( t.mResponse.response != null && t.mResponse.response.containsKey("error_code")
                    && ((String) t.mResponse.response.get("error_code")).equalsIgnoreCase("200")) {
                isActivityPerformed = true;
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                // onClick removed the item from the cache before the server replied. A failed
                // delete therefore puts editedItem back in the pending or completed list,
                // according to its completion state.
                if ( !editedItem.isCompleted)
                    ToDosCache.addToPending(editedItem);
                else
                    ToDosCache.addToCompleted(editedItem);
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.str_delete_todo_fail)));
            }
        }

        return super.cacheModified(t);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id: the priority row, the toolbar action button, and the yes and no
        // buttons of the delete dialog.
        int id=v.getId();
        if(id==R.id.priority_layout)
        {
            // index is -1 when editedItem's priority is not found by equals in the fresh list, and
            // that value is passed on to the adapter and to setSelection.
            priorityList = ToDosCache.getTodoPriorityForChangesPriority();
            int index = priorityList.indexOf(editedItem.priority);

            AlertDialog.Builder sectionChooser = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
            ToDoPriorityAdapter categoryAdapter = new ToDoPriorityAdapter(activityRef.get(), R.layout.bookmark_category_item_layout, priorityList, index);

            ListView dialoglist = new ListView(activityRef.get());
            dialoglist.setAdapter(categoryAdapter);
            dialoglist.setClickable(true);
            dialoglist.setItemsCanFocus(false);
            dialoglist.setSelection(index);

            // Picking a row is handled by PriorityItemClickListener, which is given this activity.
            // The dialog is kept in priorityDialog so it can still be reached after this method
            // returns.
            dialoglist.setOnItemClickListener(new PriorityItemClickListener(this));

            dialoglist.setDivider(null);
            sectionChooser.setView(dialoglist);

            priorityDialog = sectionChooser.create();
            priorityDialog.setTitle(getString(R.string.select_str) + " " + getString(R.string.str_section).toLowerCase());

            UiUtility.showThemeAlertDialog(priorityDialog, activityRef.get(),  getString(R.string.select_str) + " " + getString(R.string.str_section).toLowerCase());
        }
        else if(id==R.id.image_action_btn)
        {
            // Save and delete share one toolbar button id, so the drawable stored as the view's
            // tag tells the two apart.
            int tagValue = Utility.getViewTag(v);
            if ( tagValue == R.drawable.tick) // Update todo
            {
                EditText itemEditText = findViewById(R.id.todo_txt_item);
                String todo_txt = itemEditText.getText().toString().trim();
                // A title that is blank after trim stops the save; the field takes focus and a
                // toast is shown.
                if(todo_txt.isEmpty()){
                   itemEditText.requestFocus();
                    MAToast.makeText(this, getString(R.string.name_validity), Toast.LENGTH_SHORT);
                    return;
                }
                String[] params = null;
                String duedate = null;
                // The due date is sent as whole seconds, so a dueDate of 5000 ms becomes "5", and
                // editedItem.dueDate holds that seconds value. With no due date the sixth param
                // stays null, and without due-date support only five params are sent.
                if(supportsDueDate){
                    if( originalItem.dueDate != 0) {
                        duedate = originalItem.dueDate/1000 +"";
                        editedItem.dueDate = originalItem.dueDate/1000;
                    }
                    params = new String[]{Engage.sessionId, originalItem.id, originalItem.title,
                            originalItem.priority.priority+"", !originalItem.isCompleted ? "true": "false", duedate};
                }else{
                    params = new String[]{Engage.sessionId, originalItem.id, originalItem.title,
                            originalItem.priority.priority+"", !originalItem.isCompleted ? "true": "false"};
                }
                final Transaction item = new Transaction(1, "PUT", Constants.JSON_GET_URL + "todos/" + (editedItem).id + ".json",
                        Utility.getCookie(), 172, params, Cache.responseHandler, activityRef.get(), editedItem,
                        1);
                TransactionQManager.getInstance().addRoRToQueue(item);

                // When a pending item's priority changed, the pending list is re-sorted.
                if(originalItem.priority.priority != editedItem.priority.priority && !originalItem.isCompleted){
                    ToDosCache.sortPending();
                }
                if(!originalItem.isCompleted && editedItem.isCompleted) {
                    ToDosCache.completedToDos.remove(originalItem);
                    ToDosCache.addToPending(originalItem);
                }else if(originalItem.isCompleted && !editedItem.isCompleted){
                    ToDosCache.removeFromPending(originalItem);
                    ToDosCache.addToCompleted(originalItem);
                }
                isActivityPerformed = true;
                setResult(RESULT_OK);
                finish();
            }
            else if ( tagValue == R.drawable.material_delete) { // Delete todo
                // Delete first asks for confirmation. The yes and no buttons of this dialog are
                // handled further down in this method.
                deleteDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),  getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_to_do) + "?");
                deleteDialog.show();
            }
        }
        else if(id==R.id.signout_yes_btn_id){//delete todo

            // Progress is shown under key "20000", the same key cacheModified dismisses.
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "20000");
            if ( deleteDialog != null )
                deleteDialog.dismiss();

            String[] params = new String[]{Engage.sessionId, originalItem.id};
            final Transaction item = new Transaction(1, "DELETE", Constants.JSON_GET_URL + "todos/" + editedItem.id + ".json",
                    Utility.getCookie(), 173, params, Cache.responseHandler, activityRef.get(), editedItem,
                    1);
            TransactionQManager.getInstance().addRoRToQueue(item);


            // Removed from the cache right away, before the server replies; cacheModified puts it
            // back if the delete fails.
            ToDosCache.deleteToDo(editedItem.id);
        }
        else if(id==R.id.signout_no_btn_id){

            if ( deleteDialog != null )
                deleteDialog.dismiss();

        }
    }

    /**
     * Switches the screen into editing mode and shows the save action.
     */
    static void enableEditing(ToDoDetailsActivity activity) {
        activity.editing = true;
        activity.refreshToolbar();
    }

    /**
     * Clears the toolbar and rebuilds it on every call, so calling it again does not duplicate
     * buttons. The delete action is left out for restricted items.
     */
    final void refreshToolbar() {

        toolBar.removeAllActionViews();

        toolBar.setActivityName(getString(R.string.feed_details_title), activityRef.get(), true);

        // Save action
        if ( editing ) {
            toolBar.setTextAwesomeButtonAction(R.drawable.tick, R.string.far_fa_check, activityRef.get());
        }

        // Delete action.
        if ( !originalItem.isRestrict )
            toolBar.setTextAwesomeButtonAction(R.drawable.material_delete, R.string.far_fa_trash, activityRef.get());
    }

    /**
     * Writes editedItem into masterToDos and puts it where originalItem was, matching originalItem
     * by indexOf/equals. Pending and now completed: it moves to the completed list at
     * editedItem.position, which must lie within 0..size of that list. Still pending: it replaces
     * originalItem at the same index. Still completed: it replaces originalItem at the same index
     * and returns before re-sorting. Completed and now pending: it is appended to the pending
     * list. Found in neither list: only the master map changes.
     */
    private void syncCacheWithEdits() {

        ToDosCache.masterToDos.put(editedItem.id, editedItem);

        int indexToModifyPending = ToDosCache.pendingToDos.indexOf(originalItem);

        if (indexToModifyPending != -1) {
            if ( editedItem.isCompleted) {
                ToDosCache.removeFromPending(originalItem);
                ToDosCache.completedToDos.add(editedItem.position, editedItem);
            }
            else{
                ToDosCache.pendingToDos.remove(originalItem);
                ToDosCache.pendingToDos.add(indexToModifyPending, editedItem);
            }
        }
        else {

            int indexToModifyCompleted = ToDosCache.completedToDos.indexOf(originalItem);
            if ( indexToModifyCompleted == -1 )
                return;

            if ( editedItem.isCompleted) {
                ToDosCache.completedToDos.remove(originalItem);
                ToDosCache.completedToDos.add(indexToModifyCompleted, editedItem);
                return;
            }
            else{
                ToDosCache.completedToDos.remove(originalItem);
                ToDosCache.pendingToDos.add(editedItem);
            }

        }

        // Reached in every case except the two early returns.
        ToDosCache.cleanUpPriority();
        ToDosCache.sortPending();


    }


    /**
     * While editing, back asks before discarding changes, and the two listeners given the dialog
     * handle the answer; otherwise the screen closes with RESULT_CANCELED.
     */
    private void handleBack() {
        if ( editing ) {
            final AppCompatDialog dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.str_cancel_edit_text);
            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DiscardConfirmListener(this, dialog));
            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new ToDoDiscardCancelClickListener(this, dialog));
            dialog.show();
        } else {
            setResult(RESULT_CANCELED);
            isActivityPerformed=true;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true so the system does not also handle back and finish the activity.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button takes the same route as back, and super is still called
        // afterwards.
        if(item.getItemId()==android.R.id.home)
            handleBack();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the button that opens the todo's link.
     * @param text : text to be shown on link view button.
     */
    private void showViewTypeButton(String text){
        TextView viewTypeTextView=findViewById(R.id.viewTypeBtn);
        viewTypeTextView.setVisibility(View.VISIBLE);
        CardView viewTypeCardView=findViewById(R.id.viewTypeLayout);
        viewTypeCardView.setVisibility(View.VISIBLE);
        // The card takes the theme color, and clicks go to ViewClickDispatcher2, built with this
        // activity and 15.
        viewTypeCardView.setCardBackgroundColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
        viewTypeTextView.setText(text);
        viewTypeTextView.setOnClickListener(new ViewClickDispatcher2(this,15));
    }

    /**
     * View click listener to redirect to web view.
     * @param view
     */
    public static void launchTodoLink(ToDoDetailsActivity activity, View view){

        Intent webIntent = new Intent(activity.activityRef.get(), BaseWebView.class);
        StringBuilder urlPrefix_temp = new StringBuilder("https://");
        urlPrefix_temp.append(Engage.domain).append(".").append(Engage.url);
        urlPrefix_temp.append("/user/todos/").append(activity.originalItem.id).append("/launch_todo.json?is_device=true");

        String url = urlPrefix_temp.toString();
        Log.d("@@","todo Clickable url: $url");
        webIntent.putExtra("url", url);
        webIntent.putExtra("headertitle","");
        webIntent.putExtra("showHeaderBar", true);
        webIntent.putExtra("from_menu_drawer",true);
        // isActivityPerformed is set before BaseWebView starts; the extras ask it for a header bar
        // with an empty title.
        activity.isActivityPerformed = true;
        activity.startActivity(webIntent);
    }

}
