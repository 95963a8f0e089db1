/*
 * Validates the sign-up form on the device, then posts it and, on success, stores the returned
 * account as the current session and opens the diner home with a cleared back stack. saveSession
 * fills GetSet in memory and then persists the same values to AnyTablePref. addDeviceId reads the
 * user id from GetSet when it builds its request, so it must run after saveSession. Both helpers
 * are static and take a Context, so other login screens can call them.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diner sign-up (from LoginActivity's sign-up link): full name, email and password are posted to
 * "signup"; on success the session is stored as LoginActivity stores it and the diner home opens.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SignUpActivity.class.getSimpleName();
    ImageView backImg;
    EditText nameEdit, emailEdit, passwordEdit;
    TextView signupTxt, loginLinkTxt;
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        backImg = (ImageView) findViewById(R.id.back);
        nameEdit = (EditText) findViewById(R.id.signupName);
        emailEdit = (EditText) findViewById(R.id.signupEmail);
        passwordEdit = (EditText) findViewById(R.id.signupPassword);
        signupTxt = (TextView) findViewById(R.id.signupText);
        loginLinkTxt = (TextView) findViewById(R.id.loginLink);

        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // Name is capped at 30 characters and password at 12; email only blocks emoji. Combined
        // with the checks in onClick, a password must be 6 to 12 characters.
        nameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        emailEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});
        passwordEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});

        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));
        AnyTableApplication.setupUI(this, findViewById(R.id.parentlay));

        backImg.setOnClickListener(this);
        signupTxt.setOnClickListener(this);
        loginLinkTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signupText:
                AnyTableApplication.preventMultipleClick(signupTxt);
                String name = nameEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                // Trimmed, so spaces at either end are dropped before the length check and before
                // sending.
                String password = passwordEdit.getText().toString().trim();
                // Checks run in this order and the first failure stops with its toast. For
                // example, the name "Al" fails the three-character check before the email is
                // looked at.
                if (name.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else if (name.length() < 3) {
                    AnyTableApplication.normalToast(this, getString(R.string.firstnam_valid));
                } else if (email.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.enteremail_veri));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    AnyTableApplication.normalToast(this, getString(R.string.verifyEmail));
                } else if (password.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else if (password.length() < 6) {
                    AnyTableApplication.normalToast(this, getString(R.string.verifyPassword));
                } else {
                    AnyTableApplication.hideSoftKeyboard(this);
                    signUp(name, email, password);
                }
                break;
            // Both leave this screen and return to whatever screen opened it.
            case R.id.back:
            case R.id.loginLink:
                finish();
                break;
        }
    }

    private void signUp(final String name, final String email, final String password) {
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "signup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the reply is not valid
                // JSON.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "signUponResponse: " + response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // getJSONObject throws if "result" is missing, and the catch below then
                        // shows the network-error toast.
                        saveSession(SignUpActivity.this, jsonObject.getJSONObject("result"), "user");
                        Intent i = new Intent(SignUpActivity.this, UserMainActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                        // the home screen does not return to sign-up or login.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        // Runs after saveSession has set the user id that this request sends. It
                        // uses only the application context, so finishing this activity first does
                        // no harm.
                        addDeviceId(SignUpActivity.this);
                    } else {
                        // Any status other than "true" shows the server's message in an alert.
                        AnyTableApplication.showDialog(SignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnyTableApplication.normalToast(SignUpActivity.this, getString(R.string.neterror));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "signUponErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
                AnyTableApplication.normalToast(SignUpActivity.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("full_name", name);
                map.put(Constants.TAG_EMAIL, email);
                map.put(Constants.TAG_PASSWORD, password);
                // Always registers a diner account; the type is fixed here, not chosen on the
                // form.
                map.put("type", "user");
                map.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return map;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Stores a login/sign-up result in GetSet and AnyTablePref with the same keys LoginActivity
     * writes on a successful login; userType is "user" or "hotel". Also used by HotelLogin.
     */
    static void saveSession(Context context, JSONObject result, String userType) {
        // In-memory values are set first, and the preferences below are then written from them.
        GetSet.setLogged(true);
        GetSet.setUserType(userType);
        GetSet.setUserId(DefensiveClass.optString(result, Constants.TAG_USERID));
        GetSet.setEmail(DefensiveClass.optString(result, Constants.TAG_EMAIL));
        GetSet.setFirstName(DefensiveClass.optString(result, Constants.TAG_FIRSTNAME));
        GetSet.setLastName(DefensiveClass.optString(result, Constants.TAG_LASTNAME));
        GetSet.setReferUrl(DefensiveClass.optString(result, Constants.TAG_REFERAL_URL));
        GetSet.setUserImage(DefensiveClass.optString(result, "user_image"));
        GetSet.setAuth(DefensiveClass.optString(result, "access_token"));

        // Goes through the application context, so any activity or context can be passed in.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("AnyTablePref", MODE_PRIVATE).edit();
        editor.putBoolean("isLogged", true);
        editor.putString("user_type", GetSet.getUserType());
        editor.putString("user_id", GetSet.getUserId());
        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
        editor.putString("referUrl", GetSet.getReferUrl());
        editor.putString("userImage", GetSet.getUserImage());
        // Read from the result again rather than from GetSet; both hold the same value set above.
        editor.putString("Authorization", DefensiveClass.optString(result, "access_token"));
        // commit writes synchronously, so the session is on disk before the caller opens the next
        // screen.
        editor.commit();
    }

    /**
     * Registers this device for push, with the same fields LoginActivity sends to "adddeviceid".
     */
    static void addDeviceId(final Context context) {
        final String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to "" when no push token has been stored yet.
        final String firebaseId = context.getApplicationContext().getSharedPreferences("PushNotPref", MODE_PRIVATE).getString("fcmToken", "");
        // The language is read now and captured for getParams; a missing setting means "en".
        final String language = context.getApplicationContext().getSharedPreferences("LangPref", MODE_PRIVATE).getString("language_code", "en");
        StringRequest strReq = new StringRequest(Request.Method.POST, Configs.URL + "adddeviceid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is only logged; sign-up has already completed whatever the result.
                Logger.v(TAG, "addDeviceIdonResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "addDeviceIdonErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The user id is read when Volley builds the body, so it reflects the session that
                // saveSession stored.
                map.put(Constants.TAG_USERID, GetSet.getUserId());
                map.put(Constants.TAG_DEVICE_TOKEN, firebaseId);
                map.put(Constants.TAG_DEVICE_TYPE, "1");
                map.put(Constants.TAG_DEVICE_ID, android_id);
                map.put(Constants.TAG_DEVICE_MODE, "1");
                map.put("language", language);
                return map;
            }
        };
        // 20-second timeout and no automatic retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strReq, TAG);
    }
}
