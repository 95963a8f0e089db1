/*
 * Robolectric tests of a restaurant page opened for one restaurant, and of the screens and intents
 * it leads to: the share, web, call and booking intents, photos, menu, facilities, reviews, likes,
 * reports, and the saved tab that lists liked restaurants. Every test first builds its data on one
 * stub server started once for the class, posting through `StubServer.post` as host or diner. Only
 * after that does it open real activities against that data. Each restaurant name carries a
 * `System.nanoTime()` suffix, so rows left by earlier tests on the shared server don't match this
 * test's text checks. The helpers wait for asynchronous replies with `idleUntil` and `settle`
 * before asserting on views.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.BrowseTest.item;
import static com.pritario.app.anytable.BrowseTest.open;
import static com.pritario.app.anytable.BrowseTest.restaurant;
import static com.pritario.app.anytable.BrowseTest.settle;
import static com.pritario.app.anytable.BrowseTest.shown;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static com.pritario.app.anytable.StubServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/* The restaurant page and what it leads to: photos, menu, facilities, reviews, likes, reports. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void resetStatics() throws Exception {
        // Reuses BrowseTest's reset so both suites start from the same static app state, then
        // starts the stub providers again for this test.
        new BrowseTest().resetStatics();
        StubServer.startProviders();
    }

    @Test
    public void pageShowsTheRestaurantAndItsActions() throws Exception {
        // The time suffix keeps this name apart from restaurants other tests left on the same
        // server, so `contains` checks can't hit a stale row.
        String name = "Trattoria " + System.nanoTime();
        String id = fullRestaurant(name).getString("user_id");
        StubServer.loginAs(StubServer.diner(), "user");
        HotelDetailActivity page = page(id, name).get();
        String text = shown(page.findViewById(R.id.mainDetailLay));
        // Each string must appear somewhere in the page's text. They come from the tags,
        // facilities, calendar, menu and reviews that `fullRestaurant` set up, and the assert
        // message names the one that is missing.
        for (String s : new String[]{"Italian", "Veg", "Main Street", "10:00 to 23:00", "Family friendly, Romantic", "Fresh food daily",
                "Free Wi-Fi", "Parking", "Bruschetta", "Arancini", "Lovely pasta", "Great service", "Dining , Takeaway"}) {
            assertTrue(s, text.contains(s));
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.reviewsDetailBtn).getVisibility());
        // Exactly two reviews are listed, matching the two `review` calls in `fullRestaurant`.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.reviewsList)).getAdapter().getItemCount());
        for (int button : new int[]{R.id.book, R.id.takeaway, R.id.callBtn}) {
            assertEquals(View.VISIBLE, page.findViewById(button).getVisibility());
        }

        page.findViewById(R.id.shareBtn).performClick();
        // Share is wrapped in a chooser, so the actual send intent is the chooser's `EXTRA_INTENT`
        // and is read from there.
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/hotel/" + id));

        Uri site = Uri.parse("http://www.example.com");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Robolectric's package manager knows no activity for a view intent unless told.
        // Registering a browser for this exact Uri lets a page that checks for a handler still
        // start the link.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, site), browser);
        page.findViewById(R.id.webNameTxt).performClick();
        assertEquals(site, shadowOf(page).getNextStartedActivity().getData());

        // Granting `CALL_PHONE` up front means the click goes straight to the call intent. Its tel
        // number is then compared with the phone number the server returns for the restaurant's
        // profile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.callBtn).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(post("hotelprofile", null, "user_id", id).getJSONObject("result").getString("phone_number"),
                call.getData().getSchemeSpecificPart());

        page.findViewById(R.id.book).performClick();
        Intent book = shadowOf(page).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("wayType"));
        assertEquals(id, ((HashMap<?, ?>) book.getSerializableExtra(Constants.TAG_DATA)).get("hotel_id"));
        page.findViewById(R.id.takeaway).performClick();
        assertEquals("2", shadowOf(page).getNextStartedActivity().getStringExtra("wayType"));

        page.findViewById(R.id.moreDetailBtn).performClick();
        String more = shown(open(page, MoreDetail.class).findViewById(android.R.id.content));
        assertTrue(more.contains("Fresh food daily") && more.contains("Street parking") && more.contains("Private room for 12"));
    }

    @Test
    public void photosOpenFromThePagerAndAThumbnailFillsThePreview() throws Exception {
        String name = "Gallery " + System.nanoTime();
        // A plain restaurant with two image paths, so the pager must show exactly two pages.
        String id = restaurant(name, "[\"1\"]", "[]", "[]", "[\"/img/aa2222.png\",\"/img/2222aa.png\"]", "0").getString("user_id");
        HotelDetailActivity page = page(id, name).get();
        ViewPager pager = page.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.restaurantImage).performClick();
        ImageListActivity photos = open(page, ImageListActivity.class);
        // The expected URLs come from the server's `hoteldetail` reply. The photo list intent must
        // carry them in the same order, here checked at index 1.
        JSONArray urls = post("hoteldetail", null, "user_id", "1", "hotel_id", id).getJSONObject("result").getJSONArray("hotel_images");
        assertEquals(urls.getString(1), ((ArrayList<?>) photos.getIntent().getSerializableExtra("portfolio")).get(1));
        RecyclerView thumbs = photos.findViewById(R.id.recyclerview);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        ImageView preview = photos.findViewById(R.id.full_image);
        // The large preview starts on the first photo. Clicking thumbnail 1 must swap Glide's
        // request to the second URL.
        assertEquals(urls.getString(0), loading(preview));
        item(thumbs, 1).findViewById(R.id.imageitem).performClick();
        assertEquals(urls.getString(1), loading(preview));
    }

    @Test
    public void menuFacilitiesAndReviewsOfARestaurant() throws Exception {
        String name = "Osteria " + System.nanoTime();
        String id = fullRestaurant(name).getString("user_id");
        HotelDetailActivity page = page(id, name).get();

        page.findViewById(R.id.menuSeeAllTxt).performClick();
        MenuActivity menu = open(page, MenuActivity.class);
        JSONObject dish = post("getmenulist", null, "user_id", "1", "hotel_id", id, "type", "user").getJSONArray("menu")
                .getJSONObject(0).getJSONArray("menu_list").getJSONObject(0);
        // The menu fills asynchronously. Waiting for the last dish, Arancini, ensures the whole
        // list is bound before its text is read.
        idleUntil(() -> shown(menu.findViewById(R.id.menuList)).contains("Arancini"));
        String dishes = shown(menu.findViewById(R.id.menuList));
        // Prices are shown prefixed by the currency the server attaches to each dish, so the first
        // dish's price 6 reads as currency followed by "6".
        assertTrue(dishes.contains("Starters") && dishes.contains("Bruschetta") && dishes.contains(dish.getString("currency") + "6"));

        page.findViewById(R.id.facilitySeeAllTxt).performClick();
        FeatureFacilityActivity features = open(page, FeatureFacilityActivity.class);
        idleUntil(() -> shown(features.findViewById(R.id.facilityList)).contains("Parking"));
        assertTrue(shown(features.findViewById(R.id.facilityList)).contains("Free Wi-Fi"));

        page.findViewById(R.id.reviewsDetailBtn).performClick();
        ReviewListActivity reviews = open(page, ReviewListActivity.class);
        RecyclerView list = reviews.findViewById(R.id.recyclerViewReview);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Reaching two items only means the adapter has data. `settle` lets the rows bind before
        // their text is read.
        settle();
        String all = shown(list);
        assertTrue(all.contains("Rita Reviewer") && all.contains("Lovely pasta") && all.contains("Sam Reviewer") && all.contains("Great service"));
    }

    @Test
    public void likeAndUnlikeFromThePageAndTheSavedTabWhichPages() throws Exception {
        JSONObject diner = StubServer.diner();
        String user = diner.getString("user_id");
        String name = "Favourite " + System.nanoTime();
        String id = restaurant(name, "[\"1\"]", "[]", "[]", "[]", "0").getString("user_id");
        StubServer.loginAs(diner, "user");
        HotelDetailActivity page = page(id, name).get();
        ImageView heart = page.findViewById(R.id.likeBtn);
        // The heart drawable flips at once on click, before the server reply. The server side is
        // then awaited separately through `likes`.
        heart.performClick();
        assertEquals(R.drawable.ic_heartfilled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        idleUntil(() -> likes(user).contains(id));
        heart.performClick();
        assertEquals(R.drawable.ic_whiteheart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        idleUntil(() -> !likes(user).contains(id));

        // Sixteen more liked restaurants give the diner sixteen likes, the earlier one having been
        // removed. That is one more than the saved tab's first page of 15.
        for (int i = 0; i < 16; i++) {
            post("like", null, "user_id", user, "hotel_id", restaurant("Liked " + i + " " + System.nanoTime(), "[\"2\"]", "[]", "[]", "[]", "0").getString("user_id"));
        }
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        UserMainActivity.bottomNav.setSelectedItemId(R.id.savedTabItem);
        settle();
        RecyclerView saved = main.findViewById(R.id.recyclerView);
        idleUntil(() -> saved.getAdapter().getItemCount() == 15);
        // Bringing row 14, the last of the first page, into view is what leads to the sixteenth
        // row arriving.
        item(saved, 14);
        // "Liked 0", the first one liked, ends up last, so the saved list runs newest first.
        idleUntil(() -> saved.getAdapter().getItemCount() == 16 && shown(item(saved, 15)).contains("Liked 0 "));
        View first = item(saved, 0);
        String top = ((TextView) first.findViewById(R.id.hotelName)).getText().toString();
        first.findViewById(R.id.hotelLike).performClick();
        // The unliked row leaves the list at once, 16 to 15, without waiting for the server. The
        // server count is awaited next through the "15:" prefix of `likes`.
        assertEquals(15, saved.getAdapter().getItemCount());
        idleUntil(() -> likes(user).startsWith("15:"));
        assertFalse(shown(saved).contains(top));
        item(saved, 0).findViewById(R.id.mainLay).performClick();
        assertEquals(HotelDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a pull empties the list at once, so scrolling before its reply meets no stale rows
        ((LikedList) main.mContent).onRefresh();
        // Scrolls right after the pull, before its reply lands. The list must still settle on the
        // 15 likes the server holds.
        saved.scrollBy(0, 600);
        idleUntil(() -> saved.getAdapter().getItemCount() == 15);
    }

    @Test
    public void savedTabLoadsByPullAfterAFailedLoad() throws Exception {
        JSONObject diner = StubServer.diner();
        post("like", null, "user_id", diner.getString("user_id"), "hotel_id", restaurant("Kept " + System.nanoTime(), "[\"1\"]", "[]", "[]", "[]", "0").getString("user_id"));
        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // With `getlikes` failing, the first load of the saved tab leaves the list empty. The
        // finally block lifts the outage even if waiting throws, so later requests and tests get
        // replies again.
        StubServer.outage("getlikes");
        try {
            UserMainActivity.bottomNav.setSelectedItemId(R.id.savedTabItem);
            StubServer.awaitReplies();
        } finally {
            StubServer.outage("");
        }
        RecyclerView saved = main.findViewById(R.id.recyclerView);
        assertEquals(0, saved.getAdapter().getItemCount());
        ((LikedList) main.mContent).onRefresh();
        idleUntil(() -> saved.getAdapter().getItemCount() == 1);
    }

    @Test
    public void reportWithAReasonAndUndoItFromThePageMenu() throws Exception {
        JSONObject diner = StubServer.diner();
        String name = "Reported " + System.nanoTime();
        String id = restaurant(name, "[\"1\"]", "[]", "[]", "[]", "0").getString("user_id");
        StubServer.loginAs(diner, "user");
        ActivityController<HotelDetailActivity> controller = page(id, name);
        HotelDetailActivity page = controller.get();
        // A page not yet reported offers "report" as the first overflow item. After reporting, the
        // same slot turns into "undo reporting".
        assertEquals(page.getString(R.string.report), title(menu(page)));
        menu(page).performItemClick(null, 0, 0);
        ReportActivity report = open(page, ReportActivity.class);
        assertEquals("hotel", report.getIntent().getStringExtra("type"));
        RecyclerView reasons = report.findViewById(R.id.reportList);
        // Waits for the server's three report reasons before choosing one.
        idleUntil(() -> reasons.getAdapter().getItemCount() == 3);
        // Applying with no reason chosen only toasts and keeps the screen open.
        report.findViewById(R.id.applyLay).performClick();
        assertEquals(report.getString(R.string.please_select_any_one), ShadowToast.getTextOfLatestToast());
        BrowseTest.click(reasons, "Closed permanently", R.id.mainLay);
        report.findViewById(R.id.applyLay).performClick();
        idleUntil(report::isFinishing);
        assertEquals("Thanks, the restaurant has been reported", ShadowToast.getTextOfLatestToast());
        // The report id stored for this diner and restaurant equals the id of the chosen reason.
        assertEquals("3", reportOf(diner, id));

        // Pausing and resuming the page is followed by the menu switching to the undo item once
        // the page has the new report state.
        controller.pause().resume();
        idleUntil(() -> page.getString(R.string.undo_reporting).equals(title(menu(page))));
        menu(page).performItemClick(null, 0, 0);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> page.getString(R.string.listunreport).equals(ShadowToast.getTextOfLatestToast()));
        // An empty report id means the report was removed.
        assertEquals("", reportOf(diner, id));
    }

    /* Branches of the page: a deleted restaurant blocks it, one without a calendar takes table bookings only,
     * and a guest's like goes to log-in. */
    @Test
    public void deletedRestaurantDiningOnlyRestaurantAndAGuestsLike() throws Exception {
        String gone = "Closed " + System.nanoTime();
        JSONObject host = restaurant(gone, "[\"1\"]", "[]", "[]", "[]", "0");
        // The host deletes its own account with its access token, so opening its page afterwards
        // meets a deleted account.
        post("deleteaccount", host.getString("access_token"), "user_id", host.getString("user_id"));
        HotelDetailActivity deleted = page(host.getString("user_id"), gone).get();
        assertTrue(StubServer.dialogText().contains("This account has been deleted"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the deleted-account dialog closes the page.
        assertTrue(deleted.isFinishing());

        String name = "Tables only " + System.nanoTime();
        // This restaurant gets no calendar, unlike `fullRestaurant`. Only the table booking button
        // stays, and takeaway and call are gone.
        String id = restaurant(name, "[\"1\"]", "[]", "[]", "[]", "0").getString("user_id");
        HotelDetailActivity page = page(id, name).get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.book).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.takeaway).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.callBtn).getVisibility());
        // No one is logged in since the reset, so a like sends the guest to log-in and the page
        // finishes.
        page.findViewById(R.id.likeBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /* ------------------------------------------------------------ helpers */

    /* The restaurant page as the home, search and saved screens open it, once its details have arrived. */
    private static ActivityController<HotelDetailActivity> page(String id, String name) throws Exception {
        // The same extras, hotel id and name, that the other screens put on the intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class).putExtra("hotel_id", id).putExtra("hotel_name", name);
        ActivityController<HotelDetailActivity> controller = Robolectric.buildActivity(HotelDetailActivity.class, i).setup();
        // The page counts as loaded once its name view shows the requested name. `contentEquals`
        // compares the String with the view's `CharSequence` without converting it.
        idleUntil(() -> name.contentEquals(((TextView) controller.get().findViewById(R.id.hotelName)).getText()));
        settle();
        return controller;
    }

    /* A restaurant with two tags, two facilities, a calendar, a menu of two dishes and two reviews; veg. */
    private static JSONObject fullRestaurant(String name) throws Exception {
        // The last argument is "1" here and "0" for every other restaurant in these tests. That
        // includes the photo restaurant, so tests that want only some of this data use
        // `restaurant` directly.
        JSONObject host = restaurant(name, "[\"1\"]", "[\"1\",\"2\"]", "[\"1\",\"2\"]", "[\"/img/aa2222.png\"]", "1");
        String id = host.getString("user_id");
        StubServer.calendar(host, "request");
        // Each setup post goes through `ok`, so a refused step stops the test with the server's
        // reply instead of failing later on a missing row.
        String menu = ok(post("addmenu", null, "user_id", id, "menu_name", "Starters")).getJSONObject("result").getString("menu_id");
        ok(post("adddish", null, "user_id", id, "menu_id", menu, "dish_name", "Bruschetta", "dish_price", "6", "dish_image", "/img/e74c3c.png"));
        ok(post("adddish", null, "user_id", id, "menu_id", menu, "dish_name", "Arancini", "dish_price", "7", "dish_image", "/img/f1c40f.png"));
        review(id, "Rita", "Lovely pasta");
        review(id, "Sam", "Great service");
        return host;
    }

    /* A diner books a takeaway for tomorrow, the restaurant accepts it, and the diner reviews it. */
    private static void review(String hotelId, String firstName, String text) throws Exception {
        JSONObject d = StubServer.diner();
        String user = d.getString("user_id"), token = d.getString("access_token");
        // Each reviewer gets a full name and a phone number before booking. The nanoTime remainder
        // gives up to seven digits that change between calls.
        ok(post("editprofile", token, "user_id", user, "full_name", firstName, "last_name", "Reviewer",
                "phone_number", "+1777" + (System.nanoTime() % 10000000), "location", "Bengaluru"));
        // The start of the next UTC day in seconds. For example, 3 days plus 5,000 ms since the
        // epoch gives (3 + 1) × 86400 = 345600.
        long tomorrow = (System.currentTimeMillis() / 86400000L + 1) * 86400L;
        String booking = ok(post("booktable", token, "user_id", user, "hotel_id", hotelId, "date", String.valueOf(tomorrow),
                "time", "12:00", "timezone", "+00:00", "slot_booking_type", "2")).getJSONObject("result").getString("booking_id");
        // The restaurant accepts the booking with its own id as user. The review then cites that
        // booking as its reservation.
        ok(post("bookingstatus", null, "user_id", hotelId, "booking_id", booking, "status", "accepted"));
        ok(post("writereview", token, "user_id", user, "review_id", "", "review", text, "rating", "4.0", "hotel_id", hotelId,
                "reservation_id", booking));
    }

    private static JSONObject ok(JSONObject reply) throws Exception {
        // Only the string "true" counts as success. Any other status throws with the whole reply
        // as the message.
        if (!"true".equals(reply.getString("status"))) throw new IllegalStateException(reply.toString());
        return reply;
    }

    /* Hotel ids the server holds as the diner's likes. */
    private static String likes(String user) {
        try {
            // Reads up to 100 likes from offset 0, which covers the 16 the like test creates.
            JSONArray rows = post("getlikes", null, "user_id", user, "offset", "0", "limit", "100").getJSONArray("result");
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < rows.length(); i++) ids.append(rows.getJSONObject(i).getString("hotel_id")).append(',');
            // Returns the count, a colon and each hotel id followed by a comma; two likes with ids
            // 5 and 9 give "2:5,9,". Checked exceptions become `IllegalStateException` so the
            // method can run inside `idleUntil` lambdas.
            return rows.length() + ":" + ids;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reportOf(JSONObject diner, String hotelId) throws Exception {
        return post("hoteldetail", null, "user_id", diner.getString("user_id"), "hotel_id", hotelId).getJSONObject("result").getString("report_id");
    }

    /* Opens the page's overflow menu; returns the list of its items. */
    private static ListView menu(HotelDetailActivity page) {
        page.findViewById(R.id.menuBtn).performClick();
        settle();
        // The overflow menu is a popup window rather than part of the activity's views. Its
        // content view is searched for the `ListView` that holds the items.
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    private static String title(ListView items) {
        // The first adapter item is the `MenuItem` whose title the tests compare.
        return String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(0)).getTitle());
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * if none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /* The address Glide was last asked to load into the view. */
    private static Object loading(ImageView view) throws Exception {
        // Glide keeps its current request on the view under this tag. The private `model` field of
        // that request holds what it was asked to load, read by reflection.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
