/*
 * Serves the vault routes from the shared Store: ask_for_two_fa keeps a random six-digit code per
 * user, replacing any earlier one, and adds it to that user's notices; accept_two_fa compares the
 * stored code with validationCode and removes it only on a match; every other key lists the
 * caller's own vault files, filtered by fid and search_query, then paged; file() finds one by the
 * path's id and owner.
 */
package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's vault: each user's files in the domain's vault folders, opened by
 * a two-factor code that the server issues for the user (delivered as a notification, in place of
 * the e-mail) and accepts once; a folder's files by page, and a search over them.
 */
final class VaultRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private VaultRoutes() {
    }

    /** The user's vault file of the path's id. */
    static Map<String, Object> file(Store store, StubServer.Request r) {
        for (Map<String, Object> file : store.vaultFiles) {
            if (file.get("id").equals(r.ids.get(0)) && r.user().id.equals(file.get("owner")))
                return file;
        }
        throw new Failure(404, "NOT_FOUND", "No such file");
    }

    static Map<String, Object> answer(Store store, StubServer.Request r) {
        User me = r.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
            case "POST v2/vaults/ask_for_two_fa": {
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                store.vaultCodes.put(me.id, code);
                // the code goes to the user (for the e-mail this stand-in does not send) as a notification
                Store.Notice notice = new Store.Notice();
                notice.id = store.newId();
                notice.to = notice.from = me.id;
                notice.type = "vault_code";
                notice.text = "Your vault verification code is " + code;
                notice.createdAt = store.time();
                store.notices.add(notice);
                answer.put("success", true);
                answer.put("vault_2fa_type", r.required(r.body, "vault_2fa_type"));
                answer.put("email_id", me.email);
                answer.put("valid_time_for_email", "15");
                answer.put("message", "A verification code has been sent to " + me.email);
                return answer;
            }
            case "PUT v2/vaults/accept_two_fa": {
                String code = store.vaultCodes.get(me.id);
                if (code == null || !code.equals(r.required(r.body, "validationCode")))
                    throw new Failure(200, "INVALID_CODE", "The verification code is not valid.");
                store.vaultCodes.remove(me.id);
                answer.put("success", true);
                answer.put("is_two_fa", false);
                answer.put("message", "Verified");
                return answer;
            }
            default: {
                // GET v2/vaults?fid=FOLDER&page=&limit= or ?search_query=
                String folder = r.param("fid"), query = r.param("search_query");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> file : store.vaultFiles) {
                    if (me.id.equals(file.get("owner")) && (folder == null || folder.equals(file.get("folder")))
                            && (query == null || Store.matches((String) file.get("name"), query)))
                        found.add(file);
                }
                List<Object> vaults = new ArrayList<>();
                for (Map<String, Object> file : StubServer.page(found, r, answer)) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", file.get("id"));
                    json.put("name", file.get("name"));
                    json.put("content_type", file.get("content_type"));
                    json.put("size", String.valueOf(((String) file.get("content")).getBytes(StandardCharsets.UTF_8).length));
                    json.put("download_url", r.base() + "v2/vaults/" + file.get("id") + "/download.json");
                    json.put("uploaded_at", String.valueOf(store.time()));
                    vaults.add(json);
                }
                answer.put("vaults", vaults);
                return answer;
            }
        }
    }
}
