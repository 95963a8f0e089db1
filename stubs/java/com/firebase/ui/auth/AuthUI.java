/*
 * Stand-in for FirebaseUI Auth's AuthUI (phone sign-in screens; not served here and built on the
 * unserved firebase-auth). build() gives an intent for the stand-in KickoffActivity, found by the
 * action ACTION_SIGN_IN (AuthUI has no Context to name the app's package, so the manifest must
 * declare KickoffActivity with an intent-filter for this action and category DEFAULT).
 *
 * How the result comes back: the caller starts the intent for a result (startActivityForResult
 * with 9002, or an ActivityResultLauncher). KickoffActivity finishes at once with RESULT_OK when
 * the system property anytable.auth.phone names a phone number, else RESULT_CANCELED, with no
 * data. On RESULT_OK the caller reads FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber(),
 * which is that same property. Under Robolectric a started activity does not run by itself: the
 * host builds KickoffActivity from shadowOf(caller).getNextStartedActivityForResult() and hands
 * its result back with shadowOf(caller).receiveResult(intent, resultCode, null).
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in method offered by the flow; only phone is used. */
    public static class IdpConfig {
        private IdpConfig() {
        }

        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
