/*
 * Shows a checkable list of facilities and lets the user pick several of them, handing the choice
 * back through the shared static list facilityarray. On create, the entries already in
 * facilityarray are copied into a working list, and row clicks add maps to or remove maps from
 * that working list only. Apply is the only path that copies the working list back into
 * facilityarray before finishing with RESULT_OK. In filter mode the rows come from
 * facilityoptions, which a server POST fills asynchronously; in any other mode they come from
 * HotelSignUpActivity.facilityDetails. Rows are matched to selected entries by name, ignoring
 * case.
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

public class FacilityActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "FacilityActivity";
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    ImageView back;
    TextView title, apply;
    SwipeRefreshLayout swipeLayout;
    EditText searchEdit;
    RelativeLayout englishLay, arabicLay, frenchLay;
    AVLoadingIndicatorView loading;
    /**
     * Shared static list. It holds the selection on entry, and on Apply is overwritten with the
     * working selection.
     */
    public static ArrayList<HashMap<String, String>> facilityarray = new ArrayList<HashMap<String, String>>();
    /**
     * Working selection that row clicks edit. add and addAll store the same map objects, not
     * copies, so entries here are shared with facilityarray and with the row lists.
     */
    ArrayList<HashMap<String, String>> facilityarraycopy = new ArrayList<HashMap<String, String>>();
    // Full facility list loaded from the server in filter mode.
    ArrayList<HashMap<String, String>> facilityoptions = new ArrayList<HashMap<String, String>>();
    /**
     * Filled from the "wayType" extra. Only the exact value "filter" selects the server list;
     * every other value selects the sign-up list.
     */
    String waytype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list);
        swipeLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        searchEdit = findViewById(R.id.search);
        loading = findViewById(R.id.loading);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.restaurant_feature_hint));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // leading edge.
        if (AnyTableApplication.isRTL(FacilityActivity.this))
            back.setRotation(180);
        else
            back.setRotation(0);

        waytype=getIntent().getStringExtra("wayType");
        Log.i(TAG, "facilityonCreate: "+waytype);

        // The snapshot copies the selection on entry into the working list.
        facilityarraycopy.clear();
        facilityarraycopy.addAll(facilityarray);

        if (waytype.equals("filter")) {
            // The list is hidden and the loader shown until the request answers. The response
            // handler hides the loader and shows the list, while the error handler only hides the
            // loader.
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getApiDatas();

            // The adapter is attached after the request is queued. It wraps the same
            // facilityoptions object that the response handler refills in place, so a
            // notifyDataSetChanged call there is enough to show the new rows. Volley posts the
            // reply to the main thread, so the reply runs after onCreate has set adapter.
            adapter = new RecyclerViewAdapter(FacilityActivity.this, facilityoptions);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {

            // Outside filter mode the rows are the static list from HotelSignUpActivity, used
            // directly with no request.
            adapter = new RecyclerViewAdapter(FacilityActivity.this, HotelSignUpActivity.facilityDetails);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        }

        back.setOnClickListener(this);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear followed by addAll replaces the contents of the same static list object in
                // place, so any code holding that list sees the new selection.
                facilityarray.clear();
                facilityarray.addAll(facilityarraycopy);
                Intent returnIntent = new Intent();
                // The result carries no data intent, so the selection is passed back only through
                // facilityarray.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // back is the only view registered with this listener, so the back case is the only one
        // handled.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Posts the language code and replaces facilityoptions with one {id, name} map per entry in
     * "facilities". If status is not "true", the list stays empty, but the loader is still hidden.
     */
    private void getApiDatas() {
        StringRequest myReq = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getApiDatasonResponse: " + response);
                        try {
                            // Clearing happens before parsing. If parsing fails partway, the list
                            // keeps only the rows added so far.
                            facilityoptions.clear();
                            loading.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            JSONObject mainJSON = new JSONObject(response);
                            // A missing status becomes the empty string rather than throwing,
                            // which leads to the branch that adds no rows.
                            String status = mainJSON.has("status") ? mainJSON.getString("status") : "";
                            if (status.equalsIgnoreCase("true")) {
                                // getJSONArray throws if "facilities" is absent. The catch then
                                // logs the error and still notifies the adapter.
                                JSONArray statesArray = mainJSON.getJSONArray("facilities");
                                for (int i = 0; i < statesArray.length(); i++) {
                                    // getString throws when an entry lacks id or name, so parsing
                                    // stops at that entry and earlier rows stay in the list.
                                    String id = statesArray.getJSONObject(i).getString("id");
                                    String name = statesArray.getJSONObject(i).getString("name");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("id", id);
                                    map.put("name", name);
                                    facilityoptions.add(map);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(TAG, "getApiDatasonResponse: " + e.getMessage());
                            // Notifying here as well keeps the RecyclerView in step with whatever
                            // rows were added before the failure.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getApiDatasonErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body. The language is read
                // then, and defaults to "en" when LangPref holds no language_code.
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language_code = languagePrefs.getString("language_code", "en");
                final Map<String, String> params = new HashMap<String, String>();
                params.put("language", language_code);
                Log.i(TAG, "getApiDatasgetParams: " + params);
                return params;
            }
        };
        // Uses a 20000 ms timeout with zero retries, so a slow server gets one attempt before
        // onErrorResponse runs.
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(myReq);
    }

    // Adapter for recyclerview
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        Context context;
        /**
         * The adapter holds the caller's list by reference, so later changes to that list appear
         * after a notify call.
         */
        private ArrayList<HashMap<String, String>> Items;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds one row. The chk image shows the tick, and its tag of "true" or "false" records
         * the row's state. checkBox is only set to match that state.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView chk;
            TextView text;
            LinearLayout listlayout;
            CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk = (ImageView) view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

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

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        /**
         * Every position reports TYPE_ITEM, so onCreateViewHolder always inflates
         * language_list_item.
         */
        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                viewHolder = new MyViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof MyViewHolder) {
                final MyViewHolder holder1 = (MyViewHolder) holder;
                holder1.text.setText(Items.get(position).get("name"));

                // A row counts as selected if any working-selection entry has the same name,
                // ignoring case. For example, a selection holding "WiFi" ticks a row named "wifi",
                // even though the two come from different map objects.
                boolean selectit=false;
                for(int i=0;i<facilityarraycopy.size();i++)
                {
                    if(facilityarraycopy.get(i).get("name").equalsIgnoreCase(Items.get(position).get("name")))
                    {
                        selectit=true;
                    }
                }

                // Both branches set the tick, the tag and the checkbox. A recycled holder
                // therefore never keeps the state from its previous position.
                if(selectit)
                {
                    holder1.checkBox.setChecked(true);
                    holder1.chk.setTag("true");
                    holder1.chk.setImageResource(R.drawable.ic_check);
                }else
                {
                    holder1.checkBox.setChecked(false);
                    holder1.chk.setTag("false");
                    holder1.chk.setImageResource(R.drawable.blank_checkbox);
                }

                // The listener captures the position at bind time and decides what to do from the
                // tag, without rescanning the selection.
                holder1.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> hashMapvalue = new HashMap<String, String>();
                        // The row's own map object, not a copy, is what gets added to the
                        // selection.
                        hashMapvalue=Items.get(position);

                        if (holder1.chk.getTag().equals("false")) {
                            holder1.chk.setTag("true");
                            holder1.chk.setImageResource(R.drawable.ic_check);

                            // The add has no duplicate check. The tag check above is what keeps a
                            // ticked row from being added a second time.
                            facilityarraycopy.add(hashMapvalue);

                        } else if (holder1.chk.getTag().equals("true")) {
                            holder1.chk.setImageResource(R.drawable.blank_checkbox);
                            holder1.chk.setTag("false");
                            int pos = 0;

                            // Keeps the index of the last entry whose name matches, ignoring case.
                            // For example, with a selection of [Parking, Pool, pool] and a row
                            // named "Pool", the loop ends with pos 2, and that single entry is
                            // removed.
                            for(int i=0;i<facilityarraycopy.size();i++)
                            {
                                if(facilityarraycopy.get(i).get("name").equalsIgnoreCase(hashMapvalue.get("name")))
                                {
                                    pos=i;
                                }
                            }
                            facilityarraycopy.remove(pos);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the live list, so in filter mode it is 0 until the server reply
            // fills facilityoptions.
            return Items.size();
        }
    }
}
