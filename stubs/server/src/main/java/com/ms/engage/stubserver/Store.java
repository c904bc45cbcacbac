package com.ms.engage.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data, in memory: seeded from stub-data.json (domain, configuration,
 * users, teams, folders, feeds), then changed by what the app sends. Ids are decimal strings; a chat
 * message's id is also its time in milliseconds, as the app reads it. Callers hold the store's
 * lock. The *Json methods give each record as the app reads it, for the user who asks.
 */
final class Store {
    static final String DATA = "/stub-data.json";

    static final class User {
        String id, username, email, password, name, mentionName, title, userType, customStatus;
        /** Whom the user reports to on the org chart (null at its top). */
        String managerId;
        /** The badges the user earned (id, name), on his profile. */
        final List<Object> badges = new ArrayList<>();
        boolean signedInBefore;
        final Set<String> following = new LinkedHashSet<>();
        /** The custom statuses the user set, latest first. */
        final List<Map<String, Object>> statuses = new ArrayList<>();
        /** His profile photo's address, as he uploaded it (fileupload, upload_type UUP); "" for none. */
        String photo = "";
        /** His profile's fields as he edited them (PeopleRoutes): summary, skill as a list of skill ids, signature as its file's address, kid as a list of names. */
        final Map<String, Object> profile = new LinkedHashMap<>();
    }

    /** A team (seeded), a group chat or a chat of two. */
    static final class Conversation {
        String id, name, description, subType, creatorId;
        boolean group, team;
        long updatedAt;
        final List<String> members = new ArrayList<>();
        /** A team's modules ("feeds": its wall). */
        final List<String> modules = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        /** Chats (ChatRoutes): the users who pinned it and who have it unread; each muting user's mute end and zone offset. */
        final Set<String> pinnedBy = new LinkedHashSet<>(), unreadBy = new LinkedHashSet<>();
        final Map<String, String[]> mutedBy = new HashMap<>();
        /** A group chat's admins beside its creator, and whether members other than they may add people. */
        final Set<String> admins = new LinkedHashSet<>();
        boolean othersInvite = true;
        /** A group chat's photo, as its admins uploaded it (fileupload, upload_type UTP); "" for none. */
        String photo = "";
        /** A team's privacy (TeamRoutes): P public, R private, S secret; its new members' role: M member, A admin. */
        String privacy = "P", defaultRole = "M";
        /** Whether a team takes guests: its members may invite them. */
        boolean guests;
    }

    static final class Message {
        String id, from, body;
        long createdAt;
        /** Chats (ChatRoutes): "T" when the sender asks for acknowledgement, and who acknowledged; each user's reaction. */
        String ackType = "";
        final Set<String> ackedBy = new LinkedHashSet<>();
        final Map<String, String> reactions = new LinkedHashMap<>();
        /** The file it carries (UploadRoutes: /fu, /cp); null for a text message. */
        String fileId;
    }

    static final class Feed {
        String id, from, body, conversationId;
        /** The recipients of a direct message; null for a post. */
        List<String> to;
        long createdAt;
        List<?> attachments = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        /** Direct messages (ChatRoutes): a draft, its subject, whether it asks for acknowledgement; who pinned, archived, muted or has it unread. */
        boolean draft, ackRequired;
        String subject = "";
        final Set<String> pinnedBy = new LinkedHashSet<>(), archivedBy = new LinkedHashSet<>(), mutedBy = new LinkedHashSet<>(), unreadBy = new LinkedHashSet<>();
        /** Posts (FeedRoutes): who hid it, and each flag (user, type, message); each liker's reaction. */
        final Set<String> hiddenBy = new LinkedHashSet<>();
        final Map<String, String> reactions = new LinkedHashMap<>();
        final List<Map<String, Object>> flags = new ArrayList<>();
        /** The ids of the hashtags the post was tagged with. */
        final List<String> hashTags = new ArrayList<>();
        /** What an app's feed (a greeting, an award, a story collection) adds to its answer: its category, card or award. */
        final Map<String, Object> extra = new LinkedHashMap<>();
        /** A poll's votes (PollRoutes): each voter's option ids. */
        final Map<String, String> votes = new LinkedHashMap<>();
    }

    static final class Comment {
        String id, feedId, parentId, from, body, commentType;
        long createdAt;
        /** Comments (FeedRoutes): edited, and each flag (user, type, message); each liker's reaction. */
        boolean edited;
        final Map<String, String> reactions = new LinkedHashMap<>();
        final List<Map<String, Object>> flags = new ArrayList<>();
        final List<Comment> replies = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        /** A poll's vote (PollRoutes): the option ids it chose. */
        String response;
    }

    static final class Folder {
        String id, name, parentId, owner;
        long updatedAt;
        /** Who pinned it. */
        final Set<String> pinnedBy = new LinkedHashSet<>();
    }

