/*
 * Runs the card checkout screen for a table booking. It fetches the server-computed price, asks
 * the server for a Stripe payment intent, presents the Stripe PaymentSheet, and after a completed
 * payment posts the booking to the server. Control moves from onCreate to getPrice, then on a pay
 * tap through callBalanceSheet, presentPaymentSheet and onPaymentSheetResult to makePayment or
 * pendingPayemnt, and each network step is a Volley POST whose callbacks run on the main thread.
 * The paymentData map from the intent is shared state: getPrice adds to it, setData strips fee
 * keys from it, and the booking calls post it as their form body.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.stripe.android.view.CardMultilineWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for the back arrow and the pay button, which
 * onClick tells apart by view id.
 */
public class StripeActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;
    TextView payok, feetxt;
    TextView seatPriceTxt, seatTotalTxt, sitechargeTxt,taxTxt, totalAmttxt;

    /**
     * Built once in onCreate with onPaymentSheetResult as its callback; presentPaymentSheet reuses
     * it for every payment attempt.
     */
    private PaymentSheet paymentSheet;
    /**
     * These three are set from the balancesheet response. The client secret is also split to
     * derive nonce, and customerId with ephemeralKeySecret forms the sheet's customer
     * configuration.
     */
    private String paymentIntentClientSecret;
    private String customerId;
    private String ephemeralKeySecret;

    /**
     * Request values are copied out of paymentData in onCreate and keep those copies after setData
     * removes keys from the map. nonce starts empty and changes only when the server returns a
     * non-empty client secret.
     */
    String nonce = "", waytType= "", paymentType = "", hotelId = "", seatId = "", seatCount = "", seatPrice = "";
    /**
     * Price fields filled by getPrice from the tableprice result; each one is an empty string when
     * its key is absent. makePayment later copies them back into paymentData.
     */
    String seatTotal = "", paymentPrice = "", taxStr = "", siteCharge = "", totalStr = "", seatOrgPrice = "", currency = "";

    /**
     * Progress dialog shown before the balance, sheet and booking steps, and dismissed in each of
     * their success, failure and error paths.
     */
    Dialog dialog;
    ProgressDialog progressDialog;
    /**
     * Static, so it outlives this activity instance; it is set to true only when a booking call
     * returns status true.
     */
    public static boolean completePayment = false;

    private static final String TAG = "StripeActivity";
    Stripe stripe;
    CardMultilineWidget cardMultilineWidget;
    Card card;
    /**
     * Booking data received through the intent. It is changed in place and posted directly as the
     * booking request body.
     */
    HashMap<String, String> paymentData = new HashMap<>();
    HashMap<String, String> priceData = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.stripe_activity);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        payok = findViewById(R.id.payOk);
        feetxt = findViewById(R.id.fee);
        taxTxt = findViewById(R.id.tax);
        seatPriceTxt = findViewById(R.id.seatPriceTxt);
        seatTotalTxt = findViewById(R.id.seatTotalTxt);
        sitechargeTxt = findViewById(R.id.sitecharge);
        totalAmttxt = findViewById(R.id.total);

        cardMultilineWidget = findViewById(R.id.card_input_widget);

        // Keeps the card number, expiry and CVC fields laid out left to right even when the app
        // runs in a right-to-left locale.
        cardMultilineWidget.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        totalAmttxt.setVisibility(View.GONE);
        feetxt.setVisibility(View.GONE);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // leading edge.
        if(AnyTableApplication.isRTL(this)) {
            back.setRotation(180);

        } else {
            back.setRotation(0);
        }

        // The caller must pass a HashMap under Constants.TAG_DATA; without it, the lookups below
        // throw on a null map.
        paymentData = (HashMap<String, String>) getIntent().getSerializableExtra(Constants.TAG_DATA);
        // Passed unchanged to PaymentSuccess as slot_type once a booking succeeds.
        waytType = getIntent().getStringExtra("wayType");

        hotelId = paymentData.get("hotel_id");
        seatId = paymentData.get("seat_id");
        seatCount = paymentData.get("seat_count");
        seatPrice = paymentData.get("seat_price");
        currency = paymentData.get("currency");
        // getPrice is started before dialog is assigned below. Volley posts its callbacks to the
        // main thread, so they run only after onCreate returns, and by then dialog is set.
        getPrice();

        Log.e("paymentDataa", "-" +paymentData.toString());

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.payment));

        // The publishable key comes from the caller's map. The Stripe SDK reads this global
        // configuration when the sheet is presented, so it has to be set before any pay tap.
        PaymentConfiguration.init(
                StripeActivity.this,
                paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY)
        );

        // PaymentSheet registers for activity results, which the Stripe SDK requires while the
        // activity is being created, so it is built here and not in the click handler.
        paymentSheet = new PaymentSheet(this, this::onPaymentSheetResult);

        // paymenttype chooses the call that follows a completed payment. "pendingpay" selects
        // pendingPayemnt; any other value, or no extra, leaves the empty default and selects
        // makePayment.
        if (getIntent().hasExtra("paymenttype"))
            paymentType = getIntent().getStringExtra("paymenttype");

        // Provisional label from the caller's total; getPrice replaces it with the server figure
        // when that call succeeds.
        if(paymentData.get("grand_total") != null) {

            payok.setText(getString(R.string.pay) + " " + paymentData.get("currency") + paymentData.get("grand_total"));
        }

        // setData runs after the label above has read grand_total, because in the pending flow it
        // removes that key.
        setData();

        payok.setOnClickListener(this);

        back.setOnClickListener(this);
        // Progress dialog shared by all later steps; onClick and onPaymentSheetResult show it, and
        // the response handlers dismiss it.
        dialog = AnyTableApplication.showProgressBar(this, getString(R.string.booking_in_progress));

        AnyTableApplication.hideKeyboard(this, findViewById(R.id.parentLay));
    }

    /**
     * Shows the caller's hotel fee and total. In the pending flow it then removes the fee, tax,
     * currency and total keys so pendingPayemnt does not post them. getPrice puts grand_total back
     * when it succeeds, and callBalanceSheet reads that key for its amount.
     */
    public void setData() {

        feetxt.setText(paymentData.get("currency") + paymentData.get("hotel_fees"));
        totalAmttxt.setVisibility(View.VISIBLE);
        if(paymentData.get("grand_total") != null)
            totalAmttxt.setText(paymentData.get("currency") + paymentData.get("grand_total"));

        if (getIntent().hasExtra("paymenttype")) {

            paymentData.remove("hotel_fees");
            paymentData.remove("sitefees");
            paymentData.remove("tax");
            paymentData.remove("currency");
            paymentData.remove("grand_total");

        }
    }

    /**
     * Receives the PaymentSheet outcome. The dialog is shown first so it also covers the booking
     * call started on completion. Canceled closes the screen, Failed re-enables the pay button for
     * another try, and Completed hands nonce to the matching booking call, whose response
     * dismisses the dialog.
     */
    public void onPaymentSheetResult(PaymentSheetResult paymentSheetResult) {

        dialog.show();

        if (paymentSheetResult instanceof PaymentSheetResult.Canceled) {

            dialog.dismiss();
            Toast.makeText(this, "Payment Canceled", Toast.LENGTH_LONG).show();
            finish();

        } else if (paymentSheetResult instanceof PaymentSheetResult.Failed) {

            dialog.dismiss();
            payok.setEnabled(true);
            Toast.makeText(this, "Payment Failed. See logcat for details.", Toast.LENGTH_LONG).show();

            Log.e("App", "Got error: ", ((PaymentSheetResult.Failed) paymentSheetResult).getError());

        } else if (paymentSheetResult instanceof PaymentSheetResult.Completed) {

            Toast.makeText(this, "Payment Complete", Toast.LENGTH_LONG).show();

            if(paymentType.equalsIgnoreCase("pendingpay"))
            {
                Log.d("PendingPay", "SUCCESS" + paymentData.toString());
                // nonce here is the payment intent id that callBalanceSheet derived; the booking
                // calls send it as paytoken.
                pendingPayemnt(nonce);

            } else
                makePayment(nonce);

        }
    }

    /**
     * Builds a please-wait dialog that neither back nor an outside tap can cancel. On API 21 and
     * below it tints the spinner with the primary color. mutate() gives the drawable its own
     * state, so the color filter does not spread to other users of that drawable.
     */
    public void initProgress() {

        progressDialog = new ProgressDialog(this, R.style.AlertDialog_AppCompat);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

            ProgressBar progressBar = new ProgressBar(StripeActivity.this);
            Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(StripeActivity.this, R.color.primary), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);

        }

    }

    /**
     * Does nothing until initProgress has created the dialog, and skips show() when the dialog is
     * already visible.
     */
    public void showProgress() {

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

    }

    /**
     * Asks the server to create a payment for the current total and return the Stripe secrets. On
     * status true it stores them, derives nonce and presents the sheet. Any other status, an
     * unparseable body or a network error dismisses the dialog and re-enables the pay button, so
     * the user can tap again.
     */
    private void callBalanceSheet() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "balancesheet",

            new Response.Listener<String>() {

                @Override
                public void onResponse(final String response) {

                    try {
                        Log.d(TAG, "onResponse: " + response);

                        JSONObject jsonObject = new JSONObject(response);

                        if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                            dialog.dismiss();

                            Log.d(TAG, "balanceSheet:  result " + response);
                            final String status = DefensiveClass.optString(jsonObject, "status");

                            // runOnUiThread runs the block at once when the caller is already on
                            // the main thread, which is where Volley delivers this response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status.equalsIgnoreCase("true")) {

                                        paymentIntentClientSecret = jsonObject.optString("paymentIntent");
                                        customerId = jsonObject.optString("customer");
                                        ephemeralKeySecret = jsonObject.optString("ephemeralKey");

                                        // The payment intent id is the part of the client secret before "_secret"
                                        if(paymentIntentClientSecret != null && !paymentIntentClientSecret.equalsIgnoreCase(""))
                                        {
                                            // Example: a secret "pi_123_secret_abc" splits into
                                            // "pi_123" and "_abc", and index 0 gives nonce
                                            // "pi_123".
                                            String[] splitSecretKey =  paymentIntentClientSecret.split("_secret");

                                            nonce = splitSecretKey[0];
                                        }

                                        dialog.dismiss();

                                        Log.d(TAG, "runPayToken: " + nonce);

                                        // The sheet is presented only after all three secrets are
                                        // stored, because presentPaymentSheet reads them.
                                        presentPaymentSheet();

                                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("false")) {
                                        dialog.dismiss();

                                    }
                                }
                            });

                        } else {

                            dialog.dismiss();
                            payok.setEnabled(true);

                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                        dialog.dismiss();
                        payok.setEnabled(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }

                }
            },

            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d(TAG, "onErrorResponse: " + error.getMessage());
                    dialog.dismiss();
                    payok.setEnabled(true);

                }

            })

        {

            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // grand_total holds the server figure that getPrice wrote back, or the caller's
                // value if that call failed. The currency code is taken from the caller's map.
                params.put("amount", paymentData.get("grand_total"));
                params.put("currency", paymentData.get("convertedcurrencycode"));

                Log.d(TAG, "balanceSheet:  params " + params);

                return params;

            }

        };

        // 20-second timeout and zero retries, so a slow POST fails once and is not sent again; the
        // backoff multiplier has no effect without retries. The other requests use the same
        // policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AnyTableApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Opens the Stripe sheet for the stored payment intent. It passes the saved customer and its
     * ephemeral key, so the sheet can offer that customer's saved methods, and enables Google Pay
     * in the production environment. The result arrives in onPaymentSheetResult.
     */
    private void presentPaymentSheet() {

        paymentSheet.presentWithPaymentIntent(
            paymentIntentClientSecret,
            new PaymentSheet.Configuration(
                "Example Merchant",
                new PaymentSheet.CustomerConfiguration(
                    customerId,
                    ephemeralKeySecret
            ),
            new PaymentSheet.GooglePayConfiguration(
               PaymentSheet.GooglePayConfiguration.Environment.Production,
                "IN"
            ))
        );
    }

    /**
     * Fetches the server's price breakdown for the chosen hotel, seat, count and price, and fills
     * the summary views. It writes grand_total back into paymentData, so the balance request and
     * the booking body both use the server's total.
     */
    private void getPrice() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "tableprice",

            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Dismissed first, so every outcome below, including a parse error, leaves no
                    // progress dialog on screen.
                    dialog.dismiss();

                    try {

                        Log.i(TAG, "getPriceonResponse: " + response);

                        JSONObject jsonObject = new JSONObject(response);

                        if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                            totalAmttxt.setVisibility(View.VISIBLE);

                            // getJSONObject throws when result is missing. The catch below only
                            // logs it, which leaves the caller's figures on screen.
                            JSONObject resultObject = jsonObject.getJSONObject("result");

                            String grti = resultObject.has("grand_total") ? resultObject.getString("grand_total") : "";
                            String sites = resultObject.has("sitefees") ? resultObject.getString("sitefees") : "";
                            String taxs = resultObject.has("tax") ? resultObject.getString("tax") : "";
                            String seattotal = resultObject.has("seat_total") ? resultObject.getString("seat_total") : "";
                            String seatamt = resultObject.has("seat_amount") ? resultObject.getString("seat_amount") : "";
                            String total = resultObject.has("total") ? resultObject.getString("total") : "";
                            paymentPrice = resultObject.has("paymentprice") ? resultObject.getString("paymentprice") : "";
                            seatOrgPrice = resultObject.has("org_seat_price") ? resultObject.getString("org_seat_price") : "";
                            totalStr = total;
                            taxStr = taxs;
                            siteCharge = sites;

                            sitechargeTxt.setText(currency + sites);

                            taxTxt.setText(currency + taxs);

                            seatTotal = seatamt;
                            // seatPriceTxt shows seat_total with no currency prefix, while the
                            // seatTotal field keeps seat_amount for the booking body.
                            seatPriceTxt.setText(seattotal);
                            seatTotalTxt.setText(currency + total);

                            if(grti != null) {

                                totalAmttxt.setText(currency + grti);
                            }

                            payok.setText(getString(R.string.pay) + " " + currency + grti);
                            // Replaces the caller's grand_total in the shared map with the server
                            // value.
                            paymentData.put("grand_total",grti);

                        } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                            
                            // Status "error" opens the shared disabled dialog, unless one is
                            // already showing, and keeps this screen open. Any other status that
                            // is not true shows the message in a toast and closes the screen.
                            if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                                AnyTableApplication.disabledDialog(StripeActivity.this, DefensiveClass.optString(jsonObject, "message"));

                        } else {

                            AnyTableApplication.normalToast(StripeActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            finish();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }

                }
            },

            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e(TAG, "getPriceonErrorResponse: " + error.getMessage());
                    dialog.dismiss();

                }
            })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Authorization header read from saved preferences; it is an empty string when
                // nothing is stored.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));

                return headers;

            }

            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", GetSet.getUserId());
                params.put("hotel_id", hotelId);
                params.put("seat_id", seatId);
                params.put("seat_count", seatCount);
                params.put("seat_price", seatPrice);

                Log.i(TAG, "getPricegetParams: " + params);

                return params;

            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AnyTableApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Books the table after a completed payment. getParams adds the token, the user id and the
     * getPrice figures into paymentData and returns that same map. The body is therefore the
     * caller's data plus those fields, and a price field getPrice never filled is sent as an empty
     * string.
     */
    private void makePayment(final  String nonce) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "booktable",

            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    dialog.dismiss();

                    try {

                        Log.i(TAG, "makePaymentonResponse: " + response);

                        JSONObject jsonObject = new JSONObject(response);

                        if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                            completePayment = true;
                            closeKeyboard();

                            Intent startAC = new Intent(StripeActivity.this, PaymentSuccess.class);
                            // NEW_TASK together with CLEAR_TASK removes every earlier activity in
                            // the task, so going back from the success screen cannot return to
                            // checkout.
                            startAC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startAC.putExtra("type", "instant");
                            startAC.putExtra("slot_type", waytType);
                            startActivity(startAC);
                            finish();

                        } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {

                            if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                                AnyTableApplication.disabledDialog(StripeActivity.this, DefensiveClass.optString(jsonObject, "message"));

                        } else {

                            AnyTableApplication.normalToast(StripeActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            finish();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                        // The dialog was already dismissed at the top, so a parse error leaves the
                        // screen idle and shows this toast.
                        Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    }

                }
            },

            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e(TAG, "makePaymentonErrorResponse: " + error.getMessage());
                    dialog.dismiss();

                }
            })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;

            }

            protected Map<String, String> getParams() {

                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());
                paymentData.put("seat_amount", seatTotal);
                paymentData.put("paymentprice", paymentPrice);
                paymentData.put("tax", taxStr);
                paymentData.put("sitefees", siteCharge);
                paymentData.put("total", totalStr);
                paymentData.put("org_seat_price", seatOrgPrice);

                Log.i(TAG, "makePaymentgetParams: " + paymentData);
                return paymentData;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Settles a pending booking by posting to payment. It adds only paytoken and user_id to
     * paymentData, whose fee and total keys setData removed for this flow. Responses are handled
     * as in makePayment, except that a parse error is only logged.
     */
    private void pendingPayemnt(final  String nonce) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "payment", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                dialog.dismiss();

                try {

                    Log.i(TAG, "pendingPayemntonResponse: " + response);

                    JSONObject jsonObject = new JSONObject(response);

                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                        completePayment = true;
                        closeKeyboard();
                        Intent startAC = new Intent(StripeActivity.this, PaymentSuccess.class);
                        startAC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startAC.putExtra("type", "instant");
                        startAC.putExtra("slot_type", waytType);
                        startActivity(startAC);
                        finish();

                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {

                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(StripeActivity.this, DefensiveClass.optString(jsonObject, "message"));

                    } else {

                        AnyTableApplication.normalToast(StripeActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        finish();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "pendingPayemntonErrorResponse: " + error.getMessage());
                dialog.dismiss();

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;

            }

            protected Map<String, String> getParams() {

                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());

                Log.i(TAG, "pendingPayemntgetParams: " + paymentData);
                return paymentData;

            }

        };


        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Hides the soft keyboard for the focused view. It does nothing when no view has focus, since
     * the window token comes from that view.
     */
    private void closeKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Routes taps by view id. The pay branch disables the button and shows the dialog before
     * sending the request, so the button comes back only through a failure path.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back:
                AnyTableApplication.preventMultipleClick(back);
                onBackPressed();
                break;

            case R.id.payOk:

                AnyTableApplication.preventMultipleClick(payok);
                payok.setEnabled(false);
                dialog.show();
                callBalanceSheet();
                break;
        }

    }

    /**
     * Replaces the default back action with a yes/no confirmation. Only yes finishes the screen,
     * after a cancellation toast; no just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.exitalert));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.payment_cancel), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        // AlertDialog creates its buttons only during show(), so they are looked up and styled
        // after that call.
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.primary));

        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.primary));

        TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
        // The font asset is loaded again on each call and applied to the message and both buttons.
        Typeface face = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

        textView.setTypeface(face);
        pbutton.setTypeface(face);
        nbutton.setTypeface(face);

    }

    /**
     * Same confirmation as onBackPressed, but yes finishes without the cancellation toast.
     */
    private void showBackDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.exitalert));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.primary));

        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.primary));

        TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

        textView.setTypeface(face);
        pbutton.setTypeface(face);
        nbutton.setTypeface(face);

    }
}
