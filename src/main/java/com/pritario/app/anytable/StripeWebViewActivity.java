/*
 * Hosts a WebView that opens the payout onboarding page given in the "stripeURL" intent extra, and
 * watches each finished page load for a "code=" query value. When a code shows up, createAccount
 * posts it with the user id and language to the server's "createhotelaccount" endpoint, using the
 * Authorization header kept in stored preferences. The isRequesting and isLoaded flags are shared
 * between the WebViewClient callbacks and the Volley listeners. Together they keep at most one
 * request in flight and stop further requests once the server has answered "true". A "false"
 * status reloads the start page so the user can go through the flow again.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StripeWebViewActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "StripeWebViewActivity";
    WebView webView;
    ProgressBar progressBar;
    ImageView back;
    LinearLayout successLay;
    TextView titleTxt;
    /**
     * stripeURL is the page initWebView loads, both at start and on every reload; it keeps its
     * empty default when the intent carries no extras.
     */
    String stripeURL = "", stripeURLCode = "";
    /**
     * Set true only after the server answers "true" for a code, and never reset while this
     * activity lives.
     */
    boolean isLoaded;
    /**
     * True from the moment createAccount queues its request until either Volley listener runs.
     */
    boolean isRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        successLay = findViewById(R.id.successLay);
        titleTxt = findViewById(R.id.title);
        back = findViewById(R.id.back);
        isLoaded = false;
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.payout_preferences));
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start edge.
        if (AnyTableApplication.isRTL(StripeWebViewActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        if (getIntent().getExtras() != null) {
            stripeURL = getIntent().getStringExtra("stripeURL");
            Log.i(TAG, "webViewonCreate: " + stripeURL);
        }
        initWebView();
    }

    /**
     * Runs from onCreate and again after a "false" server status. Each time it reinstalls the
     * client and settings, clears the cache and loads stripeURL; any exception is only logged, and
     * the page is then left unloaded.
     */
    private void initWebView() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            WebViewLoad data = new WebViewLoad();
            // The client must be attached before loadUrl so that the first page's onPageStarted
            // and onPageFinished already reach this activity.
            webView.setWebViewClient(data);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Passing true drops the disk cache as well, so every load or reload fetches the
            // onboarding page fresh.
            webView.clearCache(true);
            loadUrl(stripeURL);
        } catch (Exception e) {
            Log.w(TAG, "setUpNavigationView", e);
        }
    }

    /**
     * Ties the page lifecycle to the progress bar, and pulls the authorization code out of
     * finished URLs.
     */
    private class WebViewLoad extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "WebViewLoadonPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.i(TAG, "WebViewLoadshouldOverrideUrlLoading: " + url);
            loadStripeURL(url, webView);
            // The URL is loaded into this same WebView and true is returned, so every navigation
            // stays in this screen, and each landing page passes through onPageFinished for code
            // detection.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Only the text after the first "code=" up to the next "&" is kept, so anything
            // appended after it (such as "&state=...") is not sent along as part of the code.
            if (url.contains("code=")) {
                String stripeCode = url.substring(url.indexOf("code=") + "code=".length());
                int ampIndex = stripeCode.indexOf('&');
                if (ampIndex >= 0) {
                    stripeCode = stripeCode.substring(0, ampIndex);
                }
                Log.i(TAG, "WebViewLoadonPageFinishe: " + stripeCode);
                // isLoaded turns true only after the server accepts a code, so later page loads
                // carrying "code=" do not create a second account; isRequesting blocks a second
                // request while one is still pending.
                if (!isLoaded && !isRequesting) {
                    createAccount(stripeCode);
                }
            }
            Log.i(TAG, "WebViewLoadonPageFinished: " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url.toString());
    }

    private void loadStripeURL(String url, WebView webView) {
        // Loads into the WebView passed in by the client callback, not into the activity field.
        webView.loadUrl(url.toString());
    }

    /**
     * Sets isRequesting before queueing, so page loads that finish while the POST is pending
     * cannot start a second one.
     */
    private void createAccount(final String stripeCode) {
        isRequesting = true;
        progressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "createhotelaccount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isRequesting = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    Log.i(TAG, "createAccountonResponse: "+response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // Only a "true" status sets isLoaded. An empty code shows successLay and keeps
                    // the screen open; any other code closes the screen and toasts the server
                    // message.
                    if (status.equalsIgnoreCase("true")) {
                        isLoaded = true;
                        Log.i(TAG, "createAccountonResponsetrue: "+response);
                        if (stripeCode.equalsIgnoreCase("")){
                            Log.i(TAG, "createAccountonResponsetrueif: "+response);
                            successLay.setVisibility(View.VISIBLE);
                        }else {
                            Log.i(TAG, "createAccountonResponsetrueelse: "+response);
                            finish();
                            AnyTableApplication.normalToast(StripeWebViewActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        Log.i(TAG, "createAccountonResponsefalse: "+response);
                        initWebView();
                    } else if (status.equalsIgnoreCase("error")) {
                        Log.i(TAG, "createAccountonResponseerror: "+response);
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                            Log.i(TAG, "createAccountonResponseerrorif: "+response);
                            AnyTableApplication.disabledDialog(StripeWebViewActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else {
                        Log.i(TAG, "createAccountonResponseerrorelse: "+response);
                        AnyTableApplication.normalToast(StripeWebViewActivity.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                    Log.i(TAG, "createAccountonResponseelsell: "+response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag here lets the next page load that carries a code retry the
                // request.
                isRequesting = false;
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "createAccountonErrorResponse: "+error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends an empty Authorization value when the preference was never stored.
                params.put("Authorization", GetSet.getPref(StripeWebViewActivity.this).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("code", stripeCode);
                // Language comes from the "LangPref" preferences and falls back to "en".
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.i(TAG, "createAccountgetParams: "+params);
                return params;
            }
        };
        // 80-second timeout with zero retries, so Volley never sends this POST twice; with no
        // retries the backoff multiplier of 1 has no effect.
        sr.setRetryPolicy(new DefaultRetryPolicy(80000, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            AnyTableApplication.preventMultipleClick(back);
            finish();
        }
    }
}
