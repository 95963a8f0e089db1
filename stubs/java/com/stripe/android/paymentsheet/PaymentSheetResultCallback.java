/* Stand-in for the Stripe Android SDK's PaymentSheetResultCallback (payments, not rebuilt): receives the sheet's result. */
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
