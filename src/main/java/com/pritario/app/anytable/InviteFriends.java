/*
 * Lets the user invite people by email, share a referral link, or read terms text loaded from the
 * server. Email tokens typed into the completion view are collected into the static sendmail list
 * by the token listener. The invite button joins them into a comma-separated string in Emails and
 * posts it through SendInvite, which reports the result and clears the list on success.
 * getadmindata runs once from onCreate and fills admindata, whose main_content and sub_content
 * entries are rendered as HTML in the terms WebView. stepcount records whether the terms panel is
 * open, so back closes the panel before leaving the activity.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.ContactsCompletionView;
import com.pritario.app.external.Person;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends BaseActivity implements TokenCompleteTextView.TokenListener, View.OnClickListener {
    TextView titletxt, share, invit,terms;
    ImageView back;
    LinearLayout inviteLay,termsLay;
    /**
     * Static, so it outlives a single activity instance. It is cleared when the screen is created
     * and after a successful invite.
     */
    public static ArrayList<String> sendmail = new ArrayList<String>();
    ContactsCompletionView completionView;
    /**
     * Set in onClick just before SendInvite, and read later by getParams when Volley builds the
     * request body.
     */
    String Emails;
    Dialog dialog;
    WebView mainContent;
    private static final String TAG = "InviteFriends";
    /**
     * 0 while the invite form is shown and 1 while the terms panel replaces it; backAction reads
     * this value.
     */
    int stepcount=0;
    /**
     * Filled from the admin data response and read when the terms HTML is built.
     */
    HashMap<String, String> admindata = new HashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
        AnyTableApplication.registerReceiver(this);

        back = (ImageView) findViewById(R.id.back);

        titletxt = (TextView) findViewById(R.id.title);

        share = (TextView) findViewById(R.id.shareTxt);
        invit = (TextView) findViewById(R.id.invit);
        terms = (TextView) findViewById(R.id.terms);

        completionView = (ContactsCompletionView) findViewById(R.id.searchView);
        mainContent = findViewById(R.id.mainContent);
        inviteLay=findViewById(R.id.inviteLay);
        termsLay=findViewById(R.id.termsLay);

        back.setVisibility(View.VISIBLE);
        titletxt.setVisibility(View.VISIBLE);

        titletxt.setText(getString(R.string.invite_friends));

        if (AnyTableApplication.isRTL(InviteFriends.this)){
            completionView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (AnyTableApplication.isRTL(InviteFriends.this)){
            back.setRotation(180);
        }else{
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        invit.setOnClickListener(this);
        terms.setOnClickListener(this);
        // The terms label is HTML markup in a string resource, so it is parsed into styled text
        // before display.
        terms.setText(Html.fromHtml(getString(R.string.terms_con)));

        // A space ends the current token, so each space-separated entry becomes its own token and
        // fires onTokenAdded.
        completionView.setSplitChar(' ');
        sendmail.clear();
        completionView.setTokenListener(this);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        AnyTableApplication.hideKeyboard(InviteFriends.this, findViewById(R.id.parentLay));
        getadmindata();
        // The progress dialog is only created here. SendInvite shows it, so an invite cannot be
        // sent before onCreate has finished.
        dialog = AnyTableApplication.showProgressBar(InviteFriends.this, getString(R.string.please_wait));
    }

    private void SendInvite() {
        // Shown before the request is queued; every response and error path below dismisses it.
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "sendinvitefriends",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The status field is a string. "true" means the invite was sent,
                            // "error" leads to disabledDialog, and any other value shows a generic
                            // failure dialog with the server message.
                            String status = DefensiveClass.optString(obj, "status");
                            String message = DefensiveClass.optString(obj, "message");
                            if (status.equalsIgnoreCase("true")) {
                               AnyTableApplication.defaultdialog(InviteFriends.this,getResources().getString(R.string.invited),message);
                                // On success, both the visible tokens and the collected address
                                // list are cleared, so the next invite starts empty.
                                completionView.clear();
                                sendmail.clear();
                            } else if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("error")){
                                // disabledDialog is shown only when the shared application dialog
                                // is absent or not showing, which keeps repeated error responses
                                // from stacking dialogs.
                                if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                                    AnyTableApplication.disabledDialog(InviteFriends.this, DefensiveClass.optString(obj, "message"));
                            } else {
                                AnyTableApplication.defaultdialog(InviteFriends.this,"Failed",message);
                            }
                            for (int i=0;i<20;i++){

                            }
                            // The button was disabled in onClick to block a second submission.
                            // Every path through the response, including each catch block, turns
                            // it back on.
                            invit.setEnabled(true);
                        }
                        catch (JSONException e) {
                            invit.setEnabled(true);
                            e.printStackTrace();
                        }
                        catch (NullPointerException ne){
                            invit.setEnabled(true);
                            ne.printStackTrace();
                        }
                        catch (Exception e){
                            invit.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        dialog.dismiss();
                        invit.setEnabled(true);
                    }


                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored Authorization value is sent unchanged, or an empty string when none
                // is stored.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                SharedPreferences lanpref=getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("user_id", GetSet.getUserId());
                params.put("email_id", Emails);
                // The language code saved by LanguageActivity under "language_code", defaulting to
                // "en".
                params.put("language",lanpref.getString("language_code","en"));
                Logger.v("parameters", "parameters==" + params);
                return params;
            }
        };
        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }
    private void getadmindata() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "admindata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiParsing apiparsing=new ApiParsing(InviteFriends.this);
                        // Parsing is handed to ApiParsing, and its entries are merged into
                        // admindata before the status check. They are therefore kept even when the
                        // status is not "true".
                        admindata.putAll(apiparsing.getadmindata(response));
                        Log.i(TAG, "getadmindataonResponse: "+Constants.TAG_DATA+admindata);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = DefensiveClass.optString(obj, "status");
                            if (status.equalsIgnoreCase("true")) {
                                mainContent.getSettings().setJavaScriptEnabled(true);
                                // A wide viewport with overview mode scales the server HTML to fit
                                // the screen width.
                                mainContent.getSettings().setLoadWithOverviewMode(true);
                                mainContent.getSettings().setUseWideViewPort(true);
                                getSharedPreferences("ThemePref", MODE_PRIVATE);
                                // In RTL, main_content is wrapped in an html element with
                                // dir="rtl", and sub_content is appended after the closing tag.
                                // Otherwise the two parts are joined with a newline. Both are
                                // loaded as UTF-8 HTML.
                                if (AnyTableApplication.isRTL(InviteFriends.this))
                                    mainContent.loadDataWithBaseURL(null, "<html dir=\"rtl\" lang=\"\"><body>"+admindata.get("main_content")+"</body></html>\n" +
                                            admindata.get("sub_content"), "text/html", "UTF-8", null);
                                else
                                    mainContent.loadDataWithBaseURL(null, admindata.get("main_content")+"\n" +
                                            admindata.get("sub_content"), "text/html", "UTF-8", null);
                            } else if (status.equalsIgnoreCase("error")) {
                                // An "error" status shows the server message in an alert. Any
                                // other status that is not "true" leaves the WebView empty.
                                AnyTableApplication.showErrorDialog(InviteFriends.this,getString(R.string.alert),DefensiveClass.optString(obj,"message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the terms panel then shows no content.
                        Log.e(TAG, "getadmindataonErrorResponse: "+error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                SharedPreferences lanpref=getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("language",lanpref.getString("language_code","en"));
                Log.i(TAG, "getadmindatagetParams: "+params);
                return params;
            }
        };
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }
    /**
     * When stepcount is 1, it closes the terms panel and restores the invite form; otherwise it
     * finishes the activity. Both the toolbar back button and the system back key go through here.
     */
    private void backAction()
    {
        if(stepcount==1)
        {
            stepcount = 0;
            invit.setVisibility(View.VISIBLE);
            inviteLay.setVisibility(View.VISIBLE);
            termsLay.setVisibility(View.GONE);
        }
        else
            finish();
    }
    @Override
    public void onTokenAdded(Object token) {
        // Appends the token's address. It is an ArrayList, so an address added twice appears twice
        // in Emails.
        sendmail.add(((Person) token).getEmail());
        Log.v("Add" + ((Person) token).getEmail(), "mail" + sendmail);
    }

    @Override
    public void onTokenRemoved(Object token) {
        for (Object object : completionView.getObjects()) {

        }
        // ArrayList.remove drops only the first matching entry, so one duplicate stays if the
        // address was added twice.
        sendmail.remove(((Person) token).getEmail());
        Log.v("remove" + ((Person) token).getEmail(), "mail" + sendmail);
    }
    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sharing disables the button while the chooser is open, and returning to this activity
        // turns it back on.
        share.setEnabled(true);
        AnyTableApplication.registerReceiver(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AnyTableApplication.unregisterReceiver(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //back
            case R.id.back:
                AnyTableApplication.preventMultipleClick(back);
                backAction();
                break;
            //invite
            case R.id.invit:
                AnyTableApplication.preventMultipleClick(invit);
                // Stays disabled until the SendInvite callbacks or the validation failure below
                // turn it back on.
                invit.setEnabled(false);
                if (!sendmail.isEmpty()) {
                    Emails = sendmail.toString();
                    Emails = Emails.replace("[", "");
                    Emails = Emails.replace("]", "");
                    Emails = Emails.replaceAll(" ", "");
                    Logger.v("Emails====", "" + Emails);
                    SendInvite();
                } else {
                    // With no tokens, the raw typed text is accepted only if the whole trimmed
                    // text matches the platform email pattern. Otherwise an alert asks for an
                    // email and the button is turned back on.
                    if (completionView.getText().toString().trim().length() != 0
                            && Patterns.EMAIL_ADDRESS.matcher(completionView.getText().toString().trim()).matches()) {
                        Emails=completionView.getText().toString().trim();
                        SendInvite();
                    }
                    else{
                        AnyTableApplication.showDialog(InviteFriends.this, getResources().getString(R.string.alert),
                                getResources().getString(R.string.enteremail));
                        invit.setEnabled(true);
                    }
                }
                break;
            //share
            case R.id.shareTxt:
                AnyTableApplication.preventMultipleClick(share);
                share.setEnabled(false);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the referral URL as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, GetSet.getReferUrl());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                break;
            case R.id.terms:
                AnyTableApplication.preventMultipleClick(terms);
                AnyTableApplication.hideSoftKeyboard(this);
                // Switches to the terms panel. The form and the invite button stay hidden until
                // backAction resets stepcount to 0.
                stepcount=1;
                invit.setVisibility(View.GONE);
                inviteLay.setVisibility(View.GONE);
                termsLay.setVisibility(View.VISIBLE);
                break;

        }
    }
}
