/*
 * Lets a venue owner edit its booking calendar: opening and closing times, up to five time slots
 * with optional seating types, the weekdays marked as holidays, a cancellation policy for instant
 * bookings, and a currency. Saved values come from the static maps CalendarSetting.detailsParam
 * and CalendarSetting.inputParam and are shown through setData and SlotAdapter. As the user picks
 * times and toggles days, edits go back into the static slotlist and the dayList. Saving validates
 * the form, copies the results into CalendarSetting.inputParam and posts that map to the
 * setcalendarsetting endpoint, opening HotelMainActivity on success. The static takeaway flag, set
 * while slot rows are bound, decides whether each slot must carry a seating type.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.helper.CustomTimePickerDialog;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity plus click, time-set and number-picker listener for the calendar detail screen.
 * onCreate must fill dayList and run setData before the adapter and click handlers are used,
 * because the day toggles and slot rows index into those lists.
 */
public class CalendarDetailSetting extends BaseActivity implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, NumberPicker.OnValueChangeListener {
    public static boolean isCalendarEdit;
    /**
     * Slots being edited, shared by the activity and SlotAdapter. Each entry holds "from_time",
     * "end_time" and "type": times picked here are written as the hour plus a two-digit minute
     * such as "9:05", and type is a JSON array string of seating codes or "". The list is static,
     * so onCreate replaces it with a fresh one before loading.
     */
    public static ArrayList<HashMap<String, String>> slotlist = new ArrayList<HashMap<String, String>>();
    TextView clearTxt, cancelTxt, titleTxt, policy, saveTxt, addslot, miniAmt, fritxt, montxt, sattxt, thutxt, suntxt,
            wedtxt, tuetxt, openTimeEdit, closeTimeEdit, currencyTextView;
    ImageView backImg;
    RelativeLayout sunlay, monlay, tuelay, wedlay, thurlay, frilay, satlay, dayofflay, dayonlay;
    RecyclerView recyclerView;
    String stringSlot;
    /**
     * Seven day entries copied from AnyTableApplication.getDayList(). The click handlers and
     * setDay use index 0 for Monday through 6 for Sunday, and each entry's "isSelect" is "true" or
     * "false". Selected days are sent as holidays.
     */
    private final ArrayList<HashMap<String, String>> dayList = new ArrayList<>();
    LinearLayout mainLay, secondContentLay;
    SlotAdapter slotAdapter;
    HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Off dates and the dates chosen on the calling screen, taken from the "offdates" and
     * "selectedDates" extras. getOffdates, getRemovedOnDates and isAlreadyBookedDate compare them
     * as strings, ignoring case.
     */
    ArrayList<String> offdatelist = new ArrayList<String>();
    ArrayList<String> selectedList = new ArrayList<String>();
    /**
     * policy_id comes from detailsParam for instant booking, is "" otherwise, and is replaced by
     * the PolicyList result. onBackClick holds the label last passed to moveForward or
     * moveBackward.
     */
    String stringMinAmount = "", timezone = "", type = "", offdates = "", isDayoff = "", book_type = "", policy_id = "", policy_name,
            content = "", onBackClick = "mainLay";
    Context context;
    View view1, view2;
    private static final String TAG = CalendarDetailSetting.class.getSimpleName();
    /**
     * moveForward and moveBackward post their visibility swaps on this handler after handlerTime
     * ms; at 0 they run on the next pass of the main loop.
     */
    Handler handler = new Handler();
    int handlerTime = 0;
    /**
     * Written by SlotAdapter.onBindViewHolder: true when any seating-type row is visible.
     * getSlotParam and the save handler read it to decide whether slots must carry a type.
     */
    public static boolean takeaway = false;

    /**
     * Last seating-type array built by a slot checkbox click.
     */
    JSONArray typeArray = new JSONArray();
    /**
     * Minimum slot length in whole hours, parsed from inputParam "booking_time" in setData;
     * getTiming rejects shorter slots. It stays 0 when that value is "", so any slot whose start
     * is before its end passes.
     */
    int bookTime = 0;

    /**
     * Created once in onCreate, then shown and dismissed around the getSettings and setSettings
     * requests.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the views, reads the intent extras, loads saved settings into the form and starts
        // the currency request. The order matters because setData writes to views, slotlist and
        // dayList, which must already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_setting);
        context = CalendarDetailSetting.this;
        backImg = (ImageView) findViewById(R.id.back);
        clearTxt = (TextView) findViewById(R.id.reset);
        titleTxt = (TextView) findViewById(R.id.title);

        openTimeEdit = (TextView) findViewById(R.id.openTimeEdit);
        closeTimeEdit = (TextView) findViewById(R.id.closeTimeEdit);
        policy = (TextView) findViewById(R.id.policy);
        saveTxt = (TextView) findViewById(R.id.save);
        addslot = (TextView) findViewById(R.id.addslot);
        miniAmt = (TextView) findViewById(R.id.miniamt);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mainLay = (LinearLayout) findViewById(R.id.contentlay);
        secondContentLay = (LinearLayout) findViewById(R.id.secondContentLay);
        dayofflay = (RelativeLayout) findViewById(R.id.dayofflay);
        dayonlay = (RelativeLayout) findViewById(R.id.dayonlay);
        sunlay = (RelativeLayout) findViewById(R.id.sunLay);
        monlay = (RelativeLayout) findViewById(R.id.monlay);
        tuelay = (RelativeLayout) findViewById(R.id.tuelay);
        wedlay = (RelativeLayout) findViewById(R.id.wedlay);
        thurlay = (RelativeLayout) findViewById(R.id.thurlay);
        frilay = (RelativeLayout) findViewById(R.id.frilay);
        satlay = (RelativeLayout) findViewById(R.id.satlay);
        suntxt = (TextView) findViewById(R.id.suntxt);
        montxt = (TextView) findViewById(R.id.montxt);
        tuetxt = (TextView) findViewById(R.id.tuetxt);
        wedtxt = (TextView) findViewById(R.id.wedtxt);
        thutxt = (TextView) findViewById(R.id.thutxt);
        fritxt = (TextView) findViewById(R.id.fritxt);
        sattxt = (TextView) findViewById(R.id.sattxt);
        currencyTextView = (TextView) findViewById(R.id.currencyTextView);
        view1 = findViewById(R.id.divider1);
        view2 = findViewById(R.id.divider2);
        cancelTxt = (TextView) findViewById(R.id.cancelTxt);
        // The static list may still hold slots from an earlier instance. Replacing it here, before
        // setData appends saved slots and before the adapter is built, limits the rows to this
        // screen's data.
        slotlist = new ArrayList<>();
        cancelTxt.setVisibility(View.GONE);
        policy.setVisibility(View.GONE);

        // The "type" extra must be present, since equalsIgnoreCase is called on it below. "dayoff"
        // shows the day off/on layouts and hides save; any other value shows the second content
        // layout instead.
        type = getIntent().getStringExtra("type");
        // Both date lists come from the intent only when "offdates" is present; otherwise they
        // stay empty.
        if (getIntent().hasExtra("offdates")) {
            offdatelist = getIntent().getStringArrayListExtra("offdates");
            selectedList = getIntent().getStringArrayListExtra("selectedDates");
        }
        // Built here but shown only by getSettings and setSettings.
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));

        // Runs asynchronously; its response later fills currencyTextView and the minimum-amount
        // label.
        getCurrencyList();

        // dayList must hold all seven entries before setData, because setDay marks holidays by
        // fixed index 0 to 6.
        dayList.addAll(AnyTableApplication.getDayList());
        setData();

        if (type.equalsIgnoreCase("dayoff")) {
            dayofflay.setVisibility(View.VISIBLE);
            dayonlay.setVisibility(View.VISIBLE);
            mainLay.setVisibility(View.GONE);
            secondContentLay.setVisibility(View.GONE);
            saveTxt.setVisibility(View.GONE);
        } else {
            dayofflay.setVisibility(View.GONE);
            dayonlay.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            mainLay.setVisibility(View.GONE);
            secondContentLay.setVisibility(View.VISIBLE);
        }

        if (AnyTableApplication.isRTL(CalendarDetailSetting.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        // Logs the device's raw UTC offset in whole hours, ignoring daylight saving; for example
        // 3,600,000 ms converts to 1.
        GregorianCalendar mCalendar = new GregorianCalendar();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        int mGMTOffset = mTimeZone.getRawOffset();
        Log.e("GMT timeset", "-" + TimeUnit.HOURS.convert(mGMTOffset, TimeUnit.MILLISECONDS));

        Log.i(TAG, "dayListonCreate: " + dayList);

        // Stores the short standard-time zone name in timezone; the save handler recomputes it
        // through getTimezoneStr.
        getGMT();

        backImg.setVisibility(View.VISIBLE);
        clearTxt.setVisibility(View.GONE);
        clearTxt.setText(getResources().getString(R.string.clear));
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.actcalendar));

        backImg.setOnClickListener(this);
        openTimeEdit.setOnClickListener(this);
        closeTimeEdit.setOnClickListener(this);
        policy.setOnClickListener(this);
        saveTxt.setOnClickListener(this);
        addslot.setOnClickListener(this);
        sunlay.setOnClickListener(this);
        monlay.setOnClickListener(this);
        tuelay.setOnClickListener(this);
        wedlay.setOnClickListener(this);
        thurlay.setOnClickListener(this);
        frilay.setOnClickListener(this);
        satlay.setOnClickListener(this);
        dayofflay.setOnClickListener(this);
        dayonlay.setOnClickListener(this);

        // Built after setData so the first layout already shows the loaded slots; the adapter
        // reads slotlist directly.
        slotAdapter = new SlotAdapter(this, slotlist);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(slotAdapter);

        // onResume reads Constants.DEFAULT_CURRENCY_CODE again when this screen returns to the
        // foreground, so the label is refreshed after CurrencyActivity closes.
        currencyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarDetailSetting.this, CurrencyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens a CustomTimePickerDialog with this activity as its listener. It starts at hour 1 and
     * at the current minute plus five, passed through getRoundedMinute. The chosen time reaches
     * the class-level onTimeSet, which only checks the minute.
     */
    public void openCustomDialog() {
        CustomTimePickerDialog customDialog =
                new CustomTimePickerDialog(this, this, 1,
                        CustomTimePickerDialog.getRoundedMinute(Calendar.getInstance()
                                .get(Calendar.MINUTE) + 5), false);
        customDialog.setTitle("Select Time");
        customDialog.show();
    }

