package com.ms.engage.ui;

import com.google.android.exoplayer2.ui.PlayerView;

/** The app's outlined helpers for a domain and for a player's volume. */
public final class DomainAndVolumeHelper {
    private DomainAndVolumeHelper() {
    }

    /** What follows the first separator, from offset past it: ("a.b.c", ".", 1) gives "b.c". */
    public static String afterFirst(String s, String separator, int offset) {
        return s.substring(s.indexOf(separator) + offset);
    }

    /** Sets the volume of the view's player (0 mutes). */
    public static void setPlayerVolume(PlayerView playerView, float volume) {
        playerView.getPlayer().setVolume(volume);
    }
}
