/*
 * Shows the soft keyboard on the project field each time the watched view gains focus; losing
 * focus does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.utils.KUtility;

class SelectProjectsFocusListener implements View.OnFocusChangeListener
{
    final SelectProjects projects;

     SelectProjectsFocusListener(SelectProjects projects)
     {
          this.projects=projects;
     }

     @Override
     public void onFocusChange(View v, boolean hasFocus)
     {
          if (hasFocus)
               KUtility.INSTANCE.showKeyboard(projects.toEditText);
     }
}
