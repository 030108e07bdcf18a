/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging), because that
 * library is not served here and push needs Google's servers. It is read from a Bundle of extras:
 *   "from"              -> getFrom()
 *   "notification_body" -> when present, getNotification() is not null and its getBody() returns it
 *   every other String extra -> an entry of getData()
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString(EXTRA_FROM);
        for (String key : extras.keySet()) {
            if (EXTRA_FROM.equals(key) || EXTRA_NOTIFICATION_BODY.equals(key)) {
                continue;
            }
            String value = extras.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        notification = extras.containsKey(EXTRA_NOTIFICATION_BODY)
                ? new Notification(extras.getString(EXTRA_NOTIFICATION_BODY)) : null;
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
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
