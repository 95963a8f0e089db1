/*
 * Runs a hotel-side dashboard screen that fetches admin data from the server and shows six summary
 * tiles or an activation panel. Each time the fragment resumes, and on pull-to-refresh,
 * getadmindata POSTs to the admindata endpoint. The response is stored in the shared GetSet fields
 * and in expressURL, and the adapter rebinds its tiles from those fields. The ispayout and
 * isCalendar flags decide whether the tile grid or the activation panel is visible. The activate
 * button later reads the same flags and expressURL, so its target depends on the last successful
 * response.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Time zone used by chooseDates to pick the month and year the date picker opens on.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    /**
     * Dates handed to the picker as disabled dates, but only when the list is non-empty.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * Dates the user has tapped in the picker; onSelectDate appends to it and resetCalendar
     * empties it.
     */
    public ArrayList<Date> selectedDates = new ArrayList<>();
    TextView titleTxt, activateTxt, alertTxt, contactTxt;
    ImageView settingIcon, backImg;
    CaldroidFragment calendar;
    AVLoadingIndicatorView loading;
    /**
     * Paging state that onRefresh resets together with offsetCnt.
     */
    private boolean isScroll = false, isLoading;
    private int visibleThreshold = 1, lastVisibleItem, totalItemCount, offsetCnt = 0, limitCnt = 30;
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Backing list given to the adapter; onRefresh clears it, but the tile count does not depend
     * on its size.
     */
    public ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    RelativeLayout editlay, applyLay, activatelay, alertlay, bannerLay;
    LinearLayout emptylay, itemlay;
    String TAG = "DashBoard";
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout swipeLayout;
    /**
     * onRefresh skips the fetch while this is true; a successful admindata response sets it back
     * to false.
     */
    boolean refreshing = false;

    CardView cardView;

    /**
     * Inflates without attaching (false) because the fragment manager attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard, container, false);
        return view;
    }

    /**
     * Looks up views through getView(), so it relies on onCreateView having already returned the
     * inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        cardView = (CardView) getView().findViewById(R.id.cardView);
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        emptylay = (LinearLayout) getView().findViewById(R.id.nullLay);
        titleTxt = (TextView) getView().findViewById(R.id.title);
        activatelay = (RelativeLayout) getView().findViewById(R.id.activatelay);
        activateTxt = (TextView) getView().findViewById(R.id.activate);
        itemlay = (LinearLayout) getView().findViewById(R.id.itemlay);
        activateTxt = (TextView) getView().findViewById(R.id.activate);
        alertTxt = (TextView) getView().findViewById(R.id.alertTxt);
        contactTxt = (TextView) getView().findViewById(R.id.contactadmin);
        alertlay = (RelativeLayout) getView().findViewById(R.id.alertlay);
        bannerLay = (RelativeLayout) getView().findViewById(R.id.bannerlay);
        // Reset here so that onResume's early-reveal branch only fires after CalendarSetting sets
        // the flag again.
        CalendarSetting.isCalendarEdit = false;
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.dashboard));
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter(getContext(), homeArray);
        // Two columns, so the six fixed tiles lay out as three rows of two.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        activateTxt.setOnClickListener(this);
        contactTxt.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        loading.setVisibility(View.VISIBLE);
        itemlay.setVisibility(View.GONE);
        // The request is sent only when checkNetwork reports a connected or connecting network;
        // otherwise a toast is shown and no fetch happens.
        if (checkNetwork()) {
            getadmindata();
        }
        // After a calendar edit, the grid is revealed right away from the GetSet flags of an
        // earlier response, without waiting for the new one.
        if (CalendarSetting.isCalendarEdit) {
            if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                itemlay.setVisibility(View.VISIBLE);
                activatelay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate:
                // With payout "true", only an isCalendar of "false" opens calendar setup, and when
                // both flags are "true" nothing happens. Any other payout value opens the Stripe
                // web view with expressURL as set by the last successful response.
                if (GetSet.getIspayout().equalsIgnoreCase("true")) {
                    if (GetSet.getIsCalendar().equalsIgnoreCase("false")) {
                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type", "");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), StripeWebViewActivity.class);
                    intent.putExtra("stripeURL", expressURL);
                    startActivity(intent);
                }
                break;
            case R.id.contactadmin:
                // Blocks repeated taps before opening settings in the unapprovehospital mode.
                AnyTableApplication.preventMultipleClick(contactTxt);
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("wayType", "unapprovehospital");
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onRefresh() {
        if (!refreshing) {
            // Clears the list and notifies the adapter, then resets offset and scroll flags to
            // their initial values before refetching.
            homeArray.clear();
            adapter.notifyDataSetChanged();
            offsetCnt = 0;
            isScroll = false;
            isLoading = true;
            getadmindata();
        }
    }

    /**
     * Adapter whose tiles are fixed by position; their text comes from GetSet counters read at
     * bind time, not from the Items list.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == VIEW_TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dash_item, parent, false);
                RecyclerViewAdapter.MyViewHolder vh = new RecyclerViewAdapter.MyViewHolder(view);
                return vh;
            } else if (viewType == VIEW_TYPE_LOADING) {
                view = LayoutInflater.from(parent.getContext()).inflate(LoadingViewHolder.LAYOUT_RES, parent, false);
                RecyclerViewAdapter.LoadingViewHolder vh = new RecyclerViewAdapter.LoadingViewHolder(view);
                return vh;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof RecyclerViewAdapter.MyViewHolder) {
                RecyclerViewAdapter.MyViewHolder vh = (RecyclerViewAdapter.MyViewHolder) holder;


                if (position == 0) {
                    vh.image.setImageResource(R.drawable.ic_dashmessa);
                    vh.dashTitle.setText(getResources().getString(R.string.message));
                    vh.contentTxt.setText(GetSet.getMsgCount() + " " + getResources().getString(R.string.newmessage));
                } else if (position == 1) {
                    vh.image.setImageResource(R.drawable.ic_dashreview);
                    vh.dashTitle.setText(getResources().getString(R.string.review));
                    vh.contentTxt.setText(GetSet.getReviewCount() + " " + getResources().getString(R.string.reviews));
                } else if (position == 2) {
                    vh.image.setImageResource(R.drawable.ic_dashbooking);
                    vh.dashTitle.setText(getResources().getString(R.string.booking));
                    vh.contentTxt.setText(GetSet.getBookingCount() + " " + getResources().getString(R.string.bookings));
                } else if (position == 3) {
                    vh.image.setImageResource(R.drawable.ic_dashnotify);
                    vh.dashTitle.setText(getResources().getString(R.string.notification));
                    vh.contentTxt.setText(GetSet.getNotifyCount() + " " + getResources().getString(R.string.notifications));
                } else if (position == 4) {
                    vh.image.setImageResource(R.drawable.ic_dashemail);
                    vh.dashTitle.setText(getResources().getString(R.string.email_verify));
                    // Verification tiles (positions 4 and 5) show no counter text.
                    vh.contentTxt.setText("");
                } else if (position == 5) {
                    vh.image.setImageResource(R.drawable.ic_dashverify);
                    vh.dashTitle.setText(getResources().getString(R.string.phone_verify));
                    vh.contentTxt.setText("");
                }

                // The listener captures the bound position. Positions 0 and 2 switch fragments in
                // the host, which must be a HotelMainActivity or the cast throws. Position 1 opens
                // reviews, position 3 opens admin notifications in notify mode, and positions 4
                // and 5 do nothing.
                vh.cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            ((HotelMainActivity) getActivity()).switchFrag(3);
                        } else if (position == 1) {
                            Intent intent = new Intent(getActivity(), ReviewListActivity.class);
                            startActivity(intent);
                        } else if (position == 2) {
                            ((HotelMainActivity) getActivity()).switchFrag(2);
                        } else if (position == 3) {
                            Intent intent = new Intent(getActivity(), AdminNotification.class);
                            intent.putExtra("type", "notify");
                            startActivity(intent);
                        }
                    }
                });

            } else if (holder instanceof RecyclerViewAdapter.LoadingViewHolder) {
                RecyclerViewAdapter.LoadingViewHolder vh = (RecyclerViewAdapter.LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;
        }

        // The dashboard always shows six fixed tiles
        @Override
        public int getItemCount() {
            return 6;
        }

        /**
         * Holder for a dashboard tile, binding its icon, title, counter text and card.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            RelativeLayout dash_item;
            TextView contentTxt, dashTitle;
            ImageView image;
            CardView cardview;

            public MyViewHolder(View itemView) {
                super(itemView);

                dash_item = (RelativeLayout) itemView.findViewById(R.id.dash_item);
                image = (ImageView) itemView.findViewById(R.id.image);
                contentTxt = (TextView) itemView.findViewById(R.id.content);
                dashTitle = (TextView) itemView.findViewById(R.id.dashTitle);
                cardview = (CardView) itemView.findViewById(R.id.mainLay);

                // Margins of 10dp are applied in code to the card; the cast needs the card's
                // layout params to be MarginLayoutParams.
                dash_item.setVisibility(View.VISIBLE);
                int margin = AnyTableApplication.dpToPx(context, 10);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardview.getLayoutParams();
                params.setMargins(margin, margin, margin, margin);
                cardview.setLayoutParams(params);
            }

            @Override
            public void onClick(View v) {
                v.getId();
            }
        }

        /**
         * Header holder that shows the search-style title and hides the plain page title when
         * created.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);


                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);


            }

        }

        /**
         * Holder for a row with a spinner; LAYOUT_RES is the layout that onCreateViewHolder
         * inflates for the loading type.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.layout_loading_item;

            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }

        /**
         * Footer holder whose loading indicator is made visible as soon as it is constructed.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * POSTs to Configs.URL plus "admindata" with the stored Authorization header and the user id
     * plus the current day stamp. On status "true" it stores the result fields in GetSet and
     * expressURL, rebinds the tiles and chooses between the grid and the activation panel.
     */
    private void getadmindata() {
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configs.URL + "admindata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getadmindataonResponse: " + response);
                        try {
                            // The spinner and refresh state are cleared before parsing, so they
                            // reset even when the body is not valid JSON. A failed request clears
                            // the spinners in the error listener.
                            loading.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                            JSONObject result = new JSONObject(response);
                            String status = DefensiveClass.optString(result, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // getJSONObject throws JSONException when "result" is missing; the
                                // catch below absorbs it after the spinners are already cleared.
                                JSONObject object = result.getJSONObject("result");

                                // Each missing key is stored as an empty string, so later
                                // equalsIgnoreCase checks on these getters compare against a value
                                // rather than a leftover one.
                                GetSet.setHotelStatus(object.has("hotel_status") ? object.getString("hotel_status") : "");
                                GetSet.setIsCalendar(object.has("isCalendar") ? object.getString("isCalendar") : "");
                                GetSet.setIspayout(object.has("ispayout") ? object.getString("ispayout") : "");
                                GetSet.setMsgCount(object.has("message_count") ? object.getString("message_count") : "");
                                GetSet.setReviewCount(object.has("review_count") ? object.getString("review_count") : "");
                                GetSet.setBookingCount(object.has("booking_count") ? object.getString("booking_count") : "");
                                GetSet.setNotifyCount(object.has("notification_count") ? object.getString("notification_count") : "");
                                expressURL = object.has("express_url") ? object.getString("express_url") : "";

                                // Rebinds all six tiles so they pick up the counters just stored.
                                adapter.notifyDataSetChanged();

                                // Decision table: payout and calendar both "true" shows the grid.
                                // Payout "true" with calendar "false" shows the panel with the
                                // calendar prompt. Anything else shows the panel with the payout
                                // alert; for example, ispayout "false" and isCalendar "true" falls
                                // to that last branch.
                                if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                                    itemlay.setVisibility(View.VISIBLE);
                                    activatelay.setVisibility(View.GONE);
                                } else if (GetSet.getIsCalendar().equalsIgnoreCase("false") && GetSet.getIspayout().equalsIgnoreCase("true")) {
                                    itemlay.setVisibility(View.GONE);
                                    activatelay.setVisibility(View.VISIBLE);
                                    alertTxt.setText(R.string.actcalendar);
                                } else {
                                    // getResources() throws IllegalStateException if the fragment
                                    // has been detached by the time the response arrives, and the
                                    // catch absorbs that here.
                                    try {
                                        itemlay.setVisibility(View.GONE);
                                        activatelay.setVisibility(View.VISIBLE);
                                        alertTxt.setText(getResources().getString(R.string.payoutdashalert));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // alertlay ends hidden whatever hotel_status holds.
                                if (GetSet.getHotelStatus().equalsIgnoreCase("false")) {
                                    alertlay.setVisibility(View.GONE);
                                } else {
                                    alertlay.setVisibility(View.GONE);
                                }
                            } else if (status.equalsIgnoreCase("error")) {
                                // Shows the disabled-account dialog only when none is already
                                // showing, so repeated responses do not stack dialogs.
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                                    AnyTableApplication.disabledDialog(getActivity(), DefensiveClass.optString(result, "message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getadmindataonErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences pref = GetSet.getPref(getContext());
                params.put("Authorization", pref.getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> volleyParam = new HashMap<>();
                volleyParam.put("user_id", GetSet.getUserId());
                // The date sent is a day stamp in seconds at GMT midnight, computed by
                // getCurrentTimeStamp.
                volleyParam.put("currentdate", getCurrentTimeStamp(new Date()));
                Log.i(TAG, "getadmindatagetParams: " + volleyParam);
                return volleyParam;
            }
        };

        // 20000 ms timeout with zero retries, so each call makes exactly one attempt.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AnyTableApplication.getInstance().addToRequestQueue(getRequest);
    }


    /**
     * Payout onboarding link from the last successful admindata response, opened by the activate
     * button when payout is not "true".
     */
    String expressURL = "";

    /**
     * Formats the date as dd-MM-yyyy in the device zone, then parses that day string as GMT. It
     * formats and parses once more in GMT, which leaves the value unchanged, and divides the
     * milliseconds by 1000. Every instant on the same local calendar day therefore gives the same
     * multiple of 86400 seconds; the day after the epoch day gives 86400. On ParseException the
     * result is the empty string.
     */
    public String getCurrentTimeStamp(Date date) {
        String output = "";
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat oldDate = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat newDate = new SimpleDateFormat("dd-MM-yyyy");
            newDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            c.setTime(newDate.parse(oldDate.format(date)));
            long timestamp = newDate.parse(newDate.format(c.getTime())).getTime() / 1000L;
            output = timestamp + "";
            Log.e("timest", "- " + timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(output);
    }

    /**
     * Follows the same steps as getCurrentTimeStamp, so the same input date gives the same seconds
     * value at GMT midnight, or an empty string on ParseException.
     */
    public String convertToServerTime(Date date) {
        String output = "";
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat oldDate = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat newDate = new SimpleDateFormat("dd-MM-yyyy");

            newDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            c.setTime(newDate.parse(oldDate.format(date)));

            long timestamp = newDate.parse(newDate.format(c.getTime())).getTime() / 1000L;
            output = timestamp + "";
            Log.e("timest", "- " + timestamp);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(output);
    }


    /**
     * Builds a Caldroid date picker and shows it in the host activity through switchContent. Its
     * range runs from now to one year ahead, booked dates are disabled, and previously selected
     * dates are highlighted.
     */
    private void chooseDates() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);

        // Calendar.MONTH is zero-based, hence the +1 when passing the month to the picker.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        calendar.setwayType("activate");
        HashMap<Date, Date> minStay = new HashMap<>();
        // Local lists that only the resetCalendar method of the listener below touches.
        ArrayList<Date> minStayDates = new ArrayList<>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }

        // Sets the earliest selectable day to the current moment and the latest to one year later.
        Calendar calendarMin = Calendar.getInstance();
        calendar.setMinDate(calendarMin.getTime());

        Calendar calendarMax = Calendar.getInstance();
        calendarMax.add(Calendar.YEAR, 1);
        calendar.setMaxDate(calendarMax.getTime());

        // Re-applies the highlight for each stored selection; text colour is set only on API 23
        // and up, where Context.getColor exists.
        for (int k = 0; k < selectedDates.size(); k++) {
            calendar.setSelectedDate(selectedDates.get(k));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(k));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(k));
            }

        }
        Log.e("checkDate", "-" + selectedDates);
        calendar.refreshView();
        // The listener wires the picker's custom edit and settings controls once its view exists,
        // then keeps selectedDates in step with taps.
        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Swiping between months is turned off; titleTxt is repointed to the picker's
                // title view from here on.
                calendar.setEnableSwipe(false);
                editlay = calendar.getEdit();
                settingIcon = calendar.getSetting();
                backImg = calendar.getCloseButton();
                titleTxt = calendar.getTitle();
                titleTxt.setText("   Booking Calendar");
                backImg.setVisibility(View.GONE);
                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));
                // The edit control opens calendar setup in dayoff mode only when isCalendar is
                // "true"; otherwise it shows a toast asking for a time slot first.
                editlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Date> offdates = new ArrayList<>();
                        Log.e("dateparam", "-" + offdates.toString());
                        if (GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                            Intent intent = new Intent(getActivity(), CalendarSetting.class);
                            intent.putExtra("type", "dayoff");
                            intent.putExtra("offdates", "" + offdates.toString());
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Before off the date, Please add time slot", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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
            public void onSelectDate(Date date, View view) {
                calendar.clearSelectedDates();
                selectedDates.add(date);
                for (int k = 0; k < selectedDates.size(); k++) {
                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(k));
                    calendar.setSelectedDate(selectedDates.get(k));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDates.get(k));
                    }
                }
                if (selectedDates.size() > 0) {
                    editlay.setVisibility(View.VISIBLE);
                } else {
                    editlay.setVisibility(View.GONE);
                }
                calendar.refreshView();
                Log.e("vsss", "-" + date.getTime());

            }

            // Removes highlights and text colours, empties both lists, re-applies the disabled
            // booked dates and redraws.
            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }

                calendar.refreshView();

            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
            }

        });
        ((HotelMainActivity) getActivity()).switchContent(calendar);
    }

    /**
     * Treats a CONNECTED or CONNECTING active network as online. A null active network, or any
     * other state, shows the net-error toast and returns false.
     */
    private boolean checkNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }

    /**
     * POSTs the Stripe code, the user id and the saved language code (default "en") to
     * createhotelaccount with the same Authorization header.
     */
    private void createAccount(String stripeCode) {
        StringRequest getRequest = new StringRequest(Request.Method.POST, Configs.URL + "createhotelaccount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "createAccountonResponse: " + response);
                            JSONObject object = new JSONObject(response);

                            String status = DefensiveClass.optString(object, "status");
                            // A status of "true" or "false" takes no further action. "error" opens
                            // the disabled dialog unless one is showing, and any other status
                            // toasts the server message.
                            if (status.equalsIgnoreCase("true") || status.equalsIgnoreCase("false")) {


                            } else if (status.equalsIgnoreCase("error")) {
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                                    AnyTableApplication.disabledDialog(getContext(), DefensiveClass.optString(object, "message"));
                            } else {
                                AnyTableApplication.normalToast(getContext(), DefensiveClass.optString(object, "message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the exception is logged and its message is shown as a toast.
                error.printStackTrace();
                Log.e(TAG, "createAccountonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(getContext(), error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences pref = GetSet.getPref(getContext());
                params.put("Authorization", pref.getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> volleyParam = new HashMap<>();
                volleyParam.put("user_id", GetSet.getUserId());
                volleyParam.put("code", stripeCode);
                volleyParam.put("language", getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.i(TAG, "createAccountgetParams: " + volleyParam);
                return volleyParam;
            }

        };

        // 80000 ms timeout with zero retries, giving the account call one long attempt.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(80000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AnyTableApplication.getInstance().addToRequestQueue(getRequest);


    }


}
