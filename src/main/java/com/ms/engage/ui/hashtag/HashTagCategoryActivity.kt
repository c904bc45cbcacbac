/*
 * Lets the user pick hashtag categories from a fixed list of four names shown in a recycler view.
 * onCreate stores a weak self-reference, sets up the toolbar and list, then fills the data. The
 * working selection lives in Cache.selectedHashTagCategories, and
 * Cache.tempSelectedHashTagCategories holds the last confirmed set. Done copies the working
 * selection into the confirmed set and returns RESULT_OK, while back or home restores the working
 * selection from it and finishes without a result.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.hashtag.adapters.HashTagCategoryAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.lang.ref.WeakReference

class HashTagCategoryActivity : EngageBaseActivity() {
	/**
	 * Set by sendRequest, cleared by setListData(true), and exposed through isReqSend.
	 */
	private var reqSend = false
	var listData = ArrayList<String>()
	private var categoryAdapter: HashTagCategoryAdapter? = null

	lateinit var instance: WeakReference<HashTagCategoryActivity>
	lateinit var headerBar: MAToolBar

	fun init() {
		// instance must be assigned before this runs, because it is cast here to AppCompatActivity
		// and to View.OnClickListener, which routes the Done button to onClick.
		headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
		headerBar.removeAllActionViews()
		headerBar.setActivityName(getString(R.string.choose_category), instance.get() as AppCompatActivity, true)
		headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get() as View.OnClickListener)
		findViewById<EmptyRecyclerView>(R.id.hashTagCategories).layoutManager = LinearLayoutManager(this)
		findViewById<EmptyRecyclerView>(R.id.hashTagCategories).addItemDecoration(SimpleDividerItemDecoration(this))
		findViewById<EmptyRecyclerView>(R.id.hashTagCategories).setEmptyView(findViewById<RelativeLayout>(R.id.emptyLayout))
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back discards edits made on this screen by replacing the working selection with the
			// last confirmed set.
			Cache.selectedHashTagCategories.clear()
			Cache.selectedHashTagCategories.addAll(Cache.tempSelectedHashTagCategories)
			isActivityPerformed = true
			finish()
			return true
		}
		return false
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			super.onOptionsItemSelected(item)
			Cache.selectedHashTagCategories.clear()
			Cache.selectedHashTagCategories.addAll(Cache.tempSelectedHashTagCategories)
			isActivityPerformed = true
			finish()
			return true
		}
		return false
	}

	fun setListData(fromReq: Boolean = false) {
		// Only a call with fromReq true clears the request flag.
		if (fromReq) reqSend = false
		listData.clear()
		listData.add("Sales")
		listData.add("Hr")
		listData.add("Executive")
		listData.add("Culture")

		// With the four names just added, this takes the first branch: the progress bar is hidden
		// and the list built.
		if (listData.isNotEmpty() || fromReq) {
			findViewById<RelativeLayout>(R.id.progressBar).hide()
			buildList()
		} else {
			findViewById<RelativeLayout>(R.id.progressBar).show()
			sendRequest()
		}
	}

	fun buildList() {
		// The adapter is created once over listData itself, so later calls only notify, since
		// listData is cleared and refilled in place.
		if (categoryAdapter == null) {
			categoryAdapter = HashTagCategoryAdapter(this, listData)
			findViewById<EmptyRecyclerView>(R.id.hashTagCategories).adapter = categoryAdapter
		} else categoryAdapter!!.notifyDataSetChanged()
	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.action_btn -> {
				// Snapshot the current selection as confirmed, so a later back press restores this
				// set.
				Cache.tempSelectedHashTagCategories.clear()
				Cache.tempSelectedHashTagCategories.addAll(Cache.selectedHashTagCategories)
				setResult(Activity.RESULT_OK, Intent())
				isActivityPerformed = true
				finish()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Assigned before init, which reads it.
		instance = WeakReference(this)
		setContentView(R.layout.hash_tag_category_activity)
		init()
		setListData(true)
	}

	fun sendRequest() {
		// Repeat calls while the flag is set change nothing.
		if (!reqSend) {
			reqSend = true
		}
	}

	var isReqSend: Boolean
		get() = reqSend
		set(value) {
			reqSend = value
		}

	companion object {
		const val TAG = "HashTagCategoryActivity"
	}
}
