package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Note;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's notes beyond creating one (issue 25: job 62): a note's details, rename,
 * duplicate, delete, pin and unpin, and the pinned list; the documents' Recent tab, the files
 * the user opened (job 54).
 */
final class DocsRoutes {
    private DocsRoutes() {
    }

    /** A file the user opened heads his Recent list. */
    static void opened(Store store, User me, Store.Doc doc) {
        List<String> recent = store.recentDocs.computeIfAbsent(me.id, k -> new ArrayList<>());
        recent.remove(doc.id);
        recent.add(0, doc.id);
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.startsWith("GET v2/folders/")) { // RECENT: the files he opened; nothing is pinned or shared with him here
            List<Object> files = new ArrayList<>();
            for (String id : r.key.endsWith("RECENT") ? store.recentDocs.getOrDefault(me.id, List.of()) : List.<String>of()) {
                if (store.docs.containsKey(id))
                    files.add(store.docJson(store.docs.get(id), r.base()));
            }
            List<Object> folders = new ArrayList<>();
            if (r.key.endsWith("PINNED")) { // what he pinned (issue 25: job 56)
                for (Store.Folder f : store.folders.values()) {
                    if (f.pinnedBy.contains(me.id))
                        folders.add(FilesRoutes.mine(store, store.folderJson(f), me));
                }
                for (Store.Doc d : store.docs.values()) {
                    if (d.pinnedBy.contains(me.id))
                        files.add(FilesRoutes.mine(store, store.docJson(d, r.base()), me));
                }
            }
            return Map.of("folders", folders, "files", files);
        }
        List<Note> mine = store.notes.getOrDefault(me.id, new ArrayList<>());
        if (r.key.equals("GET v2/notes")) { // note_filter "Pinned By Me"
            List<Object> list = new ArrayList<>();
            for (Note note : mine) {
                if (note.pinned)
                    list.add(store.noteJson(note));
            }
            return Map.of("notes", list);
        }
        Note note = null;
        for (Note n : mine) {
            if (n.id.equals(r.ids.get(0)))
                note = n;
        }
        if (note == null)
            throw new Failure(404, "NOT_FOUND", "No such note");
        switch (r.key) {
            case "PUT v2/notes/*/rename":
                note.title = r.required(r.part("note"), "title");
                note.updatedAt = store.time();
                break;
            case "POST v2/notes/*/duplicate":
                note = store.addNote(me, r.required(r.part("note"), "title"));
                break;
            case "DELETE v2/notes/*":
                mine.remove(note);
                break;
            case "POST v2/notes/*/pin":
            case "DELETE v2/notes/*/unpin":
                note.pinned = r.key.endsWith("/pin");
                break;
            case "PUT v2/notes/*/on_off_link_sharing": // its link shared outside (issue 28: job 86)
                note.linkSharing = "ON".equals(r.required(r.part("note"), "flag"));
                break;
            default:
                break;
        }
        return Map.of("note", store.noteJson(note));
    }
}
