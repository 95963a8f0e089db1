/*
 * Checks which screen SplashActivity opens next. Each test builds the splash, advances the main
 * looper's clock two seconds so its delayed hand-off fires, and reads the intent it started, or
 * null if it started none.
 */
package com.pritario.app.anytable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.pritario.app.utils.GetSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The two seconds of looper time must cover the splash's delay, or getNextStartedActivity
     * returns null and callers fail on getComponent.
     */
    private Intent startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void guestLandsOnDinerHome() {
        Intent next = startFromSplash();
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNoScreenAfterIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before the clock moves, so the delayed hand-off must be cancelled for
        // the null check to pass.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void savedHostLoginLandsOnHostHome() {
        // Writing the prefs the splash reads before building it makes it route a logged-in "hotel"
        // user to HotelMainActivity. The last assertion shows it also loads user_id into GetSet.
        SharedPreferences.Editor e = GetSet.getPref(RuntimeEnvironment.getApplication()).edit();
        e.putBoolean("isLogged", true).putString("user_type", "hotel").putString("user_id", "101").commit();
        Intent next = startFromSplash();
        assertEquals(HotelMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", GetSet.getUserId());
    }
}
