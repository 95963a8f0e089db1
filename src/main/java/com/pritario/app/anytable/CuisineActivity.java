/*
 * Shows a tickable list of cuisines and keeps the user's picks in the static cuisineArray.
 * onCreate resets the static working list cuisineArrayCopy from cuisineArray. It then binds a
 * RecyclerViewAdapter to one of two lists: filterItems, which getApiDatas fills from the server
 * when the wayType extra is "filter", or HotelSignUpActivity.cuisineDetails. Each bind asks
 * isPicked whether a row's name is in cuisineArrayCopy, and each tap adds or removes the row's map
 * there. The apply button then makes that working list the confirmed selection and finishes with
 * RESULT_OK.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuisineActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout englishLay, frenchLay, arabicLay;
    ImageView back;
    /**
     * Static, so the confirmed selection outlives this screen and stays readable after finish.
     * Entries are matched by their "name" key, and isPicked and the row tap call equalsIgnoreCase
     * on it, so every entry needs one.
     */
    public static ArrayList<HashMap<String, String>> cuisineArray = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> cuisineArrayCopy = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> filterCuisineArrayCopy = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> filterCuisineArray = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    private static String TAG = "CuisineActivity";
    RecyclerView recyclerView;
    /**
     * Stays null when the cuisines_id extra is absent; getApiDatas tests for null before reading
     * it.
     */
    String[] idArray;
    RecyclerViewAdapter adapter;
    EditText searchEdit;
    TextView title,apply;
    String cuisineId = "";
    String waytype = "";
    ArrayList<String> cuisineIdArray = new ArrayList<>();
    /**
     * Filter-mode rows. The adapter holds this same list, so getApiDatas must refill it in place
     * rather than replace it.
     */
    ArrayList<HashMap<String, String>> filterItems = new ArrayList<>();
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

        // getStringExtra gives null when wayType is absent, and the waytype.equals test below
        // would then throw a NullPointerException, so every caller must pass it.
        waytype = getIntent().getStringExtra("wayType");
        if (getIntent().getStringExtra("cuisines_id") != null) {
            cuisineId = getIntent().getStringExtra("cuisines_id").toString();
            // The extra is a comma-separated id list, for example "3,5" gives {"3","5"}. In filter
            // mode, rows whose id is in this array start ticked.
            idArray = cuisineId.split(",");
            Log.i(TAG, "CuisineonCrea: " + idArray.toString());
        }
        Log.i(TAG, "CuisineonCreat: " + waytype);
        Log.i(TAG, "CuisineonCreate: " + cuisineId);

        //Coping data for handling cancel and back
        cuisineArrayCopy.clear();
        // cuisineArrayCopy is the working selection. Row taps edit only this copy, and apply
        // writes it back to cuisineArray, so leaving by back keeps cuisineArray as it was. The
        // copy is static and outlives the screen, so it is reset from cuisineArray on every open.
        cuisineArrayCopy.addAll(cuisineArray);
        Log.d(TAG, "onCreate: "+new Gson().toJson(cuisineArray));
        // In filter mode the list is fetched from the server, and the adapter is bound to
        // filterItems. getApiDatas clears and refills that same list, so
        // notifyDataSetChanged is enough to show the result. The response arrives later on the
        // main thread, so the adapter set below is already in place when it does.
        if (waytype.equals("filter")) {
            // The spinner stands in for the list until onResponse swaps them back. onErrorResponse
            // hides only the spinner, so after a network error the list stays hidden.
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getApiDatas();
            // The adapter keeps a reference to filterItems, not a copy. Any later clear or add on
            // that list changes what the rows show.
            adapter = new RecyclerViewAdapter(CuisineActivity.this, filterItems);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);


        }else {

            // Outside filter mode the rows come from HotelSignUpActivity.cuisineDetails. The
            // ticked state is still read from and written to cuisineArrayCopy, matched by
            // name.
            adapter = new RecyclerViewAdapter(CuisineActivity.this, HotelSignUpActivity.cuisineDetails);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);

        }
        back.setOnClickListener(this);
        // clear then addAll replaces the contents of the existing cuisineArray instead of
        // assigning a new list, so any code holding that reference sees the new picks. Example:
        // cuisineArray [Thai] and working copy [Thai, Indian] leave cuisineArray as [Thai,
        // Indian].
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cuisineArray.clear();
                cuisineArray.addAll(cuisineArrayCopy);
                Intent home = new Intent();
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {

        // Only the back image is registered with this listener. Nothing on this path in this class
        // copies cuisineArrayCopy into cuisineArray.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }

    }

    /**
     * Every position reports TYPE_ITEM, so onCreateViewHolder always builds a MyViewHolder from
     * language_list_item. A row's tick state lives in the chk image's tag as the string "true" or
     * "false", which the tap handler reads back.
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
                // Each bind sets the CheckBox, the tag and the image in both branches below.
                // Holders are recycled and would otherwise keep the tick state of the row they
                // showed before.
                holder1.text.setText(Items.get(position).get("name"));
                boolean isCuisineAvailable = isPicked(Items.get(position).get("name"));
                // In filter mode the tick also follows cuisineArrayCopy, which getApiDatas
                // seeds with the rows whose id is in idArray.
                if(waytype.equalsIgnoreCase("filter")){
                    Log.i(TAG, "filteronBindViewHolde: "+cuisineId);
                    Log.i(TAG, "filteronBindViewHolder: "+Items.get(position).get("id"));
                    if(isCuisineAvailable){
                        holder1.checkBox.setChecked(true);
                        holder1.chk.setTag("true");
                        holder1.chk.setImageResource(R.drawable.ic_check);
                    } else {
                        holder1.checkBox.setChecked(false);
                        holder1.chk.setTag("false");
                        holder1.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                } else {
                if (isCuisineAvailable) {
                    holder1.checkBox.setChecked(true);
                    holder1.chk.setTag("true");
                    holder1.chk.setImageResource(R.drawable.ic_check);
                } else{
                    holder1.checkBox.setChecked(false);
                    holder1.chk.setTag("false");
                    holder1.chk.setImageResource(R.drawable.blank_checkbox);
                }
                }

                // Toggles by the tag. "false" adds the row's map to cuisineArrayCopy and shows
                // ic_check, and "true" removes the matching entry and shows the blank box. Only
                // the image changes here; the CheckBox catches up at the next bind. Example:
                // working copy [Thai, Indian], tapping a ticked Thai row leaves [Indian].
                holder1.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> obj = new HashMap<>();

                        // obj is the very map held in Items, so the selection stores references to
                        // the row maps, not copies.
                        obj = Items.get(position);
                        if (holder1.chk.getTag().equals("false")) {
                            holder1.chk.setTag("true");
                            holder1.chk.setImageResource(R.drawable.ic_check);
                            cuisineArrayCopy.add(obj);
                        } else if (holder1.chk.getTag().equals("true")) {
                            holder1.chk.setImageResource(R.drawable.blank_checkbox);
                            holder1.chk.setTag("false");
                            int deleteTags = -1;
                            // Scans the whole list and keeps the last index whose name matches
                            // ignoring case, so with duplicate names the later entry goes.
                            // deleteTags stays -1 when none matches.
                            for (int i = 0; i < cuisineArrayCopy.size(); i++) {
                                if ((cuisineArrayCopy.get(i).get("name").equalsIgnoreCase(obj.get("name")))) {
                                    deleteTags = i;
                                }
                            }
                            // Only remove when the item is actually in the selection
                            if (deleteTags >= 0) {
                                cuisineArrayCopy.remove(deleteTags);
                            }
                        }

                    }
                });
            }

        }


        @Override
        public int getItemCount() {
            // Reads the bound list's size live, so after getApiDatas refills filterItems the count
            // follows at the next notify.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /**
         * Holds the row's views. chk is the visible tick, and its tag carries the state between
         * bind and tap.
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
             * On a view with id cancel, removes the row at the holder's current adapter position
             * from the bound list and redraws all rows. Other ids do nothing.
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
     * Loads the cuisine list for filter mode. The language comes from the shared preference, and
     * the rows replace filterItems.
     */
    private void getApiDatas() {
        // POSTs to Configs.URL followed by adminlistingproperties with one language form field. On
        // success onResponse rebuilds filterItems and ticks the preselected ids; on error only the
        // spinner is hidden.
        StringRequest strReq = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getApiDatasonResponse: " + response);
                        try {
                            // The clear and the view swap run before parsing, so a status other
                            // than "true" shows an empty list.
                            filterItems.clear();
                            loading.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            JSONObject object = new JSONObject(response);
                            // A missing status key becomes an empty string, which fails the test
                            // below just as any value other than "true" (in any letter case) does.
                            String Status = object.has("status") ? object.getString("status") : "";

                            if (Status.equalsIgnoreCase("true")) {

                                JSONArray jArray = object.getJSONArray("cuisine");
                                for (int i = 0; i < jArray.length(); i++) {

                                    // getString throws if any of id, name or image is missing. The
                                    // catch swallows it, entries parsed so far stay in
                                    // filterItems, and notifyDataSetChanged is skipped.
                                    String cuisineId = jArray.getJSONObject(i).getString("id");
                                    String name = jArray.getJSONObject(i).getString("name");
                                    String image = jArray.getJSONObject(i).getString("image");
                                    HashMap<String, String> cuisines = new HashMap<>();
                                    cuisines.put("id", cuisineId);
                                    cuisines.put("name", name);
                                    cuisines.put("image", image);

                                    filterItems.add(cuisines);
                                    // Adds the row to the working selection when its id is among
                                    // the preselected ids and its name is not picked yet. The
                                    // isPicked guard prevents a second map for a name already
                                    // copied in from cuisineArray. Ids match as exact strings: an
                                    // extra "3, 5" splits into "3" and " 5", and the leading space
                                    // keeps id 5 from matching.
                                    if (idArray != null && Arrays.asList(idArray).contains(cuisineId) && !isPicked(name)) {
                                        cuisineArrayCopy.add(cuisines);
                                    }
                                }
                                adapter.notifyDataSetChanged();

                            }

                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getApiDatasonErrorResponse: " + error.getMessage());
                // Only the spinner is hidden here. The RecyclerView keeps the GONE set in
                // onCreate, and filterItems is left as it was.
                loading.setVisibility(View.GONE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Reads language_code from the LangPref preferences file, falling back to "en"
                // when it was never set.
                SharedPreferences prefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                params.put("language", prefs.getString("language_code", "en"));
                Log.i(TAG, "getApiDatasgetParams: " + params);

                return params;
            }

        };

        // Volley timeout of 20000 ms with 0 retries, so one slow or failed attempt goes straight
        // to onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Linear scan of cuisineArrayCopy by name, ignoring case. Ids are not compared, so two maps
     * whose names differ only in case count as the same cuisine. An empty selection returns false.
     */
    private boolean isPicked(String name) {
        for (int i = 0; i < cuisineArrayCopy.size(); i++) {
            if (cuisineArrayCopy.get(i).get("name").equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * GETs getfacility and, when status is "true", appends one id/name map per tags entry to
     * cuisineArray itself, not the working copy, without clearing it first. A parse error stops
     * the loop, and the entries added so far stay.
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

            // Returns the base Volley params, so this request adds no form fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return super.getParams();
            }
        };


        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strReq);

    }
}
