/*
 * Starts a new GIF search when the keyboard's done action is pressed in the filter field.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ms.engage.R;

class GifListSearchListener implements TextView.OnEditorActionListener
{
     final GifListActivity activity;

      GifListSearchListener(GifListActivity activity) {
          this.activity = activity;
     }

     @Override
     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Done is consumed even when the field is empty. The empty-list label is hidden either
          // way, but only non-empty text starts a search.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
               activity.findViewById(R.id.messenger_empty_list_label)
                    .setVisibility(View.GONE);

               if (activity.messangerFilterEdittext.getText().length() != 0) {
                    // State is reset in this order so the new query starts clean. Position goes to
                    // page 0, the count to Integer.MAX_VALUE, the keyboard is hidden and the mode
                    // switched. Old results are cleared and the next index set back to "0" before
                    // the pager is rebuilt and searchData fetches.
                    activity.fragmentPos = 0;
                    activity.fragmentsearchCount = Integer.MAX_VALUE;
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && activity.messangerFilterEdittext!=null)
                         imm.hideSoftInputFromWindow(activity.messangerFilterEdittext.getWindowToken(), 0);

                    activity.gifMode = activity.CONSTANT_SEARCH;

                    activity.searchGifUrl.clear();
                    activity.nextSearchIndex = "0";
                    activity.resetPagerAdapter();
                    activity.searchData();
               }
               return true;
          }
          // Other actions return false and get default handling.
          return false;
     }
}
