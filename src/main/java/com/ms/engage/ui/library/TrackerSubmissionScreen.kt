/*
 * Shows one tracker submission: it reads a link id from the launching intent, closes itself when
 * none is given, sets up a toolbar with an overflow button and places MySubmissionDetailFragment
 * in the container. Cache callbacks for request type 648 become handler messages whose arg2 marks
 * the outcome (4 for an error carrying its text, 3 for success). handleUI then toasts any error
 * and tells the fragment to reload its list. The overflow popup either copies the fragment's base
 * URL or opens the activity list for the tracker entry parsed from that URL. The shared
 * Cache.allMySubmission list is emptied when the screen is destroyed.
 */
package com.ms.engage.ui.library

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.Toast
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ViewIds
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.PostCommentListView
import com.ms.engage.ui.library.fragment.MySubmissionDetailFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class TrackerSubmissionScreen : EngageBaseActivity() {
    /**
     * Filled from the "link_id" extra; it stays empty when the extra is missing, and onCreate then
     * finishes the screen.
     */
    var linkID = ""
    private var popupWindow: PopupWindow? = null
    /**
     * Weak self reference passed to the toolbar, popup, toasts and intents; it is assigned first
     * in onCreate so it is ready before any of those calls.
     */
    lateinit var instance: WeakReference<TrackerSubmissionScreen>
    lateinit var headerBar: MAToolBar

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tracker_submission_screen)
        if (intent != null && intent.extras != null && intent.extras!!.containsKey("link_id")) {
            linkID = intent.extras!!.getString("link_id","")
        }
        if (linkID.isEmpty())
        {
            // isActivityPerformed belongs to the base activity; it is set here before finish(),
            // just as the popup listener sets it before startActivity.
            isActivityPerformed = true
            finish()
        }

        // finish() does not end onCreate, so the toolbar and fragment are still set up when the
        // link id is empty.
        headerBar = MAToolBar(instance.get(), findViewById(ViewIds.toolbar))
        headerBar.setActivityName(getString(R.string.str_my_submission), instance.get(), true)
        attachSubmissionDetails()

    }

    fun attachSubmissionDetails()
    {
        // Action views are cleared first so that repeated calls leave only one overflow button.
        headerBar.removeAllActionViews()
        headerBar.setTextAwesomeButtonAction(R.drawable.more_action,R.string.far_fa_ellipsis_v,instance.get())
        // The fragment is tagged "MySubmissionDetailFragment", and handleUI and the popup listener
        // find it again by that exact tag.
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.container, MySubmissionDetailFragment.getInstance(), "MySubmissionDetailFragment").commit()
    }


    /**
     * Method called when a cache modification event occurs.
     *
     * @param transaction The transaction associated with the cache modification.
     * @return The response to the cache modification.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)
        if(!response.isHandled) {
            if (response.isError) {
                if (transaction!=null&&transaction.requestType != null && transaction.requestType == 648) {
                    // arg1 carries the request type, arg2 = 4 marks an error, and obj holds the
                    // error text that handleUI shows.
                    val message = mHandler.obtainMessage(1, transaction.requestType, 4, response.errorString)
                    mHandler.sendMessage(message)
                } else {
                    super.cacheModified(transaction)
                }
            } else {
                if (transaction != null&&transaction.requestType != null && transaction.requestType == 648) {
                    // On success arg2 = 3 and obj is transaction.extraInfo cast to Boolean; the
                    // cast throws if extraInfo is null or not a Boolean.
                    val message = mHandler.obtainMessage(1, transaction.requestType, 3, transaction.extraInfo as Boolean)
                    mHandler.sendMessage(message)
                } else {
                    super.cacheModified(transaction)
                }
            }
        }
        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return response
    }


    override fun handleUI(msg: Message?) {
        if(msg == null) {
            return
        }
        // Handles only messages built in cacheModified for type 648. For example, what=1,
        // arg1=648, arg2=4, obj="Failed" shows a "Failed" toast and then reloads the list, while
        // arg2=3 only reloads it.
        if (msg.what == 1 && msg.arg1 == 648) {
            val fragment = supportFragmentManager.findFragmentByTag("MySubmissionDetailFragment")
            if (msg.arg2==4&&msg.obj!=null){
                MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
            }
            if (fragment is MySubmissionDetailFragment) {
                fragment.setList(true)
            }
        } else {
            super.handleUI(msg)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view; only the toolbar's action button opens the popup.
        if (v!!.id==ViewIds.image_action_btn)
        {
            showMoreOptionPopup()
        }
        else
        {
            super.onClick(v)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and empties the process-wide submission list, so a later
        // visit does not start with old entries.
        Cache.allMySubmission.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun showMoreOptionPopup() {
        // The two options are identified by string resource ids, which the listener later reads
        // back from each row's tag.
        this.popupWindow = UiUtility.showMoreOptionsAsPopup(intArrayOf(R.string.str_view_activity,R.string.str_get_link),
            instance.get(),
            CustomItemClickListener(),
            getString(R.string.share_an_update)
        )
        val parent = findViewById<View>(ViewIds.image_action_btn)
        if (this.popupWindow != null) {
            val popupWindow2 = this.popupWindow
            // Placed at the top end of the window: x is arrow_padding, and y is half the header
            // height plus arrow_padding, each truncated to Int. With a 57px header and 8px
            // padding, y = 28 + 8 = 36.
            popupWindow2?.showAtLocation(
                parent,
                Gravity.TOP or Gravity.END,
                resources.getDimension(R.dimen.arrow_padding).toInt(),
                (this.resources.getDimension(R.dimen.headerbar_height)/2).toInt() + (this.resources.getDimension(R.dimen.arrow_padding)
                    .toInt())
            )
        }
    }

    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(adapter: AdapterView<*>, view: View, position: Int, id: Long) {
            if (adapter.id == ViewIds.more_option_list) {
                val item = view.tag as Int

                val fragment = supportFragmentManager.findFragmentByTag("MySubmissionDetailFragment")
                // Falls back to an empty URL when no detail fragment is attached under its tag.
                val baseURL =if (fragment is MySubmissionDetailFragment)  fragment.baseURL else ""

                when (item) {
                    R.string.str_get_link -> {
                        if (Utility.copytext(baseURL, instance.get())) {
                            MAToast.makeText(instance.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                        }
                    }
                    R.string.str_view_activity -> {
                        val intent = Intent(instance.get(), PostCommentListView::class.java)
                        // The entry id is parsed from the same base URL, and canComment false is
                        // passed to PostCommentListView.
                        intent.putExtra("trackerEntryID", UiUtility.getTrackerEntryIdfromUrl(baseURL))
                        intent.putExtra("canComment", false)
                        isActivityPerformed = true
                        startActivity(intent)
                    }

                }
                // The popup is dismissed after any click in the option list, whichever item was
                // chosen.
                if (popupWindow != null) {
                    popupWindow!!.dismiss()
                }
            }
        }
    }
}
