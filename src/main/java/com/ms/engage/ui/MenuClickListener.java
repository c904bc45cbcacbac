/*
 * One click handler for two kinds of rows, chosen by which constructor ran: mode 0 for a bottom
 * menu item, mode 1 for a company page row. onClick casts target and item back to the types that
 * constructor stored and calls the matching static handler with the position and the clicked view.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.model.CompanyInfoModel;

public final class MenuClickListener implements View.OnClickListener {
    public final Object item;
    public final Object target;
    public final int position;
    public final int mode;

    public MenuClickListener(BottomMenuAdapter adapter, BottomMenuAdapter.MenuViewHolder menuViewHolder, int position) {
        mode = 0;
        this.target = adapter;
        this.item = menuViewHolder;
        this.position = position;
    }
    public MenuClickListener(CompanyPageViewHolder viewHolder, int position, CompanyInfoModel companyInfoModel) {
        this.mode = 1;
        this.target = viewHolder;
        this.position = position;
        this.item = companyInfoModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0 -> BottomMenuAdapter.onSubItemSelected((BottomMenuAdapter) this.target, (BottomMenuAdapter.MenuViewHolder) item, this.position, view);
            // Every mode other than 0 takes this branch.
            default -> {
                CompanyPageViewHolder.onRowClick((CompanyPageViewHolder) this.target, this.position, (CompanyInfoModel) this.item,view);
            }
        }
    }
}
