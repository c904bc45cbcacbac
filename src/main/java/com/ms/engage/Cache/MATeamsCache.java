/*
 * Keeps an in-memory cache of teams, held as Project objects, in static fields: a master table
 * keyed by id and many lists that group the same objects by kind (teamType 1, 2 and 3, or the
 * opportunity flag) and by view (pinned, pinned in the all view, member-only, all views and
 * search). Loaders such as addProjects, addAllGroups and addTeamsToCache pass each incoming team
 * through addProject or addTeam. These merge it into any entry already in master or in the
 * conversation cache, so an id keeps one shared object where possible, and then fill the lists.
 * Getters filter or sort these lists for screens, often sorting the shared lists in place, and the
 * pin and remove methods move entries between lists. Some methods write teams or projects to
 * SQLite, one of them on a background thread under Cache.lock; apart from that block, updates that
 * span several lists take no common lock.
 */
package com.ms.engage.Cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.util.Log;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

/**
 * All state and most methods are static; the few instance methods and the inner comparers are
 * reached through getInstance().
 */
public class MATeamsCache
{
	public static final String TAG = "MATeamsCache";
	/******************************************************************
	 * Data Members
	 ******************************************************************/
	public static Project tempProject;
	/**
	 * Maps a team id to the Project object the lists should share; addProject, addTeam and
	 * addProject(p, type) insert into it or merge into it, and clearCacheData swaps in a new
	 * table.
	 */
	public static Hashtable <String, Project> master = new Hashtable<>();

	/**
	 * Teams built from server maps by addTeamsToCache; addTeamsToDB writes exactly this list into
	 * MATeamsTable.
	 */
	public static MModelVector<Project> teamsList 	= new MModelVector<>();
	/**
	 * addProjects clears this list and rebuilds it from member teams only, but every other loader
	 * that calls addProject also appends here, so the getters below still test isMyGroup and the
	 * feature flags.
	 */
	public static MModelVector<Project> projects = new MModelVector<Project>(); 
	/**
	 * All-view lists per kind, filled by the addAll* loaders or by addProject(p, type), and mapped
	 * to the type strings "projects", "groups", "opportunities" and "depts".
	 */
	public static MModelVector<Project> allProjects = new MModelVector<Project>();
	public static MModelVector<Project> allGroup = new MModelVector<Project>();
	public static MModelVector<Project> allOpportunity = new MModelVector<Project>();
	public static MModelVector<Project> allDepartment = new MModelVector<Project>();
	
	/**
	 * Pinned teams per kind for the user's own view; the getPinned* methods sort them by name and
	 * the getMySorted* methods put them ahead of the matching my list.
	 */
	public static MModelVector<Project> pinnedProjects = new MModelVector<Project>();
	public static MModelVector<Project> pinnedGroup = new MModelVector<Project>();
	public static MModelVector<Project> pinnedOpportunity = new MModelVector<Project>();
	public static MModelVector<Project> pinnedDepartment = new MModelVector<Project>();

	/**
	 * Pinned teams per kind for the all view; addProjectToPinned only inserts into these when they
	 * are non-empty, so an empty one stays empty until a loader fills it.
	 */
	public static MModelVector<Project> pinnedProjectsAll = new MModelVector<Project>();
	public static MModelVector<Project> pinnedGroupAll = new MModelVector<Project>();
	public static MModelVector<Project> pinnedOpportunityAll = new MModelVector<Project>();
	public static MModelVector<Project> pinnedDepartmentAll = new MModelVector<Project>();
	
	/**
	 * Unpinned member teams per kind; a team leaves these when pinned and comes back on unpin if
	 * isMyGroup is set.
	 */
	public static MModelVector<Project> myProjects = new MModelVector<Project>();
	public static MModelVector<Project> myGroup = new MModelVector<Project>();
	public static MModelVector<Project> myOpportunity = new MModelVector<Project>();
	public static MModelVector<Project> myDepartment = new MModelVector<Project>();
	
	/**
	 * Results of a team search; getProject(String) falls back to this list when master has no
	 * entry for the id.
	 */
	public static MModelVector<Project> searchProjectsList = new MModelVector<Project>();
	public static MModelVector<Project> searchListForShare = new MModelVector<Project>();
	public static MModelVector<Project> allFilteredProjects = new MModelVector<Project>();
	public static MModelVector<Project> recentActiveTeam = new MModelVector<Project>();
	
	/******************************************************************
	 * Helper Functions
	 ******************************************************************/
	public static Project getTeamFromList(Vector<Project> teams, String id)
	{
		// Linear scan that returns the first entry whose id equals the given id; null entries and
		// entries with a null id are skipped, and null is returned when nothing matches or the
		// vector is empty.
		for(int index = 0 ; index < teams.size() ; index++)
		{
			Project p = teams.get(index);
			
			if(p != null && p.id != null)
			{
				if(p.id.equals(id))
				{
					return p;
				}
			}
		}
		
		return null;
	}
	
	public static Vector<Project> getPinnedProjects()
	{
		// Sorts the shared list in place by case-folded name and returns that same object, not a
		// copy, so callers see and can change the cache; TeamNameComparer is an inner class, hence
		// getInstance().new. The next three getters work the same way.
		Collections.sort(pinnedProjects,getInstance().new TeamNameComparer());
		return pinnedProjects;
	}
	
	public static Vector<Project> getPinnedOpportunities()
	{
		Collections.sort(pinnedOpportunity,getInstance().new TeamNameComparer());
		return pinnedOpportunity;
	}
	
	public static Vector<Project> getPinnedGroups()
	{
		Collections.sort(pinnedGroup,getInstance().new TeamNameComparer());
		return pinnedGroup;
	}
	
	public static Vector<Project> getPinnedDepartments()
	{
		Collections.sort(pinnedDepartment,getInstance().new TeamNameComparer());
		return pinnedDepartment;
	}
	
	public static Vector<Project> getAllProjectsWithPinned()
	{
		Vector<Project> result = new MModelVector<Project>();
		
		// Both cached lists are sorted in place, newest activity first, before copying, so they
		// keep this order afterwards; the new vector holds pinned entries first, e.g. pinned [P1]
		// and all [A1, A2] give [P1, A1, A2]. The group, department and my-list variants below
		// follow the same pattern.
		sortTeamsByUpdateAt(pinnedProjectsAll);
		sortTeamsByUpdateAt(allProjects);
		
		result.addAll(0,pinnedProjectsAll);
		result.addAll(allProjects);
		
		return result;
	}
	
	public static Vector<Project> getAllGroupsWithPinned()
	{
		Vector<Project> result = new MModelVector<Project>();
		
		sortTeamsByUpdateAt(pinnedGroupAll);
		sortTeamsByUpdateAt(allGroup);
		
		result.addAll(0,pinnedGroupAll);
		result.addAll(allGroup);
		
		return result;
	}
	
