/*
 * Receives Firebase Cloud Messaging events: it stores each new registration token and turns data
 * pushes into system notifications that open an app screen when tapped. onMessageReceived parses
 * the JSON string under the data key "data" and passes it to sendPushNotification. That method
 * reads the text and type, refreshes the user id and first name in GetSet from the "AnyTablePref"
 * preferences, and picks a target screen by type. generateNotification wraps that screen's intent
 * in a PendingIntent and posts it under a random id, creating the channel first on Android O and
 * above. Call and bye pushes, and pushes that yield no target screen, show nothing.
 */
package com.pritario.app.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritario.app.anytable.AdminNotification;
import com.pritario.app.anytable.BookingDetails;
import com.pritario.app.anytable.ConversationActivity;
import com.pritario.app.anytable.R;
import com.pritario.app.anytable.ReviewListActivity;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * pref is the "PushNotPref" store written in onNewToken; AnyTablePref is read in
     * sendPushNotification for the signed-in user's id and first name.
     */
    public SharedPreferences AnyTablePref, pref;
    public SharedPreferences.Editor editor;
    Context mContext;

    public MyFirebaseMessagingService() {
    }

    /**
     * Runs whenever FCM issues a new token; the token goes to GetSet for in-memory use and to
     * "PushNotPref" under "fcmToken" so it survives restarts.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        pref = getApplicationContext().getSharedPreferences("PushNotPref", 0);
        editor = pref.edit();
        Log.d(TAG, "onSuccess: " + s);
        GetSet.setToken(s);
        editor.putString("fcmToken", s);
        editor.apply();
        // commit writes synchronously, so the token is on disk before this method returns.
        editor.commit();

        Log.e(TAG, " getshared from firebase" + pref.getString("fcmToken", ""));
        Log.d(TAG, "onNewToken: " + s);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived: " + remoteMessage.getData());
        mContext = this;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data Payload: " + remoteMessage.getData());
            Log.d(TAG, "Data PayloadNOTIF: " + remoteMessage.getNotification());
            // The "data" entry must hold a JSON string; a missing entry or malformed JSON throws,
            // the exception is logged, and nothing is shown.
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().get("data"));
                sendPushNotification(json);

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }
    // [END receive_message]

    //Picks the screen to open for the push payload and posts the notification
    public void sendPushNotification(JSONObject json) {
        try {
            // Starts empty, so a payload without a nested "message" object fails on the next line
            // with a JSONException, which the catch turns into no notification.
            JSONObject message=new JSONObject();
            if (json.has("message")) {
                 message = json.getJSONObject("message");
            }
            String msg = message.get("message").toString();
            String type;
            // The nested type wins; otherwise the top-level type is required, and its absence
            // throws.
            if(message.has("type")){
                type = message.get("type").toString();
            }else type = json.get("type").toString();

            // Defaults to empty, so the booking branch uses the "id" field unless the push says
            // "request".
            String trigger_type = "";
            if(message.has("trigger_type"))
                trigger_type = message.get("trigger_type").toString();
            DefensiveClass.optString(message, Constants.TAG_SENDER_ID);
            String roomId = DefensiveClass.optString(message, "room_id");
            DefensiveClass.optString(message, "user_name");
            DefensiveClass.optString(message, "user_image");
            Log.e("coming type", "-" + type);

            Context context = getApplicationContext();
            // Refreshes GetSet's user id and first name from the saved session; a missing key sets
            // null.
            AnyTablePref = context.getSharedPreferences("AnyTablePref", 0);
            GetSet.setUserId(AnyTablePref.getString("user_id", null));
            GetSet.setFirstName(AnyTablePref.getString(Constants.TAG_FIRSTNAME, null));
            Intent intent = null;
            // A review text opens the review list; the booking branch below applies only when no
            // screen is picked yet.
            if (msg.contains(getResources().getString(R.string.reviewsentmsg))) {
                intent = new Intent(getApplicationContext(), ReviewListActivity.class);
            }

            String id;
            // These four types replace a review match and open the admin notification list.
            if (type.equalsIgnoreCase("notification")||type.equalsIgnoreCase("hotelapprove")||type.equalsIgnoreCase("admin")||type.equalsIgnoreCase("message")) {
                intent = new Intent(getApplicationContext(), AdminNotification.class);
                intent.putExtra("type", "notify");
            } else if ((type.equalsIgnoreCase("chat") || type.equalsIgnoreCase("inquiry")) && !ConversationActivity.isOnChat) {
                id = DefensiveClass.optString(message, "id");
                intent = new Intent(getApplicationContext(), ConversationActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("from", "notification");
            } else if(intent == null && (!(type.equalsIgnoreCase("chat") || type.equalsIgnoreCase("inquiry")) || type.equalsIgnoreCase("reservation") || type.equalsIgnoreCase("cancelled") || type.equalsIgnoreCase("declined"))) {
                HashMap<String, String> values = new HashMap<String, String>();
                String bookingId = "";
                id = DefensiveClass.optString(message, "id");
                // Example: trigger_type "request" with room_id "55" and id "9" gives booking_id
                // "55"; any other trigger_type gives "9".
                if (trigger_type.equalsIgnoreCase("request")) {
                    bookingId = roomId;
                    values.put("booking_id", bookingId);
                } else {
                    bookingId = id;
                    values.put("booking_id", bookingId);
                }
                intent = new Intent(this, BookingDetails.class);
                intent.putExtra("ValuesBookingDetails", values);
                intent.putExtra("FragmentStatus", "");
                // Matching is exact apart from case, so "declined" gets HostCalendar, not
                // TripFragment.
                if (type.equalsIgnoreCase("accept")||type.equalsIgnoreCase("decline")) {
                    intent.putExtra("from", "TripFragment");
                } else {
                    intent.putExtra("from", "HostCalendar");
                }
                // Set last so that "cancel" replaces the "from" chosen above; "cancelled" does not
                // match and keeps HostCalendar.
                if (type.equalsIgnoreCase("cancel")) {
                    intent.putExtra("from", "notification");
                }
            }
            Log.e("checkingType", "-" + type);

            // Call and bye messages never post a notification, nor does a chat push while the chat
            // is open (no screen to open; the open chat shows the message).
            if (intent != null && !type.equalsIgnoreCase("call") && !type.equalsIgnoreCase("bye")) {
                generateNotification(msg, intent);
            }
        } catch (JSONException e) {
            Log.e("pushNotify", "-" + e.toString());
            e.printStackTrace();
        }


    }

    /*
       Builds and shows the notification that opens the given intent
     */
    private void generateNotification(String message, Intent appIntent) {
        // The title comes from the caldroid library's app_name resource, not this app's R.
        String app_name = getString(com.caldroid.R.string.app_name);
        Random random = new Random();
        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998; a fresh id per push keeps
        // earlier notifications from being replaced, though two pushes can draw the same id.
        int id = random.nextInt(8999) + 1000;
        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.app_icon);
        // Oreo need to add Importance to works
        int importance;
        // On O and above, where importance is used, this branch always applies, so the channel is
        // created with IMPORTANCE_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else {
            importance = NotificationManager.IMPORTANCE_NONE;
        }
        // Masking to the low 28 bits keeps the millisecond clock positive within an int. A
        // changing request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // rewrite the extras of an earlier notification's intent.
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        long scheduledTime = System.currentTimeMillis();
        // FLAG_ONE_SHOT lets the tap fire the intent only once.
        PendingIntent pIntent = PendingIntent.getActivity(this,
                requestId,
                appIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // On O and above this channel id is replaced by "my_channel_01" below; older versions
        // ignore channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.channel_id));

        Notification notify;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my channel", importance);
            notify = builder.setContentIntent(pIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.ic_notify_icon)
                    .setContentTitle(app_name)
                    .setContentText(message)
                    .setWhen(scheduledTime)
                    .setChannelId("my_channel_01")
                    .build();
            // The channel must exist before notify on O and above; creating it again on every push
            // with the same id is allowed.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            notify = builder.setLargeIcon(icon)
                    .setSmallIcon(R.drawable.ic_notify_icon)
                    .setContentTitle(app_name)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setWhen(scheduledTime)
                    .setContentText(message)
                    .setContentIntent(pIntent)
                    .build();
        }

        // Auto-cancel removes the notification once tapped; sound and vibration use the device
        // defaults.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        notify.defaults |= Notification.DEFAULT_SOUND;
        notify.defaults |= Notification.DEFAULT_VIBRATE;
        if (mNotificationManager != null) {
            mNotificationManager.notify(id, notify);
        }
    }

}
