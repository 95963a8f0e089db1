/*
 * Holds process-wide state for the app and a large set of static helpers that screens call
 * directly. The constructor builds a socket.io client over one OkHttp client, and onCreate
 * publishes the instance and sets up crash reporting, the device id, the admin preferences and the
 * connectivity IntentFilter. The static helpers sort time slots into day-part lists, format dates
 * and timestamps, build dialogs, hide the keyboard, filter input and clear the login session.
 * Several helpers share static state: the `dialog` field (used by registerReceiver, networkError
 * and disabledDialog), the offline snackbar and the current activity. Order matters:
 * registerReceiver uses `filter`, and signOut uses getInstance, and both are only set once
 * onCreate has run.
 */
package com.pritario.app.anytable;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.pritario.app.external.CustomTextView;
import com.pritario.app.external.LocaleManager;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.Configs;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA reads this annotation when ACRA.init is called in onCreate.
 */
@ReportsCrashes(
        formKey = "",
        mailTo = "crashlog@mail.example")

public class AnyTableApplication  extends Application implements LifecycleObserver {
    /**
     * Serves as the log tag and as the default Volley request tag, so requests queued here can be
     * cancelled together by this value.
     */
    public static final String TAG = AnyTableApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static AnyTableApplication mInstance;
    /**
     * Created lazily by getRequestQueue on first use and then kept for the whole process.
     */
    private RequestQueue mRequestQueue;
    /**
     * The T and Z are quoted literals, so a SimpleDateFormat built from this pattern treats the
     * trailing Z as a letter, not a zone offset; the zone comes only from whatever setTimeZone the
     * caller applies.
     */
    public static final String UTC_DATE_PATTERN  = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Opened in onCreate from the "AirfinchAdminPref" file, separate from the "AnyTablePref" file
     * that the logout paths clear.
     */
    public static SharedPreferences adminPref;
    /**
     * A single editor is created in onCreate and shared by every caller, so edits from different
     * places are all written by whichever commit or apply runs next.
     */
    public static SharedPreferences.Editor adminEditor;
    /**
     * Created on the first registerReceiver call and reused after that, so unregisterReceiver
     * always receives the same object that was registered.
     */
    public static BroadcastReceiver networkStateReceiver;
    /**
     * Shared by registerReceiver, networkError and disabledDialog; each assignment replaces the
     * dialog the others see.
     */
    public static Dialog dialog;
    /**
     * Set in onCreate to the CONNECTIVITY_ACTION broadcast; registerReceiver passes it through, so
     * it must be non-null before that call.
     */
    public static IntentFilter filter;
    /**
     * Built in the constructor but not connected there; callers get it through getSocket and
     * decide when to connect.
     */
    private Socket mSocket;
    /**
     * Toggled only by activityResumed and activityPaused.
     */
    private static boolean activityVisible;

