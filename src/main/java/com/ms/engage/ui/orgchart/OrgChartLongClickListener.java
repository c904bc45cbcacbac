/*
 * Opens the org chart fragment's user menu for a captured user on long press, and consumes the
 * event so no click follows.
 */
package com.ms.engage.ui.orgchart;

import android.view.View;

import com.ms.engage.Cache.OrgUser;

public final class OrgChartLongClickListener implements View.OnLongClickListener {
    public final OrgChartFragment fragment;
    public final OrgUser user;

    public OrgChartLongClickListener(OrgChartFragment fragment, OrgUser user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.fragment.showUserMenu(this.user);
        return true;
    }
}
