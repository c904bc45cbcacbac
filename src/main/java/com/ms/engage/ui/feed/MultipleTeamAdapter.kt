/*
 * Shows team rows with a name and a profile image, and a tap on a row opens ProjectDetailsView for
 * that team unless the user is a guest. Each getFilter call builds a new TeamFilter, which scans
 * teamListMain on the filter's worker pass. Its publishResults swaps teamList to the matches and
 * refreshes the whole list. The icon size is converted in init and sizes the letter placeholder.
 */
package com.ms.engage.ui.feed

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getPx
import com.ms.engage.widget.TextDrawable

import java.util.Locale

/**
 * Binds teamList, the currently filtered rows. teamListMain holds the full list, copied at
 * construction and again for each new list, and is the source for every filter pass.
 */
class MultipleTeamAdapter(var context: Context?, var teamList: ArrayList<LearnUserModel>) : RecyclerView.Adapter<MultipleTeamAdapter.ViewHolder>(), Filterable {
    var teamListMain = ArrayList<LearnUserModel>()
    /**
     * Starts at 50 and init replaces it with getPx(50); onBindViewHolder uses the result as the
     * placeholder size and half of it as the radius.
     */
    private var iconSize = 50
    override fun getFilter(): Filter {
        return TeamFilter()
    }

    override fun getItemCount(): Int {
        return teamList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = teamList[position]
        val radius = iconSize / 2.0
        // Initial letter shown until the profile photo is loaded
        val initial = item.name.uppercase()[0].toString()
        holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy.setPlaceholderImage(
            TextDrawable.createDrawableChat(context, initial, radius, UiUtility.getNextColor(), iconSize)
        )
        // Empty or default photo URLs clear the image, so only the letter placeholder shows.
        if (item.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(item.profileImg)) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(item.profileImg)
        } else {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(null as String?)
        }
        holder.itemView.findViewById<TextView>(R.id.name).text = item.name
        // Guests get no click listener, so their rows do not open anything.
        if (!Engage.isGuestUser) {
            holder.itemView.setOnClickListener {
                val intent = Intent(context, ProjectDetailsView::class.java)
                intent.putExtra("projectId", item.id)
                intent.putExtra("FROM_LINK", true)
                // Marks the host activity before launching when the context is a BaseActivity.
                if (context is BaseActivity) {
                    (context as BaseActivity).isActivityPerformed = true
                }
                context!!.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.intructor_list_item, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class TeamFilter : Filter() {
        internal var oldConstraint: CharSequence? = ""
        internal var count = 0
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var constraint: CharSequence? = constraint
            // A null constraint is treated as empty, which returns the full list.
            if (constraint == null) constraint = ""
            constraint = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val filteredPlayers = ArrayList<LearnUserModel>()
            // Blank input, including whitespace only, keeps every row; an empty teamListMain
            // yields no rows.
            if (constraint.trim { it <= ' ' }.isEmpty()) filteredPlayers.addAll(teamListMain) else if (!teamListMain.isEmpty()) {
                for (bean in teamListMain) {
                    val data = bean.name.lowercase(Locale.getDefault())
                    val wildcard = "(.*)"
                    // The lowercased query is wrapped in (.*) on both sides and must match the
                    // whole lowercased name, so it works as a substring test: for example, an
                    // matches daniel but not donald.
                    val myPattern = wildcard + constraint.toString() + wildcard
                    if (myPattern.toRegex().matches(data)) {
                        filteredPlayers.add(bean)
                    }
                }
            }
            results.values = filteredPlayers
            results.count = filteredPlayers.size
            return results
        }

        override fun publishResults(sequence: CharSequence, filterResults: FilterResults) {
            val filteredList = filterResults.values
            // A null result leaves teamList as it was, but the list is refreshed either way.
            if (filteredList != null) {
                teamList = filteredList as ArrayList<LearnUserModel>
                count = filterResults.count
            }
            notifyDataSetChanged()
            oldConstraint = sequence
        }
    }

    init {
        teamListMain.clear()
        teamListMain.addAll(teamList)
        iconSize = 50
        iconSize = getPx(iconSize)
    }
}
