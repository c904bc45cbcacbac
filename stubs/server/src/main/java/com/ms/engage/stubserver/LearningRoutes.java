package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Learning of the stand-in server: the seeded course categories and courses
 * ("learning" of stub-data.json) with their chapters, instructor-led sessions and curriculum steps,
 * each user's enrolments (progress, pin, session), and the staff each manager sees.
 */
final class LearningRoutes {
    static final class Course {
        String id, name, description, category, deliveryMode, duration, credits, prerequisite;
        final List<String> teams = new ArrayList<>(), steps = new ArrayList<>();
        final List<Map<String, Object>> chapters = new ArrayList<>(), sessions = new ArrayList<>();
        final List<Post> questions = new ArrayList<>(), reviews = new ArrayList<>();
    }

    /** A question (its answers), an answer or a review (its rating): its author, text and each user's vote (1 up, -1 down). */
    static final class Post {
        String id, from, text;
        long createdAt;
        int rating;
        boolean accepted, anonymous;
        final List<Post> answers = new ArrayList<>();
        final Map<String, Integer> votes = new LinkedHashMap<>();
    }

    /** A user's place in a course: progress (percent), the chapters done, pin, the session enrolled in. */
    static final class Enrolment {
        int progress;
        boolean pinned;
        String sessionId;
        long assignedOn, completedOn;
        final List<String> done = new ArrayList<>();
    }

