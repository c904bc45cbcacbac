package androidx.camera.camera2.internal;

import com.google.android.exoplayer2.ui.PlayerView;

/** The app's outlined helpers for a domain and for a player's volume. */
public final class a_2 {
    private a_2() {
    }

    /** What follows the first separator, from offset past it: ("a.b.c", ".", 1) gives "b.c". */
    public static String a(String s, String separator, int offset) {
        return s.substring(s.indexOf(separator) + offset);
    }

    /** Sets the volume of the view's player (0 mutes). */
    public static void b(PlayerView playerView, float volume) {
        playerView.getPlayer().setVolume(volume);
    }
}