    static final class Doc {
        String id, name, folderId, contentType, owner;
        /** The file's bytes, as seeded or uploaded. */
        byte[] content;
        long updatedAt;
        /** Who liked it, who pinned it. */
        final Set<String> likes = new LinkedHashSet<>(), pinnedBy = new LinkedHashSet<>();
        /** Who viewed, downloaded, uploaded, renamed or moved it, newest first. */
        final List<Map<String, Object>> accesses = new ArrayList<>();
        /** Its metadata: description, hashtag names, the domain's file fields' values by field id; its comments (DocDetailsRoutes). */
        String description = "";
        final Set<String> tags = new LinkedHashSet<>();
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Wiki {
        String id, title, description, owner, parentId;
        long updatedAt;
        /** Who pinned it, who read it (last reader last): WikiRoutes. */
        final Set<String> pinnedBy = new LinkedHashSet<>(), viewedBy = new LinkedHashSet<>();
        /** The team it belongs to (null: none); a draft is its owner's alone (WikiRoutes). */
        String team;
        boolean draft;
        /** Who is editing it (its edit lock, WikiRoutes.lock); null: no one. */
        String lockedBy;
        /** How often each reader read it, and when he last did (WikiRoutes.viewers). */
        final Map<String, Integer> reads = new HashMap<>();
        final Map<String, Long> readAt = new HashMap<>();
    }

    static final class Todo {
        String id, owner, description, priority, dueDate;
        boolean completed;
        long createdAt, updatedAt;
    }

    static final class Note {
        String id, title;
        /** Its text, as its editor saved it. */
        String body = "";
        long updatedAt;
        boolean pinned, linkSharing;
        /** Its owner's id; the colleagues it is shared with and their role (editor, viewer, viewer_no_download). */
        String owner;
        final Map<String, String> shares = new LinkedHashMap<>();
    }

    static final class Task {
        String id, name, creator, assignee, projectId, status;
        long createdAt;
        /** A task's form beyond the list (TaskRoutes): due is its kind (ondate, unspecified). */
        String notes, due, dueOn, visibility, milestoneId;
        List<Object> tags, attachments;
        /** The id of its feed, which holds its comments (TaskRoutes); null until first asked for. */
        String feedId;
    }

    static final class Notice {
        String id, to, from, type, text, feedId;
        boolean read;
        long createdAt;
        /** A join request's team, and what its answer did; an announcement's marks. */
        String conversationId, actionText;
        boolean announcement, mustRead;
    }

    final Map<String, Object> domain;
    final Map<String, Object> configuration;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, Feed> feeds = new LinkedHashMap<>();
    final Map<String, Comment> comments = new HashMap<>();
    final Map<String, Folder> folders = new LinkedHashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final Map<String, Wiki> wikis = new LinkedHashMap<>();
    final Map<String, Todo> todos = new LinkedHashMap<>();
    /** The sections of the users' to-do lists by id (TodoSectionRoutes). */
    final Map<String, Map<String, Object>> todoSections = new LinkedHashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final List<Map<String, Object>> milestones = new ArrayList<>();
    /** The files each user opened, latest first (DocsRoutes). */
    final Map<String, List<String>> recentDocs = new HashMap<>();
    /** Whose to-dos each user may see (owner to colleagues). */
    final Map<String, Set<String>> todoShares = new HashMap<>();
    /** Each user's notes, by user id. */
    final Map<String, List<Note>> notes = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    /** The domain's special dates (birthdays, work anniversaries): id, type, user, message. */
    final List<Map<String, Object>> importantDates = new ArrayList<>();
    /** Each user's notification settings and language, by user id; stub-data.json's defaults. */
    final Map<String, Map<String, Object>> notificationSettings = new HashMap<>();
    final Map<String, String> languages = new HashMap<>();
    Map<String, Object> defaultSettings = Map.of();
    /** Each user's recent searches, latest first; the saved searches (user, title, query). */
    final Map<String, List<String>> recentSearches = new HashMap<>();
    final List<Map<String, Object>> savedSearches = new ArrayList<>();
    /** The vault's files (id, owner, folder, name, content_type, content) and each user's issued two-factor code. */
    final List<Map<String, Object>> vaultFiles = new ArrayList<>();
    /** The domain's file fields (id, name, field_type, required, editable, options): DocDetailsRoutes. */
    final List<Map<String, Object>> fileFields = new ArrayList<>();
    final Map<String, String> vaultCodes = new HashMap<>();
    /** The reminders (id, user, short_note, source, source_id, source_text, link, color, in_minutes); who wants them on the phone is a notification setting (SettingsRoutes.of). */
    final List<Map<String, Object>> reminders = new ArrayList<>();
    /** Hashtags, their followers and routes (HashtagRoutes). */
    final HashtagRoutes hashtags;
    /** Greeting cards and greetings (GreetingRoutes). */
    final GreetingRoutes greetings;
    /** Awards, core values, reward points and the awards given (RecognitionRoutes). */
    final RecognitionRoutes recognitions;
    /** Story collections and their stories (StoryRoutes). */
    final StoryRoutes stories;
    /** Libraries, their categories and items (LibraryRoutes). */
    final LibraryRoutes libraries;
    /** Idea campaigns and the ideas' votes (IdeaRoutes). */
    final IdeaRoutes ideas;
    /** Trackers, their pins and entries (TrackerRoutes). */
    final TrackerRoutes trackers;
    /** The media gallery's items, categories and pins (MediaRoutes). */
    final MediaRoutes media;
    /** Quizzes and surveys and their answers (QuizRoutes). */
    final QuizRoutes quizzes;
    /** Each user's feed settings (FeedRoutes); under "" stub-data.json's "feed_settings", every user's start. */
    final Map<String, Map<String, Object>> feedSettings = new HashMap<>();
    /** Courses, their categories and each user's enrolments (LearningRoutes). */
    final LearningRoutes learning;
    /** Post categories and posts (PostRoutes). */
    final PostRoutes posts;
    /** Teams beyond their lists (TeamRoutes). */
    final TeamRoutes teams;
    /** The domain's custom calendar event types (id, name, event_category, privacy, event_details_hash, day_based_flag, additional_info). */
    final List<Map<String, Object>> eventSettings = new ArrayList<>();
    /** The company's bookable resources (id, name, image_url, resource_type, location). */
    final List<Map<String, Object>> resources = new ArrayList<>();
    /** The domain's skills (id, name) that profiles pick from. */
    final List<Map<String, Object>> skills = new ArrayList<>();
    /** The office locations (id, name, address, region, and the ids of the people there). */
    final List<Map<String, Object>> officeLocations = new ArrayList<>();
    /** Users with an open push connection (for presence). */
    final Set<String> online = new LinkedHashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId;
    private long lastTime;

