/*
 * Hosts the user's main screen: a bottom navigation bar swaps fragments into content_frame through
 * switchContent, and mContent tracks which one is shown. Every tab except Home needs a user id
 * from GetSet; without one, the app restarts at LoginActivity in a cleared task. Back navigation
 * returns to the home fragment, and from home it asks before closing. onResume also acts on static
 * flags set by other screens. A pending search opens SearchHotels with the chosen cuisines and
 * location, and a completed payment jumps to the trips tab.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class UserMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = UserMainActivity.class.getSimpleName();
    /**
     * Static so other classes can reach the bar; onResume points it at this activity's view.
     */
    public static BottomNavigationView bottomNav;
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The fragment last put in content_frame; tab selection and back handling check its type to
     * avoid reloading the screen already shown.
     */
    Fragment mContent;
    /**
     * Private "SavedPref" preferences, assigned in onCreate.
     */
    public static SharedPreferences SavedPref;
    /**
     * These cuisine fields are rebuilt from HomeSearchView.cuisineArrayCopy on every onResume.
     */
    JSONArray cuisineParamArray = new JSONArray();
    JSONArray cuisineNameParamArray = new JSONArray();
    String cuisineName = "";
    ArrayList<String> cuisineIdList = new ArrayList<>();
    ArrayList<HashMap<String, String>> paramArray = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.guest_main_layout);
        bottomNav = (BottomNavigationView) findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(this);
        bottomNav.setItemIconTintList(null);
        bottomNav.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        SavedPref = getApplicationContext().getSharedPreferences("SavedPref", MODE_PRIVATE);
        // Restores the fragment stored under "mContent" by onSaveInstanceState, so a recreated
        // activity keeps it instead of starting again at home.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {
            switchContent(new UsersHomeFragment());
        }
    }

    public void switchContent(final Fragment fragment) {
        try {
            mContent = fragment;
            // Applies any queued transactions first, so this replace runs after them.
            fragmentManager.executePendingTransactions();
            // Every switch goes on the back stack under the same name "back".
            // commitAllowingStateLoss lets it run after state has been saved, at the cost that the
            // change may be lost if the activity is then recreated.
            fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // An IllegalStateException from the fragment manager is only printed, but mContent has
            // already been set to the new fragment.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns true for every item, so the tapped tab shows as selected even when the content
        // is unchanged or the user is sent to login.
        switch (item.getItemId()) {

            case R.id.homeTabItem:
                if (!(mContent instanceof UsersHomeFragment)) {
                    switchContent(new UsersHomeFragment());
                }
                break;
            case R.id.savedTabItem:
                // With no user id, the task is cleared, LoginActivity starts and this activity
                // finishes, with no content switch.
                if (GetSet.getUserId() == null) {
                    Intent intent = new Intent(UserMainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    if (!(mContent instanceof LikedList)) {
                        switchContent(new LikedList());
                    }
                }
                break;
            case R.id.tripsTabItem:
                if (GetSet.getUserId() == null) {
                    Intent intent = new Intent(UserMainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    if (!(mContent instanceof BookingFragment)) {
                        switchContent(new BookingFragment());
                    }
                }
                break;
            case R.id.chatTabItem:
                if (GetSet.getUserId() == null) {
                    Intent intent = new Intent(UserMainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                } else {
                    if (!(mContent instanceof UserMessage)) {
                        switchContent(new UserMessage());
                    }
                }
                break;
            case R.id.profileTabItem:
                if (GetSet.getUserId() == null) {
                    Intent intent = new Intent(UserMainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                } else {
                    if (!(mContent instanceof ProfileFragment)) {
                        switchContent(new ProfileFragment());
                    }
                }
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // On the home screen, back asks for confirmation; OK finishes the activity and Cancel only
        // closes the dialog.
        if (mContent instanceof UsersHomeFragment) {
            Log.e("steps", "- 1");
            final AlertDialog alertDialog = new AlertDialog.Builder(UserMainActivity.this).create();
            alertDialog.setMessage(getResources().getString(R.string.exityes));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
            //work on message text view
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The buttons and message view exist only after show(), so they are styled after it.
            positiveButton.setTextColor(getResources().getColor(R.color.primary));
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.primary));
            TextView mtextmessage = alertDialog.getWindow().findViewById(android.R.id.message);
            // The font is loaded from the app assets each time the dialog opens and is applied to
            // the message and both buttons.
            Typeface m_typeface =  Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");
            mtextmessage.setTypeface(m_typeface);
            positiveButton.setTypeface(m_typeface);
            negativeButton.setTypeface(m_typeface);
        } else {
            Log.e("steps", "- 2");
            // Off the home screen, the default back handling runs first and another pop is queued;
            // the code then always ends on a fresh home fragment.
            super.onBackPressed();
            fragmentManager.popBackStack();
            if (!(mContent instanceof SearchHotels)) {
                mContent = new UsersHomeFragment();
                // With more than one entry left, everything from the second entry upward is popped
                // inclusively and applied at once, so only the bottom entry stays under the new
                // home fragment.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(1);
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.executePendingTransactions();
                    switchContent(mContent);
                    Log.e("steps", "- 3");
                }
                else {
                    Log.e("steps", "- 4");
                    switchContent(mContent);
                }
                // setChecked only moves the highlight to Home and does not call
                // onNavigationItemSelected; the branch that leaves SearchHotels skips this step.
                bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
            } else {
                Log.e("steps", "- 5");
                mContent = new UsersHomeFragment();
                switchContent(mContent);
            }
        }
    }
    /**
     * Posts the user's notification settings with all four switches set to "1"; the reply and any
     * error are only logged.
     */
    private void setsettings() {
        StringRequest saveFeedback = new StringRequest(Request.Method.POST, Configs.URL + "setsettings", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v("Login Error", "Error: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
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
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("push_notification", "1");
                params.put("notification_messages", "1");
                params.put("notification_reservation", "1");
                params.put("email_reservation", "1");
                Log.e("inputparam", "-" + params);
                return params;
            }
        };
        saveFeedback.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // Setting Timeout
        AnyTableApplication.getInstance().addToRequestQueue(saveFeedback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only a fragment that is currently added is stored, because putFragment rejects one
            // that is not in the manager.
            if (mContent != null)
                if (mContent.isAdded())
                    getSupportFragmentManager().putFragment(outState, "mContent", mContent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared against this activity's own view, so a newer instance that has already taken
        // over the static field keeps its reference.
        if (bottomNav == findViewById(R.id.bottomNav))
            bottomNav = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static bar is this screen's again once it is back on top (see onDestroy).
        bottomNav = (BottomNavigationView) findViewById(R.id.bottomNav);
        Log.i(TAG, "HomeSearchViewonResu: " + HomeSearchView.cuisineArrayCopy.size());
        Log.i(TAG, "HomeSearchViewonResum: " + Constants.locationData.get("name"));
        // Rebuilds the cuisine id and name lists from the shared HomeSearchView selection each
        // time the screen returns.
        cuisineIdList.clear();
        ArrayList cuisine_id = new ArrayList();
        ArrayList name = new ArrayList();
        String cuisinestr = "";
        for (int i = 0; i < HomeSearchView.cuisineArrayCopy.size(); i++) {
            if (i == (HomeSearchView.cuisineArrayCopy.size() - 1))
                cuisinestr = cuisinestr + HomeSearchView.cuisineArrayCopy.get(i).get("name");
            else
                cuisinestr = cuisinestr + HomeSearchView.cuisineArrayCopy.get(i).get("name") + ", ";

            cuisine_id.add(HomeSearchView.cuisineArrayCopy.get(i).get("id"));
            name.add(HomeSearchView.cuisineArrayCopy.get(i).get("name"));
            cuisineIdList.add(HomeSearchView.cuisineArrayCopy.get(i).get("id"));
        }
        cuisineParamArray = new JSONArray(cuisine_id);
        Log.i(TAG, "usermainonResum: " + cuisineIdList);
        Log.i(TAG, "usermainonResume: " + HomeSearchView.cuisineArrayCopy + HomeSearchView.cuisineArrayCopy.size());
        cuisineNameParamArray = new JSONArray(name);
        // The list's toString, e.g. ["Thai", "Indian"] becomes "[Thai, Indian]"; the replaceAll
        // below strips the brackets to "Thai, Indian".
        cuisineName = name.toString();
        // Set by the search flow; it is cleared here, with the language and cuisine filter lists,
        // so the search screen opens only once per search.
        if (SearchHotels.fromSearch) {
            LanguageListActivity.languagearray.clear();
            SearchHotels.fromSearch = false;
            LanguageListActivity.languagearray.clear();
            CuisineFilter.filterCuisineArray.clear();

            Bundle args = new Bundle();
            args.putStringArrayList("cuisine_id", cuisineIdList);
            args.putString("cuisine_name", cuisineName.replaceAll("[\\[\\](){}]", ""));
            // Coordinates are passed only when at least one is non-zero; for 0,0, SearchHotels
            // gets no lat, lon or location keys.
            if (ChooseLocation.lat != 0 || ChooseLocation.lon != 0) {
                args.putString("lat", Double.toString(ChooseLocation.lat));
                args.putString("lon", Double.toString(ChooseLocation.lon));
                args.putString("location", Constants.locationData.get("name"));
            }
            mContent = new SearchHotels();
            mContent.setArguments(args);
            // Unlike switchContent, this replace is not added to the back stack;
            // executePendingTransactions applies it at once.
            fragmentManager.beginTransaction().replace(R.id.content_frame, mContent).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        if(StripeActivity.completePayment){
            // Clicking the trips item goes through the same listener as a tap, so a user with no
            // id is still sent to login; the flag is cleared afterwards so this fires once.
            bottomNav.findViewById(R.id.tripsTabItem).performClick();
            StripeActivity.completePayment = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "usermainonActivityResult: " + requestCode);
    }

    /**
     * Builds the device name as manufacturer and model joined by one space, and logs it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Log.e("TAG", "getDeviceName: " + manufacturer + " " + model);
        return manufacturer + " " + model;
    }
}
