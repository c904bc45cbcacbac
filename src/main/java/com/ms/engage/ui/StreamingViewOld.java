/*
 * Takes a media url from its intent extras and asks the server, through CommunicationManager, to
 * redirect it. On success it hands the returned url to StreamingView and finishes. handleUI,
 * driven by mHandler messages with what 2, can also play media itself: video goes in a VideoView,
 * and audio goes in a MediaPlayer that this activity controls through its MediaPlayerControl
 * methods. The static _instance and progressDialog are shared by all of these paths, and push
 * notifications are registered only between onResume and onStop.
 */
package com.ms.engage.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;

public class StreamingViewOld extends EngageBaseActivity implements IHttpListener, IPushNotifier, MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener {

    /**
     * Holds the most recently created instance; the controller, dialogs, listeners and the
     * redirection request all use it as their context.
     */
    public static WeakReference<StreamingViewOld> _instance = null;
    private MediaPlayer mediaPlayer;
    private String url;
    String contentType = "";
    String fileName = "";
    /**
     * Being static, this dialog is shared across instances; onPrepared, the data source error
     * path, onDestroy and the back key all dismiss it.
     */
    static ProgressDialog progressDialog;
    MediaController mediaController;
    VideoView videoView ;
    private boolean isGroupChat;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is set first because the controller, dialog and request below all read their
        // context from _instance.
        _instance = new WeakReference<>(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streaming_view_layout);


        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            url = intent.getExtras().getString("url");
            contentType = intent.getExtras().getString("content_type");
            fileName = intent.getExtras().getString("file_name");
            mediaController = new MediaController(_instance.get());
            isGroupChat=intent.getExtras().getBoolean("isGrp");

            Log.d("Streamignview: onCreate", "streaming path is short url -- " + url);

            // When present, a videoMobileURL extra replaces the url extra.
            if(intent.getExtras().getString("videoMobileURL")!=null){
                url = intent.getExtras().getString("videoMobileURL");
                Log.d("Streamignview: onCreate", "video url is  -- " + url);
            }

            // Only an empty url finishes here; a null url still goes on to the redirection
            // request. isActivityPerformed is set before each finish in this class.
            if ((url != null && url.isEmpty())) {
                isActivityPerformed = true;
                finish();
                return;
            }

