/*
 * Two no-argument callbacks: one while logging in and one after login succeeds.
 */
package com.ms.engage.callback;

public interface IRefreshListener {
    void loggingIn();

    void loggedInSuccessfully();
}
