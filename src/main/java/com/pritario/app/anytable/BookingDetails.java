/*
 * Shows one booking as labelled lines, filled first from the intent's map and then refreshed from
 * the server. onCreate reads the map, and when it already holds booking_date, setData paints it at
 * once. getBookingDetail then always posts "bookingdetail" with the booking id, merges every key
 * of the returned result into the same map and calls setData again. setData hides each line whose
 * value is missing or empty through setLine, so the second pass can reveal lines the first pass
 * hid. Back leads to the role's home screen when this activity is the root of its task.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only booking page. Extras: "ValuesBookingDetails" (a getbookings row, or only
 * {booking_id}: then the booking is loaded with "bookingdetail"), "FragmentStatus"
 * ("Current"/"Previous"/""), optional "StringBookedDateTime" and "from".
 */
public class BookingDetails extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BookingDetails.class.getSimpleName();
    ImageView backImg, userImage;
    TextView titleTxt, nameTxt, locationTxt, dateTxt, statusTxt, typeTxt, seatTxt, requestTxt, totalTxt, policyTxt;
    /**
     * Shared by onCreate, setData and the response listener; server keys overwrite same-named
     * intent entries, while keys the server omits keep their intent values.
     */
    HashMap<String, String> values;
    /**
     * bookedDateTime is used only as the date fallback when booking_date is not a number.
     */
    String fragmentStatus, bookedDateTime, from;
    Dialog progressDialog;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        backImg = (ImageView) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        userImage = (ImageView) findViewById(R.id.userImage);
        nameTxt = (TextView) findViewById(R.id.bookingName);
        locationTxt = (TextView) findViewById(R.id.bookingLocation);
        dateTxt = (TextView) findViewById(R.id.bookingDate);
        statusTxt = (TextView) findViewById(R.id.bookingStatus);
        typeTxt = (TextView) findViewById(R.id.bookingType);
        seatTxt = (TextView) findViewById(R.id.bookingSeats);
        requestTxt = (TextView) findViewById(R.id.bookingRequest);
        totalTxt = (TextView) findViewById(R.id.bookingTotal);
        policyTxt = (TextView) findViewById(R.id.bookingPolicy);

        // The extra is cast to HashMap<String, String> unchecked; a missing extra gives an empty
        // map, so later get calls return null instead of throwing.
        values = (HashMap<String, String>) getIntent().getSerializableExtra("ValuesBookingDetails");
        if (values == null) {
            values = new HashMap<>();
        }
        fragmentStatus = getIntent().getStringExtra("FragmentStatus");
        bookedDateTime = getIntent().getStringExtra("StringBookedDateTime");
        from = getIntent().getStringExtra("from");
        Logger.v(TAG, "onCreate: " + fragmentStatus + " " + from + " " + values);

        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        titleTxt.setText(getString(R.string.booking_details));
        backImg.setOnClickListener(this);
        // Created once here and shown by getBookingDetail; the success and error listeners both
        // dismiss it.
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));

        // A getbookings row (booking_date set) shows at once; the booking is then loaded by its id
        // for what the row does not carry (seats, special request, total), or first of all for a
        // bare {booking_id} (chat, push, notification).
        if (values.get("booking_date") != null) {
            setData();
        }
        getBookingDetail();
    }

    private void setData() {
        nameTxt.setText(values.get("user_name"));
        // The placeholder drawable shows while the image loads and again if loading fails.
        Glide.with(getApplicationContext()).load(values.get("user_image")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).centerCrop().into(userImage);
        setLine(locationTxt, null, values.get("location"));

        String date = null;
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            // booking_date holds epoch seconds, and multiplying by 1000 gives milliseconds, e.g.
            // 1700000000 becomes 1700000000000; a null or non-numeric value makes parseLong throw
            // NumberFormatException, which is caught below.
            cal.setTimeInMillis(Long.parseLong(values.get("booking_date")) * 1000);
            // Locale.US keeps the month abbreviation in English whatever the app language is; the
            // pattern gives day, short month and four-digit year joined by hyphens.
            date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(cal.getTime());
            if (values.get("time") != null && !values.get("time").equals("")) {
                date = date + ", " + values.get("time");
            }
        } catch (NumberFormatException e) {
            // When booking_date cannot be parsed, the preformatted "StringBookedDateTime" extra is
            // shown instead; if that is also absent, date stays null and setLine hides the date
            // line.
            if (bookedDateTime != null) {
                date = bookedDateTime.trim();
            }
        }
        setLine(dateTxt, getString(R.string.date), date);

        String status = values.get("status");
        // "pending" in any letter case maps to its own string resource; any other status goes
        // through translateString with the "status" category, and a null status hides the line.
        if (status != null && status.equalsIgnoreCase("pending")) {
            status = getString(R.string.pending);
        } else if (status != null) {
            status = AnyTableApplication.translateString(this, status, "status");
        }
        setLine(statusTxt, getString(R.string.booking_status), status);

        String slotType = values.get(Constants.TAG_SLOTBOOKING_TYPE);
        // Slot type "1" shows dining and "2" shows takeaway; anything else, including null, hides
        // the line, and putting the literal first avoids a null check.
        if ("1".equals(slotType)) {
            setLine(typeTxt, null, getString(R.string.dining));
        } else if ("2".equals(slotType)) {
            setLine(typeTxt, null, getString(R.string.takeaway));
        } else {
            setLine(typeTxt, null, null);
        }
        setLine(seatTxt, getString(R.string.seats), values.get("seat_count"));
        setLine(requestTxt, getString(R.string.special_request), values.get("special_request"));
        String total = values.get("grand_total");
        // The currency is prefixed only when the total is non-empty and a currency exists, e.g.
        // total "45" with currency "USD" gives "USD 45".
        if (total != null && !total.equals("") && values.get("currency") != null) {
            total = values.get("currency") + " " + total;
        }
        setLine(totalTxt, getString(R.string.total), total);

        String policy = values.get("policy_name");
        // Without a policy name the policy block is hidden even if content exists; with one, the
        // localized label and name are bold and any content follows on a new line as HTML.
        if (policy != null && !policy.equals("")) {
            String content = values.get("content");
            policyTxt.setText(Html.fromHtml("<b>" + getString(R.string.cancellationpolicy) + ": " + policy + "</b>"
                    + (content == null || content.equals("") ? "" : "<br>" + content)));
            policyTxt.setVisibility(View.VISIBLE);
        } else {
            policyTxt.setVisibility(View.GONE);
        }
    }

    /** Shows "label: value" (or only the value), or hides the line when there is no value. */
    private void setLine(TextView textView, String label, String value) {
        // Null and "" are handled alike, so an empty server field hides the line instead of
        // showing a bare "Label: ".
        if (value == null || value.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(label == null ? value : label + ": " + value);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void getBookingDetail() {
        progressDialog.show();
        // Captured as a final local for the anonymous request; a missing booking_id is sent as an
        // empty string.
        final String bookingId = values.get("booking_id") == null ? "" : values.get("booking_id");
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "bookingdetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "getBookingDetailonResponse: " + response);
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object, "status");
                            // "true" merges the result and repaints, "error" opens disabledDialog
                            // with the message, and any other status shows an alert; malformed
                            // JSON is only printed, leaving the screen as already painted.
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = object.getJSONObject("result");
                                Iterator<String> keys = result.keys();
                                // Every key of result is copied, so setData can read any field the
                                // server adds without changes here.
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    values.put(key, DefensiveClass.optString(result, key));
                                }
                                setData();
                            } else if (status.equalsIgnoreCase("error")) {
                                AnyTableApplication.disabledDialog(BookingDetails.this, DefensiveClass.optString(object, "message"));
                            } else {
                                AnyTableApplication.showDialog(BookingDetails.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "getBookingDetailonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
                AnyTableApplication.normalToast(BookingDetails.this, getString(R.string.neterror));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The Authorization header comes from the stored preference and is empty when none
                // has been saved.
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId() == null ? "" : GetSet.getUserId());
                params.put("booking_id", bookingId);
                // The language code from the "LangPref" preferences defaults to "en".
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };
        // A 20-second timeout with zero retries means the POST is sent once; a timeout reaches the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View view) {
        // Routed through onBackPressed so the arrow also gets the task-root handling.
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from a push as the only screen: back goes to the home of the role.
        if (isTaskRoot() && GetSet.getUserType() != null) {
            // A user type of "hotel" in any letter case opens HotelMainActivity; any other
            // non-null type opens UserMainActivity, and super.onBackPressed then closes this
            // screen.
            Intent intent = new Intent(this, GetSet.getUserType().equalsIgnoreCase("hotel") ? HotelMainActivity.class : UserMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