            if(UiUtility.isActivityAlive(_instance.get())) {
                // This dialog is tagged "1", and gotResponse dismisses it by the same tag.
                ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, "1");
            }

            // The reply arrives in gotResponse, which this activity implements as IHttpListener.
            new CommunicationManager().sendRequestForRedirection(fileName, contentType, url,_instance.get());
        } else {
            isActivityPerformed = true;
            finish();
            return;
        }
    }

    @Override
    public void handleUI(Message msg) {

        // Only what 2 is handled. arg1 -188 is posted by onPrepared, arg1 3 starts playback, and
        // any other value is ignored.
        switch (msg.what) {

            // media process
            case 2:
                switch (msg.arg1) {
                    // media prepared: enable and show the controls
                    case -188:
                        mediaController.setEnabled(true);
                        mediaController.show();
                        break;

                    // media playable
                    case 3:
                        Log.v("StreamingViewOld", "Streaming url is--- " + url + "content_type---" + contentType);
                        // A content type that starts with "video", or equals "6", goes to the
                        // video view; every other type is played as audio.
                        if (contentType.startsWith("video") || contentType.equalsIgnoreCase("6")) {
                            if(UiUtility.isActivityAlive(_instance.get())) {
                                progressDialog = ProgressDialog.show(_instance.get(), "", getString(R.string.loading_str), true);
                                progressDialog.setCancelable(true);
                            }

                            videoView = (VideoView) findViewById(R.id.videoview);
                            videoView.setVisibility(View.VISIBLE);

                            mediaController.setAnchorView(videoView);

                            Uri uri = Uri.parse(url);

                            if (uri != null) {
                                videoView.setMediaController(mediaController);
                                videoView.setVideoURI(uri);
                                videoView.start();
                            }

                            // The video view reports preparation, completion and errors to these
                            // listener classes, each given this activity.
                            videoView.setOnPreparedListener(new StreamingPreparedListener(StreamingViewOld.this));

                            videoView.setOnCompletionListener(new VideoCompletionListener(StreamingViewOld.this));

                            videoView.setOnErrorListener(new VideoErrorListener(StreamingViewOld.this));

                        } else {
                            findViewById(R.id.videoview).setVisibility(View.GONE);
                            findViewById(R.id.audioview).setVisibility(View.VISIBLE);
                            if(UiUtility.isActivityAlive(_instance.get())) {
                                progressDialog = ProgressDialog.show(_instance.get(), "", getString(R.string.loading_str), true);
                                progressDialog.setCancelable(true);
                            }
                            TextView text = (TextView) findViewById(R.id.now_playing_text);
                            text.setText(fileName);

                            mediaPlayer = new MediaPlayer();

                            // Because the activity itself is the prepared listener, onPrepared
                            // runs once prepareAsync finishes.
                            mediaPlayer.setOnPreparedListener(_instance.get());
                            mediaPlayer.setOnCompletionListener(new StreamingCompletionListener(StreamingViewOld.this));

                            try {
                                mediaPlayer.setDataSource(url);
                                // prepareAsync returns at once, so the loading dialog stays up
                                // until onPrepared dismisses it.
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                // If the data source is rejected, the dialog closes and a what -1
                                // message carrying the malformed-url text is posted instead.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL)));
                            }
                        }

                        break;

                }
                break;

        }
    }

    @Override
    public MResponse gotResponse(HashMap response) {

        // The dialog shown in onCreate is dismissed before any branch runs, so it closes on
        // success and on failure alike.
        ProgressDialogHandler.dismiss(_instance.get(),"1");
        // A "200" key marks a reply that arrived; its "response_code" text is then parsed for a
        // status.
        if (response.containsKey("200")) {
            String responseTxt = "";
            responseTxt = "" + response.get("response_code");
            Log.d("Streamignview:", "Response from server -- "+ responseTxt);
            String status = FileUtility.getStatus(responseTxt);

            Log.d("StreamingViewOld", "info "+ responseTxt);

            // A status of "304" shows the reply's "info" text, or the malformed-url text when
            // there is none, and finishes without streaming.
            if (status.equals("304")) {
                String message = FileUtility.getJSONValue(responseTxt, "info");
                if (message != null) {
                    Message message_1 = mHandler.obtainMessage(-1, 0, 0, message);
                    mHandler.sendMessage(message_1);
                } else {
                    Message message_1 = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(message_1);
                }

                isActivityPerformed = true;
                finish();
            }

            else {

                // Any other status takes the value under "200" as the stream url. StreamingView is
                // opened with it, this activity finishes, and a success event is logged under the
                // team or coworker screen according to the isGrp extra.
                url = "" + response.get("200");

                Intent streamingIntent = new Intent(this, StreamingView.class);
                streamingIntent.putExtra("url", url);
                startActivity(streamingIntent);

                isActivityPerformed = true;
                finish();

                if(isGroupChat)
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                else
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");

            }
        } else {

            // Without a "200" key, a failure event is logged and the malformed-url message is
            // shown, and the activity stays open.
            if(isGroupChat)
                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            else
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");



            Message messageobj = mHandler.obtainMessage(-1, 0, 0, _instance.get().getString(R.string.EXP_MALFORMED_URL));
            mHandler.sendMessage(messageobj);
        }



        // This listener always returns null.
        return null;
    }

    @Override
    public void gotPush(HashMap mpns) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts from resume to stop, so pushes arrive only while the activity is
        // visible; gotPush ignores them in any case.
        if (PushService.getPushService() != null)
            PushService.getPushService().registerPushNotifier(_instance.get());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PushService.getPushService() != null)
            PushService.getPushService().unRegisterPushNotifier(_instance.get());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch shows the controller; returning false leaves the event unconsumed.
        mediaController.show();
        return false;
    }

    /**
     * Pause and both seek directions are reported as always allowed. Buffer percentage and audio
     * session report 0, and the remaining controls read mediaPlayer, which only the audio path
     * creates.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        if (progressDialog != null)
            progressDialog.dismiss();

        // Binds the controller to this activity's MediaPlayerControl methods, so its buttons drive
        // mediaPlayer; it is anchored to the whole streaming layout.
        mediaController.setMediaPlayer(_instance.get());
        mediaController.setAnchorView(findViewById(R.id.streaming_layout));
        mp.start();

        // Posting what 2 with arg1 -188 makes handleUI enable and show the controller through the
        // handler.
        Message message = mHandler.obtainMessage(2, -188, -188);
        mHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        // Teardown stops, resets and then releases the player. Any exception from these calls is
        // caught so that super.onDestroy still runs.
        try {

            if (videoView != null)
                videoView.stopPlayback();

            if (mediaPlayer != null)
                mediaPlayer.stop();

            if (mediaPlayer != null)
                mediaPlayer.reset();

            if (mediaPlayer != null)
                mediaPlayer.release();

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        } catch (Exception e) {

        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs the same teardown early and also nulls mediaPlayer, so onDestroy skips it. The
        // key is still passed to super, so back behaves as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            try {

                if (videoView != null)
                    videoView.stopPlayback();

                if (mediaPlayer != null)
                    mediaPlayer.stop();

                if (mediaPlayer != null)
                    mediaPlayer.reset();

                if (mediaPlayer != null) {
                    mediaController.hide();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log.d("StreamingViewOld", "onLowMemory : BEGIN");
        // Low-memory handling is delegated to Utility before the framework's own handling runs.
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("StreamingViewOld", "onLowMemory : END");
    }

}
