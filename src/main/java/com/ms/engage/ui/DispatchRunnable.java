/*
 * Runnable that dispatches on kind: kind 0 smoothly scrolls a compose screen to its bottom, any
 * other kind refreshes a notifications adapter; target must match kind's type.
 */
package com.ms.engage.ui;

public final class DispatchRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public DispatchRunnable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            MAComposeScreen.scrollToBottomSmooth((MAComposeScreen)this.target);
            break;
         default:
            ((NotificationsRecyclerAdapter)this.target).notifyDataSetChanged();
      }
   }
}
