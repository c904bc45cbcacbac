/*
 * Hosts the org chart screen: onCreate reads a colleague id and a forTop flag from the launching
 * intent, sets up the header toolbar and places one OrgChartFragment in the container. Request
 * results come in through cacheModified, which turns the handled request types into handler
 * messages with what 1, the request type in arg1 and 3 (success) or 4 (error) in arg2. handleUI
 * then routes each message to the fragment found in R.id.container, or to the header bar. A
 * message that arrives while the container holds no fragment is dropped.
 */
package com.ms.engage.ui.orgchart

import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.Toolbar
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class OrgChartActivity : EngageBaseActivity() {
    /**
     * Stays empty when the intent has no "colleague_felix_id" extra.
     */
    var colleagueId = ""
    var forTop = false
    /**
     * Assigned only when the action button is clicked, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var moreOptionsPopup: PopupWindow
    val headerBar: MAToolBar by lazy {
        MAToolBar(this, findViewById<Toolbar>(R.id.toolBar))
    }
    /**
     * Lazily created and handed to helpers in place of a direct reference to this activity.
     */
    val instance: WeakReference<OrgChartActivity> by lazy {
        WeakReference(this)
    }

    override fun onBackPressed() {
        // Sets the inherited flag before finishing, the same as the home action in
        // onOptionsItemSelected.
        isActivityPerformed = true
        finish()
        super.onBackPressed()
    }

    public override fun onClick(v: View?){
       // v!! throws on a null view. Only the action button is handled here, and every other view
       // goes to the base class.
       if(v!!.id == R.id.image_action_btn){
           val options = ArrayList<Int>()
           options.add(R.string.navigate_to_top)
           // The popup offers a single option, navigate_to_top, and its click is handled by a
           // TopNavigateItemClickListener bound to this activity.
           moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(KUtility.toIntArray(options),instance.get(), TopNavigateItemClickListener(this), getString(R.string.str_mark_everything_as_read))
           // The popup is placed at the screen's top-end. The x offset is arrow_padding and the y
           // offset is half the header height plus arrow_padding, so a 56 px header and 8 px
           // padding give 28 + 8 = 36 px. Each part is truncated to an Int separately.
           moreOptionsPopup.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height)/2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
       } else {
           super.onClick(v)
       }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extras are missing, both fields keep their defaults of "" and false.
        if (intent != null && intent.extras != null) {
            colleagueId = intent!!.extras!!.getString("colleague_felix_id", "")
            forTop = intent!!.extras!!.getBoolean("forTop", false)
        }
        setContentView(R.layout.org_chart_activity)
        headerBar.setActivityName(
            getString(R.string.str_org_chart), instance.get(), true,
            true
        )
        // the chart itself: from the top (forTop) or around the colleague
        if (savedInstanceState == null)
            // The guard stops a second fragment being added after recreation. commitNow lets
            // findFragmentById find the fragment at once.
            supportFragmentManager.beginTransaction().replace(R.id.container, OrgChartFragment()).commitNow()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                isActivityPerformed = true
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun cacheModified(mTransaction: MTransaction?): MResponse {
        // mTransaction!! throws on null. The response is read before the base class sees the
        // transaction.
        val response = mTransaction!!.mResponse.response
        val mResponse = super.cacheModified(mTransaction)
        val reqType = mTransaction.requestType
        // If the base class marks the response as handled, nothing more is sent from here.
        if (!mResponse.isHandled) {
            if (!mResponse.isError) {
                // For 690 and 693 the message carries mTransaction.extraInfo in place of the
                // response.
                when (reqType) {
                    15 -> {
                        val message = mHandler.obtainMessage(1, reqType, 3, response)
                        mHandler.sendMessage(message)
                    }
                    690 -> {
                        val message = mHandler.obtainMessage(1, reqType, 3, mTransaction.extraInfo)
                        mHandler.sendMessage(message)
                    }
                    685->{
                        val message = mHandler.obtainMessage(1, reqType, 3, response)
                        mHandler.sendMessage(message)
                    }
                    686->{
                        val message = mHandler.obtainMessage(1, reqType, 3, response)
                        mHandler.sendMessage(message)
                    }
                    692->{
                        val message = mHandler.obtainMessage(1, reqType, 3, response)
                        mHandler.sendMessage(message)
                    }
                    693->{
                        val message = mHandler.obtainMessage(1, reqType, 3, mTransaction.extraInfo)
                        mHandler.sendMessage(message)
                    }
                    else->{}
                }
            } else {
                var errorMessage: String? = mResponse.errorString
                val resCode = mResponse.code
                if (resCode != null) {
                    // Trim surrounding whitespace from the response code
                    var endIndex = resCode.length - 1
                    var startIndex = 0
                    var startFound = false
                    // The loop first moves startIndex past leading characters <= ' ' (control
                    // characters count too), then moves endIndex back over trailing ones. " 1003 "
                    // ends at 1..4, and an all-blank code leaves an empty range.
                    while (startIndex <= endIndex) {
                        val value = if (!startFound) resCode[startIndex] else resCode[endIndex]
                        val startMatch = value <= ' '
                        if (!startFound) {
                            if (!startMatch) {
                                startFound = true
                            } else {
                                startIndex += 1
                            }
                        } else {
                            if (!startMatch) {
                                break
                            }
                            endIndex -= 1
                        }
                    }
                    if (resCode.substring(startIndex, endIndex + 1).isNotEmpty()) {
                        // The comparison uses the untrimmed code, so the message is cleared only
                        // when resCode is exactly "1003", ignoring case.
                        if (resCode.equals("1003", ignoreCase = true)) {
                            errorMessage = null
                        }
                    }
                }
                // 15 and 685 carry the error message, which may be null. 690 carries false, which
                // handleUI passes to updateList. Every other type goes back to the base class.
                if (reqType == 15 || reqType == 685) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 4,errorMessage))
                } else if (reqType == 690) {
                    val message = mHandler.obtainMessage(1, reqType, 4,false)
                    mHandler.sendMessage(message)
                } else {
                    super.cacheModified(mTransaction)
                }

            }

        }
        return mResponse
    }

    override fun handleUI(msg: Message?) {
        // msg!! throws on null. Only what 1 is handled here.
        if (msg!!.what == 1) {
            when (msg.arg1) {
                685 -> {
                    // The cast assumes the container holds an OrgChartFragment, and throws
                    // ClassCastException if it does not. arg2 is not checked, so both the success
                    // and the error messages for 685 call setDataList(true).
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment != null) {
                        val orgChartFragment = fragment as OrgChartFragment
                        orgChartFragment.setDataList(true)
                    }
                    return
                }
                686 -> {
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment != null) {
                        val orgChartFragment = fragment as OrgChartFragment
                        orgChartFragment.setOrgTop()
                    }
                    return
                }
                690 -> {
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment != null) {
                        val orgChartFragment = fragment as OrgChartFragment
                        // obj must be a Boolean: false on the error path and extraInfo on success.
                        orgChartFragment.updateList(msg.obj as Boolean)
                    }
                    return
                }
                692->{
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment != null) {
                        val orgChartFragment = fragment as OrgChartFragment
                        orgChartFragment.updateSiblingReportee()
                    }
                    return
                }
                693->{
                    val fragment = supportFragmentManager.findFragmentById(R.id.container)
                    if (fragment != null) {
                        val orgChartFragment = fragment as OrgChartFragment
                        // Only the success path sends 693, so obj is extraInfo and must be a
                        // Boolean.
                        orgChartFragment.updateSiblingFooter(msg.obj as Boolean)
                    }
                    return
                }
                15->{
                    // Request 15 only hides the header loader, whether it succeeded or failed.
                    headerBar.hideProgressLoaderInUI()
                    return
                }
            }
        }
        // Any other what or arg1 is left to the base class.
        super.handleUI(msg)
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
