/*
 * Three no-argument callbacks for the service being initialized, started and done starting.
 */
package com.ms.engage.callback;

public interface IServiceStartedCallback {
    void onServiceInitialized();

    void onServiceStart();

    void onServiceStartCompleted();
}
