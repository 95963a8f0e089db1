/*
 * Shows a list of reviews fetched from the server's "reviewlist" endpoint in a RecyclerView with
 * pull-to-refresh, for either the logged-in account or a hotel given by intent extras. onCreate
 * binds the views, copies the saved login from shared preferences into GetSet and installs an
 * adapter on the empty formList. onResume and onRefresh reset the paging state and call getList,
 * which posts a Volley request whose parameters depend on wayType. On success the JSON array is
 * turned into string maps, a new adapter and layout manager are set, and the empty-state layout is
 * shown or hidden. The refreshing flag stays true from the start of getList until its response or
 * error, and onRefresh does nothing while it is set. The inner adapter binds each map to a card
 * and, for users not coming from hotel details, opens EditReviewActivity with that review's
 * fields.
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Log tag used by the request and response logs in getList.
     */
    private static String TAG = ReviewListActivity.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares the "AnyTablePref" handle that onCreate
     * opens.
     */
    public static SharedPreferences pref;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerViewReview;
    EditText editTextSearch;
    TextView customTextViewTitle;
    RelativeLayout relativeLayoutApplyLay, bannerLay;
    ImageView backImg;
    LinearLayout linearLayoutItemLay, linearLayoutNullLay;
    TextView noData, savedTitle;
    AVLoadingIndicatorView loading;
    /**
     * Set from the tapped row just before the edit screen is started.
     */
    String stringReviewId;
    /**
     * Updated on each scroll event and compared so that a load fires when the last visible
     * position plus visibleThreshold reaches the item count.
     */
    private int lastVisibleItem, totalItemCount;
    private final int visibleThreshold = 1;
    /**
     * While true, the scroll listener will not request another page; getList's success clears it
     * only when the page had rows.
     */
    private boolean isLoading;
    ReviewListAdapter reviewListAdapter;
    /**
     * Page size for scroll loading: the nth extra page uses offset n * 30, so the second scroll
     * load asks for offset 60.
     */
    private final int limitCnt = 30;
    /**
     * Backing rows for the adapter; getList replaces this reference on each response, which is why
     * it also builds a new adapter.
     */
    ArrayList<HashMap<String, String>> formList = new ArrayList<HashMap<String, String>>();
    boolean refreshing = false;
    /**
     * Holds "hoteldetails" when the screen was opened from a hotel page, which switches the
     * request to hotelId and hides the edit option.
     */
    String wayType = "";
    String hotelId="";
    private boolean isScroll = false;
    private int offsetCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setVisibility(View.VISIBLE);
        customTextViewTitle = findViewById(R.id.title);
        editTextSearch = findViewById(R.id.search);
        // The shared layout's search field and apply bar are not used on this screen.
        editTextSearch.setVisibility(View.GONE);
        recyclerViewReview = findViewById(R.id.recyclerViewReview);
        linearLayoutNullLay = findViewById(R.id.nullLay);
        relativeLayoutApplyLay = findViewById(R.id.applyLay);
        relativeLayoutApplyLay.setVisibility(View.GONE);
        linearLayoutItemLay = findViewById(R.id.itemlay);
        savedTitle = findViewById(R.id.savedtitle);
        backImg = findViewById(R.id.back);
        loading = findViewById(R.id.loading);
        bannerLay = findViewById(R.id.bannerlay);
        backImg.setVisibility(View.VISIBLE);
        customTextViewTitle.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);
        customTextViewTitle.setText(getString(R.string.reviewtitle));
        // The extra is optional; without it wayType stays "" and the logged-in account's reviews
        // are requested.
        if(getIntent().hasExtra("wayType"))
            wayType = getIntent().getStringExtra("wayType");
        // May be null when the extra is absent, but it is only read when wayType is
        // "hoteldetails".
        hotelId = getIntent().getStringExtra("hotel_id");
        pref = getApplicationContext().getSharedPreferences("AnyTablePref", MODE_PRIVATE);
        // Mirrors the back arrow for right-to-left layouts.
        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // Restores the session into GetSet so getParams and the adapter can read the user id and
        // type; when not logged in, GetSet keeps whatever values it already held.
        if (pref.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            GetSet.setUserType(pref.getString("user_type", ""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
        }
        // The spinner stays visible until the first response or error hides it, so it keeps
        // spinning if onResume finds no network.
        loading.setVisibility(View.VISIBLE);
        swipeLayout.setOnRefreshListener(this);
        // The adapter starts on the empty list; a layout manager is only attached in getList's
        // success branch.
        reviewListAdapter = new ReviewListAdapter(ReviewListActivity.this, formList);
        recyclerViewReview.setAdapter(reviewListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, for example after editing a review, so
        // the list is always reloaded from offset 0 and scroll loading is blocked until the
        // response arrives.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        if (checkNetwork())
            getList(0);
    }

    /**
     * Reads the asset reviewlist.json in a single read sized by available(); returns null on an
     * IOException, and also below KITKAT because the string is only built on newer versions.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("reviewlist.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds formList from the asset's "results" array when its status is "true"; if the text
     * cannot be parsed, formList keeps its old contents, and an error partway through the array
     * leaves the rows read so far.
     */
    private void setAdapter() {
        try {
            JSONObject jObj = new JSONObject(loadJSONFromAsset());
            formList = new ArrayList<>();
            // The status is compared case-insensitively with "true"; any other value leaves
            // formList empty.
            if (DefensiveClass.optString(jObj, "status").equalsIgnoreCase("true")) {
                JSONArray jArray = jObj.getJSONArray("results");
                for (int i = 0; i < jArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject object = jArray.getJSONObject(i);
                    map.put(Constants.TAG_USERID, DefensiveClass.optString(object, Constants.TAG_USERID));
                    map.put("user_name", DefensiveClass.optString(object, "user_name"));
                    map.put("user_image", DefensiveClass.optString(object, "user_image"));
                    map.put("reviewer_id", DefensiveClass.optString(object, "reviewer_id"));
                    map.put("date", DefensiveClass.optString(object, "date"));
                    map.put("rating", DefensiveClass.optString(object, "rating"));
                    map.put("review_id", DefensiveClass.optString(object, "review_id"));
                    map.put("booking_id", DefensiveClass.optString(object, "booking_id"));
                    map.put("review", DefensiveClass.optString(object, "review"));
                    formList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // As the only activity in its task, leaving would close the app, so the home screen for
        // the user type is started instead; with a type other than "user" or "hotel", back does
        // nothing.
        if (isTaskRoot()) {
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent intent = new Intent(this, UserMainActivity.class);
                // CLEAR_TOP with NEW_TASK reuses an existing home activity in a task instead of
                // stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                finish();
                Intent intent = new Intent(this, HotelMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight, so repeated pulls do not start overlapping
        // requests.
        if (!refreshing) {
            offsetCnt = 0;
            isScroll = false;
            isLoading = true;
            formList.clear();
            // Clearing and notifying first removes the old rows at once, before the new data
            // arrives.
            reviewListAdapter.notifyDataSetChanged();
            if (checkNetwork())
                getList(0);
            else
                swipeLayout.setRefreshing(false);
        }
    }

    private void getList(final int offsetcnt) {
        // Cleared again in both the response and the error listener.
        refreshing = true;
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, Configs.URL + "reviewlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "getListonResponse: " + response);
                            // The spinner and refresh indicator are hidden before parsing, so they
                            // clear even if the JSON is invalid.
                            loading.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                            JSONObject jObj = new JSONObject(response);
                            // A fresh list per response means the adapter built below holds only
                            // this response's rows.
                            formList = new ArrayList<>();
                            if (DefensiveClass.optString(jObj, "status").equalsIgnoreCase("true")) {
                                if (offsetcnt == 0)
                                    formList.clear();
                                // Each field is read with DefensiveClass.optString under the keys
                                // that onBindViewHolder later reads.
                                JSONArray jArray = jObj.getJSONArray("review");
                                for (int i = 0; i < jArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject object = jArray.getJSONObject(i);
                                    map.put("reviewer_name", DefensiveClass.optString(object, "reviewer_name"));
                                    map.put("reviewer_id", DefensiveClass.optString(object, "reviewer_id"));
                                    map.put("reviewer_image", DefensiveClass.optString(object, "reviewer_image"));
                                    map.put("user_review", DefensiveClass.optString(object, "user_review"));
                                    map.put("review_date", DefensiveClass.optString(object, "review_date"));
                                    map.put("review_rating", DefensiveClass.optString(object, "review_rating"));
                                    map.put("review_id", DefensiveClass.optString(object, "review_id"));
                                    map.put("booking_id", DefensiveClass.optString(object, "booking_id"));
                                    formList.add(map);
                                }
                                recyclerViewReview.setVisibility(View.VISIBLE);
                                // The layout manager and adapter are recreated on every successful
                                // response rather than notified.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReviewListActivity.this);
                                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                                recyclerViewReview.setLayoutManager(linearLayoutManager);
                                reviewListAdapter = new ReviewListAdapter(ReviewListActivity.this, formList);
                                recyclerViewReview.setAdapter(reviewListAdapter);
                                // An empty page leaves isLoading true, so scrolling will not ask
                                // for more.
                                if (jArray.length() > 0)
                                    isLoading = false;
                                else
                                    isLoading = true;
                            } else {
                                // When the status is not "true", the new empty list is installed,
                                // so old rows disappear and the empty-state layout is shown below.
                                reviewListAdapter = new ReviewListAdapter(ReviewListActivity.this, formList);
                                recyclerViewReview.setAdapter(reviewListAdapter);
                            }
                            // The empty-state layout follows formList's size for both status
                            // branches.
                            if (formList.size() == 0)
                                linearLayoutNullLay.setVisibility(View.VISIBLE);
                            else
                                linearLayoutNullLay.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // On invalid JSON the indicators are already hidden and the displayed
                            // rows are left as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resets the flags so a later pull-to-refresh can try again; the list and
                // empty-state layout are left unchanged.
                Log.e(TAG, "getListonErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (wayType.equalsIgnoreCase("hoteldetails")) {
                    params.put(Constants.TAG_USERID, hotelId);
                    params.put("type", "hotel");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                    params.put("type", GetSet.getUserType());
                }
                Log.i(TAG, "getListgetParams: " + params);
                return params;
            }
        };
        // 20-second timeout, zero retries and backoff multiplier 1, so a single timeout goes
        // straight to onErrorResponse.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(jsonObjectReq);
    }

    /**
     * Adds a listener that requests the next page near the end of the list. With 30 items and last
     * visible position 29, 30 <= 29 + 1 triggers a load.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewReview
                .getLayoutManager();
        recyclerViewReview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                if (!isLoading
                        && (totalItemCount <= ((lastVisibleItem)
                        + visibleThreshold))) {
                    Log.e("haint", "Load More");
                    // Appends a null row at the end and notifies its insertion before the request
                    // is sent.
                    formList.add(null);
                    reviewListAdapter.notifyItemInserted(formList.size() - 1);
                    offsetCnt = offsetCnt + 1;
                    int offset = offsetCnt * limitCnt;
                    isScroll = true;
                    if (checkNetwork())
                        getList(offset);
                    // Set even when offline, so the trigger does not repeat on every scroll event;
                    // only a successful non-empty response or a reset in onResume or onRefresh
                    // clears it.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Returns true when the active network is connected or connecting; otherwise it shows the
     * network-error toast and returns false so callers skip the request.
     */
    private boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null
                && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo
                .getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(ReviewListActivity.this,
                    getString(R.string.neterror));
            return false;
        }
    }

    /**
     * Takes a timestamp in seconds, multiplies by 1000 for milliseconds and formats it as
     * dd-MM-yyyy in the default time zone; in UTC, 86400 gives 02-01-1970.
     */
    private String getDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timeStamp * 1000);
        return DateFormat.format("dd-MM-yyyy", calendar).toString();
    }

    /**
     * Keeps the list reference it was given, so changes to that list show after a notify call.
     */
    public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        /**
         * Caches the views of one hotel_review_list card so binding does not repeat the lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView userNameTxt, dateTxt, reviewTxt;
            RoundedImageView userImg;
            RatingBar ratingBar;
            RelativeLayout editOptionLay;
            ImageView editOption;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);
                userNameTxt = view.findViewById(R.id.userNameTxt);
                dateTxt = view.findViewById(R.id.dateTxt);
                reviewTxt = view.findViewById(R.id.reviewTxt);
                userImg = view.findViewById(R.id.userImg);
                ratingBar = view.findViewById(R.id.ratingBar);
                editOptionLay = view.findViewById(R.id.editOptionLay);
                editOption = view.findViewById(R.id.editOption);
                mainLay = view.findViewById(R.id.mainLay);
            }
        }

        public ReviewListAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hotel_review_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.userNameTxt.setText(Items.get(position).get("reviewer_name"));
            holder.reviewTxt.setText(Items.get(position).get("user_review"));
            // review_date is parsed as a long and review_rating as a float, so an empty or
            // non-numeric value throws NumberFormatException while binding.
            holder.dateTxt.setText(AnyTableApplication.getDate(Long.parseLong(Items.get(position).get("review_date")), "dd MMM yyyy"));
            holder.ratingBar.setRating(Float.parseFloat(Items.get(position).get("review_rating")));
            // Only the "user" type can edit, and only outside hotel details; the listener is
            // cleared in that branch because a recycled holder could still carry one from an
            // earlier bind.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                if (wayType.equalsIgnoreCase("hoteldetails")) {
                    holder.editOption.setVisibility(View.GONE);
                    holder.editOptionLay.setVisibility(View.GONE);
                    holder.mainLay.setOnClickListener(null);
                } else {
                    holder.editOption.setVisibility(View.VISIBLE);
                    holder.editOptionLay.setVisibility(View.VISIBLE);
                    holder.mainLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnyTableApplication.preventMultipleClick(view);
                            // position is the one captured at bind time, and the row's values are
                            // read when the card is tapped.
                            stringReviewId = Items.get(position).get("review_id");
                            String reviewComments = Items.get(position).get("user_review");
                            String reviewRating = Items.get(position).get("review_rating");
                            // The row's reviewer_id is sent as ReviewHotelId.
                            final String reviewHotelId = Items.get(position).get("reviewer_id");
                            final String reviewBookingId = Items.get(position).get("booking_id");
                            Intent intent = new Intent(context, EditReviewActivity.class);
                            intent.putExtra("ReviewId", stringReviewId);
                            intent.putExtra("Title", getResources().getString(R.string.edit_review));
                            intent.putExtra("ReviewComments", reviewComments);
                            intent.putExtra("ReviewRating", reviewRating);
                            intent.putExtra("ReviewHotelId", reviewHotelId);
                            intent.putExtra("ReviewBookingId", reviewBookingId);
                            Log.d("ReviewId", stringReviewId);
                            context.startActivity(intent);
                        }
                    });
                }
                // An empty image URL gets the placeholder directly, because Picasso rejects an
                // empty path; otherwise the placeholder shows while loading and on error, and
                // fit().centerCrop() scales the image to the view.
                if (Items.get(position).get("reviewer_image").equalsIgnoreCase("")) {
                    holder.userImg.setImageResource(R.drawable.ic_placeholder);
                } else {
                    Picasso.get().load(Items.get(position).get("reviewer_image")).error(R.drawable.ic_placeholder)
                            .placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(holder.userImg);
                }
            } else {
                // For any other user type the edit option is hidden and only the image is loaded.
                holder.editOptionLay.setVisibility(View.GONE);
                holder.editOption.setVisibility(View.GONE);
                if (Items.get(position).get("reviewer_image").equalsIgnoreCase("")) {
                    holder.userImg.setImageResource(R.drawable.ic_placeholder);
                } else {
                    Picasso.get().load(Items.get(position).get("reviewer_image")).error(R.drawable.ic_placeholder)
                            .placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(holder.userImg);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts every entry in the list, including any null row added by scroll loading.
            return Items.size();
        }
    }
}