    @SuppressWarnings("unchecked")
    Store() throws IOException {
        Map<String, Object> data;
        try (InputStream in = Store.class.getResourceAsStream(DATA)) {
            if (in == null)
                throw new IOException(DATA + " not on the class path");
            data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        domain = (Map<String, Object>) data.get("domain");
        configuration = (Map<String, Object>) data.get("configuration");
        long now = time();
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            User user = new User();
            user.id = seeded(u.get("id"));
            user.username = (String) u.get("username");
            user.email = (String) u.get("email");
            user.password = (String) u.get("password");
            user.name = (String) u.get("name");
            user.mentionName = (String) u.get("mention_name");
            user.title = (String) u.get("title");
            user.userType = (String) u.get("user_type");
            user.signedInBefore = Boolean.TRUE.equals(u.get("signed_in_before"));
            user.managerId = (String) u.get("manager_id");
            user.badges.addAll((List<Object>) u.getOrDefault("badges", List.of()));
            user.following.addAll((List<String>) u.get("following"));
            users.put(user.id, user);
        }
        for (Map<String, Object> t : (List<Map<String, Object>>) data.get("teams")) {
            Conversation team = new Conversation();
            team.id = seeded(t.get("id"));
            team.name = (String) t.get("name");
            team.description = (String) t.get("description");
            team.subType = (String) t.get("conv_sub_type");
            team.creatorId = (String) t.get("creator_id");
            team.group = team.team = true;
            team.updatedAt = now;
            team.members.addAll((List<String>) t.get("members"));
            team.modules.addAll((List<String>) t.getOrDefault("modules", List.of()));
            team.guests = Boolean.TRUE.equals(t.get("guests"));
            conversations.put(team.id, team);
        }
        for (Map<String, Object> f : (List<Map<String, Object>>) data.get("folders")) {
            Folder folder = addFolder(seeded(f.get("id")), (String) f.get("name"), null, (String) f.get("owner"));
            for (Map<String, Object> d : (List<Map<String, Object>>) f.get("files")) {
                Doc doc = new Doc();
                doc.id = seeded(d.get("id"));
                doc.name = (String) d.get("name");
                doc.contentType = (String) d.get("content_type");
                doc.content = ((String) d.get("content")).getBytes(StandardCharsets.UTF_8);
                doc.folderId = folder.id;
                doc.owner = folder.owner;
                doc.updatedAt = now;
                docs.put(doc.id, doc);
            }
        }
        for (Map<String, Object> w : (List<Map<String, Object>>) data.getOrDefault("wikis", List.of())) {
            Wiki wiki = new Wiki();
            wiki.id = seeded(w.get("id"));
            wiki.title = (String) w.get("title");
            wiki.description = (String) w.get("description");
            wiki.owner = (String) w.get("owner");
            wiki.parentId = (String) w.get("parent");
            wiki.team = (String) w.get("team");
            wiki.draft = Boolean.TRUE.equals(w.get("draft"));
            wiki.updatedAt = now;
            wikis.put(wiki.id, wiki);
        }
        for (Map<String, Object> f : (List<Map<String, Object>>) data.get("feeds")) {
            Feed feed = addFeed(users.get((String) f.get("from")), (String) f.get("body"), (String) f.get("conversation_id"), null);
            feed.to = (List<String>) f.get("to");
            for (Map<String, Object> c : (List<Map<String, Object>>) f.getOrDefault("comments", List.of()))
                addComment(feed, users.get((String) c.get("from")), (String) c.get("body"), "C", null);
        }
        for (Map<String, Object> t : (List<Map<String, Object>>) data.getOrDefault("tasks", List.of())) {
            Task task = new Task();
            task.id = seeded(t.get("id"));
            task.name = (String) t.get("name");
            task.creator = (String) t.get("creator_id");
            task.assignee = (String) t.get("assigned_to");
            task.projectId = (String) t.get("project_id");
            task.status = (String) t.get("status");
            task.createdAt = now;
            tasks.put(task.id, task);
        }
        NotificationRoutes.seed(this, data);
        TaskRoutes.seed(this, data);
        defaultSettings = (Map<String, Object>) data.getOrDefault("default_settings", Map.of());
        savedSearches.addAll((List<Map<String, Object>>) data.getOrDefault("saved_searches", List.of()));
        vaultFiles.addAll((List<Map<String, Object>>) data.getOrDefault("vault_files", List.of()));
        fileFields.addAll((List<Map<String, Object>>) data.getOrDefault("file_fields", List.of()));
        reminders.addAll((List<Map<String, Object>>) data.getOrDefault("reminders", List.of()));
        ChatRoutes.seed(this, data);
        hashtags = new HashtagRoutes(this, data);
        greetings = new GreetingRoutes(this, data);
        recognitions = new RecognitionRoutes(this, data);
        stories = new StoryRoutes(this, data);
        libraries = new LibraryRoutes(this, data);
        ideas = new IdeaRoutes(this, data);
        trackers = new TrackerRoutes(this, data);
        media = new MediaRoutes(this, data);
        quizzes = new QuizRoutes(this, data);
        FeedRoutes.seed(this, data);
        learning = new LearningRoutes(this, data);
        posts = new PostRoutes(this, data);
        teams = new TeamRoutes(this, data);
        eventSettings.addAll((List<Map<String, Object>>) data.getOrDefault("event_settings", List.of()));
        resources.addAll((List<Map<String, Object>>) data.getOrDefault("resources", List.of()));
        skills.addAll((List<Map<String, Object>>) data.getOrDefault("skills", List.of()));
        officeLocations.addAll((List<Map<String, Object>>) data.getOrDefault("office_locations", List.of()));
    }

