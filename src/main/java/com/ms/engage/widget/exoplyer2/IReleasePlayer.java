package com.ms.engage.widget.exoplyer2;

/**
 * Something that plays media on the current screen and can let go of its player.
 */
public interface IReleasePlayer {

    void cleanUpPlayer();

    void cleanUpURL();

    void notifyAdapterForConfigChange();
}
