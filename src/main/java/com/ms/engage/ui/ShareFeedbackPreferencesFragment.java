/*
 * Loads four preferences from XML (send feedback, write review, rate app, tell a friend) and
 * routes their clicks through one listener. Each click builds an external intent, sets the host
 * activity's isActivityPerformed flag, and starts it. Email intents open Gmail directly when
 * UiUtility finds a Gmail client, and otherwise go through a chooser. The host must be a
 * ShareFeedbackPreferences, reached through getParentActivity.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

public class ShareFeedbackPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    public static String TAG = "ShareFeedbackPreferencesFragment";
    /**
     * Static weak reference refreshed in onCreatePreferences; it supplies the click listener for
     * all four preferences.
     */
    private static WeakReference<ShareFeedbackPreferencesFragment> fragmentRef;

    private Preference writeReviewPref;
    private Preference sendFeedbackPref;
    private Preference rateAppPref;
    private Preference tellFriendPref;

    /**
     * Parent activity, resolved lazily by getParentActivity()
     */
    private ShareFeedbackPreferences cachedActivity;

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Preferences are matched with compareTo, which orders by preference order and then by
        // title, rather than by identity.
        if (preference.compareTo(sendFeedbackPref) == 0) {


            String version = "";
            PackageManager pm = getParentActivity().getPackageManager();

            // If the package lookup fails, the stack trace is printed and the version stays empty
            // in both the body and the subject.
            try {
                PackageInfo packageInfo = pm.getPackageInfo(
                        getParentActivity().getPackageName(), 0);
                // Version Name
                version = packageInfo.versionName;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Despite the name, this holds the device report for the mail body: OS release,
            // manufacturer and model, and app version, each on its own line.
            String packageName = getString(R.string.str_android_version) + " " + Build.VERSION.RELEASE + "\n"
                    + getString(R.string.str_android_device) + " " + Build.MANUFACTURER + " : " + Build.MODEL + "\n"
                    + getString(R.string.str_app_version) + " " + version;

            String subject = Utility.getApplicationName(getParentActivity()) + " " + version;

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("message/rfc822");
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_link_label)});
            // Two leading blank lines leave room above the report for the user's own message.
            send.putExtra(Intent.EXTRA_TEXT, "\n\n" + packageName);
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The package manager decides whether Gmail can take the intent directly; without it
            // the user picks a client from a chooser titled with the subject plus " via".
            boolean isGMailClientExists = UiUtility.isGmailClientExists(send, pm);
            getParentActivity().isActivityPerformed = true;

            if (isGMailClientExists) {
                startActivity(send);
            } else {
                startActivity(Intent.createChooser(send, subject + " via"));
            }

        } else if (preference.compareTo(writeReviewPref) == 0) {
            // Write review and rate app both open the same store URI, formed from a string
            // resource followed by this package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getParentActivity().getPackageName()));

            getParentActivity().isActivityPerformed = true;
            startActivity(intent);

        } else if (preference.compareTo(tellFriendPref) == 0) {
            
            String appName = Utility.getApplicationName(getParentActivity());
            PackageManager pm = getParentActivity().getPackageManager();

            // An HTML anchor to the Play Store listing; fromHtml turns it into styled text so the
            // link is clickable in the mail body.
            String link = "<a href=\"http://play.google.com/store/apps/details?id="+getParentActivity().getPackageName()+"\">Get "+appName+"</a>";

            String body = (getString(R.string.str_tell_a_friend_body1) + " " + appName + " " + getString(R.string.str_tell_a_friend_body2) + " " + link);
            String subject = (getString(R.string.str_tell_a_friend_subject) + " " + appName);
            String mime = "message/rfc822";

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(mime);
            send.putExtra(Intent.EXTRA_TEXT, KUtility.INSTANCE.fromHtml(body));
            send.putExtra(Intent.EXTRA_SUBJECT, subject);

            boolean isGMailClientExists = UiUtility.isGmailClientExists(send, pm);
            getParentActivity().isActivityPerformed = true;

            if (isGMailClientExists) {
                startActivity(send);
            } else {
                startActivity(Intent.createChooser(send, subject + " via"));
            }

        } else if (preference.compareTo(rateAppPref) == 0) {
            // Marking the rater dialog as shown in the shared preferences file before opening the
            // store keeps that prompt from being treated as still pending.
            SharedPreferences preferences = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppRaterDlgShown", true);
            editor.apply();
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getParentActivity().getPackageName()));

            getParentActivity().isActivityPerformed = true;
            startActivity(intent);
        }
        // Returning false lets the Preference continue its default click handling, such as any
        // intent declared for it in XML.
        return false;
    }

    public ShareFeedbackPreferences getParentActivity() {
        // The first non-null activity is cached; while detached getActivity() returns null, and
        // the lookup is retried on the next call. The cast fails if the host is another activity
        // type.
        if (cachedActivity == null) {
            cachedActivity = (ShareFeedbackPreferences) getActivity();
        }
        return cachedActivity;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        cachedActivity = getParentActivity();
        fragmentRef = new WeakReference<>(this);
        // The preferences must be added before the lookups below, and each key must exist in the
        // XML, or findPreference returns null and setting the listener throws.
        addPreferencesFromResource(R.xml.share_feedback_preferences);

        sendFeedbackPref = getPreferenceScreen().findPreference("send_feedback_preference");
        sendFeedbackPref.setOnPreferenceClickListener(fragmentRef.get());

        writeReviewPref = getPreferenceScreen().findPreference("write_review_preference");
        writeReviewPref.setOnPreferenceClickListener(fragmentRef.get());

        rateAppPref = getPreferenceScreen().findPreference("rate_app_preference");
        rateAppPref.setOnPreferenceClickListener(fragmentRef.get());

        tellFriendPref = getPreferenceScreen().findPreference("tell_friend_preference");
        tellFriendPref.setOnPreferenceClickListener(fragmentRef.get());
    }
}
