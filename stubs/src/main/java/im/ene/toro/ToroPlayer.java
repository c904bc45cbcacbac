package im.ene.toro;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/**
 * Stand-in for Toro's ToroPlayer (Toro is not served): a view holder that a Container initializes,
 * plays, pauses and releases as it scrolls in and out of view.
 */
public interface ToroPlayer {
    @NonNull
    View getPlayerView();

    @NonNull
    PlaybackInfo getCurrentPlaybackInfo();

    void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    /** The player's place in its Container, the adapter position. */
    int getPlayerOrder();
}
