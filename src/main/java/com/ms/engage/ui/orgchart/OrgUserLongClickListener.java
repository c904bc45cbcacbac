/*
 * Passes a captured org user to the adapter's long-click callback on long press, and consumes the
 * event so no click follows.
 */
package com.ms.engage.ui.orgchart;

import android.view.View;

import com.ms.engage.Cache.OrgUser;

public final class OrgUserLongClickListener implements View.OnLongClickListener {
    public final OrgUserAdapter adapter;
    public final OrgUser user;

    public OrgUserLongClickListener(OrgUserAdapter adapter, OrgUser user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.adapter.getLongClick().invoke(this.user);
        return true;
    }
}
