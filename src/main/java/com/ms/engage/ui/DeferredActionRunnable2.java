/*
 * Runs one of two deferred actions on the stored activity. Type 0 scrolls a compose screen to its
 * latest item, and any other type runs a notes-detail deferred action.
 */
package com.ms.engage.ui;

public final class DeferredActionRunnable2 implements Runnable {
   public final int type;
   public final Object activity;

   public DeferredActionRunnable2(EngageBaseActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch (this.type) {
         case 0:
            MAComposeScreen.scrollToLatest((MAComposeScreen) this.activity);
            return;
         default:
            NotesDetailsViewKt.runDeferredAction((NotesDetailsViewKt) this.activity);
      }
   }
}
