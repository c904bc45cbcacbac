/*
 * Supplies the suggestion rows for a compose recipient field, holding either colleagues or teams
 * depending on isPeopleModel. updateOriginalList builds the local candidates from recent and
 * cached entries, minus the IDs in selectedUsersIds, and snapshots them as originalList. MyFilter
 * matches typed text against that snapshot and asks the server to search when fewer than three
 * rows match. updateSearchResult then rebuilds the shown list from the search caches. getView
 * draws a loading row, a title row or a person or team row from userList.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MentionMultiAutoCompleteTextView
import ms.imfusion.collection.MModelVector
import ms.imfusion.comm.ICacheModifiedListener
import java.util.Locale
import java.util.Vector

/**
 * resource is the row layout inflated for every row, cacheModifiedListener receives the server
 * search responses, and filterString is passed to the cache filters and to the team search
 * request.
 */
class TeamPeopleSelector(var myContext: Context, val resource: Int, val cacheModifiedListener: ICacheModifiedListener,
                         val onClickListener: View.OnClickListener,
                         val isPeopleModel: Boolean,
                         var filterString: String?) : ArrayAdapter<MentionModel>(myContext, resource) {
    /**
     * Passed to the team filter and the team search request; init runs with it false, so a change
     * reaches the list only on the next updateOriginalList call.
     */
    var isForCCTeam = false
    val myFilter: MyFilter = MyFilter()
    /**
     * The rows the adapter currently shows; getCount and getItem read only this list.
     */
    var userList = ArrayList<MentionModel>()
    @Volatile
    var originalList = ArrayList<MentionModel>()
    /**
     * Shared by both list builders, which drop any user or project whose ID is here, so a chosen
     * recipient is not suggested again.
     */
    val selectedUsersIds: ArrayList<String> = ArrayList<String>()
    /**
     * The value 2 makes getView round avatars into circles.
     */
    private var photoShape = 2

    init {
        photoShape = Utility.getPhotoShape(myContext)
        updateOriginalList()
    }

    inner class MyFilter : Filter() {
        var myConstraint:String = ""
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            myConstraint = constraint.toString()
            val filteredList = ArrayList<MentionModel>()
            if (constraint != null && constraint.isNotEmpty()) {
                for (user in originalList) {
                    if (user.name.lowercase(Locale.getDefault()).lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault()))) {
                        filteredList.add(user)
                    }
                }
            }
            val filterResults = FilterResults()
            filterResults.values = filteredList
            filterResults.count = filteredList.size
            return filterResults
        }

        /**
         * Replaces the shown rows with the matches; the original snapshot stays intact for the
         * next keystroke.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results?.values != null) {
                userList = results.values as ArrayList<MentionModel>
                notifyDataSetChanged()
                // Falls back to a server search when local matches are sparse, for example two
                // matches for "sam"; responses are delivered to cacheModifiedListener.
                if(results.count < 3 && constraint != null && constraint.isNotEmpty()) {
                    if(isPeopleModel) {
                        // Inside this branch isPeopleModel is true, so the fourth argument is
                        // false.
                        RequestUtility.sendSearchColleagueRequestforToField(constraint.toString(),
                            cacheModifiedListener, myContext, !isPeopleModel, "")
                    }else {
                        RequestUtility.sendSearchProjectRequestForCompose(constraint.toString(), cacheModifiedListener,
                            myContext, filterString, isForCCTeam)
                    }
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return myFilter
    }

    /**
     * The model's obj must be an EngageUser or a Project; anything else fails the cast. Rebuilding
     * the list removes the chosen item from both userList and originalList.
     */
    fun addSelectedMentionModelId(mentionModel: MentionModel) {
        val id: String = if (mentionModel.obj is EngageUser) (mentionModel.obj as EngageUser).id
        else (mentionModel.obj as Project).id
        selectedUsersIds.add(id)
        updateOriginalList()
    }

    override fun getCount(): Int {
        return userList.size
    }

    override fun getItem(position: Int): MentionModel? {
        return userList[position]
    }

    /**
     * Uses the holder stored in the view tag to reuse rows. Each branch sets every child's
     * visibility because a recycled view keeps whatever state the previous row left.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: Holder?
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(myContext).inflate(resource, null)
            holder = Holder()
            holder.mentionLayout = view.findViewById(R.id.mention_layout_id)
            holder.loaderLayout = view.findViewById(R.id.loader_layout)
            holder.name = view.findViewById(R.id.contact_name)
            holder.guestText = view.findViewById(R.id.guest_text)
            holder.profileImgView = view.findViewById(R.id.contact_item_image)
            holder.presenceView = view.findViewById(R.id.presence_bottom_imageview)
            view.tag = holder
        } else {
            holder = view.tag as Holder
        }
        val item = getItem(position)!!
        // A name of "-100" marks the loading row
        if (item.name == "-100") {
            holder.mentionLayout.setBackgroundResource(R.drawable.mt_header_transparent)
            holder.loaderLayout.visibility = View.VISIBLE
            holder.guestText.visibility = View.GONE
            holder.name.visibility = View.GONE
            holder.profileImgView.visibility = View.GONE
            holder.presenceView.visibility = View.GONE
        } else if (!item.isTitleView) {
            holder.mentionLayout.setBackgroundResource(R.drawable.custom_selector)
            holder.loaderLayout.visibility = View.GONE
            holder.name.visibility = View.VISIBLE
            holder.name.setPaddingRelative(0, 0, 0, 0)
            holder.name.text = item.name
            if (item.isGuestUser) holder.guestText.visibility = View.VISIBLE else holder.guestText.visibility = View.GONE
            holder.profileImgView.visibility = View.VISIBLE
            // Rounding is only changed when the hierarchy already has rounding params.
            if (photoShape == 2) {
                val roundingParams = holder.profileImgView.hierarchy.roundingParams
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true)
                    holder.profileImgView.hierarchy.roundingParams = roundingParams
                }
            }
            // Users get a name-based placeholder, plus a presence icon when
            // Utility.canShowPresence allows one; teams get a conversation-name placeholder and
            // never show presence.
            holder.profileImgView.hierarchy.setPlaceholderImage(if (item.obj is EngageUser) {
                if(Utility.canShowPresence(item.obj as EngageUser)) {
                    holder.presenceView.visibility = View.VISIBLE
                    holder.presenceView.setImageResource(UiUtility.getPresenceStatusIcon(
                        MAColleaguesCache.getColleague((item.obj as EngageUser).id)))
                }else {
                    holder.presenceView.visibility = View.GONE
                }
                Cache.getDefaultDrawableFromUserName(myContext, item.obj as EngageUser)
            } else {
                holder.presenceView.visibility = View.GONE
                Cache.getDefaultDrawableFromConvName(myContext, item.obj as Project)
            })
            val url = item.imageUrl
            if (!item.hasDefaultPhoto && url != null) {
                // Spaces are percent-encoded before the URL is handed to the image view, so "a
                // b.png" becomes "a%20b.png".
                val modifiedUrl = url.replace(" ".toRegex(), "%20")
                holder.profileImgView.setImageURI(modifiedUrl)
            } else {
                holder.profileImgView.setImageURI("")
            }
        } else {
            holder.mentionLayout.setBackgroundResource(R.color.main_menu_list_divider_bg)
            holder.loaderLayout.visibility = View.GONE
            holder.guestText.visibility = View.GONE
            holder.name.visibility = View.VISIBLE
            // Title rows get padding and no avatar, marking them apart from the selectable rows.
            holder.name.setPaddingRelative(10, 10, 10, 10)
            holder.name.text = item.name
            holder.profileImgView.visibility = View.GONE
            holder.presenceView.visibility = View.GONE
        }
        // The tag carries the model, so a click handler on the layout can tell which row was
        // tapped.
        holder.mentionLayout.tag = item
        return view!!
    }

    /**
     * Frees the ID for future suggestions and appends the model to the end of the shown rows;
     * originalList is left as it was.
     */
    fun removeSelectedMentionModel(mentionModel: MentionModel) {
        val id: String = if (mentionModel.obj is EngageUser) (mentionModel.obj as EngageUser).id else (mentionModel.obj as Project).id
        selectedUsersIds.remove(id)
        userList.add(mentionModel)
    }

    inner class Holder {
        lateinit var mentionLayout : LinearLayout
        lateinit var loaderLayout : RelativeLayout
        lateinit var name : TextView
        lateinit var guestText : TextView
        lateinit var profileImgView : SimpleDraweeView
        lateinit var presenceView : ImageView
    }

    /**
     * People are ordered with recent contacts first, then colleagues not already present, until
     * the counter reaches MAX_SIZE. With 5 recents, i starts at 5, so at most 35 colleagues are
     * added. Self and selected IDs are then dropped.
     */
    fun updateOriginalList() {
        userList.clear()
        val tempList = ArrayList<MentionModel>()
        if (isPeopleModel) {
            val combinedVector = MModelVector<EngageUser>()
            for (user in RecentCache.getRecentlyAccessedPeople()) combinedVector.add(user)
            var i = combinedVector.size
            for (user in MAColleaguesCache.colleaguesList) {
                if (combinedVector.contains(user)) continue
                combinedVector.add(user)
                i++
                if (i == MAX_SIZE) break
            }
            val list  = MAColleaguesCache.filterPeopleForCompose(combinedVector, filterString)
            val mentionModels = MentionMultiAutoCompleteTextView.getCollegueMentionModel(list)
            tempList.clear()
            for (model in mentionModels) {
                if (!selectedUsersIds.contains((model.obj as EngageUser).id)
                    && (model.obj as EngageUser).id != Engage.felixId)
                    tempList.add(model)
            }
        } else {
            val tempVector = MModelVector<Project>()

            val combineVector = ArrayList<Project>()

            // The counter starts at the number of recent teams and goes up for every project
            // scanned, recent or not. With 10 recents, the scan stops after 30 projects.
            var limitCount = RecentCache.getRecentlyAccessedTeam().size
            val unpinnedVector = ArrayList<Project>()
            val pinnedList = ArrayList<Project>()
            for (project in MATeamsCache.projects) {
                if (!RecentCache.getRecentlyAccessedTeam().contains(project)) {
                    if (project.isPinned) {
                        pinnedList.add(project)
                    } else {
                        unpinnedVector.add(project)
                    }
                }
                limitCount++
                if (limitCount == MAX_SIZE) break
            }

            // The final order is recent teams, then pinned teams, then unpinned teams, with pinned
            // and unpinned each sorted by update time.
            MATeamsCache.sortTeamsByUpdateAt(pinnedList)
            MATeamsCache.sortTeamsByUpdateAt(unpinnedVector)

            combineVector.addAll(RecentCache.getRecentlyAccessedTeam())
            combineVector.addAll(pinnedList)
            combineVector.addAll(unpinnedVector)

            // Only tempVector is read afterwards, so the teams that survive filterString and
            // isForCCTeam come from this call.
            MATeamsCache.filterProjectByModule(combineVector, tempVector, filterString, isForCCTeam)
            val list = MentionMultiAutoCompleteTextView
                .getTeamsMentionModel(Vector(tempVector), myContext)
            tempList.clear()
            for (model in list) {
                if (!selectedUsersIds.contains((model.obj as Project).id))
                    tempList.add(model)
            }
        }
        userList.addAll(tempList)
        // A separate copy, so later changes to userList from publishResults or
        // removeSelectedMentionModel do not alter the filter's snapshot.
        originalList = ArrayList(userList)
    }


    /**
     * Builds the rows from the server search caches with the same exclusions. It leaves
     * originalList unchanged, so the next local filter still uses the local candidates.
     */
    fun updateSearchResult() {
        userList.clear()
        val tempList = ArrayList<MentionModel>()
        if (isPeopleModel) {
            val vec = MAColleaguesCache.searchColleaguesList
            val list = MAColleaguesCache.filterPeopleForCompose(vec, filterString)
            val mentionModels = MentionMultiAutoCompleteTextView.getCollegueMentionModel(list)
            tempList.clear()
            for (model in mentionModels) {
                if (!selectedUsersIds.contains((model.obj as EngageUser).id) && (model.obj as EngageUser).id != Engage.felixId)
                    tempList.add(model)
            }
        } else {
            val mentionModels = MentionMultiAutoCompleteTextView
                .getTeamsMentionModel(
                    Vector(MATeamsCache.searchProjectsList),
                    myContext
                )
            tempList.clear()
            for (model in mentionModels) {
                if (!selectedUsersIds.contains((model.obj as Project).id))
                    tempList.add(model)
            }
        }

        userList.addAll(tempList)
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Caps how many cached entries the local list scans or adds after the recent ones.
         */
        const val MAX_SIZE = 40
    }

}
