/*
 * Search callback that refilters the hashtag fragment's adapter. It reloads the full cached
 * hashtag list, then filters it by the trimmed query.
 */
package com.ms.engage.ui;

import com.ms.engage.Cache.Cache;

public final class HashtagSearchCallback implements CallBack {

   @Override
   public final void search(String query) {
      // A null query, or a missing adapter, leaves the list unchanged.
      if (query != null) {
         SelectHastagFragment.HashtagAdapter hashtagAdapter = this.fragment.hashtagAdapter;
         if (hashtagAdapter != null) {
            hashtagAdapter.setData(Cache.hashtagList);
            this.fragment.hashtagAdapter.getFilter().filter(query.trim());
            this.fragment.hashtagAdapter.notifyDataSetChanged();
         }
      }
   }

   public final SelectHastagFragment fragment;

   public HashtagSearchCallback(SelectHastagFragment fragment) {
      this.fragment = fragment;
   }
}
