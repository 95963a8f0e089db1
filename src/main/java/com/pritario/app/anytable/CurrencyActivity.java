/*
 * Loads the user's selectable currencies from the server and lets them switch to another one. init
 * shows the spinner, starts getCurrencyList and attaches RecyclerAdapter to the shared lists
 * field. The list response fills lists, stores the server's default currency id in
 * defaultCurrency, records that row in mCheckPosition and refreshes the adapter. Tapping a row
 * checks the consult-fee rule against the current minimum amount, marks the row and calls
 * changeCurrency. A successful change copies the row's currency fields into Constants and closes
 * the screen; both requests send the same Authorization header and use the same timeout with no
 * retries.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyActivity extends BaseActivity {
    ImageView back;
    TextView title;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loading;
    RecyclerAdapter recyclerAdapter;
    /**
     * The one list object shared by the activity and RecyclerAdapter; the adapter keeps this
     * reference, so rows added by the response appear after notifyDataSetChanged without building
     * a new adapter.
     */
    ArrayList<HashMap<String, String>> lists = new ArrayList<>();
    private static final String TAG = CurrencyActivity.class.getSimpleName();
    /**
     * mCheckPosition is the index of the checked row and stays -1 until a row matches the default
     * currency or the user taps one; defaultCurrency is the server's default_currency parsed as an
     * int, 0 until the response arrives.
     */
    int mCheckPosition = -1, defaultCurrency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        init();
    }

    private void init() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
        loading = findViewById(R.id.loading);

        // Rotate the back arrow in right-to-left layouts so it points toward the start edge.
        if (AnyTableApplication.isRTL(CurrencyActivity.this))
            back.setRotation(180);
        else
            back.setRotation(0);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.currency));

        // Start from an empty list with the spinner visible and the list hidden; the success path
        // of the response reverses both.
        lists.clear();
        loading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Volley delivers responses through the main thread by default, so the response handler
        // runs after init returns, when recyclerAdapter below already exists for
        // notifyDataSetChanged.
        getCurrencyList();

        recyclerAdapter = new RecyclerAdapter(lists);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyTableApplication.preventMultipleClick(back);
                finish();
            }
        });
    }

    private void getCurrencyList() {
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "getcurrencylist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.i(TAG, "getCurrencyListonResponse: " + response);
                    // Hide the spinner before parsing so it goes away on every reply; the list
                    // itself is shown only on the "true" path.
                    loading.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // Integer.parseInt throws NumberFormatException on an empty or non-numeric
                        // default_currency, which the catch below handles.
                        defaultCurrency = Integer.parseInt(DefensiveClass.optString(jsonObject, "default_currency"));
                        JSONArray json_array = jsonObject.getJSONArray("currencylist");
                        for (int i = 0; i < json_array.length(); i++) {
                            HashMap<String, String> tempMap = new HashMap<>();
                            JSONObject tempObject = json_array.getJSONObject(i);
                            tempMap.put("currency_id", DefensiveClass.optString(tempObject, "currency_id"));
                            tempMap.put("currency_name", DefensiveClass.optString(tempObject, "currency_name"));
                            tempMap.put("currency_symbol", DefensiveClass.optString(tempObject, "currency_symbol"));
                            tempMap.put("currency_code", DefensiveClass.optString(tempObject, "currency_code"));
                            tempMap.put("country_name", DefensiveClass.optString(tempObject, "country_name"));
                            tempMap.put("country_code", DefensiveClass.optString(tempObject, "country_code"));
                            tempMap.put("minimum_amount", DefensiveClass.optString(tempObject, "minimum_amount"));

                            // The int is compared as text: a default_currency of 3 becomes "3", so
                            // the row whose currency_id is "3" sets mCheckPosition to its index.
                            // With no match the value stays -1 and no row is checked; with several
                            // matches the last one wins.
                            if (tempMap.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))) {
                                mCheckPosition = i;
                            }
                            lists.add(tempMap);
                        }
                        recyclerAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // Open the disabled dialog only if no shared dialog is already on screen,
                        // so repeated error replies do not stack dialogs.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(CurrencyActivity.this, DefensiveClass.optString(jsonObject, "message"));


                    } else {
                        AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the spinner; the list stays hidden and no message
                // is shown.
                Log.e(TAG, "getCurrencyListonErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                // Send the saved Authorization value, or an empty string when none is stored.
                params.put("Authorization", prefs.getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getCurrencyListgetParams: " + params);

                return params;
            }
        };
        // Wait up to 20000 ms for a reply and make no retries, so a slow POST is not sent a second
        // time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Renders each map in curList as a name-and-code row with a check image. Which row is checked
     * comes from the activity's mCheckPosition and not from per-row state, so checking a new row
     * only needs a rebind.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        boolean[] isCheck;
        private ArrayList<HashMap<String, String>> curList;

        public RecyclerAdapter(ArrayList<HashMap<String, String>> curList) {
            this.curList = curList;
            isCheck = new boolean[curList.size()];
        }

        @Override
        public void onClick(View v) {

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View view) {
                super(view);
                typeName = view.findViewById(R.id.typeName);
                mainLay = view.findViewById(R.id.mainLay);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
                // Forced visible because every bound row shows either the check or the blank
                // checkbox image.
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.curency_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final HashMap<String, String> tempMap = curList.get(position);
            // Example: currency_name "Euro" and currency_code "EUR" give the label "Euro (EUR)".
            holder.typeName.setText(tempMap.get("currency_name") + " (" + tempMap.get("currency_code") + ")");
            // Both branches set the image because row views are recycled; without the else, a
            // reused view could keep a check from another position.
            if (mCheckPosition == position) {
                holder.typeCheckImage.setImageResource(R.drawable.ic_check);
            } else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnyTableApplication.preventMultipleClick(holder.mainLay);
                    // Either constant being empty skips the comparison and allows the change.
                    // Otherwise both are parsed as floats: minimum "10" and fee "25" give 10 <=
                    // 25, so the change goes ahead; minimum "50" and fee "25" fail and the toast
                    // below is shown.
                    boolean isCurrencyValid = Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("") || Constants.CONSULT_FEE.equalsIgnoreCase("") ||
                            Float.parseFloat(Constants.DEFAULT_MINIMUM_AMOUNT) <= Float.parseFloat(Constants.CONSULT_FEE);
                    if (isCurrencyValid) {
                        // Tapping the row that already holds the server's default currency sends
                        // nothing; defaultCurrency is set only from the list response, so the
                        // comparison is always against that value.
                        if (!tempMap.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))) {
                            // Mark the tapped row at once and send the change;
                            // notifyDataSetChanged rebinds every row, so the previously checked
                            // row returns to the blank image.
                            mCheckPosition = position;
                            holder.typeCheckImage.setImageResource(R.drawable.ic_check);
                            changeCurrency(tempMap);
                            notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Consult Fee should be more than your currency minimum amount", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return curList.size();
        }
    }

    /**
     * Posts the chosen currency_id for the current user. Only a "true" status updates the global
     * currency values and closes the screen; other statuses show the server message and leave the
     * list open.
     */
    private void changeCurrency(final HashMap<String, String> map) {
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "changecurrency", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i(TAG, "changeCurrencyonResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // The chosen row's code, symbol and minimum amount go into the static
                        // Constants fields, the same DEFAULT_MINIMUM_AMOUNT that the adapter's fee
                        // check reads.
                        Constants.DEFAULT_CURRENCY_CODE = map.get("currency_code");
                        Constants.DEFAULT_CURRENCY = map.get("currency_symbol");
                        Constants.DEFAULT_MINIMUM_AMOUNT = map.get("minimum_amount");
                        // finish() runs only here, so the screen closes only when the change
                        // succeeds.
                        finish();
                        // The toast uses the application context, so it still appears after
                        // finish() has been called.
                        AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(CurrencyActivity.this, DefensiveClass.optString(jsonObject, "message"));


                    } else {
                        AnyTableApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the tapped row stays checked on screen while
                // the server's currency is unchanged.
                Log.e(TAG, "changeCurrencyonErrorResponse: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                params.put("Authorization", prefs.getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // Only the currency_id from the tapped row is sent; code, symbol and minimum
                // amount are applied locally after success.
                params.put("currency_id", map.get("currency_id"));
                Log.i(TAG, "changeCurrencygetParams: " + params);

                return params;
            }
        };
        // Same policy as the list request: a 20000 ms timeout and no retries, so the change is not
        // posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }

}
