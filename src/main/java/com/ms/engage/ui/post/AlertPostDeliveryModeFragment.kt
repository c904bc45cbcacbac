/*
 * Shows six on/off switches, one for each delivery mode (mobile popup, mobile push, text SMS, web
 * popup, desktop push, email), and keeps them in step with the host ShareScreen's
 * deliveryModeList, where each mode key holds "1" for on and "0" for off. onViewCreated reads that
 * map to set the starting switch states, then wires each card and switch so that changes are
 * written back to the same keys. The companion functions flip a switch or record a checked change
 * for a fragment passed in explicitly. They need the fragment's view to exist and parentActivity
 * to be set first, or requireView and the !! will throw.
 */
package com.ms.engage.ui.post

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import android.widget.CompoundButton
import com.ms.engage.ui.docs.DocsActionClickListener
import com.ms.engage.ui.ViewClickDispatcher2
import com.ms.engage.ui.MultiActionTabClickListener
import com.ms.engage.ui.MultiActionClickListener4
import com.ms.engage.ui.feed.setting.RoutingClickListener
import com.ms.engage.ui.ShareCheckedListener
import com.ms.engage.ui.ShareToggleListener
import com.ms.engage.ui.CheckedChangeDispatcher

class AlertPostDeliveryModeFragment : Fragment() {

    companion object {
        const val TAG = "AlertPostDeliveryModeFragment"

        @SuppressLint("StaticFieldLeak")
        fun getInstanceObj(): AlertPostDeliveryModeFragment {
            return AlertPostDeliveryModeFragment()
        }

        @JvmStatic
        fun toggleMbPopup(fragment: AlertPostDeliveryModeFragment, view: View) {
            // Reads the switch from the live view, so calling this before onCreateView or after
            // onDestroyView throws from requireView.
            val switchCompat = fragment.requireView().findViewById<SwitchCompat>(R.id.mbPopupSwitch)
            switchCompat.isChecked = !switchCompat.isChecked
            // The value is taken after the flip, so a switch that was off becomes on and stores
            // "1", and a switch that was on stores "0".
            if(switchCompat.isChecked) fragment.parentActivity!!.deliveryModeList["mobile_popup"] = "1" else fragment.parentActivity!!.deliveryModeList["mobile_popup"] = "0"
        }

        @JvmStatic
        fun onDeliveryModeViewClick(fragment: AlertPostDeliveryModeFragment, view: View) {
            val pushSwitch = fragment.requireView().findViewById<SwitchCompat>(R.id.mbPushSwitch)
            pushSwitch.isChecked = !pushSwitch.isChecked
            // Setting isChecked also fires the lambda listener attached to mbPushSwitch in
            // onViewCreated, so the same key is written twice with the same value.
            fragment.parentActivity!!.deliveryModeList["mobile_push_notification"] = if(pushSwitch.isChecked) "1"  else "0"
        }

        @JvmStatic
        fun toggleWebPopup(fragment: AlertPostDeliveryModeFragment, view: View) {
            val switchCompat = fragment.requireView().findViewById<SwitchCompat>(R.id.webPopupSwitch)
            switchCompat.isChecked = !switchCompat.isChecked
            fragment.parentActivity!!.deliveryModeList["web_popup"] = if(switchCompat.isChecked) "1"  else "0"
        }

        @JvmStatic
        fun toggleDesktopPush(fragment: AlertPostDeliveryModeFragment, view: View) {
            val deskPushSwitch = fragment.requireView().findViewById<SwitchCompat>(R.id.deskPushSwitch)
            deskPushSwitch.isChecked = !deskPushSwitch.isChecked
            fragment.parentActivity!!.deliveryModeList["desktop_push_notification"] = if(deskPushSwitch.isChecked) "1"  else "0"
        }

        @JvmStatic
        fun toggleEmail(fragment: AlertPostDeliveryModeFragment, view: View) {
            val emailSwitch = fragment.requireView().findViewById<SwitchCompat>(R.id.emailSwitch)
            emailSwitch.isChecked = !emailSwitch.isChecked
            fragment.parentActivity!!.deliveryModeList["email"] = if(emailSwitch.isChecked) "1"  else "0"
        }

        @JvmStatic
        fun onMbPopupCheckedChanged(fragment: AlertPostDeliveryModeFragment, buttonView: CompoundButton, isChecked: Boolean) {
            // Only records the new state and leaves the switch alone, unlike the toggle functions,
            // because the switch has already changed by the time this runs.
            fragment.parentActivity!!.deliveryModeList["mobile_popup"] = if(isChecked) "1"  else "0"
        }

        @JvmStatic
        fun onTextSmsCheckedChanged(fragment: AlertPostDeliveryModeFragment, buttonView: CompoundButton, isChecked: Boolean) {
            fragment.parentActivity!!.deliveryModeList["text_sms"] = if(isChecked) "1"  else "0"
        }

        @JvmStatic
        fun onEmailCheckedChanged(fragment: AlertPostDeliveryModeFragment, buttonView: CompoundButton, isChecked: Boolean) {
            fragment.parentActivity!!.deliveryModeList["email"] = if(isChecked) "1"  else "0"
        }
    }

