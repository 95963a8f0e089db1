/*
 * Shows every available language as a tickable list and saves the ticked ones into the shared
 * static languagearray when Apply is pressed. Rows come from HotelSignUpActivity.languagedetails.
 * Ticks are tracked in languagearraycopy, a working copy taken in onCreate, so changes reach
 * languagearray only through Apply. A row counts as ticked when its "lname" matches an entry in
 * the copy, ignoring case, and each row tap adds or removes that entry. Apply replaces
 * languagearray's contents with the copy and finishes with RESULT_OK.
 */
package com.pritario.app.anytable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.pritario.app.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListActivity extends BaseActivity implements View.OnClickListener {
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    EditText searchEdit;
    TextView title, apply;
    ImageView back;

    /**
     * Static, so the committed selection outlives this screen and other screens can read it after
     * it returns.
     */
    public static ArrayList<HashMap<String, String>> languagearray = new ArrayList<>();
    /**
     * Row taps edit this copy, not languagearray, so leaving by Back keeps the earlier selection.
     */
    ArrayList<HashMap<String, String>> languagearraycopy = new ArrayList<>();

    RecyclerViewAdapter adapter;
    /**
     * Filled from the launching intent's "wayType" extra in onCreate.
     */
    String waytype = "";

    RelativeLayout englishLay, frenchLay, arabicLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);
        swipeLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        searchEdit = findViewById(R.id.search);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.language));
        searchEdit.setVisibility(View.GONE);
        // Turning the swipe layout off blocks the pull-to-refresh gesture on this list.
        swipeLayout.setEnabled(false);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start edge.
        if (AnyTableApplication.isRTL(LanguageListActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        waytype = getIntent().getStringExtra("wayType");
        // Clearing before addAll means the copy holds exactly the committed entries each time the
        // screen is built, with no duplicates from an earlier run.
        languagearraycopy.clear();
        languagearraycopy.addAll(languagearray);
        // The adapter lists every available language; languagearraycopy only decides which rows
        // show as ticked.
        adapter = new RecyclerViewAdapter(LanguageListActivity.this, HotelSignUpActivity.languagedetails);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(LanguageListActivity.this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and refilling keeps the same static list object, so any code holding
                // that reference sees the new selection.
                languagearray.clear();
                languagearray.addAll(languagearraycopy);
                Intent intent = new Intent();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back leaves languagearray untouched, so edits made only in the copy are not kept.
        if (v.getId() == R.id.back) {
            onBackPressed();
        }

    }

    /**
     * Builds a JSON array with one object per entry in languagearray, each holding that entry's
     * map under "name", and logs the result. For example, two selected languages give a
     * two-element array string. If an exception is thrown, it returns the empty string.
     */
    private String getlanguage(){
        String result = "";
        try {
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonObject;
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("name", LanguageListActivity.languagearray.get(i));
                jsonarray.put(jsonObject);
            }
            result = jsonarray.toString();
            Logger.v("LANGUAGE ARRY", "  ..------->" + result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter{

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Holds the caller's list reference, so rows are read from, and removed from,
         * HotelSignUpActivity.languagedetails itself.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // getItemViewType returns TYPE_ITEM for every position, so this branch always inflates
            // a language row.
            if (i == TYPE_ITEM) {
                View listViewRow = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.language_list_item, viewGroup, false);

                return new MyViewHolder(listViewRow);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {

                ((MyViewHolder) holder).text.setText(Items.get(position).get("lname"));
                // Tick state is worked out again on every bind because a recycled holder still has
                // the previous row's tag and image. For example, a copy entry "english" matches a
                // row "English" through equalsIgnoreCase, so that row is shown ticked.
                boolean islang = false;
                for (int i = 0; i < languagearraycopy.size(); i++) {
                    if (languagearraycopy.get(i).get("lname").equalsIgnoreCase(Items.get(position).get("lname")))
                        islang = true;
                }
                // The chk image's tag "true" or "false" holds the tick state that the click
                // handler reads. The CheckBox is set to match it.
                if (islang) {
                    ((MyViewHolder) holder).checkBox.setChecked(true);
                    ((MyViewHolder) holder).chk.setTag("true");
                    ((MyViewHolder) holder).chk.setImageResource(R.drawable.ic_check);
                } else {
                    ((MyViewHolder) holder).checkBox.setChecked(false);
                    ((MyViewHolder) holder).chk.setTag("false");
                    ((MyViewHolder) holder).chk.setImageResource(R.drawable.blank_checkbox);
                }
                ((MyViewHolder) holder).listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> Currentlanguage = new HashMap<>();

                        // Uses the map object from Items itself, so the copy and the row share the
                        // same entry.
                        Currentlanguage = Items.get(position);

                        // The tag decides the direction of the toggle: "false" adds the language
                        // to the copy, and "true" removes it.
                        if (((MyViewHolder) holder).chk.getTag().equals("false")) {
                            ((MyViewHolder) holder).chk.setTag("true");
                            ((MyViewHolder) holder).chk.setImageResource(R.drawable.ic_check);
                            languagearraycopy.add(Currentlanguage);

                        } else if (((MyViewHolder) holder).chk.getTag().equals("true")) {
                            ((MyViewHolder) holder).chk.setImageResource(R.drawable.blank_checkbox);
                            ((MyViewHolder) holder).chk.setTag("false");

                            // After the loop, index points at the last entry in the copy whose
                            // "lname" matches the tapped row, ignoring case.
                            int index = 0;
                            for (int i = 0; i < languagearraycopy.size(); i++) {
                                if (languagearraycopy.get(i).get("lname").equalsIgnoreCase(Currentlanguage.get("lname")))
                                    index = i;
                            }
                            languagearraycopy.remove(index);

                        }

                    }
                });


            }

        }

        @Override
        public int getItemCount() {
            // One row per entry in languagedetails, with no header or footer rows.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /**
         * Its onClick handles R.id.cancel by removing the item at this holder's adapter position
         * from Items and then redrawing every row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel:
                        Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }
        /**
         * The loading indicator is made visible as soon as the holder is built.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        /**
         * On creation it shows the search title and hides the plain page title.
         */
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
    }

}
