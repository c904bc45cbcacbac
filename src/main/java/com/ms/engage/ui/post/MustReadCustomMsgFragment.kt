/*
 * Form fragment hosted by PostPreview where the user writes a title and a message for a MustRead
 * custom message. initUI attaches watchers that update the character counters and switch the
 * host's last button on or off. It then pre-fills both fields from the activity intent's "title"
 * and "msg" extras and colours the last character of each label red. setResult sends the current
 * text back under the same extra keys with RESULT_OK and finishes the activity. The code casts the
 * host to PostPreview, so the fragment only works inside that activity.
 */
package com.ms.engage.ui.post

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.ms.engage.R
import com.ms.engage.ui.PostPreview
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.CustomClearEditText

class MustReadCustomMsgFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.must_read_custome_msg

    // The last button is enabled only when both title and message are filled
    private fun enableLastBtn() {
        // The check is on raw length, so a field holding only spaces still counts as filled.
        if (requireView().findViewById<CustomClearEditText>(R.id.title).text!!.length != 0 && requireView().findViewById<CustomClearEditText>(
                R.id.msgTxt
            ).text!!.length != 0
        ) {
            (requireActivity() as PostPreview).enableLastBtn(true)
        } else {
            (requireActivity() as PostPreview).enableLastBtn(false)
        }
    }

    override fun initUI() {
        requireView().findViewById<CustomClearEditText>(R.id.title)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Builds the counter text from the field's current length; 12 characters shows
                    // "12/100".
                    val len =
                        requireView().findViewById<CustomClearEditText>(R.id.title).text!!.length
                            .toString() + "/100"
                    requireView().findViewById<TextView>(R.id.titleCount).text = len
                    // Runs on every change, so clearing either field disables the button at once.
                    enableLastBtn()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        requireView().findViewById<CustomClearEditText>(R.id.msgTxt)
            .addTextChangedListener(object : TextWatcher {
                // Same counter as the title, with 500 as the shown maximum; 40 characters reads
                // "40/500".
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val len =
                        requireView().findViewById<CustomClearEditText>(R.id.msgTxt).text!!.length
                            .toString() + "/500"
                    requireView().findViewById<TextView>(R.id.msgCount).text = len
                    enableLastBtn()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        // The watchers are attached before this pre-fill, so restored text also updates both
        // counters and the button state.
        if (requireActivity().intent != null) {
            // getStringExtra returns null for a missing key, and setText(null) leaves the field
            // empty.
            requireView().findViewById<CustomClearEditText>(R.id.title).setText(
                requireActivity().intent.getStringExtra(
                    "title"
                )
            )
            requireView().findViewById<CustomClearEditText>(R.id.msgTxt).setText(
                requireActivity().intent.getStringExtra(
                    "msg"
                )
            )
        }

        var spannableString: Spannable =
            SpannableString(getString(R.string.message_title))
        // The span runs from length minus one to length, so only the final character turns red;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at its edges from taking on the colour.
        spannableString.setSpan(
            ForegroundColorSpan(Color.RED),
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.titleMsg).text = spannableString

        // The variable is reused for the second label, with the same red final character.
        spannableString =
            SpannableString(getString(R.string.str_message_content))
        spannableString.setSpan(
            ForegroundColorSpan(Color.RED),
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.msgContent).text = spannableString
    }

    /**
     * Called by the host to return the entered text. The fields are read at call time, so the
     * extras hold exactly what is on screen. The isActivityPerformed flag is set on the host
     * before finish().
     */
    fun setResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("title", requireView().findViewById<CustomClearEditText>(R.id.title).text.toString())
        returnIntent.putExtra("msg", requireView().findViewById<CustomClearEditText>(R.id.msgTxt).text.toString())

        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        (requireActivity() as PostPreview).isActivityPerformed = true
        requireActivity().finish()
    }
}