	public static Vector<Project> getMySortedProject()
	{
		Vector<Project> result = new MModelVector<Project>();
		
		sortTeamsByUpdateAt(pinnedProjects);
		sortTeamsByUpdateAt(myProjects);
		
		result.addAll(0,pinnedProjects);
		result.addAll(myProjects);
		
		return result;
	}
	
	public static Vector<Project> getMySortedGroup()
	{
		Vector<Project> result = new MModelVector<Project>();
		
		sortTeamsByUpdateAt(pinnedGroup);
		sortTeamsByUpdateAt(myGroup);
		
		result.addAll(0,pinnedGroup);
		result.addAll(myGroup);
		
		return result;
	}
	
	public static Vector<Project> getAllDeptWithPinned()
	{
		Vector<Project> result = new MModelVector<Project>();
		
		sortTeamsByUpdateAt(pinnedDepartmentAll);
		sortTeamsByUpdateAt(allDepartment);
		
		result.addAll(0,pinnedDepartmentAll);
		result.addAll(allDepartment);
		
		return result;
	}
	
	public static Vector<Project> getMySortedDepartment()
	{
		Vector<Project> result = new MModelVector<Project>();
		
		sortTeamsByUpdateAt(pinnedDepartment);
		sortTeamsByUpdateAt(myDepartment);
		
		result.addAll(0,pinnedDepartment);
		result.addAll(myDepartment);
		
		return result;
	}	
	
	private static void removeProjectById(Project p, MModelVector<Project> list)
	{
		// Removes only the first entry whose id equals p.id, so it finds the entry even when the
		// list holds a different Project object for that id, unlike removeElement, which relies on
		// equals.
		int index = 0;
		
		while(index < list.size())
		{
			if(list.get(index).id.equals(p.id))
			{
				list.remove(index);
				break;
			}
			
			index++;
		}
	}
	
	public static void addProject(Project p)
	{
		// A known id keeps its existing object: the incoming data is merged into it, the name is
		// overwritten, isGroup is forced true, and that cached object rather than p is appended to
		// projects if not already there.
		if(master.containsKey(p.id))
		{
			Project pro = master.get(p.id);
			pro.merge(p);
			pro.name = p.name;
			pro.isGroup = true;
			
			if(!projects.contains(pro))
				projects.add(pro);
		}
		else
		{
			// reuse the conversation cache entry with the same id
			if(MAConversationCache.master.containsKey(p.id))
			{
				// The incoming data is first merged into the conversation entry; only when that
				// entry is a Project does p get replaced by it, so master and projects then share
				// the conversation cache's object. A single-user conversation is only logged, and
				// the incoming p is stored.
				MAConversationCache.master.get(p.id).merge(p);
				
				if (MAConversationCache.master.get(p.id) instanceof SingleUserConversation) 
				{
					SingleUserConversation c = (SingleUserConversation) MAConversationCache.master.get(p.id);
					
					Log.d(TAG, "addProject() singleUser Conversation id: " + c.id + ", conversation name: " + c.name);
				}
				else
				{
					MConversation c = MAConversationCache.master.get(p.id);
					
					if (c instanceof Project)
						p = (Project) c;
					
					Log.d(TAG, "addProject() Project Conversation id: " + p.id + ", conversation name: " + p.name);
				}
			}

			// On this path isGroup keeps whatever the incoming object carries, unlike the merge
			// path above that forces it true.
			projects.add(p);
			master.put(p.id, p);
		}
	}
	
	public static void addTeam(Project p)
	{
		// Same merge-or-insert scheme as addProject, but for teamsList; the merge path also
		// overwrites the photo URL, and on both paths the list gets the object only if it does not
		// hold it yet.
		if(master.containsKey(p.id))
		{
			Project pro = master.get(p.id);
			pro.merge(p);
			pro.name = p.name;
			pro.profileImageUrl = p.profileImageUrl;
			pro.isGroup = true;
			
			if (!teamsList.contains(pro)) 
				teamsList.add(pro);
		}
		else
		{
			// When the conversation cache holds this id, the data is merged there, and if that
			// entry is a Project it becomes the object stored in teamsList and master.
			if(MAConversationCache.getInstance().master.containsKey(p.id))
			{
				MAConversationCache.getInstance().master.get(p.id).merge(p);
				
				if (MAConversationCache.getInstance().master.get(p.id) instanceof Project) 
				{
					Project pro = (Project) MAConversationCache.getInstance().master.get(p.id);    //Getting project from the conversation cache for merging from remote.
					
					p = pro;
				}
			}
			
			if (!teamsList.contains(p)) 
				teamsList.add(p);
			
			master.put(p.id, p);
		}
	}
	
	/**
	 * Stores or replaces the id in master with no merge and without touching any list.
	 */
	public static void addTeamToMaster(Project p){
		Log.d(TAG, "addTeamToMaster() :: BEGIN ");
		master.put(p.id, p);
		Log.d(TAG, "addTeamToMaster() :: END ");
	}
	
	public static void clearTeamsCacheServerData(ArrayList list)
	{
		// With an empty server list every team in teamsList has its conversation deleted through
		// Utility.deleteConv; otherwise only teams whose id is missing from the server list are
		// deleted. teamsList itself is not changed here.
		if(list.size() ==0)
		{
			for(int i=0; i<teamsList.size(); i++)
			{
				MConversation conv = (MConversation) teamsList.get(i);
				Utility.deleteConv(PushService.getPushService().getApplicationContext(), conv.id);
			}
		}
		else
		{
			for(int i=0; i<teamsList.size(); i++)
			{
				boolean isConvStillAvailable = false;
				MConversation storedConv = (MConversation) teamsList.get(i);
				
				for(int j=0; j<list.size(); j++)
				{
					String id= "";
					// Server ids are compared by their text form, e.g. the Integer 42 becomes
					// "42"; a missing id becomes "null".
					id +=  ((HashMap<String, Object>)list.get(j)).get("id");
					
					if(storedConv.id.equals(id))
					{
						isConvStillAvailable = true;
						break;
					}
				}
				
				if(!isConvStillAvailable && storedConv != null)
				{
					Utility.deleteConv(PushService.getPushService().getApplicationContext(), storedConv.id);
				}
			}
		}
		
	}
	
