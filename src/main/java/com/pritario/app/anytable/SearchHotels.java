/*
 * Shows a paged list of hotels matching the cuisine ids, coordinates and optional filter passed to
 * it, refreshing when it returns from the filter screen. Pages of limitCnt rows are requested by
 * offset. The first page replaces the list and later pages are appended as the user scrolls to the
 * last row. isLoading gates paging: it is set before each request and cleared only when a full
 * page arrives, so scrolling never sends two requests at once or asks past the end. Filter state
 * lives in static fields shared with FilterActivity. onCreate clears it for a new search, and
 * onResume uses isSearch and isReset to decide whether to search again.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results in UserMainActivity's content frame. Arguments: "cuisine_id" (ArrayList of ids),
 * "cuisine_name", optional "lat", "lon", "location". Posts "searchhotels", adding every entry of
 * FilterActivity.filterParam while FilterActivity.isFilter is set. The filter button opens
 * FilterActivity; a row opens HotelDetailActivity.
 */
public class SearchHotels extends Fragment implements View.OnClickListener {

    private static final String TAG = SearchHotels.class.getSimpleName();
    /** Set by HomeSearchView's apply: UserMainActivity.onResume then opens this screen. */
    public static boolean fromSearch = false;
    /**
     * True while the shown results are current. FilterActivity's apply clears it so onResume
     * searches again; HotelDetailActivity sets it on back so nothing reloads.
     */
    public static boolean isSearch = false;
    ImageView backImg;
    TextView titleTxt, nodataTxt, filterTxt;
    ProgressBar loading;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SearchAdapter adapter;
    /**
     * The adapter holds this same list object, so clearing or appending here followed by
     * notifyDataSetChanged updates the rows on screen.
     */
    ArrayList<HashMap<String, String>> hotelList = new ArrayList<>();
    /**
     * Empty unless the arguments carry a cuisine_id list.
     */
    ArrayList<String> cuisineIdList = new ArrayList<>();
    /**
     * location stays null when no location argument was given. The title and the filter extras
     * both test for that null.
     */
    String cuisineName = "", lat = "", lon = "", location = null;
    /**
     * offsetCnt is the offset of the last page requested; limitCnt is the page size. Pages
     * therefore start at 0, 10, 20 and so on.
     */
    private int offsetCnt = 0, limitCnt = 10;
    /**
     * Starts true so the scroll listener cannot request a second page before the first reply has
     * arrived.
     */
    private boolean isLoading = true;

