package com.ms.engage.ui.learns.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class GoalRefreshListener(val fragment: MyGoalFragment): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // The swipe gesture already shows the spinner, so only the request is sent.
        fragment.sendRequest()
    }
}
