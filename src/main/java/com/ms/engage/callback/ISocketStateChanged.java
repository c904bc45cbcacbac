/*
 * Socket state callbacks: connected, connecting, disconnected, unreachable with a message, and a
 * status reset that carries an error code.
 */
package com.ms.engage.callback;

public interface ISocketStateChanged {
    void resetStatus(int status, int errorCode);

    void socketConnected();

    void socketConnecting();

    void socketDisconnected();

    void socketNotReachable(String errorMessage);
}
