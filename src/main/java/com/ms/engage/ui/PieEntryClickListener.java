/*
 * Tapping a poll option row reports its PieEntry to the adapter's chart listener, as if that slice
 * were selected, with null as the second argument.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.piechart.PieEntry;

class PieEntryClickListener implements View.OnClickListener
{
     final  PieEntry entry;
     final PollOptionAdapter pollAdapter;

      PieEntryClickListener(PollOptionAdapter p,PieEntry entry) {
         pollAdapter=p;
          this.entry = entry;
     }

     @Override
     public void onClick(View v) {
          pollAdapter.chartListener.onValueSelected(entry, null);
     }
}
