/*
 * Shows the facilities of one hotel, each as a name with an image that Glide loads. onCreate reads
 * the hotel extras, queues a POST to gethotelfacility and attaches an adapter to facilityarray.
 * When the reply arrives, the handler refills that same list and notifies the adapter. The request
 * sends a user id, which falls back to "1" when none is stored, together with the hotel id, the
 * fixed type "user" and the language code.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureFacilityActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeatureFacilityActivity";
    RecyclerView facilityList;
    FacilityRecyclerAdapter adapter;
    /**
     * getFacility's response handler refills this list in place, and the adapter holds this same
     * object.
     */
    ArrayList<HashMap<String, String>> facilityarray = new ArrayList<>();
    ImageView backBtn;
    TextView title;
    String hotelId = "", hotelName = "";
   AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_facility);

        backBtn = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        facilityList = (RecyclerView) findViewById(R.id.facilityList);
        loading = findViewById(R.id.loading);

        // In right-to-left layouts the back arrow is turned 180 degrees.
        if (AnyTableApplication.isRTL(FeatureFacilityActivity.this))
            backBtn.setRotation(180);
        else
            backBtn.setRotation(0);

        backBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.feature_facility));

        // The extras are read only when the intent carries a bundle. Otherwise both fields keep
        // their empty defaults.
        if (getIntent().getExtras() != null) {
            hotelId = getIntent().getStringExtra("hotel_id");
            hotelName = getIntent().getStringExtra("hotel_name");
        }

        // The request is queued before the adapter exists. Volley delivers the reply later on the
        // main thread, and by then adapter has been assigned.
        getFacility();

        adapter = new FacilityRecyclerAdapter(this, facilityarray);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        facilityList.setLayoutManager(layoutManager);
        facilityList.setAdapter(adapter);

        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }


    // Facility list Adapter

    public class FacilityRecyclerAdapter extends RecyclerView.Adapter {

        Context context;
        /**
         * A null entry in Items is drawn as a loading row, and any map entry is drawn as a
         * facility row.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        private ArrayList<HashMap<String, String>> Items;

        public FacilityRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facility_list, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // The response handler adds only non-null maps, so rows built from its data report
            // VIEW_TYPE_ITEM.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Loading rows need no per-position data. The indicator comes from layout_loading_item
            // as inflated.
            if( getItemViewType(position)==VIEW_TYPE_LOADING)
            {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            }
            else if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                HashMap<String, String> hashMapvalue = new HashMap<String, String>();
                // This is the row's map as stored in the list, with keys id, name and image.
                hashMapvalue = Items.get(position);

                viewHolder.facilityTxt.setText(hashMapvalue.get("name"));
                // Glide loads the "image" string into facilityImg asynchronously. The request is
                // tied to the lifecycle of the context passed in, which here is the activity.
                Glide.with(context).load(hashMapvalue.get("image")).into(viewHolder.facilityImg);

            }
        }

        @Override
        public int getItemCount() {
            // The count includes any null placeholders, since each one takes a row.
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView facilityImg;
            TextView facilityTxt;

            public MyViewHolder(View view) {
                super(view);
                facilityTxt = (TextView) view.findViewById(R.id.facilityTxt);
                facilityImg = (ImageView) view.findViewById(R.id.facilityImg);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                }
            }
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);
                loading = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
            }
        }
    }

    // get hotel facility

    private void getFacility() {
        StringRequest myReq = new StringRequest(Request.Method.POST, Configs.URL + "gethotelfacility",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getFacilityonResponse: " + response);
                        try {
                            // The list is cleared before parsing. On bad JSON or a missing key it
                            // may be left partly filled; the error is logged and the adapter notified.
                            facilityarray.clear();
                            // The loader is hidden before parsing, so it disappears even when
                            // parsing fails.
                            loading.setVisibility(View.GONE);
                            JSONObject mainJSON = new JSONObject(response);
                            // A missing status reads as the empty string and takes the same path
                            // as any value other than "true".
                            String status = mainJSON.has("status") ? mainJSON.getString("status") : "";
                            if (status.equalsIgnoreCase("true")) {
                                // getJSONArray throws if "result" is absent. The catch then logs
                                // the error and notifies the adapter.
                                JSONArray statesArray = mainJSON.getJSONArray("result");
                                for (int i = 0; i < statesArray.length(); i++) {
                                    String id = statesArray.getJSONObject(i).getString("id");
                                    String name = statesArray.getJSONObject(i).getString("name");
                                    // Each entry must have id, name and image. getString throws on
                                    // a missing key, which stops the loop at that entry.
                                    String image = statesArray.getJSONObject(i).getString("image");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("id", id);
                                    map.put("name", name);
                                    map.put("image", image);
                                    facilityarray.add(map);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "getFacilityonResponse: parse failed", e);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getFacilityonErrorResponse: " + error.getMessage());
                // A network failure only hides the loader. The list keeps its current contents,
                // which are empty on the first load.
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language_code = languagePrefs.getString("language_code", "en");
                final Map<String, String> params = new HashMap<String, String>();
                // When no user id is stored, the fixed value "1" is sent under the user id key.
                if (GetSet.getUserId() == null)
                    params.put(Constants.TAG_USERID, "1");
                else
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("hotel_id", hotelId);
                // The type is always "user" and the hotel comes from the hotel_id extra. The
                // language defaults to "en" when LangPref has no language_code.
                params.put("type", "user");
                params.put("language", language_code);
                Log.i(TAG, "getFacilitygetParams: " + params);
                return params;
            }
        };
        // Uses a 20000 ms timeout with zero retries, so a slow server gets one attempt before
        // onErrorResponse runs.
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(myReq);
    }

}
