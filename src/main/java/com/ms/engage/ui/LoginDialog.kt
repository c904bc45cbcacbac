/*
 * Shows a login dialog that collects a username and password for a host and passes them to an
 * OnSignIn listener. newInstance stores the host in the fragment arguments, and onCreateDialog
 * reads it back when it builds the view. Two text watchers share the isUsernameEnter and
 * isPwdEnter flags, and together they keep the sign-in button enabled only while both fields hold
 * text. Tapping sign-in goes through onSignInClick, which reads the fields, calls the listener and
 * dismisses the dialog.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.widget.menudrawer.ColorDrawable

class LoginDialog : DialogFragment() {

    /**
     * Receives the entered credentials on sign-in. If it is null, tapping sign-in only dismisses
     * the dialog.
     */
    var listener: OnSignIn? = null

    /**
     * Both watchers read these two flags. Each watcher sets its own flag and then recomputes the
     * button from both, so the button state is correct whichever field changed last.
     */
    var isUsernameEnter: Boolean = false
    var isPwdEnter: Boolean = false

    companion object {
        /**
         * The host goes into the arguments bundle under "host", and onCreateDialog reads it back
         * from there rather than from a field.
         */
        fun newInstance(host: String): LoginDialog? {
            val frag = LoginDialog()
            val args = Bundle()
            args.putString("host", host)
            frag.arguments = args
            return frag
        }

        @JvmStatic
        fun onSignInClick(view: View, dialog: LoginDialog, v: View?) {
            view.findViewById<TextInputLayout>(R.id.usernameText).editText!!.error = null
            view.findViewById<TextInputLayout>(R.id.pwdText).editText!!.error = null
            val listener = dialog.listener
            listener?.signIn(
                view.findViewById<TextInputLayout>(R.id.usernameText).editText!!.text.toString(),
                view.findViewById<TextInputLayout>(R.id.pwdText).editText!!.text.toString()
            )
            dialog.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.login_dialog_layout, null)

        // With host "H" the label reads "H requires a username and password". Without a host the
        // label keeps whatever text the layout gives it.
        if (requireArguments().getString("host") != null) {
            view.findViewById<TextView>(R.id.host).text = requireArguments().getString("host") + " requires a username and password"
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        // The button starts disabled at half opacity to match both flags starting false.
        view.findViewById<TextView>(R.id.signIn).isEnabled = false
        view.findViewById<TextView>(R.id.signIn).alpha = 0.5f
        MAThemeUtil.setThemeColorToTextInputLayout(requireContext(), view.findViewById(R.id.usernameText))
        MAThemeUtil.setThemeColorToTextInputLayout(requireContext(), view.findViewById(R.id.pwdText))

        view.findViewById<TextInputLayout>(R.id.usernameText).editText!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: typing "a" into an empty username field while the password is empty
                // gives true && false, so the button stays disabled at alpha 0.5. Typing into the
                // password field then enables it at alpha 1.0.
                isUsernameEnter = s?.isNotEmpty()!!
                view.findViewById<TextView>(R.id.signIn).isEnabled = isPwdEnter && isUsernameEnter
                view.findViewById<TextView>(R.id.signIn).alpha = if (view.findViewById<TextView>(R.id.signIn).isEnabled) 1.0f else 0.5f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        view.findViewById<TextInputLayout>(R.id.pwdText).editText!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors the username watcher. Clearing the password disables the button again
                // even if the username still has text.
                isPwdEnter = s?.isNotEmpty()!!
                view.findViewById<TextView>(R.id.signIn).isEnabled = isPwdEnter && isUsernameEnter
                view.findViewById<TextView>(R.id.signIn).alpha = if (view.findViewById<TextView>(R.id.signIn).isEnabled) 1.0f else 0.5f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })



        // Passes the inflated view so onSignInClick can find both input fields without holding its
        // own reference.
        view.findViewById<TextView>(R.id.signIn).setOnClickListener { v ->
            onSignInClick(view, this, v)
        }

        // Together with SOFT_INPUT_STATE_ALWAYS_VISIBLE below, this opens the dialog with the
        // username field focused and the keyboard requested.
        view.findViewById<TextInputLayout>(R.id.usernameText).editText!!.requestFocus()

        builder.setView(view)
        val dialog = builder.create()
        // The window background is replaced with a ColorDrawable built from Color.TRANSPARENT
        // before the dialog is returned.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        return dialog
    }
}
