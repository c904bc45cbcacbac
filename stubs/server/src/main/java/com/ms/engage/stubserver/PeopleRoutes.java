package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The stand-in server's people beyond their lists: deleting a recent
 * custom status, following a colleague (/follow and /unfollow, beside /api/), editing my profile
 * and the skills it picks from, the org chart from the managers the users carry, office locations,
 * invitations of colleagues and guests.
 */
final class PeopleRoutes {
    private PeopleRoutes() {
    }

    /** The user of the e-mail address, made (as a user or a guest) when the domain has none. */
    static User invite(Store store, String email, String userType) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Failure(422, "INVALID_EMAIL", "Not an e-mail address: " + email);
        for (User user : store.users.values()) {
            if (email.equalsIgnoreCase(user.email))
                return user;
        }
        User user = new User();
        user.id = store.newId();
        user.email = user.username = user.mentionName = email;
        user.name = email.substring(0, email.indexOf('@'));
        user.title = "";
        user.userType = userType;
        store.users.put(user.id, user);
        return user;
    }

    private static Map<String, Object> location(Store store, String id) {
        for (Map<String, Object> location : store.officeLocations) {
            if (location.get("id").equals(id))
                return location;
        }
        throw new Failure(404, "NOT_FOUND", "No such office location");
    }

    /** A location's fields as its list and page show them: name, address, its region (a link to the region's locations), the people there. */
    @SuppressWarnings("unchecked")
    private static List<Object> locationFields(Store store, Map<String, Object> location) {
        List<Object> people = new ArrayList<>();
        for (String id : (List<String>) location.get("people"))
            people.add(Map.of("id", id, "name", store.users.get(id).name, "thumbnail", ""));
        List<Object> fields = new ArrayList<>();
        for (Object[] field : new Object[][] {{"name", "Name", "text", location.get("name")}, {"address", "Address", "text", location.get("address")},
                {"region", "Region", "OLT", location.get("region")}, {"people", "People", "UT", people}})
            fields.add(Map.of("key", field[0], "label", field[1], "type", field[2], "value", field[3], "visibility", "both"));
        return fields;
    }

    /** The users that a directory request's filter_by_location (office location ids, comma-joined) keeps: the people of those locations; all without it. */
    @SuppressWarnings("unchecked")
    static List<User> atLocations(Store store, StubServer.Request r, List<User> users) {
        String ids = r.param("filter_by_location");
        if (ids == null)
            return users;
        List<String> people = new ArrayList<>();
        for (String id : ids.split(","))
            people.addAll((List<String>) location(store, id.trim()).get("people"));
        users.removeIf(user -> !people.contains(user.id));
        return users;
    }

    /** The users who report to the manager (the top of the chart for null). */
    private static List<User> reportees(Store store, String managerId) {
        List<User> found = new ArrayList<>();
        for (User user : store.users.values()) {
            if (Objects.equals(user.managerId, managerId))
                found.add(user);
        }
        return found;
    }

    /** A user as the org chart shows him: name, title, photo, how many report to him, whether the viewer follows him. */
    private static Map<String, Object> orgUser(Store store, User user, User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("name", user.name);
        json.put("title", user.title);
        json.put("photo", user.photo);
        json.put("has_default_photo", user.photo.isEmpty() ? "Y" : "N");
        json.put("reportees_count", String.valueOf(reportees(store, user.id).size()));
        json.put("i_am_following", viewer.following.contains(user.id) ? "Y" : "N");
        return json;
    }

    static Map<String, Object> answer(Store store, StubServer.Request r) {
        User me = r.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
            case "DELETE v2/custom_status/*": {
                if (!me.statuses.removeIf(s -> r.ids.get(0).equals(String.valueOf(s.get("id")))))
                    throw new Failure(404, "NOT_FOUND", "No such status");
                answer.put("success", true);
                return answer;
            }
            case "GET follow":
            case "GET unfollow": {
                User user = store.users.get(r.param("follower_id"));
                if (user == null || user == me)
                    throw new Failure(404, "NOT_FOUND", "No such colleague");
                if (r.key.equals("GET follow"))
                    me.following.add(user.id);
                else
                    me.following.remove(user.id);
                answer.put("success", true);
                return answer;
            }
            case "PUT v2/users/*/update_profile": {
                // the sections edited on my profile: {section: {field: {value, private}}}; skill holds skill ids
                if (!r.ids.get(0).equals(me.id))
                    throw new Failure(403, "FORBIDDEN", "Only your own profile can be edited");
                Map<?, ?> sections = r.body.get("full_profile") instanceof Map ? (Map<?, ?>) r.body.get("full_profile") : Map.of();
                for (Object section : sections.values()) {
                    for (Map.Entry<?, ?> field : (section instanceof Map ? (Map<?, ?>) section : Map.of()).entrySet()) {
                        if (field.getValue() instanceof List) { // education, experience or addresses: each entry's sub-fields, blank entries left out
                            List<Map<String, String>> entries = new ArrayList<>();
                            for (Object entry : (List<?>) field.getValue()) {
                                Map<String, String> values = new LinkedHashMap<>();
                                for (Map.Entry<?, ?> sub : ((Map<?, ?>) entry).entrySet())
                                    values.put((String) sub.getKey(), String.valueOf(((Map<?, ?>) sub.getValue()).get("value")));
                                if (values.values().stream().anyMatch(v -> !v.isBlank()))
                                    entries.add(values);
                            }
                            me.profile.put((String) field.getKey(), entries);
                            continue;
                        }
                        Object drawn = ((Map<?, ?>) field.getValue()).get("value");
                        String value = String.valueOf(drawn);
                        if (drawn instanceof Map) { // the drawn signature: the id of its upload (/fu{id}), shown as the file's address
                            Store.Doc signature = store.docs.get(String.valueOf(((Map<?, ?>) drawn).get("signature")));
                            if (signature == null || !me.id.equals(signature.owner))
                                throw new Failure(404, "NOT_FOUND", "No such signature");
                            me.profile.put((String) field.getKey(), r.base() + "files/" + signature.id + "/download.json");
                        } else if (field.getKey().equals("title"))
                            me.title = value;
                        else if (field.getKey().equals("skill"))
                            me.profile.put("skill", value.isEmpty() ? List.of() : List.of(value.split(",")));
                        else if (drawn instanceof List) // kids: their names
                            me.profile.put((String) field.getKey(), drawn);
                        else if (!field.getKey().equals("email_id"))
                            me.profile.put((String) field.getKey(), value);
                    }
                }
                answer.put("full_profile", store.profileJson(me));
                return answer;
            }
            case "GET v2/users/top_org_chart": {
                // the users at the top of the org chart, each with its first reportees
                List<Object> top = new ArrayList<>();
                for (User user : reportees(store, null)) {
                    Map<String, Object> json = orgUser(store, user, me);
                    List<Object> below = new ArrayList<>();
                    for (User reportee : StubServer.page(reportees(store, user.id), r, new LinkedHashMap<>()))
                        below.add(orgUser(store, reportee, me));
                    json.put("reportees", below);
                    top.add(json);
                }
                answer.put("users", top);
                return answer;
            }
            case "GET v2/users/*/get_reportees": {
                // a user with his manager, a page of his reportees and, asked for, of his siblings (the manager's other reportees)
                User user = store.users.get(r.ids.get(0));
                if (user == null)
                    throw new Failure(404, "NOT_FOUND", "No such user");
                Map<String, Object> json = orgUser(store, user, me);
                json.put("manager", user.managerId == null ? List.of() : List.of(orgUser(store, store.users.get(user.managerId), me)));
                answer.put("user", json);
                List<Object> page = new ArrayList<>();
                if (r.param("offset") != null || r.param("siblings_offset") == null) {
                    for (User reportee : StubServer.page(reportees(store, user.id), r, answer))
                        page.add(orgUser(store, reportee, me));
                }
                answer.put("reportees", page);
                if ("true".equals(r.param("send_siblings"))) {
                    List<User> siblings = reportees(store, user.managerId);
                    siblings.remove(user);
                    int limit = Math.max(1, r.number("siblings_limit", 50)), offset = Math.min(siblings.size(), Math.max(0, r.number("siblings_offset", 0)));
                    List<Object> sibling = new ArrayList<>();
                    for (User peer : siblings.subList(offset, Math.min(siblings.size(), offset + limit)))
                        sibling.add(orgUser(store, peer, me));
                    answer.put("siblings", sibling);
                }
                return answer;
            }
            case "GET v2/office_locations/get_list_with_search": // the location pickers' (LocationSelection): id and name
            case "GET v2/office_locations/get_office_location_list": {
                // a page of the locations, those whose name has a word starting with the query
                String query = r.param("query") == null ? "" : r.param("query").toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> location : store.officeLocations) {
                    if (query.isEmpty() || (" " + location.get("name")).toLowerCase().contains(" " + query))
                        list.add(r.key.endsWith("search") ? Map.of("id", location.get("id"), "name", location.get("name"))
                                : Map.of("id", location.get("id"), "fields", locationFields(store, location)));
                }
                answer.put("office_locations", StubServer.page(list, r, answer));
                return answer;
            }
            case "GET v2/office_locations/get_office_location_details": {
                // a location's fields, and (showSections) the same under the sections Overview and People
                Map<String, Object> location = location(store, r.param("id"));
                List<Object> fields = locationFields(store, location);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", location.get("id"));
                json.put("fields", fields);
                json.put("sections", List.of(Map.of("label", "Overview", "fields", fields.subList(0, 3)), Map.of("label", "People", "fields", fields.subList(3, 4))));
                json.put("holidays_available", false);
                json.put("location_group", "");
                answer.put("office_location", json);
                return answer;
            }
            case "GET v2/office_locations/get_associated_office_locations": {
                // the other locations that share the location's value of the dimension (Region)
                Map<String, Object> location = location(store, r.param("id"));
                String dimension = r.param("dimension_name") == null ? "" : r.param("dimension_name").toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> other : store.officeLocations) {
                    if (other != location && location.get(dimension) != null && location.get(dimension).equals(other.get(dimension)))
                        list.add(Map.of("id", other.get("id"), "fields", locationFields(store, other)));
                }
                answer.put("locationList", StubServer.page(list, r, answer));
                return answer;
            }
            case "POST users": {
                // colleagues invited to the domain by e-mail ("user": {"email": {"ids": [...]}}): each becomes a user
                Map<?, ?> user = r.body.get("user") instanceof Map ? (Map<?, ?>) r.body.get("user") : Map.of();
                Object ids = user.get("email") instanceof Map ? ((Map<?, ?>) user.get("email")).get("ids") : null;
                List<String> invited = new ArrayList<>();
                for (Object email : ids instanceof List ? (List<?>) ids : List.of()) {
                    for (String address : String.valueOf(email).split("[:,]"))
                        invited.add(invite(store, address.trim(), "U").email);
                }
                if (invited.isEmpty())
                    throw new Failure(422, "NO_EMAIL", "Enter the e-mail address of a colleague");
                answer.put("error_code", "200");
                answer.put("message", "Invitation sent to " + String.join(", ", invited));
                return answer;
            }
            case "GET v2/learn/my_learning/profile_courses": {
                User user = store.users.get(r.param("profile_id"));
                if (user == null)
                    throw new Failure(404, "NOT_FOUND", "No such user");
                return store.learning.profileCourses(user);
            }
            case "GET v2/skills/get_skills":
                answer.put("skills", StubServer.page(store.skills, r, answer));
                return answer;
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint: " + r.key);
        }
    }
}