    String seeded(Object id) {
        lastId = Math.max(lastId, Long.parseLong((String) id));
        return (String) id;
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    /** Now in milliseconds, later than every earlier call (message ids are times). */
    long time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---- users and sessions ----------------------------------------------------------------

    /** The user whose name or e-mail (any case) and password these are; null if none. */
    User signIn(String name, String password) {
        for (User user : users.values()) {
            if ((name.equalsIgnoreCase(user.username) || name.equalsIgnoreCase(user.email)) && user.password.equals(password))
                return user;
        }
        return null;
    }

    String newSession(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes)
            id.append(String.format("%02x", b));
        sessions.put(id.toString(), user.id);
        return id.toString();
    }

    User session(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    static boolean matches(String text, String query) {
        return text != null && text.toLowerCase().contains(query.toLowerCase());
    }

    // ---- conversations -----------------------------------------------------------------------

    /** The chat of two users, made the first time it is asked for. */
    Conversation direct(User a, User b) {
        for (Conversation c : conversations.values()) {
            if (!c.group && c.members.contains(a.id) && c.members.contains(b.id))
                return c;
        }
        Conversation c = new Conversation();
        c.id = newId();
        c.creatorId = a.id;
        c.members.add(a.id);
        c.members.add(b.id);
        c.updatedAt = time();
        conversations.put(c.id, c);
        return c;
    }

    Conversation addGroupChat(User creator, String name, List<String> memberIds) {
        Conversation c = new Conversation();
        c.id = newId();
        c.group = true;
        c.creatorId = creator.id;
        c.members.add(creator.id);
        for (String id : memberIds) {
            if (users.containsKey(id) && !c.members.contains(id))
                c.members.add(id);
        }
        StringBuilder names = new StringBuilder();
        for (String id : c.members)
            names.append(names.length() == 0 ? "" : ", ").append(users.get(id).name);
        c.name = name == null || name.isEmpty() ? names.toString() : name;
        c.updatedAt = time();
        conversations.put(c.id, c);
        return c;
    }

    Message addMessage(Conversation c, User from, String body) {
        Message m = new Message();
        m.createdAt = time();
        m.id = String.valueOf(m.createdAt);
        m.from = from.id;
        m.body = body;
        c.messages.add(m);
        c.updatedAt = m.createdAt;
        ChatRoutes.received(c, m);
        return m;
    }

    // ---- feeds -------------------------------------------------------------------------------

    boolean canSee(User user, Feed feed) {
        Conversation c = feed.conversationId == null ? null : conversations.get(feed.conversationId);
        if (feed.to != null)
            return feed.from.equals(user.id) || feed.to.contains(user.id);
        return feed.conversationId == null || c != null && c.members.contains(user.id);
    }

    Feed addFeed(User from, String body, String conversationId, List<?> attachments) {
        Feed feed = new Feed();
        feed.id = newId();
        feed.from = from.id;
        feed.body = body;
        feed.conversationId = conversationId;
        feed.createdAt = time();
        if (attachments != null)
            feed.attachments = attachments;
        feeds.put(feed.id, feed);
        return feed;
    }

    /** The names of users (or of a team), comma-separated: whom an app's feed is for. */
    String names(List<String> userIds, String teamId) {
        List<String> names = new ArrayList<>();
        for (String id : userIds == null ? List.<String>of() : userIds)
            names.add(users.get(id).name);
        if (teamId != null)
            names.add(conversations.get(teamId).name);
        return String.join(", ", names);
    }

    Comment addComment(Feed feed, User from, String body, String type, Comment parent) {
        Comment comment = new Comment();
        comment.id = newId();
        comment.feedId = feed.id;
        comment.from = from.id;
        comment.body = body;
        comment.commentType = type;
        comment.createdAt = time();
        if (parent != null) {
            comment.parentId = parent.id;
            parent.replies.add(comment);
        } else {
            feed.comments.add(comment);
        }
        comments.put(comment.id, comment);
        notify(feed.from, from, "comment", from.name + " commented on your post", feed.id);
        return comment;
    }

    int commentCount(Feed feed) {
        int count = 0;
        for (Comment c : feed.comments)
            count += 1 + c.replies.size();
        return count;
    }

    /** A notice to a user about another user's action (none for one's own). */
    void notify(String to, User from, String type, String text, String feedId) {
        if (to.equals(from.id))
            return;
        Notice notice = new Notice();
        notice.id = newId();
        notice.to = to;
        notice.from = from.id;
        notice.type = type;
        notice.text = text;
        notice.feedId = feedId;
        notice.createdAt = time();
        notices.add(notice);
    }

    // ---- folders, to-dos ---------------------------------------------------------------------

    Folder addFolder(String id, String name, String parentId, String owner) {
        Folder folder = new Folder();
        folder.id = id;
        folder.name = name;
        folder.parentId = parentId;
        folder.owner = owner;
        folder.updatedAt = time();
        folders.put(folder.id, folder);
        return folder;
    }

    Todo addTodo(User owner, String description, String priority) {
        Todo todo = new Todo();
        todo.id = newId();
        todo.owner = owner.id;
        todo.description = description;
        todo.priority = priority == null ? "0" : priority;
        todo.createdAt = todo.updatedAt = time();
        todos.put(todo.id, todo);
        return todo;
    }

    Note addNote(User owner, String title) {
        Note note = new Note();
        note.id = newId();
        note.title = title;
        note.owner = owner.id;
        note.updatedAt = time();
        notes.computeIfAbsent(owner.id, id -> new ArrayList<>()).add(note);
        return note;
    }

    // ---- answers -----------------------------------------------------------------------------

    private static String yn(boolean value) {
        return value ? "Y" : "N";
    }

    Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", u.id);
        json.put("name", u.name);
        json.put("full_name", u.name);
        json.put("email", u.email);
        json.put("photo", u.photo);
        json.put("has_default_photo", yn(u.photo.isEmpty()));
        json.put("title", u.title);
        json.put("user_type", u.userType);
        json.put("mention_name", u.mentionName);
        if (u.customStatus != null)
            json.put("custom_status", u.customStatus);
        if (languages.containsKey(u.id))
            json.put("user_locale", languages.get(u.id));
        if (!u.id.equals(viewer.id))
            json.put("conversation_id", direct(viewer, u).id);
        json.put("following_me", yn(u.following.contains(viewer.id)));
        json.put("i_am_following", yn(viewer.following.contains(u.id)));
        json.put("presence", online.contains(u.id) ? "3" : "2");
        json.put("presence_text", online.contains(u.id) ? "Online" : "Offline");
        return json;
    }

