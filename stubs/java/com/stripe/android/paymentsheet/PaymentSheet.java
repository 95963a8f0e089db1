/*
 * Stand-in for the Stripe Android SDK's PaymentSheet (payments/billing, not rebuilt; see
 * PaymentConfiguration). No payment service is here, so the sheet answers unpaid:
 * presentWithPaymentIntent posts PaymentSheetResult.Failed to the callback on the main looper.
 * Only test code may set testResult (e.g. new PaymentSheetResult.Completed()) to make the sheet
 * answer that instead; production code never sets it.
 */
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class PaymentSheet {
    /** Set only by tests: the answer the sheet gives instead of Failed. */
    public static PaymentSheetResult testResult;

    private final PaymentSheetResultCallback callback;

    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        final PaymentSheetResult result = testResult != null ? testResult
                : new PaymentSheetResult.Failed(new IllegalStateException(
                        "No payment service is available here; the payment was not made"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPaymentSheetResult(result);
            }
        });
    }

    public static class Configuration {
        public Configuration(String merchantDisplayName, CustomerConfiguration customer,
                             GooglePayConfiguration googlePay) {
        }
    }

    public static class CustomerConfiguration {
        public CustomerConfiguration(String id, String ephemeralKeySecret) {
        }
    }

    public static class GooglePayConfiguration {
        public enum Environment {Production, Test}

        public GooglePayConfiguration(Environment environment, String countryCode) {
        }
    }
}
