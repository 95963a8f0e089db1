/*
 * Runs the table-booking screen: the user picks a day on a Caldroid calendar, picks a time slot
 * from the breakfast, lunch and dinner grids, optionally picks a seat area and count, and submits.
 * Each day pick posts to getslot. Its response refreshes fees, rates and policy in detailsParam,
 * adds holiday and day-off dates to offDates, and refills the three slot lists that the grid
 * adapters share. In wayType "1", tapping a slot posts to getseats, which shows the seat areas and
 * wires their plus and minus buttons. Pay builds a parameter map from detailsParam and the current
 * picks, then either opens StripeActivity or posts to booktable. Every request goes through the
 * application's Volley queue and uses the one progress dialog, which its response and error
 * listeners dismiss.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.helper.GridSpacingItemDecoration;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All booking state lives in fields, because the calendar listener, the three Volley listeners and
 * the grid click handlers all read and write the same picks. The pay handler checks them in the
 * order date, time, slot availability, then seats.
 */
public class BookingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BookingActivity.class.getSimpleName();
    /**
     * The three meal lists go to the adapters by reference in onCreate. getList therefore refills
     * them with clear and addAll, so the objects the adapters hold stay the same and
     * notifyDataSetChanged shows the new rows.
     */
    public ArrayList<HashMap<String, String>> breakfastArray = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> lunchArray = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> dinnerArray = new ArrayList<HashMap<String, String>>();
    ImageView backImg;
    TextView titleTxt, contentTxt;
    EditText specialReqEdit;
    RecyclerViewAdapter breakfastdapter, lunchAdapter, dinnerAdapter;
    RecyclerView lunchList, breakfastList, dinnerList;
    LinearLayout breakfastLay, lunchLay, dinnerLay, policyLay;
    GridLayoutManager gridLayoutManager;
    TextView paytxt, policyTxt;
    TextView rooftopPriceTxt, indoorPriceTxt, outdoorPriceTxt;
    TextView rooftopSeatCountTxt, indoorSeatCountTxt, outdoorSeatCountTxt;
    RelativeLayout indoorMainLay, rooftopMainLay, outdoorMainLay;
    Dialog progressDialog;
    LinearLayout seatingLay;
    ImageView indoorSeatPlusImg, rooftopSeatPlusImg, outdoorSeatPlusImg, indoorSeatMinusImg, rooftopSeatMinusImg, outdoorSeatMinusImg;
    /**
     * Seat rows from the latest getseats response. They are cleared at the start of every such
     * response before being refilled.
     */
    ArrayList<HashMap<String, String>> seatArray = new ArrayList<HashMap<String, String>>();
    /**
     * Start times that the latest getslot response reports as booked. getList leaves out of the
     * grids any slot whose start matches one, ignoring case, and a tap on such a start is refused.
     */
    ArrayList<String> bookedlist = new ArrayList<String>();
    Date tempFrom = null, tempTo = null;
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    /**
     * resetCalendar passes these to setDisableDates, and only when the list is not empty.
     */
    ArrayList<Date> bookedDates = new ArrayList<Date>();
    /**
     * chooseDates sets this to hold today's midnight. resetCalendar clears the backgrounds of the
     * dates it holds and then empties it.
     */
    ArrayList<Date> selectedDates = new ArrayList<>();
    /**
     * Closed days at local midnight, filled by setData from dayoff timestamps and by
     * getDisableDays from weekday names. Code elsewhere compares them with selectedDate through
     * getTime, so both sides must carry the same time of day. The format-then-parse steps in those
     * methods strip the time to midnight.
     */
    ArrayList<Date> offDates = new ArrayList<Date>();
    CaldroidFragment calendar;
    /**
     * chooseDates sets todayDate once, to local midnight. selectedDate is the picked day or null,
     * and when it is null the pay handler asks for a date.
     */
    Date todayDate, selectedDate;
    /**
     * selectedTime holds the end time of the picked slot, "" when none is picked, and "no" when
     * the day has no slots. selectStartTime is the same slot's start. selectedTimestamp caches the
     * last result of convertToServerTime.
     */
    String selectedTime = "", selectStartTime = "", selectedTimestamp = "";
    /**
     * wayType comes from the launching intent. With "1" the user must choose seats, and seats are
     * fetched on each slot tap. With "2" the booking is always sent as a request and carries
     * grand_total.
     */
    String wayType = "", timezoneId = "";
    /**
     * Starts as the map from the intent. Each successful getslot response overwrites its fee,
     * rate, policy and hotel_status keys, so pay uses the values from the last day fetched.
     */
    HashMap<String, String> detailsParam = new HashMap<>();
    private Calendar current;
    private SimpleDateFormat sdf;
    private Date resultdate;
    private long miliSeconds;
    String timezone = "", bookOption = "";
    /**
     * Seat counts chosen per area. Each plus handler zeroes the other two, and minus only lowers
     * its own count, so after any tap at most one of them is non-zero.
     */
    int rooftopCount = 0, indoorCount = 0, outdoorCount = 0;
    /**
     * The unconverted seat_price of each area from getseats, sent as seat_price when paying. The
     * screen shows the converted price instead.
     */
    String roofseatPrice = "", indoorseatPrice = "", outdoorseatPrice = "";


    /**
     * Binds the views, reads wayType and detailsParam from the intent, builds the calendar and
     * creates three four-column slot grids. chooseDates is called before the adapters exist.
     * Volley delivers its getList response on the main thread only after onCreate has returned, so
     * the adapters are in place when the slots arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        specialReqEdit = findViewById(R.id.specialReqEdit);

        lunchList = findViewById(R.id.lunchList);
        breakfastList = findViewById(R.id.breakfastList);
        dinnerList = findViewById(R.id.dinnerList);
        breakfastLay = findViewById(R.id.breakfastLay);
        lunchLay = findViewById(R.id.lunchLay);
        dinnerLay = findViewById(R.id.dinnerLay);
        paytxt = findViewById(R.id.pay);
        policyTxt = findViewById(R.id.policy);
        contentTxt = findViewById(R.id.content);
        seatingLay = findViewById(R.id.seatingLay);

        indoorMainLay = findViewById(R.id.indoorMainLay);
        rooftopMainLay = findViewById(R.id.rooftopMainLay);
        outdoorMainLay = findViewById(R.id.outdoorMainLay);

        indoorPriceTxt = findViewById(R.id.indoorPriceTxt);
        rooftopPriceTxt = findViewById(R.id.rooftopPriceTxt);
        outdoorPriceTxt = findViewById(R.id.outdoorPriceTxt);

        rooftopSeatCountTxt = findViewById(R.id.rooftopSeatCountTxt);
        indoorSeatCountTxt = findViewById(R.id.indoorSeatCountTxt);
        outdoorSeatCountTxt = findViewById(R.id.outdoorSeatCountTxt);

        indoorSeatPlusImg = findViewById(R.id.indoorSeatPlusImg);
        rooftopSeatPlusImg = findViewById(R.id.rooftopSeatPlusImg);
        outdoorSeatPlusImg = findViewById(R.id.outdoorSeatPlusImg);

        indoorSeatMinusImg = findViewById(R.id.indoorSeatMinusImg);
        rooftopSeatMinusImg = findViewById(R.id.rooftopSeatMinusImg);
        outdoorSeatMinusImg = findViewById(R.id.outdoorSeatMinusImg);

        policyLay = findViewById(R.id.policyLay);

        // One dialog serves the whole screen. Every request path shows it before enqueueing, and
        // the matching response and error listeners dismiss it.
        progressDialog = AnyTableApplication.showProgressBar(BookingActivity.this, getString(R.string.loading));

        // Emoji are filtered out and input stops at 500 characters. The watcher below warns when
        // that cap is reached.
        specialReqEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(500)});
        backImg.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.booking));
        // The seat section and all three areas stay hidden until a getseats response reveals the
        // areas it lists.
        seatingLay.setVisibility(View.GONE);
        indoorMainLay.setVisibility(View.GONE);
        rooftopMainLay.setVisibility(View.GONE);
        outdoorMainLay.setVisibility(View.GONE);
        Intent intent = getIntent();
        wayType = intent.getStringExtra("wayType");
        // Cast from the Serializable extra. When the map is null, the book-label check at the end
        // of onCreate is skipped.
        detailsParam = (HashMap<String, String>) intent.getSerializableExtra(Constants.TAG_DATA);
        Log.i(TAG, "detailonCreate: " + wayType + detailsParam);
        // setData swallows every exception it meets, so a missing or malformed offdate leaves
        // offDates as it was or only partly filled.
        setData();

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (AnyTableApplication.isRTL(BookingActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        backImg.setOnClickListener(this);
        paytxt.setOnClickListener(this);
        if (AnyTableApplication.isRTL(BookingActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        specialReqEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The test uses >= because the length filter keeps the text at 500 at most. Any
                // edit made while at the cap shows the toast again.
                if (s.toString().length() >= 500) {
                    AnyTableApplication.normalToast(BookingActivity.this, getString(R.string.text_limits));
                }
            }
        });

        // Builds the calendar, preselects today unless it is an off day, and in that case requests
        // today's slots at once.
        chooseDates();

        try {
            String dateStart = "4:00";
            String dateStop = "2:00";

            SimpleDateFormat format = new SimpleDateFormat("HH:mm");

            Date d1 = null;
            Date d2 = null;

            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);

            Log.e("chkkk", "-" + d1.getTime() + " totime " + d2.getTime());
        } catch (Exception e) {
        }

        // Each grid has 4 columns and uses the same pixel spacing. Every adapter wraps its own
        // meal list, which getList refills in place.
        breakfastdapter = new RecyclerViewAdapter(getApplicationContext(), breakfastArray);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        breakfastList.setLayoutManager(gridLayoutManager);
        breakfastList.setAdapter(breakfastdapter);
        breakfastList.setHasFixedSize(true);
        breakfastList.setNestedScrollingEnabled(false);
        // 10dp is converted to pixels once and shared by all three spacing decorations.
        int spacingInPixels = AnyTableApplication.dpToPx(getApplicationContext(), 10);
        breakfastList.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, true));

        lunchAdapter = new RecyclerViewAdapter(getApplicationContext(), lunchArray);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        lunchList.setLayoutManager(gridLayoutManager);
        lunchList.setAdapter(lunchAdapter);
        lunchList.setHasFixedSize(true);
        lunchList.setNestedScrollingEnabled(false);
        lunchList.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, true));

        dinnerAdapter = new RecyclerViewAdapter(getApplicationContext(), dinnerArray);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        dinnerList.setLayoutManager(gridLayoutManager);
        dinnerList.setAdapter(dinnerAdapter);
        dinnerList.setHasFixedSize(true);
        dinnerList.setNestedScrollingEnabled(false);
        dinnerList.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, true));

        // The button reads "book" for request-style bookings, which means wayType "2" or a booking
        // type of "request". Otherwise the label from the layout stays.
        if (detailsParam != null && wayType != null && (wayType.equalsIgnoreCase("2") || detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request"))) {
            paytxt.setText(getResources().getString(R.string.book));
        }


    }

    /**
     * Handles the back arrow and the pay button. Pay validates the picks, builds the booking
     * parameters and routes them by wayType and booking type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.pay:
                AnyTableApplication.hideKeyboard(BookingActivity.this, paytxt);
                Log.e("inputpara", "-" + selectedDate);
                Log.i(TAG, "payonClick: " + selectedTime);
                // The counts are read from the text views. getSeat resets these to "0", and the
                // plus and minus handlers keep them in step with the int fields.
                String roofcount = rooftopSeatCountTxt.getText().toString().trim();
                String indoorcount = indoorSeatCountTxt.getText().toString().trim();
                String outdoorcount = outdoorSeatCountTxt.getText().toString().trim();
                Log.i(TAG, "roofcountonClick: " + roofcount + indoorcount + outdoorcount);
                // The checks run in order: a picked date, a picked time, a day that has slots
                // ("no" is set by getList), and for wayType "1" a non-zero seat count. Only the
                // first failing check shows its toast.
                if (selectedDate == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosedate), Toast.LENGTH_SHORT).show();
                } else if (selectedTime.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_booking_time), Toast.LENGTH_SHORT).show();
                } else if (selectedTime.equalsIgnoreCase("no")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slot_not), Toast.LENGTH_SHORT).show();
                } else if (wayType.equals("1")
                        && roofcount.equals("0") && indoorcount.equals("0") && outdoorcount.equals("0")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_seat_detail_option), Toast.LENGTH_SHORT).show();
                } else {
                    // Parameters for either StripeActivity or booktable. Most values are copied
                    // from detailsParam, so they come from the last successful getslot response or
                    // from the intent.
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("hotel_id", detailsParam.get("hotel_id"));
                    parms.put(Constants.TAG_STRIPE_PUBLISHKEY, detailsParam.get(Constants.TAG_STRIPE_PUBLISHKEY));
                    // The device's current offset, such as "+05:30", from getTimezoneStr.
                    parms.put("timezone", getTimezoneStr());
                    // GMT-midnight seconds of the picked day, the same value getList sent as date
                    // for that day.
                    parms.put("date", convertToServerTime(selectedDate));
                    parms.put("time", selectStartTime);
                    // wayType "2" always books as a request, whatever booking type the hotel has.
                    if (wayType.equals("2")) {
                        parms.put(Constants.TAG_BOOKING_TYPE, "request");
                    } else {
                        parms.put(Constants.TAG_BOOKING_TYPE, detailsParam.get(Constants.TAG_BOOKING_TYPE));
                    }
                    // The slot booking type sent to the server is wayType itself.
                    parms.put(Constants.TAG_SLOTBOOKING_TYPE, wayType);
                    parms.put("currency", detailsParam.get("currency"));
                    // grand_total is added only for wayType "2".
                    if (wayType.equals("2")) {
                        parms.put("grand_total", detailsParam.get("grand_total"));
                    }
                    parms.put("hotel_fees", detailsParam.get("hotel_fees"));
                    parms.put("tax", detailsParam.get("tax"));
                    parms.put("sitefees", detailsParam.get("sitefees"));
                    parms.put("special_request", specialReqEdit.getText().toString().trim());
                    // The exact booking moment in epoch seconds, from getCheckTimestamp. It is ""
                    // if selectStartTime does not split into hour and minute.
                    parms.put("appdate", getCheckTimestamp());
                    // The three seat blocks write the same four keys, so two non-zero areas would
                    // leave only the later one in the map. The plus handlers keep at most one
                    // count non-zero, so at most one block runs.
                    if (!roofcount.equalsIgnoreCase("0")) {
                        parms.put("seat_id", "1");
                        parms.put("seat_name", "rooftop");
                        parms.put("seat_count", roofcount);
                        parms.put("seat_price", roofseatPrice);
                    }
                    if (!indoorcount.equalsIgnoreCase("0")) {
                        parms.put("seat_id", "2");
                        parms.put("seat_name", "indoor");
                        parms.put("seat_count", indoorcount);
                        parms.put("seat_price", indoorseatPrice);
                    }
                    if (!outdoorcount.equalsIgnoreCase("0")) {
                        parms.put("seat_id", "3");
                        parms.put("seat_name", "outdoor");
                        parms.put("seat_count", outdoorcount);
                        parms.put("seat_price", outdoorseatPrice);
                    }
                    // Currency codes, prices, cancel percentage and both currency rates are passed
                    // on unchanged from detailsParam.
                    parms.put("currencycode", detailsParam.get("currencycode"));
                    parms.put("convertedcurrencycode", detailsParam.get("convertedcurrencycode"));
                    parms.put("price", detailsParam.get("price"));
                    parms.put("paymentprice", detailsParam.get("paymentprice"));
                    parms.put("cancelpercentage", detailsParam.get("cancelpercentage"));
                    parms.put("usercurrencyrate", detailsParam.get("usercurrencyrate"));
                    parms.put("hotelcurrencyrate", detailsParam.get("hotelcurrencyrate"));
                    // Language code comes from the LangPref preferences and defaults to "en".
                    SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                    parms.put("language", languagePrefs.getString("language_code", "en"));
                    Log.i(TAG, "payonClick: " + parms);
                    // A profile-update flag that is "false" or empty stops the booking here with a
                    // prompt to edit the profile.
                    if (GetSet.getIsProfileUpdate().equalsIgnoreCase("false") || GetSet.getIsProfileUpdate().equalsIgnoreCase("")) {
                        showVerifyDialog(getResources().getString(R.string.please_update_profile));
                    } else {
                        // hotel_status is written by getList from the top level of the getslot
                        // response. A value of "false" blocks booking with a long toast.
                        if (detailsParam.get("hotel_status").equalsIgnoreCase("false")) {
                            Toast.makeText(getApplicationContext(), "Hotel account disabled. check other hotel", Toast.LENGTH_LONG).show();
                        } else {
                            // Only an instant booking in wayType "1" goes to StripeActivity with
                            // the map. The three other combinations post straight to booktable
                            // with an empty token. A booking type other than instant or request
                            // matches no branch, and nothing happens.
                            if (wayType.equals("1") && detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
                                Intent intent = new Intent(this, StripeActivity.class);
                                intent.putExtra(Constants.TAG_DATA, parms);
                                intent.putExtra("wayType", wayType);
                                startActivity(intent);
                            } else if (wayType.equals("1") && detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                // The three non-Stripe branches do the same thing: show the dialog
                                // and post the map.
                                progressDialog.show();
                                makePayment("", parms);
                            } else if (wayType.equals("2") && detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
                                progressDialog.show();
                                makePayment("", parms);
                            } else if (wayType.equals("2") && detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                progressDialog.show();
                                makePayment("", parms);
                            }
                        }

                    }
                }


                break;

        }

    }

    /**
     * Posts params to booktable, adding paytoken and user_id, and routes on the response status.
     * "true" opens PaymentSuccess in a fresh task, "error" shows the shared disabled dialog, and
     * "false" goes to showVerifyDialog. Any other status shows the message as a toast and closes
     * the screen.
     */
    private void makePayment(final String payToken, final HashMap<String, String> params) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Configs.URL + "booktable", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a JSONException below still leaves it
                // closed.
                progressDialog.dismiss();
                try {
                    Log.i(TAG, "makePaymentonResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // Sets the static completePayment flag on StripeActivity before leaving
                        // this screen.
                        StripeActivity.completePayment = true;
                        Intent intents = new Intent(BookingActivity.this, PaymentSuccess.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and everything
                        // under it, so back from the success screen cannot return here.
                        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intents.putExtra("type", "request");
                        intents.putExtra("slot_type", wayType);
                        startActivity(intents);
                        // The booking screen is finished as well, after the success screen has
                        // been started.
                        finish();
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // The shared application dialog field is checked first, so only one
                        // disabled dialog is on screen at a time.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(BookingActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("false")) {
                        // Status "false" goes to showVerifyDialog. That dialog shows the server
                        // message only when it equals the alreadybook or docblocked text, and
                        // shows the verify-email text otherwise.
                        showVerifyDialog(DefensiveClass.optString(jsonObject, "message"));
                    } else {
                        AnyTableApplication.normalToast(BookingActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only logs and closes the dialog. The user stays on this screen
                // and can tap pay again.
                Log.e(TAG, "makePaymentonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from the app preferences on each send. When none is stored, an
                // empty Authorization value is sent.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // These puts write into the caller's map at send time. paytoken is always sent as
                // empty text from this method.
                params.put("paytoken", "");
                params.put("user_id", GetSet.getUserId());
                Log.i(TAG, "makePaymentgetParams: " + String.valueOf(params));
                return params;
            }

        };

        // 20-second timeout, zero retries and a backoff multiplier of 1, so Volley does not resend
        // a booking that was slow to answer.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Shows an alert. The alreadybook and docblocked texts get a single OK. Every other message is
     * replaced by the update-profile text or the verify-email text, and then OK opens EditProfile
     * while Cancel only closes the dialog.
     */
    private void showVerifyDialog(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(BookingActivity.this).create();
        alertDialog.setMessage(message);
        if (message.equalsIgnoreCase(getResources().getString(R.string.alreadybook)) || message.equalsIgnoreCase(getResources().getString(R.string.docblocked))) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
        } else {
            // Only the exact update-profile text is kept. Any other server message falls through
            // to the verify-email text.
            if (message.equalsIgnoreCase(getResources().getString(R.string.please_update_profile))) {
                alertDialog.setMessage(getResources().getString(R.string.please_update_profile));
            } else {
                alertDialog.setMessage(getResources().getString(R.string.verifyEmail));
            }

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(BookingActivity.this, EditProfile.class);
                    startActivity(intent);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Reads detailsParam's offdate as a JSON array of epoch-second timestamps. Each one is added
     * at local midnight to offDates and greyed on the calendar. offDates is only appended to, so
     * every getslot response adds its days again. The getTime comparisons against it give the same
     * answer with duplicates.
     */
    public void setData() {
        JSONArray specialityArray = null;
        try {
            specialityArray = new JSONArray(detailsParam.get("speciality"));
        } catch (Exception e) {

        }
        Log.i(TAG, "setData: " + detailsParam.get("offdate"));
        try {
            // An empty offdate string skips parsing. A missing key throws inside the try and is
            // swallowed.
            if (!(detailsParam.get("offdate")).equalsIgnoreCase("")) {
                JSONArray dateArray = new JSONArray(detailsParam.get("offdate"));
                for (int j = 0; j < dateArray.length(); j++) {
                    // getDate turns the seconds into "MM-dd-yyyy" in the device zone, and parsing
                    // that text gives local midnight. A timestamp early in a local day and one
                    // late in it therefore map to the same Date.
                    String timeStamp = getDate(Long.parseLong("" + dateArray.get(j)));
                    Date date = new SimpleDateFormat("MM-dd-yyyy").parse(timeStamp);

                    // calendar must already exist here. If it does not, the exception ends the
                    // loop in the catch below.
                    calendar.setTextColorForDate(getResources().getColor(R.color.cal_off_color), date);
                    offDates.add(date);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Marks every occurrence of one weekday as an off day over twelve calendar months, starting
     * from the first of the current month. Example: "monday" maps to 2, Calendar.MONDAY, so every
     * Monday in that span is collected. An unknown name maps to 0, which no DAY_OF_WEEK equals, so
     * nothing is added.
     */
    public void getDisableDays(String dayName) {
        ArrayList<Date> dates = new ArrayList<>();
        try {
            Calendar cal = Calendar.getInstance();
            // Only the day of month is reset. The current time of day stays in cal until the
            // format-then-parse step below strips it.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Log.e("holiday array", "-" + dayName);
            // Each outer pass walks one month a day at a time. The do-while stops once adding a
            // day crosses into the next month, and that day is where the next pass begins, so
            // twelve passes cover twelve whole months.
            for (int i = 1; i < 13; i++) {
                int month = cal.get(Calendar.MONTH);

                do {
                    int day = cal.get(Calendar.DAY_OF_WEEK);

                    if (day == getDay(dayName)) {
                        dates.add(cal.getTime());

                    }

                    cal.add(Calendar.DATE, 1);
                    Log.e("checkMon", "-" + cal.get(Calendar.MONTH));
                } while (cal.get(Calendar.MONTH) == month);
            }
            // Formatting to dd-MM-yyyy and parsing back gives local midnight, the same form
            // setData stores, so getTime equality with selectedDate works.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            for (Date date : dates) {

                System.out.println(sdf.format(date));
                Date date2 = sdf.parse(sdf.format(date.getTime()));
                calendar.setTextColorForDate(getResources().getColor(R.color.cal_off_color), date2);
                Log.e("Chkoftime", "-" + date2.getTime());
                // Added without a duplicate check, so each getslot response that lists this
                // weekday adds its dates again.
                offDates.add(date2);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an English weekday name, ignoring case, to the DAY_OF_WEEK numbering of
     * java.util.Calendar: Sunday is 1 and Saturday is 7. Any other text gives 0.
     */
    public int getDay(String day) {
        if (day.equalsIgnoreCase("sunday")) {
            return 1;
        } else if (day.equalsIgnoreCase("monday")) {
            return 2;
        } else if (day.equalsIgnoreCase("tuesday")) {
            return 3;
        } else if (day.equalsIgnoreCase("wednesday")) {
            return 4;
        } else if (day.equalsIgnoreCase("thursday")) {
            return 5;
        } else if (day.equalsIgnoreCase("friday")) {
            return 6;
        } else if (day.equalsIgnoreCase("saturday")) {
            return 7;
        } else {
            return 0;
        }
    }

    /**
     * Creates the Caldroid fragment, limits picks to the coming year, disables the off days known
     * so far and preselects today unless it is off. It then installs the listener that reloads
     * slots on each date pick and places the fragment in R.id.container.
     */
    private void chooseDates() {

        final Calendar cal = Calendar.getInstance(Locale.US);

        // The month and year of the first page are read in GMT, not in the device zone.
        cal.setTimeZone(gmtTime);

        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.YEAR)); // initialize calendar to current month
        calendar.setwayType("appointment");


        tempFrom = null;
        tempTo = null;
        selectedDates.clear();

        final HashMap<Date, Integer> bookedDatesMap = new HashMap<Date, Integer>();

        ArrayList<Date> minStayDates = new ArrayList<Date>();

        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        Log.e("offDat", "-" + offDates);
        // Off days known at this point are disabled. On first launch that is whatever setData
        // managed to add.
        if (!offDates.isEmpty()) {
            calendar.setDisableDates(offDates);
        }

        // Picks are allowed from now until one year from now.
        Calendar cal1 = Calendar.getInstance();
        calendar.setMinDate(cal1.getTime());
        cal1.add(Calendar.YEAR, 1);
        calendar.setMaxDate(cal1.getTime());
        try {
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            // Formatting and parsing again drops the time of day. The result is local midnight,
            // which can equal offDates entries by getTime.
            Date todayDate1 = sdf.parse(sdf.format(cal2.getTime()));

            selectedDates.add(todayDate1);
            todayDate = todayDate1;
            selectedDate = todayDate1;
            // If today is an off day, its highlight is undone and selectedDate becomes null, so
            // the pay handler will ask for a date.
            for (int i = 0; i < offDates.size(); i++) {
                if (selectedDate != null) {
                    if (offDates.get(i).getTime() == selectedDate.getTime()) {
                        calendar.clearBackgroundDrawableForDate(selectedDate);

                        calendar.setTextColorForDate(getResources().getColor(R.color.cal_off_color), selectedDate);
                        selectedDate = null;
                    }
                }
            }


            if (selectedDate != null) {
                calendar.setBackgroundDrawableForDate(getDrawable(R.drawable.calender_button_bg), selectedDate);
                calendar.setSelectedDate(selectedDate);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    calendar.setTextColorForDate(getColor(R.color.primary), selectedDate);

                }
                Log.e("Chkoftime", "-today date " + selectedDate.getTime());
                // Today is valid, so its slots are requested at once. getList's listeners dismiss
                // the dialog.
                progressDialog.show();
                getList(convertToServerTime(todayDate1));
            } else {
                // No day is picked: the meal sections are hidden and no request is made until the
                // user taps a day.
                breakfastLay.setVisibility(View.GONE);
                lunchLay.setVisibility(View.GONE);
                dinnerLay.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.noslot), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

        }
        calendar.refreshView();
        for (int i = 0; i < offDates.size(); i++) {
            if (selectedDate != null) {
                if (offDates.get(i).getTime() == selectedDate.getTime()) {

                    selectedDate = null;
                }
            }
        }
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Swiping between months is turned off once the calendar view exists.
                calendar.setEnableSwipe(false);
                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));
            }

            // Clears the selection, the backgrounds and the colors of the min-stay dates, and
            // nulls the range fields. It then disables bookedDates again if there are any and
            // redraws.
            public void resetCalendar() {

                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                tempFrom = null;
                tempTo = null;
                if (bookedDates.isEmpty()) {

                } else {
                    calendar.setDisableDates(bookedDates);
                }
                calendar.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
            }

            // On each tap, the previous day loses its background and returns to the normal text
            // color, the tapped day gets the button background, and its slots are fetched. The
            // text-color calls are guarded because Context.getColor needs API level 23.
            @Override
            public void onSelectDate(Date date, View view) {

                calendar.clearSelectedDates();

                if (selectedDate != null) {
                    calendar.clearBackgroundDrawableForDate(selectedDate);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        calendar.setTextColorForDate(getColor(R.color.primary_text), selectedDate);

                    }
                }

                calendar.setBackgroundDrawableForDate(getDrawable(R.drawable.calender_button_bg), date);
                calendar.setSelectedDate(date);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    calendar.setTextColorForDate(getColor(R.color.primary), date);

                }
                calendar.refreshView();

                selectedDate = date;
                Log.e("timeSelect", "- " + selectedDate.getTime() + " todaydate " + todayDate.getTime());
                // Any chosen time is cleared first: it belongs to the earlier date, and for today
                // the response will drop slots whose start has already passed.
                clearSelectedTime();
                // clearSelectedTime resets only selectedTime, so the start time is cleared here as
                // well.
                selectStartTime = "";
                progressDialog.show();
                getList(convertToServerTime(selectedDate));
                long chkDate = date.getTime();
                Log.e("calendarSelect", "-" + chkDate + " server" + (convertToServerTime(selectedDate)));

            }
        };


        calendar.setCaldroidListener(listener);


        // replace swaps any fragment already in R.id.container for this calendar.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, calendar);
        transaction.commit();
    }

    /**
     * Posts the day's GMT-midnight seconds to getslot. On status "true" it refreshes detailsParam
     * and the policy, adds holiday and dayoff dates to offDates, rebuilds bookedlist and splits
     * the slots that remain into the three meal lists. Status "error" shows the disabled dialog.
     * Any other status hides the meal sections and shows a no-slot toast.
     */
    private void getList(final String serverTime) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Configs.URL + "getslot", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when parsing fails.
                progressDialog.dismiss();
                try {

                    Log.i(TAG, "getListonResponse: " + response);
                    // Each value defaults to "" when its key is absent. After a "true" status,
                    // detailsParam therefore gets a string for every key written below.
                    String currency = "", grand_total = "", hotel_fees = "", sitefees = "", tax = "", publishKey = "",
                            policy_name = "", content_ = "", currencycode = "", convertedcurrencycode = "", price = "",
                            paymentprice = "", hotel_status = "", cancelpercentage = "", usercurrencyrate = "", hotelcurrencyrate = "";
                    ArrayList<HashMap<String, String>> slotArray = new ArrayList<HashMap<String, String>>();
                    JSONObject response1 = new JSONObject(response);
                    if (DefensiveClass.optString(response1, "status").equalsIgnoreCase("true")) {
                        JSONObject result1 = response1.getJSONObject("result");
                        if (result1.has("currency"))
                            currency = result1.getString("currency");
                        if (result1.has("grand_total"))
                            grand_total = result1.getString("grand_total");
                        if (result1.has("hotel_fees"))
                            hotel_fees = result1.getString("hotel_fees");
                        if (result1.has("sitefees"))
                            sitefees = result1.getString("sitefees");
                        if (result1.has("tax"))
                            tax = result1.getString("tax");
                        if (result1.has(Constants.TAG_STRIPE_PUBLISHKEY))
                            publishKey = result1.getString(Constants.TAG_STRIPE_PUBLISHKEY);
                        if (result1.has("policy_name"))
                            policy_name = result1.getString("policy_name");
                        if (result1.has("content"))
                            content_ = result1.getString("content");
                        if (result1.has("currencycode"))
                            currencycode = result1.getString("currencycode");
                        if (result1.has("convertedcurrencycode"))
                            convertedcurrencycode = result1.getString("convertedcurrencycode");
                        if (result1.has("price"))
                            price = result1.getString("price");
                        if (result1.has("paymentprice"))
                            paymentprice = result1.getString("paymentprice");
                        if (result1.has("cancelpercentage"))
                            cancelpercentage = result1.getString("cancelpercentage");
                        if (result1.has("usercurrencyrate"))
                            usercurrencyrate = result1.getString("usercurrencyrate");
                        if (result1.has("hotelcurrencyrate"))
                            hotelcurrencyrate = result1.getString("hotelcurrencyrate");
                        // hotel_status is read from the top level of the response, not from
                        // result.
                        if (response1.has("hotel_status"))
                            hotel_status = response1.getString("hotel_status");

                        detailsParam.put("currency", currency);
                        detailsParam.put("grand_total", grand_total);
                        detailsParam.put(Constants.TAG_STRIPE_PUBLISHKEY, publishKey);
                        detailsParam.put("hotel_fees", hotel_fees);
                        detailsParam.put("sitefees", sitefees);
                        detailsParam.put("tax", tax);
                        detailsParam.put("policy_name", policy_name);
                        detailsParam.put("content", content_);
                        detailsParam.put("currencycode", currencycode);
                        detailsParam.put("convertedcurrencycode", convertedcurrencycode);
                        detailsParam.put("price", price);
                        detailsParam.put("paymentprice", paymentprice);
                        detailsParam.put("hotel_status", hotel_status);
                        detailsParam.put("cancelpercentage", cancelpercentage);
                        detailsParam.put("usercurrencyrate", usercurrencyrate);
                        detailsParam.put("hotelcurrencyrate", hotelcurrencyrate);
                        // The policy name and content are shown only when the booking type is not
                        // "request".
                        if (detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request") || policy_name == null || content_ == null) {
                            policyLay.setVisibility(View.GONE);
                        } else {
                            policyLay.setVisibility(View.VISIBLE);
                            policyTxt.setText("" + policy_name);
                            contentTxt.setText("" + content_);
                        }
                        JSONArray holidayArray = new JSONArray();
                        if (result1.has("holiday")) {
                            holidayArray = result1.getJSONArray("holiday");
                        }
                        // Each holiday entry is a weekday name, and getDisableDays adds twelve
                        // months of that weekday to offDates.
                        for (int k = 0; k < holidayArray.length(); k++) {
                            getDisableDays(holidayArray.get(k).toString());
                        }
                        JSONArray dateArray = new JSONArray();
                        if (result1.has("dayoff")) {
                            dateArray = result1.getJSONArray("dayoff");
                        }
                        // dayoff is stored as its JSON text so that setData parses it the same way
                        // as an offdate from the intent.
                        detailsParam.put("offdate", dateArray.toString());
                        setData();
                        // If the selected day has just become an off day, it is unhighlighted and
                        // cleared, so the pay handler asks for a date again.
                        for (int j = 0; j < offDates.size(); j++) {
                            if (selectedDate != null) {
                                if (offDates.get(j).getTime() == selectedDate.getTime()) {
                                    calendar.clearBackgroundDrawableForDate(selectedDate);
                                    calendar.setTextColorForDate(getResources().getColor(R.color.cal_off_color), selectedDate);
                                    selectedDate = null;
                                }
                            }
                        }
                        if (!offDates.isEmpty()) {
                            calendar.setDisableDates(offDates);
                        }

                        // The calendar is redrawn after the new off days are disabled.
                        calendar.refreshView();

                        JSONArray hotelArray = new JSONArray();
                        if (result1.has("booked_time")) {
                            hotelArray = result1.getJSONArray("booked_time");
                        }
                        // bookedlist is emptied before the refill so that bookings from a day
                        // viewed earlier do not hide this day's slots.
                        bookedlist.clear();
                        for (int j = 0; j < hotelArray.length(); j++) {
                            JSONObject hotels = hotelArray.getJSONObject(j);
                            String times = hotels.getString("time");
                            bookedlist.add(times);
                        }
                        JSONArray resultArray = new JSONArray();
                        if (result1.has("results")) {
                            resultArray = result1.getJSONArray("results");
                        }
                        for (int k = 0; k < resultArray.length(); k++) {
                            JSONObject jsonObject1 = resultArray.getJSONObject(k);
                            // Every results entry must have a slots array. A missing one throws
                            // JSONException, the response is dropped after logging and the grids
                            // keep their old rows.
                            JSONArray array1 = jsonObject1.getJSONArray("slots");
                            for (int i = 0; i < array1.length(); i++) {
                                HashMap<String, String> slotMap = new HashMap<String, String>();
                                JSONObject jsonBreakfast = array1.getJSONObject(i);

                                slotMap.put("id", DefensiveClass.optString(jsonBreakfast, "id"));
                                slotMap.put("starttime", DefensiveClass.optString(jsonBreakfast, "starttime"));
                                slotMap.put("endtime", DefensiveClass.optString(jsonBreakfast, "endtime"));
                                boolean isChk = false;
                                for (int j = 0; j < bookedlist.size(); j++) {
                                    if (bookedlist.get(j).equalsIgnoreCase(DefensiveClass.optString(jsonBreakfast, "starttime"))) {
                                        isChk = true;
                                    }
                                }

                                // The device's current time as HH:mm, compared below with each
                                // slot's start on today's date.
                                Date date = new Date();
                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                                String dateFormatted = formatter.format(date);
                                String[] strings = dateFormatted.split(":");
                                int HrNew = Integer.parseInt(strings[0]);
                                int minsNew = Integer.parseInt(strings[1]);
                                boolean isCkm = true;
                                String getTime = DefensiveClass.optString(jsonBreakfast, "starttime");
                                Log.i(TAG, "getListonResponses: " + getTime);
                                // on today's date, only slots that start later than now are offered
                                if (selectedDate != null && selectedDate.getTime() == todayDate.getTime()) {
                                    if (!getTime.equalsIgnoreCase("")) {
                                        String[] separated = getTime.split(":");
                                        int getHr = Integer.parseInt(separated[0]);
                                        int mins = Integer.parseInt(separated[1]);
                                        Log.e("ckoo", "- current " + HrNew + " getHr " + getHr + " mins " + mins + " currentmns " + minsNew);
                                        // Example: at 14:30, a slot starting at 13:59 fails on the
                                        // hour, one at 14:30 fails because 30 >= 30, and slots at
                                        // 14:45 and 15:00 pass.
                                        if (getHr < HrNew) {
                                            isCkm = false;

                                        } else if (getHr == HrNew) {
                                            if (minsNew >= mins) {
                                                isCkm = false;

                                            }
                                        }
                                    }
                                }

                                // A slot is kept only if no booked time matches its start and, on
                                // today's date, it starts after the current minute.
                                if (!isChk && isCkm) {
                                    slotArray.add(slotMap);
                                }
                            }
                        }
                        Log.e("listChk", "-" + slotArray);

                        breakfastArray.clear();
                        lunchArray.clear();
                        dinnerArray.clear();
                        // The application's helpers split the kept slots into the three meal
                        // lists, which are refilled in place.
                        breakfastArray.addAll(AnyTableApplication.breakFastArray(slotArray));
                        lunchArray.addAll(AnyTableApplication.lunchArray(slotArray));
                        dinnerArray.addAll(AnyTableApplication.dinnerArray(slotArray));

                        breakfastdapter.notifyDataSetChanged();
                        lunchAdapter.notifyDataSetChanged();
                        dinnerAdapter.notifyDataSetChanged();
                        // "no" marks a day with no slots, so the pay handler shows slot_not.
                        // Otherwise "" forces a fresh pick, which also drops any earlier
                        // selection.
                        if (slotArray.size() == 0) {
                            selectedTime = "no";
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.noslot), Toast.LENGTH_LONG).show();
                        } else {
                            selectedTime = "";
                        }

                        Log.i(TAG, "breakfastArrayonResponse: " + breakfastArray.size());

                        // Each meal section is shown only when its list has at least one slot.
                        if (breakfastArray.size() == 0) {
                            breakfastLay.setVisibility(View.GONE);
                        } else {
                            breakfastLay.setVisibility(View.VISIBLE);
                        }
                        if (lunchArray.size() == 0) {
                            lunchLay.setVisibility(View.GONE);
                        } else {
                            lunchLay.setVisibility(View.VISIBLE);

                        }
                        if (dinnerArray.size() == 0) {
                            dinnerLay.setVisibility(View.GONE);
                        } else {
                            dinnerLay.setVisibility(View.VISIBLE);
                        }
                    } else if (DefensiveClass.optString(response1, "status").equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(BookingActivity.this, DefensiveClass.optString(response1, "message"));
                        }
                    } else {
                        breakfastLay.setVisibility(View.GONE);
                        lunchLay.setVisibility(View.GONE);
                        dinnerLay.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noslot), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("appointException", "-" + e.toString());
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only logs and closes the dialog. The grids keep what they
                // showed before.
                Log.e(TAG, "getListonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built fresh when Volley sends the request, so the user id and language are read
                // at that moment. date is the GMT-midnight seconds and type is sent empty.
                Map<String, String> parms = new HashMap<>();
                parms.put(Constants.TAG_USERID, GetSet.getUserId());
                parms.put("hotel_id", detailsParam.get("hotel_id"));
                parms.put("date", serverTime);
                parms.put("type", "");
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                parms.put("language", languagePrefs.getString("language_code", "en"));
                Log.i(TAG, "getListgetParams: " + parms);
                return parms;
            }

        };

        // 20-second timeout with no retries, the same policy as the other requests here.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the slot's start time and the day to getseats, then rebuilds the seat-area controls.
     * Every response first hides all areas and zeroes the three counts, so seats chosen for an
     * earlier slot never carry over.
     */
    private void getSeat(final String slotTime, final String date) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Configs.URL + "getseats", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed first, so the dialog closes even if parsing fails below.
                    progressDialog.dismiss();
                    Log.i(TAG, "getSeatonResponse: " + response);
                    JSONObject response1 = new JSONObject(response);
                    seatArray.clear();
                    indoorMainLay.setVisibility(View.GONE);
                    rooftopMainLay.setVisibility(View.GONE);
                    outdoorMainLay.setVisibility(View.GONE);
                    seatingLay.setVisibility(View.GONE);
                    // Counts and their labels are zeroed together, which keeps the pay handler's
                    // text reads in step with the fields.
                    indoorCount = 0;
                    outdoorCount = 0;
                    rooftopCount = 0;
                    rooftopSeatCountTxt.setText(String.valueOf(rooftopCount));
                    indoorSeatCountTxt.setText(String.valueOf(indoorCount));
                    outdoorSeatCountTxt.setText(String.valueOf(outdoorCount));

                    Log.i(TAG, "getseatsonResponse: " + detailsParam.get(Constants.TAG_BOOKING_TYPE));
                    // Prices are hidden for request bookings and shown otherwise. The seat areas
                    // themselves still appear in both cases.
                    if (detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                        indoorPriceTxt.setVisibility(View.GONE);
                        outdoorPriceTxt.setVisibility(View.GONE);
                        rooftopPriceTxt.setVisibility(View.GONE);
                    } else {
                        indoorPriceTxt.setVisibility(View.VISIBLE);
                        outdoorPriceTxt.setVisibility(View.VISIBLE);
                        rooftopPriceTxt.setVisibility(View.VISIBLE);
                    }
                    // Every result entry needs all six keys. getString throws on a missing one,
                    // and the catch drops the rest of the response.
                    if (DefensiveClass.optString(response1, "status").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = response1.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String seat_id = jsonArray.getJSONObject(i).getString("seat_id");
                            String seat_name = jsonArray.getJSONObject(i).getString("seat_name");
                            String seat_count = jsonArray.getJSONObject(i).getString("seat_count");
                            String seat_price = jsonArray.getJSONObject(i).getString("seat_price");
                            String seat_price_converted = jsonArray.getJSONObject(i).getString("seat_price_converted");
                            String currency = jsonArray.getJSONObject(i).getString("currency");
                            HashMap<String, String> seatMap = new HashMap<String, String>();
                            seatMap.put("seat_id", seat_id);
                            seatMap.put("seat_name", seat_name);
                            seatMap.put("seat_count", seat_count);
                            seatMap.put("seat_price", seat_price);
                            seatMap.put("seat_price_converted", seat_price_converted);
                            seatMap.put("currency", currency);
                            seatArray.add(seatMap);
                        }
                        if (seatArray.size() > 0) {
                            Log.i(TAG, "getseatonResponsearray: " + seatArray);
                            seatingLay.setVisibility(View.VISIBLE);
                            // Areas are matched by seat_name, ignoring case, and names other than
                            // rooftop, indoor and outdoor are skipped. Each matched area shows
                            // currency followed by seat_price_converted and keeps the unconverted
                            // seat_price for pay.
                            for (int k = 0; k < seatArray.size(); k++) {
                                if (seatArray.get(k).get("seat_name").equalsIgnoreCase("rooftop")) {
                                    String dummy_currency = seatArray.get(k).get("currency");
                                    String dummy_seat_price = seatArray.get(k).get("seat_price");
                                    String dummy_seat_price_converted = seatArray.get(k).get("currency") + seatArray.get(k).get("seat_price_converted");
                                    String dummy_seat_permanent_price = seatArray.get(k).get("seat_price");
                                    String dummy_seat_count = seatArray.get(k).get("seat_count");
                                    roofseatPrice = dummy_seat_permanent_price;


                                    // rcount is the area's capacity from seat_count, and the plus
                                    // handler below caps rooftopCount at it.
                                    int rcount = Integer.parseInt(dummy_seat_count);
                                    rooftopPriceTxt.setText(dummy_seat_price_converted);
                                    rooftopMainLay.setVisibility(View.VISIBLE);

                                    // Plus moves the choice to this area by zeroing the other two
                                    // counts and their labels, then adds one up to the cap.
                                    // Example: with rcount 3, three taps give 1, 2 and 3, and the
                                    // third shows seat_count_exist. A fourth tap leaves 3 and
                                    // shows the toast again. With rcount 0, plus only shows the
                                    // toast.
                                    rooftopSeatPlusImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            indoorCount = 0;
                                            outdoorCount = 0;

                                            indoorSeatCountTxt.setText("0");

                                            outdoorSeatCountTxt.setText("0");
                                            if (rooftopCount < rcount) {
                                                rooftopCount = rooftopCount + 1;
                                            }
                                            if (rooftopCount == rcount) {
                                                AnyTableApplication.normalToast(BookingActivity.this, getString(R.string.seat_count_exist));
                                            }
                                            Log.i(TAG, "rooftopSeatPlusImgonClick: " + rooftopCount + rcount);
                                            rooftopSeatCountTxt.setText(String.valueOf(rooftopCount));

                                        }
                                    });
                                    // Minus stops at 0 and leaves the other two areas as they are.
                                    rooftopSeatMinusImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (rooftopCount > 0) {
                                                rooftopCount = rooftopCount - 1;
                                            }

                                            rooftopSeatCountTxt.setText(String.valueOf(rooftopCount));
                                        }
                                    });

                                }

                                if (seatArray.get(k).get("seat_name").equalsIgnoreCase("indoor")) {
                                    String dummy_currency = seatArray.get(k).get("currency");
                                    String dummy_seat_price = seatArray.get(k).get("seat_price");
                                    String dummy_seat_price_converted = seatArray.get(k).get("currency") + seatArray.get(k).get("seat_price_converted");
                                    String dummy_seat_permanent_price = seatArray.get(k).get("seat_price");
                                    String dummy_seat_count = seatArray.get(k).get("seat_count");
                                    indoorseatPrice = dummy_seat_permanent_price;

                                    // icount caps the indoor count. The handlers mirror the
                                    // rooftop pair, zeroing rooftop and outdoor on plus.
                                    int icount = Integer.parseInt(dummy_seat_count);
                                    indoorPriceTxt.setText(dummy_seat_price_converted);
                                    indoorMainLay.setVisibility(View.VISIBLE);

                                    indoorSeatPlusImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rooftopCount = 0;
                                            outdoorCount = 0;

                                            rooftopSeatCountTxt.setText("0");

                                            outdoorSeatCountTxt.setText("0");
                                            if (indoorCount < icount) {
                                                indoorCount = indoorCount + 1;
                                            }
                                            if (indoorCount == icount) {
                                                AnyTableApplication.normalToast(BookingActivity.this, getString(R.string.seat_count_exist));
                                            }
                                            indoorSeatCountTxt.setText(String.valueOf(indoorCount));

                                        }
                                    });
                                    indoorSeatMinusImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (indoorCount > 0) {
                                                indoorCount = indoorCount - 1;
                                            }

                                            indoorSeatCountTxt.setText(String.valueOf(indoorCount));
                                        }
                                    });

                                }
                                if (seatArray.get(k).get("seat_name").equalsIgnoreCase("outdoor")) {
                                    String dummy_currency = seatArray.get(k).get("currency");
                                    String dummy_seat_price = seatArray.get(k).get("seat_price");
                                    String dummy_seat_price_converted = seatArray.get(k).get("currency") + seatArray.get(k).get("seat_price_converted");
                                    String dummy_seat_permanent_price = seatArray.get(k).get("seat_price");
                                    String dummy_seat_count = seatArray.get(k).get("seat_count");
                                    outdoorseatPrice = dummy_seat_permanent_price;

                                    // ocount caps the outdoor count. The plus handler zeroes
                                    // rooftop and indoor before adding.
                                    int ocount = Integer.parseInt(dummy_seat_count);
                                    outdoorPriceTxt.setText(dummy_seat_price_converted);
                                    outdoorMainLay.setVisibility(View.VISIBLE);

                                    outdoorSeatPlusImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rooftopCount = 0;
                                            indoorCount = 0;
                                            rooftopSeatCountTxt.setText("0");

                                            indoorSeatCountTxt.setText("0");
                                            if (outdoorCount < ocount) {
                                                outdoorCount = outdoorCount + 1;
                                            }
                                            if (outdoorCount == ocount) {
                                                AnyTableApplication.normalToast(BookingActivity.this, getString(R.string.seat_count_exist));
                                            }
                                            outdoorSeatCountTxt.setText(String.valueOf(outdoorCount));

                                        }
                                    });
                                    outdoorSeatMinusImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (outdoorCount > 0) {
                                                outdoorCount = outdoorCount - 1;
                                            }

                                            outdoorSeatCountTxt.setText(String.valueOf(outdoorCount));
                                        }
                                    });

                                }
                            }

                        }

                    } else if (DefensiveClass.optString(response1, "status").equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(BookingActivity.this, DefensiveClass.optString(response1, "message"));
                        }
                    } else {
                        // Any status other than "true" or "error" hides the meal sections and
                        // shows the no-slot toast. The seat areas were already hidden at the top
                        // of this method.
                        breakfastLay.setVisibility(View.GONE);
                        lunchLay.setVisibility(View.GONE);
                        dinnerLay.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noslot), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("appointException", "-" + e.toString());
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only logs and closes the dialog. The seat areas stay hidden
                // after the reset done by the last response.
                Log.e(TAG, "getSeatonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Same fields as getslot plus slottime, the tapped slot's start text.
                Map<String, String> parms = new HashMap<>();
                parms.put(Constants.TAG_USERID, GetSet.getUserId());
                parms.put("hotel_id", detailsParam.get("hotel_id"));
                parms.put("date", date);
                parms.put("slottime", slotTime);
                parms.put("type", "");
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                parms.put("language", languagePrefs.getString("language_code", "en"));
                Log.i(TAG, "getSeatgetParams: " + parms);
                return parms;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(strReq);
    }

    private void setSeatData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * time is in epoch seconds, formatted as its date in the device zone. Returns "" on failure.
     */
    private String getDate(long time) {
        try {
            Calendar cal = Calendar.getInstance();
            // Seconds are multiplied by 1000 for Calendar. Example: with the device zone at GMT, 0
            // and 86399 both format as the epoch's first day, and 86400 formats as the next day.
            cal.setTimeInMillis(time * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String currenTimeZone = sdf.format(cal.getTime());
            return currenTimeZone;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the picked end time and notifies all three adapters. On rebind, each visible row
     * compares its endtime with the now empty selectedTime, so every row whose end time is not
     * empty loses its highlight, breakfast rows included.
     */
    public void clearSelectedTime() {
        for (int i = 0; i < lunchArray.size(); i++) {
            lunchArray.get(i).put("isSelect", "false");
        }
        for (int i = 0; i < dinnerArray.size(); i++) {
            dinnerArray.get(i).put("isSelect", "false");
        }
        selectedTime = "";
        breakfastdapter.notifyDataSetChanged();
        lunchAdapter.notifyDataSetChanged();
        dinnerAdapter.notifyDataSetChanged();
    }

    /**
     * The zone's current offset written as "GMT+05:30", which returns "+05:30".
     */
    public String getTimezoneStr() {
        TimeZone timezone = TimeZone.getDefault();
        // The offset in minutes at this instant, so daylight saving is included. Example: -210
        // gives "GMT-03:30" and returns "-03:30", and 0 returns "+00:00". The formatted text is
        // also kept in the timezone field.
        int offset = timezone.getOffset(System.currentTimeMillis()) / 60000;
        this.timezone = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
        String[] timezoneArray = this.timezone.split("GMT");
        return timezoneArray[1];
    }

    /**
     * Returns the current epoch time in milliseconds as text, unlike the second-based values
     * elsewhere. A GMT calendar holds the same instant as any other, so the zone does not change
     * the number. Returns "" only if an exception occurs.
     */
    public String getCurrentTimeStamp() {
        try {
            Date date = new Date();
            Log.e("getCurrentTi", "-" + date.getTime());
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long millis = calendar.getTimeInMillis();
            Log.e("getCurrentTim", "-" + millis + " checkNew " + convertToServerTime(new Date(millis)));
            return String.valueOf(millis);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the chosen booking moment as epoch seconds in the device's zone. It combines the
     * day, month and year of selectedDate with the "H:mm" text in selectStartTime. Returns "" if
     * selectStartTime does not split into two integers, for example when it is "".
     */
    public String getCheckTimestamp() {
        try {

            String sel_date = (String) DateFormat.format("dd", selectedDate);
            String sel_month = (String) DateFormat.format("MM", selectedDate);
            String sel_year = (String) DateFormat.format("yyyy", selectedDate);
            String[] strings = selectStartTime.split(":");
            // selectStartTime must be "H:mm" or "HH:mm". Any other form throws here and the method
            // returns "".
            int startHr = Integer.parseInt(strings[0]);
            int startMin = Integer.parseInt(strings[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(sel_year));
            calendar.set(Calendar.MONTH, Integer.parseInt(sel_month) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(sel_date));
            // Setting AM with HOUR given a 24-hour value relies on the lenient Calendar rolling
            // over. HOUR 19 under AM lands at 19:00, so "19:30" gives 19:30 local time on the
            // selected day.
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.set(Calendar.HOUR, startHr);
            calendar.set(Calendar.MINUTE, startMin);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Log.e("getCurrentTi", "-   calendar " + (calendar.getTime().getTime() / 1000) + " ss" + sel_date + " mm" + sel_month + " yar" + sel_year);
            // Seconds and milliseconds are reset to 0. Hour and minute come from the slot's start
            // time.
            return String.valueOf(calendar.getTimeInMillis() / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Returns GMT midnight of the given local calendar date, in seconds.
    public String convertToServerTime(Date checkDate) {


        try {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            TimeZone tz = TimeZone.getTimeZone("GMT");
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            df.setTimeZone(tz);
            // The local formatter writes the device-zone calendar day, and the GMT parser reads it
            // back as that day's GMT midnight. Example: in a +05:30 zone, local midnight is 18:30
            // GMT of the day before, yet the result is the GMT midnight of the local day, a
            // multiple of 86400 seconds.
            Date converteDate = df.parse(formatter.format(checkDate));
            calendar.setTime(converteDate);

            converteDate = df.parse(df.format(calendar.getTime()));
            long unixTime = (long) converteDate.getTime() / 1000;
            // Stored in the shared field before returning. On a ParseException the value already
            // in the field is returned instead.
            selectedTimestamp = "" + unixTime;
            Log.e("timest", "- " + unixTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(selectedTimestamp);
    }

    /**
     * Records the current milliseconds and the ID of the device's zone in fields. Nothing is
     * returned.
     */
    private void getGMTTime() {
        current = Calendar.getInstance();
        miliSeconds = current.getTimeInMillis();
        TimeZone timeZone = current.getTimeZone();
        timezoneId = timeZone.getID();
        Log.e("getTimeZone", "-" + timeZone.getID());
    }

    /**
     * Computes the same GMT-midnight seconds as convertToServerTime for checkDate, and also
     * overwrites selectedTimestamp.
     */
    public String checkTime(Date checkDate) {
        Calendar mCalendar = Calendar.getInstance(Locale.ENGLISH);
        mCalendar.setTimeInMillis(checkDate.getTime());
        try {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            TimeZone tz = TimeZone.getTimeZone("GMT");
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            df.setTimeZone(tz);
            Date converteDate = df.parse(formatter.format(checkDate));
            calendar.setTime(converteDate);

            converteDate = df.parse(df.format(calendar.getTime()));
            long unixTime = (long) converteDate.getTime() / 1000;
            selectedTimestamp = "" + unixTime;
            Log.e("timest", "- " + unixTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(selectedTimestamp);

    }


    /**
     * Grid adapter over one of the activity's meal lists. As an inner class it reads and writes
     * the activity's selectedTime, selectStartTime and bookedlist, and on a pick it notifies all
     * three adapters so that a choice in one section clears the highlight in the others.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList<HashMap<String, String>> Items;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            // Keeps the list reference itself, so the activity's clear and addAll show up after
            // notifyDataSetChanged.
            Items = items;
            this.context = context;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns VIEW_TYPE_ITEM for every position, so each row inflates
            // time_item. A type other than the two constants returns null.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_item, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(LoadingViewHolder.LAYOUT_RES, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) viewHolder;
                holder.timeTxt.setText(Items.get(position).get("starttime"));

                // The picked row is found by end time. A row is highlighted when its endtime
                // equals selectedTime, ignoring case, and isSelect is rewritten on every bind to
                // match.
                if (selectedTime.equalsIgnoreCase(Items.get(position).get("endtime"))) {
                    holder.timeTxt.setBackgroundResource(R.drawable.button_bg);
                    holder.timeTxt.setTextColor(getResources().getColor(R.color.white));
                    Items.get(position).put("isSelect", "true");
                } else {
                    holder.timeTxt.setBackgroundResource(R.drawable.timeborder_bg);
                    holder.timeTxt.setTextColor(getResources().getColor(R.color.primary));
                    Items.get(position).put("isSelect", "false");
                }

                holder.timeTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String slotStarttime = Items.get(position).get("starttime");
                        Log.e("timecheck", "-" + slotStarttime + "- " + bookedlist);

                        Log.i(TAG, "timecheckonClick: " + selectedDate + slotStarttime + todayDate);

                        // For wayType "1", every tap fetches seats for this start time, including
                        // a tap that is later refused or that deselects. The seats are for the
                        // selected day, or for todayDate when no day is selected.
                        if (wayType.equals("1") && (selectedDate != null)) {
                            progressDialog.show();
                            getSeat(slotStarttime, convertToServerTime(selectedDate));
                        } else if (wayType.equals("1") && (todayDate != null)) {
                            progressDialog.show();
                            getSeat(slotStarttime, convertToServerTime(todayDate));
                        }
                        boolean isChk = false, isCkm;

                        // A start time found in bookedlist is refused with a toast, and the
                        // selection stays unchanged.
                        for (int j = 0; j < bookedlist.size(); j++) {
                            if (bookedlist.get(j).equalsIgnoreCase(slotStarttime)) {
                                isChk = true;
                            }
                        }

                        if (isChk) {
                            Toast.makeText(getApplicationContext(), "Already booked time", Toast.LENGTH_SHORT).show();
                        } else {
                            Date date = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                            String dateFormatted = formatter.format(date);
                            String[] strings = dateFormatted.split(":");
                            int HrNew = Integer.parseInt(strings[0]);
                            int minsNew = Integer.parseInt(strings[1]);
                            isCkm = true;
                            String getTime = Items.get(position).get("starttime");
                            // Repeats getList's today filter at tap time, so a slot that has
                            // started since the list loaded is refused.
                            if (selectedDate != null && selectedDate.getTime() == todayDate.getTime()) {
                                if (!getTime.equalsIgnoreCase("")) {
                                    String[] separated = getTime.split(":");
                                    int getHr = Integer.parseInt(separated[0]);
                                    int mins = Integer.parseInt(separated[1]);
                                    Log.e("ckoo", "- current " + HrNew + " getHr " + getHr + " mins " + mins + " currentmns " + minsNew);
                                    if (getHr < HrNew) {
                                        isCkm = false;

                                    } else if (getHr == HrNew) {
                                        if (minsNew >= mins) {
                                            isCkm = false;

                                        }
                                    }
                                }
                            }
                            if (isCkm) {
                                // Other rows in this adapter are unmarked directly. Rows in the
                                // other two adapters lose their mark when they rebind against the
                                // new selectedTime.
                                for (int i = 0; i < Items.size(); i++) {
                                    if (position != i) {
                                        Items.get(i).put("isSelect", "false");
                                    }
                                }
                                // Tapping the row that is already picked deselects it and clears
                                // both the start time and the end time.
                                if (Items.get(position).get("isSelect").equalsIgnoreCase("true")) {
                                    selectedTime = "";
                                    selectStartTime = "";
                                    Items.get(position).put("isSelect", "false");
                                    holder.timeTxt.setBackgroundResource(R.drawable.timeborder_bg);
                                    holder.timeTxt.setTextColor(getResources().getColor(R.color.primary));
                                } else {
                                    // selectStartTime goes to the server as "time" and drives
                                    // getCheckTimestamp. selectedTime, which is the end time,
                                    // drives the highlight, so both must be set together.
                                    selectStartTime = Items.get(position).get("starttime");
                                    selectedTime = Items.get(position).get("endtime");
                                    holder.timeTxt.setBackgroundResource(R.drawable.button_bg);
                                    holder.timeTxt.setTextColor(getResources().getColor(R.color.white));
                                    Items.get(position).put("isSelect", "true");
                                }
                                // All three adapters rebind so that only the row matching the new
                                // selectedTime stays highlighted across the sections.
                                breakfastdapter.notifyDataSetChanged();
                                lunchAdapter.notifyDataSetChanged();
                                dinnerAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), "Choose valid time", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }


        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;

        }

        /**
         * Holds the slot's time label from time_item. Taps on the label go to the listener that
         * onBindViewHolder sets.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView timeTxt;

            public MyViewHolder(View itemView) {
                super(itemView);
                timeTxt = (TextView) itemView.findViewById(R.id.time);

            }

            @Override
            public void onClick(View v) {

                v.getId();


            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            /**
             * Finds loadingIndicator in the given view and makes it visible.
             */
            public FooterViewHolder(View v) {
                super(v);

                loadingIndicator = v.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            /**
             * Finds both title views in the given view, then shows pageTitleSearch and hides
             * pageTitle.
             */
            public HeaderViewHolder(View v) {
                super(v);

                pageTitle = v.findViewById(R.id.pageTitle);
                pageTitleSearch = v.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);

            }
        }

        /**
         * Row holder for layout_loading_item. onCreateViewHolder inflates its LAYOUT_RES for
         * VIEW_TYPE_LOADING.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = itemView.findViewById(R.id.loadingIndicator);

            }

        }


    }


}
