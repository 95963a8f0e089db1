/*
 * Edits or deletes one dish through a single request helper. onCreate fills the form from the
 * dish_list map, and both the save path and the confirmed delete path hand send an endpoint name,
 * a parameter map and a success text. send shows the shared progress dialog, adds the user id and
 * language to the map, and posts it. The activity finishes only when the server answers "true".
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits (editdish) or deletes (deletedish) one dish. Extras: "dish_list" (the getdishlist row:
 * dish_id, dish_name, dish_price, dish_image, currency) and "menu_id". Finishes on success, so
 * HotelEditMenu reloads its dishes on resume.
 */
public class HotelEditDish extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HotelEditDish.class.getSimpleName();
    ImageView backBtn, deleteBtn, dishImage;
    TextView title, saveBtn;
    EditText dishNameEdit, dishPriceEdit;
    Dialog progressDialog;
    /**
     * Holds the dish row passed in. dish_id and dish_image are read from it again when saving or
     * deleting, not only when the form is filled.
     */
    HashMap<String, String> dishList = new HashMap<>();
    String menuId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dish);
        backBtn = findViewById(R.id.back);
        deleteBtn = findViewById(R.id.deleteBtn);
        title = findViewById(R.id.title);
        saveBtn = findViewById(R.id.saveBtn);
        dishNameEdit = findViewById(R.id.dishNameEdit);
        dishPriceEdit = findViewById(R.id.dishPriceEdit);
        dishImage = findViewById(R.id.dishImage);

        if (AnyTableApplication.isRTL(HotelEditDish.this)) {
            backBtn.setRotation(180);
        } else {
            backBtn.setRotation(0);
        }
        // Created once and reused. send shows it, and each response listener dismisses it.
        progressDialog = AnyTableApplication.showProgressBar(HotelEditDish.this, getString(R.string.loading));
        // The dish name is capped at 50 characters and also passes through
        // AnyTableApplication.EMOJI_FILTER.
        dishNameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(50)});

        // Unchecked cast: the extra must be a HashMap of String to String.
        dishList = (HashMap<String, String>) getIntent().getSerializableExtra("dish_list");
        menuId = getIntent().getStringExtra("menu_id");
        title.setText(getString(R.string.edit_dish));
        dishNameEdit.setText(dishList.get("dish_name"));
        dishPriceEdit.setText(dishList.get("dish_price"));
        // The image is only displayed here. Saving sends the same dish_image value back unchanged.
        Glide.with(HotelEditDish.this).load(dishList.get("dish_image")).into(dishImage);

        backBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.saveBtn:
                // Name and price are both required after trimming. The price goes out as typed
                // text and is not parsed as a number here.
                if (dishNameEdit.getText().toString().trim().isEmpty() || dishPriceEdit.getText().toString().trim().isEmpty()) {
                    AnyTableApplication.normalToast(HotelEditDish.this, getString(R.string.fillFields));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dish_id", dishList.get("dish_id"));
                    params.put("menu_id", menuId);
                    params.put("dish_name", dishNameEdit.getText().toString().trim());
                    params.put("dish_price", dishPriceEdit.getText().toString().trim());
                    // The existing image reference from the row, so an edit never changes the
                    // picture.
                    params.put("dish_image", dishList.get("dish_image"));
                    send("editdish", params, getString(R.string.savedsuccess));
                }
                break;
            case R.id.deleteBtn:
                // Deleting goes through a yes/no dialog. Only "yes" posts deletedish, and that
                // request carries just dish_id plus what send adds.
                final AlertDialog alertDialog = new AlertDialog.Builder(HotelEditDish.this).create();
                alertDialog.setMessage(getString(R.string.delete_alert));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("dish_id", dishList.get("dish_id"));
                        send("deletedish", params, getString(R.string.dish_delete));
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" only closes the dialog, and nothing is sent.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
        }
    }

    /* Posts editdish or deletedish with user_id and language added; finishes on "true" */
    private void send(final String endpoint, final HashMap<String, String> params, final String successMessage) {
        // Shown before queueing. Both the success and the error listener dismiss it.
        progressDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(response);
                    Log.i(TAG, "sendonResponse: " + response);
                    String status = DefensiveClass.optString(json, "status");
                    // "true" shows the success text and finishes, returning to the caller. "false"
                    // shows the server message in an alert. "error" opens disabledDialog only when
                    // no AnyTableApplication.dialog is already showing, so repeated errors don't
                    // stack dialogs. Any other status only closes the progress dialog.
                    if (status.equalsIgnoreCase("true")) {
                        AnyTableApplication.normalToast(HotelEditDish.this, successMessage);
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(HotelEditDish.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(HotelEditDish.this, DefensiveClass.optString(json, "message"));
                        }
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON is reported to the user as a network error.
                    e.printStackTrace();
                    AnyTableApplication.normalToast(HotelEditDish.this, getString(R.string.neterror));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "sendonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(HotelEditDish.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Adds the user id and language to the caller's own map, so that map holds them
                // afterwards. The language falls back to "en" when none is stored.
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "sendgetParams: " + params);
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries gives a single attempt that may take up to 20 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }
}
