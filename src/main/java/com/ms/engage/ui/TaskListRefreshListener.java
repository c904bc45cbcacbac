package com.ms.engage.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.utils.Utility;

/** Pull to refresh on the task list: clears the filter text and reloads the tasks when online. */
class TaskListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AdvanceTaskView view;

    TaskListRefreshListener(AdvanceTaskView view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        if (!Utility.isNetworkAvailable(view.getApplicationContext())) {
            view.tasklistView.setRefreshing(false);
            return;
        }
        view.isPullToRefresh = true;
        if (view.filterEditText != null) {
            // Without the watcher, clearing the text does not start a filter pass.
            view.filterEditText.removeTextChangedListener(view.filterWatcher);
            view.filterEditText.setText("");
            view.filterEditText.addTextChangedListener(view.filterWatcher);
        }
        view.new RefreshTask().execute();
    }
}
