/*
 * Shows the user's custom status options, lets them pick, add, edit or clear one, and reports back
 * to the caller whether the status changed. The list is the shared Cache.customStatusOptions
 * vector, filled with resource defaults when empty. Adds and edits open AddCustomStatusScreen with
 * request code 100, and its result comes back through onActivityResult. Updates flow as mHandler
 * messages: what 2 with arg1 -132 only redraws the list, while -151 adds and saves a new status.
 * What 1 with arg1 214 and arg2 4 shows an error and rebuilds the list, raised by failed requests
 * and by error pushes received between onStart and onStop.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.StringBuilderFactory;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Registers itself as a push notifier in onStart and unregisters in onStop, so gotPush runs only
 * while the screen is started.
 */
public class CustomStatusListScreen extends EngageBaseActivity implements IPushNotifier {

	private final String logTag = "CustomStatusListScreen";
	/**
	 * Created in onCreate before initStatusList runs; initStatusList and most handlers call
	 * _instance.get() and depend on it being set.
	 */
	protected SoftReference<CustomStatusListScreen> _instance;
	private CustomStatusListAdapter statusAdapter;
	private SwipeMenuRecyclerView statusList;
	/**
	 * Holds the same Vector object as Cache.customStatusOptions, so every add made here also
	 * changes the shared cache.
	 */
	private Vector<CustomStatusModel> customStatuses;
	/**
	 * Set once a status is added or the add screen returns RESULT_OK; the back key, header logo
	 * and home item use it to decide whether finishScreen sets the result.
	 */
	private boolean statusChanged = false;

