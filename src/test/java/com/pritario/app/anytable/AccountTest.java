/*
 * Drives the diner's account flows through real activities under Robolectric against a local stub
 * HTTP server, clicking views and checking started intents, shared preferences, toasts, dialogs
 * and the server's own records. Before each test GetSet and the app's shared dialog are cleared
 * and a fixed ANDROID_ID is set, so saved logins do not leak between tests and device
 * registrations can be matched to DEVICE. Server records are read and changed through its /admin
 * endpoints (state, block) and app calls through StubServer.post. Replies arrive asynchronously,
 * so the tests wait with idleUntil or fixed idles of the main looper before asserting.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pritario.app.utils.GetSet;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/* The diner's account jobs from the app's start (start, sign-up, login, social login, forgot password,
   logout, delete account, logout on an "error" reply). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set as ANDROID_ID before each test; hasDevice looks for this id among an account's devices.
     */
    private static final String DEVICE = "diner-device";

    @BeforeClass
    public static void server() throws Exception {
        // Started before any test; every helper below reaches it on StubServer.PORT.
        StubServer.start();
    }

    @Before
    public void reset() {
        // Clears any login kept in memory by an earlier test, so each test starts as a guest
        // unless it logs in itself.
        GetSet.reset();
        GetSet.setUserType("");
        // Nulled so a test waiting on AnyTableApplication.dialog sees only a dialog shown during
        // that test.
        AnyTableApplication.dialog = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void clearSignIn() {
        // Clears the sign-in identity set by appleSignInCreatesThenFindsTheAccount, so later Apple
        // clicks run without one.
        System.clearProperty("anytable.auth.uid");
        System.clearProperty("anytable.auth.email");
        System.clearProperty("anytable.auth.name");
    }

    /* ---------------------------------------------------------------- job 1: start */

    @Test
    public void startRestoresSavedDinerLogin() throws Exception {
        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        // loginAs saved the login; clearing memory here makes the asserts below prove the splash
        // restored it from storage.
        GetSet.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time let the splash's posted work run before its next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(UserMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(diner.getString("user_id"), GetSet.getUserId());
        assertEquals(diner.getString("email"), GetSet.getEmail());
        assertEquals("Dana Diner", GetSet.getFirstName());
        assertEquals("user", GetSet.getUserType());
    }

    @Test
    public void guestBrowsesAndIsSentToLoginByAccountActions() throws Exception {
        // The nanoTime suffix keeps the name unique on the shared server, so the text search below
        // can only match this hotel.
        String hotelName = "Guest Trattoria " + System.nanoTime();
        JSONObject host = StubServer.host(hotelName);
        Intent detail = new Intent().putExtra("hotel_id", host.getString("user_id")).putExtra("hotel_name", hotelName);
        HotelDetailActivity hotel = Robolectric.buildActivity(HotelDetailActivity.class, detail).setup().get();
        // Waits until the detail reply has filled the screen before the guest taps book.
        idleUntil(() -> texts(hotel.getWindow().getDecorView()).contains(hotelName));
        hotel.findViewById(R.id.book).performClick();
        assertStarted(hotel, LoginActivity.class);

        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        main.findViewById(R.id.profileTabItem).performClick();
        // Runs the work posted by the tab click before the started activity and the finishing flag
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    /* ---------------------------------------------------------------- job 2: sign up */

    @Test
    public void dinerSignsUpFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // A fresh email, so the server does not refuse it as taken.
        String email = StubServer.unique("signup");
        fill(signUp, R.id.signupName, "Sam Signup", R.id.signupEmail, email, R.id.signupPassword, "secret1");
        signUp.findViewById(R.id.signupText).performClick();
        idleUntil(signUp::isFinishing);
        assertStarted(signUp, UserMainActivity.class);
        SharedPreferences pref = GetSet.getPref(signUp);
        assertEquals("user", pref.getString("user_type", null));
        String id = pref.getString("user_id", null);
        // Reads the profile with the token the app saved, which checks both the account fields and
        // the stored Authorization.
        JSONObject profile = StubServer.post("profile", pref.getString("Authorization", null), "user_id", id).getJSONObject("result");
        assertEquals(email, profile.getString("email"));
        assertEquals("Sam Signup", profile.getString("full_name"));
        // Device registration can finish after the screen change, so it is polled.
        idleUntil(() -> hasDevice(id));
    }

    @Test
    public void signUpRefusesShortPasswordAndTakenEmail() throws Exception {
        JSONObject diner = StubServer.diner();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fill(signUp, R.id.signupName, "Sam Signup", R.id.signupEmail, StubServer.unique("short"), R.id.signupPassword, "abc");
        signUp.findViewById(R.id.signupText).performClick();
        // The three-letter password is refused with a toast before any request is sent.
        assertEquals(signUp.getString(R.string.verifyPassword), ShadowToast.getTextOfLatestToast());
        fill(signUp, R.id.signupEmail, diner.getString("email"), R.id.signupPassword, "secret1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signUp.findViewById(R.id.signupText).performClick();
        // The taken email is refused by the server: the screen stays, nothing is started and no
        // login is saved.
        idleUntil(() -> dialogText().contains("already registered"));
        assertFalse(signUp.isFinishing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(GetSet.getPref(signUp).getBoolean("isLogged", false));
    }

    /* ---------------------------------------------------------------- job 3: login (LoginTest has the diner login) */

    @Test
    public void loginRefusesHostAndBlockedAccountsAndSkipGoesOnAsGuest() throws Exception {
        // A host's email and correct password must still be refused by the diner login, with the
        // hotel-login message.
        String hostEmail = StubServer.host("Login Bistro " + System.nanoTime()).getString("email");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.loginEmail, hostEmail, R.id.loginPassword, "secret1");
        login.findViewById(R.id.loginText).performClick();
        idleUntil(() -> dialogText().contains(login.getString(R.string.login_mail_hotel)));
        assertFalse(GetSet.getPref(login).getBoolean("isLogged", false));

        JSONObject diner = StubServer.diner();
        block(diner.getString("user_id"));
        fill(login, R.id.loginEmail, diner.getString("email"), R.id.loginPassword, "secret1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.loginText).performClick();
        idleUntil(() -> dialogText().contains("blocked"));
        // The joined text is empty only when both fields were cleared after the blocked reply.
        assertEquals("", text(login, R.id.loginEmail) + text(login, R.id.loginPassword));
        assertFalse(GetSet.getPref(login).getBoolean("isLogged", false));

        // Skip goes on as a guest: the main screen opens and no user id is set.
        login.findViewById(R.id.skipTxt).performClick();
        assertStarted(login, UserMainActivity.class);
        assertTrue(login.isFinishing());
        assertNull(GetSet.getUserId());
    }

    /* ---------------------------------------------------------------- job 4: Google and Apple sign-in */

    @Test
    public void googleSignInCreatesDinerAccount() throws Exception {
        String email = StubServer.unique("google");
        String googleId = "g" + System.nanoTime();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.findViewById(R.id.facebook).isShown());
        login.findViewById(R.id.google).performClick();
        // The Google sign-in screen is not run; the test takes the intent login started for a
        // result and answers it with an account under googleSignInAccount.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", googleAccount(googleId, email, "Gina Google")));
        idleUntil(login::isFinishing);
        assertStarted(login, UserMainActivity.class);
        SharedPreferences pref = GetSet.getPref(login);
        String id = pref.getString("user_id", null);
        // The account records its social identity as "google:" plus the Google id, and the saved
        // Authorization must equal the token the server issued.
        JSONObject account = state().getJSONObject("accounts").getJSONObject(id);
        assertEquals("google:" + googleId, account.getString("social"));
        assertEquals(email, account.getString("email"));
        assertEquals("Gina Google", account.getString("full_name"));
        assertEquals(account.getString("token"), pref.getString("Authorization", null));
        idleUntil(() -> hasDevice(id));
    }

    @Test
    public void appleSignInCreatesThenFindsTheAccount() throws Exception {
        // The Apple sign-ins below run with this identity; @After clears it again.
        System.setProperty("anytable.auth.uid", "apple-" + System.nanoTime());
        System.setProperty("anytable.auth.email", StubServer.unique("apple"));
        System.setProperty("anytable.auth.name", "Abe Apple");
        String first = appleSignIn();
        // Clears the in-memory login so the second sign-in goes to the server again; getting the
        // same user_id back means it found the account instead of making a new one.
        GetSet.reset();
        assertEquals(first, appleSignIn());
        assertEquals("Abe Apple", state().getJSONObject("accounts").getJSONObject(first).getString("full_name"));
    }

    @Test
    public void socialSignInFailuresKeepTheUserOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.apple).performClick();
        // With no anytable.auth properties set, the Apple click must leave login open and show no
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        // Holds when no dialog was ever shown or the latest one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        String hostEmail = StubServer.host("Social Grill " + System.nanoTime()).getString("email");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.google).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", googleAccount("g" + System.nanoTime(), hostEmail, "Harry Host")));
        // A Google account whose email belongs to a host is refused with a restaurant-account
        // message, and no login is saved.
        idleUntil(() -> dialogText().contains("restaurant account"));
        assertFalse(login.isFinishing());
        assertFalse(GetSet.getPref(login).getBoolean("isLogged", false));
    }

    /* ---------------------------------------------------------------- job 5: forgot password */

    @Test
    public void forgotPasswordFromLoginGetsServerReply() throws Exception {
        JSONObject diner = StubServer.diner();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        // The forgot screen is built from the intent login started, so it gets whatever extras
        // login put in it.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        fill(forgot, R.id.loginEmail, diner.getString("email"));
        forgot.findViewById(R.id.loginText).performClick();
        idleUntil(forgot::isFinishing);
        // The screen finishes and the toast carries the server's reply text.
        assertEquals("A link to reset your password has been sent to your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordRefusesEmptyAndBadEmailAndTakesHostType() throws Exception {
        // Empty and malformed emails are refused with toasts before any request, and the screen
        // stays open.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, new Intent().putExtra("type", "users")).setup().get();
        forgot.findViewById(R.id.loginText).performClick();
        assertEquals(forgot.getString(R.string.resetInfo), ShadowToast.getTextOfLatestToast());
        fill(forgot, R.id.loginEmail, "not-an-email");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        forgot.findViewById(R.id.loginText).performClick();
        assertEquals(forgot.getString(R.string.verifyEmail), ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        String hostEmail = StubServer.host("Forgot Diner " + System.nanoTime()).getString("email");
        HotelLogin hotelLogin = Robolectric.buildActivity(HotelLogin.class).setup().get();
        hotelLogin.findViewById(R.id.forgotPassword).performClick();
        // Opened from HotelLogin, the screen takes that intent's extras; the host email is
        // accepted and the screen finishes.
        ForgotPassword hostForgot = Robolectric.buildActivity(ForgotPassword.class, shadowOf(hotelLogin).getNextStartedActivity()).setup().get();
        fill(hostForgot, R.id.loginEmail, hostEmail);
        hostForgot.findViewById(R.id.loginText).performClick();
        idleUntil(hostForgot::isFinishing);
    }

    /* ---------------------------------------------------------------- job 6: logout and delete account */

    @Test
    public void dinerLogsOutFromProfileAndSettings() throws Exception {
        JSONObject diner = StubServer.diner();
        String id = diner.getString("user_id");
        StubServer.loginAs(diner, "user");
        // Registers DEVICE for the diner straight on the server, so the logout below can be seen
        // removing it.
        StubServer.post("adddeviceid", null, "user_id", id, "device_token", "t1", "device_type", "1", "device_id", DEVICE, "device_mode", "1");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        main.findViewById(R.id.profileTabItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.logoutlay).performClick();
        confirm();
        assertStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout clears the saved user_id and the in-memory one at once; the server drops the
        // device afterwards, hence the poll.
        assertFalse(GetSet.getPref(main).contains("user_id"));
        assertNull(GetSet.getUserId());
        idleUntil(() -> !hasDevice(id));

        // Logs the diner in again to check the second logout path, from Settings.
        StubServer.loginAs(diner, "user");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        confirm();
        assertStarted(settings, LoginActivity.class);
        assertFalse(GetSet.getPref(settings).getBoolean("isLogged", false));
        assertNull(GetSet.getUserId());
    }

    @Test
    public void dinerDeletesAccountFromProfile() throws Exception {
        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        main.findViewById(R.id.profileTabItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.delete_acc).performClick();
        confirm();
        idleUntil(main::isFinishing);
        assertStarted(main, LoginActivity.class);
        assertFalse(GetSet.getPref(main).getBoolean("isLogged", false));
        // The account is marked deleted, and a login with its old password now gets status
        // "false".
        assertTrue(state().getJSONObject("accounts").getJSONObject(diner.getString("user_id")).getBoolean("deleted"));
        assertEquals("false", StubServer.post("login", null, "email", diner.getString("email"), "password", "secret1", "type", "user")
                .getString("status"));
    }

    @Test
    public void settingsDeleteWithStaleSessionIsRefusedThenDeletes() throws Exception {
        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        // A stale Authorization makes the server refuse the delete: the dialog shows, the user
        // stays logged in and the account is kept.
        GetSet.getPref(RuntimeEnvironment.getApplication()).edit().putString("Authorization", "stale").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.delete_account).performClick();
        confirm();
        idleUntil(() -> dialogText().contains("unable to Delele"));
        assertFalse(settings.isFinishing());
        assertEquals(diner.getString("user_id"), GetSet.getUserId());
        assertFalse(state().getJSONObject("accounts").getJSONObject(diner.getString("user_id")).getBoolean("deleted"));

        // Puts the diner's real token back, so the same button now deletes the account.
        GetSet.getPref(settings).edit().putString("Authorization", diner.getString("access_token")).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settings.findViewById(R.id.delete_account).performClick();
        confirm();
        idleUntil(settings::isFinishing);
        assertStarted(settings, LoginActivity.class);
        assertTrue(state().getJSONObject("accounts").getJSONObject(diner.getString("user_id")).getBoolean("deleted"));
    }

    /* ---------------------------------------------------------------- job 7: "error" logs out */

    @Test
    public void blockedDinerIsLoggedOutOnStart() throws Exception {
        JSONObject diner = StubServer.diner();
        String id = diner.getString("user_id");
        StubServer.loginAs(diner, "user");
        StubServer.post("adddeviceid", null, "user_id", id, "device_token", "t1", "device_type", "1", "device_id", DEVICE, "device_mode", "1");
        // Blocks after the login is saved, then clears memory, so the splash restores a session
        // for an account the server now rejects.
        block(id);
        GetSet.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The app-wide dialog carries the blocked message; the session and the device are already
        // gone before OK is pressed.
        idleUntil(() -> AnyTableApplication.dialog != null && AnyTableApplication.dialog.isShowing());
        assertTrue(texts(AnyTableApplication.dialog.getWindow().getDecorView()).contains("blocked by the admin"));
        assertFalse(GetSet.getPref(main).getBoolean("isLogged", false));
        assertNull(GetSet.getUserId());
        idleUntil(() -> !hasDevice(id));
        // Only pressing OK closes the main screen and opens login.
        AnyTableApplication.dialog.findViewById(R.id.dialogokay).performClick();
        assertTrue(main.isFinishing());
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void unknownAccountKeepsSessionUntilErrorDialogOk() throws Exception {
        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        // Deletes the account straight on the server while the app keeps its saved login.
        StubServer.post("deleteaccount", null, "user_id", diner.getString("user_id"), "type", "user");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idleUntil(() -> dialogText().contains("no longer available"));
        // Unlike the blocked case, the session survives until the dialog's OK is pressed.
        assertTrue(GetSet.getPref(help).getBoolean("isLogged", false));
        confirm();
        assertFalse(GetSet.getPref(help).getBoolean("isLogged", false));
        assertNull(GetSet.getUserId());
        assertStarted(help, LoginActivity.class);
    }

    /* ---------------------------------------------------------------- helpers */

    private String appleSignIn() throws Exception {
        // A new LoginActivity on each call, since the one before has finished.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.apple).performClick();
        idleUntil(login::isFinishing);
        assertStarted(login, UserMainActivity.class);
        return GetSet.getPref(login).getString("user_id", null);
    }

    /* The account the Google sign-in service hands back, built with the real library from its stored form. */
    private static GoogleSignInAccount googleAccount(String id, String email, String name) throws Exception {
        return GoogleSignInAccount.zab(new JSONObject().put("id", id).put("email", email).put("displayName", name)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("email").put("profile")).put("obfuscatedIdentifier", id).toString());
    }

    /**
     * Presses the positive button of the newest dialog and runs the work it posts; throws
     * ClassCastException if that dialog is not an androidx AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent, so two calls check two starts in order; when none was started
     * the null fails against the class name.
     */
    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /**
     * Collects, depth first, each TextView's text (EditText and Button included) followed by a
     * newline; used only for contains checks.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * A missing account or devices array fails the test instead of returning false, so a wrong id
     * is not taken for a removed device.
     */
    private static boolean hasDevice(String userId) {
        try {
            JSONArray devices = state().getJSONObject("accounts").getJSONObject(userId).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                if (DEVICE.equals(devices.getJSONObject(i).getString("device_id"))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject state() throws Exception {
        // Fetched fresh on every call, so polls see the server's latest record.
        return new JSONObject(admin("GET", "state", null));
    }

    private static void block(String userId) throws Exception {
        // The block must report status "true", or the test fails here.
        assertEquals("true", new JSONObject(admin("POST", "block", "user_id=" + userId)).getString("status"));
    }

    /**
     * Sends a form-encoded body only when one is given; an error status makes getInputStream
     * throw, which fails the test.
     */
    private static String admin(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/admin/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
