/*
 * Tests the profile tab of the diner and host homes and the screens it opens: the photo change
 * from gallery or camera, EditProfile with its phone sign-in and location pick, help topics, and
 * inviting friends. Each test logs in an account on the shared stub server, builds the home
 * activity and switches the bottom navigation to the profile tab. It then follows started intents
 * with next, or with answer, which plays the started screen and hands its result back as the
 * system would. Results are checked on screen and against the server, through its profile
 * endpoints or its /admin/state dump. Static state is cleared before each test, and the phone
 * property after each.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.KickoffActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritario.app.external.ContactsCompletionView;
import com.pritario.app.utils.GetSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        java.lang.reflect.Field storage = com.pritario.app.external.StorageManager.class.getDeclaredField("instance");
        storage.setAccessible(true);
        storage.set(null, null); // the singleton keeps the application of the test that made it
        // GetSet holds static values, so the phone, location and the profile and email flags left
        // by an earlier test are emptied here.
        app = RuntimeEnvironment.getApplication();
        GetSet.reset();
        GetSet.setPhone("");
        GetSet.setLocation("");
        GetSet.setIsProfileUpdate("");
        GetSet.setIsEmailVerify("");
        // sendmail is a static list, so addresses from an earlier test would otherwise be sent
        // with this test's invite.
        InviteFriends.sendmail.clear();
        StubServer.startProviders();
    }

    @After
    public void signOutOfPhone() {
        // The property decides which phone the sign-in screen hands back. Clearing it makes a
        // later test's sign-in name no phone unless that test sets one.
        System.clearProperty("anytable.auth.phone");
    }

    @Test
    public void dinerProfileTabChangesPhotoFromGallery() throws Exception {
        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);
        // The diner header ends with a space, unlike the host header in the camera test.
        assertEquals("Dana Diner ", ((TextView) profile.getView().findViewById(R.id.userName)).getText().toString());

        // With the permission already granted, the photo click goes straight to the picker without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A chooser must exist for the app's chooser intent to resolve and be recorded as started.
        systemActivity("com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER);
        ImageView photo = profile.getView().findViewById(R.id.userImage);
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container_gallery_option).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is the chooser, and the gallery ACTION_PICK intent sits inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result hands back the uri of a real PNG file, so the app has an image to decode and
        // upload.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bitmapFile(new File(app.getCacheDir(), "pick.png")))));

        // The profile_change toast is the sign that the upload answer came back.
        idleUntil(() -> app.getString(R.string.profile_change).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject shown = StubServer.post("profile", diner.getString("access_token"), "user_id", diner.getString("user_id"))
                .getJSONObject("result");
        assertTrue(shown.getString("user_image").contains("/uploads/"));
        assertEquals(shown.getString("user_image"), GetSet.getUserImage());
        // Loading the uploaded image into the ImageView needs the main clock to advance, which
        // idleUntil alone does not do.
        frames(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void hostProfileTabChangesPhotoFromCamera() throws Exception {
        JSONObject host = StubServer.host("Camera Corner");
        StubServer.loginAs(host, "hotel");
        HotelMainActivity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);
        assertEquals("Harry Host", ((TextView) profile.getView().findViewById(R.id.userName)).getText().toString());
        // The payment row is expected to be visible on the host's profile tab.
        assertEquals(android.view.View.VISIBLE, profile.getView().findViewById(R.id.paymentlay).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        systemActivity("com.android.camera.CaptureActivity", MediaStore.ACTION_IMAGE_CAPTURE);
        profile.getView().findViewById(R.id.userImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container_camera_option).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The app supplies the uri the camera is to write to. The test writes a PNG there, as a
        // camera app would, and returns no data intent.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            writeBitmap(out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleUntil(() -> app.getString(R.string.profile_change).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // hotelprofile is asked without a token, only by user id.
        String image = StubServer.post("hotelprofile", null, "user_id", host.getString("user_id"))
                .getJSONObject("result").getString("hotel_profile_image");
        assertTrue(image.contains("/uploads/"));

        // Next start: the tab takes the photo from hotelprofile.
        StubServer.loginAs(host, "hotel");
        // A fresh home start must load the stored photo from hotelprofile into both GetSet and the
        // ImageView.
        HotelMainActivity again = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        ImageView photo = profileTab(again).getView().findViewById(R.id.userImage);
        frames(() -> image.equals(GetSet.getUserImage()) && photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void dinerEditsProfileWithPhoneAndLocation() throws Exception {
        JSONObject diner = StubServer.diner();
        EditProfile edit = editProfile(diner);
        // The first-name field shows the whole full_name of a new diner.
        assertEquals("Dana Diner", text(edit, R.id.firstNameEdit));
        ((EditText) edit.findViewById(R.id.firstNameEdit)).setText("Dana");
        ((EditText) edit.findViewById(R.id.lastNameEdit)).setText("Doyle");

        // A random local number of up to seven digits without zero padding: a nanoTime ending in
        // 0000042 gives "+155542", one ending in 1234567 gives "+15551234567".
        String phone = "+1555" + (System.nanoTime() % 10000000);
        System.setProperty("anytable.auth.phone", phone);
        edit.findViewById(R.id.phoneNoLay).performClick();
        answer(edit, KickoffActivity.class);
        assertEquals(phone, text(edit, R.id.phone));

        edit.findViewById(R.id.locationLay).performClick();
        answer(edit, ChooseLocation.class);
        // The location text joins the feature name, locality and country of the Address that
        // answer feeds to the geocoder.
        assertEquals("Main Street, Springfield, United States", text(edit, R.id.locationTxt));

        edit.findViewById(R.id.emailLay).performClick();
        // Tapping the email row asks the server for a verification. The server then lists this
        // user's id under verify in its state.
        idleUntil(() -> app.getString(R.string.email_verifymg).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(adminState().getJSONObject("verify").toString().contains("\"" + diner.getString("user_id") + "\""));

        edit.findViewById(R.id.done).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("true", GetSet.getIsProfileUpdate());
        JSONObject saved = StubServer.post("profile", diner.getString("access_token"), "user_id", diner.getString("user_id"))
                .getJSONObject("result");
        assertEquals("Dana", saved.getString("full_name"));
        assertEquals("Doyle", saved.getString("last_name"));
        // The server keeps the phone without the leading plus, so "+15551234567" is saved as
        // "15551234567".
        assertEquals(phone.substring(1), saved.getString("phone"));
        assertEquals("Main Street, Springfield, United States", saved.getString("location"));
        // The latitude comes from the fake Address's 12.97 and is saved as the string "12.97".
        assertEquals("12.97", saved.getString("latitude"));
    }

    @Test
    public void editProfileChecksNamesPhoneAndLocationBeforeSaving() throws Exception {
        JSONObject diner = StubServer.diner();
        EditProfile edit = editProfile(diner);
        EditText first = edit.findViewById(R.id.firstNameEdit), last = edit.findViewById(R.id.lastNameEdit);
        first.setText("Abcdefghijklmnopqrstuvwxyzabcdefghij");
        // The field holds at most 30 characters, so the 36-character text is cut to 30.
        assertEquals(30, first.getText().length());
        first.setText("Da");
        last.setText("Doyle");
        edit.findViewById(R.id.done).performClick();
        // A two-letter first name is refused with a toast before any request is made.
        assertEquals(app.getString(R.string.firstnam_valid), ShadowToast.getTextOfLatestToast());

        first.setText("Dana");
        edit.findViewById(R.id.phoneNoLay).performClick();
        answer(edit, KickoffActivity.class); // sign-in cancelled: no phone named
        assertEquals(app.getString(R.string.link_phone), text(edit, R.id.phone));
        edit.findViewById(R.id.done).performClick();
        // Without a linked phone, Done is refused with the same link_phone prompt.
        assertEquals(app.getString(R.string.link_phone), ShadowToast.getTextOfLatestToast());

        System.setProperty("anytable.auth.phone", "+1555" + (System.nanoTime() % 10000000));
        edit.findViewById(R.id.phoneNoLay).performClick();
        answer(edit, KickoffActivity.class);
        edit.findViewById(R.id.done).performClick();
        // With names and phone in place, a missing location is the next check to refuse the save.
        assertEquals(app.getString(R.string.choose_loc), ShadowToast.getTextOfLatestToast());
        // Draining the main looper lets any pending finish run, so the next line really proves the
        // screen stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!edit.isFinishing());
        // The server still holds the original name, so no refused save reached it.
        assertEquals("Dana Diner", StubServer.post("profile", diner.getString("access_token"), "user_id",
                diner.getString("user_id")).getJSONObject("result").getString("full_name"));
    }

    @Test
    public void phoneOfAnotherAccountIsRefusedAndShownBack() throws Exception {
        JSONObject other = StubServer.diner();
        String phone = "+1555" + (System.nanoTime() % 10000000);
        // Another account first claims the phone through editprofile, so this diner's save must
        // collide with it.
        StubServer.post("editprofile", other.getString("access_token"), "user_id", other.getString("user_id"),
                "full_name", "Otto", "last_name", "Other", "phone_number", phone, "location", "Elm Road");
        JSONObject diner = StubServer.diner();
        EditProfile edit = editProfile(diner);
        ((EditText) edit.findViewById(R.id.lastNameEdit)).setText("Doyle");
        System.setProperty("anytable.auth.phone", phone);
        edit.findViewById(R.id.phoneNoLay).performClick();
        answer(edit, KickoffActivity.class);
        edit.findViewById(R.id.locationLay).performClick();
        answer(edit, ChooseLocation.class);
        edit.findViewById(R.id.done).performClick();
        idleUntil(() -> StubServer.dialogText().contains(app.getString(R.string.mobilepatalready)));
        // After the refusal the phone field is emptied, and the server keeps this diner's phone
        // empty as well.
        assertEquals("", text(edit, R.id.phone));
        assertTrue(!edit.isFinishing());
        assertEquals("", StubServer.post("profile", diner.getString("access_token"), "user_id", diner.getString("user_id"))
                .getJSONObject("result").getString("phone"));
    }

    @Test
    public void helpTopicOpensAboutUs() throws Exception {
        ProfileFragment profile = dinerProfile();
        profile.getView().findViewById(R.id.helpLay).performClick();
        HelpActivity help = next(profile.getActivity(), HelpActivity.class);
        ListView topics = help.findViewById(R.id.listView);
        // The topics come from the server, so the test waits until all three are in the adapter.
        idleUntil(() -> topics.getAdapter().getCount() == 3);
        // getView builds the second row directly, without needing a laid-out list.
        android.view.View row = topics.getAdapter().getView(1, null, topics);
        assertEquals("How do I cancel a booking?", ((TextView) row.findViewById(R.id.helptitle)).getText().toString());
        row.findViewById(R.id.listlayout).performClick();
        AboutUs about = next(help, AboutUs.class);
        assertEquals("How do I cancel a booking?", text(about, R.id.title));
        assertEquals("Open Trips and tap Cancel on the booking.\nRefunds follow the restaurant's cancellation policy.",
                about.getIntent().getStringExtra("main_content"));
        assertTrue(text(about, R.id.aboutContent).contains("Refunds follow the restaurant's cancellation policy."));
    }

    @Test
    public void invitesFriendsByEmailSharesLinkAndShowsTerms() throws Exception {
        ProfileFragment profile = dinerProfile();
        String user = GetSet.getUserId();
        profile.getView().findViewById(R.id.inviteLay).performClick();
        InviteFriends invite = next(profile.getActivity(), InviteFriends.class);
        ContactsCompletionView emails = invite.findViewById(R.id.searchView);
        // Each address followed by a space becomes a token, so this text gives two tokens.
        emails.append("ann@friends.example bob@friends.example ");
        assertEquals(2, emails.getObjects().size());
        invite.findViewById(R.id.invit).performClick();
        idleUntil(() -> StubServer.dialogText().contains(app.getString(R.string.invited)));
        assertEquals("[ann@friends.example, bob@friends.example]", invitedBy(user).toString());
        // A successful invite empties sendmail, so the addresses would not be sent again.
        assertTrue(InviteFriends.sendmail.isEmpty());

        invite.findViewById(R.id.shareTxt).performClick();
        // Share starts a chooser whose wrapped ACTION_SEND intent carries the refer url as its
        // text.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(GetSet.getReferUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(GetSet.getReferUrl().contains("/share/invite/" + user));

        invite.findViewById(R.id.terms).performClick();
        assertEquals(android.view.View.VISIBLE, invite.findViewById(R.id.termsLay).getVisibility());
        // The terms are loaded into the WebView as data, and the assertion reads back the last
        // loaded html.
        assertTrue(shadowOf((WebView) invite.findViewById(R.id.mainContent)).getLastLoadDataWithBaseURL().data
                .contains("By using AnyTable you agree to book only tables you intend to use."));
    }

    @Test
    public void removedTokenIsNotInvitedAndTypedTextMustBeAnEmail() throws Exception {
        ProfileFragment profile = dinerProfile();
        String user = GetSet.getUserId();
        profile.getView().findViewById(R.id.inviteLay).performClick();
        InviteFriends invite = next(profile.getActivity(), InviteFriends.class);
        // an address left on an earlier visit without inviting is not sent with a later invite
        ((ContactsCompletionView) invite.findViewById(R.id.searchView)).append("cy@friends.example ");
        // The first screen is finished without inviting, and a second one is opened from the
        // profile row.
        invite.finish();
        profile.getView().findViewById(R.id.inviteLay).performClick();
        invite = next(profile.getActivity(), InviteFriends.class);
        ContactsCompletionView emails = invite.findViewById(R.id.searchView);
        // Text with no trailing space is not a token; it is not an address either, so invite shows
        // the enteremail dialog.
        emails.append("not-an-address");
        invite.findViewById(R.id.invit).performClick();
        assertTrue(StubServer.dialogText().contains(app.getString(R.string.enteremail)));

        emails.setText("");
        emails.append("ann@friends.example bob@friends.example ");
        // Deleting the first token's text, space included, removes its token and leaves only bob.
        emails.getText().delete(0, "ann@friends.example ".length());
        assertEquals(1, emails.getObjects().size());
        invite.findViewById(R.id.invit).performClick();
        idleUntil(() -> StubServer.dialogText().contains(app.getString(R.string.invited)));
        // Neither the address left on the earlier visit nor the removed one was sent.
        assertEquals("[bob@friends.example]", invitedBy(user).toString());
    }

    /* The addresses the server recorded as invited by the user, oldest first. */
    private static java.util.List<String> invitedBy(String user) throws Exception {
        java.util.List<String> emails = new java.util.ArrayList<>();
        org.json.JSONArray invites = adminState().getJSONArray("invites");
        // Invites are kept in the server's order. Only those whose from matches the user are kept,
        // so other tests' invites on the shared server are skipped.
        for (int i = 0; i < invites.length(); i++) {
            if (user.equals(invites.getJSONObject(i).getString("from"))) emails.add(invites.getJSONObject(i).getString("email"));
        }
        return emails;
    }

    /* Everything the server holds (its test view GET /admin/state). */
    static JSONObject adminState() throws Exception {
        // The state is fetched with a plain GET on the loopback address and the server's port,
        // then read as UTF-8 JSON.
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + StubServer.PORT + "/admin/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /* A new diner on the profile tab of the diner home. */
    private static ProfileFragment dinerProfile() throws Exception {
        StubServer.loginAs(StubServer.diner(), "user");
        return profileTab(Robolectric.buildActivity(UserMainActivity.class).setup().get());
    }

    private static EditProfile editProfile(JSONObject diner) throws Exception {
        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        profileTab(main).getView().findViewById(R.id.viewprofile).performClick();
        EditProfile edit = next(main, EditProfile.class);
        // The content layout shows once the profile has loaded, so the fields hold server values
        // when the caller starts.
        idleUntil(() -> edit.findViewById(R.id.contentLay).getVisibility() == android.view.View.VISIBLE);
        return edit;
    }

    /* Runs the screen the caller started for a result and hands its result back, as the system does;
     * on ChooseLocation the user searches "Main Street", which the Geocoder finds, and picks it. */
    private static <T extends Activity> T answer(Activity caller, Class<T> screen) {
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Resolving through the package manager checks that an implicit intent reaches the
        // expected screen.
        assertEquals(screen.getName(), started.intent.resolveActivity(caller.getPackageManager()).getClassName());
        T shown = Robolectric.buildActivity(screen, new Intent(started.intent)).setup().get();
        if (shown instanceof ChooseLocation) {
            ChooseLocation choose = (ChooseLocation) shown;
            Address place = new Address(Locale.US);
            place.setFeatureName("Main Street");
            place.setLocality("Springfield");
            place.setCountryName("United States");
            place.setLatitude(12.97);
            place.setLongitude(77.59);
            // The shadowed geocoder returns this one address for any lookup, so the search below
            // finds it.
            Shadows.shadowOf(choose.geocoder).setFromLocation(Collections.singletonList(place));
            ((EditText) choose.findViewById(R.id.searchEdit)).setText("Main Street");
            choose.findViewById(R.id.searchTxt).performClick();
            ListView places = choose.findViewById(R.id.placeList);
            // Picking the first list entry makes ChooseLocation set its result and finish.
            places.performItemClick(null, 0, 0);
        }
        // The screen must have finished itself; only then are its result code and data handed back
        // to the caller.
        assertTrue(shown.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return shown;
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The caller must have started exactly this screen, which is then built with the same
        // intent.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ProfileFragment profileTab(AppCompatActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        // Idling the main looper commits the fragment transaction, so the profile fragment is in
        // content_frame when looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /* Like idleUntil, but lets the main clock run so layout passes and delayed posts happen too. */
    static void frames(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The wait lasts 15 seconds. Each round advances the main clock by 20 ms and sleeps 20 ms
        // of real time, so it makes at most about 750 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /* The device's own app for an action (camera, chooser), as a real system has one. */
    private static void systemActivity(String className, String action) {
        Application app = RuntimeEnvironment.getApplication();
        // The activity sits in the android package, outside the app under test.
        ComponentName c = new ComponentName("android", className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts match only filters with the DEFAULT category, so the filter
        // needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /* A small real PNG, as a gallery or camera leaves one. */
    private static File bitmapFile(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            writeBitmap(out);
        }
        return file;
    }

    private static void writeBitmap(OutputStream out) {
        // A 40 by 30 bitmap filled with one colour is enough for the app to decode and upload. The
        // PNG format is lossless, so its quality value has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
}
