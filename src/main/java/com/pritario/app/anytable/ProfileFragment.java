/*
 * Runs the account screen for a signed-in user or hotel: it fills the name and photo from the
 * static GetSet session, routes taps on its rows to other activities by user type, and on creation
 * asks the server for listing options and admin settings. Each onResume fetches the profile image
 * again, while logout and account deletion clear the session, preferences and notifications before
 * restarting at the login screen. Changing the photo starts with a tap on the image and opens a
 * bottom sheet. From there it passes through the permission launchers registered in onCreateView,
 * the camera or gallery result, compressImage and uploadProfileImage, whose returned file name
 * changeProfile then posts. The picker and the permission callbacks share isCameraClicked and
 * mCurrentPhotoUri, so the flag and the URI must be set before a launcher fires. Every request
 * goes through the application's Volley queue with a single attempt, and most read the user id
 * from GetSet only when Volley asks for their parameters.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pritario.app.external.StorageManager;
import com.pritario.app.helper.BitmapCompression;
import com.pritario.app.helper.OkayCancelCallback;
import com.pritario.app.helper.VolleyMultipartRequest;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.pritario.app.utils.PermissionsUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles most row taps through its own onClick switch; only the delete-account row gets a
 * separate anonymous listener. The view fields are bound in onActivityCreated and read by
 * onResume, onClick and the network callbacks, so those paths rely on onActivityCreated having run
 * and on the view still existing when a response arrives.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag shared by the instance methods and by the static getFileDataFromDrawable.
     */
    private static final String TAG = "ProfileFragment";
    ImageView userImage;
    TextView alerttxt, contactTxt;
    SharedPreferences pref;
    LinearLayout paymentlay, addMenuLay;
    TextView userName;
    RelativeLayout viewprofile, notificationLay, settingsLay, inviteLay, helpLay, logoutlay, alertlay, addListLay, addMenu, bannerLay;
    SharedPreferences.Editor editor;
    AVLoadingIndicatorView loadingIndicator;
    Context context;
    RelativeLayout reviewLay, deleteAccount;
    /**
     * restaurantProfileImage receives the server-side file name after each successful upload;
     * hotel_status mirrors the admindata value that is also pushed into GetSet.
     */
    String restaurantProfileImage = "", hotel_status = "";
    Dialog progressDialog;
    StorageManager storageManager;
    /**
     * Set in compressImage to "users" for the user type and "hotel_profile" otherwise, then sent
     * as the multipart "type" field.
     */
    String uploadImgType = "";
    ArrayList<String> pathsAry = new ArrayList<>();
    /**
     * Record which picker option started the flow. After a grant, the storage-permission callback
     * reads isCameraClicked to decide between the camera and the gallery, so both flags are set
     * before any permission request is launched.
     */
    boolean isCameraClicked = false, isGalleryClicked = false;
    // It provides the result from the system image picker
    private ActivityResultLauncher<Intent>  cameraLauncherResult, galleryLauncherResult;

    // It provides the result when asking for permission from system to access storage and camera
    private ActivityResultLauncher<String[]> cameraPermissionResult, storagePermissionResult;

    // The current photo path used for camera to to pass to content provider
    private Uri mCurrentPhotoUri;

    /**
     * Covers the whole text with one TypefaceSpan from index 0 to its length; the
     * exclusive-exclusive flag keeps text later inserted at either edge outside the span. For
     * "Menu" the span runs over [0, 4), so all four characters are drawn and measured with the
     * given typeface.
     */
    public static SpannableString typeface(Typeface typeface, CharSequence s) {
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new TypefaceSpan(typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // AndroidX requires registerForActivityResult to run while the fragment is still being
        // created, so the four launchers are registered here. They must exist before any click in
        // openPickerDialog can launch them.
        initpermission();
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.profile, container, false);
        return rootView;
    }

    /**
     * Binds every view, prepares preferences and storage, paints the name and photo from GetSet
     * and wires the listeners. Only then does it fire the two startup requests, whose callbacks
     * write to the views bound above.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is kept as the context for dialogs, toasts, permission checks and the
        // picker, so all of those paths depend on this assignment.
        context = getActivity();
        // Created once per view creation and dismissed by the upload callbacks when a reply or
        // error arrives.
        progressDialog = AnyTableApplication.showProgressBar(context, getString(R.string.please_wait));
        userName = (TextView) getView().findViewById(R.id.userName);
        viewprofile = (RelativeLayout) getView().findViewById(R.id.viewprofile);
        userImage = (ImageView) getView().findViewById(R.id.userImage);
        notificationLay = (RelativeLayout) getView().findViewById(R.id.notificationLay);
        deleteAccount = (RelativeLayout) getView().findViewById(R.id.delete_acc);
        inviteLay = (RelativeLayout) getView().findViewById(R.id.inviteLay);
        loadingIndicator = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        reviewLay = (RelativeLayout) getView().findViewById(R.id.reviewLay);
        paymentlay = (LinearLayout) getView().findViewById(R.id.paymentlay);
        settingsLay = (RelativeLayout) getView().findViewById(R.id.settingsLay);
        helpLay = (RelativeLayout) getView().findViewById(R.id.helpLay);
        logoutlay = (RelativeLayout) getView().findViewById(R.id.logoutlay);
        alerttxt = (TextView) getView().findViewById(R.id.alert);
        alertlay = (RelativeLayout) getView().findViewById(R.id.alertlay);
        contactTxt = (TextView) getView().findViewById(R.id.contactadmin);
        bannerLay = (RelativeLayout) getView().findViewById(R.id.bannerlay);
        addMenuLay = (LinearLayout) getView().findViewById(R.id.addMenuLay);
        addMenu = (RelativeLayout) getView().findViewById(R.id.addMenu);

        SharedPreferences lang_pref = getActivity().getSharedPreferences("LangPref", 0);
        // The editor from this preference file is shared: logOut clears and commits it, and a
        // successful upload stores "userImage" in it.
        pref = getActivity().getApplicationContext().getSharedPreferences("AnyTablePref", 0); // 0 - for private mode
        editor = pref.edit();
        // Supplies the cache directory for camera photos and the save location that compressImage
        // writes to.
        storageManager = StorageManager.getInstance(context);

        if (GetSet.getHotelStatus().equalsIgnoreCase("false")) {
            alertlay.setVisibility(View.GONE);
        } else {
            alertlay.setVisibility(View.GONE);
        }
        // Users see their first and last name. Any other type sees only the first name and gets
        // the payment and add-menu rows made visible. In both branches an empty image URL shows
        // the placeholder resource directly, because Picasso rejects an empty path.
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            userName.setText(GetSet.getFirstName() + " " + GetSet.getLastName());
            if (GetSet.getUserImage().isEmpty()) {
                userImage.setImageResource(R.drawable.ic_placeholder);
            } else {
                // fit() waits for the ImageView to be measured and resizes to its bounds before
                // centerCrop. The placeholder doubles as the error image, so a failed load looks
                // the same as having no image.
                Picasso.get().load(GetSet.getUserImage()).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(userImage);
            }
        } else {
            paymentlay.setVisibility(View.VISIBLE);
            addMenuLay.setVisibility(View.VISIBLE);
            userName.setText(GetSet.getFirstName());
            if (GetSet.getUserImage().isEmpty()) {
                userImage.setImageResource(R.drawable.ic_placeholder);
            } else {
                Picasso.get().load(GetSet.getUserImage()).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(userImage);
            }
        }

        userImage.setOnClickListener(this);
        viewprofile.setOnClickListener(this);
        addMenuLay.setOnClickListener(this);
        addMenu.setOnClickListener(this);
        notificationLay.setOnClickListener(this);
        settingsLay.setOnClickListener(this);
        inviteLay.setOnClickListener(this);
        helpLay.setOnClickListener(this);
        logoutlay.setOnClickListener(this);
        paymentlay.setOnClickListener(this);
        reviewLay.setOnClickListener(this);
        contactTxt.setOnClickListener(this);
        // Shows a confirmation dialog first; OK starts deleteAccount and Cancel only dismisses it,
        // so nothing is sent until the user confirms.
        deleteAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnyTableApplication.preventMultipleClick(deleteAccount);
                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setMessage(getResources().getString(R.string.suretodelete));
                   
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {                            
                                deleteAccount();                        
                               
                            }
                        });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            }
                        });
                    alertDialog.show();
                }
            });
        // The two startup requests are queued independently. Neither depends on the other's
        // response, and their callbacks may arrive in either order.
        getApiDatas();
        getadmindata();
    }

    /**
     * Posts the user id and user type to deleteaccount. A "true" status runs logOut, which also
     * clears the session, and "false" shows the server message in a dialog. Any other status, or
     * an error response, changes nothing on screen.
     */
    private void deleteAccount() {
        Log.d("", "deleteAccount: "+ Configs.URL + "deleteaccount");
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "deleteaccount", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject json = null;
                    try {
                        // A body that is not JSON only has its parse exception printed here,
                        // leaving json null before the status checks below.
                        json = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The status is compared case-insensitively, so "TRUE" and "true" both lead to
                    // logout.
                    if (DefensiveClass.optString(json, "status").equalsIgnoreCase("true")) {
                        logOut();
                    } else if (DefensiveClass.optString(json, "status").equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(context, "Unable to Delele", DefensiveClass.optString(json, "message"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Login Error", "Error: " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                   
                    params.put(Constants.TAG_USERID, GetSet.getUserId());                  
                    // The raw user type is sent as "type", the same string this fragment branches
                    // on everywhere else.
                    params.put("type", GetSet.getUserType());
                    Log.d("", "getParams: "+params);
                    return params;
                }
            };
        // DefaultRetryPolicy(20000, 0, 1.0f) means a 20-second socket timeout, zero retries and a
        // backoff multiplier of 1, so the POST is attempted exactly once. Every request in this
        // fragment uses the same policy.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

     /**
      * Refreshes the photo from the server by user type, then immediately repaints the name and
      * photo from GetSet. Because the request is asynchronous, the repaint shows the values held
      * before the response. The hotel callback repaints the image itself, while the user callback
      * only stores the new URL, which the next onResume displays.
      */
     @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResumepro: " + GetSet.getUserType());
        Log.i(TAG, "onResumeprof: " + GetSet.getUserImage());
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            getUserProfile();
        } else {
            getHotelProfile();
        }
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            userName.setText(GetSet.getFirstName() + " " + GetSet.getLastName());
            if (GetSet.getUserImage().isEmpty()) {
                userImage.setImageResource(R.drawable.ic_placeholder);
            } else {
                Picasso.get().load(GetSet.getUserImage()).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(userImage);
            }
        } else {
            userName.setText(GetSet.getFirstName());
            if (GetSet.getUserImage().isEmpty()) {
                userImage.setImageResource(R.drawable.ic_placeholder);
            } else {
                Picasso.get().load(GetSet.getUserImage()).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(userImage);
            }
        }
        // The loading indicator is hidden on every resume, whatever state the requests are in.
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall to the default branch and do
        // nothing.
        switch (v.getId()) {
            // Only the hotel type opens the menu editor; for other types the tap hides the
            // add-menu container instead.
            case R.id.addMenu:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(addMenu);
                    startActivity(new Intent(getActivity(), HotelAddEditMenu.class));
                } else {
                    addMenuLay.setVisibility(View.GONE);
                }
                break;

            case R.id.contactadmin:
                AnyTableApplication.preventMultipleClick(contactTxt);
                // Opens settings with a wayType extra of "unapprovehospital", which distinguishes
                // this entry from the plain settings row further down.
                Intent in = new Intent(getActivity(), SettingsActivity.class);
                in.putExtra("wayType", "unapprovehospital");
                startActivity(in);
                break;
            case R.id.helpLay:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(helpLay);
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                } else {
                    AnyTableApplication.preventMultipleClick(helpLay);
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                }
                break;
            case R.id.inviteLay:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(inviteLay);
                    startActivity(new Intent(getActivity(), InviteFriends.class));
                } else {
                    AnyTableApplication.preventMultipleClick(inviteLay);
                    startActivity(new Intent(getActivity(), InviteFriends.class));
                }
                break;
            case R.id.logoutlay:
                AnyTableApplication.preventMultipleClick(logoutlay);
                // Logout goes through a confirmation dialog; OK runs logOut and then dismisses it,
                // and Cancel only dismisses it.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage(getResources().getString(R.string.suretologout));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                //get positive and negative button, change the color
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // AlertDialog creates its buttons only when it is shown, so getButton has to come
                // after show(); called earlier it returns null and the colour and font calls would
                // fail.
                positiveButton.setTextColor(getResources().getColor(R.color.primary));
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.primary));
                // The message view is found by the framework id android.R.id.message inside the
                // dialog window, and the font is loaded from the assets again on every tap.
                TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "gotham_medium.ttf");
                textView.setTypeface(font);
                positiveButton.setTypeface(font);
                negativeButton.setTypeface(font);
                break;
            case R.id.notificationLay:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(notificationLay);
                    Intent intent = new Intent(getActivity(), AdminNotification.class);
                    intent.putExtra("type", "notify");
                    startActivity(intent);
                } else {
                    AnyTableApplication.preventMultipleClick(notificationLay);
                    Intent intent = new Intent(getActivity(), AdminNotification.class);
                    intent.putExtra("type", "notify");
                    startActivity(intent);
                }
                break;
            // Hotels open the transaction history; for other types the tap hides the payment row.
            case R.id.paymentlay:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    paymentlay.setVisibility(View.VISIBLE);
                    startActivity(new Intent(getActivity(), TransactionHistory.class));
                } else {
                    paymentlay.setVisibility(View.GONE);
                }
                break;
            case R.id.reviewLay:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(reviewLay);
                    startActivity(new Intent(getActivity(), ReviewListActivity.class));
                } else {
                    AnyTableApplication.preventMultipleClick(reviewLay);
                    startActivity(new Intent(getActivity(), ReviewListActivity.class));
                }
                break;
            case R.id.settingsLay:
                if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(settingsLay);
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else {
                    AnyTableApplication.preventMultipleClick(settingsLay);
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
                break;
            case R.id.userImage:
                openPickerDialog();
                break;
            // Users edit through EditProfile and hotels through HotelEditProfile; a type that is
            // neither does nothing.
            case R.id.viewprofile:
                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    AnyTableApplication.preventMultipleClick(viewprofile);
                    startActivity(new Intent(getActivity(), EditProfile.class));
                } else if (GetSet.getUserType().equalsIgnoreCase("hotel")) {
                    AnyTableApplication.preventMultipleClick(viewprofile);
                    startActivity(new Intent(getActivity(), HotelEditProfile.class));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Clears state in a fixed order: the GetSet session, then all stored preferences (commit
     * writes synchronously), then notifications and the cached message list. signOut can run after
     * the reset because its parameters need only the device id, and it is queued before finish().
     * NEW_TASK with CLEAR_TASK then starts the login screen as the only activity in a fresh task,
     * so Back cannot return here.
     */
    public void logOut() {
        GetSet.reset();
        editor.clear();
        editor.commit();
        NotificationManagerCompat.from(context).cancelAll();

        MessageFragment.messageAry.clear();
        signOut();
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Posts the saved language code to adminlistingproperties and rebuilds the three static option
     * lists on HotelSignUpActivity from the reply.
     */
    private void getApiDatas() {
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "getApiDatasonResponse: " + response);
                    // The lists are emptied before parsing, so repeated calls never duplicate
                    // entries; when the status is not "true" they simply stay empty.
                    HotelSignUpActivity.cuisineDetails.clear();
                    HotelSignUpActivity.tagDetails.clear();
                    HotelSignUpActivity.facilityDetails.clear();
                    ApiParsing parse = new ApiParsing(getActivity());
                    parse.new getAdminListing();
                    try {
                        JSONObject objectResponse = new JSONObject(response);
                        String status = objectResponse.has("status") ? objectResponse.getString("status") : "";
                        if (status.equalsIgnoreCase("true")) {
                            // Each entry becomes a map of id and name, and cuisine entries add an
                            // image. A parse failure is swallowed below and keeps whatever was
                            // filled so far: a reply with tags but no "cuisine" array keeps its
                            // tags, while cuisine and facilities stay empty.
                            JSONArray tagArray = objectResponse.getJSONArray("tags");
                            for (int j = 0; j < tagArray.length(); j++) {
                                String id = tagArray.getJSONObject(j).getString("id");
                                String name = tagArray.getJSONObject(j).getString("name");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", id);
                                map.put("name", name);
                                HotelSignUpActivity.tagDetails.add(map);
                            }

                            JSONArray cuisineArray = objectResponse.getJSONArray("cuisine");
                            for (int j = 0; j < cuisineArray.length(); j++) {
                                String id = cuisineArray.getJSONObject(j).getString("id");
                                String name = cuisineArray.getJSONObject(j).getString("name");
                                String image = cuisineArray.getJSONObject(j).getString("image");

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", id);
                                map.put("name", name);
                                map.put("image", image);
                                HotelSignUpActivity.cuisineDetails.add(map);
                            }
                            JSONArray facilityArray = objectResponse.getJSONArray("facilities");
                            for (int j = 0; j < facilityArray.length(); j++) {
                                String id = facilityArray.getJSONObject(j).getString("id");
                                String name = facilityArray.getJSONObject(j).getString("name");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", id);
                                map.put("name", name);
                                HotelSignUpActivity.facilityDetails.add(map);
                            }


                        }
                    } catch (Exception ex) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "getApiDatasonErrorResponse: " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // The language comes from the "LangPref" file's "language_code" entry, or "en"
                    // when nothing was saved; the two profile requests use the same lookup.
                    SharedPreferences lang_pref = getActivity().getSharedPreferences("LangPref", 0);
                    String postLang = lang_pref.getString("language_code", "en");
                    params.put("language", postLang);
                    Log.i(TAG, "getApiDatasgetParams: " + params);

                    return params;
                }
            };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Fetches admin settings with the stored Authorization header. On "true" it copies
     * hotel_status into GetSet and overwrites the global currency code, using "" for a missing
     * key. An "error" status shows the server message, and any other status is ignored.
     */
    private void getadmindata() {
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "admindata", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "getadmindataonResponse: " + response);
                    try {
                        JSONObject objectResponse = new JSONObject(response);
                        String status = DefensiveClass.optString(objectResponse, "status");
                        if (status.equalsIgnoreCase("true")) {
                            JSONObject objectResult = objectResponse.getJSONObject("result");

                            hotel_status = objectResult.has("hotel_status") ? objectResult.getString("hotel_status") : "";
                            GetSet.setHotelStatus(hotel_status);
                            // Constants.DEFAULT_CURRENCY_CODE is a shared static, so every later
                            // reader sees this value, or "" when the reply lacks the key.
                            Constants.DEFAULT_CURRENCY_CODE = objectResult.has("currency_code") ? objectResult.getString("currency_code") : "";

                            alertlay.setVisibility(View.GONE);

                        } else if (status.equalsIgnoreCase("error")) {
                            AnyTableApplication.showErrorDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(objectResponse, "message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "getadmindataonErrorResponse: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The header value is read from the stored preferences when Volley asks for
                    // headers, and is "" if no token was saved.
                    headers.put("Authorization", GetSet.getPref(getContext()).getString("Authorization", ""));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", GetSet.getUserId());
                    Log.i(TAG, "getadmindatagetParams: " + params);

                    return params;
                }
            };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Posts the device's ANDROID_ID, type "logout" and a fixed language "en" to pushsignout; the
     * reply is only logged and failures only reach the error log.
     */
    private void signOut() {
        // Read up front and captured as a final local, so the anonymous getParams does not need
        // the activity when Volley later builds the body, possibly after logOut has finished the
        // activity.
        final String android_id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "pushsignout",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Response", "signout -" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("SignoutError", "Error: " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put(Constants.TAG_DEVICE_ID, android_id);

                    params.put("type", "logout");
                    params.put("language", "en");
                  
                    Log.e("signoutparam", "-" + params);
                    return params;
                }
            };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    // New Multipart Request
    private void uploadProfileImage(final Bitmap bitmap, final String type) {
        // Sends the bitmap as a multipart POST to imageuploadapi.php under the site URL. The text
        // parts are user_id, type and sitename, and the image goes in the "images" file part. The
        // progress dialog is dismissed on any reply or error before the body is examined.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
            Configs.SITE_URL + "imageuploadapi.php",
            new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    Log.d(TAG, "onResponseUploadImage: " + new String(response.data));
                    try {
                        progressDialog.dismiss();
                        JSONObject json = new JSONObject(new String(response.data));
                        Logger.v("json", "json=" + json);
                        String status = DefensiveClass.optString(json, "status");
                        // On "true" the returned name goes to restaurantProfileImage and
                        // changeProfile, while the image URL is displayed, stored in GetSet and
                        // committed as "userImage". An "error" status calls the application's
                        // disabledDialog only when no application dialog is already showing, so
                        // repeated replies do not stack dialogs. Any other status is shown as a
                        // toast.
                        if (status.equalsIgnoreCase("true")) {
                            JSONObject json1 = json.optJSONObject("result");
                            String name = DefensiveClass.optString(json1, "name");
                            String image = DefensiveClass.optString(json1, "image");
                            restaurantProfileImage = name;
                            // Both Picasso caches are bypassed so that a new picture behind an
                            // unchanged URL is downloaded instead of being served from memory or
                            // disk.
                            Picasso.get().load(image).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(userImage);
                            changeProfile(name);
                            GetSet.setUserImage(image);
                            editor.putString("userImage", GetSet.getUserImage());
                            editor.commit();
                        } else if (status.equalsIgnoreCase("error")) {
                            if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                                AnyTableApplication.disabledDialog(context, DefensiveClass.optString(json, "message"));
                            }
                        } else {
                            Toast.makeText(context, DefensiveClass.optString(json, "message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getClass().getName(), e.getMessage());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            }) {

            /*
            * Text parameters sent along with the image
            * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("type", type);
                params.put("sitename", Configs.SITE_URL);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            /*
            *pass files using below method
            * */
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                // The part is named with the current time in milliseconds plus ".png", matching
                // the PNG bytes produced by getFileDataFromDrawable.
                params.put("images", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // The upload also gets a single attempt, so a timeout after 20 seconds goes straight to
        // the error listener, which only dismisses the dialog.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(multipartRequest);

    }

    /*
     *
     * We are passing the value of image through this method
     * as we need to extract the bytes of the image
     * for passing it later to the volley multipart request
     * Description This method will take bitmap and extract bytes from it
     * @param bitmap The bitmap that we need to extract bytes
     *
     * @return it will return the bytes extracted from the bitmap
     * */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        Log.d(TAG, "getFileDataFromDrawable: " + byteArrayOutputStream.toByteArray());
        return byteArrayOutputStream.toByteArray();
    }

    // get hotel profile details
    private void getHotelProfile() {
        // Posts the user id and language to hotelprofile, without an Authorization header. On
        // "true" it stores hotel_profile_image in GetSet and loads it straight into the image
        // view.
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "hotelprofile", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        Log.i(TAG, "getHotelProfileonResponse: " + response);
                        String status = DefensiveClass.optString(jObj, "status");
                        if (status.equalsIgnoreCase("true")) {
                            // getJSONObject throws when "result" is missing; the catch below
                            // prints the exception and the view keeps its current image.
                            JSONObject jresult = jObj.getJSONObject("result");
                            GetSet.setUserImage(DefensiveClass.optString(jresult, "hotel_profile_image"));
                            Picasso.get().load(GetSet.getUserImage()).error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder).fit().centerCrop().into(userImage);

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "getHotelProfileonErrorResponse: " + error.getMessage());
                }
            }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                SharedPreferences lang_pref = getActivity().getSharedPreferences("LangPref", 0);
                String postLang = lang_pref.getString("language_code", "en");
                params.put("language", postLang);
                Log.i(TAG, "getHotelProfilegetParams: " + params);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    // get user profile details
    private void getUserProfile() {
        // Posts the user id and language to profile with the stored Authorization header. On
        // "true" it only stores user_image in GetSet and does not repaint the view, so the new URL
        // appears on the next onResume.
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "profile", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        Log.i(TAG, "getUserProfileonResponse: " + response);
                        String status = DefensiveClass.optString(jObj, "status");
                        if (status.equalsIgnoreCase("true")) {
                            JSONObject jresult = jObj.getJSONObject("result");
                            GetSet.setUserImage(DefensiveClass.optString(jresult, "user_image"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "getUserProfileonErrorResponse: " + error.getMessage());
                }
            }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(context).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put(Constants.TAG_USERID, GetSet.getUserId());
                SharedPreferences lang_pref = getActivity().getSharedPreferences("LangPref", 0);
                String postLang = lang_pref.getString("language_code", "en");
                params.put("language", postLang);
                Log.i(TAG, "getUserProfilegetParams: " + params);
                return params;
            }


        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Posts the uploaded file name as user_image with the Authorization header. The toast appears
     * for any successful HTTP reply, whatever its status field says, while network errors are only
     * logged.
     */
    private void changeProfile(final String name) {
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "changeprofileimage", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "changeProfileonResponse: " + response);
                    Toast.makeText(context, getString(R.string.profile_change), Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "changeProfileonErrorResponse: " + error.getMessage());
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(context).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("user_image", name);
                Log.i(TAG, "changeProfilegetParams: " + params);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Treats CONNECTED and CONNECTING as online; a null active network or any other state shows
     * the network-error toast and returns false.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null && (netinfo.getState() == NetworkInfo.State.CONNECTED || netinfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(context, getString(R.string.neterror));
            return false;
        }
    }

    /**
     * For request code 154 it checks camera and write-storage access again instead of reading
     * grantResults. If either is missing, it shows a toast and opens this app's page in system
     * settings with request code 100.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
        int permissionStorage = 00;
        int permissionCamera = 00;
        if (requestCode == 154) {
            permissionCamera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            permissionStorage = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED || permissionStorage != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), getString(R.string.need_permission_to_access), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 100);
            }
        }
    }

    // True only when at least one permission is given and all of them are granted
    private boolean checkPermissions(String[] permissionsToCheck, EditProfile context) {
        // Stops at the first permission not granted: with CAMERA and READ_EXTERNAL_STORAGE where
        // only the camera is granted, it returns false on the second entry.
        for (String permission : permissionsToCheck) {
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return permissionsToCheck.length > 0;
    }

    // True only when at least one permission is given and a rationale should be shown for all of them
    private boolean shouldShowRationale(String[] permissions, EditProfile context) {
        // Returns false at the first permission for which Android advises no rationale, as it does
        // for a permission never requested or one denied with don't ask again.
        for (String permission : permissions) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) return false;
        }
        return permissions.length > 0;
    }

    /**
     * Shows a bottom sheet with camera and gallery options. The layout is inflated against the
     * activity's parentLay only for layout parameters and is not attached to it.
     */
    private void openPickerDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_image_pick_options, (ViewGroup)getActivity().findViewById(R.id.parentLay), false);
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.SimpleBottomDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        final View cameraLayout = view.findViewById(R.id.container_camera_option);
        final View galleryLayout = view.findViewById(R.id.container_gallery_option);

        // Open Camera
        cameraLayout.setOnClickListener((View clicked) -> {
            // Camera path: the camera permission is requested first. Once it is held, versions
            // before Q also need storage permission, while Q and later go straight to the camera.
            // The flags are set before any request so the permission callbacks continue with the
            // camera.
            dialog.dismiss();
            isCameraClicked = true;
            isGalleryClicked = false;
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if(PermissionsUtils.checkStoragePermission(context)) {
                    takeCameraPictures();
                } else {
                    requestStoragePermissions();
                }
            } else {
                takeCameraPictures();
            }
        });

        // Open gallery
        galleryLayout.setOnClickListener((View clicked) -> {
            // Gallery path: storage permission is checked on every version before the picker
            // opens, and the flags steer storagePermissionResult to pickGalleryPictures after a
            // grant.
            isCameraClicked = false;
            isGalleryClicked = true;
            dialog.dismiss();
            if(PermissionsUtils.checkStoragePermission(context)) {
                pickGalleryPictures();
            } else {
                requestStoragePermissions();
            }
        });
        dialog.show();
    }

    /**
     * Builds a capture intent that writes into a file created here. When no camera app resolves or
     * the file cannot be created, the method returns without launching anything and without a
     * message.
     */
    private void takeCameraPictures () {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app read and write the content URI handed over in
        // EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws. The URI is kept in mCurrentPhotoUri because a capture with
                // EXTRA_OUTPUT returns no image data, so cameraLauncherResult reads it back from
                // the field.
                mCurrentPhotoUri = FileProvider.getUriForFile(context,
                    "com.pritario.app.anytable.provider",
                    photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                cameraLauncherResult.launch(intent);
            }
        }
    }

    /**
     * Creates an empty file in the storage manager's external cache directory. createTempFile
     * inserts random digits between prefix and suffix, giving names shaped like
     * JPEG_yyyyMMdd_HHmmss_<digits>.jpg, so two captures in the same second still get distinct
     * files. Locale.US keeps the digits ASCII whatever the device locale.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageManager.getExtCachesDir()      /* directory */
        );
        return image;
    }

    /**
     * Android Q and later request only the read set, while earlier versions request read and write
     * together; the answer arrives in storagePermissionResult.
     */
    private void requestStoragePermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storagePermissionResult.launch(PermissionsUtils.READ_STORAGE_PERMISSION);
        } else {
            storagePermissionResult.launch(PermissionsUtils.READ_WRITE_PERMISSIONS);
        }
    }

    /**
     * Registers four launchers: two for multiple-permission requests and two for activity results.
     * Their callbacks hand off to each other through takeCameraPictures, pickGalleryPictures and
     * compressImage.
     */
    public void initpermission(){
        /*
            Launchers for the permission requests and for the camera and gallery results.
         */
        storagePermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> o) {
                Log.d(TAG, "onActivityResult: " + o);
                // areAllGranted is the AND of every returned value, so a result of READ true and
                // WRITE false ends false. An empty map leaves it true, and the continuing branches
                // then run.
                boolean areAllGranted = true;
                for(final boolean b : o.values()) {
                    areAllGranted = areAllGranted && b;
                }

                if(!areAllGranted) {
                    // Only the first denied permission is examined before break stops the loop. If
                    // Android still advises a rationale, the same permissions are requested again.
                    // Otherwise a dialog offers to open the app's settings page, because the
                    // system will not show its own prompt for that permission again.
                    for (final Map.Entry<String, Boolean> e : o.entrySet()) {
                        if(!e.getValue()) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), e.getKey())) {
                                // Do something, if the user clicked deny and not pressed don't ask again
                                storagePermissionResult.launch(o.keySet().toArray(new String[o.size()]));
                                break;
                            } else {
                                PermissionsUtils.openPermissionDialog(context, new OkayCancelCallback() {
                                    @Override
                                    public void onOkayClicked(Object object) {
                                        // Opens the system app-details screen for the package
                                        // named in the URI; cancelling the dialog does nothing.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.pritario.app.anytable", null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelClicked(Object object) {

                                    }
                                }, getString(R.string.storage_permission_camera_error));
                                break;
                            }
                        }
                    }
                } else if(isCameraClicked) {
                    takeCameraPictures();
                } else {
                    pickGalleryPictures();
                }
            }
        });

        // Handles denials the same way as the storage callback, but a grant continues the camera
        // path. Before Q it still needs storage permission, so it either captures or asks for
        // storage, and that callback then sees isCameraClicked and captures.
        cameraPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> o) {
                Log.d(TAG, "cameraPermissionResult: " + o);
                boolean areAllGranted = true;
                for(final boolean b : o.values()) {
                    areAllGranted = areAllGranted && b;
                }

                if(!areAllGranted) {
                    for (final Map.Entry<String, Boolean> e : o.entrySet()) {
                        if(!e.getValue()) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), e.getKey())) {
                                // Do something, if the user clicked deny and not pressed don't ask again
                                cameraPermissionResult.launch(o.keySet().toArray(new String[o.size()]));
                                break;
                            } else {
                                PermissionsUtils.openPermissionDialog(context, new OkayCancelCallback() {
                                    @Override
                                    public void onOkayClicked(Object object) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.pritario.app.anytable", null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelClicked(Object object) {

                                    }
                                }, getString(R.string.storage_permission_camera_error));
                                break;
                            }
                        }
                    }
                } else {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if(PermissionsUtils.checkStoragePermission(context)) {
                            takeCameraPictures();
                        } else {
                            requestStoragePermissions();
                        }
                    } else {
                        takeCameraPictures();
                    }
                }
            }
        });

        // A confirmed pick replaces mCurrentPhotoUri with the chosen item's URI and compresses it;
        // a cancelled pick returns a non-OK code and changes nothing.
        galleryLauncherResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        mCurrentPhotoUri = result.getData().getData();
                        compressImage(mCurrentPhotoUri);
                    }
                }
            });

        // The camera writes into the URI prepared by takeCameraPictures, so the returned intent is
        // ignored and mCurrentPhotoUri is used instead.
        cameraLauncherResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(TAG, "onActivityResult: "+mCurrentPhotoUri.getPath());
                if(result.getResultCode() == Activity.RESULT_OK) {
                    compressImage(mCurrentPhotoUri);
                }
            }
        });
    }

    /**
     * Requests only CAMERA; on versions before Q the storage step follows in the camera callback.
     */
    private void requestCameraPermission() {
        cameraPermissionResult.launch(new String[]{
            Manifest.permission.CAMERA
        });
    }

    /**
     * Opens a chooser over the primary external images collection, filtered to image MIME types.
     * If no app can handle it, nothing launches and no message is shown.
     */
    private void pickGalleryPictures () {
        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Intent mediaPickIntent = new Intent(Intent.ACTION_PICK, collection);
        mediaPickIntent.setType("image/*");
        Intent pickChooserIntent = Intent.createChooser(mediaPickIntent, "Select a picture");
        if (pickChooserIntent.resolveActivity(context.getPackageManager()) != null) {
            galleryLauncherResult.launch(pickChooserIntent);
        }
    }

    /**
     * Compresses the picked or captured image in BitmapCompression. Its onPostExecute saves the
     * result as TEMP_<millis>.jpg under "profile", reads that file back, decodes it and uploads
     * it. A null file from the storage manager ends the flow without an upload.
     */
    private void compressImage(Uri uri){
        new BitmapCompression(context, uri, null) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                String fileName = "TEMP_" + System.currentTimeMillis() + ".jpg";
                File imgFile = storageManager.saveImageInStorage(bitmap, fileName, "profile");
                if (imgFile != null) {
                    try {
                        // The buffer is sized from the file length, for example 250,000 bytes for
                        // a 250,000-byte file, and is decoded from offset 0 over its whole length.
                        int size = (int) imgFile.length();
                        byte[] bytes = new byte[size];
                        try (FileInputStream fis = new FileInputStream(imgFile)) {
                            fis.read(bytes);
                        }
                        // The upload bitmap is decoded from the saved file, not taken from the
                        // compressor's output, so the upload uses the bytes as they were stored on
                        // disk.
                        Bitmap myBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        
                        // Only the exact, case-sensitive type "user" uploads as "users". Every
                        // other type, including a differently cased "User", uploads as
                        // "hotel_profile", although the other checks in this fragment ignore case.
                        if (GetSet.getUserType().equals("user")) {
                            uploadImgType = "users";
                        } else {
                            uploadImgType = "hotel_profile";
                            uploadImgType = "hotel_profile";
                        }
                        uploadProfileImage(myBitmap, uploadImgType);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Uploads a file path through a hand-built multipart body on HttpURLConnection, to the same
     * endpoint and with the same text fields as uploadProfileImage; wayType is sent as "type".
     * doInBackground passes the response text to onPostExecute through the Json field, not through
     * its return value.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        JSONObject jsonobject = null;
        String wayType;
        String Json = "";

        ImageUploadTask(String wayType) {
            this.wayType = wayType;
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... filename) {
            String exsistingFileName = filename[0];
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            DataInputStream inputStream = null;
            String pathToOurFile = filename[0];
            String urlServer = Configs.SITE_URL + "imageuploadapi.php";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Each part opens with "--*****" and CRLF, each header line ends with CRLF, and a
            // blank line separates headers from content; the body ends with "--*****--".
            String boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 1024 * 1024;
            StringBuilder sb = new StringBuilder();
            try {
                Logger.v(" exsistingFileName", "file" + exsistingFileName);
                // The file stream is opened before the connection, so a missing path fails before
                // any request is sent.
                FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));
                URL url = new URL(urlServer);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary in Content-Type must equal the one written between the parts below,
                // or the server cannot split the body.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                outputStream = new DataOutputStream(connection.getOutputStream());

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(GetSet.getUserId());
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(wayType);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(Configs.SITE_URL);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The file part's filename is the full path passed to execute, not just its last
                // segment.
                String connstr = "Content-Disposition: form-data; name=\"images\";filename=\"" + pathToOurFile + "\"" + lineEnd;
                outputStream.writeBytes(connstr);
                outputStream.writeBytes(lineEnd);
                Log.e(TAG, "doInBackground: "+outputStream );
                //returns no. of bytes present in fileInputStream
                bytesAvailable = fileInputStream.available();
                //selecting the buffer size as minimum of available bytes or 1 MB
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                //setting the buffer as byte array of size of bufferSize
                buffer = new byte[bufferSize];
                //reads bytes from FileInputStream(from 0th index of buffer to buffersize)
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                //loop repeats while bytes are still being read
                while (bytesRead > 0) {
                    //write the bytes read from inputstream
                    outputStream.write(buffer, 0, bufferSize);
                    // Chunks are sized by available() and capped at 1 MiB. For a 1,500,000-byte
                    // file the first pass copies 1,048,576 bytes and the second 451,424. Then
                    // available() is 0, read asks for 0 bytes and returns 0, and the loop ends.
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                Logger.v("in", "in11");
                // The reply is read line by line and joined without line breaks.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                Logger.v("in", "in15");
                String res = "";
                Logger.v("in", "in" + in);
                while ((res = in.readLine()) != null) {
                    sb.append(res);
                }

                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();

                // Json is set only after the whole reply has been read; an exception anywhere
                // earlier leaves it as "".
                Json = sb.toString();
                outputStream.flush();
                outputStream.close();
            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads the connection's input stream again and only logs each line. If the connection
            // was never opened, the null connection throws NullPointerException, which is caught.
            try {
                //------------------ read the SERVER RESPONSE
                inputStream = new DataInputStream(connection.getInputStream());
                String str;

                while ((str = inputStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);

                }
                inputStream.close();
            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Always returns null; onPostExecute works from the Json field instead.
            return null;

        }

        /**
         * Applies the same success, error and fallback handling as uploadProfileImage. When the
         * upload failed, Json is still "", so new JSONObject throws JSONException; the generic
         * catch logs it after the progress dialog has been dismissed.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                progressDialog.dismiss();
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject json1 = jsonobject.optJSONObject("result");
                    String name = DefensiveClass.optString(json1, "name");
                    String image = DefensiveClass.optString(json1, "image");
                    restaurantProfileImage = name;
                    Picasso.get().load(image).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(userImage);
                    changeProfile(name);
                    GetSet.setUserImage(image);
                    editor.putString("userImage", GetSet.getUserImage());
                    editor.commit();
                } else if (status.equalsIgnoreCase("error")) {
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                        AnyTableApplication.disabledDialog(context, DefensiveClass.optString(jsonobject, "message"));
                    }
                } else {
                    Toast.makeText(context, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }

        }
    }

    /**
     * As a MetricAffectingSpan it changes both drawing and measuring, so text width and line
     * breaks are computed with the same typeface that is drawn.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint);
        }

        private void applyCustomTypeFace(Paint paint) {
            paint.setTypeface(typeface);
            // The subpixel flag is ORed into the existing flags, so flags already set on the paint
            // stay on.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
