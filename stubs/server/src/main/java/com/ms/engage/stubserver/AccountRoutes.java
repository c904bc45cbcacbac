package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;
import com.ms.engage.stubserver.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's account and security routes: forgotten and changed passwords, the first
 * sign-in (password, terms of use, profile), the PIN policy and its attempts report, the domain
 * admin's configuration changes; and its web pages outside /api/: the domain's SSO providers
 * (mangosso.json) and a plain sign-in page that stands in for each provider (sign-in services are
 * not rebuilt), the two-factor code page, profile photo uploads, the app build the configuration
 * offers. Its records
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
    /** Users who have left the company: their configuration says is_former_employee. */
    final Set<String> formerEmployees = new LinkedHashSet<>();
    /** Each user's work phone and mobile, as the profile set-up sent them. */
    final Map<String, Object> phones = new HashMap<>();
    /** Each user's and group chat's uploaded photo (its address is kept on the user or chat). */
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<String, Object> terms;
    /** Wrong PINs allowed before the app reports and the user is signed out. */
    final String pinAttempts;
    /** Each two-factor user's authenticator secret (Base32), by user id. */
    final Map<String, Object> mfaSecrets;
    final List<Map<String, Object>> providers;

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
        formerEmployees.addAll((List<String>) seed.getOrDefault("former_employees", List.of()));
        terms = (Map<String, Object>) seed.get("terms_of_use");
        pinAttempts = (String) seed.get("pin_attempts");
        mfaSecrets = (Map<String, Object>) seed.get("mfa_secrets");
        providers = (List<Map<String, Object>>) seed.get("sso_providers");
    }

    /** What a sign-in answer tells of the user's account: first sign-in, photo, terms of use and PIN policy. */
    @SuppressWarnings("unchecked")
    void signIn(User user, Map<String, Object> answer) {
        answer.put("first_login", firstLogin.contains(user.id));
        if (!user.photo.isEmpty())
            ((Map<String, Object>) answer.get("user")).put("image_url", user.photo);
        answer.put("terms_of_service_title", terms.get("title"));
        answer.put("terms_of_service_content", terms.get("content"));
        answer.put("terms_of_service_acceptance_text", terms.get("acceptance_text"));
        answer.put("terms_of_service_acceptance_needed", true);
        answer.put("terms_of_service_accept", !termsPending.contains(user.id));
        answer.put("pin_required", pinRequired.contains(user.id));
        answer.put("num_password_attempts", pinAttempts);
    }

    /**
     * A sign-in with no user name and the session cookie of a web (SSO) sign-in completes that
     * sign-in: the session's user, as if signed in with the password.
     */
    Map<String, Object> webSignIn(Store store, Request r) {
        Object name = r.part("user").get("username");
        User user = store.session(r.sessionId());
        if (user == null || name != null && !name.toString().isBlank())
            return null;
        return Map.of("username", user.username, "password", Base64.getEncoder().encodeToString(user.password.getBytes(StandardCharsets.UTF_8)));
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

    /**
     * admin/configuration (a domain admin): the given switches and values replace the domain's
     * (modules: the whole menu); two-factor sign-in by code gets its page as auth_url.
     */
    Map<String, Object> configure(Store store, Request r) {
        if (!"S".equals(r.user().userType))
            throw new Failure(403, "FORBIDDEN", "Only a domain admin changes the configuration.");
        store.configuration.putAll(r.part("configuration"));
        if ("otp".equals(store.configuration.get("two_factor_auth")))
            store.configuration.put("auth_url", "https://" + r.exchange.getRequestHeaders().getFirst("Host") + "/mfa?domain=" + store.domain.get("name"));
        return Map.of("configuration", store.configuration);
    }

    // ---- web pages ---------------------------------------------------------------------------

    /** Serves the pages outside /api/ on the server. */
    void pages(HttpServer server, Store store) {
        server.createContext("/mangosso.json", exchange -> page(exchange, store));
        server.createContext("/sso/", exchange -> page(exchange, store));
        server.createContext("/mfa", exchange -> page(exchange, store));
        server.createContext("/u", exchange -> page(exchange, store));
        server.createContext("/downloads/", exchange -> page(exchange, store));
        server.createContext("/fileupload", exchange -> upload(exchange, store));
        server.createContext("/photos/", exchange -> page(exchange, store));
    }

    private void page(HttpExchange exchange, Store store) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
        form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        boolean post = exchange.getRequestMethod().equalsIgnoreCase("POST");
        synchronized (store) {
            if (path.equals("/mangosso.json")) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> provider : providers) {
                    Map<String, Object> json = new LinkedHashMap<>(provider);
                    json.put("url", "https://" + host + "/sso/login?provider=" + provider.get("sso_key"));
                    list.add(json);
                }
                send(exchange, 200, "application/json; charset=utf-8", Json.write(Map.of("providers", list)));
            } else if (path.equals("/sso/login")) {
                User user = post ? store.signIn(form.getOrDefault("username", ""), form.getOrDefault("password", "")) : null;
                if (user == null) {
                    send(exchange, 200, "text/html; charset=utf-8", html("Sign in", post ? "The user name or password is not correct." : "",
                            "<form method=\"post\" action=\"/sso/login\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                                    + "<input type=\"submit\" value=\"Sign in\"></form>"));
                    return;
                }
                // the app's SSO client completes the sign-in from this cookie: felixId, sessionId, host, expiry
                String session = String.join("%2C", user.id, store.newSession(user), host.replace(":", "%3A"), "2099-12-31+00%3A00%3A00+UTC");
                exchange.getResponseHeaders().add("Set-Cookie", "user_session=" + session + "; Path=/; Secure");
                exchange.getResponseHeaders().set("Location", "https://" + host + "/u");
                send(exchange, 302, "text/html; charset=utf-8", "");
            } else if (path.equals("/mfa")) {
                User user = store.session(form.get("request_token"));
                if (user == null || !mfaSecrets.containsKey(user.id)) {
                    send(exchange, 403, "text/html; charset=utf-8", html("Two-factor sign-in", "Sign in first with an account that has two-factor sign-in.", ""));
                } else if (post && totp((String) mfaSecrets.get(user.id), store.time() / 30000).equals(form.get("code"))) {
                    exchange.getResponseHeaders().add("Set-Cookie", "otp_success=true; Path=/; Secure");
                    exchange.getResponseHeaders().set("Location", "https://" + host + "/u");
                    send(exchange, 302, "text/html; charset=utf-8", "");
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", html("Two-factor sign-in", post ? "The code is not correct." : "",
                            "<p>Enter the code your authenticator app shows.</p><form method=\"post\" action=\"/mfa\">"
                                    + "<input type=\"hidden\" name=\"request_token\" value=\"" + form.get("request_token") + "\">"
                                    + "<input name=\"code\"><input type=\"submit\" value=\"Verify\"></form>"));
                }
            } else if (path.startsWith("/photos/") && photos.containsKey(path.replaceAll("\\D", ""))) {
                byte[] photo = photos.get(path.replaceAll("\\D", ""));
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, photo.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(photo);
                }
            } else if (path.startsWith("/downloads/") && path.endsWith(".apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", "build " + store.configuration.get("app_version"));
            } else {
                send(exchange, path.equals("/u") ? 200 : 404, "text/html; charset=utf-8", html("Engage", "", ""));
            }
        }
    }

    /** fileupload?upload_type=UUP: the signed-in user's profile photo, or UTP: a group chat's (the file part of a multipart body). */
    private void upload(HttpExchange exchange, Store store) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        synchronized (store) {
            User user = store.session(cookie.replaceAll(".*_felix_session_id=([0-9a-f]+).*", "$1"));
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            // upload_type UTP: the photo of a group chat of the user's
            Store.Conversation chat = "UTP".equals(query.get("upload_type")) ? store.conversations.get(query.get("conversation_id")) : null;
            if (chat != null && (!chat.group || user == null || !chat.members.contains(user.id)))
                chat = null;
            if (user == null || !"UUP".equals(query.get("upload_type")) && chat == null) {
                send(exchange, 403, "application/json; charset=utf-8", Json.write(Map.of("status", "403")));
                return;
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = text.substring(0, Math.max(0, text.indexOf("\r\n")));
            int start = text.indexOf("\r\n\r\n") + 4, end = text.indexOf("\r\n" + boundary, start);
            String key = chat != null ? chat.id : user.id, url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/" + key + ".jpg";
            photos.put(key, text.substring(start, end < start ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1));
            if (chat != null)
                chat.photo = url;
            else
                user.photo = url;
            send(exchange, 200, "application/json; charset=utf-8", Json.write(Map.of("status", "200", "profile_image_url", url)));
        }
    }

    /** The authenticator's six-digit code of a 30-second step (RFC 6238, HMAC-SHA1). */
    static String totp(String base32, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            return String.format("%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String text) {
        ByteBuffer out = ByteBuffer.allocate(text.length() * 5 / 8);
        int buffer = 0, bits = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String html(String title, String error, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>") + body + "</body></html>";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "BAD_REQUEST", "The password is not Base64");
        }
    }
}
