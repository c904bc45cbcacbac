/*
 * A single no-argument callback, fired when a user count changes.
 */
package com.ms.engage.callback;

public interface IUserCountChangeCallback {
    void userCountChange();
}
