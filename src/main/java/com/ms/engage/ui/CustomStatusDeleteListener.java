/*
 * Confirms deletion of one custom status option. It removes the option's database row, clears the
 * user's current status if that was the option deleted, then drops the option from the cached list
 * and refreshes the adapter.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.Utility;

class CustomStatusDeleteListener implements DialogInterface.OnClickListener
{
     final int position;
     final CustomStatusListAdapter adapter;

      /**
       * position indexes Cache.customStatusOptions and must still point at the same option when
       * the dialog button is pressed.
       */
      CustomStatusDeleteListener(CustomStatusListAdapter adapter, int position) {
          this.adapter = adapter;
          this.position = position;
     }

     @Override
     public void onClick(DialogInterface dialog, int which) {
          // The database write happens under Cache.lock, and the connection is opened for this one
          // delete and closed in finally.
          synchronized (Cache.lock) {
               SQLiteDatabase db = null;
               try {
                    db = new DBManager(adapter.context).getWritableDatabase();
                    CustomStatusTable.deleteRecord(db,
                         Cache.customStatusOptions.get(position));
               } catch (Exception e) {
                    // A failed delete is only printed, and the cache removal below still runs.
                    e.printStackTrace();
               } finally {
                    if (db != null)
                         db.close();
               }
          }

          // This check must come before remove(position), which would shift the index to the next
          // option. On a match the status text is cleared to "" while presence is kept, and
          // RESULT_OK is set for the caller.
          if (Cache.customStatusOptions.get(position).toString().equals(Engage.myCustomStatus)) {
               Utility.updateCustomStatusOnUI(
                    Engage.myUser.presence,
                    "",adapter.activity,adapter.httpListener);
                    adapter.activity.setResult(Activity.RESULT_OK);
          }
          Cache.customStatusOptions.remove(position);
          adapter.notifyDataSetChanged();
     }
}
