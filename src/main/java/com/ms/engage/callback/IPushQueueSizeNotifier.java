/*
 * A single no-argument callback, NotifyCount, telling listeners that the push queue size changed.
 */
package com.ms.engage.callback;

public interface IPushQueueSizeNotifier {
    void NotifyCount();
}
