package com.ms.engage.model;

/**
 * One entry of a document's access history; accessTime holds epoch milliseconds as text.
 */
public class AccessModel {
    public String accessType;
    public String accessTime;
    public String accessStr;

    public AccessModel(String accessType, String accessTime, String accessStr) {
        this.accessType = accessType;
        this.accessTime = accessTime;
        this.accessStr = accessStr;
    }
}
