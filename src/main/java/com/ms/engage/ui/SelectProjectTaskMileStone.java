/*
 * Shows a searchable single-choice list of task milestones and hands the tapped milestone's id
 * back to the caller. While PushService.isRunning, onStart refills taskMileStones from
 * Cache.tempTaskMileStoneList, builds or refreshes the adapter, and puts a search icon in the
 * filter box hint. onResume then clears the box and attaches filterTextWatcher. Each keystroke
 * resets the adapter from taskMileStones and runs a word-prefix filter. The "selected_id" extra
 * decides which row's radio button starts checked, and tapping a row with a non-null id returns
 * that id with RESULT_OK.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SelectProjectTaskMileStone extends EngageBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Working copy of the milestones, refilled in each onStart; the adapter is reset from it on
	 * every filter keystroke.
	 */
	ArrayList<TaskMileStone> taskMileStones;
	public static String query;
	ListView listView;
	private Intent intent;
	SelectProjectTaskMileStoneAdapter adapter;
	private SoftReference<SelectProjectTaskMileStone> activityRef;
	/**
	 * Id whose row shows a checked radio button; the empty string means no row is checked.
	 */
	private String selectedId = "";
	private String logTag = "SelectProjectTaskMileStone";
	private EditText filterEditText;
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate : BEGIN");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_team_member_layout);
		activityRef = new SoftReference<SelectProjectTaskMileStone>(this);
		intent = getIntent();

		findViewById(R.id.to_layout).setVisibility(View.GONE);
		findViewById(R.id.contact_item_divider).setVisibility(View.GONE);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.headerBar);
		MAToolBar toolBar = new MAToolBar(activityRef.get(), mToolbar);
		toolBar.setActivityName(getString(R.string.select_str) + " "
				+ getString(R.string.str_milestone), activityRef.get(), true);
		listView = (ListView) findViewById(R.id.list);
		Log.d(logTag, "onCreate : END");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent in the field that onStart reads extras from, so a relaunch with
		// new extras takes effect on the next start.
		activityRef.get().intent = intent;
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		Log.d(logTag, "onResume() Start");
		super.onResume();
		// Relies on onStart having assigned filterEditText under the same check, since onStart
		// runs before onResume.
		if(PushService.isRunning){
			// Clearing before the watcher is added keeps this reset from starting a filter pass.
			filterEditText.setText("");
			filterEditText.addTextChangedListener(filterTextWatcher);
			updateFilterCursorVisibility(false);
			filterEditText
			.setOnTouchListener(new SelectProjectMileStoneTouchListener(this));
		}
		Log.d(logTag, "onResume() End");
	}

	@Override
	public void onClick(View view) {
		isActivityPerformed = true;
		if ((view.getId() == R.id.activity_title_logo)
				|| (view.getId() == R.id.app_header_logo)) {
			isActivityPerformed = true;
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter holds the filtered list after a search, so the position indexes the visible
		// rows, not the full milestone list.
		TaskMileStone selTeamsModel = (TaskMileStone) listView.getAdapter().getItem(
				position);
		// A row whose id is null is ignored and the screen stays open.
		if (selTeamsModel.id != null) {
			String reqId = selTeamsModel.id;
			Intent ret = new Intent();
			ret.putExtra("sel_milestone_id", reqId);
			ret.putExtra("action", 3);
			setResult(RESULT_OK, ret);
			isActivityPerformed = true;
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen without setting a result, then still passes the key to the base
		// class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isActivityPerformed = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			isActivityPerformed = true;
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void handleUI(Message message) {
		// Only what 1 with arg1 344 or 345 and arg2 3 redraws; the rows are not reloaded from the
		// cache here.
		if (message.what == 1) {
			if (message.arg1 == 344 || message.arg1 == 345) {
				if (message.arg2 == 3) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	

	/**
	 * items is the list currently shown; originalItems is the full list that each filter pass
	 * searches.
	 */
	class SelectProjectTaskMileStoneAdapter extends ArrayAdapter<Object> {
		public ArrayList<TaskMileStone> items;
		public ArrayList<TaskMileStone> originalItems;
		private LayoutInflater inflater;
		private int layoutResId = -1;
		public SelectProjectTaskMileStoneAdapter(Context context,
				int textViewResourceId, ArrayList<TaskMileStone> items, int layoutId) {
			super(context, textViewResourceId);
			this.items = items;
			// A shallow copy, so later filtering can replace items without changing the filter's
			// source list.
			this.originalItems = (ArrayList<TaskMileStone>) items.clone();
			this.layoutResId = layoutId;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Copies the given list, so later filter results assigned to items never alter the
		 * caller's list; a null argument leaves both lists as they are.
		 */
		public void updateItems(ArrayList<TaskMileStone> items) {
			if(items != null) {
				if (this.items == null) {
					this.items = new ArrayList<TaskMileStone>();
				}
				this.items = new ArrayList<TaskMileStone>(items);
				this.originalItems = (ArrayList<TaskMileStone>) this.items.clone();
			}
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		public class Holder {
			public TextView name;
			RadioButton radioButton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View rowView = convertView;

			// Views are built only for a fresh row with a known layout; a recycled row reuses the
			// Holder stored in its tag.
			if (rowView == null && layoutResId != -1) {
				rowView = inflater.inflate(layoutResId, null);
				/* CACHE VIEWS THAT REQUIRES UPDATE */
				holder = new Holder();
				rowView.findViewById(R.id.separator).setVisibility(View.GONE);
				rowView.findViewById(R.id.project_item_layout).setVisibility(View.GONE);
				holder.name = (TextView) rowView.findViewById(R.id.project_name);
				holder.radioButton = (RadioButton) rowView.findViewById(R.id.radio_btn);
				holder.radioButton.setTag(items.get(position));
				holder.radioButton.setVisibility(View.VISIBLE);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			holder.name.setText(items.get(position).name);
			// The checked state is set on every bind because a recycled row keeps the state of the
			// item it showed before.
			if (!selectedId.isEmpty()
					&& selectedId
							.equals(items.get(position).id)) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			return rowView;
		}

		@Override
		public Filter getFilter() {
			return new MyFilter();
		}

		public class MyFilter extends Filter {
			public boolean isFilteringON = false;

			public boolean ifFilteringON() {
				return isFilteringON;
			}

			@Override
			protected FilterResults performFiltering(CharSequence contraint) {
				// This local variable shadows the static query field, which the filter never
				// touches.
				String query ="";
				if (contraint == null) {
					query = "";
				}else
					query = contraint.toString().toLowerCase().trim();
				FilterResults results = new FilterResults();
				if (!TextUtils.isEmpty(query)) {
					ArrayList<TaskMileStone> filteredlist = new ArrayList<TaskMileStone>();
					// Each name is split on spaces and matches when any word starts with the
					// lowercased query; "rel" matches "Beta Release" through "release", while "a
					// re" matches nothing because no word contains a space.
					for (TaskMileStone item : originalItems) {
						String[] name = item.name.toLowerCase()
								.split(" ");
						for (int k = 0; k < name.length; k++) {
							if (name[k].startsWith(query) || name[k].equalsIgnoreCase(query)) {
								filteredlist.add(item);
								break;
							}
						}
					}
					results.values = filteredlist;
					results.count = filteredlist.size();
					return results;
				}
				// A null, empty or all-space query returns the full list.
				results.values = originalItems;
				results.count = originalItems.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence contraint,
					FilterResults results) {
				if (results.values != null) {
					isFilteringON = true;
					// Shows the result list and redraws; later keystrokes search originalItems
					// again, not this narrowed list.
					items = (ArrayList<TaskMileStone>) results.values;
					notifyDataSetChanged();
				} else
					isFilteringON = false;
			}
		}

	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		if(PushService.isRunning){
			// Extras come from the stored intent, which onNewIntent may have replaced.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				selectedId = bundle.getString("selected_id","");
				bundle.getString("projectId");
				if (taskMileStones == null)
					taskMileStones = new ArrayList<>();
				// items and taskMileStones are the same list, so clear and addAll refill it in
				// place with the cached milestones.
				ArrayList<TaskMileStone> items = taskMileStones;
				items.clear();
				taskMileStones.addAll(Cache.tempTaskMileStoneList);
				items = taskMileStones;
				listView.setVisibility(View.VISIBLE);
				// The first start wraps taskMileStones directly; later starts pass it through
				// updateItems, which copies it and resets the filter source.
				if (adapter == null){
					adapter = new SelectProjectTaskMileStoneAdapter(SelectProjectTaskMileStone.this,
							android.R.layout.simple_list_item_1, items, R.layout.select_project_list_item);
					listView.setAdapter(adapter);
				}
				else{
					adapter.updateItems(items);
					adapter.notifyDataSetChanged();
				}

				listView.setOnItemClickListener(this);
			}
			findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
			if(filterEditText == null)
				filterEditText = (EditText) findViewById(R.id.filter_edit_text);
			filterEditText.setHint(getString(R.string.quick_find));
			// Three leading spaces reserve room, and the span over the first character draws the
			// icon there; with a 40 px text size the icon is 50 by 50 px.
			SpannableString prompt = new SpannableString(new StringBuilder("   ").append(filterEditText.getHint()).toString());
			Drawable d = getResources().getDrawable(R.drawable.search_icon);
			int height = (int) (filterEditText.getTextSize() * 1.25);
			d.setBounds(0, 0, height, height);
			prompt.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			filterEditText.setHint(prompt);
		}

	}


	@Override
	protected void onStop() {
		Log.d(logTag, "onStop() Start");
		super.onStop();
		Log.d(logTag, "onStop() End");
	}
	
	private final TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s != null) {
				if (adapter != null) {
					// Resets the shown and source lists before filtering; Filter runs
					// performFiltering on a worker thread and publishResults on the UI thread.
					adapter.updateItems(taskMileStones);
					adapter.new MyFilter().filter(s.toString()
							.trim());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Updates filter edit text cursor visibility and focus
	 * 
	 * @param visibility
	 *            true/false to update filter edit text cursor and focus
	 * */
	public void updateFilterCursorVisibility(boolean visibility) {
		// Called with false from onResume, so the box starts with a hidden cursor and cannot take
		// focus.
		if (filterEditText != null) {
			filterEditText.setCursorVisible(visibility);
			filterEditText.setFocusable(visibility);
			filterEditText.setFocusableInTouchMode(visibility);
		}
	}
}
