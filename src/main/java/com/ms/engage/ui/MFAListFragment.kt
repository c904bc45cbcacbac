/*
 * Shows a dialog with up to three sign-in factor rows, Google, Okta and SMS, chosen from the
 * factor list held in Cache.mfaFactor. onCreate reads that list, onCreateView nudges the window
 * when a source view was passed, onStart dims the backdrop and widens the dialog, and
 * onViewCreated turns the list into labels that decide which rows appear and which click handler
 * each gets.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R

class MFAListFragment(val source: View?) : DialogFragment() {
    /**
     * Set in onCreate; onViewCreated dereferences it with !!, so it must be filled before the view
     * is built.
     */
    private var factors: ArrayList<HashMap<String, Any>>? = null

    companion object {
        const val TAG = "MFAListFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        source?.let {
            dialog!!.window?.apply {
                setGravity(Gravity.CENTER)
                val layoutParams = attributes
                // Moves the centered dialog 25dp up; on a 2.0-density screen 50px is subtracted
                // from y.
                val offset = dpToPx(25f)
                layoutParams.y -= offset
                attributes = layoutParams
            }
        }
        return inflater.inflate(R.layout.mfa_list_layout, container, false)
    }

    /**
     * Converts dp to whole pixels by truncation; 25dp at density 2.625 is 65.625, giving 65.
     */
    fun dpToPx(valueInDp: Float): Int {
        val metrics = requireActivity().resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cache.mfaFactor must hold an "_embedded" map before the dialog is created, or the cast
        // throws.
        factors = (Cache.mfaFactor["_embedded"] as HashMap<*, *>)["factors"] as ArrayList<HashMap<String, Any>>?
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0.2f
        window.attributes = layoutParams

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One entry per vendor; SMS factors are listed by their factor type instead
        val arrayList = ArrayList<String>()
        // Non-SMS factors add their vendor once, SMS factors always add "sms"; OKTA, OKTA,
        // OKTA-sms and GOOGLE give OKTA, sms, GOOGLE.
        for (factor in factors!!) {
            if (!arrayList.contains(factor["vendorName"]) || factor["factorType"].toString() == "sms") {
                arrayList.add(
                    if (factor["factorType"].toString() == "sms") factor["factorType"].toString()
                    else factor["vendorName"].toString()
                )
            }
        }
        Log.d(TAG, arrayList.toString())
        // Each row is shown only if its label was collected, otherwise it is set GONE; this row
        // passes 4 to its handler.
        if (arrayList.contains("OKTA")) {
            requireView().findViewById<RelativeLayout>(R.id.factor2)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.factor2)
                .findViewById<SimpleDraweeView>(R.id.factor2_image_view)
                .hierarchy.setPlaceholderImage(R.drawable.oktaverify)
            requireView().findViewById<RelativeLayout>(R.id.factor2)
                .setOnClickListener(ViewClickDispatcher4(this, 4))
        } else requireView().findViewById<RelativeLayout>(R.id.factor2)
            .setVisibility(View.GONE)


        // Passes the same value 4 as the Okta row, but to ViewClickListener.
        if (arrayList.contains("sms")) {
            requireView().findViewById<RelativeLayout>(R.id.factor3)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.factor3)
                .findViewById<SimpleDraweeView>(R.id.factor3_image_view)
                .hierarchy.setPlaceholderImage(R.drawable.sms)
            requireView().findViewById<RelativeLayout>(R.id.factor3)
                .setOnClickListener(ViewClickListener(this, 4))
        } else requireView().findViewById<RelativeLayout>(R.id.factor3)
            .setVisibility(View.GONE)



        // Passes 3 to DialogClickDispatcher3.
        if (arrayList.contains("GOOGLE")) {
            requireView().findViewById<RelativeLayout>(R.id.factor1)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.factor1)
                .findViewById<SimpleDraweeView>(R.id.factor1_image_view)
                .hierarchy.setPlaceholderImage(R.drawable.google_auth_img)
            requireView().findViewById<RelativeLayout>(R.id.factor1)
                .setOnClickListener(DialogClickDispatcher3(this, 3))
        } else requireView().findViewById<RelativeLayout>(R.id.factor1)
            .setVisibility(View.GONE)

    }
}
