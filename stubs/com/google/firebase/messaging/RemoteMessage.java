package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Firebase messaging (not served by a registry): a delivered message, read from the
 * intent the push service delivers (extras "from", "title", "body"; every other string extra is
 * data). A message with neither title nor body is data only: it has no notification.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle fields = extras != null ? extras : new Bundle();
        from = fields.getString("from");
        for (String key : fields.keySet()) {
            Object value = fields.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("title") && !key.equals("body")) {
                data.put(key, (String) value);
            }
        }
        notification = fields.containsKey("title") || fields.containsKey("body")
                ? new Notification(fields.getString("title"), fields.getString("body")) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
