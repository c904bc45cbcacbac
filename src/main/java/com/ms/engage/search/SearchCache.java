package com.ms.engage.search;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions from what is already cached: colleagues whose name, and feeds whose name or
 * text, contain the (lower-case) query. An empty query matches everything.
 */
public class SearchCache {

    public static List<EngageUser> getDynamicUserMatch(String query) {
        List<EngageUser> matches = new ArrayList<>();
        for (EngageUser user : new ArrayList<>(MAColleaguesCache.master.values())) {
            if (user != null && contains(user.name, query))
                matches.add(user);
        }
        return matches;
    }

    public static List<Feed> getFeedMatch(String query) {
        List<Feed> matches = new ArrayList<>();
        for (Feed feed : new ArrayList<>(FeedsCache.getMasterFeedsList().values())) {
            if (feed != null && (contains(feed.name, query) || contains(feed.feedMessage, query)))
                matches.add(feed);
        }
        return matches;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }
}
