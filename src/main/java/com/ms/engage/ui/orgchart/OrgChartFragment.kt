/*
 * Shows an organisation chart for one person: a swipeable row holding that person and their
 * siblings, their manager's card above it, and a paged list of reportees below. All people come
 * from OrgUserCache.master, which is keyed by user id. Missing data is requested through
 * RequestUtility with an offset. The public methods setDataList(true), updateList,
 * updateSiblingFooter and updateSiblingReportee clear the pending flag and rebuild the views from
 * the cache. isReqSend allows only one request at a time, and currentSibling (or, when it is null,
 * the activity's colleagueId) decides whose reportees are listed and paged.
 */
package com.ms.engage.ui.orgchart

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.OrgUser
import com.ms.engage.Cache.OrgUserCache
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.MAComposeScreen
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getPx
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.SnapHelperOneByOne
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * Implements OnLoadMoreListener so the reportee adapter can ask for the next page through
 * onLoadMore.
 */
class OrgChartFragment : BaseFragment(), OnLoadMoreListener {
    /**
     * Set to true whenever a request is sent and cleared by the update methods. While it is true,
     * load-more, sibling taps, sibling swipes and the sibling-row footer all do nothing.
     */
    var isReqSend: Boolean = false
    var adapter: OrgUserAdapter? = null
    /**
     * Records the last gotZero passed to updateList. Its negation becomes the reportee footer
     * flag.
     */
    var isGotZero: Boolean = false
    var sibLingAdapter: SibLingAdapter? = null
    /**
     * When non-null, the reportees shown and paged belong to this sibling instead of the
     * activity's colleagueId. It is reset to null whenever the user navigates to a different
     * person.
     */
    var currentSibling: OrgUser? = null
    /**
     * Reportees currently displayed. updateUserAdapter assigns this same list object to the
     * adapter, so it is cleared and refilled in place before each notify.
     */
    var dataList: ArrayList<OrgUser> = ArrayList<OrgUser>()
    var isScrollOn: Boolean = true
    /**
     * Checked once in initUI to decide whether the settle listener is registered. It is also
     * checked on every canScrollHorizontally call.
     */
    var isHorizontalScrollEnable: Boolean = true
    /**
     * When false, a person with no manager never shows the company logo in the manager slot.
     */
    var isShowCompanyLogo: Boolean = true

    /**
     * Pixel offset used to place a tapped sibling card near the start of the row. It is computed
     * once, on first use.
     */
    val dp30 by lazy {
        getPx(30)
    }
    override fun getLayoutId(): Int {
        return R.layout.org_chart_fragment
    }

