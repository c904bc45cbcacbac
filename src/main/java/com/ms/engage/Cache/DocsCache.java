package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * The files and folders of the docs module by id (folders hold their children), the search
 * results, the documents saved on the device and the current selection.
 */
public class DocsCache {

    public static Hashtable<String, AdvancedDocument> masterDocsList = new Hashtable<>();
    public static MModelVector<AdvancedDocument> searchDocsList = new MModelVector<>();
    public static MModelVector<MFile> downloadDocuments = new MModelVector<>();
    public static MModelVector<MFile> tempSavedDocuments = new MModelVector<>();
    public static HashMap<String, AdvancedDocument> tempSelection = new HashMap<>();
    public static MModel tempSelectionObj;
    public static int currentSortOrder;
    public static int currentSortPos;

    private static DocsCache _instance;

    public static DocsCache getInstance() {
        if (_instance == null)
            _instance = new DocsCache();
        return _instance;
    }

    /** Starts over with an empty root folder ("0", named "root" as the screens read it). */
    public void init() {
        clearAll();
        masterDocsList.put("0", new MFolder("0", "root", "Y"));
    }

    public void clearAll() {
        masterDocsList.clear();
        searchDocsList.clear();
        downloadDocuments.clear();
        tempSavedDocuments.clear();
        tempSelection.clear();
        tempSelectionObj = null;
    }

    /** A team's folder: the cached folder with the id, else a new one for the team, cached. */
    public MFolder getDocFromTeamId(String teamId, String folderId) {
        AdvancedDocument doc = folderId == null ? null : masterDocsList.get(folderId);
        if (doc instanceof MFolder)
            return (MFolder) doc;
        if (folderId == null || folderId.isEmpty())
            return null;
        MFolder folder = new MFolder(folderId, "", "Y", true, false, false, "", teamId);
        masterDocsList.put(folderId, folder);
        return folder;
    }

    /**
     * Files and folders of a search answer ("folders" and "files", in "data" or at the top): each is
     * cached and listed in searchDocsList.
     */
    @SuppressWarnings("unchecked")
    public void handleAddFilesAndFolderstoSearchList(MFolder rootFolder, HashMap<String, Object> response, boolean isShare) {
        Object data = response.get("data");
        HashMap<String, Object> map = data instanceof HashMap ? (HashMap<String, Object>) data : response;
        for (String key : new String[]{"folders", "files"}) {
            Object list = map.get(key);
            if (!(list instanceof ArrayList))
                continue;
            for (Object item : (ArrayList<Object>) list) {
                if (!(item instanceof HashMap))
                    continue;
                AdvancedDocument doc = cacheDocument((HashMap<String, Object>) item, key.equals("folders"));
                if (isShare && !doc.isFolder)
                    continue;
                if (searchDocsList.getElement(doc.id) == null)
                    searchDocsList.add(doc);
            }
        }
    }

    /** A document map of an answer (id, name, parent_id, size, updated_at, download_url, content_type), cached. */
    static AdvancedDocument cacheDocument(HashMap<String, Object> map, boolean isFolder) {
        String id = Feed.str(map, "id");
        AdvancedDocument doc;
        if (isFolder) {
            doc = new MFolder(id, Feed.str(map, "name"), "Y");
        } else {
            MFile file = new MFile(id, Feed.str(map, "name"));
            file.documentUrl = Feed.str(map, "download_url");
            file.docPreviewUrl = Feed.str(map, "preview_url");
            file.contentType = Feed.str(map, "content_type");
            file.fileDownloadStatus = -1; // not on the device
            doc = file;
        }
        doc.parentDocID = Feed.str(map, "parent_id");
        doc.size = Feed.str(map, "size");
        doc.updatedAt = Feed.str(map, "updated_at");
        doc.mLink = Feed.str(map, "mlink");
        AdvancedDocument cached = masterDocsList.get(id);
        if (cached != null && cached.isFolder == doc.isFolder) {
            cached.merge(doc);
            doc = cached;
        } else
            masterDocsList.put(id, doc);
        // the user's own: his pin, his role (also user_actions' answer), his like
        if (map.containsKey("is_pinned"))
            doc.isPinned = Feed.isYes(Feed.str(map, "is_pinned"));
        if (map.containsKey("role_name"))
            doc.docRole = Feed.str(map, "role_name");
        if (doc instanceof MFolder && map.containsKey("folder_rel"))
            ((MFolder) doc).folderRel = Feed.str(map, "folder_rel");
        if (doc instanceof MFolder && map.containsKey("can_upload"))
            ((MFolder) doc).canUpload = Feed.isYes(Feed.str(map, "can_upload"));
        if (doc instanceof MFile && map.containsKey("comments_count")) // its comments to view
            ((MFile) doc).hasActivity = Feed.toInt(Feed.str(map, "comments_count")) > 0;
        if (doc instanceof MFile && map.containsKey("likes_count")) {
            ((MFile) doc).isLiked = Feed.isYes(Feed.str(map, "is_liked"));
            ((MFile) doc).likeCount = Feed.toInt(Feed.str(map, "likes_count"));
        }
        return doc;
    }

    /** A file now on the device: cached and listed among the downloads (first) unless it came from a chat. */
    public void addDownloadedDocument(MFile file, boolean fromChat) {
        AdvancedDocument cached = masterDocsList.get(file.id);
        if (cached instanceof MFile && cached != file)
            ((MFile) cached).merge(file);
        else if (cached == null)
            masterDocsList.put(file.id, file);
        if (!fromChat && downloadDocuments.getElement(file.id) == null)
            downloadDocuments.add(0, file);
    }

    /** A document now known under another id (an uploaded file's server id): cached under the new one. */
    public void replaceDocument(String oldId, MFile file) {
        AdvancedDocument old = oldId == null ? null : masterDocsList.remove(oldId);
        masterDocsList.put(file.id, file);
        AdvancedDocument parent = file.parentDocID == null ? null : masterDocsList.get(file.parentDocID);
        if (parent instanceof MFolder) {
            ((MFolder) parent).files.remove(old);
            if (!((MFolder) parent).files.contains(file))
                ((MFolder) parent).files.add(file);
        }
        downloadDocuments.remove(oldId);
    }

    /** Comments of a (legacy) document answer: its "COMMENT_LIST". */
    @SuppressWarnings("unchecked")
    public void addComments(MModelVector<Comment> comments, HashMap hashMap) {
        Object list = hashMap.get("COMMENT_LIST");
        if (list instanceof ArrayList) {
            for (Object comment : (ArrayList<Object>) list) {
                if (comment instanceof Comment && comments.getElement(((Comment) comment).id) == null)
                    comments.add((Comment) comment);
            }
        }
    }

    /** Followers of a (legacy) document answer: its "FOLLOWERS_LIST". */
    @SuppressWarnings("unchecked")
    public void addFollowers(Vector<EngageUser> followers, HashMap hashMap) {
        Object list = hashMap.get("FOLLOWERS_LIST");
        if (list instanceof ArrayList) {
            for (Object user : (ArrayList<Object>) list) {
                if (user instanceof EngageUser && !followers.contains(user))
                    followers.add((EngageUser) user);
            }
        }
    }
}
