/*
 * Shows a paged list of notifications for the logged-in account, read from one of two server lists
 * chosen by the intent's "type" extra: "notify" uses the general notifications endpoint with the
 * notify adapter, and any other value uses the admin messages endpoint with the adminnotify
 * adapter. onCreate checks the stored login, redirects when needed, binds the views, picks the
 * adapter and requests page zero; ScrollMethod then requests each next page of 15 rows when the
 * end of the list comes into view. The scroll listener and the response handlers share offsetCnt,
 * isLoading and isScroll: the listener appends a null loading row and sets the flags, and a
 * response removes that row, appends the parsed rows and reopens or closes further loading. Each
 * adapter holds the same list object that the activity fills, so rows appear once the handlers
 * call the adapter's notify methods.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.external.TimeAgo;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminNotification extends BaseActivity implements View.OnClickListener {
    private static String TAG = "AdminNotification";
    RecyclerView messagelist;
    adminnotify adapter;
    RecyclerView listView;
    int currentPage = 0;
    int previousTotal = 0;
    /**
     * How many rows from the end trigger the next page; with 1 and 15 loaded rows, loading starts
     * once index 14 is visible, because 15 <= 14 + 1.
     */
    int visibleThreshold = 1;
    /**
     * Rows of the admin-message view; this same list object is passed to adminnotify, and while a
     * page is pending its last entry is null.
     */
    ArrayList<HashMap<String, String>> adminnotifications = new ArrayList<HashMap<String, String>>();
    /**
     * Rows of the general view, shared by reference with the notify adapter, which draws a
     * trailing null entry as the loading row.
     */
    ArrayList<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();
    Typeface medium;
    ImageView back;
    View divider1;
    View footer;
    TextView title;
    RelativeLayout bannerLay;
    AVLoadingIndicatorView loader;
    /**
     * When true, the next admin-message response empties the list before adding its rows and then
     * resets this to false.
     */
    boolean pulldown = false;
    /**
     * True from the moment the scroll listener appends a loading row until a response or
     * removeLoadingRow handles it; the handlers only drop the last row while this is set, so a
     * first-page response never removes a real row.
     */
    private boolean isScroll = false;
    /**
     * Page index, not a row offset: the offset sent is offsetCnt * limitCnt, so pages 0, 1 and 2
     * ask for offsets 0, 15 and 30.
     */
    private int offsetCnt = 0;
    /**
     * Page size sent as "limit" with every request of both kinds.
     */
    private int limitCnt = 15;
    private boolean loadmore = false;
    /**
     * Blocks the scroll listener while a page is in flight; a response that returns rows clears
     * it, while an empty page leaves it true so no further pages are requested.
     */
    private boolean isLoading;
    private int lastVisibleItem;

    /**
     * The intent's "type" extra; "notify" in any case selects the general list, adapter and
     * endpoint, and every other value selects the admin ones.
     */
    String Type;
    LinearLayout nullLay;
    private int totalItemCount;
    notify notifyadapter;

    /**
     * Checks the stored session first, then builds the screen. finish() only schedules the close,
     * so the view setup below still runs in every branch, including the ones that start another
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);
        SharedPreferences preference = getApplicationContext().getSharedPreferences("AnyTablePref", Context.MODE_PRIVATE);
        // Without the stored "isLogged" flag the user is sent to LoginActivity.
        if (!(preference.getBoolean("isLogged", false))) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
        } else {

            String Loggedid = preference.getString("user_id", "");
            // A stored id that differs from the in-memory GetSet id sends the user to the main
            // screen for GetSet's current user type ("User" to UserMainActivity, any other type to
            // HotelMainActivity); only a matching id registers this activity with
            // AnyTableApplication's receiver.
            if (!Loggedid.equalsIgnoreCase(GetSet.getUserId())) {
                if (GetSet.getUserType().equalsIgnoreCase("User")) {
                    Intent a = new Intent(getApplicationContext(), UserMainActivity.class);
                    startActivity(a);
                    finish();
                } else {
                    Intent a = new Intent(getApplicationContext(), HotelMainActivity.class);
                    startActivity(a);
                    finish();
                }
            } else {
                AnyTableApplication.registerReceiver(this);
            }
        }
        listView = findViewById(R.id.adminnotification);
        back = findViewById(R.id.back);
        messagelist = findViewById(R.id.messages);
        divider1 = findViewById(R.id.line1);
        loader = findViewById(R.id.loadingIndicator);
        title = findViewById(R.id.title);
        nullLay = findViewById(R.id.nullLay);
        bannerLay = findViewById(R.id.bannerlay);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AnyTablePref", MODE_PRIVATE);
        // Reloads GetSet's login fields from the same preferences, so the requests and bindings
        // below read the stored id, type and first name.
        if (prefs.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            GetSet.setUserType(prefs.getString("user_type", ""));
            GetSet.setUserId(prefs.getString("user_id", null));
            GetSet.setFirstName(prefs.getString(Constants.TAG_FIRSTNAME, null));
        }
        // Right-to-left layouts turn the back arrow by 180 degrees so it points the other way.
        if (AnyTableApplication.isRTL(AdminNotification.this))
            back.setRotation(180);
        else
            back.setRotation(0);
        title.setText(getResources().getString(R.string.notification));
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Type = getIntent().getStringExtra("type");
        // Page zero starts with isLoading true, so the scroll listener cannot ask for a second
        // page before the first response arrives.
        loader.setVisibility(View.VISIBLE);
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        if (Type.equalsIgnoreCase("notify")) {
            setNotifyAdapter();
            getnotifications(offsetCnt);
        } else {
            setAdapter();
            getadminnotifications(offsetCnt);
        }
        // Attached after the adapter because ScrollMethod casts the layout manager that setAdapter
        // or setNotifyAdapter installs.
        ScrollMethod();
    }

    /**
     * Adds the infinite-scroll listener: when the last visible row nears the end of the list, it
     * appends a loading row to the list that Type selects and requests the next page from the
     * matching endpoint.
     */
    public void ScrollMethod() {
        // Read once here; both adapter setups install a vertical LinearLayoutManager, so the cast
        // holds.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listView.getLayoutManager();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.i(TAG, "onScrolled: " + isLoading + ":" + totalItemCount + ":" + lastVisibleItem + ":" + visibleThreshold);

                // Example: with 30 rows loaded and row 29 visible, 30 <= 29 + 1, so page 2 is
                // requested; while isLoading is true nothing happens however far the list is
                // scrolled.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("haint", "Load More");
                    // a null entry is shown as the loading row
                    if (Type.equalsIgnoreCase("notify")) {
                        notifications.add(null);
                        notifyadapter.notifyItemInserted(notifications.size() - 1);
                    } else {
                        adminnotifications.add(null);
                        adapter.notifyItemInserted(adminnotifications.size() - 1);
                    }


                    // offsetCnt is advanced before the request, so the response handlers and
                    // removeLoadingRow see the page that is in flight; after one earlier scroll
                    // this gives 2 * 15 = 30.
                    offsetCnt = offsetCnt + 1;
                    int offsett = offsetCnt * limitCnt;
                    isScroll = true;
                    if (Type.equalsIgnoreCase("notify")) {
                        getnotifications(offsett);
                    } else {
                        getadminnotifications(offsett);
                    }
                    // Set after queueing the request; Volley delivers the response later on the
                    // main thread, so the handler's own value of isLoading comes after this one.
                    isLoading = true;
                }
            }

        });
    }

    /**
     * Required by View.OnClickListener; the back arrow uses its own listener set in onCreate.
     */
    @Override
    public void onClick(View view) {

    }


    /**
     * When this screen is the only one in its task, back replaces the task with the main screen
     * for the user type ("user" or "hotel", compared ignoring case); any other type leaves the
     * back press with no effect. Otherwise normal back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent i = new Intent(this, UserMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                finish();
                Intent i = new Intent(this, HotelMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Posts one page request to the admin messages endpoint; page is the row offset (0, 15, 30,
     * and so on). Parsing of the response body is left to ApiParsing.getadminnotification.
     */
    private void getadminnotifications(final int page) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "getadminmessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The full-screen loader is only shown for the first page; hiding it on
                        // every response is harmless afterwards.
                        loader.setVisibility(View.GONE);
                        Log.i(TAG, "getadminnotificationsonResponse: " + response);

                        ApiParsing ap = new ApiParsing(AdminNotification.this);
                        // Drops the loading row that the scroll listener appended for this page.
                        if (isScroll && adminnotifications.size() > 0) {
                            adminnotifications.remove(adminnotifications.size() - 1);
                            adapter.notifyItemRemoved(adminnotifications.size());
                        }
                        isScroll = false;
                        // A pending reload replaces the list, so rows from older pages do not stay
                        // in front of the new ones.
                        if (pulldown) {
                            adminnotifications.clear();
                            pulldown = false;

                        }

                        // Rows are appended in server order behind the rows already shown.
                        ArrayList<HashMap<String, String>> rows = ap.getadminnotification(response);
                        adminnotifications.addAll(rows);

                        // An empty list shows the empty-state layout, and a non-empty list hides
                        // it. An empty page stops further scroll-triggered requests.
                        if (adminnotifications.size() == 0) {
                            // In this branch isLoading is not changed, so it stays true from the
                            // request and scrolling an empty list asks for nothing.
                            nullLay.setVisibility(View.VISIBLE);
                        } else {
                            nullLay.setVisibility(View.GONE);
                            isLoading = rows.isEmpty();
                        }
                        // Redraws the whole list, which also covers the row removed and the rows
                        // added above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        loadmore = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getadminnotificationsonErrorResponse: " + error.getMessage());
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                headers.put("Authorization", authorization);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("offset", "" + page);
                params.put("limit", "" + limitCnt);
                Log.i(TAG, "getadminnotificationsgetParams: " + params);
                return params;
            }
        };

        // A 20-second socket timeout with zero retries, so a failed POST is not sent again
        // automatically.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Undoes a failed scroll page of the general list: drops the trailing null row, steps
     * offsetCnt back so the same offset is requested next time, and clears isLoading so scrolling
     * can retry. It acts only while isScroll is still set, that is, before a response handler has
     * already removed the row.
     */
    private void removeLoadingRow() {
        if (isScroll && notifications.size() > 0) {
            notifications.remove(notifications.size() - 1);
            notifyadapter.notifyItemRemoved(notifications.size());
            offsetCnt = offsetCnt - 1;
            isLoading = false;
        }
        isScroll = false;
    }

    /**
     * Binds adminnotify to the admin list with a vertical, non-reversed layout; ScrollMethod
     * depends on this layout manager.
     */
    public void setAdapter() {
        adapter = new adminnotify(AdminNotification.this, adminnotifications);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager2);
        listView.setAdapter(adapter);
    }

    /**
     * Same setup for the general list and the notify adapter.
     */
    public void setNotifyAdapter() {
        notifyadapter = new notify(AdminNotification.this, notifications);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager2);
        listView.setAdapter(notifyadapter);
    }

    /**
     * Posts one page request to the general notifications endpoint and maps each "result" entry
     * into a HashMap whose keys the notify adapter reads by name.
     */
    private void getnotifications(final int offsetcnt) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "getnotifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "getnotificationsonResponse: " + response);
                            loader.setVisibility(View.GONE);

                            // Parsed before the loading row is removed, so a body that is not a
                            // JSON object reaches the catch with isScroll still true, and
                            // removeLoadingRow drops the row there.
                            JSONObject jsonObj = new JSONObject(response);

                            if (isScroll && notifications.size() > 0) {
                                notifications.remove(notifications.size() - 1);
                                notifyadapter.notifyItemRemoved(notifications.size());
                            }
                            isScroll = false;

                            if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("true")) {

                                // Offset 0 is the first page, so it replaces the list instead of
                                // extending it.
                                if (offsetcnt == 0) {
                                    notifications.clear();
                                }

                                JSONArray Result = jsonObj.getJSONArray("result");

                                for (int i = 0; i < Result.length(); i++) {
                                    JSONObject obj = Result.getJSONObject(i);
                                    HashMap<String, String> tempMap = new HashMap<String, String>();
                                    String type = DefensiveClass.optString(obj, "type");
                                    tempMap.put("type", type);
                                    tempMap.put("notification_id", DefensiveClass.optString(obj, "notification_id"));
                                    tempMap.put("user_id", DefensiveClass.optString(obj, "user_id"));
                                    tempMap.put("user_image", DefensiveClass.optString(obj, "user_image"));
                                    tempMap.put("user_name", DefensiveClass.optString(obj, "user_name"));
                                    tempMap.put("date", DefensiveClass.optString(obj, "date"));
                                    tempMap.put("time", DefensiveClass.optString(obj, "time"));
                                    tempMap.put("booking_id", DefensiveClass.optString(obj, "booking_id"));
                                    tempMap.put("notifymessage", DefensiveClass.optString(obj, "notifymessage"));
                                    // Message-like types ("message", "adminmessage", "adminlog",
                                    // "adminpay") carry message fields; every other type carries
                                    // listing fields such as list_name, which the adapter puts
                                    // into its text.
                                    if (type.equalsIgnoreCase("message") || type.equalsIgnoreCase("adminmessage") || type.equalsIgnoreCase("adminlog") || type.equalsIgnoreCase("adminpay")) {
                                        tempMap.put("message_id", DefensiveClass.optString(obj, "message_id"));
                                        tempMap.put("message", DefensiveClass.optString(obj, "message"));
                                    } else {
                                        tempMap.put("list_id", DefensiveClass.optString(obj, "list_id"));
                                        tempMap.put("list_name", DefensiveClass.optString(obj, "list_name"));
                                        tempMap.put("list_image", DefensiveClass.optString(obj, "list_image"));
                                        tempMap.put("block", DefensiveClass.optString(obj, "block"));
                                    }


                                    notifications.add(tempMap);
                                }

                                notifyadapter.notifyDataSetChanged();
                                Log.i(TAG, "getnotificationsonResponses: " + Result.length());
                                // A non-empty page reopens scroll loading, and an empty page marks
                                // the end, so the listener stops asking.
                                if (Result.length() > 0) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }
                            } else if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("error")) {
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                    AnyTableApplication.disabledDialog(AdminNotification.this, DefensiveClass.optString(jsonObj, "message"));
                                }
                            } else {
                                // Any other status ends paging by leaving isLoading true.
                                isLoading = true;
                            }
                            // Checked after every handled response, so the empty-state layout
                            // tracks the list even when the status was not "true".
                            if (notifications.size() == 0) {
                                nullLay.setVisibility(View.VISIBLE);
                            } else {
                                nullLay.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "getnotificationsonResponse: " + e.getMessage());
                            // Reached when the body or a "result" entry cannot be read as
                            // expected.
                            removeLoadingRow();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getnotificationsonErrorResponse: " + error.getMessage());
                loader.setVisibility(View.GONE);
                // A network failure or timeout rolls back the pending scroll page through
                // removeLoadingRow.
                removeLoadingRow();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                headers.put("Authorization", authorization);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + limitCnt);
                Log.i(TAG, "getnotificationsgetParams: " + params);
                return params;
            }
        };

        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Adapter for admin messages; it reads admin_image, message, date and time from each row map
     * of the shared list.
     */
    public class adminnotify extends RecyclerView.Adapter {
        Context context;
        private ArrayList<HashMap<String, String>> data;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public adminnotify(Context context, ArrayList<HashMap<String, String>> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports TYPE_ITEM, so only the message layout is created by this
            // adapter.
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adminmessage_item, parent, false);
                return new MyViewHolder(v);
            }

            // Any view type other than TYPE_ITEM gets no holder.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                HashMap<String, String> tempMap = data.get(position);
                // Picasso shows the app icon until the admin image is loaded, then fits and
                // center-crops it into the rounded view.
                Picasso.get().load(tempMap.get("admin_image")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(myViewHolder.image);
                myViewHolder.message.setText(tempMap.get("message"));
                long date = 0, time = 0;
                // Both values must be present to be parsed as numbers; otherwise 0 and 0 are
                // passed to TimeAgo.
                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    date = Long.parseLong(tempMap.get("date"));
                    time = Long.parseLong(tempMap.get("time"));
                }
                TimeAgo timeAgo = new TimeAgo(context);
                myViewHolder.date.setText(timeAgo.getTimeAgo(date, time));

            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the views of one admin message row; the name field is looked up but not set by
         * onBindViewHolder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RoundedImageView image;


            TextView name, message, date;

            public MyViewHolder(View view) {
                super(view);

                name = (TextView) view.findViewById(R.id.userNameTxt);
                message = (TextView) view.findViewById(R.id.messageTxt);
                image = view.findViewById(R.id.userImage);
                date = view.findViewById(R.id.dateTxt);


            }

            @Override
            public void onClick(View view) {
            }
        }

        /**
         * Holds a loading indicator that is made visible when the holder is created.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View v) {
                super(v);
                loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Header holder that shows the search title and hides the plain page title.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitleSearch, pageTitle;

            public HeaderViewHolder(View v) {
                super(v);
                pageTitle = (TextView) v.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) v.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a time in seconds and multiplies it by 1000 for Calendar; for example 86400 gives
     * "02-01-1970" in a UTC zone.
     */
    private String getDate(long time1) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time1 * 1000);
            // Formatted as a dd-MM-yyyy string in the device zone; any exception gives an empty
            // string.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String date = sdf.format(calendar.getTime());
            return date;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Adapter for the general list: a null row becomes a loading row, and each other row gets a
     * name, an image, a relative time, a text built from its "type" and a click target.
     */
    public class notify extends RecyclerView.Adapter {
        Context context;
        private ArrayList<HashMap<String, String>> data;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public notify(Context context, ArrayList<HashMap<String, String>> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_list_item, parent, false);
                return new MyViewHolder(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(LoadingViewHolder.LAYOUT_RES, parent, false);
                return new LoadingViewHolder(v);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are the loading rows added by the scroll listener; every other entry is
            // a notification.
            return data.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                final HashMap<String, String> tempMap = data.get(position);
                Log.i(TAG, "getViewtempMap: " + tempMap);
                myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                // An empty user_image shows the local placeholder for every user type; any other
                // value is loaded by Picasso with the app icon as placeholder.
                if (tempMap.get("user_image").equalsIgnoreCase("")) {
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        myViewHolder.image.setImageResource(R.drawable.ic_placeholder);
                    } else {
                        myViewHolder.image.setImageResource(R.drawable.ic_placeholder);
                    }
                } else {
                    if (tempMap.get("user_name").equalsIgnoreCase("Admin")) {
                        Picasso.get().load(tempMap.get("user_image")).placeholder(R.mipmap.app_icon).centerCrop().fit().into(myViewHolder.image);
                    } else
                        Picasso.get().load(tempMap.get("user_image")).placeholder(R.mipmap.app_icon).centerCrop().fit().into(myViewHolder.image);

                }
                long date = 0, time = 0;
                String bookDate = "";
                // date is read twice, once for TimeAgo and once as seconds for getDate, which
                // gives the "dd-MM-yyyy" text used in the messages below.
                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    date = Long.parseLong(tempMap.get("date"));
                    time = Long.parseLong(tempMap.get("time"));
                    bookDate = getDate(Long.parseLong(tempMap.get("date")));
                    Log.i(TAG, "bookDate" + "onBindViewHolder: " + bookDate);
                }
                TimeAgo timeAgo = new TimeAgo(context);
                myViewHolder.date.setText(timeAgo.getTimeAgo(date, time));

                // Replaces the holder's own listener on every bind, so the click always acts on
                // the row bound at that time.
                myViewHolder.mainLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Booking-related types open BookingDetails with the whole row map as
                        // "ValuesBookingDetails" and an empty "FragmentStatus"; "review" opens
                        // ReviewListActivity, and other types do nothing on click.
                        if (tempMap.get("type").equalsIgnoreCase("accepted") || tempMap.get("type").equalsIgnoreCase("declined") || tempMap.get("type").equalsIgnoreCase("cancelled") || tempMap.get("type").equalsIgnoreCase("request") || tempMap.get("type").equalsIgnoreCase("adminpay") || tempMap.get("type").equalsIgnoreCase("refunded")) {
                            Intent ii = new Intent(getApplicationContext(), BookingDetails.class);
                            ii.putExtra("ValuesBookingDetails", tempMap);
                            ii.putExtra("FragmentStatus", "");
                            startActivity(ii);

                        } else if (tempMap.get("type").equalsIgnoreCase("review")) {
                            Intent i = new Intent(getApplicationContext(), ReviewListActivity.class);
                            startActivity(i);
                        }
                    }
                });
                String bookDate1 = bookDate;
                // Java's string switch is case-sensitive, unlike the equalsIgnoreCase checks in
                // the click handler; types with no case leave the message text unchanged.
                switch (tempMap.get("type")) {
                    case "request":
                        // For hotel accounts a request reads as a reservation received, and for
                        // other accounts as a reservation made; both name the listing and the
                        // booking date.
                        if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                            myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                            myViewHolder.message.setText(getString(R.string.reservation_got_notify_message) + " " + tempMap.get("list_name") + " " + getString(R.string.on) + " " + bookDate1);
                        } else {
                            myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                            myViewHolder.message.setText(getString(R.string.reservation_made_notify_message) + " " + tempMap.get("list_name")
                                    + " " + getString(R.string.on) + " " + bookDate1);
                        }
                        break;
                    case "accepted":
                        // Hotel accounts see the received-reservation text followed by the user's
                        // name; other accounts see the accept text with the booking date.
                        if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                            myViewHolder.message.setText(getString(R.string.reservation_got_notify_message) + " " + tempMap.get("user_name"));
                        } else {
                            myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                            myViewHolder.message.setText(getString(R.string.accept_notify_message) + " "
                                    + getString(R.string.on) + " " + bookDate1);
                        }
                        break;
                    case "reservation":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.reservation_got_notify_message) + " " + tempMap.get("list_name")+ " " + getString(R.string.on) + " " + bookDate1);
                        break;

                    case "cancelled":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.cancel_notify_message) + " " + tempMap.get("list_name")
                                + " " + getString(R.string.on) + " " + bookDate1);
                        break;
                    case "declined":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.decline_notify_message) + " " + tempMap.get("list_name") + " "
                                + getString(R.string.on) + " " + bookDate1);
                        break;
                    case "review":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.review_notify_message) + " " + tempMap.get("list_name"));
                        break;
                    case "adminmessage":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.message_notify_message) + " " + tempMap.get("message"));
                        break;
                    case "message":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.message_notify_message) + " " + tempMap.get("message"));
                        break;
                    case "claim":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(tempMap.get("notifymessage") + " " + tempMap.get("list_name"));
                        break;
                    case "paid":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.paid_message) + " " + tempMap.get("list_name"));
                        break;
                    case "adminlog":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(" " + tempMap.get("message"));
                        break;
                    case "adminpay":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.message_notify_message) + " " + tempMap.get("message"));
                        break;
                    case "refunded":
                        myViewHolder.userNameTxt.setText(tempMap.get("user_name"));
                        myViewHolder.message.setText(getString(R.string.refund_msg) + " " + tempMap.get("list_name") + " " + getString(R.string.on) + " " + bookDate1);
                        break;
                    // Only the message is set here; the name shown is the user_name set at the
                    // start of the bind.
                    case "hotel_approve":
                        myViewHolder.message.setText(getString(R.string.hospitalapprove_message) + " " + tempMap.get("list_name"));
                        break;
                    default:
                        break;
                }

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        /**
         * Holds the views of one notification row; the card registers this holder as its click
         * listener, but every bind replaces that listener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView message, date, userNameTxt;
            ImageView image;
            CardView mainLay;
            View divider;

            public MyViewHolder(View view) {
                super(view);
                message = (TextView) view.findViewById(R.id.messageTxt);
                image = view.findViewById(R.id.userImage);
                date = view.findViewById(R.id.dateTxt);
                userNameTxt = (TextView) view.findViewById(R.id.userNameTxt);
                mainLay = (CardView) view.findViewById(R.id.mainLay);

                mainLay.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {

            }
        }

        /**
         * Holder for the null loading row, inflated from LAYOUT_RES in onCreateViewHolder.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }

        /**
         * Holds a loading indicator that is made visible when the holder is created.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View v) {
                super(v);
                loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Header holder that shows the search title and hides the plain page title.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitleSearch, pageTitle;

            public HeaderViewHolder(View v) {
                super(v);
                pageTitle = (TextView) v.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) v.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }
    }
}
