/*
 * Drives the host's calendar screens under Robolectric against StubServer: setting up booking
 * type, hours, slots, holidays, policy and currency; checking what a diner then gets from the
 * server; and marking days off and back on from the month view. Each test seeds state with direct
 * server posts, opens activities through HostTest and waits with idleUntil for data that loads
 * asynchronously. The cell and color helpers turn a day in epoch seconds into its month-grid cell
 * and read the cell's fill. reset clears static flags in GetSet, CalendarSetting,
 * CalendarDetailSetting, Constants and AnyTableApplication, because those statics outlive any one
 * activity. It also pins the default zone to GMT, and restoreZone puts the earlier zone back.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/* Host calendar jobs: calendar setup, and the calendar view with days off. */
@RunWith(RobolectricTestRunner.class)
public class HostCalendarTest {

    /**
     * The server is started once for the whole class; each test then creates its own hosts and
     * diners on it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        // Every test logs in its own user, so the session and calendar state left by the previous
        // test must not leak into the next screen.
        GetSet.reset();
        GetSet.setIspayout("");
        GetSet.setIsCalendar("");
        CalendarSetting.isCalendarEdit = false;
        CalendarDetailSetting.takeaway = false;
        Constants.DEFAULT_CURRENCY_CODE = "";
        Constants.DEFAULT_CURRENCY = "";
        Constants.DEFAULT_MINIMUM_AMOUNT = "";
        Constants.CONSULT_FEE = "";
        AnyTableApplication.dialog = null;
        // day numbers below are 00:00 GMT, the server's day keys (it sends them back at 12:00 GMT); the device runs on GMT
        zone = TimeZone.getDefault();
        // The default zone governs every Calendar and date format in the process, so the value
        // saved in zone is restored after each test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Holds the zone found before reset ran. The day-off test switches zones in the middle of the
     * test, and restoring this value undoes that as well.
     */
    private TimeZone zone;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void idle() {
        // Runs each main-looper task that is due now, so posted UI work such as a dialog's
        // dismissal finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Taps a time field and sets the time picker it opens, as a user would. */
    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        // The latest dialog is the picker that the click just opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming with the positive button is what hands the chosen time to the screen;
        // updateTime alone only changes the dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // HostTest.open returns a controller; get yields the activity it built.
        return HostTest.open(type, intent).get();
    }

