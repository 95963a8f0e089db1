/*
 * Stand-in for Firebase Auth (sign-in service, not rebuilt; firebase-auth is not served here and
 * needs a FirebaseApp and Google servers). It answers with the account named by Java system
 * properties, read at each call:
 *   anytable.auth.uid    account id (default: "uid-" + email or phone)
 *   anytable.auth.email  e-mail address
 *   anytable.auth.name   display name
 *   anytable.auth.phone  verified phone number with its plus, e.g. "+919876543210"
 * With none of uid/email/phone set there is no signed-in user (getCurrentUser() is null) and a
 * provider sign-in fails. Tasks are the real play-services-tasks ones; their listeners run on the
 * main looper.
 */
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The account named by the system properties, or null when none is named. */
    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("anytable.auth.email");
        String phone = System.getProperty("anytable.auth.phone");
        String uid = System.getProperty("anytable.auth.uid");
        if (uid == null && email == null && phone == null) {
            return null;
        }
        if (uid == null) {
            uid = "uid-" + (email != null ? email : phone);
        }
        return new FirebaseUser(uid, email, System.getProperty("anytable.auth.name"), phone);
    }

    /** No sign-in flow is ever left pending here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /**
     * The provider's web sign-in (e.g. Apple): succeeds with the named account, or fails when no
     * account is named.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user = getCurrentUser();
        if (user != null) {
            source.setResult(new AuthResult(user));
        } else {
            source.setException(new IllegalStateException("No " + provider.getProviderId()
                    + " account is named (set anytable.auth.email / anytable.auth.uid)"));
        }
        return source.getTask();
    }
}
