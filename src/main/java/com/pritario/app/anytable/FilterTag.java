/*
 * Lets the user pick tags from a list fetched from the server, and leaves the picks in the shared
 * static lists checkedArray and tagsarray for other code to read. On entry tagsarray is emptied
 * and the current checkedArray is copied into tagstemparray, the working selection. With wayType
 * "filter", getApiDatas replaces checkedArray with every tag the server returns, and the adapter
 * draws that list. Tapping a row adds or removes its entry in tagstemparray, matched by name
 * regardless of case. Apply and back both copy tagstemparray into checkedArray and tagsarray and
 * finish with result code -1.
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

public class FilterTag extends BaseActivity implements View.OnClickListener

{
    /**
     * Log tag used by every message this screen writes.
     */
    private static String TAG = "FilterTag";
    /**
     * Static result list. It is emptied whenever the screen opens and filled with the selection
     * only when the screen closes through apply or back.
     */
    public static ArrayList<HashMap<String, String>> tagsarray = new ArrayList<>();
    /**
     * Working selection for this visit, seeded from checkedArray in onCreate and edited by row
     * taps.
     */
    ArrayList<HashMap<String, String>> tagstemparray = new ArrayList<>();

    /**
     * Static and shared. It holds the previous selection on entry and the full server list once
     * the reply arrives, because onResponse clears and refills it. It holds the selection again
     * after apply or back.
     */
    public static ArrayList<HashMap<String, String>> checkedArray = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    ImageView back;
    TextView title;
    TextView apply;
    EditText searchEdit;

    RelativeLayout englishLay,arabicLay,frenchLay;

    /**
     * Taken from the wayType intent extra; only "filter" triggers the load and the list.
     */
    String waytype = "";

    AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_list);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.tags));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        if (AnyTableApplication.isRTL(FilterTag.this)) back.setRotation(180);
        else back.setRotation(0);

        // The launching intent must supply wayType, because equals is called on it directly.
        waytype =getIntent().getStringExtra("wayType");
        // From here until apply or back, tagsarray is empty for any code reading it.
        tagsarray.clear();
        tagstemparray.clear();
        // Copies checkedArray into tagstemparray, so the earlier picks are kept here before the
        // reply clears checkedArray.
        tagstemparray.addAll(checkedArray);
        Log.i(TAG,"filtertagonCreate: "+checkedArray);
        if (waytype.equals("filter"))
        {
            // The spinner covers the hidden list until onResponse swaps them.
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getApiDatas();

            // The adapter holds the checkedArray object itself, so the rows it draws are whatever
            // that static list contains at bind time.
            adapter = new RecyclerViewAdapter(this, checkedArray);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(adapter);

        }

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Both static lists end up with the same entries. For example, a working selection
                // of three tags gives three entries in each, replacing the full list shown on
                // screen.
                checkedArray.clear();
                checkedArray.addAll(tagstemparray);
                tagsarray.clear();
                tagsarray.addAll(tagstemparray);
                Intent intent = new Intent();
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1);
                finish();

            }
        });

    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.back)
        {
            // Sends the toolbar arrow through onBackPressed, so both exits commit the same way.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back commits the edits just like apply, instead of restoring the state from before the
        // screen opened.
        checkedArray.clear();
        checkedArray.addAll(tagstemparray);
        tagsarray.clear();
        tagsarray.addAll(tagstemparray);
        Intent intent = new Intent();
        setResult(-1);
        finish();

    }

    /**
     * Binds rows to the given list, and marks each row checked when its name appears in
     * tagstemparray.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        Context context;
        private ArrayList<HashMap<String, String>> Items;


        /**
         * Only TYPE_ITEM is ever produced by getItemViewType.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;


        public RecyclerViewAdapter(Context mContext, ArrayList<HashMap<String, String>> items) {
            Items = items;
            context=mContext;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v;

            // Always true here, since getItemViewType returns 1, the TYPE_ITEM value.
            if (viewType == TYPE_ITEM)
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position)


        {


            if (holder1 instanceof MyViewHolder)
            {
                final MyViewHolder holder = (MyViewHolder) holder1;
                holder.text.setText(Items.get(position).get("name"));

                boolean ifNameExists = false;



                // The row counts as selected if any entry in the working selection has the same
                // name ignoring case. For example, "Outdoor" matches a saved "outdoor".
                for(int i=0;i<tagstemparray.size();i++){

                    if (tagstemparray.get(i).get("name").equalsIgnoreCase(Items.get(position).get("name"))) {
                        ifNameExists = true;
                    }

                }

                // The tag string on chk records the drawn state for the click handler. It is
                // rewritten on each bind, so a recycled holder shows its new row correctly.
                if (ifNameExists){
                    holder.checkBox.setChecked(true);
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.ic_check);

                }else {

                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);

                }

                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        HashMap<String, String> map = new HashMap<String, String>();
                        // The row's own map is what enters the selection, so its id travels with
                        // its name.
                        map = Items.get(position);

                        // The tag written at bind time, or by an earlier tap, chooses between
                        // adding and removing.
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.ic_check);

                            // Appended without checking for an existing entry; the tag now reads
                            // "true", so the next tap on this row removes.
                            tagstemparray.add(map);


                        } else if(holder.chk.getTag().equals("true")) {

                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");

                            int intposition = 0;

                            // Keeps the index of the last name match. For example, with the
                            // selection [Family, Quiet, Terrace], unchecking Quiet sets
                            // intposition to 1 and the removal leaves [Family, Terrace].
                            for (int i = 0; i < tagstemparray.size(); i++) {
                                if (tagstemparray.get(i).get("name").equalsIgnoreCase(map.get("name"))) {
                                    intposition = i;
                                }
                            }

                            tagstemparray.remove(intposition);

                        }

                    }
                });

            }
            
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returns 1, TYPE_ITEM, for every position.
            return 1;
        }


        /**
         * Header holder that shows pageTitleSearch and hides pageTitle on construction.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle,pageTitleSearch;


            public HeaderViewHolder(View itemView)
            {

                super(itemView);

                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);

                pageTitleSearch.setVisibility(View.VISIBLE);

                pageTitle.setVisibility(View.GONE);


            }
        }
        /**
         * Footer holder that makes its loading indicator visible on construction.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder
        {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView)
            {
                super(itemView);

                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);

                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Views of one tag row: listlayout receives the toggling tap, while checkBox and chk both
         * show the checked state.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView)
            {
                super(itemView);
                text=(TextView)itemView.findViewById(R.id.languagetext);
                checkBox=(CheckBox)itemView.findViewById(R.id.languagecheck);
                chk=(ImageView) itemView.findViewById(R.id.chk);
                listlayout=(LinearLayout) itemView.findViewById(R.id.listlayout);


            }

            @Override
            public void onClick(View v)
            {

                // For a view with the cancel id, removes the item at the holder's adapter position
                // from Items and redraws all rows.
                if (v.getId()==R.id.cancel)
                {

                    Items.remove(getAdapterPosition());
                    notifyDataSetChanged();

                }

            }
        }

        @Override
        public int getItemCount()
        {
            // The count follows checkedArray, which is empty until the reply is parsed.
            return Items.size();
        }

    }

    /**
     * Posts a language-tagged request to the filter properties endpoint. When the status is
     * "true", it rebuilds checkedArray from the reply's tags array.
     */
    private void
    getApiDatas()
    {

        // The reply from Configs.URL plus the endpoint name is parsed as JSON carrying status and
        // tags.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Configs.URL + "adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG,"getApiDatasonResponse: "+response);
                        // After apply or back the static list holds the chosen entries; a late
                        // reply leaves it alone.
                        if (isFinishing()) return;

                        try
                        {
                        // The old selection leaves checkedArray at this point and survives only in
                        // tagstemparray.
                        checkedArray.clear();

                            loading.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            JSONObject object = new JSONObject(response);
                            String Status;

                            // With no status key the value is an empty string, so the "true"
                            // branch is skipped and the list stays empty.
                            if (object.has("status")) Status = object.getString("status");
                            else  Status = "";

                            if(Status.equalsIgnoreCase("true"))
                            {

                                // Each element must carry id and name. A missing key throws, the
                                // catch ends parsing, and entries added before the failure remain.
                                JSONArray tagArray = object.getJSONArray("tags");


                                for (int i =0;i<tagArray.length();i++)
                                {
                                   String id, name;

                                        id = tagArray.getJSONObject(i).getString("id");
                                        name = tagArray.getJSONObject(i).getString("name");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("id", id);
                                    map.put("name", name);
                                    checkedArray.add(map);

                                }

                                // Because the adapter shares this list object, one refresh draws
                                // every parsed tag.
                                adapter.notifyDataSetChanged();

                            }
                        }
                        catch (Exception e)
                        {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failed request only hides the spinner.
                Log.i(TAG,"getApiDatasonErrorResponse: "+error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // The stored language_code from LangPref, or "en" if none is stored, goes out as
                // the language form field.
                SharedPreferences preferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String lang = preferences.getString("language_code", "en");

                Map params = new HashMap();
                params.put("language",lang);
                Log.i(TAG,"getApiDatasgetParams: "+params);
                return params;
            }
        };
        // The request allows 20000 ms and 0 retries, so the error listener runs once when the
        // timeout passes.
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Hands the request to the queue held by the application instance.
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
