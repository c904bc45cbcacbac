package com.ms.engage.handler;

/** Told by PushService when the device's network comes and goes. */
public interface INetworkStateChangeNotifier {
    void onNetworkConnected();

    void onNetworkDisconnected();
}
