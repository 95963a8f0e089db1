/*
 * Drives the settings screen: it wires the menu rows to click handling, loads admin contact
 * details from the server into a map, and offers password change, account deletion and logout
 * through dialogs. The admin data request fills the map and the payout link asynchronously, and
 * the contact panel, email row, dial row and payout row read them later. Every server call is a
 * Volley POST queued on the application's shared queue with a 20-second, single-attempt retry
 * policy. A step counter switches between the settings list and the contact panel, and both back
 * paths use it to decide whether to return to the list or close the screen.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most rows are handled by the shared onClick switch at the bottom; the delete-account and email
 * rows get their own anonymous listeners in onCreate.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
    ImageView back;
    TextView title, caddress, cemail, cphone, payout,
            notification, changelanguage, changepassword, logout, contactus,curency,delete_account;

    ImageView currentShowPassword,newShowPassword,RepnewShowPassword;
    /**
     * Created at the end of onCreate but not shown there; the password dialog's save button shows
     * it, and every ChangePass response path dismisses it.
     */
    Dialog progressDialog;

    /**
     * Rebound to the views of a new dialog each time changepasswordDialog runs, so ChangePass
     * always reads the fields of the most recently built dialog.
     */
    EditText passchange, newpass, repnewpass;
    TextView save;

    SharedPreferences pref;
    /**
     * Editor on the "AnyTablePref" file; logOut wipes every key through it.
     */
    SharedPreferences.Editor editor;

    LinearLayout contactlay, payoutlay;
    /**
     * Filled only by the getadmindata response. Until then every lookup returns null, and string
     * concatenation turns that into the text "null" in the mailto and tel URIs.
     */
    HashMap<String, String> admindata = new HashMap<>();

    RelativeLayout settingslay,bannerLay,curencyLay,phoneLay,emailLay;
    RelativeLayout lightlay, darklay,defaultlay,passwordLay;
    Dialog changepassDialog, changeThemeDialog;

   SharedPreferences themepref;
    SharedPreferences.Editor themeeditor;

    /**
     * stepcount is 0 while the settings list is visible and 1 while the contact panel is visible;
     * backAction reads it. toNotify is set to 1 when the notifications screen is opened and
     * cleared in onPause.
     */
    int stepcount = 0, toNotify = 0;
    /**
     * One flag per password field, true while that field shows plain text; each toggle click flips
     * its flag. Each new dialog resets them to false, matching its masked fields.
     */
    Boolean isCurrentShown=false,isNewShown=false,isRepnewShown = false;
    /**
     * Link taken from "express_url" in the admin data result; it stays empty until that response
     * arrives or when the key is absent, and the payout row passes it on as is.
     */
    String expressURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Paired with the unregister call in onPause and the register call in onResume.
        AnyTableApplication.registerReceiver(this);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        caddress = (TextView) findViewById(R.id.address);
        cemail = (TextView) findViewById(R.id.email);
        cphone = (TextView) findViewById(R.id.phone);

        payoutlay = (LinearLayout) findViewById(R.id.payoutlay);

        notification = (TextView) findViewById(R.id.notification);
        changelanguage = (TextView) findViewById(R.id.changelanguage);
        changepassword = (TextView) findViewById(R.id.changepassword);
        logout = (TextView) findViewById(R.id.logout);
        contactus = (TextView) findViewById(R.id.contactus);
        contactlay = (LinearLayout) findViewById(R.id.contactlay);
        settingslay = (RelativeLayout) findViewById(R.id.settingslay);
        curencyLay = (RelativeLayout) findViewById(R.id.curencyLay);
        curency = (TextView) findViewById(R.id.curency);
        phoneLay = (RelativeLayout) findViewById(R.id.phoneLay);
        emailLay = (RelativeLayout) findViewById(R.id.emailLay);
        payout = (TextView) findViewById(R.id.payout);
        delete_account = (TextView) findViewById(R.id.delete_account);

        bannerLay = findViewById(R.id.bannerlay);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        // Checking hasExtra first means equalsIgnoreCase is never reached when the extra is
        // missing.
        if (getIntent().hasExtra("wayType") && getIntent().getStringExtra("wayType").equalsIgnoreCase("unapprovehospital")) {
            stepcount = 1;
            title.setText(getString(R.string.contactus));
            settingslay.setVisibility(View.GONE);
            contactlay.setVisibility(View.VISIBLE);

        }
        // Only the "user" type, compared ignoring case, hides the payout section; every other type
        // shows it.
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            payoutlay.setVisibility(View.GONE);
        } else {
            payoutlay.setVisibility(View.VISIBLE);
        }
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start edge.
        if (AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        if (stepcount == 0) title.setText(getString(R.string.settings));
        // onResume sets this again, so the code shown always reflects the constant's value when
        // the screen returns.
        curency.setText(Constants.DEFAULT_CURRENCY_CODE);

        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        pref = getApplicationContext().getSharedPreferences("AnyTablePref", 0);
        editor = pref.edit();

        themepref = getApplicationContext().getSharedPreferences("ThemePref", 0);
        themeeditor = themepref.edit();

        back.setOnClickListener(this);
        notification.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        changelanguage.setOnClickListener(this);
        curencyLay.setOnClickListener(this);
        contactus.setOnClickListener(this);
        logout.setOnClickListener(this);
        phoneLay.setOnClickListener(this);
        payout.setOnClickListener(this);
        delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyTableApplication.preventMultipleClick(delete_account);
                // Confirmation step: OK runs deleteAccount, which logs the user out only when the
                // server reports success; Cancel just closes the dialog.
                final AlertDialog alert = new AlertDialog.Builder(SettingsActivity.this).create();
                alert.setMessage(getResources().getString(R.string.suretodelete));

                alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                deleteAccount();


                            }
                        });

                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });

                alert.show();
            }
        });
        emailLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mail app addressed to the admin email from admindata, with empty
                // subject and body extras.
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + admindata.get(Constants.TAG_EMAIL)));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                startActivity(emailIntent);
            }
        });

        // Asynchronous: the address, phone and email views stay as laid out until the response
        // arrives.
        getadmindata();
        AnyTableApplication.hideKeyboard(this, findViewById(R.id.parentLay));
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));
    }

    /**
     * Shared by the toolbar back arrow and the system back key. From the contact panel (stepcount
     * 1) it returns to the settings list; from the list (stepcount 0) it closes the activity.
     */
    private void backAction() {
        if (stepcount == 1) {
            title.setText(getString(R.string.settings));
            stepcount = 0;
            settingslay.setVisibility(View.VISIBLE);
            contactlay.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Sends the user id and user type. A status of "true" runs logOut, "false" shows the server's
     * message in a dialog, and any other status or a network error is only logged.
     */
    private void deleteAccount() {
        Log.d("", "deleteAccount: https://app.example/api/deleteaccount");
        StringRequest deleteReq = new StringRequest(Request.Method.POST, Configs.URL + "deleteaccount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject object=null;
                        try {
                            object=new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Status is compared as text ignoring case; a value other than "true" or
                        // "false" leaves the screen unchanged.
                        if (DefensiveClass.optString(object,"status").equalsIgnoreCase("true")){
                            logOut();
                        } else if (DefensiveClass.optString(object,"status").equalsIgnoreCase("false")) {
                            AnyTableApplication.showDialog(SettingsActivity.this, "unable to Delele",DefensiveClass.optString(object,"message") );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Token read from the preferences GetSet.getPref returns; an empty string is sent
                // when none was stored.
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));

                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                Log.d("", "getParams: "+params);
                return params;
            }

        };

        // Volley's DefaultRetryPolicy arguments are a 20000 ms timeout, 0 retries and a backoff
        // multiplier of 1.0, so the request is tried once and fails after 20 seconds without an
        // answer.
        deleteReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                (float) 1.0
        ));
        AnyTableApplication.getInstance().addToRequestQueue(deleteReq);
    }
    /**
     * Builds a new full-screen dialog on every call, rebinds the shared field references to its
     * views, and wires the visibility toggles, the back button and the save validation.
     */
    public void changepasswordDialog() {

        changepassDialog = new Dialog(SettingsActivity.this, R.style.HomeTheme);
        isCurrentShown = false; isNewShown = false; isRepnewShown = false;
        changepassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changepassDialog.setContentView(R.layout.changepassword_dialog);
        changepassDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Touches outside the window don't close it; the dialog's own back arrow dismisses it.
        changepassDialog.setCanceledOnTouchOutside(false);

        passwordLay =  changepassDialog.findViewById(R.id.passwordLay);
        passchange = (EditText) changepassDialog.findViewById(R.id.currentpassword);
        newpass = (EditText) changepassDialog.findViewById(R.id.newpassword);
        repnewpass = (EditText) changepassDialog.findViewById(R.id.Repnewpassword);

        ImageView backButton = (ImageView) changepassDialog.findViewById(R.id.back);
        TextView titleView = (TextView) changepassDialog.findViewById(R.id.title);
        save = (TextView) changepassDialog.findViewById(R.id.save);
        currentShowPassword = changepassDialog.findViewById(R.id.currentShowPassword);
        newShowPassword = changepassDialog.findViewById(R.id.newShowPassword);
        RepnewShowPassword = changepassDialog.findViewById(R.id.RepnewShowPassword);

        // Shown before its listeners are attached; that works because clicks are only delivered on
        // the main thread after this method returns.
        changepassDialog.show();

        if (AnyTableApplication.isRTL(SettingsActivity.this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.changepassword));
        AnyTableApplication.hideKeyboard(SettingsActivity.this, passwordLay);
        currentShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isCurrentShown) {
                    isCurrentShown = true;
                    // The visible-password variation shows the typed characters. setInputType can
                    // replace the typeface, so the font asset is applied again after every switch.
                    passchange.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    currentShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon_green));
                    Typeface type = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    passchange.setTypeface(type);
                }
                else {
                    isCurrentShown=false;
                    // TYPE_TEXT_VARIATION_NORMAL is 0, so the value is TYPE_CLASS_TEXT (0x1) |
                    // TYPE_TEXT_VARIATION_PASSWORD (0x80) = 0x81, which masks the characters
                    // again.
                    passchange.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    currentShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon));
                    Typeface type = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    passchange.setTypeface(type);
                }
                // Puts the cursor after the last character once the input type has changed, so
                // typing continues at the end.
                passchange.setSelection(passchange.getText().length());
            }
        });

        // Same show/hide toggle as the current-password field, driven by isNewShown.
        newShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNewShown) {
                    isNewShown = true;
                    newpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    newShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon_green));
                    Typeface type = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    newpass.setTypeface(type);
                }
                else {
                    isNewShown=false;
                    newpass.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    newShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon));
                    Typeface type = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    newpass.setTypeface(type);
                }
                newpass.setSelection(newpass.getText().length());
            }
        });

        // Same show/hide toggle again, for the repeated new password and driven by isRepnewShown.
        RepnewShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isRepnewShown) {
                    isRepnewShown = true;
                    repnewpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    RepnewShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon_green));
                    Typeface type = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    repnewpass.setTypeface(type);
                }
                else {
                    isRepnewShown=false;
                    repnewpass.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    RepnewShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_trailing_icon));
                    Typeface type = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    repnewpass.setTypeface(type);
                }
                repnewpass.setSelection(repnewpass.getText().length());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Only dismisses the dialog; the next open builds a fresh one with empty fields.
                changepassDialog.dismiss();

            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Checks run in order, and the first failing one toasts and focuses its field, so
                // only one message appears per tap. The blank checks use trimmed text.
                if (passchange.getText().toString().trim().equals("")) {
                    AnyTableApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    passchange.requestFocus();
                } else if (newpass.getText().toString().trim().equals("")) {
                    AnyTableApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    newpass.requestFocus();
                } else if (repnewpass.getText().toString().trim().equals("")) {
                    AnyTableApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    repnewpass.requestFocus();
                } else if (newpass.getText().length() < 6 || newpass.getText().length() > 12) {
                    AnyTableApplication.normalToast(SettingsActivity.this, getString(R.string.verifyPassword));
                    newpass.requestFocus();
                } else if (passchange.getText().toString().trim().equals(newpass.getText().toString().trim())) {
                    AnyTableApplication.normalToast(SettingsActivity.this, getString(R.string.passwordsame));
                    newpass.requestFocus();
                } else if (!newpass.getText().toString().trim().equals(repnewpass.getText().toString().trim())) {
                    AnyTableApplication.normalToast(SettingsActivity.this, getString(R.string.passwordmismatch));
                    repnewpass.requestFocus();
                } else if (newpass.getText().toString().trim().equals(repnewpass.getText().toString().trim())) {
                    save.setEnabled(false);
                    progressDialog.show();
                    ChangePass();
                }
            }
        });

    }

    /**
     * Posts the user id, the current and new password text as typed, and the language code, then
     * shows a dialog chosen by the returned status.
     */
    private void ChangePass() {
        StringRequest loginReq = new StringRequest(Request.Method.POST, Configs.URL + "changepassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String status, message;
                        JSONObject object = null;
                        Logger.v("Error", "Error: " + response);
                        try {
                            object = new JSONObject(response);
                            status = DefensiveClass.optString(object, "status");
                            message = DefensiveClass.optString(object, "message");

                            // "true" shows the success dialog. "error" reads the message with
                            // getString, which throws JSONException if the key is missing; that is
                            // caught below. "false" uses the optString message. Any other status
                            // shows nothing.
                            if (status.equalsIgnoreCase("true")) {
                                AnyTableApplication.defaultdialog(SettingsActivity.this, getResources().getString(R.string.passwordchanged), getResources().getString(R.string.passchanged_alert));
                            } else if (status.equalsIgnoreCase("error")) {
                                AnyTableApplication.defaultdialog(SettingsActivity.this, getResources().getString(R.string.alert), object.getString("message"));
                            } else if (status.equalsIgnoreCase("false")) {
                                AnyTableApplication.defaultdialog(SettingsActivity.this, getResources().getString(R.string.alert), message);
                            }
                            // Runs after any status that parses, so the progress dialog closes,
                            // save is enabled again and all three fields are cleared; the
                            // exception paths below skip clearFields and keep the entries.
                            progressDialog.dismiss();
                            save.setEnabled(true);
                            clearFields();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            save.setEnabled(true);
                            e.printStackTrace();
                        } catch (NullPointerException ne) {
                            progressDialog.dismiss();
                            save.setEnabled(true);
                            ne.printStackTrace();
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            save.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A timeout or network error only logs and unlocks the dialog; the fields keep their
            // text for another try.
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
                save.setEnabled(true);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // The EditText values are read when Volley builds the request body, not copied at
                // click time, so the fields must keep their text until the request has been sent.
                params.put("old_password", passchange.getText().toString());
                params.put("new_password", newpass.getText().toString());
                // Language code comes from the "LangPref" preferences and defaults to "en".
                params.put("language", getSharedPreferences("LangPref", 0).getString("language_code", "en"));
                return params;
            }
        };

        loginReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                (float) 1.0
        ));
        AnyTableApplication.getInstance().addToRequestQueue(loginReq);
    }

    /**
     * Called only after a response parses, so a failed attempt keeps the entries.
     */
    private void clearFields() {
        newpass.setText("");
        passchange.setText("");
        repnewpass.setText("");
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but doesn't place the call.
     */
    private void goToDialer() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + admindata.get("phone")));
        startActivity(intent);
    }

    /**
     * Tells the push service this device has signed out, using ANDROID_ID as the device id. It
     * sends no Authorization header and ignores the response body.
     */
    private void signOut() {
        // Captured into a final local so the anonymous request's getParams can read it.
        final String deviceToken = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringRequest loginReq = new StringRequest(Request.Method.POST, Configs.URL + "pushsignout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put(Constants.TAG_DEVICE_ID, deviceToken);
                return params;
            }
        };

        loginReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                (float) 1.0
        ));
        AnyTableApplication.getInstance().addToRequestQueue(loginReq);

    }

    /**
     * Order matters: in-memory user state is reset, AnyTablePref is wiped, the message list is
     * emptied and the sign-out request is queued before the activity closes. CLEAR_TASK with
     * NEW_TASK starts the login screen in a fresh task, so back from login can't return to any
     * earlier screen.
     */
    public void logOut() {
        GetSet.reset();
        editor.clear();
        editor.commit();
        MessageFragment.messageAry.clear();
        signOut();
        finish();
        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts the user id. On success the parsed admin fields go into admindata, express_url goes
     * into expressURL, and the contact views show address, phone and email.
     */
    private void getadmindata() {
        StringRequest loginReq = new StringRequest(Request.Method.POST, Configs.URL + "admindata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getJSONObject throws when "result" is missing, which skips
                            // everything below and leaves the map and views unchanged.
                            JSONObject responseObj = new JSONObject(response).getJSONObject("result");
                            ApiParsing ap = new ApiParsing(SettingsActivity.this);
                            // putAll merges, so a later call overwrites matching keys and keeps
                            // any others.
                            admindata.putAll(ap.getadmindata(response));
                            // The has check leaves expressURL empty instead of throwing when the
                            // key is absent.
                            expressURL = responseObj.has("express_url") ? responseObj.getString("express_url") : "";
                            Log.e("responseAdmin", "-" + admindata.toString());
                            // The "" + prefix prints a missing key as "null" instead of throwing.
                            caddress.setText("" + admindata.get("address"));
                            cphone.setText("" + admindata.get("phone"));
                            Log.e("emailData", "" + admindata.get(Constants.TAG_EMAIL));
                            cemail.setText("" + admindata.get(Constants.TAG_EMAIL));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        loginReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                (float) 1.0
        ));
        AnyTableApplication.getInstance().addToRequestQueue(loginReq);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnyTableApplication.unregisterReceiver(this);
        if (toNotify == 1) {
            toNotify = 0;
        }
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnyTableApplication.registerReceiver(this);
        // The constant is read again each time the screen returns, for example after
        // CurrencyActivity closes.
        curency.setText(Constants.DEFAULT_CURRENCY_CODE);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.back:

                AnyTableApplication.preventMultipleClick(back);
                backAction();

                break;
            case R.id.curencyLay:

                AnyTableApplication.preventMultipleClick(curencyLay);

                intent = new Intent(SettingsActivity.this, CurrencyActivity.class);
                startActivity(intent);
                break;

            case R.id.contactus:
                AnyTableApplication.preventMultipleClick(contactus);

                // Switches to the contact panel and sets stepcount to 1, so the next back returns
                // to the list instead of finishing.
                stepcount = 1;
                title.setText(getString(R.string.contactus));
                settingslay.setVisibility(View.GONE);
                contactlay.setVisibility(View.VISIBLE);

                break;

            case R.id.payout:
                AnyTableApplication.preventMultipleClick(payout);
                intent = new Intent(SettingsActivity.this, StripeWebViewActivity.class);
                // Passes expressURL unchanged, which is empty if admin data hasn't arrived or had
                // no express_url.
                intent.putExtra("stripeURL", expressURL);
                startActivity(intent);
                break;

            case R.id.notification:

                AnyTableApplication.preventMultipleClick(notification);
                // Marks that the notifications screen was opened; onPause clears it again.
                toNotify = 1;
                intent = new Intent(SettingsActivity.this, NotificationActivity.class);
                startActivity(intent);

                break;


            case R.id.changepassword:
                AnyTableApplication.preventMultipleClick(changepassword);
                // The row is disabled while the dialog is built and enabled again right after,
                // because show() doesn't block.
                changepassword.setEnabled(false);
                changepasswordDialog();
                changepassword.setEnabled(true);
                break;

            case R.id.changelanguage:

                AnyTableApplication.preventMultipleClick(changelanguage);
                intent = new Intent(SettingsActivity.this, LanguageActivity.class);
                startActivity(intent);

                break;

            case R.id.phoneLay:
                AnyTableApplication.preventMultipleClick(phoneLay);
                goToDialer();
                break;

            case R.id.logout:
                AnyTableApplication.preventMultipleClick(logout);

                // Confirmation step: OK runs logOut, which finishes this activity and starts the
                // login screen; Cancel only closes the dialog.
                final AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage(getResources().getString(R.string.suretologout));

                alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logOut();
                                alert.dismiss();

                            }
                        });

                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });

                alert.show();

                break;

            default:

                break;
        }
    }

}