    /* The calendar's cell of a day (epoch seconds of its 00:00), after turning to its month with the arrows. */
    private static TextView cell(CaldroidFragment calendar, long day) {
        // The day is split into month and day in GMT, not the device zone, because the keys are
        // 00:00 GMT whatever zone the device runs in.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(day * 1000);
        LinearLayout root = (LinearLayout) calendar.getView();
        LinearLayout nav = (LinearLayout) root.getChildAt(1);
        // getMonth counts from 1 while Calendar.MONTH counts from 0, hence the +1. The third child
        // of the navigation row is clicked until the months match.
        while (calendar.getMonth() != c.get(Calendar.MONTH) + 1) {
            nav.getChildAt(2).performClick();
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday, so the weekday of the 1st gives the number of leading blank
        // cells.
        int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        c.setTimeInMillis(day * 1000);
        // Worked example: for a month whose 1st is a Wednesday, DAY_OF_WEEK is 4, so index starts
        // at 3; the 10th then gives 3 + 9 = 12, which is week row 12 / 7 = 1 and column 12 % 7 =
        // 5.
        index += c.get(Calendar.DAY_OF_MONTH) - 1;
        // Week rows begin at the root's fourth child, so row r is child 3 + r.
        return (TextView) ((LinearLayout) root.getChildAt(3 + index / 7)).getChildAt(index % 7);
    }

    private static int color(TextView cell) {
        // Cells without a GradientDrawable background report 0, which the assertions below use to
        // mean an uncoloured cell.
        return cell.getBackground() instanceof GradientDrawable ? ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor() : 0;
    }

    /* The next day from days ahead (epoch seconds of its 00:00) that is not a Sunday. */
    private static long weekday(long from) {
        while (new Date(from * 1000).toInstant().atZone(ZoneOffset.UTC).getDayOfWeek() == DayOfWeek.SUNDAY) from += 86400;
        // Only Sundays are skipped: under the settings used here Sunday is a holiday, and the test
        // expects its cell to be disabled.
        return from;
    }

    /* Saves the host's request calendar (10:00-23:00, one 12:00 slot) with the given holidays, as the owner would elsewhere. */
    private static void settings(String uid, String holiday) throws Exception {
        // Posts a whole settings record directly to the server. holiday is a JSON array of day
        // names as text, such as "[\"sunday\"]", or "[]" to clear the holidays.
        StubServer.post("setcalendarsetting", null, "user_id", uid, "booking_type", "request", "booking_time", "1",
                "approximate_price", "40", "hotel_from_time", "10:00", "hotel_to_time", "23:00",
                "slots", "[{\"slot_fromtime\":\"12:00\",\"slot_totime\":\"13:00\"}]", "holiday", holiday, "policy_id", "", "language", "en");
    }

    @Test
    public void calendarShowsBookedOffAndHolidayDaysAndHostMarksDaysOffAndOn() throws Exception {
        // the same days on a device behind GMT and on one more than six hours ahead of it
        for (String device : new String[]{"GMT", "America/New_York", "Asia/Tokyo"}) {
            // Each pass changes the process-wide default zone; the @After method restores the
            // original once the loop ends.
            TimeZone.setDefault(TimeZone.getTimeZone(device));
            daysOff();
        }
    }

    private void daysOff() throws Exception {
        // Each pass creates its host, settings, booking and day off again before the app starts.
        JSONObject host = StubServer.host("Day Off Diner");
        String uid = host.getString("user_id");
        HostTest.payout(host);
        settings(uid, "[\"sunday\"]");
        // Three non-Sunday days in a row from two days ahead. Example: if HostTest.day(2) falls on
        // a Saturday, then booked is that Saturday, off skips Sunday to Monday, and pick is
        // Tuesday.
        long booked = weekday(HostTest.day(2)), off = weekday(booked + 86400), pick = weekday(off + 86400);
        String diner = HostTest.diner().getString("user_id");
        // The booking id is kept so that the diner can cancel this booking midway through the
        // test.
        String booking = StubServer.post("booktable", null, "user_id", diner, "hotel_id", uid, "date", String.valueOf(booked),
                "time", "12:00", "timezone", "GMT+00:00", "slot_booking_type", "1", "seat_id", "2", "seat_count", "2", "language", "en")
                .getJSONObject("result").getString("booking_id");
        // The day off is set on the server before the app starts, as a JSON array of epoch
        // seconds.
        StubServer.post("setdayoff", null, "user_id", uid, "dayoff", "[" + off + "]", "language", "en");

        ActivityController<HotelMainActivity> run = HostTest.startHostRun(host);
        HotelMainActivity main = run.get();
        HostTest.tab(main, R.id.calendarTabItem);
        // Switching tabs replaces mContent asynchronously, so the test waits for both the fragment
        // and its view.
        idleUntil(() -> main.mContent instanceof CaldroidFragment && ((CaldroidFragment) main.mContent).getView() != null);
        CaldroidFragment calendar = (CaldroidFragment) main.mContent;
        // The booked day's colour appearing shows that the server data has been applied, so the
        // day-off colour can then be checked without waiting.
        idleUntil(() -> color(cell(calendar, booked)) == 0xFFEF9A9A);
        assertEquals(0xFF43A047, color(cell(calendar, off)));
        // Finds the first Sunday on or after the booked day; under the current settings it is a
        // holiday.
        long sunday = booked;
        while (new Date(sunday * 1000).toInstant().atZone(ZoneOffset.UTC).getDayOfWeek() != DayOfWeek.SUNDAY) sunday += 86400;
        assertTrue(!cell(calendar, sunday).isEnabled());
        assertEquals("Booking calendar", calendar.getTitle().getText().toString());

        // One tap selects the day and gives it the selection colour; no server call is involved.
        cell(calendar, pick).performClick();
        assertEquals(0xFFFFCDD2, color(cell(calendar, pick)));
        calendar.getEdit().performClick();
        // Edit starts CalendarSetting with a "dayoff" type instead of the setup flow.
        Intent dayoff = shadowOf(main).getNextStartedActivity();
        assertEquals("dayoff", dayoff.getStringExtra("type"));
        CalendarSetting setting = open(CalendarSetting.class, dayoff);
        // The picked day is shown using AnyTableApplication.getGMTDate, which matches the GMT day
        // keys.
        assertEquals(AnyTableApplication.getGMTDate(pick, "dd MMM yyyy"), HostTest.text(setting, R.id.datesTxt));
        // meanwhile the diner cancels and the owner drops Sunday from the holidays on another device
        StubServer.post("bookingstatus", null, "user_id", diner, "booking_id", booking, "status", "cancelled");
        settings(uid, "[]");
        // Tapping day off saves and closes the screen. The server's list then holds the day off
        // set earlier plus the new pick, each stored 43200 s (12 hours) after the 00:00 value.
        setting.findViewById(R.id.dayOffTxt).performClick();
        idleUntil(setting::isFinishing);
        assertEquals("[" + (off + 43200) + "," + (pick + 43200) + "]", StubServer.post("getcalendarsetting", null, "user_id", uid)
                .getJSONObject("result").getJSONArray("dayoff").toString());

        // A pause and resume makes the main screen reload from the server. It then shows pick as a
        // day off, clears the cancelled booking, and draws the Sunday in 0xFF212121 because it is
        // no longer a holiday.
        run.pause().resume();
        idleUntil(() -> color(cell(calendar, pick)) == 0xFF43A047);
        assertEquals(0, color(cell(calendar, booked)));
        assertEquals(0xFF212121, cell(calendar, sunday).getCurrentTextColor());
        // Selecting a day that is already off and choosing day open removes only that day, so only
        // pick remains in the list.
        cell(calendar, off).performClick();
        calendar.getEdit().performClick();
        setting = open(CalendarSetting.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.dayOpenTxt).performClick();
        idleUntil(setting::isFinishing);
        assertEquals("[" + (pick + 43200) + "]", StubServer.post("getcalendarsetting", null, "user_id", uid)
                .getJSONObject("result").getJSONArray("dayoff").toString());
    }

    @Test
    public void hostSetsUpTheCalendarAndDinersGetItsSlotsAndSeats() throws Exception {
        JSONObject host = StubServer.host("Slot House");
        HostTest.payout(host);
        HotelMainActivity main = HostTest.startHost(host);
        // The activation banner appears only after the main screen has learned that this host has
        // no calendar yet.
        idleUntil(() -> main.findViewById(R.id.activatelay).getVisibility() == View.VISIBLE);
        assertEquals("Activate your calendar to start receiving bookings", HostTest.text(main, R.id.alertTxt));
        main.findViewById(R.id.activate).performClick();

        // Activate opens the first setup screen, which holds booking type, booking time, price and
        // the seating kinds.
        CalendarSetting setting = open(CalendarSetting.class, shadowOf(main).getNextStartedActivity());
        ((TextView) setting.findViewById(R.id.instantRadio)).performClick();
        ((EditText) setting.findViewById(R.id.bookingTimeEdit)).setText("1");
        ((EditText) setting.findViewById(R.id.approxPriceEdit)).setText("40");
        // Indoor and rooftop are ticked and outdoor is left unticked; the slot row checks below
        // follow from this choice.
        setting.findViewById(R.id.indoorCheck).performClick();
        setting.findViewById(R.id.rooftopCheck).performClick();
        setting.findViewById(R.id.nextTxt).performClick();

        ActivityController<CalendarDetailSetting> detailRun = HostTest.open(CalendarDetailSetting.class, shadowOf(setting).getNextStartedActivity());
        CalendarDetailSetting detail = detailRun.get();
        // The currency loads asynchronously and starts as USD; waiting for it keeps the later
        // currency change from being overwritten.
        idleUntil(() -> HostTest.text(detail, R.id.currencyTextView).equals("USD"));
        pickTime(detail.findViewById(R.id.openTimeEdit), 10, 0);
        pickTime(detail.findViewById(R.id.closeTimeEdit), 22, 0);
        detail.findViewById(R.id.addslot).performClick();
        RecyclerView slots = detail.findViewById(R.id.recyclerView);
        // The new slot row is bound by the RecyclerView on a later pass, so the test waits for it.
        idleUntil(() -> slots.getChildCount() == 1);
        View slot = slots.getChildAt(0);
        pickTime(slot.findViewById(R.id.slot1_time), 12, 0);
        pickTime(slot.findViewById(R.id.slot2_time), 14, 0);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.indoorLay).getVisibility());
        // Outdoor was left unticked on the first screen, and its section in the slot row is
        // expected to be gone.
        assertEquals(View.GONE, slot.findViewById(R.id.outdoorLay).getVisibility());
        slot.findViewById(R.id.indoor).performClick();
        // Tapping the Sunday cell marks Sunday as a holiday, which the server later stores as
        // ["sunday"].
        detail.findViewById(R.id.sunLay).performClick();

