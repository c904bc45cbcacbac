package com.ms.engage.tasks;

import com.ms.engage.Cache.Cache;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

/** Run once when the app goes to the background: fetches the chat inbox, so counts stay current. */
public class RefreshInboxTask extends java.util.TimerTask {
    @Override
    public void run() {
        PushService service = PushService.getPushService();
        if (service != null && Utility.isNetworkAvailable(service))
            RequestUtility.getPinnedActiveConvRequest(service, service, Cache.responseHandler, false);
    }
}
