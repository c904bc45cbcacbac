/*
 * Plays one audio URL at a time in a started service and keeps a custom status-bar notification
 * with play/pause and close buttons in step with playback. The ExoPlayer sits in the companion
 * object, so stopPlaying and the service share it, and onDestroy releases it and clears the
 * reference. An intent with a "url" extra creates or replaces the player and shows the bottom
 * player in the current BaseActivity. An intent with only an action (play, pause, stop) drives the
 * existing player through controlPlayer. On each playback change, setPendingIntents rebuilds the
 * button intents and then showNotification redraws the notification, so the main button sends the
 * opposite of the current state.
 */
package com.ms.engage.service

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.FontDrawable

/**
 * The service registers itself as the player's event listener in controlPlayer, so
 * onPlayerStateChanged sees every state change of the shared player.
 */
class AudioExoService() : Service(), AudioService.AudioCallbackListener, Player.EventListener {

    companion object {
        const val TAG = "AudioExoService"

        /**
         * Held statically so it outlives any one service instance; it is null whenever no playback
         * exists.
         */
        @SuppressLint("StaticFieldLeak")
        var player: SimpleExoPlayer? = null

        /**
         * Track title read from the "name" extra and shown in the notification.
         */
        var name: String = ""

        /**
         * Does nothing without a player; otherwise it sends an intent with no "url" extra, so
         * onStartCommand routes its "pause" action to controlPlayer.
         */
        fun stopPlaying(activity: Activity) {
            player ?: return
            Intent(activity, AudioExoService::class.java).apply {
                this.putExtra("action", true)
                action = "pause"
            }.also {
                activity.startService(it)
            }
        }
    }

    private var notificationManager: NotificationManagerCompat? = null
    private var actionIntent: PendingIntent? = null
    private var stopIntent: PendingIntent? = null
    /**
     * A fixed id, so startForeground, every later notify and the cancel all act on the same
     * notification, which is replaced rather than duplicated.
     */
    private val notificationId = 101
    /**
     * Set just before the service stops, so onPlayerStateChanged does not repost a "pause"
     * notification while shutting down.
     */
    var isStopSelf: Boolean = false
    private var url: String = ""
    /**
     * The URL the current player was prepared with, compared case-insensitively against each new
     * "url" extra.
     */
    private var lastUrl: String = ""

    /**
     * Button images for the RemoteViews layout, which takes bitmaps rather than drawables; they
     * are built in onCreate.
     */
    var stop: Bitmap? = null
    var play: Bitmap? = null
    var pause: Bitmap? = null

    private var channelId = "media_playback_channel"

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The system calls this method when the service is first created, to perform one-time setup procedures
     * (before it calls either [.onStartCommand] or [.onBind]).
     * If the service is already running, this method is not called.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("service", "onCreate")
        notificationManager = NotificationManagerCompat.from(this)
        // With onStart true, on O and above this posts through startForeground, putting the
        // service in the foreground from creation.
        showNotification("pause", true)

        // Each glyph is rendered as a 12dp black FontDrawable and converted to a bitmap.
        stop = FontDrawable.Builder(this, '\uf00d', "fontawesome-webfont.ttf")
                .setColor(ContextCompat.getColor(baseContext, android.R.color.black))
                .setSizeDp(12)
                .build().toBitmap()

        play = FontDrawable.Builder(this, '\uf04b', "fontawesome-webfont.ttf")
                .setColor(ContextCompat.getColor(baseContext, android.R.color.black))
                .setSizeDp(12)
                .build().toBitmap()

