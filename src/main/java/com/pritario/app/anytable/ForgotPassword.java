/*
 * Reuses the login layout as a password-reset screen: onCreate retitles its texts, hides the
 * login-only sections and routes the back arrow and the send button to onClick. onClick checks the
 * trimmed email, shows the progress dialog and calls resetPassword. resetPassword POSTs the email,
 * the "type" intent extra and the stored language code to the forgotpassword endpoint through the
 * shared Volley queue. The response listener either toasts and closes the screen or shows an
 * alert. Failures fall back to checkNetwork, which warns only when the device has no usable
 * connection.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {
	ImageView backImg;
	LinearLayout bottomlay;
	Dialog progressDialog;
	TextView loginText,hotelLoginTxt,welcome,signincontinue;
	EditText loginEmail;
	RelativeLayout forgotpasslay,passwordLay;
	LinearLayout socialloginLay;
	/**
	 * Set from the intent in onCreate (null if the intent has no "type" extra) and sent unchanged
	 * as the "type" request parameter.
	 */
	String type = "";
	private static final String TAG = ForgotPassword.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		signincontinue = (TextView)findViewById(R.id.signincontinue);
		welcome = (TextView)findViewById(R.id.welcome);
		backImg = (ImageView) findViewById(R.id.back);
		bottomlay = (LinearLayout) findViewById(R.id.bottomlay);
		loginText = (TextView) findViewById(R.id.loginText);
		hotelLoginTxt = (TextView) findViewById(R.id.hotelLogin);
		loginEmail = (EditText)findViewById(R.id.loginEmail);
		passwordLay = (RelativeLayout) findViewById(R.id.passwordlay);
		socialloginLay = (LinearLayout) findViewById(R.id.socialloginlay);
		forgotpasslay = (RelativeLayout) findViewById(R.id.forgotpasslay);

		type = getIntent().getStringExtra("type");
		// The status bar is recoloured white only below API 23; on newer versions the window flags
		// are left as the theme sets them.
		if (Build.VERSION.SDK_INT < 23) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
		}
		signincontinue.setText(getResources().getString(R.string.enter_your_email_to_find_your_account));
		welcome.setText(getResources().getString(R.string.forgot_your_password));
		// Upper-cased at runtime whatever the resource's case, so "Send" is shown as "SEND".
		loginText.setText(getResources().getString(R.string.send).toUpperCase());
		backImg.setVisibility(View.VISIBLE);
    	// Hides the password, bottom, hotel-login, social and forgot-password sections of the
    	// shared login layout, leaving the email field, texts, send button and back arrow.
    	passwordLay.setVisibility(View.GONE);
    	bottomlay.setVisibility(View.GONE);
		hotelLoginTxt.setVisibility(View.GONE);
    	socialloginLay.setVisibility(View.GONE);
    	forgotpasslay.setVisibility(View.GONE);
		// Built once here and only shown on a valid submit; it is dismissed when the response is
		// handled, fails to parse or the request errors.
		progressDialog = AnyTableApplication.showProgressBar(this,getString(R.string.loading));
		backImg.setOnClickListener(this);
	    loginText.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.loginText:
		{
			// Called before validation, so it runs on every tap, including taps that end in a
			// toast.
			AnyTableApplication.preventMultipleClick(loginText);
			String userName = loginEmail.getText().toString().trim();
			// Checks run in order: "   " trims to "" and gets the resetInfo toast, "abc@" fails
			// the email pattern and gets the verifyEmail toast, and only a matching address
			// reaches the request.
			if (userName.isEmpty())
				AnyTableApplication.normalToast(ForgotPassword.this,getString(R.string.resetInfo));
			else if (!Patterns.EMAIL_ADDRESS.matcher(userName).matches())
				AnyTableApplication.normalToast(ForgotPassword.this,getString(R.string.verifyEmail));
			else {

				AnyTableApplication.hideSoftKeyboard(ForgotPassword.this);
				// Shown before the request is queued so it covers the whole round trip.
				progressDialog.show();
				resetPassword(userName);
			}
		}
		break;

		case R.id.back:
			AnyTableApplication.preventMultipleClick(backImg);
			finish();
			break;
		}
	}

	/**
	 * userName is final because the anonymous getParams reads it later, when Volley builds the
	 * request body.
	 */
	private void resetPassword(final String userName) {
		StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "forgotpassword",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.i(TAG, "resetPasswordonResponse: "+response);

							String status = DefensiveClass.optString(jsonObject,"status");

							String message = DefensiveClass.optString(jsonObject,"message");

							// Only a status of "true", in any case, counts as success: its message
							// is toasted and the screen is closed. "false" and any other value
							// both show the message in an alert and keep the screen open for
							// another try.
							if (status.equalsIgnoreCase("true")) {
								Log.v("Registered successfully", "Successss");
								AnyTableApplication.normalToast(ForgotPassword.this,message);
								finish();
                            } else if (status.equalsIgnoreCase("false")) {
								AnyTableApplication.showDialog(ForgotPassword.this, getString(R.string.alert), message);
                            } else {
								AnyTableApplication.showDialog(ForgotPassword.this, getString(R.string.alert), message);
                            }

							// Runs only when parsing succeeds; the catch blocks and the error
							// listener dismiss the progress dialog otherwise.
							progressDialog.dismiss();
						} catch (JSONException e) {
							// Only a JSON parse failure also triggers the network check; the other
							// catch blocks just dismiss the dialog.
							e.printStackTrace();
							progressDialog.dismiss();
							checkNetwork();
						}catch (NullPointerException e){
							e.printStackTrace();
							progressDialog.dismiss();
						}catch (Exception e){
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "resetPasswordonErrorResponse: "+error.getMessage());
				progressDialog.dismiss();
				checkNetwork();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> stringStringHashMap = new HashMap<>();
				// The language is read from the "LangPref" preferences each time the body is built
				// and defaults to "en" when no code is stored.
				SharedPreferences shared = getSharedPreferences("LangPref", MODE_PRIVATE);
				String language_code = (shared.getString("language_code","en"));
				stringStringHashMap.put(Constants.TAG_EMAIL, userName);
				stringStringHashMap.put("type", type);
				stringStringHashMap.put("language", language_code);
				Log.i(TAG, "resetPasswordgetParams: "+stringStringHashMap);

				return stringStringHashMap;
			}
		};
		// A 20000 ms timeout with 0 retries means one attempt, then the error listener after about
		// 20 seconds without a reply.
		sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AnyTableApplication.getInstance().addToRequestQueue(sr);
	}


	/*
	 * Network Connection Alert
	 */
	private void checkNetwork() {
		// Toasts neterror only when there is no active network or it is neither connected nor
		// connecting. A connected device gets just a log line, so a server-side failure shows the
		// user nothing beyond the dismissed dialog.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();

		if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED
				|| activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
			Log.v("we are connected", "we are connected");
		} else {
			AnyTableApplication.normalToast(ForgotPassword.this,getString(R.string.neterror));
		}
	}
}