        detail.findViewById(R.id.policy).performClick();
        ShadowActivity.IntentForResult forPolicy = shadowOf(detail).getNextStartedActivityForResult();
        PolicyList policies = open(PolicyList.class, forPolicy.intent);
        RecyclerView policyRows = policies.findViewById(R.id.recyclerView);
        idleUntil(() -> policyRows.getChildCount() == 3);
        // The second of the three policy rows is "Moderate"; it is saved as policy_id "2".
        policyRows.getChildAt(1).findViewById(R.id.listlayout).performClick();
        assertTrue(policies.isFinishing());
        // Activities built on their own pass no results back, so the picker's result is handed to
        // the detail screen by hand.
        shadowOf(detail).receiveResult(forPolicy.intent, shadowOf(policies).getResultCode(), shadowOf(policies).getResultIntent());
        assertEquals("Moderate", HostTest.text(detail, R.id.policy));

        detail.findViewById(R.id.currencyTextView).performClick();
        CurrencyActivity currencies = open(CurrencyActivity.class, shadowOf(detail).getNextStartedActivity());
        RecyclerView currencyRows = currencies.findViewById(R.id.recycler_view);
        idleUntil(() -> currencyRows.getChildCount() == 4);
        // The second of the four currency rows is chosen, and the list screen then closes itself.
        currencyRows.getChildAt(1).findViewById(R.id.mainLay).performClick();
        idleUntil(currencies::isFinishing);
        // CurrencyActivity was started without asking for a result; the detail screen shows the
        // new code after it resumes.
        detailRun.pause().resume();
        assertEquals("EUR", HostTest.text(detail, R.id.currencyTextView));

