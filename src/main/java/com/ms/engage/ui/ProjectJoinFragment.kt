/*
 * Shows the prompt for a team the user has not joined: a message and a join button whose
 * visibility depends on the team's privacy, type and pending request. The layout inflated in
 * onCreateView supplies join_btn, join_txt and joinSummary, and updateUi fills them once the host
 * activity exists. The project must be assigned before updateUi runs; if it is not, only the
 * button styling and click listener are applied and the texts keep their layout values.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil

class ProjectJoinFragment : Fragment() {
    /**
     * Checked with isInitialized in updateUi rather than read directly, so a fragment shown
     * without a project does not throw.
     */
    lateinit var project: Project
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.project_join_fragment, container, false)
    }

    /**
     * Runs after onCreateView, so the view that updateUi dereferences with !! already exists here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateUi()
    }

    /**
     * Every view access uses view!!, so calling this before onCreateView or after the view is
     * destroyed throws.
     */
    fun updateUi() {
        view!!.findViewById<Button>(R.id.join_btn).setTextColor(MAThemeUtil.getButtonTextColor(requireContext()))
        view!!.findViewById<Button>(R.id.join_btn).backgroundTintList = MAThemeUtil.setBtnColorStateList(requireContext(), ContextCompat.getColor(requireContext(), R.color.compose_final_action_color), ContextCompat.getColor(requireContext(), R.color.grey))
        view!!.findViewById<Button>(R.id.join_btn).setOnClickListener(MultiActionClickListener4(this, 6))
        var str = ""
        if (::project.isInitialized) {
            // teamType: 1 = project, 2 = group, 3 = department, anything else = opportunity
            str = if (project.description != null && project.description.isNotEmpty()) {
                // A non-empty description takes priority over every generated message, for public
                // and private teams alike.
                project.description
            } else if (project.isPrivate) {
                // For private projects and groups, the open-join template is used only when the
                // team is not special and others can join; e.g. project 'Alpha' with
                // ProjectSingularName "Project" gets first argument "'Alpha' Project".
                if (project.teamType == 1) {
                    if (!project.convSpecialType && project.otherUsersCanJoin) {
                        String.format(resources.getString(R.string.str_join_private_team), "'" + project.name + "' " + ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName)
                    } else {
                        String.format(resources.getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", ConfigurationCache.ProjectSingularName + "")
                    }
                } else if (project.teamType == 2) {
                    if (!project.convSpecialType && project.otherUsersCanJoin) {
                        String.format(resources.getString(R.string.str_join_private_team), "'" + project.name + "' " + ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName)
                    } else {
                        String.format(resources.getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", ConfigurationCache.GroupSingularName + "")
                    }
                } else if (project.teamType == 3) {
                    // Departments use their own template whatever convSpecialType and
                    // otherUsersCanJoin say.
                    String.format(resources.getString(R.string.str_join_pvt_dept), "'" + project.name + "' " + ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName)
                } else {
                    // Team types outside 1 to 3 use the literal word Opportunity instead of a
                    // configured singular name.
                    String.format(resources.getString(R.string.str_join_private_team), "'" + project.name + "' Opportunity", "Opportunity", "Opportunity", "Opportunity")
                }
            } else if (project.teamType == 1) {
                String.format(resources.getString(R.string.str_join_public_team), ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName)
            } else if (project.teamType == 2) {
                String.format(resources.getString(R.string.str_join_public_team), ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName)
            } else if (project.teamType == 3) {
                String.format(resources.getString(R.string.str_join_public_dept), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName)
            } else {
                String.format(resources.getString(R.string.str_join_public_team), "Opportunity", "Opportunity")
            }
            // A pending request for a private team is checked first, so its stored summary
            // replaces the button even for departments or special teams.
            if (project.isPrivate && Cache.jointReqTeamList.containsKey(project.id)) {
                view!!.findViewById<Button>(R.id.join_btn).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.joinSummary).text = Cache.jointReqTeamList[project.id]
                view!!.findViewById<TextView>(R.id.joinSummary).visibility = View.VISIBLE
            } else if (project.teamType == 3 || project.convSpecialType || !project.otherUsersCanJoin) {
                // With no pending request, departments, special teams and teams closed to joining
                // get no button, but still get the message below.
                view!!.findViewById<Button>(R.id.join_btn).visibility = View.GONE
            }
            // The message is set in every branch, including those that hide the button.
            view!!.findViewById<TextView>(R.id.join_txt).text = str
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
