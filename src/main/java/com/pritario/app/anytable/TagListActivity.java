/*
 * Shows a checkable list of tags and hands the user's picks back through the static checkedArray.
 * Picks are staged in tagstemparray, which onCreate seeds from checkedArray; they are copied back
 * only when apply is pressed, so leaving by back leaves checkedArray as it was. In "filter" mode
 * the rows come from the "adminlistingproperties" response, stored in the static tagsarray. In any
 * other mode the adapter is bound to HotelSignUpActivity.tagDetails. Rows match tags by name,
 * ignoring case, both to draw their check state and to remove a pick.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Activity;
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

public class TagListActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "TagListActivity";

    /**
     * Disabled in onCreate, so this screen has no pull-to-refresh.
     */
    SwipeRefreshLayout swipeLayout;
    ImageView back;
    TextView apply;
    TextView title;
    EditText searchEdit;
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout englishLay;
    RelativeLayout arabicLay;
    RelativeLayout frenchLay;
    /**
     * Filled from the "wayType" extra; only the value "filter" selects the server-loaded list.
     */
    String waytype = "";

    AVLoadingIndicatorView loading;
    /**
     * Static, so the same list object outlives this activity. onCreate clears it, and so does
     * every server response before it is refilled.
     */
    public static ArrayList<HashMap<String, String>> tagsarray = new ArrayList<>();
    /**
     * The committed selection. Being static, it carries picks from one opening of this screen to
     * the next; in this class only the apply button writes it.
     */
    public static ArrayList<HashMap<String, String>> checkedArray = new ArrayList<>();
    /**
     * The working selection, edited by row taps and copied into checkedArray on apply.
     */
    ArrayList<HashMap<String, String>> tagstemparray = new ArrayList<>();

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
        title.setText(getString(R.string.tags));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);
        if (AnyTableApplication.isRTL(TagListActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        waytype = getIntent().getStringExtra("wayType");
        tagsarray.clear();
        tagstemparray.clear();
        // Seeding the working list from the committed one makes earlier picks show as checked when
        // the rows bind.
        tagstemparray.addAll(checkedArray);
        // In filter mode the list shows tagsarray, which getApiDatas clears and refills
        // with every tag from the server.
        if (waytype.equals("filter")) {
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            // The request is asynchronous, and the adapter built just after it wraps the same
            // tagsarray object. notifyDataSetChanged in the response therefore shows the rows,
            // while the list stays hidden behind the spinner until then.
            getApiDatas();
            adapter = new RecyclerViewAdapter(TagListActivity.this, tagsarray);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // No request in this mode: the adapter holds HotelSignUpActivity.tagDetails directly
            // and shows whatever that list contains.
            adapter = new RecyclerViewAdapter(TagListActivity.this, HotelSignUpActivity.tagDetails);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The committed list is replaced by the working copy, and RESULT_OK is returned
                // with no data; the result itself lives in checkedArray.
                checkedArray.clear();
                checkedArray.addAll(tagstemparray);
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Going back skips the copy done by apply, so taps made on this screen are dropped.
            onBackPressed();
        }
    }

    /**
     * Posts only the language. On a "true" status, tagsarray is filled with the "id" and "name" of
     * each entry in the "tags" array. Any parse exception is swallowed, which leaves the list with
     * whatever entries were added before the failure.
     */
    private void getApiDatas() {
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties", new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.i(TAG, "getApiDatasonResponse: " + response);
                try {
                    // Cleared first so a repeated response cannot duplicate rows.
                    tagsarray.clear();
                    loading.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    JSONObject resultObj = new JSONObject(response);
                    // A response without "status" keeps this empty string, which fails the "true"
                    // check and leaves the list empty.
                    String status = "";
                    if (resultObj.has("status"))
                        status = resultObj.getString("status");

                    if (status.equalsIgnoreCase("true")) {
                        JSONArray tagsList = resultObj.getJSONArray("tags");
                        for (int k = 0; k < tagsList.length(); k++) {
                            String id = tagsList.getJSONObject(k).getString("id");
                            String name = tagsList.getJSONObject(k).getString("name");

                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", id);
                            map.put("name", name);
                            tagsarray.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getApiDatasonErrorResponse: " + error.getMessage());
                // On a network error the spinner is hidden while the list stays hidden.
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.i(TAG, "getApiDatasgetParams: " + params);
                return params;
            }
        };
        // 20-second timeout with zero retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * getItemViewType always returns TYPE_ITEM, so onCreateViewHolder only ever builds
     * MyViewHolder rows.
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
            View v;
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderview, final int position) {

            if (holderview instanceof MyViewHolder) {
                final MyViewHolder myHolder = (MyViewHolder) holderview;
                myHolder.text.setText(Items.get(position).get("name"));

                // The check state is worked out again from tagstemparray on every bind, not stored
                // per row, because holders are recycled across positions.
                boolean isAdded = false;
                for (int i = 0; i < tagstemparray.size(); i++) {
                    if (tagstemparray.get(i).get("name").equalsIgnoreCase(Items.get(position).get("name"))) {
                        isAdded = true;
                    }
                }
                if (isAdded) {
                    myHolder.checkBox.setChecked(true);
                    // The chk tag string mirrors the drawn state and is what the click handler
                    // reads to decide between adding and removing.
                    myHolder.chk.setTag("true");
                    myHolder.chk.setImageResource(R.drawable.ic_check);
                } else {
                    myHolder.checkBox.setChecked(false);
                    myHolder.chk.setTag("false");
                    myHolder.chk.setImageResource(R.drawable.blank_checkbox);
                }
                myHolder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> filterMap = new HashMap<>();
                        // The row's own map object is what gets added to the working list, so an
                        // added entry carries both id and name.
                        filterMap = Items.get(position);
                        if (myHolder.chk.getTag().equals("false")) {
                            myHolder.chk.setTag("true");
                            myHolder.chk.setImageResource(R.drawable.ic_check);
                            tagstemparray.add(filterMap);
                        } else if (myHolder.chk.getTag().equals("true")) {
                            myHolder.chk.setImageResource(R.drawable.blank_checkbox);
                            myHolder.chk.setTag("false");
                            // The loop keeps the index of the last name match. Example: with the
                            // working list [Pool, Spa], tapping checked Spa ends the loop with
                            // removePos 1 and removes Spa.
                            int removePos = 0;
                            for (int i = 0; i < tagstemparray.size(); i++) {
                                if (tagstemparray.get(i).get("name").equalsIgnoreCase(filterMap.get("name"))) {
                                    removePos = i;
                                }
                            }
                            tagstemparray.remove(removePos);
                        }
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

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView chk;
            CheckBox checkBox;
            TextView text;
            LinearLayout listlayout;

            public MyViewHolder(View Itemview) {
                super(Itemview);
                text = Itemview.findViewById(R.id.languagetext);
                checkBox = Itemview.findViewById(R.id.languagecheck);
                chk = Itemview.findViewById(R.id.chk);
                listlayout = Itemview.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    Items.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
