/*
 * Shows the soft keyboard on the project field on every touch event.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.utils.KUtility;

class SelectProjectsTouchListener implements View.OnTouchListener
{
    final SelectProjects projects;

     SelectProjectsTouchListener(SelectProjects projects)
     {
          this.projects=projects;
     }

     @Override
     public boolean onTouch(View v, MotionEvent event)
     {
          KUtility.INSTANCE.showKeyboard(projects.toEditText);
          // Returning false lets the view process the touch too, so focus and cursor placement
          // still happen.
          return false;
     }
}
