/*
 * Keeps the notification's send button in step with its text field: it is enabled with the active
 * drawable when there is real text, and disabled with the disabled drawable otherwise.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class CustomNotificationTextWatcher implements TextWatcher
{
     final CustomNotification notification;

     CustomNotificationTextWatcher(CustomNotification notification)
     {
          this.notification=notification;

     }

     @Override
     public void beforeTextChanged(CharSequence s, int start, int count, int after)
     {
     }

     @Override
     public void onTextChanged(CharSequence inputtedString, int start, int before, int after)
     {
          // Trimming means whitespace-only input such as "   " counts as empty and disables the
          // button. This runs on every change, so deleting the last real character disables it
          // again.
          if (inputtedString.toString().trim().length() > 0)
          {
               notification.sendButton.setEnabled(true);
               notification.sendButton.setBackgroundResource(R.drawable.custom_chat_send_button);
          } else
          {
               notification.sendButton.setEnabled(false);
               notification.sendButton.setBackgroundResource(R.drawable.custom_chat_send_disable_button);
          }
     }

     @Override
     public void afterTextChanged(Editable s)
     {
     }
}
