/*
 * Forwards a click to a static handler picked by type, passing the stored target and model cast to
 * that handler's types. Type 0 toggles a company sub-page, 1 handles a sad reaction on a message,
 * and any other value plays audio for a post.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Post;
import com.ms.engage.model.CompanyInfoModel;

import ms.imfusion.model.MModel;

public final class MultiTargetClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;
   public final Object extra;

   public MultiTargetClickListener(Object target, MModel extra, int type) {
      this.type = type;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void onClick(View v) {
      // The constructor takes an MModel extra, and each branch narrows it. A mismatched type
      // throws ClassCastException.
      switch (this.type) {
         case 0:
            CompanyPageViewHolder.onSubPageToggleClick((CompanyPageViewHolder) this.target, (CompanyInfoModel) extra, v);
            return;
         case 1:
            MessageListRecyclerView.onSadClick((MessageListRecyclerView) this.target, (EngageMMessage) extra, v);
            return;
         default:
            ProjectPostAdapterNew.playAudio((ProjectPostAdapterNew) this.target, (Post) this.extra, v);
      }
   }
}
