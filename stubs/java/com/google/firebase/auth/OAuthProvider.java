/*
 * Stand-in for Firebase Auth's OAuthProvider (sign-in service, not rebuilt): a provider id
 * (e.g. "apple.com"). FirebaseAuth.startActivityForSignInWithProvider takes it.
 */
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {
    private final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;

        Builder(String providerId) {
            this.providerId = providerId;
        }

        /** The scopes (e.g. email, name) are not needed here: the account comes from the properties. */
        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
