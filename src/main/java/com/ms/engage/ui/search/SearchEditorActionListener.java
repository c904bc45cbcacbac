/*
 * Forwards a TextView's editor actions to MASearchView.handleEditorAction for the search view
 * given at construction, and reports every action as consumed.
 */
package com.ms.engage.ui.search;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {


    public final MASearchView searchView;


    public SearchEditorActionListener(MASearchView searchView) {
        this.searchView = searchView;
    }


    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        MASearchView.handleEditorAction(searchView, v, actionId, event);
        return true;
    }

}
