/*
 * Finishes the project selection when the editor reports action id 6.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class SelectProjectsEditorListener implements TextView.OnEditorActionListener
{
     final SelectProjects projects;

      SelectProjectsEditorListener(SelectProjects projects)
     {
          this.projects=projects;
     }

     @Override
     public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
     {
          if (actionId == 6)
          {
               projects.finishSelection();
          }
          // Every editor action is consumed, including ids other than 6, so none reaches default
          // handling.
          return true;
     }
}
