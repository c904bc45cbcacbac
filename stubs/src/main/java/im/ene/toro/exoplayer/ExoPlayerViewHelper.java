package im.ene.toro.exoplayer;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/**
 * Stand-in for Toro's ExoPlayerViewHelper (Toro is not served): plays one media URI into a
 * ToroPlayer's PlayerView with a served SimpleExoPlayer, created on initialize and freed on release.
 */
public class ExoPlayerViewHelper {
    private final ToroPlayer player;
    private final Uri uri;
    private final List<Playable.EventListener> listeners = new ArrayList<>();
    private SimpleExoPlayer exoPlayer;
    private PlaybackInfo latest = new PlaybackInfo();

    public ExoPlayerViewHelper(@NonNull ToroPlayer player, @NonNull Uri uri) {
        this.player = player;
        this.uri = uri;
    }

    public void addEventListener(@NonNull Playable.EventListener listener) {
        listeners.add(listener);
        if (exoPlayer != null) {
            exoPlayer.addListener(listener);
        }
    }

    /** Prepares the player once, from the saved position when there is one. */
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
        if (exoPlayer != null) {
            return;
        }
        if (playbackInfo != null) {
            latest = playbackInfo;
        }
        PlayerView playerView = (PlayerView) player.getPlayerView();
        exoPlayer = new SimpleExoPlayer.Builder(playerView.getContext()).build();
        for (Playable.EventListener listener : listeners) {
            exoPlayer.addListener(listener);
        }
        playerView.setPlayer(exoPlayer);
        if (latest.getResumePosition() == C.TIME_UNSET) {
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        } else {
            exoPlayer.setMediaItem(MediaItem.fromUri(uri), latest.getResumePosition());
        }
        exoPlayer.prepare();
    }

    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @NonNull
    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer != null) {
            latest = new PlaybackInfo(exoPlayer.getCurrentWindowIndex(), exoPlayer.getCurrentPosition());
        }
        return latest;
    }

    public void release() {
        if (exoPlayer != null) {
            getLatestPlaybackInfo();
            PlayerView playerView = (PlayerView) player.getPlayerView();
            if (playerView.getPlayer() == exoPlayer) {
                playerView.setPlayer(null);
            }
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
