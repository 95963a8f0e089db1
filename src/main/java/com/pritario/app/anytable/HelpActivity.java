/*
 * Shows a list of help topics fetched from the server and opens the tapped topic in AboutUs.
 * onCreate binds the views, clears Helplist, attaches a HelpAdapter backed by that same list and
 * then fires two independent POSTs. gethelpdata appends the parsed topics and refreshes the list.
 * getadmindata acts only on an "error" status, showing the message in an error dialog. stepcount
 * decides in backAction whether back returns from the details panel to the list or finishes the
 * activity. The application receiver is registered in onCreate and onResume and unregistered in
 * onPause.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener{

    RelativeLayout bannerLay;
    TextView title;
    ImageView back;
    LinearLayout helpdetails;
    WebView hdmaincontent;
    /**
     * 0 means the topic list is showing and back finishes; 1 means the details panel is showing
     * and back returns to the list.
     */
    int stepcount = 0;
    private static final String TAG = HelpActivity.class.getSimpleName();
    /**
     * The same list object is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged updates the rows without building a new adapter.
     */
    ArrayList<HashMap<String, String>> Helplist = new ArrayList<HashMap<String, String>>();
    AVLoadingIndicatorView loading;
    ListView listView ;
    HelpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // onResume also calls this and runs after onCreate on every start, so on first launch
        // registerReceiver is called twice before any onPause.
        AnyTableApplication.registerReceiver(HelpActivity.this);
        listView = (ListView)findViewById(R.id.listView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        hdmaincontent = (WebView)findViewById(R.id.maincontent);
        helpdetails = (LinearLayout) findViewById(R.id.helpdetails);
        loading = (AVLoadingIndicatorView)findViewById(R.id.loadingIndicator);
        bannerLay = (RelativeLayout) findViewById(R.id.bannerlay);

        // In right-to-left layouts the arrow is turned 180 degrees so it points the other way.
        if(AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        }else {
            back.setRotation(0);
        }

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        stepcount = 0;
        title.setText(getString(R.string.help));
        back.setOnClickListener(this);
        // Cleared before setAdapter so the list starts with zero rows until the help response
        // arrives.
        Helplist.clear();
        setAdapter();
        // Both requests go through the queue independently; their responses can arrive in either
        // order and neither depends on the other.
        gethelpdata();
        getadmindata();
    }

    @Override
    public void onBackPressed() {
        backAction();
    }
    /**
     * Both the hardware back key and the arrow route here. With stepcount 1 it restores the title,
     * shows the list, hides the details panel and resets to 0; any other value finishes the
     * activity.
     */
    private void backAction() {
        if(stepcount == 1){
            title.setText(getString(R.string.help));
            stepcount = 0;
            listView.setVisibility(View.VISIBLE);
            helpdetails.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    public void setAdapter() {
        adapter = new HelpAdapter(HelpActivity.this,  Helplist);
        listView.setAdapter(adapter);
    }

    private void gethelpdata() {
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "help", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "gethelpdataonResponse: "+response);
                // The spinner is hidden in both the success and the error listener, so it does not
                // stay visible after the request ends.
                loading.setVisibility(View.GONE);
                ApiParsing apiParsing = new ApiParsing(HelpActivity.this);
                // Appends rather than replaces; Helplist is cleared only in onCreate, so any
                // further response adds rows after the existing ones.
                Helplist.addAll(apiParsing.gethelp(response));
                Logger.v("gethelp", "gethelp" + "=" + Helplist);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Makes the ListView call getCount and getView again, so the appended
                        // topics are drawn.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "gethelpdataonErrorResponse: "+error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SharedPreferences shared = getSharedPreferences("LangPref", MODE_PRIVATE);
                String language_code = (shared.getString("language_code","en"));
                params.put("language",language_code);
                Log.i(TAG, "gethelpdatagetParams: "+params);

                return params;
            }
        };
        // A 20000 ms timeout with no retries gives a single attempt.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    private void getadmindata() {
        StringRequest sr = new StringRequest(Request.Method.POST,Configs.URL + "admindata", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "getadmindataonResponse: "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // A "true" status does nothing. "error" shows the server message in an error
                    // dialog. Any other status, and a parse failure, only leave log output.
                    if (status.equalsIgnoreCase("true")) {

                    } else if (status.equalsIgnoreCase("error")) {
                        AnyTableApplication.showErrorDialog(HelpActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getadmindataonErrorResponse: "+error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from GetSet's preferences on each request and sent as an empty
                // string when none is stored.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization",""));
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                HashMap<String,String> params = new HashMap<>();
                // The user id comes from GetSet, and the language comes from "LangPref" with "en"
                // as the default, the same as in gethelpdata.
                params.put("user_id", GetSet.getUserId());
                SharedPreferences shared = getSharedPreferences("LangPref", MODE_PRIVATE);
                String language_code = (shared.getString("language_code","en"));
                params.put("language",language_code);
                Log.i(TAG, "getadmindatagetParams: "+params);

                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnyTableApplication.registerReceiver(HelpActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is off while the activity is
        // paused.
        AnyTableApplication.unregisterReceiver(HelpActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                AnyTableApplication.preventMultipleClick(back);
                backAction();
                break;
            default:
                break;
        }
    }

    /**
     * Binds each map in Helplist to a helpitem row, showing its "title" key and opening AboutUs
     * with that map's content when the row is tapped.
     */
    public class HelpAdapter extends BaseAdapter {
        /**
         * A single holder field is shared by every row; each getView call overwrites it, so it
         * always holds whichever row was bound last.
         */
        ViewHolder holder = null;
        Context mContext;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        public HelpAdapter(Context context,ArrayList<HashMap<String, String>> items) {
            mContext = context;
            data = items;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in their tag; only new rows are inflated
            // and given a holder.
            if (row == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.helpitem, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView)row.findViewById(R.id.helptitle);
                holder.mainlay = (RelativeLayout)row.findViewById(R.id.listlayout);
                holder.view = row.findViewById(R.id.view);
                row.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) row.getTag();
            }
            try {
                // Captured as final so each row's click listener keeps its own map, even though
                // the holder field is shared between rows.
                final HashMap<String, String> tempMap = data.get(position);

                holder.title.setText(tempMap.get("title"));

                // A new listener is set on every bind, replacing the one a recycled row had for
                // its previous position.
                holder.mainlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(Helplist.size() > 0) {
                            // Uses the tapped view rather than the shared holder field.
                            AnyTableApplication.preventMultipleClick(view);
                            Intent i = new Intent(HelpActivity.this, AboutUs.class);
                            i.putExtra("title", tempMap.get("title"));
                            // Joins the two parts with a newline, so "A" and "B" become "A\nB"; a
                            // missing key appears as the text "null".
                            i.putExtra("main_content", tempMap.get("main_content")+"\n"+tempMap.get("sub_content"));
                            startActivity(i);
                        }
                    }
                });

                // The divider is hidden only on the last row; with 3 items, position 2 hides it.
                // Every other row sets it visible again, so a recycled former last row shows its
                // divider.
                if(position == data.size()-1 ){
                    holder.view.setVisibility(View.GONE);
                }else{
                    holder.view.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;

        }

        public class ViewHolder {

            TextView title;
            RelativeLayout mainlay;
            View view;

        }

    }

}
