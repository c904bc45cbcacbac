/*
 * Holds one profile field as MAColleaguesCache.parseColleague builds it. Plain fields keep a
 * single value. Education, experience and address cards keep each entry as a list of sub-fields in
 * subFieldsList. List values such as skills keep their id and name pairs in valueList.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;

/** One field of a profile: key, label and value, and how it is shown and edited. */
public class KeyValue {
    public String key;
    public String label;
    public String value;
    public String type;
    public String infoText;
    public String options;
    public String man_id;
    public int charLimit;
    public boolean mandatory;
    /**
     * Only key and value are set by the constructor; the other fields start at Java defaults
     * except this one, which makes a field editable unless the answer says "false".
     */
    public boolean editable = true;
    public boolean isPrivate;
    public boolean isShowYear;
    public boolean visibilityEnabled;
    public boolean isAddress;
    public boolean isEducation;
    public boolean isExperiance;
    public boolean isValueList;
    public boolean isOptionArray;
    public boolean isAllowFreeFlowing;
    public ArrayList<KeyValue> valueList = new ArrayList<>();
    public ArrayList<KeyValue> subFields = new ArrayList<>();
    public ArrayList<ArrayList<KeyValue>> subFieldsList = new ArrayList<>();
    public ArrayList<ArrayList<KeyValue>> backupFieldList = new ArrayList<>();
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public HashMap<String, String> optionsList = new HashMap<>();
    public HashMap<String, String> optionsModel = new HashMap<>();

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
