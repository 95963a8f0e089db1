/*
 * Checks the in-app notification list, AdminNotification, and push handling in
 * MyFirebaseMessagingService. The list test builds a host and a diner with ChatTest's helpers and
 * drives accept, decline, review and cancel requests through the stub server. It then reads the
 * rendered rows for each side and checks which screens the rows start. The push test feeds one
 * data payload per type into onMessageReceived, expects exactly one system notification each time
 * and inspects the intent saved in its content PendingIntent. The last test covers token storage
 * and the chat push that is dropped while a conversation is open.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.ChatTest.bookingRequest;
import static com.pritario.app.anytable.ChatTest.requestedHost;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static com.pritario.app.anytable.StubServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.pritario.app.helper.MyFirebaseMessagingService;
import com.pritario.app.utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/* The notification list and the pushes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * isOnChat is static and outlives a test, so it is set back to false before each one;
     * otherwise chat pushes would be swallowed in tests that expect them.
     */
    @Before
    public void reset() throws Exception {
        ConversationActivity.isOnChat = false;
        StubServer.startProviders();
    }

    /* The notification list as the profile's row opens it, once its first page and the empty next page are in. */
    private static AdminNotification notifications() throws InterruptedException {
        // The type extra notify is the same one the admin push's tap carries, so this opens the
        // list as both entry points do.
        AdminNotification list = Robolectric.buildActivity(AdminNotification.class, new Intent().putExtra("type", "notify")).setup().get();
        idleUntil(() -> list.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE);
        // The list has to be laid out before the adapter binds rows, and before any paging that
        // the binding triggers can run.
        layout(list);
        // A null entry stands for the page still being loaded. The wait ends once the empty next
        // page has replaced it, so the row count no longer changes.
        idleUntil(() -> !list.notifications.contains(null));
        return list;
    }

    /**
     * A RecyclerView under Robolectric has no window size of its own. An exact 480 by 4000 measure
     * and layout gives these short lists room for every row to get a view holder.
     */
    private static RecyclerView layout(AdminNotification a) {
        RecyclerView list = a.findViewById(R.id.adminnotification);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /* name and text of each row, one "name: text" per line */
    private static String rows(AdminNotification a) {
        RecyclerView list = layout(a);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a row that was not laid out, so
            // this relies on the tall layout made just above.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            b.append(((TextView) row.findViewById(R.id.userNameTxt)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.messageTxt)).getText()).append('\n');
        }
        return b.toString();
    }

    private static Intent tap(AdminNotification a, int position) {
        RecyclerView list = a.findViewById(R.id.adminnotification);
        // The click listener sits on the row's mainLay view, so that view is clicked rather than
        // the row itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainLay).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bookingEventsAndAdminMessagesAreListedAndRowsOpenTheirScreens() throws Exception {
        // The nanoTime suffix keeps this restaurant's name apart from those made by other tests on
        // the same server.
        String hotel = "Note Bistro " + System.nanoTime();
        JSONObject host = requestedHost(hotel), diner = StubServer.diner();
        JSONObject first = bookingRequest(host, diner), second = bookingRequest(host, diner, "12:00");
        String hid = host.getString("user_id"), did = diner.getString("user_id");
        // The host accepts the first request and declines the second. The diner then reviews and
        // cancels the first, so each side gets notifications from the other.
        post("bookingstatus", null, "user_id", hid, "booking_id", first.getString("booking_id"), "type", "hotel", "status", "accepted", "language", "en");
        post("bookingstatus", null, "user_id", hid, "booking_id", second.getString("booking_id"), "type", "hotel", "status", "declined", "language", "en");
        post("writereview", diner.getString("access_token"), "user_id", did, "hotel_id", hid, "reservation_id", first.getString("booking_id"),
                "rating", "4", "review", "Lovely evening");
        post("bookingstatus", null, "user_id", did, "booking_id", first.getString("booking_id"), "type", "user", "status", "cancelled", "language", "en");
        // Booking rows name the day as dd-MM-yyyy, and the expected rows use today's date.
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());

        StubServer.loginAs(host, "hotel");
        AdminNotification hostList = notifications();
        // Rows are newest first: the cancellation, the review, the second request's reservation,
        // the first request's reservation, and the admin welcome last. The host sees the diner's
        // name on each booking row.
        assertEquals("Dana Diner: Booking cancelled for " + hotel + " on " + day + "\n"
                + "Dana Diner: You received a new review " + hotel + "\n"
                + "Dana Diner: You received a reservation for " + hotel + " on " + day + "\n"
                + "Dana Diner: You received a reservation for " + hotel + " on " + day + "\n"
                + "Admin: New message: Welcome to AnyTable!\n", rows(hostList));
        // Index 2 is the reservation of the second, newer request, so its BookingDetails map
        // carries second's booking id. Index 1 is the review row, which opens ReviewListActivity.
        Intent details = tap(hostList, 2);
        assertEquals(BookingDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(second.getString("booking_id"), ((HashMap<?, ?>) details.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));
        assertEquals(ReviewListActivity.class.getName(), tap(hostList, 1).getComponent().getClassName());

        StubServer.loginAs(diner, "user");
        // The diner's list names the restaurant and holds only the host's decline and accept plus
        // the admin message. The diner's own review and cancellation do not appear in it.
        assertEquals(hotel + ": Booking declined for " + hotel + " on " + day + "\n"
                + hotel + ": accepted your booking request on " + day + "\n"
                + "Admin: New message: Welcome to AnyTable!\n", rows(notifications()));
    }

    private static Notification push(String data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications first makes the single-notification check below count
        // only what this payload posted.
        nm.cancelAll();
        // The app reads one data key, data, whose value is the JSON payload as a string.
        service.onMessageReceived(new RemoteMessage.Builder("anytable@push").addData("data", data).build());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static Intent tapped(Notification n) {
        // The saved intent is what the system would start when the notification is tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushTypeShowsItsTextAndItsTapOpensTheScreenItNames() throws Exception {
        JSONObject host = requestedHost("Push Bistro " + System.nanoTime()), diner = StubServer.diner(), booking = bookingRequest(host, diner);
        StubServer.loginAs(diner, "user");

        Notification admin = push("{\"message\":{\"message\":\"Welcome to AnyTable!\",\"type\":\"admin\"}}");
        assertEquals("Welcome to AnyTable!", shadowOf(admin).getContentText().toString());
        assertEquals(AdminNotification.class.getName(), tapped(admin).getComponent().getClassName());
        assertEquals("notify", tapped(admin).getStringExtra("type"));

        Notification accepted = push("{\"message\":{\"message\":\"Your booking is accepted\",\"type\":\"accept\",\"id\":\""
                + booking.getString("booking_id") + "\"}}");
        Intent details = tapped(accepted);
        assertEquals(BookingDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(booking.getString("booking_id"), ((HashMap<?, ?>) details.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));

        // This payload puts type at the top level, with trigger_type inside the message. room_id
        // holds the booking id and id holds the chat id, yet the tap still carries the booking id
        // in the details map.
        Intent request = tapped(push("{\"message\":{\"message\":\"New booking request\",\"trigger_type\":\"request\",\"room_id\":\""
                + booking.getString("booking_id") + "\",\"id\":\"" + booking.getString("chat_id") + "\"},\"type\":\"reservation\"}"));
        assertEquals(booking.getString("booking_id"), ((HashMap<?, ?>) request.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));

        Intent review = tapped(push("{\"message\":{\"message\":\"Dana sent you a review\",\"type\":\"review\",\"id\":\""
                + booking.getString("booking_id") + "\"}}"));
        assertEquals(ReviewListActivity.class.getName(), review.getComponent().getClassName());

        Intent chat = tapped(push("{\"message\":{\"message\":\"Table is ready\",\"type\":\"chat\",\"id\":\"" + booking.getString("chat_id") + "\"}}"));
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Building ConversationActivity from the tapped intent checks that the intent carries
        // enough for the chat to load its message and the restaurant title.
        ConversationActivity opened = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        idleUntil(() -> opened.messageArray.size() == 1);
        assertTrue(((TextView) opened.findViewById(R.id.title)).getText().toString().startsWith("Push Bistro"));
    }

    @Test
    public void newTokenIsStoredAndChatPushWhileChatIsOpenPostsNothing() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The token is checked in two places: GetSet's in-memory value and the PushNotPref
        // preferences under fcmToken.
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", GetSet.getToken());
        assertEquals("push-token-1", RuntimeEnvironment.getApplication().getSharedPreferences("PushNotPref", 0).getString("fcmToken", ""));

        // With isOnChat set, a chat push is expected to post nothing. Here the id is an arbitrary
        // 7, since nothing is opened.
        ConversationActivity.isOnChat = true;
        service.onMessageReceived(new RemoteMessage.Builder("anytable@push")
                .addData("data", "{\"message\":{\"message\":\"Table is ready\",\"type\":\"chat\",\"id\":\"7\"}}").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
