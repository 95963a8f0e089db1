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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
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
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        GetSet.reset();
        GetSet.setPhone("");
        GetSet.setLocation("");
        GetSet.setIsProfileUpdate("");
        GetSet.setIsEmailVerify("");
        System.clearProperty("anytable.auth.phone");
        // The library's manifest provider gives Picasso its context (not started by Robolectric).
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void dinerProfileTabChangesPhotoFromGallery() throws Exception {
        JSONObject diner = StubServer.diner();
        StubServer.loginAs(diner, "user");
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);
        assertEquals("Dana Diner ", ((TextView) profile.getView().findViewById(R.id.userName)).getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        systemActivity("com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER);
        ImageView photo = profile.getView().findViewById(R.id.userImage);
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container_gallery_option).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bitmapFile(new File(app.getCacheDir(), "pick.png")))));

        idleUntil(() -> app.getString(R.string.profile_change).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject shown = StubServer.post("profile", diner.getString("access_token"), "user_id", diner.getString("user_id"))
                .getJSONObject("result");
        assertTrue(shown.getString("user_image").contains("/uploads/"));
        assertEquals(shown.getString("user_image"), GetSet.getUserImage());
        frames(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    /* Like idleUntil, but lets the main clock run so layout passes and delayed posts happen too. */
    private static void frames(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void hostProfileTabChangesPhotoFromCamera() throws Exception {
        JSONObject host = StubServer.host("Camera Corner");
        StubServer.loginAs(host, "hotel");
        HotelMainActivity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);
        assertEquals("Harry Host", ((TextView) profile.getView().findViewById(R.id.userName)).getText().toString());
        assertEquals(android.view.View.VISIBLE, profile.getView().findViewById(R.id.paymentlay).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        systemActivity("com.android.camera.CaptureActivity", MediaStore.ACTION_IMAGE_CAPTURE);
        Robolectric.setupContentProvider(FileProvider.class);
        profile.getView().findViewById(R.id.userImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container_camera_option).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            writeBitmap(out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleUntil(() -> app.getString(R.string.profile_change).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String image = StubServer.post("hotelprofile", null, "user_id", host.getString("user_id"))
                .getJSONObject("result").getString("hotel_profile_image");
        assertTrue(image.contains("/uploads/"));

        // Next start: the tab takes the photo from hotelprofile.
        StubServer.loginAs(host, "hotel");
        HotelMainActivity again = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        ImageView photo = profileTab(again).getView().findViewById(R.id.userImage);
        frames(() -> image.equals(GetSet.getUserImage()) && photo.getDrawable() instanceof BitmapDrawable);
    }

    private static ProfileFragment profileTab(AppCompatActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /* The device's own app for an action (camera, chooser), as a real system has one. */
    private void systemActivity(String className, String action) {
        ComponentName c = new ComponentName("android", className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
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
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
}
