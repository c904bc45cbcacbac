package com.ms.engage.communication;

import com.ms.engage.Engage;
import com.ms.engage.model.HashtagModel;

import java.util.ArrayList;

public class HttpsResponseUtil {

    /** The hashtags the user may apply: super hashtags only when the user may apply those. */
    public static ArrayList<HashtagModel> getFilteredHashtagList(ArrayList<HashtagModel> list) {
        ArrayList<HashtagModel> filtered = new ArrayList<>();
        for (HashtagModel hashtag : list) {
            if (!hashtag.isSuper || Engage.canApplySuperHashTags)
                filtered.add(hashtag);
        }
        return filtered;
    }
}
