/*
 * Holds one custom event type as seven text values. They are set once in the constructor and only
 * returned by the getters. Nothing is parsed or checked, so null or empty values pass through
 * unchanged.
 */
package com.ms.engage.model;

/**
 * A custom calendar event type of the domain. eventCategory "U" marks a user event.
 */
public class CustomEventSettingItem {
    private final String id;
    private final String name;
    private final String eventCategory;
    private final String privacy;
    private final String eventDetailsHash;
    private final String dayBasedFlag;
    private final String additionalInfo;

    /**
     * All seven parameters are Strings in field order, so swapped arguments compile without error
     * and give wrong values.
     */
    public CustomEventSettingItem(String id, String name, String eventCategory, String privacy,
                                  String eventDetailsHash, String dayBasedFlag, String additionalInfo) {
        this.id = id;
        this.name = name;
        this.eventCategory = eventCategory;
        this.privacy = privacy;
        this.eventDetailsHash = eventDetailsHash;
        this.dayBasedFlag = dayBasedFlag;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Spelled getID, not getId, so code that expects bean-style names will not find it.
     */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getEventDetailsHash() {
        return eventDetailsHash;
    }

    /**
     * Kept as text and never turned into a boolean here; callers compare the string themselves.
     */
    public String getDayBasedFlag() {
        return dayBasedFlag;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
