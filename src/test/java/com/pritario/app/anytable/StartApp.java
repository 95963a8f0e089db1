/*
 * Runs the app's real launch path under Robolectric as one JUnit method. The stub server must be
 * up before SplashActivity runs, and the splash's delayed hand-off is reached by advancing the
 * main looper's clock. The screen the splash chose is then built from that same intent. Once it
 * has had time to load, its visible texts are gathered recursively, and its view tree is laid out
 * at a fixed size and drawn into a bitmap.
 */
package com.pritario.app.anytable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/* The start command (see README), not one of the tests: starts stubs/server, launches the app from SplashActivity,
   prints the screen it lands on and saves a screenshot as target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so moving its clock two seconds ahead is what fires the
        // splash's delayed posts; without it no next activity is recorded and next is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records a started activity but never launches it. The class is loaded by
        // name from the intent's component and built with that intent, so the screen gets the
        // splash's extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // 100 rounds of idle plus a 20 ms sleep, about two seconds of wall time, let replies
        // arriving on other threads be posted and run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":" + texts);
        // Views have no size until measured and laid out; 1080x1920 EXACTLY matches the bitmap so
        // nothing is clipped or left blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and opening it throws if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void collect(View v, StringBuilder texts) {
        // A GONE or INVISIBLE view returns before its children, so the texts of a hidden subtree
        // are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
