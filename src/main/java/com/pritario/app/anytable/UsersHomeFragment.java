/*
 * Drives the user home screen: a vertical list whose first row is a header with cuisine, recent
 * and popular strips, and whose other rows each show one cuisine with a horizontal strip of
 * restaurants. getList posts to the userhomedata endpoint and flattens the first result object
 * into the static homeArray, one map per cuisine, holding JSON strings that the adapters parse
 * again on every bind. HomeRecyclerViewAdapter reads that list with a one-position offset for the
 * header and builds a fresh nested adapter for each strip it binds. Paging state in offsetCnt,
 * isLoading, isScroll and refreshing is shared by the scroll listener, swipe refresh, onResume and
 * the response handlers, each of which reads or resets it. Taps lead to hotel details, the search
 * screen, the location chooser or a cuisine-filtered SearchHotels fragment.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the location icon and search card, and its own
 * swipe-refresh listener. The adapters below are inner classes, so they can read display, write
 * parentPos and childPos, and call startActivity and getActivity on this fragment.
 */
public class UsersHomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = UsersHomeFragment.class.getSimpleName();
    Fragment mContent;
    /**
     * True while a page request is pending, or after a page came back with no cuisines. The scroll
     * listener adds a placeholder and asks for the next page only while this is false.
     */
    private boolean isLoading;
    /**
     * Set when getList starts and cleared by its success, JSON-failure and network-failure paths.
     * onRefresh ignores a pull while it is true, so a second request is not queued on top of the
     * first.
     */
    boolean refreshing = false;
    /**
     * Marks that the pending request came from the scroll listener, so the success handler knows
     * the last element of homeArray is the null placeholder and removes it first.
     */
    private boolean isScroll = false;
    /**
     * offsetCnt counts extra pages loaded, not items; it is multiplied by limitCnt to get the item
     * offset sent to the server. parentPos and childPos hold the row and strip positions of the
     * last tapped restaurant card. With visibleThreshold 1 the next page is asked for once the
     * last adapter position is visible.
     */
    private int lastVisibleItem, visibleThreshold = 1, totalItemCount, parentPos=0,childPos=0, offsetCnt = 0;
    /**
     * Page size used only in the offset arithmetic. getParams sends its own literal limit of 10,
     * so the two values must stay equal or pages will overlap or leave gaps.
     */
    private int limitCnt = 10;
    ImageView homeLocation;
    CardView searchLay;
    RecyclerView homeRecyclerList;
    /**
     * Static flag set to true when a card inside a cuisine strip is tapped; being static it
     * outlives this fragment instance.
     */
    public static boolean isSeeAll=false;
    /**
     * Backing list of the main adapter: one map per cuisine, with string values that are often
     * JSON arrays. A null element is the loading placeholder added while a scroll page is pending.
     * Being static, its contents survive fragment recreation and are shared by every instance.
     */
    public static ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    LinearLayout emptylay;
    RelativeLayout bannerLay;
    /**
     * Read by the strip view holders when they are created, to size cards from the screen width.
     */
    Display display;
    RecentRecyclerViewAdapter recentViewAdapter;
    HomeRecyclerViewAdapter homeRecyclerViewAdapter;
    AVLoadingIndicatorView loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.home_layout_user, container, false);
        return view;
    }

    public UsersHomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() is non-null only
        // after onCreateView has returned.
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        homeLocation = (ImageView) getView().findViewById(R.id.homeLocation);
        searchLay = (CardView) getView().findViewById(R.id.searchLay);
        homeRecyclerList = (RecyclerView) getView().findViewById(R.id.homeRecyclerList);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        emptylay = (LinearLayout) getView().findViewById(R.id.nullLay);
        bannerLay = (RelativeLayout) getView().findViewById(R.id.bannerlay);

        // Starts in the loading state. isLoading true keeps the scroll listener from paging until
        // the first response arrives.
        loading.setVisibility(View.VISIBLE);
        offsetCnt=0;isScroll=false;isLoading=true;
        // When offline, checkNetwork shows a toast and no list request is made here. The admin
        // request below is queued either way.
        if (checkNetwork())
            getList(offsetCnt);    //pass offset value=0 and set adapter
        // Refreshes the account flags in GetSet in parallel with the list request; the two
        // responses are independent and may arrive in either order.
        getAdminData();
        // The adapter wraps homeArray itself, so every later add, remove or clear on that list
        // must be followed by a notify call on this adapter.
        homeRecyclerViewAdapter=new HomeRecyclerViewAdapter(getContext(),homeArray);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        homeRecyclerList.setLayoutManager(layoutManager);
        homeRecyclerList.setAdapter(homeRecyclerViewAdapter);
        // The display is read once here; card widths are computed from it whenever a strip holder
        // is created.
        display = getActivity().getWindowManager().getDefaultDisplay();
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        // The scroll listener fetches the layout manager from the list, so it must be installed
        // after setLayoutManager above.
        ScrollMethod();
        homeLocation.setOnClickListener(this);
        searchLay.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "usersonResume: "+offsetCnt);
        // Each resume restarts paging from the first page: offsetCnt and isScroll go back to their
        // start values and isLoading blocks scroll paging until the response. Calling getList(0)
        // makes the success handler clear homeArray before refilling it, so returning from another
        // screen replaces rows rather than appending them. No network check is made on this path.
        offsetCnt=0;isScroll=false;isLoading=true;
        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Only the location icon and the search card register this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.homeLocation:
                Intent intent = new Intent(getActivity(), ChooseLocation.class);
                intent.putExtra("wayType", "userMain");
                // The location chooser is started for a result, with request code 110 and a
                // wayType extra of userMain.
                startActivityForResult(intent, 110);
                break;
            case R.id.searchLay:
                AnyTableApplication.preventMultipleClick(searchLay);
                Intent intent1 = new Intent(getActivity(), HomeSearchView.class);
                // Opens the search screen with no extras; the double-tap guard above runs first.
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull while a request is in flight is ignored. Otherwise the list is emptied and the
        // adapter is notified at once, so old rows disappear before the reload. getList(0) then
        // fetches from offset zero, and the success handler stops the spinner.
        if (!refreshing){
            homeArray.clear();
            homeRecyclerViewAdapter.notifyDataSetChanged();
            offsetCnt=0;isScroll=false;isLoading=true;
            getList(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Installs the infinite-scroll trigger, which is checked on every scroll event. With ten
     * cuisine rows plus the header, totalItemCount is 11, so when position 10 becomes visible 11
     * <= 10 + 1 holds and the next page is requested.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) homeRecyclerList.getLayoutManager();
        homeRecyclerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // The null element becomes the loading row, because the adapter maps a null
                    // entry to VIEW_TYPE_LOADING. Given the header offset, the new element at
                    // index size - 1 sits at adapter position size, and that is the position
                    // notified.
                    homeArray.add(null);
                    homeRecyclerViewAdapter.notifyItemInserted(homeArray.size());
                    // Page index to item offset: the first load-more sends 1 * 10 = 10, the second
                    // 20, and so on.
                    offsetCnt += 1;
                    int off = offsetCnt * limitCnt;
                    isScroll=true;
                    if (checkNetwork())
                        getList(off);
                    // Set after the call is queued. Volley posts the response to the main thread
                    // later, never during getList, so the flag is in place before any answer and
                    // repeated scroll events cannot queue duplicate pages.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Posts one page request, where offsetcnt is an item offset (0, 10, 20 and so on). The
     * listener merges the page into homeArray: offset 0 replaces the list and any other offset
     * appends to it. It then updates the paging flags for the next scroll.
     */
    private void getList(final int offsetcnt) {
        // Raised before the request so onRefresh ignores pulls until one of the handlers below
        // lowers it.
        refreshing = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "userhomedata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "getListonResponse: "+response);
                            // The first-load indicator is hidden for any response body, before
                            // parsing, so it also goes away when parsing fails.
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object, "status");
                            // Only a status of true changes the list. An error status shows the
                            // server message in the shared disabled dialog, and any other status
                            // only hides the indicator.
                            if (status.equalsIgnoreCase("true")) {
                                if (isScroll) {
                                    // Removes the scroll placeholder. Example: ten rows plus the
                                    // placeholder give size 11, with the placeholder at adapter
                                    // position 11. After removal the size is 10, and size + 1 = 11
                                    // is the position notified.
                                    homeArray.remove(homeArray.size() - 1);
                                    homeRecyclerViewAdapter.notifyItemRemoved(homeArray.size() + 1);
                                }
                                isScroll = false;
                                swipeLayout.setRefreshing(false);
                                refreshing = false;
                                // A first-page response replaces everything, including rows left
                                // in the static list from an earlier visit or an earlier resume.
                                if (offsetcnt == 0) {
                                    Log.i(TAG, "getonResponse: "+offsetcnt);
                                    homeArray.clear();
                                    homeRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                // Only the first element of result is read. It carries the
                                // cuisines array together with the header_cuisines, recent_hotel
                                // and popular_hotel arrays. A missing result or cuisines key
                                // throws JSONException, and the catch below handles it.
                                JSONObject c = object.getJSONArray("result").getJSONObject(0);
                                Log.d(TAG, "onResponse: "+c.getJSONArray("cuisines").length());
                                // Each cuisine becomes one row map. The three header arrays are
                                // copied into every row as JSON strings because the header binds
                                // from homeArray.get(0), and whichever row ends up first must
                                // carry them.
                                for(int a =0;a<c.getJSONArray("cuisines").length(); a++){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    final JSONObject c2 = c.getJSONArray("cuisines").getJSONObject(a);
                                    // An absent array is stored as the string of an empty
                                    // JSONArray, so the later parse in the adapter yields an empty
                                    // strip instead of throwing.
                                    JSONArray header_cuisine = c.has("header_cuisines") ? c.getJSONArray("header_cuisines") : new JSONArray();
                                    map.put("header_cuisines", header_cuisine.toString());


                                    JSONArray recent = c.has("recent_hotel") ? c.getJSONArray("recent_hotel") : new JSONArray();
                                    map.put("recent_hotel", recent.toString());

                                     JSONArray popular = c.has("popular_hotel") ? c.getJSONArray("popular_hotel") : new JSONArray();
                                    map.put("popular_hotel", popular.toString());

                                    map.put("cuisine_id", DefensiveClass.optString(c2,"cuisine_id"));
                                    map.put("cuisine_name", DefensiveClass.optString(c2,"cuisine_name"));
                                    // The cuisine's restaurants are kept as a JSON string and
                                    // parsed again each time the row is bound.
                                    JSONArray hotel = c2.has("hotel") ? c2.getJSONArray("hotel") : new JSONArray();
                                    map.put("hotel", hotel.toString());

                                    homeArray.add(map);
                                }

                                JSONObject c2 = object.getJSONArray("result").getJSONObject(0);
                                JSONArray recentHotels = c2.has("recent_hotel") ? c2.getJSONArray("recent_hotel") : new JSONArray();
                                Log.i(TAG, "getlistonResponserecent: "+recentHotels.length());

                                /* DataList for Recent Hotels*/
                                if (recentHotels.length()>0) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }

                                // One full notify after the loop covers both the appended rows and
                                // the replaced ones.
                                homeRecyclerViewAdapter.notifyDataSetChanged();

                                homeRecyclerList.setVisibility(View.VISIBLE);
                                // The empty layout shows only when no rows remain at all, for
                                // example when a first page has an empty cuisines array.
                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }

                                // An empty cuisines array is taken as the end of the data.
                                // isLoading stays true, so the scroll listener stops asking for
                                // pages until a refresh or resume resets it.
                                if (c2.getJSONArray("cuisines").length() > 0) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }

                            } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                // A new dialog is opened only when the shared application dialog
                                // is absent or hidden, so repeated error responses do not stack
                                // dialogs.
                                if (AnyTableApplication.dialog == null || !(AnyTableApplication.dialog.isShowing())) {
                                    AnyTableApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body still stops the swipe spinner and clears
                            // refreshing, so the user can pull to retry.
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or HTTP failure the indicator and refresh spinner are hidden and
                // refreshing is cleared, so swipe-to-refresh works again.
                Log.e(TAG, "getListonErrorResponse: "+error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // With no stored user id, the request sends 1 as the user id.
                if (GetSet.getUserId() == null) {
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                // Volley calls getParams when it builds the body, so the offset sent is the value
                // this call captured, not the current offsetCnt.
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + 10);
                // The language code is read from the LangPref preferences on each request and
                // defaults to en when none is saved.
                params.put("language", getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                Log.i(TAG, "getListgetParams: "+params);
                return params;
            }
        };

        // A 20000 ms timeout with zero retries, so a slow or failed call goes straight to the
        // error listener instead of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sends the same userhomedata request as getList and shares its refreshing flag and
     * placeholder handling. Each row map it builds holds only the recent_hotel array, one copy per
     * cuisine, and offset 0 clears homeArray before the rows are added.
     */
    private void getRecentList(final int offsetcnt) {
        refreshing = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "userhomedata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "getListonResponse: "+response);
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object, "status");
                            if (status.equalsIgnoreCase("true")) {
                                if (isScroll) {
                                    homeArray.remove(homeArray.size() - 1);
                                    homeRecyclerViewAdapter.notifyItemRemoved(homeArray.size());
                                }
                                swipeLayout.setRefreshing(false);
                                refreshing = false;
                                if (offsetcnt == 0) {
                                    homeArray.clear();
                                }

                                JSONObject c = object.getJSONArray("result").getJSONObject(0);
                                for(int a =0;a<c.getJSONArray("cuisines").length(); a++){
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    c.getJSONArray("cuisines").getJSONObject(a);

                                    JSONArray recent = c.has("recent_hotel") ? c.getJSONArray("recent_hotel") : new JSONArray();
                                    map.put("recent_hotel", recent.toString());


                                    homeArray.add(map);
                                }

                                homeRecyclerViewAdapter.notifyDataSetChanged();
                                homeRecyclerList.setVisibility(View.VISIBLE);
                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }

                                if (c.getJSONArray("cuisines").length() > 0) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }

                            } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                if (AnyTableApplication.dialog == null || !(AnyTableApplication.dialog.isShowing())) {
                                    AnyTableApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getListonErrorResponse: "+error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike getList, the stored user id is sent as it is, with no substitute value.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + 10);
                params.put("language", getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.i(TAG, "getListgetParams: "+params);

                return params;
            }
        };

        // The same timeout and no-retry policy as the list request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fetches account flags from the admindata endpoint, sending the saved Authorization header
     * and the user id. On a true status it stores isProfileUpdate and the email-verify flag in
     * GetSet. A key missing from result is stored as an empty string, so each successful call
     * overwrites the previous values.
     */
    private void getAdminData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "admindata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getAdminDataonResponse: "+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject resultObj = jsonObject.getJSONObject("result");
                                String isProfileUpdate = "", isEmailVerify = "";
                                if (resultObj.has("isProfileUpdate")) {
                                    isProfileUpdate = resultObj.getString("isProfileUpdate");
                                }
                                if (resultObj.has(Constants.TAG_IS_EMAILVERIFY)) {
                                    isEmailVerify = resultObj.getString(Constants.TAG_IS_EMAILVERIFY);
                                }
                                GetSet.setIsProfileUpdate(isProfileUpdate);
                                GetSet.setIsEmailVerify(isEmailVerify);
                            } else if (status.equalsIgnoreCase("error")) {
                                // Error responses use the general error dialog with the alert
                                // title, not the disabled dialog that the list request uses.
                                AnyTableApplication.showErrorDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the flags in GetSet keep their previous
                // values.
                Log.e(TAG, "getAdminDataonErrorResponse: "+error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The Authorization value is read from the GetSet preferences at send time,
                // defaulting to an empty string.
                params.put("Authorization", GetSet.getPref(getContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getAdminDatagetParams: "+hashMap);
                return hashMap;
            }
        };
        // A 20000 ms timeout with no retries, as for the list requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * A network counts as available when it is connected or still connecting. Otherwise a toast is
     * shown and false is returned, so a caller only has to skip its request.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING);
        if (isConnected) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }

    /**
     * Horizontal strip of popular restaurants inside the header. Its maps are built in the header
     * bind with the keys hotel_id, hotel_name, rating, users_review_count, hotel_location,
     * hotel_images and cuisine.
     */
    public class PopularRecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * A null entry in Items is drawn as a loading row, and any other entry as a restaurant
         * card.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView restaurantName,restaurantLocation,restaurantRating,restaurantCuisines;
            ImageView restaurantImage;
            CardView ratingLay,mainLay;


            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLay =(CardView) itemView.findViewById(R.id.mainLay);
                ratingLay =(CardView) itemView.findViewById(R.id.ratingLay);
                restaurantName =(TextView) itemView.findViewById(R.id.restaurantName);
                restaurantLocation =(TextView) itemView.findViewById(R.id.restaurantLocation);
                restaurantCuisines =(TextView) itemView.findViewById(R.id.restaurantCuisines);
                restaurantRating =(TextView) itemView.findViewById(R.id.restaurantRating);
                restaurantImage =(ImageView) itemView.findViewById(R.id.restaurantImage);
                mainLay.setOnClickListener(this);
                // Cards are sized in code: the width is the screen width less 160 dp, and the
                // image height is fixed at 120 dp, both converted through dpToPx.
                int widthsub = display.getWidth() - AnyTableApplication.dpToPx(context, 160);
                int height = AnyTableApplication.dpToPx(context, 120);
                mainLay.getLayoutParams().width = widthsub;
                restaurantImage.getLayoutParams().height = height;

            }

            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mainLay:
                        // The tapped card's position is recorded in the fragment before the detail
                        // screen opens.
                        childPos = getAdapterPosition();
                        Intent i = new Intent(getContext(), HotelDetailActivity.class);
                        // Reads the map at the current adapter position, so the detail screen
                        // receives the id and name of the card that was tapped even after
                        // recycling.
                        i.putExtra("hotel_id", Items.get(getAdapterPosition()).get("hotel_id"));
                        i.putExtra("hotel_name", Items.get(getAdapterPosition()).get("hotel_name"));
                        startActivity(i);
                        break;
                }
            }
        }

        public PopularRecyclerViewAdapter(Context context,ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Returns null for an unknown type; getItemViewType only ever returns the two types
            // handled here.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_list, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                HashMap<String, String> Obj = Items.get(position);
                // This hides the rating badge for "0" and shows it otherwise. A missing "rating"
                // key throws here.
                if(Obj.get("rating").equals("0")){
                    viewHolder.ratingLay.setVisibility(View.GONE);
                } else {
                    viewHolder.ratingLay.setVisibility(View.VISIBLE);
                }
                viewHolder.restaurantName.setText(Obj.get("hotel_name"));
                viewHolder.restaurantRating.setText(Obj.get("rating"));
                viewHolder.restaurantLocation.setText(Obj.get("hotel_location"));
                // Reads the key cuisine, which the header bind fills from the server's cuisines
                // field.
                viewHolder.restaurantCuisines.setText(Obj.get("cuisine"));
                // Glide shows the placeholder while loading and on failure, and centre-crops the
                // image into the fixed 120 dp height.
                Glide.with(context).load(Obj.get("hotel_images")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).centerCrop().into(viewHolder.restaurantImage);
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }

    /**
     * Horizontal strip built from the recent_hotel entries; the header attaches it only for a
     * logged-in user. Cards are the screen width less 170 dp wide and 95 dp tall, set on the card
     * itself rather than on the image.
     */
    public class RecentRecyclerViewAdapter extends RecyclerView.Adapter {
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        private ArrayList<HashMap<String, String>> Items;
        Context context;
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);

            }

        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView restaurantName,restaurantLocation,restaurantRating;
            ImageView restaurantImage;
            LinearLayout ratingLay;
            CardView mainLay;


            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLay =(CardView) itemView.findViewById(R.id.mainLay);
                ratingLay =(LinearLayout) itemView.findViewById(R.id.ratingLay);
                restaurantName =(TextView) itemView.findViewById(R.id.restaurantName);
                restaurantLocation =(TextView) itemView.findViewById(R.id.restaurantLocation);
                restaurantImage =(ImageView) itemView.findViewById(R.id.restaurantImage);
                restaurantRating =(TextView) itemView.findViewById(R.id.restaurantRating);
                mainLay.setOnClickListener(this);
                int widthsub = display.getWidth() - AnyTableApplication.dpToPx(context, 170);
                int height = AnyTableApplication.dpToPx(getActivity(), 95);
                mainLay.getLayoutParams().width = widthsub;
                mainLay.getLayoutParams().height = height;
            }

            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mainLay:
                        // As in the popular strip, the position is recorded and the map at the
                        // current position supplies the detail extras.
                        childPos = getAdapterPosition();
                        Intent i = new Intent(getContext(), HotelDetailActivity.class);
                        i.putExtra("hotel_id", Items.get(getAdapterPosition()).get("hotel_id"));
                        i.putExtra("hotel_name", Items.get(getAdapterPosition()).get("hotel_name"));
                        startActivity(i);
                        break;
                }
            }
        }

        public RecentRecyclerViewAdapter(Context context,ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recent_list, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                HashMap<String, String> Obj = Items.get(position);
                viewHolder.restaurantName.setText(Obj.get("hotel_name"));
                viewHolder.restaurantLocation.setText(Obj.get("hotel_location"));
                // The rating text is the raw rating followed by the localized ratings label.
                viewHolder.restaurantRating.setText(Obj.get("rating")+" "+getString(R.string.ratings));
                // The image is loaded without a placeholder, error drawable or crop, unlike the
                // popular and cuisine-row strips.
                Glide.with(context).load(Obj.get("hotel_images")).into(viewHolder.restaurantImage);
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;

            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }

    /**
     * Main vertical adapter. Adapter position 0 is always the header, and position p > 0 shows
     * Items[p - 1], so three cuisines give four positions. An empty list gives zero positions, so
     * no header appears until data arrives.
     */
    public class HomeRecyclerViewAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_HEADER = 1;
        private final int VIEW_TYPE_ITEM = 2;
        private final int VIEW_TYPE_LOADING = 3;

        private ArrayList<HashMap<String, String>> Items;
        Context context;

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }

        }

        /**
         * One cuisine row. The id, the name and a one-element id list are copied in at bind time
         * because the holder is recycled, and onClick must act on the row it shows now.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView cuisineName,seeAll;
            RecyclerView restaurantRecyclerView;
            String cuisineId="";
            String name="";
            ArrayList<String> cuisineIdList=new ArrayList<>();

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                cuisineName = (TextView) itemView.findViewById(R.id.cuisineName);
                seeAll = (TextView) itemView.findViewById(R.id.seeAll);
                restaurantRecyclerView = (RecyclerView) itemView.findViewById(R.id.restaurantRecyclerView);
                seeAll.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.seeAll:
                        Log.i(TAG, "seeAllonClic: "+cuisineId);
                        // Before the results open, both shared selections are reset: the language
                        // list is emptied, and cuisineArrayCopy is left holding only this
                        // cuisine's id and name.
                        Log.i(TAG, "seeAllonClick: "+cuisineIdList+HomeSearchView.cuisineArrayCopy);
                        AnyTableApplication.preventMultipleClick(seeAll);
                        LanguageListActivity.languagearray.clear();
                        HomeSearchView.cuisineArrayCopy.clear();
                        HashMap<String, String> cmap = new HashMap<String, String>();
                        cmap.put("id", cuisineId);
                        cmap.put("name", name);
                        HomeSearchView.cuisineArrayCopy.add(cmap);
                        Log.i(TAG, "usershomeclick: "+cmap);
                        Bundle args = new Bundle();
                        args.putStringArrayList("cuisine_id", cuisineIdList);
                        args.putString("cuisine_name", name);
                        SearchHotels fragment = new SearchHotels();
                        fragment.setArguments(args);
                        ((UserMainActivity) getActivity()).switchContent(fragment);
                        break;
                }
            }
        }

        /**
         * Holder for the single header row. Its three strips get new adapters on every bind, and
         * only the cuisine see-all link is clickable here.
         */
        public class MyHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
            TextView cuisineName,cuisineSeeAll;
            RelativeLayout cuisineLay,recentLay,popularLay;
            ImageView cuisineImage;
            RecyclerView cuisineList,recentList,popularList;

            public MyHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                cuisineName = (TextView) itemView.findViewById(R.id.cuisineName);
                cuisineImage = (ImageView) itemView.findViewById(R.id.cuisineImage);
                cuisineSeeAll = (TextView) itemView.findViewById(R.id.cuisineSeeAll);
                cuisineLay = (RelativeLayout) itemView.findViewById(R.id.cuisineLay);
                recentLay = (RelativeLayout) itemView.findViewById(R.id.recentLay);
                popularLay = (RelativeLayout) itemView.findViewById(R.id.popularLay);
                cuisineList = (RecyclerView) itemView.findViewById(R.id.cuisineList);
                recentList = (RecyclerView) itemView.findViewById(R.id.recentList);
                popularList = (RecyclerView) itemView.findViewById(R.id.popularList);

                cuisineSeeAll.setOnClickListener(this);



            }

            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cuisineSeeAll:
                        AnyTableApplication.preventMultipleClick(cuisineSeeAll);
                        // Opens the search screen with no extras, guarded against double taps like
                        // the search card.
                        Intent intent1 = new Intent(getActivity(), HomeSearchView.class);
                        startActivity(intent1);
                        break;
                }
            }
        }

        public HomeRecyclerViewAdapter(Context context,ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header_items, parent, false);
                return new MyHeaderViewHolder(view);
            } else if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_item, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        /**
         * The header takes position 0, and every other position looks one element back: position 1
         * reads Items[0]. A null element, the scroll placeholder, becomes the loading row.
         */
        public int getItemViewType(int position) {
            if(position==0){
                return VIEW_TYPE_HEADER;
            }
            return Items.get(position-1) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyHeaderViewHolder) {

                // The header always reads the first row, which carries copies of header_cuisines,
                // recent_hotel and popular_hotel, as built in getList.
                HashMap<String, String> getItem = Items.get(0);
                final MyHeaderViewHolder viewHolder = (MyHeaderViewHolder) holder;

                ArrayList<HashMap<String, String>> cuisArray = new ArrayList<HashMap<String, String>>();

                // Parse failures are swallowed. A missing key makes the null check throw, which
                // leaves an empty strip, and a malformed entry keeps the entries parsed before it
                // and drops the rest.
                try {
                    String itemObject = getItem.get("header_cuisines");
                    if (!itemObject.equalsIgnoreCase("")) {
                        JSONArray itemList = new JSONArray(getItem.get("header_cuisines"));
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject itemData = itemList.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("id", itemData.getString("id"));
                            hashMap.put("name", itemData.getString("name"));
                            hashMap.put("image", itemData.getString("image"));
                            cuisArray.add(hashMap);
                        }
                    }
                } catch (Exception e) {
                }


                // A new layout manager and adapter are created on each bind, so the strip is
                // rebuilt from the JSON string each time the header is bound again.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                viewHolder.cuisineList.setLayoutManager(layoutManager);
                CuisineRecyclerViewAdapter mRecyclerViewAdapter = new CuisineRecyclerViewAdapter(context, cuisArray);
                viewHolder.cuisineList.setAdapter(mRecyclerViewAdapter);
                viewHolder.cuisineList.setNestedScrollingEnabled(false);

                /*recent*/
                ArrayList<HashMap<String, String>> recArray = new ArrayList<>();
                try {
                    String itemObject = getItem.get("recent_hotel");
                    if (!itemObject.equalsIgnoreCase("")) {
                        JSONArray itemList = new JSONArray(getItem.get("recent_hotel"));
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject itemData = itemList.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("hotel_id", itemData.getString("hotel_id"));
                            hashMap.put("hotel_name", itemData.getString("hotel_name"));
                            hashMap.put("rating", itemData.getString("rating"));
                            hashMap.put("hotel_location", itemData.getString("hotel_location"));
                            hashMap.put("hotel_images", itemData.getString("hotel_images"));
                            // The server's cuisines field is stored under the key cuisine, which
                            // is the key the popular strip reads.
                            hashMap.put("cuisine", itemData.getString("cuisines"));
                            recArray.add(hashMap);
                        }
                    }
                } catch (Exception e) {
                }

                // The header is reused, so each section is hidden or shown again on every bind.
                viewHolder.recentLay.setVisibility(recArray.size() == 0 ? View.GONE : View.VISIBLE);

                // A logged-out user never sees the recent section, whatever the server returns;
                // its adapter is attached only when the user is logged in.
                if(GetSet.isLogged()) {
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                    viewHolder.recentList.setLayoutManager(layoutManager2);
                    RecentRecyclerViewAdapter recentAdapter = new RecentRecyclerViewAdapter(context, recArray);
                    viewHolder.recentList.setAdapter(recentAdapter);
                    viewHolder.recentList.setNestedScrollingEnabled(false);
                }else{
                    viewHolder.recentLay.setVisibility(View.GONE);
                }

                /*popular*/
                ArrayList<HashMap<String, String>> popArray = new ArrayList<>();
                try {
                    String itemObject = getItem.get("popular_hotel");
                    if (!itemObject.equalsIgnoreCase("")) {
                        JSONArray itemList = new JSONArray(getItem.get("popular_hotel"));
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject itemData = itemList.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("hotel_id", itemData.getString("hotel_id"));
                            hashMap.put("hotel_name", itemData.getString("hotel_name"));
                            hashMap.put("rating", itemData.getString("rating"));
                            hashMap.put("users_review_count", itemData.getString("users_review_count"));
                            hashMap.put("hotel_location", itemData.getString("hotel_location"));
                            hashMap.put("hotel_images", itemData.getString("hotel_images"));
                            hashMap.put("cuisine", itemData.getString("cuisines"));
                            popArray.add(hashMap);
                        }
                    }
                } catch (Exception e) {
                }

                // The popular section has no login check; it is hidden only when the list is
                // empty.
                viewHolder.popularLay.setVisibility(popArray.size()==0 ? View.GONE : View.VISIBLE);
                LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                viewHolder.popularList.setLayoutManager(layoutManager3);
                PopularRecyclerViewAdapter popularAdapter = new PopularRecyclerViewAdapter(context,popArray);
                viewHolder.popularList.setAdapter(popularAdapter);
                viewHolder.popularList.setNestedScrollingEnabled(false);

            }

            else if (holder instanceof MyViewHolder) {
                // Row maps are offset by one for the header, so adapter position 1 shows Items[0].
                final HashMap<String, String> map = Items.get(position-1);
                String cuisName = map.get("cuisine_name");

                final MyViewHolder viewHolder = (MyViewHolder) holder;

                viewHolder.cuisineId=map.get("cuisine_id");
                // The list is cleared before the add because it lives in the recycled holder.
                // Without the clear, a reused holder would collect the ids of several cuisines.
                viewHolder.cuisineIdList.clear();
                viewHolder.cuisineIdList.add(map.get("cuisine_id"));
                viewHolder.name=map.get("cuisine_name");
                viewHolder.cuisineName.setText(cuisName);
                ArrayList<HashMap<String, String>> hotelArray = new ArrayList<HashMap<String, String>>();
                try {
                    Log.d(TAG, "onBindViewHolder: "+map.get("hotel"));
                    String itemObject = map.get("hotel");
                    // getList stores an empty JSON array when hotel is absent, so this parse
                    // normally gives an empty strip rather than reaching the catch.
                    if (!itemObject.equalsIgnoreCase("")) {
                        JSONArray itemList = new JSONArray(map.get("hotel"));
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject itemData = itemList.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("hotel_id", itemData.getString("hotel_id"));
                            hashMap.put("hotel_name", itemData.getString("hotel_name"));
                            hashMap.put("rating", itemData.getString("rating"));
                            hashMap.put("users_review_count", itemData.getString("users_review_count"));
                            hashMap.put("hotel_location", itemData.getString("hotel_location"));
                            hashMap.put("hotel_images", itemData.getString("hotel_images"));
                            // This strip stores the field under cuisines, the key that
                            // RestaurantAdapter reads, unlike the popular strip's cuisine.
                            hashMap.put("cuisines", itemData.getString("cuisines"));
                            hotelArray.add(hashMap);
                        }
                    }
                } catch (Exception e) {
                }


                // Declares the inner strip's size independent of its content, so changes to the
                // adapter do not trigger a new layout pass of the strip's size.
                viewHolder.restaurantRecyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                viewHolder.restaurantRecyclerView.setLayoutManager(layoutManager);
                // The row's adapter position is passed so a tap inside the strip can record its
                // parent row. That position includes the header offset, so the first cuisine row
                // passes 1, not 0.
                RestaurantAdapter mRecyclerViewAdapter = new RestaurantAdapter(context, hotelArray, map.get("cuisine_name"), position);
                viewHolder.restaurantRecyclerView.setAdapter(mRecyclerViewAdapter);

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            // With no rows, even the header is withheld. Otherwise one header position is added,
            // so ten cuisines give 11 positions.
            if (Items.size() == 0) {
                return 0;
            }
            return Items.size() + 1;
        }
    }

    /**
     * Horizontal strip of restaurants inside one cuisine row, built from that row's hotel JSON. It
     * uses the same card layout and sizing as the popular strip, but reads the cuisines key and
     * always binds a card, since it has no loading type.
     */
    public class RestaurantAdapter extends RecyclerView.Adapter<RestaurantAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;
        String cuisineName;
        int itemPos;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView restaurantName,restaurantLocation,restaurantRating,restaurantCuisines;
            ImageView restaurantImage;
            CardView ratingLay,mainLay;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLay =(CardView) itemView.findViewById(R.id.mainLay);
                ratingLay =(CardView) itemView.findViewById(R.id.ratingLay);
                restaurantName =(TextView) itemView.findViewById(R.id.restaurantName);
                restaurantLocation =(TextView) itemView.findViewById(R.id.restaurantLocation);
                restaurantCuisines =(TextView) itemView.findViewById(R.id.restaurantCuisines);
                restaurantRating =(TextView) itemView.findViewById(R.id.restaurantRating);
                restaurantImage =(ImageView) itemView.findViewById(R.id.restaurantImage);
                mainLay.setOnClickListener(this);
                int widthsub = display.getWidth() - AnyTableApplication.dpToPx(context, 160);
                int height = AnyTableApplication.dpToPx(context, 120);
                mainLay.getLayoutParams().width = widthsub;
                restaurantImage.getLayoutParams().height = height;

            }

            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mainLay:
                        // Before opening the detail screen, the tap records the parent row
                        // position, raises the static isSeeAll flag and records the card position.
                        parentPos=itemPos;
                        isSeeAll=true;
                        childPos = getAdapterPosition();
                        Intent i = new Intent(getContext(), HotelDetailActivity.class);
                        i.putExtra("hotel_id", Items.get(getAdapterPosition()).get("hotel_id"));
                        i.putExtra("hotel_name", Items.get(getAdapterPosition()).get("hotel_name"));
                        startActivity(i);
                        break;
                }
            }

        }

        public RestaurantAdapter(Context context, ArrayList<HashMap<String, String>> Items, String cuisineName, int itemPos) {
            this.Items = Items;
            this.context = context;
            this.cuisineName = cuisineName;
            this.itemPos= itemPos;
        }

        @NonNull
        @Override
        public RestaurantAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_list, parent, false);
            return new RestaurantAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RestaurantAdapter.MyViewHolder holder, int position) {
            RestaurantAdapter.MyViewHolder viewHolder = (RestaurantAdapter.MyViewHolder) holder;
            HashMap<String, String> Obj = Items.get(position);
            // This is the same rating badge toggle as the popular strip.
            if(Obj.get("rating").equals("0")){
                viewHolder.ratingLay.setVisibility(View.GONE);
            } else {
                viewHolder.ratingLay.setVisibility(View.VISIBLE);
            }

            viewHolder.restaurantName.setText(Obj.get("hotel_name"));
            viewHolder.restaurantRating.setText(Obj.get("rating"));
            viewHolder.restaurantLocation.setText(Obj.get("hotel_location"));
            // Reads cuisines, the key that the cuisine-row parse writes.
            viewHolder.restaurantCuisines.setText(Obj.get("cuisines"));
            Glide.with(context).load(Obj.get("hotel_images")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).centerCrop().into(viewHolder.restaurantImage);

        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }

    /**
     * Horizontal strip of cuisine chips in the header, built from the header_cuisines maps, each
     * with id, name and image.
     */
    public class CuisineRecyclerViewAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        private ArrayList<HashMap<String, String>> Items;
        Context context;

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }

        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView cuisineName;
            RoundedImageView cuisineImage;
            RelativeLayout mainLay;
            /**
             * These fields are filled at bind time and read later in onClick, so a recycled holder
             * always acts on the cuisine it currently shows.
             */
            String cuisineId="";
            String name="";
            ArrayList<String> cuisineIdList=new ArrayList<>();

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                cuisineName = (TextView) itemView.findViewById(R.id.cuisineName);
                cuisineImage = (RoundedImageView) itemView.findViewById(R.id.cuisineImage);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);

                mainLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mainLay:
                        // Unlike the row see-all path, this tap does not clear
                        // LanguageListActivity.languagearray; it only replaces the cuisine
                        // selection.
                        AnyTableApplication.preventMultipleClick(mainLay);
                        /*used cuisinearraycopy for searchhotel cuisine filter by id*/
                        HomeSearchView.cuisineArrayCopy.clear();
                        HashMap<String, String> cmap = new HashMap<String, String>();
                        cmap.put("id", cuisineId);
                        cmap.put("name", name);
                        HomeSearchView.cuisineArrayCopy.add(cmap);
                        Log.i(TAG, "usershomeclickcuisine: "+cmap);

                        Bundle args = new Bundle();
                        args.putStringArrayList("cuisine_id", cuisineIdList);
                        args.putString("cuisine_name", name);
                        SearchHotels fragment = new SearchHotels();
                        fragment.setArguments(args);
                        ((UserMainActivity) getActivity()).switchContent(fragment);
                        break;
                }
            }
        }

        public CuisineRecyclerViewAdapter(Context context,ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cuisine_item, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                final HashMap<String, String> Obj = Items.get(position);
                viewHolder.cuisineId=Obj.get("id");
                // The list is cleared before the add because it survives recycling, which keeps
                // exactly one id per chip.
                viewHolder.cuisineIdList.clear();
                viewHolder.cuisineIdList.add(Obj.get("id"));
                viewHolder.name=Obj.get("name");
                viewHolder.cuisineName.setText(Obj.get("name"));
                // The chip image is loaded without a placeholder, so a chip can stay blank until
                // Glide finishes.
                Glide.with(context).load(Obj.get("image")).into(viewHolder.cuisineImage);
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }
}
