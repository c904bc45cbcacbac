package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.R;

/**
 * The close icon at the end of the chosen team on the move-wiki screen: a release on it clears the
 * team and the parent wiki. Other touches go on to the view, whose tap opens the team picker.
 */
class ClearTeamTouchListener implements View.OnTouchListener {
    final MoveWiki screen;

    ClearTeamTouchListener(MoveWiki screen) {
        this.screen = screen;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || screen.teamNameView.getCompoundDrawables()[2] == null
                || event.getX() < screen.teamNameView.getWidth() - screen.teamNameView.getCompoundDrawables()[2].getBounds().width() - 20)
            return false;
        screen.projectIds.clear();
        screen.selectedParentId = null;
        screen.parentWikiView.setText("");
        screen.teamNameView.setText("");
        screen.teamNameView.setHint(R.string.mangoprojects_display_name);
        screen.teamNameView.setAlpha(1f);
        screen.teamNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        screen.teamNameView.setBackgroundColor(Color.TRANSPARENT);
        screen.teamNameView.setOnTouchListener(null);
        return true;
    }
}
