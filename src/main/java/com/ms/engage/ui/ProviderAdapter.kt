/*
 * Lists the single-sign-on providers in Cache.providerList as tappable buttons, one row per entry.
 * The adapter reads that shared list directly for both its count and each bind, so the list must
 * not change without the adapter being notified. Each bind stores the SsoProvider in the button's
 * tag and attaches the one click listener given to the adapter, so the listener tells providers
 * apart by that tag. Resource flags decide whether rows show an icon or only a centred label.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.SsoProvider
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class ProviderAdapter(val context: Context?,private val onClickListener:View.OnClickListener) : RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * itemData must be non-null, and so must context, since it supplies the colours and
         * resource flags.
         */
        fun bind(itemData: SsoProvider?,onClickListener:View.OnClickListener,context: Context?){
            itemView.findViewById<TextView>(R.id.providerBtnText).text = itemData!!.name
            itemView.findViewById<LinearLayout>(R.id.providerBtn).tag = itemData
            itemView.findViewById<LinearLayout>(R.id.providerBtn).setOnClickListener(onClickListener)

            // SRC_IN paints the background in the provider colour while keeping the drawable's own
            // shape and alpha.
            itemView.findViewById<LinearLayout>(R.id.providerBtn).background.colorFilter =
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context!!,
                        R.color.login_provider_bg_color
                    ), PorterDuff.Mode.SRC_IN
                )
            itemView.findViewById<TextView>(R.id.providerBtnText).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.login_provider_text_color
                )
            )
            // The three resource booleans are read on every bind; if any one of them is set, the
            // icon and divider are hidden and the label is centred.
            if(context.resources.getBoolean(R.bool.showPreLoginUI)||context.resources.getBoolean(R.bool.isBreckenridgeApp)||context.resources.getBoolean(R.bool.isStphApp))
            {
                 itemView.findViewById<SimpleDraweeView>(R.id.providerIcon).hide()
                 itemView.findViewById<View>(R.id.view).hide()
                 itemView.findViewById<LinearLayout>(R.id.providerBtn).gravity=Gravity.CENTER
            }
            else
            {
                itemView.findViewById<SimpleDraweeView>(R.id.providerIcon).show()
                itemView.findViewById<View>(R.id.view).show()
                // The icon loads from the provider's icon URI; the failure image chosen below is
                // shown in its place when that load fails.
                itemView.findViewById<SimpleDraweeView>(R.id.providerIcon).setImageURI(itemData?.icon)
                // Fallback icon picked by the provider key when the icon cannot be loaded
                itemView.findViewById<SimpleDraweeView>(R.id.providerIcon).hierarchy.setFailureImage(when {
                    // Keys are matched exactly and case-sensitively. A null ssoKey, or one not
                    // listed such as "okta", falls through to the generic ma_provider_icon.
                    itemData?.ssoKey.equals("G") -> {
                        R.drawable.g_provider_icon
                    }
                    itemData?.ssoKey.equals("Okta") -> {
                        R.drawable.okta_provider_icon
                    }
                    itemData?.ssoKey.equals("ADFS") -> {
                        R.drawable.adfs_provider_icon
                    }
                    itemData?.ssoKey.equals("M") -> {
                        R.drawable.office_provider_icon
                    }
                    itemData?.ssoKey.equals("OneLogin")||itemData?.ssoKey.equals("OneLogin") -> {
                        R.drawable.one_login_provider
                    }
                    itemData?.ssoKey.equals("Centrify") -> {
                        R.drawable.centrify_login_provider
                    }
                    itemData?.ssoKey.equals("Ilantus") -> {
                        R.drawable.ilantus_login_provider
                    }
                    itemData?.ssoKey.equals("PingOne") -> {
                        R.drawable.pingone_login_provider
                    }
                    itemData?.ssoKey.equals("SecureAuth") -> {
                        R.drawable.secureauth_login_provider
                    }
                    itemData?.ssoKey.equals("Bitium") -> {
                        R.drawable.bitium_login_provider
                    }
                    itemData?.ssoKey.equals("Google Cloud Identity") -> {
                        R.drawable.google_cloud_identity_login_provider
                    }
                    itemData?.ssoKey.equals("Other SAML Providers") -> {
                        R.drawable.other_saml_providers_login_provider
                    }
                    else -> {
                        R.drawable.ma_provider_icon
                    }
                })

                Log.d("TAG", "bind: ${itemData?.icon}")
            }
        }


    }

    override fun getItemCount(): Int {
        // Count and bind both read Cache.providerList, so each adapter position maps straight onto
        // that list.
        return Cache.providerList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(Cache.providerList[position],onClickListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.provider_item, parent, false)
        )
    }




}
