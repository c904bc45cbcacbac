/*
 * Shows either the terms of service or, when the "fromPrivacyPolicy" argument is true, the privacy
 * policy, in a non-cancelable dialog. The HTML content, title and acceptance text are read from
 * preferences, with ConfigurationCache values as defaults. The agreement check box and text are
 * hidden when the matching acceptance-needed preference is false. When the terms dialog is
 * dismissed and the privacy policy is unaccepted and has a non-empty title, a second instance
 * opens in privacy mode, so the two are shown one after the other.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TermAndServiceDialog extends DialogFragment {
    WebView messageWebView;
    TextView titleText;
    Button continueButton;
    SharedPreferences preferences;
    TextView agreeText;
    /**
     * Stays false unless the argument is present, so a dialog with no arguments shows the terms of
     * service.
     */
    boolean fromPrivacyPolicy;

    public TermAndServiceDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style must be applied in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.term_and_service_dialog_layout, container, false);
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("fromPrivacyPolicy")) {
                fromPrivacyPolicy = args.getBoolean("fromPrivacyPolicy", false);
            }
        }

        //Just to update the text showing text
        agreeText = view.findViewById(R.id.i_agree);

        messageWebView = view.findViewById(R.id.message);
        continueButton = view.findViewById(R.id.continue1);
        titleText = view.findViewById(R.id.title);

        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(titleText);
        MAThemeUtil.INSTANCE.setCheckBoxColor(view.findViewById(R.id.check));
        MAThemeUtil.INSTANCE.setButtonBackgroundColor(continueButton,requireContext());

        // Must be assigned before setData, which returns early without touching the views if
        // preferences is null.
        preferences = PulsePreferencesUtility.INSTANCE.get(requireContext());

        //Setting the title, content and acceptance text from the preferences
        setData();

        // Each mode reads its own acceptance-needed key. When that key is false, the user only
        // reads the content and has nothing to tick.
        if(fromPrivacyPolicy){
            if (!preferences.getBoolean("privacy_policy_acceptance_needed", ConfigurationCache.privacyPolicyAccepted)) {
                view.findViewById(R.id.check).setVisibility(View.GONE);
                agreeText.setVisibility(View.GONE);
            }
        } else {
            if (!preferences.getBoolean("terms_of_service_acceptance_needed", ConfigurationCache.tosAcceptanceNeeded)) {
                view.findViewById(R.id.check).setVisibility(View.GONE);
                agreeText.setVisibility(View.GONE);
            }
        }

        // continue accepts (kept here and sent to the server) once a shown agreement check box is ticked
        continueButton.setOnClickListener(new MultiActionClickListener(this, view, 3));
        Dialog dialog = getDialog();
        // Throws if the fragment is used as an embedded view rather than shown as a dialog.
        dialog = Objects.requireNonNull(dialog);
        dialog.setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDismiss(@NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only the terms dialog chains to the privacy dialog, so the privacy dialog cannot open
        // another one.
        if (!fromPrivacyPolicy) {

            // getContext is null once the fragment is detached, and then nothing is chained.
            if (getContext() != null) {
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(getContext());

                boolean isPrivacyPolicyAccepted = preferences.getBoolean("is_privacy_policy_of_service_accept", ConfigurationCache.isPrivacyPolicyAccepted);
                String privacyPolicyTitle = preferences.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);
                if (!isPrivacyPolicyAccepted && !privacyPolicyTitle.isEmpty()) {
                    // Showing a fragment on a finishing or destroyed activity would fail, so the
                    // activity is checked first.
                    if(UiUtility.isActivityAlive(requireActivity())) {
                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        TermAndServiceDialog termAndServiceDialog = new TermAndServiceDialog();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromPrivacyPolicy", true);
                        termAndServiceDialog.setArguments(bundle);
                        termAndServiceDialog.show(fragmentManager, "TOSFragment");
                        // Both chained dialogs use the tag "TOSFragment" and cannot be dismissed
                        // by the user.
                        termAndServiceDialog.setCancelable(false);
                    }
                }
            }
        }
    }

    public void setData() {
        if (preferences == null)
            return;

        String tosContent;
        String tosTitle;
        String acceptanceString;

        if (fromPrivacyPolicy) {
            tosContent = preferences.getString("privacy_policy_content", ConfigurationCache.privacyPolicyContent);
            tosTitle = preferences.getString("privacy_policy_title", ConfigurationCache.privacyPolicyTitle);
            acceptanceString = preferences.getString("privacy_policy_acceptance_text", ConfigurationCache.privacyPolicyAcceptedText);
        } else {
            tosContent = preferences.getString("terms_of_service_content", ConfigurationCache.tosContent);
            tosTitle = preferences.getString("terms_of_service_title", ConfigurationCache.tosTitle);

            acceptanceString = preferences.getString("terms_of_service_acceptance_text", ConfigurationCache.tosAcceptanceNeededTxt);
            // Only the terms branch has a fallback. An empty text becomes the str_agree_to string,
            // a space and the title, for example "<str_agree_to> Terms". The privacy branch shows
            // its stored text even when it is empty.
            if (acceptanceString.isEmpty()) {
                acceptanceString = getString(R.string.str_agree_to) + " " + tosTitle;
            }
        }

        agreeText.setText(acceptanceString);

        // This is for Immediate UI For Time the Webview Load
        CookieSyncManager.createInstance(getContext())
                .startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = Utility.getCookie();

        // With a session cookie present, it is set for Engage.url before the HTML loads, so any
        // requests the content makes can carry it.
        if (cookie != null) {
            cookieManager.setCookie(Engage.url, cookie+" ; Domain="+Engage.url);

            CookieSyncManager.getInstance().sync();
        }

        // A null base URL loads the string as inline HTML encoded in UTF-8.
        messageWebView.loadDataWithBaseURL(null, tosContent, "text/html",
                "UTF-8", null);

        titleText.setText(tosTitle);

        messageWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CookieSyncManager.createInstance(getActivity())
                        .startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                String cookie = Utility.getCookie();

                if (cookie != null && url != null) {
                    cookieManager.setCookie(url, cookie);
                    cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
                    CookieSyncManager.getInstance().sync();
                }
                cookieManager.setAcceptThirdPartyCookies(messageWebView, true);
            }
            // Open links outside the dialog
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // isActivityPerformed is set on the host, which must be a BaseActivity, before
                // leaving for the external viewer. A missing handler is ignored, and returning
                // true keeps the web view from loading the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ((BaseActivity) requireActivity()).isActivityPerformed = true;
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

        });
        messageWebView.getSettings().setJavaScriptEnabled(true);

        Dialog dialog = getDialog();
        dialog = Objects.requireNonNull(dialog);

        // The dialog title is set to the same value as the title text view.
        dialog.setTitle(tosTitle);
    }
}
