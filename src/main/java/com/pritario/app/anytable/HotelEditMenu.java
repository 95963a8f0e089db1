/*
 * Lets a user edit one menu category: renaming it, deleting it, and listing and opening its
 * dishes. onCreate reads the menu map from the intent, prefills the name and copies the menu id
 * into the static request maps. Every onResume posts "getdishlist" and refills the static
 * menuArray, which the inner DishListAdapter renders directly. Save posts "editmenu" and finishes
 * on success; delete asks for confirmation, then posts "deletemenu". Each request shares one
 * progress dialog, and its response branches on a case-insensitive "status" of "true", "false" or
 * "error".
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that handles its own back, add-dish, save and delete taps through onClick. Row taps go to
 * the adapter's view holder instead.
 */
public class HotelEditMenu extends BaseActivity implements View.OnClickListener {

    ImageView backBtn, deleteBtn;
    TextView title, saveBtn, addDishTxt;
    RelativeLayout addDishesLay;
    RecyclerView dishesList;
    EditText menuCategoryEdit;
    Dialog progressDialog;
    DishListAdapter dishAdapter;
    /**
     * Static, so entries outlive this activity: menu_id and menu_category are set here, and
     * editMenu's getParams adds the user id and language before sending the whole map.
     */
    public static HashMap<String, String> editMenuParams = new HashMap<>();
    /**
     * Static body for the "deletemenu" request. It holds menu_id from onCreate, plus the user id
     * and language added when the request is sent.
     */
    public static HashMap<String, String> deleteMenuParams = new HashMap<>();
    /**
     * Static dish rows shared with DishListAdapter as the same list object. Clearing and refilling
     * it, then notifying the adapter, is how the list redraws.
     */
    public static ArrayList<HashMap<String, String>> menuArray = new ArrayList<>();
    /**
     * Menu map received as the "menu_list" extra. Its "menu_id" and "menu_name" values seed the
     * name field and every request map.
     */
    HashMap<String, String> menuList = new HashMap<>();
    HashMap<String, String> dishList = new HashMap<>();

    /**
     * Stays "" when the intent carries no extras; getDish and the row click both send whatever
     * value it holds.
     */
    String menuId = "";

