/*
 * Lets the user view and edit their profile. It posts to the "profile" endpoint, copies the reply
 * into GetSet and shared preferences, and fills the name, email, phone, location and
 * email-verification views. Phone and location changes arrive through onActivityResult, from the
 * Firebase Auth UI phone flow and from ChooseLocation; they only update the views and the
 * latitude, longitude and countryCode fields. Done validates the input and posts it to
 * "editprofile"; on success, "admindata" refreshes two flags and closes the screen. A picked image
 * is compressed and uploaded as multipart form data, and its returned name is then reported to
 * "changeprofileimage".
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pritario.app.external.ImagePicker;
import com.pritario.app.helper.ImageCompression;
import com.pritario.app.helper.ImageStorage;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* Class for EditProfile*/

public class EditProfile extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by most of the log calls in this class; some calls use their own literal tags
     * instead.
     */
    private static final String TAG = "EditProfile";

    /**
     * onClick compares phonetxt, locationTxt and their placeholder strings to decide whether a
     * value has been chosen. Text equal to the link_phone or choose_loc resource counts as empty.
     */
    TextView emailTxt, titleTxt, doneTxt, locationTxt, phonetxt, emailVerifyTxt;
    EditText firstNameEdit, lastNameEdit;
    /**
     * Sent unchanged as the "gender" field of the edit request built in onClick.
     */
    String gender = "";
    LinearLayout contentLay, phoneverifylay, verifyLayout;
    RelativeLayout phoneNoLay, locationLay, emailLay, applyLay;
    ImageView emailVerifyImg, backImg, userImage;
    /**
     * latitude and longitude come from the ChooseLocation result and go into the edit request.
     * oldphone_number is the phone number from the last profile fetch and is used to put phonetxt
     * back when the server rejects a number. The phoneStr field is set from the Firebase result,
     * but onClick declares its own local phoneStr, so the request uses the displayed text instead.
     */
    String latitude = "", longitude = "", oldphone_number = "", phoneStr = "";
    AVLoadingIndicatorView loading;
    Dialog progressDialog;
    /**
     * Static, so every instance shares the same "AnyTablePref" handle. They are assigned in
     * initialize and written after a profile fetch and after an image upload.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    Dialog dialog;
    /**
     * Country value from the ChooseLocation result, sent as "country_code"; it stays empty until a
     * location is picked.
     */
    String countryCode = "";

    /**
     * Request code that marks results from the Firebase Auth UI phone sign-in started in
     * verifyMobileNo.
     */
    private static final int APP_REQUEST_CODE = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useredit_profile);
        // initialize also queues the profile request, so the screen starts loading as soon as it
        // is created.
        initialize();

    }

    /* View Initialization */
    private void initialize() {
        backImg = (ImageView) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        doneTxt = (TextView) findViewById(R.id.done);
        emailTxt = (TextView) findViewById(R.id.email);
        contentLay = (LinearLayout) findViewById(R.id.contentLay);
        firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
        lastNameEdit = (EditText) findViewById(R.id.lastNameEdit);
        phonetxt = findViewById(R.id.phone);
        phoneNoLay = findViewById(R.id.phoneNoLay);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        locationTxt = (TextView) findViewById(R.id.locationTxt);
        emailVerifyImg = (ImageView) findViewById(R.id.emailverifimg);
        emailVerifyTxt = (TextView) findViewById(R.id.email_isverify);
        locationLay = (RelativeLayout) findViewById(R.id.locationLay);
        emailLay = (RelativeLayout) findViewById(R.id.emailLay);
        applyLay = findViewById(R.id.applyLay);
        phoneverifylay = (LinearLayout) findViewById(R.id.ph_verifylay);
        verifyLayout = findViewById(R.id.verifyLayout);
        // Turns the back arrow 180 degrees for right-to-left layouts so it still points toward the
        // leading edge.
        if (AnyTableApplication.isRTL(EditProfile.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // Users whose GetSet social-login flag is "true" (case-insensitive) do not see the
        // verification section; all other values show it.
        if (GetSet.getSocialLogin().equalsIgnoreCase("true")) {
            verifyLayout.setVisibility(View.GONE);
        } else {
            verifyLayout.setVisibility(View.VISIBLE);

        }

        // Content and the apply row stay hidden, and the loading indicator stays visible, until
        // the getProfiles response or error listener changes them.
        contentLay.setVisibility(View.GONE);
        applyLay.setVisibility(View.GONE);
        titleTxt.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.edit_profile));

        backImg.setOnClickListener(this);
        doneTxt.setOnClickListener(this);

        phoneNoLay.setOnClickListener(this);
        locationLay.setOnClickListener(this);
        emailLay.setOnClickListener(this);

        // The request is queued before progressDialog, pref and editor are assigned. The response
        // listener uses editor, which still works because Volley delivers responses on the main
        // thread, and that cannot happen until initialize has returned.
        getProfiles();
        progressDialog = AnyTableApplication.showProgressBar(EditProfile.this, getString(R.string.please_wait));
        // Opens the app-wide preference file shared through the static pref and editor fields; the
        // profile and image-upload callbacks write to it.
        pref = getApplicationContext().getSharedPreferences("AnyTablePref",
                MODE_PRIVATE);
        editor = pref.edit();
        // Both name fields go through AnyTableApplication.EMOJI_FILTER and a 30-character limit.
        // Together with the 3-character minimum in onClick, an accepted name is 3 to 30
        // characters.
        firstNameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER,
                new InputFilter.LengthFilter(30)});

        lastNameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER,
                new InputFilter.LengthFilter(30)});
        AnyTableApplication.setupUI(EditProfile.this, findViewById(R.id.parentLay));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /* Show profile data in the views */
    public void setData() {
        // Fills the views from GetSet, so it must run after getProfiles has stored the server
        // values there.
        firstNameEdit.setText(GetSet.getFirstName());
        lastNameEdit.setText(GetSet.getLastName());
        emailTxt.setText(GetSet.getEmail());

        // The number is laid out by the "language_code" saved in "LangPref". For "ar" the plus
        // sign goes after the digits, so 15551234567 shows as "15551234567+". Otherwise it goes
        // before them, "+15551234567". onClick turns the trailing form back into the leading one
        // before sending.
        if (!GetSet.getPhone().equalsIgnoreCase("")) {
            StringBuilder stringBuilder = new StringBuilder();
            SharedPreferences sharedpreferences = getSharedPreferences("LangPref", Activity.MODE_PRIVATE);
            String languageToLoad = sharedpreferences.getString("language_code", "en");
            if (languageToLoad.equalsIgnoreCase("ar")) {
                stringBuilder.append(GetSet.getPhone());
                if (!GetSet.getPhone().startsWith("+")) {
                    stringBuilder.append("+");
                }
            } else {
                if (!GetSet.getPhone().startsWith("+")) {
                    stringBuilder.append("+");
                }
                stringBuilder.append(GetSet.getPhone());
            }
            phonetxt.setText(stringBuilder.toString());
            phoneverifylay.setVisibility(View.VISIBLE);
        } else {
            phoneverifylay.setVisibility(View.GONE);
        }

        // An empty location leaves locationTxt with its current text, so onClick can still see the
        // choose_loc placeholder and reject the save.
        if (!GetSet.getLocation().equalsIgnoreCase("")) {
            locationTxt.setText(GetSet.getLocation());
        }
        // Only the string "true" (any case) counts as verified; any other value, including empty,
        // shows the unverified text and icon.
        if (GetSet.getIsEmailVerify().equalsIgnoreCase("true")) {
            emailVerifyTxt.setText(getString(R.string.verify));
            emailVerifyImg.setImageResource(R.drawable.verifi);
        } else {
            emailVerifyTxt.setText(getString(R.string.unverify));
            emailVerifyImg.setImageResource(R.drawable.unverifi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 234 is handled as an image-picker result. The bitmap is saved under
        // "profile" as the current Unix time in seconds plus ".jpg", for example "1700000000.jpg".
        if (resultCode == Activity.RESULT_OK
                && requestCode == 234) {
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            ImageStorage imageStorage = new ImageStorage(this);
            String fileName = String.valueOf((System.currentTimeMillis() / 1000)) + ".jpg";
            String selectedImageFile = imageStorage.saveImageInStorage(bitmap, "profile", fileName);

            // An empty path from saveImageInStorage means the save failed, so the user gets a
            // toast and nothing is uploaded.
            if (!(selectedImageFile).equals("")) {
                Log.i(TAG, "selectedImageFile: " + selectedImageFile);
                // When compression finishes, onPostExecute shows the progress dialog and starts an
                // ImageUploadTask of type "users" with the compressed path.
                // ImageUploadTask.onPostExecute dismisses the dialog.
                new ImageCompression(getApplicationContext()) {
                    @Override
                    protected void onPostExecute(String imagePath) {
                        progressDialog.show();
                        Log.e("Compressed file", "-" + imagePath);
                        ImageUploadTask imageUploadTask = new ImageUploadTask("users");
                        imageUploadTask.execute(imagePath);
                    }
                }.execute(selectedImageFile);
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == APP_REQUEST_CODE) { // Result from Firebase Auth UI
            if (resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null && user.getPhoneNumber() != null) {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Log.d(TAG, "onActivityResult: " + user.getPhoneNumber());
                    try {
                        // Parsing validates the number; a NumberParseException is reported below
                        phoneUtil.getRegionCodeForNumber(phoneUtil.parse(user.getPhoneNumber(), null));
                        // phoneStr keeps the full "+" form. The displayed copy has every "+"
                        // removed and one put back, before or after the digits depending on the
                        // language, the same way setData does. For example, "+15551234567" shows
                        // as "15551234567+" when the language is "ar".
                        String phoneNumber = user.getPhoneNumber();
                        phoneStr = phoneNumber;
                        if (phoneNumber.contains("+")) {
                            phoneNumber = phoneNumber.replace("+", "");
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        SharedPreferences sharedpreferences = getSharedPreferences("LangPref", Activity.MODE_PRIVATE);
                        String languageToLoad = sharedpreferences.getString("language_code", "en");
                        if (languageToLoad.equalsIgnoreCase("ar")) {
                            stringBuilder.append(phoneNumber);
                            stringBuilder.append("+");
                        } else {
                            stringBuilder.append("+");
                            stringBuilder.append(phoneNumber);
                        }
                        phonetxt.setText(stringBuilder.toString());
                        phoneverifylay.setVisibility(View.VISIBLE);
                    } catch (NumberParseException e) {
                        Log.d(TAG, "NumberParseException: " + e.getMessage());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Log.e("locationStr", "-" + data.getStringExtra("name"));
                String locationStr = data.getStringExtra("name");
                latitude = data.getStringExtra("lat");
                longitude = data.getStringExtra("lon");
                countryCode = data.getStringExtra("country");
                locationTxt.setText(locationStr);
            }
        }

    }

    /* To Verify Mobile Number OTP */
    public void verifyMobileNo() {
        // checkNetwork counts a connected or connecting network as online; the phone flow starts
        // only then.
        if (checkNetwork()) {
            // The sign-in screen offers only the phone provider, with Smart Lock off and the
            // OTPTheme style. Its result comes back to onActivityResult under APP_REQUEST_CODE.
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.PhoneBuilder().build());

            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers).setIsSmartLockEnabled(false).setTheme(R.style.OTPTheme).build(),
                    APP_REQUEST_CODE);
        } else {
            AnyTableApplication.normalToast(EditProfile.this, getString(R.string.neterror));
        }

    }

    /*  get user detail from the server */
    private void getProfiles() {
        // Called once from initialize. It hides the content behind the loading indicator until one
        // of the two listeners below runs.
        loading.setVisibility(View.VISIBLE);
        contentLay.setVisibility(View.GONE);
        final String url = Configs.URL + "profile";

        Log.d(TAG, "getProfiles: " + url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The content and apply row are shown before the status is checked, so
                        // they appear even when the server reports a failure.
                        loading.setVisibility(View.GONE);
                        contentLay.setVisibility(View.VISIBLE);
                        applyLay.setVisibility(View.VISIBLE);
                        try {
                            JSONObject result = new JSONObject(response);
                            Logger.v(TAG, "response==getProfile " + result);

                            // The three statuses handled are "true", "false" and "error"; any
                            // other value leaves the screen showing its empty views with no
                            // message.
                            String status = DefensiveClass.optString(result, "status");
                            if (status.equalsIgnoreCase("true")) {

                                JSONObject object = result.getJSONObject("result");


                                // Kept separately from GetSet so editprofile can restore the
                                // displayed number if the server rejects a new one.
                                oldphone_number = DefensiveClass
                                        .optString(object, "phone");
                                // The first-name field is filled from the server's "full_name"
                                // key, not from a first-name key.
                                GetSet.setFirstName(DefensiveClass.optString(object,
                                        "full_name"));
                                GetSet.setLastName(DefensiveClass.optString(object,
                                        Constants.TAG_LASTNAME));
                                GetSet.setUserImage(DefensiveClass.optString(object, "user_image"));
                                GetSet.setEmail(DefensiveClass.optString(object,
                                        Constants.TAG_EMAIL));
                                GetSet.setPhone(DefensiveClass.optString(object,
                                        "phone"));
                                GetSet.setGender(DefensiveClass.optString(object,
                                        "gender"));
                                GetSet.setIsEmailVerify(DefensiveClass.optString(object,
                                        Constants.IS_EMAILVERIFY));
                                GetSet.setLocation(DefensiveClass.optString(object,
                                        "location"));
                                // Saves selected values to AnyTablePref. referUrl is copied from
                                // GetSet's current value, not from this reply. commit writes
                                // synchronously before setData fills the views.
                                editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                                editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                                editor.putString("referUrl", GetSet.getReferUrl());
                                editor.putString("userImage", GetSet.getUserImage());
                                editor.putString("emailverify",
                                        GetSet.getIsEmailVerify());
                                editor.commit();
                                setData();
                            } else if (status.equalsIgnoreCase("false")) {
                                loading.setVisibility(View.GONE);
                                AnyTableApplication.showDialog(
                                        EditProfile.this,
                                        getString(R.string.alert),
                                        DefensiveClass.optString(result,
                                                "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                loading.setVisibility(View.GONE);
                                AnyTableApplication.showErrorDialog(EditProfile.this, getString(R.string.alert), DefensiveClass.optString(result, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the content is still revealed, and checkNetwork shows the
                // network-error toast if the device is offline.
                loading.setVisibility(View.GONE);
                contentLay.setVisibility(View.VISIBLE);
                Log.e("Error", " server" + error.toString());
                checkNetwork();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                params.put("Authorization", authorization);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put(Constants.TAG_USERID,
                        GetSet.getUserId());
                MyData.put("language", "en");
                Log.d(TAG, "getParams: " + MyData);
                return MyData;
            }

        };
        // A 20-second timeout with zero retries, so a slow POST is not sent to the server a second
        // time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(postRequest); // Adding request to request queue
    }

    private void editprofile(final HashMap<String, String> map) {
        // The progress dialog opened here stays up on success until getadmindata's reply, because
        // that request dismisses it.
        progressDialog.show();
        final String url = Configs.URL + "editprofile"; // url
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "editprofileonResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // GetSet's names are replaced with the submitted values before the
                            // status is checked, so a rejected edit still changes them in memory
                            // for the rest of the app.
                            String firstName = map.get(Constants.TAG_FIRSTNAME);
                            String lastName = map.get("last_name");
                            GetSet.setFirstName(firstName);
                            GetSet.setLastName(lastName);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            // The server's success message is passed on and shown as a toast only
                            // after admindata also succeeds.
                            if (status.equalsIgnoreCase("true")) {
                                getadmindata(jsonObject.getString("message"));

                            } else if (status.equalsIgnoreCase("error")) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The disabled dialog opens only when no app-wide dialog is
                                // already showing, so repeated errors do not stack dialogs.
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                    AnyTableApplication.disabledDialog(EditProfile.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("false")) {
                                Log.e("checkMessage", "-" + DefensiveClass.optString(jsonObject, "message") + getResources().getString(R.string.mobilepatalready));

                                // The message is compared with two localized string resources; a
                                // match puts the phone display back to oldphone_number. This only
                                // matches when the server's message text equals the resource in
                                // the current locale.
                                if (DefensiveClass.optString(jsonObject, "message").equalsIgnoreCase(getResources().getString(R.string.mobiledocalready))) {

                                    // With no previous number the phone row is hidden; otherwise
                                    // the old number is shown with a single leading "+".
                                    if (oldphone_number.isEmpty()) {
                                        phonetxt.setText("");
                                        phoneverifylay.setVisibility(View.GONE);
                                    } else {
                                        if (!oldphone_number.startsWith("+")) {
                                            phonetxt.setText("+" + oldphone_number);
                                        } else {
                                            phonetxt.setText(oldphone_number);
                                        }
                                        phoneverifylay.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (DefensiveClass.optString(jsonObject, "message").equalsIgnoreCase(getResources().getString(R.string.mobilepatalready))) {
                                    if (oldphone_number.isEmpty()) {
                                        phonetxt.setText("");
                                        phoneverifylay.setVisibility(View.GONE);
                                    } else {
                                        if (!oldphone_number.startsWith("+")) {
                                            phonetxt.setText("+" + oldphone_number);
                                        } else {
                                            phonetxt.setText(oldphone_number);
                                        }
                                        phoneverifylay.setVisibility(View.VISIBLE);
                                    }
                                }


                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Every "false" reply ends with the progress dialog closed and the
                                // server message shown in an alert, whether or not the phone was
                                // restored.
                                AnyTableApplication.showDialog(EditProfile.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            // An unparseable reply closes the dialog and shows the generic error
                            // toast.
                            e.printStackTrace();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and logs; the user sees no message and
                // the screen stays open.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "editprofileonErrorResponse: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                params.put("Authorization", authorization);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Adds to the caller's map itself. The "language" put here, from LangPref (default
                // "en"), replaces the fixed "en" that onClick stored.
                map.put("user_id", GetSet.getUserId());
                SharedPreferences prefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String languageToLoad = prefs.getString("language_code", "en");
                map.put("language", languageToLoad);
                Log.i(TAG, "editprofilegetParams: " + map);
                return map;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr); // adding request to queue
    }

    /**
     * Second step after a successful edit. It fetches the profile-update and email-verify flags
     * and closes the screen when they arrive.
     */
    private void getadmindata(final String msgs) {

        final String url = Configs.URL + "admindata"; // url
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getadmindataonResponse: " + response);
                        // Dismissed on every reply, whatever its status, since this is the last
                        // request in the save chain.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject resultobjc = jsonObject.getJSONObject("result");
                                Toast.makeText(getApplicationContext(),
                                        msgs, Toast.LENGTH_SHORT).show();
                                String is_updatemergin = "";
                                String is_emailverification = "";

                                // A missing key leaves its value as "", so GetSet's flag is
                                // cleared rather than kept.
                                if (resultobjc.has("isProfileUpdate")) {
                                    is_updatemergin = resultobjc
                                            .getString("isProfileUpdate");
                                }

                                if (resultobjc.has(Constants.TAG_IS_EMAILVERIFY)) {
                                    is_emailverification = resultobjc.getString(Constants.TAG_IS_EMAILVERIFY);

                                }

                                GetSet.setIsProfileUpdate(is_updatemergin);
                                GetSet.setIsEmailVerify(is_emailverification);
                                // The screen closes only on a "true" status; an "error" reply
                                // keeps it open behind the dialog.
                                finish();
                            } else if (status.equalsIgnoreCase("error")) {
                                AnyTableApplication.showErrorDialog(getApplicationContext(), getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "getadmindataonErrorResponse: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                params.put("Authorization", authorization);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> MyData = new HashMap<>();
                MyData.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getadmindatagetParams: " + MyData);
                return MyData;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr); // adding request to queue
    }

    private void changeprofile(final String fileName) {
        // Tells the server the new image name returned by ImageUploadTask; the reply is only
        // logged and does not change any view.
        final String url = Configs.URL + "changeprofileimage"; // url
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("SENDPROFILE DATA", "============" + response);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                params.put("Authorization", authorization);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("user_id", GetSet.getUserId());
                // fileName is the "name" value from the upload reply, not the local file path.
                MyData.put("user_image", fileName);
                return MyData;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr); // adding request to queue

    }


    @Override
    public void onClick(View v) {
        // Routes clicks from the five views given this listener in initialize.
        switch (v.getId()) {
            case R.id.back:
                // preventMultipleClick is applied to the back, done and email views to stop
                // repeated taps from running their action again.
                AnyTableApplication.preventMultipleClick(backImg);
                finish();
                break;
            case R.id.done:
                AnyTableApplication.preventMultipleClick(doneTxt);
                String first_name = firstNameEdit.getText().toString().trim();
                String last_name = lastNameEdit.getText().toString().trim();
                // This local hides the phoneStr field, so the value sent is taken from the
                // displayed text.
                String phoneStr = "";
                // If the phone text is still the link_phone placeholder, the value stays empty and
                // validation below rejects the save. A trailing "+" from the Arabic layout is
                // moved to the front: "15551234567+" becomes "+15551234567".
                if (!phonetxt.getText().toString().equalsIgnoreCase(getString(R.string.link_phone))) {

                    phoneStr = phonetxt.getText().toString();
                    if (phoneStr.endsWith("+")) {
                        phoneStr = "+" + phoneStr.substring(0, phoneStr.length() - 1);
                    }


                }
                String locationStr = "";
                if (!locationTxt.getText().toString().equalsIgnoreCase(getString(R.string.choose_loc))) {

                    locationStr = locationTxt.getText().toString();
                }
                // The checks run in order and stop at the first failure, each with its own toast:
                // both names present, both at least 3 characters after trimming, then a phone and
                // a location.
                if (first_name.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.fillFields), Toast.LENGTH_SHORT)
                            .show();
                } else if (last_name.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.fillFields), Toast.LENGTH_SHORT)
                            .show();
                } else if (first_name.length() < 3) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.firstnam_valid), Toast.LENGTH_SHORT)
                            .show();
                } else if (last_name.length() < 3) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.lastnam_valid), Toast.LENGTH_SHORT)
                            .show();
                } else if (phoneStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.link_phone), Toast.LENGTH_SHORT)
                            .show();
                } else if (locationStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.choose_loc), Toast.LENGTH_SHORT)
                            .show();
                } else {

                    // Keys the server reads for the edit. "language" here is overwritten in
                    // editprofile's getParams, and "user_id" is added there.
                    HashMap<String, String> inputparam = new HashMap<>();
                    inputparam.put(Constants.TAG_FIRSTNAME, first_name);
                    inputparam.put("last_name", last_name);
                    inputparam.put("gender", gender);
                    inputparam.put("phone_number", phoneStr);
                    inputparam.put("location", locationStr);
                    inputparam.put("latitude", latitude);
                    inputparam.put("longitude", longitude);
                    inputparam.put("country_code", countryCode);
                    inputparam.put("language", "en");
                    Log.e("inputparam", "-" + inputparam);
                    editprofile(inputparam);
                }


                break;
            case R.id.phoneNoLay:
                // Taps on the phone row start the phone sign-in flow; there is no multiple-click
                // guard on this row.
                verifyMobileNo();

                break;

            case R.id.locationLay:
                // Opens ChooseLocation with request code 3, which onActivityResult matches;
                // "wayType" tells that screen the edit-profile screen is the caller.
                Intent chooseLocationIntent = new Intent(EditProfile.this, ChooseLocation.class);
                chooseLocationIntent.putExtra("wayType", "Editprofile");
                startActivityForResult(chooseLocationIntent, 3);
                break;
            case R.id.emailLay:
                AnyTableApplication.preventMultipleClick(emailLay);
                // Resends the verification mail only when the email is not yet verified; tapping a
                // verified email does nothing.
                if (!GetSet.getIsEmailVerify().equalsIgnoreCase("true")) {
                    resendEmailVerification();
                }
                break;


        }
    }

    /* resend Email Verification Link*/
    private void resendEmailVerification() {
        // Shows the progress dialog, then posts the user id and saved language to
        // "emailverification".
        progressDialog.show();
        final String url = Configs.URL + "emailverification";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Log.e("response", " resendemailverify " + response.toString());
                            // The dialog is closed only after the reply has been parsed as JSON.
                            progressDialog.dismiss();
                            String status = DefensiveClass.optString(object, "status");
                            // "error" opens the disabled dialog if no app dialog is showing.
                            // "true" shows the localized sent message. Any other status shows the
                            // server's own message as a toast.
                            if (status.equalsIgnoreCase("error")) {
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                    AnyTableApplication.disabledDialog((EditProfile.this), DefensiveClass.optString(object, "message"));
                                }
                            } else if (status.equalsIgnoreCase("true")) {
                                Toast.makeText(EditProfile.this, getResources().getString(R.string.email_verifymg), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EditProfile.this, DefensiveClass.optString(object, "message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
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
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                String authorization = prefs.getString("Authorization", "");
                params.put("Authorization", authorization);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                SharedPreferences prefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String languageToLoad = prefs.getString("language_code", "en");
                params.put("language", languageToLoad);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(postRequest); // Adding request to request queue
    }


    /* network connection check*/
    private boolean checkNetwork() {
        // A null active network counts as offline. Otherwise only the CONNECTED or CONNECTING
        // state counts as online. Whenever it returns false it also shows the network-error toast
        // itself.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING) {
                Log.v("we are connected", "we are connected");
                return true;
            }
        }
        AnyTableApplication.normalToast(EditProfile.this, getString(R.string.neterror));
        return false;

    }

    /**
     * Sends one local image file as a hand-built multipart POST to the site upload script. wayType
     * goes in the "type" field, and the raw reply is handled in onPostExecute.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        JSONObject jsonobject = null;
        /**
         * Filled with the reply body in doInBackground and parsed in onPostExecute. If the upload
         * fails it stays "", the JSONObject constructor throws, and the catch there handles it.
         */
        String Json = "";
        String wayType;

        ImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final String... args) {
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // args[0] is the compressed image path from ImageCompression; it is both read from
                // disk and sent as the part's filename.
                String fileName = args[0];
                String exsistingFileName = fileName;
                Logger.v(" exsistingFileName", "file" + exsistingFileName);

                fileInputStream = new FileInputStream(new File(
                        exsistingFileName));
                // Uses SITE_URL with the upload script, not the Configs.URL API base used by the
                // Volley requests.
                String urlString = Configs.SITE_URL + "imageuploadapi.php";
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // "*****" is the boundary. Every part separator below and the final terminator
                // must use exactly this text, or the server cannot split the body.
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" +
                                "*****");
                outputStream = new DataOutputStream(connection
                        .getOutputStream());

                // Each text part is written the same way: "--" plus the boundary, a
                // Content-Disposition line, a blank line, the value, then CRLF. The parts are
                // user_id, type and sitename.
                outputStream
                        .writeBytes("--" +
                                "*****" +
                                "\r\n");

                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\"user_id\""
                                + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(GetSet.getUserId());
                outputStream.writeBytes("\r\n");

                outputStream
                        .writeBytes("--" +
                                "*****" +
                                "\r\n");

                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\"type\""
                                + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(wayType);
                outputStream.writeBytes("\r\n");


                outputStream
                        .writeBytes("--" +
                                "*****" +
                                "\r\n");

                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\"sitename\""
                                + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(Configs.SITE_URL);
                outputStream.writeBytes("\r\n");


                outputStream
                        .writeBytes("--" +
                                "*****" +
                                "\r\n");
                // The file part is named "images" and carries the local file path as its filename,
                // with no Content-Type line.
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\"images\";filename=\""
                                + exsistingFileName
                                + "\"" + "\r\n");

                outputStream.writeBytes("\r\n");
                Log.e(TAG, "doInBackground: " + outputStream);
                // Copies the file in chunks of up to 1 MiB, sized from available(). For a 2.5 MiB
                // file the chunks are 1 MiB, 1 MiB and 0.5 MiB. Then available() returns 0, the
                // read of length 0 returns 0, and the loop ends.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = (1024 * 1024);
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);

                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // Ends the file part with CRLF, then closes the body with the boundary followed by
                // "--".
                outputStream.writeBytes("\r\n");
                outputStream
                        .writeBytes("--" +
                                "*****" +
                                "--" +
                                "\r\n");
                Logger.v("in", "in11");
                // Opening the input stream sends the request and waits for the reply. Its lines
                // are joined with no separators into stringBuilder.
                BufferedReader responseStreamReader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                Logger.v("in", "in15");
                Logger.v("in", "in" + responseStreamReader);
                String line;
                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                Json = stringBuilder.toString();
                outputStream.flush();
                outputStream.close();

            } catch (MalformedURLException ex) {

                Logger.v("MediaPlayer",
                        "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                Logger.v("MediaPlayer",
                        "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reads the connection's input stream again and logs each line. An IOException is
            // logged, and a NullPointerException, when the connection was never opened, is caught.
            try {

                DataInputStream inStream = new DataInputStream(
                        connection.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {

                    Logger.e("MediaPlayer", "Server Response" + str);

                }

                inStream.close();


            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // The result is passed through the Json field, so the returned null is not used by
            // onPostExecute.
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            // Closes the dialog that ImageCompression's callback opened before the upload started.
            progressDialog.dismiss();
            try {
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                // On "true", "result" supplies the stored name and the public image URL. The image
                // is loaded with memory and network caches bypassed, so a new image with the same
                // URL still shows. changeprofile registers the name, and the URL is saved to
                // GetSet and AnyTablePref.
                if (status.equalsIgnoreCase("true")) {
                    JSONObject resultObjc = jsonobject.optJSONObject("result");
                    String fileName = DefensiveClass.optString(resultObjc, "name");
                    String imagePath = DefensiveClass.optString(resultObjc, "image");
                    Log.e(TAG, "onPostExecute: " + imagePath);
                    if (userImage != null) {
                        Picasso.get()
                                .load(imagePath)
                                .fit()
                                .centerCrop()
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).into(userImage);
                    }
                    changeprofile(fileName);
                    GetSet.setUserImage(imagePath);
                    editor.putString("userImage", GetSet.getUserImage());
                    editor.commit();


                } else if (status.equalsIgnoreCase("error")) {
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                        AnyTableApplication.disabledDialog(EditProfile.this, DefensiveClass.optString(jsonobject, "message"));
                    }
                } else {
                    Toast.makeText(EditProfile.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }

    }

}
