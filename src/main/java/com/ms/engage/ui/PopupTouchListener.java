package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.ui.todos.BaseTodoFragment;
import com.ms.engage.widget.RelativePopupWindow;

public final class PopupTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PopupTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Returns true only for the outside touch that dismisses the popup; every other path
        // leaves the event unconsumed.
        return switch (kind) {
            case 0 -> {
                RelativePopupWindow p = (RelativePopupWindow) target;
                if (e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    p.dismiss();
                    yield true;
                }
                yield false;
            }
            default -> {
                ((BaseTodoFragment) target).setFilterInputEnabled(true);
                yield false;
            }
        };
    }
}
