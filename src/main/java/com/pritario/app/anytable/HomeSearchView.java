/*
 * Lets the user pick cuisines from a list fetched from the server, filter that list by typing, and
 * confirm the picks. onCreate wires the views and starts getList. Its response fills two lists
 * with the same maps: cuisineDetailList, which the adapter shows, and tempList, the unfiltered
 * copy that the search watcher filters from. Ticking a row adds its map to the public static
 * cuisineArrayCopy, and unticking removes a match by name. The adapter reads cuisineArrayCopy on
 * every bind to draw check marks. Apply joins the picked names, sets SearchHotels.fromSearch and
 * finishes, leaving the picks in cuisineArrayCopy.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchView extends BaseActivity implements View.OnClickListener {

    ImageView back, closeIcon;
    TextView title, nodata, apply;
    EditText searchEdit;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    /**
     * Holds the cuisines the user has ticked. Because it is static, its contents outlive this
     * activity, and it is cleared on each onCreate. Rows are matched to it by name, ignoring case,
     * not by id.
     */
    public static ArrayList<HashMap<String, String>> cuisineArrayCopy = new ArrayList<>();
    /**
     * Unfiltered list of every cuisine from the response. The search watcher always filters from
     * here, so deleting characters can widen the result again.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    LinearLayout emptylay;

    ArrayList<HashMap<String, String>> specialityarraycopy = new ArrayList<>();
    ArrayList<HashMap<String, String>> specialityDetailList = new ArrayList<>();
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same object.
     */
    ArrayList<HashMap<String, String>> cuisineDetailList = new ArrayList<>();
    /**
     * Filled on Apply with ids and names alternating, e.g. [id1, name1, id2, name2].
     */
    JSONArray cuisineParamArray = new JSONArray();
    String TAG = this.getClass().getName(), waytype = "", speciality_id = "", illness_id = "";
    AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply); 
        searchEdit = (EditText) findViewById(R.id.search);
        emptylay = (LinearLayout) findViewById(R.id.nullLay);
        nodata = (TextView) findViewById(R.id.nodata);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        closeIcon = (ImageView) findViewById(R.id.closeIcon);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.search));
        nodata.setText(getResources().getString(R.string.no_cuisine));
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        // Resets the static coordinates on ChooseLocation to 0 each time this screen is created.
        ChooseLocation.lat = 0;
        ChooseLocation.lon = 0;
        cuisineArrayCopy.clear();
        cuisineArrayCopy.clear();
        // waytype and speciality_id come from the starting intent and are null when the extra is
        // absent.
        waytype = getIntent().getStringExtra("wayType");
        speciality_id = getIntent().getStringExtra("speciality_id");
        swipeLayout.setEnabled(false);
        // The request is asynchronous, so the adapter created below is in place before any
        // response arrives. The spinner shown next stays until onResponse or onErrorResponse hides
        // it.
        getList();
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(HomeSearchView.this, cuisineDetailList);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "cuisineArrayCopyonClick: " + cuisineArrayCopy);
                ArrayList<String> al = new ArrayList<>();
                String cuisinename = "";
                // Joins names with ", " except after the last one, e.g. Thai and Indian give
                // "Thai, Indian". With nothing picked, the string stays empty and the array is
                // empty.
                for (int i = 0; i < cuisineArrayCopy.size(); i++) {
                    if (i == (cuisineArrayCopy.size() - 1)) {
                        cuisinename = cuisinename + cuisineArrayCopy.get(i).get("name");
                    } else {
                        cuisinename = cuisinename + cuisineArrayCopy.get(i).get("name") + ", ";
                    }
                    al.add(cuisineArrayCopy.get(i).get("id"));
                    al.add(cuisineArrayCopy.get(i).get("name"));
                }
                cuisineParamArray = new JSONArray(al);
                Log.i(TAG, "homesearchviewcuisine: " + al);
                // The selection is left in the static cuisineArrayCopy rather than returned as an
                // activity result.
                SearchHotels.fromSearch = true;
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<HashMap<String, String>> tempArr = new ArrayList<>();
                emptylay.setVisibility(View.GONE);
                // Case-insensitive substring match: typing "ind" keeps "Indian" and also "Hindi".
                // The kept entries are the same map objects as in tempList, not copies.
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).get("name").toLowerCase().contains(s.toString().toLowerCase())) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap = tempList.get(i);
                        tempArr.add(hashMap);

                    }
                }
                Log.i(TAG, "tempListafterTextChange: " + tempArr);
                Log.i(TAG, "tempListafterTextChanged: " + tempList);
                // An empty query restores the full list and hides the clear icon. The empty layout
                // was hidden above, so it stays hidden here even if tempList is empty.
                if (s.toString().equalsIgnoreCase("")) {
                    cuisineDetailList.clear();
                    cuisineDetailList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    closeIcon.setVisibility(View.GONE);
                } else {
                    // With a query but no matches, the list is hidden and the empty layout is
                    // shown instead.
                    if (tempArr.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    closeIcon.setVisibility(View.VISIBLE);
                    cuisineDetailList.clear();
                    cuisineDetailList.addAll(tempArr);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        closeIcon.setOnClickListener(this);
        // Clearing the text fires afterTextChanged with an empty string, which restores the full
        // list and hides this icon.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.getText().clear();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only R.id.back is handled; clicks from any other view routed here do nothing.
        int id = view.getId();
        switch (id) {
            case R.id.back:
                onBackPressed();
                break;

        }
    }

    /**
     * Shows the cuisines loaded so far, or the empty layout when there are none.
     */
    private void showList() {
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        if (cuisineDetailList.size() == 0) {
            emptylay.setVisibility(View.VISIBLE);
        } else {
            emptylay.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the app language (from the LangPref preferences, default "en") to the
     * adminlistingproperties endpoint. The status field picks one of three outcomes: "true" loads
     * the cuisines, "error" shows a dialog with the server message, and anything else shows a
     * toast with that message.
     */
    private void getList() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, "getListonResponse: " + response);
                            loading.setVisibility(View.GONE);
                            JSONObject jObject = new JSONObject(response);
                            if (DefensiveClass.optString(jObject, "status").equalsIgnoreCase("true")) {

                                // Each entry needs id, name and image. getString throws if one is
                                // missing, which ends the loop while keeping the entries read so
                                // far; the catch block then shows them.
                                JSONArray cuisineArray = jObject.getJSONArray("cuisine");
                                Log.i(TAG, "cuisineArrayonResponse: " + cuisineArray);
                                for (int cuisine = 0; cuisine < cuisineArray.length(); cuisine++) {
                                    String id = cuisineArray.getJSONObject(cuisine).getString("id");
                                    String name = cuisineArray.getJSONObject(cuisine).getString("name");
                                    String image = cuisineArray.getJSONObject(cuisine).getString("image");

                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("id", id);
                                    hashMap.put("name", name);
                                    hashMap.put("image", image);
                                    // The same map goes into both lists, so filtering and
                                    // selection work on identical objects. Entries are appended
                                    // and do not replace earlier ones.
                                    cuisineDetailList.add(hashMap);
                                    tempList.add(hashMap);
                                }
                                showList();
                            } else if (DefensiveClass.optString(jObject, "status").equalsIgnoreCase("error")) {
                                // Opens the dialog only if none is already showing, so repeated
                                // error responses don't stack dialogs.
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                    AnyTableApplication.disabledDialog(HomeSearchView.this,
                                            DefensiveClass.optString(jObject, "message"));
                                }
                            } else {
                                AnyTableApplication.normalToast(getApplicationContext(),
                                        DefensiveClass.optString(jObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showList();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "getListonErrorResponse: " + error.getMessage());
                        loading.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SharedPreferences langPrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String language_code = langPrefs.getString("language_code", "en");
                params.put("language", language_code);
                Log.i(TAG, "getListgetParams: " + params);
                return params;
            }
        };
        // 20-second timeout, zero retries and a backoff multiplier of 1.0, so a slow server gets
        // one attempt before the error listener runs.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Renders each cuisine as a row with a check mark. The tick state lives in the chk image's tag
     * as the string "true" or "false" and is recomputed from cuisineArrayCopy on every bind.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        Context context;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private ArrayList<HashMap<String, String>> Items;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only TYPE_ITEM gets a holder; getItemViewType returns TYPE_ITEM for every position.
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                MyViewHolder viewHolder = new MyViewHolder(view);
                return viewHolder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position1) {
            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                holder.text.setText(Items.get(position1).get("name"));
                boolean isExists = false;
                // Recomputing from cuisineArrayCopy on each bind keeps a recycled holder from
                // showing the previous row's tick. The match is on name, ignoring case.
                for (int i = 0; i < cuisineArrayCopy.size(); i++) {
                    if (cuisineArrayCopy.get(i).get("name").equalsIgnoreCase(Items.get(position1).get("name"))) {
                        isExists = true;
                    }
                }
                if (isExists) {
                    holder.checkBox.setChecked(true);
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.ic_check);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }
                // The tag decides the action: "false" ticks the row and appends its map to
                // cuisineArrayCopy, while "true" unticks it and removes one entry.
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap = Items.get(position1);
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.ic_check);
                            cuisineArrayCopy.add(hashMap);
                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            int removeIndex = 0;
                            // Scans the whole list and keeps the last index whose name matches,
                            // ignoring case; that single entry is then removed.
                            for (int i = 0; i < cuisineArrayCopy.size(); i++) {
                                if (cuisineArrayCopy.get(i).get("name").equalsIgnoreCase(hashMap.get("name"))) {
                                    removeIndex = i;
                                }
                            }
                            cuisineArrayCopy.remove(removeIndex);
                        }
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            LinearLayout listlayout;
            ImageView chk;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk = view.findViewById(R.id.chk);
                listlayout = view.findViewById(R.id.listlayout);

            }


            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.cancel:
                        Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }

        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            /**
             * Shows pageTitleSearch and hides pageTitle in the inflated view.
             */
            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            /**
             * Shows its loading indicator as soon as the holder is created.
             */
            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

    }
}
