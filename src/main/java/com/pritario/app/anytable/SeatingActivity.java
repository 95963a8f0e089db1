/*
 * Lets the user pick seating tags (rooftop, indoor, outdoor) from a checkbox list and hands the
 * choice back through static lists. On entry, the current selection in checkedArray is copied into
 * seattemparray. When wayType is "filter", seatData then replaces checkedArray with the three
 * options, and the adapter displays them. Row taps add or remove maps in seattemparray, and each
 * row is shown checked when its name matches an entry there, ignoring case. Back and apply both
 * copy seattemparray into checkedArray and seatarray and finish with RESULT_OK, so callers read
 * the selection from those static lists rather than from an intent.
 */
package com.pritario.app.anytable;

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

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatingActivity  extends BaseActivity implements View.OnClickListener{
    private static String TAG = "SeatingActivity";
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    AVLoadingIndicatorView loading;
    SwipeRefreshLayout swipeLayout;
    /**
     * Static list that is cleared on entry and refilled with the final selection on exit.
     */
    public static ArrayList<HashMap<String, String>> seatarray = new ArrayList<>();
    /**
     * Working selection for this screen; it starts as a copy of checkedArray, and rows compare
     * their names against it.
     */
    ArrayList<HashMap<String, String>> seattemparray = new ArrayList<>();
    /**
     * Static list shared with callers: it holds the selection before the screen opens and after it
     * closes, but in filter mode it holds the option list shown by the adapter while the screen is
     * open.
     */
    public static ArrayList<HashMap<String, String>> checkedArray = new ArrayList<>();
    RelativeLayout arabicLay, englishLay, frenchLay;
    TextView title, apply;
    ImageView back;
    EditText searchEdit;
    /**
     * Value of the "wayType" extra; only "filter" builds and attaches the list.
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
        title.setText(getString(R.string.tags));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        // Mirrors the back arrow for right-to-left layouts.
        if (AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        waytype = getIntent().getStringExtra("wayType");
        seatarray.clear();
        seattemparray.clear();
        // This copy must happen before seatData runs, because seatData clears checkedArray;
        // without it the earlier selection would be lost.
        seattemparray.addAll(checkedArray);

        Log.i(TAG, "filtertagonCreate: "+checkedArray);
        // For any other wayType no adapter is attached, so the list stays empty.
        if(waytype.equals("filter")){

            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);

            // seatData runs synchronously and itself hides the loader and shows the list, so the
            // visibility set just above is reversed at once.
            seatData();

            // The adapter keeps a reference to checkedArray itself, so it shows the three options
            // that seatData has just put there.
            adapter = new RecyclerViewAdapter(SeatingActivity.this, checkedArray);
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
        }
        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the working selection to both static lists; the RESULT_OK result carries
                // no data.
                checkedArray.clear();
                checkedArray.addAll(seattemparray);
                seatarray.clear();
                seatarray.addAll(seattemparray);
                Intent intent = new Intent();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back commits exactly like apply, so any toggles made are kept either way. For
        // example, if indoor was ticked on entry and rooftop is tapped, both lists end as [indoor,
        // rooftop].
        checkedArray.clear();
        checkedArray.addAll(seattemparray);
        seatarray.clear();
        seatarray.addAll(seattemparray);
        Intent intent = new Intent();
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Builds a JSON array of three id/name objects and turns each one into a map in checkedArray;
     * for example, index 1 becomes {id=2, name=indoor}. A JSONException is only printed.
     */
    private void seatData() {
        try {

            checkedArray.clear();
            loading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            JSONArray seatTag = new JSONArray();
            JSONObject rooftopobj = new JSONObject();
            rooftopobj.put("id","1");
            rooftopobj.put("name","rooftop");
            JSONObject indoorobj = new JSONObject();
            indoorobj.put("id","2");
            indoorobj.put("name","indoor");
            JSONObject outdoorobj = new JSONObject();
            outdoorobj.put("id","3");
            outdoorobj.put("name","outdoor");

            seatTag.put(rooftopobj);
            seatTag.put(indoorobj);
            seatTag.put(outdoorobj);

            for (int i = 0; i < seatTag.length(); i++) {
                String id=seatTag.getJSONObject(i).getString("id");
                String name=seatTag.getJSONObject(i).getString("name");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id",id);
                map.put("name",name);
                checkedArray.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private final static int TYPE_HEADER = 0;
        private final static int TYPE_ITEM = 1;
        private final static int TYPE_FOOTER = 2;
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType always returns TYPE_ITEM, so every row is inflated here; any other
            // type would get null.
            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder feedViewHolder, final int position) {

            if (feedViewHolder instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) feedViewHolder;
                holder.text.setText(Items.get(position).get("name"));

                // status becomes true when any selected map has the row's name, ignoring case; for
                // example, a selected "Indoor" checks the indoor row.
                boolean status = false;
                for (int i = 0; i < seattemparray.size(); i++) {
                    if (seattemparray.get(i).get("name").equalsIgnoreCase(Items.get(position).get("name"))) {
                        status = true;
                    }
                }

                if (status) {
                    holder.checkBox.setChecked(true);
                    // The "true"/"false" tag on chk is the state the click listener reads; the
                    // CheckBox is set here, but a click changes only the image and the tag.
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.ic_check);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> mapvalues = new HashMap<>();
                        // This is the same map object held in Items, so the entry added to
                        // seattemparray is shared with the option list.
                        mapvalues = (HashMap<String, String>) Items.get(position);
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.ic_check);
                            seattemparray.add(mapvalues);
                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            // The loop keeps the last index whose name matches ignoring case, and
                            // exactly that one entry is removed.
                            int removeitempos = 0;
                            for (int j = 0; j < seattemparray.size(); j++) {
                                if (seattemparray.get(j).get("name").equalsIgnoreCase(mapvalues.get("name"))) {
                                    removeitempos = j;
                                }
                            }
                            seattemparray.remove(removeitempos);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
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

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView) {
                super(itemView);

                text = itemView.findViewById(R.id.languagetext);
                checkBox = itemView.findViewById(R.id.languagecheck);
                chk = itemView.findViewById(R.id.chk);
                listlayout = itemView.findViewById(R.id.listlayout);
            }

            /**
             * Handles a view with id cancel by removing the item at the adapter position and
             * redrawing the whole list.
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
    }
}
