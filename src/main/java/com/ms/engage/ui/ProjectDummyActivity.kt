/*
 * Hosts the project join screen for one project, opened from extras carrying projectId and an
 * optional selTag. It loads the project from MATeamsCache, attaches the join fragment and sets a
 * header showing selTag, or finishes at once when the project is not cached. The compose button
 * and the more action open a dialog of share actions built for "Colleagues". A touch listener
 * animates the button and shows that dialog when the finger lifts.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar

import java.util.ArrayList

class ProjectDummyActivity : ProjectBaseActivity(), OnComposeActionTouch {
    lateinit var headerBar: MAToolBar
    var selTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setProjectMenuDrawer(R.layout.project_summy_navigation, true)
        val bundle = intent.extras
        headerBar = MAToolBar(this, findViewById<Toolbar>(R.id.toolBar))

        // projectId is inherited from ProjectBaseActivity. It keeps its previous value when the
        // extra is missing, and the "" default covers a present key with a null value.
        if (bundle != null && bundle.containsKey("projectId")) {
            projectId = bundle.getString("projectId","")
        }

        if (bundle != null && bundle.containsKey("selTag")) {
            selTag = bundle.getString("selTag","")
        }

        val project = MATeamsCache.getProject(projectId)
        if (project != null) {
            attacheProjectJoinFragment(R.id.container, project)
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,R.string.far_fa_cubes,this)
            updateHeaderName(selTag)
        }else {
            // An unknown project closes the activity right away rather than showing an empty
            // container.
            handleBack()
        }
    }

    fun updateHeaderName(name: String) {
        headerBar.setActivityName(name,this,true)
    }

    override fun onClick(v: View?) {
        // The non-null assertion throws if a null view is delivered. Clicks other than the header
        // menu button go to the base class.
        if (v!!.id == R.id.image_action_btn) {
            toggleDrawerLayoutNew()
        } else {
            super.onClick(v)
        }
    }

    override fun onMoreClick() {
        // The true flag here differs from the false used for the compose button, so the more
        // action may receive a different action set.
        val customActionArrayList =
            Utility.getAppsRelatedShareActions(this, "Colleagues", true)
        val dialog = Utility.openComposeDialog(this, ArrayList(listOf(*customActionArrayList)))
        dialog.show()
    }


    /**
     * Sets the inherited isActivityPerformed flag before finishing. The Up button and the
     * missing-project case both use this path.
     */
    fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    override fun updateUniversalComposeOptions() {
        val customActionArrayList =
            Utility.getAppsRelatedShareActions(this, "Colleagues", false)
         // Hides the compose button when no share actions exist, so it never opens an empty
         // dialog. The touch listener is attached only when the button is shown.
         if(ArrayList(listOf(*customActionArrayList)).isEmpty()){
            findViewById<View>(R.id.compose_btn).visibility = View.GONE
        }else{
            findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
            findViewById<View>(R.id.compose_btn).setOnTouchListener(this)
        }
    }

    /**
     * On the compose button, press plays a 1-to-0.5 animation and cancel plays 0.5-to-1. Release
     * runs ViewHelper.startViewAnimation and opens the dialog only if that call returns the
     * compose button id. True is returned for every view, including those handed to super.onTouch,
     * so every event is consumed here.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(
                    UiUtility.getAnimation(
                        1f,
                        0.5f
                    )
                )
                MotionEvent.ACTION_CANCEL -> v.startAnimation(
                    UiUtility.getAnimation(
                        0.5f,
                        1f
                    )
                )
                MotionEvent.ACTION_UP -> {
                    val id = ViewHelper.startViewAnimation(1f, 0.5f, v)
                    if (id == R.id.compose_btn) {
                        val customActionArrayList =
                            Utility.getAppsRelatedShareActions(
                                this,
                                "Colleagues",
                                false
                            )
                        val dialog = Utility.openComposeDialog(
                            this,
                            ArrayList(listOf(*customActionArrayList))
                        )
                        dialog.show()
                    }
                }
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Only alpha changes, so the button keeps its layout space and still receives touches while
     * hidden.
     */
    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
