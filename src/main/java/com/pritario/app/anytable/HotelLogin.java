/*
 * Runs a host login on the shared login layout. onClick checks the email and password and passes
 * them to loginTo, which posts them with the fixed type "hotel". On a "true" reply, the result's
 * own type decides the outcome: "hotel" saves the session and replaces the task with
 * HotelMainActivity, while "user" and any other type only show an alert. Any other status clears
 * the password and shows the server's message.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import com.pritario.app.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restaurant (host) login on the login layout without the social, skip and host-login views.
 * Posts "login" with type "hotel"; a host account is stored as LoginActivity stores a diner, with
 * user_type "hotel", and opens HotelMainActivity. A diner account is refused.
 */
public class HotelLogin extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HotelLogin.class.getSimpleName();
    ImageView backImg, loginShowPassword;
    EditText loginEmail, loginPassword;
    TextView loginText, signUpTxt, forgotPasswordTxt, welcome;
    Dialog progressDialog;
    /**
     * True while the password is shown as plain text. It flips only when the field is not empty.
     */
    boolean loginShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the diner login layout, so the views below that apply only to diners are hidden.
        setContentView(R.layout.login);

        backImg = (ImageView) findViewById(R.id.back);
        welcome = (TextView) findViewById(R.id.welcome);
        loginEmail = (EditText) findViewById(R.id.loginEmail);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        loginText = (TextView) findViewById(R.id.loginText);
        signUpTxt = (TextView) findViewById(R.id.signup);
        forgotPasswordTxt = (TextView) findViewById(R.id.forgotPassword);
        loginShowPassword = (ImageView) findViewById(R.id.loginShowPassword);

        welcome.setText(getString(R.string.hotel_login_title));
        backImg.setVisibility(View.VISIBLE);
        findViewById(R.id.socialloginlay).setVisibility(View.GONE);
        findViewById(R.id.skipTxt).setVisibility(View.GONE);
        findViewById(R.id.hotelLogin).setVisibility(View.GONE);
        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        loginEmail.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});
        loginPassword.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER});
        progressDialog = AnyTableApplication.showProgressBar(this, getString(R.string.loading));
        AnyTableApplication.setupUI(this, findViewById(R.id.parentlay));

        backImg.setOnClickListener(this);
        loginText.setOnClickListener(this);
        signUpTxt.setOnClickListener(this);
        forgotPasswordTxt.setOnClickListener(this);
        loginShowPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginText:
                // Called before validation, so a quick second tap cannot start a second request.
                AnyTableApplication.preventMultipleClick(loginText);
                String email = loginEmail.getText().toString().trim();
                // Both values are trimmed, so spaces at either end of the password are not sent.
                String password = loginPassword.getText().toString().trim();
                // Checks run in order, and the first to fail shows its toast: empty email, then
                // email format, then empty password. For example, "host" with no "@" fails the
                // format check with verifyEmail.
                if (email.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.enteremail_veri));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    AnyTableApplication.normalToast(this, getString(R.string.verifyEmail));
                } else if (password.isEmpty()) {
                    AnyTableApplication.normalToast(this, getString(R.string.fillFields));
                } else {
                    loginTo(email, password);
                }
                break;
            case R.id.forgotPassword:
                // The "hotel" type tells ForgotPassword which kind of account to reset.
                startActivity(new Intent(this, ForgotPassword.class).putExtra("type", "hotel"));
                break;
            case R.id.signup:
                startActivity(new Intent(this, HotelSignUpActivity.class));
                break;
            case R.id.loginShowPassword:
                // Tapping the eye icon does nothing while the password is empty.
                if (!loginPassword.getText().toString().isEmpty()) {
                    if (loginShow) {
                        loginShow = false;
                        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        loginShowPassword.setImageDrawable(getDrawable(R.drawable.ic_trailing_icon));
                    } else {
                        loginShow = true;
                        loginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        loginShowPassword.setImageDrawable(getDrawable(R.drawable.ic_trailing_icon_green));
                    }
                    // Puts the cursor back at the end of the text after the input type changes.
                    loginPassword.setSelection(loginPassword.getText().length());
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void loginTo(final String email, final String password) {
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "loginToonResponse: " + response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // The status alone is not enough, because a diner's credentials can also
                    // succeed, so the account type in the result is checked as well.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String type = DefensiveClass.optString(result, "type");
                        if (type.equalsIgnoreCase("hotel")) {
                            // Stores the session with user_type "hotel" before the main host
                            // screen starts.
                            SignUpActivity.saveSession(HotelLogin.this, result, "hotel");
                            Intent i = new Intent(HotelLogin.this, HotelMainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the login screens from the
                            // back stack, so pressing back in HotelMainActivity does not return
                            // here.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                            SignUpActivity.addDeviceId(HotelLogin.this);
                        } else if (type.equalsIgnoreCase("user")) {
                            // A diner account gets the login_mail_user alert, and no session is
                            // saved.
                            AnyTableApplication.showDialog(HotelLogin.this, getString(R.string.alert), getString(R.string.login_mail_user));
                        } else {
                            AnyTableApplication.showDialog(HotelLogin.this, getString(R.string.alert), getString(R.string.login_incorrect));
                        }
                    } else {
                        // Any status other than "true" clears the password field before the server
                        // message appears.
                        loginPassword.setText("");
                        AnyTableApplication.showDialog(HotelLogin.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnyTableApplication.normalToast(HotelLogin.this, getString(R.string.neterror));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "loginToonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
                AnyTableApplication.normalToast(HotelLogin.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the trimmed email and password, the fixed type "hotel" and the stored
                // language, which falls back to "en".
                Map<String, String> map = new HashMap<>();
                map.put(Constants.TAG_EMAIL, email);
                map.put(Constants.TAG_PASSWORD, password);
                map.put("type", "hotel");
                map.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return map;
            }
        };
        // A 20000 ms timeout with 0 retries, so each valid tap sends the login exactly once.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }
}
