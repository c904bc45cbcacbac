/*
 * A single no-argument callback, fired once presence data has been obtained.
 */
package com.ms.engage.callback;

public interface IGotPresenceListener {
    void gotPresenceData();
}
