package com.ms.engage.callback;

import java.util.HashMap;

/** Told of each processed push packet. */
public interface IPushNotifier {
    void gotPush(HashMap hm);
}
