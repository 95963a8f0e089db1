/*
 * Stand-in for Firebase Auth's FirebaseUser (sign-in service, not rebuilt; firebase-auth is not
 * served here). The signed-in account is the one the Java system properties name:
 * anytable.auth.uid, anytable.auth.email, anytable.auth.name, anytable.auth.phone.
 * Only the getters the app calls.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid, email, displayName, phoneNumber;

    FirebaseUser(String uid, String email, String displayName, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** E.164 form with its plus, e.g. "+919876543210", or null when no phone is named. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + "}";
    }
}
