package com.ms.engage.ui;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.StringResUtil;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

    protected static final String TAG = MessageListAdapter.class.getSimpleName();

    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected MConversation chat;
    protected Context context;

    protected ICacheModifiedListener cacheListener;
    protected LayoutInflater inflater;
    protected int[] layouts;

    public View currentView;

    ListView listView;
    protected View.OnClickListener clickListener;
    protected Activity activity;
    protected Handler handler;
    protected IFileDownloadListener fileDownloadListener;
    protected IFileUploadListener fileUploadListener;
    private SoftReference<ImageAvailableNotifier> notifierRef;
    public HashMap ackRequestedMap;
    protected String sdcard_docs_temp_path;
    protected String sdcard_docs_downloaded_path;
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;
    protected int ATTACHMENT_IMAGE_MIN_WIDTH;
    protected float PROGRESS_MIN_WIDTH;
    protected float PROGRESS_MAX_WIDTH;
    protected TypingIndicatorHandler typingHandler;
    private static SimpleExoPlayer player;

    ArrayList<EngageMMessage> selectedMessages;
    int lastPosition;
    EngageMMessage currentMessage;
    MediaPlayer mediaPlayer;
    Rect visibleRect;

    Timer progressTimer;

    /**
     * Returns how much of currentView is on screen, from 0 to 100, using integer division.
     * Example: height 400 with visibleRect.top 100 gives 300 * 100 / 400 = 75.
     */
    public int getVisibilityPercents() {

        visibleRect = new Rect();
        currentView.getLocalVisibleRect(visibleRect);
        int height = currentView.getHeight();
        int visibleViewArea = 0;

        // A positive top means the view is cut off at its upper edge, so the visible part runs
        // from top to the bottom of the view.
        if(visibleRect.top>0){
            visibleViewArea = height - visibleRect.top;
        }else if(visibleRect.bottom>0 && visibleRect.bottom<height){
            visibleViewArea = visibleRect.bottom;
        }else{
            // Any other rect is reported as fully visible.
            return 100;
        }

        return (visibleViewArea*100/height);
    }



    /**
     * Playback falls back through stages tracked by lastPosition: 2 retries videoUrl, 3 asks for a
     * redirect of the mobile URL, and anything else gives up. Each branch moves lastPosition on
     * before retrying, so a second error goes to the next stage instead of repeating this one.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        if (lastPosition == 2) {  // for M3U8
            lastPosition = 3;

            // The static player is shared by every adapter. It is released and cleared here so the
            // failed instance does not linger before the retry.
            if (player != null) {
                player.release();
                player = null;
            }

            if (currentMessage != null && currentMessage.mfile!= null && currentMessage.mfile.videoUrl!= null && currentView != null) {
                final SimpleExoPlayerView mPlayerView = (SimpleExoPlayerView) currentView.findViewById(R.ViewIds.player_view);

                preparePlayer(mPlayerView, currentMessage.mfile.videoUrl, currentMessage, true, currentView, true);
            } else {
                currentMessage.isPlaying = 0;
                notifyDataSetChanged();
            }

            Log.e(TAG, "onPlayerError: M3U8 fail to play ");

        } else if (lastPosition == 3) {  //for mobile URL
            lastPosition = 4;

            if (currentMessage != null ) {

                String mobileUrl =  currentMessage.mfile.videoMobileURL;

                // The redirect is requested only for a non-empty mobile URL, and this adapter
                // receives the reply as its IHttpListener.
                if (mobileUrl != null && !mobileUrl.isEmpty()) {
                    CommunicationManager communicationManager = new CommunicationManager();
                    communicationManager.sendRequestForRedirection(currentMessage.mfile.name, currentMessage.mfile.contentType , mobileUrl, this);
                }
            }else{
                notifyDataSetChanged();
            }

        } else {

            // Final stage: the user is told, the player is released and the list redraws without
            // playback.
            MAToast.makeText(context, "Sorry, this video cannot be played", Toast.LENGTH_LONG);
            releasePlayer();
            notifyDataSetChanged();

            Log.e(TAG, "onPlayerError: fail in all case ");
        }
    }

    /**
     * Shows the initials dialog only while the message has not been acked by this user.
     */
    protected void showEnterInitailsDialog(View currentView, EngageMMessage msg){

        if(!msg.haveIAcked){

            // Enter Initials dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.enter_initials_view_dialog_layout);
            dialog.setCanceledOnTouchOutside(true);

           final EditText editInitial = (EditText)dialog.findViewById(R.ViewIds.add_initials_view);
            editInitial.setHint(R.string.str_enter_initials);

            // Filters run in array order: non-letters are dropped, the rest is upper-cased, then
            // cut to 2 characters. Example: typing "a1" keeps "a", which becomes "A".
            InputFilter filterArray[] = new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) { // keeps letters only
                            StringBuilder builder = new StringBuilder(end - start);
                            boolean isAlphabat = true;
                            for (int i = start; i < end; i++) {
                                char c = source.charAt(i);
                                if (Character.isLetter(c))
                                    builder.append(c);
                                else{
                                    isAlphabat = false;
                                }
                            }

                            // Returning null accepts the input unchanged when every character is a
                            // letter.
                            if (isAlphabat)
                                return null;

                            // Spans from the original input are copied onto the letters-only text
                            // so styling is not lost.
                            if (source instanceof Spanned) {
                                SpannableString sp = new SpannableString(builder);
                                TextUtils.copySpansFrom(
                                        (Spanned) source, start, builder.length(),
                                        null, sp, 0);
                                return sp;
                            }
                            else
                            {
                                return builder;
                            }
                        }
                    },new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)
            };
            editInitial.setFilters(filterArray);

            TextView senderNameTxt = (TextView) dialog.findViewById(R.ViewIds.sender_name_txt);

            // The default colour is replaced by the sender's entry in the conversation colour
            // table when one exists.
            int color = context.getResources().getColor(R.color.blue_about);
            MAConversationCache.getInstance();
            if(MAConversationCache.colorTable.containsKey(msg.sender)){
                MAConversationCache.getInstance();
                color = MAConversationCache.colorTable.get(msg.sender);
            }
            senderNameTxt.setTextColor(color);
            String userName = "";
            // The user's own messages are labelled with the "you" string and the normal message
            // text colour.
            if(msg.sender != null && msg.sender.equals(Engage.felixId)){
                userName = context.getString(R.string.you_txt);
                senderNameTxt.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
            }
            else {
                userName = msg.fromUserName;
                // Only the first word of the sender name is shown, e.g. "first last" becomes
                // "first". An empty name falls back to the platform's unknown-name string.
                if (userName.length() > 0) {
                    int pos = userName.indexOf(" ");
                    if (pos != -1) {
                        userName = userName.substring(0, pos);
                    }
                } else {
                    userName = context.getResources().getString(android.R.string.unknownName);
                }
            }
            senderNameTxt.setText(userName);

            // set the profile photo
            EngageUser colleague = null;


            if(msg.sender!=null) {
                if (msg.sender.equals(Engage.felixId)) {
                    colleague = Engage.myUser;
                } else {
                    MAColleaguesCache.getInstance();
                    colleague = MAColleaguesCache.getColleague(msg.sender);
                }
            }

            SimpleDraweeView draweeView = (SimpleDraweeView) dialog.findViewById(R.ViewIds.profile_image);
            draweeView.setVisibility(View.VISIBLE);
            Uri uri;

            if (colleague != null) {
                draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
                // Uri.EMPTY leaves the placeholder drawn from the user's name on screen, which
                // covers default photos and a missing image URL.
                if(colleague.hasDefaultPhoto)
                    uri = Uri.EMPTY;
                else if(colleague.imageUrl == null)
                    uri = Uri.EMPTY;
                else {
                    // Spaces are encoded as %20 before parsing so the image URL stays valid.
                    uri = Uri.parse(colleague.imageUrl.replaceAll(" ", "%20"));
                }
            }else {
                // An unknown sender is added to the master colleague cache so later lookups find
                // it.
                colleague = new EngageUser(msg.sender, msg.fromUserName);
                MAColleaguesCache.getInstance();
                MAColleaguesCache.addColleaguetoMaster(colleague);
                    draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague));
                    String url = msg.senderImageUrl;
                    if (url == null)
                        uri = Uri.EMPTY;
                    else {
                        colleague.imageUrl = url;
                        if(Utility.isDefaultPhoto(url))
                            uri = Uri.EMPTY;
                        else{
                            msg.senderImageUrl = msg.senderImageUrl.replaceAll(" ", "%20");
                            uri = Uri.parse(msg.senderImageUrl);
                        }

                    }
            }
            draweeView.setImageURI(uri);

            // The transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            editInitial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard is forced open as soon as the initials field gets focus.
                    if(hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }

            });

            editInitial.addTextChangedListener(new InitialsTextWatcher(this, editInitial, currentView, msg, dialog));
        }

    }

    /**
     * This constructor leaves the file paths, size limits, typingHandler, selectedMessages and
     * mediaPlayer unset.
     */
    public MessageListAdapter(ListView listView, Context context, MConversation chat, int frameId[],  View.OnClickListener clickListener , Activity activity, Handler handler){

        this.chat = chat;

        // The adapter keeps its own copy of the conversation's message list as it stands now.
        // Later changes to chat.convers show up only if copied in again.
        messageList.addAll(chat.convers);
        this.context = context;
        layouts = frameId;
        this.listView = listView;
        this.clickListener = clickListener;
        this.activity = activity;
        this.handler = handler;

        this.fileDownloadListener = this;
        this.fileUploadListener = this;

       // activity must implement ICacheModifiedListener and, when non-null, be a MAComposeScreen,
       // or these casts throw.
       this.cacheListener = (ICacheModifiedListener) activity;

        inflater = LayoutInflater.from(context);
        if(this.activity != null)
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();
    }

    public MessageListAdapter(ListView listView, Context context, MConversation chat , int frameId[], View.OnClickListener clickListener , Activity activity, Handler handler, TypingIndicatorHandler typingHandler ){
        this.chat = chat;
        messageList.addAll(chat.convers);
        this.context = context;
        layouts = frameId;
        this.listView = listView;
        this.clickListener = clickListener;
        this.activity = activity;
        this.handler = handler;

        this.fileDownloadListener = this;
        this.fileUploadListener = this;

        this.cacheListener = (ICacheModifiedListener) activity;

        inflater = LayoutInflater.from(context);
        // Both paths are the app files directory followed by a suffix from resources.
        sdcard_docs_temp_path =  StringResUtil.appendResourceString(context, R.string.sdcard_docs_temp_path, new StringBuilder().append(context.getFilesDir()));
        sdcard_docs_downloaded_path = StringResUtil.appendResourceString(context, R.string.sdcard_docs_downloaded_path, new StringBuilder().append(context.getFilesDir()));
        // Dimensions are cut down to whole pixels by the int cast.
        ATTACHMENT_IMAGE_MAX_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_max_width);
        ATTACHMENT_IMAGE_MIN_WIDTH = (int) context.getResources().getDimension(R.dimen.chat_image_min_width);
        PROGRESS_MAX_WIDTH = context.getResources().getDimension(R.dimen.progressbar_max_width);
        PROGRESS_MIN_WIDTH = context.getResources().getDimension(R.dimen.progressbar_min_width);
        this.typingHandler = typingHandler;

        if(this.activity != null)
            ((MAComposeScreen) this.activity).videoAttchmentsList.clear();
        notifierRef = new SoftReference<ImageAvailableNotifier>(this);
        ackRequestedMap = new HashMap();

        selectedMessages =  new ArrayList<>();

        updateSettings();
        mediaPlayer = new MediaPlayer();
    }

    /** START COUNTDOWN**/
    private void startCountdown(TextView mTextField, EngageMMessage msg,
                                View vi, int position) {
        Log.d("", "Countdown: mTextField.getTag() " + mTextField.getTag());
        CountDownTimer cdt = null;
        // The text field's tag holds the timer currently running for it. No tag means it starts
        // fresh from the full countDownTime, ticking every 1000 ms.
        if (mTextField.getTag() == null) {
            Log.d("", "Countdown: msg.countDownTime " + msg.countDownTime);
            cdt = new MessageCountdownTimer(
                    msg.countDownTime, 1000, mTextField, msg, vi, position);
        } else {
            MessageCountdownTimer c = (MessageCountdownTimer) mTextField
                    .getTag();
            DebugLogger.d(new StringBuilder("else Countdown: cdt.messageDeleteType.id ")
                    .append(((MModel) c.message).id).append(" msg.id "), msg.id, "");
            EngageMMessage runningMessage = c.message;
            // A rebind for the same message keeps its running timer instead of restarting it.
            if (runningMessage.id == msg.id) {
                return;
            }

            // The view was reused for another message. The old message's stop time is recorded and
            // its timer cancelled, so only one timer drives this field.
            runningMessage.countDownStoppedAt = System
                    .currentTimeMillis();
            c.cancel();
            Log.d("", "else Countdown: msg.countDownStoppedAt "
                    + msg.countDownStoppedAt);
            // A message whose timer was stopped earlier resumes with a recomputed time. One that
            // was never stopped starts over from countDownTime.
            if (msg.countDownStoppedAt > 0) {
                Log.d("", "else Countdown: System.currentTimeMillis() "
                        + System.currentTimeMillis());
                long countdownTime = System.currentTimeMillis()
                        - msg.countDownStoppedAt - msg.countDownTime;
                // No time left means the message has expired: it is marked deleted, its downloaded
                // file and database row are removed, and no timer starts.
                if (countdownTime <= 0) {
                    Log.d("", "else Countdown: delete ");
                    SQLiteDatabase db = null;
                    mTextField.setTag(null);
                    msg.countDownTime = 0;
                    msg.isDeleted = true;
                    notifyDataSetChanged();

                    // Failures deleting the file are ignored so the database record is still
                    // removed.
                    try {
                        File file = FileUtility.getFile(context, sdcard_docs_downloaded_path, msg.mfile.name);
                        if (file.exists()) {
                            file.delete();
                        }
                    }catch (Exception e){}


                    // Delete the message from the DB also...
                    try {
                        DBManager manager = new DBManager(context);
                        db = manager.getWritableDatabase();

                        MAMessagesTable.deleteRecord(db, msg.conv.id, msg.id);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The database is closed in finally so it is released even when the delete
                        // throws.
                        if (db != null)
                            db.close();
                    }
                    return;
                }
                msg.countDownTime = countdownTime;
                cdt = new MessageCountdownTimer(msg.countDownTime, 1000,
                        mTextField, msg, vi, position);
            } else {
                cdt = new MessageCountdownTimer(
                        msg.countDownTime, 1000, mTextField, msg, vi, position);
            }
        }
        cdt.start();
    }

}
