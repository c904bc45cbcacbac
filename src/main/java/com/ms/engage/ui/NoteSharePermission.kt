/*
 * Builds the note-sharing permissions screen inside its ShareScreen host, with one row per
 * collaborator in noteModel, a link-sharing switch, a public edit/view picker and a copy-link
 * button. onCreateView stores the host in parentActivity, and onViewCreated then reads noteModel
 * through it, so the host must be a ShareScreen and onCreateView must run first. Dialog picks and
 * switch changes update the visible label or noteModel and send the change through RequestUtility.
 * The companion holds the click handlers and a lazily created shared instance.
 */
package com.ms.engage.ui

import android.content.DialogInterface

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome

@SuppressLint("InflateParams")
class NoteSharePermission : Fragment() {
    /**
     * Set only in onCreateView and dereferenced with !! everywhere, so every method here assumes
     * the fragment is attached and its view has been created.
     */
    var parentActivity: ShareScreen? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Utility.hideKeyboard(parentActivity)
        parentActivity!!.apply {
            // Each collaborator gets a freshly inflated row with no parent, which is why
            // InflateParams is suppressed. Rows are appended to shareUserList in collaborator
            // order.
            for (shareUser in noteModel.collaborator) {
                val userPermissionLayout = LayoutInflater.from(context).inflate(R.layout.user_permission_note, null, false)
                val icon = userPermissionLayout.findViewById<SimpleDraweeView>(R.id.profile_img)
                shareUser?.let {
                    icon.visibility = View.VISIBLE
                    // Shape 2 means round profile photos
                    if (Utility.getPhotoShape(context) == 2) {
                        // Reuses the hierarchy's existing rounding params so their other settings
                        // survive, and creates new ones only when there are none.
                        var roundingParams: RoundingParams? = icon.hierarchy.roundingParams
                        if (roundingParams == null) {
                            roundingParams = RoundingParams()
                        }
                        roundingParams.setRoundAsCircle(true)
                        icon.hierarchy.roundingParams = roundingParams
                    }
                    icon.hierarchy
                        .setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, it.name))
                    val photo = it.photo
                    // Spaces are escaped for the URI, so "a b.png" becomes "a%20b.png". A default
                    // or null photo gives an empty URI, so only the placeholder shows.
                    icon.setImageURI(if (!Utility.isDefaultPhoto(photo) && photo != null) photo.replace(" ".toRegex(), "%20") else "")
                    icon.tag = it
                }
                val profileImage = userPermissionLayout.findViewById<TextView>(R.id.username)
                profileImage.text = shareUser.name

                userPermissionLayout.findViewById<TextView>(R.id.userPermission).text = KUtility.getUiNameOfRole(shareUser.roleName, requireContext())
                // The tag lets onPermissionSelected recover which user this label belongs to when
                // a role is picked.
                userPermissionLayout.findViewById<TextView>(R.id.userPermission).tag = shareUser
                // Owner rows never get a picker, and their arrow is hidden. When the owner is the
                // current user (ids compared ignoring case), the role label reads as the
                // creator-is-you string.
                if (shareUser.roleName.equals(Constants.OWNER, ignoreCase = true)) {
                    if (shareUser.id.equals(Engage.felixId, ignoreCase = true)) {
                        userPermissionLayout.findViewById<TextView>(R.id.userPermission).text = getString(R.string.str_creator_you)
                    }
                    userPermissionLayout.findViewById<TextView>(R.id.arrow).hide()
                } else {
                    // A non-owner row gets a role picker only when it is not the current user's
                    // own row. The current user's row just loses its arrow.
                    if (!shareUser.id.equals(Engage.felixId, ignoreCase = true)) {
                        userPermissionLayout.findViewById<TextView>(R.id.userPermission).setOnClickListener {
                            it as TextView

                            AlertDialog.Builder(parentActivity!!).apply {
                                setTitle(getString(R.string.org_select_permission))
                                // Cancel sits on the positive button with a null listener, so it
                                // only closes the dialog.
                                setPositiveButton(getString(R.string.str_cancel), null)
                                // The preselected item comes from roleName, compared
                                // case-sensitively: "Editor" gives 0, "Viewer (No Download)" gives
                                // 2, and anything else, including "Viewer", gives 1. The item
                                // order must match the index mapping in onPermissionSelected.
                                setSingleChoiceItems(arrayOf<CharSequence>(getString(R.string.str_editor), getString(R.string.str_viewer), getString(R.string.str_viewer_no_download)), when (shareUser.roleName) {
                                    "Editor" -> {
                                        0
                                    }
                                    "Viewer (No Download)" -> {
                                        2
                                    }
                                    else -> {
                                        1
                                    }
                                }) { dialog, which -> onPermissionSelected(it, this@NoteSharePermission, dialog, which) }

                            }.show()
                        }
                    } else {
                        userPermissionLayout.findViewById<TextView>(R.id.arrow).hide()
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.shareUserList).addView(userPermissionLayout)
            }

