/*
 * Lets the user pick core values from the cached list and hands the picks back to the calling
 * screen as an activity result. Any values passed in through the intent start out checked, and
 * each tap on a row adds or removes that value in one shared selection list. If the cache is empty
 * the screen shows a spinner and requests the list. The response for request type 100 reaches
 * cacheModified, which posts a message that handleUI turns into a redraw. The Done button puts the
 * selection into the result intent and closes the screen.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectCoreValueListScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Holds the current picks and is shared with the adapter's click handler. onCreate may replace
	 * it with the list from the intent, and onClick returns it under the same key.
	 */
	ArrayList<CoreValue> selectedCoreValues = new ArrayList<>();
	public static final int DEFAULT_VALUE = 0;
	private EmptyRecyclerView coreValueListView;
	private ProgressBar progressBar;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MAToolBar maToolBar;
	private CoreValuesAdapter coreValuesAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_select_core_values);
		coreValueListView = findViewById(R.id.core_value_list);
		swipeRefreshLayout = findViewById(R.id.swipe_refresh_view);
		swipeRefreshLayout.setOnRefreshListener(this);
		progressBar = findViewById(R.id.progressBar);

		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, this);
		UiUtility.setRecyclerDecoration(coreValueListView, R.id.emptyView,
				SelectCoreValueListScreen.this, swipeRefreshLayout);

		Toolbar toolbar =  findViewById(R.id.headerBar);
		maToolBar = new MAToolBar(this, toolbar);
		maToolBar.setActivityName(getString(R.string.str_give_an_award), this, true);
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
		maToolBar.setTextButtonAction(R.string.done, getString(R.string.done), this);

		// The extra key matches the one onClick writes, so the caller gets back its own
		// preselection plus the user's changes.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("selectedCoreValues")){
			selectedCoreValues = getIntent().getExtras().getParcelableArrayList("selectedCoreValues");
		}
		((TextView) findViewById(R.id.title_view)).setText(String.format(getString(R.string.str_select_formatted), ConfigurationCache.CoreValuesLabel));
    }

	@Override
	public void onRefresh() {
		RequestUtility.sendCoreValuesRequest(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.hideKeyboard(this);
		// A null or empty cache means nothing can be shown yet. The spinner stays up until
		// handleUI gets the response for request type 100.
		if (Cache.coreValueList == null || Cache.coreValueList.isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			RequestUtility.sendCoreValuesRequest(this);
		}else {
			showCoreValues();
		}
	}

	/**
	 * The first call creates and attaches the adapter. Later calls, after a refresh or a resume,
	 * only swap its list and redraw.
	 */
	private void showCoreValues() {
		if (coreValuesAdapter != null) {
			coreValuesAdapter.setData(Cache.coreValueList);
		} else {
			coreValuesAdapter = new CoreValuesAdapter(Cache.coreValueList);
			coreValueListView.setAdapter(coreValuesAdapter);
		}
		progressBar.setVisibility(View.GONE);
		((TextView) findViewById(R.id.emptyView)).setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.CoreValuesLabel));
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		MResponse mResponse = super.cacheModified(transaction);
		int requestType = transaction.requestType;

		// Only request type 100 is turned into a UI message; any other type just returns the base
		// class response.
		switch(requestType) {
			// core values response: 4 = error, 3 = success
			case 100: {
				Message message;
				if (mResponse.isError) {
					// The message carries what = 1, arg1 = the request type and arg2 = the status,
					// matching the switch in handleUI.
					message = mHandler.obtainMessage(1, requestType, 4);
				} else {
					message = mHandler.obtainMessage(1, requestType, 3);
				}
				mHandler.sendMessage(message);
				break;
			}
		}
		return mResponse;
	}


	@Override
	public void handleUI(Message message) {
		super.handleUI(message);
		if (message.what == 1) {
			switch (message.arg1) {
				case 100: {
					// The pull-to-refresh indicator is stopped for both outcomes.
					swipeRefreshLayout.setRefreshing(false);
					switch(message.arg2) {
						case 4: {
							// On error only the spinner is hidden, and whatever list was already
							// shown stays on screen.
							progressBar.setVisibility(View.GONE);
						}
						break;
						case 3: {
							showCoreValues();
						}
						break;
					}
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.action_btn) {
			Intent intent = new Intent();
			intent.putExtra("selectedCoreValues", selectedCoreValues);
			isActivityPerformed = true;
			setResult(RESULT_OK, intent);
			finish();
		}
		// The base handler also runs for every click, after finish() when Done was pressed.
		super.onClick(view);
	}

	public class CoreValuesAdapter extends RecyclerView.Adapter<CoreValuesAdapter.ViewHolder> {

		private List<CoreValue> items;
		private List<CoreValue> allItems;

		public CoreValuesAdapter(List<CoreValue> items) {
			this.items = items;
			allItems = items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			final CoreValue skillsItem = items.get(position);
			holder.nameView.setText(skillsItem.name);
			holder.nameView.setTag(skillsItem);
			holder.nameView.setOnClickListener(view -> {
				CoreValue skills = (CoreValue) view.getTag();
				// Each tap toggles the value. Membership is checked with contains, so it relies on
				// CoreValue equality rather than on position. Tapping an unchecked row checks it
				// and adds the value, and tapping it again unchecks it and removes the value.
				boolean isChecked = selectedCoreValues.contains(skills);
				((CheckedTextView) view).setChecked(!isChecked);
				if (!isChecked) {
					selectedCoreValues.add(skills);
				} else {
					if (selectedCoreValues.contains(skills))
						selectedCoreValues.remove(skills);
				}
			});

			// Rows are recycled, so the checked state is set again from the selection list on
			// every bind.
			holder.nameView.setChecked(selectedCoreValues.contains(skillsItem));

			holder.colorView.setVisibility(View.VISIBLE);
			// The stored color has no leading '#', so one is added before parsing.
			holder.colorView.setBackgroundColor(Color.parseColor("#" + skillsItem.color));

		}
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_skills_item, parent, false);
			return new ViewHolder(itemView);
		}

		public void setData(List<CoreValue> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			AppCompatCheckedTextView nameView;
			ImageView colorView;

			public ViewHolder(View view) {
				super(view);
				nameView = view.findViewById(R.id.name);
				colorView = view.findViewById(R.id.item_img);
			}
		}
	}
}