    /**
     * Runs before onCreate. One OkHttpClient is installed both as socket.io's default and in the
     * options for this socket, so polling and websocket transports share its connection pool. A
     * malformed SOCKET_URL is rethrown unchecked, which stops the Application from being created.
     */
    public AnyTableApplication() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            mSocket = IO.socket(Configs.SOCKET_URL, opts);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new network dialog on every call and stores it in the static field, but creates the
     * receiver only once. Because of that, the receiver keeps the Context from the first call, and
     * later calls only register that same receiver with their own Context.
     */
    public static void registerReceiver(final Context ctx) {

        dialog = new Dialog(ctx,R.style.PostDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.network_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The null check keeps a single receiver instance for the process, so its captured ctx is
        // always the one passed on the first registration.
        if(networkStateReceiver == null){
            networkStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // CONNECTIVITY_SERVICE is resolved through the inherited Context constant,
                    // because the broadcast's own context is used to look up the manager.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

                    // A null active network means no network at all; CONNECTED and CONNECTING both
                    // count as online, so a link that is still coming up does not show the dialog.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (!(activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                            activeNetwork.getState() == NetworkInfo.State.CONNECTING))) {
                        // Reads the static dialog as it is at broadcast time, not the one built in
                        // the registerReceiver call that created this receiver.
                        networkError(dialog,ctx);
                    } else {
                        Log.v("we are connected","we are connected");
                    }
                }
            };
        }
        // Android delivers a sticky CONNECTIVITY_ACTION on registration, so onReceive can run
        // right away with the current state.
        ctx.registerReceiver(networkStateReceiver, filter);
    }

    /**
     * Sets the flag that activityPaused clears; callers are expected to pair these calls from
     * their own lifecycle callbacks.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Holds whatever activity callers last passed to setCurrentActivity; it stays null until then,
     * and this class never clears it.
     */
    private static Activity mCurrentActivity = null;
    public static Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public static void setCurrentActivity(Activity mCurrentActivity) {
        AnyTableApplication.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Only guards against a receiver that was never created; unregistering from a Context it was
     * not registered with makes Android throw IllegalArgumentException.
     */
    public static void unregisterReceiver(Context context){
        if(networkStateReceiver != null){
            context.unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * Returns the instance stored in onCreate; signOut relies on it to reach the request queue.
     */
    public static synchronized AnyTableApplication getInstance() {
        return mInstance;
    }

    /**
     * Scales by the physical horizontal dpi over 160 (DENSITY_DEFAULT) rather than the logical
     * density; for example, xdpi 320 gives a factor of 2, so 10 dp becomes 20 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Copies each slot's starttime and endtime, then collects slots whose start hour is 0 to 5.
     * The outer loop runs over the hours and the inner loop over the slots, so the output is
     * ordered by hour but keeps input order within an hour: starts 05:30, 01:00, 05:00 come out as
     * 01:00, 05:30, 05:00. Each kept entry also gets a show_time from changeToAMPM. Any exception,
     * such as a null or non-numeric start, is swallowed and the slots collected so far are
     * returned.
     */
    public static ArrayList<HashMap<String, String>> EarlyMorningArray(ArrayList<HashMap<String, String>> day)
    {

        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            // Working copy limited to the two time keys, so any other keys in the caller's maps
            // never reach the output.
            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            Log.e("checklist","-"+day+" day"+dayms);
            // Hour-by-hour outer loop; it is what sorts the result by start hour, at the cost of
            // scanning every slot once per hour.
            for(int hoursupdatecheck=0;hoursupdatecheck<6;hoursupdatecheck++) {
                for (int hours=0;hours<dayms.size();hours++) {
                    // Expects "HH:mm"; only the part before the first colon is parsed, so the
                    // minutes never affect which bucket a slot lands in here.
                    String[] dayh = dayms.get(hours).get("starttime").split(":");
                    if (( Integer.parseInt(dayh[0]) >=0
                            && Integer.parseInt(dayh[0])<6)){

                        if(hoursupdatecheck==Integer.parseInt(dayh[0])){
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }

                    }

                }
            }

        }catch (Exception e){}
        Log.e("timeSlot","earlymorningtime -"+ Newlist);
        return Newlist;
    }
    /**
     * Same sort-and-bucket method as EarlyMorningArray, for start hours 6 to 11; for example,
     * slots starting 11:00 and 06:30 come out as 06:30, 11:00.
     */
    public static ArrayList<HashMap<String, String>> MorningArray(ArrayList<HashMap<String, String>> day)
    {

        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            Log.e("checklist","-"+day+" day"+dayms);
            for(int hoursupdatecheck=6;hoursupdatecheck<12;hoursupdatecheck++) {
                for (int hours=0;hours<dayms.size();hours++) {
                    String[] dayh = dayms.get(hours).get("starttime").split(":");
                    if (( Integer.parseInt(dayh[0]) >=6
                            && Integer.parseInt(dayh[0])<12)){

                        if(hoursupdatecheck==Integer.parseInt(dayh[0])){
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }

                    }

                }
            }

        }catch (Exception e){}
        Log.e("timeSlot","morningtime -"+ Newlist);
        return Newlist;
    }

    /**
     * Same method for start hours 12 up to but not including 17, taken from the two local bounds;
     * a slot starting at 17:00 goes to the evening list instead.
     */
    public static ArrayList<HashMap<String, String>> AftArray(ArrayList<HashMap<String, String>> day)
    {
        int AfterNoonStarttime=12,AfternoonEndtime=17;
        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            // Changing AfterNoonStarttime or AfternoonEndtime moves both the loop range and the
            // filter together, because both use the same locals.
            for(int hoursupdatecheck=AfterNoonStarttime;hoursupdatecheck<AfternoonEndtime;hoursupdatecheck++) {
                for (int hours=0;hours<dayms.size();hours++) {
                    String[] dayh = dayms.get(hours).get("starttime").split(":");
                    if (( Integer.parseInt(dayh[0]) >=AfterNoonStarttime
                            && Integer.parseInt(dayh[0])<AfternoonEndtime)){

                        if(hoursupdatecheck==Integer.parseInt(dayh[0])){
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }

                    }

                }
            }

        }catch (Exception e){}
        Log.e("timeSlot","time -"+ Newlist);
        return Newlist;
    }
    /**
     * Single pass in input order with no hour sorting, keeping slots whose start hour is 17, 18 or
     * 19, so 19:00 followed by 17:30 stays in that order.
     */
    public static ArrayList<HashMap<String, String>> EvgArray(ArrayList<HashMap<String, String>> day)
    {
        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            for (int hours=0;hours<dayms.size();hours++) {
                String[] dayh = dayms.get(hours).get("starttime").split(":");
                if (( Integer.parseInt(dayh[0]) >=17
                        && Integer.parseInt(dayh[0])<20)){

                    if(Integer.parseInt(dayh[0])==20){
                        if(Integer.parseInt(dayh[1])==00) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours)));
                            Newlist.add(hashMap);
                        }
                    }
                    else{
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                        hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                        hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                        Newlist.add(hashMap);
                    }

                }

            }


        }catch (Exception e){}
        Log.e("timeSlot","time -"+ Newlist);
        return Newlist;
    }
    /**
     * Single pass in input order, keeping any slot whose start hour is 20 or higher; there is no
     * upper bound, so an hour above 23 would also be kept.
     */
    public static ArrayList<HashMap<String, String>> NgtArray(ArrayList<HashMap<String, String>> day)
    {
        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            for (int hours=0;hours<dayms.size();hours++) {
                String[] dayh = dayms.get(hours).get("starttime").split(":");
                if ((Integer.parseInt(dayh[0]) >=20)){

                    if(Integer.parseInt(dayh[0])==0){
                        if(Integer.parseInt(dayh[1])==00) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }
                    }
                    else{
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                        hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                        hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                        Newlist.add(hashMap);
                    }

                }
                // Runs for every slot, kept or not, and logs the parsed start hour.
                Log.e("EarlyMorning","- "+ Integer.parseInt(dayh[0]));

            }


        }catch (Exception e){}
        Log.e("timeSlot","time -"+ Newlist);
        return Newlist;
    }

    /**
     * Same hour-sorted bucketing as the day-part lists, but over the wider range 0 to 11, which
     * covers both EarlyMorningArray and MorningArray in one list.
     */
    public static ArrayList<HashMap<String, String>> breakFastArray(ArrayList<HashMap<String, String>> day)
    {

        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            Log.i(TAG, "breakFastArr: "+day);
            Log.i(TAG, "breakFastArra: "+dayms);
            Log.e("checklist","-"+day+" day"+dayms);
            for(int hoursupdatecheck=0;hoursupdatecheck<12;hoursupdatecheck++) {
                for (int hours=0;hours<dayms.size();hours++) {
                    String[] dayh = dayms.get(hours).get("starttime").split(":");
                    if (( Integer.parseInt(dayh[0]) >=0
                            && Integer.parseInt(dayh[0])<12)){

                        if(hoursupdatecheck==Integer.parseInt(dayh[0])){
                            Log.i(TAG, "breakFastArray: "+ hoursupdatecheck);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }

                    }

                }
            }

        }catch (Exception e){}
        Log.e("timeSlot","morningtime -"+ Newlist);
        return Newlist;
    }
    /**
     * Hour-sorted bucketing for start hours 12 to 17, one hour wider than AftArray's range.
     */
    public static ArrayList<HashMap<String, String>> lunchArray(ArrayList<HashMap<String, String>> day)
    {

        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            Log.i(TAG, "lunchArr: "+day);
            Log.i(TAG, "lunchArra: "+dayms);
            for(int hoursupdatecheck=12;hoursupdatecheck<18;hoursupdatecheck++) {
                for (int hours=0;hours<dayms.size();hours++) {
                    String[] dayh = dayms.get(hours).get("starttime").split(":");
                    if (( Integer.parseInt(dayh[0]) >=12
                            && Integer.parseInt(dayh[0])<18)){

                        if(hoursupdatecheck==Integer.parseInt(dayh[0])){
                            Log.i(TAG, "lunchArray: "+ hoursupdatecheck);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }

                    }

                }
            }

        }catch (Exception e){}
        Log.e("timeSlot","time -"+ Newlist);
        return Newlist;
    }
    /**
     * Start hours 18 to 22 and 23:00, in input order.
     */
    public static ArrayList<HashMap<String, String>> dinnerArray(ArrayList<HashMap<String, String>> day)
    {
        // Unlike the hour-sorted lists, this one is not reordered; slots stay in the order the
        // caller supplied them.
        ArrayList<HashMap<String, String>> Newlist= new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayms=new ArrayList<>();
            for (int h = 0; h < day.size(); h++) {
                HashMap<String, String> daytesthashMap = new HashMap<String, String>();
                daytesthashMap.put("starttime", (String) day.get(h).get("starttime"));
                daytesthashMap.put("endtime", (String) day.get(h).get("endtime"));
                dayms.add(daytesthashMap);
            }

            for (int hours=0;hours<dayms.size();hours++) {
                String[] dayh = dayms.get(hours).get("starttime").split(":");
                if (( Integer.parseInt(dayh[0]) >=18
                        && Integer.parseInt(dayh[0])<=23)){

                    // Minutes are compared as a number, so "23:00" and "23:0" are both kept, while
                    // any later start in hour 23, such as 23:30, is dropped.
                    if(Integer.parseInt(dayh[0])==23){
                        if(Integer.parseInt(dayh[1])==00) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                            hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                            hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                            Newlist.add(hashMap);
                        }
                    }
                    else{
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("starttime", "" + dayms.get(hours).get("starttime"));
                        hashMap.put("endtime", "" + dayms.get(hours).get("endtime"));
                        hashMap.put("show_time", changeToAMPM("" + dayms.get(hours).get("starttime")));
                        Newlist.add(hashMap);
                    }

                }

            }


        }catch (Exception e){}
        Log.e("timeSlot","time -"+ Newlist);
        return Newlist;
    }

    /**
     * Parses "HH:mm" and reformats it as zero-padded 12-hour time with a marker from the default
     * locale; for example, "18:30" becomes "06:30 PM" in an English locale. SimpleDateFormat is
     * lenient by default, so "25:00" rolls over to "01:00 AM". Unparseable input returns an empty
     * string after printing the stack trace.
     */
    public static String changeToAMPM(String time){
        String changetime="";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dat = new SimpleDateFormat("hh:mm a");
            Date datObj = sdf.parse(time);
            System.out.println(datObj);
            changetime=dat.format(datObj);
            Log.e("morchk","-"+dat.format(datObj));
        }catch (Exception e){   e.printStackTrace();}
        return changetime;
    }

    /**
     * Parses the input as HH:mm and checks whether it falls strictly between 06:00 and 12:00;
     * input that cannot be parsed makes the method return "empty".
     */
    public static String getTiming(String hhmmTime)
    {
        try {

            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
            Date date = displayFormat.parse(hhmmTime);

            String todate="";
            Log.e("log_tag", "time " + date.getTime() + ", totime: " + todate);
            Date dateCompareOne = displayFormat.parse("12:00");
            Date dateCompareOne1 = displayFormat.parse("06:00");
            if ((date.getTime()) > dateCompareOne1.getTime() && (date.getTime()) < dateCompareOne.getTime()) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                todate = sdf.format(date.getTime());
                Log.e("log_tag", "quality " + date.getTime());
            }
            return "dfhours";
        }catch (Exception e){return "empty";}

    }

    /**
     * The switch is case-sensitive and only knows lowercase three-letter keys, so "Mon" or any
     * unknown key returns an empty string; a null argument throws NullPointerException from the
     * string switch.
     */
    public static String getDay(String day){
        String dayname="";
        switch (day){
            case "mon":
                dayname="monday";
                break;
            case "tue":
                dayname="tuesday";
                break;
            case "wed":
                dayname="wednesday";
                break;
            case "thu":
                dayname="thursday";
                break;
            case "fri":
                dayname="friday";
                break;
            case "sat":
                dayname="saturday";
                break;
            case "sun":
                dayname="sunday";
                break;
        }

        return dayname;
    }

    // list of week days, none selected
    public static ArrayList<HashMap<String, String>> getDayList() {
        // Builds a new list on every call, Monday first, with isSelect stored as the string
        // "false" rather than a boolean, so callers can toggle entries without affecting other
        // callers.
        ArrayList<HashMap<String, String>> dayList = new ArrayList<>();
        HashMap<String, String> mon = new HashMap<>();
        mon.put("day", "mon");
        mon.put("isSelect", "false");
        dayList.add(mon);
        HashMap<String, String> tue = new HashMap<>();
        tue.put("day", "tue");
        tue.put("isSelect", "false");
        dayList.add(tue);
        HashMap<String, String> wed = new HashMap<>();
        wed.put("day", "wed");
        wed.put("isSelect", "false");
        dayList.add(wed);
        HashMap<String, String> thu = new HashMap<>();
        thu.put("day", "thu");
        thu.put("isSelect", "false");
        dayList.add(thu);
        HashMap<String, String> fri = new HashMap<>();
        fri.put("day", "fri");
        fri.put("isSelect", "false");
        dayList.add(fri);
        HashMap<String, String> sat = new HashMap<>();
        sat.put("day", "sat");
        sat.put("isSelect", "false");
        dayList.add(sat);
        HashMap<String, String> sun = new HashMap<>();
        sun.put("day", "sun");
        sun.put("isSelect", "false");
        dayList.add(sun);
        return dayList;
    }

    //  switch to  user dashboard
    public static void switchToHomeUser(Context context) {
        // The context must be a UserMainActivity; the cast fails for any other type. The tab is
        // checked through the activity's static bottomNav, so that field must already be set.
        UsersHomeFragment usersHomeFragment = new UsersHomeFragment();
        ((UserMainActivity) context).switchContent(usersHomeFragment);
        UserMainActivity.bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
    }

    //  switch to  hotel dashboard
    public static void switchToHomeHotel(Context context) {
        // Hotel counterpart of switchToHomeUser; the context must be a HotelMainActivity, and that
        // class's static bottomNav is updated to the dashboard tab.
        DashBoard dashBoard = new DashBoard();
        ((HotelMainActivity) context).switchContent(dashBoard);
        HotelMainActivity.bottomNav.getMenu().findItem(R.id.dashTabItem).setChecked(true);
    }

    public static void switchtoHome(Context context) {
    }

    // when switch the user from doctor to patient or patient to doctor.. destroy current activity and relaunch it.
    public static void switchDialog(final Context ctx, final String target) {
        // Shows a full-screen, non-cancelable overlay, then after 1000 ms dismisses it and
        // restarts into HotelMainActivity when target equals "Doctor" (case-sensitive), or
        // UserMainActivity for any other value. overridePendingTransition(0, 0) removes the switch
        // animation. ctx must be an Activity for the casts in the delayed task.
        final Dialog dialog = new Dialog(ctx, R.style.AppCusTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_dialog_bg);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.switchText)).setVisibility(View.GONE);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (target.equals("Doctor")) {
                    ((Activity) ctx).finish();
                    Intent i = new Intent(ctx, HotelMainActivity.class);
                    ctx.startActivity(i);
                    ((Activity) ctx).overridePendingTransition(0, 0);
                    ((Activity) ctx).finish();
                } else {
                    ((Activity) ctx).finish();
                    Intent i = new Intent(ctx, UserMainActivity.class);
                    ctx.startActivity(i);
                    ((Activity) ctx).overridePendingTransition(0, 0);
                    ((Activity) ctx).finish();
                }
            }
        }, 1000);
        dialog.show();
    }

    /*
    * Get date from timestamp and set its format to call
    *
    * @params date,dateformat
    *
    * return string
    * */
    public static String getDate(long date, String dayFormat) {
        String parsedDate = "";
        try {
            // The argument is in seconds and is scaled to milliseconds; the formatter keeps the
            // device's default time zone, so 3600 with "HH:mm" gives "02:00" on a device at GMT+1.
            // An invalid pattern throws inside the try, and the method returns "xx".
            java.sql.Date d = new java.sql.Date(date * 1000);
            DateFormat formatter = new SimpleDateFormat(dayFormat, Locale.ENGLISH);
            parsedDate = formatter.format(d);
        }
        catch (Exception e) {
            parsedDate = "xx";
        }
        return parsedDate;
    }

    /*
   * Creating timestamp from results and convert to GMT time zone
   *
   * @params date,dateformat
   *
   * return string
   * */
    public static String getGMTDate(long date, String dayFormat) {
        String parsedDate = "";
        try {
            // Same seconds-to-milliseconds step as getDate, but the result is rendered in GMT, so
            // 3600 with "HH:mm" gives "01:00" on any device.
            java.sql.Date d = new java.sql.Date(date * 1000);
            DateFormat formatter = new SimpleDateFormat(dayFormat, Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            parsedDate = formatter.format(d);
        }
        catch (Exception e) {
            parsedDate = "xx";
        }

        return parsedDate;
    }

    /*
     * Creating timestamp from results and convert to GMT time zone
     *
     * @params date,dateformat
     *
     * return string
     * */
    public static String getEnglishGMTDate(long date, String dayFormat) {

        // Produces the same result as getGMTDate: English symbols, GMT zone, and "xx" for an
        // invalid pattern.
        String parsedDate = "";
        try {
            java.sql.Date d = new java.sql.Date(date * 1000);
            DateFormat formatter = new SimpleDateFormat(dayFormat, Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            parsedDate = formatter.format(d);
        }
        catch (Exception e) {
            parsedDate = "xx";
        }
        return parsedDate;
    }

    /*
     * Load a png image from the assets folder
     *
     * @params                          context
     *          Context                 fileName
     *          file Name
     *
     * return Bitmap
     * */
    public static Bitmap getAssetImage(Context context, String filename) throws IOException {
        // ".png" is appended to the name, so callers pass it without an extension. A missing asset
        // throws IOException from open. The stream is closed in the finally block even if decoding
        // throws, and decodeStream returns null for data it cannot decode.
        AssetManager assets = context.getResources().getAssets();
        BufferedInputStream stream = new BufferedInputStream(assets.open(filename + ".png"));
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
        return bitmap;
    }

    /*
     * Show Alert Dialog with positive button
     *
     * @params                      context
     *          Context             title
     *          String              message
     *          String
     *
     * */

    public static void showDialog(Context context, String title, String message) {
        // The OK button only dismisses the dialog; the dialog also stays cancelable with back or
        // an outside tap.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*
     * Show Alert Dialog with positive button
     *
     * @params                      context
     *          Context             title
     *          String              message
     *          String
     *
     * */

    public static void showDialog(Context context, String title, String message, boolean iShowOkBtn) {
        // With iShowOkBtn false there is no button, so the dialog can only be closed by back or an
        // outside tap, which AlertDialog allows by default.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        if (iShowOkBtn) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    //  Error dialog that clears the session and returns to login
    public static void showErrorDialog(final Context context, String title, String message) {
        // Not cancelable, so the only way out is OK, which ends the session: it resets GetSet,
        // clears the "AnyTablePref" file with a synchronous commit, and starts LoginActivity.
        // NEW_TASK with CLEAR_TASK removes every existing activity from the back stack, so back
        // cannot return to a screen that still holds the old session.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                SharedPreferences.Editor editor = context.getSharedPreferences("AnyTablePref", MODE_PRIVATE).edit();
                GetSet.reset();
                editor.clear();
                editor.commit();
                Intent fabIntent = new Intent(context, LoginActivity.class);
                fabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(fabIntent);
            }
        });
        alertDialog.show();
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view, containers included, a
     * touch listener that hides the keyboard. The listener returns false, so the touch still
     * reaches the view's normal handling. It replaces any touch listener the view already had. The
     * context must be an AppCompatActivity.
     */
    public static void hideKeyboard(Context context, View view) {
        final AppCompatActivity act = (AppCompatActivity) context;
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    tapToHideKeyBoard(act, v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboard(context, innerView);
            }
        }
    }

    /**
     * Any failure, such as a view with no window token, is swallowed, so a tap never crashes even
     * if the keyboard cannot be hidden.
     */
    public static void tapToHideKeyBoard(AppCompatActivity act, View v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the soft keyboard from the window of the given view
     */

    public static void hideKeyboard(Activity activity, View view) {
        // Exceptions are swallowed, so a null view or a view that is not attached simply leaves
        // the keyboard as it is.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the soft keyboard from the currently focused view
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        // When no view has focus, getCurrentFocus returns null and the resulting
        // NullPointerException is swallowed, making the call a no-op.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    //Set up touch listener for non-text box views to hide keyboard.
    public static void setupUI(Context context, View view) {
        // Same recursive walk as hideKeyboard(Context, View), but it needs only an Activity and
        // calls the Activity overload of hideKeyboard; existing touch listeners on non-EditText
        // views are replaced here too.
        final Activity activity = (Activity) context;
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity, v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(activity, innerView);
            }
        }
    }

    // email validation check
    public static boolean validEmail(Context context, String email) {
        // Uses the platform's EMAIL_ADDRESS pattern and requires the whole string to match; a null
        // email throws NullPointerException from the matcher.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Single-button variant of the shared default_dialog layout: the cancel view is hidden, and
     * the width is 80% of the display, for example 864 px on a 1080 px wide screen. It uses a
     * local Dialog, so the static dialog field is left untouched. The context must be an
     * AppCompatActivity.
     */
    public static void defaultdialog(final Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(display.getWidth() * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView confirm = (TextView) dialog.findViewById(R.id.dialogokay);
        TextView calncel = (TextView) dialog.findViewById(R.id.dialogcancel);
        CustomTextView title1 = (CustomTextView) dialog.findViewById(R.id.dialogtitle);
        CustomTextView description1 = (CustomTextView) dialog.findViewById(R.id.dialogmessage);
        calncel.setVisibility(View.GONE);
        description1.setText(message);
        title1.setText(title);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Disabled Dialog
     */
    public static void disabledDialog(final Context context, String message) {
        // Assigns the static dialog, which replaces any network dialog that registerReceiver
        // stored there.
        dialog = new Dialog(context);
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(display.getWidth() * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView confirm = (TextView) dialog.findViewById(R.id.dialogokay);
        TextView calncel = (TextView) dialog.findViewById(R.id.dialogcancel);
        CustomTextView title1 = (CustomTextView) dialog.findViewById(R.id.dialogtitle);
        CustomTextView description1 = (CustomTextView) dialog.findViewById(R.id.dialogmessage);
        // The session is torn down as soon as the dialog is built, before the user taps anything:
        // GetSet is reset, "AnyTablePref" is cleared, the message list is emptied and the server
        // sign-out is sent. Closing the app at this point still leaves the user logged out.
        final SharedPreferences.Editor editor = context.getSharedPreferences("AnyTablePref", MODE_PRIVATE).edit();
        calncel.setVisibility(View.GONE);
        description1.setText(message);
        title1.setText(context.getString(R.string.alert));
        GetSet.reset();
        editor.clear();
        editor.commit();
        MessageFragment.messageAry.clear();
        // signOut reads the device id from the system, not from the cleared preferences, so
        // calling it after clearing still sends a valid id.
        signOut(context);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK finishes the current activity and starts LoginActivity in a new, cleared
                // task, so nothing from the disabled session stays on the back stack.
                dialog.dismiss();
                ((Activity) context).finish();
                Intent fabIntent = new Intent(context, LoginActivity.class);
                fabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(fabIntent);
            }
        });
        dialog.show();
    }

    // show pop up dialog to the user
    public static void showPopupDialog(Context context, String message) {
        // Single-button AlertDialog with its message and positive button in the primary color and
        // the bundled gotham_medium font.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // getButton returns buttons only after show has created the views, which is why the
        // styling comes after show.
        Button int_yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        int_yes.setTextColor(context.getResources().getColor(R.color.primary));
        Button bt_nos = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        bt_nos.setTextColor(context.getResources().getColor(R.color.primary));
        TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        // Creates the typeface from assets on each call; a missing font file makes createFromAsset
        // throw.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "gotham_medium.ttf");
        textView.setTypeface(face);
        int_yes.setTypeface(face);
        bt_nos.setTypeface(face);
    }

    // notify the server that this device signed out
    public static void signOut(Context context) {
        // Sends a form POST to Configs.URL + "pushsignout" with the device id, type=logout and
        // language=en; the response and errors are only logged. The retry policy allows 20 s and
        // zero retries, so a failed request is not sent again. It needs getInstance to be
        // non-null, so it can only run after onCreate.
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Configs.URL + "pushsignout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Response", "signout -" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("SignoutError", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_DEVICE_ID, deviceId);
                params.put("type", "logout");
                params.put("language", "en");
                Log.e("signoutparam", "-" + params);
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(strReq);
    }

    //  snackbar shown while offline
    private static Snackbar snackbar = null;

    /**
     * status true means online and false means offline. When offline, the snackbar is created on
     * first use with a Settings action and shown unless it is already visible. When online, it is
     * dismissed and set to null, so the next offline call builds a new one attached to the view
     * passed at that time rather than a view that may be gone.
     */
    public static void showSnack(final Context context, View view, boolean status) {
        if (snackbar == null) {
            snackbar = Snackbar.make(view, context.getString(R.string.network_failure), Snackbar.LENGTH_INDEFINITE).
                    setAction(context.getString(R.string.settings).toUpperCase(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    context.startActivity(intent);
                                }
                            });
            View sbView = snackbar.getView();
            // R.id.snackbar_text is the text view inside the Material snackbar layout; it is
            // recoloured white so the message stays readable on the dark background.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }

        if (status) {
            snackbar.dismiss();
            snackbar = null;
        } else {
            if (!snackbar.isShown())
                snackbar.show();
        }
    }


    public static String extractYoutubeId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String videoId = "";
        // The greedy leading .* makes the last marker in the URL win. Group 7 captures the
        // characters after an optional "?v=" up to the first '#', '&' or '?'. The dots in
        // "youtu.be" are not escaped, so they match any character.
        String regex = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.matches()) {
            String tempId = matcher.group(7);
            // Only an 11-character capture is accepted as an id; for example,
            // "watch?v=abcdefghijk&t=5" yields abcdefghijk, while a shorter capture falls through
            // to the youtu.be/ fallback or an empty result.
            if (tempId != null && tempId.length() == 11) {
                videoId = tempId;
            }
        }

        // The fallback takes whatever follows the first "youtu.be/" up to a '?', with no length
        // check.
        if (TextUtils.isEmpty(videoId) && url.contains("youtu.be/")) {
            videoId = url.split("youtu.be/")[1];
            if (videoId.contains("?"))
                videoId = videoId.split("\\?")[0];
        }


        return videoId;
    }

    /**
     * Returns the toast after showing it, so the caller can cancel it early.
     */
    public static Toast normalToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * Converts a 24-hour range such as "09:00 - 18:30" into "9:00 AM - 6:30 PM". The range must be
     * separated by exactly " - ". Without it, or if either side fails to parse, the result is an
     * empty string. The replace chain turns lowercase or dotted markers from some locales into AM
     * and PM.
     */
    public static String convertToHours(String time) {
        String times = "";
        try {
            String[] times1 = time.split(" - ");
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
            if (times1.length > 1) {
                Date d = outputFormat.parse(times1[0]);
                String start = new SimpleDateFormat("h:mm a").format(d);
                d = outputFormat.parse(times1[1]);
                times = start + " - " + new SimpleDateFormat("h:mm a").format(d);
                times = times.replace("am", "AM").replace("pm", "PM").replace("a.m.", "AM").replace("p.m.", "PM");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    public static String convertTo24Hours(String time) {
        String times = "";
        try {
            // Upper-case markers are lowercased before parsing; the "h a" parser uses the default
            // locale, so the input's markers must match that locale's AM/PM symbols.
            time = time.replace("AM", "am").replace("PM", "pm");
            // The input must contain " - ", because index 1 is read without a length check; for
            // example, "9 AM - 6 PM" becomes "09:00 - 18:00". Minutes cannot be given, because the
            // pattern is hour plus marker only.
            String[] times1 = time.split(" - ");
            SimpleDateFormat outputFormat = new SimpleDateFormat("h a", Locale.getDefault());
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date d = outputFormat.parse(times1[0]);
            String start = inputFormat.format(d);
            d = outputFormat.parse(times1[1]);
            times = start + " - " + inputFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    // add search data
    public static HashMap<String, String> addSearchData(boolean isNeedToAdd, final String lat1, final String lng1, String searchVal, String checkin, String checkout, String guestCount, String price_range, String bedrooms, String amenities, String stayTypes, String bathrooms, String max_beds, String propertyTypeId, String duration_type) {
        Log.d(TAG, "addSearchData: " + checkin + checkout);

        // Maps the arguments to the server's parameter names: lng1 goes to lon, guestCount to
        // accommodates, stayTypes to room_type and max_beds to beds. The returned map is built the
        // same way whatever the value of isNeedToAdd, and null arguments are stored as nulls.
        HashMap<String, String> searchMap = new HashMap<>();
        searchMap.put("search_key", searchVal);
        searchMap.put("lat", lat1);
        searchMap.put("lon", lng1);
        searchMap.put("check_in", checkin);
        searchMap.put("check_out", checkout);
        searchMap.put("accommodates", guestCount);
        searchMap.put("price_range", price_range);
        searchMap.put("bedrooms", bedrooms);
        searchMap.put("amenities", amenities);
        searchMap.put("room_type", stayTypes);
        searchMap.put("bathrooms", bathrooms);
        searchMap.put("beds", max_beds);
        searchMap.put("property_type", propertyTypeId);
        searchMap.put("duration_type", duration_type);
        if (isNeedToAdd) {
            JSONArray dataArray = new JSONArray();
            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

            String sdata = "";
            Log.v("sdata", "sdata=" + sdata);
            try {

                if (dataArray.length() >= 10) {
                    if (dataList.contains(searchMap)) {
                        dataList.remove(searchMap);
                        dataList.add(searchMap);
                        dataArray = new JSONArray();
                        for (int i = 0; i < dataList.size(); i++) {
                            dataArray.put(toJSON(dataList.get(i)));
                        }
                    } else {
                        dataList.remove(0);
                        dataList.add(searchMap);
                        dataArray = new JSONArray();
                        for (int i = 0; i < dataList.size(); i++) {
                            dataArray.put(toJSON(dataList.get(i)));
                        }
                    }
                } else {
                    if (dataList.contains(searchMap)) {
                        dataList.remove(searchMap);
                        dataList.add(searchMap);
                        dataArray = new JSONArray();
                        for (int i = 0; i < dataList.size(); i++) {
                            dataArray.put(toJSON(dataList.get(i)));
                        }
                    } else {
                        dataArray.put(toJSON(searchMap));
                    }
                }


            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        return searchMap;
    }

    /**
     * Recursively converts nested Maps into JSONObjects with stringified keys. Every other value
     * becomes its toString text, so numbers turn into strings and Lists turn into their bracketed
     * text rather than a JSONArray. A null value throws NullPointerException at toString.
     */
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        } else {
            return object.toString();
        }
    }

    public static long getGmtTimeStamp(Date date) {
        try {
            final Calendar calendar = Calendar.getInstance();
            // Takes the calendar day as seen in the device's zone and re-parses it as midnight
            // GMT, returning seconds. On a device at UTC+5:30, a moment at local 00:30 (still the
            // previous day in GMT) maps to GMT midnight of the local day. The later Calendar steps
            // format and parse in GMT again, which yields the same value, and a ParseException
            // returns 0.
            String d = new SimpleDateFormat("dd-MM-yyyy").format(date);
            TimeZone tz = TimeZone.getTimeZone("GMT");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(tz);
            date = sdf.parse(d);
            calendar.setTimeZone(tz);
            calendar.setTime(date);
            Date date1 = sdf.parse(sdf.format(calendar.getTime()));
            return date1.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getTimeStamp(Date date) {
        try {
            final Calendar calendar = Calendar.getInstance();
            // Like getGmtTimeStamp, but midnight is taken in the device's own zone, so the result
            // is the local start of that day in epoch seconds.
            String d = new SimpleDateFormat("dd-MM-yyyy").format(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            calendar.setTime(sdf.parse(d));
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = sdf.parse(sdf.format(calendar.getTime()));
            return date1.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getFrequency(Context ctx, String freqStr) {
        Log.e("freqStr", "-" + freqStr);
        String retfreqStr = "";
        // Matching ignores case, and only the seven listed labels are translated; anything else
        // returns an empty string. A null freqStr throws at the first comparison.
        if (freqStr.equalsIgnoreCase("Once Daily"))
            retfreqStr = ctx.getResources().getString(R.string.oncedaily);
        if (freqStr.equalsIgnoreCase("Twice Daily"))
            retfreqStr = ctx.getResources().getString(R.string.twicedaily);
        if (freqStr.equalsIgnoreCase("Three times daily"))
            retfreqStr = ctx.getResources().getString(R.string.threedaily);
        if (freqStr.equalsIgnoreCase("Four times daily"))
            retfreqStr = ctx.getResources().getString(R.string.fourdaily);
        if (freqStr.equalsIgnoreCase("Alternate days"))
            retfreqStr = ctx.getResources().getString(R.string.alterday);
        if (freqStr.equalsIgnoreCase("At bedtime"))
            retfreqStr = ctx.getResources().getString(R.string.atbed);
        if (freqStr.equalsIgnoreCase("When the pain is severe"))
            retfreqStr = ctx.getResources().getString(R.string.whenpain);
        Log.e("retfreqStr", "-" + retfreqStr);
        return retfreqStr;
    }

    public static String getMedicalDirection(Context ctx, String medicalDir) {
        String medicalDirStr = "";
        // Matches ignoring case against the six meal-timing labels and returns the localized
        // string, or an empty string for anything else.
        if (medicalDir.equalsIgnoreCase("Before Breakfast"))
            medicalDirStr = ctx.getResources().getString(R.string.bfrbreakfast);
        if (medicalDir.equalsIgnoreCase("After Breakfast"))
            medicalDirStr = ctx.getResources().getString(R.string.aftbreakfast);
        if (medicalDir.equalsIgnoreCase("Before lunch"))
            medicalDirStr = ctx.getResources().getString(R.string.bfrlunch);
        if (medicalDir.equalsIgnoreCase("After lunch"))
            medicalDirStr = ctx.getResources().getString(R.string.aftlunch);
        if (medicalDir.equalsIgnoreCase("Before Dinner"))
            medicalDirStr = ctx.getResources().getString(R.string.bfrdinner);
        if (medicalDir.equalsIgnoreCase("After Dinner"))
            medicalDirStr = ctx.getResources().getString(R.string.aftdinner);
        Log.e("medicalDir", "-" + medicalDirStr + " " + medicalDir);
        return medicalDirStr;
    }

    /*
* Returns dates between dates
* */
    public static List<Date> getDates(String startDate, String endDate) {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        ArrayList<Date> dates = new ArrayList<>();
        // Both dates are parsed as dd-MM-yyyy in the device zone, so every element is local
        // midnight, and the range includes both ends. Equal dates give one element, and a start
        // after the end gives an empty list. Either string must parse, because a null date passed
        // to setTime throws.
        SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date sd = null;
        Date ed = null;
        try {
            sd = df1.parse(startDate);
            ed = df1.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(sd);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(ed);
        while (!cal1.after(cal2)) {
            try {
                dates.add(sdf.parse(sdf.format(cal1.getTime())));
                cal1.add(Calendar.DATE, 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getDates: " + dates);
        return dates;
    }

    /**
     * Restricts input to a decimal number with limited digits before and after the point
     */
    public static class DecimalDigitsInputFilter implements InputFilter {
        /**
         * Rebuilt from the two limits in the constructor and matched against the whole text the
         * edit would produce.
         */
        Pattern mPattern;
        long mDigitsBeforeZero, mDigitsAfterZero;

        public DecimalDigitsInputFilter(long digitsBeforeZero, long digitsAfterZero) {
            mDigitsBeforeZero = digitsBeforeZero;
            mDigitsAfterZero = digitsAfterZero;
            // Allows an optional minus sign, up to digitsBeforeZero digits and an optional point
            // followed by up to digitsAfterZero digits. The trailing "||(\.)?" adds an empty
            // alternative and a lone-point alternative, so clearing the field or typing "." first
            // is allowed. With limits 5 and 2, "12345.67" passes and "123.456" is rejected.
            mPattern = Pattern.compile("-?[0-9]{0," + mDigitsBeforeZero + "}+((\\.[0-9]{0," + mDigitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String replacement = source.subSequence(start, end).toString();
            // Rebuilds the text as it would look after the edit, by joining the unchanged prefix,
            // the replacement and the unchanged suffix, so the pattern checks the final value and
            // not just the typed characters.
            String newVal = dest.subSequence(0, dstart).toString() + replacement + dest.subSequence(dend, dest.length()).toString();

            Matcher matcher = mPattern.matcher(newVal);
            // Returning null accepts the edit unchanged.
            if (matcher.matches()) return null;

            // An empty source means a deletion; returning the deleted range puts it back, so a
            // deletion that would leave invalid text is undone, and a rejected insertion is
            // dropped by returning "".
            if (TextUtils.isEmpty(source))
                return dest.subSequence(dstart, dend);
            else
                return "";
        }
    }

    public static Dialog showProgressBar(Context context, String title) {
        // Builds a non-cancelable loading dialog with the given text in the bundled font, but does
        // not show it; the caller must call show and later dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View alertDialogView = ((LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_bar_lay, null);
        TextView loadingText = alertDialogView.findViewById(R.id.loadingText);
        loadingText.setText(title);
        loadingText.setTypeface(Typeface.createFromAsset(context.getAssets(), "gotham_medium.ttf"));
        builder.setView(alertDialogView);
        builder.setCancelable(false);
        Dialog dialog = builder.create();

        return dialog;
    }

    public static int getMessageuserPlaceholder(String type) {
        int userImage = R.drawable.ic_placeholder;
        if (type.equalsIgnoreCase("user")) {
            userImage = R.drawable.ic_placeholder;
        } else if (type.equalsIgnoreCase("doctor")) {
            userImage = R.drawable.ic_placeholder;
        }
        return userImage;

    }

    /*
    * Translate String
    *
    * @params    context
    *             string str
    *             string which
    *
    * return     String
    * */
    public static String translateString(final Context context, String str, String which) {
        // which is compared case-sensitively and str ignoring case. Any value without a mapping,
        // or an unknown which, comes back unchanged, so server text is shown as-is when no
        // translation exists.
        if (which.equals("duration_type")) {
            if (str.equalsIgnoreCase("perhour")) {
                str = context.getString(R.string.per_hour);
            } else if (str.equalsIgnoreCase("pernight")) {
                str = context.getString(R.string.per_night);
            }
        } else if (which.equals("status")) {
            if (str.equalsIgnoreCase("Inquiry")) {
                str = context.getString(R.string.inquiry);
            } else if (str.equalsIgnoreCase("Requested")) {
                str = context.getString(R.string.requested);
            } else if (str.equalsIgnoreCase("Accepted")) {
                str = context.getString(R.string.accepted);
            } else if (str.equalsIgnoreCase("Declined")) {
                str = context.getString(R.string.declined);
            } else if (str.equalsIgnoreCase("Not Available")) {
                str = context.getString(R.string.not_available);
            } else if (str.equalsIgnoreCase("Claimed")) {
                str = context.getString(R.string.claimed);
            } else if (str.equalsIgnoreCase("Refunded")) {
                str = context.getString(R.string.refunded);
            } else if (str.equalsIgnoreCase("Expired")) {
                str = context.getString(R.string.expired);
            } else if (str.equalsIgnoreCase("Blocked")) {
                str = context.getString(R.string.blocked);
            } else if (str.equalsIgnoreCase("Completed")) {
                str = context.getString(R.string.completed);
            } else if (str.equalsIgnoreCase("cancelled")) {
                str = context.getString(R.string.canceled);
            }
        } else if (which.equals(Constants.TAG_LIST_STATUS)) {
            if (str.equalsIgnoreCase("Completed")) {
                str = context.getString(R.string.completed);
            } else if (str.equalsIgnoreCase("Incomplete")) {
                str = context.getString(R.string.incomplete);
            }
        }
        return str;
    }

    /*
     * Prevent multiple click
     *
     * @params view
     *
     * @return void
     *
     */
    public static void preventMultipleClick(final View view) {
        // Disables the view for 1000 ms and re-enables it through the view's own message queue, so
        // repeated taps during that window are ignored.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static void setMaxCharacter(EditText editText, int maxCount) {
        // Replaces the whole filter array, so any filter set earlier on this field, such as
        // EMOJI_FILTER or a DecimalDigitsInputFilter, is removed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }

    /*
    * Emoji Filter
    * */
    public static InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Rejects the whole inserted chunk if any character is a surrogate half (any code
            // point above the BMP, which covers most emoji) or an OTHER_SYMBOL character; pasting
            // text that contains one emoji therefore drops the entire paste.
            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Wires both buttons on each call and shows the given dialog. Both buttons cancel the dialog
     * held in the static field and set it to null; the settings button also opens system Settings
     * using the Context captured when the receiver was created. Failures, including
     * BadTokenException when that context's window is gone, are printed and swallowed.
     */
    private static void networkError(final Dialog dialog, final Context ctx) {
        try {
            TextView button = (TextView) dialog.findViewById(R.id.alert_button);
            TextView cancel = (TextView) dialog.findViewById(R.id.alert_cancel);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AnyTableApplication.dialog != null) {
                        AnyTableApplication.dialog.cancel();
                    }
                    AnyTableApplication.dialog = null;
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    ctx.startActivity(intent);
                }

            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AnyTableApplication.dialog != null) {
                        AnyTableApplication.dialog.cancel();
                    }
                    AnyTableApplication.dialog = null;
                }
            });
            Log.v(TAG, "show=" + dialog.isShowing());

            dialog.show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isRTL(final Context ctx) {
        // Uses only the default locale's language code and returns true only for Arabic; other
        // right-to-left languages return false.
        return Locale.getDefault().getLanguage().equals("ar");

    }

    /**
     * Returns the socket built in the constructor; it is the same instance for the whole process.
     */
    public Socket getSocket() {
        return mSocket;
    }

    /**
     * Divides by densityDpi over 160, for example 30 px at 480 dpi gives 10 dp; dpToPx uses xdpi
     * instead, so converting one way and back can differ on screens where the two values differ.
     */
    public static float pxToDp(Context context, float px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app's stored locale, so a system configuration change does not switch the
        // app back to the device language.
        LocaleManager.setLocale(this);
        Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before anything else in onCreate, because registerReceiver passes this filter
        // straight to registerReceiver.
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // Published only after ACRA is initialized; from here on getInstance, and therefore
        // signOut and the request queue, can be used.
        mInstance = this;

        // Stored in Configs so other code can read the device id without a Context.
        Configs.ANDROID_ID = Settings.Secure.getString(mInstance.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        adminPref = mInstance.getApplicationContext().getSharedPreferences("AirfinchAdminPref", MODE_PRIVATE);
        adminEditor = adminPref.edit();

        // Copies the stored hourly_book flag into the global constant, using the constant's
        // current value as the default when the key has never been saved.
        if (adminPref.getBoolean("hourly_book", Constants.ENABLE_HOURLY_BOOK)) {
            Constants.ENABLE_HOURLY_BOOK = true;
        } else {
            Constants.ENABLE_HOURLY_BOOK = false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before the Application uses any resources,
        // so strings loaded during startup already use the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created from the application context, so the queue does not hold on to any activity
            // and lasts as long as the process.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always uses TAG; signOut queues its request through this overload.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /* LIFE CYCLE EVENTS */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
    }

    /* LIFE CYCLE EVENTS */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {

    }
}
