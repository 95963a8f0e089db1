/*
 * Checks host login, session restore and profile editing against StubServer. Each test starts with
 * GetSet cleared and an empty user type; logInOnHostLogin walks from LoginActivity's host link
 * into HotelLogin and submits the given account. The login test then clears GetSet again and
 * relies on the saved preferences alone to route SplashActivity to HotelMainActivity. The profile
 * test sets an image through post, logs in with loginAs, edits through HotelEditProfile and reads
 * the saved row back from the server.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritario.app.utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/* Host login (HotelLogin, then a restart through SplashActivity) and the host's profile (ProfileFragment, HotelEditProfile). */
@RunWith(RobolectricTestRunner.class)
public class HostAccountTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        // GetSet is used through static calls, so clearing it and the user type keeps one test's
        // login from reaching the next.
        GetSet.reset();
        GetSet.setUserType("");
        StubServer.startProviders();
    }

    @Test
    public void hostLogsInAndStaysHostAfterRestart() throws Exception {
        JSONObject host = StubServer.host("Trattoria Uno");
        HotelLogin login = logInOnHostLogin(host.getString("email"), "secret1");
        // A good login finishes HotelLogin after starting HotelMainActivity and saves user_type
        // and user_id in preferences.
        idleUntil(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HotelMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("hotel", GetSet.getPref(login).getString("user_type", null));
        assertEquals(host.getString("user_id"), GetSet.getPref(login).getString("user_id", null));

        GetSet.reset(); // a new process: only the saved login is left
        GetSet.setUserType("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by two seconds runs delayed work the splash posted, after
        // which the host home should have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HotelMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Both values come back into GetSet only from the saved preferences.
        assertEquals("hotel", GetSet.getUserType());
        assertEquals(host.getString("user_id"), GetSet.getUserId());
    }

    @Test
    public void dinerIsRefusedOnHostLogin() throws Exception {
        JSONObject diner = StubServer.diner();
        HotelLogin login = logInOnHostLogin(diner.getString("email"), "secret1");
        // A diner account gets the login_mail_user text in a dialog; the login screen stays open,
        // nothing starts and isLogged stays false.
        idleUntil(() -> dialogText().contains(login.getString(R.string.login_mail_user)));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(GetSet.getPref(login).getBoolean("isLogged", false));
    }

    @Test
    public void hostSeesAndEditsProfile() throws Exception {
        JSONObject host = StubServer.host("Trattoria Due");
        String uid = host.getString("user_id"), token = host.getString("access_token");
        // Setting the image on the server first lets the wait below confirm the profile tab has
        // loaded the host's data.
        StubServer.post("changeprofileimage", token, "user_id", uid, "user_image", "logo-" + uid + ".png");
        StubServer.loginAs(host, "hotel");
        ActivityController<HotelMainActivity> main = Robolectric.buildActivity(HotelMainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        idleUntil(() -> GetSet.getUserImage().endsWith("logo-" + uid + ".png"));
        View profile = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("Harry Host", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        // addMenuLay is expected to be visible on the host's profile.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.addMenuLay).getVisibility());

        profile.findViewById(R.id.viewprofile).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // HotelEditProfile is built from the intent the viewprofile click started.
        HotelEditProfile edit = Robolectric.buildActivity(HotelEditProfile.class, next).setup().get();
        EditText hotelName = edit.findViewById(R.id.hotelNameEdit);
        // Waits until the stored hotel name has loaded before changing the fields.
        idleUntil(() -> hotelName.getText().toString().equals("Trattoria Due"));
        ((EditText) edit.findViewById(R.id.fullNameEdit)).setText("Harriet Host");
        hotelName.setText("Trattoria Tre");
        ((EditText) edit.findViewById(R.id.descriptionEdit)).setText("Wood-fired pizza");
        edit.findViewById(R.id.saveBtn).performClick();
        idleUntil(edit::isFinishing);
        // Saving shows the profile_change toast and finishes the edit screen.
        assertEquals(edit.getString(R.string.profile_change), ShadowToast.getTextOfLatestToast());
        // Reads the saved profile back from the server with no token.
        JSONObject saved = StubServer.post("hotelprofile", null, "user_id", uid).getJSONObject("result");
        assertEquals("Harriet Host", saved.getString("full_name"));
        assertEquals("Trattoria Tre", saved.getString("hotel_name"));
        assertEquals("Wood-fired pizza", saved.getString("hotel_description"));

        // Pausing and resuming updates the name on the same profile view that was read before.
        main.pause().resume();
        assertEquals("Harriet Host", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
    }

    /* LoginActivity's "hotel login" link, then HotelLogin with the given account. */
    static HotelLogin logInOnHostLogin(String email, String password) {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.hotelLogin).performClick();
        // HotelLogin is built from the intent LoginActivity started, so it gets that link's
        // extras.
        HotelLogin login = Robolectric.buildActivity(HotelLogin.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginText).performClick();
        return login;
    }

    /* The app's content providers (file sharing, Picasso's context), started as the system does when the app starts. */
}
