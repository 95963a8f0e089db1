/*
 * Stand-in for FirebaseUI Auth's sign-in screen (not rebuilt): no UI. It finishes at once with
 * RESULT_OK when the Java system property anytable.auth.phone names a verified phone number, and
 * with RESULT_CANCELED otherwise. The caller then reads the number from
 * FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber(). See AuthUI for how it is started.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

public class KickoffActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(System.getProperty("anytable.auth.phone") != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
