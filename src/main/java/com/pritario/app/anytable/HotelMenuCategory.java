/*
 * Lets a hotel user either create a menu or add a dish to an existing menu, picking the mode from
 * the launching intent and showing only the matching form. In dish mode a picked photo is decoded
 * and uploaded first. The URL the server returns is kept in dishImageUrl and sent with the later
 * adddish post, so a photo is included only if its upload finished before Save. The menu id and
 * name come from the static addDishParams map, which must be filled before this screen starts.
 * Both server calls share one progress dialog: each shows it before its request and its callbacks
 * dismiss it.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.pritario.app.helper.VolleyMultipartRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extra "from": "addmenu" (HotelAddEditMenu) adds a menu by name with addmenu; "editmenu"
 * (HotelEditMenu) adds a dish (name, price, optional photo) to the menu in addDishParams with
 * adddish. Finishes on success, so the caller reloads its list on resume.
 */
public class HotelMenuCategory extends BaseActivity implements View.OnClickListener {

    /* Seeded by HotelEditMenu with the menu the dish goes into: menu_id, menu_category (its name) */
    public static HashMap<String, String> addDishParams = new HashMap<>();

    private static final String TAG = HotelMenuCategory.class.getSimpleName();
    /**
     * Request code for the image chooser. onActivityResult handles a result only when this code
     * comes back.
     */
    private static final int PICK_IMAGE = 260;
    ImageView backBtn, dishImage;
    TextView title, saveBtn, menuCategoryTxt, addImageTxt;
    EditText menuNameEdit, dishNameEdit, dishPriceEdit;
    LinearLayout menuLay, dishLay;
    Dialog progressDialog;
    /**
     * from is replaced in onCreate. dishImageUrl stays "" until an upload succeeds, and it is sent
     * as dish_image either way.
     */
    String from = "", dishImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_category);
        backBtn = findViewById(R.id.back);
        title = findViewById(R.id.title);
        saveBtn = findViewById(R.id.saveBtn);
        menuLay = findViewById(R.id.menuLay);
        dishLay = findViewById(R.id.dishLay);
        menuNameEdit = findViewById(R.id.menuNameEdit);
        menuCategoryTxt = findViewById(R.id.menuCategoryTxt);
        dishNameEdit = findViewById(R.id.dishNameEdit);
        dishPriceEdit = findViewById(R.id.dishPriceEdit);
        dishImage = findViewById(R.id.dishImage);
        addImageTxt = findViewById(R.id.addImageTxt);

        if (AnyTableApplication.isRTL(HotelMenuCategory.this)) {
            backBtn.setRotation(180);
        } else {
            backBtn.setRotation(0);
        }
        // The dialog is built once here and reused by save and by the photo upload, so the two
        // flows never create their own.
        progressDialog = AnyTableApplication.showProgressBar(HotelMenuCategory.this, getString(R.string.loading));
        // Blocks emoji and caps the name at 50 characters; the same rule applies to the dish name
        // below.
        menuNameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(50)});
        dishNameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(50)});

        // getStringExtra returns null when the extra is missing. Because the literal comes first
        // in the equals call, null is handled, and any value other than "editmenu" opens the
        // add-menu form.
        from = getIntent().getStringExtra("from");
        if ("editmenu".equals(from)) {
            title.setText(getString(R.string.add_dish));
            // The label shows the name of the menu the dish will go into, read from the map the
            // caller seeded.
            menuCategoryTxt.setText(addDishParams.get("menu_category"));
            menuLay.setVisibility(View.GONE);
            dishLay.setVisibility(View.VISIBLE);
        } else {
            title.setText(getString(R.string.add_menu));
            menuLay.setVisibility(View.VISIBLE);
            dishLay.setVisibility(View.GONE);
        }
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        addImageTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addImageTxt:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(Intent.createChooser(pick, getString(R.string.select_photo_text)), PICK_IMAGE);
                break;
            case R.id.saveBtn:
                if ("editmenu".equals(from)) {
                    // Both fields are trimmed and must be non-empty. The price is not parsed here;
                    // it is sent exactly as typed.
                    if (dishNameEdit.getText().toString().trim().isEmpty() || dishPriceEdit.getText().toString().trim().isEmpty()) {
                        AnyTableApplication.normalToast(HotelMenuCategory.this, getString(R.string.fillFields));
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("menu_id", addDishParams.get("menu_id"));
                        params.put("dish_name", dishNameEdit.getText().toString().trim());
                        params.put("dish_price", dishPriceEdit.getText().toString().trim());
                        // With no photo uploaded, this sends an empty string as dish_image.
                        params.put("dish_image", dishImageUrl);
                        // save adds user_id and language to this same map when Volley builds the
                        // body.
                        save("adddish", params);
                    }
                } else {
                    if (menuNameEdit.getText().toString().trim().isEmpty()) {
                        AnyTableApplication.normalToast(HotelMenuCategory.this, getString(R.string.please_add_menu_category_name));
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("menu_name", menuNameEdit.getText().toString().trim());
                        save("addmenu", params);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or an intent without a URI is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The stream is closed in the finally block even if decoding throws.
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap;
                try {
                    // decodeStream returns null when the data is not a decodable image, and in
                    // that case nothing is uploaded.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                if (bitmap != null) {
                    // Shown before the upload; both upload callbacks dismiss it.
                    progressDialog.show();
                    uploadDishImage(bitmap);
                }
            } catch (Exception e) {
                // A missing file or a read error is only logged, so the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /* Posts addmenu or adddish with user_id and language added; finishes on "true" */
    private void save(final String endpoint, final HashMap<String, String> params) {
        progressDialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, Configs.URL + endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog.isShowing()) {
                        // Dismissed before parsing, so a malformed reply does not leave the dialog
                        // up.
                        progressDialog.dismiss();
                    }
                    JSONObject json = new JSONObject(response);
                    Log.i(TAG, "saveonResponse: " + response);
                    // Compared case-insensitively. "true" saves and closes, "false" shows the
                    // server message in an alert, and "error" shows the disabled dialog. Any other
                    // status does nothing visible.
                    String status = DefensiveClass.optString(json, "status");
                    if (status.equalsIgnoreCase("true")) {
                        AnyTableApplication.normalToast(HotelMenuCategory.this, getString(R.string.savedsuccess));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(HotelMenuCategory.this, getString(R.string.alert), DefensiveClass.optString(json, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        // Skips the shared dialog if one is already showing, so two are never
                        // stacked.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(HotelMenuCategory.this, DefensiveClass.optString(json, "message"));
                        }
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
                Log.e(TAG, "saveonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(HotelMenuCategory.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Missing language settings fall back to "en". The values are written into the
                // caller's map itself, not into a copy.
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "savegetParams: " + params);
                return params;
            }
        };
        // 20-second timeout with zero retries, so a timed-out POST is not sent again
        // automatically.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(req);
    }

    /* Uploads the dish photo (type "dish"); its public URL becomes dish_image */
    private void uploadDishImage(final Bitmap img) {
        // Uploads go to SITE_URL plus the PHP script, not to the Configs.URL API base that save
        // uses.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, Configs.SITE_URL + "imageuploadapi.php", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    progressDialog.dismiss();
                    // response.data is raw bytes, decoded with the platform default charset before
                    // JSON parsing.
                    JSONObject jsonobject = new JSONObject(new String(response.data));
                    Log.i(TAG, "uploadDishImageonResponse: " + jsonobject);
                    String status = DefensiveClass.optString(jsonobject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // The URL is stored before the preview loads, so a Save pressed after this
                        // point sends it even if the image is still loading.
                        dishImageUrl = DefensiveClass.optString(jsonobject.optJSONObject("result"), "image");
                        Glide.with(HotelMenuCategory.this).load(dishImageUrl).into(dishImage);
                    } else if (status.equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(HotelMenuCategory.this, DefensiveClass.optString(jsonobject, "message"));
                    } else {
                        // Any status other than "true" or "error" only shows the server's message
                        // as a toast.
                        AnyTableApplication.normalToast(HotelMenuCategory.this, DefensiveClass.optString(jsonobject, "message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AnyTableApplication.normalToast(HotelMenuCategory.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("type", "dish");
                params.put("sitename", Configs.SITE_URL);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // One file part named "images", whose file name is the current time in
                // milliseconds plus ".png".
                params.put("images", new DataPart(System.currentTimeMillis() + ".png", ProfileFragment.getFileDataFromDrawable(img)));
                return params;
            }
        };
        // Same 20-second timeout and no retries as save.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }
}
