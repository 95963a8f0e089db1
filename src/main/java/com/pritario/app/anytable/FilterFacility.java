/*
 * Lets the user pick facility filters from a list fetched from the server, and leaves the picks in
 * the shared static facilityarray for other code to read after the screen closes. On entry the
 * current facilityarray is copied into facilityarraycopy, which then holds the working selection.
 * With wayType "filter", the request started by getApiDatas refills facilityarray with every
 * facility the server returns, and the adapter draws that list. Tapping a row adds or removes its
 * entry in facilityarraycopy, matched by name regardless of case. Apply and back both overwrite
 * facilityarray with the working selection and finish with result code -1.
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

public class FilterFacility extends BaseActivity implements View.OnClickListener
{
    /**
     * Log tag used by every message this screen writes.
     */
    private static String TAG = "FilterFacility";

    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    ImageView back;
    TextView title;
    TextView apply;
    EditText searchEdit;

    RelativeLayout englishLay,arabicLay,frenchLay;

    /**
     * Static and shared. It holds the chosen facilities when the screen opens and after it closes.
     * While the screen is open, once the reply arrives, it holds the full list the adapter draws,
     * because onResponse clears and refills it.
     */
    public static ArrayList<HashMap<String, String>> facilityarray = new ArrayList<>();
    /**
     * Working selection for this visit, seeded from facilityarray in onCreate. Row taps add and
     * remove entries here, and apply or back copy it back.
     */
    ArrayList<HashMap<String, String>> facilityarraycopy = new ArrayList<>();
    /**
     * Taken from the wayType intent extra; only the value "filter" loads and shows the list.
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
        title.setText(getString(R.string.restaurant_feature_hint));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        if (AnyTableApplication.isRTL(FilterFacility.this)) back.setRotation(180);
        else back.setRotation(0);

        // The launching intent must supply wayType, because equals is called on this value with no
        // null check.
        waytype =getIntent().getStringExtra("wayType");
        Log.i(TAG,"facilityonCreate: "+waytype);
        // This snapshot is what preserves the previous selection, since the server reply later
        // clears facilityarray.
        facilityarraycopy.clear();
        facilityarraycopy.addAll(facilityarray);
        if (waytype.equals("filter"))
        {
            // The list stays hidden behind the spinner until onResponse swaps them.
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getApiDatas();

            // The adapter keeps the same list object as facilityarray. Refilling that list in
            // onResponse and then calling notifyDataSetChanged is therefore enough to show the
            // server rows.
            adapter = new RecyclerViewAdapter(this, facilityarray);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(adapter);

        }

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Commits the working selection. For example, if facilityarraycopy holds two
                // picked entries, facilityarray ends with exactly those two in place of the full
                // list shown on screen.
                facilityarray.clear();
                facilityarray.addAll(facilityarraycopy);
                Intent intent = new Intent();
                // -1 is the value of Activity.RESULT_OK, so the caller gets a success result.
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
            // Sends the toolbar arrow through onBackPressed, so both exits commit in the same way.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back keeps the edits: it commits the working selection exactly as apply does.
        facilityarray.clear();
        facilityarray.addAll(facilityarraycopy);
        Intent intent = new Intent();
        setResult(-1);
        finish();

    }

    /**
     * Binds rows to the list passed in. Each row is drawn checked or unchecked by looking it up in
     * facilityarraycopy, not from anything stored in the row data.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        Context context;
        private ArrayList<HashMap<String, String>> Items;


        /**
         * getItemViewType returns only TYPE_ITEM, so the header and footer values never reach
         * onCreateViewHolder.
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

            // Every row comes from the item layout, because getItemViewType returns 1, which
            // equals TYPE_ITEM.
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

                // Scans the whole working selection comparing names with equalsIgnoreCase. For
                // example, a saved entry named "wifi" marks a row named "WiFi" as checked.
                for(int i=0;i<facilityarraycopy.size();i++){
                    if (facilityarraycopy.get(i).get("name").equalsIgnoreCase(Items.get(position).get("name"))) {
                        ifNameExists = true;
                    }

                }

                // The chk tag string "true" or "false" mirrors the drawn state, and the click
                // handler reads it to choose the toggle direction. It is reset on every bind, so a
                // recycled holder does not carry over another row's state.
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
                    public void onClick(View view)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The tapped row's own map goes into the selection, so the entry keeps
                        // both its id and its name.
                        map = Items.get(position);
                        // The tag set at bind time, not the CheckBox, decides whether this tap
                        // adds or removes.
                        if (holder.chk.getTag().equals("false"))
                        {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.ic_check);
                            // Appends with no duplicate check; flipping the tag above makes the
                            // row's next tap remove instead.
                            facilityarraycopy.add(map);

                        }
                        else if(holder.chk.getTag().equals("true"))
                        {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            int intposition = 0;
                            // Finds the last entry whose name matches ignoring case. For example,
                            // with the selection [Parking, Wifi], unchecking Wifi leaves
                            // intposition at 1 and the removal leaves [Parking].
                            for (int i=0; i<facilityarraycopy.size();i++)
                            {
                                if(facilityarraycopy.get(i).get("name").equalsIgnoreCase(map.get("name")))
                                {
                                    intposition = i;
                                }
                            }
                            facilityarraycopy.remove(intposition);

                        }

                    }
                });



            }
            
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returns 1, the TYPE_ITEM value, for every position.
            return 1;
        }


        /**
         * Header holder that shows pageTitleSearch and hides pageTitle as soon as it is built.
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
         * Footer holder whose loading indicator is made visible when it is built.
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
         * Views of one selectable row: listlayout takes the toggling tap, while checkBox and chk
         * both show the checked state.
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

                // A view with the cancel id removes the item at the holder's current adapter
                // position from Items and redraws every row.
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
            // The count follows the shared list, which is empty until the server reply fills it.
            return Items.size();
        }

    }

    /**
     * Posts a language-tagged request for the filter properties. When the status is "true", it
     * rebuilds facilityarray from the reply's facilities array.
     */
    private void
    getApiDatas()
    {

        // The endpoint name is appended to Configs.URL. The reply is parsed as a JSON object with
        // status and facilities fields.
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
                        // Clears before parsing, so the previous selection leaves facilityarray at
                        // this point; facilityarraycopy still holds it.
                        facilityarray.clear();

                            loading.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            JSONObject object = new JSONObject(response);
                            String Status;

                            // A missing status becomes an empty string, which fails the "true"
                            // test, so no rows are added.
                            if (object.has("status")) Status = object.getString("status");
                            else  Status = "";

                            if(Status.equalsIgnoreCase("true"))
                            {

                                // Each element needs both id and name. getString throws on a
                                // missing key, the catch below ends the loop, and rows added
                                // before that point stay in the list.
                                JSONArray facilitiesArray = object.getJSONArray("facilities");


                                for (int i =0;i<facilitiesArray.length();i++)
                                {
                                   String id, name;

                                        id = facilitiesArray.getJSONObject(i).getString("id");
                                        name = facilitiesArray.getJSONObject(i).getString("name");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("id", id);
                                    map.put("name", name);
                                    facilityarray.add(map);

                                }

                                // A single full refresh is enough, because the adapter holds this
                                // same list object.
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
                // On failure only the spinner is hidden.
                Log.i(TAG,"getApiDatasonErrorResponse: "+error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Sends the language_code stored in the LangPref preferences as the language form
                // field, or "en" when none is stored.
                SharedPreferences preferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String lang = preferences.getString("language_code", "en");

                Map params = new HashMap();
                params.put("language",lang);
                Log.i(TAG,"getApiDatasgetParams: "+params);
                return params;
            }
        };
        // The request times out after 20000 ms and is not retried (0 retries), so a failure
        // reaches the error listener once.
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the request queue held by the application instance.
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
