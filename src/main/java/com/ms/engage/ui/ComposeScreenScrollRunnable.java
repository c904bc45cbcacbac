/*
 * Runs posted work for the compose screen, chosen by action: 0 scrolls the list, and any other
 * value runs the screen's deferred update.
 */
package com.ms.engage.ui;

public final class ComposeScreenScrollRunnable implements Runnable {

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            // With index 5, position 4 is placed at the top with offset 0.
            this.screen.linearLayoutManager.scrollToPositionWithOffset(this.screen.index - 1, 0);
            return;
         default:
            MAComposeScreen.handleDeferredUpdate(this.screen);
      }
   }

   public final MAComposeScreen screen;
   public final int action;

   public ComposeScreenScrollRunnable(MAComposeScreen screen, int action) {
      this.screen = screen;
      this.action = action;
   }
}
