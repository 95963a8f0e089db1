/*
 * Shows a hotel's menu as a list of sections, each holding its own nested list of dishes. onCreate
 * reads the hotel id from the launching intent and sends it to the getmenulist endpoint along with
 * the user id, a fixed type and the saved language. The response handler fills menuArray, which is
 * the same list the outer adapter holds, with one map per section. Each section keeps its dishes
 * as a raw JSON array string. Each time a section row is bound, that string is parsed into dish
 * maps and handed to a new inner adapter.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends BaseActivity implements View.OnClickListener{

   ImageView backBtn;
   TextView title;
   private static final String TAG = MenuActivity.class.getSimpleName();
   AVLoadingIndicatorView loading;
    TextView menuNameTxt;
    RecyclerView menuList;
    MenuRecyclerAdapter menuAdapter;
    /**
     * Both stay empty strings when the activity is started without extras; hotelId is sent as the
     * hotel_id parameter of the menu request.
     */
    String hotelId="", hotelName="";
    /**
     * Passed by reference to MenuRecyclerAdapter in onCreate, so filling it in getMenu's response
     * and then calling notifyDataSetChanged is what updates the screen; it is never reassigned.
     */
    private ArrayList<HashMap<String, String>> menuArray= new ArrayList<>();
    LinearLayout nullLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        backBtn=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        loading=(AVLoadingIndicatorView)findViewById(R.id.loading);
        menuNameTxt = (TextView)findViewById(R.id.menuNameTxt);
        menuList = (RecyclerView) findViewById(R.id.menuList);
        nullLay=findViewById(R.id.nullLay);
        backBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.menu));
        // Rotating the back arrow by 180 degrees makes it point the other way in right-to-left
        // layouts.
        if (AnyTableApplication.isRTL(this)) {
            backBtn.setRotation(180);
        }
        else
        {
            backBtn.setRotation(0);
        }

        // Extras are read only when a bundle exists; otherwise hotelId keeps its empty default and
        // the request goes out with an empty hotel_id.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            hotelId = getIntent().getStringExtra("hotel_id");
            hotelName = getIntent().getStringExtra("hotel_name");
        }

        // getMenu only queues the request here; its response handler calls
        // menuAdapter.notifyDataSetChanged, so menuAdapter must be assigned before any response is
        // handled.
        getMenu();
        menuAdapter =new MenuRecyclerAdapter(this, menuArray);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        menuList.setLayoutManager(manager);
        menuList.setAdapter(menuAdapter);

        backBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
       if (i == R.id.back) {
           // Guards the back button against repeated taps before leaving the screen.
           AnyTableApplication.preventMultipleClick(backBtn);
           onBackPressed();
       }
    }


    /**
     * Fetches the menu for hotelId with a single POST. On a "true" status the previous sections
     * are cleared and replaced. Any other status only hides the spinner and leaves the list as it
     * was. A network failure hides the spinner and shows the empty layout.
     */
    private void getMenu() {
        StringRequest postData = new StringRequest(Request.Method.POST, Configs.URL + "getmenulist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    Log.i(TAG, "getMenuonResponse: "+response);

                    // The status is compared case-insensitively, so "TRUE" or "True" also count as
                    // success.
                    if (DefensiveClass.optString(object,"status").equalsIgnoreCase("true")) {
                        if(menuArray.size() > 0) {
                            menuArray.clear();
                        }
                        JSONArray jArray = object.getJSONArray("menu");
                        for (int i = 0; i < jArray.length(); i++) {

                            HashMap<String, String> list = new HashMap<>();
                            JSONObject innerObject = jArray.getJSONObject(i);

                            list.put("menu_id", DefensiveClass.optString(innerObject,"menu_id"));
                            list.put("menu_name", DefensiveClass.optString(innerObject,"menu_name"));

                            // A section without a menu_list key still gets an entry: the empty
                            // array is stored as the string "[]", which parses to zero dishes when
                            // the row is bound.
                            JSONArray menuLists = new JSONArray();
                            if(innerObject.has("menu_list")){
                                menuLists = innerObject.getJSONArray("menu_list");
                            }
                            list.put("menu_list", menuLists.toString());
                            menuArray.add(list);

                        }
                        menuAdapter.notifyDataSetChanged();
                    }

                 } catch (Exception e) {
                           e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                nullLay.setVisibility(View.VISIBLE);
                Log.e(TAG, "getMenuonErrorResponse: "+error.getMessage());
            }
        }) {
            // When no user id is stored, the fixed value "1" is sent instead. The language comes
            // from the LangPref preferences and falls back to "en" when none was saved.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if(GetSet.getUserId() == null){
                    params.put(Constants.TAG_USERID, "1");
                }else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                params.put("hotel_id", hotelId);
                params.put("type","user");
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                String language_code=pref.getString("language_code", "en");
                params.put("language",language_code);
                Log.i(TAG, "getMenugetParams: "+params);
                return params;
            }
        };
        // A 20000 ms timeout, zero retries and a backoff multiplier of 1, so a single failed
        // attempt goes straight to the error listener.
        postData.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(postData);
    }

    /**
     * Outer adapter with one row per menu section, where each row hosts its own RecyclerView of
     * dishes. A null entry in the list is drawn as a loading row instead of a section.
     */
    public class MenuRecyclerAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        Context context;
        ArrayList<HashMap<String, String>> Items;



        public MenuRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_name_list, parent, false);

                return new MyViewHolder(view);

            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);

                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry selects the loading layout; every other entry is treated as a section
            // map.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The section's menu_list string is parsed again each time the row is bound. A new
            // layout manager and DishRecyclerAdapter are built for the inner list rather than
            // reusing earlier ones.
            if (holder instanceof MyViewHolder) {
                HashMap<String, String> item=Items.get(position);
                Log.i(TAG, "MenuRecyclerAdapteronBindViewHolde: "+item);
                MyViewHolder vh = ((MyViewHolder) holder);

                vh.menuNameTxt.setText(item.get("menu_name"));

                ArrayList<HashMap<String, String>> dishItems = new ArrayList<>();
                try {
                    // A dish missing one of the five fields keeps it as an empty value, so the
                    // rest of the section is still listed.
                    if(!item.get("menu_list").equalsIgnoreCase("")) {
                        JSONArray jArray = new JSONArray(item.get("menu_list"));
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject innerObject = jArray.getJSONObject(i);

                            HashMap<String, String> list = new HashMap<>();
                            list.put("dish_id", DefensiveClass.optString(innerObject, "dish_id"));
                            list.put("dish_name", DefensiveClass.optString(innerObject, "dish_name"));
                            list.put("dish_price", DefensiveClass.optString(innerObject, "dish_price"));
                            list.put("dish_image", DefensiveClass.optString(innerObject, "dish_image"));
                            list.put("currency", DefensiveClass.optString(innerObject, "currency"));

                            dishItems.add(list);
                        }
                    }
                } catch (Exception e){
                    // Any failure, including a missing menu_list value, is logged and keeps only
                    // the dishes parsed before it, possibly none, so the section still shows its
                    // name.
                    Log.e(TAG, "MenuRecyclerAdapteronBindViewHolder: dish parsing failed", e);
                }

                // With nested scrolling turned off below, the dish list moves with the outer list
                // instead of scrolling on its own; fixed size tells RecyclerView that item changes
                // don't alter the inner list's own size.
                vh.dishList.setHasFixedSize(true);
                LinearLayoutManager manager = new LinearLayoutManager(MenuActivity.this, LinearLayoutManager.VERTICAL, false);
                vh.dishList.setLayoutManager(manager);

                // The section's position is handed over so the inner adapter knows which outer row
                // it belongs to.
                DishRecyclerAdapter adapter =new DishRecyclerAdapter(context, dishItems, position);
                vh.dishList.setAdapter(adapter);
                vh.dishList.setNestedScrollingEnabled(false);

                Log.i(TAG, "MenuRecyclerAdapteronBindViewHolder: "+item);

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder vh = ((LoadingViewHolder) holder);
            }
        }


        @Override
        public int getItemCount() {
            return Items.size();
        }


        public  class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView menuNameTxt,dishPriceTxt;
            ImageView dishImage;
            RecyclerView dishList;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);
                menuNameTxt = view.findViewById(R.id.menuNameTxt);
                dishPriceTxt = view.findViewById(R.id.dishPriceTxt);
                dishImage = view.findViewById(R.id.dishImage);
                dishList = view.findViewById(R.id.dishList);
                mainLay = view.findViewById(R.id.mainLay);

            }

            @Override
            public void onClick(View v) {
                int i = v.getId();
            }
        }


        class LoadingViewHolder extends RecyclerView.ViewHolder {

            /**
             * Names the same layout that onCreateViewHolder inflates for the loading view type.
             */
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;
            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading =  itemView.findViewById(R.id.loadingIndicator);
            }
        }

    }

    /**
     * Inner adapter for one section's dishes, built from the parsed maps on every outer bind; as
     * in the outer adapter, a null entry renders a loading row.
     */
    public class DishRecyclerAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        Context context;
        ArrayList<HashMap<String, String>> Items;


        /**
         * Position of the owning section row in the outer list, set once at construction.
         */
        int itemPos=0;

        public DishRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> Items, int itemPos) {
            this.Items = Items;
            this.context = context;
            this.itemPos = itemPos;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_list, parent, false);

                return new DishRecyclerAdapter.MyViewHolder(view);

            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);

                return new DishRecyclerAdapter.LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof DishRecyclerAdapter.MyViewHolder) {
                HashMap<String, String> item=Items.get(position);
                Log.i(TAG, "DishRecyclerAdapteronBindViewHolde: "+item);
                DishRecyclerAdapter.MyViewHolder vh = ((DishRecyclerAdapter.MyViewHolder) holder);

                vh.dishNameTxt.setText(item.get("dish_name"));
                // Currency and price are joined with no separator: currency "$" and price "12"
                // display as "$12".
                vh.dishPriceTxt.setText(item.get("currency")+item.get("dish_price"));
                // The placeholder shows while the image loads and stays if loading fails;
                // centerCrop fills the image view and trims the overflow.
                Glide.with(context).load(item.get("dish_image")).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).centerCrop().into(vh.dishImage);


                Log.i(TAG, "DishRecyclerAdapteronBindViewHolder: "+item);

            } else if (holder instanceof DishRecyclerAdapter.LoadingViewHolder) {
                DishRecyclerAdapter.LoadingViewHolder vh = ((DishRecyclerAdapter.LoadingViewHolder) holder);
            }
        }


        @Override
        public int getItemCount() {
            return Items.size();
        }


        public  class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView dishNameTxt,dishPriceTxt;
            ImageView dishImage;
            RecyclerView dishList;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);
                dishNameTxt = view.findViewById(R.id.dishNameTxt);
                dishPriceTxt = view.findViewById(R.id.dishPriceTxt);
                dishImage = view.findViewById(R.id.dishImage);
                dishList = view.findViewById(R.id.dishList);
                mainLay = view.findViewById(R.id.mainLay);

            }

            @Override
            public void onClick(View v) {
                int i = v.getId();
            }
        }


        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;
            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading =  itemView.findViewById(R.id.loadingIndicator);
            }
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
