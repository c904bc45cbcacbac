/*
 * Runs the MFA sign-in page in a WebView and routes the user onward once it succeeds. initUI loads
 * the stored auth URL with the server cookie appended as request_token, and a progress bar is
 * shown while pages load. onPageStarted treats the otp_success cookie on an app-domain page as
 * completion, picks the next screen from the login flags and stores the success time.
 * shouldOverrideUrlLoading sends tel, mailto and off-domain links to other apps and lets domain
 * pages load in place.
 */
package com.ms.engage.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.MAToast

class MFAWebView : BaseFragment() {
    /**
     * Read at construction; onPageStarted records MFA success through this field, not the local
     * one in initUI.
     */
    val instance: ConfigurationPreferencesManager = ConfigurationPreferencesManager.getInstance()

    companion object {
        const val TAG = "MFAWebView"

        @JvmStatic
        fun newInstance() = MFAWebView()
    }

    override fun getLayoutId(): Int {
        return R.layout.mfa_webview_layout
    }

    override fun initUI() {
        requireView().findViewById<WebView>(R.id.mfaWebView)
            .setWebViewClient(object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                    // Without any cookies the page proceeds with no progress bar and no base
                    // callback.
                    if (CookieManager.getInstance() == null
                        || !CookieManager.getInstance().hasCookies()
                    ) {
                        return
                    }

                    // A URL with no cookies gives an empty string, so the success test below
                    // fails.
                    val cookies: String = CookieManager.getInstance().getCookie(url) ?: ""
                    Log.d("MFAWebView", "onPageStarted All the cookies in a string:$cookies")

                    requireView().findViewById<ProgressBar>(R.id.progressBar).show()

                    // MFA is done once the OTP cookie is set and the app's own domain is loading
                    if (cookies.contains("otp_success=true") && url!!.contains(
                            Utility.getDomainUrl(requireContext()).lowercase()
                        )
                    ) {
                        requireView().findViewById<WebView>(R.id.mfaWebView).stopLoading()
                        // First-time logins go to SetPasswordScreen with request code 2, logged-in
                        // users to the tour or landing, others to the photo screen; the last two
                        // require the host activity to be SetPasswordScreen.
                        if (Engage.isFirstTimeLogin ) {
                            val pulsePrefs = PulsePreferencesUtility.get(requireContext())
                            val intent = Intent(requireContext(), SetPasswordScreen::class.java)
                            (activity as BaseActivity).isActivityPerformed = true
                            startActivityForResult(intent, 2)
                            // The passcode flags are saved after the activity start is requested.
                            val editor = pulsePrefs.edit()
                            editor.putBoolean("isPasscodeScreenShown", true)
                            editor.putBoolean("ENTER_PIN_SHOWN", false)
                            editor.apply()

                        }
                        else if(Engage.isAlreadyLoggedin){
                            (requireActivity() as SetPasswordScreen).startAppTourOrLanding()
                        }
                        else{
                                (requireActivity() as SetPasswordScreen).startChangePhotoScreen()
                        }
                        // Success and its time in milliseconds are stored on every success path.
                        instance.setValue("IS_MFA_SUCCESS", true)
                        instance.setValue("MFA_LAST_SUCCESS_TIME", System.currentTimeMillis())

                    } else {
                        // The base callback runs only for pages that did not complete MFA.
                        super.onPageStarted(view, url, favicon);
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String
                ): Boolean {
                    // Returning true keeps the WebView from loading the URL; with no
                    // TelephonyManager the tel link falls through to return false.
                    if (url.startsWith("tel:")) {
                        requireView().findViewById<WebView>(R.id.mfaWebView).stopLoading()
                        val telephonyManager =
                            requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                        if (telephonyManager != null) {
                            val dailIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            startActivity(dailIntent)
                            return true
                        }
                    } else if (url.startsWith("mailto:")) {
                        requireView().findViewById<WebView>(R.id.mfaWebView).stopLoading()
                        // The address is the text between the first ':' and the first '?', or the
                        // end; "mailto:x?subject=Hi" gives "x", then URL-decoded.
                        val email =
                            url.substring(url.indexOf(":") + 1, if (url.indexOf("?") != -1) {
                                url.indexOf("?")
                            } else {
                                url.length
                            })

                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.type = "message/rfc822"
                        sharingIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            arrayOf(

                                UrlUtils.urlDecode(email)
                            )
                        )
                        // Subject and body are looked up only when either word appears anywhere in
                        // the URL; a missing one is sent as an empty string.
                        if (url.contains("subject") || url.contains("body")) {
                            val urlParams =
                                Utility.getURLQueryMap(url)
                            sharingIntent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                if (urlParams["subject"] != null) UrlUtils.urlDecode(
                                    urlParams["subject"] as String
                                ) else ""
                            )

                            sharingIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                if (urlParams["body"] != null) UrlUtils.urlDecode(
                                    urlParams["body"] as String
                                ) else ""
                            )
                        }
                        startActivity(sharingIntent)
                        return true
                    } else if (!url.contains(Utility.getDomainUrl(requireContext()).lowercase())) {
                        // URLs outside the app's domain are opened by another app, if one is available
                        requireView().findViewById<WebView>(R.id.mfaWebView).stopLoading()
                        // With no matching app a toast is shown; either way true is returned, so
                        // the WebView never loads the link.
                        try {
                            val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(appIntent)
                        } catch (e: ActivityNotFoundException) {
                            MAToast.makeText(
                                requireContext(),
                                getString(R.string.url_app_not_available),
                                0
                            )
                        }
                        return true
                    }

                    // Remaining URLs, those on the app's domain, load inside the WebView.
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hides the bar shown in onPageStarted once a page finishes.
                    if (view != null) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
                    }
                }
            })


        // The store is initialised with this fragment's context before auth_url is read from it.
        ConfigurationPreferencesManager.initializeInstance(context)
        val instance = ConfigurationPreferencesManager.getInstance()
        CommonWebViewSettings.setWebViewSettings(
            requireView().findViewById<WebView>(R.id.mfaWebView).settings,
            requireActivity()
        )
        // The token is joined with '&', so auth_url must already carry a query string;
        // "…/login?x=1" becomes "…/login?x=1&request_token=" plus the cookie.
        requireView().findViewById<WebView>(R.id.mfaWebView)
            .loadUrl("${instance.mPref.getString("auth_url", "")!!}&request_token=${Utility.getServerCookie(requireContext())}")
        requireView().findViewById<ProgressBar>(R.id.progressBar).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading is stopped only when the fragment still has a view holding the WebView.
        if (view?.findViewById<WebView>(R.id.mfaWebView) != null) {
            view?.findViewById<WebView>(R.id.mfaWebView)?.stopLoading()
        }
    }

    override fun onStart() {
        super.onStart()
        // Hides the keyboard each time the fragment starts.
        Utility.hideKeyboard(requireActivity())
    }
}
