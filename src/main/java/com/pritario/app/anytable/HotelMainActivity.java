/*
 * Hosts the hotel side's main screen, where a bottom navigation bar swaps five fragments into
 * content_frame and mContent keeps pointing at the one last put there. Each tab swap goes through
 * switchContent, which pushes a back stack entry. That lets onBackPressed unwind to entry 0,
 * normally the dashboard pushed in onCreate, or ask to exit when the dashboard is already showing.
 * The bar sits in a static field shared across instances: onResume rebinds it to this screen's
 * view, and onDestroy clears it only if it still holds that view. On creation the activity also
 * posts an admindata request whose result fills GetSet's hotel status and calendar flag.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener{
    /**
     * Process-wide handle to the "SavedPref" preferences file, opened in mode 0 (private to the
     * app) and reassigned on every onCreate.
     */
    public static SharedPreferences SavedPref;
    /**
     * Taken when the activity is constructed and used for every transaction and back stack query
     * below.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The fragment last handed to switchContent or found in content_frame after a back pop; tab
     * selection and Back handling decide what to do by its type.
     */
    Fragment mContent;
    Dialog permissionDialog;
    private static final String TAG = "HotelMainActivity";
    /**
     * Static, so it outlives this instance and is shared with any other instance of this activity.
     */
    static BottomNavigationView bottomNav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,R.anim.fade_out);
        setContentView(R.layout.host_main_layout);
        bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(this);
        // A null tint list lets the menu icons keep their own drawable colours instead of the
        // default selection tint.
        bottomNav.setItemIconTintList(null);
        // Fixed left-to-right so the tab order stays the same in right-to-left locales.
        bottomNav.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        SavedPref = getApplicationContext().getSharedPreferences("SavedPref", 0);
        // After recreation the fragment manager restores its fragments itself; this only recovers
        // the reference saved under "mContent" in onSaveInstanceState.
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(
                    savedInstanceState, "mContent");
        // The dashboard is pushed only when no saved fragment was recovered, so on a fresh start
        // it becomes the back stack entry that onBackPressed unwinds to.
        if (mContent == null)
            switchContent(new DashBoard());
        // Runs on every creation, rotation included; the response only updates GetSet and touches
        // no views.
        getadmindata();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // putFragment throws IllegalStateException for a fragment not attached to this
            // manager, so a fragment that is not added is skipped and the catch covers the rest.
            if (mContent != null && mContent.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "mContent", mContent);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each branch replaces the content only when a different screen type is showing, so
        // tapping the current tab adds no back stack entry; returning true for every id, unmatched
        // ones included, lets the bar show the tapped item as selected.
        switch (item.getItemId()){
            case R.id.dashTabItem:
                if (!(mContent instanceof DashBoard))
                    switchContent(new DashBoard());
                break;
            case R.id.calendarTabItem :
                if(!(mContent instanceof ActivateCalendar))
                    switchContent(new ActivateCalendar());
                break;

            case R.id.listingTabItem :
                if(!(mContent instanceof BookingFragment))
                    switchContent(new BookingFragment());
                break;

            case R.id.profileTabItem:
                if(!(mContent instanceof ProfileFragment))
                    switchContent(new ProfileFragment());
                break;

            case R.id.progressTabItem :
                if(!(mContent instanceof HotelMessage))
                    switchContent(new HotelMessage());
                break;
        }
        return true;
    }

    public void switchFrag(int clickedPosition)
    {
        // Selecting a tab in code fires onNavigationItemSelected, so position 3 opens HotelMessage
        // and 2 opens BookingFragment through the same path as a tap; any other position only
        // logs.
        Log.i(TAG, "switchFrag: " + clickedPosition);
        if(clickedPosition ==3 )
            bottomNav.setSelectedItemId(R.id.progressTabItem);
        else if(clickedPosition ==2)
            bottomNav.setSelectedItemId(R.id.listingTabItem);
    }
    public void switchContent(Fragment fragment) {
        try {
            // Recorded before the commit so the tab checks and onSaveInstanceState see the new
            // screen.
            mContent = fragment;
            // Every call pushes an entry named "back"; commitAllowingStateLoss lets a swap go
            // through even after the state was saved, but such a swap is not part of that saved
            // state.
            fragmentManager
                    .beginTransaction()
                    .addToBackStack("back")
                    .replace(R.id.content_frame, fragment)
                    .setTransition(
                            FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
            // Runs the commit now, so the frame already holds the fragment when this method
            // returns and back stack counts are current.
            fragmentManager.executePendingTransactions();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // On the dashboard, Back asks for confirmation instead of leaving: OK finishes the
        // activity and Cancel only closes the dialog.
        if (mContent instanceof DashBoard){
            Log.e("step","1");
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.exityes));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            // AlertDialog creates its buttons and message view during show(), so these lookups
            // must come after it.
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(getResources().getColor(R.color.primary));
            Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextColor(getResources().getColor(R.color.primary));
            TextView view = (TextView)alertDialog.getWindow().findViewById(android.R.id.message);
            // The font is read from assets on each such Back press and applied to the message and
            // both buttons.
            Typeface face = Typeface.createFromAsset(getAssets(),"gotham_medium.ttf");
            view.setTypeface(face);
            positive.setTypeface(face);
            negative.setTypeface(face);
        }
        else{
            // Pops the top entry first. Example: with stack [dashboard, calendar, bookings] and
            // bookings showing, this leaves [dashboard, calendar]; two entries remain, so popping
            // entry 1 inclusive leaves [dashboard] and mContent becomes that dashboard fragment.
            super.onBackPressed();
            // Default for the branch below where only one entry or none is left and a new
            // dashboard must be pushed.
            mContent = new DashBoard();
            if(fragmentManager.getBackStackEntryCount() > 1){
                FragmentManager.BackStackEntry entry=fragmentManager.getBackStackEntryAt(1);
                fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.executePendingTransactions();
                mContent = fragmentManager.findFragmentById(R.id.content_frame);
                Log.e("step","2");
            }
            else{
                // This path pushes a new DashBoard through switchContent and so adds a back stack
                // entry instead of popping.
                Log.e("step","3");
                switchContent(mContent);
            }
            // Both branches end on entry 0 or a new dashboard, so the dashboard tab is marked to
            // match.
            bottomNav.getMenu().findItem(R.id.dashTabItem).setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static bar is this screen's again once it is back on top: a home opened over it
        // and then closed releases the bar it had set.
        bottomNav = findViewById(R.id.bottomNav);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the static field still holds this activity's own bar; another instance
        // that rebound it in its onResume keeps it.
        if (bottomNav == findViewById(R.id.bottomNav))
            bottomNav = null;
    }

    /**
     * Posts the user's notification settings with all four flags set to "1"; the response and any
     * error are only logged.
     */
    private void setsettings() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "setsettings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("Login Error", "Error: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored token is sent as is; an empty string goes out when none is saved.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("push_notification","1");
                params.put("notification_messages","1");
                params.put("notification_reservation","1");
                params.put("email_reservation","1");
                Log.e("inputparam","-"+params);
                return params;
            }
        };

        // 20 second timeout and zero retries, so a slow or failed request reaches the error
        // listener once and is not resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }
    /**
     * Posts user_id to admindata. When status is "true" in any letter case, it stores
     * result.hotel_status and result.isCalendar in GetSet, each as an empty string when its key is
     * absent.
     */
    private void getadmindata() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "admindata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getadmindataonResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any other status leaves GetSet as it was.
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                                // getJSONObject throws JSONException when result is missing or not
                                // an object; that happens before either setter runs, so GetSet
                                // stays unchanged.
                                JSONObject objectResult = jsonObject.getJSONObject("result");
                                GetSet.setHotelStatus(objectResult.has("hotel_status")? objectResult.getString("hotel_status"): "");
                                GetSet.setIsCalendar(objectResult.has("isCalendar") ? objectResult.getString("isCalendar"):"");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "getadmindataonErrorResponse: " + error.getMessage());
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getadmindatagetParams: " + params);
                return params;
            }
        };


        // Same single-attempt, 20 second policy as setsettings.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }

}
