package com.ms.engage.Cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** Stores a post's attachments as JSON text in its Room row and reads them back. */
public final class FeedTypeConverter {

    private static final Gson GSON = new Gson();

    public static String restoreAttachment(ArrayList<Attachment> attachments) {
        return attachments == null ? null : GSON.toJson(attachments);
    }

    public static ArrayList<Attachment> storedAttachment(String json) {
        ArrayList<Attachment> list = json == null ? null : GSON.fromJson(json, new TypeToken<ArrayList<Attachment>>() {}.getType());
        return list != null ? list : new ArrayList<>();
    }
}
