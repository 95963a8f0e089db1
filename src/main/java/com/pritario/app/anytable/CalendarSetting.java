/*
 * Drives two host screens chosen by the "type" extra. In settings mode the shared maps and the
 * form are reset, then filled from getcalendarsetting when GetSet reports an existing calendar;
 * Next validates the form, writes the choices into the static inputParam and seating flags and
 * only then opens CalendarDetailSetting. In dayoff mode the picked dates are listed, and either
 * button builds a complete new off-day list from offdateList and selectedList, which setDayoff
 * posts. On success isCalendarEdit is set and the screen closes.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First step of the booking calendar. Extra "type": "" lets the host choose the booking type,
 * minimum booking time, approximate price and seating kinds (saved values loaded with
 * getcalendarsetting) and goes on to CalendarDetailSetting, which sends inputParam and reads
 * detailsParam. "dayoff" takes "selectedDates" and "offdates" (GMT-midnight epoch seconds) and
 * marks the picks as off days or open days with setdayoff.
 */
public class CalendarSetting extends BaseActivity implements View.OnClickListener {

    /* Set when the calendar was saved; DashBoard and ActivateCalendar reload on resume and reset it */
    public static boolean isCalendarEdit;
    /* Form body of setcalendarsetting: booking_type, booking_time, approximate_price from here */
    public static HashMap<String, String> inputParam = new HashMap<>();
    /* Saved calendar (getcalendarsetting result) shown by CalendarDetailSetting */
    public static HashMap<String, String> detailsParam = new HashMap<>();
    /* Seating kinds each slot can be given in CalendarDetailSetting */
    public static boolean isRooftop, isIndoor, isOutdoor;

