/*
 * Runs a started and bound Android service that shows an audio playback notification and passes
 * its play/pause taps back to a registered activity. Each start intent carries an action and may
 * carry a file name and a playing flag. The action decides whether to create the channel and first
 * notification, flip the button, or cancel the notification and stop. The notification's button is
 * a PendingIntent aimed back at this service, so a tap re-enters onStartCommand with the opposite
 * action. An activity binds through LocalBinder, then registers itself as the
 * AudioCallbackListener that receives those actions.
 */
package com.ms.engage.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.widget.exoplyer2.StreamingView;

public class AudioService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the service after START_STICKY, and then
        // nothing is updated.
        if (intent != null) {
            fileName = intent.getStringExtra("file_name");
            // The playing flag defaults to false when the extra is absent, as on a tap from the
            // notification.
            playing = intent.getBooleanExtra("state", false);
            // displayedFileName keeps the last non-empty name. If "song.mp3" arrives at start and
            // a later "pause" intent has no name, the notification still shows "song.mp3".
            if (fileName != null && !fileName.isEmpty()) {
                displayedFileName = fileName;
            }

            if (intent.getAction().equals("startforeground")) {

                Intent notificationIntent = new Intent(this, StreamingView.class);
                notificationIntent.setAction("main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent.getActivity(this, 0,
                        notificationIntent, KUtility.INSTANCE.getPendingIntentFlag());

                Intent pauseIntent = new Intent(this, AudioService.class);
                pauseIntent.setAction("pause");
                PendingIntent.getService(this, 0,
                        pauseIntent, KUtility.INSTANCE.getPendingIntentFlag());

                updatePlayPauseIntent("pause");

                Intent deleteIntent = new Intent(this, StreamingView.SwipeReceiver.class);
                deleteIntent.setAction("swipe");
                // Kept in a field because showNotification attaches it as the delete intent, fired
                // when the user swipes the notification away.
                swipeIntent = PendingIntent.getBroadcast(this, 0,
                        deleteIntent, KUtility.INSTANCE.getPendingIntentFlag());

                // Notification channels exist only from API 26. The id "audio" must match the
                // channel id given to the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel("audio", KUtility.INSTANCE.getAppName(this), importance);
                    notificationChannel.setDescription("");
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The notification is posted once, then reposted under the same id to match the
                // requested playing state.
                showNotification(getString(R.string.pause));
                if (playing) {
                    updatePlayPauseIntent("pause");
                    if (notificationManager != null) {
                        showNotification(getString(R.string.pause));
                    }
                } else {
                    updatePlayPauseIntent("play");
                    if (notificationManager != null) {
                        showNotification(getString(R.string.play));
                    }
                }
            } else if (intent.getAction().equals("play")) {
                // Playback is starting, so the button now offers pause. The listener still
                // receives the original "play" action.
                updatePlayPauseIntent("pause");
                if (notificationManager != null) {
                    showNotification(getString(R.string.pause));
                }
                if (callbackListener != null) {
                    callbackListener.getAudioAction(intent.getAction());
                }
            } else if (intent.getAction().equals("pause")) {
                // Playback is pausing, so the button now offers play and shows the play icon.
                updatePlayPauseIntent("play");
                if (notificationManager != null) {
                    showNotification(getString(R.string.play));
                }
                if (callbackListener != null) {
                    callbackListener.getAudioAction(intent.getAction());
                }
            } else if (intent.getAction().equals("stopforeground")) {
                // 601 is the same id showNotification posts under, so this removes that
                // notification.
                notificationManager.cancel(601);
                stopForeground(true);
                stopSelf();
            }
        }
        return START_STICKY;
    }

    /**
     * The action text is matched case-insensitively against "play" and "pause" in buildRemoteViews
     * to choose the button icon.
     */
    private void showNotification(String action) {
        RemoteViews remoteViews = buildRemoteViews(action);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        // Reusing id 601 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(601,
                new NotificationCompat.Builder(this, "audio")
                        .setContentTitle(KUtility.INSTANCE.getAppName(this))
                        .setContent(remoteViews)
                        .setSmallIcon(R.drawable.app_icon)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setChannelId("audio")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setOngoing(false)
                        .setDeleteIntent(swipeIntent)
                        .build());
    }

    /**
     * Builds the custom layout from displayedFileName and the current playPauseIntent, so
     * updatePlayPauseIntent must run first.
     */
    private RemoteViews buildRemoteViews(String action) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_audio_notification);
        remoteViews.setTextViewText(R.id.tv_app_name, KUtility.INSTANCE.getAppName(this));
        remoteViews.setTextViewText(R.id.tv_file_name, displayedFileName);
        if (action.equalsIgnoreCase("play")) {
            remoteViews.setImageViewResource(R.id.ic_action, R.drawable.ic_play);
        } else if (action.equalsIgnoreCase("pause")) {
            remoteViews.setImageViewResource(R.id.ic_action, R.drawable.ic_pause);
        }
        remoteViews.setOnClickPendingIntent(R.id.ic_action, playPauseIntent);
        return remoteViews;
    }

    // Points the notification's action button at this service with the given action.
    private void updatePlayPauseIntent(String action) {
        Intent playIntent = new Intent(this, AudioService.class);
        playIntent.setAction(action);
        playPauseIntent = PendingIntent.getService(this, 0,
                playIntent, KUtility.INSTANCE.getPendingIntentFlag());
    }

    private String fileName;
    private String displayedFileName;
    private boolean playing;
    private PendingIntent playPauseIntent;
    private PendingIntent swipeIntent;
    /**
     * Handed to every binding client.
     */
    private final android.os.Binder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched here because onCreate runs before the first onStartCommand, which uses this
        // manager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives clients in the same process direct access to this service instance so they can call
     * registerActivity.
     */
    public class LocalBinder extends android.os.Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    public interface AudioCallbackListener {
        void getAudioAction(String action);
    }

    private AudioCallbackListener callbackListener;


    private NotificationManager notificationManager;

    public void registerActivity(Activity activity) {
        // The activity must implement AudioCallbackListener, or the cast throws
        // ClassCastException. A later registration replaces the earlier one.
        callbackListener = (AudioCallbackListener) activity;
    }

    // Called when the registered activity is destroyed, so no callback reaches it afterwards.
    public void unregisterActivity(Activity activity) {
        // The reference check means an older activity's teardown does not clear a newer activity
        // that has registered since.
        if (callbackListener == activity)
            callbackListener = null;
    }
}
