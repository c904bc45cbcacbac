/*
 * One click listener class serving several screens: the constructor stores a target, an argument
 * and a kind number, and onClick switches on kind to cast both and call the matching handler.
 * Kinds 0 to 5 each map to one adapter, screen or fragment; any other kind falls to the feed
 * fragment's keyboard-hiding handler. Callers must pair kind with target and argument of the right
 * types, or the casts throw ClassCastException at click time.
 */
package com.ms.engage.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.NoteModel;
import com.ms.engage.ui.feed.BaseFeedsListFragment;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import ms.imfusion.model.MMessage;

public final class DispatchClickListener7 implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object argument;

   public DispatchClickListener7(Object target, Object argument, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            ColleagueInfoRecyclerAdapterCard.openProfileEditorHeader(
               (ColleagueInfoRecyclerAdapterCard)this.target, (ProfileData)this.argument, view
            );
            break;
         case 1:
            ((CommentListExpandableRecyclerAdapter)this.target).clickListener.onParentClick((Comment)this.argument, view.getId(), view);
            break;
         // Opens the message text as a link in whatever app handles ACTION_VIEW; the message is
         // turned into a string and its tags decoded first.
         case 2: {
            MessageListRecyclerView listView = (MessageListRecyclerView)this.target;
            MMessage message = (EngageMMessage)this.argument;
            String url = Utility.decodeTags(message.toString());
            // the session token is appended only for a link to the app's own server
            String host = Uri.parse(url.trim()).getHost();
            // The host must equal domain + "." + url after trimming, compared without case; a null
            // host, as for text with no scheme, never matches.
            boolean isEngageServer = host != null && host.equalsIgnoreCase(Engage.domain.trim() + "." + Engage.url.trim());
            String urlWithToken = isEngageServer ? url + (url.contains("?") ? "&" : "?") + "request_token=" + Engage.sessionId : url;
            Log.d(MessageListRecyclerView.TAG, "processLeftAvcView: " + url);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlWithToken));
            // With no app to handle the link, startActivity throws ActivityNotFoundException and a
            // toast reports it instead.
            try {
               listView.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               Context context = listView.context;
               MAToast.makeText(context, context.getString(R.string.url_app_not_available), 0);
            }
            break;
         }
         case 3:
            NotesRecyclerAdapter.openNoteDetails((NotesRecyclerAdapter)this.target, (NoteModel)this.argument, view);
            break;
         case 4:
            QuestionsAdapter.onAnswerTextClick((QuestionsAdapter)this.target, (TextView)this.argument, view);
            break;
         case 5:
            ShareScreen.onGifPreviewClick((ShareScreen)this.target, (CustomGalleryItem)this.argument, view);
            break;
         default:
            BaseFeedsListFragment.hideKeyboardAndDismiss((BaseFeedsListFragment)this.target, (EditText)this.argument, view);
      }
   }
}
