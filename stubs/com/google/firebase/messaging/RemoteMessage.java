/*
 * Stand-in for Firebase (its services cannot be reached here): own code written from the SDK's
 * callers, with only the members they call.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message: its data pairs and, for a notification message, the notification. FCM
 * delivers it as the extras of a RECEIVE intent (data under their own keys, the notification
 * under "gcm.notification.*"); a test builds one with RemoteMessage.Builder, or toIntentExtras()
 * to deliver it to a FirebaseMessagingService as FCM would.
 */
public final class RemoteMessage {
    static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key")) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
        return Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) return new Notification(bundle);
        }
        return null;
    }

    /** The extras of the intent FCM hands to the service for this message. */
    public Bundle toIntentExtras() {
        return new Bundle(bundle);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(Bundle bundle) {
            this.title = bundle.getString(NOTIFICATION_PREFIX + "title");
            this.body = bundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
            return this;
        }

        /** Stand-in test hook: makes it a notification message with this title and body. */
        public Builder setNotification(String title, String body) {
            if (title != null) bundle.putString(NOTIFICATION_PREFIX + "title", title);
            bundle.putString(NOTIFICATION_PREFIX + "body", body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
