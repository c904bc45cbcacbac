/*
 * Routes a view click to one of three static handlers, chosen by the kind value fixed at
 * construction. Each handler receives target and extra cast to the types it expects, plus the
 * clicked view. Any kind other than 0 or 1 goes to the compose-screen dialog handler.
 */
package com.ms.engage.ui;

import android.view.View;

/**
 * Click listener that forwards to one of several static handlers, chosen by {@code kind}.
 */
public final class ClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public ClickRouter(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(android.view.View v) {
        // If kind does not match the runtime types of target and extra, the cast fails with a
        // ClassCastException when the click happens, not when the router is built.
        switch (kind) {
            case 0: {
                com.ms.engage.ui.ApprovalUserAdapter.openApprovalLink(
                    (com.ms.engage.model.ApprovalUser) target, (com.ms.engage.ui.ApprovalUserAdapter) extra, v);
                break;
            }
            case 1: {
                com.ms.engage.ui.CategoryListViewItemCheckboxBaseAdapter.onCategoryItemClick(
                    (com.ms.engage.ui.CategoryListViewItemCheckboxBaseAdapter) target,
                    (com.ms.engage.model.FilterTeamCategory) extra, v);
                break;
            }
            default: {
                com.ms.engage.ui.MAComposeScreen.dismissSpecialMenuDialog(
                    (com.ms.engage.ui.MAComposeScreen) target, (androidx.appcompat.app.AlertDialog) extra, v);
                break;
            }
        }
    }
}
