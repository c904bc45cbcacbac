/*
 * RecentCache keeps the user's recently opened people, teams and media and recent search hints in
 * static FixedSizeQueues, sized 15, 15, 15 and 10. INSTANCE and the static getters all reach the
 * same shared queues, and clear empties all four together.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.FixedSizeQueue;
import com.ms.engage.model.MediaGalleryItem;

/** What the user opened or searched for lately, newest first, a few of each. */
public class RecentCache {

    public static final RecentCache INSTANCE = new RecentCache();

    public static FixedSizeQueue<EngageUser> recentlyAccessedPeople = new FixedSizeQueue<>(15);
    public static FixedSizeQueue<Project> recentlyAccessedTeam = new FixedSizeQueue<>(15);
    public static FixedSizeQueue<MediaGalleryItem> recentlyAccessedMedia = new FixedSizeQueue<>(15);
    public static FixedSizeQueue<String> recentlySearchHints = new FixedSizeQueue<>(10);

    public static FixedSizeQueue<EngageUser> getRecentlyAccessedPeople() {
        return recentlyAccessedPeople;
    }

    public static FixedSizeQueue<Project> getRecentlyAccessedTeam() {
        return recentlyAccessedTeam;
    }

    public static FixedSizeQueue<MediaGalleryItem> getRecentlyAccessedMedia() {
        return recentlyAccessedMedia;
    }

    public static FixedSizeQueue<String> getRecentlySearchHints() {
        return recentlySearchHints;
    }

    /**
     * The queues are emptied in place, so references already taken from the getters stay valid and
     * see them empty.
     */
    public static void clear() {
        recentlyAccessedPeople.clear();
        recentlyAccessedTeam.clear();
        recentlyAccessedMedia.clear();
        recentlySearchHints.clear();
    }
}