        pause = FontDrawable.Builder(this, '\uf04c', "fontawesome-webfont.ttf")
                .setColor(ContextCompat.getColor(baseContext, android.R.color.black))
                .setSizeDp(12)
                .build().toBitmap()
    }

    /**
     * The system calls this method when the service is no longer used and is being destroyed.
     */
    override fun onDestroy() {
        // Set first so that player callbacks fired by stop() take the guarded path in
        // onPlayerStateChanged.
        isStopSelf = true
        player?.run {
            stop()
            release()
        }
        // Clearing the shared reference makes stopPlaying and action-only intents treat playback
        // as gone.
        player = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above this leaves the foreground state and removes the notification.
            // Below O the notification was posted with notify, so it is cancelled explicitly.
            stopForeground(true)
        } else {
            notificationManager!!.cancel(notificationId)
        }
        // If a BaseActivity instance is registered, its bottom player is removed along with the
        // service.
        if (BaseActivity.getBaseInstance() != null)
            (BaseActivity.getBaseInstance().get() as BaseActivity).cleanPlayerBottom()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * Called when the overall heap memory usage throughout the system
     * has been determined to be at or above the appropriate level for the current memory state of the process.
     */
    override fun onLowMemory() {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d("service", "onStartCommand")
        // A "url" extra means a new request, whatever the action.
        if (intent.extras != null && intent.extras!!.containsKey("url")) {
            url = intent.extras!!.getString("url", "")
            name = intent.extras!!.getString("name", "")
            val p = player
            // A different URL with a live player means the old player is released and nulled, so
            // controlPlayer builds a fresh one for the new URL. For example, lastUrl "a.mp3" and
            // url "b.mp3" take this branch; "A.MP3" against "a.mp3" does not.
            if (!lastUrl.equals(url, true) && p != null) {
                p.release()
                player = null

                if (BaseActivity.getBaseInstance() != null) (BaseActivity.getBaseInstance().get() as BaseActivity).cleanPlayerBottom()
                controlPlayer("play")
                if (BaseActivity.getBaseInstance() != null) (BaseActivity.getBaseInstance().get() as BaseActivity).showPlayerBottom()
            } else {
                // For the same URL this resumes the existing player; with no player, controlPlayer
                // creates one.
                controlPlayer("play")
                if (BaseActivity.getBaseInstance() != null) (BaseActivity.getBaseInstance().get() as BaseActivity).showPlayerBottom()
            }
        } else if (intent.action != null && player != null) {
            controlPlayer(intent.action!!)
        }
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Called by the system when the user performs a "recent apps" gesture on the task associated
     * with this activity.  For devices with a navigation bar, this is typically the leftmost soft
     * navigation button.  For devices without one, this is instead the overview button.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        // Below Android O the service is cleaned up here when its task is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            onDestroy()
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Showing Notification at Status Bar
     *
     * @param state   play/pause
     * @param onStart tells is it called first time while or user interaction.
     */
    @Suppress("LocalVariableName")
    private fun showNotification(state: String, onStart: Boolean) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only once; IMPORTANCE_LOW keeps updates silent.
            if(manager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(channelId, "Media playback", NotificationManager.IMPORTANCE_LOW)
                channel.description = "Media playback controls"
                channel.setShowBadge(false)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                manager.createNotificationChannel(channel)
            }
        }

        val mBuilder = NotificationCompat.Builder(this, channelId)
                .setColor(ContextCompat.getColor(this, R.color.theme_color))

        val notificationView = RemoteViews(packageName, R.layout.exoplayer_notification)
        notificationView.setTextViewText(R.id.name, name)
        notificationView.setImageViewBitmap(R.id.close, stop)
        // "play" shows the play image, meaning playback is paused and a tap resumes it; any other
        // state string leaves the button image unset.
        if (state.equals("play", true)) {
            notificationView.setImageViewBitmap(R.id.exo_play, play)
        } else if (state.equals("pause", true)) {
            notificationView.setImageViewBitmap(R.id.exo_play, pause)
        }
        // Taps send whichever intents setPendingIntents built last.
        notificationView.setOnClickPendingIntent(R.id.exo_play, actionIntent)
        notificationView.setOnClickPendingIntent(R.id.close, stopIntent)

        // Swiping the notification away sends a media-button ACTION_STOP through
        // MediaButtonReceiver.
        mBuilder.setContent(notificationView)
                .setSmallIcon(R.drawable.app_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentTitle(KUtility.getAppName(this))
                .setContentText(name)
                .setOngoing(true)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))

        // Only the first call on O and above enters the foreground; every other call updates
        // through notify with the same id.
        if (onStart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, mBuilder.build())
        } else {
            notificationManager?.notify(notificationId, mBuilder.build())
        }
    }

    /**
     * Playing audio and doing operations of playing, stop, pause... with player.
     *
     * @param action operation intentAction
     */
    private fun controlPlayer(action: String?) {
        // Holds the player to start at the shared tail; branches that do not start playback return
        // early.
        val p: SimpleExoPlayer?
        if (player == null) {
            Log.d("@@", "player init ")
            val trackSelectionFactory =
                    AdaptiveTrackSelection.Factory()

            player = ExoPlayerFactory.newSimpleInstance(
                    this,
                    DefaultTrackSelector(trackSelectionFactory))

            val uri = Uri.parse(url)
            lastUrl = url
            // Builds the media source from the data source factory that EngageApp supplies,
            // passing it a new bandwidth meter.
            val mediaSource = ProgressiveMediaSource.Factory(
                    (application as EngageApp).buildDataSourceFactory(DefaultBandwidthMeter.Builder(applicationContext).build())
            ).createMediaSource(uri)

            player!!.prepare(mediaSource)
            player!!.addListener(this)
            p = player
        } else if (action != null) {
            when (action) {
                "stop" -> {
                    // stopSelf leads to onDestroy, which releases the player and removes the
                    // notification.
                    isStopSelf = true
                    stopSelf()
                    return
                }
                "pause" -> {
                    p = player
                    if (p != null) {
                        // Once paused, the button is switched to offer "play".
                        player!!.playWhenReady = false
                        setPendingIntents("play")
                        showNotification("play", false)
                    }
                    return
                }
                "play" -> {
                    // Resumes the existing player, or returns if it is gone.
                    p = player ?: return
                }
                else -> return
            }
        } else {
            return
        }
        // Shared tail for the creation and "play" paths: start playback and show the pause button.
        p!!.playWhenReady = true
        setPendingIntents("pause")
        showNotification("pause", false)
    }

    /**
     * Both PendingIntents use request code 0 and the same component, but their intents carry
     * different actions, so they stay distinct PendingIntents.
     */
    private fun setPendingIntents(intentActionPlay: String) {
        var intent = Intent(this, AudioExoService::class.java)
        intent.putExtra("action", true)
        intent.action = intentActionPlay
        actionIntent = PendingIntent.getService(this, 0, intent, KUtility.getPendingIntentFlag())

        intent = Intent(this, AudioExoService::class.java)
        intent.action = "stop"
        stopIntent = PendingIntent.getService(this, 0, intent, KUtility.getPendingIntentFlag())
    }

    /**
     * Listening Notification action of play / pause from activity
     */
    override fun getAudioAction(action: String) {
        // Changes only playWhenReady; the resulting onPlayerStateChanged callback refreshes the
        // notification. A player must exist when this is called.
        when {
            action.equals("play", true) -> {
                player!!.playWhenReady = true
            }
            action.equals("pause", true) -> {
                player!!.playWhenReady = false
            }
        }
    }

    /**
     * [Player.EventListener.onPlayerStateChanged] player state change
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // When a track ends, the player rewinds to the start and pauses, so the next play starts
        // over; control then falls through to show the play button.
        if (playbackState == Player.STATE_ENDED) {
            player!!.seekTo(0)
            player!!.playWhenReady = false
        } else if (playWhenReady) {
            // While playing, the pause button is shown unless the service is stopping.
            if (!isStopSelf) {
                setPendingIntents("pause")
                showNotification("pause", false)
            }
            return
        }
        // Reached when paused or when a track has ended; the notification offers "play".
        setPendingIntents("play")
        showNotification("play", false)
    }
}
