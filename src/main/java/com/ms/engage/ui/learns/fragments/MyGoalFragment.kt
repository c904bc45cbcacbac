/*
 * Shows recommended learning courses from Cache.recommandedCourse and fetches them with
 * RequestUtility.getRecommendedLearning when that cache is empty. sendRequest starts the fetch and
 * sets requestSent. setListData(true) clears the flag, copies the cache into listData and attaches
 * a new LMSAdapter on each call. A swipe refresh calls sendRequest, and so does the return from
 * SelectLearnSkillActivity, which onSelectSkillClick launches.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.learns.SelectLearnSkillActivity
import com.ms.engage.ui.learns.adapters.LMSAdapter
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

import ms.imfusion.comm.ICacheModifiedListener
import com.ms.engage.ui.feed.questions.QuestionsClickRouter

class MyGoalFragment : Fragment() {

	private var requestSent = false
	private var adapter : LMSAdapter? = null
	var listData: ArrayList<LearnSectionModel> = ArrayList()
	/**
	 * Registered in init, during construction, because registerForActivityResult has to be called
	 * before the fragment is created. On return the result goes to GoalResultCallback, and fresh
	 * goals are then requested.
	 */
	private var activityLauncher: ActivityResultLauncher<Intent>
	init {
		activityLauncher =	registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			GoalResultCallback(this).onActivityResult(result)
			sendRequest()
		}
	}
	companion object {
		const val SKILL_REQ = 8585
		private var instance: MyGoalFragment? = null

		/**
		 * Creates the fragment lazily and then returns that same object on every later call, for
		 * as long as the companion holds it.
		 */
		fun getInstance(): MyGoalFragment {
			if (instance == null) instance = MyGoalFragment()
			return instance!!
		}
	}

	/**
	 * The spinner is stopped before the cache check, so both branches end it. With fromReq true
	 * and an empty cache, nothing is requested again and no new adapter is built.
	 */
	fun setListData(fromReq: Boolean) {
		if (fromReq) requestSent = false
		if (view == null) return
		listData.clear()

		if (view != null) requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false


		val goalList :ArrayList<LearnSectionModel> = Cache.recommandedCourse

		if (goalList.isEmpty() && !fromReq) {
			sendRequest()
		} else {
			listData.addAll(Cache.recommandedCourse)

			// The adapter's listener is the activity when it implements OnViewAllCourse. On a
			// ColleagueProfileView it is the fragment tagged ColleagueLearnFragment, if that
			// fragment implements the interface; otherwise it is null.
			val lsListener: OnViewAllCourse? = if (activity is OnViewAllCourse) {
				activity as OnViewAllCourse
			} else if (activity is ColleagueProfileView) {
				val colleagueProfileView = (activity as ColleagueProfileView)
				val fragment = colleagueProfileView.supportFragmentManager.findFragmentByTag("ColleagueLearnFragment")
				if (fragment is OnViewAllCourse) {
					fragment
				} else {
					null
				}
			} else {
				null
			}
			adapter = LMSAdapter(listData, requireContext(), lsListener)
			requireView().findViewById<EmptyRecyclerView>(R.id.listView).adapter = adapter

		}

	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		return inflater.inflate(R.layout.goal_fragment, container, false)
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<CardView>(R.id.select_skill_list).setOnClickListener(QuestionsClickRouter(this, 3))
		requireView().findViewById<EmptyRecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(requireContext())
		requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener { sendRequest() }
		UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.mSwipeView), context)
	}

	/**
	 * Requires the host to be a BaseActivity and marks it as having started an activity before
	 * launching skill selection. The launcher callback then refreshes the goals.
	 */
	fun onSelectSkillClick(view: View) {
		val skillIntent = Intent(requireContext(), SelectLearnSkillActivity::class.java)
		(activity as BaseActivity).isActivityPerformed = true
		activityLauncher.launch(skillIntent)
	}


	/**
	 * The host activity must implement ICacheModifiedListener. Only setListData(true) resets
	 * requestSent, so repeated swipes while a request is pending send nothing.
	 */
	fun sendRequest() {
		if (!requestSent) {
			requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
			RequestUtility.getRecommendedLearning(activity as ICacheModifiedListener)
			requestSent = true
		}
	}

}
