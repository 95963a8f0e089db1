/*
 * Robolectric tests drive the diner screens against a stub server that is started once and shared
 * by every test in the class. Each test creates restaurants through the server's host sign-up and
 * builds UserMainActivity. It then waits with idleUntil until requests are answered and views are
 * laid out, and reads the visible text that shown() collects. Moves between activities are
 * followed by hand: open() builds the activity that was just started from its intent, and result()
 * feeds a finished activity's result back to the one that started it. Many screens keep their
 * state in static fields, so resetStatics clears them before every test. Names carry
 * System.nanoTime() so that rows can be found by a name no earlier test created.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.idleUntil;
import static com.pritario.app.anytable.StubServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;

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

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Collections;
import java.util.Locale;

/* Diner browsing: home, search by cuisine, filters, choosing a location. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Runs once before any test, so every test in the class sends its requests to the same server
     * instance.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * The screens under test keep lists, flags and chosen coordinates in static fields that
     * outlive any one activity. Without clearing them, a test would start with the previous test's
     * filters, location, home rows or like state.
     */
    @Before
    public void resetStatics() {
        GetSet.reset();
        GetSet.setUserType("");
        GetSet.setIsProfileUpdate("");
        AnyTableApplication.dialog = null;
        UsersHomeFragment.homeArray.clear();
        UsersHomeFragment.isSeeAll = false;
        HomeSearchView.cuisineArrayCopy.clear();
        SearchHotels.fromSearch = false;
        SearchHotels.isSearch = false;
        FilterActivity.filterParam.clear();
        FilterActivity.dataParam.clear();
        FilterActivity.isFilter = false;
        FilterActivity.isReset = false;
        FilterActivity.filterCuisineDetails.clear();
        CuisineFilter.cuisineArray.clear();
        FilterTag.checkedArray.clear();
        FilterTag.tagsarray.clear();
        FilterFacility.facilityarray.clear();
        SeatingActivity.seatarray.clear();
        SeatingActivity.checkedArray.clear();
        ChooseLocation.lat = 0;
        ChooseLocation.lon = 0;
        Constants.locationData.clear();
        MoreDetail.moreDetailArray.clear();
        HotelDetailActivity.isLiked = false;
        HotelDetailActivity.isLikeChange = false;
    }

    @Test
    public void homeShowsHeaderStripsAndCuisineRowsPagesAndRefreshes() throws Exception {
        JSONObject diner = StubServer.diner();
        String name = "Everything " + System.nanoTime();
        // The host lists eleven cuisine ids, so its restaurant can appear in every cuisine row,
        // and the eleventh cuisine only arrives with the second page of rows.
        JSONObject host = restaurant(name, "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\"]", "[]", "[]", "[]", "0");
        String hotelId = host.getString("user_id");
        // Posts five likes for this restaurant, so it has likes behind it when the popular strip
        // is checked below.
        for (int i = 0; i < 5; i++) {
            post("like", null, "user_id", StubServer.diner().getString("user_id"), "hotel_id", hotelId);
        }
        StubServer.loginAs(diner, "user");

        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity main = controller.get();
        RecyclerView list = main.findViewById(R.id.homeRecyclerList);
        // Eleven adapter items are the header row plus the first page of ten cuisine rows;
        // homeArray holds those ten, as the wait after resume shows. The profile-update flag
        // reading "false" also marks that request as answered.
        idleUntil(() -> list.getAdapter().getItemCount() == 11 && "false".equals(GetSet.getIsProfileUpdate()));
        // No visit has been posted yet, so the header's recent strip is still GONE here.
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.recentLay).getVisibility());
        // the diner opens the restaurant and comes back: the reused header shows the strip again
        post("hoteldetail", null, "user_id", diner.getString("user_id"), "hotel_id", hotelId);
        // Pausing and resuming makes the home reload. The wait then holds until the first
        // homeArray entry's "recent_hotel" field names the restaurant, because only then does the
        // reused header have data to show.
        controller.pause().resume();
        idleUntil(() -> UsersHomeFragment.homeArray.size() == 10 && UsersHomeFragment.homeArray.get(0).get("recent_hotel").contains(name));
        View header = item(list, 0);
        assertTrue(shown(header.findViewById(R.id.cuisineList)).contains("Italian"));
        assertTrue(shown(header.findViewById(R.id.recentList)).contains(name));
        assertTrue(shown(header.findViewById(R.id.popularList)).contains(name));
        View italian = item(list, 1);
        // Row 1 is the first cuisine row; shown() puts its title on the first line, then the hotel
        // cards.
        assertTrue(shown(italian).startsWith("Italian\n"));
        RecyclerView hotels = italian.findViewById(R.id.restaurantRecyclerView);
        // Tapping the first card of the Italian row must start HotelDetailActivity carrying this
        // host's user id as the "hotel_id" extra.
        item(hotels, 0).findViewById(R.id.mainLay).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(hotelId, detail.getStringExtra("hotel_id"));

        // scrolling to the last row loads the next page (the 11th cuisine); past it an empty page ends paging
        java.util.function.BooleanSupplier pageIn = () -> UsersHomeFragment.homeArray.size() > 10
                && UsersHomeFragment.homeArray.get(UsersHomeFragment.homeArray.size() - 1) != null;
        // Asking for row 10, the last row of page one, scrolls the list to its end, which is what
        // starts the next page request.
        item(list, 10);
        idleUntil(pageIn);
        assertTrue(shown(item(list, 11)).startsWith("Lebanese\n"));
        // Waits again on the same condition, so the further page request, which comes back empty,
        // is answered and must leave the eleventh row in place.
        idleUntil(pageIn);

        // pull to refresh reloads the first page: a restaurant added meanwhile heads its row
        String fresh = "Fresh " + System.nanoTime();
        StubServer.host(fresh);
        UsersHomeFragment home = (UsersHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment is taken from content_frame and refreshed directly rather than through a
        // swipe gesture.
        home.onRefresh();
        // After a refresh the count falls back to 11, header plus page one only. The first entry's
        // "hotel" field must also contain the new restaurant, which is the one added since the
        // first load.
        idleUntil(() -> list.getAdapter().getItemCount() == 11 && UsersHomeFragment.homeArray.get(0).get("hotel").contains(fresh));
        assertTrue(shown(item(list, 1)).contains(fresh));
    }

    @Test
    public void searchByTickedCuisinesAndByHomeChip() throws Exception {
        // Each restaurant gets one cuisine id (3, 4 and 5); the assertions below show these as
        // Japanese, Mexican and French.
        String sushi = "Sushi " + System.nanoTime(), taco = "Taco " + System.nanoTime(), bistro = "Bistro " + System.nanoTime();
        restaurant(sushi, "[\"3\"]", "[]", "[]", "[]", "0");
        restaurant(taco, "[\"4\"]", "[]", "[]", "[]", "0");
        String bistroId = restaurant(bistro, "[\"5\"]", "[]", "[]", "[]", "0").getString("user_id");
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity main = controller.get();
        RecyclerView home = main.findViewById(R.id.homeRecyclerList);
        idleUntil(() -> home.getAdapter().getItemCount() > 1);

        main.findViewById(R.id.searchLay).performClick();
        HomeSearchView search = open(main, HomeSearchView.class);
        RecyclerView cuisines = search.findViewById(R.id.recyclerView);
        // The picker lists twelve cuisines before anything is typed.
        idleUntil(() -> cuisines.getAdapter().getItemCount() == 12);
        EditText box = search.findViewById(R.id.search);
        // Typing filters the list by name regardless of case: "JAP" leaves only Japanese, and
        // "mex" later leaves only Mexican.
        box.setText("JAP");
        assertEquals(1, cuisines.getAdapter().getItemCount());
        item(cuisines, 0).findViewById(R.id.listlayout).performClick();
        box.setText("mex");
        item(cuisines, 0).findViewById(R.id.listlayout).performClick();
        // Clearing the box brings back all twelve rows. The two ticks made while the list was
        // filtered must survive this, or the results title would not list both cuisines.
        box.setText("");
        assertEquals(12, cuisines.getAdapter().getItemCount());
        search.findViewById(R.id.apply).performClick();
        assertTrue(search.isFinishing());

        // The search results replace the home on resume. Their first line joins the ticked cuisine
        // names with ", ", and the bistro, having only cuisine 5, must be left out.
        controller.pause().resume();
        SearchHotels results = (SearchHotels) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        idleUntil(() -> shown(results.getView()).contains(taco));
        String found = shown(results.getView());
        assertTrue(found.startsWith("Japanese, Mexican\n"));
        assertTrue(found.contains(sushi));
        assertFalse(found.contains(bistro));

        // A second activity checks the other way into a search: tapping the French chip in the
        // header's cuisine strip.
        UserMainActivity again = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.homeRecyclerList);
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        click(item(list, 0).findViewById(R.id.cuisineList), "French", R.id.mainLay);
        idleUntil(() -> again.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchHotels
                && shown(again.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).contains(bistro));
        View frenchResults = again.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertFalse(shown(frenchResults).contains(sushi) || shown(frenchResults).contains(taco));
        // The bistro is the only French restaurant created here, and tapping its row starts the
        // detail screen with its user id.
        item(frenchResults.findViewById(R.id.recyclerView), 0).performClick();
        assertEquals(bistroId, shadowOf(again).getNextStartedActivity().getStringExtra("hotel_id"));
    }

    @Test
    public void filterNarrowsTheSearchAndResetClearsIt() throws Exception {
        String match = "Match " + System.nanoTime(), miss = "Miss " + System.nanoTime();
        // "match" has Italian, tag 2, facility 1 and hotel type "1"; "miss" has only Italian and
        // hotel type "2". The later filter choices are picked so that only "match" passes them
        // all.
        StubServer.calendar(restaurant(match, "[\"1\"]", "[\"2\"]", "[\"1\"]", "[]", "1"), "request");
        StubServer.calendar(restaurant(miss, "[\"1\"]", "[]", "[]", "[]", "2"), "request");
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity main = controller.get();
        RecyclerView home = main.findViewById(R.id.homeRecyclerList);
        idleUntil(() -> home.getAdapter().getItemCount() > 1);
        // See-all on row 1, the Italian row, opens results for that cuisine, listing both
        // restaurants.
        item(home, 1).findViewById(R.id.seeAll).performClick();
        settle();
        SearchHotels search = (SearchHotels) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        idleUntil(() -> shown(search.getView()).contains(miss));

        search.getView().findViewById(R.id.filter).performClick();
        FilterActivity filter = open(main, FilterActivity.class);
        // The cuisine picker is only opened once FilterActivity holds all twelve cuisine details.
        idleUntil(() -> FilterActivity.filterCuisineDetails.size() == 12);
        filter.findViewById(R.id.cuisineLay).performClick();
        CuisineFilter cuisine = open(filter, CuisineFilter.class);
        // Indian is ticked on top of the Italian already chosen by See-all, giving "Italian,
        // Indian" on screen and ids [1, 2] below.
        click(cuisine.findViewById(R.id.recyclerView), "Indian", R.id.listlayout);
        cuisine.findViewById(R.id.apply).performClick();
        result(filter, cuisine);
        filter.findViewById(R.id.tagLay).performClick();
        FilterTag tag = open(filter, FilterTag.class);
        // Waits for the five tags to load; clicking before they arrive would find no "Romantic"
        // row.
        idleUntil(() -> FilterTag.checkedArray.size() == 5);
        click(tag.findViewById(R.id.recyclerView), "Romantic", R.id.listlayout);
        tag.findViewById(R.id.apply).performClick();
        result(filter, tag);
        filter.findViewById(R.id.facilityLay).performClick();
        FilterFacility facility = open(filter, FilterFacility.class);
        idleUntil(() -> FilterFacility.facilityarray.size() == 5);
        click(facility.findViewById(R.id.recyclerView), "Free Wi-Fi", R.id.listlayout);
        facility.findViewById(R.id.apply).performClick();
        result(filter, facility);
        filter.findViewById(R.id.seatLay).performClick();
        SeatingActivity seat = open(filter, SeatingActivity.class);
        click(seat.findViewById(R.id.recyclerView), "indoor", R.id.listlayout);
        seat.findViewById(R.id.apply).performClick();
        result(filter, seat);
        filter.findViewById(R.id.locationlay).performClick();
        ChooseLocation location = open(filter, ChooseLocation.class);
        // Choosing a location here is what lets the nearby toggle be accepted; the later input
        // test shows it is refused without one.
        pickPlace(location, "Main Street, Bengaluru", 12.97, 77.59);
        result(filter, location);
        filter.findViewById(R.id.nearbylay).performClick();
        filter.findViewById(R.id.vegCheckImg).performClick();
        filter.findViewById(R.id.diningCheck).performClick();
        // A day after today; pickDay taps its day number in the calendar dialog that the
        // availability row opens.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        filter.findViewById(R.id.availabilelay).performClick();
        pickDay(day);
        // Every chosen value must be written back onto the filter screen before applying.
        String shownFilter = shown(filter.findViewById(android.R.id.content));
        for (String s : new String[]{"Italian, Indian", "Romantic", "Free Wi-Fi", "indoor", "Main Street, Bengaluru"}) {
            assertTrue(s, shownFilter.contains(s));
        }
        filter.findViewById(R.id.apply).performClick();
        assertTrue(filter.isFinishing());
        // List values are stored in their string form: Italian and Indian become "[1, 2]", and
        // "indoor" seating becomes "[2]".
        assertEquals("[1, 2]", FilterActivity.filterParam.get("cuisines_id"));
        assertEquals("[2]", FilterActivity.filterParam.get("tags_id"));
        assertEquals("[1]", FilterActivity.filterParam.get("facilities_id"));
        assertEquals("[2]", FilterActivity.filterParam.get("seat_option"));
        assertEquals("true", FilterActivity.filterParam.get("isNearby"));
        assertEquals("1", FilterActivity.filterParam.get("hotel_type"));
        assertEquals("1", FilterActivity.filterParam.get(Constants.TAG_BOOK_OPTION));
        // Availability is the chosen calendar date at midnight GMT in whole seconds, not local
        // midnight, so the value does not shift with the device's time zone.
        assertEquals(String.valueOf(gmtMidnight(day)), FilterActivity.filterParam.get("availability"));

        controller.pause().resume();
        // The resumed search sends filterParam; "miss" lacks the tag, facility and seating choices
        // and has the other hotel type, so it drops out.
        idleUntil(() -> !shown(search.getView()).contains(miss));
        assertTrue(shown(search.getView()).contains(match));

        search.getView().findViewById(R.id.filter).performClick();
        // The default zone is saved and restored in finally, so a failure while opening cannot
        // leave New York time set for later tests.
        TimeZone machine = TimeZone.getDefault();
        FilterActivity again;
        try {
            // behind GMT the applied day still comes back as that day
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // Midnight GMT falls at 19:00 or 20:00 the previous evening in New York. The reopened
            // screen must still show the chosen date rather than the day before.
            again = open(main, FilterActivity.class);
        } finally {
            TimeZone.setDefault(machine);
        }
        // The expected text is dd-MM-yyyy; one is added to the month because Calendar months count
        // from zero.
        assertEquals(String.format(Locale.ENGLISH, "%02d-%02d-%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)),
                ((TextView) again.findViewById(R.id.available)).getText().toString());
        assertTrue(shown(again.findViewById(android.R.id.content)).contains("Romantic"));
        // Reset finishes the filter and empties filterParam, so after the next resume "miss" shows
        // again.
        again.findViewById(R.id.reset).performClick();
        assertTrue(again.isFinishing());
        assertTrue(FilterActivity.filterParam.isEmpty());
        controller.pause().resume();
        idleUntil(() -> shown(search.getView()).contains(miss));
    }

    @Test
    public void chooseLocationFromHomeByNameAndFromProfileByDeviceLocation() throws Exception {
        String near = "Near " + System.nanoTime();
        restaurant(near, "[\"1\"]", "[]", "[]", "[]", "0");
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity main = controller.get();
        settle();
        View locationButton = main.findViewById(R.id.homeLocation);
        // settle() let layout run, so the home location button must have a real width and end
        // inside its parent.
        assertTrue(locationButton.getWidth() > 0 && locationButton.getRight() <= ((View) locationButton.getParent()).getWidth());
        main.findViewById(R.id.homeLocation).performClick();
        ChooseLocation fromHome = open(main, ChooseLocation.class);
        // wayType tells the picker where it was opened from: "userMain" from the home here, and
        // "Editprofile" from the profile below.
        assertEquals("userMain", fromHome.getIntent().getStringExtra("wayType"));
        pickPlace(fromHome, "MG Road, Bengaluru", 12.975, 77.605);
        // Picking a place sets RESULT_OK and writes the static lat and lon and the "name" in
        // Constants.locationData, which the home reads on resume.
        assertEquals(Activity.RESULT_OK, shadowOf(fromHome).getResultCode());
        assertEquals(12.975, ChooseLocation.lat, 1e-9);
        assertEquals(77.605, ChooseLocation.lon, 1e-9);
        assertEquals("MG Road, Bengaluru", Constants.locationData.get("name"));
        // back on the home, the results for that place open
        controller.pause().resume();
        SearchHotels results = (SearchHotels) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The results fragment gets the latitude as a string argument and shows the place name as
        // its title.
        assertEquals("12.975", results.getArguments().getString("lat"));
        assertEquals("MG Road, Bengaluru", ((TextView) results.getView().findViewById(R.id.title)).getText().toString());
        idleUntil(() -> shown(results.getView().findViewById(R.id.recyclerView)).contains(near));

        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        EditProfile profile = Robolectric.buildActivity(EditProfile.class).setup().get();
        profile.findViewById(R.id.locationLay).performClick();
        ChooseLocation fromProfile = open(profile, ChooseLocation.class);
        assertEquals("Editprofile", fromProfile.getIntent().getStringExtra("wayType"));
        // The device path needs the fine-location permission, an enabled GPS provider, a last
        // known fix and a geocoder answer for that fix; each is set on Robolectric's shadows
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) fromProfile.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(fromProfile.geocoder).setFromLocation(Collections.singletonList(address("Champ de Mars, Paris", 48.8584, 2.2945)));
        fromProfile.findViewById(R.id.currentLocation).performClick();
        // The picker's result goes back to EditProfile, which shows the address line and stores
        // the latitude in locationData as a string.
        result(profile, fromProfile);
        assertEquals("Champ de Mars, Paris", ((TextView) profile.findViewById(R.id.locationTxt)).getText().toString());
        assertEquals("48.8584", Constants.locationData.get("lat"));
    }

    /* Filter checks: nearby needs a location, the cuisine list must keep one cuisine, and a date given up
     * in a later filter is not brought back (FilterActivity kept it in dataParam, see E13). */
    @Test
    public void filterInputChecksAndADateGivenUpStaysGone() throws Exception {
        String open = "Nocalendar " + System.nanoTime();
        // Cuisine 6 is Vegan, which the chip search below uses.
        restaurant(open, "[\"6\"]", "[]", "[]", "[]", "0");
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity main = controller.get();
        SearchHotels search = searchFromChip(main, "Vegan");
        idleUntil(() -> shown(search.getView()).contains(open));

        search.getView().findViewById(R.id.filter).performClick();
        FilterActivity filter = open(main, FilterActivity.class);
        filter.findViewById(R.id.nearbylay).performClick();
        // Nearby without a chosen location is refused with the choose_loc toast, and "isNearby"
        // stays "false" after applying.
        assertEquals(filter.getString(R.string.choose_loc), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> FilterActivity.filterCuisineDetails.size() == 12);
        filter.findViewById(R.id.cuisineLay).performClick();
        CuisineFilter cuisine = open(filter, CuisineFilter.class);
        // Vegan is already ticked from the chip, so this click unticks the only cuisine. Apply is
        // then refused with the select_cuisine toast, and the picker stays open.
        click(cuisine.findViewById(R.id.recyclerView), "Vegan", R.id.listlayout);
        cuisine.findViewById(R.id.apply).performClick();
        assertFalse(cuisine.isFinishing());
        assertEquals(cuisine.getString(R.string.select_cuisine), ShadowToast.getTextOfLatestToast());
        // tags and facilities left before their lists arrive keep the choice made (none)
        filter.findViewById(R.id.tagLay).performClick();
        // Both pickers are built and backed out of at once, before their lists arrive.
        // awaitReplies then lets those late replies land, and neither static list may gain entries
        // from them.
        Robolectric.buildActivity(FilterTag.class, shadowOf(filter).getNextStartedActivity()).create().start().resume().get().onBackPressed();
        filter.findViewById(R.id.facilityLay).performClick();
        Robolectric.buildActivity(FilterFacility.class, shadowOf(filter).getNextStartedActivity()).create().start().resume().get().onBackPressed();
        StubServer.awaitReplies();
        assertEquals(0, FilterTag.checkedArray.size() + FilterFacility.facilityarray.size());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        filter.findViewById(R.id.availabilelay).performClick();
        pickDay(day);
        filter.findViewById(R.id.apply).performClick();
        assertEquals("false", FilterActivity.filterParam.get("isNearby"));
        controller.pause().resume();
        // With a date two days ahead, the restaurant created without a calendar drops out of the
        // filtered results.
        idleUntil(() -> !shown(search.getView()).contains(open));

        // a new search starts without that filter; its filter is applied without a date
        main.onBackPressed();
        SearchHotels next = searchFromChip(main, "Vegan");
        idleUntil(() -> shown(next.getView()).contains(open));
        next.getView().findViewById(R.id.filter).performClick();
        // The new search's filter is applied untouched, then reopened. It must show "Any date" and
        // send an empty availability, so the date picked in the earlier filter does not come back.
        open(main, FilterActivity.class).findViewById(R.id.apply).performClick();
        next.getView().findViewById(R.id.filter).performClick();
        FilterActivity last = open(main, FilterActivity.class);
        assertEquals("Any date", ((TextView) last.findViewById(R.id.available)).getText().toString());
        last.findViewById(R.id.apply).performClick();
        assertEquals("", FilterActivity.filterParam.get("availability"));
        controller.pause().resume();
        idleUntil(() -> shown(next.getView()).contains(open));
    }

    @Test
    public void placeNotFoundAndNoDeviceFixKeepThePickerOpen() throws Exception {
        // The geocoder shadow is given no address, so searching "Nowhere" finds nothing, shows
        // location_not_found and leaves the place list empty.
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        main.findViewById(R.id.homeLocation).performClick();
        ChooseLocation choose = open(main, ChooseLocation.class);
        ((EditText) choose.findViewById(R.id.searchEdit)).setText("Nowhere");
        choose.findViewById(R.id.searchTxt).performClick();
        assertEquals(choose.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) choose.findViewById(R.id.placeList)).getAdapter().getCount());
        // Clearing toasts ensures the next assertion sees a toast raised by the device-location
        // path, not the one left from the search.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but no last known fix is set, so the same toast appears, and the
        // picker stays open with lat 0 and no stored name.
        choose.findViewById(R.id.currentLocation).performClick();
        assertEquals(choose.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        assertEquals(0.0, ChooseLocation.lat, 0);
        assertNull(Constants.locationData.get("name"));
    }

    /* ------------------------------------------------------------ helpers */

    /* A host's restaurant made by the server's host sign-up; returns the host's login session. */
    static JSONObject restaurant(String name, String cuisines, String tags, String facilities, String images, String type) throws Exception {
        // Each host gets a fresh email from StubServer.unique and a phone number of +1666 followed
        // by up to seven digits of nanoTime, so repeated sign-ups do not reuse either.
        String email = StubServer.unique("host");
        JSONObject r = post("hotelsignup", null, "full_name", "Harry Host", "email", email, "password", "secret1",
                "phone_number", "+1666" + (System.nanoTime() % 10000000), "country", "US", "hotel_name", name,
                "cuisines_id", cuisines, "tags_id", tags, "facilities_id", facilities, "hotel_images", images,
                "certification_upload", "[]", "profile_image", "/img/34495e.png", "hotel_description", "<b>Fresh</b> food daily",
                "hotel_private_info", "Private room for 12", "hotel_parking_info", "Street parking", "location", "Main Street",
                "lat", "12.97", "lon", "77.59", "city", "Bengaluru", "state", "KA", "website_url", "www.example.com",
                "hotel_type", type, "language", "en");
        // A failed sign-up throws with the server's reply, so the test fails here rather than
        // later, while waiting for a row that never comes.
        if (!"true".equals(r.getString("status"))) throw new IllegalStateException(r.toString());
        // Logs the new host in as type "hotel" and returns the "result" object; callers read its
        // user_id and use it as hotel_id.
        return post("login", null, "email", email, "password", "secret1", "type", "hotel", "language", "en").getJSONObject("result");
    }

    /* Every text shown in a view tree, one per line, in layout order. */
    static String shown(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, and empty
        // TextViews add nothing. Buttons and EditTexts are TextViews too, so their text is
        // included.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /* Runs the main looper with the clock moving, so layout passes run. */
    static void settle() {
        // idleFor moves the looper clock 50 ms ahead and runs the tasks that fall due. A plain
        // idle only runs tasks that are already due, which would leave delayed layout and posted
        // work pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /* The row view at an adapter position, scrolled into view. */
    static View item(RecyclerView list, int position) {
        // One scroll may not bind the holder yet, for example while rows are still being added.
        // After five scroll-and-settle rounds without a holder, it fails and reports the adapter's
        // item count.
        for (int pass = 0; pass < 5; pass++) {
            list.scrollToPosition(position);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) return holder.itemView;
        }
        throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
    }

    /* Taps the view with the given id in the first row showing the text. */
    static void click(View list, String text, int id) {
        RecyclerView rv = (RecyclerView) list;
        // Every adapter position is scrolled into view in turn, so rows off screen are found too.
        // Only the first row whose text contains the given text is clicked.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = item(rv, i);
            if (shown(row).contains(text)) {
                (row.getId() == id ? row : row.findViewById(id)).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /* Builds the activity the given one has just started, from the intent it started it with. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // settle() first lets a click's posted startActivity run. getNextStartedActivity removes
        // the intent it returns, so each started activity can be opened only once.
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /* Hands a finished activity's result back to the one that started it. */
    static void result(Activity to, Activity finished) {
        // finished must have called finish(). receiveResult matches the started intent to find the
        // request code, so finished.getIntent() has to be the intent open() built it from.
        settle();
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    static Address address(String line, double lat, double lon) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lon);
        // The locality is the last word of the line: "MG Road, Bengaluru" gives "Bengaluru", and
        // "Champ de Mars, Paris" gives "Paris".
        a.setLocality(line.substring(line.lastIndexOf(' ') + 1));
        return a;
    }

    /* Types a place, lets the device's geocoder answer with it, and picks it from the list. */
    private static void pickPlace(ChooseLocation choose, String line, double lat, double lon) {
        // The geocoder shadow answers every lookup with this one address. The list's first item
        // must therefore equal the line, and tapping position 0 picks it.
        shadowOf(choose.geocoder).setFromLocation(Collections.singletonList(address(line, lat, lon)));
        ((EditText) choose.findViewById(R.id.searchEdit)).setText(line);
        choose.findViewById(R.id.searchTxt).performClick();
        settle();
        ListView places = choose.findViewById(R.id.placeList);
        assertEquals(line, places.getAdapter().getItem(0));
        places.performItemClick(places.getChildAt(0), 0, 0);
    }

    /* Taps a day in the calendar dialog that is showing. */
    private static void pickDay(Calendar day) {
        settle();
        // The dialog's whole decor view is searched, since the day cells lie somewhere inside it.
        View grid = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (!tapDay(grid, String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
            throw new AssertionError("no day " + day.getTime());
        }
        settle();
    }

    private static boolean tapDay(View v, String text) {
        // The text must match exactly, so looking for "2" cannot tap "12" or "20". Disabled cells
        // and cells without a click listener are passed over, and the search stops at the first
        // cell clicked.
        if (v instanceof TextView && v.isEnabled() && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapDay(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static long gmtMidnight(Calendar local) {
        Calendar gmt = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        // clear() drops the hour, minutes and milliseconds that getInstance filled in from now.
        // Only the local date's year, month and day carry over, so a local 5 March gives 5 March
        // 00:00 GMT, divided down to seconds.
        gmt.clear();
        gmt.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return gmt.getTimeInMillis() / 1000;
    }

    /* Opens search results from a cuisine chip on the home screen. */
    private static SearchHotels searchFromChip(UserMainActivity main, String cuisine) throws Exception {
        idleUntil(() -> {
            // The list is looked up on every check because the home fragment may not have created
            // its view when waiting starts.
            RecyclerView home = main.findViewById(R.id.homeRecyclerList);
            return home != null && home.getAdapter() != null && home.getAdapter().getItemCount() > 1;
        });
        click(item(main.findViewById(R.id.homeRecyclerList), 0).findViewById(R.id.cuisineList), cuisine, R.id.mainLay);
        // Returns whatever fragment content_frame holds after the click; click() has already
        // settled, and the cast expects the chip to have swapped in SearchHotels.
        return (SearchHotels) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
