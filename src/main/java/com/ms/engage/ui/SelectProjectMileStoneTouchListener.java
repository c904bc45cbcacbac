/*
 * Shows the filter field's cursor on any touch of the watched view, then returns false so the view
 * still handles the touch normally.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class SelectProjectMileStoneTouchListener implements View.OnTouchListener
{
     final SelectProjectTaskMileStone stone;

      SelectProjectMileStoneTouchListener(SelectProjectTaskMileStone stone) {
          this.stone = stone;
     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
          stone.updateFilterCursorVisibility(true);
          return false;
     }
}
