/*
 * A single no-argument callback, signalling that a background database process has finished.
 */
package com.ms.engage.callback;

public interface IBackgroundDBProcess {
    void onBackgroundDBProcessCompleted();
}