    private static final String TAG = CalendarSetting.class.getSimpleName();
    ImageView backImg;
    TextView titleTxt, nextTxt, datesTxt, dayOffTxt, dayOpenTxt;
    LinearLayout settingLay, dayoffLay;
    RadioButton instantRadio, requestRadio;
    EditText bookingTimeEdit, approxPriceEdit;
    CheckBox rooftopCheck, indoorCheck, outdoorCheck;
    Dialog progressDialog;
    /**
     * May be null when the extra is absent; "dayoff".equalsIgnoreCase(type) treats null as
     * settings mode.
     */
    String type = "";
    /**
     * Both lists hold epoch seconds as strings, and setDayoff parses every entry with
     * Long.parseLong, so each must be a whole number.
     */
    ArrayList<String> offdateList = new ArrayList<>();
    ArrayList<String> selectedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_setting);
        backImg = (ImageView) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        settingLay = (LinearLayout) findViewById(R.id.settingLay);
        dayoffLay = (LinearLayout) findViewById(R.id.dayoffLay);
        instantRadio = (RadioButton) findViewById(R.id.instantRadio);
        requestRadio = (RadioButton) findViewById(R.id.requestRadio);
        bookingTimeEdit = (EditText) findViewById(R.id.bookingTimeEdit);
        approxPriceEdit = (EditText) findViewById(R.id.approxPriceEdit);
        rooftopCheck = (CheckBox) findViewById(R.id.rooftopCheck);
        indoorCheck = (CheckBox) findViewById(R.id.indoorCheck);
        outdoorCheck = (CheckBox) findViewById(R.id.outdoorCheck);
        nextTxt = (TextView) findViewById(R.id.nextTxt);
        datesTxt = (TextView) findViewById(R.id.datesTxt);
        dayOffTxt = (TextView) findViewById(R.id.dayOffTxt);
        dayOpenTxt = (TextView) findViewById(R.id.dayOpenTxt);

        if (AnyTableApplication.isRTL(CalendarSetting.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));
        backImg.setOnClickListener(this);
        nextTxt.setOnClickListener(this);
        dayOffTxt.setOnClickListener(this);
        dayOpenTxt.setOnClickListener(this);

        type = getIntent().getStringExtra("type");
        if ("dayoff".equalsIgnoreCase(type)) {
            // ActivateCalendar passes both lists as ArrayList<String>; DashBoard passes "offdates"
            // as the text of a list ("[]") and no selectedDates.
            Object offdates = getIntent().getExtras().get("offdates");
            // A real list is read with the typed getter; anything else is parsed from its toString
            // as a JSON array, so "[]" gives no entries, and a parse failure is logged and leaves
            // the list empty.
            if (offdates instanceof ArrayList) {
                offdateList = getIntent().getStringArrayListExtra("offdates");
            } else if (offdates != null) {
                try {
                    JSONArray offArray = new JSONArray(offdates.toString());
                    for (int i = 0; i < offArray.length(); i++) {
                        // Each element is stored as its toString, so numbers become decimal text,
                        // the same form setDayoff parses back.
                        offdateList.add(offArray.get(i).toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "offdates: " + e.getMessage());
                }
            }
            if (getIntent().getStringArrayListExtra("selectedDates") != null) {
                selectedList = getIntent().getStringArrayListExtra("selectedDates");
            }
            titleTxt.setText(getString(R.string.bookcalendar));
            settingLay.setVisibility(View.GONE);
            dayoffLay.setVisibility(View.VISIBLE);
            StringBuilder dates = new StringBuilder();
            for (int i = 0; i < selectedList.size(); i++) {
                // One formatted pick per line; the trim below drops the trailing newline left
                // after the last date.
                dates.append(AnyTableApplication.getGMTDate(Long.parseLong(selectedList.get(i)), "dd MMM yyyy")).append("\n");
            }
            datesTxt.setText(dates.toString().trim());
        } else {
            titleTxt.setText(getString(R.string.actcalendar));
            settingLay.setVisibility(View.VISIBLE);
            dayoffLay.setVisibility(View.GONE);
            // Fresh maps on each settings-mode start, so values from an earlier pass through the
            // calendar screens do not carry over.
            inputParam = new HashMap<>();
            detailsParam = new HashMap<>();
            // An empty object sets every detailsParam key to empty (policy_id "0") and clears the
            // form before any server load.
            setDetails(new JSONObject());
            // Only a host whose calendar flag is "true" in any letter case loads saved settings;
            // other hosts start from the blank form.
            if (GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                getSettings();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.nextTxt:
                String bookingTime = bookingTimeEdit.getText().toString().trim();
                String approxPrice = approxPriceEdit.getText().toString().trim();
                // The booking type is checked first, then the approximate price; the booking time
                // is not validated and may be sent as "".
                if (!instantRadio.isChecked() && !requestRadio.isChecked()) {
                    AnyTableApplication.normalToast(CalendarSetting.this, getString(R.string.choose_booking_type));
                } else if (approxPrice.equals("")) {
                    AnyTableApplication.normalToast(CalendarSetting.this, getString(R.string.fillFields));
                } else {
                    // The checked radio maps to "instant" or "request", the same values setDetails
                    // reads back into the radios.
                    inputParam.put(Constants.TAG_BOOKING_TYPE, instantRadio.isChecked() ? "instant" : "request");
                    inputParam.put("booking_time", bookingTime);
                    inputParam.put("approximate_price", approxPrice);
                    isRooftop = rooftopCheck.isChecked();
                    isIndoor = indoorCheck.isChecked();
                    isOutdoor = outdoorCheck.isChecked();
                    Intent intent = new Intent(CalendarSetting.this, CalendarDetailSetting.class);
                    intent.putExtra("type", "");
                    startActivity(intent);
                }
                break;
            case R.id.dayOffTxt:
                // New off-day set: the current off days plus the picks
                ArrayList<String> offList = new ArrayList<>(offdateList);
                for (int i = 0; i < selectedList.size(); i++) {
                    if (!offList.contains(selectedList.get(i))) {
                        offList.add(selectedList.get(i));
                    }
                }
                setDayoff(offList);
                break;
            case R.id.dayOpenTxt:
                // New off-day set: the current off days without the picks
                ArrayList<String> openList = new ArrayList<>(offdateList);
                // removeAll drops every occurrence of each pick; e.g. off days [A, B] with picks
                // [B, C] give [A], since a pick that was not off has no effect.
                openList.removeAll(selectedList);
                setDayoff(openList);
                break;
        }
    }

    /**
     * Copies a getcalendarsetting result into detailsParam ("" for each missing key, policy_id "0"
     * when none is chosen) and fills this form.
     */
    private void setDetails(JSONObject result) {
        // Every key is written on each call, and keys absent from the result are stored as empty
        // strings, so later get calls on them are never null.
        String[] keys = {Constants.TAG_DAYOFF, Constants.TAG_BOOKING_TYPE, Constants.TAG_SLOTS, "offdate",
                "hotel_from_time", "hotel_to_time", Constants.TAG_HOLIDAY, "policy_id", "policy_name", "booked_dates"};
        for (String key : keys) {
            detailsParam.put(key, DefensiveClass.optString(result, key));
        }
        // "0" is the value used when no cancellation policy is chosen.
        if (detailsParam.get("policy_id").equals("")) {
            detailsParam.put("policy_id", "0");
        }
        String bookingType = DefensiveClass.optString(result, Constants.TAG_BOOKING_TYPE);
        // Both radios are driven by the same value, so an empty or unknown type leaves neither
        // checked, which Next then rejects.
        instantRadio.setChecked(bookingType.equalsIgnoreCase("instant"));
        requestRadio.setChecked(bookingType.equalsIgnoreCase("request"));
        bookingTimeEdit.setText(DefensiveClass.optString(result, "booking_time"));
        approxPriceEdit.setText(DefensiveClass.optString(result, "approximate_price"));
        if (!detailsParam.get(Constants.TAG_SLOTS).equals("")) {
            // Each slot's type is matched by substring, "1" rooftop, "2" indoor, "3" outdoor, so a
            // type such as "1,3" ticks two boxes; this loop only ever checks boxes and never
            // unchecks them.
            ArrayList<HashMap<String, String>> slots = new ApiParsing(getApplicationContext()).getSlotList(detailsParam.get(Constants.TAG_SLOTS));
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i).get("type").contains("1")) rooftopCheck.setChecked(true);
                if (slots.get(i).get("type").contains("2")) indoorCheck.setChecked(true);
                if (slots.get(i).get("type").contains("3")) outdoorCheck.setChecked(true);
            }
        }
    }

    /* Loads the saved calendar; a host without one keeps the empty form */
    private void getSettings() {
        progressDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + "getcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.i(TAG, "getSettingsonResponse: " + response);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // A "true" status without a result keeps the blank form that onCreate
                        // already set up.
                        if (object.has("result")) {
                            setDetails(object.getJSONObject("result"));
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        // A second disabledDialog is not opened while the shared one is already on
                        // screen.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(CalendarSetting.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        AnyTableApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "getSettingsonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(CalendarSetting.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the user id is posted for this lookup.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                Log.i(TAG, "getSettingsgetParams: " + params);
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }

    /* Sends the host's whole new off-day set; on success the calendar screens reload */
    private void setDayoff(final ArrayList<String> dayoffList) {
        progressDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + "setdayoff", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.i(TAG, "setDayoffonResponse: " + response);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // Set before finish so the screen underneath sees it when it resumes.
                        isCalendarEdit = true;
                        AnyTableApplication.normalToast(CalendarSetting.this, DefensiveClass.optString(object, "message"));
                        finish();
                    } else if (status.equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(CalendarSetting.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        AnyTableApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "setDayoffonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(CalendarSetting.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                JSONArray dayoff = new JSONArray();
                for (int i = 0; i < dayoffList.size(); i++) {
                    // Each entry is sent as a JSON number rather than a quoted string; an empty
                    // list sends "[]", leaving no off days.
                    dayoff.put(Long.parseLong(dayoffList.get(i)));
                }
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put(Constants.TAG_DAYOFF, dayoff.toString());
                SharedPreferences pref = getSharedPreferences("LangPref", MODE_PRIVATE);
                // The language code from "LangPref" defaults to "en".
                params.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "setDayoffgetParams: " + params);
                return params;
            }
        };
        // A 20-second timeout with zero retries means the off-day set is posted once; a timeout
        // reaches the error listener.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }
}
