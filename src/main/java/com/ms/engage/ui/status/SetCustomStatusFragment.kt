/*
 * Builds the screen where a user composes a custom status from an emoji, a message, a
 * do-not-disturb switch and a clear-after choice. onActivityCreated wires the emoji popup, the
 * clearable status field and the clear-after row, then fills the fields from the host's
 * selectedCustomStatus and, in edit mode, from Engage.customStatusModel, which runs second and so
 * wins. The host's Done button is enabled or disabled through CustomStatusScreen.isEnableDone as
 * the emoji changes. onDoneClick turns the fields into a CustomStatusModel, hands it to
 * RequestUtility and stores it on the current user, the matching colleague cache entry and Engage.
 */
package com.ms.engage.ui.status

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ClearAfter
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.CustomClearEditText
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.emoji.Emoji

class SetCustomStatusFragment : Fragment(),CustomClearEditText.CustomTouchListener {
    private lateinit var emojiPopup: EmojiPopup
    /**
     * Set true only by setEmoji, for a picked or restored emoji; the default smile added while
     * typing leaves it false, so typing keeps re-applying that smile until a real emoji is chosen.
     */
    var isEmojiSet = false
    /**
     * Holds a key of Cache.clearAftersMaster, not a dialog row index; it starts at 4 and is
     * replaced by a dialog choice or a restored status.
     */
    var selecClearAfter = 4

    @SuppressLint("SetTextI18n")
    fun onClearAfterSelected(clearAfters : Array<ClearAfter>, di : DialogInterface, index :Int){
        // index is the row in the array shown by the dialog, while the stored value is that item's
        // key, so the two can differ.
        requireView().findViewById<TextView>(R.id.clearAfter_txt_view).text = clearAfters[index].name
        selecClearAfter = clearAfters[index].key
        di.dismiss()
    }
    fun onEmojiSelected(imageView:EmojiImageView, emoji: Emoji){
        setEmoji(emoji.unicode)

        Log.e("imageView.unicode",""+emoji.unicode)
    }
    fun onEmojiButtonClick(view:View){
        if (!emojiPopup.isShowing) {
            emojiPopup.toggle()
        }
    }
    fun onClearAfterButtonClick(view:View){
        emojiPopup.dismiss()
        Utility.hideKeyboard(activity)
        // The current key must exist in clearAftersMaster or the !! throws; its 1-based position
        // becomes the preselected row, so an item at position 3 is checked as row 2.
        val cl = Cache.clearAftersMaster[selecClearAfter]
        val position = cl!!.position-1
        // The builder is null when the fragment has no context, which the !! below does not allow.
        val builder = context?.let { AlertDialog.Builder(it, R.style.AppCompatAlertDialogStyle) }

        builder!!.setTitle(R.string.str_clear_after)
        builder.setIcon(0)
        val clearAfters: Array<ClearAfter> = Cache.clearAfters.toTypedArray()
        val adapter = ClearAfterAdapter(statusScreen,clearAfters )

        builder.setSingleChoiceItems(adapter, position) { di, index -> onClearAfterSelected(clearAfters, di, index) }
        val dialog = builder.create()
        UiUtility.showThemeAlertDialog(dialog, context, getString(R.string.str_clear_after))
    }
    fun onSmileButtonClick(view:View){
        setSmileEmoji()
    }
    /**
     * Casts the host activity on every access, so the fragment must be hosted by a
     * CustomStatusScreen.
     */
    private val statusScreen: CustomStatusScreen
        get() = activity as CustomStatusScreen

