/*
 * Builds the JSON request bodies the client sends, one layout per numeric request type, by
 * appending literal JSON text and caller-supplied strings to a StringBuffer. The encode override
 * switches on the type code and reads positional values from the request array. For one type it
 * also reads a task list passed as object, and it logs the finished string before returning it.
 * Static helpers turn delimited id strings into JSON arrays, a single quoted string or a reviewer
 * object. escapeJsonText prepares free text for embedding between quotes. getInstance hands out
 * one lazily created encoder through the _instance field.
 */
package com.ms.engage.communication;

import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.model.MModel;
import ms.imfusion.protocol.MJsonEncoder;

import org.json.JSONObject;

/**
 * Subclass of MJsonEncoder whose encode override turns a type code plus a positional String array
 * into a request body. Values are inserted as given unless a case passes them through
 * JSONObject.quote, escapeJsonText, Utility.encodeTags or the quote and backslash replacements in
 * case 266.
 */
public class JsonEncoder extends MJsonEncoder
{
	/**
	 * Runs text through Utility.encodeTags, then replaces each real newline with the two
	 * characters backslash and n, and each tab with backslash and t, so the text fits on one line
	 * inside a JSON string. Example: hi, a line break, then there becomes hi\nthere with a literal
	 * backslash. The null checks let a null result from encodeTags pass through unchanged instead
	 * of failing on contains.
	 */
	private String escapeJsonText(String text)
	{
		text = Utility.encodeTags( text );
		if(text != null && text.contains("\n"))
		{
			text = text.replace("\n", "\\n");
		}
		if(text != null && text.contains("\t"))
		{
			text = text.replace("\t", "\\t");
		}
		return text;
	}

	
	/**
	 * Serialises the tasks as comma-separated JSON objects without enclosing brackets; case 109
	 * adds the [ and ]. Each entry carries the task id, its personalPriority, the bucket name
	 * passed as type, and a one-based sequence taken from list order. Callers must pass at least
	 * one task: with an empty list lastIndexOf returns -1 and deleteCharAt throws
	 * StringIndexOutOfBoundsException.
	 */
	private String encodeTaskList(Vector<AdvancedTask> list,String type)
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
		{
			// Example: tasks with ids 5 and 7, priorities 1 and 3, in bucket today give
			// {"id":5,"priority":1,"bucket":"today","sequence":1},{"id":7,"priority":3,"bucket":"today","sequence":2},
			// plus a trailing comma removed below. The id is read through an MModel cast, and the
			// type string is inserted between quotes as is.
			stringBuffer.append("{\"id\":").append(((MModel) list.get(i)).id).append(",\"priority\":").append(list.get(i).personalPriority).append(",\"bucket\":\"").append(type).append("\",\"sequence\":").append(i + 1).append("},");
		}
		
