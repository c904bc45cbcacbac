package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.User;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's reminders, as the home-screen widget and its notifications read
 * them: each user's reminders, dated minutes from now in the domain's time zone, and whether the
 * user wants them on the phone.
 */
final class ReminderRoutes {
    private ReminderRoutes() {
    }

    static Map<String, Object> answer(Store store, StubServer.Request r) {
        User me = r.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (r.key.equals("POST v2/set_user_settings")) {
            SettingsRoutes.of(store, me.id).put("reminder_notify_on_mobile", String.valueOf(Boolean.parseBoolean(r.required(r.part("reminder_setting"), "is_notification_on_mobile"))));
            answer.put("success", true);
            answer.put("message", "Your settings are saved.");
            return answer;
        }
        DateTimeFormatter dates = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm").withZone(ZoneId.of((String) store.domain.get("time_zone")));
        List<Object> reminders = new ArrayList<>();
        for (Map<String, Object> reminder : store.reminders) {
            if (!me.id.equals(reminder.get("user")))
                continue;
            Instant at = Instant.ofEpochMilli(store.time()).plusSeconds(60 * ((Number) reminder.get("in_minutes")).longValue());
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("reminder_id", reminder.get("id"));
            json.put("color", reminder.get("color"));
            json.put("source", reminder.get("source"));
            json.put("actual_source", reminder.get("source"));
            json.put("link", r.base().replace("/api/", "") + reminder.get("link")); // a page of the web app
            json.put("source_text", reminder.get("source_text"));
            json.put("short_note", reminder.get("short_note"));
            json.put("source_id", reminder.get("source_id"));
            json.put("source_feed_id", "");
            json.put("icon", "");
            json.put("date", dates.format(at));
            json.put("start_time", dates.format(at).substring(11));
            json.put("end_time", "");
            json.put("dayOfMonth", String.valueOf(at.atZone(dates.getZone()).getDayOfMonth()));
            reminders.add(json);
        }
        answer.put("reminders", reminders);
        answer.put("reminder_setting", Map.of("is_notification_on_mobile", Boolean.parseBoolean(String.valueOf(SettingsRoutes.of(store, me.id).get("reminder_notify_on_mobile")))));
        return answer;
    }
}
