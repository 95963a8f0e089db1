/*
 * Shows the cuisines in FilterActivity.filterCuisineDetails as a tickable list whose working
 * selection lives in HomeSearchView.cuisineArrayCopy rather than in this class. Each bind ticks a
 * row when its name matches an entry of that selection ignoring case, and each tap adds or removes
 * the row's map there. Apply and back share one rule. An empty selection shows a select_cuisine
 * toast and keeps the screen open. Otherwise the selection is copied into this class's static
 * cuisineArray and the activity finishes with RESULT_OK.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuisineFilter extends BaseActivity implements View.OnClickListener {

    RelativeLayout englishLay, frenchLay, arabicLay;
    ImageView back;
    /**
     * Static target of the commit in onClick and onBackPressed, readable by other classes after
     * this screen finishes.
     */
    public static ArrayList<HashMap<String, String>> cuisineArray = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> cuisineArrayCopy = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> filterCuisineArrayCopy = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> filterCuisineArray = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    private static String TAG = "CuisineFilter";
    RecyclerView recyclerView;
    String[] idArray;
    RecyclerViewAdapter adapter;
    EditText searchEdit;
    TextView title,apply;
    String cuisineId = "";
    String waytype = "";
    ArrayList<String> cuisineIdArray = new ArrayList<>();
    AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        loading = (AVLoadingIndicatorView)findViewById(R.id.loading);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.cuisine_hint));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        if (AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        waytype = getIntent().getStringExtra("wayType");
        // A comma-separated cuisines_id extra, for example "3,5", becomes {"3","5"}; without the
        // extra idArray stays null.
        if (getIntent().getStringExtra("cuisines_id") != null) {
            cuisineId = getIntent().getStringExtra("cuisines_id").toString();
            idArray = cuisineId.split(",");
            Log.i(TAG, "CuisineonCrea: " + idArray.toString());
        }

        Log.i(TAG, "CuisineonCreated: " + HomeSearchView.cuisineArrayCopy +FilterActivity.filterCuisineDetails);

        // Binds straight to FilterActivity.filterCuisineDetails by reference. This screen fetches
        // nothing, so the rows are whatever that list holds when the screen opens.
        adapter = new RecyclerViewAdapter(CuisineFilter.this, FilterActivity.filterCuisineDetails);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);
        apply.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        // Both registered views route here: back goes through the overridden onBackPressed, and
        // apply commits directly.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;

                case R.id.apply:
                    Log.i(TAG, "cuisineonClick: "+HomeSearchView.cuisineArrayCopy.size());
                    // An empty working selection shows the select_cuisine toast and keeps the
                    // screen open. Example: with Thai and Indian ticked, size 2 passes, and both
                    // maps are copied into cuisineArray before finishing with RESULT_OK.
                    if(HomeSearchView.cuisineArrayCopy.size() == 0){
                        AnyTableApplication.normalToast(CuisineFilter.this, getString(R.string.select_cuisine));
                    } else {
                        // clear then addAll refills the existing list in place, so holders of the
                        // cuisineArray reference see the new picks.
                        cuisineArray.clear();
                        cuisineArray.addAll(HomeSearchView.cuisineArrayCopy);
                        Intent home = new Intent();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
        }

    }
    /**
     * Applies the same rule as apply instead of the default finish. With nothing picked, each
     * press only shows the toast and the screen stays. With a pick, back commits the selection
     * just like apply. Taps edit HomeSearchView.cuisineArrayCopy directly, so there is no separate
     * copy to discard on leaving.
     */
    @Override
    public void onBackPressed() {
        if(HomeSearchView.cuisineArrayCopy.size() == 0){
            AnyTableApplication.normalToast(CuisineFilter.this, getString(R.string.select_cuisine));
        } else {
            cuisineArray.clear();
            cuisineArray.addAll(HomeSearchView.cuisineArrayCopy);
            Intent home = new Intent();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Every position is TYPE_ITEM. Each row's tick state is kept in the chk image's tag as "true"
     * or "false".
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(view);
            }
            RecyclerView.ViewHolder vh = null;
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {

                final MyViewHolder holder1 = (MyViewHolder) holder;
                holder1.text.setText(Items.get(position).get("name"));
                // Scans the whole HomeSearchView selection by name, ignoring case, without
                // stopping at the first match. Both branches below set the CheckBox, tag and
                // image, so a recycled holder never keeps another row's tick.
                boolean isCuisineAvailable = false;
                for(int i =0; i< HomeSearchView.cuisineArrayCopy.size(); i++){
                    if(HomeSearchView.cuisineArrayCopy.get(i).get("name").equalsIgnoreCase(Items.get(position).get("name"))){
                        isCuisineAvailable = true;
                    }
                }
                if (isCuisineAvailable) {
                    holder1.checkBox.setChecked(true);
                    holder1.chk.setTag("true");
                    holder1.chk.setImageResource(R.drawable.ic_check);
                } else {
                    holder1.checkBox.setChecked(false);
                    holder1.chk.setTag("false");
                    holder1.chk.setImageResource(R.drawable.blank_checkbox);
                }

                // Toggles by the tag. "false" appends the row's map to
                // HomeSearchView.cuisineArrayCopy, and "true" removes an entry with the same name.
                // Example: selection [Thai, Indian], tapping a ticked Thai row leaves [Indian].
                // Only the image changes now; the CheckBox is set at the next bind.
                holder1.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                        HashMap<String, String> obj = new HashMap<>();

                        obj = Items.get(position);
                        if (holder1.chk.getTag().equals("false")) {
                            holder1.chk.setTag("true");
                            holder1.chk.setImageResource(R.drawable.ic_check);
                            HomeSearchView.cuisineArrayCopy.add(obj);
                        } else if (holder1.chk.getTag().equals("true")) {
                            holder1.chk.setImageResource(R.drawable.blank_checkbox);
                            holder1.chk.setTag("false");
                            int deleteTags = 0;
                            // Keeps the index of the last entry whose name matches ignoring case.
                            for (int i = 0; i < HomeSearchView.cuisineArrayCopy.size(); i++) {
                                if ((HomeSearchView.cuisineArrayCopy.get(i).get("name").equalsIgnoreCase(obj.get("name")))) {
                                    deleteTags = i;
                                }
                            }
                            HomeSearchView.cuisineArrayCopy.remove(deleteTags);
                        }
                        } catch (Exception e){
                            // Any exception in the toggle, such as a selection entry without a
                            // name, is caught and printed. Tag and image changes made before it
                            // stay.
                            e.printStackTrace();
                        }

                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            // Size of the bound list, read live on each call.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /**
         * Holds the row views. chk's tag carries the tick state between bind and tap.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.languagetext);
                checkBox = (CheckBox) itemView.findViewById(R.id.languagecheck);
                chk = (ImageView) itemView.findViewById(R.id.chk);
                listlayout = (LinearLayout) itemView.findViewById(R.id.listlayout);
            }

            /**
             * On a view with id cancel, removes the row at the current adapter position from the
             * bound list and redraws all rows.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:

                        Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }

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
     * GETs getfacility and, when status is "true", appends one id/name map per tags entry to
     * cuisineArray without clearing it. A parse error keeps the entries added before it.
     */
    private void getFacility() {
        StringRequest strReq = new StringRequest(Request.Method.GET, Configs.URL + "getfacility",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "getTagsonResponse: " + response);

                            JSONObject object = new JSONObject(response);
                            String Status = object.has("status") ? object.getString("status") : "";

                            if (Status.equalsIgnoreCase("true")) {

                                JSONArray jArray = object.getJSONArray("tags");
                                for (int i = 0; i < jArray.length(); i++) {

                                    String tagId = jArray.getJSONObject(i).getString("id");
                                    String name = jArray.getJSONObject(i).getString("name");

                                    HashMap<String, String> tags = new HashMap<>();
                                    tags.put("id", tagId);
                                    tags.put("name", name);

                                    cuisineArray.add(tags);
                                }
                            }

                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getTagsonErrorResponse: " + error.getMessage());
            }
        }) {

            // Returns the base params, so no form fields are added.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return super.getParams();
            }
        };


        // 20000 ms timeout and 0 retries, so one failed or slow attempt goes straight to
        // onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strReq);

    }
}
