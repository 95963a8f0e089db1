/*
 * Robolectric tests that drive the diner's booking screens against a StubServer started once for
 * the class, then check both the screens and the server's records. Each test first sets up server
 * data (hosts, calendars, bookings, days off) through StubServer posts and the helpers below. It
 * then starts the app through SplashActivity and walks the activities in order:
 * HotelDetailActivity, BookingActivity, then StripeActivity or PaymentSuccess, then
 * UserMainActivity's Trips tab, BookingDetails and the review screens. Static state (GetSet's
 * profile flag, StripeActivity.completePayment, PaymentSheet.testResult) is shared across tests,
 * so it is reset around each one, and one test switches the default TimeZone and puts it back.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.utils.GetSet;
import com.roomorama.caldroid.CaldroidFragment;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/* Booking on request, takeaway, instant booking with payment, trips, booking details, reviews. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; every helper and assertion below posts to this one
        // server.
        StubServer.start();
    }

    @Before
    public void reset() {
        // Cleared so start() can tell when the home screen's admindata call has set the flag
        // again: it waits until the value is no longer "".
        GetSet.setIsProfileUpdate("");
        StripeActivity.completePayment = false;
        // With no result set, a PaymentSheet attempt ends in the failure toast that
        // instantBookingIsPaidBeforeItIsBooked checks first.
        PaymentSheet.testResult = null;
    }

    @After
    public void restore() {
        // Cleared again after each test so a Completed result set by one test does not carry into
        // later tests.
        PaymentSheet.testResult = null;
    }

    @Test
    public void dinerBooksOnRequestAndOrdersTakeaway() throws Exception {
        JSONObject host = StubServer.host("Trattoria Uno");
        StubServer.calendar(host, "request");
        JSONObject diner = diner(true);
        start();

        BookingActivity booking = openBooking(host, R.id.book);
        tapDay(booking, 1);
        tapSlot(booking, R.id.lunchList, "12:00");
        // The seat options only appear once the chosen slot's seat data has loaded.
        idleUntil(() -> booking.findViewById(R.id.indoorMainLay).getVisibility() == View.VISIBLE);
        // Two taps give the seat_count of 2 that the server record must hold further down.
        booking.findViewById(R.id.indoorSeatPlusImg).performClick();
        booking.findViewById(R.id.indoorSeatPlusImg).performClick();
        ((EditText) booking.findViewById(R.id.specialReqEdit)).setText("Window table");
        // A request booking goes straight to PaymentSuccess without passing through
        // StripeActivity.
        Intent success = pay(booking);
        assertEquals("request", success.getStringExtra("type"));
        // Dine-in from the book button is slot type 1; takeaway from the takeaway button is 2, as
        // asserted below.
        assertEquals("1", success.getStringExtra("slot_type"));

        PaymentSuccess done = Robolectric.buildActivity(PaymentSuccess.class, success).setup().get();
        assertEquals(done.getString(R.string.bookingrequest), ((TextView) done.findViewById(R.id.msg)).getText().toString());
        // Three seconds of looper time let PaymentSuccess run its delayed hop to the diner home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(done).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), main.getComponent().getClassName());
        UserMainActivity trips = Robolectric.buildActivity(UserMainActivity.class, main).setup().get();
        RecyclerView rows = tripRows(trips, "current");
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Trattoria Uno", text(rows.getChildAt(0), R.id.bookingNameTxt));
        assertEquals(trips.getString(R.string.pending), text(rows.getChildAt(0), R.id.bookStatusTxt));

        BookingActivity takeaway = openBooking(host, R.id.takeaway);
        tapDay(takeaway, 1);
        tapSlot(takeaway, R.id.dinnerList, "19:00");
        assertEquals("2", pay(takeaway).getStringExtra("slot_type"));

        JSONArray held = bookings(diner, "current");
        assertEquals(2, held.length());
        JSONObject dine = held.getJSONObject(0), away = held.getJSONObject(1);
        // Joining the fields into one string lets a single assertion show every mismatched field
        // at once.
        assertEquals("12:00 1 2 indoor Window table pending request", dine.getString("time") + " " + dine.getString("slot_booking_type") + " "
                + dine.getString("seat_count") + " " + dine.getString("seat_name") + " " + dine.getString("special_request") + " "
                + dine.getString("status") + " " + dine.getString("booking_type"));
        assertEquals("19:00 2 pending", away.getString("time") + " " + away.getString("slot_booking_type") + " " + away.getString("status"));
        // appdate is the local moment the slot starts (tomorrow 12:00 here), not when it ends
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        long appdate = state().getJSONObject("bookings").getJSONObject(dine.getString("booking_id")).getLong("appdate");
        // appdate is compared in whole minutes: noon still carries the current seconds and
        // milliseconds, and dividing its millis by 60000 drops them. appdate / 60 does the same to
        // the stored epoch seconds.
        assertEquals(noon.getTimeInMillis() / 60000, appdate / 60);
    }

    @Test
    public void instantBookingIsPaidBeforeItIsBooked() throws Exception {
        JSONObject host = StubServer.host("Bistro Deux");
        // An instant calendar makes the pay button lead to StripeActivity rather than straight to
        // a booking.
        StubServer.calendar(host, "instant");
        JSONObject diner = diner(true);
        start();
        BookingActivity booking = openBooking(host, R.id.book);
        tapDay(booking, 1);
        tapSlot(booking, R.id.dinnerList, "19:00");
        idleUntil(() -> booking.findViewById(R.id.rooftopMainLay).getVisibility() == View.VISIBLE);
        booking.findViewById(R.id.rooftopSeatPlusImg).performClick();
        booking.findViewById(R.id.pay).performClick();
        Intent toStripe = shadowOf(booking).getNextStartedActivity();
        assertEquals(StripeActivity.class.getName(), toStripe.getComponent().getClassName());

        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, toStripe).setup().get();
        TextView payOk = stripe.findViewById(R.id.payOk);
        // The label ends with the total (22.60 for one rooftop seat here) only after the amount
        // has loaded.
        idleUntil(() -> payOk.getText().toString().endsWith("22.60"));
        payOk.performClick();
        // No test result is set yet, so this first attempt fails.
        idleUntil(() -> "Payment Failed. See logcat for details.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a failure the progress dialog closes, the button can be pressed again, and no
        // booking has been made yet.
        assertFalse(stripe.dialog.isShowing());
        assertTrue(payOk.isEnabled());
        assertEquals(0, bookings(diner, "current").length());

        // A Completed result makes the second attempt succeed, and only then is the booking
        // created.
        PaymentSheet.testResult = new PaymentSheetResult.Completed();
        payOk.performClick();
        idleUntil(stripe::isFinishing);
        Intent success = shadowOf(stripe).getNextStartedActivity();
        assertEquals(PaymentSuccess.class.getName(), success.getComponent().getClassName());
        assertEquals("instant", success.getStringExtra("type"));
        PaymentSuccess done = Robolectric.buildActivity(PaymentSuccess.class, success).setup().get();
        assertEquals("Your booking is confirmed", ((TextView) done.findViewById(R.id.msg)).getText().toString());
        JSONObject booked = bookings(diner, "current").getJSONObject(0);
        assertEquals("accepted 1 rooftop 22.60", booked.getString("status") + " " + booked.getString("seat_count") + " "
                + booked.getString("seat_name") + " " + booked.getString("grand_total"));
        // The stored paytoken starts with "pi_", which is the prefix of a Stripe PaymentIntent id.
        assertTrue(booked.getString("paytoken").startsWith("pi_"));
    }

    @Test
    public void dinerCancelsPendingTrip() throws Exception {
        JSONObject host = StubServer.host("Casa Tres");
        StubServer.calendar(host, "request");
        JSONObject diner = diner(true);
        // Booked straight at the server, so the trip is already on the list when the Trips tab
        // opens.
        book(diner, host, day(1), "12:00", "+05:30");
        UserMainActivity home = start();
        home.findViewById(R.id.tripsTabItem).performClick();
        RecyclerView rows = tripRows(home, "current");
        idleUntil(() -> rows.getChildCount() == 1);
        TextView cancel = rows.getChildAt(0).findViewById(R.id.declineTxt);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(home.getString(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        idleUntil(() -> home.getString(R.string.book_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // The row updates in place to cancelled and drops its cancel button, with no reload
        // needed.
        assertEquals(home.getString(R.string.canceled), text(rows.getChildAt(0), R.id.bookStatusTxt));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.declineTxt).getVisibility());
        assertEquals("cancelled", bookings(diner, "current").getJSONObject(0).getString("status"));
    }

    @Test
    public void tripRowAndBookingIdOpenBookingDetails() throws Exception {
        // on the machine's zone and on a device behind GMT, the day shown is the day booked
        TimeZone machine = TimeZone.getDefault();
        try {
            // Runs the whole scenario once in the machine's zone and once in a zone behind GMT.
            // Each run creates its own host and diner, so the two runs do not see each other's
            // bookings.
            for (String device : new String[]{machine.getID(), "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(device));
                tripRowAndDetailsOfTomorrow();
            }
        } finally {
            // Restored in finally so that later tests never run in New York time, even if an
            // assertion fails.
            TimeZone.setDefault(machine);
        }
    }

    private void tripRowAndDetailsOfTomorrow() throws Exception {
        JSONObject host = StubServer.host("Osteria Quattro");
        StubServer.calendar(host, "request");
        // Day 2 is made a day off, which the end of this scenario checks is the greyed cell.
        StubServer.post("setdayoff", null, "user_id", host.getString("user_id"), "dayoff", "[" + day(2) + "]", "language", "en");
        JSONObject diner = diner(true);
        String id = book(diner, host, day(1), "12:00", "+05:30");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Formatted with the US locale so the month abbreviation matches the row text, e.g.
        // 05-Mar-2025.
        String booked = new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.US).format(tomorrow.getTime());
        UserMainActivity home = start();
        home.findViewById(R.id.tripsTabItem).performClick();
        RecyclerView rows = tripRows(home, "current");
        idleUntil(() -> rows.getChildCount() == 1);
        // The trip row joins date and time with a bare comma, while the details page uses ", "
        // (checked below).
        assertEquals(booked + ",12:00", text(rows.getChildAt(0), R.id.bookingDate));
        rows.getChildAt(0).performClick();
        Intent fromRow = shadowOf(home).getNextStartedActivity();
        assertEquals(BookingDetails.class.getName(), fromRow.getComponent().getClassName());
        assertEquals("Current", fromRow.getStringExtra("FragmentStatus"));
        BookingDetails page = Robolectric.buildActivity(BookingDetails.class, fromRow).setup().get();
        // Loading has finished once the progress dialog has closed.
        idleUntil(() -> !page.progressDialog.isShowing());
        String shown = details(page);
        // shown is passed as the assertion message so that a failure prints the whole page; "Quiet
        // corner" and the two seats come from the book helper.
        assertTrue(shown, shown.contains("Osteria Quattro") && shown.contains(booked + ", 12:00") && shown.contains("Quiet corner")
                && shown.contains("Pending") && shown.contains(": 2"));

        // chats, notifications and pushes know only the booking id
        HashMap<String, String> onlyId = new HashMap<>();
        onlyId.put("booking_id", id);
        // FragmentStatus is empty here, unlike the "Current" sent from the trip row.
        Intent byId = new Intent().putExtra("ValuesBookingDetails", onlyId).putExtra("FragmentStatus", "");
        BookingDetails loaded = Robolectric.buildActivity(BookingDetails.class, byId).setup().get();
        idleUntil(() -> !loaded.progressDialog.isShowing());
        // Identical text shows that a page opened by id alone fetches the same data as one opened
        // from the row.
        assertEquals(shown, details(loaded));

        // the booking calendar greys the day off, not the day before it
        BookingActivity booking = openBooking(host, R.id.book);
        assertTrue(cell(booking, 1).isEnabled());
        assertFalse(cell(booking, 2).isEnabled());
    }

    @Test
    public void dinerReviewsPastBookingAndEditsIt() throws Exception {
        JSONObject host = StubServer.host("Taverna Cinque");
        StubServer.calendar(host, "request");
        JSONObject diner = diner(true);
        // pastBooking returns only after the accepted slot has started, so the trip sits under
        // previous.
        pastBooking(diner, host);
        UserMainActivity home = start();
        home.findViewById(R.id.tripsTabItem).performClick();
        RecyclerView rows = tripRows(home, "previous");
        idleUntil(() -> rows.getChildCount() == 1);
        // On a previous trip the accept button is reused as the write-review button.
        TextView write = rows.getChildAt(0).findViewById(R.id.acceptTxt);
        assertEquals(home.getString(R.string.write_review), write.getText().toString());
        write.performClick();
        EditReviewActivity editor = review(shadowOf(home).getNextStartedActivity(), 4, "Lovely pasta");
        idleUntil(editor::isFinishing);
        assertEquals(home.getString(R.string.savedsuccess), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.profileTabItem).performClick();
        // The profile fragment is swapped in asynchronously, so the test waits for both the
        // fragment and its view.
        idleUntil(() -> home.mContent instanceof ProfileFragment && home.mContent.getView() != null);
        home.mContent.getView().findViewById(R.id.reviewLay).performClick();
        ReviewListActivity mine = Robolectric.buildActivity(ReviewListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView reviews = mine.findViewById(R.id.recyclerViewReview);
        idleUntil(() -> reviews.getChildCount() == 1);
        assertEquals("Lovely pasta", text(reviews.getChildAt(0), R.id.reviewTxt));
        reviews.getChildAt(0).findViewById(R.id.mainLay).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        // The edit screen receives the existing comment so it can prefill the editor.
        assertEquals("Lovely pasta", edit.getStringExtra("ReviewComments"));
        EditReviewActivity again = review(edit, 5, "Lovely pasta, kind staff");
        idleUntil(again::isFinishing);
        mine.finish();
        home.findViewById(R.id.tripsTabItem).performClick();
        RecyclerView after = tripRows(home, "previous");
        // The Trips list is reloaded, and its button label switches to edit once the review
        // exists.
        idleUntil(() -> after.getChildCount() == 1 && home.getString(R.string.edit_review).contentEquals(((TextView) after.getChildAt(0).findViewById(R.id.acceptTxt)).getText()));
        after.getChildAt(0).findViewById(R.id.acceptTxt).performClick();
        Intent fromTrip = shadowOf(home).getNextStartedActivity();
        assertEquals(EditReviewActivity.class.getName(), fromTrip.getComponent().getClassName());
        assertEquals("Lovely pasta, kind staff", fromTrip.getStringExtra("ReviewComments"));
        // The server holds one review with the new text and rating, so the edit replaced the first
        // review instead of adding a second.
        JSONArray held = StubServer.post("reviewlist", null, "user_id", diner.getString("user_id"), "type", "user").getJSONArray("review");
        assertEquals(1, held.length());
        assertEquals("Lovely pasta, kind staff 5.0 " + host.getString("user_id"), held.getJSONObject(0).getString("user_review") + " "
                + held.getJSONObject(0).getString("review_rating") + " " + held.getJSONObject(0).getString("reviewer_id"));
    }

    /* ---------------------------------------------------------------- rules and error paths */

    @Test
    public void incompleteProfileGoesToEditProfileAfterTheInputChecks() throws Exception {
        JSONObject host = StubServer.host("Trattoria Sei");
        StubServer.calendar(host, "request");
        // Without the profile update, admindata sets the flag to "false", as the next line checks.
        JSONObject diner = diner(false);
        start();
        assertEquals("false", GetSet.getIsProfileUpdate());
        BookingActivity booking = openBooking(host, R.id.book);
        tapDay(booking, 1);
        // Order of the checks: slot first, then seats, and only then the profile.
        booking.findViewById(R.id.pay).performClick();
        assertEquals(booking.getString(R.string.choose_booking_time), ShadowToast.getTextOfLatestToast());
        tapSlot(booking, R.id.lunchList, "12:00");
        idleUntil(() -> booking.findViewById(R.id.indoorMainLay).getVisibility() == View.VISIBLE);
        booking.findViewById(R.id.pay).performClick();
        assertEquals(booking.getString(R.string.choose_seat_detail_option), ShadowToast.getTextOfLatestToast());
        booking.findViewById(R.id.indoorSeatPlusImg).performClick();
        booking.findViewById(R.id.pay).performClick();
        // The profile prompt appears only after both input checks pass; its positive button leads
        // to EditProfile.
        assertTrue(dialogText().contains(booking.getString(R.string.please_update_profile)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler start the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditProfile.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, bookings(diner, "current").length());
    }

    @Test
    public void calendarGreysClosedDaysSaysNoSlotsAndRefusesATakenSlot() throws Exception {
        JSONObject host = StubServer.host("Cantina Sette");
        Calendar holiday = Calendar.getInstance();
        holiday.add(Calendar.DATE, 2);
        // The weekday name of the day after tomorrow, in lower case, is set as a weekly holiday,
        // which greys day 2.
        String weekday = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US).format(holiday.getTime()).toLowerCase();
        // Two slots, 12:00–13:00 and 23:00–23:45. The type field is itself a JSON array written
        // inside a JSON string, hence the escaped quotes.
        StubServer.post("setcalendarsetting", null, "user_id", host.getString("user_id"), "booking_type", "request", "booking_time", "1",
                "approximate_price", "40", "hotel_from_time", "10:00", "hotel_to_time", "23:00",
                "slots", "[{\"slot_fromtime\":\"12:00\",\"slot_totime\":\"13:00\",\"type\":\"[\\\"2\\\"]\"},"
                        + "{\"slot_fromtime\":\"23:00\",\"slot_totime\":\"23:45\",\"type\":\"[\\\"2\\\"]\"}]",
                "holiday", "[\"" + weekday + "\"]", "policy_id", "1", "language", "en");
        // Day 3 is a one-off day off, so days 2 and 3 are closed for different reasons.
        StubServer.post("setdayoff", null, "user_id", host.getString("user_id"), "dayoff", "[" + day(3) + "]", "language", "en");
        JSONObject diner = diner(true);
        // The diner already holds tomorrow's 12:00, so trying to book it again through the UI must
        // be refused.
        book(diner, host, day(1), "12:00", "+05:30");
        start();

        BookingActivity booking = openBooking(host, R.id.book);
        for (int closed : new int[]{2, 3}) {
            View cell = cell(booking, closed);
            assertFalse(cell.isEnabled());
            cell.performClick();
            // A closed day neither enables its cell nor starts a slot load when tapped.
            assertFalse(booking.progressDialog.isShowing());
        }
        tapDay(booking, 1);
        // Only the 23:00 slot is listed under dinner.
        assertEquals("23:00\n", BrowseTest.shown(booking.findViewById(R.id.dinnerList)));
        tapSlot(booking, R.id.lunchList, "12:00");
        idleUntil(() -> booking.findViewById(R.id.indoorMainLay).getVisibility() == View.VISIBLE);
        booking.findViewById(R.id.indoorSeatPlusImg).performClick();
        booking.findViewById(R.id.pay).performClick();
        idleUntil(() -> dialogText().contains(booking.getString(R.string.alreadybook)));
        // The already-booked dialog offers no cancel button, and the page stays open.
        assertFalse(dialogText().contains(booking.getString(R.string.cancel)));
        assertFalse(booking.isFinishing());
        assertEquals(1, bookings(diner, "current").length());

        // A host with no calendar settings has no slots, so the page shows a toast and pay
        // refuses.
        BookingActivity closedAll = openBooking(StubServer.host("Cantina Otto"), R.id.book);
        assertEquals(closedAll.getString(R.string.noslot), ShadowToast.getTextOfLatestToast());
        closedAll.findViewById(R.id.pay).performClick();
        assertEquals(closedAll.getString(R.string.slot_not), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tripsPageByFifteenAndShowARefusedCancel() throws Exception {
        JSONObject host = StubServer.host("Locanda Nove");
        StubServer.calendar(host, "request");
        JSONObject diner = diner(true);
        // Bookings made: day 1 at 12:00 here, plus day 1 at 19:00 and days 2–8 at both times in
        // the loop, giving 1 + 1 + 7 × 2 = 16.
        String first = book(diner, host, day(1), "12:00", "+05:30");
        for (int d = 1; d <= 8; d++) {
            if (d > 1) book(diner, host, day(d), "12:00", "+05:30");
            book(diner, host, day(d), "19:00", "+05:30");
        }
        UserMainActivity home = start();
        home.findViewById(R.id.tripsTabItem).performClick();
        RecyclerView rows = tripRows(home, "current");
        // The first page holds 15 trips.
        idleUntil(() -> rows.getAdapter().getItemCount() == 15);
        rows.scrollToPosition(14);
        // Scrolling to the last row loads the next page, which holds the sixteenth trip.
        idleUntil(() -> rows.getAdapter().getItemCount() == 16);

        // the restaurant declined meanwhile: the server refuses the cancel and says why
        StubServer.post("bookingstatus", null, "user_id", host.getString("user_id"), "booking_id", first, "type", "hotel",
                "status", "declined", "language", "en");
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The server refuses this cancel; its message is shown in a dialog, and the row keeps its
        // pending status.
        rows.getChildAt(0).findViewById(R.id.declineTxt).performClick();
        idleUntil(() -> dialogText().contains("This booking can no longer be changed"));
        assertEquals(home.getString(R.string.pending), text(rows.getChildAt(0), R.id.bookStatusTxt));
    }

    @Test
    public void reviewNeedsRatingAndTextAndShowsTheServersRefusal() throws Exception {
        JSONObject host = StubServer.host("Enoteca Dieci");
        StubServer.calendar(host, "request");
        JSONObject diner = diner(true);
        String id = book(diner, host, day(1), "12:00", "+05:30");
        // An empty ReviewId opens the editor for a new review of this booking, which the host has
        // not accepted.
        Intent i = new Intent().putExtra("Title", "Write a review").putExtra("ReviewId", "").putExtra("ReviewComments", "")
                .putExtra("ReviewRating", "").putExtra("ReviewHotelId", host.getString("user_id")).putExtra("ReviewBookingId", id);
        EditReviewActivity editor = Robolectric.buildActivity(EditReviewActivity.class, i).setup().get();
        EditText comment = editor.findViewById(R.id.editReviewComments);
        comment.setText("Good");
        editor.findViewById(R.id.saveTxt).performClick();
        // Saving with no stars is refused before the text is checked.
        assertEquals(editor.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) editor.findViewById(R.id.ratingBar)).setRating(3);
        comment.setText("");
        editor.findViewById(R.id.saveTxt).performClick();
        assertEquals(editor.getString(R.string.empty_comments), ShadowToast.getTextOfLatestToast());
        // Three hundred 'a' characters are typed, but the field keeps only 250, so the comment is
        // cut at that length.
        comment.setText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(250, comment.getText().length());
        // a booking not yet confirmed cannot be reviewed: the server says so and the editor stays
        editor.findViewById(R.id.saveTxt).performClick();
        idleUntil(() -> dialogText().contains("You can review only a confirmed booking"));
        // Only the server stops this save; the editor stays open so the diner can see why.
        assertFalse(editor.isFinishing());
    }

    /* ---------------------------------------------------------------- helpers */

    /* A new diner, logged in; with a complete profile (name, last name, phone, location) when asked. */
    private static JSONObject diner(boolean completeProfile) throws Exception {
        // A fresh diner from the stub server, carrying user_id and access_token.
        JSONObject d = StubServer.diner();
        if (completeProfile) {
            // The phone number is made unique per user: user 5 gets +44771000005.
            JSONObject r = StubServer.post("editprofile", d.getString("access_token"), "user_id", d.getString("user_id"), "full_name", "Dana",
                    "last_name", "Diner", "phone_number", "+4477" + (1000000 + d.getInt("user_id")), "location", "Park Lane", "language", "en");
            // The server's reply is used as the assertion message, so a refusal shows why it
            // failed.
            assertEquals(r.toString(), "true", r.getString("status"));
        }
        // Logs the diner in with the user role before any activity starts.
        StubServer.loginAs(d, "user");
        return d;
    }

    /* The app's start: SplashActivity opens the diner home, whose admindata sets the profile flag. */
    private static UserMainActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash's delayed start of the home screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Waits for admindata to set the profile flag, which the booking screens read.
        idleUntil(() -> !GetSet.getIsProfileUpdate().equals(""));
        return home;
    }

    /* The restaurant page as a home card opens it, then its book (or takeaway) button. */
    private static BookingActivity openBooking(JSONObject host, int button) throws Exception {
        Intent i = new Intent().putExtra("hotel_id", host.getString("user_id")).putExtra("hotel_name", "x");
        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, i).setup().get();
        // The booking buttons' layout becomes visible once the restaurant details have loaded.
        idleUntil(() -> detail.findViewById(R.id.applyLay).getVisibility() == View.VISIBLE);
        detail.findViewById(button).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), next.getComponent().getClassName());
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, next).setup().get();
        // Returns only after the calendar's first load, so the cells and slots are ready to tap.
        idleUntil(() -> !booking.progressDialog.isShowing());
        return booking;
    }

    /* The calendar cell of today + days (local day), turning the month when needed. */
    private static View cell(BookingActivity booking, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        CaldroidFragment cal = (CaldroidFragment) booking.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewGroup root = (ViewGroup) cal.getView();
        // CaldroidFragment months run from 1 to 12 while Calendar.MONTH runs from 0 to 11, hence
        // the +1; the loop turns the calendar until the two match.
        while (cal.getMonth() != day.get(Calendar.MONTH) + 1) {
            // Moves forward when the target is at most six months ahead going around the year. For
            // example, a calendar on 12 with a target of January (1) gives (1 − 12 + 12) % 12 = 1,
            // so it steps forward. The navigation row's child 2 is the next button and child 0 the
            // previous.
            boolean ahead = (day.get(Calendar.MONTH) + 1 - cal.getMonth() + 12) % 12 <= 6;
            ((ViewGroup) root.getChildAt(1)).getChildAt(ahead ? 2 : 0).performClick();
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday. For a month whose 1st is a Tuesday (DAY_OF_WEEK 3), the 10th
        // gets index 3 − 1 + 10 − 1 = 11, which is week row 1, column 4 (Thursday).
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Week rows begin at the root's child 3.
        View cell = ((ViewGroup) root.getChildAt(3 + index / 7)).getChildAt(index % 7);
        // Checks that the found cell shows the expected day number, which guards the grid
        // arithmetic above.
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), ((TextView) cell).getText().toString());
        return cell;
    }

    private static void tapDay(BookingActivity booking, int days) throws Exception {
        cell(booking, days).performClick();
        // Tapping a day loads its slots; the test waits for that load to finish.
        idleUntil(() -> !booking.progressDialog.isShowing());
    }

    private static void tapSlot(BookingActivity booking, int list, String start) throws Exception {
        RecyclerView slots = booking.findViewById(list);
        // Idling lets the RecyclerView lay out its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < slots.getChildCount(); i++) {
            TextView t = slots.getChildAt(i).findViewById(R.id.time);
            if (t.getText().toString().equals(start)) {
                t.performClick();
                idleUntil(() -> !booking.progressDialog.isShowing());
                return;
            }
        }
        // Only rows that have been laid out are searched, so a missing slot fails here.
        throw new AssertionError("no slot " + start);
    }

    /* Taps pay/book and returns the success screen the booking started. */
    private static Intent pay(BookingActivity booking) throws Exception {
        booking.findViewById(R.id.pay).performClick();
        // The booking screen finishes once the booking call has succeeded and the next screen has
        // started.
        idleUntil(booking::isFinishing);
        Intent next = shadowOf(booking).getNextStartedActivity();
        assertEquals(PaymentSuccess.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /* The Trips tab of the diner home, showing the current or previous list. */
    private static RecyclerView tripRows(UserMainActivity main, String type) throws Exception {
        // The Trips fragment replaces the home content asynchronously after the tab click.
        idleUntil(() -> main.mContent instanceof BookingFragment && main.mContent.getView() != null);
        BookingFragment trips = (BookingFragment) main.mContent;
        // The current list is the default; only previous needs a tab click.
        if (type.equals("previous")) trips.getView().findViewById(R.id.previousTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return trips.getView().findViewById(R.id.bookingContainer).findViewById(R.id.recyclerViewBooking);
    }

    /* Books a dine-in table (2 indoor seats, a special request) straight at the server; returns its id. */
    private static String book(JSONObject diner, JSONObject host, long date, String time, String timezone) throws Exception {
        // A request booking with an empty paytoken, so no payment is involved. It always books 2
        // indoor seats with "Quiet corner".
        JSONObject r = StubServer.post("booktable", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", host.getString("user_id"), "date", String.valueOf(date), "time", time, "timezone", timezone,
                "booking_type", "request", "slot_booking_type", "1", "seat_id", "2", "seat_name", "indoor", "seat_count", "2",
                "special_request", "Quiet corner", "paytoken", "", "language", "en");
        assertEquals(r.toString(), "true", r.getString("status"));
        return r.getJSONObject("result").getString("booking_id");
    }

    /* A booking whose 12:00 slot starts 2 s from now (date is that moment less 12 h, in GMT); the host accepts it, then it passes. */
    private static void pastBooking(JSONObject diner, JSONObject host) throws Exception {
        // date is epoch seconds for the day, and the slot starts 12 h later in +00:00. With now =
        // 1,000,000 s, date = 1,000,002 − 43,200 = 956,802, so the slot starts at 1,000,002, which
        // is 2 s from now.
        String id = book(diner, host, new Date().getTime() / 1000 + 2 - 12 * 3600, "12:00", "+00:00");
        StubServer.post("bookingstatus", null, "user_id", host.getString("user_id"), "booking_id", id, "type", "hotel",
                "status", "accepted", "language", "en");
        // A real sleep rather than looper time, so the slot's start is 1.5 s in the past on the
        // wall clock before the test goes on.
        Thread.sleep(3500);
    }

    /* GMT midnight (epoch seconds) of the local day today + days, as the app sends dates. */
    private static long day(int days) {
        Calendar local = Calendar.getInstance();
        local.add(Calendar.DATE, days);
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the time fields, so the result is 00:00 GMT of the local date; a local 5
        // March gives 5 March 00:00 GMT, whatever the device's zone.
        gmt.clear();
        gmt.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return gmt.getTimeInMillis() / 1000;
    }

    /* Opens the review editor from an intent, gives stars and text, saves. */
    private static EditReviewActivity review(Intent intent, int stars, String comment) {
        assertEquals(EditReviewActivity.class.getName(), intent.getComponent().getClassName());
        EditReviewActivity editor = Robolectric.buildActivity(EditReviewActivity.class, intent).setup().get();
        ((RatingBar) editor.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) editor.findViewById(R.id.editReviewComments)).setText(comment);
        // Returns right after the save tap; callers wait for the editor to finish or for the
        // server's reply.
        editor.findViewById(R.id.saveTxt).performClick();
        return editor;
    }

    /* The visible lines of the booking details page. */
    private static String details(BookingDetails page) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.bookingName, R.id.bookingLocation, R.id.bookingDate, R.id.bookingStatus, R.id.bookingType,
                R.id.bookingSeats, R.id.bookingRequest, R.id.bookingTotal}) {
            TextView t = page.findViewById(id);
            // Hidden fields are skipped, so two pages compare equal only when they show the same
            // visible lines.
            if (t.getVisibility() == View.VISIBLE) b.append(t.getText()).append('\n');
        }
        return b.toString();
    }

    /* The server's whole state (GET /admin/state, for tests). */
    private static JSONObject state() throws Exception {
        // The admin endpoint returns the whole server state, including stored fields such as
        // appdate that getbookings does not expose.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/admin/state").openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JSONArray bookings(JSONObject diner, String type) throws Exception {
        // Reads only the first 15 bookings of the given list, as the server lists them for a user.
        return StubServer.post("getbookings", null, "user_id", diner.getString("user_id"), "type", "user", "booking_type", type,
                "offset", "0", "limit", "15").getJSONArray("result");
    }
}
