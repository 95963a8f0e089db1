/*
 * Robolectric tests of the settings screen as hosts and diners reach it from the profile tab. They
 * cover the contact panel and its back handling, the payout link, password changes checked locally
 * and by the server, currency choice bounded by the consult fee, language changes that restart the
 * app, and notification toggles saved on back. A single stub server is started for the class.
 * Before each test the static `GetSet` state and the currency and fee constants are cleared,
 * because the app keeps them in statics that outlive one test. Most checks then read the server
 * back, through login, getsettings, the currency list or the admin state, to confirm a change was
 * really stored.
 */
package com.pritario.app.anytable;

import static com.pritario.app.anytable.ProfileTest.next;
import static com.pritario.app.anytable.ProfileTest.profileTab;
import static com.pritario.app.anytable.StubServer.dialogText;
import static com.pritario.app.anytable.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set again before every test, so the tests can read strings and shared preferences.
     */
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GetSet.reset();
        // These statics persist between tests in the same run. Clearing them stops one test's
        // currency or fee from reaching the next, such as the 50 and 40 set in the
        // refused-currency test.
        Constants.DEFAULT_CURRENCY = "";
        Constants.DEFAULT_CURRENCY_CODE = "";
        Constants.DEFAULT_MINIMUM_AMOUNT = "";
        Constants.CONSULT_FEE = "";
        StubServer.startProviders();
    }

    @Test
    public void hostSettingsShowContactChangePasswordAndPayout() throws Exception {
        JSONObject host = StubServer.host("Settings Bistro");
        SettingsActivity settings = settings(host, "hotel");
        // The contact details arrive from the server. Waiting for the email means the panel opened
        // next already shows them.
        idleUntil(() -> "support@anytable.example".equals(text(settings, R.id.email)));
        settings.findViewById(R.id.contactus).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.contactlay).getVisibility());
        assertEquals("Contact us", text(settings, R.id.title));
        assertEquals("12 Market Street, Springfield", text(settings, R.id.address));
        settings.findViewById(R.id.phoneLay).performClick();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The support phone opens the dialer with a tel Uri rather than placing a call.
        assertEquals("tel:+15550100200", dial.getDataString());
        settings.findViewById(R.id.emailLay).performClick();
        assertEquals("mailto:support@anytable.example", shadowOf(settings).getNextStartedActivity().getDataString());
        // Back from the contact panel returns to the settings list instead of closing the
        // activity.
        settings.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingslay).getVisibility());

        settings.findViewById(R.id.payout).performClick();
        Intent payout = shadowOf(settings).getNextStartedActivity();
        assertEquals(StripeWebViewActivity.class.getName(), payout.getComponent().getClassName());
        // The payout link is a web page whose URL ends with the host's user id as a query
        // parameter.
        assertTrue(payout.getStringExtra("stripeURL").endsWith("/stripe/express?user_id=" + host.getString("user_id")));

        changePassword(settings, "secret1", "secret2", "secret2");
        idleUntil(() -> dialogText().contains(app.getString(R.string.passwordchanged)));
        // Logging in with the new password proves the server stored the change, not just that the
        // dialog showed success.
        assertEquals("true", StubServer.post("login", null, "email", host.getString("email"), "password", "secret2",
                "type", "hotel").getString("status"));
    }

    @Test
    public void contactAdminOpensTheContactPanelAndBackShowsSettings() throws Exception {
        StubServer.loginAs(StubServer.host("Pending Grill"), "hotel");
        ProfileFragment profile = profileTab(Robolectric.buildActivity(HotelMainActivity.class).setup().get());
        profile.getView().findViewById(R.id.contactadmin).performClick();
        // Opened from the contact-admin button, settings shows the contact panel first and hides
        // the list.
        SettingsActivity settings = next(profile.getActivity(), SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.contactlay).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settingslay).getVisibility());
        assertEquals("Contact us", text(settings, R.id.title));
        settings.onBackPressed();
        // The first back only swaps the contact panel for the settings list; a second back
        // finishes.
        assertTrue(!settings.isFinishing());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingslay).getVisibility());
        assertEquals("Settings", text(settings, R.id.title));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheServerChecksTheCurrentOne() throws Exception {
        JSONObject diner = StubServer.diner();
        SettingsActivity settings = settings(diner, "user");
        // Diners have no payout row.
        assertEquals(View.GONE, settings.findViewById(R.id.payoutlay).getVisibility());
        // Each of these three forms fails a local check and only toasts. "abc" is refused as too
        // short, a new password equal to the current one is refused, and a mismatched repeat is
        // refused.
        changePassword(settings, "secret1", "abc", "abc");
        assertEquals(app.getString(R.string.verifyPassword), ShadowToast.getTextOfLatestToast());
        changePassword(settings, "secret1", "secret1", "secret1");
        assertEquals(app.getString(R.string.passwordsame), ShadowToast.getTextOfLatestToast());
        changePassword(settings, "secret1", "secret2", "secret3");
        assertEquals(app.getString(R.string.passwordmismatch), ShadowToast.getTextOfLatestToast());

        // A wrong current password passes the local checks, and the server rejects it. The form
        // clears that field, and the old password still logs in.
        android.app.Dialog form = changePassword(settings, "wrong12", "secret2", "secret2");
        idleUntil(() -> dialogText().contains("Your current password is incorrect"));
        assertEquals("", ((EditText) form.findViewById(R.id.currentpassword)).getText().toString());
        assertEquals("true", StubServer.post("login", null, "email", diner.getString("email"), "password", "secret1",
                "type", "user").getString("status"));
    }

    @Test
    public void currencyChangedFromSettings() throws Exception {
        JSONObject host = StubServer.host("Euro Diner");
        SettingsActivity settings = settings(host, "hotel");
        settings.findViewById(R.id.curencyLay).performClick();
        CurrencyActivity currency = next(settings, CurrencyActivity.class);
        RecyclerView rows = currency.findViewById(R.id.recycler_view);
        // Waits for four currency rows to be laid out. The first, US Dollar, is ticked as the
        // current currency.
        ProfileTest.frames(() -> rows.getChildCount() == 4);
        assertEquals("US Dollar (USD)", text(rows.getChildAt(0), R.id.typeName));
        assertEquals(R.drawable.ic_check, checkOf(rows.getChildAt(0)));
        // Choosing the second row, the euro, finishes the screen and updates both static currency
        // constants. It also sets the server default to id 2.
        rows.getChildAt(1).findViewById(R.id.mainLay).performClick();
        idleUntil(currency::isFinishing);
        assertEquals("EUR", Constants.DEFAULT_CURRENCY_CODE);
        assertEquals("€", Constants.DEFAULT_CURRENCY);
        assertEquals(2, currencyOnServer(host));
        // Settings refreshes its currency label on resume, which is why resume is called before
        // reading it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        assertEquals("EUR", text(settings, R.id.curency));
    }

    @Test
    public void currencyWhoseMinimumExceedsTheConsultFeeIsRefused() throws Exception {
        JSONObject host = StubServer.host("Rupee Room");
        // The host's server currency is set to id 4, the fourth row, so the tick starts there.
        StubServer.post("changecurrency", host.getString("access_token"), "user_id", host.getString("user_id"), "currency_id", "4");
        Constants.DEFAULT_MINIMUM_AMOUNT = "50"; // as CurrencyActivity leaves it after choosing INR
        Constants.CONSULT_FEE = "40";     // as the host's calendar settings leave it
        SettingsActivity settings = settings(host, "hotel");
        settings.findViewById(R.id.curencyLay).performClick();
        CurrencyActivity currency = next(settings, CurrencyActivity.class);
        RecyclerView rows = currency.findViewById(R.id.recycler_view);
        ProfileTest.frames(() -> rows.getChildCount() == 4);
        assertEquals(R.drawable.ic_check, checkOf(rows.getChildAt(3)));
        // With a minimum of 50 above a consult fee of 40, choosing the first row is refused. The
        // toast appears, the screen stays open, and the server keeps currency 4.
        rows.getChildAt(0).findViewById(R.id.mainLay).performClick();
        assertEquals("Consult Fee should be more than your currency minimum amount", ShadowToast.getTextOfLatestToast());
        assertTrue(!currency.isFinishing());
        assertEquals(4, currencyOnServer(host));
    }

    @Test
    public void frenchIsSavedAndTheAppRestartsInIt() throws Exception {
        JSONObject diner = StubServer.diner();
        String device = "device-" + System.nanoTime();
        // A fresh `ANDROID_ID` registered as this diner's device lets `deviceLanguage` find
        // exactly this device's record and see the language sent to the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        StubServer.post("adddeviceid", null, "user_id", diner.getString("user_id"), "device_id", device,
                "device_token", "fcm-token", "device_type", "android", "device_mode", "1");
        SettingsActivity settings = settings(diner, "user");
        settings.findViewById(R.id.changelanguage).performClick();
        LanguageActivity language = next(settings, LanguageActivity.class);
        assertEquals("Change language", text(language, R.id.title));
        language.findViewById(R.id.frenchLay).performClick();
        assertEquals("fr", app.getSharedPreferences("LangPref", 0).getString("language_code", null));
        Intent restart = shadowOf(language).getNextStartedActivity();
        // Only these two flags are masked out and both must be set. Other flags on the restart
        // intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Building the home from the restart intent shows the chosen locale was applied to the new
        // activity's resources.
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class, restart).setup().get();
        assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        idleUntil(() -> "fr".equals(deviceLanguage(diner, device)));
        profileTab(home).getView().findViewById(R.id.settingsLay).performClick();
        // The logout label in French confirms that later screens also load French strings.
        assertEquals("Se déconnecter", text(next(home, SettingsActivity.class), R.id.logout));

        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("Changer de langue", text(again, R.id.title));
        // A fresh language screen ticks French, read from the saved preference.
        assertEquals(R.drawable.ic_check, shadowOf(((android.widget.ImageView) again.findViewById(R.id.frCheck))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void activeLanguageOnlyToastsAndArabicTurnsTheScreensRightToLeft() throws Exception {
        StubServer.loginAs(StubServer.diner(), "user");
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // English is already active here, so picking it only toasts and starts nothing.
        language.findViewById(R.id.englishLay).performClick();
        assertEquals(app.getString(R.string.choose_other_language), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(language).getNextStartedActivity());

        language.findViewById(R.id.arabicLay).performClick();
        assertEquals("ar", app.getSharedPreferences("LangPref", 0).getString("language_code", null));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), restart.getComponent().getClassName());
        View profile = profileTab(Robolectric.buildActivity(UserMainActivity.class, restart).setup().get()).getView();
        // Arabic makes the profile tab lay out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, profile.getLayoutDirection());
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("تغيير اللغة", text(again, R.id.title));
        // In right-to-left mode the back arrow is rotated 180 degrees to point the other way.
        assertEquals(180f, again.findViewById(R.id.back).getRotation(), 0f);
        again.findViewById(R.id.arabicLay).performClick();
        assertEquals("هذه اللغة مختارة بالفعل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSettingsAreSavedOnBackAndShownAgain() throws Exception {
        JSONObject diner = StubServer.diner();
        SettingsActivity settings = settings(diner, "user");
        settings.findViewById(R.id.notification).performClick();
        NotificationActivity notify = next(settings, NotificationActivity.class);
        idleUntil(() -> notify.findViewById(R.id.mainLay).getVisibility() == View.VISIBLE);
        // The four checkboxes are push, messages, reservation notices and reservation emails. All
        // four start checked.
        assertEquals("true true true true", checks(notify));
        notify.findViewById(R.id.messages).performClick();
        // Changes are sent when leaving with back, not on each tick. Only messages turns "0", and
        // push stays "1".
        notify.onBackPressed();
        idleUntil(() -> "0".equals(setting(diner, "notification_messages")));
        assertEquals("1", setting(diner, "push_notification"));

        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idleUntil(() -> again.findViewById(R.id.mainLay).getVisibility() == View.VISIBLE);
        assertEquals("true false true true", checks(again));
        again.onBackPressed();
        // A second back with nothing changed is idled once rather than awaited. The stored
        // messages value must still be "0" afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0", setting(diner, "notification_messages"));
    }

    private static String checks(NotificationActivity a) {
        int[] ids = {R.id.pushnotification, R.id.messages, R.id.notificationreservation, R.id.emailreservation};
        StringBuilder b = new StringBuilder();
        // Joins the checked states with single spaces, in the fixed order of `ids`.
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((CheckBox) a.findViewById(id)).isChecked());
        return b.toString();
    }

    private static String setting(JSONObject user, String key) {
        try {
            return StubServer.post("getsettings", user.getString("access_token"), "user_id", user.getString("user_id"))
                    .getJSONObject("result").getString(key);
        } catch (Exception e) {
            // Checked exceptions become an `AssertionError` so the method can run inside
            // `idleUntil` conditions.
            throw new AssertionError(e);
        }
    }

    /* SettingsActivity as the profile tab of the user's home opens it. */
    private static SettingsActivity settings(JSONObject user, String type) throws Exception {
        StubServer.loginAs(user, type);
        // Diners reach settings from the user home, and any other type from the host home.
        ProfileFragment profile = profileTab("user".equals(type)
                ? Robolectric.buildActivity(UserMainActivity.class).setup().get()
                : Robolectric.buildActivity(HotelMainActivity.class).setup().get());
        profile.getView().findViewById(R.id.settingsLay).performClick();
        return next(profile.getActivity(), SettingsActivity.class);
    }

    private static android.app.Dialog changePassword(SettingsActivity settings, String current, String fresh, String repeat) {
        settings.findViewById(R.id.changepassword).performClick();
        // Fills the three fields of the newest dialog and saves. The dialog is returned so a test
        // can inspect its fields after the reply.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.currentpassword)).setText(current);
        ((EditText) d.findViewById(R.id.newpassword)).setText(fresh);
        ((EditText) d.findViewById(R.id.Repnewpassword)).setText(repeat);
        d.findViewById(R.id.save).performClick();
        return d;
    }

    private static int checkOf(View row) {
        // The resource id the row's tick image was created from, compared with `ic_check`.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.typeCheckImage)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity a, int id) {
        // Searches from the window's decor view so views anywhere in the window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    private static int currencyOnServer(JSONObject user) throws Exception {
        return StubServer.post("getcurrencylist", user.getString("access_token"), "user_id", user.getString("user_id"))
                .getInt("default_currency");
    }

    private static String deviceLanguage(JSONObject user, String device) {
        try {
            // Looks the device up in the stub's admin state under this user's account. It returns
            // null if the device isn't listed, and `optString` gives an empty string if no
            // language is stored.
            org.json.JSONArray devices = ProfileTest.adminState().getJSONObject("accounts")
                    .getJSONObject(user.getString("user_id")).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                if (device.equals(devices.getJSONObject(i).getString("device_id"))) {
                    return devices.getJSONObject(i).optString("language");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
