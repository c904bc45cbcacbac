/*
 * A single callback, fired when a feeds list arrives, with two int arguments, arg1 and arg2.
 */
package com.ms.engage.callback;

public interface IGotFeedsList {
    void gotFeedsList(int arg1, int arg2);
}