        detail.findViewById(R.id.save).performClick();
        // PolicyList's start is still on the started list: wait for the save's own start
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity().getComponent().getClassName().equals(HotelMainActivity.class.getName()));
        assertEquals("Calendar settings saved", ShadowToast.getTextOfLatestToast());
        // A successful save sets the static isCalendarEdit flag, which reset clears again before
        // the next test.
        assertTrue(CalendarSetting.isCalendarEdit);

        String uid = host.getString("user_id");
        JSONObject cal = StubServer.post("getcalendarsetting", null, "user_id", uid).getJSONObject("result");
        assertEquals("instant", cal.getString("booking_type"));
        assertEquals("2", cal.getString("policy_id"));
        assertEquals("EUR", cal.getString("currency_code"));
        assertEquals("[\"sunday\"]", cal.getJSONArray("holiday").toString());
        JSONObject saved = cal.getJSONArray("slots").getJSONObject(0);
        // Ticking indoor in the slot row makes the slot's type be stored as the JSON text ["2"].
        assertEquals("12:00-14:00 [\"2\"]", saved.getString("slot_fromtime") + "-" + saved.getString("slot_totime") + " " + saved.getString("type"));

        JSONObject diner = StubServer.diner();
        // Moves forward from tomorrow to the next Monday, a working day under these settings.
        long monday = HostTest.day(1);
        while (new Date(monday * 1000).toInstant().atZone(ZoneOffset.UTC).getDayOfWeek() != DayOfWeek.MONDAY) monday += 86400;
        JSONObject slotsForDiner = StubServer.post("getslot", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", uid, "date", String.valueOf(monday)).getJSONObject("result");
        JSONObject offered = slotsForDiner.getJSONArray("results").getJSONObject(0).getJSONArray("slots").getJSONObject(0);
        assertEquals("12:00-14:00", offered.getString("starttime") + "-" + offered.getString("endtime"));
        JSONArray seats = StubServer.post("getseats", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", uid, "date", String.valueOf(monday), "slottime", "12:00").getJSONArray("result");
        // Indoor was the only seating kind ticked in the slot, so it is the only seat offered at
        // 12:00.
        assertEquals(1, seats.length());
        assertEquals("indoor", seats.getJSONObject(0).getString("seat_name"));
        JSONObject sunday = StubServer.post("getslot", diner.getString("access_token"), "user_id", diner.getString("user_id"),
                "hotel_id", uid, "date", String.valueOf(monday - 86400)).getJSONObject("result");
        // The day before that Monday is a Sunday, the saved holiday, so the diner is offered no
        // slots.
        assertEquals(0, sunday.getJSONArray("results").getJSONObject(0).getJSONArray("slots").length());
    }

    @Test
    public void calendarSetupRefusesIncompleteOrClashingInput() throws Exception {
        JSONObject host = StubServer.host("Careful Cafe");
        StubServer.loginAs(host, "hotel");
        // The screen is opened with the calendar flag set to "false" and an empty type.
        GetSet.setIsCalendar("false");
        CalendarSetting setting = open(CalendarSetting.class, new Intent(RuntimeEnvironment.getApplication(), CalendarSetting.class).putExtra("type", ""));
        setting.findViewById(R.id.nextTxt).performClick();
        // Refusals come in a fixed order, starting with the booking type and then the two text
        // fields, and each is checked before the next one is met.
        assertEquals("Please choose a booking type", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.instantRadio).performClick();
        setting.findViewById(R.id.nextTxt).performClick();
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        // A refused tap on next must not start the detail screen.
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
        ((EditText) setting.findViewById(R.id.bookingTimeEdit)).setText("2");
        ((EditText) setting.findViewById(R.id.approxPriceEdit)).setText("40");
        setting.findViewById(R.id.nextTxt).performClick();

        CalendarDetailSetting detail = open(CalendarDetailSetting.class, shadowOf(setting).getNextStartedActivity());
        idleUntil(() -> HostTest.text(detail, R.id.currencyTextView).equals("USD"));
        // With booking time set to 2, the detail screen refuses a save first for the missing
        // opening time.
        detail.findViewById(R.id.save).performClick();
        assertEquals("Please fill the opening time", ShadowToast.getTextOfLatestToast());
        pickTime(detail.findViewById(R.id.openTimeEdit), 10, 0);
        pickTime(detail.findViewById(R.id.closeTimeEdit), 22, 0);
        detail.findViewById(R.id.save).performClick();
        assertEquals("Please add at least one slot", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.addslot).performClick();
        detail.findViewById(R.id.addslot).performClick();
        RecyclerView slots = detail.findViewById(R.id.recyclerView);
        idleUntil(() -> slots.getChildCount() == 2);
        pickTime(slots.getChildAt(0).findViewById(R.id.slot1_time), 12, 0);
        pickTime(slots.getChildAt(0).findViewById(R.id.slot2_time), 13, 0);
        // The 12:00-13:00 slot is refused with a booking time of 2, while 12:00-14:00 is accepted
        // below.
        assertEquals("Please enter a valid time slot", ShadowToast.getTextOfLatestToast());
        pickTime(slots.getChildAt(0).findViewById(R.id.slot2_time), 14, 0);
        pickTime(slots.getChildAt(1).findViewById(R.id.slot1_time), 13, 0);
        // A second slot that starts at 13:00, inside the first 12:00-14:00 slot, is refused, and
        // its start field is left empty.
        assertEquals("Please choose another time", ShadowToast.getTextOfLatestToast());
        assertEquals("", HostTest.text(slots.getChildAt(1), R.id.slot1_time));
        // Tapping all seven day cells marks every day as a holiday, which the save refuses.
        for (int day : new int[]{R.id.sunLay, R.id.monlay, R.id.tuelay, R.id.wedlay, R.id.thurlay, R.id.frilay, R.id.satlay}) {
            detail.findViewById(day).performClick();
        }
        detail.findViewById(R.id.save).performClick();
        assertEquals("Please choose the holidays", ShadowToast.getTextOfLatestToast());
        // Tapping Monday again makes it a working day, so the next refusal is for the missing
        // policy.
        detail.findViewById(R.id.monlay).performClick();
        detail.findViewById(R.id.save).performClick();
        assertEquals("Please choose a cancellation policy", ShadowToast.getTextOfLatestToast());
        // Idling lets any start that was posted take place, so the null check below is meaningful.
        idle();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // None of the refused saves reached the server, so it has no settings for this host.
        assertTrue(!StubServer.post("getcalendarsetting", null, "user_id", host.getString("user_id")).has("result"));
    }

    @Test
    public void calendarEditNeedsAPickedDayAndASecondTapUnpicksIt() throws Exception {
        JSONObject host = StubServer.host("Picky Place");
        HostTest.payout(host);
        StubServer.calendar(host, "request");
        HotelMainActivity main = HostTest.startHost(host);
        HostTest.tab(main, R.id.calendarTabItem);
        idleUntil(() -> main.mContent instanceof CaldroidFragment && ((CaldroidFragment) main.mContent).getView() != null);
        CaldroidFragment calendar = (CaldroidFragment) main.mContent;
        // With no day picked, edit only shows a toast.
        calendar.getEdit().performClick();
        assertEquals("Please choose dates", ShadowToast.getTextOfLatestToast());
        long day = HostTest.day(3);
        cell(calendar, day).performClick();
        assertEquals(0xFFFFCDD2, color(cell(calendar, day)));
        // A second tap on the same day unpicks it and removes its fill.
        cell(calendar, day).performClick();
        assertEquals(0, color(cell(calendar, day)));
        // The earlier toast has the same text, so toasts are reset to be sure this one comes from
        // the second tap.
        ShadowToast.reset();
        calendar.getEdit().performClick();
        assertEquals("Please choose dates", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editingTheCalendarShowsTheSavedSettingsAndSavesThemAgain() throws Exception {
        JSONObject host = StubServer.host("Edit Eatery");
        HostTest.payout(host);
        // The server is seeded with an instant-booking calendar; the assertions below check which
        // of its values reach the screens.
        StubServer.calendar(host, "instant");
        HotelMainActivity main = HostTest.startHost(host);
        HostTest.tab(main, R.id.calendarTabItem);
        idleUntil(() -> main.mContent instanceof CaldroidFragment && ((CaldroidFragment) main.mContent).getView() != null);
        ((CaldroidFragment) main.mContent).getSetting().performClick();
        CalendarSetting setting = open(CalendarSetting.class, shadowOf(main).getNextStartedActivity());
        // The checked radio button shows the saved record has arrived; the other fields are filled
        // from that same record.
        idleUntil(() -> ((android.widget.RadioButton) setting.findViewById(R.id.instantRadio)).isChecked());
        assertEquals("1", HostTest.text(setting, R.id.bookingTimeEdit));
        assertEquals("40", HostTest.text(setting, R.id.approxPriceEdit));
        assertTrue(((android.widget.CheckBox) setting.findViewById(R.id.rooftopCheck)).isChecked());
        assertTrue(!((android.widget.CheckBox) setting.findViewById(R.id.outdoorCheck)).isChecked());
        setting.findViewById(R.id.nextTxt).performClick();

        CalendarDetailSetting detail = open(CalendarDetailSetting.class, shadowOf(setting).getNextStartedActivity());
        assertEquals("10:00", HostTest.text(detail, R.id.openTimeEdit));
        assertEquals("23:00", HostTest.text(detail, R.id.closeTimeEdit));
        assertEquals("Flexible", HostTest.text(detail, R.id.policy));
        RecyclerView slots = detail.findViewById(R.id.recyclerView);
        idleUntil(() -> slots.getChildCount() == 2);
        // The second saved slot starts at 19:00 and offers rooftop seating.
        assertEquals("19:00", HostTest.text(slots.getChildAt(1), R.id.slot1_time));
        assertTrue(((android.widget.CheckBox) slots.getChildAt(1).findViewById(R.id.rooftop)).isChecked());
        // The currency is awaited before saving so that it loads before the save is made.
        idleUntil(() -> HostTest.text(detail, R.id.currencyTextView).equals("USD"));
        detail.findViewById(R.id.save).performClick();
        idleUntil(() -> "Calendar settings saved".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject cal = StubServer.post("getcalendarsetting", null, "user_id", host.getString("user_id")).getJSONObject("result");
        // Saving again without changes keeps both slots and the saved policy.
        assertEquals(2, cal.getJSONArray("slots").length());
        assertEquals("1", cal.getString("policy_id"));
    }
}
