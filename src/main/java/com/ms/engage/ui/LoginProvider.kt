/*
 * Lists SSO login providers and opens the chosen provider's URL in the host activity. onStart uses
 * the cached provider list if it has entries. Otherwise it shows a progress bar and asks
 * RequestUtility to fetch the list. buildList swaps the progress bar for a RecyclerView whose
 * adapter reports clicks back to this fragment's onClick.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.SsoProvider
import com.ms.engage.utils.RequestUtility

/**
 * Open, so a subclass can override buildList.
 */
open class LoginProvider : Fragment(), View.OnClickListener {
    companion object {
        @JvmField
        var TAG = LoginProvider::class.java.name
    }

    /**
     * The adapter receives this fragment as its click listener, which routes taps on provider rows
     * to onClick.
     */
    open fun buildList() {
        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.providerList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<View>(R.id.providerList).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.providerList).adapter = ProviderAdapter(activity, this)
    }

    override fun onClick(v: View?) {
        // Only clicks on a providerBtn that carries an SsoProvider tag act. Any other click is
        // ignored.
        if (v!!.id == R.id.providerBtn && v.tag != null) {
            val provider: SsoProvider = v.tag as SsoProvider
            // A LoginView host gets the provider's url and ssoKey. Any other host is cast to
            // SSOAppsWebView and gets the same two values.
            if (activity is LoginView) {
                val activity = requireActivity() as LoginView
                activity.openProviderUrl(provider.url, provider.ssoKey)
            } else {
                val activity = requireActivity() as SSOAppsWebView
                activity.openProviderUrl(provider.url, provider.ssoKey)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.provider_list, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
        if (Cache.providerList.isEmpty()) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            val url = "https://" + getString(R.string.str_default_domain_url) + "/mangosso.json"
            val activity = requireActivity() as LoginView
            RequestUtility.sendProviderUrl(activity, url, getString(R.string.str_default_domain_url))
        } else {
            buildList()
        }
    }

}
