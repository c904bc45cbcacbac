package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Note;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's notes beyond creating one (issue 25: job 62): a note's details, rename,
 * duplicate, delete, pin and unpin, and the pinned list.
 */
final class DocsRoutes {
    private DocsRoutes() {
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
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
            default:
                break;
        }
        return Map.of("note", store.noteJson(note));
    }
}
