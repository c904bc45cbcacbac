package com.ms.engage.ui.learns.fragments

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R

class FragmentRefreshListener(val fragment: Fragment, val kind: Int): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when(kind){
            0 -> {
                // This cast throws ClassCastException if kind is 0 but the fragment is not a
                // CourseCategoryFragment; the else branch has the same rule for
                // MyTranscriptsFragment.
                val fragment = fragment as CourseCategoryFragment
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                fragment.sendRequest()
            }
            else -> {
                val fragment = fragment as MyTranscriptsFragment
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                fragment.updateFilterUI("")
                fragment.sendRequest()
            }
        }
    }
}
