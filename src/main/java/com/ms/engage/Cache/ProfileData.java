package com.ms.engage.Cache;

import java.util.ArrayList;

/** One section of a full profile: its fields, or its education, experience or address cards. */
public class ProfileData {
    public String key;
    public String label;
    public boolean isAddress;
    public boolean isEducation;
    public boolean isExperience;
    public ArrayList<KeyValue> other = new ArrayList<>();
    public ArrayList<Education> education = new ArrayList<>();
    public ArrayList<Experience> experience = new ArrayList<>();
    public ArrayList<NewAddress> newAddresses = new ArrayList<>();
}
