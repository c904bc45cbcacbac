/*
 * Shows a permission prompt: callers set the message, a permission type and a cancel listener on
 * the instance, then call show, and onStart copies those values into the inflated permision_dialog
 * layout. The permission type decides which icon glyphs appear. show adds the fragment in a
 * transaction committed with state loss allowed.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ms.engage.R
import com.ms.engage.widget.TextAwesome

class PermissionAlertDialog : DialogFragment() {
    /**
     * Given to the not_now button in onStart; if it was never set, that button gets a null
     * listener.
     */
    private var cancelListener: View.OnClickListener? = null

    /**
     * Read only in onStart. Types 1 to 4 select icons there, and the default 0 or any other value
     * leaves every icon and the pulse view hidden.
     */
    private var permissionType = defaultPermissionType
    /**
     * Copied into message_txt on each onStart, so a change made after the dialog has started
     * appears only when onStart runs again.
     */
    var message = ""

    fun setPermissionType(permission: Int) {
        permissionType = permission
    }

    fun cancelBtnListener(onclick: View.OnClickListener) {
        cancelListener = onclick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves the dialog's appearance to the inflated layout.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return inflater.inflate(R.layout.permision_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        val v = requireView()!!

        (v.findViewById<View>(R.id.setting) as AppCompatButton).setOnClickListener(DialogCloseClickListener(this, 3))
        (v.findViewById<View>(R.id.message_txt) as TextView).setText(message)
        (v.findViewById<View>(R.id.not_now) as AppCompatButton).setOnClickListener(cancelListener)

        (v.findViewById<View>(R.id.icon1) as TextAwesome).setVisibility(View.GONE)
        (v.findViewById<View>(R.id.icon2) as TextAwesome).setVisibility(View.GONE)
        (v.findViewById<View>(R.id.pulse) as TextView).setVisibility(View.GONE)
        // All icons were hidden just above, so each case turns on only what it needs. For example,
        // type 2 shows just icon1 with the folder glyph, while types 1 and 3 show two glyphs plus
        // the pulse view.
        when (permissionType) {
            1 -> {
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setText(R.string.fa_camera)
                (v.findViewById<View>(R.id.icon2) as TextAwesome).setText(R.string.fa_folder)
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setVisibility(View.VISIBLE)
                (v.findViewById<View>(R.id.icon2) as TextAwesome).setVisibility(View.VISIBLE)
                (v.findViewById<View>(R.id.pulse) as TextView).setVisibility(View.VISIBLE)
            }
            3 -> {
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setText(R.string.fa_microphone)
                (v.findViewById<View>(R.id.icon2) as TextAwesome).setText(R.string.fa_folder)
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setVisibility(View.VISIBLE)
                (v.findViewById<View>(R.id.icon2) as TextAwesome).setVisibility(View.VISIBLE)
                (v.findViewById<View>(R.id.pulse) as TextView).setVisibility(View.VISIBLE)
            }
            2 -> {
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setText(R.string.fa_folder)
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setVisibility(View.VISIBLE)
            }
            4 -> {
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setText(R.string.fa_phone_square)
                (v.findViewById<View>(R.id.icon1) as TextAwesome).setVisibility(View.VISIBLE)
            }
        }
    }

    fun setMessageTxt(msg: String) {
        message = msg
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // commitAllowingStateLoss lets this run after the host has saved its state; an
        // IllegalStateException from the transaction is caught and ignored, so show returns
        // without error.
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (_: IllegalStateException) {
        }
    }

    companion object {
        const val defaultPermissionType = 0
    }
}
