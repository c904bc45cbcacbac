package com.ms.engage.stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's user settings: the notification settings, kept per user under the
 * names the app stores them by, and the user's language.
 */
final class SettingsRoutes {
    /** The request's setting names and the names the answer gives them. */
    private static final String[][] NAMES = {
            {"is_active", "push_notification_pref"}, {"send_status_updates", "status_updates_val_pref"},
            {"send_wall_updates", "colleague_wall_updates_val_pref"}, {"send_direct_messages", "send_direct_messages"},
            {"send_team_updates", "team_wall_updates_val_pref"}, {"send_task_updates", "task_updates_val_pref"},
            {"send_application_feeds", "app_feeds_val_pref"}, {"send_file_updates", "file_updates_val_pref"},
            {"send_team_chats", "team_chats_val_pref"}, {"send_private_chats", "one_o_one_val_pref"},
            {"primary", "primary_updates_val_pref"}, {"secondary", "secondary_updates_val_pref"},
            {"mentions", "mention_updates_val_pref"}, {"notify_on_mobile", "notify_on_mobile"},
            {"reminder_notify_on_mobile", "reminder_notify_on_mobile"}};

    private SettingsRoutes() {
    }

    /** The user's notification settings, the domain's defaults until he saves his own; the widget's reminder switch among them. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> of(Store store, String me) {
        return store.notificationSettings.computeIfAbsent(me,
                id -> new LinkedHashMap<>((Map<String, Object>) store.defaultSettings.getOrDefault("notification_settings", Map.of())));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> answer(Store store, StubServer.Request r) {
        String me = r.user().id;
        Map<String, Object> settings = of(store, me);
        switch (r.key) {
            case "POST users/language_settings": {
                String locale = r.required(r.body, "user_locale");
                store.languages.put(me, locale);
                return Map.of("success", true, "user_locale", locale);
            }
            case "POST v2/users/notifications/save_settings":
            case "POST users/update_notification_settings": {
                Object sent = r.part("notification").get("settings");
                for (String[] name : NAMES) {
                    Object value = sent instanceof Map ? ((Map<String, Object>) sent).get(name[0]) : null;
                    if (value != null)
                        settings.put(name[1], value.toString());
                }
                break;
            }
            default:
                break;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("notification_settings", settings);
        return answer;
    }
}
