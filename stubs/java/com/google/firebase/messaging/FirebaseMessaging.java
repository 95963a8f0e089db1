/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push service, not rebuilt; the served
 * firebase-messaging needs a configured FirebaseApp, Google servers and a large dependency tree).
 * getToken() answers the Java system property anytable.push.token, or else a token made once per
 * process ("anytable-push-" + random UUID), through a real play-services-tasks Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String PROCESS_TOKEN = "anytable-push-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(System.getProperty("anytable.push.token", PROCESS_TOKEN));
    }
}
