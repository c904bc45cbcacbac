package com.ms.engage.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Idea search, opened from the search bar of IdeaListView ("FROM" "IDEA", the current query and
 * hint). It is IdeaListView with its toolbar search opened at once, so the results come from
 * IdeaListView's own SearchIdeaFragment.
 */
public class SearchActivity extends IdeaListView {

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (headerBar == null)
            return;
        String query = getIntent().getStringExtra("FILTER_QUERY");
        headerBar.activateSearch();
        if (query != null && !query.isEmpty())
            headerBar.setSearchQuery(query);
    }
}
