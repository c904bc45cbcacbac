package com.ms.engage.ui;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    public final Object target;

    public PopupDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        switch (this.kind) {
            case 0:
                DocsBaseActivity.dismissDropDown((DocsBaseActivity) this.target);
                return;
            default:
                PopupWindow popupWindow = ((ToDoRecyclerAdapterNew) target).pw;
                // pw is set to null after dismissing, so a second call finds null and does
                // nothing.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    ((ToDoRecyclerAdapterNew) target).pw = null;
                    return;
                }
                return;
        }
    }
}
