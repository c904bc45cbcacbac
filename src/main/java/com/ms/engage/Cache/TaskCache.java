/*
 * Keeps a process-wide, in-memory store of tasks: a master table keyed by task id, plus bucket
 * lists for pending, completed and delegated tasks and per-project lists keyed by integer.
 * cacheAdvancedTask turns one server map into an AdvancedTask and passes it to addNewTask.
 * addNewTask detaches the cached copy from its lists when a tracked field changed, merges the new
 * data into the master entry, and addTask files the entry again by bucket and by whether the
 * current user delegated it. Lookup tables translate task types, priorities and bucket names
 * between display values and keys. The request and parse flags are shared static state that
 * clear(), init() and initProjectTaskMap() reset.
 */
package com.ms.engage.Cache;

import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.callback.IGotTasksList;
import com.ms.engage.utils.MapValueAppender;
import com.ms.engage.utils.StringBuilderFactory;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class TaskCache 
{

	/**
	 * Every cached task, keyed by its id. The adds shown here put the same object into master and
	 * into the bucket vectors, so a merge into a master entry shows up in each list that holds it.
	 */
	public static Hashtable<String, AdvancedTask> master = new Hashtable<>();
	
	/**
	 * Each entry maps a display value to a two-element array: index 0 is the key and index 1 is
	 * the icon name for types or the color for priorities. The LinkedHashMap keeps insertion
	 * order, which decides which value a reverse lookup finds first.
	 */
	public static LinkedHashMap<String,String[]> taskTypeList = new LinkedHashMap<>();
	public static LinkedHashMap<String,String[]> taskPriorityList = new LinkedHashMap<>();
	/**
	 * Maps a bucket value to its key. getTaskBucketType reads it, and clear() leaves it untouched.
	 */
	public static HashMap<String, String> taskBucketTypeList		= new HashMap<>();
	
	/**
	 * addTask fills currentTaskList from the Pending_Tasks bucket and completedTaskList from
	 * Completed_Tasks. delegatedTaskList gets any task flagged isDelegated, so one task can sit in
	 * two lists.
	 */
	public static Vector<AdvancedTask> currentTaskList 		= new Vector<>();
	public static Vector<AdvancedTask> delegatedTaskList 	= new Vector<>();
	public static Vector<AdvancedTask> completedTaskList 	= new Vector<>();
	/**
	 * addNewTask looks a task up here by id when the id is not yet in master.
	 */
	public static MModelVector<AdvancedTask> searchTaskList = new MModelVector<>();
	public static Vector<AdvancedTask> searchedTaskList 	= new Vector<>();
	/**
	 * initProjectTaskMap creates keys 7, 8 and 9. addNewTask and removeFromBuckets use only key 7,
	 * for pending project tasks.
	 */
	public static HashMap<Integer,Vector<AdvancedTask>> projectTempTaskList 	= new HashMap<>();
	
	public static String taskNameSingular = "Task";
	public static String taskNamePlural		= "Tasks";
	public static String taskLabel			= "Tasks";
	/**
	 * Built once when the class is initialized, from the starting value of taskNamePlural, so a
	 * later change to taskNamePlural does not change this string.
	 */
	public static String taskWorkViewName	= "All My " + taskNamePlural;
	public static String milestoneNameSingular;
	public static String milestonePlural;
	
 	/**
 	 * clear() resets the three non-project flags, and init() resets all six; nothing in this class
 	 * sets them to true.
 	 */
 	public static boolean isPendingTaskRequestSent 	= false;
	public static boolean isDelegatedTaskRequestSent 	= false;
	public static boolean isCompletedTaskRequestSent 	= false;
	
	public static boolean isPendingProjectTaskRequestSent 	= false;
	public static boolean isDelegatedProjectTaskRequestSent 	= false;
	public static boolean isCompletedProjectTaskRequestSent 	= false;
	
	/**
	 * clear() sets delegatedDataParsed to -1, while before any clear its value is the int default
	 * 0.
	 */
	public static boolean dataParsed            = false;
	public static int delegatedDataParsed;
	
	private static TaskCache instance = null;


	public static IGotTasksList taskListener = null;
	public final static String[] ADVANCED_TASK_LABLES = new String[] {"Overdue","Today", "Tomorrow","This Week", "On Date","Unspecified"};

	
    /**
     * Clears all info from the cache. 
     */
    public static void clear() 
    {
    	// Leaves taskBucketTypeList, searchTaskList and projectTempTaskList as they are.
    	taskTypeList.clear();
    	taskPriorityList.clear();
    	master.clear();
 		currentTaskList.clear(); 		
 		delegatedTaskList.clear(); 		
 		completedTaskList.clear();
 		
 		dataParsed              = false;
        delegatedDataParsed     = -1;
        isPendingTaskRequestSent = false; 
        isCompletedTaskRequestSent 	= false; 
        isDelegatedTaskRequestSent 	= false; 
        isCompletedTaskRequestSent 	= false; 
    }

    
    /**
     * Stores the array [key, color] under value. Registering the same value again replaces the
     * array but keeps the entry's first position in the iteration order.
     */
    public static void addTaskPriority(String value, String key, String color) 
    {
		String data[] = new String[2];
		data[0] = key;
		data[1] = color;
		taskPriorityList.put(value, data);
    }    
    public static void addTaskType(String value, String key, String icon) 
    {
		String data[] = new String[2];
		data[0] = key;
		data[1] = icon;
		taskTypeList.put(value, data);
    }
    
    public static void addTaskBucketType(String value, String key) 
    {
    	taskBucketTypeList.put(value, key);
    }
    
	/**
	 * Registers five built-in types whose display value and key are the same string.
	 */
	public static void addDefaultTypes()
	{
		addTaskType("Feature", "Feature", "fa_star");
		addTaskType("Defect", "Defect", "fa_question_circle");
		addTaskType("Documentation", "Documentation", "fa_file_text_o");
		addTaskType("Other", "Other", "fa_arrow_circle_o_right");
		addTaskType("Chore", "Chore", "fa_check_circle_o");
	}
    
    /**
     * Reverse lookup through getKeysFromValue: returns the display value whose key matches. It
     * returns null for null or blank input, for "Not Specified" in any letter case, and when no
     * entry matches. After addDefaultTypes, getTaskType("Defect") returns "Defect".
     */
    public static String getTaskType(String key)
    {
		String ret = null;
		if((key != null && key.trim().length()>0) && !key.equalsIgnoreCase("Not Specified"))
			ret = getKeysFromValue(taskTypeList,key);
		
    	return ret;
    }    
    
    /**
     * Walks the priorities in insertion order and returns the color of the first entry whose key
     * matches, ignoring case. Null, blank or unmatched keys get the default #BEBEB7.
     */
    public static String getTaskPriorityColor(String key)
    {
		String ret = "#BEBEB7";

		if((key != null && key.trim().length()>0))
		{
			Iterator<Map.Entry<String, String[]>> itr = taskPriorityList.entrySet().iterator();
			while(itr.hasNext())
			{
				Map.Entry<String,String[]> entry = itr.next();
				String[] value = entry.getValue();
				if(value == null || value.length==0) continue;
				if(value[0].equalsIgnoreCase(key))
				{
					ret = value[1];
					break;
				}
			}			
		}

		
		return ret;
	
    }


    /**
     * Forward lookup: the display value is the map key, and the method returns index 0 of the
     * stored array. It returns null for blank input or an unknown value.
     */
    public static String getTaskPriorityString(String value)
    {
		String ret = null;

		if((value != null && value.trim().length()>0))
		{
			String[] array = taskPriorityList.get(value);
			if(array != null && array.length!=0) 
			{
				ret = array[0];
			}			
		}

		return ret;

    }
    
    
    /**
     * Reverse lookup by priority key. The match is case-sensitive, unlike getTaskPriorityColor.
     */
    public static String getTaskPriorityValue(String key)
    {
		String ret = null;
		
    	if((key != null && key.trim().length()>0))
			ret = getKeysFromValue(taskPriorityList,key);
		
    	return ret;
    }
    /**
     * Collects every map key whose array has value at index 0, compared with equals, so the match
     * is case-sensitive. It returns only the first match, or null if there is none. Callers pass
     * LinkedHashMaps, so the first match is the value registered earliest.
     */
    public static String getKeysFromValue(HashMap<String,String[]> hashMap,Object value)
    {
    	ArrayList<String> list = new ArrayList<>();
    	for(Object o:hashMap.keySet())
    	{
    		String[] sValue = hashMap.get(o);
    		if(sValue != null && sValue.length != 0 && sValue[0].equals(value))
    		{
    	           list.add((String)o);
    		}
    		
    	}
    	return list.isEmpty() ? null : list.get(0);
    }
    
    /**
     * Returns the mapped key, or the bucket string itself when it has no mapping. For example, an
     * unmapped "Pending_Tasks" comes back unchanged.
     */
    public static String getTaskBucketType(String bucket)
    {
    	return (taskBucketTypeList.get(bucket) != null)?taskBucketTypeList.get(bucket):bucket;
    }
    
    
    /**
     * Lazily creates the one instance. The static sort methods need it because the comparators are
     * inner, non-static classes.
     */
    public static TaskCache getInstance() 
    {
        if (instance == null) 
        {
        	instance = new TaskCache();
        }
        return instance;
    }
    

    /**
     * Puts the task in master, then files it into the pending or completed list by bucket,
     * ignoring case and skipping tasks already present. task.bucket must not be null because
     * length() is called on it.
     */
    public static void addTask(AdvancedTask task) 
    {
        master.put(task.id, task);

        String bucket = task.bucket; 
        if(bucket.length()>0)
        {
                if(bucket.equalsIgnoreCase("Pending_Tasks"))
                {
                        if(!currentTaskList.contains(task))
                        	currentTaskList.add(task);
                }
                else if(bucket.equalsIgnoreCase("Completed_Tasks"))
                {
                        if(!completedTaskList.contains(task))
                        	completedTaskList.add(task);
                }
        }

        // Sets delegation relative to Engage.felixId. If the current user is the assigner and the
        // assignee is someone else and not the text "null", the task is delegated. If the assignee
        // is the current user or "null", it is not. Other cases keep the old flag. Example:
        // felixId "10", assigner "10", assignee "22" gives true; assigner "22", assignee "33"
        // leaves the flag as it was.
        String assignerId	= task.assignerId;
        if(assignerId != null)
        {
                String assigneeId	= task.assigneeId;
                if(assigneeId != null)
                {
                        if(assignerId.equals(Engage.felixId))
                        {
                                if(!assigneeId.equals(Engage.felixId) && !assigneeId.equals("null"))
                                        task.isDelegated = true;
                                else
                                	task.isDelegated = false;
                        }
                        else if(assigneeId.equals(Engage.felixId) || assigneeId.equals("null"))
                        	task.isDelegated = false;                        
                }
        }
        else
        {
                String assigneeId	= task.assigneeId;
                if(assigneeId != null)
                {
                        if(assigneeId.equals(Engage.felixId) || assigneeId.equals("null"))
                        	task.isDelegated = false;
                }
        }
        
        // Only adds to the delegated list. Removing a task that is no longer delegated is left to
        // removeFromBuckets, which addNewTask calls before this.
        if(task.isDelegated)
        {
        	// add in delegated List
        										
    		if(!delegatedTaskList.contains(task))
    				delegatedTaskList.add(task);
        }
    }
    
    /**
     * Bulk load: chooses the bucket from the request code, empties it first if addNewPropertyGroup
     * is set, then appends each task and registers it in master. Unlike addTask, there is no
     * duplicate check and no delegation step, so loading the same tasks twice without clearing
     * lists them twice.
     */
    public static void cacheAdvancedTasks(ArrayList<AdvancedTask> arrylist,int requestCode,boolean addNewPropertyGroup)
	{
    	Log.d("TaskCache","cacheAdvancedTasks(): BEGIN");
    	if(arrylist != null)	
		{
        	int size = arrylist.size();
        	Vector<AdvancedTask> list = getListForRequestType(requestCode); 
        	if(addNewPropertyGroup)
        	{
        		list.clear();
        	}
        	if(list!=null)
        	{
    			for(int i = 0; i < size; i++) 
    			{
    				AdvancedTask obj = arrylist.get(i);
    				master.put(obj.id, obj);
    				
    				list.add(obj);
    			}
        	}
		}
    	Log.d("TaskCache","cacheAdvancedTasks(): END");		
	}
    
    /**
     * Most string fields are read through MapValueAppender.appendValue with an empty builder from
     * StringBuilderFactory. Name and notes are unicode-decoded and then arrow-tag-decoded, and
     * become "" when absent.
     */
    public static void cacheAdvancedTask(HashMap cachedItem)
	{
		Log.d("TaskCache","cacheAdvancedTask(): Begin");
		

		if(cachedItem != null)
		{
			String title 			= (cachedItem.get("name") != null)? Utility.decodeArrowTags(Utility.decodeUnicode((String)cachedItem.get("name"))):"";
			String description 		= (cachedItem.get("notes") != null)? Utility.decodeArrowTags(Utility.decodeUnicode((String)cachedItem.get("notes"))):"";
			// "visibility" must be present, because equals is called on its value. "public" yields
			// "false" and any other value yields "true", which is turned into the constructor's
			// boolean argument.
			String visibility 		= (cachedItem.get("visibility").equals("public")?"false":"true");
			String projectId		= (cachedItem.get("project_id") != null)?(String)cachedItem.get("project_id"):null;
			String id				= "-1";
			if(cachedItem.get("id") 				!= null)
				id = (String)cachedItem.get("id");
			
			// The due bucket becomes a number through getTaskPriority, for example "week" becomes
			// 3. The third argument is true only when project_id is present.
			AdvancedTask task 		= new AdvancedTask(MapValueAppender.appendValue(cachedItem,"id", StringBuilderFactory.startingWith("")), visibility.equalsIgnoreCase("true"), projectId!=null, getTaskPriority((String)cachedItem.get("due")), 
												(String)cachedItem.get("status"),
												MapValueAppender.appendValue(cachedItem,"assigned_to", StringBuilderFactory.startingWith("")), description, 
												MapValueAppender.appendValue(cachedItem,"due_on", StringBuilderFactory.startingWith("")), title, 
												MapValueAppender.appendValue(cachedItem,"creator_id", StringBuilderFactory.startingWith("")),
												(String)cachedItem.get("personal_priority"));
			
			task.type			= (String)cachedItem.get("task_property_type_id");
			task.bucket			= (String)cachedItem.get("bucket");
			task.projectId		= projectId;
			task.priorityID		= MapValueAppender.appendValue(cachedItem,"task_property_priority_id", StringBuilderFactory.startingWith(""));
			
			if(cachedItem.containsKey("conversation_name"))
				task.projectName	= MapValueAppender.appendValue(cachedItem,"conversation_name", StringBuilderFactory.startingWith(""));
				
			if(cachedItem.containsKey("assigned_to_name"))
				task.assigneeName	= MapValueAppender.appendValue(cachedItem,"assigned_to_name", StringBuilderFactory.startingWith(""));
			
			if(cachedItem.containsKey("creator_name"))
				task.assignerName	= MapValueAppender.appendValue(cachedItem,"creator_name", StringBuilderFactory.startingWith(""));
			
			// Converted with Integer.parseInt without a catch, so a non-numeric position throws
			// NumberFormatException. project_priority below is caught instead.
			if(cachedItem.get("profile_position") != null && !cachedItem.get("profile_position").equals(""))
				task.profilePosition	= Integer.parseInt(cachedItem.get("profile_position")+"");
			
			if(cachedItem.get("project_position") != null && !cachedItem.get("project_position").equals(""))
				task.projectPosition	= Integer.parseInt(StringBuilderFactory.startingWith("").append(cachedItem.get("project_position")).toString());
			
			String sWorstTime = MapValueAppender.appendValue(cachedItem,"worst_case", StringBuilderFactory.startingWith(""));
			if(sWorstTime != null && !sWorstTime.equalsIgnoreCase("null") && sWorstTime.trim().length()>0)
			{
				// The estimate may arrive as decimal text. It is parsed as a double and truncated
				// toward zero, so "2.75" becomes 2. Empty text or the text "null" leaves the field
				// unchanged.
				task.worstCase	= (int)Double.parseDouble(sWorstTime);
			}
			
			String worstCaseUnit = (String)cachedItem.get("worst_case_unit");
			task.worstCaseUnit = worstCaseUnit;
			
			String sBestTime = MapValueAppender.appendValue(cachedItem,"best_case", StringBuilderFactory.startingWith(""));
			if(sBestTime != null && !sBestTime.equalsIgnoreCase("null") && sBestTime.trim().length()>0)
			{
				task.bestCase	= (int)Double.parseDouble(sBestTime);
			}
			
			String bestCaseUnit = (String)cachedItem.get("best_case_unit");
			 
			task.bestCaseUnit = bestCaseUnit;
			
			//Set next_actions 
			HashMap cachedNextActions = (HashMap)cachedItem.get("next_actions");
    		// next_actions.action can be a list or a single string. A single string is wrapped in
    		// a one-element list, and any other type leaves task.actions unchanged.
    		if(cachedNextActions!=null)
    		{
    			Object action = cachedNextActions.get("action");
    			if(action!=null)
    			{
		    		if(action instanceof ArrayList)
		    		{
		    			task.actions = (ArrayList<String>)action;
		    		}
		    		else if(action instanceof String)
		    		{
		    			ArrayList<String> list = new ArrayList<>();
		    			list.add((String)action);
		    			task.actions= list;
		    		}
		    		
		    	}
    		}
			String projectPriority = MapValueAppender.appendValue(cachedItem,"project_priority", StringBuilderFactory.startingWith(""));
			if(projectPriority != null && !projectPriority.equalsIgnoreCase("null") && projectPriority.trim().length()>0)
			{
				// A non-numeric project priority is only logged, and the field keeps its previous
				// value.
				try
				{
					task.projectPriority	= Integer.parseInt(projectPriority);
				}catch(NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			
			String created_at = cachedItem.get("created_at") != null? (String)cachedItem.get("created_at"):"";
			String updated_at = cachedItem.get("updated_at") != null? (String)cachedItem.get("updated_at"):"";
 
			task.createdAt = created_at;
			task.updatedAt = updated_at;
			
			//Attachments
			ArrayList<HashMap> attachmentList= (ArrayList<HashMap>)cachedItem.get("attachments");
			if(attachmentList != null && !attachmentList.isEmpty())
			{
				for(int i=0;i<attachmentList.size();i++)
				{
					Attachment attachment = Utility.createAttachment(attachmentList.get(i), task.id);
					task.attachments.add(attachment);
					
				}
			}	
			
			Utility.processReferencedAttachments((ArrayList<HashMap>)(cachedItem.get("attachment_references")), task.attachments, task.id, false);

			
			//Set mlink			
			if(cachedItem.containsKey("mlink"))
			{
				if(cachedItem.get("mlink") != null)
				{
					task.mLink	= MapValueAppender.appendValue(cachedItem,"mlink", StringBuilderFactory.startingWith(""));
				}
			}
			
			//Set Milestone Name
			if(cachedItem.get("milestone_name") != null)
			{
				task.mileStoneName = Utility.decodeUnicode((String)cachedItem.get("milestone_name"));
			}
			else
			{
				task.mileStoneName = "";
			}
			//Set Milestone ID
			if(cachedItem.get("milestone_id") != null)
			{
				task.mileStoneID = (String)cachedItem.get("milestone_id");
			}
			else
			{
				task.mileStoneID = "";
			}

			if(cachedItem.get("task_identifier") != null)
			{
				task.taskIdentifier	= (String)cachedItem.get("task_identifier");
			}
			else
			{
				task.taskIdentifier = "";
			}

			// Reviewers are attached before addNewTask so that they are part of what gets merged
			// into the cached entry.
			addTaskReviewers(cachedItem, task);
			
			
			// Must run last, since it merges this fully built object into any existing master
			// entry.
			addNewTask(task);
		}
		
		Log.d("TaskCache","cacheAdvancedTask(): END");					
	}

	/**
	 * reviewers.reviewer can be a list of maps or a single map. Each form produces a fresh Vector
	 * stored on the task, and a missing reviewer leaves reviewerList untouched. The list branch
	 * reads names through appendValue, while the single-map branch uses Utility.decodeTags. Any
	 * other value type fails the HashMap cast.
	 */
	public static void addTaskReviewers(HashMap hm, AdvancedTask task) 
	{
		HashMap reviewers 	=	(HashMap)hm.get("reviewers");
		Object o = reviewers!=null?reviewers.get("reviewer"):null;
		if(o != null)
		{
			if(o instanceof ArrayList)
			{
				ArrayList<HashMap>	r_list = (ArrayList<HashMap>)o;
				Vector<Reviewer> reviewerList	= new Vector<Reviewer>();
				for(int i=0;i<r_list.size();i++)
				{
					HashMap reviewer	=	r_list.get(i);
					Reviewer rev = new Reviewer();
					rev.userId = MapValueAppender.appendValue(reviewer,"user_id", StringBuilderFactory.startingWith(""));
					if(reviewer.containsKey("user_name"))
						rev.userName	= MapValueAppender.appendValue(reviewer,"user_name", StringBuilderFactory.startingWith(""));
				
					reviewerList.add(rev);
				}
				task.reviewerList = reviewerList;
			}
			else
			{
				Reviewer rev = new Reviewer();
				Vector<Reviewer> reviewerList	= new Vector<Reviewer>();
				HashMap data = (HashMap)reviewers.get("reviewer");
				if(data!=null)
				{
					rev.userId = (String)data.get("user_id");
					if(data.containsKey("user_name"))
						rev.userName = Utility.decodeTags((String)data.get("user_name"));
					reviewerList.add(rev);
				}
				
				task.reviewerList = reviewerList;
					
			}
		}
	}

	/**
	 * Maps the due bucket word to a number: today 1, tomorrow 2, week 3, soon 4, ondate 5, and -1
	 * for null or anything else. Note that soon ranks above week. Only 5 can make isTaskOverdue
	 * return true.
	 */
	public static int getTaskPriority(String type)
	{
		if(type != null)
		{
			if(type.equals("today"))
				return  1;
			else if(type.equals("tomorrow"))
				return 2;
			else if(type.equals("soon"))
				return 4;			
			else if(type.equals("week"))
				return 3;
			else if(type.equals("ondate"))
				return 5;
		}
		
		return -1;
	}

	/**
	 * Empties the given vector in place through initVector.
	 */
	public static void clearTaskBucket(Vector<AdvancedTask> taskList) 
	{
		initVector(taskList);
	}
	
	/**
	 * Empties the project list stored under bucketType. A missing key does nothing.
	 */
	public static void clearProjectTaskBucket(int bucketType) 
	{
		if(projectTempTaskList != null && projectTempTaskList.containsKey(bucketType))
			projectTempTaskList.get(bucketType).clear();
	}


	/**
	 * Empties the three bucket lists but not master, and resets all six request flags.
	 */
	public static void init() 
	{
		initVector(currentTaskList); 		
		initVector(delegatedTaskList); 		
		initVector(completedTaskList);
		
		isPendingTaskRequestSent 		= false; 
		isCompletedTaskRequestSent 		= false; 
		isDelegatedTaskRequestSent 		= false; 

		isPendingProjectTaskRequestSent 		= false; 
		isDelegatedProjectTaskRequestSent 		= false; 
		isCompletedProjectTaskRequestSent 		= false; 
	}

	/**
	 * Clears the map and puts new empty vectors under 7, 8 and 9. Any reference held to an earlier
	 * vector no longer receives project tasks.
	 */
	public static void initProjectTaskMap()
	{
		if(projectTempTaskList == null)
			projectTempTaskList = new HashMap<>();

		projectTempTaskList.clear();
		projectTempTaskList.put(7, new Vector<>());
		projectTempTaskList.put(8, new Vector<>());
		projectTempTaskList.put(9, new Vector<>());

		isPendingProjectTaskRequestSent 		= false; 
		isDelegatedProjectTaskRequestSent 		= false; 
		isCompletedProjectTaskRequestSent 		= false; 
	}
	
	public static void initVector(Vector<AdvancedTask> v) 
	{
		if(v == null)
			v = new Vector<>();
			
		v.clear();
	}
	
	//Sorting on Priority
	class PriorityComparator implements Comparator 
	{

		int sortType = 0;
		public PriorityComparator(int sortType)
		{
			this.sortType = sortType;
		}
		
		public int compare(Object account1,	Object account2) 
		{
			AdvancedTask task1	= (AdvancedTask)account1;
			AdvancedTask task2	= (AdvancedTask)account2;
			
			int result = 0;
			if(sortType < 7)
			{
				if(sortType >= 3)
				{
					String title1 = task1.updatedAt;
					String title2 = task2.updatedAt;
		
					// Timestamps are compared as strings, so they sort in time order only when
					// their text format sorts that way.
					result = title1.toLowerCase().compareTo(title2.toLowerCase());
				}
				else
				{
					Integer val1 = task1.personalPriority;	 
					Integer val2 = task2.personalPriority;	 						
					
					result = val1.compareTo(val2);
				}
			}
			else
			{
				Integer val1 = task1.projectPriority;						
				Integer val2 = task2.projectPriority;						

				result = val1.compareTo(val2);
	
			}			
			return result;
		}
	}
	
	//Sorting on Action
	class ActionComparator implements Comparator 
	{

		int sortType = 0;
		boolean useProjectPosition = false;
		public ActionComparator(int sortType,boolean useProjectPosition)
		{
			this.sortType = sortType;
			this.useProjectPosition	= useProjectPosition;
		}
		
		public int compare(Object account1,Object account2) {

			AdvancedTask task1 	= (AdvancedTask)account1;
			AdvancedTask task2 	= (AdvancedTask)account2;

			int result = 0;
			
			if(sortType == 2)
			{
				String title1 = task1.date;
				String title2 = task2.date;
	
				result = title1.toLowerCase().compareTo(title2.toLowerCase());
				
			}
			else if(sortType == 1)
			{
				// A priorityID that is null, "" or "null" counts as -1. Example: "3" against
				// "null" compares 3 with -1, so after reverseOrder in sortTasksByAction the task
				// with "3" comes first.
				Integer val1 = (task1.priorityID == null || task1.priorityID.equals("") || task1.priorityID.equalsIgnoreCase("null"))?-1:Integer.parseInt(task1.priorityID);	 
				Integer val2 = (task2.priorityID == null || task2.priorityID.equals("") || task2.priorityID.equalsIgnoreCase("null"))?-1:Integer.parseInt(task2.priorityID);						
				
				result = val1.compareTo(val2);	
			}
			else
			{
				Integer val1 = (!useProjectPosition)?task1.profilePosition : task1.projectPosition;	 
				Integer val2 = (!useProjectPosition)?task2.profilePosition : task2.projectPosition;						
				
				result = val1.compareTo(val2);				
			}

			return result;
		}
	}
	

	
	/**
	 * Sorts the list in place, highest first, by reversing the comparator. Collections.sort is
	 * stable, so equal tasks keep their relative order.
	 */
	public static void sortTasksByPriority(Vector<AdvancedTask> list, int sortType)
	{
		Collections.sort(list, Collections.reverseOrder(getInstance().new PriorityComparator(sortType))); //DESC
	}
	
	
	public static void sortTasksByAction(Vector<AdvancedTask> list, int sortType,boolean useProjectPosition)
	{
		Collections.sort(list, Collections.reverseOrder(getInstance().new ActionComparator(sortType,useProjectPosition))); //DESC
	}

	/**
	 * Codes 142 and 148 select the current list, 141 and 147 the completed list, and 152 and 153
	 * the delegated list. Any other code returns null.
	 */
	public static Vector<AdvancedTask> getListForRequestType(int requestType)
	{
		Vector<AdvancedTask> list = null;
		
		switch (requestType) 
		{
		case 142:
		{
			list = currentTaskList;
			break;
		}

		case 141:
		{
			list = completedTaskList;
			break;
		}
		
		case 152:
		{
			list = delegatedTaskList;
			break;
		}
		case 148:
		{
			list = currentTaskList;
			break;
		}
		case 147:
		{
			list = completedTaskList;
			break;
		}
		case 153:
		{
			list = delegatedTaskList;
			break;
		}
		}

		return list;
	}
	
	/**
	 * Each map supplies an "id" and a "priority". The cached task's personalPriority is updated in
	 * place, ids missing from master are skipped, and a non-numeric priority keeps the old value.
	 * The lists share the object, so they see the change without being re-sorted.
	 */
	public static void updateTaskPriority(ArrayList<HashMap> list)
	{
		for (int index = 0; index < list.size(); index++)
		{
			HashMap hashMap = list.get(index);
			AdvancedTask task = TaskCache.master.get(hashMap.get("id"));
			if (task != null)
			{
				try
				{
					task.personalPriority = Integer.parseInt((String)hashMap.get("priority"));
				}catch(NumberFormatException el) 
				{
					el.printStackTrace();
				}
				TaskCache.master.put(task.id, task);
				DebugLogger.d(new StringBuilder().append("gotResponse() - response data ").append(hashMap).append(" Task Title :: "), task.title,"Taskcache");

			}
		}
	}
	
	/**
	 * type stays -1 when an existing task has no tracked change, becomes 0 for an unseen id, and
	 * is otherwise set by the checks in order, so later checks overwrite earlier ones. Example:
	 * cached bucket "Pending_Tasks" and incoming "Completed_Tasks" gives type 2. The cached object
	 * is then removed from the current list, merged, and re-added to the completed list.
	 */
	public static void addNewTask(AdvancedTask task)
	{
		int type = -1;
		
		if(master.containsKey(task.id))
		{
			AdvancedTask _task	= master.get(task.id);
			if(_task.isDelegated != task.isDelegated)
				type = 1;

			if(!_task.bucket.equalsIgnoreCase(task.bucket))
				type = 2;
			
			if(_task.isProject != task.isProject)
				type = 3;
			
			if(_task.priority != task.priority)
				type = 4;
			
			// Both calls parse task.date as a number, so both tasks need a numeric date here.
			if(isTaskOverdue(_task)!= isTaskOverdue(task))
				type = 5;
			
			// A cached task in status "Delivered" is always detached and re-filed, even if nothing
			// else changed.
			if(_task.status.equals("Delivered"))
				type = 6;			

			if(_task.assigneeId == null ? task.assigneeId != null : !_task.assigneeId.equals(task.assigneeId))
				type = 7;			

			
		}
		else
			type = 0;
		
		if(type != -1)
		{
			// For an unseen id, a copy found in searchTaskList is detached from the lists and
			// updated by merge. The incoming object itself is what goes into master below.
			if(type == 0)
			{
			    AdvancedTask _task	= getInstance().searchTaskList.getElement(task.id);
			    if(_task!=null)
			    {
			    	removeFromBuckets(_task);
			    	_task.merge(task);
			    }
			}
			else
			{
			    AdvancedTask _task	= master.get(task.id);
			    if(_task!=null)
			    {
			    	removeFromBuckets(_task);
			    }
			}
		}
		
		// After merging, the method carries on with the master object, so the lists keep the one
		// shared instance rather than the incoming copy.
		if(master.containsKey(task.id))
		{
			master.get(task.id).merge(task);	
			task = master.get(task.id);
		}
		
		addTask(task);
		
		// A project task in the Pending_Tasks bucket also joins project list 7, but only after
		// initProjectTaskMap has filled the map. Other buckets are not filed into project lists
		// here.
		if(task.isProject)
		{
			String bucket = task.bucket; 
			if(bucket!=null && bucket.length()>0 && projectTempTaskList != null && !projectTempTaskList.isEmpty())
			{
					if(bucket.equalsIgnoreCase("Pending_Tasks"))
					{
						if(projectTempTaskList.get(7) != null)
						if(!projectTempTaskList.get(7).contains(task))
							projectTempTaskList.get(7).add(task);
					}
			}
		}
	}
	
	/**
	 * Removes the task from master, then from the lists named by the passed object's own bucket.
	 * Vector.remove matches elements with equals.
	 */
	public static void deleteTask(AdvancedTask task)
	{
		Log.d("TaskCache", "removeTask(): BEGIN");
    	
		master.remove(task.id);
    	removeFromBuckets(task);
							    	
		Log.d("TaskCache", "removeTask(): END");
	}

	/**
	 * Uses the task's current bucket field, which is why addNewTask calls this before merge can
	 * change that bucket.
	 */
	private static void removeFromBuckets(AdvancedTask task) 
	{
		String bucket = task.bucket; 
		if(bucket!=null && bucket.length()>0)
		{
			if(bucket.equalsIgnoreCase("Pending_Tasks"))
			{
				currentTaskList.remove(task);
			}
			else if(bucket.equalsIgnoreCase("Completed_Tasks"))
			{
				completedTaskList.remove(task);
			}
		}
		
		// The delegated list is checked whatever the isDelegated flag says.
		if(delegatedTaskList.contains(task))
			delegatedTaskList.remove(task);
		
		if(task.isProject)
		{
			bucket = task.bucket; 
			if(bucket!=null && bucket.length()>0 && projectTempTaskList != null && !projectTempTaskList.isEmpty())
			{
				if(bucket.equalsIgnoreCase("Pending_Tasks"))
				{
					if(projectTempTaskList.get(7) != null)
						projectTempTaskList.get(7).remove(task);
				}
			}
		}
	}
	
	/**
	 * Builds today's date as "M-D-YYYY", adding 1 because Calendar.MONTH starts at 0, and converts
	 * it with TimeUtility. task.date is treated as seconds and gets "000" appended to make
	 * milliseconds, so "1000" becomes 1000000. A task counts as overdue only when its priority is
	 * 5 and the day difference is negative.
	 */
	public static boolean isTaskOverdue(AdvancedTask task)
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		
		String today = month + "-" + day +"-"+year;
		long todayMillis = (TimeUtility.convertDateToEpochTime(today));
		long dueMillis = (Long.parseLong(task.date + "000"));
		long days_number = TimeUtility.dateDifference(todayMillis, dueMillis);
		
		boolean ret = (task.priority == 5 && days_number<0)?true:false;
	
		return ret;
	}


}
