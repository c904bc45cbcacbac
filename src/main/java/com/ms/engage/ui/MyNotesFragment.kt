/*
 * Shows the user's notes from Cache.myNotes and pages more in from the server. When the cache is
 * empty it sends a request, and handleUI takes the response: an error hides the progress views and
 * shows a toast, while success records whether an empty page came back and rebuilds the list.
 * After a build, a pending force-refresh flag starts a reload from offset zero. isReqSend and
 * isGotEmpty guard against sending requests over and over.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class MyNotesFragment:BaseNotesFragment() {

	override fun handleUI(message: Message) {
		val what = message.what

		// Only messages with what 1 and arg1 529 are handled here. Within them, arg2 4 is the
		// error path, and every other arg2 counts as success.
		if (what == 1 && message.arg1 == 529) {
			if (message.arg2 == 4) {
				isReqSend = false
				requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
				requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
				val error = message.obj.toString()
				MAToast.makeText(parentActivity, error, 0)
			}
			else{
				isReqSend = false
				// A count of 0 in obj marks the server result as empty. That stops setListData
				// below from sending the same request again when the cache is still empty.
				if (message.obj != null) isGotEmpty = (message.obj as Int) == 0
				setListData(false)
			}
		}else{
			super.handleUI(message)
		}
	}

	/**
	 * Offset 0 reloads the list from the start.
	 */
	override fun onRefresh() { RequestUtility.getMyNotes(parentActivity,0,parentActivity.getSelectedFilter()) }

	/**
	 * The current cache size serves as the offset, so each request continues after the notes
	 * already held.
	 */
	override fun sendRequest() { RequestUtility.getMyNotes(parentActivity,Cache.myNotes.size,parentActivity.getSelectedFilter()) }

	override fun setEmptyViewText() {
		requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(getString(R.string.str_format_no_available), parentActivity.configNoteName)
		requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.my_notes_empty)
	}

	override fun setListData(showList: Boolean) {
		notesList.clear()
		if(Cache.myNotes.size > 0) notesList.addAll(Cache.myNotes)
		val swipeRefreshLayoutView: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
		swipeRefreshLayoutView.isRefreshing = false
		// Requests only while nothing is cached, the caller did not force showing the list, and no
		// empty result has been recorded.
		if (notesList.isEmpty() && !showList && !isGotEmpty) {
			requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
			sendRequest()
			return
		} else {
			requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
			buildListView()
			// The force-refresh flag is cleared before onRefresh runs, so the list reloads only
			// once. No reload happens when isFromPostNotification is set.
			if(Cache.myNotesForceRefresh && !Cache.isFromPostNotification) {
				Cache.myNotesForceRefresh = false
				swipeRefreshLayoutView.isRefreshing = true
				onRefresh()
			}
		}
	}

	companion object {
		const val TAG = "MyNotesFragment"
		/**
		 * Each getInstance call creates a new fragment and replaces this reference.
		 */
		var instanceObj: MyNotesFragment? = null
		fun getInstance(): MyNotesFragment {
			instanceObj = MyNotesFragment()
			return instanceObj as MyNotesFragment
		}
	}
}
