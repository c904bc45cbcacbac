package com.ms.engage.Cache;

import java.util.HashMap;

/** The org chart's users by id (with their managers, reportees and siblings). */
public class OrgUserCache {

    public static final OrgUserCache INSTANCE = new OrgUserCache();

    public static HashMap<String, OrgUser> master = new HashMap<>();

    public static HashMap<String, OrgUser> getMaster() {
        return master;
    }

    public static void clear() {
        master.clear();
    }
}
