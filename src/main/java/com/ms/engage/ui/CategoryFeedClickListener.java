/*
 * Routes a click to one of two static handlers chosen by type. Type 0 forwards to the
 * media-category item handler, and any other value toggles a feed's translation. The four stored
 * objects are cast to the types each handler expects.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.ms.engage.Cache.Feed;
import com.ms.engage.ui.feed.holder.BaseFeedHolder;

public final class CategoryFeedClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;
   public final Object owner;
   public final int position;
   public final Object view;

   public CategoryFeedClickListener(Object target, Object owner, int position, Object view, int type) {
      this.type = type;
      this.target = target;
      this.owner = owner;
      this.position = position;
      this.view = view;
   }

   @Override
   public final void onClick(View v) {
      // Only 0 is tested. Every other type, such as 1, falls to the translation branch, so the
      // objects must then be a Feed, a BaseFeedHolder and a LinearLayout or the casts throw
      // ClassCastException.
      switch (this.type) {
         case 0:
            MediaOtherCategoriesAdapter.onItemClicked((MediaOtherCategoriesAdapter.ItemViewHolder) this.target, (MediaOtherCategoriesAdapter) this.owner, this.position, (MediaCategoryModel) this.view, v);
            return;
         default:
            BaseFeedHolder.toggleFeedTranslation((Feed) this.target, (BaseFeedHolder) this.owner, this.position, (LinearLayout) this.view, v);
      }
   }
}