    /** The full profile of a user: the overview (title, e-mail), the professional bio (summary, skills, and kids once kept), education, experience and addresses. */
    @SuppressWarnings("unchecked")
    List<Object> profileJson(User u) {
        List<Object> skillList = new ArrayList<>();
        for (Map<String, Object> skill : skills) {
            if (((List<?>) u.profile.getOrDefault("skill", List.of())).contains(String.valueOf(skill.get("id"))))
                skillList.add(skill);
        }
        Object[][] sections = {{"overview", "Overview", new Object[][] {{"title", "Title", u.title}, {"email_id", "Email", u.email}, {"signature", "Signature", u.profile.getOrDefault("signature", "")}}},
                {"professional_bio", "Professional Bio", new Object[][] {{"summary", "Summary", u.profile.getOrDefault("summary", "")}, {"skill", "Skills", skillList}}}};
        List<Object> profile = new ArrayList<>();
        for (Object[] section : sections) {
            List<Object> fields = new ArrayList<>();
            for (Object[] field : (Object[][]) section[2]) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("key", field[0]);
                json.put("label", field[1]);
                json.put("type", field[0].equals("signature") ? "draw" : "text"); // a signature is drawn, and only its owner sees it
                json.put("value", field[2]);
                if (field[0].equals("signature"))
                    json.put("private", true);
                json.put("editable", !field[0].equals("email_id"));
                json.put("char_limit", 255);
                fields.add(json);
            }
            if (section[0].equals("professional_bio") && u.profile.containsKey("social_media_handles")) // social handles kept as one text, not a list of handles: the section's first field
                fields.add(0, new LinkedHashMap<>(Map.of("key", "social_media_handles", "label", "Social media", "type", "text", "value", u.profile.get("social_media_handles"), "editable", true, "char_limit", 255)));
            if (section[0].equals("professional_bio") && u.profile.containsKey("kid")) { // a required field of kids, once kept: each kid's entry (id, name)
                List<Object> kids = new ArrayList<>();
                for (Object kid : (List<?>) u.profile.get("kid"))
                    kids.add(Map.of("id", String.valueOf(kids.size() + 1), "name", kid));
                fields.add(new LinkedHashMap<>(Map.of("key", "kid", "label", "Kids", "type", "text", "value", kids, "mandatory", true, "editable", true, "char_limit", 255)));
            }
            profile.add(new LinkedHashMap<>(Map.of("key", section[0], "label", section[1], "fields", fields)));
        }
        // education, experience and addresses: a field of the section's key whose entries list their sub-fields; a blank entry when there is none, the editor's template
        for (String[] cards : CARD_SECTIONS) {
            List<Object> entries = new ArrayList<>();
            List<Map<?, ?>> kept = (List<Map<?, ?>>) u.profile.getOrDefault(cards[0], List.of());
            for (Map<?, ?> entry : kept.isEmpty() ? List.<Map<?, ?>>of(Map.of()) : kept) {
                List<Object> subFields = new ArrayList<>();
                for (int i = 3; i < cards.length; i += 2)
                    subFields.add(Map.of("key", cards[i], "label", cards[i + 1], "type", "text", "value", entry.get(cards[i]) == null ? "" : entry.get(cards[i])));
                entries.add(subFields);
            }
            Map<String, Object> field = new LinkedHashMap<>(Map.of("key", cards[0], "label", cards[1], "type", cards[2], "value", entries));
            field.putAll(Map.of("editable", true, "char_limit", 255));
            profile.add(new LinkedHashMap<>(Map.of("key", cards[0], "label", cards[1], "fields", List.of(field))));
        }
        return profile;
    }