	public static void addTeamsToCache(ArrayList list)
	{
		// Stale teams are deleted before the new data is merged, so the comparison runs against
		// the teams kept from the previous load.
		clearTeamsCacheServerData(list);
		for (int i = 0; i < list.size(); i++)
		{
			// The id must be an Integer in the map; a missing id turns into the text "null" and is
			// rejected by the check below, and missing string fields likewise turn into "null".
			String teamID = ""+ (Integer) ((HashMap<String, Object>) list.get(i)).get("id");
			String profileImageUrl = "" + ((HashMap<String, Object>) list.get(i)).get("photo");
			String groupName = "" + ((HashMap<String, Object>) list.get(i)).get("name");
			String creatorId = "" + ((HashMap<String, Object>) list.get(i)).get("creator_id");
			boolean hasDefaultPhoto = ("" + ((HashMap<String, Object>) list.get(i)).get("has_default_photo")).equalsIgnoreCase("true");
			String convSubType = "" + ((HashMap<String, Object>) list.get(i)).get("conv_sub_type");
			String isArchiveGroup = "" + ((HashMap<String, Object>) list.get(i)).get("is_muted");
			// mute_end_time defaults to "0" when absent; a 10-digit value such as 1234567890 is
			// padded below to 1234567890000, while values of any other length are kept as they
			// are.
			String muteEndTime = ((HashMap<String, Object>) list.get(i)).containsKey("mute_end_time") ? "" + ((HashMap<String, Object>) list.get(i)).get("mute_end_time") : "0";
			
			// seconds to milliseconds
			if(muteEndTime.trim().length() != 0 && muteEndTime.trim().length() == 10)
				muteEndTime = muteEndTime + "000";
			
			// Both flags default to "false" when the key is absent and are later compared with
			// "true" ignoring case.
			String isDefaultTeam = ((HashMap<String, Object>) list.get(i)).containsKey("is_default") ? "" + ((HashMap<String, Object>) list.get(i)).get("is_default") : "false";
			String isCanInviteMember = ((HashMap<String, Object>) list.get(i)).containsKey("allow_members_to_invite") ? "" + ((HashMap<String, Object>) list.get(i)).get("allow_members_to_invite") : "false";
			
			// Only maps with a real id produce a team; "null" is the text that a missing id was
			// turned into above.
			if (teamID.length() != 0 && !teamID.equalsIgnoreCase("null"))
			{
				Project oTeam = new Project(teamID, groupName);
				oTeam.isGroup = true;
				oTeam.profileImageUrl = Utility.convertToHDImage(profileImageUrl);
				oTeam.creatorID = creatorId;
				oTeam.hasDefaultPhoto = hasDefaultPhoto;
				oTeam.convSubType = convSubType;
				// A fresh color is drawn here, but when the id is already cached it is replaced
				// below by the cached team's color, so colors stay the same across refreshes.
				oTeam.bgColor = UiUtility.getNextColor();
				oTeam.isMute = isArchiveGroup.equalsIgnoreCase("true");
				oTeam.muteEndTime = muteEndTime;
				
				// profileImageUrl is never null at this point and reads "null" when the photo key
				// is missing, so the has_default_photo value only survives when the server sent an
				// empty photo string; otherwise Utility.isDefaultPhoto decides.
				if(profileImageUrl != null && profileImageUrl.length() > 0)
				{
					oTeam.hasDefaultPhoto = Utility.isDefaultPhoto(profileImageUrl);
				}
				
				oTeam.isDefaultTeam = isDefaultTeam.equalsIgnoreCase("true");
				oTeam.canInviteMembers = isCanInviteMember.equalsIgnoreCase("true");
				
				// Local state the server does not send (unread flag, color, member count) is
				// copied from the cached team before addTeam merges.
				if(master.containsKey(teamID)){
					Project p = master.get(teamID);
					oTeam.isUnread = p.isUnread;
					oTeam.bgColor = p.bgColor;
					oTeam.memberTotalCount = p.memberTotalCount;
				}
				
				addTeam(oTeam);
			}
		}
	}
	
