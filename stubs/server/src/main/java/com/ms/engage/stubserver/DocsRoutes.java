package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Note;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's notes beyond creating one: a note's details, rename,
 * duplicate, delete, pin and unpin, sharing with colleagues, the pinned and shared lists; the documents' Recent tab, the files
 * the user opened.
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
            if (r.key.endsWith("PINNED")) { // what he pinned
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
        if (r.key.equals("GET v2/notes")) { // note_filter "Pinned By Me"; "All Notes", "Shared With Me": with the notes shared with him
            String filter = r.param("note_filter");
            List<Object> list = new ArrayList<>();
            for (List<Note> notes : store.notes.values()) {
                for (Note note : notes) {
                    boolean shared = note.shares.containsKey(me.id);
                    if ("Pinned By Me".equals(filter) ? note.pinned && mine.contains(note) : "Shared With Me".equals(filter) ? shared : shared || mine.contains(note))
                        list.add(json(store, note, me));
                }
            }
            return Map.of("notes", list);
        }
        Note note = note(store, r);
        switch (r.key) {
            case "PUT v2/notes/*/rename":
                note.title = r.required(r.part("note"), "title");
                note.updatedAt = store.time();
                break;
            case "POST v2/notes/*/duplicate":
                note = store.addNote(me, r.required(r.part("note"), "title"));
                break;
            case "DELETE v2/notes/*":
                if (!mine.remove(note))
                    throw new Failure(403, "FORBIDDEN", "Only its owner deletes a note");
                break;
            case "POST v2/notes/*/pin":
            case "DELETE v2/notes/*/unpin":
                note.pinned = r.key.endsWith("/pin");
                break;
            case "PUT v2/notes/*/on_off_link_sharing": // its link shared outside
                note.linkSharing = "ON".equals(r.required(r.part("note"), "flag"));
                break;
            case "POST v2/notes/*/share_note": { // user_ids with a role: 2 editor, 3 viewer, 8 viewer without download
                Map<String, Object> part = r.part("note");
                String role = String.valueOf(part.get("role"));
                role = role.equals("3") ? "viewer" : role.equals("8") ? "viewer_no_download" : "editor";
                for (Object id : part.get("user_ids") instanceof List ? (List<?>) part.get("user_ids") : List.of()) {
                    if (!store.users.containsKey(String.valueOf(id)))
                        throw new Failure(404, "NOT_FOUND", "No such colleague");
                    if (!id.equals(note.owner))
                        note.shares.put(String.valueOf(id), role);
                }
                break;
            }
            case "GET v2/notes/*/collaborators": { // its owner, then those it is shared with
                List<Object> users = new ArrayList<>();
                Map<String, String> all = new java.util.LinkedHashMap<>(Map.of(note.owner, "owner"));
                all.putAll(note.shares);
                for (Map.Entry<String, String> user : all.entrySet()) {
                    Map<String, Object> json = store.userJson(store.users.get(user.getKey()), me);
                    json.put("role", user.getValue());
                    users.add(json);
                }
                return Map.of("collaborators", users);
            }
            default:
                break;
        }
        return Map.of("note", json(store, note, me));
    }

    /** A note's page (/mobile/notes/{id}) in the note screen's web view: its title and text in its editor, whose form posts the text that is kept. */
    static String page(Store store, StubServer.Request r) {
        Note note = note(store, r);
        if (r.method.equals("POST")) {
            note.body = r.query.getOrDefault("body", "");
            note.updatedAt = store.time();
        }
        String body = note.body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><head><title>" + note.title + "</title></head><body><h1>" + note.title + "</h1><form method='post'><textarea name='body'>"
                + body + "</textarea><input type='submit' value='Save'></form></body></html>";
    }

    /** The note of the request's id that the user owns or that is shared with him. */
    static Note note(Store store, StubServer.Request r) {
        User me = r.user();
        for (List<Note> notes : store.notes.values()) {
            for (Note n : notes) {
                if (n.id.equals(r.ids.get(0)) && (n.owner.equals(me.id) || n.shares.containsKey(me.id)))
                    return n;
            }
        }
        throw new Failure(404, "NOT_FOUND", "No such note");
    }

    /** A note as the user sees it: his role in it, whether he can share it. */
    private static Map<String, Object> json(Store store, Note note, User me) {
        Map<String, Object> json = store.noteJson(note);
        String role = note.owner.equals(me.id) ? "owner" : note.shares.get(me.id);
        json.put("user_role", role);
        json.put("can_share", role.equals("owner") || role.equals("editor") ? "Y" : "N");
        json.put("is_shared", note.shares.isEmpty() ? "N" : "Y");
        return json;
    }
}
