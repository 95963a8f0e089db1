/*
 * Shows the second transaction history tab as a paged, pull-to-refresh list, fetched by POST to
 * the transactionhistory endpoint with option "1". onActivityCreated builds the adapter over the
 * static transactionAry, attaches an endless-scroll listener and loads page 0. loadData posts a
 * null footer placeholder from getParams for later pages; the response removes it, appends the
 * parsed rows and updates the empty-state views. A requestGeneration counter, raised on each
 * pull-to-refresh, lets a response compare the value it captured and drop itself if a refresh
 * started after it was sent.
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

public class TransactionFuture extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {

    /**
     * Static list shared by every instance of this fragment and passed by reference to the
     * adapter, so each change is followed by a notify call. The last entry may be a null loading
     * placeholder.
     */
    public static ArrayList<HashMap<String, String>> transactionAry = new ArrayList<>();
    public static String TAG = "TransactionFuture";
    RecyclerView recyclerView;
    TransactionAdapter transactionAdapter;
    EndlessRecyclerOnScrollListener mScrollListener;
    TextView nullText, nullTitle, startExplore;
    SharedPreferences pref;
    AVLoadingIndicatorView progress;
    /**
     * Public static flag checked in onResume; when true it is consumed and the list reloads from
     * page 0.
     */
    public static boolean resume = false;
    SwipeRefreshLayout swipeLayout;
    LinearLayout wishNullLay;
    Context context;
    int currentPage = 0;
    /**
     * True only after a response with at least Constants.OVERALL_LIMIT rows; onLoadMore clears it
     * before each page request.
     */
    private boolean loadMore = false;
    /**
     * Guards onRefresh; reset to false by each successful response.
     */
    boolean refreshing = false;
    /**
     * Raised by onRefresh. Each loadData captures the current value, and a success response whose
     * value no longer matches is ignored.
     */
    int requestGeneration = 0;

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
        // context comes from onAttach, which runs before onCreateView. Mode 0 is
        // Context.MODE_PRIVATE.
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
     * Views are bound by now. The shared list is cleared before a new adapter is built on it, then
     * page 0 is requested.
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
        transactionAdapter = new TransactionAdapter(getContext(), transactionAry, this,TAG);
        recyclerView.setAdapter(transactionAdapter);
        // Loads the reported page only if the last page was full and no swipe refresh is in
        // progress. loadMore is cleared first so repeated callbacks request it once.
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
     * Fetches one 0-based page. The body carries offset*10 and limit 10, so page 3 sends offset
     * "30".
     */
    private void loadData(final int offset) {
        // Snapshot taken when the request is built. If onRefresh raises requestGeneration before
        // the reply arrives, the reply is stale.
        final int generation = requestGeneration;
        StringRequest strRequest = new StringRequest(Request.Method.POST, Configs.URL + "transactionhistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        Log.i(TAG, "loadDataonResponse: " + strResponse);
                        // Stale responses return before touching progress, the list or loadMore.
                        // The refresh's own request, built after the increment, is the one that
                        // applies.
                        if (generation != requestGeneration) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        swipeLayout.setEnabled(true);
                        refreshing = false;
                        // Drops the null footer placeholder that getParams added when the list
                        // already held at least Constants.OVERALL_LIMIT rows.
                        if (transactionAry.size() >= Constants.OVERALL_LIMIT && transactionAry.get(transactionAry.size() - 1) == null) {
                            transactionAry.remove(transactionAry.size() - 1);
                            transactionAdapter.notifyItemRemoved(transactionAry.size());
                        }
                        // Any response that arrives while the swipe spinner is showing clears the
                        // list first, whatever its offset, then stops the spinner.
                        if (swipeLayout != null && swipeLayout.isRefreshing()) {
                            transactionAry.clear();
                            swipeLayout.setRefreshing(false);
                        }
                        ApiParsing parsing = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                        arrayList.addAll(parsing.getTransactions(strResponse));
                        transactionAry.addAll(arrayList);
                        recyclerView.stopScroll();
                        transactionAdapter.notifyDataSetChanged();
                        // A short page marks the end: loadMore stays false and setLoading is left
                        // alone, so no further page is fetched until a refresh.
                        loadMore = arrayList.size() >= Constants.OVERALL_LIMIT;
                        if (mScrollListener != null && arrayList.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }
                        // The empty-state layout shows only when the merged list has no rows at
                        // all.
                        if (transactionAry.size() > 0) {
                            wishNullLay.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            wishNullLay.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            // On failure, logs the error, hides the list, shows the empty-state layout, stops the
            // spinner and re-enables swipe.
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
        }) {

            // Authorization header taken from stored preferences, empty when absent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", GetSet.getPref(context).getString("Authorization", ""));
                return headers;
            }

            // Volley builds the body here, possibly off the main thread, so UI work is posted with
            // runOnUiThread. With at least Constants.OVERALL_LIMIT rows it appends a null footer
            // item. With no rows and no swipe refresh it shows the full progress indicator and
            // disables swipe.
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
                // Option "1" separates this tab's request from TransactionCompleted's option "0"
                // on the same endpoint.
                params.put("option", "1");
                // Fixed page size of 10: page n maps to offset n*10.
                params.put("offset", String.valueOf(offset * 10));
                params.put("limit", "10");
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20000 ms timeout, no retries, backoff multiplier 1.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,    //timeout in milliseconds
                0,
                1));
        AnyTableApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * When the static resume flag is set, it is cleared and the list reloads from page 0.
     * requestGeneration is not raised here.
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
     * Raises requestGeneration before clearing, so replies to requests already in flight are
     * discarded. Then it resets the scroll listener's page count and loads page 0.
     */
    @Override
    public void onRefresh() {
        if (!refreshing) {
            requestGeneration++;
            transactionAry.clear();
            transactionAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            loadData(0);
        }
    }

    /**
     * Required by TransactionAdapter.TransDetail; left empty in this fragment.
     */
    @Override
    public void showDetail(HashMap<String, String> data) {

    }
}
