/*
 * Lets the user pick one report reason from a server list and send it against either a hotel or a
 * user, chosen by the "type" extra. onCreate reads the extras and wires the views, then getReport
 * fills reportAry. The inner RecyclerAdapter holds that same list and shows it as a single-choice
 * list, and tapping a row stores that row's report_id in reportId. Tapping applyLay then sends
 * reportId through reportList or reportUser. On a server reply, those show a toast or a dialog and
 * close the activity. reportId, hotelId and reportUserId are the shared state between the adapter
 * and the request bodies.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ReportActivity";
    LinearLayoutManager linearLayoutManager;
    RecyclerView reportList;
    ImageView backImg;
    TextView pageTitle, title, nullText;
    RelativeLayout applyLay, nullLay;
    RecyclerAdapter recyclerAdapter;
    Dialog progressDialog;
    FrameLayout frameLayout;
    /**
     * Shared with RecyclerAdapter by reference. It is cleared and appended to but never
     * reassigned, because the adapter would keep showing the old list.
     */
    ArrayList<HashMap<String, String>> reportAry = new ArrayList<>();
    /**
     * An empty reportId means no reason has been picked yet, and onClick refuses to submit in that
     * state. Only one of hotelId and reportUserId is filled, depending on type.
     */
    String type = "", hotelId = "", reportUserId = "", reportId = "";
    NestedScrollView mainLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry a "type" extra. "hotel" selects the listing flow, and any
        // other value selects the user flow.
        type = bundle.getString("type");
        reportList = findViewById(R.id.reportList);
        pageTitle = findViewById(R.id.pageTitle);
        applyLay = findViewById(R.id.applyLay);
        backImg = findViewById(R.id.back);
        title = findViewById(R.id.title);
        frameLayout = findViewById(R.id.frameLay);
        mainLay = findViewById(R.id.mainLay);
        nullLay = findViewById(R.id.nullLay);
        nullText = findViewById(R.id.nullText);
        // In right-to-left layouts the back arrow is turned around so it points toward the start
        // edge.
        if (AnyTableApplication.isRTL(this))
            backImg.setRotation(180);
        else
            backImg.setRotation(0);
        if (type.equals("hotel")) {
            // Only the id for the chosen flow is read. The other stays "", which is what its
            // request would send.
            hotelId = getIntent().getExtras().getString("hotel_id");
            pageTitle.setText(getString(R.string.report_listing));
        } else {
            reportUserId = getIntent().getExtras().getString("user_id");
            pageTitle.setText(getString(R.string.report_user));

        }
        frameLayout.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.report));
        applyLay.setOnClickListener(this);
        backImg.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reportList.setLayoutManager(linearLayoutManager);
        reportAry.clear();
        // The request is asynchronous, and Volley delivers its result on the main thread later, so
        // recyclerAdapter is assigned below before onResponse can call notifyDataSetChanged on it.
        getReport(type);
        recyclerAdapter = new RecyclerAdapter(this, reportAry);
        reportList.setAdapter(recyclerAdapter);

    }
    /**
     * Fetches the report reasons in the saved language and adds one map per "result" entry, keyed
     * report_id, report_name and type. This request sends no Authorization header, unlike the two
     * submit requests.
     */
    private void getReport(final String type) {
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "getreportlist", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "reportonResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than "true" adds nothing and leaves the list as it was. The
                    // loading frame is still hidden below.
                    if ((DefensiveClass.optString(jsonObject, "status")).equalsIgnoreCase("true")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("report_id", (DefensiveClass.optString(jsonObject2, "report_id")));
                                map.put("report_name", (DefensiveClass.optString(jsonObject2, "report_name")));
                                map.put("type", (DefensiveClass.optString(jsonObject2, "type")));
                                reportAry.add(map);

                            }
                            // With zero results the list area is swapped for the empty-state
                            // layout. With results, the adapter is told to redraw from the list it
                            // shares.
                            if (reportAry.isEmpty()) {
                                mainLay.setVisibility(View.GONE);
                                nullLay.setVisibility(View.VISIBLE);
                            } else {
                                recyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The loading frame is hidden here when the response parses as JSON, and in
                    // the catch below when it does not.
                    frameLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    frameLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the loading frame is hidden and the list stays
                // empty without showing the empty-state layout.
                Logger.e("Login Error", "Error: " + error.getMessage());
                frameLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The language code comes from the "LangPref" preferences and falls back to "en"
                // when none is saved.
                SharedPreferences langPre = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language = langPre.getString("language_code", "en");
                params.put("language", language);
                Log.i(TAG, "reportgetParams: " + params);
                return params;
            }
        };

        // 20000 ms timeout with a retry count of 0, so each request is tried once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES));

        AnyTableApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * Submits the selected reason against the user in reportUserId, with the current user's id and
     * the stored Authorization token. Called from onClick only after progressDialog has been
     * created and shown, and both listeners dismiss it.
     */
    private void reportUser() {
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "reportuser", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                progressDialog.dismiss();
                Logger.v("response", "response==" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A "true" status shows the server message as a toast. "error" opens the
                // application's disabled dialog unless one is already showing. Any other status
                // also shows the message as a toast.
                if ((DefensiveClass.optString(jsonObject, "status")).equalsIgnoreCase("true")) {
                    AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                } else if ((DefensiveClass.optString(jsonObject, "status")).equalsIgnoreCase("error")) {
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                        AnyTableApplication.disabledDialog(ReportActivity.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                } else {
                    AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                }
                // The activity closes after any parsed reply, whatever the status.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from preferences on each request. An empty string is sent if
                // none is stored.
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SharedPreferences langPre = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language = langPre.getString("language_code", "en");
                params.put("user_id", GetSet.getUserId());
                params.put("report_id", reportId);
                params.put("reportuser_id", reportUserId);
                params.put("language", language);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES));

        AnyTableApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * Does the same as reportUser for the hotel flow: it posts to "reporthotel" with hotel_id
     * instead of reportuser_id and handles the reply the same way.
     */
    private void reportList() {
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "reporthotel", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                progressDialog.dismiss();
                Log.i(TAG, "reportListonResponse: " + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ((DefensiveClass.optString(jsonObject, "status")).equalsIgnoreCase("true")) {
                    AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                } else if ((DefensiveClass.optString(jsonObject, "status")).equalsIgnoreCase("error")) {
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                        AnyTableApplication.disabledDialog(ReportActivity.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                } else {
                    AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "reportListonErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SharedPreferences langPre = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language = langPre.getString("language_code", "en");
                params.put("user_id", GetSet.getUserId());
                params.put("report_id", reportId);
                params.put("hotel_id", hotelId);
                params.put("language", language);
                Log.i(TAG, "reportListgetParams: " + params);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // Guards against repeated taps before the activity closes.
            AnyTableApplication.preventMultipleClick(backImg);
            finish();

        } else if (id == R.id.applyLay) {
            AnyTableApplication.preventMultipleClick(applyLay);
            // reportId is set only by tapping a row in the adapter, so this toast appears until
            // the user makes a choice.
            if (reportId.equals("")) {
                AnyTableApplication.normalToast(ReportActivity.this, getString(R.string.please_select_any_one));
            } else {
                // The dialog is created before the request is queued because both the success and
                // error listeners dismiss it.
                progressDialog = AnyTableApplication.showProgressBar(ReportActivity.this, getString(R.string.loading));
                progressDialog.show();
                // Uses the same type test as onCreate, so the request sent matches the id that was
                // read from the extras.
                if (type.equals("hotel")) {
                    reportList();
                } else {
                    reportUser();
                }
            }
        }

    }

    /**
     * A single-choice list of report reasons. mCheckedPostion marks the selected row, and
     * selecting a row also writes the activity's reportId.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {

        /**
         * -1 means no row is selected, so no row matches it during binding.
         */
        int mCheckedPostion = -1;
        ArrayList<HashMap<String, String>> Items;
        private Context mContext;

        public RecyclerAdapter(Context context, ArrayList<HashMap<String, String>> array) {
            this.mContext = context;
            Items = array;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list, parent, false);
            return new MyViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int poss) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                try {
                    HashMap<String, String> hashMap = Items.get(poss);
                    myViewHolder.typeName.setText(hashMap.get("report_name"));
                    // The selected row gets the check image and every other row the plain round
                    // image. Rows are recycled, so both branches are needed to reset an image left
                    // over from another position.
                    if (poss == mCheckedPostion) {
                        myViewHolder.typeCheckImage.setImageResource(R.drawable.ic_checkss);
                    } else {
                        myViewHolder.typeCheckImage.setImageResource(R.drawable.white_round_solid);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeName;
            ImageView typeCheckImage;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);
                typeName = view.findViewById(R.id.typeName);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
                mainLay = view.findViewById(R.id.mainLay);
                // Both the card and the check image react to taps, so a tap on either selects the
                // row.
                typeCheckImage.setVisibility(View.VISIBLE);
                mainLay.setOnClickListener(this);
                typeCheckImage.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // A tap on the check image also debounces the image, then falls through to the
                // same selection code as a card tap. Taps on other views are ignored.
                if (id == R.id.typeCheckImage) {
                    AnyTableApplication.preventMultipleClick(typeCheckImage);

                } else if (id != R.id.mainLay) {
                    return;
                }
                AnyTableApplication.preventMultipleClick(mainLay);
                // Tapping the already selected row changes nothing, so a selection cannot be
                // cleared, only moved. Example: with mCheckedPostion -1, tapping row 2 sets it to
                // 2, copies row 2's report_id into reportId, and rebinds all rows so only row 2
                // shows the check.
                if (getAdapterPosition() != mCheckedPostion) {
                    mCheckedPostion = getAdapterPosition();
                    reportId = Items.get(getAdapterPosition()).get("report_id");
                    notifyDataSetChanged();
                }

            }
        }
    }
}
