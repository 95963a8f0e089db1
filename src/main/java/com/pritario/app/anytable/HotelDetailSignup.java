/*
 * Collects a new restaurant's profile on the second sign-up screen, uploads its photos and
 * certification files as soon as each is picked, and posts the finished form to the hotelsignup
 * endpoint. onClick starts pickers and selection screens under request codes. onActivityResult
 * routes each result either into text fields, location strings and JSON id arrays, or into one of
 * three uploaders: uploadHotelDetailImage for bitmaps decoded from content URIs, and
 * ImageUploadTask and ProfileImageUploadTask for file paths. A successful upload stores the
 * server's returned file name in restaurantProfileImage, profileImageList, certificationList or
 * portfolioList, depending on its type. The signup case validates the fields and those lists,
 * writes everything into the static HotelSignUpActivity.inputParam map, and signup() sends that
 * same map as its POST body, while one shared progressDialog covers every request.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.helper.EqualSpacingItemDecoration;
import com.pritario.app.helper.StorageUtil;
import com.pritario.app.helper.VolleyMultipartRequest;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.utils.FileUtils;
import droidninja.filepicker.utils.Orientation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity is its own View.OnClickListener, so the single onClick switch serves every view
 * registered in onCreate, including the three long text fields whose focus listeners call
 * performClick.
 */
public class HotelDetailSignup extends BaseActivity implements View.OnClickListener {
    public static final String TAG = HotelDetailSignup.class.getSimpleName();
    private static final int APP_REQUEST_CODE = 9002;
    public static ArrayList<HashMap<String, String>> specialityArray = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> tagsArray = new ArrayList<>();
    ImageView backImg;
    LinearLayout aboutfield, signupField;
    RecyclerView restaurantImageList, certifyupload_view;
    RoundedImageView restaurantProfile;
    TextView cuisineTxt, facilityTxt, locationTxt, certTxtForRlt, signupTxt, tagsTxt, restaurantUploadTxt;
    RelativeLayout certifylay, certDesignUploadlay, restaurantImageUpload, restaurantImagelay;
    EditText restaurantName, restaurantDes, restaurantParking, restaurantPrivate, websiteUrl;
    CheckBox vegCheck, nonVegCheck;
    Dialog progressDialog;
    /**
     * Rebuilt from the picker's result extras on each FilePickerBuilder result; only its first
     * path is ever uploaded, matching the pickers' setMaxCount(1).
     */
    ArrayList<String> pathsAry = new ArrayList<>();
    /**
     * Server-side names of uploaded certification files, in upload order. The certifylay click
     * case caps it at 5, the signup case requires at least one entry, and it is sent as the
     * certification_upload JSON array.
     */
    ArrayList<String> certificationList = new ArrayList<>();
    /**
     * Receives the non-certificate results of ImageUploadTask; the signup case does not read this
     * list.
     */
    ArrayList<HashMap<String, String>> portfolioList = new ArrayList<>();
    /**
     * Name/image maps for restaurant photos, shown by profileImageadapter in restaurantImageList.
     * The restaurantImagelay click case caps it at 10, and the name values become hotel_images at
     * sign-up.
     */
    ArrayList<HashMap<String, String>> profileImageList = new ArrayList<>();
    String veg = "", nonVeg = "";
    /**
     * Server name of the uploaded profile picture, set by a hotel_profile upload. It stays empty
     * if none was uploaded, and signup sends it either way because validation does not check it.
     */
    String restaurantProfileImage = "";
    /**
     * Recomputed from both checkboxes by either change listener; an empty value means neither box
     * is checked and blocks sign-up.
     */
    String hotelType = "";
    /**
     * Location parts, filled only from the ChooseLocation result under code 110 and sent as lat,
     * lon, city, state and country; they start empty.
     */
    String latitude = "";
    String longitude = "";
    String cityName = "";
    String stateName = "";
    String countryName = "";
    /**
     * Id arrays rebuilt as a whole from the selection screens' static lists on each RESULT_OK and
     * sent through toString() as JSON text, e.g. ids 3 and 7 give ["3","7"].
     */
    JSONArray cuisineParamArray = new JSONArray();
    JSONArray tagParamArray = new JSONArray();
    JSONArray facilityParamArray = new JSONArray();
    boolean vaildURL = false;
    /**
     * They start false and are never reset, so each guard lasts for the life of this activity
     * instance.
     */
    boolean desWatcherAdded, privateWatcherAdded, parkingWatcherAdded;
    /**
     * profileImageadapter is built in onCreate over profileImageList, so adding to that list and
     * calling notifyDataSetChanged refreshes the horizontal photo strip.
     */
    PortfolioImagesAdapter portfolioAdapter, profileImageadapter;
    /**
     * Replaced by a new adapter over certificationList after each certification upload rather than
     * notified of the change.
     */
    CertificationAdapter certifyAdapter;
    /**
     * Returns true only when java.net.URL accepts the string, URLUtil.isValidUrl accepts it and
     * Patterns.WEB_URL matches it in full. A string with no scheme makes the URL constructor throw
     * MalformedURLException, so the result is false before the other two checks run.
     */
    public static boolean isValidUrl(String url) {
        boolean valid = false;
        try {
            URL u = new URL(url);
            Log.i(TAG, "websiteisValidUrl: " + u);
            if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
                valid = true;
            } else
                valid = false;
        } catch (MalformedURLException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Binds views, applies mirrored button backgrounds for Arabic, wires every clickable view to
     * onClick, sets up the photo strip and input limits, and keeps hotelType in step with the two
     * checkboxes. Only the about section is shown; signupField is hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_signup);
        backImg = findViewById(R.id.back);
        aboutfield = findViewById(R.id.aboutfield);
        signupField = findViewById(R.id.signupField);
        restaurantProfile = findViewById(R.id.restaurantProfile);
        cuisineTxt = findViewById(R.id.cuisineTxt);
        certifylay = findViewById(R.id.certifylay);
        certifyupload_view = findViewById(R.id.certifyupload_list);
        restaurantImagelay = findViewById(R.id.restaurantImagelay);
        restaurantImageList = findViewById(R.id.restaurantImageList);
        restaurantDes = findViewById(R.id.restaurantDes);
        facilityTxt = findViewById(R.id.facilityTxt);
        locationTxt = findViewById(R.id.locationTxt);
        certDesignUploadlay = findViewById(R.id.certify_upload);
        certTxtForRlt = findViewById(R.id.certtxt);
        restaurantUploadTxt = findViewById(R.id.restaurantUploadTxt);
        restaurantImageUpload = findViewById(R.id.restaurantImageUpload);
        signupTxt = findViewById(R.id.signupTxt);
        restaurantName = findViewById(R.id.restaurantName);
        restaurantPrivate = findViewById(R.id.restaurantPrivate);
        restaurantParking = findViewById(R.id.restaurantParking);
        websiteUrl = findViewById(R.id.websiteUrl);
        tagsTxt = findViewById(R.id.tagsTxt);
        vegCheck = findViewById(R.id.vegCheck);
        nonVegCheck = findViewById(R.id.nonVegCheck);
        restaurantUploadTxt = findViewById(R.id.restaurantUploadTxt);
        certDesignUploadlay = findViewById(R.id.certify_upload);
        certTxtForRlt = findViewById(R.id.certtxt);

