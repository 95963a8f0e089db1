/*
 * Shows the signed-in user's liked hotels as a paged, pull-to-refresh list, and lets them remove a
 * hotel by tapping its heart. getList posts to the "getlikes" endpoint with an offset and limit,
 * then parses each result into a string map appended to homeArray. The adapter reads that same
 * list, so every change to homeArray is followed by an adapter notify call. When the user scrolls
 * near the end, the scroll listener appends a null entry, which the adapter draws as a loading
 * row, and requests the next page; the response removes that row before adding new items. Tapping
 * a heart removes the row at once and then calls the "like" endpoint for that hotel.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikedList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "LikedList";
    /**
     * Backing list shared by reference with HotelAdapter: each entry is one hotel's string fields
     * keyed by JSON name, or null for the temporary loading row at the end.
     */
    public ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    /**
     * True while a getList request is in flight; onRefresh ignores swipes until the response or
     * error clears it.
     */
    boolean refreshing = false;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RelativeLayout applyLay, bannerLay;
    TextView savedTitle, nodata, applyTxt;
    ImageView galleryBtn, backImg;
    private int lastVisibleItem, totalItemCount;
    /**
     * isLoading stops the scroll listener from firing another page request until a non-empty page
     * arrives; isScroll records that a null loading row was appended and must be removed when the
     * response comes back.
     */
    private boolean isLoading, isScroll = false;
    /**
     * How close to the end the last visible row must be to start loading more; with 1, loading
     * starts when the final row is visible.
     */
    private int visibleThreshold = 1;
    /**
     * offsetCnt counts pages, not items; the item offset sent to the server is offsetCnt *
     * limitCnt, so page 2 (offsetCnt 1) starts at item 15.
     */
    private int offsetCnt = 0, limitCnt = 15;

    EditText searchEdit;
    CardView searchLay;
    LinearLayout emptylay;
    HotelAdapter adapter;

    AVLoadingIndicatorView loading, loader;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_hotel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        applyLay = (RelativeLayout) getView().findViewById(R.id.applyLay);
        savedTitle = (TextView) getView().findViewById(R.id.savedtitle);
        backImg = (ImageView) getView().findViewById(R.id.back);
        galleryBtn = (ImageView) getView().findViewById(R.id.galleryBtn);
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
        searchEdit = (EditText) getView().findViewById(R.id.search);
        searchLay = (CardView) getView().findViewById(R.id.searchLay);
        emptylay = (LinearLayout) getView().findViewById(R.id.nullLay);
        nodata = (TextView) getView().findViewById(R.id.nodata);
        applyTxt = (TextView) getView().findViewById(R.id.apply);
        bannerLay = (RelativeLayout) getView().findViewById(R.id.bannerlay);
        savedTitle.setText(getString(R.string.my_favourite));
        nodata.setText(getString(R.string.no_favourite));
        applyTxt.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        savedTitle.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        //getting adapter
        homeArray = new ArrayList<>();
        adapter = new HotelAdapter(getContext(), homeArray);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // getting list data
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        // isLoading is set to true before this request so that scrolling cannot ask for page two
        // while page one is still loading.
        if (checkNetwork()) {
            getList(offsetCnt);
        }

        // The scroll listener reads the layout manager set above, so it must be attached after
        // setLayoutManager.
        ScrollMethod();

        galleryBtn.setOnClickListener(this);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page; because the offset is 0, a successful response
        // clears the list before refilling it, so rows are not duplicated.
        offsetCnt = 0;
        getList(0);
    }

    @Override
    public void onRefresh() {
        // Clears the list and resets paging so the reply is treated as a fresh first page; ignored
        // while a request is already running.
        if (!refreshing) {
            homeArray.clear();
            adapter.notifyDataSetChanged();
            offsetCnt = 0;
            isLoading = true;
            isScroll = false;
            getList(offsetCnt);
        }
    }

    /**
     * Attaches the listener that loads further pages. Example: with 15 items shown and the last
     * visible position 14, the check is 15 <= 14 + 1, which is true, so page offset 15 is
     * requested.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    Log.e("haint", "Load More");
                    // The null entry makes getItemViewType return the loading type, so a spinner
                    // row shows at the bottom until getList's response removes it.
                    homeArray.add(null);
                    adapter.notifyItemInserted(homeArray.size() - 1);
                    offsetCnt = offsetCnt + 1;
                    int offsetnew = (offsetCnt * limitCnt);
                    isScroll = true;

                    if (checkNetwork()) {
                        getList(offsetnew);
                    }


                    // Set after the request is queued so further scroll events do nothing until a
                    // response with items sets it back to false.
                    isLoading = true;
                }
            }

        });
    }

    /**
     * Fetches one page of liked hotels starting at offsetcnt items and merges it into homeArray;
     * an offset of 0 replaces the list and any other offset appends to it.
     */
    private void getList(final int offsetcnt) {
        refreshing = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "getlikes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.i(TAG, "getListonResponse: " + response);
                            // Any reply, even one that later fails to parse, stops the refresh
                            // spinner and the first-load indicator and allows a new refresh.
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            // Drops the null loading row added by the scroll listener.
                            // notifyItemRemoved is given the size after removal, which is the
                            // index the row held.
                            if (isScroll && homeArray.size() > 0) {
                                homeArray.remove(homeArray.size() - 1);
                                adapter.notifyItemRemoved(homeArray.size());
                            }
                            isScroll = false;

                            // The getView check skips list updates when the fragment's view is no
                            // longer attached, since the UI calls below need it.
                            if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true") && getView() != null) {

                                if (offsetcnt == 0) {
                                    homeArray.clear();
                                }

                                // The "result" array is read with getJSONArray, so if it is
                                // missing, the JSONException is caught below and the list is left
                                // unchanged.
                                JSONArray jsonArray = object.getJSONArray("result");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> item = new HashMap<>();

                                    JSONObject job = jsonArray.getJSONObject(i);
                                    // Each field goes through DefensiveClass.optString, so absent
                                    // keys are stored through that helper rather than throwing.
                                    item.put("hotel_id", DefensiveClass.optString(job, "hotel_id"));
                                    item.put("hotel_name", DefensiveClass.optString(job, "hotel_name"));
                                    item.put("hotel_images", DefensiveClass.optString(job, "hotel_images"));
                                    item.put("hotel_location", DefensiveClass.optString(job, "hotel_location"));
                                    item.put("isliked", DefensiveClass.optString(job, "isliked"));
                                    item.put("rating", DefensiveClass.optString(job, "rating"));
                                    item.put("users_review_count", DefensiveClass.optString(job, "users_review_count"));
                                    item.put("cuisines", DefensiveClass.optString(job, "cuisines"));
                                    item.put("approximate_price", DefensiveClass.optString(job, "approximate_price"));
                                    homeArray.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                // An empty page means there is nothing more to load, so isLoading
                                // stays true and the scroll listener stops asking for pages.
                                if (jsonArray.length() > 0)
                                    isLoading = false;
                                else
                                    isLoading = true;

                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }

                            } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                // Shows the server's "error" message in the application's disabled
                                // dialog, but only if that dialog is not already showing, so
                                // repeated errors do not stack dialogs.
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                                    AnyTableApplication.disabledDialog(getActivity(), (DefensiveClass.optString(object, "message")));
                            } else {
                                // Any other status leaves the list as it was and turns off further
                                // paging.
                                isLoading = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure only the spinners are cleared; isLoading is left
                // as it was.
                Log.e(TAG, "getListonErrorResponse: " + error.getMessage());
                swipeLayout.setRefreshing(false);
                refreshing = false;
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form body carries the user id, item offset, page size and the saved language
                // code, which defaults to "en" when none is stored.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + limitCnt);
                params.put("language", getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.i(TAG, "getListgetParams: " + params);
                return params;
            }
        };
        // 20-second timeout and zero retries, so a slow request fails once instead of being sent
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sends the user id and hotel id to the "like" endpoint. The server reply decides which heart
     * icon the given view holder shows.
     */
    private void likeApi(final String isliked, final String hotelId, final HotelAdapter.MyViewHolder myViewHolder, int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "like",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Log.i(TAG, "likeApionResponse: " + response);
                            String status = DefensiveClass.optString(object, "status");

                            if (status.equalsIgnoreCase("true")) {

                                // The icon is chosen from the exact message text: "Liked
                                // successfully", in any case, gives the filled heart, and any
                                // other message gives the outline.
                                if (object.getString("message").equalsIgnoreCase("Liked successfully")) {
                                    myViewHolder.likeImg.setImageResource(R.drawable.ic_heartfilled);
                                } else {
                                    myViewHolder.likeImg.setImageResource(R.drawable.ic_heart);
                                }

                                // Updates the empty-state view again, because the tap handler has
                                // already removed the row from homeArray.
                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }
                            } else if (status.equalsIgnoreCase("false")) {
                                // Both "false" and "error" statuses show the server's message in
                                // an alert dialog.
                                AnyTableApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(object, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                AnyTableApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(object, "message"));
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
                Log.e(TAG, "likeApionErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("hotel_id", hotelId);

                Log.i(TAG, "likeApigetParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Counts a network as usable when it is connected or still connecting; otherwise it shows the
     * localized no-network toast and returns false.
     */
    private boolean checkNetwork() {
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            available = true;
        } else {
            String strtext = getString(R.string.neterror);

            AnyTableApplication.normalToast(getActivity(), strtext);

        }
        return available;
    }

    /**
     * Binds homeArray entries to hotel cards; null entries become loading rows. Items is the
     * fragment's homeArray object, so removals made in the fragment are visible here.
     */
    public class HotelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public HotelAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        /**
         * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;

            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_list_item, parent, false);
                    holder = new MyViewHolder(view);
                    break;

                case VIEW_TYPE_LOADING:
                    view = LayoutInflater.from(parent.getContext()).inflate(LoadingViewHolder.LAYOUT_RES, parent, false);
                    holder = new LoadingViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;

                // An empty image URL shows the placeholder directly; otherwise Picasso loads the
                // URL, showing the placeholder while loading and also on failure.
                if (Items.get(position).get("hotel_images").equalsIgnoreCase("")) {
                    myViewHolder.hotelImg.setImageResource(R.drawable.ic_placeholder);
                } else {
                    Picasso.get().load(Items.get(position).get("hotel_images")).
                            error(R.drawable.ic_placeholder)
                            .placeholder(R.drawable.ic_placeholder)
                            .fit()
                            .centerCrop()
                            .into(myViewHolder.hotelImg);
                }
                String approx = Items.get(position).get("approximate_price");
                // Builds the price line, for example approximate_price "500" gives " | 500 for two
                // ".
                String prices = " | " + approx + " for two ";
                String priceStr = Items.get(position).get("cuisines");
                // Only the first comma-separated cuisine is shown, for example "Italian,Chinese"
                // gives "Italian".
                String prtValue = priceStr.split(",")[0];
                myViewHolder.cuisineTxt.setText(prtValue);

                String average = Items.get(position).get("rating") + " " + getString(R.string.ratings);
                myViewHolder.hotelName.setText(Items.get(position).get("hotel_name"));
                myViewHolder.locationTxt.setText(Items.get(position).get("hotel_location"));
                myViewHolder.price.setText(prices);
                myViewHolder.averageratingtxt.setText(average);

                if (Items.get(position).get("isliked").equalsIgnoreCase("true")) {
                    myViewHolder.likeImg.setImageResource(R.drawable.ic_heartfilled);
                } else {
                    myViewHolder.likeImg.setImageResource(R.drawable.ic_heart);

                }
                // The same rating string is shown as text above and parsed as a float to fill the
                // star bar.
                myViewHolder.ratingBar.setRating(Float.parseFloat(Items.get(position).get("rating")));


                myViewHolder.likeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The map is read before removal so that its hotel_id and isliked values
                        // are still available for the API call. The row is removed right away,
                        // without waiting for the server reply.
                        HashMap<String, String> item = Items.get(position);
                        // position is the value captured when this card was bound. Removing from
                        // homeArray also removes it from Items, because both are the same list.
                        homeArray.remove(position);
                        adapter.notifyDataSetChanged();
                        if (homeArray.size() == 0) {
                            emptylay.setVisibility(View.VISIBLE);
                        } else {
                            emptylay.setVisibility(View.GONE);
                        }
                        likeApi(item.get("isliked"), item.get("hotel_id"), myViewHolder, position);
                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // null marks the loading row added during pagination; every other entry is a hotel
            // card.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        /**
         * Holds the spinner row shown while the next page loads; it has no per-item data to bind.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;

            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);

                loading = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);

            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CardView mainLay;
            TextView locationTxt, cuisineTxt;
            TextView hotelName, averageratingtxt, price;
            ImageView hotelImg;
            ImageView likeImg;
            RatingBar ratingBar;

            public MyViewHolder(View view) {
                super(view);

                mainLay = view.findViewById(R.id.mainLay);
                hotelName = (TextView) view.findViewById(R.id.hotelName);
                averageratingtxt = (TextView) view.findViewById(R.id.total_review2);
                hotelImg = view.findViewById(R.id.hotelImg);
                locationTxt = view.findViewById(R.id.locationTxt);
                cuisineTxt = view.findViewById(R.id.cuisineTxt);
                price = view.findViewById(R.id.price);
                likeImg = view.findViewById(R.id.hotelLike);
                ratingBar = view.findViewById(R.id.average_rat);


                // Only the card body opens details; the heart has its own listener, set in
                // onBindViewHolder.
                mainLay.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                Intent pageBack;
                switch (view.getId()) {
                    case R.id.mainLay:
                        // Uses the holder's current adapter position, so the hotel opened matches
                        // the row as it is now after any removals. The hotel id and name are
                        // passed to HotelDetailActivity as extras.
                        if (Items.get(getAdapterPosition()).size() > 0) {
                            pageBack = new Intent(getContext(), HotelDetailActivity.class);
                            pageBack.putExtra("hotel_id", Items.get(getAdapterPosition()).get("hotel_id"));
                            pageBack.putExtra("hotel_name", Items.get(getAdapterPosition()).get("hotel_name"));
                            startActivity(pageBack);
                        }
                        break;

                }
            }
        }
    }
}