	/**
	 * Replaces the whole MATeamsTable with teamsList on the calling thread: every row is deleted,
	 * then one record per team is added. An exception is printed and ends the loop, keeping the
	 * rows written so far, and the database is closed in every case.
	 */
	public static void addTeamsToDB()
	{
		Log.d(TAG, "addTeamsToDB() : BEGIN");
		
		SQLiteDatabase db = null;			
		try 
		{			
			db = new DBManager(BaseActivity.baseIntsance.get()).getWritableDatabase();

			MATeamsTable.deleteRecord(db);

			int index =0;
			int max =teamsList.size();
			while(index < max)
			{
				MATeamsTable.addRecord(db,teamsList.get(index));

				index++;
			}			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		
		Log.d(TAG, "addTeamsToDB() : END");
	}
	
	public static void addProjectToPinned(Project p)
	{
		// teamType 3 uses the department lists, 2 the group lists, 1 the project lists, and any
		// other value the opportunity lists; removeProjectFromPinned uses the same mapping.
		if(p.teamType == 3)
		{
			pinnedDepartment.add(p);
			
			// The all-view pinned list gets the team at its head only when it already holds
			// entries, and the team is taken out of the all and my lists of its kind.
			if(!pinnedDepartmentAll.isEmpty()) pinnedDepartmentAll.add(0,p);
			if(!allDepartment.isEmpty()) allDepartment.removeElement(p);
			
			myDepartment.removeElement(p);
		}
		else if(p.teamType == 2)
		{
			pinnedGroup.add(p);

			if(!pinnedGroupAll.isEmpty()) pinnedGroupAll.add(0,p);
			if(!allGroup.isEmpty()) allGroup.removeElement(p);
			
			myGroup.removeElement(p);
		}
		else if(p.teamType == 1)
		{
			pinnedProjects.add(p);

			if(!pinnedProjectsAll.isEmpty()) pinnedProjectsAll.add(0,p);
			if(!allProjects.isEmpty()) allProjects.removeElement(p);
			
			myProjects.removeElement(p);
		}
		else
		{
			pinnedOpportunity.add(p);

			if(!pinnedOpportunityAll.isEmpty()) pinnedOpportunityAll.add(0,p);
			if(!allOpportunity.isEmpty()) allOpportunity.removeElement(p);
			
			myOpportunity.removeElement(p);
		}
	}
	
	public static void removeProjectFromPinned(Project p)
	{
		if(p.teamType == 3)
		{
			// Pinned entries are removed by id and the all-view pinned list by removeElement; the
			// team goes back into the all list only if that list is non-empty, and into the my
			// list only when isMyGroup is set.
			removeProjectById(p,pinnedDepartment);
			pinnedDepartmentAll.removeElement(p);

			if(!allDepartment.isEmpty()) allDepartment.add(p);
			if(p.isMyGroup)
			{
				myDepartment.add(p);
			}
		}
		else if(p.teamType == 2)
		{
			removeProjectById(p,pinnedGroup);
			pinnedGroupAll.removeElement(p);
			
			if(!allGroup.isEmpty()) allGroup.add(p);
			if(p.isMyGroup)
			{
				myGroup.add(p);
			}
		}
		else if(p.teamType == 1)
		{
			removeProjectById(p,pinnedProjects);
			pinnedProjectsAll.removeElement(p);
			
			if(!allProjects.isEmpty()) allProjects.add(p);
			if(p.isMyGroup)
			{
				myProjects.add(p);
			}
		}
		else
		{
			removeProjectById(p,pinnedOpportunity);
			pinnedOpportunityAll.removeElement(p);
			
			if(!allOpportunity.isEmpty()) allOpportunity.add(p);
			if(p.isMyGroup)
			{
				myOpportunity.add(p);
			}
		}
	}
	
	/*****************************************************************
	 * Generic Helper Functions
	 *****************************************************************/
	public static Project getProject(Vector<Project> vList,String id)
	{
		// Returns the first entry with a matching id, or null; it expects every entry and its id
		// to be non-null.
		int index = 0;
		while (index < vList.size()) 
		{
			Project project = vList.get(index);
			if (project.id.equals(id)) 
			{
				return vList.get(index);
			}
			index++;
		}
		return null;
	}
	
	public static Project getProjectByFolderId(String folderID)
	{
		// A null or empty folder id returns null at once; otherwise every master value is scanned,
		// and if two teams share a folder id, which one comes back depends on Hashtable iteration
		// order.
		if (folderID != null && folderID.length() != 0) 
		{

			for (Project p : master.values()) 
			{
				if (p != null && p.folderID != null
						&& p.folderID.equals(folderID))
					return p;
			}
		}
		return null;
	}

	public static Project getTeam(String id)
	{
		// Looks only in master, unlike getProject(String), which also tries the search results.
		if (id != null) {
			return master.get(id);
		}
		return null;
	}
	
	public static Project getProject(String id)
	{
		Project p = null;
		
		if(id != null)
			p = master.get(id);
		
		// Falls back to the search results, so a team known only from a search can still be found;
		// this path also runs when id is null.
		if(p == null)
		{
			p = getProjectFromSearchList(id);
		}
		
		return p;
	}
	
	public static Project getProjectFromSearchList(String id)
	{
		// An empty search list returns null without calling getElement.
		if(searchProjectsList != null && searchProjectsList.size() > 0)
			return searchProjectsList.getElement(id);
		
		return null;
	}
	
	/**
	 * Passes the id to teamsList.remove only; master and every other list are left as they are.
	 */
	public static void removeTeam(String id)
	{
		teamsList.remove(id);
	}
	
	/**
	 * Only the map entry goes; lists holding the object keep it.
	 */
	public static void removeProjectFromMaster(String projectId)
	{
		master.remove(projectId);
	}
	
	/**
	 * The team stays in master and in the all lists but is marked as not a member, and the id is
	 * passed to remove on teamsList, projects, the my lists and the three non-opportunity pinned
	 * lists; the opportunity and pinned all-view lists are not touched. The id must be in master,
	 * because the entry found there is dereferenced.
	 */
	public static void removeProject(String id)
	{
    	Project team = null;
    	
		if(projects != null)
		{
	    	team = master.get(id);
	    	team.isMyGroup = false;
			teamsList.remove(id);
			projects.remove(id);
			myDepartment.remove(id);
			myGroup.remove(id);
			myProjects.remove(id);
			
			pinnedGroup.remove(id);
			pinnedDepartment.remove(id);
			pinnedProjects.remove(id);
		}
	}
	
	/**
	 * Clears the id from teamsList, projects and every list in removeFromAllLists, but keeps it in
	 * master.
	 */
	public static void removeProjectFromList(String id)
	{
		if(id != null)
		{
			teamsList.remove(id);
			projects.remove(id);
			
			removeFromAllLists(id);
		}
	}
	
	/**
	 * Clears the id from the lists of its kind (for other types from all lists named in the last
	 * branch) and then from master.
	 */
	public static void removeProjectFromAllList(String id,int teamType)
	{
		if(id != null)
		{
			if(teamType == 1)
			{
				allProjects.remove(id);
				pinnedProjects.remove(id);
				myProjects.remove(id);
				pinnedProjects.remove(id);
			}
			else if(teamType == 2)
			{
				allGroup.remove(id);
				pinnedGroup.remove(id);
				myGroup.remove(id);
				pinnedGroup.remove(id);
			}
			else if(teamType == 3)
			{
				allDepartment.remove(id);
				pinnedDepartment.remove(id);
				myDepartment.remove(id);
				pinnedDepartment.remove(id);
			}
			else
			{
				allProjects.remove(id);
				pinnedProjects.remove(id);
				allGroup.remove(id);
				pinnedGroup.remove(id);
				allDepartment.remove(id);
				pinnedDepartment.remove(id);
				removeFromAllLists(id);
			}
			
			master.remove(id);
		}
	}

   /**
    * Covers the my, pinned, all and pinned all-view lists for projects, groups and departments;
    * the opportunity lists are not in this set.
    */
   private static void removeFromAllLists(String id){
		myDepartment.remove(id);
		myGroup.remove(id);
		myProjects.remove(id);
		
		pinnedGroup.remove(id);
		pinnedDepartment.remove(id);
		pinnedProjects.remove(id);
		
		allDepartment.remove(id);
		allProjects.remove(id);
		allGroup.remove(id);
		
		pinnedGroupAll.remove(id);
		pinnedProjectsAll.remove(id);
		pinnedDepartmentAll.remove(id);
		
	}
	
	/**
	 * Returns the live cached list, not a copy; the next three getters do the same.
	 */
	public static Vector<Project> getAllProjects()
	{
		return allProjects;
	}
	
	public static Vector<Project> getAllDepartments()
	{
		return allDepartment;
	}
	
	public static Vector<Project> getAllGroups()
	{
		return allGroup;
	}
	
	public static Vector<Project> getAllOpportunities()
	{
		return allOpportunity;
	}
	
	public static Vector<Project> getAllTeamsInCache()
	{
		// Departments, groups and projects from the all views are combined, and the member
		// projects list is used instead only when all three are empty. Secret teams are then left
		// out of the new vector, e.g. [D1, G1 secret, P1] gives [D1, P1].
		Vector<Project> tempList = new Vector<Project>();
		
		tempList.addAll(getAllDepartments());
		tempList.addAll(getAllGroups());
		tempList.addAll(getAllProjects());
		
		if(tempList.size() == 0)
		{
			tempList.addAll(projects);
		}
		
		Vector<Project> result = new Vector<Project>();
		
		int index = 0;
		
		
		while(index < tempList.size())
		{
			Project t = tempList.get(index);
			
			if(!t.isSecret)
				result.add(t);
			
			index++;
		}
		
		return result;
	}
	
	public static Vector<Project> getMyGroups()
	{
		Vector<Project> result = new Vector<Project>();
		
		// Builds a new vector from projects holding non-opportunity groups (teamType 2) that are
		// not archived and have isMyGroup set; the next methods apply the same archived and member
		// test to teamType 3, teamType 1 and the isOpportunity flag.
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 2)
			{
				if((!p.isOpportunity) && (!p.isArchived) && p.isMyGroup)
					result.add(p);
			}
		}
		
