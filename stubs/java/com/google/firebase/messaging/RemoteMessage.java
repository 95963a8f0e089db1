/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (push service, not rebuilt): a data
 * message, built with RemoteMessage.Builder by a push host or a test. Data messages carry no
 * notification part, so getNotification() is null.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message; data messages have none. */
    public static class Notification {
        private Notification() {
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        /** to: the addressee (the app's sender id), not kept. */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}
