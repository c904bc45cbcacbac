/*
 * Routes the keyboard's editor action from the custom status field to
 * AddCustomStatusScreen.handleDoneAction, but only for action id 6.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class AddCustomStatusEditorListener implements TextView.OnEditorActionListener
{
     final AddCustomStatusScreen screen;

      AddCustomStatusEditorListener(AddCustomStatusScreen screen)
     {
          this.screen=screen;
     }

     @Override
     public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
     {
          // Any other id returns false, so the editor's default handling still runs.
          if (6 == actionId)
          {
               screen.handleDoneAction();
               return true;
          } else
          {
               return false;
          }       }
}
