/*
 * Drives a diner and a host through a booking request's inboxes and live chat, using Robolectric
 * activities against StubServer, which the class starts once and whose post helper also seeds data
 * and reads back stored state. Each test makes fresh hosts and diners with nanoTime-suffixed
 * names, books a table with bookingRequest, then calls loginAs for one side before building the
 * activity that must act as that user. The inbox fragments and ConversationActivity keep static
 * lists and flags, so reset clears them before each test. A second socket client, other, stands in
 * for the far side of a chat.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.idleUntil;
import static com.pritario.app.anytable.StubServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

/* The inboxes of both sides and the chat of a booking request. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Extra socket.io client that joins a conversation room to hear and emit live events as the
     * other party; closeSocket closes it after each test when it has been set.
     */
    private Socket other;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, so every test shares one stub backend, which is why test data
        // carries unique names.
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        // The inbox lists, their resume flags and the on-chat flag are static and would carry rows
        // from one test into the next; the idleUntil checks on messageAry sizes depend on starting
        // from empty.
        MessageFragment.messageAry.clear();
        MessageFragment.resume = false;
        HotelMessage.messageAry.clear();
        HotelMessage.resume = false;
        ConversationActivity.isOnChat = false;
        // Runs before every test because Robolectric builds a fresh application for each one.
        StubServer.startProviders();
    }

    @After
    public void closeSocket() {
        // Only the live-chat test opens this socket, so it may still be null here.
        if (other != null) other.close();
    }

    /* A diner with a complete profile asks the host's restaurant for a table tomorrow at 19:00; the booking row (chat_id, ...). */
    static JSONObject bookingRequest(JSONObject host, JSONObject diner) throws Exception {
        // Defaults the booking time to 19:00.
        return bookingRequest(host, diner, "19:00");
    }

    static JSONObject bookingRequest(JSONObject host, JSONObject diner, String time) throws Exception {
        String token = diner.getString("access_token"), id = diner.getString("user_id");
        // Fills in the diner's profile before booking; the phone suffix is nanoTime modulo
        // 10,000,000, so it varies from call to call with up to seven digits.
        post("editprofile", token, "user_id", id, "full_name", "Dana", "last_name", "Diner", "phone_number",
                "+1444" + (System.nanoTime() % 10000000), "location", "Main Street", "language", "en");
        // Start of the next UTC day in Unix seconds: for 1,700,000,000,000 ms, dividing by
        // 86,400,000 gives 19675 whole days, adding one gives 19676, and times 86,400 gives
        // 1,700,006,400.
        long tomorrow = (System.currentTimeMillis() / 86400000L + 1) * 86400L;
        JSONObject r = post("booktable", token, "user_id", id, "hotel_id", host.getString("user_id"), "date", "" + tomorrow,
                "time", time, "slot_booking_type", "1", "seat_id", "2", "seat_count", "2", "special_request", "");
        // Using the response as the assertion message shows the server's reply if booking fails;
        // the returned result supplies chat_id and booking_id to openChat and the tests.
        assertEquals(r.toString(), "true", r.getString("status"));
        return r.getJSONObject("result");
    }

    static JSONObject requestedHost(String name) throws Exception {
        JSONObject host = StubServer.host(name);
        // The host's calendar is set to "request" before any booking, and the tests then expect
        // each booking to show as Requested.
        StubServer.calendar(host, "request");
        return host;
    }

    private static String texts(View row) {
        StringBuilder b = new StringBuilder();
        // Joins the name, status and last-message texts, each followed by '|', giving for example
        // "Dana Diner|Requested |Booking requested|".
        for (int id : new int[]{R.id.userNameTxt, R.id.statusTxt, R.id.messageTxt}) b.append(((TextView) row.findViewById(id)).getText()).append('|');
        return b.toString();
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 480×400 px to bind holders near the scrolled position; findViewHolderForAdapterPosition
        // finds only laid-out holders and would give null for a row outside that range.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /* Opens the chat's menu and taps the item with that title; false when the menu does not offer it. */
    private static boolean chooseMenu(ConversationActivity chat, int title) {
        chat.findViewById(R.id.menu).performClick();
        // The overflow menu appears as a PopupWindow whose content is either the ListView itself
        // or a container holding it as its first child.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(chat.getString(title))) {
                list.performItemClick(null, i, i);
                return true;
            }
        }
        // Dismissing when no title matches leaves no popup behind, so a later chooseMenu on the
        // same chat reads the popup it opened itself.
        popup.dismiss();
        return false;
    }

    private static ConversationActivity openChat(JSONObject booking, String from) throws Exception {
        Intent i = new Intent().putExtra("id", booking.getString("chat_id")).putExtra("from", from)
                .putExtra("booking_id", booking.getString("booking_id")).putExtra("StringBookedDateTime", " Date: tomorrow");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, i).setup().get();
        // Waiting for at least one message means the first conversation page has loaded, since
        // each booking chat begins with a "Booking requested" message.
        idleUntil(() -> chat.messageArray.size() > 0);
        return chat;
    }

    @Test
    public void bookingRequestShowsInBothInboxesAndRowOpensChat() throws Exception {
        String hotel = "Inbox Bistro " + System.nanoTime();
        JSONObject host = requestedHost(hotel), diner = StubServer.diner(), booking = bookingRequest(host, diner);

        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.chatTabItem);
        // The diner is new and has made one booking, so exactly one inbox row is expected.
        idleUntil(() -> MessageFragment.messageAry.size() == 1);
        View row = row(main, 0);
        assertEquals(hotel + "|Requested |Booking requested|", texts(row));
        // The click goes to mainLay inside the row, which starts ConversationActivity with the
        // chat id, booking id and a from value naming the inbox.
        row.findViewById(R.id.mainLay).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(booking.getString("chat_id"), chat.getStringExtra("id"));
        assertEquals(booking.getString("booking_id"), chat.getStringExtra("booking_id"));
        assertEquals("MessageFragment", chat.getStringExtra("from"));

        // Logging in as the host before building HotelMainActivity makes it load the host's inbox.
        StubServer.loginAs(host, "hotel");
        ActivityController<HotelMainActivity> hostApp = Robolectric.buildActivity(HotelMainActivity.class).setup();
        HotelMainActivity hostMain = hostApp.get();
        ((BottomNavigationView) hostMain.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.progressTabItem);
        idleUntil(() -> HotelMessage.messageAry.size() == 1);
        assertEquals("Dana Diner|Requested |Booking requested|", texts(row(hostMain, 0)));
        row(hostMain, 0).findViewById(R.id.mainLay).performClick();
        Intent open = shadowOf(hostMain).getNextStartedActivity();
        assertEquals(booking.getString("chat_id"), open.getStringExtra("id"));

        // Built from the exact intent the host inbox fired, so the chat gets the same extras the
        // app would pass.
        ConversationActivity reply = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idleUntil(() -> reply.messageArray.size() == 1);
        ((EditText) reply.findViewById(R.id.messageInput)).setText("See you at seven");
        reply.findViewById(R.id.send).performClick();
        idleUntil(() -> reply.messageArray.size() == 2);
        reply.onBackPressed();
        // Pausing and resuming the host's main activity reloads its inbox; the wait expects the
        // same single row to carry the reply as last_message.
        hostApp.pause().resume();
        idleUntil(() -> HotelMessage.messageAry.size() == 1 && "See you at seven".equals(HotelMessage.messageAry.get(0).get("last_message")));
    }

    @Test
    public void chatSendsAndShowsTheOtherSideLiveThenOpensBookingDetails() throws Exception {
        JSONObject host = requestedHost("Chat Bistro " + System.nanoTime()), diner = StubServer.diner(), booking = bookingRequest(host, diner);
        String conv = booking.getString("chat_id"), hostId = host.getString("user_id"), dinerId = diner.getString("user_id");
        LinkedBlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        other = IO.socket("http://127.0.0.1:" + StubServer.SOCKET_PORT);
        other.on("message", a -> heard.add((JSONObject) a[0])).on("messageTyping", a -> heard.add((JSONObject) a[0]));
        // Joining the room named by chat_id lets this client hear the diner's message and typing
        // events.
        other.connect().emit("join", new JSONObject().put("joinId", conv));
        idleUntil(other::connected);

        StubServer.loginAs(diner, "user");
        ConversationActivity chat = openChat(booking, "MessageFragment");
        assertTrue(((TextView) chat.findViewById(R.id.title)).getText().toString().startsWith("Chat Bistro"));
        assertEquals("Requested", ((TextView) chat.findViewById(R.id.listName)).getText().toString());

        ((EditText) chat.findViewById(R.id.messageInput)).setText("Is there parking?");
        // Setting text alone should emit a typing event with message "type", receiver the host and
        // sender the diner; poll gives null after 10 seconds, which then fails the test.
        JSONObject typing = heard.poll(10, TimeUnit.SECONDS);
        assertEquals("type|" + hostId + "|" + dinerId, typing.getString("message") + "|" + typing.getString("receiver") + "|" + typing.getString("sender"));
        chat.findViewById(R.id.send).performClick();
        idleUntil(() -> chat.messageArray.size() == 2);
        assertEquals(dinerId, chat.messageArray.get(1).get("user_id"));
        JSONObject live;
        // Typing and message events arrive in one queue, so this loop discards events until the
        // sent text appears.
        do live = heard.poll(10, TimeUnit.SECONDS); while (!"Is there parking?".equals(live.optString("message")));
        assertEquals(hostId, live.getString("receiver"));
        // Checks the message was stored on the server, not only broadcast.
        JSONArray stored = post("getconversation", host.getString("access_token"), "user_id", hostId, "id", conv, "offset", "0", "limit", "10")
                .getJSONArray("result");
        assertEquals("Is there parking?", stored.getJSONObject(0).getString("message"));

        // With the host as sender and the diner as receiver, emitting this as messageTyping should
        // show the diner's typing indicator.
        JSONObject event = new JSONObject().put("message_id", conv).put("receiver", dinerId).put("sender", hostId).put("message", "type");
        other.emit("messageTyping", event);
        idleUntil(() -> chat.typing.getVisibility() == View.VISIBLE);
        // The reply is stored through sendconversation and then broadcast on the socket, so the
        // chat gets a third message and hides the typing indicator.
        post("sendconversation", host.getString("access_token"), "user_id", hostId, "id", conv, "message", "Yes, behind us",
                "receiver", dinerId, "listing_id", hostId, "chat_type", "text");
        other.emit("message", event.put("message", "Yes, behind us").put("chat_type", "text"));
        idleUntil(() -> chat.messageArray.size() == 3);
        assertEquals("Yes, behind us|" + hostId, chat.messageArray.get(2).get("message") + "|" + chat.messageArray.get(2).get("user_id"));
        assertTrue(chat.typing.getVisibility() != View.VISIBLE);

        // The booking details item starts BookingDetails with the booking as a serialized HashMap
        // and finishes the chat.
        assertTrue(chooseMenu(chat, R.string.booking_details));
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(BookingDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(booking.getString("booking_id"), ((HashMap<?, ?>) details.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void inboxPagesOnScrollAndRefreshesOnPull() throws Exception {
        JSONObject diner = StubServer.diner();
        Map<String, JSONObject> hosts = new HashMap<>();
        // Eleven hosts, one booking each, leave the diner one row more than the ten-row first
        // page; keying by hotel name lets a row's user_name find its host later.
        for (int i = 0; i < 11; i++) {
            String name = "Page Bistro " + i + " " + System.nanoTime();
            hosts.put(name, requestedHost(name));
            bookingRequest(hosts.get(name), diner);
        }
        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.chatTabItem);
        idleUntil(() -> MessageFragment.messageAry.size() == 10);
        // Laying the list out once first lets the scroll below move it.
        row(main, 0);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // Scrolling far past the end loads the next page while the observer records inserts.
        list.scrollBy(0, 100000);
        // A null entry serves as the loading row while the page loads, so waiting for no null
        // means the page has replaced it; the single "10+1" insert puts that row at index 10.
        idleUntil(() -> MessageFragment.messageAry.size() == 11 && !MessageFragment.messageAry.contains(null));
        assertEquals("the loading row goes at the end", "[10+1]", inserted.toString());

        // Index 10 holds the one conversation from page two; the host replies in it.
        HashMap<String, String> last = MessageFragment.messageAry.get(10);
        JSONObject host = hosts.get(last.get("user_name"));
        post("sendconversation", host.getString("access_token"), "user_id", host.getString("user_id"), "id", last.get("message_id"),
                "message", "We saved you a table", "chat_type", "text");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeLayout);
        // setRefreshing mirrors the pull gesture's state, and onRefresh is called on the nested
        // inbox fragment found through the child fragment manager.
        swipe.setRefreshing(true);
        MessageFragment inbox = (MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.userMessageContainer);
        inbox.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        // Refresh reloads only the first page, so ten rows remain, and the conversation with the
        // newest message comes first.
        assertEquals(10, MessageFragment.messageAry.size());
        assertEquals(last.get("user_name") + "|Requested |We saved you a table|", texts(row(main, 0)));
    }

    @Test
    public void chatLoadsTheOlderPageWhenScrolledToTheTop() throws Exception {
        JSONObject host = requestedHost("Paging Bistro " + System.nanoTime()), diner = StubServer.diner(), booking = bookingRequest(host, diner);
        // Eleven notes plus "Booking requested" make twelve messages, more than the first page
        // holds.
        for (int i = 0; i < 11; i++) {
            post("sendconversation", host.getString("access_token"), "user_id", host.getString("user_id"), "id", booking.getString("chat_id"),
                    "message", "Note " + i, "chat_type", "text");
        }
        StubServer.loginAs(diner, "user");
        ConversationActivity chat = openChat(booking, "MessageFragment");
        ((ListView) chat.findViewById(R.id.conversationList)).setSelection(0);
        idleUntil(() -> chat.messageArray.size() == 12);
        StringBuilder order = new StringBuilder();
        // Stripping "Note " makes the order read as numbers, and the expected order is oldest
        // first.
        for (HashMap<String, String> m : chat.messageArray) order.append(m.get("message").replace("Note ", "")).append(' ');
        assertEquals("Booking requested 0 1 2 3 4 5 6 7 8 9 10 ", order.toString());
    }

    @Test
    public void blockFromTheMenuHidesInputOnBothSidesUntilUnblocked() throws Exception {
        JSONObject host = requestedHost("Block Bistro " + System.nanoTime()), diner = StubServer.diner(), booking = bookingRequest(host, diner);
        StubServer.loginAs(diner, "user");
        ConversationActivity chat = openChat(booking, "MessageFragment");
        View input = chat.findViewById(R.id.messageSendLayout);
        assertTrue(chooseMenu(chat, R.string.block));
        idleUntil(() -> input.getVisibility() == View.INVISIBLE);
        // Without offset or limit, getconversation's top-level block_id names the user who
        // blocked.
        JSONObject seen = post("getconversation", host.getString("access_token"), "user_id", host.getString("user_id"), "id", booking.getString("chat_id"));
        assertEquals(diner.getString("user_id"), seen.getString("block_id"));

        StubServer.loginAs(host, "hotel");
        // The host's chat shows the input hidden and offers neither block nor unblock.
        ConversationActivity hostChat = openChat(booking, "HotelMessage");
        assertEquals(View.INVISIBLE, hostChat.findViewById(R.id.messageSendLayout).getVisibility());
        assertTrue(!chooseMenu(hostChat, R.string.block) && !chooseMenu(hostChat, R.string.unblock));

        // Logs back in as the diner to use the diner's chat, which is still open.
        StubServer.loginAs(diner, "user");
        assertTrue(chooseMenu(chat, R.string.unblock));
        idleUntil(() -> input.getVisibility() == View.VISIBLE);
        // A block_id of "0" means nobody has blocked the chat.
        assertEquals("0", post("getconversation", diner.getString("access_token"), "user_id", diner.getString("user_id"), "id",
                booking.getString("chat_id")).getString("block_id"));
    }

    @Test
    public void closedOrDeletedChatHidesInputAndRefusedSendShowsWhy() throws Exception {
        JSONObject host = requestedHost("Closed Bistro " + System.nanoTime()), diner = StubServer.diner(), booking = bookingRequest(host, diner);
        StubServer.loginAs(diner, "user");
        ConversationActivity chat = openChat(booking, "MessageFragment");
        // The host declines the booking with no token after the diner's chat is already open.
        post("bookingstatus", null, "user_id", host.getString("user_id"), "booking_id", booking.getString("booking_id"), "type", "hotel",
                "status", "declined", "language", "en");
        ((EditText) chat.findViewById(R.id.messageInput)).setText("Still on?");
        chat.findViewById(R.id.send).performClick();
        // Sending into the closed chat is refused, and the dialog explains why.
        idleUntil(() -> StubServer.dialogText().contains("This conversation is closed"));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button finishes the chat.
        idleUntil(chat::isFinishing);

        ConversationActivity closed = openChat(booking, "MessageFragment");
        assertEquals(View.VISIBLE, closed.findViewById(R.id.expiredlayout).getVisibility());
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.messageSendLayout).getVisibility());
        assertEquals("Declined", ((TextView) closed.findViewById(R.id.listName)).getText().toString());

        // A second host takes a booking and then deletes its account, so the diner's chat with it
        // is reopened in the deleted state.
        JSONObject gone = requestedHost("Gone Bistro " + System.nanoTime()), other = bookingRequest(gone, diner);
        post("deleteaccount", gone.getString("access_token"), "user_id", gone.getString("user_id"), "type", "hotel");
        ConversationActivity deleted = openChat(other, "MessageFragment");
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.chatblocklay).getVisibility());
        assertEquals(chat.getString(R.string.account_has_been_deleted), ((TextView) deleted.findViewById(R.id.txtdelete)).getText().toString());
        assertEquals(View.INVISIBLE, deleted.findViewById(R.id.messageSendLayout).getVisibility());
        // The chat with a deleted account offers no block item.
        assertTrue(!chooseMenu(deleted, R.string.block));
    }
}
