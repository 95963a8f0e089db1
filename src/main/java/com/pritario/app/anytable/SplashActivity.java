/*
 * Shows the splash layout, restores a saved login from the "AnyTablePref" preferences into GetSet,
 * requests the messaging token, and after one second opens the main screen that matches the stored
 * user type. onCreate starts both getToken and openActivity. The token callback stores the token
 * in "PushNotPref", and onCreate reads it from there on the next launch. A back press before the
 * delay ends finishes the activity and stops the delayed screen start.
 */
package com.pritario.app.anytable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends BaseActivity {

    /**
     * Static preferences and editor; getToken later points them at a different preferences file.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    boolean isBackPressed = false;

    String TAG = "SplashActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = getApplicationContext().getSharedPreferences("AnyTablePref", 0);
        // Shared Preference Intialization
        editor = pref.edit();
        // Only a stored isLogged of true restores the user; otherwise GetSet is left as it is.
        if (pref.getBoolean("isLogged", false)) {

            GetSet.setLogged(true);
            GetSet.setUserType(pref.getString("user_type",""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setEmail(pref.getString(Constants.TAG_EMAIL, null));
            GetSet.setPassword(pref.getString(Constants.TAG_PASSWORD, null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
            GetSet.setLastName(pref.getString(Constants.TAG_LASTNAME, null));
            GetSet.setDob(pref.getString("dateOfBirth", null));
            GetSet.setReferUrl(pref.getString("referUrl", null));
            GetSet.setUserImage(pref.getString("userImage", null));
            // Reads "fcmToken" from "PushNotPref", where getToken() stores it.
            GetSet.setToken(getApplicationContext().getSharedPreferences("PushNotPref", 0).getString("fcmToken", null));
        }

        Log.e("checkLogin", "userType " + pref.getString("user_type", "") + " " + pref.getBoolean("isLogged", false));

        // getToken is asynchronous and openActivity does not wait for it, so GetSet may receive
        // the new token after the next screen has started.
        getToken();
        openActivity();
    }

    public void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        // This reassigns the static pref and editor to "PushNotPref", so code
                        // reading SplashActivity.pref afterwards sees that store, not
                        // "AnyTablePref".
                        pref = getApplicationContext().getSharedPreferences("PushNotPref", 0);
                        editor = pref.edit();
                        GetSet.setToken(token);
                        editor.putString("fcmToken", token);
                        editor.apply();
                        // The token is written with apply and then again with commit on the same
                        // editor.
                        editor.commit();
                    }
                });
    }

    private void openActivity() {
        // The runnable is posted to run after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isBackPressed) return;
                if (GetSet.isLogged()) {
                    // A user type other than "user" or "hotel" opens the user main screen.
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        Intent i = new Intent(SplashActivity.this, UserMainActivity.class);
                        startActivity(i);
                    } else if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                        Intent i = new Intent(SplashActivity.this, HotelMainActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(SplashActivity.this, UserMainActivity.class);
                        startActivity(i);
                    }
                    finish();
                } else {
                    Intent i = new Intent(SplashActivity.this, UserMainActivity.class);
                    startActivity(i);
                    finish();
                }
                // Applies a fade animation to whichever screen was started.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("requestCode", "requestCode=" + requestCode);
        // For request 102 both branches call openActivity, so the grant result does not change the
        // flow; each call posts another one-second delayed start.
        if (requestCode == 102) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openActivity();
            } else {
                openActivity();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The posted runnable checks isBackPressed and starts no screen after this.
            isBackPressed = true;
            finish();
        }
        // The key event is still passed to the superclass after the activity finishes.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For each signing signature of the package, computes a SHA digest, Base64-encodes it and logs
     * it; both exceptions are swallowed without logging.
     */
    public void getKeyhash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.pritario.app.anytable",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

}
