/*
 * Loads and saves a host's profile with two requests that share one progress dialog. onCreate
 * calls getHotelProfile at once, and a "true" reply fills the five fields. Save checks the two
 * name fields and then calls editHotelProfile, which posts whatever the fields hold when the
 * request body is built. After a successful save, the new owner name is pushed into GetSet and the
 * activity finishes.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host's profile (ProfileFragment "view profile" for a hotel account): loads hotelprofile and
 * saves the owner name, restaurant name, phone, website and description with edithotelprofile.
 */
public class HotelEditProfile extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HotelEditProfile.class.getSimpleName();
    ImageView backImg;
    TextView titleTxt, saveBtn;
    EditText fullNameEdit, hotelNameEdit, phoneEdit, websiteEdit, descriptionEdit;
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_edit_profile);
        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        saveBtn = findViewById(R.id.saveBtn);
        fullNameEdit = findViewById(R.id.fullNameEdit);
        hotelNameEdit = findViewById(R.id.hotelNameEdit);
        phoneEdit = findViewById(R.id.phoneEdit);
        websiteEdit = findViewById(R.id.websiteEdit);
        descriptionEdit = findViewById(R.id.descriptionEdit);

        if (AnyTableApplication.isRTL(HotelEditProfile.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        titleTxt.setText(getString(R.string.edit_profile));
        // Must be created before getHotelProfile runs below, because that method shows it straight
        // away.
        progressDialog = AnyTableApplication.showProgressBar(HotelEditProfile.this, getString(R.string.loading));
        backImg.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // The profile is fetched each time the activity is created, so the fields always start
        // from server data.
        getHotelProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.saveBtn:
                // Only the owner name and the restaurant name are required. Phone, website and
                // description may be empty, and then they are sent as empty strings.
                if (fullNameEdit.getText().toString().trim().isEmpty() || hotelNameEdit.getText().toString().trim().isEmpty()) {
                    AnyTableApplication.normalToast(HotelEditProfile.this, getString(R.string.fillFields));
                } else {
                    editHotelProfile();
                }
                break;
        }
    }

    /**
     * Posts only the user id and language, without the Authorization header that the save request
     * adds.
     */
    private void getHotelProfile() {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "hotelprofile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i(TAG, "getHotelProfileonResponse: " + response);
                    String status = DefensiveClass.optString(jObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // getJSONObject throws when "result" is missing. That lands in the catch
                        // below, which shows a toast and closes the screen.
                        JSONObject result = jObj.getJSONObject("result");
                        fullNameEdit.setText(DefensiveClass.optString(result, "full_name"));
                        hotelNameEdit.setText(DefensiveClass.optString(result, "hotel_name"));
                        phoneEdit.setText(DefensiveClass.optString(result, "phone_number"));
                        websiteEdit.setText(DefensiveClass.optString(result, "website_url"));
                        descriptionEdit.setText(DefensiveClass.optString(result, "hotel_description"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(HotelEditProfile.this, DefensiveClass.optString(jObj, "message"));
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the reply shows a network-error toast and closes
                    // the screen, so the form is not left half filled.
                    e.printStackTrace();
                    AnyTableApplication.normalToast(HotelEditProfile.this, getString(R.string.neterror));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "getHotelProfileonErrorResponse: " + error.getMessage());
                // Unlike a parse failure, a network error keeps the screen open with empty fields.
                AnyTableApplication.normalToast(HotelEditProfile.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                SharedPreferences lang_pref = getSharedPreferences("LangPref", 0);
                params.put("language", lang_pref.getString("language_code", "en"));
                Log.i(TAG, "getHotelProfilegetParams: " + params);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    private void editHotelProfile() {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "edithotelprofile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i(TAG, "editHotelProfileonResponse: " + response);
                    String status = DefensiveClass.optString(jObj, "status");
                    // Success shows a toast and finishes. The user stays here only on "false" or
                    // "error".
                    if (status.equalsIgnoreCase("true")) {
                        // ProfileFragment shows the host's name from GetSet
                        GetSet.setFirstName(fullNameEdit.getText().toString().trim());
                        AnyTableApplication.normalToast(HotelEditProfile.this, getString(R.string.profile_change));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        // The server message is shown in an alert, and the fields keep their text
                        // so the user can correct it.
                        AnyTableApplication.showDialog(HotelEditProfile.this, getString(R.string.alert), DefensiveClass.optString(jObj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            AnyTableApplication.disabledDialog(HotelEditProfile.this, DefensiveClass.optString(jObj, "message"));
                        }
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed only prints the stack trace. The progress
                    // dialog is already closed and no message is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "editHotelProfileonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(HotelEditProfile.this, getString(R.string.neterror));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token comes from the stored preferences and is an empty string when none is
                // saved.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Each value is read from its field when Volley builds the request body, not when
                // the button was pressed.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("full_name", fullNameEdit.getText().toString().trim());
                params.put("hotel_name", hotelNameEdit.getText().toString().trim());
                params.put("phone_number", phoneEdit.getText().toString().trim());
                params.put("website_url", websiteEdit.getText().toString().trim());
                params.put("hotel_description", descriptionEdit.getText().toString().trim());
                SharedPreferences lang_pref = getSharedPreferences("LangPref", 0);
                params.put("language", lang_pref.getString("language_code", "en"));
                Log.i(TAG, "editHotelProfilegetParams: " + params);
                return params;
            }
        };
        // A 20000 ms timeout with no retries, so the profile is saved at most once per tap.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }
}
