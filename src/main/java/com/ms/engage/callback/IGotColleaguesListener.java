/*
 * A single no-argument callback, fired once colleagues data has been obtained.
 */
package com.ms.engage.callback;

public interface IGotColleaguesListener {
    void gotColleaguesData();
}
