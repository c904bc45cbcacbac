// Stand-in for reading the user's LinkedIn connections (a sign-in service, not rebuilt): there is
// no LinkedIn service to ask, so the task always ends as a failed import, which the screens handle.
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.os.AsyncTask;

import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.SettingPreferencesUtility;

public class RetreiveLinkedInContactsTask extends AsyncTask<Object, Void, Boolean> {
    private final Activity activity;
    private final boolean finishOnComplete;
    private IAsyncTaskOnCompletionListener completionListener;

    public RetreiveLinkedInContactsTask(Activity activity, boolean finishOnComplete, boolean showProgress) {
        this.activity = activity;
        this.finishOnComplete = finishOnComplete;
    }

    public void setOnCompletionListener(IAsyncTaskOnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        SettingPreferencesUtility.INSTANCE.get(activity).edit().putBoolean("linkedin_contacts_pref_key", false).apply();
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        activity.setResult(status ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        if (finishOnComplete)
            activity.finish();
        if (completionListener != null)
            completionListener.asyncTaskOnCompleted();
    }
}