    @SuppressLint("SetTextI18n")
    private fun setSmileEmoji(){
        // Puts a fixed default emoji in the field and enables Done without setting isEmojiSet.
        requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView).setText("\uD83D\uDE42")
        statusScreen.isEnableDone(true)
    }
    private fun setEmoji(text:String){
        statusScreen.isEnableDone(true)
        isEmojiSet = true
        requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView).setText("")
        requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView).setText(text)
    }
    private fun clearEmoji(){
        // Restores the placeholder text and disables Done, so a status cannot be saved without an
        // emoji.
        requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView).setText(R.string.fal_fa_smile)
        isEmojiSet = false
        statusScreen.isEnableDone(false)
    }
    override fun didClearText(v: View) {
        // Only the status field's clear action resets the emoji; other views reporting here are
        // ignored.
        if (v.id == R.id.statusTxt){
            clearEmoji()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // emojiPopup is lateinit, so every method that touches it needs this step to have run
        // first; it is bound to the emoji field.
        emojiPopup = EmojiPopup.Builder.fromRootView(requireView())
            .setOnEmojiClickListener { emojiImageView, emoji ->
                onEmojiSelected(emojiImageView,emoji)
            }
            .setOnEmojiBackspaceClickListener{
                Log.e("setOnEmojiBackspaceClickListener","Back space")
            }
            .build(requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView))

        requireView().findViewById<CustomClearEditText>(R.id.statusTxt).setListener(this)

        requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView)
            .setOnClickListener { onEmojiButtonClick(it) }

        val emojiEditText: EditText = requireView().findViewById(R.id.emojiEditTextView)
        // The field's existing focus listener is kept and chained, so it still runs after the
        // popup is shown or dismissed.
        val originalOnFocusChangeListener: View.OnFocusChangeListener? = requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView).onFocusChangeListener
        emojiEditText.onFocusChangeListener = ForceEmojisOnlyFocusChangeListener(originalOnFocusChangeListener, emojiPopup)
        // Default label shown before any restore; selecClearAfter keeps its initial key unless a
        // status below replaces it.
        requireView().findViewById<TextView>(R.id.clearAfter_txt_view).text = getString(R.string.str_until_8_am_tomorrow)
        requireView().findViewById<RelativeLayout>(R.id.clearAfter_txt_layout).setOnClickListener { onClearAfterButtonClick(it) }

        if (statusScreen.selectedCustomStatus != null){
            setEmoji(statusScreen.selectedCustomStatus!!.emoji)
            requireView().findViewById<EditText>(R.id.statusTxt).setText(statusScreen.selectedCustomStatus!!.name)
            selecClearAfter = statusScreen.selectedCustomStatus!!.clearAfter
            // When the master map is empty the key still changes but the default label stays; when
            // filled, the status's clearAfter key must be in it.
            if (Cache.clearAftersMaster.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.clearAfter_txt_view).text = Cache.clearAftersMaster[statusScreen.selectedCustomStatus!!.clearAfter]!!.name
            }
            requireView().findViewById<SwitchCompat>(R.id.dnd).isChecked = statusScreen.selectedCustomStatus!!.isDND
        }else{
            clearEmoji()
            requireView().findViewById<CustomClearEditText>(R.id.statusTxt).setText("")
        }

        // Runs after the branch above, so in edit mode the global model overwrites the text,
        // emoji, switch and key set from selectedCustomStatus.
        if (statusScreen.isEditStatus && Engage.customStatusModel != null){
            requireView().findViewById<CustomClearEditText>(R.id.statusTxt).setText(Engage.customStatusModel!!.name)
            setEmoji(Engage.customStatusModel!!.emoji)
            requireView().findViewById<SwitchCompat>(R.id.dnd).isChecked = Engage.customStatusModel!!.isDND
            selecClearAfter = Engage.customStatusModel!!.clearAfter
            if (Cache.clearAftersMaster.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.clearAfter_txt_view).text = Cache.clearAftersMaster[Engage.customStatusModel!!.clearAfter]!!.name
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.set_custom_status, container, false)
    }

    fun onDoneClick(){
        val message = requireView().findViewById<CustomClearEditText>(R.id.statusTxt).text.toString()
        val emoji = requireView().findViewById<EmojiEditText>(R.id.emojiEditTextView).text.toString()
        val dnd = requireView().findViewById<SwitchCompat>(R.id.dnd).isChecked
        val selectedClearAfter = selecClearAfter
        val statusModel = CustomStatusModel("",message,emoji,dnd,selectedClearAfter,"",false)
        // The local copies below are assigned right after this call returns.
        RequestUtility.setCustomStatusList(statusScreen,statusModel)
        Engage.myUser.customStatusModel = statusModel
        // The colleague cache entry for the user's own id is updated too, but only when it exists.
        val user: EngageUser? = MAColleaguesCache.getColleague(Engage.felixId)
        if (user!=null)
            user.customStatusModel = statusModel
        Engage.customStatusModel = statusModel
    }
    /**
     * Non-empty text with no chosen emoji brings in the default smile; empty or null text changes
     * nothing.
     */
    override fun onEditTextChanged(text: String?) {
        if (!text.isNullOrEmpty()){
            if (!isEmojiSet){
                setSmileEmoji()
            }
        }
    }
    /**
     * Gaining focus opens the popup if it is closed, losing focus dismisses it, and the wrapped
     * listener is called afterwards in both cases.
     */
    class ForceEmojisOnlyFocusChangeListener(
        val onFocusChangeListener: View.OnFocusChangeListener?,
        private val emojiPopup: EmojiPopup
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (!emojiPopup.isShowing) {
                    emojiPopup.toggle()
                }
            } else {
                emojiPopup.dismiss()
            }
            onFocusChangeListener?.onFocusChange(view, hasFocus)
        }
    }
    companion object {
        const val TAG = "SetCustomStatusFragment"
        /**
         * One shared reference: getInstance always creates a new fragment and replaces the stored
         * one, while getObj returns the latest one or null.
         */
        private var instance: SetCustomStatusFragment? = null
        fun getInstance(): SetCustomStatusFragment {
            setObj(SetCustomStatusFragment())
            return getObj()!!
        }
        fun getObj(): SetCustomStatusFragment? {
            return instance
        }
        fun setObj(`object`: SetCustomStatusFragment?) {
            instance = `object`
        }
    }

}
