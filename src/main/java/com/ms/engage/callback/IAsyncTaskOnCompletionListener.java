/*
 * A single no-argument callback, called once an asynchronous task has completed.
 */
package com.ms.engage.callback;

public interface IAsyncTaskOnCompletionListener {
    void asyncTaskOnCompleted();
}