    public SearchHotels() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh fragment rather than one recreated after a configuration
        // change. A recreated fragment keeps the filter it already had.
        if (savedInstanceState == null) {
            // A new search starts without the filter left over from an earlier one.
            FilterActivity.isFilter = false;
            FilterActivity.isReset = false;
            FilterActivity.filterParam.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_hotels, container, false);
        backImg = (ImageView) view.findViewById(R.id.back);
        filterTxt = (TextView) view.findViewById(R.id.filter);
        titleTxt = (TextView) view.findViewById(R.id.title);
        nodataTxt = (TextView) view.findViewById(R.id.nodata);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        Bundle args = getArguments();
        if (args != null) {
            // If the list is absent, the empty default list is kept.
            if (args.getStringArrayList("cuisine_id") != null) {
                cuisineIdList = args.getStringArrayList("cuisine_id");
            }
            cuisineName = args.getString("cuisine_name", "");
            lat = args.getString("lat", "");
            lon = args.getString("lon", "");
            location = args.getString("location");
        }
        // The title is the cuisine name if given, otherwise the location, otherwise the generic
        // search label.
        if (!cuisineName.equals("")) {
            titleTxt.setText(cuisineName);
        } else if (location != null) {
            titleTxt.setText(location);
        } else {
            titleTxt.setText(getString(R.string.search));
        }
        // Flips the back arrow for right-to-left layouts.
        if (AnyTableApplication.isRTL(getActivity())) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchAdapter(getActivity(), hotelList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Next page once the last row is on screen and the last page was full.
                if (!isLoading && layoutManager.findLastVisibleItemPosition() == hotelList.size() - 1) {
                    // Set before the request, so further scroll callbacks while this page is
                    // loading do not fire another one.
                    isLoading = true;
                    // For example, after a first page of 10 rows the offset moves from 0 to 10. If
                    // that page returns 4 rows, isLoading stays true and paging stops.
                    offsetCnt = offsetCnt + limitCnt;
                    getList(offsetCnt);
                }
            }
        });
        backImg.setOnClickListener(this);
        filterTxt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the first fetch. onResume, which runs right after, then sees isSearch true
        // and isReset false, so it does not send a duplicate request.
        isSearch = true;
        // A recreated view starts again from the first page. Old rows stay in hotelList until the
        // offset-0 reply clears them.
        offsetCnt = 0;
        getList(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from FilterActivity after apply (isSearch cleared) or reset: search again.
        if (!isSearch || FilterActivity.isReset) {
            isSearch = true;
            // Cleared so the next resume does not search again.
            FilterActivity.isReset = false;
            // Back to the first page; the reply to offset 0 replaces the list.
            offsetCnt = 0;
            getList(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.filter:
                AnyTableApplication.preventMultipleClick(filterTxt);
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                // Cuisine ids are joined with commas for the filter screen, so ids 3 and 7 become
                // "3,7".
                intent.putExtra("cuisines_id", TextUtils.join(",", cuisineIdList));
                intent.putExtra("cuisine_name", cuisineName);
                if (location != null) {
                    intent.putExtra("location", location);
                }
                // Coordinates are passed only when both are non-empty.
                if (!lat.equals("") && !lon.equals("")) {
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                }
                startActivity(intent);
                break;
        }
    }

    private void getList(final int offsetcnt) {
        // The full-screen spinner appears only for the first page; later pages load without it.
        if (offsetcnt == 0) {
            loading.setVisibility(View.VISIBLE);
        }
        // The language is read once here and captured for getParams.
        final String language = getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "searchhotels",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "getListonResponse: " + response);
                        // The user may have left before the reply arrived; with no view, the view
                        // fields must not be touched.
                        if (getView() == null) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // A reply for offset 0 replaces the list, and replies for later
                                // offsets append to it.
                                if (offsetcnt == 0) {
                                    hotelList.clear();
                                }
                                JSONArray result = object.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject obj = result.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("hotel_id", DefensiveClass.optString(obj, "hotel_id"));
                                    map.put("hotel_name", DefensiveClass.optString(obj, "hotel_name"));
                                    map.put("hotel_images", DefensiveClass.optString(obj, "hotel_images"));
                                    map.put("hotel_location", DefensiveClass.optString(obj, "hotel_location"));
                                    map.put("rating", DefensiveClass.optString(obj, "rating"));
                                    map.put("users_review_count", DefensiveClass.optString(obj, "users_review_count"));
                                    map.put("cuisines", DefensiveClass.optString(obj, "cuisines"));
                                    map.put("approximate_price", DefensiveClass.optString(obj, "approximate_price"));
                                    map.put("isliked", DefensiveClass.optString(obj, "isliked"));
                                    hotelList.add(map);
                                }
                                // A short page means there is nothing more to fetch. For example,
                                // 10 rows leaves paging on and 7 rows turns it off.
                                isLoading = result.length() < limitCnt;
                            } else if (status.equalsIgnoreCase("error")) {
                                // An error or an unknown status also stops further paging.
                                isLoading = true;
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                    AnyTableApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                                }
                            } else {
                                isLoading = true;
                            }
                            adapter.notifyDataSetChanged();
                            // The no-data text is shown only when the list is still empty after
                            // the reply.
                            nodataTxt.setVisibility(hotelList.size() == 0 ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "getListonErrorResponse: " + error.getMessage());
                // The spinner is hidden only if the view still exists. A failed later page leaves
                // isLoading true, so paging stops.
                if (getView() != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (GetSet.getUserId() == null) {
                    // Without a logged-in user id, "1" is sent as the user id.
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                // ArrayList.toString gives a bracketed form, so ids 3 and 7 are sent as "[3, 7]".
                // An empty list sends "" rather than "[]".
                params.put("cuisines_id", cuisineIdList.isEmpty() ? "" : cuisineIdList.toString());
                params.put("lat", lat);
                params.put("lon", lon);
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + limitCnt);
                params.put("language", language);
                if (FilterActivity.isFilter) {
                    // Added last, so any filter key with the same name as a key above replaces
                    // that value.
                    params.putAll(FilterActivity.filterParam);
                }
                Logger.v(TAG, "getListgetParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
        /**
         * This is the fragment's hotelList itself, not a copy.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public SearchAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.context = context;
            this.Items = Items;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView hotelImage;
            TextView hotelName, hotelLocation, hotelRating, hotelCuisines;

            public MyViewHolder(View itemView) {
                super(itemView);
                hotelImage = (ImageView) itemView.findViewById(R.id.hotelImage);
                hotelName = (TextView) itemView.findViewById(R.id.hotelName);
                hotelLocation = (TextView) itemView.findViewById(R.id.hotelLocation);
                hotelRating = (TextView) itemView.findViewById(R.id.hotelRating);
                hotelCuisines = (TextView) itemView.findViewById(R.id.hotelCuisines);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or rebound, and the click
                // is then ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent i = new Intent(getActivity(), HotelDetailActivity.class);
                // Only the id and the name are passed; the detail screen loads the rest itself.
                i.putExtra("hotel_id", Items.get(position).get("hotel_id"));
                i.putExtra("hotel_name", Items.get(position).get("hotel_name"));
                startActivity(i);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_hotel_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            HashMap<String, String> Obj = Items.get(position);
            holder.hotelName.setText(Obj.get("hotel_name"));
            holder.hotelLocation.setText(Obj.get("hotel_location"));
            // For example, a rating of "4.5" shows as "4.5" followed by a space and the ratings
            // label.
            holder.hotelRating.setText(Obj.get("rating") + " " + getString(R.string.ratings));
            holder.hotelCuisines.setText(Obj.get("cuisines"));
            // The placeholder shows while the image loads and replaces it if the load fails or the
            // URL is empty.
            Glide.with(context).load(Obj.get("hotel_images")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).centerCrop().into(holder.hotelImage);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }
}
