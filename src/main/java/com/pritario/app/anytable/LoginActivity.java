/*
 * Runs the customer sign-in screen: an email and password form, Google and Apple sign-in, a
 * phone-number path, and links to sign-up, password recovery, hotel login and a skip option. Every
 * successful login route ends the same way. The server's result object is copied into the GetSet
 * holder, mirrored into the AnyTablePref preferences through the static editor, the device is
 * registered with addDeviceId, and UserMainActivity replaces this screen. The three login requests
 * are Volley StringRequests on the application's queue; each shows progressDialog while in flight
 * and dismisses it in both callbacks. onCreate must run first, because it creates the preferences,
 * editor, dialog, Google client and result launcher that the click handlers use.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares one preferences handle and one editor; onCreate reassigns
     * both on each creation, and the response callbacks write the logged-in user through this
     * editor.
     */
    public static SharedPreferences pref;
    /**
     * Separate preferences file holding the push token under "fcmToken", which addDeviceId sends
     * to the server.
     */
    public SharedPreferences fcmPref;
    public static SharedPreferences.Editor editor;

    ImageView facebook, google, loginShowPassword, apple;

    EditText loginEmail, loginPassword;
    /**
     * email and password are refreshed from the form on every login tap and then captured by
     * loginTo's request.
     */
    String email, password, nowShowing = "main", phoneStr = "";
    TextView loginText, signUpTxt, forgotPasswordTxt, hotelLoginTxt, skipTxt;

    private static final int RC_SIGN_IN = 9001;
    GoogleSignInClient googleSignInClient;
    /**
     * Only googleResultLauncher is registered, in initLogin; otpResultLauncher is what
     * verifyMobileNo launches.
     */
    private ActivityResultLauncher<Intent> googleResultLauncher, otpResultLauncher;
    private static final int APP_REQUEST_CODE = 9002;

    Dialog progressDialog;
    /**
     * Tracks whether the password is currently shown in plain text; the show-password tap flips
     * it.
     */
    boolean loginShow = false;
    boolean accountShow = false;
    private String appleID, appleUserName, appleUserMail, appleImg;
    private FirebaseAuth mAuth;
    public static final String TAG = "LoginActivity", inputFormat = "dd-MM-yyyy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        loginEmail = findViewById(R.id.loginEmail);
        loginPassword = findViewById(R.id.loginPassword);
        loginText = findViewById(R.id.loginText);
        signUpTxt = findViewById(R.id.signup);
        forgotPasswordTxt = findViewById(R.id.forgotPassword);
        hotelLoginTxt = findViewById(R.id.hotelLogin);
        facebook = findViewById(R.id.facebook);
        apple = findViewById(R.id.apple);
        google = findViewById(R.id.google);
        skipTxt = findViewById(R.id.skipTxt);
        loginShowPassword = findViewById(R.id.loginShowPassword);

        // Focus goes to the email field while the keyboard stays hidden until the user taps a
        // field.
        loginEmail.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only below API 23 is the status bar made white here, by clearing the translucent flag
        // and letting the window draw the system bar background.
        if (Build.VERSION.SDK_INT < 23) {

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        pref = getApplicationContext().getSharedPreferences("AnyTablePref", MODE_PRIVATE);
        fcmPref = getApplicationContext().getSharedPreferences("PushNotPref", MODE_PRIVATE);
        // Editor created once per onCreate; each login path commits through it, so keys written by
        // one path overwrite those of an earlier one.
        editor = pref.edit();

        // Built once and reused by every request in this screen; show and dismiss calls must stay
        // paired or the dialog stays on screen.
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));
        AnyTableApplication.setupUI(this, findViewById(R.id.parentlay));

        skipTxt.setVisibility(View.VISIBLE);

        loginText.setOnClickListener(this);
        signUpTxt.setOnClickListener(this);
        forgotPasswordTxt.setOnClickListener(this);
        hotelLoginTxt.setOnClickListener(this);
        loginShowPassword.setOnClickListener(this);

        facebook.setOnClickListener(this);
        google.setOnClickListener(this);
        apple.setOnClickListener(this);
        skipTxt.setOnClickListener(this);

        // Runs on every screen creation and only writes signing-certificate digests to the log.
        printHashKey(getApplicationContext());

        // The default sign-in options plus profile and email scopes let handleSignInResult read
        // the display name, email and photo URL.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Both fields get the application's emoji filter before any text is typed.
        loginEmail.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});
        loginPassword.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});

        // registerForActivityResult must be called while the activity is being created, which is
        // why the launcher is set up here and not in the Google click handler.
        initLogin();
    }

    /**
     * For each signing certificate of this package, hashes its bytes with SHA, Base64-encodes the
     * digest with flag 0 (default, so a trailing newline is included) and logs it twice. Any
     * failure is only logged, so startup continues.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A package normally has one signature, so one hash is logged; more certificates give
            // one log pair each.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.e("keyhash", "-" + hashKey);
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

    /**
     * The callback forwards the sign-in result only when the picker returned RESULT_OK with data;
     * a cancelled picker does nothing and shows no message.
     */
    private void initLogin() {
        googleResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    handleSignInResult(task);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One handler serves every clickable view; the view id picks the action.
        switch (view.getId()) {

            case R.id.loginText:
                AnyTableApplication.preventMultipleClick(loginText);
                email = loginEmail.getText().toString().trim();
                password = loginPassword.getText().toString().trim();
                if (email.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.enteremail_veri));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    AnyTableApplication.normalToast(this, getString(R.string.verifyEmail));
                } else if (password.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else if (checkNetwork()) {
                    loginTo(email, password);
                }
                break;
            case R.id.forgotPassword:
                // The "users" type extra tells ForgotPassword which account kind is recovering;
                // the hotel screen would pass a different value.
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class).putExtra("type", "users"));
                break;
            case R.id.google:
                AnyTableApplication.preventMultipleClick(google);
                // googleSignOut both signs out and starts the picker, so the user can choose an
                // account again instead of reusing the last one.
                googleSignOut();
                break;
            case R.id.apple:
                AnyTableApplication.preventMultipleClick(apple);
                appleLogin();
                break;
            case R.id.signup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;

            case R.id.hotelLogin:
                startActivity(new Intent(this, HotelLogin.class));
                break;

            // Does nothing while the password field is empty, so the icon and loginShow keep their
            // current state.
            case R.id.loginShowPassword:
                if (!loginPassword.getText().toString().isEmpty()) {

                    // setInputType can change the field's typeface, so the asset font is applied
                    // again after each switch, and the cursor is moved to the end of the text.
                    Typeface face = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");

                    if (loginShow) {
                        loginShow = false;
                        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        loginShowPassword.setImageDrawable(getDrawable(R.drawable.ic_trailing_icon));
                        loginPassword.setSelection(loginPassword.getText().length());
                        loginPassword.setTypeface(face);
                    } else {
                        loginShow = true;
                        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        loginShowPassword.setImageDrawable(getDrawable(R.drawable.ic_trailing_icon_green));
                        loginPassword.setSelection(loginPassword.getText().length());
                        loginPassword.setTypeface(face);
                    }

                }
                break;


            // Skipping opens the main screen without writing any login state and finishes this
            // screen, so Back does not return here.
            case R.id.skipTxt:
                startActivity(new Intent(LoginActivity.this, UserMainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Starts the FirebaseUI phone-number flow with phone as its only provider and Smart Lock off;
     * offline it shows the network toast and launches nothing.
     */
    public void verifyMobileNo() {
        if (checkNetwork()) {
            // Phone number is the only authentication provider.
            List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.PhoneBuilder().build());

            // Create sign-in intent
            Intent intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers)
                    .setIsSmartLockEnabled(false).setTheme(R.style.OTPTheme).build();

            otpResultLauncher.launch(intent);
        } else {
            AnyTableApplication.normalToast(this, getString(R.string.neterror));
        }
    }

    /**
     * Posts the credentials to the "login" endpoint. The response is branched on its "status"
     * string: "true" leads to a check of result.type, "false" clears the password, and "error"
     * clears both fields. Any other status only dismisses the dialog.
     */
    private void loginTo(final String email, final String password) {
        progressDialog.show();
        Log.d(TAG, "loginTo: https://anytable.example/api/login");
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(TAG, "loginToonResponse: " + response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // Status values are compared without regard to case, so "TRUE" and "true" take
                    // the same branch.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String type = DefensiveClass.optString(result, "type");
                        // Only accounts of type "user" are logged in here; a "hotel" account gets
                        // a dialog, and any other type gets the incorrect-login dialog.
                        if (type.equalsIgnoreCase("user")) {
                            GetSet.setLogged(true);
                            GetSet.setUserType("user");
                            GetSet.setUserId(DefensiveClass.optString(result, Constants.TAG_USERID));
                            GetSet.setEmail(DefensiveClass.optString(result, Constants.TAG_EMAIL));
                            GetSet.setFirstName(DefensiveClass.optString(result, Constants.TAG_FIRSTNAME));
                            GetSet.setLastName(DefensiveClass.optString(result, Constants.TAG_LASTNAME));
                            GetSet.setReferUrl(DefensiveClass.optString(result, Constants.TAG_REFERAL_URL));
                            GetSet.setUserImage(DefensiveClass.optString(result, "user_image"));
                            Log.e(TAG, "onResponse: " + DefensiveClass.optString(result, "user_image"));
                            GetSet.setAuth(DefensiveClass.optString(result, "access_token"));

                            // Preferences mirror the GetSet fields under fixed keys such as
                            // "isLogged", "user_id" and "Authorization". commit writes
                            // synchronously, so the values are on disk before the main screen
                            // starts.
                            editor.putBoolean("isLogged", true);
                            editor.putString("user_type", GetSet.getUserType());
                            editor.putString("user_id", GetSet.getUserId());
                            editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                            editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                            editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                            editor.putString("referUrl", GetSet.getReferUrl());
                            editor.putString("userImage", GetSet.getUserImage());
                            editor.putString("Authorization", DefensiveClass.optString(result, "access_token"));
                            editor.commit();

                            Log.v("responseee", "responsee==" + jsonObject);
                            Intent i = new Intent(LoginActivity.this, UserMainActivity.class);
                            // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, so
                            // Back cannot return to this login screen or anything beneath it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            LoginActivity.this.startActivity(i);
                            LoginActivity.this.finish();
                            // Called after finish(); the request only needs GetSet's user id,
                            // which is already set, so the registration still goes out.
                            addDeviceId();
                        } else if (type.equalsIgnoreCase("hotel")) {
                            AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.login_mail_hotel));
                        } else {
                            AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.login_incorrect));
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        loginPassword.setText("");
                        AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        loginClearFields();
                        AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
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
                Log.e(TAG, "loginToonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
                // After a transport error, checkNetwork is called only for its offline toast; its
                // return value is ignored.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put(Constants.TAG_EMAIL, email);
                map.put(Constants.TAG_PASSWORD, password);
                map.put("type", "user");
                // The language code comes from LangPref and defaults to "en" when none has been
                // saved.
                map.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                // Log without the password
                Map<String, String> logMap = new HashMap<>(map);
                logMap.remove(Constants.TAG_PASSWORD);
                Log.i(TAG, "loginTogetParams: " + logMap);
                return map;
            }

        };
        // Volley retry policy: a 30000 ms timeout, zero retries and a backoff multiplier of 1, so
        // a slow server produces one error callback after 30 seconds instead of a second attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Registers this device for the logged-in user: the secure Android ID, the stored push token
     * and fixed type and mode values of "1". The response is only logged and errors are only
     * logged, so the login that called it goes ahead either way.
     */
    private void addDeviceId() {
        final String android_id;

        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Read once when the request is built; with no saved token the empty default is sent.
        String firebaseId = fcmPref.getString("fcmToken", "");
        StringRequest strReq = new StringRequest(Request.Method.POST, Configs.URL + "adddeviceid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.v("res", "res=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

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
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();


                map.put(Constants.TAG_USERID, GetSet.getUserId());
                map.put(Constants.TAG_DEVICE_TOKEN, firebaseId);
                // Device type and mode are sent as the fixed string "1".
                map.put(Constants.TAG_DEVICE_TYPE, "1");
                map.put(Constants.TAG_DEVICE_ID, android_id);
                map.put(Constants.TAG_DEVICE_MODE, "1");
                map.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                Log.v(TAG, "addDeviceIdParams=" + map);

                return map;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Unlike the login requests, this one is tagged with TAG when added to the queue, and its
        // timeout is 20000 ms with no retry.
        AnyTableApplication.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * The completion listener is empty, and the sign-in intent is launched right after signOut is
     * requested, without waiting for it to finish.
     */
    public void googleSignOut() {
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
        loginToGoogle();
    }

    /**
     * The result comes back through googleResultLauncher, which was registered in initLogin, and
     * then passes to handleSignInResult.
     */
    private void loginToGoogle() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleResultLauncher.launch(signInIntent); // start activity for result
    }

    /**
     * Signs in with Apple through Firebase's OAuth provider with the email and name scopes. If
     * Firebase already holds a pending sign-in, that result is used instead of starting a new
     * browser flow. Either way, the user's uid, display name and email are sent to loginWithSocial
     * as type "apple".
     */
    private void appleLogin() {
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        // Request the email and name scopes.
        List<String> scopes = new ArrayList<String>() {
            {
                add("email");
                add("name");
            }
        };
        provider.setScopes(scopes);
        mAuth = FirebaseAuth.getInstance();
        // There's something already here! Finish the sign-in for your user.
        Task<AuthResult> pendingResultTask = mAuth.getPendingAuthResult();
        // The pending branch shows no dialog of its own; loginWithSocial shows one once the
        // Firebase result arrives, and a failure here is only logged.
        if (pendingResultTask != null) {
            pendingResultTask
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    Log.d(TAG, "checkPending:onSuccess:" + authResult);
                                    FirebaseUser user = authResult.getUser();
                                    HashMap<String, String> appleData = new HashMap<>();
                                    appleData.put("id", user.getUid());
                                    appleData.put(Constants.TAG_FIRSTNAME, user.getDisplayName());
                                    // The provider gives a single display name, so it is sent as
                                    // the first name and the last name is sent empty; the Google
                                    // path does the same.
                                    appleData.put(Constants.TAG_LASTNAME, "");
                                    appleData.put(Constants.TAG_EMAIL, user.getEmail());
                                    loginWithSocial("apple", appleData);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.w(TAG, "checkPending:onFailure", e);
                                }
                            });
        } else {
            Log.d(TAG, "pending: null");
            // Shown before the Firebase flow opens and dismissed in both listeners, so
            // loginWithSocial can show it again for the server call.
            progressDialog.show();
            mAuth.startActivityForSignInWithProvider(
                            LoginActivity.this,
                            provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                                    progressDialog.dismiss();
                                    FirebaseUser user = authResult.getUser();

                                    // The name and email are kept in fields as well as in the map,
                                    // but only the map reaches the server.
                                    appleUserName = user.getDisplayName();
                                    appleUserMail = user.getEmail();
                                    HashMap<String, String> appleData = new HashMap<>();
                                    appleData.put("id", user.getUid());
                                    appleData.put(Constants.TAG_FIRSTNAME, appleUserName);
                                    appleData.put(Constants.TAG_LASTNAME, "");
                                    appleData.put(Constants.TAG_EMAIL, appleUserMail);

                                    loginWithSocial("apple", appleData);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                // A cancelled or failed Apple flow only logs the message and hides
                                // the dialog; the user gets no toast.
                                @Override
                                public void onFailure(Exception e) {
                                    Log.i(TAG, "activitySignInonFailure: " + e.getMessage());
                                    // Sign-in failed. Look at e.getMessage() and
                                    // the logged exception for details.
                                    progressDialog.dismiss();
                                }
                            });
        }
    }

    /**
     * Posts a provider identity to the "sociallogin" endpoint. It expects dataMap to hold the id,
     * first name, last name and email keys, plus an optional "image". Unlike loginTo, it sends no
     * language and does not check an account type: a "true" status always logs in as a user.
     */
    private void loginWithSocial(final String type, HashMap<String, String> dataMap) {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "sociallogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(TAG, "loginWithSocialonResponse: " + response);
                    // On "false" or "error", only the server's message is shown; no fields are
                    // cleared, because this path uses no form input.
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        GetSet.setLogged(true);
                        GetSet.setUserType("user");
                        GetSet.setUserId(DefensiveClass.optString(result, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(result, Constants.TAG_EMAIL));
                        GetSet.setFirstName(DefensiveClass.optString(result, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(result, Constants.TAG_LASTNAME));
                        GetSet.setReferUrl(DefensiveClass.optString(result, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(result, "user_image"));
                        GetSet.setAuth(DefensiveClass.optString(result, "access_token"));

                        editor.putBoolean("isLogged", true);
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString("user_type", "user");
                        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                        editor.putString("referUrl", GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        editor.putString("Authorization", DefensiveClass.optString(result, "access_token"));
                        editor.commit();
                        // Here the device registration is queued before the main screen starts,
                        // and the screen is started without clear-task flags; finish() still
                        // removes this screen from the back stack.
                        addDeviceId();
                        startActivity(new Intent(LoginActivity.this, UserMainActivity.class));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();
                        AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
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
                Log.e(TAG, "loginWithSocialonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                // Missing keys give null values; "image" is checked first so that "image_url" is
                // sent only when a photo exists. Google supplies one when the account has a photo,
                // and Apple never does.
                map.put(Constants.TAG_EMAIL, dataMap.get(Constants.TAG_EMAIL));
                map.put("first_name", dataMap.get(Constants.TAG_FIRSTNAME));
                map.put("last_name", dataMap.get(Constants.TAG_LASTNAME));
                if (dataMap.get("image") != null) {
                    map.put("image_url", dataMap.get("image"));
                }
                // The type string, "google" or "apple", tells the server which provider the id
                // belongs to.
                map.put("type", type);
                map.put("id", dataMap.get("id"));
                Log.i(TAG, "loginWithSocialgetParams: " + map);
                return map;
            }
        };
        // 20000 ms timeout, no retries and a backoff multiplier of 1.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);

    }

    /**
     * Converts a finished Google sign-in task into the map loginWithSocial expects. An
     * unsuccessful task only runs the network check and hides the dialog. The ApiException that
     * getResult can throw is caught and ignored, so that failure shows nothing to the user.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask.isSuccessful()) {
                // isSuccessful was checked first, so getResult normally returns the account here
                // instead of throwing.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                Log.v("acct==", "acctinfo==" + account.getId());

                HashMap<String, String> googleMap;
                googleMap = new HashMap<>();
                // The photo URL is optional. When it is null, no "image" key is added, so
                // loginWithSocial leaves out image_url; the empty img string is used only for the
                // log line.
                String img = "";
                if (account.getPhotoUrl() != null) {
                    img = account.getPhotoUrl().toString();
                    googleMap.put("image", img);
                }
                Log.d(TAG, "handleSignInResult: " + account.getId() + "\n" + account.getDisplayName() + "\n" + account.getEmail() + "\n" + img);
                googleMap.put("id", account.getId());
                String name = account.getDisplayName();
                googleMap.put(Constants.TAG_FIRSTNAME, name);
                googleMap.put(Constants.TAG_LASTNAME, "");
                googleMap.put(Constants.TAG_EMAIL, account.getEmail());
                // The extra "userName" entry is not one of the keys loginWithSocial reads, so it
                // is not sent.
                googleMap.put("userName", name);

                // Posting to the UI thread makes the dialog and request start from the main
                // thread, whichever thread ran this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("googleMap", "googleMap==" + googleMap);
                        loginWithSocial("google", googleMap);
                    }
                });

            } else {
                checkNetwork();
                progressDialog.dismiss();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
        }
    }

    /**
     * Posts a phone number to the "mobilelogin" endpoint as a user with the saved language. On
     * "true", it stores the same fields and keys as loginTo, registers the device and opens the
     * main screen; on "false" or "error", it only shows the server's message.
     */
    private void loginWithMobile(final String mobilenumber) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "mobilelogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(TAG, "loginWithMobileonResponse: " + response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        GetSet.setLogged(true);
                        GetSet.setUserType("user");
                        GetSet.setUserId(DefensiveClass.optString(result, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(result, Constants.TAG_EMAIL));
                        GetSet.setFirstName(DefensiveClass.optString(result, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(result, Constants.TAG_LASTNAME));
                        GetSet.setReferUrl(DefensiveClass.optString(result, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(result, "user_image"));
                        GetSet.setAuth(DefensiveClass.optString(result, "access_token"));
                        // Same key set as the other login paths, so the rest of the app finds the
                        // session no matter which method was used.
                        editor.putBoolean("isLogged", true);
                        editor.putString("user_type", GetSet.getUserType());
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                        editor.putString("referUrl", GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        editor.putString("Authorization", DefensiveClass.optString(result, "access_token"));
                        editor.commit();
                        addDeviceId();
                        Log.v("responseee", "responsee==" + jsonObject);
                        startActivity(new Intent(LoginActivity.this, UserMainActivity.class));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        AnyTableApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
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
                Log.e(TAG, "loginWithMobileonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("mobilenumber", mobilenumber);
                map.put("type", "user");
                map.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                Log.i(TAG, "loginWithMobilegetParams: " + map);
                return map;
            }

        };
        // 30000 ms timeout and no retries, matching the password login.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Returns true when the active network is CONNECTED or CONNECTING, so a link that is still
     * coming up counts as online. With no active network, or any other state, it shows the
     * network-error toast and returns false. Callers therefore must not show a second offline
     * message.
     */
    private boolean checkNetwork() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(this, getString(R.string.neterror));
            return false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Used only for the "error" status of the password login, where both the email and the
     * password are wiped.
     */
    private void loginClearFields() {
        loginEmail.setText("");
        loginPassword.setText("");
    }
}
