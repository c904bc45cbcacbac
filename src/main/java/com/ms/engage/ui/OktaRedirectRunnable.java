/*
 * Runnable posted to the UI thread by OktaRedirectCallback once the Okta base URL has been found
 * and saved. It hides the progress dialog and then starts the Okta sign-in with the two strings
 * the callback was given.
 */
package com.ms.engage.ui;

public final class OktaRedirectRunnable implements Runnable
{
    public final OktaRedirectCallback owner;
    public final String firstArg;
    public final String secondArg;

    public OktaRedirectRunnable(OktaRedirectCallback owner, String firstArg, String secondArg)
    {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run()
    {
        // The progress dialog is hidden before signInOkta runs.
        owner.ssoView.hideProgressDialog(1);
        owner.ssoView.signInOkta(firstArg, secondArg);
    }
}
