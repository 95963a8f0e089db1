/*
 * Robolectric tests that drive the host side of the app against StubServer. Each test creates its
 * own host account, prepares server state by posting directly (payout connection, calendar mode,
 * diner bookings, menus), then launches activities and checks views, started intents, toasts and
 * dialogs. Many tests finish by asking the server whether the change really landed. Static helpers
 * cover the launch path from SplashActivity to HotelMainActivity, reading text out of view trees,
 * and tapping dialog buttons. Because replies arrive asynchronously, most checks wait with
 * idleUntil instead of asserting right after a tap.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritario.app.utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/* Host jobs: home and dashboard, payouts, bookings, menus and dishes, transactions and reviews. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    /**
     * Runs once for the whole class, so every test shares one server and every account created on
     * it. That is why each test makes its own host under a distinct name instead of reusing one.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        // GetSet, CalendarSetting and AnyTableApplication hold static state that survives between
        // tests in the same JVM. Resetting it here stops one test's payout flag, calendar edit
        // mode or open dialog from steering the next test's flow.
        GetSet.reset();
        GetSet.setIspayout("");
        GetSet.setIsCalendar("");
        CalendarSetting.isCalendarEdit = false;
        AnyTableApplication.dialog = null;
    }

    /* The host home as the app opens it for a saved host login (SplashActivity -> HotelMainActivity). */
    static HotelMainActivity startHost(JSONObject host) {
        // Same as startHostRun but keeps only the activity, for tests that never need to drive its
        // lifecycle.
        return startHostRun(host).get();
    }

    /**
     * Returns the controller rather than the activity, so tests can call pause().resume() on the
     * home to make it load again.
     */
    static ActivityController<HotelMainActivity> startHostRun(JSONObject host) {
        // Logs in on the server and in preferences before the splash is built, because the splash
        // chooses the host home from the saved login.
        StubServer.loginAs(host, "hotel");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves Robolectric's clock forward by two seconds of virtual time, so the
        // splash's hand-off has to be due within that window. Otherwise getNextStartedActivity
        // returns no intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the splash's own intent keeps any extras it passed along to the home.
        return Robolectric.buildActivity(HotelMainActivity.class, next).setup();
    }

    /* Connects the host's payouts as the onboarding page does: its one-time code goes to createhotelaccount. */
    static void payout(JSONObject host) throws Exception {
        // The onboarding URL is fetched without following its redirect, and whatever follows the
        // first "code=" in the Location is the one-time code. For example, "...?code=abc" yields
        // "abc". A Location without "code=" makes index 1 throw, which fails the test.
        String code = redirectOf(admindata(host).getString("express_url")).split("code=")[1];
        JSONObject r = StubServer.post("createhotelaccount", host.getString("access_token"), "user_id", host.getString("user_id"),
                "code", code, "language", "en");
        // The assertion message is the whole reply, so a failure shows the server's own reason.
        assertEquals(r.toString(), "true", r.getString("status"));
    }

    static JSONObject admindata(JSONObject account) throws Exception {
        // Returns only the "result" object. Tests read express_url, ispayout and
        // notification_count from it as the server's view of the account.
        return StubServer.post("admindata", account.getString("access_token"), "user_id", account.getString("user_id"))
                .getJSONObject("result");
    }

    /* Where the page at url redirects to (its Location), as the WebView would be told. */
    static String redirectOf(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Without this, HttpURLConnection would follow the redirect itself, and neither the 302
        // nor its Location header would be visible.
        c.setInstanceFollowRedirects(false);
        // Asserting the 302 makes a page that no longer redirects fail here, not later on a null
        // Location.
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /* A diner whose profile is complete (the server books only for those). */
    static JSONObject diner() throws Exception {
        JSONObject d = StubServer.diner();
        // The phone number ends in nanoTime modulo 10,000,000, so diners made one after another on
        // the shared server get different numbers. For example, a nanoTime of 1234567890 gives
        // "+14444567890". The names set here are what the host's booking rows later show as "Dana
        // Diner".
        JSONObject r = StubServer.post("editprofile", d.getString("access_token"), "user_id", d.getString("user_id"),
                "full_name", "Dana", "last_name", "Diner", "phone_number", "+1444" + (System.nanoTime() % 10000000),
                "location", "Main Street", "language", "en");
        assertEquals(r.toString(), "true", r.getString("status"));
        return d;
    }

    /* Epoch seconds of 00:00 GMT, days from today. */
    static long day(int days) {
        // Integer division drops the time of day, giving whole days since the epoch; the offset is
        // added and the result turned back into seconds. For example, 1,000,000,000,000 ms is day
        // 11574; adding 2 gives 11576, times 86400 is 1,000,166,400. A negative offset gives a
        // past date.
        return (System.currentTimeMillis() / 86400000L + days) * 86400L;
    }

    /* The diner books an indoor table for two at 12:00, days from today; the reply's booking. */
    static JSONObject book(JSONObject diner, JSONObject host, int days, String paytoken) throws Exception {
        // The seat fields (seat_id 2, two seats at 20) match the ones paidBooking prices with
        // tableprice, so the amount paid matches the booking. The timezone is GMT to agree with
        // day(). paidBooking passes its payment intent as paytoken; the other callers pass an
        // empty string.
        JSONObject r = StubServer.post("booktable", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", host.getString("user_id"), "date", String.valueOf(day(days)), "time", "12:00", "timezone", "GMT+00:00",
                "slot_booking_type", "1", "seat_id", "2", "seat_count", "2", "seat_price", "20", "special_request", "",
                "paytoken", paytoken, "language", "en");
        assertEquals(r.toString(), "true", r.getString("status"));
        return r.getJSONObject("result");
    }

    static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if it is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the activity's whole decor view, so the id may sit anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /* Taps a tab of the host's bottom navigation. */
    static void tab(HotelMainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling after the click lets the fragment swap and any posted work run before the test
        // looks at the new tab's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Every text shown under a view, one per line. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // The result lists each visible TextView's text in depth-first order, each one followed by
        // a newline. So "Pasta\n$12\n" means exactly two visible texts, in that order.
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children, so hidden
        // text never appears. Only views from the starting view downward are checked; its own
        // ancestors are not.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText extends TextView, so typed field contents are listed too.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Checks that the started intent targets the expected screen before building it. If
        // nothing was started, the intent is null and getComponent throws, failing the test.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /* The view of a tab's fragment, or an empty one while it is not made yet. */
    static View page(TransactionHistory history, Class<?> type) {
        // Returns the first fragment of the requested type that already has a view.
        for (androidx.fragment.app.Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        // A fresh empty View makes texts() return "", so idleUntil keeps polling until the page
        // exists instead of failing on null.
        return new View(history);
    }

    /* An instant booking the diner pays for (the payment sheet's intent from balancesheet), days from today. */
    static JSONObject paidBooking(JSONObject diner, JSONObject host, int days) throws Exception {
        // The grand_total that the server computes for the same seats is the amount charged, and
        // balancesheet's paymentIntent becomes the booking's paytoken.
        JSONObject price = StubServer.post("tableprice", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", host.getString("user_id"), "seat_id", "2", "seat_count", "2", "seat_price", "20").getJSONObject("result");
        String pay = StubServer.post("balancesheet", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "amount", price.getString("grand_total"), "currency", "usd").getString("paymentIntent");
        return book(diner, host, days, pay);
    }

    /* Taps the positive button of the latest confirmation dialog. */
    static void confirm() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be either an appcompat AlertDialog or a framework one. These two
        // classes are unrelated apart from Dialog, so each needs its own cast. Any other dialog
        // type throws a ClassCastException.
        android.widget.Button yes = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        // Idling lets the button's listener finish its work (finishing, a request, a navigation)
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* The stand-in admin's block switch for an account (stubs/server POST /admin/block). */
    static void block(JSONObject account) throws Exception {
        // Sends the form body "user_id=..." to the server's admin "block" action, so the account
        // is already blocked before the app starts.
        StubServer.admin("block", "user_id=" + account.getString("user_id"));
    }

    @Test
    public void hostHomeDashboardTilesOpenTheirScreensAndBackReturnsToDashboard() throws Exception {
        JSONObject host = StubServer.host("Tile Bistro");
        // The payout is connected and one request booking exists, so the dashboard shows its tiles
        // instead of the activation prompt, and the bookings tile reads exactly 1.
        payout(host);
        StubServer.calendar(host, "request");
        book(diner(), host, 2, "");
        HotelMainActivity main = startHost(host);
        idleUntil(() -> main.findViewById(R.id.itemlay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.activatelay).getVisibility());
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // The grid fills only after the dashboard's reply, so the test waits for all six tiles
        // before indexing them.
        idleUntil(() -> grid.getChildCount() == 6);
        JSONObject counts = admindata(host);
        assertEquals("1 new messages", text(grid.getChildAt(0), R.id.content));
        assertEquals("0 Reviews", text(grid.getChildAt(1), R.id.content));
        assertEquals("1 bookings", text(grid.getChildAt(2), R.id.content));
        // The notification count is not fixed by the test, so it is compared with the number the
        // server itself reports.
        assertEquals(counts.getString("notification_count") + " notifications", text(grid.getChildAt(3), R.id.content));

        grid.getChildAt(0).findViewById(R.id.mainLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The messages tile swaps the home's content fragment in place; it does not start another
        // activity.
        assertTrue(main.mContent instanceof HotelMessage);
        main.onBackPressed();
        // Back from a tab returns to the dashboard, both in mContent and in the content_frame
        // container, instead of leaving the app.
        assertTrue(main.mContent instanceof DashBoard);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoard);

        // The grid is looked up and waited for again, because the dashboard was replaced and then
        // shown again since the first lookup.
        RecyclerView grid2 = main.findViewById(R.id.recyclerView);
        idleUntil(() -> grid2.getChildCount() == 6);
        grid2.getChildAt(2).findViewById(R.id.mainLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mContent instanceof BookingFragment);
        tab(main, R.id.dashTabItem);
        RecyclerView grid3 = main.findViewById(R.id.recyclerView);
        idleUntil(() -> grid3.getChildCount() == 6);
        grid3.getChildAt(1).findViewById(R.id.mainLay).performClick();
        // Unlike messages and bookings, the reviews and notifications tiles start separate
        // activities.
        assertEquals(ReviewListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        grid3.getChildAt(3).findViewById(R.id.mainLay).performClick();
        Intent notify = shadowOf(main).getNextStartedActivity();
        assertEquals(AdminNotification.class.getName(), notify.getComponent().getClassName());
        assertEquals("notify", notify.getStringExtra("type"));
        main.findViewById(R.id.contactadmin).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("unapprovehospital", contact.getStringExtra("wayType"));

        main.onBackPressed();
        // Back on the dashboard itself asks before exiting; only confirming finishes the home.
        assertTrue(dialogText().contains("Are you sure you want to exit?"));
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheDashboardOrTheCalendarTabBeforeItsReplyKeepsTheAppRunning() throws Exception {
        JSONObject host = StubServer.host("Early Leave");
        payout(host);
        // the calendar is not set up, so both replies ask for it
        ActivityController<HotelMainActivity> run = startHostRun(host);
        HotelMainActivity main = run.get();
        // The payout is connected but the calendar is not set up, so the activation strip is what
        // appears.
        idleUntil(() -> main.findViewById(R.id.activatelay).getVisibility() == View.VISIBLE);
        tab(main, R.id.calendarTabItem);
        // Leaving the calendar tab at once means its request is still out when the fragment goes
        // away. awaitReplies makes the server answer it, and the check is that the home keeps
        // running with the dashboard shown.
        main.onBackPressed();
        StubServer.awaitReplies();
        assertTrue(main.mContent instanceof DashBoard);
        // a second home on top (as calendar setup opens one) closed before the looper runs again: its dashboard's reply comes after it is gone
        Robolectric.buildActivity(HotelMainActivity.class).create().start().resume().pause().stop().destroy();
        StubServer.awaitReplies();
        // Resuming the first home makes it load again after the short-lived second one is gone,
        // and the tab-and-back sequence is repeated on it.
        run.pause().resume();
        tab(main, R.id.calendarTabItem);
        main.onBackPressed();
        assertTrue(main.mContent instanceof DashBoard);
    }

    @Test
    public void failedDashboardAndCalendarRepliesStopTheSpinnersAndAPullLoadsAgain() throws Exception {
        JSONObject host = StubServer.host("Outage Grill");
        payout(host);
        StubServer.calendar(host, "request");
        ActivityController<HotelMainActivity> run = startHostRun(host);
        HotelMainActivity main = run.get();
        idleUntil(() -> main.findViewById(R.id.itemlay).getVisibility() == View.VISIBLE);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeLayout);
        // While this outage is set the server fails admindata. The finally block clears it even if
        // an assertion fails, because the server is shared with every later test.
        StubServer.outage("admindata");
        try {
            // Resuming triggers a load that fails, and the loading view still has to be hidden
            // afterwards.
            run.pause().resume();
            idleUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
            // A pull is simulated by setting the refreshing state and calling onRefresh. A failed
            // reply has to clear the refreshing state and leave the item layout hidden.
            swipe.setRefreshing(true);
            ((DashBoard) main.mContent).onRefresh();
            idleUntil(() -> !swipe.isRefreshing());
            assertEquals(View.GONE, main.findViewById(R.id.itemlay).getVisibility());
        } finally {
            StubServer.outage("");
        }
        swipe.setRefreshing(true);
        ((DashBoard) main.mContent).onRefresh();
        // With the outage lifted, the same pull loads again and shows the items.
        idleUntil(() -> main.findViewById(R.id.itemlay).getVisibility() == View.VISIBLE && !swipe.isRefreshing());

        StubServer.outage("admindata");
        try {
            // The calendar tab's load runs during the admindata outage too, and its spinner must
            // clear as well.
            tab(main, R.id.calendarTabItem);
            idleUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
        } finally {
            StubServer.outage("");
        }
    }

    @Test
    public void payoutOnboardingInTheWebViewConnectsPayouts() throws Exception {
        JSONObject host = StubServer.host("Payout Place");
        HotelMainActivity main = startHost(host);
        // No payout is connected, so the activation strip with its prompt shows instead of the
        // items.
        idleUntil(() -> main.findViewById(R.id.activatelay).getVisibility() == View.VISIBLE);
        assertEquals("Set up your payout details to receive payments", text(main.findViewById(R.id.activatelay), R.id.alertTxt));
        main.findViewById(R.id.activate).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StripeWebViewActivity.class.getName(), open.getComponent().getClassName());
        String express = open.getStringExtra("stripeURL");
        // The web screen is handed exactly the onboarding URL the server reports for this host.
        assertEquals(admindata(host).getString("express_url"), express);

        StripeWebViewActivity web = Robolectric.buildActivity(StripeWebViewActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(express, shadowOf(view).getLastLoadedUrl());
        // What the WebView does with the page: it is told of the redirect, then loads and finishes the target.
        WebViewClient client = shadowOf(view).getWebViewClient();
        String back = redirectOf(express);
        // Returning true means the client handles the redirect itself, and the shadow shows that
        // it loaded the target in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, back));
        assertEquals(back, shadowOf(view).getLastLoadedUrl());
        client.onPageStarted(view, back, null);
        // When the return page finishes loading, the code goes to the server. The screen then
        // closes with a toast, and the server marks the account as paid out.
        client.onPageFinished(view, back);
        idleUntil(web::isFinishing);
        assertEquals("Your payout account is connected", ShadowToast.getTextOfLatestToast());
        assertEquals("true", admindata(host).getString("ispayout"));
    }

    @Test
    public void hostAcceptsAPendingRequestAndTheDinerSeesItAccepted() throws Exception {
        JSONObject host = StubServer.host("Accept Arms");
        payout(host);
        StubServer.calendar(host, "request");
        JSONObject diner = diner();
        // A calendar in "request" mode leaves the booking pending until the host acts, so accept
        // and decline controls show.
        String bookingId = book(diner, host, 2, "").getString("booking_id");
        HotelMainActivity main = startHost(host);
        tab(main, R.id.listingTabItem);
        RecyclerView list = main.findViewById(R.id.recyclerViewBooking);
        idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Dana Diner", text(row, R.id.bookingNameTxt));
        assertEquals("Pending", text(row, R.id.bookStatusTxt));
        assertEquals(View.VISIBLE, row.findViewById(R.id.acceptTxt).getVisibility());
        assertEquals("Decline", text(row, R.id.declineTxt));
        row.findViewById(R.id.acceptTxt).performClick();
        // The row changes only after the server confirms, which is signalled by the toast.
        idleUntil(() -> "Booking accepted".equals(ShadowToast.getTextOfLatestToast()));
        View accepted = list.getChildAt(0);
        assertEquals("Accepted", text(accepted, R.id.bookStatusTxt));
        assertEquals(View.GONE, accepted.findViewById(R.id.acceptTxt).getVisibility());
        // The diner's own bookingdetail confirms the status change on the server, not just in the
        // list.
        assertEquals("accepted", StubServer.post("bookingdetail", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "booking_id", bookingId).getJSONObject("result").getString("status"));
    }

    @Test
    public void hostAddsAMenuAndADishEditsThemAndDinersSeeTheMenu() throws Exception {
        JSONObject host = StubServer.host("Menu Hall");
        HotelMainActivity main = startHost(host);
        tab(main, R.id.profileTabItem);
        main.findViewById(R.id.addMenu).performClick();
        ActivityController<HotelAddEditMenu> menusRun = open(HotelAddEditMenu.class, shadowOf(main).getNextStartedActivity());
        HotelAddEditMenu menus = menusRun.get();
        // A new host has no menus, so the empty-state layout shows.
        idleUntil(() -> menus.findViewById(R.id.nullLay).getVisibility() == View.VISIBLE);
        menus.findViewById(R.id.addMenuBtn).performClick();
        HotelMenuCategory addMenu = open(HotelMenuCategory.class, shadowOf(menus).getNextStartedActivity()).get();
        ((EditText) addMenu.findViewById(R.id.menuNameEdit)).setText("Mains");
        addMenu.findViewById(R.id.saveBtn).performClick();
        idleUntil(addMenu::isFinishing);

        // The menu list reloads only on resume, so the list screen is paused and resumed after the
        // add screen closes.
        menusRun.pause().resume();
        RecyclerView menuList = menus.findViewById(R.id.menuCategoryList);
        idleUntil(() -> menuList.getChildCount() == 1);
        assertEquals("Mains", text(menuList.getChildAt(0), R.id.menuNameTxt));
        menuList.getChildAt(0).findViewById(R.id.itemLay).performClick();
        ActivityController<HotelEditMenu> editRun = open(HotelEditMenu.class, shadowOf(menus).getNextStartedActivity());
        HotelEditMenu edit = editRun.get();
        assertEquals("Mains", text(edit, R.id.menuCategoryEdit));
        edit.findViewById(R.id.addDishTxt).performClick();
        // HotelMenuCategory serves both for adding a menu and for adding a dish. Opened from a
        // menu, it shows that menu's name.
        HotelMenuCategory addDish = open(HotelMenuCategory.class, shadowOf(edit).getNextStartedActivity()).get();
        assertEquals("Mains", text(addDish, R.id.menuCategoryTxt));
        ((EditText) addDish.findViewById(R.id.dishNameEdit)).setText("Pasta");
        ((EditText) addDish.findViewById(R.id.dishPriceEdit)).setText("12");
        addDish.findViewById(R.id.saveBtn).performClick();
        idleUntil(addDish::isFinishing);

        // As with menus, the dish list refreshes only after a resume.
        editRun.pause().resume();
        RecyclerView dishes = edit.findViewById(R.id.dishesList);
        idleUntil(() -> dishes.getChildCount() == 1);
        // The dish row shows exactly two texts: the name and the price with a dollar sign.
        assertEquals("Pasta\n$12\n", texts(dishes.getChildAt(0)));
        dishes.getChildAt(0).findViewById(R.id.itemLay).performClick();
        HotelEditDish dish = open(HotelEditDish.class, shadowOf(edit).getNextStartedActivity()).get();
        ((EditText) dish.findViewById(R.id.dishPriceEdit)).setText("14");
        dish.findViewById(R.id.saveBtn).performClick();
        idleUntil(dish::isFinishing);
        ((EditText) edit.findViewById(R.id.menuCategoryEdit)).setText("Dinner");
        edit.findViewById(R.id.saveBtn).performClick();
        idleUntil(edit::isFinishing);

        // A fresh diner login checks that the renamed menu and the new price reach the diner's
        // side, not only the host's screens.
        StubServer.loginAs(StubServer.diner(), "user");
        Intent forDiner = new Intent(main, MenuActivity.class).putExtra("hotel_id", host.getString("user_id")).putExtra("hotel_name", "Menu Hall");
        MenuActivity seen = Robolectric.buildActivity(MenuActivity.class, forDiner).setup().get();
        idleUntil(() -> texts(seen.findViewById(R.id.menuList)).contains("Pasta"));
        // Matching "Dinner\n" requires a shown text that ends in Dinner, which confirms the rename
        // took effect.
        assertTrue(texts(seen.findViewById(R.id.menuList)), texts(seen.findViewById(R.id.menuList)).contains("Dinner\n"));
        assertTrue(texts(seen.findViewById(R.id.menuList)).contains("$14"));
    }

    @Test
    public void hostSeesTransactionsByTabAndTheReviewsReceived() throws Exception {
        JSONObject host = StubServer.host("Ledger Lounge");
        payout(host);
        // An "instant" calendar books directly with payment, so both bookings carry payment
        // intents.
        StubServer.calendar(host, "instant");
        JSONObject diner = diner();
        JSONObject kept = paidBooking(diner, host, 2), cancelled = paidBooking(diner, host, 3);
        // The second booking is cancelled on the server before the host looks, so it has to move
        // out of the future tab.
        StubServer.post("bookingstatus", null, "user_id", diner.getString("user_id"), "booking_id", cancelled.getString("booking_id"),
                "status", "cancelled");
        // Payment tokens are unique per booking, which makes them reliable markers when searching
        // page text.
        String keptPay = kept.getString("paytoken"), cancelledPay = cancelled.getString("paytoken");
        JSONObject review = StubServer.post("writereview", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", host.getString("user_id"), "reservation_id", kept.getString("booking_id"), "rating", "4", "review", "Lovely pasta");
        assertEquals(review.toString(), "true", review.getString("status"));

        HotelMainActivity main = startHost(host);
        tab(main, R.id.profileTabItem);
        main.findViewById(R.id.paymentlay).performClick();
        TransactionHistory history = open(TransactionHistory.class, shadowOf(main).getNextStartedActivity()).get();
        androidx.viewpager.widget.ViewPager pager = history.findViewById(R.id.viewPager);
        // Neither booking is in the past, so the first tab shows its empty message.
        idleUntil(() -> texts(page(history, TransactionCompleted.class)).contains("No transactions yet"));
        pager.setCurrentItem(1);
        idleUntil(() -> texts(page(history, TransactionFuture.class)).contains(keptPay));
        assertTrue(texts(page(history, TransactionFuture.class)).contains("Guest\nDana Diner\n"));
        // The cancelled booking must not appear among future transactions.
        assertTrue(!texts(page(history, TransactionFuture.class)).contains(cancelledPay));
        pager.setCurrentItem(2);
        idleUntil(() -> texts(page(history, TransactionOthers.class)).contains(cancelledPay));
        // The third tab lists the cancelled booking, labelled Cancelled.
        assertTrue(texts(page(history, TransactionOthers.class)), texts(page(history, TransactionOthers.class)).contains("Cancelled"));

        main.findViewById(R.id.reviewLay).performClick();
        ReviewListActivity reviews = open(ReviewListActivity.class, shadowOf(main).getNextStartedActivity()).get();
        // The review written against the kept booking appears with the diner's name.
        idleUntil(() -> texts(reviews.findViewById(R.id.recyclerViewReview)).contains("Lovely pasta"));
        assertTrue(texts(reviews.findViewById(R.id.recyclerViewReview)).contains("Dana Diner"));
    }

    @Test
    public void blockedHostOnTheDashboardIsSignedOut() throws Exception {
        JSONObject host = StubServer.host("Blocked Bar");
        // The account is blocked before the app starts, so the dashboard's first reply is refused.
        block(host);
        HotelMainActivity main = startHost(host);
        idleUntil(() -> dialogText().contains("Your account has been blocked by the admin."));
        // Being blocked clears the saved login flag, so the next launch does not open the host
        // home.
        assertFalse(GetSet.getPref(main).getBoolean("isLogged", false));
        assertEquals(View.GONE, main.findViewById(R.id.itemlay).getVisibility());
    }

    @Test
    public void rejectedPayoutCodeReloadsTheOnboardingPage() throws Exception {
        JSONObject host = StubServer.host("Forged Fork");
        // Only the saved login is needed here; the home is never launched and the web screen is
        // opened directly.
        StubServer.loginAs(host, "hotel");
        String express = admindata(host).getString("express_url");
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StripeWebViewActivity.class)
                .putExtra("stripeURL", express);
        StripeWebViewActivity web = Robolectric.buildActivity(StripeWebViewActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The return URL is built on the same host and path as the real one, but with a code the
        // server never issued. If "/stripe/" were absent, indexOf would give -1 and substring
        // would throw.
        String forged = express.substring(0, express.indexOf("/stripe/")) + "/stripe/return?code=ac_forged";
        client.shouldOverrideUrlLoading(view, forged);
        client.onPageFinished(view, forged);
        // On a rejected code the screen loads the onboarding URL again and stays open, and the
        // server still reports no payout.
        idleUntil(() -> express.equals(shadowOf(view).getLastLoadedUrl()));
        assertFalse(web.isFinishing());
        assertEquals("false", admindata(host).getString("ispayout"));
    }

    @Test
    public void hostDeclinesARequestAndAStaleRowShowsTheServerRefusal() throws Exception {
        JSONObject host = StubServer.host("Decline Deli");
        payout(host);
        StubServer.calendar(host, "request");
        JSONObject diner = diner();
        // Two pending bookings on different days give two rows: one to decline and one to make
        // stale.
        String first = book(diner, host, 2, "").getString("booking_id"), second = book(diner, host, 3, "").getString("booking_id");
        HotelMainActivity main = startHost(host);
        tab(main, R.id.listingTabItem);
        RecyclerView list = main.findViewById(R.id.recyclerViewBooking);
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.declineTxt).performClick();
        idleUntil(() -> "Booking declined".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Declined", text(list.getChildAt(0), R.id.bookStatusTxt));
        // Once declined, the row drops its decline control and the server records "declined".
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.declineTxt).getVisibility());
        assertEquals("declined", StubServer.post("bookingdetail", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "booking_id", first).getJSONObject("result").getString("status"));

        // The second booking is cancelled on the server while the host's list still shows it as
        // pending.
        StubServer.post("bookingstatus", null, "user_id", diner.getString("user_id"), "booking_id", second, "status", "cancelled");
        list.getChildAt(1).findViewById(R.id.acceptTxt).performClick();
        // Accepting the stale row brings up the server's refusal in a dialog, and the row keeps
        // its old status.
        idleUntil(() -> dialogText().contains("This booking can no longer be changed"));
        assertEquals("Pending", text(list.getChildAt(1), R.id.bookStatusTxt));
    }

    @Test
    public void menuAndDishNamesAreRequiredAndDishAndMenuCanBeDeleted() throws Exception {
        JSONObject host = StubServer.host("Delete Diner");
        String uid = host.getString("user_id");
        // The menu and dish are created directly on the server, so this test starts from an
        // existing menu with one dish.
        String menuId = StubServer.post("addmenu", null, "user_id", uid, "menu_name", "Starters").getJSONObject("result").getString("menu_id");
        StubServer.post("adddish", null, "user_id", uid, "menu_id", menuId, "dish_name", "Soup", "dish_price", "6", "dish_image", "");
        StubServer.loginAs(host, "hotel");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();

        HotelMenuCategory add = Robolectric.buildActivity(HotelMenuCategory.class, new Intent(app, HotelMenuCategory.class)
                .putExtra("from", "addmenu")).setup().get();
        ((EditText) add.findViewById(R.id.menuNameEdit)).setText("   ");
        // A name of only spaces counts as empty. It gets the same toast, and the screen stays
        // open.
        add.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please add a menu category name", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        HotelAddEditMenu menus = Robolectric.buildActivity(HotelAddEditMenu.class, new Intent(app, HotelAddEditMenu.class)).setup().get();
        RecyclerView menuList = menus.findViewById(R.id.menuCategoryList);
        idleUntil(() -> menuList.getChildCount() == 1);
        menuList.getChildAt(0).findViewById(R.id.itemLay).performClick();
        ActivityController<HotelEditMenu> editRun = open(HotelEditMenu.class, shadowOf(menus).getNextStartedActivity());
        HotelEditMenu edit = editRun.get();
        ((EditText) edit.findViewById(R.id.menuCategoryEdit)).setText("");
        // Clearing the name of an existing menu is refused the same way.
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please add a menu category name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        RecyclerView dishes = edit.findViewById(R.id.dishesList);
        idleUntil(() -> dishes.getChildCount() == 1);
        dishes.getChildAt(0).findViewById(R.id.itemLay).performClick();
        HotelEditDish dish = open(HotelEditDish.class, shadowOf(edit).getNextStartedActivity()).get();
        dish.findViewById(R.id.deleteBtn).performClick();
        // Deletion needs the confirmation dialog; only confirming closes the dish screen.
        confirm();
        idleUntil(dish::isFinishing);
        editRun.pause().resume();
        // After a resume, the reloaded dish list is empty.
        idleUntil(() -> dishes.getChildCount() == 0);

        edit.findViewById(R.id.deleteBtn).performClick();
        confirm();
        // Deleting the menu navigates to the menu list, and the server's getmenulist then returns
        // no menus.
        idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(HotelAddEditMenu.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, StubServer.post("getmenulist", null, "user_id", uid).getJSONArray("menu").length());
    }
}
