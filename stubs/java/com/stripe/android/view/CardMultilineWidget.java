/*
 * Stand-in for the Stripe Android SDK's CardMultilineWidget (payments, not rebuilt): an empty
 * LinearLayout so the layout inflates; the app never reads a card from it (payment goes through
 * PaymentSheet).
 */
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CardMultilineWidget extends LinearLayout {
    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
