/*
 * Shows the app's search results page in a WebView and routes taps on links elsewhere to dialer,
 * mail or link-handling intents. initUI sets up the WebView clients, settings, cookies and a
 * download listener, then hands the "query" argument to updateSearch. updateSearch either loads
 * the full search URL or, once the page is up, calls the page's handleMobileSearch script with a
 * new term. If the page reports that handleMobileSearch is undefined, the console handler reloads
 * the URL instead. A pending search payload on the host activity is used once and then cleared.
 */
package com.ms.engage.ui.search

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.LinkifyWithMangoApps

import org.json.JSONObject

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.HashMap

/** Hosts the search WebView inside the parent activity host that owns the search UI. */
class SearchWebViewFragment: BaseFragment() {

    /**
     * Ends with "keyword=" so a term or key appended directly completes the query string.
     */
    val baseURl: String =
        "https://" + Engage.domain + "." + Engage.url + "/mobile/search/index" + "?search_page=beta-search-list-page&keyword="

    /**
     * Clients, settings and cookies are all applied before the first loadUrl at the end, so the
     * first request already sends the session cookie.
     */
    @Suppress("SetJavaScriptEnabled")
    override fun initUI() {
        val pref = PulsePreferencesUtility.get(requireContext())
        requireView().findViewById<WebView>(R.id.searchWebView)
            .show()
        requireView().findViewById<WebView>(R.id.searchWebView)?.webViewClient =
            object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d("SearchWebViewFragment","onPageFinished url ::${url}")
                    requireView().findViewById<ProgressBar>(R.id.fullSearchProgressBar)?.hide()
                    super.onPageFinished(view, url)
                }
                // Every branch returns true, so the WebView never follows a link itself: links to
                // the search page are dropped and all others are passed to handleUrl.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    view.stopLoading()
                    val url = request.url.toString()
                    // Links outside the search page are handed off instead of loaded here
                    if (!url.contains("https://" + Engage.domain + "." + Engage.url + "/mobile/search/index")) {
                        view.stopLoading()
                        return handleUrl(url)
                    }
                    return true
                }

                // String-based overload used on older API levels; same rule as above, and a null
                // url is also swallowed by returning true.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    if (url != null) {
                        if (!url.contains("https://" + Engage.domain + "." + Engage.url + "/mobile/search/index")) {
                            view.stopLoading()
                            return handleUrl(url)
                        }
                    }
                    return true
                }
            }
        requireView().findViewById<WebView>(R.id.searchWebView)?.webChromeClient =
            object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    Log.d(
                        TAG,
                        consoleMessage.message() + " -- From line "
                                + consoleMessage.lineNumber() + " of "
                                + consoleMessage.sourceId()
                    )
                    // When the page lacks handleMobileSearch, fall back to a full page load with
                    // the original "query" argument.
                    if (consoleMessage.message().toString()
                            .contains("handleMobileSearch is not defined")
                    ) {
                        val query = requireArguments().getString("query", "")
                        updateSearch(query!!, false)
                    }

                    return super.onConsoleMessage(consoleMessage)
                }
            }
        val settings =
            requireView().findViewById<WebView>(R.id.searchWebView)?.settings
        val activity = requireActivity()
        CommonWebViewSettings.setWebViewSettings(settings!!, activity!!)
        // Points WebView storage at the app-private "database" directory.
        settings.databasePath = requireContext().getDir("database", Context.MODE_PRIVATE).path
        // An empty stored user agent leaves the WebView's default in place.
        val useragent = pref.getString("DefaultUserAgent", "").toString()
        if (useragent != null &&useragent.isNotEmpty()  ) {
            settings.userAgentString = useragent
        }
        settings.javaScriptEnabled = true;
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookie = Utility.getCookie()
        if (cookie != null) {
            // The cookie is set for the exact search URL, for the parent domain with a Domain
            // attribute so other subdomains share it, and for the tenant root; flush then writes
            // them to persistent storage.
            cookieManager.setCookie(baseURl, cookie)
            cookieManager.setCookie("https://" + Engage.url, "$cookie; Domain=${Engage.url}")
            cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie)
            CookieManager.getInstance().flush()
        }
        cookieManager.setAcceptThirdPartyCookies(
            requireView().findViewById(R.id.searchWebView),
            true
        )
        requireView().findViewById<WebView>(R.id.searchWebView)?.setDownloadListener(
            SearchDownloadListener(this)
        )
        // Passing false forces a full URL load rather than a script call, since no page is loaded
        // yet.
        val query = requireArguments().getString("query", "")
        updateSearch(query!!, false)

    }

    /**
     * Returns true when the link was handed off. It returns false only for tel: links on a device
     * with no telephony service, which lets the WebView handle that link itself.
     */
    private fun handleUrl(url: String): Boolean {
        if (url.startsWith("tel:")) {
            val tm =
                requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (tm == null) {
                return false
            }
            val intent= Intent(Intent.ACTION_DIAL, Uri.parse(url))
            (activity as BaseActivity).isActivityPerformed=true
            startActivity(intent)
        } else if (url.startsWith("mailto:")) {
            // Takes the text between the first ':' and the first '?' (or the end), e.g.
            // "mailto:x?subject=y" gives "x".
            var mailAddress = url.substring(
                url.indexOf(":") + 1, if (url.indexOf("?") != -1) {
                    url.indexOf("?")
                } else {
                    url.length
                }
            )
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(mailAddress)))
            // The query map is parsed only if "subject" or "body" appears anywhere in the URL; a
            // missing key becomes an empty extra.
            if (url.contains("subject") || url.contains("body")) {
                val params: HashMap<String, String?> =
                    Utility.getURLQueryMap(url)
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    if (params["subject"] != null) UrlUtils.urlDecode(params["subject"]) else ""
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    if ((params["body"] != null)) UrlUtils.urlDecode((params["body"])) else ""
                )
            }
            (activity as BaseActivity).isActivityPerformed=true
            startActivity(intent)
        } else {
            // Every other scheme goes to the linkify helper as an ACTION_VIEW intent.
            val browser: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            LinkifyWithMangoApps(requireActivity(), browser).handleLinkifyText()
        }
        return true
    }

    /**
     * With from false the whole page is reloaded with a built URL. With from true the term is sent
     * to the page that is already loaded.
     */
    fun updateSearch(searchTerm: String, from: Boolean) {
        if (!from) {
            var key: String
            var url: String
            val searchData = (activity as MASearchView).searchData
            // A non-empty payload on the host activity takes priority over searchTerm and is
            // cleared at once, so it drives only one load.
            if (searchData.isNotEmpty()) {
                (activity as MASearchView).searchData = ""
                // The payload is Base64-decoded and split on '&' and '=' into a parameter map.
                val params = Utility.getParameterFromString(
                    Utility.getBase64DecodedString(searchData), "&", "="
                )
                key = ""
                if (!params.isEmpty()) {
                    val query = params["query"]
                    if (query != null && query.isNotEmpty()) {
                        try {
                            // The decoded query fills the search box, while key keeps the
                            // still-encoded value for the URL; if decoding fails, the raw value is
                            // shown.
                            val decodedStr = URLDecoder.decode(query, StandardCharsets.UTF_8.name())
                            (activity as MASearchView).setTextToEdit(decodedStr)
                        } catch (e: UnsupportedEncodingException) {
                            (activity as MASearchView).setTextToEdit(query)
                        }
                        key = query
                    }
                }
                // The original Base64 payload is passed on unchanged as the _mdata parameter.
                url = this.baseURl + key + "&_mdata=" + searchData
            } else {
                val search = URLEncoder.encode(searchTerm, "UTF-8")
                // The "key" argument is appended right after the encoded term with no separator,
                // so any parameters it carries must bring their own leading '&'.
                key = requireArguments().getString("key", "")
                url = this.baseURl + search + key
            }
            Log.d(TAG,"updateSearch: " +url)
            // Shown here and hidden again in onPageFinished.
            requireView().findViewById<ProgressBar>(R.id.fullSearchProgressBar)?.show()
            MAThemeUtil.setProgressBarColor(
                requireView().findViewById<ProgressBar>(R.id.fullSearchProgressBar)
            )
            requireView().findViewById<WebView>(R.id.searchWebView)?.loadUrl(url)
        } else {
            // The term is passed as a quoted JS string literal so quotes in it cannot break out
            val script = "javascript:handleMobileSearch(" + JSONObject.quote(searchTerm) + ")"
            // The script's result is ignored; if the function is missing, the console handler in
            // initUI reloads the page.
            requireView().findViewById<WebView>(R.id.searchWebView)?.evaluateJavascript(
                script,
                null
            )
            Log.d(TAG,"evaluateJavascript: " +searchTerm)
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.ma_search_webview
    }

    companion object {
        const val TAG = "SearchWebViewFragment"
    }


}
