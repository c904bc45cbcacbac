// Stand-in for LinkedIn's token service (a sign-in service, not rebuilt): there is no service to
// trade a sign-in code for a token, so no token is ever returned.
package com.ms.engage.invitecontacts;

import android.app.Activity;

class AccessTokenWebService {

    AccessTokenWebService(Activity activity, String accessUrl) {
    }

    /** The access token; always null, so the caller drops the sign-in. */
    String execute() {
        return null;
    }
}