    private final static String TAG = HotelEditMenu.class.getSimpleName();
    private ArrayList<HashMap<String, String>> dishArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_menu);
        // Keeps the keyboard closed on entry even though the category field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        backBtn = findViewById(R.id.back);
        deleteBtn = findViewById(R.id.deleteBtn);

        title = findViewById(R.id.title);
        saveBtn = findViewById(R.id.saveBtn);
        menuCategoryEdit = findViewById(R.id.menuCategoryEdit);
        addDishTxt = findViewById(R.id.addDishTxt);

        dishesList = findViewById(R.id.dishesList);
        addDishTxt = findViewById(R.id.addDishTxt);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (AnyTableApplication.isRTL(HotelEditMenu.this)) {
            backBtn.setRotation(180);
        } else {
            backBtn.setRotation(0);
        }
        // One dialog, created here, is shown by save and delete and dismissed by every response
        // and error handler.
        progressDialog = AnyTableApplication.showProgressBar(HotelEditMenu.this, getString(R.string.loading));
        // Blocks emoji and caps the category name at 50 characters; a longer paste is cut to 50.
        menuCategoryEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(50)});

        // With extras present, the menu id fans out to HotelMenuCategory's static addDishParams,
        // menuId and both request maps, so every later request targets the same menu.
        if (getIntent().getExtras() != null) {
            menuList = (HashMap<String, String>) getIntent().getSerializableExtra("menu_list");
            Log.i(TAG, "menuListonCrea: " + menuList);
            HashMap<String, String> menuListPreload = new HashMap<>();
            menuListPreload.put("menu_id", menuList.get("menu_id"));
            menuListPreload.put("menu_name", menuList.get("menu_name"));
            menuListPreload.put("dish_list", menuList.get("menu_list"));
            menuCategoryEdit.setText(menuListPreload.get("menu_name"));
            // These values are written into HotelMenuCategory's static map before that screen is
            // opened from the add-dish tap, so it receives the current menu's id and name.
            HotelMenuCategory.addDishParams.put("menu_id", menuList.get("menu_id"));
            HotelMenuCategory.addDishParams.put("menu_category", menuList.get("menu_name"));
            menuId = menuList.get("menu_id");
            editMenuParams.put("menu_id", menuList.get("menu_id"));
            deleteMenuParams.put("menu_id", menuList.get("menu_id"));
        }
        backBtn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.menu));
        backBtn.setOnClickListener(this);
        addDishTxt.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        addDishTxt.setOnClickListener(this);

        // The adapter wraps the static list itself, so rows left from an earlier visit show until
        // getDish replaces them.
        Log.i(TAG, "editmenuonCreate: "+menuArray);
        dishAdapter = new DishListAdapter(HotelEditMenu.this, menuArray);
        LinearLayoutManager dishLayout = new LinearLayoutManager(HotelEditMenu.this, RecyclerView.VERTICAL, false);
        dishesList.setLayoutManager(dishLayout);
        dishesList.setAdapter(dishAdapter);
    }

    /**
     * Fetches dishes on every resume, so returning from adding or editing a dish reloads the list.
     * The progress dialog is not shown first, but the response still dismisses it if another
     * action left it open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDish();
    }

    /**
     * Routes the four header and body taps by view id; ids not listed fall through without effect.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.addDishTxt:
                Log.i(TAG, "addonClick: add");
                // The "editmenu" value in "from" lets the category screen know it was opened from
                // here.
                intent = new Intent(HotelEditMenu.this, HotelMenuCategory.class);
                intent.putExtra("from", "editmenu");
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.deleteBtn:
                showDeleteDialog();
                break;
            case R.id.saveBtn:
                // Checks the trimmed text: "   " counts as empty and shows a toast, while "
                // Drinks " is sent as "Drinks".
                if (menuCategoryEdit.getText().toString().trim().isEmpty()) {
                    AnyTableApplication.normalToast(HotelEditMenu.this, getString(R.string.please_add_menu_category_name));
                } else {
                    editMenuParams.put("menu_category", menuCategoryEdit.getText().toString().trim());
                    progressDialog.show();
                    editMenu();
                }
                break;
        }
    }

    /**
     * Posts the category name to "editmenu". On "true" it toasts and finishes back to the previous
     * screen; on "false" or "error" it shows the server "message" in a dialog. Any other status
     * only closes the progress dialog.
     */
    private void editMenu() {
        StringRequest patr = new StringRequest(Request.Method.POST, Configs.URL + "editmenu", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(response);
                    Log.i(TAG, "editMenuonResponse: " + response);
                    String status = DefensiveClass.optString(json, "status");
                    if (status.equalsIgnoreCase("true")) {
                        AnyTableApplication.normalToast(HotelEditMenu.this, getString(R.string.menu_add_success));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AnyTableApplication.showDialog(HotelEditMenu.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AnyTableApplication.showErrorDialog(HotelEditMenu.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "editMenuonErrorResponse: " + error.getMessage());
            }
        }) {
            // Volley builds the body from this when sending. It adds the user id and saved
            // language to the static map, defaulting to "en" when "LangPref" has no
            // "language_code".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                editMenuParams.put(Constants.TAG_USERID, GetSet.getUserId());
                editMenuParams.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "editMenugetParams: "+editMenuParams);
                return editMenuParams;
            }
        };
        // 20-second timeout with zero retries, so a slow edit is never sent twice.
        patr.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(patr);
    }

    /**
     * Builds the confirmation dialog. "Yes" shows progress and calls deleteMenu; "No" only closes
     * the dialog.
     */
    private void showDeleteDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(HotelEditMenu.this).create();
        alertDialog.setMessage(getResources().getString(R.string.delete_alert));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                progressDialog.show();
                deleteMenu();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // Shown before styling because AlertDialog creates its buttons only on show; getButton
        // before this would return null.
        alertDialog.show();
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTextColor(getResources().getColor(R.color.primary));
        Button c = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        c.setTextColor(getResources().getColor(R.color.primary));

        // The message view is looked up by the platform id, and the asset font is applied to it
        // and to both buttons.
        TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");
        textView.setTypeface(face);
        b.setTypeface(face);
        c.setTypeface(face);
    }

    /**
     * Posts the menu id to "deletemenu". On "true" it toasts and starts HotelAddEditMenu with
     * clear-top and clear-task flags; the status and error branches mirror editMenu.
     */
    private void deleteMenu() {
        StringRequest patr = new StringRequest(Request.Method.POST, Configs.URL + "deletemenu", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(response);
                    Log.i(TAG, "deleteMenuonResponse: " + response);
                    String status = DefensiveClass.optString(json, "status");
                    if (status.equalsIgnoreCase("true")) {
                        AnyTableApplication.normalToast(HotelEditMenu.this, getString(R.string.dish_delete));
                        Intent editMenu = new Intent(HotelEditMenu.this, HotelAddEditMenu.class);
                        editMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(editMenu);
                    } else if (status.equalsIgnoreCase("false")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AnyTableApplication.showDialog(HotelEditMenu.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AnyTableApplication.showErrorDialog(HotelEditMenu.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "deleteMenuonErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                deleteMenuParams.put(Constants.TAG_USERID, GetSet.getUserId());
                deleteMenuParams.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "deleteMenugetParams: "+deleteMenuParams);
                return deleteMenuParams;
            }
        };
        patr.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(patr);
    }


    /**
     * Loads the dishes of menuId from "getdishlist". On "true" it replaces menuArray with one map
     * per entry of menu.menu_list and refreshes the adapter; "false" and "error" show the server
     * message.
     */
    private void getDish() {
        StringRequest patr = new StringRequest(Request.Method.POST, Configs.URL + "getdishlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(response);
                    Log.i(TAG, "getDishonResponse: " + response);
                    String status = DefensiveClass.optString(json, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // Cleared before parsing, so the new response replaces earlier rows
                        // instead of appending to them.
                        menuArray.clear();
                        // getJSONObject and getJSONArray throw when "menu" or "menu_list" is
                        // absent; the list then stays cleared and the catch redraws it.
                        JSONObject jsonObject1 = json.getJSONObject("menu");
                        JSONArray jsonArray = jsonObject1.getJSONArray("menu_list");
                        // Each entry gives five string fields; an empty "menu_list" leaves the
                        // list empty and the adapter shows no rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> bannerList = new HashMap<String, String>();
                            JSONObject menuObject = jsonArray.getJSONObject(i);
                            bannerList.put("dish_id", DefensiveClass.optString(menuObject, "dish_id"));
                            bannerList.put("dish_name", DefensiveClass.optString(menuObject, "dish_name"));
                            bannerList.put("dish_price", DefensiveClass.optString(menuObject, "dish_price"));
                            bannerList.put("dish_image", DefensiveClass.optString(menuObject, "dish_image"));
                            bannerList.put("currency", DefensiveClass.optString(menuObject, "currency"));
                            menuArray.add(bannerList);
                        }
                        dishAdapter.notifyDataSetChanged();

                    } else if (status.equalsIgnoreCase("false")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AnyTableApplication.showDialog(HotelEditMenu.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AnyTableApplication.showErrorDialog(HotelEditMenu.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dishAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "getDishonErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Unlike the edit and delete maps, this one is rebuilt on every send, so nothing
                // carries over between calls.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("menu_id", menuId);
                params.put("type", "");
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                params.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "getDishgetParams: "+params);
                return params;
            }

        };
        patr.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(patr);
    }

    /**
     * Shows menuArray rows as dish cards; a tap on a card opens HotelEditDish for that dish.
     */
    public class DishListAdapter
            extends RecyclerView.Adapter {

        /**
         * A null entry in the list maps to the loading type and any map to the item type, so these
         * are the only two types onCreateViewHolder receives.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        Context context;

        private ArrayList<HashMap<String, String>> Items;

        public DishListAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            // Stores the given list by reference, which is why changes made to menuArray in
            // getDish appear after notifyDataSetChanged.
            this.Items = Items;
            this.context = context;
        }

        /**
         * Inflates the dish card for item rows and the loading layout for null rows.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_item, parent, false);
                vh = new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                vh = new LoadingViewHolder(view);
            }

            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                HashMap<String, String> map = Items.get(position);
                Log.i(TAG, "DishListAdapteronBindViewHold: "+map);

                MyViewHolder userViewHolder = (MyViewHolder) holder;
                userViewHolder.menuNameTxt.setText(map.get("dish_name"));
                // Currency and price are joined with no separator, so "$" and "12.50" show as
                // "$12.50".
                userViewHolder.menuPriceTxt.setText(map.get("currency") + map.get("dish_price"));
                // Glide loads the image URL asynchronously into the recycled ImageView, replacing
                // the previous row's image when the view is reused.
                Glide.with(context).load(map.get("dish_image")).into(userViewHolder.dishImage);


            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        /**
         * Counts null loading entries as rows too, since they are part of the same list.
         */
        @Override
        public int getItemCount() {
            return Items.size();
        }

        /**
         * Binds the card views once per holder. Only the card container gets the click listener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CardView itemLay;
            TextView menuNameTxt;
            TextView menuPriceTxt;
            ImageView nextBtn;
            ImageView dishImage;

            public MyViewHolder(View view) {
                super(view);
                menuNameTxt = view.findViewById(R.id.menuNameTxt);
                menuPriceTxt = view.findViewById(R.id.menuPriceTxt);
                nextBtn = view.findViewById(R.id.nextBtn);
                dishImage = view.findViewById(R.id.dishImage);

                itemLay = view.findViewById(R.id.itemLay);
                // The holder itself is the listener, so onClick reads the current adapter position
                // at tap time instead of a position fixed at bind time.
                itemLay.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.itemLay && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Log.i(TAG, "editmenuonClick: "+menuId);
                    Intent intent = new Intent(HotelEditMenu.this, HotelEditDish.class);
                    intent.putExtra("from", "editmenu");
                    // getAdapterPosition is NO_POSITION (-1) during a pending layout change, so
                    // such taps are ignored; the whole row map is passed to HotelEditDish.
                    intent.putExtra("dish_list", (Serializable) Items.get(getAdapterPosition()));
                    // Sends the screen's menu id alongside the row so the dish editor knows which
                    // menu the dish belongs to.
                    intent.putExtra("menu_id", menuId);
                    startActivity(intent);
                }
            }
        }

        /**
         * Holder for null rows; it keeps only a reference to the indicator view, and binding sets
         * nothing on it.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loading;
            public static final int LAYOUT_RES = R.layout.layout_loading_item;

            public LoadingViewHolder(View view) {
                super(view);
                loading = view.findViewById(R.id.loadingIndicator);

            }
        }
    }
}
