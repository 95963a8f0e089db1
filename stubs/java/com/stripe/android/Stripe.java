/* Stand-in for the Stripe Android SDK's Stripe client (payments, not rebuilt): the app only declares a field of this type. */
package com.stripe.android;

public class Stripe {
}
