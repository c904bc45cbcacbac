/*
 * Dispatches a click by type, casting target and extra to what each handler needs. Type 0 opens a
 * profile editor, 1 passes a comment to the adapter's child-click listener, 2 handles a media
 * filter item, and 3 opens a GIF view. Any other value handles a type-ahead result.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.ui.feed.holder.BaseFeedHolder;
import com.ms.engage.ui.search.TypeAhead;
import com.ms.engage.ui.search.TypeHeadSearchAdapter;

import java.util.ArrayList;

public final class ListItemActionClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;
   public final Object extra;

   public ListItemActionClickListener(Object target, Object extra, int type) {
      this.type = type;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void onClick(View v) {
      switch (this.type) {
         case 0:
            ColleagueInfoRecyclerAdapterCard.openProfileEditor((ColleagueInfoRecyclerAdapterCard) this.target, (ProfileData) extra, v);
            return;
         case 1:
            ((CommentListExpandableRecyclerAdapter) this.target).clickListener.onChildClick((Comment) extra, v.getId(), v);
            return;
         case 2:
            MediaFilterAdapter.onFilterItemClick((MediaFilterAdapter) this.target, (FilterCategoryModel) extra, v);
            return;
         case 3:
            BaseFeedHolder.openGifView((BaseFeedHolder) this.target, (ArrayList) extra, v);
            return;
         default:
            TypeHeadSearchAdapter.onItemClick((TypeHeadSearchAdapter) this.target, (TypeAhead) extra, v);
      }
   }
}