    /** A profile's sections of cards: key, label, the field's type, then each sub-field's key and label. */
    private static final String[][] CARD_SECTIONS = {
            {"education", "Education", "education", "school", "School", "degree", "Degree", "start_year", "Start year", "end_year", "End year"},
            {"experience", "Experience", "experience", "employer", "Employer", "position", "Position", "start_year", "Start year", "end_year", "End year", "comp_desc", "Description"},
            {"addresses", "Addresses", "address", "address_type", "Type", "address_line_1", "Address line 1", "address_line_2", "Address line 2", "city", "City",
                    "state", "State", "zip", "Zip", "country", "Country", "primary_address", "Primary address"}};

    Map<String, Object> messageJson(Message m, Conversation c) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", m.id);
        json.put("conversation_id", c.id);
        json.put("from", m.from);
        json.put("from_user_name", users.get(m.from).name);
        json.put("from_user_photo", "");
        json.put("body", m.body);
        json.put("created_at", String.valueOf(m.createdAt));
        json.put("ack_type", m.ackType);
        json.put("acked_by", new ArrayList<>(m.ackedBy));
        for (String type : new String[] {"like", "superlike", "haha", "yay", "wow", "sad"})
            json.put(type + "_count", String.valueOf(java.util.Collections.frequency(m.reactions.values(), type)));
        if (m.fileId != null && docs.containsKey(m.fileId))
            json.put("attachmentsList", List.of(UploadRoutes.chatFile(docs.get(m.fileId))));
        return json;
    }

    /** A conversation as the viewer sees it: a chat of two is named after the other user. */
    Map<String, Object> conversationJson(Conversation c, User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", c.id);
        String other = null;
        for (String id : c.members) {
            if (!c.group && !id.equals(viewer.id))
                other = id;
        }
        json.put("name", other != null ? users.get(other).name : c.name);
        json.put("is_group", yn(c.group));
        if (other != null)
            json.put("other_user_id", other);
        json.put("photo", c.photo);
        json.put("has_default_photo", yn(c.photo.isEmpty()));
        json.put("creator_id", c.creatorId);
        json.put("unread", "N");
        json.put("has_important_message", "N");
        json.put("is_muted", "N");
        json.put("updated_at", String.valueOf(c.updatedAt));
        json.put("member_count", String.valueOf(c.members.size()));
        if (!c.messages.isEmpty())
            json.put("last_message", messageJson(c.messages.get(c.messages.size() - 1), c));
        ChatRoutes.viewerState(c, viewer, json);
        return json;
    }

    /** A team; its id is a number, as the app's team cache reads it. */
    Map<String, Object> teamJson(Conversation c, User viewer, boolean withMembers) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", Long.valueOf(c.id));
        json.put("name", c.name);
        json.put("description", c.description);
        json.put("photo", "");
        json.put("has_default_photo", "true");
        json.put("creator_id", c.creatorId);
        json.put("conv_sub_type", c.subType);
        json.put("is_default", "false");
        json.put("is_muted", "false");
        json.put("allow_members_to_invite", "true");
        json.put("is_member", yn(c.members.contains(viewer.id)));
        json.put("member_count", String.valueOf(c.members.size()));
        json.put("modules", c.modules);
        json.put("page_label", "Pages"); // the label of the team's pages module ("pages")
        json.put("privacy_type", c.privacy);
        json.put("default_member_role", c.defaultRole);
        json.put("other_users_can_join", "true");
        json.put("is_guest_enabled", String.valueOf(c.guests));
        json.put("is_post_enabled", yn(c.members.contains(viewer.id) && c.modules.contains("feeds"))); // a member posts on its wall
        json.put("is_mention_enabled", yn(c.modules.contains("feeds")));
        teams.viewerState(c, viewer, json);
        if (withMembers) {
            List<Object> members = new ArrayList<>();
            for (String id : c.members)
                members.add(userJson(users.get(id), viewer));
            json.put("members", members);
        }
        return json;
    }

    /** A feed; with allComments its whole thread, else the last two comments. */
    Map<String, Object> feedJson(Feed f, User viewer, boolean allComments) {
        Map<String, Object> json = new LinkedHashMap<>();
        Conversation c = f.conversationId == null ? null : conversations.get(f.conversationId);
        json.put("id", f.id);
        json.put("type", c == null ? "ALL" : "GRP");
        json.put("category", ""); // a plain update: the app gives it no category code
        json.put("title", users.get(f.from).name + (c == null ? "" : " in " + c.name));
        json.put("isPrimary", "Y");
        json.put("unseen", yn(f.unreadBy.contains(viewer.id)));
        json.put("watched", yn(f.pinnedBy.contains(viewer.id)));
        json.put("from", f.from);
        json.put("from_user_name", users.get(f.from).name);
        json.put("from_user_photo_medium", "");
        if (c != null) {
            json.put("to", c.id);
            json.put("to_user_name", c.name);
            json.put("conversation_id", c.id);
            json.put("conversation_name", c.name);
        }
        if (f.to != null) {
            List<String> names = new ArrayList<>();
            for (String id : f.to)
                names.add(users.get(id).name);
            json.put("to_users", String.join(",", f.to));
            json.put("to_user_names", String.join(",", names));
        }
        json.put("platform", "1");
        json.put("body", f.body);
        json.put("created_at", String.valueOf(f.createdAt));
        json.put("updated_at", String.valueOf(f.createdAt));
        json.put("like_count", String.valueOf(f.reactions.values().stream().filter("Like"::equals).count())); // each reaction's count, as a comment's
        json.put("liked", yn(f.likes.contains(viewer.id)));
        for (String reaction : List.of("SuperLike", "Haha", "Yay", "Wow", "Sad"))
            json.put(reaction.toLowerCase() + "_count", String.valueOf(f.reactions.values().stream().filter(reaction::equals).count()));
        json.put("comment_count", String.valueOf(commentCount(f)));
        json.put("mlink", "mangoapps://feed?id=" + f.id);
        json.put("can_comment", "Y");
        json.put("attachments", f.attachments);
        json.put("hash_tags", hashtags.json(f.hashTags, viewer));
        List<Object> list = new ArrayList<>();
        List<Comment> shown = allComments ? f.comments : f.comments.subList(Math.max(0, f.comments.size() - 2), f.comments.size());
        for (Comment comment : shown)
            list.add(commentJson(comment, viewer));
        json.put("comments", list);
        if (f.to != null)
            ChatRoutes.directMessageState(f, viewer, json);
        json.putAll(f.extra);
        if (FeedRoutes.secondary(this, f, viewer))
            json.putAll(Map.of("isPrimary", "N", "isSecondary", "Y"));
        if (PollRoutes.isPoll(f))
            PollRoutes.state(f, viewer, json);
        return json;
    }

    Map<String, Object> commentJson(Comment c, User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", c.id);
        json.put("feed_id", c.feedId);
        if (c.parentId != null)
            json.put("parent_id", c.parentId);
        json.put("from", c.from);
        json.put("from_user_name", users.get(c.from).name);
        json.put("from_user_photo_medium", "");
        json.put("body", c.body);
        json.put("comment_type", c.commentType);
        json.put("platform", "1");
        json.put("created_at", String.valueOf(c.createdAt));
        json.put("updated_at", String.valueOf(c.createdAt));
        json.put("like_count", String.valueOf(c.reactions.values().stream().filter("Like"::equals).count()));
        json.put("liked", yn("Like".equals(c.reactions.get(viewer.id))));
        for (String reaction : List.of("SuperLike", "Haha", "Yay", "Wow", "Sad"))
            json.put(reaction.toLowerCase() + "_count", String.valueOf(c.reactions.values().stream().filter(reaction::equals).count()));
        if (c.reactions.containsKey(viewer.id))
            json.put("reaction", c.reactions.get(viewer.id));
        json.put("is_edited", yn(c.edited));
        json.put("msg_content_type", "PLAIN"); // the stand-in keeps a comment's text as it came
        if (c.response != null)
            json.put("response", c.response);
        List<Object> replies = new ArrayList<>();
        for (Comment reply : c.replies)
            replies.add(commentJson(reply, viewer));
        json.put("comments", replies);
        return json;
    }

    Map<String, Object> wikiJson(Wiki w) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", w.id);
        json.put("title", w.title);
        json.put("description", w.description);
        json.put("created_by", w.owner);
        json.put("created_name", users.get(w.owner).name);
        json.put("updated_at", String.valueOf(w.updatedAt));
        if (w.team != null)
            json.put("conversation_id", w.team);
        if (w.team != null && conversations.containsKey(w.team))
            json.put("conversation_name", conversations.get(w.team).name);
        json.put("associated_feed_id", w.id); // the feed the app pins it by: here the wiki itself (WikiRoutes.pin)
        if (w.draft)
            json.put("is_draft", true);
        if (w.lockedBy != null)
            json.put("locked_by", w.lockedBy);
        json.put("views_count", String.valueOf(w.viewedBy.size())); // its readers
        return json;
    }

    Map<String, Object> folderJson(Folder f) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", f.id);
        json.put("name", f.name);
        json.put("parent_id", f.parentId == null ? "" : f.parentId);
        json.put("is_folder", "Y");
        json.put("updated_at", String.valueOf(f.updatedAt));
        return json;
    }

    /** A file; download_url is under base ("https://HOST/api/"). */
    Map<String, Object> docJson(Doc d, String base) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", d.id);
        json.put("name", d.name);
        json.put("parent_id", d.folderId);
        json.put("is_folder", "N");
        json.put("content_type", d.contentType);
        json.put("size", String.valueOf(d.content.length));
        json.put("updated_at", String.valueOf(d.updatedAt));
        json.put("uploaded_by", users.get(d.owner).name);
        json.put("version_number", "1");
        json.put("download_url", base + "files/" + d.id + "/download.json");
        json.put("mlink", "mangoapps://doc?id=" + d.id);
        json.put("preview_url", "");
        json.put("comments_count", String.valueOf(d.comments.size()));
        return json;
    }

    Map<String, Object> noteJson(Note n) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", n.id);
        json.put("title", n.title);
        json.put("updated_at", String.valueOf(n.updatedAt));
        json.put("pinned", yn(n.pinned));
        json.put("user_role", "owner");
        json.put("can_share", "Y");
        json.put("link_sharing", yn(n.linkSharing));
        json.put("mlink", "/user/notes/" + n.id);
        return json;
    }

    Map<String, Object> todoJson(Todo t) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", t.id);
        json.put("description", t.description);
        json.put("priority", t.priority);
        json.put("is_completed", yn(t.completed));
        json.put("is_pending", yn(!t.completed));
        json.put("due_date", t.dueDate == null ? "" : t.dueDate);
        json.put("created_at", String.valueOf(t.createdAt));
        json.put("updated_at", String.valueOf(t.updatedAt));
        return json;
    }

    Map<String, Object> taskJson(Task t, String bucket) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", t.id);
        json.put("name", t.name);
        json.put("notes", t.notes == null ? "" : t.notes);
        json.put("status", t.status);
        json.put("visibility", t.visibility == null || t.visibility.isEmpty() ? "public" : t.visibility);
        json.put("bucket", bucket);
        if (t.projectId != null)
            json.put("project_id", t.projectId);
        json.put("assigned_to", t.assignee);
        json.put("assigned_to_name", users.get(t.assignee).name);
        json.put("creator_id", t.creator);
        json.put("creator_name", users.get(t.creator).name);
        json.put("due", t.due == null ? "" : t.due);
        json.put("due_on", t.dueOn == null || t.dueOn.isEmpty() ? String.valueOf(t.createdAt / 1000) : t.dueOn);
        json.put("personal_priority", "0");
        json.put("next_actions", Map.of("action", TaskRoutes.actions(t)));
        json.put("created_at", String.valueOf(t.createdAt));
        json.put("updated_at", String.valueOf(t.createdAt));
        for (Map<String, Object> m : milestones) {
            if (m.get("id").equals(t.milestoneId)) {
                json.put("milestone_id", m.get("id"));
                json.put("milestone_name", m.get("name"));
            }
        }
        List<Object> tags = new ArrayList<>();
        for (Object tag : t.tags == null ? List.of() : t.tags)
            tags.add(Map.of("id", tag.toString()));
        json.put("hash_tags", tags);
        json.put("attachments", t.attachments == null ? List.of() : t.attachments);
        return json;
    }

    Map<String, Object> noticeJson(Notice n) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", n.id);
        json.put("notification_type", n.type);
        json.put("is_read", yn(n.read));
        json.put("from", n.from);
        json.put("from_user_name", users.get(n.from).name);
        json.put("from_user_photo", "");
        json.put("message", n.text);
        json.put("feed_id", n.feedId);
        json.put("created_at", String.valueOf(n.createdAt));
        if (n.conversationId != null) {
            json.put("type", "JOIN_REQUEST");
            json.put("conversation_id", n.conversationId);
            json.put("user_queue_id", n.id);
        }
        json.put("action_text", n.actionText == null ? "" : n.actionText);
        json.put("is_announcement", yn(n.announcement));
        json.put("is_must_read", yn(n.mustRead));
        return json;
    }
}