    @Override
    protected void onResume() {
        // When a default currency code is set, shows it and resets the minimum amount to "10", the
        // same value getCurrencyList assigns for the matched currency.
        super.onResume();
        // An empty code means no currency has been applied yet, so the label keeps its layout
        // text.
        if (!Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("")) {
            currencyTextView.setText(Constants.DEFAULT_CURRENCY_CODE);
            Constants.DEFAULT_MINIMUM_AMOUNT = "10";
            miniAmt.setText(getResources().getString(R.string.miniamt) + " " + Constants.DEFAULT_MINIMUM_AMOUNT);
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int input1, int input2) {
        // Validates only the minute of a time set through openCustomDialog. A minute of 0 shows
        // minfivealert, a minute not divisible by 5 such as 7 shows validtime, and 15 passes
        // silently. The picked time is not stored anywhere.
        if (input2 == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.minfivealert), Toast.LENGTH_SHORT).show();
        } else if (input2 % 5 != 0)
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();
}

    /**
     * True when at least one day in dayList is left unselected. Since selected days are sent as
     * holidays, this keeps a save from marking all seven days off. An empty dayList gives false.
     */
    public boolean isValidHoliday() {
        boolean isdaySelect = false;
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("false")) {
                isdaySelect = true;
            }
        }

        if (isdaySelect)
            return true;
        else
            return false;

    }

    @Override
    public void onClick(View v) {
        // Dispatches the back arrow, time fields, policy, save, add-slot and weekday taps
        // registered in onCreate.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.openTimeEdit:
                showTimer("open");
                break;
            case R.id.closeTimeEdit:
                showTimer("close");
                break;
            case R.id.policy:
                // Request code 1 is matched in onActivityResult, which takes the chosen policy id
                // and name from the result.
                Intent policy = new Intent(this, PolicyList.class);
                policy.putExtra("id", policy_id);
                startActivityForResult(policy, 1);
                break;
            case R.id.save:
                // Validation runs in order and stops at the first failure: open time, close time,
                // and at least one complete slot. When takeaway is set, every slot must also be
                // complete with a seating type. Then come the currency, at least one working day,
                // and a policy for instant booking.
                String openTime = openTimeEdit.getText().toString().trim();
                String closeTime = closeTimeEdit.getText().toString().trim();
                // getSlotParam keeps only complete slots, so "[]" means no slot is complete.
                String slotParam = getSlotParam();

                Log.i(TAG, "calendardetailonClic: " + CalendarSetting.inputParam.get(Constants.TAG_BOOKING_TYPE)+policy_id
                );
                Log.i(TAG, "calendardetailonClick: " + slotParam
                );

                // The open and close times are checked only for being non-empty; their order is
                // not compared here.
                if (openTime.equals(""))
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_fill_open_time), Toast.LENGTH_SHORT).show();
                else if (closeTime.equals(""))
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_fill_close_time), Toast.LENGTH_SHORT).show();
                else if(slotParam.equalsIgnoreCase("[]"))
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.minislot), Toast.LENGTH_SHORT).show();
                else if(takeaway) {
                    // With seating types shown, every slot must have both times and a non-empty
                    // type, not just one slot; for example, a second slot with no type ticked
                    // blocks saving.
                    if (!SlotValidation())
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.minislot), Toast.LENGTH_SHORT).show();
                    else if (currencyTextView.getText().equals("Choose Currency")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosecur), Toast.LENGTH_SHORT).show();
                    }else {
                        // isValidHoliday fails only when all seven days are selected as holidays.
                        if (!isValidHoliday()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.holidayalert), Toast.LENGTH_SHORT).show();
                        } else if (CalendarSetting.inputParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant") && policy_id.equalsIgnoreCase("0")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosepolicy), Toast.LENGTH_SHORT).show();
                        } else {
                            // Fills the shared inputParam map that setSettings posts as form
                            // fields. "offdate" is always sent empty, and "language" is replaced
                            // at send time by the stored preference.
                            CalendarSetting.inputParam.put(Constants.TAG_USERID, GetSet.getUserId());
                            CalendarSetting.inputParam.put("hotel_from_time", openTime);
                            CalendarSetting.inputParam.put("hotel_to_time", closeTime);
                            CalendarSetting.inputParam.put(Constants.TAG_SLOTS, slotParam);
                            CalendarSetting.inputParam.put("policy_id", policy_id);
                            CalendarSetting.inputParam.put("timezone", getTimezoneStr());
                            CalendarSetting.inputParam.put(Constants.TAG_HOLIDAY, holidayparam());
                            CalendarSetting.inputParam.put("offdate", "");
                            CalendarSetting.inputParam.put("language", "en");

                            Log.i(TAG, "saveonClick: " + CalendarSetting.inputParam);
                            setSettings("");
                        }
                    }
                }
                else if(currencyTextView.getText().equals("Choose Currency")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosecur), Toast.LENGTH_SHORT).show();
                }
                else {
                    if (!isValidHoliday()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.holidayalert), Toast.LENGTH_SHORT).show();
                    } else if (CalendarSetting.inputParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant") && policy_id.equalsIgnoreCase("0")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosepolicy), Toast.LENGTH_SHORT).show();
                    } else {
                        // Same parameters as the seating-type branch, except that slotParam here
                        // holds times only.
                        CalendarSetting.inputParam.put(Constants.TAG_USERID, GetSet.getUserId());
                        CalendarSetting.inputParam.put("hotel_from_time", openTime);
                        CalendarSetting.inputParam.put("hotel_to_time", closeTime);
                        CalendarSetting.inputParam.put(Constants.TAG_SLOTS, slotParam);
                        CalendarSetting.inputParam.put("policy_id", policy_id);
                        CalendarSetting.inputParam.put("timezone", getTimezoneStr());
                        CalendarSetting.inputParam.put(Constants.TAG_HOLIDAY, holidayparam());
                        CalendarSetting.inputParam.put("offdate", "");
                        CalendarSetting.inputParam.put("language", "en");

                        Log.i(TAG, "saveonClick: " + CalendarSetting.inputParam);
                        setSettings("");
                    }
                }
                break;
            case R.id.addslot:
                // Caps the list at five slots. A new slot starts with all three keys set to "", so
                // later isEmpty and equalsIgnoreCase calls on them never meet a missing key.
                if (slotlist.size()<5) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("from_time", "");
                    map.put("end_time", "");
                    map.put("type", "");
                    slotlist.add(map);
                    slotAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(getApplicationContext(), "Maximum slots added",Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.sunLay:
                // Each weekday tile toggles its dayList entry's "isSelect" and swaps the tile
                // background and text colour. Sunday is index 6, and Monday through Saturday are 0
                // to 5.
                if (dayList.get(6).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(6).put("isSelect", "false");
                    sunlay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    suntxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(6).put("isSelect", "true");
                    sunlay.setBackgroundResource(R.drawable.calender_button_bg);
                    suntxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
            case R.id.monlay:
                // Monday is index 0 of dayList.
                if (dayList.get(0).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(0).put("isSelect", "false");
                    monlay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    montxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(0).put("isSelect", "true");
                    monlay.setBackgroundResource(R.drawable.calender_button_bg);
                    montxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
            case R.id.tuelay:
                if (dayList.get(1).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(1).put("isSelect", "false");
                    tuelay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    tuetxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(1).put("isSelect", "true");
                    tuelay.setBackgroundResource(R.drawable.calender_button_bg);
                    tuetxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
            case R.id.wedlay:
                if (dayList.get(2).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(2).put("isSelect", "false");
                    wedlay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    wedtxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(2).put("isSelect", "true");
                    wedlay.setBackgroundResource(R.drawable.calender_button_bg);
                    wedtxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
            case R.id.thurlay:
                if (dayList.get(3).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(3).put("isSelect", "false");
                    thurlay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    thutxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(3).put("isSelect", "true");
                    thurlay.setBackgroundResource(R.drawable.calender_button_bg);
                    thutxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
            case R.id.frilay:
                if (dayList.get(4).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(4).put("isSelect", "false");
                    frilay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    fritxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(4).put("isSelect", "true");
                    frilay.setBackgroundResource(R.drawable.calender_button_bg);
                    fritxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
            case R.id.satlay:
                // Saturday is index 5, following the same toggle pattern as the other days.
                if (dayList.get(5).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(5).put("isSelect", "false");
                    satlay.setBackgroundResource(R.drawable.calendar_round_white_bg);
                    sattxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(5).put("isSelect", "true");
                    satlay.setBackgroundResource(R.drawable.calender_button_bg);
                    sattxt.setTextColor(getResources().getColor(R.color.primary));
                }
                break;
        }
    }

    /**
     * Opens a 24-hour TimePickerDialog starting at 1:00 for the opening time ("open") or the
     * closing time (any other value). It writes the hour plus a two-digit minute, so 9 and 5 give
     * "9:05". The default locale set to US here stays in force for the process until setLang runs.
     */
    public void showTimer(final String from) {

        Log.i(TAG, "showTimer: "+from);
        Locale.setDefault(Locale.US);
        TimePickerDialog timePicker;

        timePicker = new TimePickerDialog(CalendarDetailSetting.this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {
                Log.i(TAG, "showTimeronTimeSe: "+sHour+sMinute);
                String valueextra = sHour+":"+getMinutes(sMinute);
                if(from.equals("open")){
                    openTimeEdit.setText(sHour+":"+getMinutes(sMinute));
                }else{
                    closeTimeEdit.setText(sHour+":"+getMinutes(sMinute));
                }

                Log.i(TAG, "showTimeronTimeSe: "+valueextra);
                Log.i(TAG, "showTimeronTimeSet: "+changeToAMPM(valueextra));

            }
        }, 1, 00, true);
        // Also sets US on the dialog's resource configuration object.
        timePicker.getContext().getResources().getConfiguration().setLocale(Locale.US);
        timePicker.show();
    }

    /**
     * Converts "HH:mm" to 12-hour "hh:mm a" text, so "13:05" becomes "01:05 PM" under the US
     * default locale. A string that fails to parse yields "". showTimer logs the result.
     */
    public String changeToAMPM(String time) {
        String resul="";
        try {
            SimpleDateFormat millFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date date = millFormat.parse(time);
            System.out.println(date);
            resul = dateFormat.format(date);
            Log.e("morchk", "-" + dateFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resul;
    }

    /**
     * Appends each selected date that is not already in offdatelist. A date counts as new when it
     * differs from every off date, that is, when its mismatch count equals offdatelist.size(). Off
     * [a,b] with selected [b,c] gives [a,b,c]. With no off dates, every selected date is added,
     * including repeats within selectedList.
     */
    public void getOffdates() {
        ArrayList<String> checkList = new ArrayList<String>();
        for (int i = 0; i < selectedList.size(); i++) {
            int check = 0;
            for (int j = 0; j < offdatelist.size(); j++) {
                if (!offdatelist.get(j).equalsIgnoreCase(selectedList.get(i))) {
                    check++;
                }
            }
            if (check == offdatelist.size()) {
                checkList.add(selectedList.get(i));
            }
        }
        offdatelist.addAll(checkList);
        Log.e("checkList", "-" + offdatelist);
    }

    /**
     * Removes from offdatelist every date found in selectedList and keeps the order of the rest.
     * Off [a,b,c] with selected [b] leaves [a,c], and an empty selectedList keeps every off date.
     */
    public void getRemovedOnDates() {
        ArrayList<String> checkList = new ArrayList<String>();
        for (int i = 0; i < offdatelist.size(); i++) {
            int check = 0;
            for (int j = 0; j < selectedList.size(); j++) {
                if (!offdatelist.get(i).equalsIgnoreCase(selectedList.get(j))) {
                    check++;
                }
            }
            if (check == selectedList.size()) {
                checkList.add(offdatelist.get(i));
            }
        }
        offdatelist.clear();
        offdatelist.addAll(checkList);
        Log.e("checkList", "-" + offdatelist);
    }

    /**
     * True when any entry of the "booked_dates" JSON array matches a selected date, ignoring case.
     * An empty string returns false. Any exception, such as a parse failure or a missing key, is
     * swallowed and the status reached so far is returned, which is false if the failure happens
     * before any match.
     */
    public boolean isAlreadyBookedDate() {
        boolean status = false;

        try {
            if (CalendarSetting.detailsParam.get("booked_dates").equalsIgnoreCase("")) {
                return false;
            } else {
                // Each array entry is compared through toString, so numeric and string entries are
                // both matched as text.
                JSONArray jsonArray = new JSONArray(CalendarSetting.detailsParam.get("booked_dates"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    for (int j = 0; j < selectedList.size(); j++) {
                        if (jsonArray.get(i).toString().equalsIgnoreCase(selectedList.get(j))) {
                            status = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Copies saved values into the form: non-empty times, slots appended to slotlist, bookTime,
     * the policy view and id for instant booking, and holiday days through setDay. Every key read
     * here must exist in the two maps, because equalsIgnoreCase is called on each value. The
     * method appends slots and only sets days, never clearing either.
     */
    public void setData() {
        Log.i(TAG, "detailsetDat: "+CalendarSetting.inputParam);
        Log.i(TAG, "detailsetData: "+CalendarSetting.detailsParam);

        if (!CalendarSetting.detailsParam.get("hotel_from_time").equalsIgnoreCase("")) {
            openTimeEdit.setText(CalendarSetting.detailsParam.get("hotel_from_time"));
        }
        if (!CalendarSetting.detailsParam.get("hotel_to_time").equalsIgnoreCase("")) {
            closeTimeEdit.setText(CalendarSetting.detailsParam.get("hotel_to_time"));
        }
        if (!CalendarSetting.detailsParam.get(Constants.TAG_SLOTS).equalsIgnoreCase("")) {
            ApiParsing apiParsing = new ApiParsing(getApplicationContext());
            // ApiParsing.getSlotList parses the stored slots string. Its entries must carry
            // "from_time", "end_time" and "type", because the adapter and the validators read all
            // three.
            slotlist.addAll(apiParsing.getSlotList(CalendarSetting.detailsParam.get(Constants.TAG_SLOTS)));
            Log.i(TAG, "setDatacaldet: "+slotlist);
        }

        if (!CalendarSetting.inputParam.get("booking_time").equalsIgnoreCase("")) {
            // Integer.parseInt accepts only whole numbers, so a value such as "2" sets a two-hour
            // minimum slot length.
            bookTime = Integer.parseInt(CalendarSetting.inputParam.get("booking_time"));
        }

        // The cancellation-policy label and picker apply only to instant booking.
        if (CalendarSetting.inputParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
            cancelTxt.setVisibility(View.VISIBLE);
            policy.setVisibility(View.VISIBLE);
            if (!CalendarSetting.detailsParam.get("policy_name").equalsIgnoreCase("")) {
                policy.setText(CalendarSetting.detailsParam.get("policy_name"));
                Log.i(TAG, "detailsetDatas: "+policy.getText().toString() );
            }
        } else {
            cancelTxt.setVisibility(View.GONE);
            policy.setVisibility(View.GONE);
        }

        if (CalendarSetting.inputParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
            // For other booking types policy_id becomes "", which the save check does not block.
            policy_id = CalendarSetting.detailsParam.get("policy_id");
        } else {
            policy_id = "";
        }
        // Holidays are a JSON array of day names, each passed to setDay. setDay matches only
        // lowercase English names, so "Monday" would be ignored. A malformed array is swallowed,
        // leaving whatever days were already selected.
        if (!CalendarSetting.detailsParam.get(Constants.TAG_HOLIDAY).equalsIgnoreCase("")) {
            Log.e("holidaydata", "-" + CalendarSetting.detailsParam.get(Constants.TAG_HOLIDAY));
            try {
                JSONArray jsonArray = new JSONArray(CalendarSetting.detailsParam.get(Constants.TAG_HOLIDAY));
                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.i(TAG, "holidaydatasetData: "+jsonArray.get(i));
                    setDay(jsonArray.get(i) + "");
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Loads saved settings for the current user from getcalendarsetting. With status "true" and a
     * "result" object, each expected field is copied into detailsParam and setData redraws the
     * form. With no result, one blank slot is added if the list is empty. Statuses "false" and
     * "error" show the server message in a dialog.
     */
    private void getSettings() {
        progressDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + "getcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    Logger.v(TAG, "response==" + object);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        if (object.has("result")) {
                            JSONObject resultObject;
                            if (object.has("result"))
                                resultObject = object.getJSONObject("result");
                            else
                                resultObject = new JSONObject();

                            // Each field defaults to "" when absent, which setData treats as no
                            // saved value.
                            CalendarSetting.detailsParam.put(Constants.TAG_DAYOFF, resultObject.has(Constants.TAG_DAYOFF) ? resultObject.getString(Constants.TAG_DAYOFF) : "");
                            CalendarSetting.detailsParam.put(Constants.TAG_BOOKING_TYPE, resultObject.has(Constants.TAG_BOOKING_TYPE) ? resultObject.getString(Constants.TAG_BOOKING_TYPE) : "");
                            CalendarSetting.detailsParam.put(Constants.TAG_SLOTS, resultObject.has(Constants.TAG_SLOTS) ? resultObject.getString(Constants.TAG_SLOTS) : "");
                            CalendarSetting.detailsParam.put("offdate", resultObject.has("offdate") ? resultObject.getString("offdate") : "");
                            CalendarSetting.detailsParam.put(Constants.TAG_CONSULT_TIME, resultObject.has(Constants.TAG_CONSULT_TIME) ? resultObject.getString(Constants.TAG_CONSULT_TIME) : "");
                            CalendarSetting.detailsParam.put(Constants.TAG_CONSULT_FEES, resultObject.has(Constants.TAG_CONSULT_FEES) ? resultObject.getString(Constants.TAG_CONSULT_FEES) : "");
                            CalendarSetting.detailsParam.put(Constants.TAG_HOLIDAY, resultObject.has(Constants.TAG_HOLIDAY) ? resultObject.getString(Constants.TAG_HOLIDAY) : "");
                            CalendarSetting.detailsParam.put("policy_id", resultObject.has("policy_id") ? resultObject.getString("policy_id") : "");
                            CalendarSetting.detailsParam.put("policy_name", resultObject.has("policy_name") ? resultObject.getString("policy_name") : "");
                            CalendarSetting.detailsParam.put("booked_dates", resultObject.has("booked_dates") ? resultObject.getString("booked_dates") : "");
                            // Constants.CONSULT_FEE is updated from the consult fee just stored.
                            Constants.CONSULT_FEE = CalendarSetting.detailsParam.get(Constants.TAG_CONSULT_FEES);
                            setData();
                        }else{
                            if (slotlist.size()==0) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("from_time", "");
                                map.put("end_time", "");
                                map.put("type", "");
                                slotlist.add(map);
                                slotAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(CalendarDetailSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        AnyTableApplication.showDialog(CalendarDetailSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                // checkNetwork only shows a toast when no network is active; with a connection
                // present, the failure is just logged.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // Uses a 20-second timeout with zero retries, so the error listener runs after a single
        // attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                policy_id=  data.getStringExtra("id");
                policy_name=  data.getStringExtra("policy_name");
                if(!policy_id.equalsIgnoreCase("")) {
                    policy.setText(policy_name);
                }else{
                    policy.setText(getResources().getString(R.string.choose_cancellation));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setLang();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    public void show() {
        // Shows a NumberPicker dialog over R.array.numberValues: indexes run from 0 to length-1
        // and display the array's strings, and wrapping is off, so the wheel stops at both ends.
        final String[] numbers = getResources().getStringArray(R.array.numberValues);
        final Dialog d = new Dialog(CalendarDetailSetting.this);
        d.setTitle("NumberPicker");
        d.setContentView(R.layout.time_dialog);
        Button b1 = (Button) d.findViewById(R.id.button1);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        // The maximum is set before the displayed values so the range 0..length-1 matches the
        // array length; NumberPicker rejects a displayed-values array shorter than its range.
        np.setMaxValue(numbers.length - 1);
        np.setDisplayedValues(numbers);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                np.getValue();
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Posts the whole CalendarSetting.inputParam as form fields to setcalendarsetting. On status
     * "true" it marks the calendar as set through GetSet, copies approximate_price to
     * Constants.APPROXIMATE_PRICE and flags CalendarSetting.isCalendarEdit. It then toasts the
     * server message and opens HotelMainActivity without finishing this activity. "false" and
     * "error" show the message in a dialog.
     */
    private void setSettings(final String isLanguage) {
        progressDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + "setcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.i(TAG, "setSettingsonResponse: "+response );
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        GetSet.setIsCalendar("true");
                        Constants.APPROXIMATE_PRICE = CalendarSetting.inputParam.get("approximate_price");
                        CalendarSetting.isCalendarEdit = true;
                        String message = object.has("message") ? object.getString("message") : "";
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CalendarDetailSetting.this, HotelMainActivity.class);
                        startActivity(intent);
                    } else if (status.equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(CalendarDetailSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        AnyTableApplication.showDialog(CalendarDetailSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "setSettingsonErrorResponse: "+error.getMessage());
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body. The stored language code,
                // default "en", therefore replaces the "en" that the save handler put. The
                // returned map is the shared inputParam itself.
                SharedPreferences preferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                CalendarSetting.inputParam.put("language", preferences.getString("language_code", "en"));
                Log.i(TAG, "setSettingsgetParams: "+CalendarSetting.inputParam);
                return CalendarSetting.inputParam;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Stores the default time zone's short name without daylight saving, since the daylight flag
     * is false.
     */
    private void getGMT() {
        TimeZone.getAvailableIDs();
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        Log.e("timezoneget", "-" + timezone);
    }

    /**
     * Fetches the currency list using the stored Authorization header and the user id. On success
     * it finds the entry whose currency_id equals default_currency and stores that entry's code
     * and symbol in Constants, with a minimum amount of "10". It then shows the slot list and
     * updates the currency and minimum-amount labels. Network errors are only logged.
     */
    private void getCurrencyList() {

        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + "getcurrencylist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: "+response);
                    JSONObject object = new JSONObject(response);

                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        // default_currency is parsed as an integer and then compared as text, so
                        // "03" is normalised to "3" and matches a currency_id of "3" but not one
                        // of "03".
                        int defaultCurrency = Integer.parseInt(DefensiveClass.optString(object, "default_currency"));
                        JSONArray currencyArray = object.getJSONArray("currencylist");
                        for (int i = 0; i < currencyArray.length(); i++) {

                            HashMap<String, String> holder = new HashMap<>();
                            JSONObject objectCurrency = currencyArray.getJSONObject(i);
                            holder.put("currency_id", DefensiveClass.optString(objectCurrency, "currency_id"));
                            holder.put("currency_name", DefensiveClass.optString(objectCurrency, "currency_name"));
                            holder.put("currency_symbol", DefensiveClass.optString(objectCurrency, "currency_symbol"));
                            holder.put("currency_code", DefensiveClass.optString(objectCurrency, "currency_code"));
                            holder.put("country_name", DefensiveClass.optString(objectCurrency, "country_name"));
                            holder.put("country_code", DefensiveClass.optString(objectCurrency, "country_code"));
                            holder.put("minimum_amount", DefensiveClass.optString(objectCurrency, "minimum_amount"));

                            if (holder.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))) {
                                Constants.DEFAULT_CURRENCY_CODE = DefensiveClass.optString(objectCurrency, "currency_code");
                                Constants.DEFAULT_CURRENCY      = DefensiveClass.optString(objectCurrency, "currency_symbol");
                                Constants.DEFAULT_MINIMUM_AMOUNT= "10";
                            }
                        }
                        // The slot list becomes visible only after a successful currency response.
                        recyclerView.setVisibility(View.VISIBLE);
                        if (!Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("")) {
                            currencyTextView.setText(Constants.DEFAULT_CURRENCY_CODE);
                        }
                        if(!Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("")) {
                            miniAmt.setText(getResources().getString(R.string.miniamt) + " " + Constants.DEFAULT_MINIMUM_AMOUNT);
                        }
                    } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        // Avoids stacking a second disabled dialog over one already on screen; any
                        // status other than "true" or "error" only shows a toast.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(CalendarDetailSetting.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }

    private void checkNetwork() {
        // Shows the network-error toast only when no network is active, or when the active one is
        // neither connected nor connecting.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
        } else {
            AnyTableApplication.normalToast(CalendarDetailSetting.this, getString(R.string.neterror));
        }
    }

    private void moveForward(String onBackClick, final RelativeLayout targetLay, final RelativeLayout currentLay) {
        // Records the back label and, after handlerTime ms, hides currentLay and shows targetLay.
        this.onBackClick = onBackClick;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentLay.setVisibility(View.GONE);
                targetLay.setVisibility(View.VISIBLE);
            }
        }, handlerTime);
    }

    private void moveBackward(String onBackClick, final RelativeLayout targetLay, final RelativeLayout currentLay) {
        // Performs the same delayed swap as moveForward, storing the given back label.
        this.onBackClick = onBackClick;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentLay.setVisibility(View.GONE);
                targetLay.setVisibility(View.VISIBLE);
            }
        }, handlerTime);
    }

    private void showAlertDialog(ArrayList<HashMap<String, String>> list) {

    }

    /**
     * Adapter over the activity's static slotlist. Every position uses TYPE_ITEM, so each row is a
     * slot_item bound from slotlist, and edits in a row write straight back into that list. Items
     * refers to the list passed in onCreate, but binding and counting read slotlist.
     */
    public class SlotAdapter extends RecyclerView.Adapter {

        /**
         * getItemViewType returns TYPE_ITEM for every position, so only the item layout is ever
         * created.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        ArrayList<HashMap<String, String>> Items;

        Context context;

        public SlotAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item, parent, false);
                return new MyViewHolder(itemView);
            }
            // Reached only for a type other than TYPE_ITEM, which getItemViewType never returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;

                viewHolder.slot1_time.setText(slotlist.get(position).get("from_time"));
                viewHolder.slot2_time.setText(slotlist.get(position).get("end_time"));
                // Slot labels count from 1, so position 0 shows "Slot:1".
                viewHolder.textViewSlotName.setText("Slot:"+(position+1));
                ArrayList<String>typeList =new ArrayList<String>();

                Log.i(TAG, "calendaronBindViewHolder: "+CalendarSetting.isRooftop);
                // Seating rows are only made visible here, never hidden, so a recycled row keeps
                // whatever visibility it already had.
                if(CalendarSetting.isRooftop)
                    viewHolder.roofTopLay.setVisibility(View.VISIBLE);
                if(CalendarSetting.isIndoor)
                    viewHolder.indoorLay.setVisibility(View.VISIBLE);
                if(CalendarSetting.isOutdoor)
                    viewHolder.outdoorLay.setVisibility(View.VISIBLE);

                Log.i(TAG, "calenonBindViewHold: "+slotlist.get(position).get("type"));

                // The stored type string is searched for each code with contains. For example,
                // "[\"1\",\"3\"]" ticks rooftop and outdoor and gives a typeList of ["1","3"].
                // remove on the fresh typeList changes nothing.
                if(slotlist.get(position).get("type").contains("1")) {

                    viewHolder.rooftop.setChecked(true);
                    typeList.add("1");
                }
                else {
                    viewHolder.rooftop.setChecked(false);
                    typeList.remove("1");
                }
                if(slotlist.get(position).get("type").contains("2")) {
                    Log.i(TAG, "calenonBindViewHolde: tru");
                    viewHolder.indoor.setChecked(true);

                    typeList.add("2");
                }
                else {
                    viewHolder.indoor.setChecked(false);
                    typeList.remove("2");
                }
                if(slotlist.get(position).get("type").contains("3")) {
                    viewHolder.outdoor.setChecked(true);

                    typeList.add("3");
                }
                else {
                    viewHolder.outdoor.setChecked(false);
                    typeList.remove("3");
                }


                // takeaway is static and rewritten by each bound row, so the most recently bound
                // row decides its value.
                if(viewHolder.roofTopLay.getVisibility() == View.VISIBLE || viewHolder.indoorLay.getVisibility() == View.VISIBLE || viewHolder.outdoorLay.getVisibility() == View.VISIBLE)
                    takeaway = true;
                else
                    takeaway = false;
                Log.i(TAG, "takeawayonBindViewHolder: "+takeaway);

                // The first slot has no delete button, so it cannot be removed from the list.
                if (position == 0) {
                    viewHolder.delete.setVisibility(View.GONE);
                } else {
                    viewHolder.delete.setVisibility(View.VISIBLE);
                }

                // On confirmation, the row's type is cleared and the slot is removed at the
                // captured position. notifyDataSetChanged then rebinds every row, so the remaining
                // listeners capture their new positions.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setMessage(getResources().getString(R.string.deleteslotalert));
                        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                slotlist.get(position).put("type","");
                                viewHolder.rooftop.setChecked(false);
                                viewHolder.indoor.setChecked(false);
                                viewHolder.outdoor.setChecked(false);
                                slotlist.remove(position);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });

                // The start and end fields both call openTimerDialog with this row's position:
                // "slot1" edits from_time and "slot2" edits end_time.
                viewHolder.slot1_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTimerDialog(viewHolder, "slot1", position);

                    }
                });
                viewHolder.slot2_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTimerDialog(viewHolder, "slot2", position);
                    }
                });

                // Each checkbox adds or removes its code (rooftop 1, indoor 2, outdoor 3) in this
                // row's typeList and stores the list as a JSON array string. Ticking rooftop and
                // then outdoor stores ["1","3"], and codes appear in click order. Unticking
                // everything stores "[]".
                viewHolder.rooftop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.rooftop.isChecked()) {
                            typeList.add("1");
                        }else{
                            typeList.remove("1");
                        }
                        typeArray = new JSONArray(typeList);
                        slotlist.get(position).put("type",typeArray.toString());
                        Log.i(TAG, "roofonClick: "+typeArray.toString());
                    }
                });
                viewHolder.indoor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.indoor.isChecked()) {
                            typeList.add("2");
                        }else{
                            typeList.remove("2");
                        }
                        typeArray = new JSONArray(typeList);
                        slotlist.get(position).put("type",typeArray.toString());
                    }
                });
                viewHolder.outdoor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.outdoor.isChecked()) {
                            typeList.add("3");
                        }else{
                            typeList.remove("3");
                        }
                        typeArray = new JSONArray(typeList);
                        slotlist.get(position).put("type",typeArray.toString());
                    }
                });


            }
        }



        /**
         * Holds one slot row's views. The delete listener set in this constructor is replaced by
         * the one set in onBindViewHolder, since a view keeps a single click listener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public File[] files;
            TextView slot1_time, slot2_time,textViewSlotName;
            ImageView delete;
            LinearLayout outdoorLay, indoorLay, roofTopLay;
            CheckBox rooftop, indoor, outdoor;

            public MyViewHolder(View view) {
                super(view);
                delete = (ImageView) view.findViewById(R.id.delete);
                slot1_time = (TextView) view.findViewById(R.id.slot1_time);
                slot2_time = (TextView) view.findViewById(R.id.slot2_time);
                rooftop = (CheckBox) view.findViewById(R.id.rooftop);
                indoor = (CheckBox) view.findViewById(R.id.indoor);
                outdoor = (CheckBox) view.findViewById(R.id.outdoor);
                roofTopLay = (LinearLayout) view.findViewById(R.id.roofTopLay);
                indoorLay = (LinearLayout) view.findViewById(R.id.indoorLay);
                outdoorLay = (LinearLayout) view.findViewById(R.id.outdoorLay);
                textViewSlotName = (TextView) view.findViewById(R.id.slotno);
                delete.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                view.getId();
            }
        }

        /**
         * Counts the static slotlist, so rows appear or vanish as soon as the list changes and a
         * notify call runs.
         */
        @Override
        public int getItemCount() {
            return slotlist.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }


        /**
         * Shows its loading indicator as soon as it is built.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the search title and hides the plain title when built.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Marks one holiday by its lowercase English day name, using the same indexes as onClick
     * (monday 0 to sunday 6). It only selects days, never clears them. Any other string, including
     * capitalised names, falls to the default branch and is only logged.
     */
    public void setDay(String getday) {
        Log.i(TAG, "holidaydatasetDay: "+getday+dayList);
        switch (getday) {
            case "sunday":
                Log.i(TAG, "holidaydatasetDays: "+dayList);
                dayList.get(6).put("isSelect", "true");
                sunlay.setBackgroundResource(R.drawable.calender_button_bg);
                suntxt.setTextColor(getResources().getColor(R.color.primary));
                break;
            case "monday":
                dayList.get(0).put("isSelect", "true");
                monlay.setBackgroundResource(R.drawable.calender_button_bg);
                montxt.setTextColor(getResources().getColor(R.color.primary));
                break;
            case "tuesday":
                dayList.get(1).put("isSelect", "true");
                tuelay.setBackgroundResource(R.drawable.calender_button_bg);
                tuetxt.setTextColor(getResources().getColor(R.color.primary));
                break;
            case "wednesday":
                dayList.get(2).put("isSelect", "true");
                wedlay.setBackgroundResource(R.drawable.calender_button_bg);
                wedtxt.setTextColor(getResources().getColor(R.color.primary));
                break;
            case "thursday":
                dayList.get(3).put("isSelect", "true");
                thurlay.setBackgroundResource(R.drawable.calender_button_bg);
                thutxt.setTextColor(getResources().getColor(R.color.primary));
                break;
            case "friday":
                dayList.get(4).put("isSelect", "true");
                frilay.setBackgroundResource(R.drawable.calender_button_bg);
                fritxt.setTextColor(getResources().getColor(R.color.primary));
                break;
            case "saturday":
                Log.i(TAG, "holidaydatasetDayy: "+"satu");
                dayList.get(5).put("isSelect", "true");
                Log.i(TAG, "holidaydatasetDayyy: "+"satu");
                satlay.setBackgroundResource(R.drawable.calender_button_bg);
                sattxt.setTextColor(getResources().getColor(R.color.primary));
                break;

            default:
                Log.i(TAG, "holidaydatasetDaych: "+"d");
                break;
        }
    }

    /**
     * Serializes slots into a JSON array for the slots parameter. Without takeaway, each slot with
     * both times becomes an object with slot_fromtime and slot_totime. With takeaway, a non-empty
     * type is also required and copied. Incomplete slots are dropped, so one filled slot plus one
     * blank slot gives a single entry, and no complete slot gives "[]".
     */
    public String getSlotParam() {
        Log.i(TAG, "getSlotPa: "+takeaway);
            ArrayList<Map<String, String>> myList = new ArrayList<>();
            for (int i = 0; i < slotlist.size(); i++) {

                if(!takeaway){
                    if (!slotlist.get(i).get("from_time").isEmpty() && !slotlist.get(i).get("end_time").isEmpty()) {
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("slot_fromtime", slotlist.get(i).get("from_time"));
                        dataMap.put("slot_totime", slotlist.get(i).get("end_time"));
                        myList.add(dataMap);
                    }
                }else {
                    // A type of "[]", left after unticking every box, is not empty and passes this
                    // check; SlotValidation rejects it.
                    if (!slotlist.get(i).get("from_time").isEmpty() &&
                            !slotlist.get(i).get("end_time").isEmpty() &&
                            !slotlist.get(i).get("type").isEmpty()) {
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("slot_fromtime", slotlist.get(i).get("from_time"));
                        dataMap.put("slot_totime", slotlist.get(i).get("end_time"));
                        dataMap.put("type",slotlist.get(i).get("type"));
                        myList.add(dataMap);
                        Log.i(TAG, "getSlotPara: "+dataMap);
                    }
                }

            }
            Log.i(TAG, "getSlotParam: "+myList+takeaway);
            // The type value is already JSON text, so it is embedded as an escaped string, not as
            // a nested array.
            JSONArray jsonArray = new JSONArray(myList);
            return jsonArray.toString();

    }


    /**
     * True when every slot has both times and a type other than "" or "[]". An empty slotlist
     * returns true, so save first requires getSlotParam to return something other than "[]".
     */
    public boolean SlotValidation() {

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        boolean status = true;
        for (int i = 0; i < slotlist.size(); i++) {
            {
                if (slotlist.get(i).get("from_time").equalsIgnoreCase("") ||
                        slotlist.get(i).get("end_time").equalsIgnoreCase("") ||
                        slotlist.get(i).get("type").equalsIgnoreCase("[]") ||
                        slotlist.get(i).get("type").isEmpty())
                    status=false;
            }

        }
        Log.i(TAG, "SlotValidation: "+slotlist);
        return status;
    }

    /**
     * True when any day is selected, that is, when at least one holiday is set. isValidHoliday, by
     * contrast, looks for an unselected day.
     */
    public boolean isDaySelect() {
        boolean isdaySelect = false;
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("true")) {
                isdaySelect = true;
            }
        }

        if (isdaySelect)
            return true;
        else
            return false;

    }

    /**
     * Collects the selected days in dayList order, passing each entry's "day" value through
     * AnyTableApplication.getDay, and returns them as a JSON array string. No selection gives
     * "[]".
     */
    public String holidayparam() {
        ArrayList<String> days = new ArrayList<>();
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("true")) {
                days.add(AnyTableApplication.getDay(dayList.get(i).get("day")));
            }
        }
        JSONArray jsonArray = new JSONArray(days);
        return jsonArray.toString();
    }

    /**
     * Recomputes the short standard-time name on every call, so a zone change after onCreate is
     * picked up; the timezone field is updated too.
     */
    public String getTimezoneStr() {
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        return timezone;
    }

    /**
     * Pads any value under 10 to two digits, so a minute of 7 gives "07".
     */
    public String getMinutes(int min_int) {
        String minutes="";
        if(min_int==0){
            minutes="00";
        }else if(min_int<10){
            minutes="0"+min_int;
        }else{
            minutes=String.valueOf(min_int);
        }
        return minutes;
    }

    /**
     * Opens a 24-hour picker at 1:00 for one slot's start ("slot1") or end ("slot2"). A new time
     * is kept only if the edited slot stays wholly before or wholly after every other slot, its
     * start is before its end, and getTiming finds at least bookTime hours between them. Otherwise
     * a toast explains the rejection. An accepted time is written to both the row view and
     * slotlist.
     */
    public void openTimerDialog(final SlotAdapter.MyViewHolder holder, final String type, final int pos){

        // The default locale is forced to US while the picker is built; setLang restores the
        // stored language before an accepted time is written.
        Locale.setDefault(Locale.US);
        TimePickerDialog timePicker;

        timePicker = new TimePickerDialog(CalendarDetailSetting.this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker timePicker, int sHour, int sMinute) {

                Log.e("checkTime", "- hour " + sHour + " mns" + sMinute);

                Log.i(TAG, "timecheckonTimeSettype: "+type);

                if(type.equalsIgnoreCase("slot1")) {

                    String slot1 = sHour + ":" + getMinutes(sMinute);
                    String slot2 = slotlist.get(pos).get("end_time");
                    int check = 1;
                    for (int i = 0; i < slotlist.size(); i++) {
                        String checkTime = sHour + ":" + getMinutes(sMinute);
                        String checkfromTime = slotlist.get(i).get("from_time");
                        String checkendTime = slotlist.get(i).get("end_time");

                        Log.i(TAG, "onTimeSet: "+checkTime);
                       if (i!=pos) {
                           Log.e("checkTime", "-" + checkWithBefore(checkTime, checkfromTime) + " ti" + checkfromTime +
                                   " End " + checkWithBefore(slotlist.get(pos).get("end_time"), checkfromTime) +
                                   " ti" + checkendTime + " TOCHeck " + checkWithEnd(slotlist.get(pos).get("end_time"), checkendTime) +
                                   " end " + checkWithEnd(slotlist.get(pos).get("end_time"), checkendTime));

                           // Slot i is clear when the new start and the current end are both at or
                           // before its start, or both at or after its end. With slot i at
                           // 12:00-15:00 and an end of 11:00, a new start of 9:00 passes the first
                           // clause, while 13:00 fails both and sets check to 0. Unset times fail
                           // to parse and count as passing.
                           if ((checkWithBefore(checkTime, checkfromTime) && checkWithBefore(slotlist.get(pos).get("end_time"), checkfromTime)) ||
                                   (checkWithEnd(checkTime, checkendTime) && checkWithEnd(slotlist.get(pos).get("end_time"), checkendTime))) {

                           } else {
                               check = 0;
                           }
                       }
                    }



                    Log.i(TAG, "timecheckonTimeSe: "+slot1);
                    Log.i(TAG, "timecheckonTimeSet: "+slot2);

                    if (slot1.isEmpty() && slot2.isEmpty()) {
                        setLang();
                        holder.slot1_time.setText(sHour + ":" + getMinutes(sMinute));
                        slotlist.get(pos).put("from_time", sHour + ":" + getMinutes(sMinute));
                    }else if(check==0){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.othertimealert), Toast.LENGTH_SHORT).show();
                    } else {

                        // Equal or reversed times fail checktimings, such as a start of 14:00 with
                        // an end of 10:00. An end that is still empty fails to parse, so
                        // checktimings returns true and getTiming returns "empty", which lets the
                        // first chosen start through.
                        if(!checktimings(slot1,slot2)){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // getTiming returns "0" when the slot is shorter than bookTime whole
                            // hours. With bookTime 2, 9:00-10:30 gives 1 hour and is rejected,
                            // while 9:00-12:00 gives 3 and is kept.
                            String timeDiff=getTiming(slot1,slot2);
                            if(!timeDiff.equalsIgnoreCase("0")){
                                setLang();
                                holder.slot1_time.setText(sHour + ":" + getMinutes(sMinute));
                                slotlist.get(pos).put("from_time", sHour + ":" + getMinutes(sMinute));
                            }
                            else{
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtimeslot), Toast.LENGTH_SHORT).show();
                            }                        }

                    }
                }else if(type.equalsIgnoreCase("slot2")){
                    // For an end time, the overlap test pairs the new end with the slot's saved
                    // start. An empty saved start fails checktimings parsing, so the end is
                    // accepted once it clears the overlap test.
                    String slot1 = slotlist.get(pos).get("from_time");
                    String slot2 = sHour + ":" + getMinutes(sMinute);
                    int check = 1;
                    for (int i = 0; i < slotlist.size(); i++) {
                        String checkTime = sHour + ":" + getMinutes(sMinute);
                        String checkfromTime = slotlist.get(i).get("from_time");
                        String checkendTime = slotlist.get(i).get("end_time");

                        if(i!=pos){
                           Log.e("checkTime", "-"+checkWithBefore(checkTime,checkfromTime)+" ti"+checkfromTime+" End "+checkWithBefore(slotlist.get(pos).get("end_time"),checkfromTime)+ " ti"+checkendTime+ " TOCHeck " +checkWithEnd(slotlist.get(pos).get("end_time"),checkendTime)+ " end "+checkWithEnd(slotlist.get(pos).get("end_time"),checkendTime));

                            // Applies the same clear-before or clear-after rule as for the start,
                            // using the new end and this slot's saved start.
                            if((checkWithBefore(checkTime,checkfromTime) && checkWithBefore(slotlist.get(pos).get("from_time"),checkfromTime)) || (checkWithEnd(checkTime,checkendTime) && checkWithEnd(slotlist.get(pos).get("from_time"),checkendTime))) {

                            }else{
                                check = 0;
                            }
                        }
                    }

                    Log.i(TAG, "timecheckonTimeSetslo2: "+slot1);
                    Log.i(TAG, "timecheckonTimeSetslot2: "+slot2);

                    if (slot1.isEmpty() && slot2.isEmpty()) {
                        setLang();
                        holder.slot2_time.setText(sHour + ":" + getMinutes(sMinute));
                        slotlist.get(pos).put("end_time", sHour + ":" + getMinutes(sMinute));
                    }else if(check==0){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.othertimealert), Toast.LENGTH_SHORT).show();
                    }  else {

                        if(!checktimings(slot1,slot2)){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            String timeDiff=getTiming(slot1,slot2);
                            if(!timeDiff.equalsIgnoreCase("0")){
                                setLang();
                                holder.slot2_time.setText(sHour + ":" + getMinutes(sMinute));
                                slotlist.get(pos).put("end_time", sHour + ":" + getMinutes(sMinute));
                            }
                            else{
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtimeslot), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            }
        }, 1, 00, true);
        timePicker.getContext().getResources().getConfiguration().setLocale(Locale.US);

        timePicker.show();
    }

    /**
     * Returns the whole hours from "from" to "to" as a string: "0" when the result is under
     * bookTime, or "empty" if either time fails to parse. A negative difference is treated as
     * crossing midnight. For example, 22:00 to 02:00 adds 24:00 minus 22:00 (2 h) and 02:00 minus
     * 00:00 (2 h), giving 4.
     */
    public String getTiming(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date date1 = format.parse(from);
            Date date2 = format.parse(to);

            long difference = date2.getTime() - date1.getTime();
            Log.i(TAG, "checktimeongetTimi: "+difference);
            if (difference < 0) {
                // "24:00" parses because SimpleDateFormat is lenient by default, rolling over to
                // the next day's 00:00.
                Date dateMax = format.parse("24:00");
                Date dateMin = format.parse("00:00");
                difference = (dateMax.getTime() - date1.getTime()) + (date2.getTime() - dateMin.getTime());
                Log.i(TAG, "checktimeongetTimin: "+difference);
            }
            // Hours are truncated, so 2 h 59 min counts as 2 hours against bookTime.
            int days = (int) (difference / (1000*60*60*24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            Log.i(TAG, "checktimeongetTiming: "+hours);
            Log.i(TAG, "checktimeongetTimings: "+bookTime);
            Log.e("log_tag", "Hours: " + hours + ", Mins: " + min);
            if(hours < bookTime){
                return "0";
            }else{
                return String.valueOf(hours);
            }

        } catch (Exception e) {
        }
        return "empty";
    }

    /*check start time end time*/
    private boolean checktimings(String FromTime, String ToTime) {
        // The start must be strictly before the end, so 09:00 to 09:00 returns false. A
        // ParseException, such as one from an empty string, returns true, so missing times do not
        // block.
        boolean methodreturn = false;
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
        try {
            Date start = inputFormat.parse(FromTime);

            Date end = inputFormat.parse(ToTime);
            Log.i(TAG, "timecheckontiming: "+start);
            Log.i(TAG, "timecheckontimings: "+end);
            if(start.before(end))
                methodreturn=true;
            else
                methodreturn=false;
        } catch (ParseException e) {
            methodreturn = true;
            e.printStackTrace();
        }
        return methodreturn;
    }

    /*true when time is at or before getTime*/
    private boolean checkWithBefore(String time, String getTime) {
        // Unparseable input, such as an unset "" time, gives true, so empty slots pass the overlap
        // test in openTimerDialog. Equal times count, so a slot may end exactly when another
        // starts.
        boolean methodreturn = true;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date date1 = sdf.parse(time);
            Date date2 = sdf.parse(getTime);
            if (date1.before(date2) || date1.equals(date2)) {
                methodreturn = true;
            } else {
                methodreturn = false;
            }
        } catch (ParseException e) {
            methodreturn = true;
            e.printStackTrace();
        }
        return methodreturn;
    }

    /*true when time is at or after getTime*/
    private boolean checkWithEnd(String time, String getTime) {
        // As in checkWithBefore, a parse failure gives true. Equal times count as after, so a slot
        // may start exactly when another ends.
        boolean methodreturn = true;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date date1 = sdf.parse(time);
            Date date2 = sdf.parse(getTime);
            if (date1.after(date2) || date1.equals(date2)) {
                methodreturn = true;
            } else {
                methodreturn = false;
            }
        } catch (ParseException e) {
            methodreturn = true;
            e.printStackTrace();
        }
        return methodreturn;
    }

    /**
     * Reapplies the language code stored under "language_code" in LangPref (default "en") as the
     * default locale and on the resources' configuration, undoing the US locale that the time
     * pickers set.
     */
    public void setLang() {
        String language_pref = "LangPref";
        SharedPreferences preferences = getSharedPreferences(language_pref, Context.MODE_PRIVATE);
        String chosenLanguage = preferences.getString("language_code", "en");
        Locale locale = new Locale(chosenLanguage);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
    }

}
