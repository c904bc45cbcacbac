package com.ms.engage.widget.exoplyer2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Logs the player's events, both as a player listener and as an analytics listener.
 */
public class EventLogger extends com.google.android.exoplayer2.util.EventLogger implements Player.EventListener {

    public EventLogger(MappingTrackSelector trackSelector) {
        super(trackSelector);
    }
}
