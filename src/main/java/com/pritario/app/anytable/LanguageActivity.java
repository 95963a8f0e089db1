/*
 * Lets the user switch the app language between English, French and Arabic. The current default
 * locale's language decides which checkbox appears checked, and tapping the language already in
 * use only shows a toast. Choosing a different one saves its code under "language_code" in
 * LangPref, applies it through LocaleManager, and reports it to the server in signOut. It then
 * restarts the matching main screen in a new, cleared task. InviteFriends reads the same
 * preference key when it sends the language to the server.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.LocaleManager;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageActivity extends BaseActivity implements View.OnClickListener{
    ImageView back,engCheck,frenchCheck,arCheck;
    RelativeLayout englishLay,frenchLay,arabicLay;
    SharedPreferences lanpref;
    public SharedPreferences fcmPref;

    /**
     * Static editor over LangPref, created in onCreate. setNewLocale writes through it, so it must
     * not run before onCreate.
     */
    public static SharedPreferences.Editor editor;
    TextView title;
    public static final String TAG = "LanguageActivity";
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        englishLay=(RelativeLayout)findViewById(R.id.englishLay);
        frenchLay=(RelativeLayout)findViewById(R.id.frenchLay);
        arabicLay=(RelativeLayout)findViewById(R.id.arabicLay);

        engCheck=(ImageView)findViewById(R.id.engCheck);
        frenchCheck=(ImageView)findViewById(R.id.frCheck);
        arCheck=(ImageView)findViewById(R.id.arCheck);

        lanpref=getSharedPreferences("LangPref",MODE_PRIVATE);
        editor=lanpref.edit();
        fcmPref = getApplicationContext().getSharedPreferences("PushNotPref", MODE_PRIVATE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        if(AnyTableApplication.isRTL(LanguageActivity.this))
            back.setRotation(180);
        else
            back.setRotation(0);

        englishLay.setOnClickListener(this);
        frenchLay.setOnClickListener(this);
        arabicLay.setOnClickListener(this);

        title.setText(getString(R.string.change_language));

        // The check compares the default locale's language, not the saved preference. Any language
        // other than "en" or "fr", not only Arabic, marks the Arabic box as checked.
        if( Locale.getDefault().getLanguage().equals("en")){
            engCheck.setImageResource(R.drawable.ic_check);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.blank_checkbox);
        }
        else if( Locale.getDefault().getLanguage().equals("fr")){
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.ic_check);
            arCheck.setImageResource(R.drawable.blank_checkbox);
        }else{
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.ic_check);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    /**
     * The code is committed synchronously before the locale is applied, so the new task already
     * sees the saved value. signOut only queues its request and does not wait for it. The main
     * screen is then started with NEW_TASK and CLEAR_TASK, which removes this activity and the
     * rest of the back stack. It always returns true.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        editor.putString("language_code", language);
        editor.commit();
        LocaleManager.setNewLocale(this, language);
        signOut(language);
        // Only the user type "user" goes to UserMainActivity; any other type, including an empty
        // one, goes to HotelMainActivity.
        if (GetSet.getUserType().equals("user")) {
            Intent i = new Intent(LanguageActivity.this, UserMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(LanguageActivity.this, HotelMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        if (restartProcess) {
            System.exit(0);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.englishLay:
                AnyTableApplication.preventMultipleClick(englishLay);
                // Tapping the language that is already active shows a toast instead of reapplying
                // it, so no restart or server call happens.
                if( Locale.getDefault().getLanguage().equals("en")){
                    AnyTableApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
                } else {
                    engCheck.setImageResource(R.drawable.ic_check);
                    arCheck.setImageResource(R.drawable.blank_checkbox);
                    frenchCheck.setImageResource(R.drawable.blank_checkbox);
                    setNewLocale("en", false);
                }
                break;
            case R.id.frenchLay:
                AnyTableApplication.preventMultipleClick(frenchLay);
                if( Locale.getDefault().getLanguage().equals("fr")){
                    AnyTableApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
                } else {
                    engCheck.setImageResource(R.drawable.blank_checkbox);
                    frenchCheck.setImageResource(R.drawable.ic_check);
                    arCheck.setImageResource(R.drawable.blank_checkbox);
                    setNewLocale("fr",false);
                }
                break;
            case R.id.arabicLay:
                AnyTableApplication.preventMultipleClick(arabicLay);
                if( Locale.getDefault().getLanguage().equals("ar")){
                    AnyTableApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
                } else {
                    engCheck.setImageResource(R.drawable.blank_checkbox);
                    frenchCheck.setImageResource(R.drawable.blank_checkbox);
                    arCheck.setImageResource(R.drawable.ic_check);
                    setNewLocale("ar",false);
                }
                break;

        }

    }
    /**
     * Posts the device's ANDROID_ID with type "language" and the new language code. The response
     * and any error are only logged, so the locale change goes ahead whatever the outcome.
     */
    private void signOut(final String langcode){

        final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringRequest strReq = new StringRequest(Request.Method.POST, Configs.URL + "pushsignout", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("response", "-" + response.toString());
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("signoutError", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put(Constants.TAG_DEVICE_ID, deviceId);
                params.put("type", "language");
                params.put("language", langcode);


                Log.v(TAG, "addDeviceIdParams=" + params);
                return params;
            }

        };

        // A 20-second timeout with no retries, so the request is sent at most once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(strReq);

    }
}
