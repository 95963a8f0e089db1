/*
 * Shows four notification toggles, loads their current values from the server, and posts any
 * changes back when the user leaves the screen. onCreate hides the main layout behind a loader and
 * starts getsettingsdata. Its reply turns each "enable" value into a checked box and then reveals
 * the layout. Each checkbox listener writes "1" or "0" under its setting key into namevaluepairs.
 * That map is shared with setsettings, which adds the user id and sends it as the POST body. Both
 * the back arrow and the system back key call setsettings before the screen closes, so the queued
 * request carries whatever toggles changed.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.utils.GetSet;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "NotificationActivity";
    TextView title;
    ImageView back;
    CheckBox pushnotification, messages, notreseravation, emailreservation;
    /**
     * Settings parsed from the server reply, keyed by setting name, where the value "enable" means
     * the setting is on.
     */
    HashMap<String, String> datas = new HashMap<>();
    /**
     * Settings waiting to be uploaded. The checkbox listeners fill it and setsettings reuses it as
     * its request parameters, so it holds only keys whose box changed state after the listeners
     * were attached.
     */
    HashMap<String, String> namevaluepairs = new HashMap<>();
    AVLoadingIndicatorView loader;
    RelativeLayout mainlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        pushnotification = findViewById(R.id.pushnotification);
        messages = findViewById(R.id.messages);
        notreseravation = findViewById(R.id.notificationreservation);
        emailreservation = findViewById(R.id.emailreservation);
        loader = findViewById(R.id.loadingIndicator);
        mainlay = findViewById(R.id.mainLay);
        title.setText(getString(R.string.notification));
        back.setOnClickListener(this);
        if (AnyTableApplication.isRTL(NotificationActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // The form stays hidden until the settings reply arrives, so the user never sees or
        // toggles default unchecked boxes that the reply would then overwrite.
        mainlay.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        // The request is asynchronous and Volley delivers its reply on the main thread. The
        // listeners below are therefore always attached before the reply calls setChecked, and
        // those calls record entries in namevaluepairs for boxes that actually flip.
        getsettingsdata();

        // CompoundButton fires this only when the checked state changes. For example, loading
        // "enable" flips the box from unchecked and stores "1", while loading any other value
        // leaves it unchecked and stores nothing.
        pushnotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    namevaluepairs.put("push_notification", "1");
                } else {
                    namevaluepairs.put("push_notification", "0");
                }
            }
        });

        messages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    namevaluepairs.put("notification_messages", "1");
                } else {
                    namevaluepairs.put("notification_messages", "0");
                }
            }
        });
        notreseravation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    namevaluepairs.put("notification_reservation", "1");
                } else {
                    namevaluepairs.put("notification_reservation", "0");
                }
            }
        });
        emailreservation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    namevaluepairs.put("email_reservation", "1");
                } else {
                    namevaluepairs.put("email_reservation", "0");
                }
            }
        });
    }

    /**
     * Fetches the current toggle values for the logged-in user and fills the checkboxes from them.
     */
    private void getsettingsdata() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "getsettings",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getsettingsdataonResponse: " + response);
                        ApiParsing apiParsing = new ApiParsing(NotificationActivity.this);
                        // putAll merges into datas, so keys from an earlier reply stay unless the
                        // new reply overwrites them.
                        datas.putAll(apiParsing.getsettings(response));
                        // An empty parse result leaves the loader spinning and the layout hidden;
                        // only a non-empty result reveals the form.
                        if (datas.size() != 0) {
                            // Any value other than exactly "enable" counts as off.
                            if (datas.get("push_notification").equals("enable")) {
                                pushnotification.setChecked(true);
                            } else {
                                pushnotification.setChecked(false);
                            }
                            if (datas.get("notification_messages").equals("enable")) {
                                messages.setChecked(true);
                            } else {
                                messages.setChecked(false);
                            }
                            if (datas.get("notification_reservation").equals("enable")) {
                                notreseravation.setChecked(true);
                            } else {
                                notreseravation.setChecked(false);
                            }
                            if (datas.get("email_reservation").equals("enable")) {
                                emailreservation.setChecked(true);
                            } else {
                                emailreservation.setChecked(false);
                            }
                            mainlay.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "getsettingsdataonErrorResponse: " + error.getMessage());
                        // On failure the form is still revealed, with every box in its default
                        // unchecked state.
                        mainlay.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The auth token is read from the app preferences when Volley builds the request.
                headers.put("Authorization", GetSet.getPref(NotificationActivity.this).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id from GetSet is the only body parameter.
                params.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getsettingsdatagetParams: " + params);
                return params;
            }

        };
        //Setting retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With the 20 second timeout and zero retries set just above, a slow server produces a
        // single error callback instead of repeated requests.
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Uploads namevaluepairs. The reply is only logged, so the screen never shows whether the save
     * worked.
     */
    private void setsettings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "setsettings",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "setsettingsonResponse: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "setsettingsonErrorResponse: " + error.getMessage());
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The user id is added to the shared map each time Volley asks for params, and the
                // same map object is returned. The body is therefore every setting toggled during
                // this visit plus the id.
                namevaluepairs.put("user_id", GetSet.getUserId());
                Log.i(TAG, "setsettingsgetParams: " + namevaluepairs);
                return namevaluepairs;
            }

        };
        //Setting retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // The save is queued on the application instance before the activity finishes, so queuing
        // does not depend on this screen staying open.
        setsettings();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause ties the application receiver to the
        // period when this screen is visible.
        AnyTableApplication.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnyTableApplication.unregisterReceiver(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Follows the same save-then-close order as onBackPressed; the back view is handed to
            // preventMultipleClick before saving.
            AnyTableApplication.preventMultipleClick(back);
            setsettings();
            finish();
        }

    }
}
