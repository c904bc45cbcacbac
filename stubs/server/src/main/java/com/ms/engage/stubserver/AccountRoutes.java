package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;
import com.ms.engage.stubserver.Store.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's account and security routes: forgotten and changed passwords, the first
 * sign-in (password, terms of use, profile), the PIN policy and its attempts report. Its records
 * (seeded from stub-data.json's "account") and what the app changes are kept here and in the
 * store's users.
 */
final class AccountRoutes {
    /** Users who asked for a password reset: user id to the time of the request. */
    final Map<String, Long> resets = new LinkedHashMap<>();
    /** Users who must set a password at their next sign-in. */
    final Set<String> firstLogin = new LinkedHashSet<>();
    /** Users who have not accepted the terms of use. */
    final Set<String> termsPending = new LinkedHashSet<>();
    /** Users whose domain policy requires a PIN. */
    final Set<String> pinRequired = new LinkedHashSet<>();
    /** Each user's work phone and mobile, as the profile set-up sent them. */
    final Map<String, Object> phones = new HashMap<>();
    final Map<String, Object> terms;
    /** Wrong PINs allowed before the app reports and the user is signed out. */
    final String pinAttempts;

    @SuppressWarnings("unchecked")
    AccountRoutes() {
        Map<String, Object> seed;
        try (InputStream in = AccountRoutes.class.getResourceAsStream(Store.DATA)) {
            Map<String, Object> data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            seed = (Map<String, Object>) data.get("account");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        firstLogin.addAll((List<String>) seed.get("first_login"));
        termsPending.addAll((List<String>) seed.get("terms_pending"));
        pinRequired.addAll((List<String>) seed.get("pin_required"));
        terms = (Map<String, Object>) seed.get("terms_of_use");
        pinAttempts = (String) seed.get("pin_attempts");
    }

    /** What a sign-in answer tells of the user's account: first sign-in, terms of use and PIN policy. */
    void signIn(User user, Map<String, Object> answer) {
        answer.put("first_login", firstLogin.contains(user.id));
        answer.put("terms_of_service_title", terms.get("title"));
        answer.put("terms_of_service_content", terms.get("content"));
        answer.put("terms_of_service_acceptance_text", terms.get("acceptance_text"));
        answer.put("terms_of_service_acceptance_needed", true);
        answer.put("terms_of_service_accept", !termsPending.contains(user.id));
        answer.put("pin_required", pinRequired.contains(user.id));
        answer.put("num_password_attempts", pinAttempts);
    }

    /**
     * forgot_password: a login id answers the user's first name and e-mail (the screen asks to
     * confirm it), an e-mail records the reset; an unknown one is an error.
     */
    Map<String, Object> forgotPassword(Store store, Request r) {
        String id = r.required(r.part("user"), "email").trim();
        for (User user : store.users.values()) {
            if (id.equalsIgnoreCase(user.email)) {
                resets.put(user.id, store.time());
                return Map.of("success", Map.of("message", "The instructions to reset your password are on their way to " + user.email + "."));
            }
            if (id.equalsIgnoreCase(user.username)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("first_name", user.name.split(" ")[0]);
                answer.put("email", user.email);
                return answer;
            }
        }
        throw new Failure(422, "USER_NOT_FOUND", "No user with the login ID or e-mail " + id + " was found.");
    }

    /** users/change_password: the old password (Base64) must be the user's; the new one replaces it. */
    Map<String, Object> changePassword(Request r) {
        User user = r.user();
        Map<String, Object> part = r.part("user");
        if (!user.password.equals(decode(r.required(part, "old_password"))))
            throw new Failure(422, "INVALID_PASSWORD", "The current password is not correct.");
        String password = decode(r.required(part, "new_password"));
        if (password.isEmpty())
            throw new Failure(400, "BAD_REQUEST", "new_password is missing");
        user.password = password;
        firstLogin.remove(user.id);
        return Map.of("success", Map.of("message", "Your password has been changed."));
    }

    /** users.json: the profile set-up's name and phones. */
    Map<String, Object> editProfile(Store store, Request r) {
        User user = r.user();
        Map<String, Object> part = r.part("user");
        user.name = r.required(part, "name").trim();
        if (part.get("work") != null)
            phones.put(user.id, part.get("work"));
        return Map.of("user", store.userJson(user, user));
    }

    /** users/tos.json: the user accepted the terms of use. */
    Map<String, Object> acceptTerms(Request r) {
        if (!Boolean.TRUE.equals(r.part("user").get("tos_accepted")))
            throw new Failure(400, "BAD_REQUEST", "tos_accepted is missing");
        termsPending.remove(r.user().id);
        return Map.of("success", true);
    }

    /**
     * v2/users/ID/mpin_attempt?attempt_count=N: at the domain's limit of wrong PINs the user's
     * sessions end (ACCOUNT_SUSPENDED); below it the app's count does not match (ACTION_MISMATCH).
     */
    Map<String, Object> pinAttempts(Store store, Request r) {
        User user = r.user();
        if (!user.id.equals(r.ids.get(0)))
            throw new Failure(404, "NOT_FOUND", "No such user");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (r.number("attempt_count", 0) < Integer.parseInt(pinAttempts)) {
            answer.put("code", "ACTION_MISMATCH");
            answer.put("message", "The domain allows " + pinAttempts + " wrong PINs.");
            return answer;
        }
        store.sessions.values().removeIf(user.id::equals);
        answer.put("code", "ACCOUNT_SUSPENDED");
        answer.put("message", "Too many wrong PINs: you have been signed out. Sign in again with your password.");
        return answer;
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "BAD_REQUEST", "The password is not Base64");
        }
    }
}
