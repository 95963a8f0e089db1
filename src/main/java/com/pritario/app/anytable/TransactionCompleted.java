/*
 * Shows one tab of the transaction history as a paged, pull-to-refresh list, fetched by POST to
 * the transactionhistory endpoint with option "0". onActivityCreated wires the RecyclerView, the
 * adapter and an endless-scroll listener, then requests page 0. The scroll listener, swipe refresh
 * and onResume each call loadData with a page number. The Volley response appends parsed rows to
 * the static transactionAry, which the adapter renders. While a later page loads, a null entry at
 * the end of the list acts as a footer placeholder: getParams adds it and the response removes it.
 * loadMore blocks further scroll requests until a full page comes back.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.EndlessRecyclerOnScrollListener;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransactionCompleted extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {

    private static String TAG = "TransactionCompleted";
    RecyclerView recyclerView;
    TransactionAdapter transactionAdapter;
    EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Static, so every instance of this fragment shares the list and it outlives the view. The
     * adapter holds this same list, so each change below is followed by a notify call. The last
     * entry may be null while a later page is loading.
     */
    public static ArrayList<HashMap<String, String>> transactionAry = new ArrayList<>();
    TextView nullText, nullTitle, startExplore;
    SharedPreferences pref;
    AVLoadingIndicatorView progress;
    /**
     * Public static flag read in onResume: when it is true, the next resume consumes it and
     * reloads from page 0.
     */
    public static boolean resume = false;
    SwipeRefreshLayout swipeLayout;
    LinearLayout wishNullLay;
    Context context;
    int currentPage = 0;
    /**
     * Set only when the last response held at least Constants.OVERALL_LIMIT rows. onLoadMore
     * clears it before requesting, so scrolling cannot start another page request until a response
     * sets it again.
     */
    private boolean loadMore = false;
    /**
     * Guards onRefresh; each successful response clears it.
     */
    boolean refreshing = false;
    RelativeLayout bannerLay;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View wish = inflater.inflate(R.layout.wish_fragment, container, false);
        recyclerView = wish.findViewById(R.id.recyclerView);
        progress = wish.findViewById(R.id.loadingIndicator);
        nullText = wish.findViewById(R.id.nullText);
        swipeLayout = wish.findViewById(R.id.swipeLayout);
        wishNullLay = wish.findViewById(R.id.wishNullLay);
        nullTitle = wish.findViewById(R.id.nullTitle);
        startExplore = wish.findViewById(R.id.startExplore);
        bannerLay = wish.findViewById(R.id.bannerlay);
        // context is set in onAttach, which the fragment lifecycle runs before onCreateView. Mode
        // 0 is Context.MODE_PRIVATE.
        pref = context.getSharedPreferences("AnyTablePref", 0);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return wish;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Runs after onCreateView, so all view fields are bound. It clears the shared static list
     * before giving it to a new adapter, so rows left by an earlier instance are not shown, then
     * requests page 0.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nullTitle.setVisibility(View.GONE);
        startExplore.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        transactionAry.clear();
        swipeLayout.setOnRefreshListener(this);
        nullText.setText(getString(R.string.no_transaction));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        transactionAdapter = new TransactionAdapter(getContext(), transactionAry, this, TAG);
        recyclerView.setAdapter(transactionAdapter);
        // The listener reports a page number. A request goes out only when the last page was full
        // and no swipe refresh is running. loadMore is cleared first so repeated scroll callbacks
        // do not queue duplicate requests.
        mScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    loadData(current_page);
                    Log.v(TAG, "On offset" + current_page);
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);
        loadData(0);
    }

    /**
     * Requests one page (0-based) of this tab's transactions. The body sends offset*10 with limit
     * 10, so page 2 sends offset "20". On success the rows are merged into transactionAry; on
     * failure the empty layout is shown.
     */
    private void loadData(final int offset) {
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "transactionhistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        Log.i(TAG, "loadDataonResponse: " + strResponse);
                        progress.setVisibility(View.GONE);
                        swipeLayout.setEnabled(true);
                        refreshing = false;
                        // Removes the null footer placeholder that getParams appended for a paged
                        // request, so new rows land after the real items. The size check mirrors
                        // the one that added it.
                        if (transactionAry.size() >= Constants.OVERALL_LIMIT && transactionAry.get(transactionAry.size() - 1) == null) {
                            transactionAry.remove(transactionAry.size() - 1);
                            transactionAdapter.notifyItemRemoved(transactionAry.size());
                        }
                        // For a page-0 request started by swipe refresh, existing rows are dropped
                        // so the response replaces the list instead of extending it. The spinner
                        // is stopped here.
                        if (offset == 0 && swipeLayout != null && swipeLayout.isRefreshing()) {
                            transactionAry.clear();
                            swipeLayout.setRefreshing(false);
                        }
                        ApiParsing parsing = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                        arrayList.addAll(parsing.getTransactions(strResponse));
                        transactionAry.addAll(arrayList);
                        recyclerView.stopScroll();
                        transactionAdapter.notifyDataSetChanged();
                        // A page shorter than Constants.OVERALL_LIMIT counts as the last one, so
                        // loadMore stays false and scrolling fetches nothing more until a refresh.
                        loadMore = arrayList.size() >= Constants.OVERALL_LIMIT;
                        if (mScrollListener != null && arrayList.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }
                        // Chooses between the list and the empty-state layout from the merged
                        // total, not from this page alone.
                        if (transactionAry.size() > 0) {
                            wishNullLay.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            wishNullLay.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, including one on a later page, hides the list, shows the
                // empty-state layout and re-enables swipe so the user can retry.
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            // Sends the stored Authorization preference, or an empty string if none is saved.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", GetSet.getPref(context).getString("Authorization", ""));
                return headers;
            }

            // Volley calls this while building the request body, which can be off the main thread,
            // so list and view changes are posted to the UI thread. If at least
            // Constants.OVERALL_LIMIT rows are already shown, it appends a null footer item. If
            // the list is empty and no swipe refresh is running, it shows the full-screen progress
            // and disables swipe.
            @Override
            protected Map<String, String> getParams() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wishNullLay.setVisibility(View.GONE);
                        if (transactionAry.size() >= Constants.OVERALL_LIMIT) {
                            transactionAry.add(null);
                            transactionAdapter.notifyItemInserted(transactionAry.size() - 1);
                        } else if (transactionAry.size() == 0 && !swipeLayout.isRefreshing()) {
                            progress.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                    }
                });

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // Option "0" distinguishes this tab's request; TransactionFuture sends "1" to the
                // same endpoint.
                params.put("option", "0");
                // Page number times the fixed page size of 10.
                params.put("offset", String.valueOf(offset * 10));
                params.put("limit", "10");
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20000 ms timeout, 0 retries and backoff multiplier 1, so each request is tried once.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,    //timeout in milliseconds
                0,
                1));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reloads only when the static resume flag was set. The flag is reset first so the reload
     * happens once per setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            resume = false;
            transactionAry.clear();
            transactionAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            loadData(0);
        }
    }

    /**
     * Pull-to-refresh empties the list, resets the scroll listener's page count and requests page
     * 0. The response's offset-0 branch then clears the list again and stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (!refreshing) {
            transactionAry.clear();
            transactionAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            loadData(0);
        }
    }

    /**
     * Required by TransactionAdapter.TransDetail; this fragment does nothing here.
     */
    @Override
    public void showDetail(HashMap<String, String> data) {

    }
}
