/*
 * Lets the user choose who receives an award for one team: everyone in it, or specific members
 * picked in AddCoworkerScreen. onCreate reads projectId and an optional colleague_id_list from the
 * intent and fills the two card texts. It may open the picker at once when ids were passed in.
 * Opening the picker needs the team's members in the cache; if they are not there, selectMembers
 * sends request 112, cacheModified turns the reply into a handler message, and handleUI calls
 * selectMembers again. Each exit from the picker flow or the back and up buttons sets a result
 * intent with allMember, specificMember and projectId extras before the screen finishes.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AwardSelectionMemberScreen : EngageBaseActivity() {
    /**
     * Toolbar wrapper whose title and back arrow are set in onCreate.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Weak reference to this screen, set first in onCreate; dialogs, toasts, the toolbar and the
     * member request all reach the activity through it.
     */
    lateinit var instance: WeakReference<AwardSelectionMemberScreen>
    /**
     * Assigned only when projectId is non-empty, so later code checks isInitialized before reading
     * it.
     */
    lateinit var project: Project
    /**
     * Team id from the intent; it stays empty when the extra is missing, and it is copied into
     * every result intent.
     */
    var projectId: String = ""
    /**
     * Handles messages posted by cacheModified: what 1 with arg1 112 is the team members reply,
     * where arg2 4 carries an error string in obj and any other arg2 counts as success. Both paths
     * dismiss the progress dialog shown by selectMembers.
     */
    public override fun handleUI(message: Message) {
        if (message.what == 1) {
            if (message.arg1 == 112) {
                if (message.arg2 == 4) {
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "0")
                    MAToast.makeText(instance.get() as Context?, message.obj as String, Toast.LENGTH_LONG)
                } else {
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "0")
                    // The members should now be cached, so passing false lets selectMembers open
                    // the picker instead of requesting again.
                    selectMembers(false)
                }
            }
        } else super.handleUI(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_award_team_member_selection)


        headerBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(getString(R.string.str_sel_awardes), (instance.get() as AppCompatActivity?), true)

        if (intent != null) {
            if (null != intent.extras) {
                // A missing extra yields "", which takes the handleBack branch and closes the
                // screen without setting a result.
                projectId = intent.extras!!.getString("projectId", "")
                if (projectId.isNotEmpty()) {
                    // Assumes the team is already in MATeamsCache; the non-null assertion throws
                    // otherwise.
                    project = MATeamsCache.getProject(projectId)!!
                    var memberList: ArrayList<String> = ArrayList()
                    if (intent.extras!!.containsKey("colleague_id_list")) {
                        if (null != intent.extras!!.getStringArrayList("colleague_id_list")) {
                            memberList = intent.extras!!.getStringArrayList("colleague_id_list")!!
                        }
                    }
                    // When the caller passed previously chosen ids, the picker opens right away
                    // instead of waiting for a card tap.
                    if (memberList.isNotEmpty()) selectMembers(false)
                } else
                    handleBack()
            }
        }

        // Skipped when projectId was empty, because project was never assigned and reading it
        // would throw.
        if (this::project.isInitialized) {
            // The flag swaps which card shows the "specific members" text, matching the swapped
            // actions in the companion functions; only this variant shows the descriptions, while
            // the other hides them and pads the names instead.
            if (resources.getBoolean(R.bool.isYMCAApp)) {
                (findViewById<View>(R.id.name) as TextView).text = String.format(getString(R.string.specific_team_members_of), project.name)
                (findViewById<View>(R.id.name1) as TextView).text = String.format(getString(R.string.all_team_member_of), project.name)
                (findViewById<View>(R.id.description) as TextView).text = getString(R.string.all_member_award_selected_dsc)
                (findViewById<View>(R.id.description1) as TextView).text = getString(R.string.specific_award_selected_dsc)
            } else {
                (findViewById<View>(R.id.name) as TextView).text = String.format(getString(R.string.all_team_member_of), project.name)
                (findViewById<View>(R.id.name1) as TextView).text = String.format(getString(R.string.specific_team_members_of), project.name)
                (findViewById<View>(R.id.description) as TextView).visibility = View.GONE
                (findViewById<View>(R.id.description1) as TextView).visibility = View.GONE
                (findViewById<View>(R.id.name) as TextView).setPadding(5, 10, 5, 10)
                (findViewById<View>(R.id.name1) as TextView).setPadding(5, 10, 5, 10)

            }

        }
        (findViewById<View>(R.id.all_members) as CardView).setOnClickListener(MultiActionTabClickListener(this, 0))
        (findViewById<View>(R.id.specific_members) as CardView).setOnClickListener(MultiActionClickListener4(this, 0))
    }

    // Opens the member picker when the team members are cached, otherwise requests them first.
    private fun selectMembers(isFromHandleUI: Boolean) {
        // Looked up again rather than read from the field, so a team missing from the cache simply
        // makes this call do nothing.
        val project = MATeamsCache.getProject(projectId)
        if (null != project) {
            val projectMemeberList = Cache.getProjectMembers(project)
            // A true flag forces a fresh request even when members are cached, and an absent or
            // empty member list forces one too. Example: a card tap passes true, the request goes
            // out, and the reply comes back through handleUI with false, which opens the picker
            // once members are cached.
            if (isFromHandleUI || projectMemeberList == null || projectMemeberList.size == 0) {
                ProgressDialogHandler.show(instance.get() as FragmentActivity?, getString(R.string.processing_str), true, false, "0")
                // Request type 112 is the value cacheModified and handleUI match on; this screen
                // is passed as the listener that receives the reply.
                RequestUtility.sendTeamMembersRequest(instance.get() as ICacheModifiedListener?, "500","0", project, 112, null)
            } else {
                val intent = Intent(applicationContext, AddCoworkerScreen::class.java)
                var memberList: ArrayList<String> = ArrayList()
                // The ids the caller passed in, or an empty list, are handed on to the picker.
                if (getIntent().extras!!.containsKey("colleague_id_list")) {
                    if (null != getIntent().extras!!.getStringArrayList("colleague_id_list")) {
                        memberList = getIntent().extras!!.getStringArrayList("colleague_id_list")!!
                    }
                }
                Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: $memberList")
                intent.putExtra("action", 1)
                intent.putStringArrayListExtra("colleague_id_list", memberList)
                intent.putExtra("list_type", 1)
                intent.putExtra("projectId", projectId)
                intent.putExtra("fromAward", true)
                intent.putExtra("isFooter", true)
                intent.putExtra("canServerSearch", true)
                isActivityPerformed = true
                // The picker's result comes back to onActivityResult under GET_TEAM_MEMBER.
                startActivityForResult(intent, GET_TEAM_MEMBER)
            }
        }
    }

    /**
     * Result for "all members": allMember true and an empty id list, then the screen closes.
     */
    private fun finishWithAllMembers() {
        val intent = Intent()
        intent.putExtra("allMember", true)
        intent.putExtra("specificMember", false)
        intent.putExtra("projectId", projectId)
        intent.putStringArrayListExtra("colleague_id_list", ArrayList())
        setResult(Activity.RESULT_OK, intent)
        handleBack()
    }

    /**
     * Result for leaving without choosing: both flags false, the incoming colleague_id_list echoed
     * back and an empty data list. It does not finish the screen; callers follow it with
     * handleBack. It needs non-null intent extras.
     */
    private fun finishWithoutSelection() {
        val intent = Intent()
        intent.putExtra("allMember", false)
        intent.putExtra("specificMember", false)
        intent.putExtra("projectId", projectId)
        var memberList: ArrayList<String> = ArrayList()
        if (this.intent.extras!!.containsKey("colleague_id_list")) {
            if (null != this.intent.extras!!.getStringArrayList("colleague_id_list")) {
                memberList = this.intent.extras!!.getStringArrayList("colleague_id_list")!!
            }
        }
        intent.putStringArrayListExtra("colleague_id_list", memberList)
        intent.putStringArrayListExtra("data", ArrayList())
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Every closing path in this screen goes through here.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        // Cleared before anything else, so the flag is reset even when super handles the
        // transaction.
        Cache.requestInProgress = false
        var response = super.cacheModified(transaction)
        val requestType = transaction.requestType

        // Only transactions that super left unhandled are posted to mHandler, so the UI work
        // happens in handleUI rather than in this callback.
        if (!response.isHandled) {
            if (response.isError) {
                if (requestType == 112) {
                    val serverError = mHandler.obtainMessage(1, requestType, 4, response.errorString)
                    mHandler.sendMessage(serverError)
                }

            } else {
                if (requestType == 112) {
                    // arg2 3 marks success; handleUI only tests for 4, so any other value leads to
                    // selectMembers.
                    val serverError = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(serverError)
                }
            }
        }
        return response
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GET_TEAM_MEMBER) {
            val intent = Intent()
            var memberList: ArrayList<String> = ArrayList()

            // A missing data intent, missing extras or a missing "data" list all fall back to an
            // empty list.
            if (null != data && null != data.extras && null != data.extras!!.getStringArrayList("data")) {
                memberList = data.extras!!.getStringArrayList("data")!!
            }
            intent.putExtra("allMember", false)
            intent.putExtra("specificMember", true)
            intent.putExtra("projectId", projectId)
            intent.putStringArrayListExtra("data", memberList)
            // The result is set whatever resultCode is, but the screen closes only on RESULT_OK.
            // Example: if the picker is cancelled, this screen stays open, and leaving through
            // back then replaces this result via finishWithoutSelection.
            setResult(Activity.RESULT_OK, intent)
            if (Activity.RESULT_OK == resultCode) {
                handleBack()
            }

        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back key sets the no-selection result, closes the screen and consumes the event; other keys
     * return false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithoutSelection()
            handleBack()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves the same as the back key.
        if (item.itemId == android.R.id.home) {
            finishWithoutSelection()
            handleBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Request code for the member picker, matched in onActivityResult.
         */
        const val GET_TEAM_MEMBER = 1212

        /**
         * The all_members card. When isYMCAApp is set, the two cards swap meaning: all_members
         * shows the "specific members" text and opens the picker, and specific_members selects
         * everyone. The card texts follow the same swap.
         */
        fun onMemberAward(screen: AwardSelectionMemberScreen, view: View?) {
            if (screen.resources.getBoolean(R.bool.isYMCAApp)) screen.selectMembers(true) else screen.finishWithAllMembers()
        }

        /** The specific_members card. */
        fun onMemberSelect(screen: AwardSelectionMemberScreen, view: View?) {
            if (screen.resources.getBoolean(R.bool.isYMCAApp)) screen.finishWithAllMembers() else screen.selectMembers(true)
        }
    }
}