            //UI to show whether link sharing is allowed or not
            updateShareIcon()
            requireView().findViewById<TextView>(R.id.linkTxt).text = noteModel.mLink
            // The switch takes the model's state before its listener is attached below, so this
            // initial setting does not trigger a link-sharing request.
            requireView().findViewById<SwitchCompat>(R.id.isLinkShare).isChecked = noteModel.isLinkSharingOn
            updateLinkLayoutVisibility(requireView().findViewById<SwitchCompat>(R.id.isLinkShare).isChecked)

            requireView().findViewById<SwitchCompat>(R.id.isLinkShare).setOnCheckedChangeListener(FragmentCheckedChangeListener(this@NoteSharePermission, 1))
            //End whether link sharing is allowed or not

            //Share Type [Read Only, Editor]
            requireView().findViewById<LinearLayout>(R.id.publicPermissionLayout).setOnClickListener {
                AlertDialog.Builder(parentActivity!!).apply {
                    setTitle(getString(R.string.org_select_permission))
                    setPositiveButton(getString(R.string.str_cancel), null)
                    // The preselected item is chosen by comparing the current label with the edit
                    // string: a match gives 0, otherwise 1 (view).
                    setSingleChoiceItems(arrayOf<CharSequence>(getString(R.string.str_edit), getString(R.string.str_view)), if (requireView().findViewById<TextView>(R.id.publicPermission).text == getString(R.string.str_edit)) 0 else 1) { dialog, which ->
                        val tempPermission = requireView().findViewById<TextView>(R.id.publicPermission).text.toString()
                        when (which) {
                            0 -> requireView().findViewById<TextView>(R.id.publicPermission).text = getString(R.string.str_edit)
                            1 -> requireView().findViewById<TextView>(R.id.publicPermission).text = getString(R.string.str_view)
                        }
                        // A request goes out only when the pick changed the label. Item 0 sends
                        // "0" and item 1 sends "1"; re-picking the current value just closes the
                        // dialog.
                        if (tempPermission != requireView().findViewById<TextView>(R.id.publicPermission).text) {
                            RequestUtility.shareNoteSharableType(parentActivity!!, parentActivity!!.noteModel.id, if (which == 0) "0" else "1")
                        }
                        dialog.dismiss()
                    }
                }.show()
            }
            // Sets the initial label from shareableType. The click handler above reads the label
            // only at click time, so setting it after the listener is attached is fine.
            requireView().findViewById<TextView>(R.id.publicPermission).text = KUtility.getUINameOFShareType(noteModel.shareableType, requireContext())
            //End Share Type [Read Only, Editor]