	/**
	 * Builds the list from the cache, adds the user's current status if missing, and attaches a
	 * new adapter; handleUI calls it again after an error to rebuild the view.
	 */
	private void initStatusList() {
		customStatuses = Cache.customStatusOptions;
		// An empty cache is filled from the default options array, and those entries are written
		// to storage on a CustomStatusSaveThread.
		if (customStatuses == null || customStatuses.isEmpty()) {
			String[] defaultStatues = getResources().getStringArray(R.array.custom_status_default_options);
			for (String defaultStatuse : defaultStatues) {
				customStatuses.add(new CustomStatusModel(defaultStatuse));
			}
			CustomStatusSaveThread insertCustomStatusOptionsThread = new CustomStatusSaveThread(this);
			insertCustomStatusOptionsThread.start();
		}

		String myExistingStatus = Utility.getMyCustomStatus(_instance.get());
		myExistingStatus = myExistingStatus.trim();

		// A blank current status is skipped; otherwise it is added only when contains, using
		// CustomStatusModel.equals, finds no match.
		if (myExistingStatus.length() != 0) {
			CustomStatusModel customStatus = new CustomStatusModel(myExistingStatus);
			if (!customStatuses.contains(customStatus)) {
				customStatuses.add(customStatus);
			}
		}

		statusAdapter = new CustomStatusListAdapter(_instance.get(),
				R.layout.single_choice_checkmark_layout,
				customStatuses,
				_instance.get(),
				getIHttpTransactionListener());

		statusList = ((SwipeMenuRecyclerView) findViewById(R.id.status_list));

		statusList.setLayoutManager(new LinearLayoutManager(_instance.get()));
		// initStatusList can run more than once on the same view, and this check stops a second
		// divider decoration being stacked on the list.
		if (statusList.getItemDecorationCount() == 0) {
			statusList.addItemDecoration(new SimpleDividerItemDecoration(_instance.get()));
		}
		@SuppressLint("InflateParams") RelativeLayout btn_newStatus = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_status_list_footer, null);
		btn_newStatus.setVisibility(View.VISIBLE);
		statusList.setAdapter(statusAdapter);
		statusAdapter.clearVisibility();

	}

	/**
	 * Routes clicks by view id; any id not handled here goes to the base activity.
	 */
	@Override
	public void onClick(View v) {
		isActivityPerformed = true;
		int id = v.getId();
		if (id == R.id.app_header_logo || id == R.id.activity_title_logo) {
			// Leaving through the logo sets RESULT_OK only when a status changed during this
			// visit.
			if (this.statusChanged) {
				finishScreen(true, Activity.RESULT_OK);
				return;
			}
			finishScreen(false, Activity.RESULT_OK);
			return;
		} else if (id == R.id.new_status) {
			isActivityPerformed = true;
			Intent intent = getAddCustomStatusIntent();
			intent.putExtra("from", "customstatus");
			// Request code 100 is the one onActivityResult checks for a returned status.
			startActivityForResult(intent, 100);
			UiUtility.startActivityTransition(_instance.get());
			return;
		} else if (id == R.id.clear_status) {
			// Clearing sends an empty status with the current presence and then closes the screen
			// with RESULT_OK.
			Utility.updateCustomStatusOnUI(Engage.myUser.presence, "", _instance.get(), getIHttpTransactionListener());
			finishScreen(true, Activity.RESULT_OK);
		} else if (id == R.id.smContentView) {
			CustomStatusListAdapter.Holder holder = (CustomStatusListAdapter.Holder) v.getTag();
			v.requestFocusFromTouch();
			v.setBackgroundResource(R.drawable.custom_status_list_selector);

			// The row's position is stored as the tag of its remove button, read through the
			// holder kept in the row's tag.
			int pos = (int) holder.btn_remove.getTag();
			// Tapping the status that is already active does nothing.
			if (Engage.myCustomStatus != null && Engage.myCustomStatus.equals(this.customStatuses.get(pos).toString()))
				return;

			// 3 is used as the presence when the user is not known
			Utility.updateCustomStatusOnUI(Engage.myUser != null ? (int) Engage.myUser.presence : 3, this.customStatuses.get(pos).toString(), _instance.get(), getIHttpTransactionListener());

			// what 2 with arg1 -132 makes handleUI only call notifyDataSetChanged, redrawing the
			// check marks.
			Message msg = mHandler.obtainMessage(
					2, -132, -132);
			mHandler.sendMessage(msg);
			// Sets the result now because statusChanged is not set here, and finishScreen(false,
			// ...) would not set it later.
			setResult(Activity.RESULT_OK);

		} else if (id == R.id.btn_edit) {
			Intent intent = getAddCustomStatusIntent();
			// The tag is turned into text and parsed, so a tag of Integer 3 gives "3" and then
			// position 3; a non-numeric tag throws NumberFormatException.
			int pos = Integer.parseInt(StringBuilderFactory.startingWith("").append(v.getTag()).toString());
			// Hides the row being edited and passes its position to the add screen as
			// SELECTED_STATUS_POS.
			statusAdapter.getItem(pos).setVisible(false);
			intent.putExtra("SELECTED_STATUS_POS", pos);
			startActivityForResult(intent, 100);
			UiUtility.startActivityTransition(_instance.get());
		} else {
			super.onClick(v);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		_instance = new SoftReference<>(this);
		setContentView(R.layout.custom_status_list);

		initStatusList();

		Toolbar toolbar = findViewById(R.id.headerBar);
		MAToolBar actionBar = new MAToolBar(_instance.get(), toolbar);

		// App type 6 builds its header through Utility.setOCHeaderBar; other types clear the
		// action views and set a centred title on the toolbar.
		if (EngageApp.getAppType() == 6) {
			Utility.setOCHeaderBar(actionBar, "Status", _instance.get());
		} else {
			actionBar.removeAllActionViews();
			actionBar.setActivityName("Status", _instance.get(), true);
			actionBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		}
		actionBar.setTitleToCentre();
		AnalyticsUtility.sendScreenName("a_custom_status");
	}

	/**
	 * Finishes the screen, setting the result code first when isSuccess is true.
	 *
	 * @param isSuccess boolean
	 * @param resultCode int
	 */
	private void finishScreen(boolean isSuccess, int resultCode) {

		isActivityPerformed = true;

		if (isSuccess) {
			this.setResult(resultCode);
		}

		finish();

		// Runs the exit transition after finish() so the closing animation replaces the default
		// one.
		UiUtility.endActivityTransition(_instance.get());

	}


	@Override
	public MResponse cacheModified(MTransaction httpTransfer) {
		// cache has been modified.
		// fetch up the response.
		Log.d(logTag, "cacheModified() :BEGIN ");
		// The raw response map is read before super.cacheModified builds the MResponse, and only a
		// non-empty map is inspected further.
		HashMap<String, Object> serverResponse = httpTransfer.mResponse.response;

		MResponse mresponse = super.cacheModified(httpTransfer);

		if ((serverResponse != null) && (serverResponse.size() > 0)) {

			int requestType = httpTransfer.requestType;
			CacheLogger.logWithValue("cacheModified() :requestType ",requestType,logTag);
			// Request type 10 is returned unchanged, with no error handling here.
			if(requestType == 10){
				return mresponse;
			}
			if (mresponse.isError){
				String resString=mresponse.errorString;
				// A failed request of type 214 is posted as what 1, arg1 214, arg2 4 with the
				// error text, so handleUI toasts it and rebuilds the list.
				if (requestType == 214){
					Message msg = mHandler.obtainMessage(1,	requestType,4, resString);
					mHandler.sendMessage(msg);
				}
			}
		}


		return mresponse;
	}



	protected Intent getAddCustomStatusIntent(){
		return new Intent(_instance.get(), AddCustomStatusScreen.class);
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		return Cache.responseHandler;
	}

	@Override
	public void gotPush(HashMap push) {
		// Only pushes whose "gotResponse" value is "errorMessage" are handled; the rest are
		// ignored.
		if (push != null && push.containsKey("gotResponse") && push.get("gotResponse").equals("errorMessage")) {
			String statusStr = "";
			// extraInfo carries the status to restore; a null value becomes "" and is written to
			// the user, the global copy and the "my_status" preference.
			if (push.containsKey("extraInfo")) {
				statusStr = (String) push.get("extraInfo");

				if (statusStr == null || statusStr.length() == 0) {
					statusStr = "";
				}

				if (Engage.myUser != null) {
					Engage.myUser.customStatus = statusStr;
					Engage.myCustomStatus = statusStr;
					PulsePreferencesUtility.INSTANCE.get(_instance.get())
							.edit().putString("my_status", statusStr).commit();

				}
			}
			// Reuses the request-failure message so the same toast and list rebuild follow,
			// showing the malformed URL text.
			Message msg = mHandler.obtainMessage(1,	214,4, getString(R.string.EXP_MALFORMED_URL));
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleUI(Message msg) {
		// what 2 with arg1 -151 takes the new status text from msg.obj, adds it to the shared
		// list, sends it as the active status and saves it off the UI thread.
		if (msg.what == 2) {
			if (msg.arg1 == -132) {
				statusAdapter.notifyDataSetChanged();
				return;
			} else if (msg.arg1 == -151) {
				String status = (String) msg.obj;
				final CustomStatusModel newStatus = new CustomStatusModel(
						status);
				customStatuses.add(newStatus);
				statusAdapter.notifyDataSetChanged();
				statusChanged = true;
				Utility.updateCustomStatusOnUI(Engage.myUser.presence, status, _instance.get(), getIHttpTransactionListener());

				Thread t = new Thread() {
					@Override
					public void run() {

						// Set the priority low, so that UI gets priority,
						// though this does not guarantee it.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

						// Cache.lock keeps this insert from overlapping other database work that
						// takes the same lock, such as DeleteConversationThread.
						synchronized (Cache.lock) {
							SQLiteDatabase db = null;
							try {

								db = new DBManager(_instance.get()).getWritableDatabase();
								CustomStatusTable.addRecord(db, newStatus);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The database is closed in finally, so it is released even when
								// addRecord throws.
								if (db != null)
									db.close();
							}
						}
					}
				};

				t.start();
				return;
			}
		}else if (msg.what == 1) {
			if (msg.arg1 == 214) {
				if (msg.arg2 == 4) {

					// A null or whitespace-only error text shows no toast, but the list is still
					// rebuilt.
					if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
						MAToast.makeText(BaseActivity.baseIntsance.get(), (String) msg.obj, Toast.LENGTH_LONG);
					}

					initStatusList();
				}

				return;
			}

		}

		// Messages not matched above, including what 2 or 1 with other args, fall through to the
		// base handler.
		super.handleUI(msg);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the add or edit screen are handled, and statusChanged is set even when
		// no status comes back.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null && data.getExtras().getString("CUSTOM_STATUS") != null) {
				String status = StringBuilderFactory.startingWith("")
						.append(data.getExtras().getString("CUSTOM_STATUS"))
						.toString().trim();
				Message msg;
				// The text is trimmed first, so "  Away " becomes "Away" and is added via -151; a
				// blank result only redraws the list via -132.
				if (!status.isEmpty()) {
					msg = mHandler.obtainMessage(
							2, -151, -151,
							status);
				} else {
					msg = mHandler.obtainMessage(
							2, -132, -132);
				}
				mHandler.sendMessage(msg);
			}

			this.statusChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (statusList != null) {
			unregisterForContextMenu(statusList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes it so the base class does
		// not finish the screen a second time.
		if (keyCode == 4) {
			if (this.statusChanged) {
				finishScreen(true, Activity.RESULT_OK);
			} else {
				finishScreen(false, Activity.RESULT_OK);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home item finishes the screen with the result set only if a status changed, and
			// still passes the item on to super.
			finishScreen(statusChanged, Activity.RESULT_OK);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws on each start so changes made while the screen was stopped are shown.
		if (statusAdapter != null)
			statusAdapter.notifyDataSetChanged();

		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier(_instance.get());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier(_instance.get());
		}
	}
}
