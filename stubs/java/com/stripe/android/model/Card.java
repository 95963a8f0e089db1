/* Stand-in for the Stripe Android SDK's model.Card (payments, not rebuilt): the app only declares a field of this type. */
package com.stripe.android.model;

public class Card {
}
