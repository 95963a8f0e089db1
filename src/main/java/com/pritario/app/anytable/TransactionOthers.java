/*
 * Shows a paged list of transactions for the user id from GetSet, fetched by POST from the
 * "transactionhistory" endpoint with option 2 and ten rows per request. onActivityCreated binds
 * the adapter to the static transactionAry list and requests offset 0. The scroll listener,
 * pull-to-refresh and onResume each call loadData, and its reply appends parsed rows to that same
 * list. While a further page is in flight, a null row sits at the end as a footer placeholder. The
 * flags loadMore and refreshing are shared by the scroll callback, the refresh callback and the
 * two response handlers.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

public class TransactionOthers extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {
    RecyclerView recyclerView;
    /**
     * Static, so the rows outlive this fragment and are shared by every instance;
     * onActivityCreated, onRefresh and a flagged onResume all clear it before reloading.
     */
    public static ArrayList<HashMap<String, String>> transactionAry = new ArrayList<>();
    TransactionAdapter transactionAdapter;
    AVLoadingIndicatorView progress;
    TextView nullText, nullTitle, startExplore;
    SwipeRefreshLayout swipeLayout;
    LinearLayout wishNullLay;
    public static String TAG = "TransactionOthers";
    RelativeLayout bannerLay;
    /**
     * When true at onResume, the list is emptied and reloaded from offset 0; onResume sets it back
     * to false first, so the reload runs once per flag.
     */
    public static boolean resume = false;
    /**
     * loadData's parameter of the same name hides this field, so the request offset comes from the
     * argument passed in, not from here.
     */
    int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wish_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progress = rootView.findViewById(R.id.loadingIndicator);
        nullText = rootView.findViewById(R.id.nullText);
        swipeLayout = rootView.findViewById(R.id.swipeLayout);
        wishNullLay = rootView.findViewById(R.id.wishNullLay);
        nullTitle = rootView.findViewById(R.id.nullTitle);
        startExplore = rootView.findViewById(R.id.startExplore);
        bannerLay = rootView.findViewById(R.id.bannerlay);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the explore prompt and title of the empty-state layout hidden and the
        // centred spinner showing for the first request.
        nullTitle.setVisibility(View.GONE);
        startExplore.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Emptied before the adapter is built on it, because the static list may still hold rows
        // from an earlier instance.
        transactionAry.clear();
        swipeLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        transactionAdapter = new TransactionAdapter(getContext(), transactionAry, this, TAG);
        recyclerView.setAdapter(transactionAdapter);
        nullText.setText(getString(R.string.no_transaction));
        // Pages only while loadMore is true and no pull-to-refresh is running. loadMore drops to
        // false before the call, so later scroll events start no second page until a reply or
        // error sets it again.
        mScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int offset) {
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    loadData(offset);
                    Log.v(TAG, "On offset" + offset);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        // First load; loadMore starts false, so no paging happens until this reply brings a full
        // page.
        loadData(0);
    }

    /**
     * Posts one page request with limit 10 and offset currentPage * 10, so 0 gives offset 0 and 3
     * gives offset 30.
     */
    private void loadData(int currentPage) {
        StringRequest saveFeedback = new StringRequest(Request.Method.POST, Configs.URL + "transactionhistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "loadDataonResponse: " + response);
                progress.setVisibility(View.GONE);
                swipeLayout.setEnabled(true);
                // The error path also resets refreshing and loadMore and stops the swipe spinner.
                refreshing = false;
                // Removes the null footer that getParams adds; it is only added when the list
                // already held OVERALL_LIMIT or more rows, so the same size check guards the
                // removal.
                if (transactionAry.size() >= Constants.OVERALL_LIMIT) {
                    if (transactionAry.get(transactionAry.size() - 1) == null) {
                        transactionAry.remove(transactionAry.size() - 1);
                        transactionAdapter.notifyItemRemoved(transactionAry.size());
                    }
                }
                // A reply to pull-to-refresh replaces the list instead of extending it.
                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    transactionAry.clear();
                    swipeLayout.setRefreshing(false);
                }
                ApiParsing parsing = new ApiParsing(getActivity());
                ArrayList<HashMap<String, String>> array = new ArrayList<>();
                array.addAll(parsing.getTransactions(response));
                transactionAry.addAll(array);
                recyclerView.stopScroll();
                transactionAdapter.notifyDataSetChanged();
                // A page with fewer rows than OVERALL_LIMIT counts as the last one and stops
                // further paging; only a full page re-arms both loadMore and the scroll listener.
                loadMore = array.size() >= Constants.OVERALL_LIMIT;
                if (mScrollListener != null && array.size() >= Constants.OVERALL_LIMIT) {
                    mScrollListener.setLoading(false);
                }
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
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(false);
                refreshing = false;
                // Set back to true so that the next scroll to the end tries the request again.
                loadMore = true;
                mScrollListener.setLoading(false);
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the stored Authorization preference as is, or an empty string when none is
                // stored.
                params.put("Authorization", GetSet.getPref(getContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while building the request body on its network thread, so
                // the footer and spinner changes are posted to the UI thread. getActivity()
                // returns null once the fragment is detached, and the UI step is then skipped.
                final FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wishNullLay.setVisibility(View.GONE);
                        // A list that already holds a full page gets a null footer row, removed
                        // again in onResponse. An empty list instead shows the centred spinner,
                        // unless the swipe spinner is already showing, and swipe is disabled until
                        // the reply.
                        if (transactionAry.size() >= Constants.OVERALL_LIMIT) {
                            transactionAry.add(null);
                            transactionAdapter.notifyItemInserted(transactionAry.size() - 1);
                        } else if (transactionAry.size() == 0) {
                            if (!swipeLayout.isRefreshing()) {
                                progress.setVisibility(View.VISIBLE);
                                swipeLayout.setEnabled(false);
                            }
                        }
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("option", "2");
                params.put("offset", String.valueOf(currentPage * 10));
                params.put("limit", "10");
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20 second timeout with zero retries, so a slow reply goes straight to onErrorResponse.
        saveFeedback.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // Setting Timeout
        AnyTableApplication.getInstance().addToRequestQueue(saveFeedback);
    }

    @Override
    public void showDetail(HashMap<String, String> item) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            resume = false;
            transactionAry.clear();
            transactionAdapter.notifyDataSetChanged();
            // The scroll listener's page count is reset together with the list, so paging restarts
            // from the first page.
            mScrollListener.resetpagecount();
            loadData(0);
        }
    }

    private boolean loadMore = false;
    EndlessRecyclerOnScrollListener mScrollListener;

    @Override
    public void onRefresh() {
        // refreshing is set to false only in the response handlers and never set to true here, so
        // this check does not stop a second refresh.
        if (!refreshing) {
            transactionAry.clear();
            transactionAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            loadData(0);
        }
    }

    boolean refreshing = false;
}
