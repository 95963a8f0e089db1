/*
 * A sign-up screen collects a name, email, password and a phone number verified through
 * FirebaseUI, checks them locally, then asks the server to accept the email and then the phone
 * before it opens HotelDetailSignup. On creation it sends two background POSTs. One loads the
 * terms and privacy texts that the clickable spans in the agreement line pass on; the other
 * refills the static tag, cuisine and facility lists. The phone number and its region are set only
 * in onActivityResult, so the phone picker must finish before Continue can pass. Accepted values
 * go into the static inputParam map, and the progress dialog shown on Continue is dismissed by
 * each server reply or error.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelSignUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult compares against this code to know that a result came from the phone
     * sign-in flow started in verifyMobileNo; any other request code gets the error toast.
     */
    private static final int APP_REQUEST_CODE = 9002;
    private static String TAG = "HotelSignUpActivity";
    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points at the instance
     * being destroyed, so a newer instance's reference is not wiped.
     */
    public static HotelSignUpActivity signUpActivity;
    /**
     * Track whether each password field currently shows its characters; the eye icons flip them on
     * every tap.
     */
    boolean loginShow = false;
    boolean showConfirm = false;
    String gender = "male";
    ImageView backImg;
    /**
     * countryCode holds the region code that libphonenumber gives for the verified number, and
     * phoneStr holds the number exactly as Firebase returned it, leading plus included. Both stay
     * empty until the phone flow succeeds.
     */
    String countryCode = "", phoneStr = "";
    EditText first_nameEdit, lastnameEdit, signupEmail, passwordEdit, confirmPassEdit;
    ImageView showPassImg, confirmshowImg;
    TextView continueTxt, phoneEdit;
    Dialog progressDialog;
    TextView signupText;
    MaterialCheckBox mCheckBox;
    TextView txtTerms;
    /**
     * Filled later by the getadmindata response; the span handlers read them at tap time, so a tap
     * before that response passes just a newline as content.
     */
    String termsmainContent = "", termssubContent = "", privacymainContent = "", privacysubContent = "";
    public static ArrayList<HashMap<String, String>> languagedetails = new ArrayList<>();
    /**
     * Static, so its entries outlive this activity instance; each successful Continue overwrites
     * the same five keys.
     */
    public static HashMap<String, String> inputParam = new HashMap<>();
    /**
     * Each map holds "id" and "name", and cuisine maps also hold "image"; getApiDatas clears and
     * refills all three on every response.
     */
    public static ArrayList<HashMap<String, String>> tagDetails = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> cuisineDetails = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> facilityDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_signup);
        // The request is queued before any view is bound, which is workable because its callback
        // only writes string fields or shows a dialog, and Volley runs it later on the main
        // thread.
        getadmindata();
        backImg = findViewById(R.id.back);
        first_nameEdit = findViewById(R.id.first_name);
        lastnameEdit = findViewById(R.id.last_name);
        signupEmail = findViewById(R.id.signupEmail);
        passwordEdit = findViewById(R.id.signupPassword);
        confirmPassEdit = findViewById(R.id.confirm_pass);
        showPassImg = findViewById(R.id.signupshowPassword);
        confirmshowImg = findViewById(R.id.confirmshowPassword);
        signupText = findViewById(R.id.signupText);
        continueTxt = findViewById(R.id.continueTxt);
        phoneEdit = findViewById(R.id.phone_number);
        mCheckBox = findViewById(R.id.mcheckbox);
        txtTerms = findViewById(R.id.txtTerms);

        backImg.setVisibility(View.VISIBLE);
        // This HTML text is replaced when getSpannable sets the spannable text a few steps later,
        // so the shown agreement line is the spannable one.
        txtTerms.setText(Html.fromHtml(getString(R.string.terms_and_conditions_des)));

        signUpActivity = this;
        getSpannable();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.white));
        }

        // Created here but shown only when Continue passes every local check.
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));

        showPassImg.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        confirmshowImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        continueTxt.setOnClickListener(this);
        backImg.setOnClickListener(this);
        // onClick has no case for this id, so a tap on the text does nothing there; taps on the
        // spans reach them through the LinkMovementMethod set in getSpannable.
        txtTerms.setOnClickListener(this);
        getApiDatas();
        // With the 12-character filter here and the 6-character minimum in onClick, an accepted
        // password has 6 to 12 characters; the first name is capped at 30.
        first_nameEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        signupEmail.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});
        passwordEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});
        confirmPassEdit.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});

    }

    @Override
    protected void onDestroy() {
        if (signUpActivity == this) {
            signUpActivity = null;
        }
        super.onDestroy();
    }

    private void getApiDatas() {
        // Posts only the language code and turns the "tags", "cuisine" and "facilities" arrays of
        // the reply into the three static lists.
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "getApiDatasonResponse: "+response);
                // Cleared before the status is checked, so a non-true status leaves all three
                // lists empty.
                tagDetails.clear();
                facilityDetails.clear();
                cuisineDetails.clear();

                ApiParsing.getAdminListing apiLocation= new ApiParsing(HotelSignUpActivity.this).new getAdminListing();
                try {
                    JSONObject dataArray = new JSONObject(response);
                    String status=dataArray.has("status")?dataArray.getString("status"):"";
                    if(status.equalsIgnoreCase("true")){
                        // getJSONArray and getString throw when a key is missing, which jumps to
                        // the catch; lists filled before that point keep their entries, so tags
                        // can be full while cuisine and facilities stay empty.
                        JSONArray tagarray = dataArray.getJSONArray("tags");
                        for (int i=0;i<tagarray.length();i++){
                            String id = tagarray.getJSONObject(i).getString("id");
                            String name = tagarray.getJSONObject(i).getString("name");
                            HashMap<String, String> tagDetailhashmap = new HashMap<>();
                            tagDetailhashmap.put("id",id);
                            tagDetailhashmap.put("name",name);
                            tagDetails.add(tagDetailhashmap);
                        }

                        JSONArray cuisinearray = dataArray.getJSONArray("cuisine");
                        for (int i=0;i<cuisinearray.length();i++){
                            String id = cuisinearray.getJSONObject(i).getString("id");
                            String name = cuisinearray.getJSONObject(i).getString("name");
                            // Unlike tags and facilities, every cuisine entry must also carry
                            // "image" or parsing stops here.
                            String image = cuisinearray.getJSONObject(i).getString("image");
                            HashMap<String, String> cuisineDetailhashmap = new HashMap<>();
                            cuisineDetailhashmap.put("id",id);
                            cuisineDetailhashmap.put("name",name);
                            cuisineDetailhashmap.put("image",image);
                            cuisineDetails.add(cuisineDetailhashmap);
                        }

                        JSONArray facilityarray = dataArray.getJSONArray("facilities");
                        for (int i=0;i<facilityarray.length();i++){
                            String id = facilityarray.getJSONObject(i).getString("id");
                            String name = facilityarray.getJSONObject(i).getString("name");

                            HashMap<String, String> facilityDetailhashmap = new HashMap<>();
                            facilityDetailhashmap.put("id",id);
                            facilityDetailhashmap.put("name",name);
                            facilityDetails.add(facilityDetailhashmap);
                        }

                    }

                } catch (Exception e) {
                    Log.e(TAG, "getApiDatasonResponse parse error", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getApiDatasonErrorResponse: "+error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsList = new HashMap<>();
                // The language code comes from the LangPref preferences and falls back to "en".
                paramsList.put("language",getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.i(TAG, "getApiDatasgetParams: "+paramsList);
                return paramsList;
            }
        };
        // A 20000 ms timeout with zero retries, so one slow or failed attempt goes straight to the
        // error listener; the other requests in this class use the same policy.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                AnyTableApplication.preventMultipleClick(backImg);
                finish();
                break;
            case R.id.signupshowPassword:
                // The toggle acts only when the field holds non-blank text; a tap on an empty
                // field leaves both state and icon unchanged.
                if (!passwordEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    // The asset font is reapplied after each input type change so the field keeps
                    // that font, and setSelection keeps the cursor at the end of the text.
                    Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");
                    if (!loginShow) {
                        loginShow = true;
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon_green));
                        passwordEdit.setSelection(passwordEdit.getText().length());
                        passwordEdit.setTypeface(mTypeFace);
                    } else {
                        loginShow = false;
                        // Combining the password variation with the text class hides the
                        // characters again; the show branch sets only the visible-password
                        // variation.
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon));
                        passwordEdit.setSelection(passwordEdit.getText().length());
                        passwordEdit.setTypeface(mTypeFace);
                    }
                }
                break;
            case R.id.confirmshowPassword:
                // Same toggle as above for the confirm field, driven by its own showConfirm flag.
                if (!confirmPassEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    Typeface mTypeFace = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");
                    if (!showConfirm) {
                        showConfirm = true;
                        confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        confirmshowImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon_green));
                        confirmPassEdit.setSelection(confirmPassEdit.getText().length());
                        confirmPassEdit.setTypeface(mTypeFace);
                    } else {
                        showConfirm = false;
                        confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        confirmshowImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon));
                        confirmPassEdit.setSelection(confirmPassEdit.getText().length());
                        confirmPassEdit.setTypeface(mTypeFace);
                    }
                }
                break;
            case R.id.continueTxt:
                AnyTableApplication.preventMultipleClick(continueTxt);
                // Every value is trimmed first, so " Al " becomes "Al" and fails the
                // three-character name check, and spaces around a password are dropped before the
                // match check.
                String firstnam = first_nameEdit.getText().toString().trim();
                String email = signupEmail.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPassEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();

                // The checks run in this order and only the first failure shows a message: "Al"
                // fails the name length, "abc12" (5 characters) fails the password length, and
                // "secret1" against "secret2" fails the match.
                if (firstnam.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                }else if (firstnam.length() < 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.firstnam_valid), Toast.LENGTH_SHORT).show();
                } else if (email.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    AnyTableApplication.normalToast(this, getString(R.string.verifyEmail));
                } else if (password.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else if (password.length() < 6) {
                    AnyTableApplication.normalToast(this, getString(R.string.verifyPassword));
                } else if (!password.equals(confirmPassword)) {
                    AnyTableApplication.normalToast(this, getString(R.string.passwordmismatch));
                } else if (phone.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.choose_phno));
                }  else if (!mCheckBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.terms_of_use_warning), Toast.LENGTH_LONG).show();
                }else{
                    // Clears the selections held by those activities so the following steps start
                    // empty.
                    CuisineActivity.cuisineArray.clear();
                    TagListActivity.checkedArray.clear();
                    FacilityActivity.facilityarray.clear();
                    inputParam.put("full_name", firstnam);
                    inputParam.put(Constants.TAG_EMAIL, email);
                    inputParam.put(Constants.TAG_PASSWORD, password);
                    // phoneStr keeps the plus in front, whatever order the displayed text uses.
                    inputParam.put("phone_number", phoneStr);
                    inputParam.put("country", countryCode);

                    Log.e("Signupparamfirst", "-" + inputParam.keySet());
                    // The dialog stays up until the validateEmail reply or error dismisses it.
                    progressDialog.show();
                    validateEmail();
                }

                break;
            case R.id.phone_number:
                AnyTableApplication.preventMultipleClick(phoneEdit);
                // The phone field opens the verification flow rather than taking typed input; the
                // result arrives in onActivityResult.
                verifyMobileNo();
                break;
        }
    }

    public void verifyMobileNo() {
        // Without a network the flow is not started and only a toast appears.
        if (checkNetwork()) {
            // Phone is the only sign-in provider offered; Smart Lock is off and the OTPTheme style
            // is applied.
            List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.PhoneBuilder().build());
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setIsSmartLockEnabled(false)
                            .setTheme(R.style.OTPTheme)
                            .build(),
                    APP_REQUEST_CODE);
        } else {
            AnyTableApplication.normalToast(this, getString(R.string.neterror));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes show the error toast. A cancelled flow, no current user
        // or a user without a phone number changes nothing, so earlier values in the field,
        // phoneStr and countryCode stay.
        if (requestCode == APP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    if (user.getPhoneNumber() != null) {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Log.d(TAG, "onActivityResult: " + user.getPhoneNumber());
                        try {
                            // With no default region, parsing succeeds only for a number in
                            // international form with a leading plus; otherwise
                            // NumberParseException is thrown before countryCode or phoneStr
                            // change.
                            PhoneNumber parsedNumber = phoneUtil.parse(user.getPhoneNumber(), null);
                            countryCode = phoneUtil.getRegionCodeForNumber(parsedNumber);
                            Log.e("countryCode", "-" + countryCode);
                            SharedPreferences settings = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                            String languageCode = settings.getString("language_code", "en");
                            String phoneNumber = user.getPhoneNumber();
                            phoneStr = phoneNumber;
                            // For "+12345" this leaves "12345", shown as "+12345", or as "12345+"
                            // when the language code is "ar".
                            if(phoneNumber.contains("+")){
                                phoneNumber = phoneNumber.replace("+","");
                            }
                            String number = "";
                            // Arabic layouts show the plus sign after the digits
                            if (languageCode.equalsIgnoreCase("ar")) {
                                number = phoneNumber + "+";
                            } else {
                                number = "+" + phoneNumber;
                            }
                            phoneEdit.setText(number);
                        } catch (NumberParseException e) {
                            Log.d(TAG, "NumberParseException: " + e.getMessage());
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void validateEmail() {
        // First server check. It sends the trimmed email text with type "email" and the language
        // code; a "true" status starts validatePhone.
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "validateemail", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a bad reply never leaves the dialog up; no dialog
                // is shown during the phone check that follows.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==" + jsonObject);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // "true" moves on to the phone check; "false" clears the email field and shows
                    // the server message; any other status just ends here.
                    if (status.equalsIgnoreCase("true")) {
                        validatePhone();
                    } else if (status.equalsIgnoreCase("false")) {
                        signupEmail.setText("");
                        AnyTableApplication.showDialog(HotelSignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                // Called only for its no-network toast; the returned flag is ignored.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsList = new HashMap<String, String>();
                // Reads the email field when the request is sent, not the copy stored in
                // inputParam.
                paramsList.put(Constants.TAG_INPUTVALUE, signupEmail.getText().toString().trim());
                paramsList.put("type", "email");
                paramsList.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Logger.v(TAG, "parameters==" + paramsList);
                return paramsList;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    private void validatePhone() {
        // Posts to the same endpoint as the email check and tells them apart by type "Phone
        // number", with phoneStr as the value.
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "validateemail", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The email step already dismissed the dialog, so this dismiss has no visible
                // effect.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==" + jsonObject);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // The only path to the next screen: both server checks must return "true".
                        HotelSignUpActivity.this.startActivity(new Intent(HotelSignUpActivity.this, HotelDetailSignup.class));
                    } else if (status.equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(HotelSignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsList = new HashMap<String, String>();
                paramsList.put(Constants.TAG_INPUTVALUE, phoneStr);
                paramsList.put("type", "Phone number");
                paramsList.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Logger.v(TAG, "parameters==" + paramsList);
                return paramsList;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Returns true when the active network is connected or still connecting; otherwise it shows
     * the network-error toast itself and returns false.
     */
    private boolean checkNetwork() {
        boolean netstatus;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            netstatus = true;
        } else {
            AnyTableApplication.normalToast(this, getString(R.string.neterror));
            netstatus = false;
        }
        return netstatus;
    }

    /**
     * Loads the terms and privacy texts that the clickable spans pass on. Until this returns,
     * those fields stay empty.
     */
    private void getadmindata() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "getadmindataonResponse: "+response);
                try {
                    JSONObject res = new JSONObject(response);
                    // Only "true" and "error" are handled; any other status leaves the texts empty
                    // without a message.
                    String status = DefensiveClass.optString(res, "status");
                    // These objects are read only for a true status. If one is missing, a
                    // JSONException skips every assignment below.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject json = res.getJSONObject("result");
                        JSONObject privacy_object = json.getJSONObject("privacy_policy");
                        JSONObject terms_object = json.getJSONObject("terms_conditions");
                        privacymainContent=DefensiveClass.optString(privacy_object,"main_content");
                        privacysubContent=DefensiveClass.optString(privacy_object,"sub_content");
                        termsmainContent=DefensiveClass.optString(terms_object,"main_content");
                        termssubContent=DefensiveClass.optString(terms_object,"sub_content");
                    } else if (status.equalsIgnoreCase("error")) {
                        AnyTableApplication.showErrorDialog(HotelSignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(res, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getadmindataonErrorResponse: "+error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsList = new HashMap<String, String>();
                paramsList.put("user_id", "1");
                // Sends the current day as the string built by getCurrentTimeStamp.
                paramsList.put("currentdate", getCurrentTimeStamp(new Date()));
                return paramsList;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }
    /**
     * Writes the date as day-month-year in the device time zone and reads that text back as
     * midnight GMT of the same calendar day, returning its epoch seconds as a decimal string.
     * Because the result is midnight GMT, it is always a multiple of 86400. A ParseException
     * yields an empty string.
     */
    public String getCurrentTimeStamp(Date d) {
        String string = "";
        try {
            Calendar calendar = Calendar.getInstance();

            // backdf uses the device time zone and backUTCdf uses GMT; formatting with one and
            // parsing with the other keeps the local calendar day and drops the time of day.
            SimpleDateFormat backdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat backUTCdf = new SimpleDateFormat("dd-MM-yyyy");
            backUTCdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date d1 = backUTCdf.parse(backdf.format(d));
            calendar.setTime(d1);

            // Formatting and parsing again with the same GMT formatter returns the same midnight
            // instant; dividing by 1000 turns milliseconds into seconds.
            long result = backUTCdf.parse(backUTCdf.format(calendar.getTime())).getTime() / 1000;

            string = "" + result;

            Log.e("timest", "- " + result);

            return string;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // string is already a String here, so String.valueOf returns the same value.
        return String.valueOf(string);
    }
    /**
     * Builds the agreement line from a string resource and makes two fixed character ranges
     * clickable, each opening AboutUs with a title and the matching terms or privacy text.
     */
    private void getSpannable() {
        String str = getString(R.string.signing_agree_tos_anytable);
        SpannableString ss = new SpannableString(str);

        // Define ClickableSpan for "Terms and Conditions"
        ClickableSpan termsAndConditionsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(HotelSignUpActivity.this, AboutUs.class);
                i.putExtra("title", getString(R.string.terms));
                // The main and sub contents are joined with a newline; both come from getadmindata
                // and are empty strings until its reply arrives.
                i.putExtra("main_content", termsmainContent + "\n" + termssubContent);
                startActivity(i);
            }
        };

        // Define ClickableSpan for "Privacy Policy"
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(HotelSignUpActivity.this, AboutUs.class);
                i.putExtra("title", getString(R.string.privacy_policy));
                i.putExtra("main_content", privacymainContent + "\n" + privacysubContent);
                startActivity(i);
            }
        };

        // Default positions for English
        int termsStart = 25;
        int termsEnd = 37;
        int privacyPolicyStart = 39;
        int privacyPolicyEnd = 54;

        // Handle language-specific adjustments
        SharedPreferences langPref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        // Only "fr" has its own offsets, spanning 14 and 28 characters; every other non-English
        // code keeps the English ones, so its string must be at least 54 characters long or
        // setSpan throws IndexOutOfBoundsException.
        if (!langPref.getString("language_code", "en").equalsIgnoreCase("en")) {
            if (langPref.getString("language_code", "en").equalsIgnoreCase("fr")) {
                termsStart = 24;
                termsEnd = 38;
                privacyPolicyStart = 62;
                privacyPolicyEnd = 90;
            }
        }

        // Set spans for "Terms and Conditions" and "Privacy Policy"
        ss.setSpan(termsAndConditionsClick, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyPolicyClick, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtTerms.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        AnyTableApplication.setupUI(this, findViewById(R.id.parentlay));
    }


}
