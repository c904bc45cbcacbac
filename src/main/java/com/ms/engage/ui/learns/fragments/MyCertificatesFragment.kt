/*
 * Shows a searchable list of certificates, taken from the profile certificate cache or from the
 * user's own certificate cache depending on fromProfileView. setListData copies the chosen cache
 * into dataList. If that list is empty and the call is not a request result, it shows the progress
 * bar and calls sendRequest; otherwise it builds the list through buildList and may start one more
 * background refresh. sendRequest and the swipe refresh both go through
 * RequestUtility.getAllCertificates, and isReqSend blocks further requests until setListData(true)
 * clears it. Text typed in the search box is debounced and passed to the adapter's filter.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CertificateModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.adapters.CertificateAdapter
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

import ms.imfusion.comm.ICacheModifiedListener

class MyCertificatesFragment : Fragment() {
	
	/**
	 * Created once in buildList and reused after that; the search callback skips filtering while
	 * it is still null.
	 */
	var certificateAdapter: CertificateAdapter? = null
	/**
	 * Set whenever a certificate request goes out and cleared only by setListData(fromReq = true),
	 * so sendRequest does nothing while a request is pending.
	 */
	var isReqSend = false
	/**
	 * Read from the fragment arguments in onViewCreated; it picks which cache list is shown and is
	 * passed to every request.
	 */
	var fromProfileView = false
	var userID: String? = null
	
	var dataList = ArrayList<CertificateModel>()
	
	companion object {
		const val TAG = "MyCertificatesFragment"
		
	}
	
	/**
	 * fromReq marks a call made after a request returns. The flag is cleared before the view
	 * check, so a result that arrives while there is no view still unblocks later requests. With
	 * fromReq true and an empty cache the list is built empty instead of requesting again, which
	 * avoids a request loop.
	 */
	fun setListData(fromReq: Boolean = false) {
		if (fromReq) isReqSend = false
		if (view == null) return
		dataList.clear()
		dataList.addAll(if (fromProfileView) Cache.profileCertificateModelArrayList else Cache.certificateModelArrayList)
		
		if (dataList.isEmpty() && !fromReq) {
			requireView().findViewById<View>(R.id.progressBar).show()
			sendRequest()
		} else {
			requireView().findViewById<View>(R.id.progressBar).hide()
			requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
			buildList()
			// A pending refresh flag in Cache triggers one more fetch with the spinner showing.
			// The flag is cleared at once, so the next setListData does not repeat the fetch.
			if (Cache.isCertificateRefresh && Utility.isNetworkAvailable(context)) {
				requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
				isReqSend = true
				RequestUtility.getAllCertificates(activity as ICacheModifiedListener, Cache.selectedCertificateFilter, fromProfileView, userID)
				Cache.isCertificateRefresh = false
			}
		}
	}
	
	/**
	 * Puts text into the search box and locks it until it is touched, then attaches a debounced
	 * search. Each call creates a new EditTextDebounce on the same EditText, and onViewCreated
	 * calls it once with an empty string.
	 */
	@SuppressLint("ClickableViewAccessibility")
	fun updateFilterUI(text: String) {
		
		if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
			setSearchHint()
		}
		
		requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
		setSearchFocusable(false)
		// Touching the search box makes it editable again
		requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener { _, _ ->
			setSearchFocusable(true)
			false
		}
		
		EditTextDebounce(requireView().findViewById<EditText>(R.id.filter_edit_text), object : CallBack {
			override fun search(searchKey: String) {
				try {
					if (certificateAdapter != null) {
						certificateAdapter!!.dataList = dataList
						certificateAdapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
						// The footer is kept only for an unfiltered list that has reached
						// Constants.LOCATION_LIMIT_SIZE items. For example, a list at that limit
						// with an empty key gets a footer, and typing any key removes it.
						val isEnableEditing = dataList.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
						
						if (isEnableEditing) {
							// Only the enabling branch is posted to the UI thread; the disabling
							// branch sets the flag directly on whatever thread runs the callback.
							activity!!.runOnUiThread { certificateAdapter!!.isFooter = true }
						} else certificateAdapter!!.isFooter = isEnableEditing
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}).init()
	}
	
	private fun setSearchHint() {
		requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)
		//Adding search icon to hint
		val ssBuilder = SpannableString("   ${requireView().findViewById<EditText>(R.id.filter_edit_text).hint}")
		val searchIcon: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
		// The icon is a square 1.25 times the text size; a 40px text size gives a 50px icon.
		val iconSize = (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
		searchIcon!!.setBounds(0, 0, iconSize, iconSize)
		ssBuilder.setSpan(ImageSpan(searchIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		requireView().findViewById<EditText>(R.id.filter_edit_text).hint = ssBuilder
	}
	
	/**
	 * Used by updateFilterUI to lock the box and by its touch listener to unlock it.
	 */
	fun setSearchFocusable(focusable: Boolean) {
		if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
			requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = focusable
			requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = focusable
			requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = focusable
		}
	}
	
	fun buildList() {
		// The adapter is created once and attached to each new list view. Later calls only swap its list.
		if (certificateAdapter == null) {
			certificateAdapter = CertificateAdapter(dataList, requireContext())
			certificateAdapter!!.isFooter = false
			requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = certificateAdapter
		} else {
			certificateAdapter?.isFooter = false
			certificateAdapter?.setListData(dataList)
			val learnList = requireView().findViewById<EmptyRecyclerView>(R.id.learnList)
			if (learnList.adapter !== certificateAdapter) learnList.adapter = certificateAdapter
		}
		
		// The search box is hidden when there is nothing to search, so an empty cache shows only
		// the empty view set in onViewCreated.
		if (dataList.isEmpty()) {
			requireView().findViewById<View>(R.id.search_box_layout).hide()
		} else {
			requireView().findViewById<View>(R.id.search_box_layout).show()
		}
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		return inflater.inflate(R.layout.my_leaning_list, container, false)
	}
	
	/**
	 * Each resume reloads from the cache, so data cached while the fragment was hidden appears.
	 */
	override fun onResume() {
		super.onResume()
		setListData()
	}
	
	/**
	 * Arguments are read here, before onResume calls setListData, so fromProfileView and userID
	 * are already set for the first request.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		arguments?.let {
			fromProfileView = it.getBoolean("fromProfileView")
			if (it.containsKey("userID")) {
				userID = it.getString("userID")
			}
		}
		UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.mSwipeView), requireContext())
		requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(CertificatesRefreshListener())
		UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.learnList),
		                      -1,
		                      activity,
		                      requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!)
		requireView().findViewById<EmptyRecyclerView>(R.id.learnList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
		requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_certificates_found)
		setSearchHint()
		updateFilterUI("")
	}
	
	private inner class CertificatesRefreshListener : SwipeRefreshLayout.OnRefreshListener {
		override fun onRefresh() {
			sendRequest()
		}
	}
	
	/**
	 * The host activity must implement ICacheModifiedListener, or the cast throws. The log line
	 * records whether this is a profile request.
	 */
	fun sendRequest() {
		if (!isReqSend) {
			Log.v(TAG, fromProfileView.toString())
			RequestUtility.getAllCertificates(activity as ICacheModifiedListener, Cache.selectedCertificateFilter, fromProfileView, userID)
			isReqSend = true
		}
	}
	
	
}
