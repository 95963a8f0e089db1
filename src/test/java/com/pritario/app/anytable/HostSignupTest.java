/*
 * Exercises the two-screen host sign-up under Robolectric against StubServer. Step one takes name,
 * email, password, a phone number confirmed through the FirebaseUI sign-in activity, and consent
 * to the terms. Step two, HotelDetailSignup, takes the restaurant's details, pickers, photos and
 * certificates and registers the restaurant. Pickers and file choosers are answered by building
 * their activity or by returning a content URI, and each result is handed back with receiveResult.
 * The number the sign-in activity answers with is set in the system property anytable.auth.phone,
 * which reset and clear remove; the static HotelSignUpActivity.inputParam is also cleared so that
 * one test's step-one data cannot reach another test.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/* Host sign-up: step 1 (HotelSignUpActivity) and step 2 (HotelDetailSignup with its pickers and uploads). */
@RunWith(RobolectricTestRunner.class)
public class HostSignupTest {
    /**
     * Base64 text whose decoded bytes become the content of every picked file whose name does not
     * end in .pdf.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        GetSet.reset();
        // inputParam is static and holds step one's answers, so it would otherwise carry over from
        // the previous test.
        HotelSignUpActivity.inputParam.clear();
        System.clearProperty("anytable.auth.phone");
        StubServer.startProviders();
    }

    @After
    public void clear() {
        // Cleared again after each test, so the phone number does not stay in the process for
        // other test classes.
        System.clearProperty("anytable.auth.phone");
    }

    @Test
    public void hostSignsUpStepOne() throws Exception {
        HotelSignUpActivity signup = openSignup();
        TextView terms = signup.findViewById(R.id.txtTerms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        AboutUs page = Robolectric.buildActivity(AboutUs.class, shadowOf(signup).getNextStartedActivity()).setup().get();
        assertEquals(signup.getString(R.string.terms), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.aboutContent)).getText().toString().contains("Restaurants are responsible"));

        // The email and phone are unique, so neither matches an account that is already on the
        // server.
        String email = StubServer.unique("newhost"), phone = phone();
        fillStepOne(signup, email, "secret1", phone);
        assertEquals(phone, ((TextView) signup.findViewById(R.id.phone_number)).getText().toString());
        signup.findViewById(R.id.continueTxt).performClick();
        // Continue first checks with the server, which can refuse a taken email or phone, so the
        // next screen starts only later.
        idleUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(HotelDetailSignup.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, HotelSignUpActivity.inputParam.get("email"));
        assertEquals(phone, HotelSignUpActivity.inputParam.get("phone_number"));
        // The country code is taken from the +91 number.
        assertEquals("IN", HotelSignUpActivity.inputParam.get("country"));
    }

    @Test
    public void hostSignsUpStepTwoAndLogsIn() throws Exception {
        String email = StubServer.unique("newhost");
        HotelSignUpActivity signup = openSignup();
        fillStepOne(signup, email, "secret1", phone());
        signup.findViewById(R.id.continueTxt).performClick();
        idleUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
        // Step two is built from the intent that step one started, so it sees the same static
        // inputParam.
        HotelDetailSignup detail = Robolectric.buildActivity(HotelDetailSignup.class, shadowOf(signup).getNextStartedActivity()).setup().get();

        ((EditText) detail.findViewById(R.id.restaurantName)).setText("Casa Hana");
        chooseLocation(detail);
        pickFirst(detail, R.id.cuisineTxt);
        pickFirst(detail, R.id.tagsTxt);
        pickFirst(detail, R.id.facilityTxt);
        assertEquals("Italian", ((TextView) detail.findViewById(R.id.cuisineTxt)).getText().toString());
        // Ticking veg is expected to be saved as hotel_type "1".
        detail.findViewById(R.id.vegCheck).performClick();
        ((EditText) detail.findViewById(R.id.websiteUrl)).setText("https://casa.example");
        ((EditText) detail.findViewById(R.id.restaurantDes)).setText("Home cooking");
        ((EditText) detail.findViewById(R.id.restaurantPrivate)).setText("Room for 12");
        ((EditText) detail.findViewById(R.id.restaurantParking)).setText("Street parking");

        allowPicking();
        detail.findViewById(R.id.restaurantProfile).performClick();
        pickFile(detail, "logo.png");
        // The profile image name is filled in only after its upload has finished.
        idleUntil(() -> !detail.restaurantProfileImage.isEmpty());
        RecyclerView photos = detail.findViewById(R.id.restaurantImageList);
        addPhoto(detail, 1);
        // A photo, then an image and a PDF certificate; each helper waits for its own list to
        // reach the given running count.
        addCertificate(detail, R.id.images, "licence.png", 1);
        addCertificate(detail, R.id.files, "hygiene.pdf", 2);
        RecyclerView certs = detail.findViewById(R.id.certifyupload_list);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(2, certs.getAdapter().getItemCount());
        assertTrue(detail.certificationList.get(1).endsWith(".pdf"));

        detail.findViewById(R.id.signupTxt).performClick();
        // A successful sign-up closes step two and also the step-one screen behind it.
        idleUntil(detail::isFinishing);
        assertTrue(signup.isFinishing());
        assertEquals(detail.getString(R.string.doc_signupsuccess), ShadowToast.getTextOfLatestToast());
        // The server login's user_id serves as the hotel_id when the new restaurant's record is
        // read back.
        JSONObject session = StubServer.post("login", null, "email", email, "password", "secret1", "type", "hotel").getJSONObject("result");
        JSONObject hotel = StubServer.post("hoteldetail", null, "user_id", "1", "hotel_id", session.getString("user_id")).getJSONObject("result");
        assertEquals("Casa Hana", hotel.getString("hotel_name"));
        // The saved location is the latitude and longitude that chooseLocation puts on the device,
        // joined by ", ".
        assertEquals("12.97, 77.59", hotel.getString("location"));
        assertEquals("Italian", hotel.getString("cuisine_name"));
        assertEquals("Family friendly", hotel.getString("tags"));
        assertEquals("Free Wi-Fi", hotel.getJSONArray("facility_features").getJSONObject(0).getString("name"));
        assertEquals("1", hotel.getString("hotel_type"));
        assertEquals("Room for 12", hotel.getString("hotel_private_info"));
        // The first uploaded photo name is stored as the hotel's first image.
        assertEquals(detail.profileImageList.get(0).get("image"), hotel.getJSONArray("hotel_images").getString(0));
        assertTrue(hotel.getString("hotel_profile").endsWith("/" + detail.restaurantProfileImage));

        // Logging in through the app's own login screen leads to the host's main screen.
        HotelLogin login = HostAccountTest.logInOnHostLogin(email, "secret1");
        idleUntil(login::isFinishing);
        assertEquals(HotelMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepOneRefusesBadInputInOrder() throws Exception {
        // Built directly, without the login screen, so the lists for step two are not awaited; no
        // input here passes step one.
        HotelSignUpActivity signup = Robolectric.buildActivity(HotelSignUpActivity.class).setup().get();
        // An empty form is refused first; each later refusal is reached by fixing only the field
        // that was refused before it.
        refuses(signup, R.string.fillFields);
        ((EditText) signup.findViewById(R.id.first_name)).setText("Al");
        // "Al" is refused as a first name, while "Alma Host" passes.
        refuses(signup, R.string.firstnam_valid);
        ((EditText) signup.findViewById(R.id.first_name)).setText("Alma Host");
        ((EditText) signup.findViewById(R.id.signupEmail)).setText("alma@");
        refuses(signup, R.string.verifyEmail);
        ((EditText) signup.findViewById(R.id.signupEmail)).setText(StubServer.unique("alma"));
        ((EditText) signup.findViewById(R.id.signupPassword)).setText("abc");
        ((EditText) signup.findViewById(R.id.confirm_pass)).setText("abc");
        refuses(signup, R.string.verifyPassword);
        ((EditText) signup.findViewById(R.id.signupPassword)).setText("secret1");
        ((EditText) signup.findViewById(R.id.confirm_pass)).setText("Secret1");
        refuses(signup, R.string.passwordmismatch);
        ((EditText) signup.findViewById(R.id.confirm_pass)).setText("secret1");
        // A cancelled phone sign-in leaves no number, and continue then asks for one.
        verifyPhone(signup, null); // the phone sign-in is cancelled
        refuses(signup, R.string.choose_phno);
        verifyPhone(signup, phone());
        // The terms box was never ticked, so this is the last refusal.
        refuses(signup, R.string.terms_of_use_warning);
        // Nothing reaches inputParam while step one is being refused.
        assertTrue(HotelSignUpActivity.inputParam.isEmpty());
    }

    @Test
    public void stepOneShowsValidateemailRefusals() throws Exception {
        JSONObject host = StubServer.host("Taken Place");
        HotelSignUpActivity signup = openSignup();
        fillStepOne(signup, host.getString("email"), "secret1", phone());
        signup.findViewById(R.id.continueTxt).performClick();
        // A taken email brings up a server-message dialog, and the email field is cleared.
        idleUntil(() -> dialogText().contains("This email is already registered"));
        assertEquals("", ((EditText) signup.findViewById(R.id.signupEmail)).getText().toString());

        ((EditText) signup.findViewById(R.id.signupEmail)).setText(StubServer.unique("newhost"));
        // The existing host's number is given with a leading + to match the form that the sign-in
        // activity returns.
        verifyPhone(signup, "+" + host.getString("phone"));
        signup.findViewById(R.id.continueTxt).performClick();
        idleUntil(() -> dialogText().contains("This phone number is already registered"));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void stepTwoStopsUploadsAtTheirLimits() throws Exception {
        HotelDetailSignup detail = Robolectric.buildActivity(HotelDetailSignup.class).setup().get();
        allowPicking();
        // Five certificates are accepted; a sixth tap only shows the limit toast and opens no
        // chooser dialog.
        for (int i = 1; i <= 5; i++) addCertificate(detail, R.id.images, "cert" + i + ".png", i);
        detail.findViewById(R.id.certifylay).performClick();
        assertEquals(detail.getString(R.string.certify_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("", dialogText());
        // Ten photos are accepted; an eleventh tap only shows its limit toast and starts no
        // picker.
        for (int i = 1; i <= 10; i++) addPhoto(detail, i);
        detail.findViewById(R.id.restaurantImagelay).performClick();
        assertEquals(detail.getString(R.string.portfolio_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
    }

    // ---- helpers

    /* A unique Indian mobile number (region IN). */
    private static String phone() {
        // The last eight digits of nanoTime are zero-padded to eight digits. Example: nanoTime
        // 123456789012 gives 56789012, so the result is "+919856789012"; a remainder of 42 gives
        // "00000042".
        return "+9198" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /* HotelLogin's sign-up link, once the lists for step 2 have arrived. */
    private HotelSignUpActivity openSignup() throws Exception {
        HotelLogin login = Robolectric.buildActivity(HotelLogin.class).setup().get();
        login.findViewById(R.id.signup).performClick();
        // The sign-up screen is built from the intent that the login screen's link started.
        HotelSignUpActivity signup = Robolectric.buildActivity(HotelSignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The wait is for the static lists that step two's pickers use, which arrive
        // asynchronously.
        idleUntil(() -> !HotelSignUpActivity.facilityDetails.isEmpty());
        return signup;
    }

    private void fillStepOne(HotelSignUpActivity signup, String email, String password, String phone) {
        ((EditText) signup.findViewById(R.id.first_name)).setText("Hana Host");
        ((EditText) signup.findViewById(R.id.signupEmail)).setText(email);
        ((EditText) signup.findViewById(R.id.signupPassword)).setText(password);
        ((EditText) signup.findViewById(R.id.confirm_pass)).setText(password);
        // Verifying the phone fills the phone field, and ticking mcheckbox gives consent to the
        // terms.
        verifyPhone(signup, phone);
        signup.findViewById(R.id.mcheckbox).performClick();
    }

    /* The phone sign-in stand-in answers for the named number (null: the user cancels); its result goes back as the system delivers it. */
    private void verifyPhone(HotelSignUpActivity signup, String phone) {
        if (phone == null) System.clearProperty("anytable.auth.phone");
        else System.setProperty("anytable.auth.phone", phone);
        signup.findViewById(R.id.phone_number).performClick();
        // The sign-in launch is kept so that its result can be matched to the request.
        IntentForResult otp = shadowOf(signup).getNextStartedActivityForResult();
        // Robolectric also lists a start-for-result among the plain started activities; draining
        // that entry here keeps the later null checks on started activities true.
        shadowOf(signup).getNextStartedActivity();
        // The sign-in activity gets a copy of the request intent, and its result code and data are
        // returned to step one.
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, new Intent(otp.intent)).setup().get();
        shadowOf(signup).receiveResult(otp.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
    }

    private void refuses(HotelSignUpActivity signup, int message) {
        // Each refusal must show its toast and start no activity.
        signup.findViewById(R.id.continueTxt).performClick();
        assertEquals(signup.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    private void addPhoto(HotelDetailSignup detail, int count) throws Exception {
        detail.findViewById(R.id.restaurantImagelay).performClick();
        pickFile(detail, "room" + count + ".png");
        idleUntil(() -> detail.profileImageList.size() == count);
    }

    /* The certificate chooser: images (R.id.images) or documents (R.id.files). */
    private void addCertificate(HotelDetailSignup detail, int kind, String name, int count) throws Exception {
        // The certificate button opens a dialog whose button chooses images or documents; pickFile
        // then answers the request that button starts.
        detail.findViewById(R.id.certifylay).performClick();
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        pickFile(detail, name);
        idleUntil(() -> detail.certificationList.size() == count);
    }

    /* The place picker answers with the device's last known position. */
    private void chooseLocation(HotelDetailSignup detail) {
        detail.findViewById(R.id.locationTxt).performClick();
        IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
        // Permission is granted before the picker is built, so the picker can read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ChooseLocation picker = Robolectric.buildActivity(ChooseLocation.class, new Intent(req.intent)).setup().get();
        LocationManager lm = (LocationManager) picker.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        // The last known position is set on the picker's own LocationManager, which the
        // current-location button reads.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        picker.findViewById(R.id.currentLocation).performClick();
        deliver(detail, req, picker);
    }

    /* Ticks the first row of a picker (CuisineActivity, TagListActivity, FacilityActivity) and applies. */
    private void pickFirst(HotelDetailSignup detail, int field) throws Exception {
        detail.findViewById(field).performClick();
        IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
        // The picker's class is whatever the request intent names, so one helper serves all three
        // pickers.
        Activity picker = Robolectric.buildActivity(Class.forName(req.intent.getComponent().getClassName()).asSubclass(Activity.class), new Intent(req.intent)).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        idleUntil(() -> rows.getChildCount() > 0);
        // The first row is ticked and then applied, which finishes the picker with its result.
        rows.getChildAt(0).findViewById(R.id.listlayout).performClick();
        picker.findViewById(R.id.apply).performClick();
        deliver(detail, req, picker);
    }

    private void deliver(Activity caller, IntentForResult req, Activity picker) {
        // The picker must already have finished; only then are its result code and intent passed
        // to the caller.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /* Answers the picker the screen just opened with a small real file from the app's cache. */
    private void pickFile(Activity caller, String name) throws Exception {
        File file = new File(app.getExternalCacheDir(), name);
        // PDF names get a minimal PDF text, and any other name gets the decoded PNG constant.
        Files.write(file.toPath(), name.endsWith(".pdf") ? "%PDF-1.1\n%%EOF\n".getBytes() : Base64.decode(PNG, Base64.DEFAULT));
        // The file is exposed through the app's FileProvider authority, so the screen receives a
        // content URI and not a file path.
        Uri uri = FileProvider.getUriForFile(app, "com.pritario.app.anytable.provider", file);
        IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        // The most recent request for a result is answered with RESULT_OK and the URI as the
        // intent's data.
        shadowOf(caller).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /* Storage access granted, and Android's own chooser screen answering every chooser intent. */
    private void allowPicking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // The system chooser component is registered with a filter for ACTION_CHOOSER, so chooser
        // intents resolve in Robolectric's package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }
}
