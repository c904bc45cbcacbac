package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.User;
import com.ms.engage.stubserver.Store.Wiki;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's wiki lists beyond the tree (issue 25: job 60): the user's own wikis
 * (MY_WIKIS), those he pinned (PINNED_WIKIS), those he read lately (RECENT_WIKIS) and his
 * drafts (DRAFT_WIKIS, none kept as drafts here); and a wiki's page, which counts as read.
 */
final class WikiRoutes {
    private WikiRoutes() {
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.equals("GET v2/wikis/*")) {
            Wiki wiki = store.wikis.get(r.ids.get(0));
            if (wiki == null)
                throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
            wiki.viewedBy.remove(me.id);
            wiki.viewedBy.add(me.id);
            return Map.of("wiki", store.wikiJson(wiki));
        }
        String mode = r.param("mode") == null ? "" : r.param("mode");
        List<Wiki> found = new ArrayList<>();
        for (Wiki w : store.wikis.values()) {
            if (mode.equals("MY_WIKIS") ? w.owner.equals(me.id) : mode.equals("PINNED_WIKIS") ? w.pinnedBy.contains(me.id)
                    : mode.equals("RECENT_WIKIS") && w.viewedBy.contains(me.id))
                found.add(w);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Wiki w : StubServer.page(found, r, answer))
            list.add(store.wikiJson(w));
        answer.put("wikis", list);
        return answer;
    }
}
