/*
 * Lists the signed-in user's menus and links to screens for adding or editing them. onResume calls
 * getMenu every time the screen becomes visible, so returning from HotelMenuCategory or
 * HotelEditMenu reloads the list. getMenu refills the public static menuArray in place, which
 * MenuRecyclerAdapter displays. It also switches between the add-menu bar and the empty layout
 * depending on how many menus there are. Tapping a row passes that row's map to HotelEditMenu.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelAddEditMenu extends BaseActivity implements View.OnClickListener {

    ImageView backBtn;
    TextView addMenuBtn, title;
    AVLoadingIndicatorView loading;
    LinearLayout nullLay;
    RecyclerView menuCategoryList;
    RelativeLayout addMenuLay;
    /**
     * One map per menu, with keys menu_id, menu_name and menu_list; menu_list holds a JSON array
     * as a string. The list is static, so it is cleared in onCreate. The adapter holds this same
     * object, so it must be changed in place rather than reassigned.
     */
    public static ArrayList<HashMap<String, String>> menuArray = new ArrayList<>();
    MenuRecyclerAdapter menuAdapter;

    private static String TAG = "HotelAddEditMenu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_menu);

        backBtn = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        addMenuBtn = (TextView) findViewById(R.id.addMenuBtn);
        addMenuLay = (RelativeLayout) findViewById(R.id.addMenuLay);
        menuCategoryList = (RecyclerView) findViewById(R.id.menuCategoryList);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        nullLay = (LinearLayout) findViewById(R.id.nullLay);

        if (AnyTableApplication.isRTL(HotelAddEditMenu.this)) {
            backBtn.setRotation(180);
        } else {
            backBtn.setRotation(0);
        }

        Log.i(TAG, "HotelAddEditMenuonCreate: oncreate");
        // Cleared here before onResume loads it, so menus from an earlier instance of this screen
        // are not shown.
        menuArray.clear();


        menuAdapter = new MenuRecyclerAdapter(HotelAddEditMenu.this, menuArray);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(HotelAddEditMenu.this, LinearLayoutManager.VERTICAL, false);
        menuCategoryList.setLayoutManager(mLayoutManager);
        menuCategoryList.setAdapter(menuAdapter);

        // Hidden only in the success listener of getMenu.
        loading.setVisibility(View.VISIBLE);

        backBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // Stays hidden until a response with at least one menu arrives.
        addMenuLay.setVisibility(View.GONE);
        title.setText(getString(R.string.menu));

        backBtn.setOnClickListener(HotelAddEditMenu.this);
        addMenuBtn.setOnClickListener(HotelAddEditMenu.this);
        addMenuLay.setOnClickListener(HotelAddEditMenu.this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Both the button and the layout open HotelMenuCategory with "from" set to "addmenu".
            case R.id.addMenuBtn:
            case R.id.addMenuLay: {
                Intent intent = new Intent(HotelAddEditMenu.this, HotelMenuCategory.class);
                intent.putExtra("from", "addmenu");
                startActivity(intent);
                break;
            }
            case R.id.back:
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "HotelAddEditMenuonCreate: onresume");
        getMenu();
    }

    /**
     * Posts the user id and language code (from LangPref, default "en") to getmenulist. Only a
     * status of "true" changes the list; any other status leaves menuArray and the layouts as they
     * were.
     */
    private void getMenu() {

        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "getmenulist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            loading.setVisibility(View.GONE);
                            JSONObject jObject = new JSONObject(response);
                            Log.i(TAG, "getMenuonResponse: " + response);
                            if (DefensiveClass.optString(jObject, "status").equalsIgnoreCase("true")) {
                                // Clearing before appending keeps repeated onResume calls from
                                // duplicating rows.
                                if (menuArray.size() > 0) {
                                    menuArray.clear();
                                }
                                JSONArray menuArr = jObject.getJSONArray("menu");
                                for (int i = 0; i < menuArr.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject e = menuArr.getJSONObject(i);
                                    map.put("menu_id", DefensiveClass.optString(e, "menu_id"));
                                    map.put("menu_name", DefensiveClass.optString(e, "menu_name"));
                                    // A menu without menu_list gets an empty array, so the stored
                                    // value is "[]" rather than missing.
                                    JSONArray menuList = e.has("menu_list") ? e.getJSONArray("menu_list") : new JSONArray();
                                    map.put("menu_list", menuList.toString());
                                    menuArray.add(map);
                                }

                                menuAdapter.notifyDataSetChanged();
                                Log.i(TAG, "getMenuonResponseonResponse: " + menuArray.size());
                                // With no menus, the add bar is hidden and the empty layout is
                                // shown; with one or more, it is the other way round.
                                if (menuArray.size() == 0) {
                                    addMenuLay.setVisibility(View.GONE);
                                    nullLay.setVisibility(View.VISIBLE);
                                } else {
                                    addMenuLay.setVisibility(View.VISIBLE);
                                    nullLay.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            // Any exception, such as a JSON parse error, is only printed.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged; the spinner and layouts are not touched here.
                        Log.e(TAG, "getMenuonErrorResponse: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                SharedPreferences langPrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String language_code = langPrefs.getString("language_code", "en");
                params.put("language", language_code);
                Log.i(TAG, "getMenugetParams: " + params);
                return params;
            }
        };

        // 20-second timeout with no retries, so a slow server gets a single attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Binds menuArray rows to menu_item views. A null entry gets the loading layout instead.
     */
    public class MenuRecyclerAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<HashMap<String, String>> Items;

        public MenuRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
                MyViewHolder viewHolder = new MyViewHolder(view);
                return viewHolder;
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                LoadingViewHolder viewHolder = new LoadingViewHolder(view);
                return viewHolder;
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // a null entry stands for the loading row
            return Items.get(position) == null ? VIEW_TYPE_LOADING : (VIEW_TYPE_ITEM);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                HashMap<String, String> map = new HashMap<>();
                map = Items.get(position);
                holder.menuNameTxt.setText(map.get("menu_name"));
                Log.i(TAG, "MenuRecyclerAdapteronBindViewHolder: " + map);


            } else if (holder1 instanceof LoadingViewHolder) {
                LoadingViewHolder vh = (LoadingViewHolder) holder1;
            }
        }

        @Override
        public int getItemCount() {
            Log.i(TAG, "menugetItemCount: " + Items.size());
            return Items.size();
        }

        /**
         * Holds the spinner of the loading row; binding does nothing beyond casting to this type.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }

        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView menuNameTxt;
            ImageView nextBtn;
            RelativeLayout itemLay;

            public MyViewHolder(View view) {
                super(view);
                menuNameTxt = (TextView) view.findViewById(R.id.menuNameTxt);
                nextBtn = (ImageView) view.findViewById(R.id.nextBtn);
                itemLay = (RelativeLayout) view.findViewById(R.id.itemLay);
                itemLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.itemLay:
                        Intent intent = new Intent(HotelAddEditMenu.this, HotelEditMenu.class);
                        intent.putExtra("menu_list", Items.get(getAdapterPosition()));
                        startActivity(intent);
                        break;
                }
            }

        }

    }

}
