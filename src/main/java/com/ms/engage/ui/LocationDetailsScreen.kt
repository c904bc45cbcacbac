/*
 * Shows the details of one office location, named by the "locationID" intent extra, using the
 * entry in Cache.officeLocationMaster and asking the server for it when that entry is missing or
 * has no details. onCreate fixes withSection, and that one flag chooses both the request sent by
 * sendRequest and the binder that draws the result: bindDetailsWithSection or bindDetails. Server
 * replies come back through cacheModified, which posts a what=1 message to mHandler; handleUI then
 * either rebinds from the cache or shows a toast and closes the screen. Each binder rebuilds the
 * "additional" layout, drawing one kind of row for each detail type. The activity is the click
 * listener for those rows and for the toolbar's more-options popup, and it overrides startActivity
 * so that links opened from inside the app are handled by LinkifyWithMangoApps.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.reactactivity.RoosterReactActivity
import com.ms.engage.ui.people.ColleaguesListView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

class LocationDetailsScreen : EngageBaseActivity(), OnRefreshListener {

    /**
     * Created in init only when the intent has extras. Both binders dereference it with !!, so
     * they must not run before init has built it.
     */
    private var toolbar: MAToolBar? = null

    /**
     * Holds the popup shown from the more-action button, so MoreOptionsClickListener can dismiss
     * it after an item is chosen.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Passed everywhere a context or listener is needed: LayoutInflater, intents, the toolbar,
     * requests and click listeners.
     */
    var instance: WeakReference<LocationDetailsScreen> = WeakReference(this);

    /**
     * Set once in onCreate from Utility.isServerVersion13_1. sendRequest and every bind call
     * branch on it, so the request sent and the model list read always belong to the same mode.
     */
    private var withSection: Boolean = false

    /**
     * Stays "" until init reads it from the extras. It is the key for every cache lookup, the id
     * sent with each request, and the only filter handed to the colleagues list.
     */
    private var locationId: String = ""

    private var locationName: String = ""

    /**
     * The 15 here is replaced in init by 15dp converted to pixels. It is used only as the left
     * padding of user rows.
     */
    private var itemPadding: Int = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_details_screen)
        // Must be set before init, because init may at once send a request or bind a cached model,
        // and both branch on this flag.
        withSection = Utility.isServerVersion13_1(getBaseContext())
        init()
    }

    fun init() {
        // Converts 15dp to pixels for the current screen; on a density of 2.0 this gives 30.
        itemPadding = UiUtility.dpToPx(instance.get(), 15.0f)
        UiUtility.setSwipeRefreshLayoutColor(findViewById<View>(R.id.mRefresh) as SwipeRefreshLayout, instance.get())
        // The activity is the listener for this view, for every user row and for every location
        // link; onClick tells them apart by view id.
        findViewById<View>(R.id.pplAtLocation)!!.setOnClickListener(instance.get())
        (findViewById<View>(R.id.mRefresh) as SwipeRefreshLayout).setOnRefreshListener(instance.get())

        val intent = intent
        // With no extras at all, nothing is bound and toolbar stays null.
        if (intent.extras != null) {
            locationName = getString(R.string.str_locations)
            toolbar = MAToolBar(instance.get(), findViewById<View>(R.id.toolbar) as Toolbar?)
            // Replaces the placeholder title with the name passed by the caller; it serves as the
            // toolbar title until the details bind.
            locationName = intent.extras!!.getString("name", null)
            // A missing "locationID" extra closes the screen at once through handleBack.
            if (intent.extras!!.containsKey("locationID")) {
                locationId = intent.extras!!.getString("locationID", null)
                val model = Cache.officeLocationMaster[locationId]
                // With no usable cache entry, the progress bar replaces the detail layout and the
                // extra's name serves as the title; handleUI later reverses the visibility and
                // binds the model.
                if (model == null || model.detailsList.isEmpty()) {
                    findViewById<View>(R.id.progressBar)!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.detail_layout)!!.visibility = View.GONE
                    sendRequest()
                    toolbar!!.setActivityName(locationName, instance.get(), true)
                } else {
                    // Cached data is drawn at once, without waiting for the network.
                    if (withSection) bindDetailsWithSection(model) else bindDetails(model)
                    // A cached model flagged for refresh is still shown, but a request also runs
                    // with the swipe spinner on. The flag is cleared so the next open uses the
                    // cache alone until something sets it again.
                    if (model.isForceRefresh) {
                        (findViewById<View>(R.id.mRefresh) as SwipeRefreshLayout).isRefreshing = true
                        sendRequest()
                        model.setForceRefresh(false)
                    }
                }
            } else {
                handleBack()
            }
        }
    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id; any id not matched below goes to the base class.
        val id = v?.id
        if (id == R.id.userItem) {
            // User rows get a tag only when their id is not "-1", so clicks on untagged rows do
            // nothing.
            if (v!!.tag != null) {
                val userId = v.tag as String
                // The signed-in user's own id opens SelfProfileView; any other id opens
                // ColleagueProfileView. The result is assigned to the activity's intent property.
                intent = if (userId == Engage.felixId) {
                    Intent(instance.get(), SelfProfileView::class.java)
                } else {
                    Intent(instance.get(), ColleagueProfileView::class.java)
                }
                intent.putExtra("felixId", userId)
                intent.putExtra("following", "")
                intent.putExtra("FROM_LINK", true)
                intent.putExtra("currentTabNumber", 1)
                // The extras and the new-task flag are the same for both profile screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                isActivityPerformed = true
                startActivity(intent)
            }
        } else if (id == R.id.pplAtLocation) {
            showColleagues()
        } else if (id == R.id.value) {
            // Only OLT link views reach here: their plain tag holds the model's id and the tag
            // keyed by R.id.sendIm holds the field label, which is sent as both "name" and
            // "dimension_name".
            if (v!!.tag != null) {
                val locationTag = Intent(instance.get(), AssociateLocationView::class.java)
                val locationIdTag = v!!.tag.toString()
                val locationNameTag = v!!.getTag(R.id.sendIm).toString()
                locationTag.putExtra("locationID", locationIdTag)
                locationTag.putExtra("name", locationNameTag)
                locationTag.putExtra("dimension_name", locationNameTag)
                isActivityPerformed = true
                startActivity(locationTag)
            }
        } else if (id == R.id.image_action_btn) {
            if (v!!.tag != null) {
                val tag = v!!.tag as Int
                // Only the more-action button tag opens the popup.
                if (tag == R.drawable.more_action) {
                    // Options depend on the cached model. Holidays appear only when
                    // holidaysAvailable is set, people-at-location always appears, and the
                    // location group appears only when its link is non-empty. With no cached model
                    // the list is empty.
                    val optionArr = ArrayList<Int>()
                    val model = Cache.officeLocationMaster[locationId]
                    if (model != null) {
                        if (model.holidaysAvailable) optionArr.add(R.string.str_view_holidays)
                        optionArr.add(R.string.str_view_ppl_at_location)
                        if (model.locationGroup.isNotEmpty()) optionArr.add(R.string.str_go_to_location_grp)
                    }
                    popupWindow = UiUtility.showMoreOptionsAsPopup(optionArr.toIntArray(), instance.get(), MoreOptionsClickListener(), getString(R.string.team_chat_desc), false)
                    // Anchored to the top end of the window, inset by arrow_padding horizontally
                    // and by half the header height plus arrow_padding vertically, so the popup
                    // sits just under the header bar.
                    popupWindow!!.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(),
                            (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
                }
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * Opens the colleagues list filtered to this single location id.
     */
    private fun showColleagues() {
        val intent = Intent(instance.get(), ColleaguesListView::class.java)
        val selectedIds = arrayListOf(locationId)
        // Adds a lite entry built from the current id and name only when none exists, so an
        // existing lite entry is never overwritten.
        if (Cache.officeLocationMasterLite[locationId] == null) {
            Cache.officeLocationMasterLite.put(locationId, OfficeLocationModelLite(locationId, locationName))
        }
        intent.putExtra("toHeaderEveryone", true)
        intent.putExtra("locationList", selectedIds)
        isActivityPerformed = true
        startActivity(intent)
    }

    private fun loadImage(view: SimpleDraweeView, url: String) {
        // An empty URL leaves the view untouched, keeping any image it already shows.
        if (url.isNotEmpty()) {
            // Both intermediate and final images resize the view, so a progressive image gets the
            // right aspect ratio before it finishes loading.
            val controllerListener: BaseControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    updateViewSize(view, imageInfo)
                }
                override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                    super.onIntermediateImageSet(id, imageInfo)
                    updateViewSize(view, imageInfo)
                }
            }
            val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(url))
                    .setOldController(view.controller)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener)
                    .build()
            view.controller = controller
        }
    }

    /**
     * Handles taps in the popup built in onClick. Each row's tag is the string resource id that
     * was put into optionArr, and that id selects the action.
     */
    private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                val selectedAction = view.tag as Int
                if (selectedAction == R.string.str_view_holidays) {
                    val intent = Intent(instance.get(), RoosterReactActivity::class.java)
                    // The holiday calendar is opened through the React-based activity, with this
                    // location's id.
                    intent.putExtra("screenType", "locationcalendar")
                    intent.putExtra("location_id", locationId)
                    startActivity(intent)
                } else if (selectedAction == R.string.str_view_ppl_at_location) {
                    showColleagues()
                } else if (selectedAction == R.string.str_go_to_location_grp) {
                    // The location group link is trimmed and wrapped in an ACTION_VIEW intent for
                    // LinkifyWithMangoApps; nothing happens if the cache entry has gone.
                    val details = Cache.officeLocationMaster[locationId]
                    if (details != null) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(details.locationGroup.trim()))
                        val linkifyWithMangoApps = LinkifyWithMangoApps(instance.get(), intent)
                        linkifyWithMangoApps.handleLinkifyText()
                    }
                }
                // Dismisses the popup after any of the three actions. The listener is only
                // attached to a popup that has been stored, so popupWindow is set here.
                popupWindow!!.dismiss()
            }
        }
    }

    /**
     * Draws the flat detail list in server order. Each entry is tested by type "image", then key
     * "name", then type "UT", then type "OLT", and anything else falls through to a text row; the
     * first match wins, so an image entry keyed "name" still loads the image.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun bindDetails(model: OfficeLocationModel?) {
        // Clearing the rows and the toolbar actions first means a rebind after a refresh replaces
        // the content instead of adding a second copy.
        findViewById<LinearLayout>(R.id.additional).removeAllViews()
        toolbar!!.removeAllActionViews()
        // The more-action button is added again after the clear; its tag is the drawable id that
        // onClick checks.
        toolbar!!.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, instance.get())
        if (model != null) {
            val detailsList = model.detailsList
            if (detailsList != null) {
                for (detailModel in detailsList) {
                    if (detailModel.type.equals("image", ignoreCase = true)) {
                        val locationImgView = findViewById<SimpleDraweeView>(R.id.locationImg)
                        // Every image entry targets the same header view, so a later image entry
                        // replaces an earlier one.
                        loadImage(locationImgView, detailModel.value.toString())
                        findViewById<SimpleDraweeView>(R.id.locationImg).visibility = View.VISIBLE
                    } else if (detailModel.key.equals("name", ignoreCase = true)) {
                        toolbar?.setActivityName(detailModel.value.toString(), instance.get() as AppCompatActivity, true)
                    } else if (detailModel.type.equals("UT", ignoreCase = true)) {
                        val dataList = detailModel.value
                        // A UT entry is drawn only when it is an array holding a non-empty
                        // ArrayList. Its label becomes a header with the value text hidden, and
                        // each element, a map with "id", "name" and "thumbnail", becomes one user
                        // row.
                        if (detailModel.isArray && dataList is ArrayList<*> && (dataList as ArrayList<*>).isNotEmpty()) {
                            val additionalOption = LayoutInflater.from(instance.get()).inflate(R.layout.location_addtional_item_details, null)
                            additionalOption.findViewById<TextView>(R.id.label).text = ("${detailModel.label}:")
                            additionalOption.findViewById<TextView>(R.id.value).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.additional).addView(additionalOption)
                            if (detailModel.value is ArrayList<*>) {
                                for (info in (dataList as ArrayList<HashMap<String, Any>>)) {
                                    val userItem = LayoutInflater.from(instance.get()).inflate(R.layout.location_user_item, null)
                                    // An id of "-1" gets a plain black name and no tag, so onClick
                                    // ignores taps on it. Any other id is underlined and stored as
                                    // the tag that opens the profile.
                                    if (info["id"].toString() != "-1") {
                                        userItem.findViewById<TextView>(R.id.userName).text = KUtility.fromHtml("<u>" + info["name"] + "</u>")
                                        userItem.tag = info["id"].toString()
                                    } else {
                                        userItem.findViewById<TextView>(R.id.userName).text = info["name"].toString()
                                        userItem.findViewById<TextView>(R.id.userName).setTextColor(ContextCompat.getColor(this, R.color.black))
                                    }
                                    val thumbnail = info["thumbnail"]
                                    // A missing or default thumbnail clears the image URI and uses
                                    // a placeholder drawable built from the user's name.
                                    if (thumbnail != null && !Utility.isDefaultPhoto(thumbnail.toString())) {
                                        userItem.findViewById<SimpleDraweeView>(R.id.userImg).setImageURI(thumbnail.toString())
                                    } else {
                                        userItem.findViewById<SimpleDraweeView>(R.id.userImg).setImageURI("")
                                        userItem.findViewById<SimpleDraweeView>(R.id.userImg).hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(this, info["name"].toString()))
                                    }
                                    userItem.setOnClickListener(instance.get())
                                    // Indents user rows by itemPadding so they sit under their
                                    // label header.
                                    userItem.setPadding(itemPadding, 0, 0, 0)
                                    findViewById<LinearLayout>(R.id.additional).addView(userItem)
                                }
                            }
                        }
                    } else if (detailModel.type.equals("OLT", ignoreCase = true)) {
                        val teamLocation = detailModel.value.toString()
                        // An OLT entry with an empty value adds no row.
                        if (teamLocation.isNotEmpty()) {
                            val additionalOption = LayoutInflater.from(instance.get()).inflate(R.layout.location_addtional_item_details, null)
                            additionalOption.findViewById<TextView>(R.id.label).text = ("${detailModel.label}:")
                            additionalOption.findViewById<TextView>(R.id.value).text = KUtility.fromHtml("<u>$teamLocation</u>")
                            additionalOption.findViewById<TextView>(R.id.value).setTextColor(ContextCompat.getColor(this, R.color.theme_color))
                            // The location's own id goes in the plain tag, which onClick reads as
                            // the "locationID" to open; the keyed tags keep the link text and the
                            // label.
                            additionalOption.findViewById<TextView>(R.id.value).tag = model.id
                            additionalOption.findViewById<TextView>(R.id.value).setTag(R.id.value, teamLocation)
                            additionalOption.findViewById<TextView>(R.id.value).setTag(R.id.sendIm, detailModel.label)
                            additionalOption.findViewById<TextView>(R.id.value).setOnClickListener(instance.get())
                            findViewById<LinearLayout>(R.id.additional).addView(additionalOption)
                        }
                    } else {
                        // A plain field is shown only when it is not an array, its text is not
                        // empty, and its visibility is either "both" or "detail"; other visibility
                        // values stay off this screen.
                        if (!detailModel.isArray && !detailModel.value.toString().isEmpty()) {
                            if (detailModel.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_BOTH, ignoreCase = true) || detailModel.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_DETAIL, ignoreCase = true)) {
                                val additionalOption = LayoutInflater.from(instance.get()).inflate(R.layout.location_addtional_item_details, null)
                                additionalOption.findViewById<TextView>(R.id.label).text = ("${detailModel.label}:")
                                // LinkMovementMethod makes the links created by
                                // Utility.linkifyHtml tappable; these taps come back through the
                                // overridden startActivity.
                                additionalOption.findViewById<TextView>(R.id.value).movementMethod = LinkMovementMethod.getInstance()
                                additionalOption.findViewById<TextView>(R.id.value).linksClickable = true
                                additionalOption.findViewById<TextView>(R.id.value).text = Utility.linkifyHtml(detailModel.value.toString(), 15)
                                findViewById<LinearLayout>(R.id.additional).addView(additionalOption)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the same field types as bindDetails, using the same rules, but walks
     * detailsListWithSection. Each section adds a heading view and then its subFileds in order.
     * model must be non-null, because the !! below throws otherwise.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun bindDetailsWithSection(model: OfficeLocationModel?) {
        findViewById<LinearLayout>(R.id.additional).removeAllViews()
        toolbar!!.removeAllActionViews()
        toolbar!!.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, instance.get())
        val detailsListSectionList = model!!.detailsListWithSection
        for (i in detailsListSectionList) {
            val sectionItem = LayoutInflater.from(instance.get()).inflate(R.layout.location_section_view, null)
            sectionItem.findViewById<TextView>(R.id.label).text = (i.label)
            findViewById<LinearLayout>(R.id.additional).addView(sectionItem)
            for (t in i.subFileds) {
                // Image and name fields in any section still target the shared header image and
                // the toolbar title, not the section.
                if (t.type.equals("image", ignoreCase = true)) {
                    val locationImgView = findViewById<SimpleDraweeView>(R.id.locationImg)
                    loadImage(locationImgView, t.value.toString())
                    findViewById<SimpleDraweeView>(R.id.locationImg).visibility = View.VISIBLE
                } else if (t.key.equals("name", ignoreCase = true)) {
                    toolbar?.setActivityName(t.value.toString(), instance.get() as AppCompatActivity, true)
                } else if (t.type.equals("UT", ignoreCase = true)) {
                    val dataList = t.value
                    if (t.isArray && dataList is ArrayList<*> && (dataList as ArrayList<*>).isNotEmpty()) {
                        val additionalOption = LayoutInflater.from(instance.get()).inflate(R.layout.location_addtional_item_details, null)
                        additionalOption.findViewById<TextView>(R.id.label).text = ("${t.label}:")
                        additionalOption.findViewById<TextView>(R.id.value).visibility = View.GONE
                        // In sectioned mode every label row gets a cardWhite background and a
                        // visible divider, unlike the flat layout.
                        additionalOption.findViewById<TextView>(R.id.label).setBackgroundColor(resources.getColor(R.color.cardWhite))
                        additionalOption.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.additional).addView(additionalOption)
                        if (t.value is ArrayList<*>) {
                            for (info in (dataList as ArrayList<HashMap<String, Any>>)) {
                                val userItem = LayoutInflater.from(instance.get()).inflate(R.layout.location_user_item, null)
                                // Same rule as the flat list: an id of "-1" gives an untagged row
                                // with a plain name that does not react to taps.
                                if (info["id"].toString() != "-1") {
                                    userItem.findViewById<TextView>(R.id.userName).text = KUtility.fromHtml("<u>" + info["name"] + "</u>")
                                    userItem.tag = info["id"].toString()
                                } else {
                                    userItem.findViewById<TextView>(R.id.userName).text = info["name"].toString()
                                    userItem.findViewById<TextView>(R.id.userName).setTextColor(ContextCompat.getColor(this, R.color.black))
                                }
                                val thumbnail = info["thumbnail"]
                                if (thumbnail != null && !Utility.isDefaultPhoto(thumbnail.toString())) {
                                    userItem.findViewById<SimpleDraweeView>(R.id.userImg).setImageURI(thumbnail.toString())
                                } else {
                                    userItem.findViewById<SimpleDraweeView>(R.id.userImg).setImageURI("")
                                    userItem.findViewById<SimpleDraweeView>(R.id.userImg).hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(this, info["name"].toString()))
                                }
                                userItem.setOnClickListener(instance.get())
                                userItem.setPadding(itemPadding, 0, 0, 0)
                                findViewById<LinearLayout>(R.id.additional).addView(userItem)
                            }
                        }
                    }
                } else if (t.type.equals("OLT", ignoreCase = true)) {
                    val teamLocation = t.value.toString()
                    if (teamLocation.isNotEmpty()) {
                        val additionalOption = LayoutInflater.from(instance.get()).inflate(R.layout.location_addtional_item_details, null)
                        additionalOption.findViewById<TextView>(R.id.label).text = ("${t.label}:")
                        additionalOption.findViewById<TextView>(R.id.label).setBackgroundColor(resources.getColor(R.color.cardWhite))
                        additionalOption.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                        additionalOption.findViewById<TextView>(R.id.value).text = KUtility.fromHtml("<u>$teamLocation</u>")
                        additionalOption.findViewById<TextView>(R.id.value).setTextColor(ContextCompat.getColor(this, R.color.theme_color))
                        // The location model's id, not the field's, becomes the tag that onClick
                        // sends as "locationID".
                        additionalOption.findViewById<TextView>(R.id.value).tag = model.id
                        additionalOption.findViewById<TextView>(R.id.value).setTag(R.id.value, teamLocation)
                        additionalOption.findViewById<TextView>(R.id.value).setTag(R.id.sendIm, t.label)
                        additionalOption.findViewById<TextView>(R.id.value).setOnClickListener(instance.get())
                        findViewById<LinearLayout>(R.id.additional).addView(additionalOption)
                    }
                } else {
                    // Same visibility rule as the flat list: only non-array, non-empty fields
                    // marked "both" or "detail" are shown.
                    if (!t.isArray && !t.value.toString().isEmpty()) {
                        if (t.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_BOTH, ignoreCase = true) || t.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_DETAIL, ignoreCase = true)) {
                            val additionalOption = LayoutInflater.from(instance.get()).inflate(R.layout.location_addtional_item_details, null)
                            additionalOption.findViewById<TextView>(R.id.label).text = ("${t.label}:")
                            additionalOption.findViewById<TextView>(R.id.label).setBackgroundColor(resources.getColor(R.color.cardWhite))
                            additionalOption.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                            additionalOption.findViewById<TextView>(R.id.value).movementMethod = LinkMovementMethod.getInstance()
                            additionalOption.findViewById<TextView>(R.id.value).linksClickable = true
                            additionalOption.findViewById<TextView>(R.id.value).text = Utility.linkifyHtml(t.value.toString(), 15)
                            findViewById<LinearLayout>(R.id.additional).addView(additionalOption)
                        }
                    }
                }
            }
        }
    }

    private fun handleBack() {
        // Sets isActivityPerformed before leaving, as every navigation in this class does.
        isActivityPerformed = true
        finish()
    }

    private fun sendRequest() {
        // The reply arrives asynchronously through cacheModified. The mode must match withSection
        // so the binder later finds its list filled.
        if (withSection) RequestUtility.getOfficeLocationDetailsWithSection(instance.get(), locationId) else RequestUtility.getOfficeLocationDetails(instance.get(), locationId)
    }

    override fun onRefresh() {
        // A swipe gesture resends the request; handleUI turns off the spinner when the reply for
        // either request type arrives.
        sendRequest()
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        // Cleared before the base class runs, whatever the outcome.
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        // Only replies the base class did not handle, and only for the two detail request types,
        // are passed on. View work is deferred to handleUI through mHandler.
        if (!response.isHandled) {
            if (response.isError) {
                // 460 and 501: location details requests, without and with sections
                if (requestType == 460 || requestType == 501) {
                    // arg1 carries the request type and arg2 marks the outcome: 4 for an error,
                    // with the error text as obj.
                    val updateInfo = mHandler.obtainMessage(1, requestType, 4, response.errorString)
                    mHandler.sendMessage(updateInfo)
                }
            } else {
                if (requestType == 460 || requestType == 501) {
                    // arg2 of 3 marks success; obj carries the transaction's extraInfo, and
                    // handleUI rebinds only when it is non-null.
                    val updateInfo = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
                    mHandler.sendMessage(updateInfo)
                }
            }
        }

        return response
    }

    override fun handleUI(message: Message) {
        if (message.what == 1) {
            if (message.arg1 == 460 || message.arg1 == 501) {
                // An error shows the server message and closes the screen, even when cached data
                // was already drawn.
                if (message.arg2 == 4) {
                    MAToast.makeText(instance.get(), message.obj as String, Toast.LENGTH_LONG)
                    handleBack()
                } else {
                    // Reverses the loading state set in init, and then draws from the cache that
                    // the request has updated.
                    findViewById<View>(R.id.progressBar)!!.visibility = View.GONE
                    findViewById<View>(R.id.detail_layout)!!.visibility = View.VISIBLE
                    if (message.obj != null) {
                        val model = Cache.officeLocationMaster[locationId]
                        // The binder is chosen by the same flag that chose the request.
                        if (withSection) bindDetailsWithSection(model) else bindDetails(model)
                    }
                }
                (findViewById<View>(R.id.mRefresh) as SwipeRefreshLayout).isRefreshing = false
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes the screen the same way as every other exit.
        return if (item.itemId == android.R.id.home) {
            handleBack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * View intents sent from within this app (other than map searches) are handled by [LinkifyWithMangoApps].
     * Otherwise the intent is started normally, falling back to [BaseWebView] when no app can open it.
     * @param intent Intent
     */
    override fun startActivity(intent: Intent) {
        var isHandled = false
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            // Android's URLSpan puts the app's package name in EXTRA_APPLICATION_ID when a link in
            // a TextView is tapped, so this test picks out taps on links this screen rendered.
            val appId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if (TextUtils.equals(this@LocationDetailsScreen.applicationContext.packageName,
                            appId)) {
                val dataUri = intent.data
                // Trims spaces and control characters, then checks the URL for the map-search
                // path.
                val url = dataUri?.toString()?.trim { it <= ' ' } ?: ""
                // Map-search URLs skip LinkifyWithMangoApps and open normally. Otherwise isHandled
                // takes the boolean that handleLinkifyText returns, and false lets the intent
                // start normally.
                isHandled = if (!url.contains("/maps/search/")) {
                    val handler = LinkifyWithMangoApps(instance.get(), intent)
                    handler.handleLinkifyText()
                } else {
                    false
                }
            }
        }
        if (!isHandled) {
            try {
                isActivityPerformed = true
                super.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val dataUri = intent.data
                val url = dataUri?.toString()?.trim { it <= ' ' }
                if (url != null && url.isNotEmpty()) {
                    val webViewIntent = Intent(instance.get(), BaseWebView::class.java)
                    webViewIntent.putExtra("url", url)
                    webViewIntent.putExtra("headertitle", "")
                    webViewIntent.putExtra("showHeaderBar", true)
                    webViewIntent.putExtra("fromFallBack", true)
                    isActivityPerformed = true
                    this.instance.get()!!.startActivity(webViewIntent)
                } else {
                    MAToast.makeText(instance.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * Called from the Fresco listener in loadImage. It sets the view's aspect ratio to the image's
     * width over height and lets the height wrap, so the height follows the width; an 800x400
     * image gives 2.0, and a 1080px-wide view becomes 540px tall. A null ImageInfo leaves the view
     * as it is.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            val aspect = imageInfo.width / imageInfo.height.toFloat()
            drawView.aspectRatio = aspect
            drawView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
