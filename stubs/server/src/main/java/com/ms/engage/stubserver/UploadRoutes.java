package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Doc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Attachments of the stand-in server (issue 29, job 19): a file uploaded without a folder
 * (FilesRoutes.upload, /dfu?attachment_type=FA) is kept with its bytes; a post, comment or task then
 * names it among its attachments by id, and it downloads as files/{id}/download.
 */
final class UploadRoutes {
    private UploadRoutes() {
    }

    /** The attachments that a post names by id, as the files they are (ids of no file are left out). */
    static List<Object> files(Store store, StubServer.Request r, List<?> ids) {
        List<Object> files = new ArrayList<>();
        for (Object id : ids) {
            Doc doc = id instanceof Map ? null : store.docs.get(String.valueOf(id));
            if (id instanceof Map)
                files.add(id);
            else if (doc != null)
                files.add(store.docJson(doc, r.base()));
        }
        return files;
    }
}
