/*
 * Pops up the soft keyboard on the screen's status field each time the watched view gains focus.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.utils.KUtility;

class AddCustomStatusFocusListener implements View.OnFocusChangeListener
{
     final AddCustomStatusScreen screen;

      AddCustomStatusFocusListener(AddCustomStatusScreen screen)
     {
          this.screen=screen;
     }

     @Override
     public void onFocusChange(View v, boolean hasFocus)
     {
          // Losing focus does nothing, and the keyboard is not hidden here.
          if (hasFocus)
               KUtility.INSTANCE.showKeyboard(screen.statusEditText);
     }
}
