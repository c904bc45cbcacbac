/*
 * A single no-argument callback, fired when a task has been obtained.
 */
package com.ms.engage.callback;

public interface IGotTaskListener {
    void gotTask();
}