        // Below API 23 the status bar is coloured white: translucent status is cleared and system
        // bar background drawing enabled first, because setStatusBarColor has no effect without
        // that flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        // Reads the same LangPref language_code that the signup case later sends. For "ar" the two
        // upload buttons and their labels get the right-to-left rounded-corner drawables; any
        // other value, including the "en" default, keeps the layout's own backgrounds.
        SharedPreferences sharedPreferences = getSharedPreferences("LangPref", MODE_PRIVATE);
        String lang = sharedPreferences.getString("language_code", "en");
        if (lang.equalsIgnoreCase("ar")) {
            certDesignUploadlay.setBackgroundResource(R.drawable.btn_onecorner_rightrtl);
            certTxtForRlt.setBackgroundResource(R.drawable.btn_onesidecorner_leftrtl);
            restaurantImageUpload.setBackgroundResource(R.drawable.btn_onecorner_rightrtl);
            restaurantUploadTxt.setBackgroundResource(R.drawable.btn_onesidecorner_leftrtl);
        }
        aboutfield.setVisibility(View.VISIBLE);
        signupField.setVisibility(View.GONE);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);
        certifylay.setOnClickListener(this);
        restaurantImagelay.setOnClickListener(this);
        facilityTxt.setOnClickListener(this);
        locationTxt.setOnClickListener(this);
        signupTxt.setOnClickListener(this);
        restaurantProfile.setOnClickListener(this);
        cuisineTxt.setOnClickListener(this);
        tagsTxt.setOnClickListener(this);
        vegCheck.setOnClickListener(this);
        nonVegCheck.setOnClickListener(this);
        restaurantDes.setOnClickListener(this);
        restaurantPrivate.setOnClickListener(this);
        restaurantParking.setOnClickListener(this);
        // The adapter wraps the profileImageList object itself, so uploads must add to that same
        // list; assigning a new list to the field would leave the strip showing the old one.
        profileImageadapter = new PortfolioImagesAdapter(HotelDetailSignup.this, profileImageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        restaurantImageList.setLayoutManager(layoutManager);
        restaurantImageList.setAdapter(profileImageadapter);
        // Added once here; calling addItemDecoration again would stack a second decoration on the
        // same RecyclerView.
        restaurantImageList.addItemDecoration(new EqualSpacingItemDecoration(10));
        // Created once and reused: each upload path and signup() call show() before their request
        // and dismiss() in their callbacks.
        progressDialog = AnyTableApplication.showProgressBar(HotelDetailSignup.this, getString(R.string.loading));

        // Let the description field scroll inside the parent scroll view
        restaurantDes.setOnTouchListener(new View.OnTouchListener() {
            // Only ACTION_MOVE asks the parent to stop intercepting, so a drag scrolls the text
            // instead of the page; returning false leaves every event to the EditText's own
            // handling, so taps still place the cursor.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.restaurantDes) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                }
                return false;
            }

        });
        // Focusing the description, parking or private fields triggers their onClick cases, which
        // attach the length-warning watchers. Each field gets its watcher only once.
        restaurantDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    view.performClick();
                }
            }
        });
        restaurantParking.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    view.performClick();
                }
            }
        });
        restaurantPrivate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    view.performClick();
                }
            }
        });

        // Length caps are 30 for the name, 50 for the website and 250 for the three long fields,
        // with EMOJI_FILTER applied first on each edit. Because the text can never exceed 250, the
        // watchers' >= 250 check fires exactly at the cap.
        restaurantName.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        websiteUrl.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(50)});
        restaurantDes.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        restaurantPrivate.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        restaurantParking.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        AnyTableApplication.setupUI(HotelDetailSignup.this, findViewById(R.id.parentlay));
        // Both listeners use the same mapping, so the result does not depend on which box changed:
        // both checked gives "0", veg only "1", non-veg only "2", neither "". For example checking
        // veg and then non-veg moves hotelType from "1" to "0", and unchecking veg then gives "2".
        vegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "0";
                } else if (vegCheck.isChecked() && !nonVegCheck.isChecked()) {
                    hotelType = "1";
                } else if (!vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "2";
                } else {
                    hotelType = "";
                }
            }
        });
        nonVegCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "0";
                } else if (vegCheck.isChecked() && !nonVegCheck.isChecked()) {
                    hotelType = "1";
                } else if (!vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "2";
                } else {
                    hotelType = "";
                }
            }
        });

    }

    /**
     * Dispatches on view id. Picker and selection cases only start activities; their results
     * arrive in onActivityResult under the request code given here. When storage permission is
     * missing the case requests it under code 107 and stops, so the user has to tap again after
     * granting, since onRequestPermissionsResult does not reopen the picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.restaurantProfile:

                // API 29 and up use the system picker over MediaStore, which returns a content URI
                // under code 254; older versions use FilePickerBuilder, which returns file paths
                // under code 154. Both results end as a hotel_profile upload that replaces the
                // avatar.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (ContextCompat.checkSelfPermission(HotelDetailSignup.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(HotelDetailSignup.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
                    else {
                        // checkNetwork shows its own toast when offline, so in that case no picker
                        // opens and nothing else happens.
                        if (checkNetwork()) {
                            Uri picturePath = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, picturePath);
                            pickPhoto.setType("image/jpeg");
                            Intent chooser = Intent.createChooser(pickPhoto, "Select a picture");
                            // The chooser starts only if some app can handle it; otherwise the tap
                            // has no visible effect.
                            if (chooser.resolveActivity(getPackageManager()) != null)
                                startActivityForResult(chooser, 254);
                        }
                    }
                } else {
                    // Below API 29 WRITE_EXTERNAL_STORAGE is requested; being in the storage
                    // permission group, granting it also gives read access, which
                    // FilePickerBuilder needs to list photos.
                    if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 107);
                    else {
                        if (checkNetwork()) {
                            // setMaxCount(1) limits the picker to a single photo, matching
                            // onActivityResult, which uploads only the first returned path.
                            FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.MainTheme).setActivityTitle(getString(R.string.select_photo_text)).enableVideoPicker(false).enableImagePicker(true).enableCameraSupport(false).showGifs(false).showFolderView(false).enableSelectAll(false).withOrientation(Orientation.UNSPECIFIED).pickPhoto(this, 154);
                        }
                    }
                }
                break;
            // CuisineActivity receives wayType "hotelSignUp" and hands its picks back in the
            // static CuisineActivity.cuisineArray, read under code 121.
            case R.id.cuisineTxt:
                Intent cuisineintent = new Intent(this, CuisineActivity.class);
                cuisineintent.putExtra("wayType", "hotelSignUp");
                startActivityForResult(cuisineintent, 121);
                break;
            // ChooseLocation returns its values as the intent extras name, lat, lon, city, state
            // and country, read under code 110.
            case R.id.locationTxt:
                Intent locationIntent = new Intent(this, ChooseLocation.class);
                locationIntent.putExtra("wayType", "hotelSignUp");
                startActivityForResult(locationIntent, 110);
                break;
            case R.id.certifylay:
                // With 5 certifications already uploaded the chooser is refused; below that
                // switchDialog offers image or PDF sources. The limit counts only finished
                // uploads, so one still in progress is not included.
                if (certificationList.size() == 5) {
                    Toast.makeText(getApplicationContext(), getString(R.string.certify_limit), Toast.LENGTH_LONG).show();
                } else {
                    switchDialog(HotelDetailSignup.this);
                }
                break;
            // Reached by a tap or by gaining focus. The first call adds a watcher that toasts
            // text_limit whenever the description sits at the 250-character cap; later calls only
            // log the current length.
            case R.id.restaurantDes:

                Log.i(TAG, "editafterTextChange: " + restaurantDes.getText().toString().length());
                if (desWatcherAdded) break;
                desWatcherAdded = true;
                restaurantDes.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Because LengthFilter(250) keeps the text from growing past the cap, this
                        // condition is in effect length == 250, e.g. a paste cut to 250 characters
                        // shows the toast.
                        if (editable.toString().length() >= 250) {
                            AnyTableApplication.normalToast(HotelDetailSignup.this, getString(R.string.text_limit));
                        }
                        Log.i(TAG, "editafterTextChanged: " + editable.toString().length());
                    }
                });
                break;
            // Same once-only watcher pattern as the description, guarded by its own flag
            // privateWatcherAdded.
            case R.id.restaurantPrivate:

                Log.i(TAG, "editafterTextChange: " + restaurantDes.getText().toString().length());
                if (privateWatcherAdded) break;
                privateWatcherAdded = true;
                restaurantPrivate.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.toString().length() >= 250) {
                            AnyTableApplication.normalToast(HotelDetailSignup.this, getString(R.string.text_limit));
                        }
                        Log.i(TAG, "editafterTextChanged: " + editable.toString().length());
                    }
                });
                break;

            // Same once-only watcher pattern again, guarded by parkingWatcherAdded.
            case R.id.restaurantParking:

                Log.i(TAG, "editafterTextChange: " + restaurantDes.getText().toString().length());
                if (parkingWatcherAdded) break;
                parkingWatcherAdded = true;
                restaurantParking.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.toString().length() >= 250) {
                            AnyTableApplication.normalToast(HotelDetailSignup.this, getString(R.string.text_limit));
                        }
                        Log.i(TAG, "editafterTextChanged: " + editable.toString().length());
                    }
                });
                break;

            // Same permission and picker split as the profile photo, but the photo joins the
            // portfolio strip: code 253 on API 29 and up, 153 below. The 10-photo cap is checked
            // only after permission is granted and counts finished uploads in profileImageList.
            case R.id.restaurantImagelay:
                if (Build.VERSION.SDK_INT >= 29) {
                    if (ContextCompat.checkSelfPermission(HotelDetailSignup.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(HotelDetailSignup.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
                    else {
                        if (profileImageList.size() == 10) {
                            Toast.makeText(getApplicationContext(), getString(R.string.portfolio_limit), Toast.LENGTH_LONG).show();
                        } else {
                            if (checkNetwork()) {
                                Uri picturePath = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                Intent pickPhoto = new Intent(Intent.ACTION_PICK, picturePath);
                                pickPhoto.setType("image/jpeg");
                                Intent chooser = Intent.createChooser(pickPhoto, "Select a picture");
                                if (chooser.resolveActivity(getPackageManager()) != null)
                                    startActivityForResult(chooser, 253);
                            }
                        }
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 107);
                    else {
                        if (profileImageList.size() == 10) {
                            Toast.makeText(getApplicationContext(), getString(R.string.portfolio_limit), Toast.LENGTH_LONG).show();
                        } else {
                            if (checkNetwork()) {
                                FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.MainTheme).setActivityTitle(getString(R.string.select_photo_text)).enableVideoPicker(false).enableImagePicker(true).enableCameraSupport(false).showGifs(false).showFolderView(false).enableSelectAll(false).withOrientation(Orientation.UNSPECIFIED).pickPhoto(this, 153);
                            }
                        }
                    }
                }
                break;
            // Validates in a fixed order and toasts only the first missing item: name, location,
            // cuisine, description, private info, parking, at least one certification, at least
            // one photo, tags, facilities, then type. The website and the profile photo are not
            // checked here.
            case R.id.signupTxt:
                SpannableString s = new SpannableString(restaurantDes.getText().toString().trim());
                String str = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    str = Html.toHtml(s, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
                } else {
                    str = Html.toHtml(s);
                }
                str = str.replace(" dir=\"ltr\"", "");

                // JSONArray(Collection) turns certificationList into JSON text such as
                // ["c1","c2"]; it is built before validation, so it reflects the list at the
                // moment of the tap.
                JSONArray jsonarray = new JSONArray(certificationList);
                ArrayList<String> idStrings = new ArrayList<String>();

                // Only each photo's server-side name is sent, not its display URL; e.g. two
                // uploads named n1 and n2 give hotel_images ["n1","n2"].
                for (int i = 0; i < profileImageList.size(); i++) {
                    idStrings.add(profileImageList.get(i).get("name"));
                }
                JSONArray hotelImage = new JSONArray(idStrings);
                // The cuisine, tags and facility labels are written only by onActivityResult, so
                // an empty selection returned from those screens writes "" and still fails these
                // checks.
                if (restaurantName.getText().toString().isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_name));
                } else if (locationTxt.getText().toString().isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_location));
                } else if (cuisineTxt.getText().toString().isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_cuisine));
                } else if (restaurantDes.getText().toString().isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else if (restaurantPrivate.getText().toString().isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_private));
                } else if (restaurantParking.getText().toString().isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_parking));

                } else if (certificationList.size() == 0) {
                    AnyTableApplication.normalToast(this, getString(R.string.upload_certalert));
                } else if (profileImageList.size() == 0) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_image));
                } else if (tagsTxt.getText().toString().equals("")) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_tags));
                } else if (facilityTxt.getText().toString().equals("")) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_facility));
                } else if (hotelType.equals("")) {
                    AnyTableApplication.normalToast(this, getString(R.string.please_fill_restaurant_type));
                } else {
                    // Writes into HotelSignUpActivity's static map rather than a local one, so
                    // keys of the same name overwrite earlier values. signup() returns that same
                    // map from getParams, so whatever it holds when Volley builds the body is what
                    // gets posted.
                    HotelSignUpActivity.inputParam.put("profile_image", restaurantProfileImage);
                    HotelSignUpActivity.inputParam.put("hotel_name", restaurantName.getText().toString().trim());
                    HotelSignUpActivity.inputParam.put("certification_upload", jsonarray.toString());
                    HotelSignUpActivity.inputParam.put("hotel_images", hotelImage.toString());
                    HotelSignUpActivity.inputParam.put("cuisines_id", cuisineParamArray.toString());
                    HotelSignUpActivity.inputParam.put("tags_id", tagParamArray.toString());
                    HotelSignUpActivity.inputParam.put("facilities_id", facilityParamArray.toString());
                    // The description is sent untrimmed, unlike name, private info, parking,
                    // location and website.
                    HotelSignUpActivity.inputParam.put("hotel_description", restaurantDes.getText().toString());
                    HotelSignUpActivity.inputParam.put("hotel_private_info", restaurantPrivate.getText().toString().trim());
                    HotelSignUpActivity.inputParam.put("hotel_parking_info", restaurantParking.getText().toString().trim());
                    // The language is read again from LangPref at submit time, so it matches the
                    // preference that chose the layout direction in onCreate unless that
                    // preference changed meanwhile.
                    SharedPreferences sharedPreferences = getSharedPreferences("LangPref", MODE_PRIVATE);
                    HotelSignUpActivity.inputParam.put("language", sharedPreferences.getString("language_code", "en"));
                    HotelSignUpActivity.inputParam.put("location", locationTxt.getText().toString().trim());
                    // Sent as received from ChooseLocation; the location check above looks only at
                    // locationTxt, which is set from the same result.
                    HotelSignUpActivity.inputParam.put("lat", latitude);
                    HotelSignUpActivity.inputParam.put("lon", longitude);
                    HotelSignUpActivity.inputParam.put("city", cityName);
                    HotelSignUpActivity.inputParam.put("state", stateName);
                    HotelSignUpActivity.inputParam.put("country", countryName);
                    HotelSignUpActivity.inputParam.put("website_url", websiteUrl.getText().toString().trim());
                    HotelSignUpActivity.inputParam.put("hotel_type", hotelType);
                    Log.i(TAG, "HotelSignupDetailonClick: " + HotelSignUpActivity.inputParam);
                    signup();
                }
                break;
            case R.id.tagsTxt:
                Intent tagsintent = new Intent(this, TagListActivity.class);
                tagsintent.putExtra("wayType", "hotelSignUp");
                startActivityForResult(tagsintent, 112);
                break;
            case R.id.facilityTxt:
                Intent facilityintent = new Intent(this, FacilityActivity.class);
                facilityintent.putExtra("wayType", "hotelSignUp");
                startActivityForResult(facilityintent, 113);
                break;
        }
    }

    /**
     * Handles only code 107, the code every storage request in this class uses. For a denied
     * permission whose rationale the system will no longer show, one Snackbar with a Settings
     * action appears; the flag b keeps it to a single Snackbar per callback even when several
     * permissions are denied. Granting does nothing here; the user repeats the tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // permissions[0] is logged only when the result array is not empty.
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));

        if (requestCode == 107) {
            boolean b = false;
            // grantResults is indexed in step with permissions, as the framework returns the two
            // arrays.
            for (int r = 0, len = permissions.length; r < len; r++) {
                String permission = permissions[r];

                if (grantResults[r] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.e("requestpermission resul", "-boolean " + showRationale + " st " + permission);
                    if (!showRationale) {
                        if (!b) {
                            // user also checked "never ask again": point to the app settings
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                    "You have previously declined this permission.\n" +
                                            "You must approve this permission in Storage in the app settings on your device.",

                                    Snackbar.LENGTH_LONG).setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens this app's details page in system settings through a
                                    // package URI; the package name is written into the string, so
                                    // it has to match the application id for the page to open.
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:com.pritario.app.anytable")));
                                }
                            });
                            // snackbar_text is the Material Snackbar's message view; allowing 5
                            // lines keeps the two-sentence message from being cut to the default
                            // of two.
                            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setMaxLines(5); // show multiple line
                            snackbar.show();
                            b = true;
                        }

                    } else if (WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    }
                }

            }
        }
    }

    /**
     * Branches are tried in order and the first match wins. Codes 112, 121 and 113 read static
     * lists filled by the selection screens, 110 reads intent extras, 150, 151, 153 and 154 carry
     * file paths from FilePickerBuilder, and 111, 250, 253 and 254 carry content URIs from system
     * pickers. resultCode -1 is Activity.RESULT_OK; the last four branches do not check it and
     * test only that data is not null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "tagonActivityRes: " + requestCode);
        // Builds a comma-separated label and a parallel id list from TagListActivity.checkedArray;
        // e.g. picks {id 4, Rooftop} and {id 9, Live music} give "Rooftop, Live music" and
        // ["4","9"]. The last item gets no trailing separator.
        if (requestCode == 112 && resultCode == -1) {
            String tags = "";
            ArrayList<String> idStrings = new ArrayList<String>();
            for (int i = 0; i < TagListActivity.checkedArray.size(); i++) {
                if (i == TagListActivity.checkedArray.size() - 1) {
                    tags += TagListActivity.checkedArray.get(i).get("name");

                } else {
                    tags += TagListActivity.checkedArray.get(i).get("name") + ", ";

                }
                idStrings.add(TagListActivity.checkedArray.get(i).get("id"));
                Log.i(TAG, "tagonActivityResu: " + TagListActivity.checkedArray.get(i).get("id"));
            }
            tagsTxt.setText(tags);
            tagParamArray = new JSONArray(idStrings);
            Log.i(TAG, "tagonActivityResul: " + idStrings);
        } else if (requestCode == 121 && resultCode == -1) {
            String cuisine = "";
            ArrayList<String> idStrings = new ArrayList<String>();
            for (int i = 0; i < CuisineActivity.cuisineArray.size(); i++) {
                if (i == CuisineActivity.cuisineArray.size() - 1) {
                    cuisine += CuisineActivity.cuisineArray.get(i).get("name");
                } else {
                    cuisine += CuisineActivity.cuisineArray.get(i).get("name") + ", ";
                }
                idStrings.add(CuisineActivity.cuisineArray.get(i).get("id"));
            }
            cuisineTxt.setText(cuisine);
            cuisineParamArray = new JSONArray(idStrings);
            Log.i(TAG, "tagonActivityResult: " + idStrings);
        } else if (requestCode == 113 && resultCode == -1) {
            String facility = "";
            ArrayList<String> idStrings = new ArrayList<String>();
            for (int i = 0; i < FacilityActivity.facilityarray.size(); i++) {
                if (i == FacilityActivity.facilityarray.size() - 1) {
                    facility += FacilityActivity.facilityarray.get(i).get("name");

                } else {
                    facility += FacilityActivity.facilityarray.get(i).get("name") + ", ";

                }
                idStrings.add(FacilityActivity.facilityarray.get(i).get("id"));
            }
            facilityTxt.setText(facility);
            facilityParamArray = new JSONArray(idStrings);
            Log.i(TAG, "tagonActivityResults: " + idStrings);
        } else if (requestCode == 110 && resultCode == -1) {
            Log.e("locationStr", "-" + data.getStringExtra("name") + data.getStringExtra("lat") + data.getStringExtra("lon") + data.getStringExtra("city") + data.getStringExtra("state") + data.getStringExtra("country"));
            String locationName = data.getStringExtra("name");
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("lon");
            cityName = data.getStringExtra("city");
            stateName = data.getStringExtra("state");
            countryName = data.getStringExtra("country");
            locationTxt.setText(locationName);
        } else if (resultCode == -1 && requestCode == 153) {

            if (checkNetwork()) {
                // A fresh list per result, so paths from an earlier pick never linger in pathsAry.
                pathsAry = new ArrayList<String>();
                pathsAry.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA));
                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");

                    String selectedFile = pathsAry.get(0);

                    Log.i(TAG, "selectedFile: " + selectedFile);

                    try {
                        progressDialog.show();
                        new ProfileImageUploadTask("hotel").execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(HotelDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == -1 && requestCode == 151) {

            if (checkNetwork()) {
                pathsAry = new ArrayList<String>();
                pathsAry.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");

                    String selectedImageFile = pathsAry.get(0);

                    Log.i(TAG, "selectedImageFile: " + selectedImageFile);
                    // Shown before execute so the dialog covers the whole background upload;
                    // onPostExecute dismisses it.
                    progressDialog.show();
                    try {
                        new ImageUploadTask("hotel_certificates").execute(selectedImageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(HotelDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == -1 && (requestCode == 150 || requestCode == 153)) {

            if (checkNetwork()) {
                pathsAry = new ArrayList<String>();
                pathsAry.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA));
                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");

                    String selectedFile = pathsAry.get(0);

                    Log.i(TAG, "selectedFile: " + selectedFile);

                    try {
                        progressDialog.show();
                        if (requestCode == 153)
                            new ImageUploadTask("hotel").execute(selectedFile);
                        else
                            new ImageUploadTask("hotel_certificates").execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(HotelDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == -1 && requestCode == 154) {

            if (checkNetwork()) {
                pathsAry = new ArrayList<String>();
                pathsAry.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA));
                if (pathsAry.size() > 0) {
                    Log.v(TAG, "File");

                    String selectedFile = pathsAry.get(0);

                    Log.i(TAG, "selectedFile: " + selectedFile);

                    try {
                        progressDialog.show();
                        new ProfileImageUploadTask("hotel_profile").execute(selectedFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(HotelDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 111) {
            if (data != null) {
                Uri selectedFile = data.getData();
                StorageUtil storageUtil = null;
                String pragraphPath = null;
                try {
                    storageUtil = new StorageUtil(getApplicationContext());
                    pragraphPath = storageUtil.getRealPath(getApplicationContext(), selectedFile);
                    Log.e("realpath", "-" + pragraphPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HotelDetailSignup.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // If path resolution threw, the user is told above and no upload starts.
                progressDialog.show();
                new ImageUploadTask("hotel_certificates").execute(pragraphPath);
            }
        } else if (requestCode == 254) {
            if (data != null) {
                // getType returns null when the resolver does not know the type; the check below
                // treats that like a non-image and drops the pick without a message.
                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null && mimeType.startsWith("image")) {
                    Log.d(TAG, "onActivityResult: " + data.getData());
                    Bitmap decodeBitmap = FileUtils.decodeBitmap(HotelDetailSignup.this, data.getData());
                    progressDialog.show();
                    uploadHotelDetailImage(decodeBitmap, "hotel_profile");
                }
            }
        } else if (requestCode == 253) {
            if (data != null) {
                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null && mimeType.startsWith("image")) {
                    Log.d(TAG, "onActivityResult: " + data.getData());
                    Bitmap decodeBitmap = FileUtils.decodeBitmap(HotelDetailSignup.this, data.getData());
                    progressDialog.show();
                    uploadHotelDetailImage(decodeBitmap, "hotel");
                }
            }
        } else if (requestCode == 250) {
            if (data != null) {
                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null && mimeType.startsWith("image")) {
                    Log.d(TAG, "onActivityResult: " + data.getData());
                    Bitmap decodeBitmap = FileUtils.decodeBitmap(HotelDetailSignup.this, data.getData());
                    progressDialog.show();
                    uploadHotelDetailImage(decodeBitmap, "hotel_certificates");
                }
            }
        }
    }

    /**
     * Posts one decoded bitmap as a multipart request to imageuploadapi.php with the given type.
     * On a "true" status the type decides the result: hotel_profile sets restaurantProfileImage
     * and loads the avatar, hotel appends to profileImageList, and hotel_certificates appends to
     * certificationList and rebuilds its adapter. An "error" status opens the application's
     * disabled dialog unless one is already showing; any other status toasts the server message.
     */
    private void uploadHotelDetailImage(Bitmap img, final String type) {

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Configs.SITE_URL + "imageuploadapi.php", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The response bytes are decoded with the platform default charset, which is UTF-8
                // on Android.
                String resultResponse = new String(response.data);
                Log.d(TAG, "onResponseUploadImage: " + resultResponse);
                JSONObject jsonobject;
                try {
                    // Dismissed before parsing, so a malformed body still clears the dialog even
                    // though the catch blocks below only log.
                    progressDialog.dismiss();
                    jsonobject = new JSONObject(new String(response.data));
                    Logger.v("json", "json=" + jsonobject);
                    String status = DefensiveClass.optString(jsonobject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        if (type.equals("hotel_profile")) {
                            JSONObject resObj = jsonobject.optJSONObject("result");
                            // This local String shares its name with the list field and hides it
                            // within this block; the field is not touched in this branch.
                            String profileImageList = DefensiveClass.optString(resObj, "name");
                            String path = DefensiveClass.optString(resObj, "image");

                            Log.i(TAG, "ProfileImageUploadTaskonPostExecut: " + type);
                            HashMap<String, String> singleImageList = new HashMap<String, String>();
                            singleImageList.put("name", profileImageList);
                            singleImageList.put("image", path);
                            Log.i(TAG, "ProfileImageUploadTaskonPostExecute: " + singleImageList);

                            restaurantProfileImage = profileImageList;
                            // Glide loads the returned image URL into the round avatar, showing
                            // ic_placeholder while loading and if loading fails.
                            Glide.with(HotelDetailSignup.this).load(path).placeholder(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_placeholder))
                                    .error(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_placeholder)).into(restaurantProfile);
                        } else if (type.equalsIgnoreCase("hotel")) {
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject resObj = jsonobject.optJSONObject("result");
                                String profileImage = DefensiveClass.optString(resObj, "name");
                                String path = DefensiveClass.optString(resObj, "image");
                                HashMap<String, String> portfolioImageList = new HashMap<String, String>();
                                portfolioImageList.put("name", profileImage);
                                portfolioImageList.put("image", path);
                                profileImageList.add(portfolioImageList);

                                profileImageadapter.notifyDataSetChanged();
                            }
                        } else {
                            // Only hotel_certificates is acted on here; a new adapter and layout
                            // manager are set after each upload, which also redraws the list with
                            // the new entry.
                            JSONObject resObj = jsonobject.optJSONObject("result");
                            String profileImageList = DefensiveClass.optString(resObj, "name");
                            String path = DefensiveClass.optString(resObj, "image");
                            if (type.equalsIgnoreCase("hotel_certificates")) {
                                certificationList.add(profileImageList);
                                certifyAdapter = new CertificationAdapter(HotelDetailSignup.this, certificationList);
                                LinearLayoutManager layoutmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                certifyupload_view.setLayoutManager(layoutmanager);
                                certifyupload_view.setAdapter(certifyAdapter);
                            }
                        }

                    } else if (status.equalsIgnoreCase("error")) {

                        // AnyTableApplication.dialog is a single static dialog; the isShowing
                        // check keeps a second one from opening when several uploads fail
                        // together.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(HotelDetailSignup.this, DefensiveClass.optString(jsonobject, "message"));
                    } else {
                        Toast.makeText(HotelDetailSignup.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (NullPointerException npe) {
                    npe.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getClass().getName(), e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // A network failure or timeout dismisses the dialog and leaves every list unchanged,
            // so the user can simply pick again.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {

            // Form fields sent beside the image: an empty user_id, the type passed to this method,
            // and Configs.SITE_URL as sitename, the same three fields the AsyncTask uploads write
            // by hand.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("user_id", "");
                params.put("type", type);
                params.put("sitename", Configs.SITE_URL);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                params.put("images", new DataPart(imagename + ".png", ProfileFragment.getFileDataFromDrawable(img)));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        // A 20-second timeout with 0 retries, so Volley does not resend the upload after a
        // timeout.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the request to volley

        AnyTableApplication.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Shows the dialog and posts HotelSignUpActivity.inputParam as form fields to Configs.URL +
     * "hotelsignup". On a "true" status it clears the cuisine, tag and facility static lists,
     * toasts success and finishes this screen and, if still alive, HotelSignUpActivity. "false"
     * and "error" statuses show alert dialogs with the server message and keep the screen open for
     * another try.
     */
    private void signup() {
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Configs.URL + "hotelsignup", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    Log.i(TAG, "signuponResponse: " + jobj);
                    String status = DefensiveClass.optString(jobj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // Cleared only on success; after a failed attempt the selections stay in
                        // place for a retry.
                        CuisineActivity.cuisineArray.clear();
                        TagListActivity.tagsarray.clear();
                        FacilityActivity.facilityarray.clear();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.doc_signupsuccess), Toast.LENGTH_LONG).show();
                        // signUpActivity is the HotelSignUpActivity instance held statically; it
                        // is null once that screen has been destroyed.
                        progressDialog.dismiss();
                        if (HotelSignUpActivity.signUpActivity != null)
                            HotelSignUpActivity.signUpActivity.finish();
                        HotelDetailSignup.this.finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        AnyTableApplication.showDialog(HotelDetailSignup.this, getString(R.string.alert), DefensiveClass.optString(jobj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();

                        AnyTableApplication.showErrorDialog(HotelDetailSignup.this, getString(R.string.alert), DefensiveClass.optString(jobj, "message"));
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    progressDialog.dismiss();
                    ex.printStackTrace();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            // checkNetwork is called for its side effect: when the device is offline it shows the
            // network toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "signuponErrorResponse: " + error.getMessage());

                progressDialog.dismiss();

                checkNetwork();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.i(TAG, "signupgetParams: " + HotelSignUpActivity.inputParam);
                return HotelSignUpActivity.inputParam;
            }
        };
        // One 20-second attempt; Volley does not resend the sign-up on timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Builds a cancelable chooser with two sources for a certification. Images use the system
     * picker under code 250 on API 29 and up, or FilePickerBuilder under code 150 below; files use
     * a PDF ACTION_GET_CONTENT chooser under code 111 on API 29 and up, or FilePickerBuilder's
     * document picker under code 151 below. The dialog is dismissed only when a picker is about to
     * open, so it stays up while a permission request is pending.
     */
    public void switchDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.choosefile_dialog, null);
        alertDialog.setView(layout);
        alertDialog.setCancelable(true);
        AlertDialog dialog = alertDialog.create();

        TextView images = layout.findViewById(R.id.images), files = layout.findViewById(R.id.files);
        ImageView cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (ContextCompat.checkSelfPermission(HotelDetailSignup.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(HotelDetailSignup.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
                    else {
                        if (checkNetwork()) {
                            dialog.dismiss();
                            Uri picturePath = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, picturePath);
                            pickPhoto.setType("image/jpeg");
                            Intent chooser = Intent.createChooser(pickPhoto, "Select a picture");
                            if (chooser.resolveActivity(getPackageManager()) != null)
                                startActivityForResult(chooser, 250);
                        }
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(HotelDetailSignup.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(HotelDetailSignup.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
                    else {
                        if (checkNetwork()) {
                            dialog.dismiss();
                            FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.MainTheme).setActivityTitle(getString(R.string.select_photo_text)).enableVideoPicker(false).enableImagePicker(true).enableCameraSupport(false).showGifs(false).showFolderView(false).enableSelectAll(false).withOrientation(Orientation.UNSPECIFIED).pickPhoto(HotelDetailSignup.this, 150);
                        }
                    }
                }
            }
        });
        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the images option, this one asks for WRITE_EXTERNAL_STORAGE on every API
                // level and does not check the network before opening the picker.
                if (ContextCompat.checkSelfPermission(HotelDetailSignup.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(HotelDetailSignup.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
                else {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= 29) {
                        Intent intent = new Intent();
                        // Limits the system chooser to PDF documents; the choice comes back as a
                        // content URI under code 111.
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_doc_text)), 111);
                    } else
                        FilePickerBuilder.getInstance().setMaxCount(1).enableDocSupport(true).setActivityTitle(getString(R.string.select_doc_text)).showTabLayout(true).setActivityTheme(R.style.MainTheme).pickFile(HotelDetailSignup.this, 151);
                }
            }
        });
        dialog.show();
    }

    /**
     * Joins the name of each entry in LanguageListActivity.languagearray into JSON array text,
     * e.g. ["English","French"]. An empty list yields the empty string rather than "[]", and an
     * exception is logged with the empty string returned.
     */
    private String getlanguage() {
        String reslut = "";
        try {
            ArrayList<String> languageString = new ArrayList<String>();
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {

                languageString.add(LanguageListActivity.languagearray.get(i).get("name"));
            }
            JSONArray jarray = new JSONArray(languageString);
            if (jarray.length() == 0) {
                reslut = "";
            } else {
                reslut = jarray.toString();
            }
            Logger.v("LANGUAGE ARRY", "  ..------->" + reslut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reslut;
    }

    /**
     * True when an active network exists and is CONNECTED or CONNECTING; otherwise shows the
     * neterror toast and returns false, so callers just skip their action. Counting CONNECTING as
     * online lets a picker open while the link is still coming up.
     */
    private boolean checkNetwork() {
        ConnectivityManager conmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conmgr.getActiveNetworkInfo();
        if ((netInfo != null) && ((netInfo.getState() == NetworkInfo.State.CONNECTED) || (netInfo.getState() == NetworkInfo.State.CONNECTING))) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(this, getString(R.string.neterror));
            return false;
        }
    }

    /**
     * Uploads one file path as hand-built multipart/form-data on a background thread and keeps the
     * raw response in Json. onPostExecute runs on the main thread and applies it:
     * hotel_certificates results go to certificationList, any other type to portfolioList.
     * doInBackground returns null, so the response travels through the Json field instead of the
     * result parameter.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        JSONObject jsonobject = null;
        String Json = "", wayType;

        /**
         * wayType is sent as the type form field and also chooses the destination list in
         * onPostExecute.
         */
        ImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        /**
         * Empty because every caller shows progressDialog itself before calling execute.
         */
        protected void onPreExecute() {
        }

        /**
         * Only uri[0] is used. Any failure is caught and logged, leaving Json at its initial
         * value, so onPostExecute ends with the dialog dismissed and no list changed.
         */
        protected String doInBackground(String... uri) {

            StringBuilder responseOutput = new StringBuilder();
            HttpURLConnection conn = null;
            java.io.FileInputStream fileInputStream = null;
            DataOutputStream request = null;
            try {
                String existingFileName = uri[0];
                Logger.v(" exsistingFileName", "file" + existingFileName);

                File file = new File(existingFileName);
                fileInputStream = new java.io.FileInputStream(file);
                URL url = new URL(Configs.SITE_URL + "imageuploadapi.php");
                conn = (HttpURLConnection) url.openConnection();


                // Each part is written as two hyphens plus delimiter and CRLF, its
                // Content-Disposition header, a blank CRLF line, the value and a CRLF; the body
                // ends with two hyphens, delimiter and two more hyphens.
                String delimiter = "*****";
                String crlf = "\r\n";
                String twoHyphens = "--";
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary in Content-Type must equal delimiter exactly, without the leading
                // hyphens, for the server to split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + delimiter);
                // getOutputStream connects, so every request property must be set before this
                // line; setting one afterwards throws IllegalStateException.
                request = new DataOutputStream(conn.getOutputStream());

                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + crlf);
                request.writeBytes(crlf);
                // user_id is sent as an empty value, as in the Volley upload: the host has no
                // account yet.
                request.writeBytes("");
                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"type\"" + crlf);
                request.writeBytes(crlf);
                // writeBytes keeps only the low byte of each char, which suits the plain ASCII
                // type names passed in.
                request.writeBytes(wayType);
                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + crlf);
                request.writeBytes(crlf);
                // sitename carries Configs.SITE_URL, the same base the upload URL is built from.
                request.writeBytes(Configs.SITE_URL);
                request.writeBytes(crlf);

                request.writeBytes(twoHyphens + delimiter + crlf);
                // The filename attribute carries the full local path as given, sent through
                // writeBytes as single bytes per char; this part has no Content-Type header.
                request.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + crlf);

                request.writeBytes(crlf);
                Log.e(TAG, "doInBackground: " + request);
                // available() sizes the chunks: a 300 KB file gives one 300 KB buffer and one
                // read, while a 3 MB file is read in 1 MB chunks. When available() reaches 0 the
                // next read asks for 0 bytes and returns 0, which ends the loop; an empty file
                // gives a zero-length buffer and sends no bytes.
                int bytesAvailable = fileInputStream.available();

                int maxBufferSize = Math.min(bytesAvailable, 1024 * 1024);
                byte[] buffer = new byte[maxBufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                while (bytesRead > 0) {
                    // Writes bytesRead, the count actually read, so a short read sends no stale
                    // buffer bytes.
                    request.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    maxBufferSize = Math.min(bytesAvailable, 1024 * 1024);
                    bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                }

                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + delimiter + twoHyphens + crlf);
                Logger.v("in", "in11");
                String line = "";
                // getInputStream sends the request and waits for the response; the lines are
                // joined without their line breaks into responseOutput.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                Logger.v("in", "in15");
                Logger.v("in", "in" + in);

                while ((line = in.readLine()) != null) {
                    responseOutput.append(line);
                }
                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                Json = responseOutput.toString();
                request.flush();
                request.close();

            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "MalformedURL: " + ex.getMessage());

            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the file and output streams on every path; closing them again after the
                // normal close above has no further effect.
                if (fileInputStream != null) try { fileInputStream.close(); } catch (IOException ignored) { }
                if (request != null) try { request.close(); } catch (IOException ignored) { }
            }

            // Reads the response stream a second time for logging only; nothing read here reaches
            // Json, and a null conn or closed stream is caught and logged.
            try {
                DataInputStream inStream = new DataInputStream(conn.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);
                }

                inStream.close();

            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            // Releases the connection after both reads.
            if (conn != null) conn.disconnect();
            return null;
        }

        /**
         * Runs on the main thread, so it may touch views and the lists that adapters observe; the
         * dialog is dismissed first so a later exception still clears it.
         */
        protected void onPostExecute(String result) {

            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // When doInBackground failed, Json still holds its initial value, which is not a
                // JSON object, so the constructor throws and the generic catch below logs it.
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);
                // Only "true" and "error" get special handling; any other status shows the server
                // message as a toast.
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject resObj = jsonobject.optJSONObject("result");

                    String profileImageList = DefensiveClass.optString(resObj, "name");
                    String path = DefensiveClass.optString(resObj, "image");
                    // Certificate names are appended to certificationList and the list view
                    // rebuilt with a new adapter, the same way uploadHotelDetailImage does.
                    if (wayType.equalsIgnoreCase("hotel_certificates")) {
                        certificationList.add(profileImageList);
                        certifyAdapter = new CertificationAdapter(HotelDetailSignup.this, certificationList);
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        certifyupload_view.setLayoutManager(layoutmanager);
                        certifyupload_view.setAdapter(certifyAdapter);
                    } else {
                        HashMap<String, String> portfolioImageList = new HashMap<String, String>();
                        portfolioImageList.put("name", profileImageList);
                        portfolioImageList.put("image", path);
                        // Non-certificate results go to portfolioList, which is separate from
                        // profileImageList and is not read by the signup case.
                        portfolioList.add(portfolioImageList);
                        portfolioAdapter.notifyDataSetChanged();
                    }


                } else if (status.equalsIgnoreCase("error")) {

                    // Same shared-dialog guard as the Volley upload, so failures arriving together
                    // open one dialog.
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                        AnyTableApplication.disabledDialog(HotelDetailSignup.this, DefensiveClass.optString(jsonobject, "message"));
                } else {
                    Toast.makeText(HotelDetailSignup.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }

            } catch (NullPointerException npe) {
                npe.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * Same hand-built multipart upload as ImageUploadTask, used for FilePickerBuilder photos, with
     * each field value also logged as it is written. On success a hotel_profile result replaces
     * restaurantProfileImage and the avatar, while any other type appends to profileImageList and
     * refreshes profileImageadapter.
     */
    class ProfileImageUploadTask extends AsyncTask<String, Void, String> {

        JSONObject jsonobject = null;
        String Json = "", wayType;

        /**
         * wayType is either "hotel_profile" or "hotel" at the call sites, sent as the type field
         * and used by onPostExecute to pick between avatar and photo strip.
         */
        ProfileImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        protected void onPreExecute() {
        }

        /**
         * Only uri[0] is used; a failure is caught and leaves Json at its initial value, which
         * onPostExecute turns into a logged parse exception with no change to the avatar or the
         * photo list.
         */
        protected String doInBackground(String... uri) {

            StringBuilder responseOutput = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                String existingFileName = uri[0];
                Logger.v(" exsistingFileName", "file" + existingFileName);

                File file = new File(existingFileName);
                java.io.FileInputStream fileInputStream = new java.io.FileInputStream(file);
                URL url = new URL(Configs.SITE_URL + "imageuploadapi.php");
                conn = (HttpURLConnection) url.openConnection();


                // The same boundary pieces as ImageUploadTask; the Content-Type header below must
                // carry the identical delimiter.
                String delimiter = "*****";
                String crlf = "\r\n";
                String twoHyphens = "--";
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + delimiter);
                DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes("");
                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"type\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes(wayType);
                request.writeBytes(crlf);
                Log.i(TAG, "hoteldoInBackgrou: " + wayType);
                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + crlf);
                request.writeBytes(crlf);
                request.writeBytes(Configs.SITE_URL);
                request.writeBytes(crlf);
                Log.i(TAG, "hoteldoInBackgroun: " + Configs.SITE_URL);

                request.writeBytes(twoHyphens + delimiter + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + crlf);

                request.writeBytes(crlf);
                Log.i(TAG, "hoteldoInBackground: " + existingFileName);
                Log.e(TAG, "doInBackground: " + request);
                // Chunk sizes follow available(), capped at 1 MB per read, as in ImageUploadTask.
                int bytesAvailable = fileInputStream.available();

                int maxBufferSize = Math.min(bytesAvailable, 1024 * 1024);
                byte[] buffer = new byte[maxBufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                while (bytesRead > 0) {
                    request.write(buffer, 0, maxBufferSize);
                    bytesAvailable = fileInputStream.available();
                    maxBufferSize = Math.min(bytesAvailable, 1024 * 1024);
                    bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                }

                request.writeBytes(crlf);
                request.writeBytes(twoHyphens + delimiter + twoHyphens + crlf);
                Logger.v("in", "in11");
                String line = "";
                // Sends the request and collects the whole response, joined without line breaks,
                // into responseOutput before Json is set.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                Logger.v("in", "in15");
                Logger.v("in", "in" + in);

                while ((line = in.readLine()) != null) {
                    responseOutput.append(line);
                }
                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                Json = responseOutput.toString();
                request.flush();
                request.close();

            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "MalformedURL: " + ex.getMessage());

            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in ImageUploadTask, this second read only logs and does not change Json.
            try {
                DataInputStream inStream = new DataInputStream(conn.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);
                }

                inStream.close();

            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            return null;
        }

        /**
         * Dismisses the dialog before parsing; on a "true" status the wayType given at
         * construction chooses between the avatar and the photo strip.
         */
        protected void onPostExecute(String result) {

            try {
                progressDialog.dismiss();
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject resObj = jsonobject.optJSONObject("result");

                    String profileImageList = DefensiveClass.optString(resObj, "name");
                    String path = DefensiveClass.optString(resObj, "image");

                    Log.i(TAG, "ProfileImageUploadTaskonPostExecut: " + wayType);
                    // "hotel_profile" is matched case-sensitively with equals, while the upload
                    // type checks elsewhere in this file use equalsIgnoreCase.
                    if (wayType.equals("hotel_profile")) {
                        HashMap<String, String> singleImageList = new HashMap<String, String>();
                        singleImageList.put("name", profileImageList);
                        singleImageList.put("image", path);
                        Log.i(TAG, "ProfileImageUploadTaskonPostExecute: " + singleImageList);

                        // Only the server name is kept for sign-up; the image URL is used just to
                        // display the avatar.
                        restaurantProfileImage = profileImageList;
                        Glide.with(HotelDetailSignup.this).load(path).placeholder(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_placeholder))
                                .error(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_placeholder)).into(restaurantProfile);
                    } else {
                        HashMap<String, String> portfolioImageList = new HashMap<String, String>();
                        portfolioImageList.put("name", profileImageList);
                        portfolioImageList.put("image", path);
                        // Qualified with HotelDetailSignup.this because the local String named
                        // profileImageList hides the list field here.
                        HotelDetailSignup.this.profileImageList.add(portfolioImageList);

                        profileImageadapter.notifyDataSetChanged();
                    }
                } else if (status.equalsIgnoreCase("error")) {

                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                        AnyTableApplication.disabledDialog(HotelDetailSignup.this, DefensiveClass.optString(jsonobject, "message"));
                } else {
                    Toast.makeText(HotelDetailSignup.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }

            } catch (NullPointerException npe) {
                npe.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }
}
