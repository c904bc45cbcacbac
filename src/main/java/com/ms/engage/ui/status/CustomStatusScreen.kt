/*
 * Hosts the custom status screens in R.id.container: a status list fragment, or a status editor
 * fragment when the intent extra "isEdit" is true. onCreate requests the recent status list and
 * shows the toolbar loader. Replies come back through cacheModified, which posts what=1 messages
 * to mHandler; handleUI then hides the loader and refreshes the list fragment. The back key, the
 * home button and the Done button all end in handleBack. Discarding an edit goes through
 * confirmDialog, whose buttons are handled in onClick.
 */
package com.ms.engage.ui.status

import android.app.Dialog
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class CustomStatusScreen : EngageBaseActivity() {

    /**
     * lateinit, so any use before onCreate assigns it throws; it is handed to toolbar, dialog and
     * utility calls in place of this.
     */
    lateinit var instance: WeakReference<CustomStatusScreen>
    var headerBar: MAToolBar? = null

    var selectedCustomStatus: CustomStatusModel? = null

    /**
     * Stays false unless the intent carries "isEdit"; it picks the fragment, the back behaviour
     * and the header mode.
     */
    var isEditStatus: Boolean = false
    /**
     * Created only when back is pressed in edit mode with an emoji set; the yes and no buttons in
     * onClick dismiss it.
     */
    private var confirmDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this@CustomStatusScreen)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_status_layout)
        headerBar = MAToolBar(instance.get(), findViewById(R.id.customToolBar))

        if (intent != null && intent.extras != null) {
            if (intent!!.extras!!.containsKey("isEdit"))
                isEditStatus = intent!!.extras!!.getBoolean("isEdit", false)

        }

        // The loader shown below is hidden only in handleUI, when a message for request type 580
        // or 582 arrives.
        RequestUtility.getRecentStatusList(instance.get())

        headerBar!!.showProgressLoaderInUI()
        if(isEditStatus){
            setCustomStatusFragment()
        }else {
            // not editing: show the status list if it is not shown yet
            if (supportFragmentManager.findFragmentByTag("CustomStatusListFragment") == null) {
                // A fragment restored by the manager after recreation is found by its tag, so this
                // check avoids stacking a second list.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, CustomStatusListFragment.instance,
                        "CustomStatusListFragment").commit()
                updateHeaderBar(true);
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isEditStatus){
                val customFragment: Fragment? = supportFragmentManager.findFragmentByTag("SetCustomStatusFragment")
                // With an emoji chosen, back shows the discard dialog and returns true, which
                // consumes the key so the activity stays open.
                if(customFragment!=null && (customFragment as SetCustomStatusFragment).isEmojiSet) {
                    confirmDialog = UiUtility.getDialogBox(instance.get(), instance.get(), R.string.discard, R.string.str_cancel_edit_text)
                    confirmDialog!!.show()
                    return true
                }
                else{
                    Utility.hideKeyboard(instance.get())
                    handleBack()
                }
            }
            else{
                // In list mode the fragment's onResume is called by hand before the default back
                // handling below runs.
                val customFragment: Fragment? = supportFragmentManager.findFragmentByTag("CustomStatusListFragment")
                customFragment?.onResume()
            }
        }
        // Reached in every case except the dialog one, so the default back handling still runs
        // after handleBack has called finish.
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBack() {
        // Both flags are set before finish() so that base-class code sees them while the activity
        // closes.
        isOverridePendingTransition = true
        isActivityPerformed = true;
        finish();
    }

    override fun cacheModified(transaction: MTransaction?): MResponse {
        var mobileResponse = super.cacheModified(transaction)
        // A null transaction throws here.
        val requestType = transaction!!.requestType
        if (!mobileResponse.isHandled) {
            if (mobileResponse.isError) {
                ProgressDialogHandler.dismiss(this@CustomStatusScreen, "DIALOG")
                var errorString: String? = mobileResponse.errorString
                val code: String? = mobileResponse.code
                // An error with code "1003" clears the message. handleUI still refreshes the list
                // for 582 but shows no toast.
                if (code != null && code.trim { it <= ' ' }.isNotEmpty() &&
                    mobileResponse.code.equals("1003", ignoreCase = true)
                ) {
                    errorString = null
                }
                // Errors are posted as arg1=request type, arg2=4, obj=error text. For 580,
                // handleUI acts only on arg2=3, so a 580 error just hides the loader.
                if (requestType == 580 || requestType == 582) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, errorString))
                } else {
                    super.cacheModified(transaction)
                }
            } else {
                // A successful 580 is posted with arg2=3 and the transaction's extraInfo as obj.
                // handleUI does not read that obj and reloads the list fragment instead.
                if (requestType == 580) {
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            3,
                            transaction.extraInfo
                        )
                    )
                } else {
                    super.cacheModified(transaction)
                }
            }
        } else {
            super.cacheModified(transaction)
        }
        return mobileResponse
    }

    /**
     * Runs the messages posted by cacheModified; any other what or request type goes to the base
     * class.
     */
    public override fun handleUI(message: Message?) {
        when (message!!.what) {
            1 -> {
                val reqType = message.arg1
                when (reqType) {
                    580 -> {
                        headerBar!!.hideProgressLoaderInUI()
                        when (message.arg2) {
                            3 -> {
                                val customFragment = supportFragmentManager.findFragmentByTag("CustomStatusListFragment") as CustomStatusListFragment?
                                customFragment?.setStatusList()
                            }
                        }
                    }

                    582 -> {
                        headerBar!!.hideProgressLoaderInUI()
                        when (message.arg2) {
                            4 -> {
                                val customFragment = supportFragmentManager.findFragmentByTag("CustomStatusListFragment") as CustomStatusListFragment?
                                customFragment?.setStatusList()
                                if (message.obj != null)
                                    MAToast.makeText(
                                        instance.get(),
                                        message.obj.toString(),
                                        Toast.LENGTH_LONG
                                    )
                            }
                        }
                    }

                    else -> {
                        super.handleUI(message)
                    }
                }
            }

            else -> {
                super.handleUI(message)
            }
        }
    }

    fun isEnableDone(isEnable: Boolean) {
        // The Done text view is cast to Button. If the header has no Done action, nothing changes.
        var txt: TextView? = headerBar!!.getActionBtnTextByTag(R.string.done)
        if (txt != null) {
            val button = txt as Button
            // The colour comes from a selector, so the enabled flag set below drives the shown
            // colour.
            button.setTextColor(
                ContextCompat.getColorStateList(
                    instance.get()!!,
                    R.color.action_button_text_selector
                )
            )
            button.isEnabled = isEnable
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.action_btn -> {
                // The editor saves through onDoneClick before the activity closes. If the fragment
                // is absent, the activity just closes.
                val customFragment = supportFragmentManager.findFragmentByTag(
                    "SetCustomStatusFragment"
                ) as SetCustomStatusFragment?
                customFragment?.onDoneClick()
                handleBack()
            }

            R.id.signout_yes_btn_id -> {
                // The activity finishes first; the dialog is dismissed after, if one exists.
                handleBack()
                if (confirmDialog == null)
                    return
                confirmDialog!!.dismiss()
            }

            R.id.signout_no_btn_id -> {
                if (confirmDialog == null)
                    return
                confirmDialog!!.dismiss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isResult = true
        when (item.itemId) {
            android.R.id.home -> {
                // In edit mode home closes without the discard prompt that the back key gives,
                // even when an emoji is set.
                if(isEditStatus){
                    handleBack();
                    Utility.hideKeyboard(instance.get())
                }
                else {
                    // Mirrors the list-mode back key: the fragment's onResume runs, then the
                    // normal back press.
                    isActivityPerformed = true;
                    val customFragment: Fragment? = supportFragmentManager.findFragmentByTag("CustomStatusListFragment")
                    customFragment?.onResume()
                    onBackPressed();
                }
            }
            else -> isResult = super.onOptionsItemSelected(item)
        }
        return isResult
    }


    fun setCustomStatusFragment() {
        // add the fragment only if it is not already present
        if (supportFragmentManager.findFragmentByTag("SetCustomStatusFragment") == null) {
            // add with addToBackStack keeps any fragment below, and popping the stack shows it
            // again. The tag check stops a second editor being added.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                .add(R.id.container, SetCustomStatusFragment.getInstance(), "SetCustomStatusFragment").addToBackStack(null).commit()
            updateHeaderBar(false);
        }
    }


    fun updateHeaderBar(isList: Boolean) {
        // Action views are cleared first so that switching modes never leaves two Done buttons.
        headerBar!!.removeAllActionViews()
        if(isList)
            headerBar!!.setActivityName(getString(R.string.str_status_txt), instance.get(), true, true)
        else {
            // The title is "edit" when Engage.customStatusModel is non-null, otherwise "new".
            // isEditStatus is passed as the last flag.
            headerBar!!.setActivityName(
                getString(if (Engage.customStatusModel != null)
                    R.string.str_edit_status_txt
                else
                    R.string.str_new_status_txt), instance.get(), true, isEditStatus)

            // This Done button reaches onClick as R.id.action_btn, and isEnableDone finds it by
            // the same R.string.done tag.
            headerBar!!.setLastActionTextBtn(R.string.done, getString(R.string.done), instance.get())

        }
    }
}