    private final Store store;
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, Course> courses = new LinkedHashMap<>();
    /** Each user's enrolments by course id, and each manager's staff. */
    final Map<String, Map<String, Enrolment>> enrolments = new LinkedHashMap<>();
    final Map<String, List<String>> staff = new LinkedHashMap<>();
    /** Transcript templates (id, name, description) and each user's transcripts (id, name, template, period, generated_at). */
    final List<Map<String, Object>> templates = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> transcripts = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    LearningRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        Map<String, Object> learning = (Map<String, Object>) data.getOrDefault("learning", Map.of());
        for (Map<String, Object> c : (List<Map<String, Object>>) learning.getOrDefault("categories", List.of()))
            categories.put(store.seeded(c.get("id")), (String) c.get("name"));
        for (Map<String, Object> c : (List<Map<String, Object>>) learning.getOrDefault("courses", List.of())) {
            Course course = new Course();
            course.id = store.seeded(c.get("id"));
            course.name = (String) c.get("name");
            course.description = (String) c.get("description");
            course.category = (String) c.get("category");
            course.deliveryMode = (String) c.getOrDefault("delivery_mode", "lms_online_learning");
            course.duration = (String) c.getOrDefault("estimated_duration", "");
            course.credits = (String) c.getOrDefault("credits", "0");
            course.prerequisite = (String) c.get("prerequisite");
            course.teams.addAll((List<String>) c.getOrDefault("teams", List.of()));
            course.steps.addAll((List<String>) c.getOrDefault("steps", List.of()));
            for (Map<String, Object> k : (List<Map<String, Object>>) c.getOrDefault("chapters", List.of())) {
                store.seeded(k.get("id"));
                course.chapters.add(new LinkedHashMap<>(k));
            }
            for (Map<String, Object> s : (List<Map<String, Object>>) c.getOrDefault("sessions", List.of())) {
                store.seeded(s.get("id"));
                course.sessions.add(new LinkedHashMap<>(s));
            }
            for (Map<String, Object> q : (List<Map<String, Object>>) c.getOrDefault("questions", List.of())) {
                Post question = seededPost(q);
                for (Map<String, Object> a : (List<Map<String, Object>>) q.getOrDefault("answers", List.of()))
                    question.answers.add(seededPost(a));
                course.questions.add(question);
            }
            for (Map<String, Object> v : (List<Map<String, Object>>) c.getOrDefault("reviews", List.of())) {
                Post review = seededPost(v);
                review.rating = ((Number) v.get("rating")).intValue();
                course.reviews.add(review);
            }
            courses.put(course.id, course);
        }
        long now = store.time();
        for (Map<String, Object> e : (List<Map<String, Object>>) learning.getOrDefault("enrolments", List.of())) {
            Enrolment enrolment = enrol((String) e.get("user"), (String) e.get("course"));
            enrolment.assignedOn = now;
            enrolment.done.addAll((List<String>) e.getOrDefault("done", List.of()));
            enrolment.progress = progress((String) e.get("user"), courses.get((String) e.get("course")), enrolment);
            enrolment.completedOn = enrolment.progress == 100 ? now : 0;
        }
        staff.putAll((Map<String, List<String>>) learning.getOrDefault("staff", Map.of()));
        for (Map<String, Object> t : (List<Map<String, Object>>) learning.getOrDefault("transcript_templates", List.of())) {
            store.seeded(t.get("id"));
            templates.add(t);
        }
    }

    private Post seededPost(Map<String, Object> p) {
        Post post = new Post();
        post.id = store.seeded(p.get("id"));
        post.from = (String) p.get("from");
        post.text = (String) p.get("text");
        post.createdAt = store.time();
        return post;
    }

    static Object answer(Store store, Request r) {
        return store.learning.route(r);
    }

    private Enrolment enrol(String user, String course) {
        return enrolments.computeIfAbsent(user, u -> new LinkedHashMap<>()).computeIfAbsent(course, c -> new Enrolment());
    }

    private Enrolment enrolment(User user, Course course) {
        return enrolments.getOrDefault(user.id, Map.of()).get(course.id);
    }

    /** The percent of the course's chapters (or of a curriculum's steps, whose courses the user completed) done. */
    private int progress(String user, Course course, Enrolment e) {
        if (!course.steps.isEmpty())
            return (int) course.steps.stream().filter(id -> completed(user, id)).count() * 100 / course.steps.size();
        return course.chapters.isEmpty() ? 0 : e.done.size() * 100 / course.chapters.size();
    }

    /** Keeps the enrolment's progress, and the time it reached 100. */
    private void update(String user, Course course, Enrolment e) {
        e.progress = progress(user, course, e);
        if (e.progress == 100 && e.completedOn == 0)
            e.completedOn = store.time();
    }

    private Course course(String id) {
        Course course = courses.get(id);
        if (course == null)
            throw new Failure(404, "NOT_FOUND", "No such course");
        return course;
    }

    private Object route(Request r) {
        User me = r.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
            case "GET v2/learn/my_learning":
                return myLearning(me, enrolments.getOrDefault(me.id, Map.of()).keySet());
            case "GET v2/learn/teams/*/courses": {
                List<String> ids = new ArrayList<>();
                for (Course course : courses.values()) {
                    if (course.teams.contains(r.ids.get(0)))
                        ids.add(course.id);
                }
                answer.put("sections", List.of(section("team_courses", "Team courses", me, ids)));
                return answer;
            }
            case "GET v2/learn/course_catalog":
            case "GET v2/learn/my_learning/search_courses": {
                String category = r.param("category"), query = r.param("query");
                List<Object> list = new ArrayList<>();
                for (Course course : courses.values()) {
                    if ((category == null || category.equals(course.category)) && (query == null || Store.matches(course.name, query)))
                        list.add(courseJson(course, me));
                }
                answer.put("courses", list);
                return answer;
            }
            case "GET v2/learn/course_categories": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> c : categories.entrySet()) {
                    List<Object> inside = new ArrayList<>();
                    for (Course course : courses.values()) {
                        if (c.getKey().equals(course.category))
                            inside.add(courseJson(course, me));
                    }
                    list.add(Map.of("id", c.getKey(), "name", c.getValue(), "courses", inside));
                }
                answer.put("all_categories", list);
                answer.put("recommended_categories", List.of());
                return answer;
            }
            case "GET v2/learn/staff_learning": {
                List<Object> list = new ArrayList<>();
                for (String id : staff.getOrDefault(me.id, List.of())) {
                    User user = store.users.get(id);
                    int completed = 0, ongoing = 0;
                    for (Map.Entry<String, Enrolment> e : enrolments.getOrDefault(id, Map.of()).entrySet()) {
                        if (e.getValue().progress == 100)
                            completed++;
                        else
                            ongoing++;
                    }
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", id);
                    json.put("name", user.name);
                    json.put("photo", "");
                    json.put("assigned_courses", completed + ongoing);
                    json.put("completed_courses", completed);
                    json.put("inprogress_courses", ongoing);
                    json.put("overdue_courses", 0);
                    json.put("certificates_earned", completed);
                    list.add(json);
                }
                answer.put("staff", list);
                return answer;
            }
            case "GET v2/learn/courses/*":
                answer.put("course", detailJson(course(r.ids.get(0)), me, r.base()));
                return answer;
            case "GET v2/learn/courses": {
                // filter=prerequisite: the course's prerequisites that the user has not completed
                Course course = course(r.param("id"));
                List<Object> list = new ArrayList<>();
                if (course.prerequisite != null && !completed(me, course.prerequisite))
                    list.add(courseJson(course(course.prerequisite), me));
                answer.put("courses", list);
                return answer;
            }
            case "GET v2/learn/courses/*/curriculum_details": {
                List<Object> list = new ArrayList<>();
                // a step for each of the curriculum's courses, in order
                for (String id : course(r.ids.get(0)).steps)
                    list.add(Map.of("id", id, "name", "Step " + (list.size() + 1), "is_complete", completed(me, id),
                            "courses", List.of(detailJson(course(id), me, r.base()))));
                answer.put("steps", list);
                return answer;
            }
            case "POST v2/learn/curriculum/*/course_users/start": {
                Course course = course(r.ids.get(0));
                Enrolment e = enrol(me.id, course.id);
                e.assignedOn = store.time();
                update(me.id, course, e);
                answer.put("message", course.name + " started");
                return answer;
            }
            case "POST v2/learn/my_learning/pin_unpin_course": {
                Course course = course(r.required(r.body, "course_id"));
                Enrolment e = enrol(me.id, course.id);
                e.pinned = !e.pinned;
                answer.put("is_pinned", e.pinned);
                return answer;
            }
            case "GET v2/learn/courses/*/course_sessions": {
                // filter: all_sessions, webinars (virtual only) or location&office_location_id=; session_filter: upcoming_sessions or month&month=yyyy-MM-dd
                Course course = course(r.ids.get(0));
                Enrolment e = enrolment(me, course);
                String location = r.param("office_location_id"), month = r.param("month");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> s : course.sessions) {
                    if (("webinars".equals(r.param("filter")) && !"virtual".equals(s.get("type"))) || (location != null && !location.equals(s.get("location_id"))))
                        continue;
                    if (month != null && !java.time.Instant.ofEpochMilli(Long.parseLong((String) s.get("start"))).toString().startsWith(month.substring(0, 7)))
                        continue;
                    Map<String, Object> json = new LinkedHashMap<>(s);
                    json.put("is_enrolled", e != null && s.get("id").equals(e.sessionId));
                    list.add(json);
                }
                answer.put("sessions", list);
                return answer;
            }
            case "POST v2/learn/courses/*/course_sessions/*/enroll_session":
            case "DELETE v2/learn/courses/*/course_sessions/*/unenroll_from_session": {
                Course course = course(r.ids.get(0));
                if (course.sessions.stream().noneMatch(s -> s.get("id").equals(r.ids.get(1))))
                    throw new Failure(404, "NOT_FOUND", "No such session");
                Enrolment e = enrol(me.id, course.id);
                e.sessionId = r.method.equals("POST") ? r.ids.get(1) : null;
                answer.put("message", r.method.equals("POST") ? "Enrolled" : "Unenrolled");
                return answer;
            }
            case "GET office_locations": {
                List<Object> list = new ArrayList<>();
                for (Course course : courses.values()) {
                    for (Map<String, Object> s : course.sessions) {
                        Map<String, Object> place = Map.of("id", s.get("location_id"), "name", s.get("location"));
                        if (!list.contains(place))
                            list.add(place);
                    }
                }
                answer.put("office_locations", list);
                return answer;
            }
            case "GET v2/learn/courses/*/course_questions": {
                List<Object> list = new ArrayList<>();
                for (Post q : course(r.ids.get(0)).questions)
                    list.add(questionJson(q, me));
                answer.put("questions", list);
                return answer;
            }
            case "POST v2/learn/courses/*/course_questions": {
                Post q = post(me, r.required(r.body, "message_comment"));
                course(r.ids.get(0)).questions.add(0, q);
                answer.put("question", questionJson(q, me));
                return answer;
            }
            case "POST v2/learn/courses/*/course_questions/*/course_answers": {
                Post a = post(me, r.required(r.body, "message_comment"));
                question(r).answers.add(a);
                answer.put("answer", answerJson(a, me, question(r)));
                answer.put("message", "Your answer has been posted.");
                return answer;
            }
            case "PUT v2/learn/courses/*/course_questions/*":
            case "PUT v2/learn/courses/*/course_questions/*/course_answers/*": {
                Post q = question(r), p = r.ids.size() > 2 ? find(q.answers, r.ids.get(2)) : q;
                if (!p.from.equals(me.id))
                    throw new Failure(403, "FORBIDDEN", "Only its author may edit it");
                p.text = r.required(r.body, "message_comment");
                answer.put("success", true);
                answer.put("message", "Updated");
                if (p == q)
                    answer.put("question", questionJson(q, me));
                else
                    answer.put("total_answered_questions", String.valueOf(course(r.ids.get(0)).questions.stream().filter(x -> !x.answers.isEmpty()).count()));
                return answer;
            }
            case "GET v2/learn/courses/*/learn_ratings": {
                Course course = course(r.ids.get(0));
                int total = 0;
                List<Object> list = new ArrayList<>();
                for (Post p : course.reviews) {
                    total += p.rating;
                    if (p.text != null && !p.text.isEmpty())
                        list.add(reviewJson(p, me));
                }
                answer.put("average_rating", course.reviews.isEmpty() ? 0 : (double) total / course.reviews.size());
                answer.put("total_user_ratings", course.reviews.size());
                Post mine = course.reviews.stream().filter(p -> p.from.equals(me.id)).findFirst().orElse(null);
                answer.put("my_rating", mine == null ? 0 : mine.rating);
                if (r.param("no_reviews") == null)
                    answer.put("reviews", list);
                return answer;
            }
            case "POST v2/learn/courses/*/learn_ratings": {
                Course course = course(r.ids.get(0));
                int rating = (int) Double.parseDouble(r.required(r.body, "selected_rating"));
                if (rating < 1 || rating > 5)
                    throw new Failure(400, "BAD_REQUEST", "A rating is 1 to 5 stars");
                course.reviews.removeIf(p -> p.from.equals(me.id));
                Post review = post(me, (String) r.body.getOrDefault("comment", ""));
                review.rating = rating;
                review.anonymous = "true".equals(String.valueOf(r.body.get("anonymous_review")));
                course.reviews.add(0, review);
                answer.put("success", true);
                answer.put("message", "Thank you for your rating.");
                return answer;
            }
            case "POST v2/learn/reviews/*/votings":
            case "DELETE v2/learn/reviews/*/votings":
            case "POST v2/learn/course_answers/*/votings":
            case "DELETE v2/learn/course_answers/*/votings": {
                Post p = votable(r.key.contains("reviews"), r.ids.get(0));
                if (r.method.equals("POST"))
                    p.votes.put(me.id, "1".equals(String.valueOf(r.body.get("vote"))) ? 1 : -1);
                else
                    p.votes.remove(me.id);
                answer.put("upvote_count", count(p, 1));
                answer.put("downvote_count", count(p, -1));
                return answer;
            }
            case "GET v2/learn/reviews/*/votings":
            case "GET v2/learn/course_answers/*/votings": {
                // vote=1: who voted up; anything else: who voted down
                Post p = votable(r.key.contains("reviews"), r.ids.get(0));
                int vote = "1".equals(r.param("vote")) ? 1 : -1;
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Integer> v : p.votes.entrySet()) {
                    if (v.getValue() == vote)
                        list.add(Map.of("id", v.getKey(), "name", store.users.get(v.getKey()).name));
                }
                answer.put("users", list);
                return answer;
            }
            case "GET v2/learn/certificates": {
                // a certificate for each course the profile's user completed
                User user = store.users.getOrDefault(r.param("profile_id"), me);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Enrolment> e : enrolments.getOrDefault(user.id, Map.of()).entrySet()) {
                    if (e.getValue().progress < 100)
                        continue;
                    Map<String, Object> json = new LinkedHashMap<>();
                    String pdf = r.base() + "v2/learn/certificates/" + e.getKey() + "/download?user_id=" + user.id;
                    json.put("id", e.getKey());
                    json.put("course_id", e.getKey());
                    json.put("course_name", courses.get(e.getKey()).name);
                    json.put("download_url", pdf);
                    json.put("preview_url", pdf);
                    json.put("obtained_at", String.valueOf(e.getValue().completedOn));
                    list.add(json);
                }
                answer.put("certificates", list);
                return answer;
            }
            case "GET v2/learn/transcript_templates":
                answer.put("templates", templates);
                return answer;
            case "GET v2/learn/transcripts":
                answer.put("transcripts", transcriptsJson(me, r.base()));
                return answer;
            case "POST v2/learn/transcripts": {
                Map<String, Object> template = templates.stream().filter(t -> t.get("id").equals(r.required(r.body, "template_id"))).findFirst()
                        .orElseThrow(() -> new Failure(404, "NOT_FOUND", "No such transcript template"));
                Map<String, Object> transcript = new LinkedHashMap<>();
                transcript.put("id", store.newId());
                transcript.put("name", template.get("name"));
                transcript.put("period", r.required(r.body, "period"));
                // a custom period has its dates; any other ends now and covers the year before
                long now = store.time();
                Object from = r.body.get("custom_start_date"), to = r.body.get("custom_end_date");
                transcript.put("start_date", from != null ? String.valueOf(from) : String.valueOf(now - 365L * 24 * 3600 * 1000));
                transcript.put("end_date", to != null ? String.valueOf(to) : String.valueOf(now));
                transcript.put("generated_at", String.valueOf(now));
                transcripts.computeIfAbsent(me.id, u -> new ArrayList<>()).add(0, transcript);
                answer.put("transcript", transcriptsJson(me, r.base()).get(0));
                return answer;
            }
            case "DELETE v2/learn/transcripts/*": {
                if (!transcripts.getOrDefault(me.id, new ArrayList<>()).removeIf(t -> t.get("id").equals(r.ids.get(0))))
                    throw new Failure(404, "NOT_FOUND", "No such transcript");
                answer.put("message", "The transcript has been deleted.");
                return answer;
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint: " + r.key);
        }
    }

    private Post post(User me, String text) {
        Post p = new Post();
        p.id = store.newId();
        p.from = me.id;
        p.text = text;
        p.createdAt = store.time();
        return p;
    }

    private static Post find(List<Post> posts, String id) {
        for (Post p : posts) {
            if (p.id.equals(id))
                return p;
        }
        throw new Failure(404, "NOT_FOUND", "No such question, answer or review");
    }

    private Post question(Request r) {
        return find(course(r.ids.get(0)).questions, r.ids.get(1));
    }

    /** A review, or an answer of any course's question. */
    private Post votable(boolean review, String id) {
        for (Course course : courses.values()) {
            for (Post p : review ? course.reviews : course.questions) {
                if (review && p.id.equals(id))
                    return p;
                for (Post a : review ? List.<Post>of() : p.answers) {
                    if (a.id.equals(id))
                        return a;
                }
            }
        }
        throw new Failure(404, "NOT_FOUND", "No such answer or review");
    }

    private static int count(Post p, int vote) {
        return (int) p.votes.values().stream().filter(v -> v == vote).count();
    }

    private Map<String, Object> votesJson(Post p, User me, Map<String, Object> json) {
        json.put("upvote_count", count(p, 1));
        json.put("downvote_count", count(p, -1));
        int mine = p.votes.getOrDefault(me.id, 0);
        json.put("self_vote", mine == 1 ? "upvote" : mine == -1 ? "downvote" : "");
        return json;
    }

    private Map<String, Object> questionJson(Post q, User me) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", q.id);
        json.put("message_comment", q.text);
        json.put("author_id", q.from);
        List<Object> answers = new ArrayList<>();
        for (Post a : q.answers)
            answers.add(answerJson(a, me, q));
        json.put("answers", answers);
        return json;
    }

    private Map<String, Object> answerJson(Post a, User me, Post q) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", a.id);
        json.put("message_comment", a.text);
        json.put("author", store.users.get(a.from).name);
        json.put("author_id", a.from);
        json.put("created_at", String.valueOf(a.createdAt));
        json.put("is_accepted", a.accepted);
        json.put("can_accept", q.from.equals(me.id));
        json.put("can_edit", a.from.equals(me.id));
        return votesJson(a, me, json);
    }

    private Map<String, Object> reviewJson(Post p, User me) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", p.id);
        json.put("user_id", p.anonymous ? "" : p.from);
        json.put("user_name", p.anonymous ? "Anonymous" : store.users.get(p.from).name);
        json.put("rating", p.rating);
        json.put("comment", p.text);
        json.put("created_at", String.valueOf(p.createdAt));
        json.put("can_edit", p.from.equals(me.id));
        return votesJson(p, me, json);
    }

    private List<Object> transcriptsJson(User me, String api) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : transcripts.getOrDefault(me.id, List.of())) {
            Map<String, Object> json = new LinkedHashMap<>(t);
            json.put("attachment", Map.of("id", Long.parseLong((String) t.get("id")), "filename", t.get("name") + ".pdf", "content_type", "application/pdf",
                    "streaming_url", api + "v2/learn/transcripts/" + t.get("id") + "/download"));
            list.add(json);
        }
        return list;
    }

    /**
     * The PDF of a certificate (the user's completed course) or of a transcript (the user's
     * completed courses): one page of text.
     */
    static byte[] pdf(Store store, Request r) {
        LearningRoutes learning = store.learning;
        User me = r.user();
        List<String> lines = new ArrayList<>();
        if (r.key.startsWith("GET v2/learn/certificates")) {
            User user = store.users.getOrDefault(r.param("user_id"), me);
            if (!learning.completed(user, r.ids.get(0)))
                throw new Failure(404, "NOT_FOUND", "No such certificate");
            lines.add("Certificate of completion");
            lines.add(user.name + " completed " + learning.course(r.ids.get(0)).name);
        } else {
            Map<String, Object> t = learning.transcripts.getOrDefault(me.id, List.of()).stream().filter(x -> x.get("id").equals(r.ids.get(0))).findFirst()
                    .orElseThrow(() -> new Failure(404, "NOT_FOUND", "No such transcript"));
            lines.add(String.valueOf(t.get("name")));
            for (Course course : learning.courses.values()) {
                if (learning.completed(me, course.id))
                    lines.add(course.name);
            }
        }
        return pdf(lines);
    }

    /** A one-page PDF of the lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 40 780 Td");
        for (String line : lines)
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj 0 -20 Td");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private boolean completed(User me, String courseId) {
        return completed(me.id, courseId);
    }

    private boolean completed(String user, String courseId) {
        Enrolment e = enrolments.getOrDefault(user, Map.of()).get(courseId);
        return e != null && e.progress == 100;
    }

    /**
     * The course's page on the web (from_mobile, chapter_id): the course player the app's web view
     * shows; reading a chapter there marks it done for the signed-in user.
     */
    static String page(Store store, Request r) {
        LearningRoutes learning = store.learning;
        Course course = learning.course(r.ids.get(0));
        String chapterId = r.param("chapter_id");
        Map<String, Object> chapter = null;
        for (Map<String, Object> k : course.chapters) {
            if (k.get("id").equals(chapterId))
                chapter = k;
        }
        if (chapter == null)
            throw new Failure(404, "NOT_FOUND", "No such chapter");
        String user = r.user().id;
        Enrolment e = learning.enrol(user, course.id);
        if (!e.done.contains(chapterId))
            e.done.add(chapterId);
        learning.update(user, course, e);
        // the curricula the user started that take the course
        for (Map.Entry<String, Enrolment> started : learning.enrolments.get(user).entrySet()) {
            Course curriculum = learning.courses.get(started.getKey());
            if (curriculum.steps.contains(course.id))
                learning.update(user, curriculum, started.getValue());
        }
        return "<html><body><h1>" + course.name + "</h1><h2>" + chapter.get("title") + "</h2></body></html>";
    }

    /** A course with its details: chapters (done or not), sessions, the start URL (its next chapter), prerequisite. */
    private Map<String, Object> detailJson(Course course, User me, String api) {
        Map<String, Object> json = courseJson(course, me);
        Enrolment e = enrolment(me, course);
        // what a curriculum's step offers for the course: start, resume or go to it
        int stage = (int) json.get("stage");
        json.put("course_action_id", stage == 1 ? "go_to_course" : stage == 0 ? "resume_course" : "start_course");
        json.put("course_action_name", stage == 1 ? "Go to course" : stage == 0 ? "Resume course" : "Start course");
        String next = null;
        List<Object> chapters = new ArrayList<>();
        for (Map<String, Object> k : course.chapters) {
            boolean done = e != null && e.done.contains(k.get("id"));
            if (!done && next == null)
                next = (String) k.get("id");
            chapters.add(Map.of("id", k.get("id"), "title", k.get("title"), "progress", done ? "completed" : ""));
        }
        String site = api.substring(0, api.length() - "api/".length()) + "learn/courses/" + course.id;
        json.put("chapters", chapters);
        json.put("start_course_url", site + "?chapter_id=" + (next != null ? next : course.chapters.isEmpty() ? "" : course.chapters.get(0).get("id")));
        json.put("goto_course_url", site + "?chapter_id=" + (course.chapters.isEmpty() ? "" : course.chapters.get(0).get("id")));
        json.put("m_link", site);
        json.put("is_prerequisite", course.prerequisite != null && !completed(me, course.prerequisite));
        List<Object> sessions = new ArrayList<>();
        for (Map<String, Object> s : course.sessions) {
            Map<String, Object> session = new LinkedHashMap<>(s);
            session.put("is_enrolled", e != null && s.get("id").equals(e.sessionId));
            sessions.add(session);
        }
        json.put("sessions", sessions);
        List<Object> questions = new ArrayList<>(), reviews = new ArrayList<>();
        int total = 0;
        for (Post q : course.questions)
            questions.add(questionJson(q, me));
        for (Post p : course.reviews) {
            total += p.rating;
            reviews.add(reviewJson(p, me));
            if (p.from.equals(me.id))
                json.put("my_rating", p.rating);
        }
        json.put("questions", questions);
        json.put("reviews", reviews);
        json.put("average_rating", course.reviews.isEmpty() ? 0 : (double) total / course.reviews.size());
        return json;
    }

    /** My learning: the pinned, in-progress and completed courses of the ids, with their counts. */
    /** A colleague's courses, as his profile shows them. */
    Map<String, Object> profileCourses(User user) {
        return myLearning(user, enrolments.getOrDefault(user.id, Map.of()).keySet());
    }

    private Map<String, Object> myLearning(User me, Iterable<String> ids) {
        List<String> pinned = new ArrayList<>(), ongoing = new ArrayList<>(), completed = new ArrayList<>();
        for (String id : ids) {
            Enrolment e = enrolment(me, courses.get(id));
            if (e.pinned)
                pinned.add(id);
            (e.progress == 100 ? completed : ongoing).add(id);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sections", List.of(section("my_pinned_courses", "Pinned", me, pinned),
                section("in_progress_courses", "In progress", me, ongoing), section("completed_courses", "Completed", me, completed)));
        answer.put("assigned_count", ongoing.size() + completed.size());
        answer.put("ongoing_count", ongoing.size());
        answer.put("completed_count", completed.size());
        return answer;
    }

    private Map<String, Object> section(String key, String name, User me, List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids)
            list.add(courseJson(courses.get(id), me));
        return Map.of("key", key, "name", name, "count", ids.size(), "courses", list);
    }

    /** A course as the user sees it: its enrolment's progress, stage (0 in progress, 1 completed, 2 not started), pin and session. */
    private Map<String, Object> courseJson(Course course, User me) {
        Enrolment e = enrolment(me, course);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", course.id);
        json.put("name", course.name);
        json.put("description", course.description);
        json.put("delivery_mode", course.deliveryMode);
        json.put("is_curriculum", !course.steps.isEmpty());
        json.put("estimated_duration", course.duration);
        json.put("credits", course.credits);
        json.put("categories", course.category == null ? List.of() : List.of(Map.of("id", course.category, "name", categories.get(course.category))));
        json.put("is_enrolled", e != null);
        json.put("is_self_enroll", true); // every course of the catalog is open to all
        json.put("progress", e == null ? 0 : e.progress);
        json.put("stage", e == null ? 2 : e.progress == 100 ? 1 : 0); // 2: not started
        json.put("is_pinned", e != null && e.pinned);
        json.put("assigned_on", e == null ? "" : String.valueOf(e.assignedOn));
        json.put("completed_on", e == null || e.completedOn == 0 ? "" : String.valueOf(e.completedOn));
        return json;
    }
}
