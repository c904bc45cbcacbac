/*
 * Settings screen for a former employee, hosted in the Preferences activity. It reuses
 * short_preferences_fragment, hides the home-screen, company, about, feedback and sign-in-help
 * rows, and reveals the previous-employee section. It fills the profile name and avatar from
 * Engage.myUser or Engage.myFullName, and sends clicks on the about, change-password, feedback and
 * logout rows to onClick. Change password is started for a result, and result code 1020 logs the
 * user out. Sending feedback needs storage permission: without it a request is made, and
 * onRequestPermissionsResult sends the feedback once access is granted.
 */
package com.ms.engage.ui.vault

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.About
import com.ms.engage.ui.ChangePasswordScreen
import com.ms.engage.ui.Preferences
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import java.lang.ref.WeakReference

class FormerEmployeeSettingsFragment : Fragment(), View.OnClickListener {
    private var parentActivity: Preferences? = null
    /**
     * onActivityResult matches this code to recognise the change-password screen's result.
     */
    private val changePasswordRequestCode: Int
    private var rootView: View? = null
    /**
     * Assigned in onCreate; onViewCreated dereferences it with !!, so onCreate must run first.
     */
    private var selfRef: WeakReference<FormerEmployeeSettingsFragment?>? = null

    init {
        changePasswordRequestCode = 1003
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selfRef = WeakReference<FormerEmployeeSettingsFragment?>(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All the hide and show calls below act on rows inside this shared layout.
        rootView = inflater.inflate(R.layout.short_preferences_fragment, container, false)
        //For removing Home screen setting for Former Employee
        rootView!!.findViewById<View>(R.id.changeHomeScreenIcon).setVisibility(View.GONE)
        rootView!!.findViewById<View>(R.id.changeCompanyText).setVisibility(View.GONE)
        rootView!!.findViewById<View>(R.id.about_preference_key).setVisibility(View.GONE)
        rootView!!.findViewById<View>(R.id.send_feedback_preference).setVisibility(View.GONE)
        rootView!!.findViewById<View>(R.id.sign_in_help_preference).setVisibility(View.GONE)
        rootView!!.findViewById<View>(R.id.previousEmpSettingsLayout).setVisibility(View.VISIBLE)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These four rows all forward clicks to onClick.
        rootView!!.findViewById<View>(R.id.aboutlayout).setOnClickListener(selfRef!!.get())
        rootView!!.findViewById<View>(R.id.changePasswordLayout).setOnClickListener(selfRef!!.get())
        rootView!!.findViewById<View>(R.id.sendFeedbackLayout).setOnClickListener(selfRef!!.get())
        rootView!!.findViewById<View>(R.id.logoutLayout).setOnClickListener(selfRef!!.get())

        requireView().findViewById<TextView>(R.id.profile_menu_label).setText(Engage.myFullName)

        val imageView: SimpleDraweeView = requireView().findViewById<SimpleDraweeView>(R.id.profile_menu_icon)

        // Looking up the same id on the image view returns the view itself, so this block
        // configures imageView.
        imageView.findViewById<SimpleDraweeView>(R.id.profile_menu_icon).run{
            visibility = View.VISIBLE
            val uri: Uri
            if (Engage.myUser != null) {
                // A photo shape of 2 rounds the avatar as a circle; any other value keeps the
                // hierarchy's existing rounding.
                if (Utility.getPhotoShape(getParentActivity()) == 2) {
                    val roundingParams = hierarchy.roundingParams
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true)
                        hierarchy.setRoundingParams(roundingParams)
                    }
                }
                hierarchy.setPlaceholderImage(
                    Cache.getDefaultDrawableFromUserName(
                        getParentActivity(),
                        Engage.myUser
                    )
                )
                val myUser = Engage.myUser!!
                // Spaces in the URL become %20, so "a b.jpg" turns into "a%20b.jpg". A default
                // photo or a missing URL gives Uri.EMPTY, which leaves only the placeholder
                // showing.
                uri = if (!myUser.hasDefaultPhoto) {
                    myUser.imageUrl?.let { Uri.parse(it.replace(" ".toRegex(), "%20")) }
                        ?: Uri.EMPTY
                } else Uri.EMPTY
            } else {
                // Without a user object, the placeholder is built from the full name if there is
                // one, and otherwise the dash_profile drawable is used.
                hierarchy.setPlaceholderImage(
                    if (Engage.myFullName != null)
                        Cache.getDefaultDrawableFromMessageSenderName(
                            getParentActivity(),
                            Engage.myFullName
                        )
                    else
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.dash_profile
                        )
                )
                uri = Uri.EMPTY
            }
            setImageURI(uri)
        }

        MAThemeUtil.setTextViewColor(requireView().findViewById(R.id.actionsTitle), ContextCompat.getColor(requireContext(), R.color.home_text_color))
    }

    /**
     * Caches the activity cast on first use. A null result is not cached and is retried on the
     * next call, and a host that is not Preferences throws ClassCastException.
     */
    fun getParentActivity(): Preferences? {
        if (parentActivity == null) parentActivity = getActivity() as Preferences?
        return parentActivity
    }

    override fun onClick(view: View) {
        // Every click sets this flag on the Preferences activity, including clicks on the feedback
        // and logout rows.
        getParentActivity()!!.isActivityPerformed = true
        if (view.id == R.id.aboutlayout) {
            getParentActivity()!!.isActivityPerformed = true
            startActivity(Intent(getParentActivity(), About::class.java))


        } else if (view.id == R.id.changePasswordLayout) {
            getParentActivity()!!.isActivityPerformed = true
            startActivityForResult(
                Intent(getParentActivity(), ChangePasswordScreen::class.java),
                changePasswordRequestCode
            )


        } else if (view.id == R.id.sendFeedbackLayout) {
            // Feedback is sent only when storage permission is already held; otherwise permission
            // is requested and nothing is sent yet.
            if (PermissionUtil.checkStoragePermission(getActivity())) {
                Utility.sendFeedback(
                    getParentActivity(),
                    Utility.getUserEmailID(getParentActivity()),
                    Utility.getServerUrl(getParentActivity()),
                    Utility.getUserRole(getParentActivity()),
                    Utility.getCurrentChannel(getParentActivity())
                )
            } else {
                PermissionUtil.askStorageStatePermission(getParentActivity())
            }
        } else if (view.id == R.id.logoutLayout) {
            UiUtility.showLogOutDialog(getParentActivity())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 1020 result from the change-password screen logs the user out. Any exception is
        // printed and swallowed, so the screen stays open.
        if (requestCode == changePasswordRequestCode) {
            if (resultCode == 1020) {
                try {
                    Utility.logOutPulse(getParentActivity())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first permission is examined, and an empty permissions array is ignored.
        if (requestCode == 1000 && permissions.size > 0) {
            // If a rationale should be shown, nothing happens. If the permission is granted, the
            // feedback is sent. Otherwise a dialog pointing to the settings is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    getParentActivity()!!,
                    permissions[0]
                )
            ) {
            } else if (ContextCompat.checkSelfPermission(
                    getParentActivity()!!,
                    permissions[0]
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Utility.sendFeedback(
                    getParentActivity(),
                    Utility.getUserEmailID(getParentActivity()),
                    Utility.getServerUrl(getParentActivity()),
                    Utility.getUserRole(getParentActivity()),
                    Utility.getCurrentChannel(getParentActivity())
                )
            } else {
                PermissionUtil.showPermissionDialogSetting(getParentActivity(), permissions[0], false)
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        const val TAG: String = "FormerEmployeeSettingsFragment"
    }
}
