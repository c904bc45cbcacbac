/*
 * Opens the message's link in whatever app handles ACTION_VIEW for that URI when the view is
 * clicked.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MessageAckLinkClickListener implements View.OnClickListener
{
     final MessageAckMembersList list;

      MessageAckLinkClickListener(MessageAckMembersList list) {
          this.list = list;
     }

     @Override
     public void onClick(View view) {
          Intent intent;
          // mLink is parsed as it is; if no app can handle it, startActivity throws
          // ActivityNotFoundException.
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse(list.message.mLink));
          list.startActivity(intent);
     }
}
