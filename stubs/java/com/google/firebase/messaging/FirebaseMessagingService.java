/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (push service, not rebuilt).
 * A plain Service: nothing delivers messages by itself. A push host (or a test) creates the app's
 * subclass (e.g. Robolectric.buildService(...).create().get()) and calls
 * onMessageReceived(new RemoteMessage.Builder(to).addData("data", json).build()), or
 * onNewToken(token), as the push service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
