/*
 * A single no-argument callback, fired once colleague details have been obtained.
 */
package com.ms.engage.callback;

public interface IGotColleagueDetailsNotifier {
    void gotColleagueDetails();
}