            //Copy Link to share
            requireView().findViewById<AppCompatButton>(R.id.copyLink).setOnClickListener { onCopyLinkClicked(this@NoteSharePermission, it) }
            //End Copy Link to share
        }
    }

    /**
     * The link text and the public-permission picker are shown or hidden together, following the
     * switch state.
     */
    private fun updateLinkLayoutVisibility(isChecked: Boolean) {
        if (isChecked) {
            requireView().findViewById<LinearLayout>(R.id.linkLayout).show()
            requireView().findViewById<LinearLayout>(R.id.sharePublicLayout).show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.linkLayout).hide()
            requireView().findViewById<LinearLayout>(R.id.sharePublicLayout).hide()
        }
    }

    /**
     * Tint and glyph come from noteModel.isLinkSharingOn, not from the switch, so the model has to
     * be updated before this is called.
     */
    private fun updateShareIcon() {
        if (parentActivity!!.noteModel.isLinkSharingOn) {
            requireView().findViewById<TextAwesome>(R.id.shareIcon).background.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.rsvp_attending_border_selected), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<TextAwesome>(R.id.shareIcon).setText(R.string.far_fa_link)
        } else {
            requireView().findViewById<TextAwesome>(R.id.shareIcon).background.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.grey), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<TextAwesome>(R.id.shareIcon).setText(R.string.far_fa_lock_alt)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if the fragment is hosted by anything other than ShareScreen.
        parentActivity = activity as ShareScreen
        return inflater.inflate(R.layout.share_note_permission, container, false)
    }

    companion object {
        const val TAG = "NoteSharePermission"
        var instance: NoteSharePermission? = null

        /**
         * Creates the fragment on first access and afterwards returns the cached one. Because
         * instance is public and mutable, callers can clear or replace it.
         */
        val `object`: NoteSharePermission
            get() {
                if (instance == null) instance = NoteSharePermission()
                return instance!!
            }

        @JvmStatic
        fun onCopyLinkClicked(fragment: NoteSharePermission, view: View) = with(fragment) {
            // The clipboard confirmation is posted to the host's handler, as message what -1
            // carrying the text, only when copytext reports success.
            if (Utility.copytext(parentActivity!!.noteModel.mLink, context)) {
                parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard)))
            }
        }

        /** The link-sharing switch. */
        @JvmStatic
        fun onLinkSharingToggled(fragment: NoteSharePermission, button: CompoundButton, isChecked: Boolean) = with(fragment) {
            // Order matters here: layout visibility first, then the request, then the model
            // update, then the icon. The icon must come after the model update because it reads
            // the model.
            updateLinkLayoutVisibility(isChecked)
            //service call
            RequestUtility.sendNoteLinkSharing(parentActivity!!, isChecked, parentActivity!!.noteModel.id, parentActivity!!.noteModel.isckeditorcollab)

            parentActivity!!.noteModel.isLinkSharingOn = isChecked
            updateShareIcon()
        }

        /** A pick in a user's role dialog: the row's label changes and, when it does, the role request goes out. */
        fun onPermissionSelected(textView: TextView, fragment: NoteSharePermission, dialog: DialogInterface, which: Int) {
            // This snapshot of the label is compared after the pick to decide whether anything
            // changed.
            val tempPermission = textView.text.toString()
            when (which) {
                0 -> textView.text = fragment.getString(R.string.str_editor)
                2 -> textView.text = fragment.getString(R.string.str_viewer_no_download)
                1 -> textView.text = fragment.getString(R.string.str_viewer)
                else -> {}
            }
            // No request is sent when the user re-picks the current role or when the label has no
            // ShareUser tag. The dialog still closes in both cases.
            if (tempPermission != textView.text && textView.tag != null) {
                val sharableUser = textView.tag as ShareUser
                // Maps the dialog index to the role code sent to the server, for example picking
                // "Viewer (No Download)" (which = 2) on an Editor row changes the label and sends
                // role "8" with that user's id. An unexpected index falls back to "2", but the
                // label has not changed in that case, so nothing is sent.
                val role = when (which) {
                    0 -> "2"
                    1 -> "3"
                    2 -> "8"
                    else -> "2"
                }
                RequestUtility.shareNoteUserUpdateRole(fragment.parentActivity!!, fragment.parentActivity!!.noteModel.id, role, sharableUser.id)
            }
            // The dialog is dismissed on every pick, whether or not a request was sent.
            dialog.dismiss()
        }
    }
}
