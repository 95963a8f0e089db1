/*
 * Drives the login and forgot-password screens under Robolectric against the stub server, which is
 * started once for the class. A correct diner login must finish LoginActivity, start
 * UserMainActivity and leave the user id, user type and access token in GetSet's preferences. A
 * wrong password must keep the screen open, show the server's message in a dialog and empty the
 * password field. On ForgotPassword, an unknown email must show the message the server gives for
 * that case.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pritario.app.utils.GetSet;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void dinerLogsInByEmail() throws Exception {
        JSONObject diner = StubServer.diner();
        // setup runs the activity through create, start and resume, so its views exist before the
        // fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(diner.getString("email"));
        ((EditText) login.findViewById(R.id.loginPassword)).setText("secret1");
        login.findViewById(R.id.loginText).performClick();
        // The login answer arrives asynchronously, so the test waits for the screen to finish
        // itself before it reads the started activity.
        idleUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences pref = GetSet.getPref(login);
        assertEquals(diner.getString("user_id"), pref.getString("user_id", null));
        assertEquals("user", pref.getString("user_type", null));
        // The token is stored under the key Authorization, not under access_token.
        assertEquals(diner.getString("access_token"), pref.getString("Authorization", null));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        JSONObject diner = StubServer.diner();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(diner.getString("email"));
        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong12");
        login.findViewById(R.id.loginText).performClick();
        // A failed login never finishes the screen, so the test waits on the dialog text instead.
        idleUntil(() -> dialogText().contains("Incorrect email or password"));
        assertTrue(!login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", ((EditText) login.findViewById(R.id.loginPassword)).getText().toString());
    }

    @Test
    public void forgotPasswordForUnknownEmailShowsServerMessage() throws Exception {
        Intent i = new Intent().putExtra("type", "users");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, i).setup().get();
        ((EditText) forgot.findViewById(R.id.loginEmail)).setText(StubServer.unique("nobody"));
        forgot.findViewById(R.id.loginText).performClick();
        // The expected text is requested from the server with another address that no test
        // registers. The test therefore keeps no copy of the message and only needs the server to
        // answer every unknown email the same way.
        JSONObject expected = StubServer.post("forgotpassword", null, "email", "x@none.example", "type", "users");
        idleUntil(() -> dialogText().contains(expected.optString("message")));
        assertTrue(!forgot.isFinishing());
    }
}