    /**
     * Configures both lists, the empty view and the snap helper, then picks the first content:
     * either the top of the hierarchy, or the activity's colleagueId.
     */
    override fun initUI() {
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.orgProgressBar))

        requireView().findViewById<EmptyRecyclerView>(R.id.userList)
            .setLayoutManager(LinearLayoutManager(requireContext()))
        requireView().findViewById<EmptyRecyclerView>(R.id.userList)
            .setHasFixedSize(true)


        // Horizontal swiping is refused while a request is pending, so the selected sibling cannot
        // change under a load that is still in flight. Vertical scrolling is always off.
        requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).layoutManager =
            object : LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
                override fun canScrollHorizontally(): Boolean {
                    return isHorizontalScrollEnable && !isReqSend
                }

                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).setHasFixedSize(true)

        // The listener is only added if the flag is true at this moment. Changing the flag later
        // affects only canScrollHorizontally, not this listener.
        if (isHorizontalScrollEnable) requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        // The first fully visible card counts as the selected sibling. If no card
                        // is fully visible, the position is -1, get throws, and the empty catch
                        // below leaves the state unchanged.
                        val pos: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                        Log.d("@@", "Load new list " + pos)
                        if (!isReqSend && sibLingAdapter != null) {
                            try {
                                val visibleSibling: OrgUser? = sibLingAdapter!!.getCurrentList().get(pos)
                                if (visibleSibling != null) {
                                    currentSibling = visibleSibling
                                    // reporteesCount is a string. A count other than "0" with an
                                    // empty cached list means the reportees were never fetched:
                                    // for example, count "3" with an empty list shows the spinner
                                    // and requests offset 0. Otherwise the list is rebuilt from
                                    // the cache right away.
                                    if (visibleSibling.reporteesCount != "0" && visibleSibling.reportees.isEmpty()) {
                                        requireView().findViewById<RelativeLayout>(R.id.reporteeProgress)
                                            .show()
                                        requireView().findViewById<EmptyRecyclerView>(R.id.userList)
                                            .hide()
                                        requireView().findViewById<RelativeLayout>(R.id.emptyView)
                                            .hide()
                                        isReqSend = true
                                        RequestUtility.getUserSiblingOrgChart(
                                            activity as OrgChartActivity, visibleSibling.id, 0
                                        )
                                    } else {
                                        updateSiblingReportee()
                                    }
                                    // Redraws the sibling row after the selection has changed.
                                    sibLingAdapter?.notifyDataSetChanged()
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            })


        // EmptyRecyclerView switches to this view when the reportee adapter is empty. The message
        // is blanked so the view shows no text.
        requireView().findViewById<EmptyRecyclerView>(R.id.userList)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).text = ""
        val snapHelper: SnapHelper = SnapHelperOneByOne()
        snapHelper.attachToRecyclerView(requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList))

        // The cache entry under ROOT_ID marks that the top of the chart is known. Without it, a
        // top-level request is sent; with it, the top is drawn from the cache.
        if (getOrgChartActivity().forTop) {
            if (OrgUserCache.master[ROOT_ID] == null) {
                sendNavigateTop()
            } else setOrgTop()
        } else {
            setDataList(false)
        }
    }

    /**
     * Creates the adapter only once, wiring load-more and attaching it to the list. Later calls
     * only update the footer flag and the list and then notify. Tapping a reportee makes that
     * person the new focus, and the second callback opens the action menu.
     */
    private fun updateUserAdapter(gotZero: Boolean) {
        if (adapter == null) {
            // gotZero is passed as the footer flag, so true means the adapter shows a footer for
            // loading more.
            adapter = OrgUserAdapter(requireContext(), dataList, gotZero, { user ->
                getOrgChartActivity().colleagueId = user.id
                currentSibling = null
                setDataList(false)
            }, { user -> showUserMenu(user) })
            adapter?.let {
                it.setLoadMore(this)
                requireView().findViewById<EmptyRecyclerView>(R.id.userList).adapter = it
            }
        } else {
            adapter?.let {
                it.isFooter = gotZero
                it.dataList = dataList
                it.notifyDataSetChanged()
            }
        }
    }

    private fun getOrgChartActivity(): OrgChartActivity {
        return activity as OrgChartActivity
    }

    /**
     * The offset is the number of reportees already shown. For example, with 50 loaded, the next
     * request starts at 50 for the current sibling, or for colleagueId if no sibling is selected.
     * The call is skipped while another request is pending.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            val id =
                if (currentSibling != null) currentSibling!!.id else getOrgChartActivity().colleagueId
            RequestUtility.getUserOrgChart(
                activity as OrgChartActivity,
                id, dataList.size
            )
            isReqSend = true
        }
    }

    /**
     * A photo-shape setting of 2 makes the image circular, but only if the view already has
     * rounding params to change. A placeholder built from the person's name is always set first.
     */
    fun processPhoto(orgUser: OrgUser, image: SimpleDraweeView) {
        val shape: Int = Utility.getPhotoShape(requireContext())
        if (shape == 2) {
            val roundingParams: RoundingParams? = image.getHierarchy().roundingParams
            if (roundingParams != null) {
                roundingParams.roundAsCircle = true
                image.hierarchy.roundingParams = roundingParams
            }
        }

        image.hierarchy
            .setPlaceholderImage(
                Cache.getDefaultDrawableFromSenderName(
                    requireContext(),
                    orgUser.name,
                    getPx(50)
                )
            )
        // A real photo is loaded only when the user has no default picture and has a URL. Spaces
        // in the URL are percent-encoded: for example, "a b.png" becomes "a%20b.png".
        if (!orgUser.hasDefaultPic && orgUser.photo != null) {
            var url = orgUser.photo
            if (url != null) {
                url = url.replace(" ".toRegex(), "%20")
            }
            image.setImageURI(url)
        } else {
            image.setImageURI("")
        }
    }

    /**
     * Guest users get a not-authorised toast and no screen. Everyone else opens ShareScreen in
     * direct-message mode for this person, with request code 13.
     */
    fun sendDirectMessage(selectedUser: OrgUser) {
        val intent = Intent(requireContext(), ShareScreen::class.java)
        if (Engage.isGuestUser) {
            MAToast.makeText(requireContext(), getString(R.string.not_authorized), 0)
            return
        } else {
            intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages))
            intent.putExtra("felixId", selectedUser.id)
            intent.putExtra("isDirectMessage", true)
        }
        // Flags the activity before leaving it, as every launch in this fragment does.
        getOrgChartActivity().isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    /**
     * Hides the chart behind a progress view and asks for the top-level chart.
     */
    fun sendNavigateTop() {
        isReqSend = true
        requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
        requireView().findViewById<NestedScrollView>(R.id.scrollView).hide()
        // Inserts an empty placeholder root if none is cached. After this, ROOT_ID checks in
        // initUI and onManagerClick go to setOrgTop instead of sending the request again.
        if (OrgUserCache.master[ROOT_ID] == null) OrgUserCache.master[ROOT_ID] =
            OrgUser(ROOT_ID, "", "", "", "", "", false, false, false)
        RequestUtility.getNavigateTopOrgChart(getOrgChartActivity())
    }

    /**
     * Draws the focused user straight from the cache when the entry already has siblings, or when
     * the call follows a server response. In every other case it falls through to loadOrgChart.
     */
    fun setDataList(fromServer: Boolean = false) {
        if(fromServer) {
            isReqSend = false
        }
        dataList.clear()
        val user = OrgUserCache.master[getOrgChartActivity().colleagueId]
        // fromServer=true clears the pending flag and shows the user even with no siblings or
        // reportees. With fromServer=false, a cached user that has siblings but no reportees still
        // triggers a reload.
        if (user != null && (user.siblings.isNotEmpty() || fromServer)) {
            dataList.addAll(user.reportees)
            if (dataList.isNotEmpty() || fromServer) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                requireView().findViewById<NestedScrollView>(R.id.scrollView).show()
                requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).show()
                requireView().findViewById<LinearLayout>(R.id.nameLayout).show()
                setUserUI(user)
                requireView().findViewById<EmptyRecyclerView>(R.id.userList)
                    .setPadding(0, 0, 0, 0)
                // Fifty is treated as a full page. For example, 50 reportees shows the load-more
                // footer and 12 does not.
                updateUserAdapter(dataList.size >= 50)
                // The divider under the manager and sibling area is shown only when there are
                // reportees.
                if (dataList.isNotEmpty()) requireView().findViewById<View>(R.id.hLine).show() else requireView().findViewById<View>(
                    R.id.hLine
                ).hide()
                return
            }
        }
        loadOrgChart()
    }

    /**
     * Marks a request as pending, swaps the chart for the progress view and fetches colleagueId's
     * chart from offset 0.
     */
    private fun loadOrgChart() {
        isReqSend = true
        requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
        requireView().findViewById<NestedScrollView>(R.id.scrollView).hide()

        RequestUtility.getUserOrgChart(activity as OrgChartActivity, getOrgChartActivity().colleagueId, 0)
    }

    /**
     * Draws the top of the hierarchy from the ROOT_ID entry. Nothing is drawn if that entry is
     * missing.
     */
    fun setOrgTop() {
        dataList.clear()
        val user = OrgUserCache.master[ROOT_ID]
        if (user != null) {
            dataList.addAll(user.reportees)
            // With exactly one top-level person, that person becomes the focus: their sibling row
            // and header appear, and the list holds their reportees. With any other count, the
            // top-level people themselves are listed, with padding and without the header or
            // sibling row.
            if (dataList.size == 1) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                requireView().findViewById<NestedScrollView>(R.id.scrollView).show()
                requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).show()
                dataList.clear()
                val dUser = user.reportees[0]
                dataList.addAll(dUser.reportees)
                requireView().findViewById<EmptyRecyclerView>(R.id.userList).show()
                requireView().findViewById<View>(R.id.hLine).show()
                setUserUI(dUser)
            } else {
                requireView().findViewById<EmptyRecyclerView>(R.id.userList)
                    .setPadding(0, getPx(15), 0, 0)
                requireView().findViewById<EmptyRecyclerView>(R.id.userList).show()
                requireView().findViewById<View>(R.id.hLine).hide()
                requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).hide()
                requireView().findViewById<LinearLayout>(R.id.nameLayout).hide()
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                requireView().findViewById<NestedScrollView>(R.id.scrollView).show()

            }
            // The footer is always off here, so the top view never pages.
            updateUserAdapter(false)
        }
    }

    /**
     * Builds a fresh SibLingAdapter each time and fills the manager header for orgUser.
     */
    fun setUserUI(orgUser: OrgUser) {
        // The manager card's width and left margin are passed to the sibling adapter. The width is
        // 0 if the card has not been laid out yet.
        val width = requireView().findViewById<View>(R.id.managerProfile).width
        val sp = requireView().findViewById<View>(R.id.managerProfile).layoutParams
        val layout: ViewGroup.MarginLayoutParams? =
            if (sp is ViewGroup.MarginLayoutParams) sp else null
        val margin = layout?.leftMargin ?: 0
        sibLingAdapter = SibLingAdapter(
            requireContext(),
            this,
            width,
            margin,
            { if (!isReqSend) {
                isReqSend = true
                RequestUtility.getUserSiblingOrgChart(
                    activity as OrgChartActivity,
                    orgUser.id,
                    orgUser.siblings.size
                )
            }}
        ) { sibling, pos ->
            if (!isReqSend) {
                // Tapping a card selects that sibling. It either fetches the sibling's reportees
                // or shows the cached ones, just like the scroll-settle path, and then scrolls the
                // card to dp30 from the start.
                currentSibling = sibling
                if (sibling.reporteesCount != "0" && sibling.reportees.isEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.reporteeProgress).show()
                    requireView().findViewById<EmptyRecyclerView>(R.id.userList).hide()
                    requireView().findViewById<RelativeLayout>(R.id.emptyView).hide()
                    isReqSend = true
                    RequestUtility.getUserSiblingOrgChart(
                        activity as OrgChartActivity,
                        sibling.id,
                        0
                    )
                } else {
                    updateSiblingReportee()
                }

                (requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(pos, dp30)
            }
        }

        // Position 0 is the focused user, followed by their siblings. This matches the layout that
        // updateSiblingFooter rebuilds.
        val sibUser = ArrayList<OrgUser>()
        sibUser.add(orgUser)
        sibUser.addAll(orgUser.siblings)
        // The sibling footer appears once 50 or more siblings are held.
        sibLingAdapter!!.isFooter = orgUser.siblings.size >= 50
        sibLingAdapter!!.submitList(sibUser)
        requireView().findViewById<EmptyRecyclerView>(R.id.siblingsList).adapter = sibLingAdapter
        Log.d("@@", "setUserUI:   " + ConfigurationCache.domainIconProperties)
        // With no manager, the header slot shows the company logo if one is configured as an https
        // value and the setting allows it. Otherwise the header and top padding are hidden.
        if (orgUser.manager.isEmpty()) {
            if (isShowCompanyLogo && ConfigurationCache.domainIconProperties.isNotEmpty() && ConfigurationCache.domainIconProperties
                    .startsWith("https")
            ) {
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<RelativeLayout>(R.id.container).hide()
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<RelativeLayout>(R.id.companyIconLayout).show()
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<ImageView>(R.id.companyIcon).isDrawingCacheEnabled = true
                // Expected format: "<icon url>::<background color>"
                val st: List<String> =
                    ConfigurationCache.domainIconProperties.split("::")
                // The logo is used only when the value splits into exactly two parts: a URL and a
                // colour. Any other shape hides the header.
                if (st.size == 2) {
                    requireView().findViewById<View>(R.id.managerProfile)
                        .findViewById<RelativeLayout>(R.id.companyIconLayout)
                        .setBackgroundColor(Color.parseColor(st[1]))
                    requireView().findViewById<View>(R.id.managerProfile)
                        .findViewById<SimpleDraweeView>(R.id.companyIcon).setImageURI(st[0])
                } else {
                    requireView().findViewById<LinearLayout>(R.id.nameLayout).hide()
                    requireView().findViewById<View>(R.id.topPadding).hide()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.nameLayout).hide()
                requireView().findViewById<View>(R.id.topPadding).hide()
            }
            // There is no one above to navigate to, so taps on the header are cleared.
            requireView().findViewById<LinearLayout>(R.id.nameLayout)
                .setOnClickListener(null as View.OnClickListener?)
        } else {
            // With a manager, a long press opens the action menu for the first manager, and a
            // normal tap goes through onManagerClick.
            requireView().findViewById<LinearLayout>(R.id.nameLayout).show()
            requireView().findViewById<LinearLayout>(R.id.nameLayout)
                .setOnLongClickListener {
                    showUserMenu(orgUser.manager[0])
                    true
                }
            requireView().findViewById<View>(R.id.managerProfile)
                .findViewById<RelativeLayout>(R.id.container).show()
            requireView().findViewById<View>(R.id.managerProfile)
                .findViewById<RelativeLayout>(R.id.companyIconLayout).hide()
            requireView().findViewById<View>(R.id.managerProfile)
                .findViewById<RelativeLayout>(R.id.container).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.unread_imp_header_bg_color
                    )
                )

            var name: String? = ""
            // With exactly one manager, that manager's name is shown.
            if (orgUser.manager.size == 1) {
                name = orgUser.manager[0].name
            } else {
                for (mng in orgUser.manager) {
                    mng.name
                }
            }
            requireView().findViewById<View>(R.id.managerProfile).findViewById<TextView>(R.id.name).text = name

            // The reportee count label is hidden for "0". It uses the singular string for "1" and
            // the plural one for any other value.
            if (orgUser.manager[0].reporteesCount == "0") {
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<TextView>(R.id.reportee).hide()
            } else {
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<TextView>(R.id.reportee).show()
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<TextView>(R.id.reportee).text = if (orgUser.manager[0].reporteesCount == "1") String.format(
                    getString(R.string.reportee),
                    orgUser.manager[0].reporteesCount
                ) else String.format(
                    getString(R.string.reportees),
                    orgUser.manager[0].reporteesCount
                )
            }
            // The designation row is shown only when the first manager has a non-empty title.
            val showDesignation: Boolean
            showDesignation =
                !orgUser.manager[0].title.isNullOrEmpty()

            if (!showDesignation) {
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<TextView>(R.id.designation).hide()
            } else {
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<TextView>(R.id.designation).show()
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<TextView>(R.id.designation).text = orgUser.manager[0].title
            }
            processPhoto(
                orgUser.manager[0],
                requireView().findViewById<View>(R.id.managerProfile)
                    .findViewById<SimpleDraweeView>(R.id.profilePic)
            )

            requireView().findViewById<LinearLayout>(R.id.nameLayout)
                .setOnClickListener { onManagerClick(orgUser, this, it) }
        }
    }

    /**
     * Dismisses the sheet first, then acts on selectedUser according to the code read from the
     * tapped view's tag. Nothing happens if no user is selected.
     */
    var menuItemClick: View.OnClickListener = View.OnClickListener { view ->
        bottomSheetMenu.dismiss()
        if (selectedUser != null) {
            when (view.tag as Int) {
                VIEW_PROFILE -> {
                    val user = selectedUser!!
                    val profileView: Intent?
                    Cache.getInstance().buildColleaguesActionList(requireContext())
                    // Your own id opens SelfProfileView and any other id opens
                    // ColleagueProfileView. Guests get null here, so no screen is opened for them.
                    profileView = if (user.id == Engage.felixId) {
                        if (!Engage.isGuestUser) Intent(
                            requireContext(),
                            SelfProfileView::class.java
                        ) else null
                    } else {
                        if (!Engage.isGuestUser) Intent(
                            requireContext(),
                            ColleagueProfileView::class.java
                        ) else null
                    }
                    if (profileView != null) {
                        profileView.putExtra("felixId", user.id)
                        profileView.putExtra("following", "")
                        profileView.putExtra("currentTabNumber", 1)
                        profileView.putExtra("currentTabNumber", 1)
                        profileView.putExtra("FROM_LINK", true)
                        getOrgChartActivity().isActivityPerformed = true
                        startActivity(profileView)
                    }
                }
                FOLLOW -> {
                    updateFollowing(true)
                }
                UN_FOLLOW -> {
                    updateFollowing(false)
                }
                // Opens the compose screen for a conversation with this colleague, with request
                // code 13.
                SEND_IM -> {
                    val user = selectedUser!!
                    val intentShare =
                        Intent(requireContext(), MAComposeScreen::class.java)
                    intentShare.putExtra("colleague_felix_id", user.id)
                    intentShare.putExtra("isNewConversation", false)
                    intentShare.putExtra("fromInfo", true)
                    intentShare.putExtra("FROM_NOTIFICATION", true)

                    getOrgChartActivity().isActivityPerformed = true
                    startActivityForResult(
                        intentShare,
                        13
                    )
                }
                SEND_MAIL -> {
                    sendDirectMessage(selectedUser!!)
                }
            }
        }
    }
    /**
     * One sheet instance is reused: each showUserMenu call replaces its items, listener and title.
     */
    var bottomSheetMenu: BottomSheetMenu = BottomSheetMenu()
    var selectedUser: OrgUser? = null
    /**
     * Show profile is always listed. IM is listed unless the app type is 7 without chat enabled,
     * and messages only when that feature is on. Follow or unfollow appears for everyone except
     * yourself, matching the current following state.
     */
    fun showUserMenu(user: OrgUser) {
        val items = ArrayList<MAMenuItem>()
        items.add(MAMenuItem().also { it.setTittle(getString(R.string.str_show_profile)).setCode(VIEW_PROFILE) })
        if (EngageApp.getAppType() != 7 || AppManager.isMangoChat) items.add(
            MAMenuItem().also { it.setTittle(getString(R.string.str_send_im)).setCode(SEND_IM) }
        )

        if (AppManager.isMangoMessages) items.add(
            MAMenuItem().also { it.setTittle(getString(R.string.msg_btn)).setCode(SEND_MAIL) }
        )

        if (user.id != Engage.felixId) if (user.isFollowing) items.add(
            MAMenuItem().also { it.setTittle(getString(R.string.un_follow_txt)).setCode(UN_FOLLOW) }
        ) else items.add(MAMenuItem().also { it.setTittle(getString(R.string.follow_txt)).setCode(FOLLOW) })

        // Stored so that menuItemClick knows which person the chosen action applies to.
        this.selectedUser = user
        if (items.isNotEmpty()) {
            bottomSheetMenu.setMenuItems(items)
            bottomSheetMenu.setListener(menuItemClick)
            bottomSheetMenu.setStateExpanded(true)
            bottomSheetMenu.setTittle(user.name)
            bottomSheetMenu.show(childFragmentManager, "bottom")
        }
    }

    /**
     * Rebuilds the reportee list from the cache after a page arrives. gotZero=true removes the
     * footer. It reads currentSibling's cache entry when a sibling is selected, which must then
     * exist, and otherwise reads colleagueId's entry.
     */
    fun updateList(gotZero: Boolean) {
        isReqSend = false
        isGotZero = gotZero
        dataList.clear()
        val user: OrgUser?
        if (currentSibling != null) user = OrgUserCache.master[currentSibling!!.id]!!
        else user = OrgUserCache.master[getOrgChartActivity().colleagueId]
        if (user != null) {
            dataList.addAll(user.reportees)
            updateUserAdapter(!isGotZero)
        }
    }

    /**
     * Rebuilds the sibling row from colleagueId's entry, keeping the focused user first.
     * isLast=true removes the footer so no more siblings are requested.
     */
    fun updateSiblingFooter(isLast: Boolean) {
        isReqSend = false
        val user: OrgUser? = OrgUserCache.master[getOrgChartActivity().colleagueId]
        if (user != null) {
            val sibUser = ArrayList<OrgUser>()
            sibUser.add(user)
            sibUser.addAll(user.siblings)
            sibLingAdapter!!.isFooter = !isLast
            sibLingAdapter!!.submitList(sibUser)
            sibLingAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Shows currentSibling's reportees from the cache, hides the reportee spinner and restores the
     * list. It does nothing when no sibling is selected.
     */
    fun updateSiblingReportee() {
        isReqSend = false
        if (currentSibling != null) {
            dataList.clear()
            val user = OrgUserCache.master[currentSibling!!.id]
            dataList.addAll(user!!.reportees)
            requireView().findViewById<RelativeLayout>(R.id.reporteeProgress).hide()
            requireView().findViewById<EmptyRecyclerView>(R.id.userList).show()
            requireView().findViewById<View>(R.id.hLine).show()
            // The same 50-item rule as setDataList decides whether the load-more footer appears.
            updateUserAdapter(dataList.size >= 50)
            if (dataList.isEmpty() == true) requireView().findViewById<View>(R.id.hLine)
                .hide() else requireView().findViewById<View>(R.id.hLine).show()
        }
    }

    /**
     * The action codes are set on the menu items and read back in menuItemClick. ROOT_ID is the
     * cache key for the top of the chart.
     */
    companion object {
        const val VIEW_PROFILE = 1
        const val FOLLOW = 2
        const val UN_FOLLOW = 3
        const val SEND_IM = 4
        const val SEND_MAIL = 5
        const val ROOT_ID = "0"

        /**
         * Runs against the given fragment. A person flagged as having multiple hierarchies and no
         * manager leads to the top view, fetched if it is not cached. Otherwise the first manager
         * becomes the new focus and the sibling selection is cleared.
         */
        @JvmStatic
        fun onManagerClick(orgUser: OrgUser, fragment: OrgChartFragment, view: View) = with(fragment) {
            if (orgUser.isMultipleHierarchy && orgUser.manager.isEmpty()) {
                if (OrgUserCache.master[ROOT_ID] == null) sendNavigateTop() else setOrgTop()
            } else {
                getOrgChartActivity().colleagueId = orgUser.manager[0].id
                currentSibling = null
                setDataList(false)
            }
        }
    }

    /**
     * Sends the follow or unfollow request and updates the local flag at once. It then redraws the
     * reportee list so the menu and rows reflect the change, and shows the header's progress
     * loader.
     */
    private fun updateFollowing(following: Boolean) {
        RequestUtility.userFollowingUnfollow(selectedUser!!.id, getOrgChartActivity(), following)
        selectedUser!!.isFollowing = following
        if (requireView().findViewById<EmptyRecyclerView>(R.id.userList).adapter != null) requireView().findViewById<EmptyRecyclerView>(
            R.id.userList
        ).adapter!!.notifyDataSetChanged()
        getOrgChartActivity().headerBar.showProgressLoaderInUI()
    }

}
