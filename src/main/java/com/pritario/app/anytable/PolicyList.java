/*
 * Lets the user pick one cancellation policy from a server list and returns the choice to the
 * caller. onCreate reads the current selection id, starts getList, and attaches an adapter over
 * policyList. The reply fills policyList for display and tempList as the unfiltered source for the
 * text filter. Tapping a row toggles it against the current selection and finishes with RESULT_OK,
 * putting "id" and "policy_name" into the result intent. The search box and swipe refresh are
 * switched off in onCreate, so the list shows every policy the server returns.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyList extends BaseActivity implements View.OnClickListener {

    TextView title, nodata,apply,addhospital;
    ImageView back;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    CardView searchLay;
    EditText searchEdit;
    LinearLayout emptylay;
    AVLoadingIndicatorView loading;

    /**
     * Static list shared across instances; each onCreate snapshots it into insurancearraycopy.
     */
    public static ArrayList<HashMap<String, String>> insuranceArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> insurancearraycopy = new ArrayList<>();
    /**
     * policyList backs the adapter and is cleared and refilled by the filter. tempList keeps the
     * full fetched list so that an empty query can restore it.
     */
    ArrayList<HashMap<String, String>> policyList = new ArrayList<>();
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();

    String TAG = PolicyList.this.getClass().getName();
    /**
     * policy_id starts as the caller's selection and is overwritten by the tapped row. policyname
     * is set only when a row is being selected.
     */
    String waytype="",policyname="",policy_id="",location_id="",location_name="";
    String sub_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses a generic list layout, which is why the apply button, search card and refresh
        // gesture are hidden below.
        setContentView(R.layout.language_list);
        swipeLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        searchEdit = findViewById(R.id.search);
        nodata = findViewById(R.id.nodata);
        emptylay = findViewById(R.id.nullLay);
        addhospital = findViewById(R.id.addhospital);
        searchLay = findViewById(R.id.searchLay);
        apply.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.cancellationpolicy));
        nodata.setText("Insurances not found");
        loading = findViewById(R.id.loading);

        // The caller's "id" decides which row is pre-checked in onBindViewHolder.
        waytype = getIntent().getStringExtra("wayType");
        policy_id = getIntent().getStringExtra("id");
        insurancearraycopy.clear();
        // ArrayList.addAll copies the element references, so later additions to or removals from
        // the static list do not change this snapshot.
        insurancearraycopy.addAll(insuranceArray);

        if (AnyTableApplication.isRTL(PolicyList.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        // Volley delivers replies on the main thread. Although the request starts here, its
        // callback cannot run until onCreate returns, by which time the adapter below exists.
        getList();
        loading.setVisibility(View.VISIBLE);

        // The adapter wraps policyList itself, not a copy. Changing the display is done with clear
        // and addAll on that list, followed by notifyDataSetChanged.
        adapter = new RecyclerViewAdapter(PolicyList.this, policyList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        addhospital.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the filtered list from tempList on every edit, keeping entries whose
                // "name" value contains the typed text, ignoring case.
                ArrayList<HashMap<String, String>> newsearcharray = new ArrayList<>();
                emptylay.setVisibility(View.GONE);
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).get("name").toLowerCase().contains(s.toString().toLowerCase())) {
                        HashMap<String, String> searchmap = new HashMap<>();
                        searchmap = tempList.get(i);
                        newsearcharray.add(searchmap);
                    }
                }
                // An empty query restores the full list. Otherwise the empty-state layout appears
                // when nothing matched; for example, typing "x" with no match hides the list and
                // shows emptylay.
                if (s.toString().equalsIgnoreCase("")) {
                    policyList.clear();
                    policyList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    if (newsearcharray.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    policyList.clear();
                    policyList.addAll(newsearcharray);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }

    }

    /**
     * Fetches all policies with an empty POST body and appends each result to both policyList and
     * tempList.
     */
    private void getList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties",
                response -> {
                    try {
                        Log.d(TAG, "onResponse: insurance list " + response);
                        // The loader is hidden before parsing, so it disappears even when the JSON
                        // is malformed and the catch below runs.
                        loading.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        // A status of "true" carries the result array. "error" shows the disabled
                        // dialog, and any other status shows the server message as a toast.
                        if (DefensiveClass.optString(jsonObject,"status").equalsIgnoreCase("true")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                HashMap<String, String> datas = new HashMap<>();
                                JSONObject data = result.getJSONObject(i);
                                datas.put("id", DefensiveClass.optString(data, "id"));
                                datas.put("policy_name", DefensiveClass.optString(data, "policy_name"));
                                datas.put("content", DefensiveClass.optString(data, "content"));
                                // The same map instance goes into both lists, so the displayed
                                // rows and the filter source share objects.
                                policyList.add(datas);
                                tempList.add(datas);
                            }
                            adapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            // An empty result array still makes the recycler visible, with the
                            // empty-state layout shown as well.
                            if (policyList.size() == 0) {
                                emptylay.setVisibility(View.VISIBLE);
                            } else {
                                emptylay.setVisibility(View.GONE);
                            }
                        } else if (DefensiveClass.optString(jsonObject,"status").equalsIgnoreCase("error")) {
                            // The dialog opens only when none is currently showing, so a second
                            // error reply does not open another over a visible one.
                            if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                AnyTableApplication.disabledDialog(PolicyList.this, DefensiveClass.optString(jsonObject,"message"));
                            }
                        } else {
                            AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject,"message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    Logger.e("Error", "Error: " + error.getMessage());
                    loading.setVisibility(View.GONE);
                }) {
            /**
             * Passing some request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        //Setting retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Adapter over a list of policy maps. Despite the header and footer constants, every position
     * reports TYPE_ITEM, so each row inflates policy_item.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private ArrayList<HashMap<String, String>> Items;
        Context context;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.policy_item, parent, false);
                MyViewHolder rcv = new MyViewHolder(layoutView);
                return rcv;
            }
            // Reached only for a view type other than TYPE_ITEM, which getItemViewType never
            // returns.
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
            if (holder1 instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) holder1;
                holder.text.setText(Items.get(position).get("policy_name"));
                holder.contentTxt.setText(Items.get(position).get("content"));

                // A row is checked when its id equals the current policy_id, ignoring case. The
                // chk tag records that state as "true" or "false" for the click handler below.
                if (policy_id.equalsIgnoreCase(Items.get(position).get("id"))) {
                    holder.checkBox.setChecked(true);
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.ic_check);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }

                // Tapping toggles against the bound state: an unchecked row returns its id and
                // name, and the checked row clears both to empty strings. For example, with caller
                // id "3", tapping row "5" returns id "5" and tapping row "3" returns id "". Either
                // way the activity finishes with RESULT_OK.
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> mapdata = new HashMap<>();
                        mapdata = Items.get(position);
                        if (holder.chk.getTag().equals("false")) {
                            policyname = mapdata.get("policy_name");
                            policy_id = mapdata.get("id");
                        } else {
                            policy_id = "";
                            policyname = "";
                        }

                        Intent intent = new Intent();
                        intent.putExtra("id", policy_id);
                        intent.putExtra("policy_name", policyname);
                        setResult(RESULT_OK, intent);
                        finish();
                        // This refresh runs after finish has been requested, while the activity is
                        // already closing.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }


        @Override
        public int getItemCount() {
            return Items.size();
        }


        /**
         * Holds the title, content, checkbox, check image and clickable row container found in
         * policy_item.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text, contentTxt;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.languagetext);
                contentTxt = itemView.findViewById(R.id.content);
                checkBox = itemView.findViewById(R.id.languagecheck);
                chk = itemView.findViewById(R.id.chk);
                listlayout = itemView.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.cancel) {

                    Items.remove(getAdapterPosition());
                    notifyDataSetChanged();

                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View view) {
                super(view);

                pageTitle = view.findViewById(R.id.pageTitle);
                pageTitleSearch = view.findViewById(R.id.pageTitleSearch);

                // Shows the search-style title in place of the plain one.
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);

            }

        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                // The indicator is made visible as soon as the holder is created.
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

}