    /**
     * Shared by every handler here as the owner of deliveryModeList. It stays null until
     * onViewCreated or getParentActivity sets it, so any handler that runs earlier fails on its
     * !!.
     */
    var parentActivity: ShareScreen? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of the six switches gets the theme colour before its state is set.
        MAThemeUtil.setSwitchColor(requireView().findViewById<SwitchCompat>(R.id.mbPopupSwitch))
        MAThemeUtil.setSwitchColor(requireView().findViewById<SwitchCompat>(R.id.mbPushSwitch))
        MAThemeUtil.setSwitchColor(requireView().findViewById<SwitchCompat>(R.id.textMsgSwitch))
        MAThemeUtil.setSwitchColor(requireView().findViewById<SwitchCompat>(R.id.webPopupSwitch))
        MAThemeUtil.setSwitchColor(requireView().findViewById<SwitchCompat>(R.id.deskPushSwitch))
        MAThemeUtil.setSwitchColor(requireView().findViewById<SwitchCompat>(R.id.emailSwitch))

        // The cast throws if the fragment has no host activity or the host is not a ShareScreen,
        // so the fragment works only inside that screen.
        parentActivity = getParentActivity() as ShareScreen

        // A missing key or any value other than "1" leaves the switch off. The states are set
        // before any checked-change listener is attached, so this start-up pass writes nothing
        // back to the map.
        requireView().findViewById<SwitchCompat>(R.id.mbPopupSwitch).isChecked = parentActivity!!.deliveryModeList["mobile_popup"] == "1"
        requireView().findViewById<SwitchCompat>(R.id.mbPushSwitch).isChecked = parentActivity!!.deliveryModeList["mobile_push_notification"] == "1"
        requireView().findViewById<SwitchCompat>(R.id.textMsgSwitch).isChecked = parentActivity!!.deliveryModeList["text_sms"] == "1"
        requireView().findViewById<SwitchCompat>(R.id.webPopupSwitch).isChecked = parentActivity!!.deliveryModeList["web_popup"] == "1"
        requireView().findViewById<SwitchCompat>(R.id.deskPushSwitch).isChecked = parentActivity!!.deliveryModeList["desktop_push_notification"] == "1"
        requireView().findViewById<SwitchCompat>(R.id.emailSwitch).isChecked = parentActivity!!.deliveryModeList["email"] == "1"

        // Each card gets its own listener object, built with this fragment and a number.
        requireView().findViewById<CardView>(R.id.cardview_mb_popup).setOnClickListener(DocsActionClickListener(this, 1))

        requireView().findViewById<CardView>(R.id.cardview_mb_push).setOnClickListener(ViewClickDispatcher2(this, 19))

        // The text SMS card is shown and given a click handler only when the configuration allows
        // SMS. Otherwise it stays hidden with no card handler, although textMsgSwitch still gets
        // its checked-change listener below.
        if (ConfigurationCache.allowSMS) {
            requireView().findViewById<CardView>(R.id.cardview_text_sms).show()
            requireView().findViewById<CardView>(R.id.cardview_text_sms).setOnClickListener {
                val smsSwitch = requireView().findViewById<SwitchCompat>(R.id.textMsgSwitch)
                // The value stored is the state after the flip, the same pattern the companion
                // toggle functions follow.
                smsSwitch.isChecked = !smsSwitch.isChecked
                parentActivity!!.deliveryModeList["text_sms"] = if(smsSwitch.isChecked) "1"  else "0"
            }
        } else {
            requireView().findViewById<CardView>(R.id.cardview_text_sms).hide()
        }

        requireView().findViewById<CardView>(R.id.cardview_web_popup).setOnClickListener(MultiActionTabClickListener(this, 12))

        requireView().findViewById<CardView>(R.id.cardview_desktop_push).setOnClickListener(MultiActionClickListener4(this, 14))

        requireView().findViewById<CardView>(R.id.cardview_email).setOnClickListener(RoutingClickListener(this, 3))

        // The switch listeners cover changes made by dragging the switch itself, which the card
        // click handlers do not see.
        requireView().findViewById<SwitchCompat>(R.id.mbPopupSwitch).setOnCheckedChangeListener(ShareCheckedListener(this, 1))

        // Here the switch is left as the user set it and only the map is updated.
        requireView().findViewById<SwitchCompat>(R.id.mbPushSwitch).setOnCheckedChangeListener { _, isChecked ->
            parentActivity!!.deliveryModeList["mobile_push_notification"] = if(isChecked) "1"  else "0"
        }

        requireView().findViewById<SwitchCompat>(R.id.textMsgSwitch).setOnCheckedChangeListener(ShareToggleListener(this, 2))

        requireView().findViewById<SwitchCompat>(R.id.webPopupSwitch).setOnCheckedChangeListener { _, isChecked ->
            parentActivity!!.deliveryModeList["web_popup"] = if(isChecked) "1"  else "0"
        }

        requireView().findViewById<SwitchCompat>(R.id.deskPushSwitch).setOnCheckedChangeListener { _, isChecked ->
            parentActivity!!.deliveryModeList["desktop_push_notification"] = if(isChecked) "1"  else "0"
        }

        requireView().findViewById<SwitchCompat>(R.id.emailSwitch).setOnCheckedChangeListener(CheckedChangeDispatcher(this, 1))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.alert_delivery_mode_fragment,
            container,
            false
        )
    }

    /**
     * The Kotlin property parentActivity already creates a JVM getter named getParentActivity, so
     * this function is given a different JVM name to avoid a signature clash.
     */
    @JvmName("getParentActivity1")
    fun getParentActivity(): ShareScreen? {
        // The lookup is lazy: the first call caches the host activity and later calls return the
        // cached value, even though onViewCreated also assigns parentActivity directly.
        if (parentActivity == null) {
            parentActivity = activity as ShareScreen
        }
        return parentActivity
    }
}