		return result;
	}
	
	public static Vector<Project> getMyDepartments()
	{
		Vector<Project> result = new Vector<Project>();
		
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 3)
			{
				if((!p.isArchived) && p.isMyGroup)
					result.add(p);
			}
		}
		
		return result;
	}
	
	public static Vector<Project> getMyProjects()
	{
		Vector<Project> result = new Vector<Project>();
		
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 1)
			{
				if((!p.isArchived) && p.isMyGroup)
					result.add(p);
			}
		}
		
		return result;
	}
	
	public static Vector<Project> getMyOpportunities()
	{
		Vector<Project> result = new Vector<Project>();
		
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.isOpportunity)
			{
				if((!p.isArchived) && p.isMyGroup)
					result.add(p);
			}
		}
		
		return result;
	}
	
	/**
	 * Concatenates the four member lists, then drops teamType 4, archived teams and opportunities,
	 * so member departments, groups and projects remain.
	 */
	public static Vector<Project> getMyTeams()
	{
		Vector<Project> vTeam = new Vector<Project>();

		vTeam.addAll(getMyDepartments());
		vTeam.addAll(getMyGroups());
		vTeam.addAll(getMyOpportunities());
		vTeam.addAll(getMyProjects());
		
		Vector<Project> vFilteredTeam = new Vector<Project>();
		
		for(int i = 0 ; i < vTeam.size() ; i++)
		{
			Project p = vTeam.get(i);
			
			if(p.teamType == 4)
				continue;
			
			if((!p.isArchived) && (!p.isOpportunity))
				vFilteredTeam.add(p);
		}
		
		
		return vFilteredTeam;
    }
	
	protected static MATeamsCache _instance;
	
	/**
	 * Lazily creates the single instance that the inner comparers need as their enclosing object;
	 * the creation is not synchronized.
	 */
	public static MATeamsCache getInstance() 
	{
		if (_instance == null) 
		{
			_instance = new MATeamsCache();
		}
		return _instance;
	}
	
	public static MModelVector<Project> getAllChatProjects(MModelVector<Project> webProjectsList, boolean canEditOpportunity)
	{
		// The local list shadows the static projects field, so the result comes only from the list
		// passed in; teamType 4 is kept only with canEditOpportunity, and each kept team has chat
		// enabled and is not archived.
		MModelVector<Project> projects = new MModelVector<Project>();
		
		for (int i = 0 ; i < webProjectsList.size() ; i++)
		{
			Project p = webProjectsList.get(i);
			
			if(!canEditOpportunity && p.teamType == 4)
				continue;
			
			
			if(p.isChatEnabled)
			{
				if(!p.isArchived)
					projects.add(p);
			}
		}
		
		return projects;
	}
	
	public static Vector<Project> getAllTaskProjects()
	{
		Vector<Project> taskProjects = new Vector<Project>();
		
		// Only teamType 1 teams with tasks enabled that are not archived qualify.
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 1)
			{
				if(p.isTaskEnabled)
				{
					if(!p.isArchived)
						taskProjects.add(p);
				}
			}
		}
		
		return taskProjects;
	}
	
	public static Vector<Project> getAllWikiTeams()
	{
		Vector<Project> teams = new Vector<Project>();
		
		// The wiki, post and general team lists below skip teamType 4 and opportunities before
		// checking their feature flag and the archived state.
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 4)
				continue;
			
			if(p.isOpportunity)
				continue;
			
			if(p.isWikiEnabled)
			{
				if(!p.isArchived)
					teams.add(p);
			}
		}
		
		return teams;
	}
	
	public static Vector<Project> getAllPostTeams()
	{
		Vector<Project> teams = new Vector<Project>();
		
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 4)
				continue;
			
			if(p.isOpportunity)
				continue;
			
			if(p.isPostEnabled)
			{
				if(!p.isArchived)
					teams.add(p);
			}
		}
		
		return teams;
	}
	
	public static Vector<Project> getAllPostCCTeams()
	{
		Vector<Project> teams = new Vector<Project>();
		
		// Besides posts, mentions must be enabled and the team must not be secret.
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 4)
				continue;
			
			if(p.isOpportunity)
				continue;
			
			if(p.isPostEnabled && p.isMentionEnabled)
			{
				if(!p.isArchived && !p.isSecret)
					teams.add(p);
			}
		}
		
		return teams;
	}
	
	public static Vector<Project> getAllTeams()
	{
		Vector<Project> teams = new Vector<Project>();
		
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
			if(p.teamType == 4)
				continue;
			
			if(p.isOpportunity)
				continue;
			
			if(!p.isArchived)
			teams.add(p);
		}
		
		return teams;
	}
	
	public static Vector<Project> getAllIdeaProjects()
	{
		Vector<Project> ideaProjects = new Vector<Project>();
		
		// No type or opportunity filter applies here: any team in projects with ideas enabled that
		// is not archived qualifies.
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
				if(p.isIdeaEnabled)
				{
					if(!p.isArchived)
						ideaProjects.add(p);
				}
		}
		
		return ideaProjects;
	}
		
	public static Vector<Project> getAllMentionProjects()
	{
		Vector<Project> mentionProjects = new Vector<Project>();
		
		for (int i = 0 ; i < projects.size() ; i++)
		{
			Project p = projects.get(i);
			
				if(p.isMentionEnabled)
				{
					// A team is offered for mentions unless it is secret, or private without the
					// user as a member; e.g. a private team with isMyGroup true passes.
					if(!(p.isSecret || (p.isPrivate && !p.isMyGroup)) ){
						if(!p.isArchived)
							mentionProjects.add(p);
					}
				}
		}
		
		return mentionProjects;
	}
	
	public static Vector<Project> getAllCalendarTeams()
	{
		Vector<Project> p = new Vector<Project>();

		// Any type qualifies when its calendar is enabled and it is not archived.
		for(int i = 0 ; i < projects.size() ; i++)
		{
			Project e = projects.get(i);
			
			if(e.isCalendarEnabled) 
			{
				if(!e.isArchived) 
					p.add(e);
			}
		}
		
		return p;
	}

	/**
	 * Rebuilds projects from the member teams of the server list, sorting the given list in place
	 * by name, then saves a copy to ProjectsTable in the background. master is not cleared, so
	 * non-member teams already in it stay there.
	 */
	public void addProjects(ArrayList<Project> webProjectList,Context context)
	{
		Collections.sort(webProjectList,getInstance().new TeamNameComparer());

		// Clearing first means addProject appends each member id exactly once, even for ids
		// already in master and for repeated ids in the server list.
		projects.clear();

		int pSize = webProjectList.size();
		for(int i = 0 ; i < pSize ; i++)
		{
			Project p = webProjectList.get(i);

			if(!p.isMyGroup)
				continue;

			MATeamsCache.addProject(p);
		}

		Collections.sort(MATeamsCache.projects,getInstance().new TeamNameComparer());

		//Adding the Project in DB.
		final Vector<Project> projectsToSave = new Vector<Project>(projects);
		// The copy taken above fixes what gets saved, so later changes to projects do not reach
		// this write. The thread lowers its priority and holds Cache.lock, so it cannot overlap
		// other code holding that lock; the table is wiped and refilled, and an exception ends the
		// loop keeping the rows written so far.
		new Thread()
		{
			@Override
			public void run() 
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				synchronized(Cache.lock)
				{
					SQLiteDatabase db = null;			
					try 
					{			
						db = new DBManager(context).getWritableDatabase();
						ProjectsTable.deleteProjects(db);
						
						int index =0;
						int max =projectsToSave.size();
						while(index < max)
						{
							ProjectsTable.addRecord(db, projectsToSave.get(index));
							
							index++;
						}			
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					finally
					{
						if(db != null)
							db.close();
					}
				}
			}
		}.start();

	}
	
	/**
	 * Sorts the given list in place by name and registers each team in master and in the all list
	 * for the type string; projects is left as it is.
	 */
	public void addProjects(ArrayList<Project> webProjectList,Context context,String type)
	{
		Collections.sort(webProjectList,getInstance().new TeamNameComparer());
		
		int pSize = webProjectList.size();
		for(int i = 0 ; i < pSize ; i++)
		{
			Project p = webProjectList.get(i);

				MATeamsCache.addProject(p,type);
		}
	}
	
	/**
	 * Merges each search result into master when its id is cached, then adds to searchList either
	 * the member copy held in projects or the result itself, provided it passes the permission
	 * check and its text form contains searchString, ignoring case.
	 */
	public static void addProjectsToSearchList(ArrayList<Project> webProjectsList,Vector searchList,boolean checkPostPermission,String searchString)
	{
		for(int i = 0 ; i < webProjectsList.size() ; i++)
		{
			Project p = webProjectsList.get(i);
			Project master_record = master.get(p.id);
			
			if(master_record != null)
				master_record.merge(p);
			
			int canPost = p.canPost;
			
			if(canPost == 0)
				canPost = 0;

			// With checkPostPermission set, only a canPost of 2 lets a team through, whether the
			// copy comes from projects or from the search result; without it, every team goes on
			// to the text test.
			Project pro = MATeamsCache.projects.getElement(p.id);
			if (pro == null) 
			{
				if (checkPostPermission && !(canPost == 2))
					pro = null;
				else
					pro = p;
			} 
			else 
			{
				if (checkPostPermission && !(canPost == 2))
					pro = null;
			}

			if (pro != null)
			{
				// The idea flag is copied from the search result, so a member copy from projects
				// takes the server's current setting.
				pro.isIdeaEnabled = p.isIdeaEnabled;
				
				// search text is matched literally
				if (pro.toString().toLowerCase()
						.matches("(.*)" + Pattern.quote(searchString.toLowerCase()) + "(.*)"))
					searchList.add(pro);
			}
		}
		

		// The server version check picks pinned-first or name order. TeamPinnedComparer puts
		// unpinned teams first and the reverse then brings pinned ones to the front, also
		// reversing order within each part: [A, B pinned, C, D pinned] sorts to [A, C, B, D] and
		// reverses to [D, B, C, A]. A failed sort is printed, not thrown.
		if (Utility.isServerVersion13_1((Context)BaseActivity.getBaseInstance().get())) 
		{
			try 
			{
				Collections.sort(searchList, getInstance().new TeamPinnedComparer());
				Collections.reverse(searchList);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		else
			sortSearchTeamsByName(searchList);
		
	}
	
	/**
	 * Method to add new project  
	 * @param p
	 */
	public void addProjectNew(Project p)
	{
		// After registering p through addProject, files it in the pinned or my list of its kind,
		// but only for non-archived members; non-members return early. Groups must also not be
		// opportunities, and a team no branch above matches reaches the opportunity lists only if
		// isOpportunity is set. The list receives the p passed in, which differs from the master
		// entry when the id was already cached.
		addProject(p);
		
		if(p.teamType == 2 && (!p.isOpportunity) && (!p.isArchived))
		{
					if(p.isPinned)
					{
						if(!p.isMyGroup)
							return;
						
						pinnedGroup.add(p);
					}
					else
					{
						if(!p.isMyGroup)
							return;
						
						myGroup.add(p);
					}
		}
		else if(p.teamType == 1 && (!p.isArchived))
		{
				if(p.isPinned)
				{
					if(!p.isMyGroup)
						return;
					
					pinnedProjects.add(p);
				}
				else
				{
					if(!p.isMyGroup)
						return;
					
					myProjects.add(p);
				}
		}
		else if(p.teamType == 3 && (!p.isArchived))
		{
				if(p.isPinned)
				{
					if(!p.isMyGroup)
						return;
					
					pinnedDepartment.add(p);
				}
				else
				{
					if(!p.isMyGroup)
						return;
					
					myDepartment.add(p);
				}
		}
		else
		{
			if(p.isOpportunity)
			{
				if(!p.isArchived)
				{
					if(p.isPinned)
					{
						if(!p.isMyGroup)
							return;
						
						pinnedOpportunity.add(p);
					}
					else
					{
						if(!p.isMyGroup)
							return;
						
						myOpportunity.add(p);
					}
				}
			}
		}

	}

	/**
	 * Method to add all Groups List  
	 * @param webProjectList
	 * @param isClearGroup
	 */
	public void addAllGroups(ArrayList<Project> webProjectList, boolean isClearGroup)
	{
		// Each team is registered in master and appended to projects through addProject; allGroup
		// is cleared only when isClearGroup is set, so false appends to what is there. The list
		// receives the incoming objects, which may differ from the master entries they were merged
		// into.
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearGroup)
			allGroup.clear();
		allGroup.addAll(webProjectList);
	}
	
	/**
	 * Unlike the all-view loaders, the pinned and my loaders always replace their list with the
	 * given one.
	 */
	public void addGroupPinnedList(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		pinnedGroup.clear();
		pinnedGroup.addAll(webProjectList);
	}
	
	/**
	 * The pinned all-view list is cleared only on request, like the all lists.
	 */
	public void addGroupAllPinnedList(ArrayList<Project> webProjectList, boolean isClearGroup)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearGroup)
			pinnedGroupAll.clear();
		pinnedGroupAll.addAll(webProjectList);
	}
	
	public void addMyGroup(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		myGroup.clear();
		myGroup.addAll(webProjectList);
	}
	
	/**
	 * Method to add all Projects List  
	 * @param webProjectList
	 * @param isClearProject
	 */
	public void addAllProject(ArrayList<Project> webProjectList, boolean isClearProject)
	{
		// Same pattern as the group loaders, applied to allProjects and the project pinned, pinned
		// all-view and my lists.
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearProject)
			allProjects.clear();
		allProjects.addAll(webProjectList);
	}
	
	public void addProjectPinnedList(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		pinnedProjects.clear();
		pinnedProjects.addAll(webProjectList);
	}
	
	public void addProjectAllPinnedList(ArrayList<Project> webProjectList, boolean isClearProject)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearProject)
			pinnedProjectsAll.clear();
		pinnedProjectsAll.addAll(webProjectList);
	}
	
	public void addMyProject(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		myProjects.clear();
		myProjects.addAll(webProjectList);
	}
	
	/**
	 * Method to add all department List  
	 * @param webProjectList
	 * @param isClearDeparment
	 */
	public void addAllDepartment(ArrayList<Project> webProjectList, boolean isClearDeparment)
	{
		// Same pattern again for the department lists.
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearDeparment)
			allDepartment.clear();
		allDepartment.addAll(webProjectList);
	}
	
	public void addDepartmentPinnedList(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		pinnedDepartment.clear();
		pinnedDepartment.addAll(webProjectList);
	}
	
	public void addDepartmentAllPinnedList(ArrayList<Project> webProjectList, boolean isClearDeparment)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearDeparment)
			pinnedDepartmentAll.clear();
		pinnedDepartmentAll.addAll(webProjectList);
	}
	
	public void addMyDepartment(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		myDepartment.clear();
		myDepartment.addAll(webProjectList);
	}
	
	public void addOpportunityPinnedList(ArrayList<Project> webProjectList)
	{
		// The opportunity loaders cover only the pinned, pinned all-view and my lists;
		// allOpportunity is filled through addProject(p, type) with "opportunities" and by
		// unpinning.
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		pinnedOpportunity.clear();
		pinnedOpportunity.addAll(webProjectList);
	}
	
	public void addOpportunityAllPinnedList(ArrayList<Project> webProjectList, boolean isClearDeparment)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		if(isClearDeparment)
			pinnedOpportunityAll.clear();
		pinnedOpportunityAll.addAll(webProjectList);
	}
	
	public void addMyOpportunity(ArrayList<Project> webProjectList)
	{
		for(Project oProject : webProjectList)
		{
			MATeamsCache.addProject(oProject);
		}
		
		myOpportunity.clear();
		myOpportunity.addAll(webProjectList);
	}
	
	public void clearCachePinnedType(String type)
	{
		// Type strings match ignoring case: "groups", "depts", "projects" or "opportunities";
		// null, empty or any other value does nothing. Only the per-kind pinned lists are cleared,
		// not the pinned all-view lists.
		if(type == null || type.isEmpty())
			return;
		
		Vector<Project> listType = null;
		if(type.equalsIgnoreCase("groups"))
			listType = pinnedGroup;
		else if(type.equalsIgnoreCase("depts"))
			listType = pinnedDepartment;
		else if(type.equalsIgnoreCase("projects"))
			listType = pinnedProjects;
		else if(type.equalsIgnoreCase("opportunities"))
			listType = pinnedOpportunity;
		else
			return;
		
		listType.clear();
	}
	
	/**
	 * Same type mapping as clearCachePinnedType, applied to the all-view lists.
	 */
	public void clearCacheType(String type)
	{
		if(type == null || type.isEmpty())
			return;
		
		Vector<Project> listType = null;
		if(type.equalsIgnoreCase("groups"))
			listType = allGroup;
		else if(type.equalsIgnoreCase("depts"))
			listType = allDepartment;
		else if(type.equalsIgnoreCase("projects"))
			listType = allProjects;
		else if(type.equalsIgnoreCase("opportunities"))
			listType = allOpportunity;
		else
			return;
		
		listType.clear();
	}
	
	public static void filterProjectByModule(ArrayList<Project> allProjects,MModelVector<Project> filteredProjects,String module ,boolean isNotificationType)
	{

		// Without a module every entry, nulls included, is copied unfiltered; the parameter
		// allProjects shadows the static field.
		if(module == null || module.isEmpty())
		{
			filteredProjects.addAll(allProjects);
			return;
		}
		
		// Module names are compared with localized resource strings, so the caller must pass the
		// text of the same resource; an unknown module keeps every project that passed the access
		// checks.
		Context ctx = (Context) BaseActivity.getBaseInstance().get();
		boolean isNotDomainAdmin = !Utility.isDomainAdmin(ctx);
		
		for(Project project : allProjects)
		{
			// Null entries and teams that Utility.isAdhocGroup reports are skipped for every
			// module and user.
			if(project == null || Utility.isAdhocGroup(project))
				continue;
			
			if(isNotDomainAdmin &&  !(project.isMyGroup || (!project.isPrivate)) )  continue; // To exclude private teams (USer should be either owner / member, if team is private)
			if(isNotDomainAdmin && isNotificationType && project.isSecret)  continue; // To exclude secret teams, in notification section (General user can't see secret teams)

			if(module.equals(ctx.getString(R.string.str_write_a_post)))
			{
				if(project.isPostEnabled)
					filteredProjects.add(project);
			}
			else if(module.equals(ctx.getString(R.string.share_an_update)) 
					|| module.equals(ctx.getString(R.string.str_create_a_poll))
					|| module.equals(ctx.getString(R.string.str_ask_a_question)))
			{
				if(project.isWallEnabled)
					filteredProjects.add(project);
			}
			else if(module.equals(ctx.getString(R.string.post_an_idea)) || 
					module.equals (ctx.getString(R.string.start_an_idea_compaign)))
			{
				// Ideas also require the team to be public or the user a member; wikis and awards
				// need membership, and awards also exclude secret teams.
				if(project.isIdeaEnabled && (project.isMyGroup || (!project.isPrivate)) )
					filteredProjects.add(project);
			}
			else if(module.equals(ctx.getString(R.string.create_a_wiki)))
			{
				if(project.isWikiEnabled && project.isMyGroup )
					filteredProjects.add(project);
			}
			else if(module.equals(ctx.getString(R.string.str_give_an_award)))
			{
				if(!project.isSecret && project.isMyGroup )
					filteredProjects.add(project);
			}
			else
			{
				filteredProjects.add(project);
			}
		}
	}
	
	/**
	 * Returns 0 for null, empty or unknown types, otherwise the size of the matching pinned list;
	 * getSizeByType does the same for the all lists.
	 */
	public int getPinnedSizeByType(String type)
	{
		if(type == null || type.isEmpty())
			return 0;
		
		Vector<Project> listType = null;
		
		if(type.equalsIgnoreCase("groups"))
			listType = pinnedGroup;
		else if(type.equalsIgnoreCase("depts"))
			listType = pinnedDepartment;
		else if(type.equalsIgnoreCase("projects"))
			listType = pinnedProjects;
		else if(type.equalsIgnoreCase("opportunities"))
			listType = pinnedOpportunity;
		else
			return 0;
		
		return listType.size();
	}
	
	public int getSizeByType(String type)
	{
		if(type == null || type.isEmpty())
			return 0;
		
		Vector<Project> listType = null;
		
		if(type.equalsIgnoreCase("groups"))
			listType = allGroup;
		else if(type.equalsIgnoreCase("depts"))
			listType = allDepartment;
		else if(type.equalsIgnoreCase("projects"))
			listType = allProjects;
		else if(type.equalsIgnoreCase("opportunities"))
			listType = allOpportunity;
		else
			return 0;
		
		return listType.size();
	}

	/**
	 * Registers the team in master like addProject(Project), but never touches projects.
	 */
	public static void addProject(Project webProject, String type) 
	{
		if(master.containsKey(webProject.id))
		{
			Project pro = master.get(webProject.id);
			pro.merge(webProject);
			pro.name = webProject.name;
			pro.isGroup = true;
		}
		else
		{
			// Any conversation entry that is not a single-user conversation is cast to Project and
			// replaces webProject, so master then shares the conversation cache's object.
			if(MAConversationCache.getInstance().master.containsKey(webProject.id))
			{
				MAConversationCache.getInstance().master.get(webProject.id).merge(webProject);
				
				if (MAConversationCache.getInstance().master.get(webProject.id) instanceof SingleUserConversation) 
				{
					SingleUserConversation c = (SingleUserConversation) MAConversationCache.getInstance().master.get(webProject.id);
					
					Log.d(TAG, "addProject() singleUser Conversation id: " + c.id + ", conversation name: " + c.name);
				}
				else
				{
					webProject = (Project) MAConversationCache.getInstance().master.get(webProject.id);
					
					Log.d(TAG, "addProject() Project Conversation id: " + webProject.id + ", conversation name: " + webProject.name);
				}
			}

			master.put(webProject.id, webProject);
		}
		
		// With a type string the object is appended to the matching all list unless it is already
		// there; an empty, null or unknown type stops after the master update. On the merge path
		// the list gets the incoming object, not the master entry.
		if(type == null || type.isEmpty())
			return ;
		
		Vector<Project> listType = null;
		
		if(type.equalsIgnoreCase("groups") && !allGroup.contains(webProject))
			listType = allGroup;
		else if(type.equalsIgnoreCase("depts") && !allDepartment.contains(webProject))
			listType = allDepartment;
		else if(type.equalsIgnoreCase("projects") && !allProjects.contains(webProject))
			listType = allProjects;
		else if(type.equalsIgnoreCase("opportunities") && !allOpportunity.contains(webProject))
			listType = allOpportunity;
		else
			return ;
		
		listType.add(webProject);
		
	}
	
	/**
	 * Adds one record to MATeamsTable on the calling thread without deleting existing rows; errors
	 * are printed and the database is closed.
	 */
	public static void addTeamToDB(Project p)
	{				
		SQLiteDatabase db = null;			
		try 
		{			
			db = new DBManager(BaseActivity.baseIntsance.get()).getWritableDatabase();

			MATeamsTable.addRecord(db, p);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
				db.close();
		}
	}

	/**
	 * Most collections are replaced with new objects, so references handed out earlier, e.g. from
	 * getAllProjects, keep the old data; the four per-kind pinned lists and allFilteredProjects
	 * are emptied in place, so their holders see them empty. tempProject is left as it is.
	 */
	public static void clearCacheData() 
	{
		//Clear cache data
		
		getInstance().master = new Hashtable<>();
		getInstance().teamsList = new MModelVector<>();
		getInstance().projects = new MModelVector<Project>();
		getInstance().allProjects = new MModelVector<Project>();
		getInstance().allGroup = new MModelVector<Project>();
		getInstance().allOpportunity = new MModelVector<Project>();
		getInstance().allDepartment = new MModelVector<Project>();
		getInstance().searchListForShare = new MModelVector<Project>();
		
		pinnedOpportunity.clear();
		pinnedDepartment.clear();
		pinnedProjects.clear();
		pinnedGroup.clear();
		recentActiveTeam = new MModelVector<Project>();
		allFilteredProjects.clear();
		
		pinnedProjectsAll = new MModelVector<Project>();
		pinnedGroupAll =new MModelVector<Project>();
		pinnedOpportunityAll = new MModelVector<Project>();
		pinnedDepartmentAll = new MModelVector<Project>();
		myProjects = new MModelVector<Project>();
		myGroup = new MModelVector<Project>();
		myOpportunity = new MModelVector<Project>();
		myDepartment = new MModelVector<Project>();
		
		searchProjectsList = new MModelVector<Project>();
	}
	
	//**********************comparator functions*************************************************
	
	public static void sortTeamsByName()
	{
		// Sorts teamsList in place by case-folded name; a failing compare, such as one on a null
		// name, is printed and not thrown.
		try 
		{
			Collections.sort(teamsList,getInstance().new TeamNameComparer());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	public static void sortSearchTeamsByName(Vector<Project> list)
	{
		try 
		{
			Collections.sort(list,getInstance().new TeamNameComparer());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Orders by TimeComparator, newest first; the ArrayList overload below does the same.
	 */
	public static void sortTeamsByUpdateAt(Vector<Project> list)
	{
		try 
		{
			Collections.sort(list,getInstance().new TimeComparator());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	public static void sortTeamsByUpdateAt(ArrayList<Project> list)
	{
		try 
		{
			Collections.sort(list,getInstance().new TimeComparator());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Case-insensitive by lowercasing both names, so "apple" sorts before "Banana"; both names
	 * must be non-null.
	 */
	public class TeamNameComparer implements Comparator<Project> 
	{
		@Override
		public int compare(Project lhs, Project rhs) 
		{
			String value1 = lhs.name;
			String value2 = rhs.name;

			return value1.toLowerCase().compareTo(value2.toLowerCase());
		}
	}
	
	/**
	 * Returns -1 when only rhs is pinned, so unpinned teams sort ahead of pinned ones, and equal
	 * pins keep their order under a stable sort.
	 */
	public class TeamPinnedComparer implements Comparator<Project> 
	{
		@Override
		public int compare(Project lhs, Project rhs) 
		{
			boolean value1 = lhs.isPinned;
			boolean value2 = rhs.isPinned;
				
			if(value2!= value1)
		    	{
		    		return value2 ? -1 : 1;
		    	}
		    return 0;
		}
	}
	
	/**
	 * Compares the text forms of the last activity times with rhs first, giving descending order:
	 * for "1500" and "1700" the 1700 team comes first. The strings are compared character by
	 * character, not as numbers.
	 */
	public class TimeComparator implements Comparator<Project> 
	{
		@Override
		public int compare(Project lhs, Project rhs) 
		{
			String value1 = lhs.getTimeOfLastActivity()+"";
			String value2 = rhs.getTimeOfLastActivity()+"";

			return value2.toLowerCase().compareTo(value1.toLowerCase());
		}
	}
	
}
