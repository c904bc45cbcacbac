package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.Player;

/** Stand-in for Toro's Playable (Toro is not served): only its listener type is used. */
public interface Playable {
    /** Player, video, text and metadata callbacks in one (the served Player.Listener). */
    interface EventListener extends Player.Listener {
    }
}
