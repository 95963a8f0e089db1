/*
 * Stand-in for the Stripe Android SDK's PaymentConfiguration (payments/billing, not rebuilt; the
 * served Stripe builds are Kotlin-heavy, their POMs untyped and their resources too new for this
 * aapt). init() does nothing: no payment service is reached with the publishable key.
 */
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
    }
}
