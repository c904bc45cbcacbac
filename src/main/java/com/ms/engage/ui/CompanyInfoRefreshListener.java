/*
 * Handles pull-to-refresh on the company info screen. With a network it resets the selected page
 * id and asks for the company info again. Without one it stops the spinner at once.
 */
package com.ms.engage.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

class CompanyInfoRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final CompanyInfoActivity activity;
	
	CompanyInfoRefreshListener(CompanyInfoActivity companyInfoActivity) {
		activity = companyInfoActivity;
	}
	
	@Override
	public void onRefresh() {
		if(Utility.isNetworkAvailable(activity.activityRef.get())) {
			CompanyPageViewHolder.selectedPageId = "-1";
			// When projectId2 is set, a new model built from the request parent id is passed in
			// place of the current companyInfo.
			RequestUtility.sendCompanyInfoRequest(activity.companyInfo.id, activity.projectId2, activity.activityRef.get(),
					activity.projectId2 != null ? new CompanyInfoModel(activity.getRequestParentId()) : activity.companyInfo, activity.isTemp, false);
		} else {
			// No request runs on this path, so the spinner has to be cleared here or it would keep
			// turning.
			activity.refreshLayout.setRefreshing(false);
		}
	}
}
