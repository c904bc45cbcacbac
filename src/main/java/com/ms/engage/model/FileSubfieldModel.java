package com.ms.engage.model;

import com.ms.engage.Cache.KeyValue;

import java.util.ArrayList;

/**
 * A metadata field of a document. type is "text", "multi_line", "date", "select" or
 * "multi_select"; options are the choices of a select field (key, display value) and
 * userSelectedOptions the chosen keys. userSelectedValue holds the entered or shown value; for a
 * date, epoch seconds or milliseconds as text.
 */
public class FileSubfieldModel {
    public String id;
    public String name;
    public String type;
    public boolean required;
    public String userSelectedValue = "";
    public ArrayList<String> userSelectedOptions = new ArrayList<>();
    public ArrayList<KeyValue> options = new ArrayList<>();

    public FileSubfieldModel(String id, String name, String type, boolean required) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.required = required;
    }

    /** A copy whose lists can be edited without touching the original's. */
    public FileSubfieldModel(FileSubfieldModel other) {
        this(other.id, other.name, other.type, other.required);
        userSelectedValue = other.userSelectedValue;
        userSelectedOptions.addAll(other.userSelectedOptions);
        options.addAll(other.options);
    }
}
