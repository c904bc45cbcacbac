/*
 * Records a tapped row as the selection in one of two adapters, chosen by a type code, and then
 * rebinds the whole list. Code 0 stores the position as the award fragment's selectedIndex. Any
 * other code stores it as the team-notification adapter's selected position and marks that
 * fragment dirty. The adapter is kept as Object and cast only on click.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SubCategoryClickListener implements View.OnClickListener {
    public final int type;
    public final Object adapter;
    public final int position;

    public SubCategoryClickListener(RecyclerView.Adapter adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SelectAwardCategoryFragment.AwardSubCategoryAdapter awardSubCategoryAdapter = (SelectAwardCategoryFragment.AwardSubCategoryAdapter) this.adapter;
                awardSubCategoryAdapter.fragment.selectedIndex = this.position;
                awardSubCategoryAdapter.notifyDataSetChanged();
                break;
            default:
                TeamNotificationSettingsFragment.TeamNotifOptionAdapter teamNotifOptionAdapter = (TeamNotificationSettingsFragment.TeamNotifOptionAdapter) this.adapter;
                teamNotifOptionAdapter.selectedPosition = this.position;
                teamNotifOptionAdapter.notifyDataSetChanged();
                teamNotifOptionAdapter.fragment.isDirty = true;
                break;
        }
    }
}
