/*
 * Shows a paged list of bookings in a RecyclerView, fetched from the server's getbookings endpoint
 * fifteen rows at a time, with pull-to-refresh and load-more on scroll. formList is the one list
 * that both the fragment and the inner adapter read and change. getList appends parsed rows to it.
 * ScrollMethod adds a null row, which the adapter draws as a spinner, and the page response
 * removes it again. onResume and onRefresh reset the paging state and request offset 0, while
 * isLoading, isScroll and offsetCnt keep the scroll listener from asking for another page until
 * the current one answers. When the Type argument is "current", each row shows accept,
 * cancel/decline or review buttons chosen from the booking status, the user type and whether
 * today's slot time has passed; those buttons post status changes through cancelAcceptBooking.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
 * Fragment listing one category of bookings, picked by the "Type" argument; it acts as its own
 * SwipeRefreshLayout listener so a pull calls onRefresh.
 */
public class BookingDuoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "BookingDuoFragment";
    /**
     * Adapter bound to the RecyclerView. It is built over formList, so changes to formList show up
     * once a notify method is called on it.
     */
    BookingDuoAdapter bookingDuoAdapter;
    RecyclerView recyclerViewBooking;
    ArrayList<HashMap<String, String>> listBookingReason;
    /**
     * Booking category from the "Type" argument. It is sent as booking_type in getList, and the
     * adapter compares it with "current" to decide whether row buttons are configured.
     */
    String stringType;
    LinearLayout emptylay;
    AVLoadingIndicatorView loading;
    RelativeLayout bannerLay;
    SwipeRefreshLayout swipeLayout;
    //Scroll
    private final int visibleThreshold = 1;
    /**
     * Progress dialog created once in onCreate and reused by every cancelAcceptBooking call: shown
     * before the request and dismissed or cancelled in each response path.
     */
    Dialog progressDialog;
    /**
     * Current hour and minute. onBindViewHolder recomputes them for every row before use and may
     * shift them back five minutes, so their values between binds carry no meaning.
     */
    int currentHr, currentmns;
    /**
     * Rows shared with the adapter; a null entry marks the load-more spinner row at the end of the
     * list.
     */
    public ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    /**
     * True while a getList request is in flight. Each getList response path clears it, and
     * onRefresh ignores a pull while it is set.
     */
    boolean refreshing = false;
    private int lastVisibleItem, totalItemCount;
    /**
     * isLoading blocks the scroll listener from starting a new page; isScroll marks that the
     * pending request came from scrolling, so its response must remove the trailing spinner row.
     */
    private boolean isLoading, isScroll = false;
    /**
     * offsetCnt counts pages already requested by scrolling, and limitCnt is the page size. The
     * offset sent is offsetCnt * limitCnt, for example page 2 gives 2 * 15 = 30.
     */
    private int offsetCnt = 0, limitCnt = 15;

    @SuppressWarnings({"deprecation", "MissingPermission", "ResourceType"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the dialog here rather than per request, so getActivity() must already be
        // available, which it is once the fragment is attached.
        progressDialog = AnyTableApplication.showProgressBar(getActivity(), getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches its views; onActivityCreated and the network callbacks
        // use these references later.
        View view = inflater.inflate(R.layout.fragment_booking_duo, container, false);
        loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        emptylay = (LinearLayout) view.findViewById(R.id.nullLay);
        recyclerViewBooking = (RecyclerView) view.findViewById(R.id.recyclerViewBooking);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        bannerLay = (RelativeLayout) view.findViewById(R.id.bannerlay);
        // getArguments() must be non-null and hold "Type", since stringType is later dereferenced
        // in every bind.
        stringType = getArguments().getString("Type");
        swipeLayout.setOnRefreshListener(this);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh list and adapter are made each time the activity is created. The adapter keeps
        // this same list reference, and the listeners rely on that.
        formList = new ArrayList<>();
        bookingDuoAdapter = new BookingDuoAdapter(getContext(), formList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The layout manager must be set before ScrollMethod runs, because ScrollMethod reads it
        // back from the RecyclerView and casts it to LinearLayoutManager.
        recyclerViewBooking.setLayoutManager(linearLayoutManager);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
        emptylay.setVisibility(View.GONE);
        offsetCnt = 0;
        isScroll = false;
        // Starts with isLoading true so scrolling cannot request page 1 before page 0 has arrived;
        // the first successful getList response decides whether paging may continue.
        isLoading = true;

        ScrollMethod();

        // The spinner stays visible until a getList response or error hides it; the first request
        // is sent from onResume, which runs after this method.
        loading.setVisibility(View.VISIBLE);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
//Current hour and mns
        Date dateForrmatss = new Date();
        // Splits the formatted "HH:mm" string on ':' to get integer hour and minute, for example
        // "09:07" gives 9 and 7.
        SimpleDateFormat sdfsss = new SimpleDateFormat("HH:mm");
        String curr_date = sdfsss.format(dateForrmatss);

        String[] splDate = curr_date.split(":");
        currentHr = Integer.parseInt(splDate[0]);
        currentmns = Integer.parseInt(splDate[1]);
    }

    /**
     * Reads the "getBooking.json" asset into a string, or returns null when opening or reading
     * fails.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("getBooking.json");

            // Sizes the buffer from available() and fills it with one read call, so the result
            // depends on the whole asset being returned by that single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decodes as UTF-8 only on KitKat or later; on older versions json stays null and the
            // method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onRefresh() {
        // Ignores the pull while a getList request is still running, so a second offset-0 request
        // is not stacked on the first.
        if (!refreshing) {
            // Empties the list and resets paging before requesting offset 0, so the response
            // rebuilds the list from the top. If there is no network, the list stays empty and
            // checkNetwork shows its toast.
            formList.clear();
            bookingDuoAdapter.notifyDataSetChanged();
            offsetCnt = 0;
            isScroll = false;
            isLoading = true;
            if (checkNetwork())
                getList(offsetCnt);
        }
    }

    /**
     * Fills formList from the bundled JSON asset instead of the server and swaps in a new adapter.
     * It reads the "results" array and sets booking_reason to "" on every row.
     */
    private void setAdapter(int offset) {
        JSONObject mainObj = null;
        try {
            // Parses the whole asset. A JSONException is only printed, and whatever rows were
            // added before it remain in formList.
            mainObj = new JSONObject(loadJSONFromAsset());

            String stringStatus = DefensiveClass.optString(mainObj, "status");
            // Clears formList only when status is "true", so any other status leaves the old rows
            // in place.
            if (stringStatus.equalsIgnoreCase("true")) {
                formList.clear();
                JSONArray jsonArrayresult = mainObj.getJSONArray("results");
                for (int i = 0; i < jsonArrayresult.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject jsonobj = jsonArrayresult.getJSONObject(i);
                    map.put("booking_id", DefensiveClass.optString(jsonobj, "booking_id"));
                    map.put(Constants.TAG_USERID, DefensiveClass.optString(jsonobj, Constants.TAG_USERID));
                    map.put("user_name", DefensiveClass.optString(jsonobj, "user_name"));
                    map.put("speciality", DefensiveClass.optString(jsonobj, "speciality"));
                    map.put("location", DefensiveClass.optString(jsonobj, "location"));
                    map.put("booking_date", DefensiveClass.optString(jsonobj, "booking_date"));
                    map.put("slot_type", DefensiveClass.optString(jsonobj, "slot_type"));
                    map.put("booking_reason", "");

                    map.put("time", DefensiveClass.optString(jsonobj, "time"));
                    map.put("status", DefensiveClass.optString(jsonobj, "status"));
                    map.put("hotel_id", DefensiveClass.optString(jsonobj, "hotel_id"));
                    map.put("user_image", DefensiveClass.optString(jsonobj, "user_image"));
                    map.put("last_message", DefensiveClass.optString(jsonobj, "last_message"));
                    map.put("chat_id", DefensiveClass.optString(jsonobj, "chat_id"));
                    map.put("currency", DefensiveClass.optString(jsonobj, "currency"));
                    map.put("currency_code", DefensiveClass.optString(jsonobj, "currency_code"));
                    map.put("policy_name", DefensiveClass.optString(jsonobj, "policy_name"));
                    formList.add(map);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(linearLayoutManager);
        // Replaces the adapter with a new one over the same formList, so the scroll listener's
        // bookingDuoAdapter field now points at this new adapter.
        bookingDuoAdapter = new BookingDuoAdapter(getActivity(), formList);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);

    }


    @Override
    public void onResume() {

        super.onResume();
        // Every resume, including the first after onActivityCreated, reloads from offset 0, so
        // returning from BookingDetails or the review screen shows fresh statuses.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;

        formList.clear();
        loading.setVisibility(View.VISIBLE);
        // Tells the adapter the list was cleared before the request goes out, so stale rows are
        // not drawn while waiting.
        bookingDuoAdapter.notifyDataSetChanged();
        if (checkNetwork())
            getList(offsetCnt);
    }


    /**
     * Posts a new status ("accepted", "cancelled" or "declined") for one booking and, on success,
     * writes that status into the row at position so the buttons are redrawn without a reload.
     */
    private void cancelAcceptBooking(final String stringStatus, final String book_id, final int position) {

        // The dialog appears at once; every path in the response and error listeners either
        // cancels or dismisses it.
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "bookingstatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            progressDialog.cancel();
                            Log.i(TAG, "cancelAcceptBookingonResponse: " + response);

                            JSONObject mainObj = new JSONObject(response);
                            String messages = "", status = DefensiveClass.optString(mainObj, "status");
                            // The server reply's status decides the outcome: "true" updates the
                            // row, "error" and "false" show its message in an alert, and any other
                            // value only closes the dialog.
                            if (status.equalsIgnoreCase("true")) {

                                messages = DefensiveClass.optString(mainObj, "message");
                                // Chooses a local toast text for the three known statuses and
                                // falls back to the server message for any other value.
                                if (stringStatus.equalsIgnoreCase("cancelled")) {
                                    AnyTableApplication.normalToast(getActivity(), getResources().getString(R.string.book_cancel));
                                } else if (stringStatus.equalsIgnoreCase("declined")) {
                                    AnyTableApplication.normalToast(getActivity(), getResources().getString(R.string.book_declined));
                                } else if (stringStatus.equalsIgnoreCase("accepted")) {
                                    AnyTableApplication.normalToast(getActivity(), getResources().getString(R.string.book_accepted));
                                } else {
                                    AnyTableApplication.normalToast(getActivity(), messages);
                                }
                                // Changes the row's map in place. position was captured when the
                                // row was bound, so it must still point at the same booking when
                                // the reply arrives.
                                formList.get(position).put("status", stringStatus);

                                bookingDuoAdapter.notifyItemChanged(position);
                                bookingDuoAdapter.notifyDataSetChanged();
                            } else if (status.equalsIgnoreCase("error")) {

                                messages = DefensiveClass.optString(mainObj, "message");
                                AnyTableApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), messages);

                            } else if (status.equalsIgnoreCase("false")) {

                                messages = DefensiveClass.optString(mainObj, "message");
                                AnyTableApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), messages);

                            }
                            // Dismisses again after the branches. Both cancel and dismiss close
                            // the dialog, so reaching both is harmless.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();

                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        } catch (Exception e) {
                            progressDialog.dismiss();

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only logs and closes the dialog; the row keeps its
                // old status and no message is shown.
                Log.e(TAG, "cancelAcceptBookingonErrorResponse: " + error.getMessage());
                progressDialog.cancel();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Form fields sent with the POST: the signed-in user id and type, the booking id,
                // the fixed language "en" and the new status.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("booking_id", book_id);
                params.put("type", GetSet.getUserType());
                params.put("language", "en");
                params.put("status", stringStatus);

                Log.i(TAG, "cancelAcceptBookinggetParams: " + params);
                return params;
            }
        };

        // 20000 ms timeout, zero retries and backoff multiplier 1, so a status change is sent at
        // most once and a slow server fails after 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * Adds a scroll listener that asks for the next page once the last visible row reaches the end
     * of the list. Call it only after the RecyclerView has a LinearLayoutManager.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewBooking.getLayoutManager();
        recyclerViewBooking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Read on every scroll event. The threshold test below fires when the last visible
                // index plus 1 reaches the item count, that is, when the final row is on screen.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 15 rows, last visible index 14 gives 15 <= 14 + 1, so the next
                // page loads; index 13 gives 15 <= 14, false.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("haint", "Load More");

                    // Appends the null placeholder, which getItemViewType maps to the loading row,
                    // and notifies only that insertion.
                    formList.add(null);
                    bookingDuoAdapter.notifyItemInserted(formList.size() - 1);
                    offsetCnt++;
                    // Next page's offset, for example offsetCnt 1 with limitCnt 15 gives 15.
                    int offSetIncreament = offsetCnt * limitCnt;
                    isScroll = true;

                    if (checkNetwork()) {
                        getList(offSetIncreament);
                    } else {
                        // Without a network, rolls back the placeholder, offsetCnt and isScroll.
                        // isLoading is still set true below, so scrolling stays blocked until
                        // onRefresh or onResume resets it.
                        formList.remove(formList.size() - 1);
                        bookingDuoAdapter.notifyItemRemoved(formList.size());
                        offsetCnt--;
                        isScroll = false;
                    }
                    // Set on both paths so further scroll events do nothing until a response
                    // decides whether more pages exist.
                    isLoading = true;
                }
            }
        });

    }

    /**
     * Requests one page of bookings at offsetcnt. On success it appends the parsed rows to
     * formList (clearing first when offsetcnt is 0) and decides from the page size whether more
     * pages may be loaded.
     */
    private void getList(final int offsetcnt) {

        // Marks a request in flight; onRefresh checks this flag, and both listeners clear it.
        refreshing = true;
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "getbookings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.i(TAG, "getListonResponse: " + response);
                            // Hides the initial spinner and the swipe indicator whatever the reply
                            // contains.
                            loading.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                            JSONObject mainObj = new JSONObject(response);

                            // Removes the null loading row added by ScrollMethod, which sits at
                            // the end of the list, before new rows are appended after it.
                            if (isScroll && formList.size() > 0) {

                                formList.remove(formList.size() - 1);
                                bookingDuoAdapter.notifyItemRemoved(formList.size());
                            }
                            isScroll = false;

                            // Rows are only added while the fragment still has a view, so a reply
                            // that arrives after the view is destroyed does not touch the list.
                            if (DefensiveClass.optString(mainObj, "status").equalsIgnoreCase("true") && getView() != null) {

                                // Offset 0 means a fresh load, so any rows left from an earlier
                                // response are dropped. This keeps a reply that overlapped a
                                // refresh from duplicating the first page.
                                if (offsetcnt == 0) {
                                    formList.clear();
                                }

                                // Page rows come from the "result" array, and every field is read
                                // as a string into a map that the adapter and BookingDetails use.
                                JSONArray jsonArrayresult = mainObj.getJSONArray("result");
                                for (int i = 0; i < jsonArrayresult.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject jsonobj = jsonArrayresult.getJSONObject(i);
                                    map.put("booking_id", DefensiveClass.optString(jsonobj, "booking_id"));
                                    map.put("hotel_id", DefensiveClass.optString(jsonobj, "hotel_id"));
                                    map.put(Constants.TAG_USERID, DefensiveClass.optString(jsonobj, Constants.TAG_USERID));
                                    map.put("user_name", DefensiveClass.optString(jsonobj, "user_name"));
                                    map.put("speciality", DefensiveClass.optString(jsonobj, "speciality"));
                                    map.put("location", DefensiveClass.optString(jsonobj, "location"));
                                    map.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(jsonobj, Constants.TAG_STRIPE_PUBLISHKEY));
                                    map.put(Constants.TAG_PAYTOKEN, DefensiveClass.optString(jsonobj, Constants.TAG_PAYTOKEN));
                                    map.put("cancel_status", DefensiveClass.optString(jsonobj, "cancel_status"));
                                    map.put("booking_date", DefensiveClass.optString(jsonobj, "booking_date"));
                                    map.put("slot_type", DefensiveClass.optString(jsonobj, "slot_type"));

                                    map.put("time", DefensiveClass.optString(jsonobj, "time"));
                                    map.put("status", DefensiveClass.optString(jsonobj, "status"));
                                    map.put("user_image", DefensiveClass.optString(jsonobj, "user_image"));
                                    map.put("last_message", DefensiveClass.optString(jsonobj, "last_message"));
                                    map.put("chat_id", DefensiveClass.optString(jsonobj, "chat_id"));
                                    map.put("currency", DefensiveClass.optString(jsonobj, "currency"));
                                    map.put("policy_name", DefensiveClass.optString(jsonobj, "policy_name"));
                                    map.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(jsonobj, Constants.TAG_BOOKING_TYPE));
                                    map.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(jsonobj, Constants.TAG_SLOTBOOKING_TYPE));
                                    map.put("content", DefensiveClass.optString(jsonobj, "content"));
                                    map.put("review_id", DefensiveClass.optString(jsonobj, "review_id"));
                                    map.put("review", DefensiveClass.optString(jsonobj, "review"));
                                    map.put("rating", DefensiveClass.optString(jsonobj, "rating"));
                                    // The row key isVideovisit is filled from the JSON field
                                    // "visitability"; code that reads this row must use the map
                                    // key, not the JSON name.
                                    map.put("isVideovisit", DefensiveClass.optString(jsonobj, "visitability"));
                                    map.put("isvideo", DefensiveClass.optString(jsonobj, "isvideo"));

                                    formList.add(map);

                                }
                                // Redraws every row, because this page may have been appended or
                                // may have replaced the list.
                                bookingDuoAdapter.notifyDataSetChanged();
                                recyclerViewBooking.setVisibility(View.VISIBLE);

                                // Paging continues only after a full page. Example: 15 rows with
                                // limit 15 sets isLoading false so scrolling loads more; 7 rows or
                                // an empty page sets it true and paging stops.
                                if (jsonArrayresult.length() > 0) {

                                    if (limitCnt > jsonArrayresult.length()) {
                                        isLoading = true;
                                    } else {
                                        isLoading = false;
                                    }

                                } else {
                                    isLoading = true;
                                }

                            } else if (DefensiveClass.optString(mainObj, "status").equalsIgnoreCase("error")) {
                                // An "error" status shows the account-disabled dialog unless the
                                // shared dialog is already showing, so repeated replies do not
                                // stack dialogs.
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                    AnyTableApplication.disabledDialog(getActivity(), DefensiveClass.optString(mainObj, "message"));
                                }

                            } else {
                                // Any other status stops paging and leaves the list as it was.
                                isLoading = true;
                            }

                            // Shows the empty-state layout whenever the list is empty after
                            // handling the reply, including on failure statuses.
                            if (formList.size() == 0) {
                                emptylay.setVisibility(View.VISIBLE);
                            } else {
                                emptylay.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is not cleared, so rows from an earlier load stay
                // visible.
                Log.e(TAG, "getListonErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
                // For a failed scroll request, removes the placeholder and steps offsetCnt back,
                // so the same page is asked for again on the next scroll, and re-enables paging.
                if (isScroll && formList.size() > 0) {
                    formList.remove(formList.size() - 1);
                    bookingDuoAdapter.notifyItemRemoved(formList.size());
                    offsetCnt--;
                    isLoading = false;
                }
                isScroll = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // POST form fields: user id and type, the booking category, and the paging window
                // as decimal strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                params.put("booking_type", stringType);
                // offsetcnt is a row offset, not a page number; ScrollMethod passes offsetCnt *
                // limitCnt.
                params.put("offset", offsetcnt + "");
                params.put("limit", limitCnt + "");
                Log.i(TAG, "getListgetParams: " + params);
                return params;
            }
        };

        // Same policy as the status request: 20 s timeout and no retries, so a timed-out page goes
        // through the error listener above.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * Returns true when the active network is connected or connecting; otherwise shows the
     * network-error toast and returns false. Every caller skips its request on false.
     */
    private boolean checkNetwork() {
        ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();


        // A null NetworkInfo (no active network) and any state other than CONNECTED or CONNECTING
        // both count as offline.
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {

            Log.v("we are connected", "we are connected");

            return true;
        } else {
            AnyTableApplication.normalToast(getActivity(), getString(R.string.neterror));
        }
        return false;
    }


    /**
     * Draws booking rows and the load-more spinner. A null list entry selects the spinner view
     * type, and any other entry is bound as a booking card.
     */
    public class BookingDuoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list object as the fragment's formList, not a copy, so the fragment changes it
         * and only calls notify methods here.
         */
        ArrayList<HashMap<String, String>> Items;
        /**
         * The two view types returned by getItemViewType; onCreateViewHolder inflates a different
         * layout for each.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        Context context;

        public BookingDuoAdapter(Context context, ArrayList<HashMap<String, String>> formList) {
            this.Items = formList;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView bookingNameTxt, bookingAddress, bookingDate, bookStatusTxt, acceptTxt, declineTxt;
            RoundedImageView bookingImage;
            LinearLayout linearLayoutBooking;
            TextView textViewReason, textViewReview;
            CardView mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);

                bookingNameTxt = (TextView) itemView.findViewById(R.id.bookingNameTxt);
                bookingAddress = (TextView) itemView.findViewById(R.id.bookingAddress);
                bookingDate = (TextView) itemView.findViewById(R.id.bookingDate);
                bookStatusTxt = (TextView) itemView.findViewById(R.id.bookStatusTxt);
                acceptTxt = (TextView) itemView.findViewById(R.id.acceptTxt);
                declineTxt = (TextView) itemView.findViewById(R.id.declineTxt);
                bookingImage = (RoundedImageView) itemView.findViewById(R.id.bookingImage);
                mainLay = itemView.findViewById(R.id.mainLay);

                // The whole card opens the details screen; the accept and decline buttons get
                // their own listeners in onBindViewHolder.
                mainLay.setOnClickListener(MyViewHolder.this);

            }


            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.mainLay:
                        Intent intent = new Intent(getActivity(), BookingDetails.class);
                        // Sends the row's HashMap, which is Serializable, as the details payload.
                        // The index comes from getAdapterPosition at click time, so it follows any
                        // later insertions.
                        intent.putExtra("ValuesBookingDetails", Items.get(getAdapterPosition()));
                        intent.putExtra("FragmentStatus", "Current");
                        startActivity(intent);
                        break;
                }
            }
        }

        /**
         * Holder for the trailing spinner row; it needs no binding.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);
                loading = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
            }
        }

        /**
         * Only VIEW_TYPE_ITEM and VIEW_TYPE_LOADING are ever returned by getItemViewType, so the
         * null fallback is not reached by this adapter's own types.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_list_item, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        /**
         * For booking rows, sets the buttons, status text, date and image from the row's map, and
         * attaches click handlers that act on this bound position. Spinner rows need nothing.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

            if (viewHolder instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) viewHolder;
                Log.d("TYPE", stringType);
                String bookdatettStamp = Items.get(position).get("booking_date");
                String timeSlot = Items.get(position).get("time");
                Date dateForrmatss = new Date();
                SimpleDateFormat sdfsss = new SimpleDateFormat("HH:mm");
                // Both branches use the device's default time zone, so the current time is local
                // time whatever the user type.
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    sdfsss.setTimeZone(TimeZone.getDefault());
                } else {
                    sdfsss.setTimeZone(TimeZone.getDefault());
                }
                String curr_date = sdfsss.format(dateForrmatss);

                // Refreshes the shared hour and minute fields for each row, because the
                // five-minute shift below may have changed them during the previous bind.
                String[] splDate = curr_date.split(":");
                currentHr = Integer.parseInt(splDate[0]);
                currentmns = Integer.parseInt(splDate[1]);
                // 1 once today's booked slot time has been reached
                int slotBookby = 0;
                // An empty time string skips the whole check, so such a row is treated as not yet
                // started.
                if (!timeSlot.equalsIgnoreCase("")) {
                    String[] timStr = timeSlot.split(":");
                    Log.e("checktime", "-" + bookdatettStamp + " timStr " + timStr[0] + " :" + timStr[1]);
                    //Date
                    String listdateStr = getDate(Long.parseLong(bookdatettStamp));

                    try {
                        SimpleDateFormat sdfdate = new SimpleDateFormat("dd-MM-yyyy");
                        // Parses and re-formats the booking date so that it and today's date are
                        // written the same way before they are compared as strings.
                        Date comingddate = sdfdate.parse(listdateStr);

                        String comingdate = sdfdate.format(comingddate);

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
                        String currntdate = s.format(cal.getTime());
                        Date datecurrent = s.parse(currntdate);

                        if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                            s.setTimeZone(TimeZone.getDefault());
                        } else {
                            s.setTimeZone(TimeZone.getDefault());
                        }

                        // Today's date in the same "dd-MM-yyyy" form; only an exact match runs the
                        // time comparison.
                        String curntdate = s.format(dateForrmatss);

                        Log.e("dateCheck", "-" + datecurrent + " coming date " + comingddate);

                        // Bookings on any other day, past or future, keep slotBookby at 0.
                        if (curntdate.equalsIgnoreCase(comingdate)) {

                            //Checking hour
                            int bookhr = Integer.parseInt(timStr[0]);
                            int bookmns = Integer.parseInt(timStr[1]);

                            // Example: slot 14:30 at 14:45 gives equal hours and 45 > 30, so
                            // slotBookby is 1; slot 14:30 at 14:30 also gives 1; slot 15:00 at
                            // 14:45 keeps 0.
                            if (bookhr < currentHr || (bookhr == currentHr && (currentmns == bookmns || currentmns > bookmns))) {
                                slotBookby = 1;
                            }

                            // Moves the slot five minutes earlier: 10:20 becomes 10:15, 10:00
                            // becomes 09:55, and minutes 1 to 4 such as 10:03 are left unchanged;
                            // 00:00 is also left as is.
                            if (bookmns != 0) {
                                if (bookmns >= 5) {
                                    bookmns = bookmns - 5;
                                }
                            } else if (bookmns == 0 && bookhr != 0) {
                                bookhr = bookhr - 1;
                                bookmns = 55;
                            }

                            // Moves a current time that falls on the hour back to minute 55 of the
                            // previous hour, for example 14:00 becomes 13:55; this changes the
                            // shared fields until the next bind resets them.
                            if (currentmns == 0 && currentHr != 0) {
                                currentHr = currentHr - 1;
                                currentmns = 55;
                            }


                            if (bookhr == currentHr) {

                                if (currentmns != bookmns) {

                                    if (currentmns > bookmns) {


                                    } else {


                                    }
                                }
                            } else {


                            }


                            Log.e("Checking", " bookhr mns " + bookhr + ":" + bookmns + "currentmns " + currentHr + ":" + currentmns);

                        }

                    } catch (Exception e) {
                        Log.e("bookingException", "-" + e.toString());
                    }

                }

                // Buttons and image are only set for the "current" category; for any other type
                // they keep what the layout or an earlier bind of a recycled holder left.
                if (stringType.equalsIgnoreCase("current")) {
                    // Users get a cancel button; the else branch, for every other user type, gets
                    // accept plus decline or cancel.
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {

                        holder.declineTxt.setTextColor(getResources().getColor(R.color.primary));
                        holder.declineTxt.setText(getString(R.string.cancel));
                        // The branches are checked in order, so a slot that has already started
                        // hides cancel whatever the status; a status of "accepted" or "pending"
                        // shows it.
                        if (slotBookby == 1) {
                            holder.declineTxt.setVisibility(View.GONE);
                        } else if (Items.get(position).get("status").equalsIgnoreCase("accepted")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            if (slotBookby == 1) {
                                holder.declineTxt.setVisibility(View.GONE);
                            } else {
                                holder.declineTxt.setVisibility(View.VISIBLE);
                            }

                        } else if (Items.get(position).get("status").equalsIgnoreCase("pending")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.VISIBLE);

                        } else if (Items.get(position).get("status").equalsIgnoreCase("cancelled")
                                || Items.get(position).get("status").equalsIgnoreCase("declined")
                                || Items.get(position).get("status").equalsIgnoreCase("refunded")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.GONE);
                        } else if (Items.get(position).get("cancel_status").equalsIgnoreCase("false")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.GONE);
                        } else {
                            holder.acceptTxt.setVisibility(View.VISIBLE);
                            holder.declineTxt.setVisibility(View.VISIBLE);
                        }
                        // The review check runs last and always sets acceptTxt, overriding the
                        // visibility chosen above: "0" hides it, an empty id offers "Write
                        // Review", and any other id offers "Edit Review". The tag carries the
                        // choice to the click handler.
                        if (Items.get(position).get("review_id").equalsIgnoreCase("0")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                        } else if (Items.get(position).get("review_id").equalsIgnoreCase("")) {
                            holder.acceptTxt.setText("Write Review");
                            holder.acceptTxt.setTag("Write Review");
                            holder.acceptTxt.setVisibility(View.VISIBLE);
                        } else {
                            holder.acceptTxt.setText("Edit Review");
                            holder.acceptTxt.setTag("Edit Review");
                            holder.acceptTxt.setVisibility(View.VISIBLE);
                        }


                        // An empty image URL shows the placeholder directly; otherwise Picasso
                        // loads the URL into the view, with the same placeholder while loading and
                        // on error.
                        holder.bookingImage.setVisibility(View.VISIBLE);
                        if (Items.get(position).get("user_image").equalsIgnoreCase("")) {
                            holder.bookingImage.setImageResource(R.drawable.ic_placeholder);
                        } else {
                            Picasso.get().load(Items.get(position).get("user_image")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(holder.bookingImage);
                        }

                    } else {
                        // For this role the accept button always carries the "Accept" tag, so its
                        // click posts an accepted status.
                        holder.acceptTxt.setTag("Accept");
                        // Bookings of type "request" label the second button "decline" and others
                        // "cancel"; its click still sends "declined" for every non-user type.
                        if (Items.get(position).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                            holder.declineTxt.setText(getString(R.string.decline));
                        } else {
                            holder.declineTxt.setText(getString(R.string.cancel));
                        }

                        // A started slot hides both buttons before the status is looked at.
                        // "accepted" keeps decline only for non-request bookings, and "pending"
                        // shows both.
                        if (slotBookby == 1) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.GONE);

                        } else if (Items.get(position).get("status").equalsIgnoreCase("accepted")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            if (Items.get(position).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                holder.declineTxt.setVisibility(View.GONE);
                            } else {
                                if (slotBookby == 1) {
                                    holder.declineTxt.setVisibility(View.GONE);
                                } else {
                                    holder.declineTxt.setVisibility(View.VISIBLE);
                                }
                            }

                        } else if (Items.get(position).get("status").equalsIgnoreCase("pending")) {
                            holder.acceptTxt.setVisibility(View.VISIBLE);
                            holder.declineTxt.setVisibility(View.VISIBLE);

                        } else if (Items.get(position).get("status").equalsIgnoreCase("declined")
                                || Items.get(position).get("status").equalsIgnoreCase("cancelled")
                                || Items.get(position).get("status").equalsIgnoreCase("refunded")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.GONE);

                        } else if (Items.get(position).get("cancel_status").equalsIgnoreCase("false")) {
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.GONE);
                        } else {
                            // Fallback for an unlisted status when cancel_status is not "false":
                            // only the decline or cancel button is shown.
                            holder.acceptTxt.setVisibility(View.GONE);
                            holder.declineTxt.setVisibility(View.VISIBLE);
                        }

                        holder.bookingImage.setVisibility(View.VISIBLE);
                        if (Items.get(position).get("user_image").equalsIgnoreCase("")) {
                            holder.bookingImage.setImageResource(R.drawable.ic_placeholder);
                        } else {
                            Picasso.get().load(Items.get(position).get("user_image")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(holder.bookingImage);
                        }
                    }
                }
                // Hides the address line when location is empty, so the card does not keep an
                // empty row.
                if (Items.get(position).get("location").equalsIgnoreCase("")) {
                    holder.bookingAddress.setVisibility(View.GONE);
                } else {
                    holder.bookingAddress.setVisibility(View.VISIBLE);
                }

                holder.bookingAddress.setText(Items.get(position).get("location"));
                // Shows the booking date as two-digit day, English short month and four-digit year
                // from the seconds timestamp, then a comma and the raw time string.
                holder.bookingDate.setText(getFormatDate(Long.parseLong(Items.get(position).get("booking_date"))) + "," + Items.get(position).get("time"));

                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    holder.bookingNameTxt.setText(Items.get(position).get("user_name"));
                } else {
                    holder.bookingNameTxt.setText(Items.get(position).get("user_name"));
                }
                // Known statuses map to localized labels; any other value is shown exactly as the
                // server sent it.
                if (Items.get(position).get("status").equalsIgnoreCase("accepted")) {
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.accepted));
                } else if (Items.get(position).get("status").equalsIgnoreCase("cancelled")) {
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.canceled));
                } else if (Items.get(position).get("status").equalsIgnoreCase("declined")) {
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.declined));
                } else if (Items.get(position).get("status").equalsIgnoreCase("pending")) {
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.pending));
                } else if (Items.get(position).get("status").equalsIgnoreCase("refunded")) {
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.refunded));
                } else {
                    holder.bookStatusTxt.setText(Items.get(position).get("status"));
                }

                // Any exception while building the reason text is ignored, and the rest of the
                // bind continues.
                try {
                    if (!Items.get(position).get("booking_reason").equalsIgnoreCase("")) {
                        String namesbook = "";
                        // booking_reason holds a JSON array of objects with a "name" field.
                        // Example: [{"name":"A"},{"name":"B"}] becomes "A, B", with no separator
                        // after the last one.
                        JSONArray jnob = new JSONArray(Items.get(position).get("booking_reason"));
                        for (int i = 0; i < jnob.length(); i++) {
                            if (jnob.length() - 1 == i) {
                                namesbook = namesbook + jnob.getJSONObject(i).getString("name");
                            } else {
                                namesbook = namesbook + jnob.getJSONObject(i).getString("name") + ", ";
                            }
                        }
                        holder.textViewReason.setText(namesbook);
                    } else {
                        holder.textViewReason.setText("");
                    }
                } catch (Exception e) {
                }

                // Handler for the accept or review button; which action it takes depends on the
                // tag set during this bind.
                holder.acceptTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks repeated taps on the button through the shared helper before any
                        // request or screen change starts.
                        AnyTableApplication.preventMultipleClick(holder.acceptTxt);
                        // The tag is set on every path that leaves acceptTxt visible in the
                        // "current" category, and the chosen action depends on it.
                        String stringTag = holder.acceptTxt.getTag().toString();
                        String reviFromBook = Items.get(position).get("review_id");
                        // "Accept" checks the network and then posts "accepted" for this row; the
                        // row's status is updated in cancelAcceptBooking's response.
                        if (stringTag.equalsIgnoreCase("Accept")) {
                            if (checkNetwork())
                                cancelAcceptBooking("accepted", Items.get(position).get("booking_id"), position);
                        } else if (stringTag.equalsIgnoreCase("Edit Review")) {
                            // Edit passes the existing review id, rating and text along with the
                            // hotel and booking ids, so the review screen can prefill them.
                            String ratefromBook = Items.get(position).get("rating");
                            String commFromBook = Items.get(position).get("review");
                            String htlIDfromBook = Items.get(position).get("hotel_id");
                            String bookingIDfromBook = Items.get(position).get("booking_id");
                            Intent intent = new Intent(getActivity(), EditReviewActivity.class);
                            intent.putExtra("ReviewId", reviFromBook);
                            intent.putExtra("ReviewComments", commFromBook);
                            intent.putExtra("ReviewRating", ratefromBook);
                            intent.putExtra("ReviewHotelId", htlIDfromBook);
                            intent.putExtra("ReviewBookingId", bookingIDfromBook);
                            intent.putExtra("Title", "Edit Review");
                            startActivity(intent);
                        } else if (stringTag.equalsIgnoreCase("Write Review")) {
                            // Write sends the same extras as Edit; here ReviewId is the empty
                            // string, and only the Title differs.
                            String ratefromBook = Items.get(position).get("rating");
                            String commFromBook = Items.get(position).get("review");
                            String htlIDfromBook = Items.get(position).get("hotel_id");
                            String bookingIDfromBook = Items.get(position).get("booking_id");
                            Intent intent = new Intent(getActivity(), EditReviewActivity.class);
                            intent.putExtra("ReviewRating", ratefromBook);
                            intent.putExtra("ReviewId", reviFromBook);
                            intent.putExtra("ReviewComments", commFromBook);
                            intent.putExtra("ReviewHotelId", htlIDfromBook);
                            intent.putExtra("ReviewBookingId", bookingIDfromBook);
                            Log.e(TAG, "onClick: " + htlIDfromBook + bookingIDfromBook);
                            Log.d(TAG, "onClick: " + bookingIDfromBook);
                            intent.putExtra("Title", "Write Review");
                            startActivity(intent);
                        }

                    }
                });
                // Handler for the second button: users cancel and every other user type declines,
                // each only when checkNetwork succeeds.
                holder.declineTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (GetSet.getUserType().equalsIgnoreCase("user")) {
                            if (checkNetwork()) {
                                cancelAcceptBooking("cancelled", Items.get(position).get("booking_id"), position);
                            }

                        } else {
                            if (checkNetwork()) {
                                cancelAcceptBooking("declined", Items.get(position).get("booking_id"), position);
                            }

                        }
                        // Applies the multiple-click guard here after the request is queued,
                        // unlike the accept handler, which applies it first.
                        AnyTableApplication.preventMultipleClick(holder.declineTxt);
                    }
                });
            } else if (viewHolder instanceof LoadingViewHolder) {
                // The spinner row's indicator needs no per-position data, so nothing is bound.
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            }
        }

        /**
         * Counts spinner placeholders too, since they are real entries in the list.
         */
        @Override
        public int getItemCount() {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the load-more placeholder from ScrollMethod; every non-null entry is
            // a booking row.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }


    }

    /**
     * Formats a seconds timestamp as two-digit day, abbreviated month and four-digit year, using
     * the US locale for month names.
     */
    private String getFormatDate(long hostdate) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Turns seconds into milliseconds; for example 1000 seconds becomes 1,000,000 ms.
        cal.setTimeInMillis(hostdate * 1000);
        String date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        return sdf.format(cal.getTime());
    }

    /**
     * Formats a seconds timestamp as "dd-MM-yyyy" in the device's default time zone;
     * onBindViewHolder parses that back with the same pattern to compare against today.
     */
    private String getDate(long hostdate) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(hostdate * 1000);
        // DateFormat.format uses the calendar's time zone, which is the device default, so the
        // date can differ from the server's day near midnight.
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }


}
