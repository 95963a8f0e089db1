/*
 * Shows a host's booking calendar and lets the host pick days to pass on for day-off editing. On
 * each resume the fragment posts to the "admindata" endpoint and stores the returned payout and
 * calendar flags in GetSet. From those flags it either shows an activation or payout prompt, or
 * builds a Caldroid calendar. When both flags are "true", chooseDates creates and swaps in the
 * calendar, and getSettings then fetches off dates, booked dates and weekly holidays, marking them
 * green, red and grey. Tapped dates build up in selectedDates, and the edit control sends them to
 * CalendarSetting. getSettings reads both calendar and fstDate, so chooseDates must run before it.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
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

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.MONTH;

public class ActivateCalendar extends Fragment implements View.OnClickListener {

    /**
     * Dates the user has tapped in this calendar. onSelectDate adds and removes them, and the edit
     * control sends them as the "selectedDates" extra.
     */
    public ArrayList<Date> selectedDates = new ArrayList<>();
    /**
     * Dates from the server's "booked_dates" array that are no earlier than today, drawn with a
     * red dot.
     */
    public ArrayList<Date> selectedDatesBefore = new ArrayList<>();
    /**
     * Dates from the server's "offdate" array that are no earlier than today, drawn with a green
     * dot and sent as the "offdates" extra.
     */
    public ArrayList<Date> selectedDatesBooked = new ArrayList<>();
    /**
     * Every date falling on one of the server's weekly "holiday" weekdays, filled by
     * getDisableDays, then disabled and greyed out in the calendar.
     */
    public ArrayList<Date> disableDates = new ArrayList<>();
    /**
     * Zone used only to choose the month and year the calendar opens on in chooseDates.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    TextView activateTxt;
    RelativeLayout activatelay;
    TextView alertTxt;
    CaldroidFragment calendar;
    TextView titleTxt;
    Date tempFrom = null, tempTo = null;
    ArrayList<Date> bookedDates = new ArrayList<>();
    ArrayList<Long> selectedTimeStamps =new ArrayList<>();
    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    boolean isOnetime = false;
    AVLoadingIndicatorView loading;
    /**
     * Filled from "express_url" in the admindata response and passed to StripeWebViewActivity. It
     * stays empty until a response carrying that key arrives.
     */
    String expressURL = "";
    private static final String TAG = ActivateCalendar.class.getSimpleName();
    RelativeLayout editlay;
    LinearLayout blanklay;
    RelativeLayout bannerLay;
    ImageView settingIcon, backImg;
    LinearLayout itemlay;
    /**
     * Today at local midnight, set in chooseDates. getSettings drops server dates earlier than
     * this.
     */
    Date fstDate;

    /**
     * Only inflates the dashboard layout. Views are looked up in onActivityCreated, once getView()
     * is available.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard, container, false);
        return view;
    }


    /**
     * Binds the dashboard views and hides both the activation prompt and the calendar area until
     * the server replies. Tapped and off-date lists are emptied for the new view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activatelay=(RelativeLayout) getView().findViewById(R.id.activatelay);
        activateTxt=(TextView) getView().findViewById(R.id.activate);
        itemlay=(LinearLayout) getView().findViewById(R.id.itemlay);
        activateTxt=(TextView) getView().findViewById(R.id.activate);
        titleTxt=(TextView) getView().findViewById(R.id.title);
        alertTxt=(TextView) getView().findViewById(R.id.alertTxt);
        loading=(AVLoadingIndicatorView)getView().findViewById(R.id.loading);
        bannerLay=(RelativeLayout) getView().findViewById(R.id.bannerlay);

        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.bookcalendar));
        activatelay.setVisibility(View.GONE);
        itemlay.setVisibility(View.GONE);

        activateTxt.setOnClickListener(this);

        selectedDates.clear();
        selectedDatesBooked.clear();

        // Uses flags cached in GetSet from an earlier admindata response, so a host already set up
        // sees the calendar area before the new response arrives.
        if(GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
            itemlay.setVisibility(View.VISIBLE);
            activatelay.setVisibility(View.GONE);
            titleTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Every resume shows the spinner, hides both layouts and refetches admin data. That response
     * decides which layout appears and builds the calendar when both flags are "true".
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("onRes","activateFragm");
        loading.setVisibility(View.VISIBLE);
        activatelay.setVisibility(View.GONE);
        itemlay.setVisibility(View.GONE);
        getadmindata();
        // The static CalendarSetting.isCalendarEdit flag also triggers an immediate rebuild from
        // the cached flags. It is reset to false afterwards so the next resume does not repeat the
        // rebuild.
        if(CalendarSetting.isCalendarEdit){
            if(GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                itemlay.setVisibility(View.VISIBLE);
                activatelay.setVisibility(View.GONE);
                titleTxt.setVisibility(View.GONE);
                chooseDates();
                getSettings();
            }
        }
        CalendarSetting.isCalendarEdit = false;
    }

    /**
     * Handles only the activate control. If payout is "true" and calendar is "false", it opens
     * CalendarSetting with an empty type. If both are "true", nothing happens. If payout is
     * anything other than "true", it opens the Stripe web view with expressURL.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.activate) {
            Log.e("calemdar","- working calendar");
            if (GetSet.getIspayout().equalsIgnoreCase("true")) {
                if (GetSet.getIsCalendar().equalsIgnoreCase("false")) {
                    Intent intent = new Intent(getActivity(), CalendarSetting.class);
                    intent.putExtra("type", "");
                    startActivity(intent);
                }
            } else {
                //  code for stripe
                Intent intent = new Intent(getActivity(), StripeWebViewActivity.class);
                intent.putExtra("stripeURL", expressURL);
                startActivity(intent);
            }
        }
    }

    /* ===========================To get details of admin================================== */
    private void getadmindata() {
        // Posts user_id to Configs.URL + "admindata", with the "Authorization" header read from
        // shared preferences (empty string if none is stored). The parsed flags drive which layout
        // is shown.
        StringRequest sr = new StringRequest(Request.Method.POST,
                Configs.URL + "admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "getadmindataonResponse: " + response);
                try {
                    // The spinner is hidden before parsing, so it disappears even when the body is
                    // not valid JSON.
                    loading.setVisibility(View.GONE);

                    JSONObject obj = new JSONObject(response);

                    String result = DefensiveClass.optString(obj, "status");
                    if (result.equalsIgnoreCase("true")) {
                        JSONObject obj1 = obj.getJSONObject("result");
                        // Any missing key is stored as an empty string. Later equalsIgnoreCase
                        // checks then match neither "true" nor "false", and the host falls into
                        // the payout-alert branch below.
                        Constants.CONSULT_FEE = obj1.has(Constants.TAG_CONSULT_FEES) ? obj1.getString(Constants.TAG_CONSULT_FEES) : "";
                        GetSet.setHotelStatus(obj1.has("hotel_status") ? obj1.getString("hotel_status") : "");
                        GetSet.setIsCalendar(obj1.has("isCalendar") ? obj1.getString("isCalendar") : "");
                        GetSet.setIspayout(obj1.has("ispayout") ? obj1.getString("ispayout") : "");
                        GetSet.setMsgCount(obj1.has("message_count") ? obj1.getString("message_count") : "");
                        GetSet.setReviewCount(obj1.has("review_count") ? obj1.getString("review_count") : "");
                        GetSet.setBookingCount(obj1.has("booking_count") ? obj1.getString("booking_count") : "");
                        GetSet.setNotifyCount(obj1.has("notification_count") ? obj1.getString("notification_count") : "");
                        expressURL=obj1.has("express_url") ? obj1.getString("express_url") : "";

                        // There are three outcomes. Both flags "true" builds the calendar.
                        // Calendar "false" with payout "true" shows the activate-calendar prompt.
                        // Any other combination, such as payout "false" or missing, shows the
                        // payout alert.
                        if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                            itemlay.setVisibility(View.VISIBLE);
                            activatelay.setVisibility(View.GONE);

                            // The reply can arrive after the fragment's view is gone. chooseDates
                            // swaps fragments and getSettings draws into the calendar, so both are
                            // skipped then.
                            if (getView() != null) {
                                chooseDates();
                                // Settings are fetched only when a network is available. Otherwise
                                // checkNetwork shows the network-error toast.
                                if (checkNetwork())
                                    getSettings();
                            }
                        }
                        else if(GetSet.getIsCalendar().equalsIgnoreCase("false") && GetSet.getIspayout().equalsIgnoreCase("true")){
                            itemlay.setVisibility(View.GONE);
                            activatelay.setVisibility(View.VISIBLE);
                            alertTxt.setText(R.string.actcalendar);
                        } else {
                            itemlay.setVisibility(View.GONE);
                            activatelay.setVisibility(View.VISIBLE);
                            alertTxt.setText(R.string.payoutdashalert);
                        }
                    }
                    else if (result.equalsIgnoreCase("error")) {
                        // An "error" status opens the disabled dialog only if none is already
                        // showing, so repeated resumes do not stack dialogs.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(getActivity(), DefensiveClass.optString(obj, "message"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the spinner is hidden, but both layouts stay hidden
                        // as onResume left them.
                        Log.e(TAG, "getadmindataonErrorResponse: " + error.getMessage());
                        loading.setVisibility(View.GONE);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences preferences = GetSet.getPref(getContext());
                String token = preferences.getString("Authorization", "");
                headers.put("Authorization", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getadmindatagetParams: " + params);

                return params;
            }

        };

        // Allows 20000 ms per attempt with 0 retries, so each request is tried exactly once.
        int socketTimeout = 20000;// 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /* ===========================To set details of calendar=============================== */
    private void  getSettings() {
        // Posts the user id to "getcalendarsetting". The reply rebuilds the three date lists and
        // redraws their marks on the calendar built by chooseDates.
        StringRequest sr = new StringRequest(Request.Method.POST,
                Configs.URL + "getcalendarsetting",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.i(TAG, "getSettingsonResponse: "+response);
                            String result = DefensiveClass.optString(obj, "status");
                            if (result.equalsIgnoreCase("true")) {
                                // Each field defaults to an empty string, so a missing key skips
                                // its parsing block below.
                                String booked_dates = "", dayoff = "", off_date = "";
                                // A missing "result" becomes an empty object, so every has() check
                                // fails and only the clearing and refresh take effect.
                                JSONObject resultobj = obj.has("result") ? obj.getJSONObject("result") : new JSONObject();
                                if (resultobj.has(Constants.TAG_DAYOFF)) {
                                    dayoff = resultobj.getString(Constants.TAG_DAYOFF);
                                }
                                if (resultobj.has("offdate")) {
                                    off_date = resultobj.getString("offdate");
                                }
                                if (resultobj.has("booked_dates")) {
                                    booked_dates = resultobj.getString("booked_dates");
                                }
                                // Existing selections and date lists are cleared before the
                                // server's dates are applied so the marks reflect only this response.
                                calendar.clearSelectedDates();
                                selectedDatesBefore.clear();
                                selectedDatesBooked.clear();
                                disableDates.clear();
                                /* read offDate array*/
                                if (!off_date.equalsIgnoreCase("")) {
                                    JSONArray offDatesArray = new JSONArray(off_date);
                                    for (int i = 0; i < offDatesArray.length(); i++) {
                                        String date = getDate(Long.parseLong("" + offDatesArray.get(i)));
                                        try {
                                            Date date1 = new SimpleDateFormat("MM-dd-yyyy").parse(date);
                                            Log.e("offChkd","-"+date1.getTime());
                                            // Keeps only today and later. An entry that fails to
                                            // parse is skipped silently and the loop continues.
                                            if(fstDate.getTime()<= date1.getTime()) {
                                                selectedDatesBooked.add(date1);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                /* read bookedDates array*/
                                if (!booked_dates.equalsIgnoreCase("")) {
                                    // Booked dates go through the same seconds-to-local-midnight
                                    // conversion and today-or-later filter as off dates, but land
                                    // in selectedDatesBefore.
                                    JSONArray bookedDatesArray = new JSONArray(booked_dates);
                                    for (int i = 0; i < bookedDatesArray.length(); i++) {
                                        String date = getDate(Long.parseLong("" + bookedDatesArray.get(i)));
                                        try {
                                            Date date1 = new SimpleDateFormat("MM-dd-yyyy").parse(date);
                                            if(fstDate.getTime()<= date1.getTime()) {
                                                selectedDatesBefore.add(date1);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                    Log.d("SelectedDates", selectedDatesBefore.toString());
                                    for(int i=0;i<selectedDatesBefore.size();i++){
                                        calendar.setSelectedDate(selectedDatesBefore.get(i));
                                    }
                                    // Marks each booked date with a red dot. Text colour is set
                                    // only on API 23 and up, because Context.getColor(int) needs
                                    // that level.
                                    for(int i=0;i<selectedDatesBefore.size();i++) {
                                        calendar.setSelectedDate(selectedDatesBefore.get(i));
                                        calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(i));
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                            calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(i));
                                        }
                                    }
                                }

                                Log.d("SelectedDates", selectedDatesBooked.toString());

                                // Off dates are drawn after booked ones, so a day in both lists
                                // ends up with the green dot and white text.
                                for(int i=0;i<selectedDatesBooked.size();i++){
                                    calendar.setSelectedDate(selectedDatesBooked.get(i));
                                }
                                for(int i=0;i<selectedDatesBooked.size();i++) {
                                    calendar.setSelectedDate(selectedDatesBooked.get(i));
                                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green),selectedDatesBooked.get(i));
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(i));
                                    }
                                }

                                // "holiday" holds weekday names. Each name is expanded by
                                // getDisableDays into a year of matching dates appended to
                                // disableDates, which was cleared above. A missing key leaves the
                                // list empty.
                                JSONArray dayoffArray = new JSONArray();
                                if (resultobj.has("holiday")) {
                                    dayoffArray = resultobj.getJSONArray("holiday");
                                }
                                for (int i = 0; i < dayoffArray.length(); i++) {
                                    getDisableDays("" + dayoffArray.get(i));
                                }

                                /* set disable dates */
                                if (!disableDates.isEmpty()) {

                                    // Greyed dates lose any red or green dot and get
                                    // divider-coloured text, so a holiday that is also booked or
                                    // off shows only as disabled.
                                    calendar.clearTextColorForDates(disableDates);

                                    for (int i = 0; i < disableDates.size(); i++) {
                                        calendar.clearBackgroundDrawableForDate(disableDates.get(i));
                                        calendar.setTextColorForDate(getResources().getColor(R.color.divider), disableDates.get(i));
                                    }
                                    calendar.setDisableDates(disableDates);
                                } else {
                                    // setDisableDates is called even with an empty list, so
                                    // disabled dates from an earlier reply are replaced rather
                                    // than kept.
                                    calendar.setDisableDates(disableDates);
                                }
                                // Redraws the grid so all the drawables and colours set above
                                // become visible.
                                calendar.refreshView();

                            } else if (result.equalsIgnoreCase("false")) {
                                // Both "false" and "error" statuses show the server's message in
                                // an alert dialog.
                                AnyTableApplication.showDialog(getActivity(), getString(R.string.alert),
                                        DefensiveClass.optString(obj, "message"));

                            } else if (result.equalsIgnoreCase("error")) {
                                AnyTableApplication.showDialog(getActivity(), getString(R.string.alert),
                                        DefensiveClass.optString(obj, "message"));

                            }

                        } catch (JSONException e) {
                            // Any exception after the lists were cleared leaves the calendar
                            // partly updated and skips refreshView.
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
                Log.e(TAG, "getSettingsonErrorResponse: " + error.getMessage());
                // On request failure this only reports a missing connection through the toast.
                // Nothing is retried.
                checkNetwork();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                Log.i(TAG, "getSettingsgetParams: " + params);
                return params;
            }
        };

        int socketTimeout = 20000;// 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /*==============to get disable days =====================*/
    public void getDisableDays(String search){
        ArrayList<Date> datesInMonth = new ArrayList<>();
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(DAY_OF_MONTH, 1);
            Log.e("holiday array","-"+search);
            // i only counts twelve passes. The month is read from cal on each pass, so a run that
            // crosses into the next year keeps working.
            for(int i=Calendar.JANUARY;i<Calendar.DECEMBER+1;i++) {
                int month = cal.get(MONTH);
                do {
                    if(cal.get(DAY_OF_WEEK)==getDay(search))
                    {
                        datesInMonth.add(cal.getTime());
                    }
                    cal.add(DAY_OF_MONTH, 1);
                } while (cal.get(MONTH) == month);
            }
            Log.i(TAG, "getDisableDays: " + datesInMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            for(Date d: datesInMonth){
                System.out.println( sdf.format(d));
                // Setting DAY_OF_MONTH leaves the current time of day in cal. Formatting as
                // dd-MM-yyyy and parsing back drops it, so each date sits at local midnight like
                // the dates from getSettings.
                Date date = (sdf.parse(sdf.format(d.getTime())));
                Log.e("Chkoftime","-"+date.getTime());
                disableDates.add(date);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /* =========================To convert a timestamp in seconds to a date string=========================== */
    private String getDate(long millisecond) {
        String data = "";
        try {
            Calendar c1 = Calendar.getInstance();

            c1.setTimeInMillis(millisecond*1000);

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

            data = sdf.format(c1.getTime());

        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Builds a fresh Caldroid calendar on each call, open on the current month and year as seen in
     * GMT. It allows dates from now up to one year ahead and paints whatever the date lists
     * already hold. It installs the listener that handles taps and editing, then shows the
     * calendar through the host activity.
     */
    private void chooseDates() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);
        // Calendar.MONTH is zero-based, so one is added to give January as 1.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        calendar.setwayType("activate");
        tempFrom = null;
        tempTo = null;

        final ArrayList<Date> minStayDates1 = new ArrayList<>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }

        Calendar calendar1 = Calendar.getInstance();
        // The minimum is the current moment rather than midnight, so earlier days cannot be
        // chosen.
        calendar.setMinDate(calendar1.getTime());

        // Max date is one year ahead
        calendar1.add(Calendar.YEAR, 1);
        calendar.setMaxDate(calendar1.getTime());
        // Formatting and parsing today as dd-MM-yyyy drops the time of day. Example: 15:42 becomes
        // 00:00 of the same day. If this fails, fstDate keeps its earlier value, which is null on
        // a first call.
        try{
            Calendar todayDate= Calendar.getInstance();
            Date today_date= todayDate.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String Currentdate = sdf.format(today_date);
            fstDate = sdf.parse(Currentdate);
            Log.e("TodayDate","-"+fstDate.getTime());
        }catch (Exception ex){

        }
        // The lists are painted red, then green, then as tapped. A date in more than one list
        // keeps the drawable of the last loop that touches it.
        for(int i=0;i<selectedDatesBefore.size();i++){
            calendar.setSelectedDate(selectedDatesBefore.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red),selectedDatesBefore.get(i));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(i));
            }
        }
        for(int i=0;i<selectedDatesBooked.size();i++){
            calendar.setSelectedDate(selectedDatesBooked.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green),selectedDatesBooked.get(i));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary), selectedDatesBooked.get(i));
            }
        }
        for(int i=0;i<selectedDates.size();i++) {
            calendar.setSelectedDate(selectedDates.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.calender_button_bg), selectedDates.get(i));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
            }
        }
        Log.e("checkDate","-"+selectedDates);
        calendar.refreshView();
        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                calendar.setEnableSwipe(false);
                editlay = calendar.getEdit();
                blanklay = calendar.getBlanklay();
                settingIcon = calendar.getSetting();
                backImg = calendar.getCloseButton();
                titleTxt = calendar.getTitle();
                calendar.getBannerlay();
                editlay.setVisibility(View.VISIBLE);
                blanklay.setVisibility(View.VISIBLE);
                titleTxt.setText(getResources().getString(R.string.bookcalendar));
                backImg.setVisibility(View.GONE);
                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));
                // Converts the tapped dates and off dates to GMT-midnight second strings. With at
                // least one tapped date, a calendar flag of "true" opens CalendarSetting with type
                // "dayoff" and both lists, and any other value shows the add-time-slot toast. With
                // no tapped dates, the choose-dates toast appears.
                editlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> daysArrayList = new ArrayList<>();
                        ArrayList<String> avldaysArrayList = new ArrayList<>();
                        for (int i=0;i<selectedDates.size();i++) {
                            daysArrayList.add(convertToServerTime(selectedDates.get(i)));
                        }
                        for (int i=0;i<selectedDatesBooked.size();i++) {
                            avldaysArrayList.add(convertToServerTime(selectedDatesBooked.get(i)));
                        }
                        Log.e("dateparam","-"+daysArrayList.toString()+" offdada"+avldaysArrayList);
                        if (daysArrayList.size() > 0) {
                            if(GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                                Intent intent = new Intent(getActivity(), CalendarSetting.class);
                                intent.putExtra("type", "dayoff");
                                intent.putStringArrayListExtra("selectedDates", daysArrayList);
                                intent.putStringArrayListExtra("offdates", avldaysArrayList);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.addtimeslot), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.choose_dates), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The settings icon opens CalendarSetting with an empty type, the same screen the
                // activate control opens.
                settingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);

                Logger.v("onChangeMonth", "month==" + month+" year=="+year);
            }
            // Clears the tapped dates' backgrounds, all selections, and the text colours of
            // minStayDates1. It empties both lists, resets tempFrom and tempTo, and re-disables
            // bookedDates when that list is non-empty.
            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates1);
                selectedDates.clear();
                minStayDates1.clear();
                tempFrom = null;
                tempTo = null;
                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }

                calendar.refreshView();
            }
            @Override
            public void onResume() {
                super.onResume();
                Log.e("onRes","-"+CalendarSetting.isCalendarEdit);
                if(CalendarSetting.isCalendarEdit){
                    if(checkNetwork()) {
                        calendar.clearTextColorForDates(selectedDatesBooked);
                        for (int i=0;i<selectedDatesBooked.size();i++) {
                            calendar.clearBackgroundDrawableForDate(selectedDatesBooked.get(i));
                        }
                        selectedDatesBooked.clear();
                        calendar.clearBackgroundDrawableForDates(selectedDatesBefore);
                        selectedDatesBefore.clear();
                        calendar.clearTextColorForDates(disableDates);
                        disableDates.clear();
                        calendar.clearTextColorForDates(selectedDates);

                        for (int i=0;i<selectedDates.size();i++) {
                            calendar.clearBackgroundDrawableForDate(selectedDates.get(i));
                        }

                        calendar.clearSelectedDates();
                        selectedDates.clear();

                        calendar.refreshView();
                        Log.e("onRes","-cccc getsetting");
                        getSettings();
                    }
                }
                CalendarSetting.isCalendarEdit = false;
            }

            @Override
            public void onSelectDate(Date date, View view) {
                calendar.clearSelectedDates();
                int position = -1;
                for (int i=0;i<selectedDates.size();i++){
                    if (selectedDates.get(i).getTime() == date.getTime()){
                        calendar.clearBackgroundDrawableForDate(selectedDates.get(i));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
                        }
                        for(int j=0;j<selectedDatesBefore.size();j++) {
                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(j));
                            calendar.setSelectedDate(selectedDatesBefore.get(j));
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(j));
                            }
                        }
                        for(int m=0;m<selectedDatesBooked.size();m++) {
                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green),selectedDatesBooked.get(m));
                            calendar.setSelectedDate(selectedDatesBooked.get(m));
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.primary), selectedDatesBooked.get(m));
                            }
                        }
                        position = i;
                    }
                }
                if (position != -1)
                    selectedDates.remove(position);
                else
                    selectedDates.add(date);
                // Every remaining tapped date is repainted after the toggle, because
                // clearSelectedDates at the start removed all selections.
                for(int i=0;i<selectedDates.size();i++) {
                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.calender_button_bg), selectedDates.get(i));
                    calendar.setSelectedDate(selectedDates.get(i));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        calendar.setTextColorForDate(getActivity().getColor(R.color.primary), selectedDates.get(i));
                    }
                }

                // Disabled dates are re-greyed last so their divider-coloured text overrides any
                // colour set above.
                calendar.clearTextColorForDates(disableDates);

                for(int i=0;i<disableDates.size();i++){
                    calendar.clearBackgroundDrawableForDate(disableDates.get(i));
                    calendar.setTextColorForDate(getResources().getColor(R.color.divider), disableDates.get(i));
                }

                // The edit bar is forced visible after each tap.
                editlay.setVisibility(View.VISIBLE);

                calendar.refreshView();

                Log.e("vsss","-"+date.getTime());


            }

        });

        // Swapping is skipped when the view is gone. The host must be a HotelMainActivity, as the
        // cast requires.
        if (getView() != null) {
            ((HotelMainActivity) getActivity()).switchContent(calendar);
        }

    }

    /**
     * Returns the epoch seconds of GMT midnight on the date's local calendar day, as a string. The
     * date is formatted in the local zone as dd-MM-yyyy, and that text is parsed in GMT. Example:
     * a local date of 02-01-1970 parses to 86,400,000 ms and returns "86400". A ParseException
     * leaves the result at "0".
     */
    public String convertToServerTime(Date milliseconds){
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(milliseconds.getTime());
        long timeStamp = 0;
        try{
            Calendar fCal=Calendar.getInstance();
            SimpleDateFormat fDate=new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = fDate.format(milliseconds);
            fCal.setTime(formatter.parse(date));
            Date currentLocalTime = fCal.getTime();
            date = formatter.format(currentLocalTime);
            Date d =(formatter.parse(date));

            timeStamp = d.getTime()/1000;
            Log.e("timest","- "+timeStamp);
        } catch (ParseException e){e.printStackTrace();}
        return String.valueOf(timeStamp);
    }

    /**
     * Maps an English weekday name, ignoring case, to the Calendar.DAY_OF_WEEK numbering, from
     * Sunday as 1 to Saturday as 7. Any other text returns 0, which matches no day in
     * getDisableDays. day must not be null.
     */
    public int getDay(String day) {
        if(day.equalsIgnoreCase("sunday")){
           return 1;
        }else if(day.equalsIgnoreCase("monday")){
            return 2;
        }else if(day.equalsIgnoreCase("tuesday")){
            return 3;
        }else if(day.equalsIgnoreCase("wednesday")){
            return 4;
        }else if(day.equalsIgnoreCase("thursday")){
            return 5;
        }else if(day.equalsIgnoreCase("friday")){
            return 6;
        }else if(day.equalsIgnoreCase("saturday")){
            return 7;
        }
        return 0;
    }

    /**
     * Counts a connecting network as available, as well as a connected one. With no active
     * network, it shows the network-error toast and returns false. It reads the system service
     * through getActivity(), so it must run while the fragment is attached.
     */
    private boolean checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && ((activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                activeNetwork.getState() == NetworkInfo.State.CONNECTING))) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {

            AnyTableApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }
}