		// The last comma is the one appended after the final object, so deleting it leaves a
		// well-formed list that case 109 can bracket.
		stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
		return stringBuffer.toString();
	}
	
	/**
	 * Creates the encoder on first request and afterwards returns the same object held in
	 * _instance. The declared return type is the base MJsonEncoder, so callers reach this class's
	 * layouts through the overridden encode.
	 */
	public static MJsonEncoder getInstance()
	{
		if(_instance == null)
		{
			_instance = new JsonEncoder();
		}
		return _instance;
	}

	/*Responsible for creating the JSON request for input string containing comma separated values
	  This function return a string in square bracket , with all the comma separated string as quoted elements of array
	  INPUT:
			value : comma separated value like "1,2,3,4"
	  OUTPUT:
			JSon string as  : "["1","2","3","4"]"  																			
	*/  
	public static String getRequiredArrayStringValues(String value)
	{
		StringBuffer stringBuffer = new StringBuffer();		
		// Null or whitespace-only input skips decoding and falls through to the literal empty
		// array [] at the end of the method.
		if(value != null && value.trim().length()  > 0)
		{
					Vector<String> tempVector 	= 	Utility.decodeString(value);
					Log.d("JsonEncoder","tempVector "+tempVector);
					int size 					= 	tempVector.size();
					// When decoding yields no elements the result is the empty string, not [],
					// which differs from the blank-input path below.
					if(size ==  0)
						{						
							Log.d("JsonEncoder","tempVector is blank....");
							return "";
						}		
					stringBuffer.append("[");
				 	for (int i = 0; i < size; i++)
						{
							// Each element is wrapped in double quotes exactly as the decoder
							// returned it, with no escaping, and followed by a comma.
							stringBuffer.append("\""+tempVector.elementAt(i)+"\",");
						}
				 	// Cutting at the last comma drops the separator left after the final element
				 	// before the closing bracket is added. Example: if decoding yields 1, 2 and 3,
				 	// the buffer holds ["1","2","3", and the result is ["1","2","3"].
				 	String temp 	  = stringBuffer.substring(0, stringBuffer.lastIndexOf(","));
				 	temp 	   	  	 += "]"; 
				 	return temp;
		}
		stringBuffer.append("[]");
		return stringBuffer.toString();
	}

	/*Responsible for creating the JSON request for input string containing values separated by the given delimiter
	  This function return a string in square bracket , with all the trimmed values as quoted elements of array
	  INPUT:
			value : separated value like "1,2,3,4"
			delimiter : separator like ","
	  OUTPUT:
			JSon string as  : "["1","2","3","4"]"  																			
	*/  
	public static String getRequiredArrayStringValues(String value,String delimiter)
	{
		// Same contract as the one-argument version, except that decoding uses the given delimiter
		// and each element is trimmed before quoting. Example: if decoding yields a and " b", the
		// result is ["a","b"]. Null or blank input gives [], and input that decodes to nothing
		// gives the empty string.
		StringBuffer stringBuffer = new StringBuffer();		
		if(value != null && value.trim().length()  > 0)
		{
					Vector<String> tempVector 	= 	Utility.decodeString(value,delimiter);
					Log.d("JsonEncoder","tempVector "+tempVector);
					int size 					= 	tempVector.size();
					if(size ==  0)
						{						
							Log.d("JsonEncoder","tempVector is blank....");
							return "";
						}		
					stringBuffer.append("[");
				 	for (int i = 0; i < size; i++)
						{
							stringBuffer.append("\""+tempVector.elementAt(i).trim()+"\",");
						}
				 	String temp 	  = stringBuffer.substring(0, stringBuffer.lastIndexOf(","));
				 	temp 	   	  	 += "]"; 
				 	return temp;
		}
		stringBuffer.append("[]");
		return stringBuffer.toString();
	}

	/*Responsible for creating the JSON request for input string containing comma separated values
	  This function return a string in square bracket , with all the comma separated string as elements of array
	  INPUT:
			value : comma separated value like "1,2,3,4"
	  OUTPUT:
			JSon string as  : "[1,2,3,4]"  																			
	*/  
	public static String getRequiredArrayValues(String value)
	{
		// Builds the same bracketed list as getRequiredArrayStringValues but leaves elements
		// unquoted, so numeric elements become JSON numbers. Example: if decoding yields 4 and 9,
		// the result is [4,9]. Blank or null input gives [], and input that decodes to nothing
		// gives the empty string. Case 60 uses it for idea tags.
		StringBuffer stringBuffer = new StringBuffer();		
		if(value != null && value.trim().length()  > 0)
		{
					Vector<String> tempVector 	= 	Utility.decodeString(value);
					Log.d("JsonEncoder","tempVector "+tempVector);
					int size 					= 	tempVector.size();
					if(size ==  0)
						{						
							Log.d("JsonEncoder","tempVector is blank....");
							return "";
						}		
					stringBuffer.append("[");
				 	for (int i = 0; i < size; i++)
						{
							stringBuffer.append(tempVector.elementAt(i)+",");
						}
				 	String temp 	  = stringBuffer.substring(0, stringBuffer.lastIndexOf(","));
				 	temp 	   	  	 += "]"; 
				 	return temp;
		}
		stringBuffer.append("[]");
		return stringBuffer.toString();
	}

	/**
	 * Quotes a non-blank value and sends an empty object {} in place of a blank one. Example:
	 * Hours becomes "Hours", while two spaces become {}. The value is trimmed only for the test,
	 * not in the output. It must not be null, because trim is called on it directly. Cases 60,
	 * 103, 104 and 106 use it for optional fields.
	 */
	public static String getRequiredValue(String value)
	{
		if(value.trim().length() == 0)
			return "{}";
		else
			return "\""+value+"\"";
	}

	/**
	 * Joins the decoded ids into one quoted, comma-separated JSON string rather than an array.
	 * Example: if decoding yields 12 and 40, the result is "12,40" with the surrounding quotes.
	 * Null, blank or undecodable input returns null. Case 103/104 appends that null, and
	 * StringBuffer.append writes a null String as the text null, so assigned_to becomes a JSON
	 * null.
	 */
	public static String getResponsibleRequestString(String responsible)
	{
		StringBuffer stringBuffer = new StringBuffer();
		if(responsible != null && responsible.trim().length()  > 0)
		{
					Vector<String> tempVector 	= 	Utility.decodeString(responsible);
					int size 					= 	tempVector.size();
					if(size ==  0)
					{
						return null;
					}
					stringBuffer.append("\"");
				 	for (int i = 0; i < size; i++)
					{
						stringBuffer.append(tempVector.elementAt(i)+",");
					}
				 	String temp 	  = stringBuffer.substring(0, stringBuffer.lastIndexOf(","));
				 	temp 	   	  	 += "\""; 
				 	return temp;
		}
		return null;
	}
	
	/**
	 * Builds the reviewers value. One id gives {"reviewer":7}, and several give
	 * {"reviewer":[7,8]}, with ids unquoted in both shapes. The single-id branch keeps the value
	 * scalar instead of a one-element array. Like getResponsibleRequestString, it returns null for
	 * null, blank or undecodable input, which lands in the body as a JSON null.
	 */
	public static String getReviewerRequestString(String reviewer)
	{
		StringBuffer stringBuffer = new StringBuffer();
		if(reviewer != null && reviewer.trim().length() > 0)
		{
			Vector<String> tempVector 	= 	Utility.decodeString(reviewer);
			int size 					= 	tempVector.size();
			if(size ==  0)
			{
				return null;
			}
			if(size == 1)
			{
				stringBuffer.append("{\"reviewer\":").append(tempVector.elementAt(0)).append("}");
				return stringBuffer.toString();
			}
			stringBuffer.append("{\"reviewer\":[");
			for (int i = 0; i < size; i++)
			{
				stringBuffer.append(tempVector.elementAt(i)+",");
			}
			String temp = stringBuffer.substring(0, stringBuffer.lastIndexOf(","));
			temp += "]}";
			return temp;
		}
		return null;
	}

	/**
	 * Appends the body for taskType to one buffer. Each case reads fixed positions of request, so
	 * the array must cover every index its case reads without a guard, or
	 * ArrayIndexOutOfBoundsException is thrown. Optional fields guarded by isEmpty alone still
	 * need their slot present, holding an empty string when unused. Only case 109 reads object.
	 */
	@Override
	public String encode(int taskType, String[] request, Object object)
	{			
		StringBuffer stringBuffer = new StringBuffer();
		switch (taskType)
		{
			// Login body. username and password pass through JSONObject.quote, which supplies the
			// surrounding quotes and escapes quotes, backslashes and control characters; the other
			// values are quoted as given.
			case 1:
			case 251:
				stringBuffer.append("{\"ms_request\":")
				.append("{\"user\":{")
				
				.append("\"api_key\":")
				.append("\"").append(request[0]).append("\"")				
				.append(",")
				.append("\"username\":")
				.append(JSONObject.quote(request[1]))
				.append(",")
				.append("\"current_version\":")
				.append("\"").append(request[2]).append("\"")				
				.append(",")
				.append("\"password\":")
				.append(JSONObject.quote(request[3]))
				.append(",")
				.append("\"device_id\":")
				.append("\"").append(request[4]).append("\"")				
				.append(",")
				.append("\"device_token\":")
				.append("\"").append(request[5]).append("\"")				
				.append(",")
				.append("\"client_id\":")
				.append("\"").append(request[6]).append("\"")				
				.append(",")
				.append("\"app_id\":")
				.append("\"").append(request[7]).append("\"");				
				// request[9] is read without a length check, so the array needs ten elements. When
				// it is non-empty, os_version is read from request[10], so eleven elements are
				// needed then.
				if(!request[9].isEmpty()) {
				stringBuffer.append(",")
				.append("\"os_name\":")
				.append("\"").append(request[9]).append("\"")				
				.append(",")
				.append("\"os_version\":")
				.append("\"").append(request[10]).append("\"");
				}
				// The three braces close user, ms_request and the outer object.
				stringBuffer.append("}}}");
		break;

			// Wrapper shared by seven type codes: userid, sessionid and an xml payload string,
			// each quoted without escaping, directly under ms_request.
			case 4:
			case 5:
			case 12:
			case 214:
			case 264:
			case 293:
			case 688:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"userid\":")
				.append("\"").append(request[0]).append("\"")
				.append(",")				
				.append("\"sessionid\":")
				.append("\"").append(request[1]).append("\"")
				.append(",")				
				.append("\"xml\":")
				.append("\"").append(request[2]).append("\"")
				.append("}}");
		break;

			// Comment body. When request[4] is exactly RICH, the body in request[1] is inserted as
			// is; otherwise it goes through escapeJsonText. request[0] is spliced in raw, so it
			// must already be valid JSON text. The RICH test reads request[4] before the length
			// guard further down, so the array needs at least five elements.
			case 8:
				stringBuffer.append("{\"ms_request\":{\"comment\":{\"attachments\":")
				.append(request[0]).append(",")  	
				.append("\"comment_type\":").append("\"").append(request[2]).append("\",")
				.append("\"body\":")
				.append("\"")
				.append(!request[4].isEmpty() && request[4].equals("RICH") ?
						request[1] : escapeJsonText(request[1]))
				.append("\"")
				.append(",\"gif_url\":").append("\"").append(request[3]).append("\"");
				if(request.length>4 && !request[4].isEmpty())
					stringBuffer.append(",\"msg_content_type\":").append("\"").append(request[4]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Device record without credentials: api_key, device_id, device_token, client_id and
			// app_id from positions 0 to 4.
			case 10:
			case 265:
				stringBuffer.append("{\"ms_request\":{\"user\":{")
				.append("\"api_key\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"device_id\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"device_token\":").append("\"").append(request[2]).append("\"").append(",")
				.append("\"client_id\":").append("\"").append(request[3]).append("\"").append(",")
				.append("\"app_id\":").append("\"").append(request[4]).append("\"")
				.append("}}}");
			break;

			// Member removal under the object key named by request[0]. The add lists are sent as
			// empty arrays by passing an empty string to getRequiredArrayStringValues,
			// generate_feed is fixed at Y, and only remove_member_ids carries ids, taken from
			// request[1].
			case 28:
				stringBuffer.append("{\"ms_request\":{\"")
				.append(request[0]).append("\":{\"add_member_ids\":")
				.append(getRequiredArrayStringValues("")).append(",")
				.append("\"generate_feed\":\"Y\",")
				.append("\"add_member_emails\":").append(getRequiredArrayStringValues("")).append(",")
				.append("\"remove_member_ids\":").append(getRequiredArrayStringValues(request[1]))
				.append("}}}");
			break;

			// Member addition under the key named by request[0]. Ids come from request[1] through
			// the default decoder, emails from request[2] split on commas with trimming, and
			// generate_feed from request[3].
			case 29:
			case 456:
				stringBuffer.append("{\"ms_request\":{\"")
				.append(request[0]).append("\":{\"add_member_ids\":")
				.append(getRequiredArrayStringValues(request[1])).append(",")
				.append("\"generate_feed\":\"").append(request[3]).append("\",")
				.append("\"add_member_emails\":").append(getRequiredArrayStringValues(request[2], ","))
				.append("}}}");
			break;

			// Conversation creation. Name and description go through Utility.encodeTags, while the
			// three settings are quoted as given.
			case 30:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"name\":")
				.append("\"").append(Utility.encodeTags(request[0])).append("\",")
				.append("\"description\":").append("\"").append(Utility.encodeTags(request[1])).append("\",")
				.append("\"privacy_type\":").append("\"").append(request[2]).append("\",")
				.append("\"other_member_invite\":").append("\"").append(request[3]).append("\",")
				.append("\"upload_access\":").append("\"").append(request[4]).append("\"")
				.append("}}}");
			break;

			// Reply comment. The body is escaped in every case, with no RICH branch, and parent_id
			// sits beside the comment object under ms_request, not inside it.
			case 33:
				stringBuffer.append("{\"ms_request\":{\"comment\":{\"attachments\":")
				.append(request[0]).append(",")
				.append("\"body\":").append("\"").append(escapeJsonText(request[1])).append("\"")
				.append(",\"gif_url\":").append("\"").append(request[3]).append("\"")
				.append("},")
				.append("\"parent_id\":").append("\"").append(request[2]).append("\"")
				.append("}}");
			break;

			// Profile update whose shape depends on array length. Two elements send name and
			// show_full_profile, four add work phone and mobile, and five also add email_id. Any
			// other length matches no branch, leaves the buffer empty, and the method returns an
			// empty string.
			case 35:
				if(request.length == 2)
				{
					stringBuffer.append("{\"ms_request\":{\"user\":{\"name\":")
					.append("\"").append(Utility.encodeTags(request[0])).append("\"")
					.append("},")
					.append("\"show_full_profile\":").append("\"").append(Utility.encodeTags(request[1])).append("\"")
					.append("}}");
				}
				else if(request.length == 4)
				{
					stringBuffer.append("{\"ms_request\":{\"user\":{\"name\":")
					.append("\"").append(Utility.encodeTags(request[0])).append("\",")
					.append("\"work\":{\"phone\":").append("\"").append(request[1]).append("\",")
					.append("\"mobile\":").append("\"").append(request[2]).append("\"},")
					.append("\"show_full_profile\":").append("\"").append(Utility.encodeTags(request[3])).append("\"")
					.append("}}}");
				}
				else if(request.length == 5)
				{
					stringBuffer.append("{\"ms_request\":{\"user\":{\"name\":")
					.append("\"").append(Utility.encodeTags(request[0])).append("\",")
					.append("\"email_id\":").append("\"").append(request[1]).append("\",")
					.append("\"work\":{\"phone\":").append("\"").append(request[2]).append("\",")
					.append("\"mobile\":").append("\"").append(request[3]).append("\"},")
					.append("\"show_full_profile\":").append("\"").append(Utility.encodeTags(request[4])).append("\"")
					.append("}}}");
				}
				break;

			// Direct-message feed. request[7] holds the content type and also acts as the RICH
			// switch, so with RICH the body in request[3] stays unescaped. users uses the default
			// decoder and dm_subject is escaped. dm_status, is_ack and msg_content_type are added
			// only when their slots are non-empty. The array needs nine elements, since request[8]
			// is read without a length guard.
			case 42:
				stringBuffer.append("{\"ms_request\":{\"feed\":{\"attachments\":")
				.append(request[0]).append(",")				
				.append("\"users\":").append(getRequiredArrayStringValues(request[1])).append(",")				
				.append("\"feed_type\":").append("\"").append(request[2]).append("\",")
				.append("\"body\":").append("\"")
				.append(!request[7].isEmpty() && request[7].equals("RICH") ?
						request[3] : escapeJsonText(request[3]))
				.append("\"")
				.append(",\"gif_url\":").append("\"").append(request[4]).append("\"")
				.append(",\"dm_subject\":").append("\"").append(escapeJsonText(request[5])).append("\"");
				if(!request[6].isEmpty())
					stringBuffer.append(",\"dm_status\":").append("\"").append(request[6]).append("\"");
				if(!request[8].isEmpty())
					stringBuffer.append(",\"is_ack\":").append("\"").append(request[8]).append("\"");
				if(!request[7].isEmpty())
					stringBuffer.append(",\"msg_content_type\":").append("\"").append(request[7]).append("\"");
				stringBuffer.append("}}}");
		break;

			// Pin toggle. Only request[3] is read, but positions 0 to 2 must exist.
			case 44:
			case 385:
				stringBuffer.append("{\"ms_request\":{\"feed\":{\"pin\":")
				.append("\"").append(request[3]).append("\"")
				.append("}}}");
			break;

			// transaction_id is the fixed string 1. device_id, email_id and the access status come
			// from positions 0, 2 and 1, in that order.
			case 57:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"transaction_id\":").append("\"1\"").append(",")
				.append("\"device_id\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"email_id\":").append("\"").append(request[2]).append("\"").append(",")
				.append("\"access\":{")
				.append("\"status\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			// Idea submission. A blank title becomes {} through getRequiredValue, tags from
			// request[3] become an unquoted array through getRequiredArrayValues, and attachments
			// in request[5] is raw JSON text. group_id and idea_campaign_id appear only when
			// non-null and non-empty. group_id carries its own trailing comma because tags always
			// follows it.
			case 60:
				stringBuffer.append("{\"ms_request\":{\"transaction_id\":")
				.append("\"").append(request[0]).append("\"").append(",")
				.append("\"idea\":{")
				.append("\"title\":").append(getRequiredValue(request[1])).append(",")
				.append("\"is_patentable\":").append("\"").append(request[2]).append("\"").append(",");
				if(request[7] != null && !request[7].isEmpty())
					stringBuffer.append("\"group_id\":").append("\"").append(request[7]).append("\",");
				stringBuffer.append("\"tags\":").append(getRequiredArrayValues(request[3])).append(",")
				.append("\"description\":").append("\"").append(request[4]).append("\"").append(",")
				.append("\"attachments\":").append(request[5]);
				if(request[6] != null && !request[6].isEmpty())
					stringBuffer.append(",").append("\"idea_campaign_id\":").append("\"").append(request[6]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Same userid, sessionid and xml trio as the shared wrapper above, plus
			// ackbasedrequest from request[5], so the array needs six elements.
			case 66:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"userid\":")
				.append("\"").append(request[0]).append("\",")
				.append("\"sessionid\":")
				.append("\"").append(request[1]).append("\",")
				.append("\"xml\":")
				.append("\"").append(request[2]).append("\",")
				.append("\"ackbasedrequest\":")
				.append("\"").append(request[5]).append("\"")
				.append("}}");
				break;

			// Group feed post with attachments raw and body escaped. ext_tags is written as raw
			// JSON and shared_in_conversations is quoted. Each is added only when the array
			// reaches its index and the slot is non-empty.
			case 68:
				stringBuffer.append("{\"ms_request\":{\"feed\":{\"attachments\":")
				.append(request[0]).append(",")				
				.append("\"feed_type\":").append("\"").append(request[1]).append("\",")
				.append("\"group_id\":").append("\"").append(request[2]).append("\",")
				.append("\"visibility\":").append("\"").append(request[3]).append("\",")
				.append("\"body\":").append("\"").append(escapeJsonText(request[4])).append("\"")
				.append(",\"gif_url\":").append("\"").append(request[5]).append("\"");
				if(request.length>6 && !request[6].isEmpty())
					stringBuffer.append(",").append("\"ext_tags\":").append(request[6]);
				if(request.length>7 && !request[7].isEmpty())
					stringBuffer.append(",").append("\"shared_in_conversations\":").append("\"").append(request[7]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Attachment metadata. The description is tag-encoded and tags is quoted. dimensions
			// is appended raw, so request[2] must be JSON text.
			case 87:
				stringBuffer.append("{\"ms_request\":{");
				stringBuffer.append("\"attachment\":{\"description\":")
				.append("\"").append(Utility.encodeTags(request[0])).append("\",");
				stringBuffer.append("\"tags\":").append("\"").append(request[1]).append("\",");
				stringBuffer.append("\"dimensions\":").append(request[2]);
				stringBuffer.append("}}}");
			break;

			// Task create and update. Name, units, due and visibility go through getRequiredValue,
			// which turns blanks into {}. assigned_to and reviewers come from helpers that return
			// null on empty input, written as JSON null. attachments at index 17 is raw, so the
			// array needs eighteen elements. ext_tags at index 18 is added only when present and
			// non-empty.
			case 103:
			case 104:
				stringBuffer.append("{\"ms_request\":{\"transaction_id\":")
				.append("\"").append(request[0]).append("\"").append(",")
				.append("\"task\":{")
				.append("\"name\":").append(getRequiredValue(request[1])).append(",")
				.append("\"notes\":").append("\"").append(request[2]).append("\"").append(",")
				.append("\"best_case\":").append("\"").append(request[3]).append("\"").append(",")
				.append("\"best_case_unit\":").append(getRequiredValue(request[4])).append(",")
				.append("\"worst_case\":").append("\"").append(request[5]).append("\"").append(",")
				.append("\"worst_case_unit\":").append(getRequiredValue(request[6])).append(",")
				.append("\"assigned_to\":").append(getResponsibleRequestString(request[7])).append(",")
				.append("\"due\":").append(getRequiredValue(request[8])).append(",")
				.append("\"due_on\":").append("\"").append(request[9]).append("\"").append(",")
				.append("\"task_property_type_id\":").append("\"").append(request[10]).append("\"").append(",")
				.append("\"visibility\":").append(getRequiredValue(request[11])).append(",")
				.append("\"reviewers\":").append(getReviewerRequestString(request[12])).append(",")
				.append("\"project_id\":").append("\"").append(request[13]).append("\"").append(",")
				.append("\"from_feed_id\":").append("\"").append(request[14]).append("\"").append(",")
				.append("\"task_property_priority_id\":").append("\"").append(request[15]).append("\"").append(",")
				.append("\"milestone_id\":").append("\"").append(request[16]).append("\"").append(",")
				.append("\"attachments\":").append(request[17]);
				if(request.length > 18 && !request[18].isEmpty())
					stringBuffer.append(",").append("\"ext_tags\":").append(request[18]);
				stringBuffer.append("}}}");
			break;

			// Task action with a comment. A blank action in request[1] becomes {} through
			// getRequiredValue, and the comment is quoted as given.
			case 106:
			stringBuffer.append("{\"ms_request\":{\"task\":{").append("\"id\":").append("\"")
					.append(request[0]).append("\"").append(",");
				stringBuffer.append("\"action\":").append(getRequiredValue(request[1])).append(",")
					.append("\"comment\":").append("\"").append(request[2]).append("\"");
				stringBuffer.append("}}}");
				break;

			// Task reordering. object must be a Vector of AdvancedTask with at least one entry,
			// and request[0] names the bucket that encodeTaskList writes into each entry. The
			// generic cast is unchecked.
			case 109:
				stringBuffer.append("{\"ms_request\":{\"tasks\":{").append("\"task\":[");
				stringBuffer.append(encodeTaskList((Vector<AdvancedTask>) object, request[0]));
				stringBuffer.append("]");	      
				stringBuffer.append("}}}");
				break;

			// request[0] must be non-null. When it equals Team, the body is a team share with a
			// raw numeric id from request[1], and the message and share type come from positions 2
			// and 3. Any other value shares with users: ids from request[1], emails from
			// request[2], role from request[3], and the message from request[4].
			case 120:
				boolean isTeamShare = request[0].equals("Team");
				stringBuffer.append("{\"ms_request\":{");
				if(isTeamShare)
				{
					stringBuffer.append("\"team_share\":")
					.append("{").append("\"id\":")
					.append(request[1]).append("}")		
					.append(",")
					.append("\"message\":").append("\"").append(Utility.encodeTags(request[2])).append("\",")
					.append("\"share_type\":").append("\"").append(request[3]).append("\"");
				}
				else
				{
					stringBuffer.append("\"user_share\":")
					.append("{\"ids\":")
					.append(getRequiredArrayStringValues(request[1]))
					.append(",")
					.append("\"email_ids\":").append(getRequiredArrayStringValues(request[2]))
					.append(",")
					.append("\"role_name\":").append("\"").append(request[3]).append("\"")
					.append("},")
					.append("\"message\":").append("\"").append(Utility.encodeTags(request[4])).append("\"");
				}
				stringBuffer.append("}}");
			break;

			// Comment with a response value. The body is escaped, and the response is quoted as
			// given.
			case 129:
				stringBuffer.append("{\"ms_request\":{\"comment\":{\"body\":")
				.append("\"").append(escapeJsonText(request[0])).append("\"")
				.append(",")
				.append("\"response\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			// Event RSVP. user_id, rsvp and note are quoted as given, and note is not escaped.
			case 130:
				stringBuffer.append("{\"ms_request\":{\"event\":{").append("\"user_id\":").append("\"").append(request[0]).append("\",");
				stringBuffer.append("\"rsvp\":").append("\"").append(request[1]).append("\",");
				stringBuffer.append("\"note\":").append("\"").append(request[2]).append("\"");
				stringBuffer.append("}}}");
				break;

			// Notification settings with client_id fixed to android. With exactly four elements,
			// only is_active goes inside settings. Any other length is treated as the full form
			// and reads positions 4 to 20, so it needs 21 elements.
			case 132:
				stringBuffer.append("{\"ms_request\":{\"notification\":{")
				.append("\"device_token\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"app_id\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"client_id\":").append("\"android\"").append(",")
				.append("\"device_id\":").append("\"").append(request[2]).append("\"").append(",")
				.append("\"settings\":{")
				.append("\"is_active\":").append("\"").append(request[3]).append("\"");
				if(request.length != 4)
				{
					stringBuffer.append(",")
					.append("\"send_status_updates\":").append("\"").append(request[4]).append("\"").append(",")
					.append("\"send_wall_updates\":").append("\"").append(request[5]).append("\"").append(",")
					.append("\"send_direct_messages\":").append("\"").append(request[6]).append("\"").append(",")
					.append("\"send_team_updates\":").append("\"").append(request[7]).append("\"").append(",")
					.append("\"send_huddle_updates\":").append("\"").append(request[8]).append("\"").append(",")
					.append("\"send_task_updates\":").append("\"").append(request[9]).append("\"").append(",")
					.append("\"send_application_feeds\":").append("\"").append(request[10]).append("\"").append(",")
					.append("\"send_file_updates\":").append("\"").append(request[11]).append("\"").append(",")
					.append("\"send_team_chats\":").append("\"").append(request[12]).append("\"").append(",")
					.append("\"send_private_chats\":").append("\"").append(request[13]).append("\"").append(",")
					.append("\"silent_time_enabled\":").append("\"").append(request[14]).append("\"").append(",")
					.append("\"silent_start_time\":").append("\"").append(request[15]).append("\"").append(",")
					.append("\"silent_end_time\":").append("\"").append(request[16]).append("\"").append(",")
					.append("\"time_zone_offset\":").append("\"").append(request[17]).append("\"").append(",")
					.append("\"primary\":").append("\"").append(request[18]).append("\"").append(",")
					.append("\"secondary\":").append("\"").append(request[19]).append("\"").append(",")
					.append("\"mentions\":").append("\"").append(request[20]).append("\"");
				}
				// The four braces close settings, notification, ms_request and the outer object.
				stringBuffer.append("}}}}");
			break;

			// Notification device record without a settings block. client_id is fixed to android.
			case 133:
			case 417:
				stringBuffer.append("{\"ms_request\":{\"notification\":{")
				.append("\"device_token\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"app_id\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"client_id\":").append("\"android\"").append(",")
				.append("\"device_id\":").append("\"").append(request[2]).append("\"")
				.append("}}}");
			break;

			// Invitation by email with a personal note. The emails go through the default decoder
			// into a quoted array, and the four closing braces end email, user, ms_request and the
			// outer object.
			case 134:
				stringBuffer.append("{\"ms_request\":{\"user\":{")
				.append("\"personal_note\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"email\":{\"ids\":").append(getRequiredArrayStringValues(request[1]))
				.append("}}}}");
			break;

			// New to-do item. The escaped description and quoted priority are read from positions
			// 1 and 2.
			case 163:
				stringBuffer.append("{\"ms_request\":{\"todo\":{").append("\"description\":").append("\"").append(escapeJsonText(request[1])).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"priority\":").append("\"").append(request[2]).append("\"");
				stringBuffer.append("}}}");
				break;
			
			// To-do edit. Priority is written before position but read from request[4], while
			// position comes from request[3].
			case 168:
				stringBuffer.append("{\"ms_request\":{\"todo\":{").append("\"id\":").append("\"").append(request[1]).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"description\":").append("\"").append(escapeJsonText(request[2])).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"priority\":").append("\"").append(request[4]).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"position\":").append("\"").append(request[3]).append("\"");
				stringBuffer.append("}}}");
				break;

			// To-do update with a pending flag. duedate is appended raw only when the array has
			// exactly six elements, so request[5] must then be JSON text, such as a quoted date.
			case 172:
				stringBuffer.append("{\"ms_request\":{\"todo\":{").append("\"id\":").append("\"").append(request[1]).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"description\":").append("\"").append(escapeJsonText(request[2])).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"priority\":").append("\"").append(request[3]).append("\"");
				stringBuffer.append(",");
				stringBuffer.append("\"is_pending\":").append("\"").append(request[4]).append("\"");
				if(request.length == 6)
				{
					stringBuffer.append(",");
					stringBuffer.append("\"duedate\":").append(request[5]);
				}
				stringBuffer.append("}}}");
				break;

			// Feed post without group or visibility. ext_tags is raw JSON at index 4 and is added
			// only when present and non-empty.
			case 200:
			case 203:
				stringBuffer.append("{\"ms_request\":{\"feed\":{\"attachments\":")
				.append(request[0]).append(",")				
				.append("\"feed_type\":").append("\"").append(request[1]).append("\",")
				.append("\"body\":").append("\"").append(escapeJsonText(request[2])).append("\"")
				.append(",\"gif_url\":").append("\"").append(request[3]).append("\"");
				if(request.length>4 && !request[4].isEmpty())
					stringBuffer.append(",").append("\"ext_tags\":").append(request[4]);
				stringBuffer.append("}}}");
			break;
			
			// Group feed post. is_ack is placed before body and brings its own trailing comma, so
			// body follows correctly with or without it. ext_tags (raw) and
			// shared_in_conversations (quoted) are optional at indices 7 and 8.
			case 201:
			case 202:
			case 209:
			case 221:
				stringBuffer.append("{\"ms_request\":{\"feed\":{\"attachments\":")
				.append(request[0]).append(",")				
				.append("\"feed_type\":").append("\"").append(request[1]).append("\",")
				.append("\"group_id\":").append("\"").append(request[2]).append("\",")
				.append("\"visibility\":").append("\"").append(request[3]).append("\",");
				if(request.length>6 && !request[6].isEmpty())
				stringBuffer.append("\"is_ack\":").append("\"").append(request[6]).append("\",");
				stringBuffer.append("\"body\":").append("\"").append(escapeJsonText(request[4])).append("\"")
				.append(",\"gif_url\":").append("\"").append(request[5]).append("\"");

				if(request.length>7 && !request[7].isEmpty())
					stringBuffer.append(",\"ext_tags\":").append(request[7]);
				if(request.length>8 && !request[8].isEmpty())
					stringBuffer.append(",\"shared_in_conversations\":").append("\"").append(request[8]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Feed message edit. request[6] is both the RICH switch and the optional
			// msg_content_type, and gif_url is sent only when non-empty. The array needs seven
			// elements.
			case 216:
				stringBuffer.append("{\"ms_request\":{").append("\"feed\":{").append("\"message\":")
				.append("\"")
				.append(!request[6].isEmpty() && request[6].equals("RICH") ?
						request[0] : escapeJsonText(request[0]))
				.append("\"");
				if(!request[5].isEmpty())
					stringBuffer.append(",\"gif_url\":").append("\"").append(request[5]).append("\"");
				if(!request[6].isEmpty())
					stringBuffer.append(",\"msg_content_type\":").append("\"").append(request[6]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Comment edit with the same rules as the feed edit above. It uses request[3] as the
			// content type and request[2] as gif_url.
			case 219:
				stringBuffer.append("{\"ms_request\":{").append("\"comment\":{").append("\"comment\":")
				.append("\"")
				.append(!request[3].isEmpty() && request[3].equals("RICH") ?
						request[0] : escapeJsonText(request[0]))
				.append("\"");
				if(!request[2].isEmpty())
					stringBuffer.append(",\"gif_url\":").append("\"").append(request[2]).append("\"");
				if(!request[3].isEmpty())
					stringBuffer.append(",\"msg_content_type\":").append("\"").append(request[3]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Direct message without gif or content type. Users are split on commas with trimming,
			// and the body is escaped.
			case 220:
				stringBuffer.append("{\"ms_request\":{\"feed\":{")
				.append("\"attachments\":").append(request[0]).append(",")				
				.append("\"users\":").append(getRequiredArrayStringValues(request[1],",")).append(",")				
				.append("\"feed_type\":").append("\"").append(request[2]).append("\",")
				.append("\"body\":").append("\"").append(escapeJsonText(request[3])).append("\"")
				.append("}}}");
		break;

			// Upgrade check with six values quoted as given, in fixed order from positions 0 to 5.
			case 226:
				stringBuffer.append("{\"ms_request\":{\"check_for_upgrade\":{")
				.append("\"app_version\":").append("\"").append(request[0]).append("\",")				
				.append("\"app_type\":").append("\"").append(request[1]).append("\",")				
				.append("\"mac_id\":").append("\"").append(request[2]).append("\",")
				.append("\"domain_url\":").append("\"").append(request[3]).append("\",")
				.append("\"os_version\":").append("\"").append(request[4]).append("\",")
				.append("\"email_id\":").append("\"").append(request[5]).append("\"")
				.append("}}}");
			break;

			case 252:
				stringBuffer.append("{\"ms_request\":{\"user\":{")
				.append("\"email\":").append("\"").append(request[0]).append("\"")
				.append("}}}");
			break;

			// Password change. Both passwords go through JSONObject.quote, which supplies quotes
			// and escaping. These two codes, like the login codes, are kept out of the log at the
			// end of the method.
			case 253:
			case 288:
				stringBuffer.append("{\"ms_request\":{\"user\":{")
				.append("\"api_key\":").append("\"").append(request[0]).append("\",")
				.append("\"old_password\":").append(JSONObject.quote(request[1])).append(",")
				.append("\"new_password\":").append(JSONObject.quote(request[2]))
				.append("}}}");
			break;

			case 254:
				stringBuffer.append("{\"ms_request\":{").append("\"api_key\":")
				.append("\"").append(request[0]).append("\",")
				.append("\"email\":")
				.append("\"").append(request[1]).append("\",")
				.append("\"client_id\":")
				.append("\"").append(request[2]).append("\",")
				.append("\"name\":")
				.append("\"").append(request[3]).append("\",")
				.append("\"oc_domain_url\":")
				.append("\"").append(request[4]).append("\"")
				.append("}}");
				break;

			case 257:
				stringBuffer.append("{\"ms_request\":{\"chat\":{")
				.append("\"user_id\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			// Conversation creation with members. Ids and emails go through the default decoder,
			// and invite_msg and name are tag-encoded.
			case 261:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":")
				.append(getRequiredArrayStringValues(request[0])).append(",")
				.append("\"member_email_ids\":").append(getRequiredArrayStringValues(request[1])).append(",")
				.append("\"invite_msg\":").append("\"").append(Utility.encodeTags(request[2])).append("\",")
				.append("\"msg_attachment_id\":").append("\"").append(request[3]).append("\",")
				.append("\"name\":").append("\"").append(Utility.encodeTags(request[4])).append("\",")
				.append("\"conv_image_url\":").append("\"").append(request[5]).append("\",")
				.append("\"conv_image_id\":").append("\"").append(request[3]).append("\",")
				.append("\"ack_type\":").append("\"").append(request[6]).append("\"")
				.append("}}}");
			break;

			case 262:
				stringBuffer.append("{\"ms_request\":{\"group\":{\"name\":")
				.append("\"").append(Utility.encodeTags(request[0])).append("\",")
				.append("\"convId\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			// Profile edit. Backslashes are doubled first and double quotes escaped second; in the
			// reverse order the backslash just added before each quote would be doubled again.
			// Example: Al "Jr" becomes Al \"Jr\". In the replaceAll replacement, four source
			// backslashes produce one literal backslash, because Java literals and regex
			// replacements both treat backslash as an escape.
			case 266:
				stringBuffer.append("{\"ms_request\":{\"user\":{\"name\":")
				.append("\"").append(request[0].replace("\\", "\\\\").replaceAll("\"", "\\\\\"")).append("\", ")
				.append("\"work\":{\"mobile\":")
				.append("\"").append(request[1]).append("\"}, \"about_me\":")
				.append("\"").append(escapeJsonText(request[4].replace("\\", "\\\\").replaceAll("\"", "\\\\\""))).append("\"")
				.append("}}}");
			break;

			// Adds members only. Ids and emails go through the default decoder, and there is no
			// removal list.
			case 267:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":")
				.append(getRequiredArrayStringValues(request[0])).append(",")
				.append("\"member_email_ids\":").append(getRequiredArrayStringValues(request[1]))
				.append("}}}");
			break;

			case 271:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"other_member_invite\":")
				.append("\"").append(request[0]).append("\"")
				.append("}}}");
			break;

			// Member removal with empty add and email lists. The ids come from request[0].
			case 273:
			stringBuffer.append("{\"ms_request\":{\"conversation\":{")
           .append("\"add_member_ids\":").append(getRequiredArrayStringValues(""))
           .append(",").append("\"member_email_ids\":").append(getRequiredArrayStringValues(""))
           .append(",").append("\"remove_member_ids\":").append(getRequiredArrayStringValues(request[0]))
           .append("}}}");
		break;

			// conversation_msg_id is written unquoted, so request[0] must be a number or JSON
			// literal. The other three values are quoted.
			case 279:
			case 683:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"conversation_msg_id\":").append(request[0]).append(",")
				.append("\"initials\":").append("\"").append(request[1]).append("\", ")
				.append("\"is_https\":").append("\"").append(request[2]).append("\", ")
				.append("\"conversation_id\":").append("\"").append(request[3]).append("\"")
				.append("}}");
			break;

			case 285:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"msg_id\":")
				.append("\"").append(request[0]).append("\"")
				.append("}}}");
			break;

			// Mute window. Start time, end time and a time-zone offset are all quoted as given.
			case 286:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"mute_start_time\":");
				stringBuffer.append("\"").append(request[0]).append("\"").append(",");
				stringBuffer.append("\"mute_end_time\":").append("\"").append(request[1]).append("\"").append(",");
				stringBuffer.append("\"time_zone_offset\":").append("\"").append(request[2]).append("\"");
				stringBuffer.append("}}}");
				break;

			case 299:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"userid\":").append("\"").append(request[0]).append("\",")
				.append("\"otheruserid\":").append("\"").append(request[1]).append("\",")
				.append("\"sessionid\":").append("\"").append(request[2]).append("\",")
				.append("\"messageid\":").append("\"").append(request[3]).append("\"")
				.append("}}");
			break;

			// Device activation update: seven quoted values, from api_key to app_id, read in order
			// from positions 0 to 6.
			case 303:
				stringBuffer.append("{\"ms_request\":{\"user\":{")
				.append("\"api_key\":")
				.append("\"").append(request[0]).append("\",")
				.append("\"current_version\":")
				.append("\"").append(request[1]).append("\",")
				.append("\"device_id\":")
				.append("\"").append(request[2]).append("\",")
				.append("\"device_token\":")
				.append("\"").append(request[3]).append("\",")
				.append("\"client_id\":")
				.append("\"").append(request[4]).append("\",")
				.append("\"is_active\":")
				.append("\"").append(request[5]).append("\",")
				.append("\"app_id\":")
				.append("\"").append(request[6]).append("\"")
				.append("}}}");
				break;

			// Threaded comment. Unlike case 8, it checks request.length before reading request[4],
			// so a four-element array works and the body is then escaped. RICH at index 4 leaves
			// the body as is.
			case 323:
				stringBuffer.append("{\"ms_request\":{\"comment\":{\"attachments\":")
				.append(request[0]).append(",")
				.append("\"parent_id\":").append("\"").append(request[2]).append("\",")
				.append("\"body\":")
				.append("\"")
				.append(request.length>4 && !request[4].isEmpty() && request[4].equals("RICH") ?
						request[1] : escapeJsonText(request[1]))
				.append("\"")
				.append(",\"gif_url\":").append("\"").append(request[3]).append("\"");
				if(request.length>4 && !request[4].isEmpty())
					stringBuffer.append(",\"msg_content_type\":").append("\"").append(request[4]).append("\"");
				stringBuffer.append("}}}");
			break;

			case 329:
				stringBuffer.append("{\"ms_request\":{").append("\"api_key\":")
				.append("\"").append(request[0]).append("\"").append(",")
				.append("\"email\":")
				.append("\"").append(request[1]).append("\"")
				.append("}}");
				break;

			// Poll feed. The message is escaped and the nine settings are quoted. notify_all is
			// added only when request[10] is non-empty, and attachments is raw from request[9].
			// ext_tags is sent only when the array has exactly 12 elements, and result_format only
			// with exactly 13, so a 13-element array carries result_format without ext_tags.
			case 331:
				stringBuffer.append("{\"ms_request\":{\"feed\":{")
				.append("\"message\":").append("\"").append(escapeJsonText(request[0])).append("\"").append(",")
				.append("\"project_id\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"feed_type\":").append("\"").append(request[2]).append("\"").append(",")
				.append("\"visibility\":").append("\"").append(request[3]).append("\"").append(",")
				.append("\"allow_multiple_vote\":").append("\"").append(request[4]).append("\"").append(",")
				.append("\"close_poll_time\":").append("\"").append(request[5]).append("\"").append(",")
				.append("\"custom_labels\":").append("\"").append(request[6]).append("\"").append(",")
				.append("\"is_custom_label\":").append("\"").append(request[7]).append("\"").append(",")
				.append("\"allow_comment\":").append("\"").append(request[8]).append("\"").append(",");
				if(!request[10].isEmpty())
					stringBuffer.append("\"notify_all\":").append("\"").append(request[10]).append("\"").append(",");
				stringBuffer.append("\"attachments\":").append(request[9]);
				if(request.length == 12 && !request[11].isEmpty())
					stringBuffer.append(",").append("\"ext_tags\":").append(request[11]);
				if(request.length == 13 && !request[12].isEmpty())
					stringBuffer.append(",").append("\"result_format\":").append("\"").append(request[12]).append("\"");
				stringBuffer.append("}}}");
			break;

			// Poll settings edit. The message is tag-encoded. notify and result_format are
			// optional, guarded by length; notify also needs a non-null value.
			case 332:
				stringBuffer.append("{\"ms_request\":{\"feed\":{").append("\"allow_comment\":").append("\"").append(request[0]).append("\"").append(",");
				stringBuffer.append("\"message\":")
						.append("\"").append(Utility.encodeTags(request[1])).append("\"")
						.append(",");
				stringBuffer.append("\"close_poll_time\":")
						.append("\"").append(request[2]).append("\"");
							if(request.length > 3 && request[3] != null && !request[3].isEmpty())
						stringBuffer.append(",")
								.append("\"notify\":")
								.append("\"").append(request[3]).append("\"");
							if(request.length > 4 && !request[4].isEmpty())
						stringBuffer.append(",").append("\"result_format\":").append("\"").append(request[4]).append("\"");
				stringBuffer.append("}}}");
						break;

			// Like case 261, but group_ids comes from request[2], shifting the later fields one
			// position along.
			case 335:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":")
				.append(getRequiredArrayStringValues(request[0])).append(",")
				.append("\"member_email_ids\":").append(getRequiredArrayStringValues(request[1])).append(",")
				.append("\"group_ids\":").append(getRequiredArrayStringValues(request[2])).append(",")
				.append("\"invite_msg\":").append("\"").append(Utility.encodeTags(request[3])).append("\",")
				.append("\"msg_attachment_id\":").append("\"").append(request[4]).append("\",")
				.append("\"name\":").append("\"").append(Utility.encodeTags(request[5])).append("\",")
				.append("\"conv_image_url\":").append("\"").append(request[6]).append("\",")
				.append("\"conv_image_id\":").append("\"").append(request[4]).append("\",")
				.append("\"ack_type\":").append("\"").append(request[7]).append("\"")
				.append("}}}");
			break;

			case 336:
				stringBuffer.append("{\"ms_request\":{\"user\":{")
				.append("\"user_ids\":")
				.append(getRequiredArrayStringValues(request[0])).append(",")
				.append("\"personal_note\":")
				.append("\"").append(request[1]).append("\"")
				.append("}}}");
		break;

			// Post creation. Indices 0 to 9 are required. request[6] is compared with ACK further
			// down, so it must be non-null. Each field from index 10 to 26 is written only when
			// the array reaches its index. cc_id needs nothing more. category_ids and hashtag_ids
			// must also be non-null but may be empty, and the rest must also be non-empty.
			case 340:
				stringBuffer.append("{\"ms_request\":{\"post\":{")
				.append("\"attachments\":").append(request[0]).append(",")
				.append("\"title\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"description\":");
				String description;
				// rich editor markup is quoted as a whole instead of tag-encoded
				if(request.length > 3 && request[2].startsWith("<div data-reactroot="))
				{
					new JSONObject();
					// JSONObject.quote returns the markup already wrapped in double quotes, with
					// quotes, backslashes and control characters escaped, so no extra quotes are
					// added here.
					description = JSONObject.quote(request[2]);
				}
				else
				{
					// Any other description, and any description when the array has four or fewer
					// elements, is escaped and wrapped in quotes by hand.
					description = "\"" + escapeJsonText(request[2]) + "\"";
				}
				stringBuffer.append(description).append(",")
				.append("\"conversation_id\":").append("\"").append(request[3]).append("\"").append(",")
				.append("\"comments_enabled\":").append("\"").append(request[4]).append("\"").append(",")
				.append("\"must_read\":").append("\"").append(request[5]).append("\"").append(",")
				.append("\"must_read_ack_option\":").append("\"").append(request[6]).append("\"").append(",")
				.append("\"is_announcement\":").append("\"").append(request[7]).append("\"").append(",")
				.append("\"expire_option\":").append("\"").append(request[8]).append("\"").append(",")
				.append("\"expire_on\":").append("\"").append(request[9]).append("\"");
				if(request.length > 10)
					stringBuffer.append(",").append("\"cc_id\":").append("\"").append(request[10]).append("\"");
				if(request.length > 11 && !request[11].isEmpty())
					stringBuffer.append(",\"post_content_type\":").append("\"").append(request[11]).append("\"");
				if(request.length > 12 && !request[12].isEmpty())
					stringBuffer.append(",\"voice_enabled\":").append("\"").append(request[12]).append("\"");
				if(request.length > 13 && !request[13].isEmpty())
					stringBuffer.append(",\"status\":").append("\"").append(request[13]).append("\"");
				if(request.length > 14 && !request[14].isEmpty())
					stringBuffer.append(",\"schedule_date\":").append("\"").append(request[14]).append("\"");
				if(request.length > 15 && !request[15].isEmpty())
					stringBuffer.append(",\"schedule_time\":").append("\"").append(request[15]).append("\"");
				if(request.length > 16 && !request[16].isEmpty())
					stringBuffer.append(",\"archive_option\":").append("\"").append(request[16]).append("\"");
				if(request.length > 17 && !request[17].isEmpty())
					stringBuffer.append(",\"archived_on\":").append("\"").append(request[17]).append("\"");
				if(request.length > 18 && request[18] != null)
					stringBuffer.append(",\"category_ids\":").append("\"").append(request[18]).append("\"");
				if(request.length > 19 && request[19] != null && !request[19].isEmpty())
					stringBuffer.append(",\"featured_image\":").append("\"").append(request[19]).append("\"");
				if(request.length > 20 && request[20] != null && !request[20].isEmpty())
					stringBuffer.append(",\"delivery_settings\":").append(request[20]);
				if(request.length > 21 && request[21] != null && !request[21].isEmpty())
					stringBuffer.append(",\"alert_title_color\":").append("\"").append(request[21]).append("\"");
				if(request.length > 22 && request[22] != null && !request[22].isEmpty())
					stringBuffer.append(",\"category\":").append("\"").append(request[22]).append("\"");
				if(request.length > 23 && request[23] != null && !request[23].isEmpty())
					stringBuffer.append(",\"icon_properties\":").append(request[23]);
				// ack_title and ack_description, both escaped, are sent only when the
				// acknowledgement option in request[6] is exactly ACK.
				if(request[6].equals("ACK"))
				{
					if(request.length > 24 && request[24] != null && !request[24].isEmpty())
						stringBuffer.append(",\"ack_title\":\"").append(escapeJsonText(request[24])).append("\"");
					if(request.length > 25 && request[25] != null && !request[25].isEmpty())
						stringBuffer.append(",\"ack_description\":\"").append(escapeJsonText(request[25])).append("\"");
				}
				if(request.length > 26 && request[26] != null)
					stringBuffer.append(",\"hashtag_ids\":").append("\"").append(request[26]).append("\"");
				// created_from is fixed to M for each post built here; the spaces around its colon
				// are valid JSON whitespace.
				stringBuffer.append(",\"created_from\" : \"M\"");
				stringBuffer.append("}}}");
			break;

			case 347:
				stringBuffer.append("{\"ms_request\":{").append("\"likeable_id\":")
				.append("\"").append(request[0]).append("\"").append(",")
				.append("\"likeable_type\":")
				.append("\"").append(request[1]).append("\"")
				.append("}}");
				break;

			// File share or move. With four elements, request[0] picks the target. N sends
			// folder_type N, a value starting with C: sends folder_type C with the text after the
			// first colon as conversation_id (C:85 gives 85), and anything else is a raw
			// folder_id. A non-empty dimentions (raw) is used in preference to comment (raw), and
			// notify is 0. Any other length sends raw folder_id, a description wrapper with an
			// empty tag, a quoted comment and notify 1.
			case 352:
				stringBuffer.append("{\"ms_request\":{");
				if(request.length == 4)
				{
					if(request[0].equals("N"))
					{
						stringBuffer.append("\"from_mobile\":").append("\"true\",").append("\"folder_type\":")
						.append("\"N\"");
					}
					else if(request[0].startsWith("C:"))
					{
						stringBuffer.append("\"from_mobile\":").append("\"true\",").append("\"folder_type\":")
						.append("\"C\",")
						.append("\"conversation_id\":")
						.append("\"").append(request[0].substring(request[0].indexOf(":") + 1)).append("\"");
					}
					else
					{
						stringBuffer.append("\"folder_id\":").append(request[0]);
					}
					stringBuffer.append(",").append("\"file_ids\":").append("\"").append(request[1]).append("\"").append(",");
					if(!request[2].isEmpty())
						stringBuffer.append("\"dimentions\":").append(request[2]).append(",");
					else if(!request[3].isEmpty())
						stringBuffer.append("\"comment\":").append(request[3]).append(",");
					stringBuffer.append("\"notify\":").append(0);
				}
				else
				{
					stringBuffer.append("\"folder_id\":").append(request[0]).append(",")
					.append("\"file_ids\":").append("\"").append(request[1]).append("\"").append(",")
					.append("\"dimentions\":{\"description\":\"").append(request[2]).append("\",\"tag\":\"\"},")
					.append("\"comment\":\"").append(request[3]).append("\",")
					.append("\"notify\":").append(1);
				}
				stringBuffer.append("}}");
			break;

			// Message ids are split on commas and trimmed into a quoted array.
			case 353:
				stringBuffer.append("{\"ms_request\":{").append("\"conversation\":{").append("\"msg_id\":")
				.append(getRequiredArrayStringValues(request[0], ","))
				.append("}}}");
			break;

			case 367:
				stringBuffer.append("{\"ms_request\":{").append("\"feed\":{")
				.append("\"id\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"type\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"message\":").append("\"").append(request[2]).append("\"")
				.append("}}}");
			break;

			// File move. Source ids go through the default decoder into a quoted array, and the
			// destination is quoted.
			case 369:
				stringBuffer.append("{\"ms_request\":{").append("\"files\":{")
				.append("\"source\":").append(getRequiredArrayStringValues(request[0])).append(",")
				.append("\"destination\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			case 371:
				stringBuffer.append("{\"ms_request\":{").append("\"file\":{")
				.append("\"name\":").append("\"").append(Utility.encodeTags(request[0])).append("\"")
				.append("}}}");
			break;

			case 372:
				stringBuffer.append("{\"ms_request\":{").append("\"folder\":{")
				.append("\"name\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"parent\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			case 373:
				stringBuffer.append("{\"ms_request\":{").append("\"folders\":{")
				.append("\"source\":").append(getRequiredArrayStringValues(request[0])).append(",")
				.append("\"destination\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			case 376:
				stringBuffer.append("{\"ms_request\":{").append("\"folder\":{")
				.append("\"name\":").append("\"").append(Utility.encodeTags(request[0])).append("\"")
				.append("}}}");
			break;

			// Icon properties are added only when the colour in request[2] is non-empty; the icon
			// class then comes from request[3].
			case 386:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"id\":\"").append(request[0]).append("\",")
				.append("\"title\":\"").append(request[1]).append("\"");
				if(!request[2].isEmpty())
				{
					stringBuffer.append(",\"icon_properties\": {\"class\":\"")
					.append(request[3]).append("\",\"background-color\":\"")
					.append(request[2]).append("\"}");
				}
				stringBuffer.append("}}");
			break;

			case 392:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"wiki_id\":\"").append(request[0]).append("\",")
				.append("\"parent_id\":\"").append(request[1]).append("\",")
				.append("\"project_id\":\"").append(request[2]).append("\"")
				.append("}}");
			break;

			case 393:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"wiki_id\":\"").append(request[0]).append("\"")
				.append("}}");
			break;

			// Answer payload. data is an object whose single key is request[0] and whose value is
			// request[1] inserted raw, and isEnd is raw too. When request[4] is exactly true,
			// ms_request is closed first and isRetake is added beside it at the top level;
			// otherwise both objects are simply closed.
			case 396:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"data\":{").append("\"").append(request[0]).append("\":")
				.append(request[1]).append("},")
				.append("\"isEnd\":").append(request[2]);
				if(request[4].equals("true"))
				{
					stringBuffer.append("},")
					.append("\"isRetake\":").append(request[4])
					.append("}");
				}
				else
				{
					stringBuffer.append("}}");
				}
			break;

			// Same data and isEnd layout as the case above, without the retake branch.
			case 399:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"data\":{").append("\"").append(request[0]).append("\":")
				.append(request[1]).append("},")
				.append("\"isEnd\":").append(request[2])
				.append("}}");
			break;

			case 408:
				stringBuffer.append("{\"ms_request\":{").append("\"user\":{")
				.append("\"domain_id\":").append("\"").append(request[0]).append("\",")
				.append("\"email_id\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			case 416:
				stringBuffer.append("{\"ms_request\":{\"reminder_setting\":{")
				.append("\"is_notification_on_mobile\":").append("\"").append(request[1]).append("\"")
				.append("}}}");
			break;

			// Notification settings with mixed quoting. notify_on_mobile is quoted, while the
			// reminder, private-chat and team-chat flags are written raw, so those slots must hold
			// JSON literals such as true or false.
			case 418:
				stringBuffer.append("{\"ms_request\":{\"notification\":{")
				.append("\"device_token\":").append("\"").append(request[0]).append("\"").append(",")
				.append("\"app_id\":").append("\"").append(request[1]).append("\"").append(",")
				.append("\"client_id\":").append("\"android\"").append(",")
				.append("\"device_id\":").append("\"").append(request[2]).append("\",")
				.append("\"settings\":{")
				.append("\"notify_on_mobile\":").append("\"").append(request[3]).append("\",")
				.append("\"reminder_notify_on_mobile\":").append(request[4]).append(",")
				.append("\"send_private_chats\":").append(request[5]).append(",")
				.append("\"send_team_chats\":").append(request[6])
				.append("}}}}");
			break;

			case 419:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"im_permission\":")
				.append("\"").append(request[0]).append("\"")
				.append("}}}");
			break;

			case 421:
				stringBuffer.append("{\"ms_request\":{\"message\":")
				.append("\"").append(Utility.encodeTags(request[0])).append("\"")
				.append("}}");
			break;

			// Every element of request becomes an unquoted array item via TextUtils.join. Example:
			// an array holding 3 and 11 yields {"ms_request":{"user_ids":[3,11]}}.
			case 422:
				stringBuffer.append("{\"ms_request\":{\"user_ids\":")
				.append("[").append(TextUtils.join(",", request)).append("]")
				.append("}}");
			break;

			case 425:
				stringBuffer.append("{\"ms_request\":{\"user_locale\":")
				.append("\"").append(request[0]).append("\"")
				.append("}}");
			break;

			// Team admin action. add_member_ids is a single-space string, not an array, and the
			// email and remove lists are empty arrays. user_type is G here and B in the next case;
			// only request[0] varies.
			case 427:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":")
				.append("\" \",")
				.append("\"member_email_ids\":").append(getRequiredArrayStringValues("")).append(",")
				.append("\"remove_member_ids\":").append(getRequiredArrayStringValues("")).append(",")
				.append("\"team_admin_action\":{\"user_id\":").append("\"").append(request[0]).append("\",")
				.append("\"user_type\":").append("\"G\"")
				.append("}}}}");
			break;

			case 431:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":")
				.append("\" \",")
				.append("\"member_email_ids\":").append(getRequiredArrayStringValues("")).append(",")
				.append("\"remove_member_ids\":").append(getRequiredArrayStringValues("")).append(",")
				.append("\"team_admin_action\":{\"user_id\":").append("\"").append(request[0]).append("\",")
				.append("\"user_type\":").append("\"B\"")
				.append("}}}}");
			break;

			// Settings edit under the object key named by request[0]. Name and description are
			// tag-encoded, and the other six values are quoted as given.
			case 433:
				stringBuffer.append("{\"ms_request\":{\"").append(request[0]).append("\":{")
				.append("\"name\":\"").append(Utility.encodeTags(request[1])).append("\",")
				.append("\"description\":\"").append(Utility.encodeTags(request[2])).append("\",")
				.append("\"conv_image_url\":\"").append(request[3]).append("\",")
				.append("\"privacy_type\":\"").append(request[4]).append("\",")
				.append("\"default_member_role\":\"").append(request[5]).append("\",")
				.append("\"start_date\":\"").append(request[6]).append("\",")
				.append("\"completion_date\":\"").append(request[7]).append("\"")
				.append("}}}");
			break;

			// Same join as case 422, producing an unquoted module array from all elements of
			// request.
			case 435:
				stringBuffer.append("{\"ms_request\":{\"module\":")
				.append("[").append(TextUtils.join(",", request)).append("]")
				.append("}}");
			break;

			// The only layout without an ms_request wrapper: request[0] is wrapped in brackets as
			// is.
			case 436:
				stringBuffer.append("[").append(request[0]).append("]");
			break;

			// Profile section under the key request[0]. With fewer than three elements, request[1]
			// forms the inside of an object; otherwise it forms the inside of an array. request[1]
			// must therefore hold members or elements without their own braces or brackets.
			case 438:
				if(request.length < 3)
				{
					stringBuffer.append("{\"ms_request\" : {\"full_profile\" : {\"")
					.append(request[0]).append("\":").append("{").append(request[1]).append("}");
				}
				else
				{
					stringBuffer.append("{\"ms_request\" : {\"full_profile\" : {\"").append(request[0]).append("\":");
					stringBuffer.append("[").append(request[1]).append("]");
				}
				stringBuffer.append("}}}");
				break;

			// enable_news_feed_filter is written as a JSON boolean from an exact comparison with
			// true, so any other text gives false. custom_feed_setting is added only with more
			// than two elements, and it then reads positions 1 to 6, so it needs seven.
			case 439:
				stringBuffer.append("{\"ms_request\":{\"feed\":{");
				stringBuffer.append("\"enable_news_feed_filter\":").append((request[0].equals("true")));
				if(request.length > 2) {
				stringBuffer.append(",\"custom_feed_setting\":{");
				stringBuffer.append("\"my_primary_feeds\":\"").append(request[1]).append("\",");
				stringBuffer.append("\"my_secondary_feeds\":\"").append(request[2]).append("\",");
				stringBuffer.append("\"primary_only\":\"").append(request[3]).append("\",");
				stringBuffer.append("\"secondary_only\":\"").append(request[4]).append("\",");
				stringBuffer.append("\"mentions\":\"").append(request[5]).append("\",");
				stringBuffer.append("\"pinned\":\"").append(request[6]).append("\"");
				stringBuffer.append("}");
				}
				stringBuffer.append("}}}");
			break;

			case 441:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"can_view_member\":")
				.append("\"").append(request[0]).append("\"")
				.append("}}}");
			break;

			case 442:
				stringBuffer.append("{\"ms_request\":{").append("\"email\":")
				.append("\"").append(request[0]).append("\"");
				stringBuffer.append(",").append("\"is_domain_url\":")
				.append("\"").append("true").append("\"");		
				stringBuffer.append("}}");
			break;

			// The flag in request[0] is written unquoted, so it must be a JSON literal such as
			// true or false.
			case 443:
				stringBuffer.append("{\"ms_request\" : {\"user\" : {\"tos_accepted\": ");
				stringBuffer.append(request[0]).append("}}}");
				break;

			case 444:
				stringBuffer.append("{\"ms_request\":{\"conversation\":{\"important_msg_sender\":")
				.append("\"").append(request[0]).append("\"")
				.append("}}}");
			break;

				// To-do section create: six values quoted in order. The next case writes the same
				// fields, with an id from request[6] placed first.
				case 449:
					stringBuffer.append("{\"ms_request\" :{ \"todo_section\":{\"priority_name\":\"");
					stringBuffer.append(request[0]);
					stringBuffer.append("\",\"description\":\"");
					stringBuffer.append(request[1]);
					stringBuffer.append("\",\"color\":\"");
					stringBuffer.append(request[2]);
					stringBuffer.append("\",\"share_with\":\"");
					stringBuffer.append(request[3]);
					stringBuffer.append("\",\"is_enable\":\"");
					stringBuffer.append(request[4]);
					stringBuffer.append("\",\"share_users\":\"");
					stringBuffer.append(request[5]);
					stringBuffer.append("\"}}}");
					break;

			case 450:
				stringBuffer.append("{\"ms_request\" :{ \"todo_section\":{\"id\":\"");
				stringBuffer.append(request[6]);
				stringBuffer.append("\",\"priority_name\":\"");
				stringBuffer.append(request[0]);
				stringBuffer.append("\",\"description\":\"");
				stringBuffer.append(request[1]);
				stringBuffer.append("\",\"color\":\"");
				stringBuffer.append(request[2]);
				stringBuffer.append("\",\"share_with\":\"");
				stringBuffer.append(request[3]);
				stringBuffer.append("\",\"is_enable\":\"");
				stringBuffer.append(request[4]);
				stringBuffer.append("\",\"share_users\":\"");
				stringBuffer.append(request[5]);
				stringBuffer.append("\"}}}");
				break;

			// request[0] must be the members of the indexes object, inserted without surrounding
			// braces.
			case 451:
				stringBuffer.append("{\"ms_request\":{\"todo_section\":{\"indexes\":{");
				stringBuffer.append(request[0]);
				stringBuffer.append("}}}}");
				break;

				case 455: 
					stringBuffer.append(" {\"ms_request\":{\"team\":{\"notify_on_mobile\":\"");
					stringBuffer.append(request[0]);
					stringBuffer.append("\"}}}");
				break;

			case 457:
				stringBuffer.append("{\"ms_request\":{").append("\"conversation\":{")
				.append("\"is_accept\":").append("\"").append(request[0]).append("\",")
				.append("\"user_queue_id\":").append("\"").append(request[1]).append("\",")
				.append("\"notification_id\":").append("\"").append(request[2]).append("\",")
				.append("\"generate_feed\":").append("\"").append(request[3]).append("\",")
				.append("\"user_id\":").append("\"").append(request[4]).append("\"")
				.append("}}}");
			break;

			// Award. recognition_id is unquoted. tags and notify_followers appear when non-null
			// and non-empty, and ext_tags appears raw when index 8 exists and is non-empty. Each
			// optional field carries its own trailing comma because message follows it. category
			// sits beside award under ms_request.
			case 473:
				stringBuffer.append("{\"ms_request\":{\"award\":{\"for\":\"")
				.append(request[0]).append("\",")
				.append("\"recognition_id\": ").append(request[1]).append(",")
				.append("\"conversation_id\":\"").append(request[2]).append("\",")
				.append("\"colleagues\":\"").append(request[3]).append("\",");
				if(request[6] != null && !request[6].isEmpty())
					stringBuffer.append("\"tags\":\"").append(request[6]).append("\",");
				if(request[7] != null && !request[7].isEmpty())
					stringBuffer.append("\"notify_followers\":\"").append(request[7]).append("\",");
				if(request.length > 8 && !request[8].isEmpty())
					stringBuffer.append("\"ext_tags\":").append(request[8]).append(",");
				stringBuffer.append("\"message\":\"").append(Utility.encodeTags(request[4]))
				.append("\"},")
				.append("\"category\":\"").append(request[5])
				.append("\"}}");
				break;

			case 478:
				stringBuffer.append("{\"ms_request\" : {\"user\" : {\"privacy_policy_flag\": ");
				stringBuffer.append(request[0]).append("}}}");
				break;

			// Greeting. custom and attachment_url are empty strings in every request, and the
			// message is tag-encoded. ext_tags is raw when index 6 holds a value, and category is
			// written unquoted beside greeting.
			case 514:
			stringBuffer.append("{\"ms_request\":{\"greeting\":{\"greeting_id\":\"").append(request[1]).append("\"")
			.append(", \"custom\":\"")
			.append("\", \"attachment_url\":\"")
			.append("\", \"for\":\"")
			.append(request[0])
			.append("\", \"conversation_id\":\"")
			.append(request[2])
			.append("\", \"colleagues\":\"")
			.append(request[3])
			.append("\", \"message\":\"")
			.append(Utility.encodeTags(request[4])).append("\"");
			if(request.length > 6 && !request[6].isEmpty())
			stringBuffer.append(",\"ext_tags\":").append(request[6]);
			stringBuffer.append("},\"category\":").append(request[5]);
			stringBuffer.append("}}");
			break;

			// Same award layout as case 473, without the ext_tags field.
			case 523:
				stringBuffer.append("{\"ms_request\":{\"award\":{\"for\":\"")
				.append(request[0]).append("\",")
				.append("\"recognition_id\": ").append(request[1]).append(",")
				.append("\"conversation_id\":\"").append(request[2]).append("\",")
				.append("\"colleagues\":\"").append(request[3]).append("\",");
				if(request[6] != null && !request[6].isEmpty())
					stringBuffer.append("\"tags\":\"").append(request[6]).append("\",");
				if(request[7] != null && !request[7].isEmpty())
					stringBuffer.append("\"notify_followers\":\"").append(request[7]).append("\",");
				stringBuffer.append("\"message\":\"").append(Utility.encodeTags(request[4]))
						.append("\"},")
						.append("\"category\":\"").append(request[5])
						.append("\"}}");
				break;

			// Award wrapped in form_json, adding reward_points from request[8]. The extra closing
			// brace ends form_json.
			case 524:
				stringBuffer.append("{\"ms_request\":{\"form_json\":{\"award\":{\"for\":\"")
						.append(request[0]).append("\",")
						.append("\"recognition_id\": ").append(request[1]).append(",")
						.append("\"conversation_id\":\"").append(request[2]).append("\",")
						.append("\"colleagues\":\"").append(request[3]).append("\",");
				if(request[6] != null && !request[6].isEmpty())
					stringBuffer.append("\"tags\":\"").append(request[6]).append("\",");
				if(request[7] != null && !request[7].isEmpty())
					stringBuffer.append("\"notify_followers\":\"").append(request[7]).append("\",");
				stringBuffer.append("\"message\":\"").append(Utility.encodeTags(request[4]))
						.append("\",");
				stringBuffer.append("\"reward_points\":\"").append(request[8])
						.append("\"},")
						.append("\"category\":\"").append(request[5])
						.append("\"}}}");
				break;

			// Message body escaped with escapeJsonText; case 527 below builds the identical
			// layout.
			case 526:
				stringBuffer.append("{\"ms_request\":{\"message\":\"")
				.append(escapeJsonText(request[0]))
				.append("\"}}");
				break;

			case 527:
				stringBuffer.append("{\"ms_request\":{\"message\":\"")
				.append(escapeJsonText(request[0]))
				.append("\"}}");
			break;

			// Acknowledgement message. The xml attributes are fixed apart from conversation_id,
			// taken from request[1], and ackbasedrequest is the constant false.
			case 535:
				stringBuffer.append("{\"ms_request\":{").append("\"userid\":").append("\"").append(request[0])
				.append("\",")
				.append("\"ackbasedrequest\":").append("\"false\",")
				.append("\"xml\":")
				.append("\"<ackMessage toUserId=\"0\" id=\"\"")
				.append(" conversation_id=").append("\"").append(request[1]).append("\"")
				.append(" message_id=\"\" type=\"F\" uniqueId=\"\"><mstag jid=\"\"/></ackMessage>\"")
				.append("}}");
				break;

			// Campaign. Title and description are escaped, and an empty attachments slot is sent
			// as an empty string, not an empty array.
			case 536:
				stringBuffer.append("{\"ms_request\":{");
				stringBuffer.append("\"campaign\":{").append("\"title\":").append("\"").append(escapeJsonText(request[0])).append("\",");
				stringBuffer.append("\"description\":").append("\"").append(escapeJsonText(request[1])).append("\",");
				stringBuffer.append("\"conversation_id\":").append("\"").append(request[2]).append("\",");
				stringBuffer.append("\"attachments\":").append(request[3].isEmpty() ? "\"\"" : request[3]);
				stringBuffer.append("}}}");
				break;

			// Wiki. An empty attachments slot becomes []. status is optional at index 4 and
			// carries its own trailing comma. icon_properties is added when the colour at index 6
			// is non-empty, with the class from index 5.
			case 537:
				stringBuffer.append("{\"ms_request\":{");
				stringBuffer.append("\"wiki\":{").append("\"title\":").append("\"").append(request[0]).append("\"").append(",");
				stringBuffer.append("\"description\":").append("\"").append(escapeJsonText(request[1])).append("\"").append(",");
				stringBuffer.append("\"conversation_id\":").append("\"").append(request[2]).append("\"").append(",");
				if (request.length > 4 && !request[4].isEmpty())
				stringBuffer.append("\"status\":").append("\"").append(request[4]).append("\",");
				stringBuffer.append("\"attachments\":")
				.append(request[3].isEmpty() ? "[]" : request[3]);
				if (request.length > 6 && !request[6].isEmpty()) {
					stringBuffer.append(",\"icon_properties\": {\"class\":\"");
					stringBuffer.append(request[5]).append("\",\"background-color\":\"");
					stringBuffer.append(request[6]).append("\"}");
				}
				stringBuffer.append("}}}");
				break;

			// Note title, quoted as given, shared by three type codes.
			case 538:
			case 542:
			case 543:
				stringBuffer.append("{\"ms_request\":{\"note\":{\"title\":\"");
				stringBuffer.append(request[0]);
				stringBuffer.append("\"}}}");
				break;

			case 547:
				stringBuffer.append("{\"ms_request\":{\"note\":{\"flag\":\"");
				stringBuffer.append(request[0]);
				stringBuffer.append("\"}}}");
				break;

			// Note share. The message is tag-encoded, user ids are split on commas with trimming
			// into a quoted array, and role and subject are quoted.
			case 548:
				stringBuffer.append("{\"ms_request\":{\"note\":{\"message\":\"");
				stringBuffer.append(Utility.encodeTags(request[0]));
				stringBuffer.append("\", \"user_ids\": ");
				stringBuffer.append(getRequiredArrayStringValues(request[1],","));
				stringBuffer.append(", \"role\": \"");
				stringBuffer.append(request[2]);
				stringBuffer.append("\", \"subject\": \"");
				stringBuffer.append(request[3]);
				stringBuffer.append("\"}}}");
				break;

			case 560:
				stringBuffer.append("{\"ms_request\":{\"note\":{\"user_id\": \"");
				stringBuffer.append(request[0]);
				stringBuffer.append("\", \"role_id\": \"");
				stringBuffer.append(request[1]);
				stringBuffer.append("\"}}}");
				break;

			case 561:
				stringBuffer.append("{\"ms_request\":{\"note\":{ \"shareable_type\": \"");
				stringBuffer.append(request[0]);
				stringBuffer.append("\"}}}");
				break;

			// Feed reply. The message is tag-encoded, and feed_id, gif_url and attachment_id are
			// quoted as given.
			case 572:
					stringBuffer.append("{ ");
					stringBuffer.append("\"ms_request\": {");
					stringBuffer.append("\"feed_id\": \"" + request[0] + "\", ");
					stringBuffer.append("\"message\": \"" + Utility.encodeTags(request[1]) + "\", ");
					stringBuffer.append("\"gif_url\": \"" + request[2] + "\", ");
					stringBuffer.append("\"attachment_id\":\"" + request[3]);
					stringBuffer.append("\"}");
					stringBuffer.append("}");
				break;

			case 573:
					stringBuffer.append("{ ");
					stringBuffer.append("\"ms_request\": {\"feed_id\": \"" + request[0] + "\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
				break;

				// Status update. clear_after, do_not_disturb and auto_respond are written raw,
				// status_message goes through JSONObject.quote, is_default is fixed at true, and
				// the emoji is quoted. The embedded newline is ordinary JSON whitespace.
				case 581:
					stringBuffer.append("{ \"ms_request\":{");
					stringBuffer.append("\n\"clear_after\": " + request[3] + "" + ",\"status_message\": " + JSONObject.quote(request[1]) + ",");
					stringBuffer.append("\"do_not_disturb\": " + request[2] + "" + ",\"auto_respond\": " + request[4] + "" + ",");
                    stringBuffer.append("\"is_default\": true, ");
					stringBuffer.append(" \"emoji\":\"" + request[0] + "\"");
					stringBuffer.append("}}");
					break;

			// Feed preferences. Each list is split on commas and trimmed into a quoted array.
			case 584:
				stringBuffer.append(" {\"ms_request\": {\"feed\": {\"primary_feed_settings\": ");
				stringBuffer.append(getRequiredArrayStringValues(request[0],","));
				stringBuffer.append(", \"secondary_feed_settings\":");
				stringBuffer.append(getRequiredArrayStringValues(request[1],","));
				stringBuffer.append(" }}}");
				break;

			case 585:
				stringBuffer.append("{  \"ms_request\": {");
				stringBuffer.append("\"feed\":   {");
				stringBuffer.append("    \"tab_type\": \"" + request[0] + "\",");
				stringBuffer.append("    \"my_feeds_label\": \"" + request[1] + "\",");
				stringBuffer.append("    \"primary_news_feed_label\": \"" + request[2] + "\",");
				stringBuffer.append("    \"secondary_news_feed_label\": \"" + request[3] + "\"");
				stringBuffer.append("    }");
				stringBuffer.append("  }");
				stringBuffer.append("}");
				break;

			case 586:
					stringBuffer.append("{  \"ms_request\": {");
					stringBuffer.append("\"feed\":   {");
					stringBuffer.append("    \"comments_order\": \"" + request[0] + "\"");
					stringBuffer.append("    }");
					stringBuffer.append("  }");
					stringBuffer.append("}");
				break;


				case 587:
				stringBuffer.append("{  \"ms_request\": {");
				stringBuffer.append("\"feed\":   {");
				stringBuffer.append("    \"unread_feed_appearence\": \"" + request[0] + "\"");
				stringBuffer.append("    }");
				stringBuffer.append("  }");
				stringBuffer.append("}");
				break;

			// Feed tab settings. When request[9] is exactly true, the body holds
			// auto_read_on_scroll, feeds_tab_order and news_feed_mode Recommended, and the early
			// break skips the classic layout. Otherwise the seven tab flags and tab order are
			// sent. If request[9] holds other non-empty text, news_feed_mode is Classic, with
			// auto_read_on_scroll from request[10]. The array needs nine elements, and eleven when
			// request[9] is non-empty.
			case 588:
				if(request.length > 9 && !request[9].isEmpty() && request[9].equals("true")) {
					stringBuffer.append("{\n\t\"ms_request\": {\n\"feed\": {\n\"auto_read_on_scroll\": \"" + request[10]);
					stringBuffer.append("\",\"feeds_tab_order\":\"" + request[7]);
					stringBuffer.append("\",\"news_feed_mode\": \"Recommended\"\n}\n}\n}");
					break;
				}
				stringBuffer.append("{\"ms_request\":{\"feed\":{\"feed_tab_config\":{");
				stringBuffer.append("\"my_feeds\":\"").append(request[0]).append("\",");
				stringBuffer.append("\"primary\":\"").append(request[1]).append("\",");
				stringBuffer.append("\"secondary\":\"").append(request[2]).append("\",");
				stringBuffer.append("\"unread\":\"").append(request[3]).append("\",");
				stringBuffer.append("\"mentions\":\"").append(request[4]).append("\",");
				stringBuffer.append("\"pinned\":\"").append(request[5]).append("\",");
				stringBuffer.append("\"activities\":\"").append(request[6]).append("\"},");
				stringBuffer.append("\"feeds_tab_order\":\"").append(request[7]).append("\",");
				stringBuffer.append("\"enable_news_feed_filter\":\"").append(request[8]).append("\"");

				if(request.length > 9 && !request[9].isEmpty()){
					stringBuffer.append(",\"news_feed_mode\": \"Classic\",");
					stringBuffer.append("\"auto_read_on_scroll\": \"").append(request[10]).append("\"");
				}
				stringBuffer.append("}}\n}");
				break;

					case 602:
					stringBuffer.append("{\"ms_request\":{\"course_id\":\"").append(request[0]).append("\"").append("}");
					stringBuffer.append("}");
					break;

					case 604:
					stringBuffer.append("{\"ms_request\": {\"message_comment\": \"");
					stringBuffer.append(Utility.encodeTags(request[0])).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

					case 605:
					stringBuffer.append("{\"ms_request\": {\"question_id\": \"");
					stringBuffer.append(request[0]).append("\"");
					stringBuffer.append(",\"message_comment\": \"");
					stringBuffer.append(Utility.encodeTags(request[1])).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

					case 606:
					stringBuffer.append("{\"ms_request\": {\"selected_rating\": \"");
					stringBuffer.append(request[0]).append("\"");
					stringBuffer.append(",\"comment\": \"").append(request[1]).append("\"");
					stringBuffer.append(",\"anonymous_review\": \"");
					stringBuffer.append(request[2]).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

					case 626:
					case 627:
						stringBuffer.append("{\"ms_request\":{\"review_id\":\"").append(request[0]).append("\"");
						stringBuffer.append(",\"vote\": \"").append(request[1]).append("\"");
						stringBuffer.append("}");
						stringBuffer.append("}");
						break;

					case 630:
					case 640:
					stringBuffer.append("{\"ms_request\":{\"reason_type\":\"").append(request[0]).append("\"");
					stringBuffer.append(",\"comment\":\"").append(Utility.encodeTags(request[1])).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

					case 633:
					case 643:
					stringBuffer.append("{\"ms_request\":");
					stringBuffer.append("{\"message_comment\": \"");
					stringBuffer.append(Utility.encodeTags(request[0])).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

					case 635:
					case 636:
					stringBuffer.append("{\"ms_request\":{\"course_answer_id\":\"").append(request[0]).append("\"");
					stringBuffer.append(",\"vote\":\"").append(request[1]).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

					// Device info update. Six values are quoted in order, each append opening with
					// the quote that closes the previous value.
					case 657:
					stringBuffer.append("{\"ms_request\":{\"user\":{\"api_key\":\"").append(request[0]);
					stringBuffer.append("\",\"os_version\":\"").append(request[1]);
					stringBuffer.append("\",\"os_name\":\"").append(request[2]);
					stringBuffer.append("\",\"current_version\":\"").append(request[3]);
					stringBuffer.append("\",\"client_id\":\"").append(request[4]);
					stringBuffer.append("\",\"device_id\":\"").append(request[5]);
					stringBuffer.append("\"}}}");
					break;

					// Report request. Each append opens with the quote and comma that close the
					// previous value, so the final closing quote ends the last value whether or
					// not custom dates were added. The dates are read when the array has more than
					// two elements, which then needs four.
					case 665:
					stringBuffer.append("{\"ms_request\":{\"template_id\":\"").append(request[0]);
					stringBuffer.append("\",\"period\":\"").append(Utility.encodeTags(request[1]));
					if(request.length > 2)
					{
						stringBuffer.append("\",\"custom_start_date\":\"").append(request[2]);
						stringBuffer.append("\",\"custom_end_date\":\"").append(request[3]);
					}
					stringBuffer.append("\"}}");
					break;

					case 667:
					stringBuffer.append("{\"ms_request\":{\"comment\":{\"id\":\"").append(request[0]);
					stringBuffer.append("\",\"type\":\"").append(request[1]);
					stringBuffer.append("\",\"message\":\"").append(request[2]);
					stringBuffer.append("\"}}}");
					break;

				case 676:
					stringBuffer.append("{\"ms_request\":{")
							.append("\"vault_2fa_type\":")
							.append("\"").append(request[0]).append("\"")
							.append("}}");
					break;

				// Two-factor validation. The code and the 2fa type are both quoted as given.
				case 677:
					stringBuffer.append("{\"ms_request\":{")
							.append("\"validationCode\":")
							.append("\"").append(request[0]).append("\",")
							.append("\"vault_2fa_type\":")
							.append("\"").append(request[1]).append("\"")
							.append("}}");
					break;

					case 678:
					stringBuffer.append("{\"ms_request\":{");
					stringBuffer.append("\"user_action\": \"" + request[0] + "\",");
					stringBuffer.append("\"feed_id\": \"" + request[1] + "\",");
					stringBuffer.append("\"user_comment\": \"" + request[2]);
					stringBuffer.append("\"}}");
					break;

					// Post settings update: fourteen values quoted as given, read in order from
					// positions 0 to 13.
					case 680:
					stringBuffer.append("{\"ms_request\":{\"post\":{").append("\"comments_enabled\":").append("\"").append(request[0]).append("\"").append(",");
					stringBuffer.append("\"must_read\":").append("\"").append(request[1]).append("\"").append(",");
					stringBuffer.append("\"must_read_ack_option\":").append("\"").append(request[2]).append("\"").append(",");
					stringBuffer.append("\"is_announcement\":").append("\"").append(request[3]).append("\"").append(",");
					stringBuffer.append("\"expire_option\":").append("\"").append(request[4]).append("\"").append(",");
					stringBuffer.append("\"expire_on\":").append("\"").append(request[5]).append("\"").append(",");
					stringBuffer.append("\"voice_enabled\":").append("\"").append(request[6]).append("\"").append(",");
					stringBuffer.append("\"status\":").append("\"").append(request[7]).append("\"").append(",");
					stringBuffer.append("\"schedule_date\":").append("\"").append(request[8]).append("\"").append(",");
					stringBuffer.append("\"schedule_time\":").append("\"").append(request[9]).append("\"").append(",");
					stringBuffer.append("\"archive_option\":").append("\"").append(request[10]).append("\"").append(",");
					stringBuffer.append("\"archived_on\":").append("\"").append(request[11]).append("\"").append(",");
					stringBuffer.append("\"category_ids\":").append("\"").append(request[12]).append("\"").append(",");
					stringBuffer.append("\"featured_image\":").append("\"").append(request[13]).append("\"");
					stringBuffer.append("}}}");
					break;

					case 689:
					stringBuffer.append("{\"ms_request\":{\"source\":\"conversation\", \"source_id\":\"");
					stringBuffer.append(request[0]).append("\"");
					stringBuffer.append("}");
					stringBuffer.append("}");
					break;

			// data is request[1] wrapped in brackets, and isEnd is written raw from request[2].
			case 695:
				stringBuffer.append("{\"ms_request\":{")
				.append("\"id\":")
				.append("\"").append(request[0]).append("\",")
				.append("\"isEnd\":")
				.append(request[2]).append(",")
				.append("\"data\":")
				.append("[").append(request[1]).append("]")
				.append("}}");
			break;
			
			default:			
		}
		// For a type code that matches no case the buffer is still empty, so an empty string is
		// logged and returned.
		String requestJson = stringBuffer.toString();
		// requests that carry a password are not written to the log
		if(taskType == 1 || taskType == 251 || taskType == 253 || taskType == 288)
			Log.d("JsonEncoder", "encode() :: Request JSON not logged, it contains credentials");
		else
			Log.d("JsonEncoder", "encode() :: Request JSON =\n " + requestJson);
		return requestJson;		
	}
}
