/*
 * Shows the hotel's message list, loaded from getmessages in requests of ten into the static
 * messageAry that the adapter draws from. The first page loads once the view is ready. After that,
 * the endless scroll listener asks for further pages, but only while loadMore is true, and
 * loadMore opens again only after a full page. A pull to refresh clears the list, resets the
 * listener's page count and reloads from offset 0, and so does onResume when the static resume
 * flag is set. The response and error handlers choose between the spinner, the list and the empty
 * placeholder.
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
import com.pritario.app.external.MessageAdapter;
import com.pritario.app.jsonParsing.ApiParsing;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotelMessage extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HotelMessage";
    RecyclerView recyclerView;
    LinearLayout message_nullLay;
    LinearLayoutManager linearLayoutManager;
    /**
     * Static, so its contents outlive a fragment instance; onActivityCreated clears it before the
     * first load.
     */
    public static ArrayList<HashMap<String,String>> messageAry = new ArrayList<>();
    MessageAdapter messageAdapter;
    /**
     * When true, the next onResume drops the list and reloads from offset 0; it is reset as soon
     * as it is read.
     */
    public static boolean resume = false;
    RelativeLayout nullLay,bannerLay;
    /**
     * Gate for the scroll listener: false while a page request is pending, and true again only
     * after a full page or after a failed request while items are already shown.
     */
    boolean loadMore = false;
    EndlessRecyclerOnScrollListener mScrollListener;
    SwipeRefreshLayout swipeLayout;
    boolean loadmore = false, loading = true;
    int currentPage = 0;
    AVLoadingIndicatorView progress;
    TextView title;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment,container,false);
        Logger.i("message_main_layout", "message_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnyTableApplication.registerReceiver(getContext());
        recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView)getView().findViewById(R.id.loadingIndicator);
        nullLay = (RelativeLayout)getView().findViewById(R.id.nullLay);
        bannerLay = (RelativeLayout)getView().findViewById(R.id.bannerlay);
        swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeLayout);
        title = (TextView)getView().findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.message));
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        // Until the first response only the spinner is visible; the handlers below swap it for the
        // list or the placeholder.
        nullLay.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Must run before the scroll listener is built, because the listener is given the
        // linearLayoutManager that setAdapter creates.
        setAdapter();
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                if (loadMore) {
                    // Skipped during a pull to refresh, whose offset 0 reload replaces the list
                    // anyway.
                    if (!swipeLayout.isRefreshing()) {
                        // Cleared before the request so further scroll events cannot send a second
                        // request for the same page.
                        loadMore = false;
                        // offset is a page index from the listener and the server expects an item
                        // count; e.g. page 2 becomes 20.
                        int currentLoadCount = (offset) * 10;
                        getMesageDatas(currentLoadCount);
                        Log.v("offset:", "On offset" + offset);
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);
        swipeLayout.setOnRefreshListener(this);
        // The static list may still hold items from an earlier instance.
        messageAry.clear();
        getMesageDatas(0);

    }
    private void setAdapter(){

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(),messageAry,TAG);
        recyclerView.setAdapter(messageAdapter);
    }
    private void getMesageDatas(final int offset) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Configs.URL + "getmessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);
                        try {
                            // Every successful response hides the spinner and enables pull to
                            // refresh, even when it carries no messages.
                            progress.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(true);
                            // When the list holds at least OVERALL_LIMIT items and ends with a
                            // null entry, that entry is removed before new rows are added;
                            // notifyItemRemoved gets the old last index, which now equals the
                            // size.
                            if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                                if (messageAry.get(messageAry.size() - 1) == null) {
                                    messageAry.remove(messageAry.size() - 1);
                                    messageAdapter.notifyItemRemoved(messageAry.size());
                                }
                            }
                            // A refresh response replaces the list rather than appending to it,
                            // and stops the refresh spinner.
                            if (offset == 0 && swipeLayout != null && swipeLayout.isRefreshing()) {
                                messageAry.clear();
                                swipeLayout.setRefreshing(false);
                            }
                            ApiParsing action_request = new ApiParsing(getActivity());
                            ArrayList<HashMap<String, String>> values_first = new ArrayList<HashMap<String, String>>();
                            values_first.addAll(action_request.getMessages(response));
                            if (mScrollListener != null) {
                                // A page of at least OVERALL_LIMIT items means more may follow, so
                                // the listener's loading state is reset and loadMore reopened; a
                                // shorter page closes paging until a refresh or an onResume
                                // reload.
                                if (values_first.size() >= Constants.OVERALL_LIMIT) {
                                    mScrollListener.setLoading(false);
                                }
                            }
                            loadMore = values_first.size() >= Constants.OVERALL_LIMIT;
                            messageAry.addAll(values_first);
                            messageAdapter.notifyDataSetChanged();
                            Logger.v("messageAry", "messageAry=" + messageAry);
                            // The placeholder shows only when the list is still empty after this
                            // page, e.g. a first page with no messages.
                            if (messageAry.size() > 0) {
                                nullLay.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                nullLay.setVisibility(View.VISIBLE);
                            }
                            recyclerView.stopScroll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        progress.setVisibility(View.GONE);
                        // The empty placeholder is shown only when nothing has loaded yet.
                        // swipeLayout is hidden only then; otherwise paging may continue.
                        if (messageAry.size() == 0) {
                            nullLay.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                        } else {
                            loadMore = true;
                        }
                        // Stops the refresh spinner and keeps pulling enabled so the user can
                        // retry.
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Sends the stored token, or an empty string when none is saved.
                headers.put("Authorization","" + GetSet.getPref(getContext()).getString("Authorization",""));
                return headers;
            }
            @Override
            protected Map<String,String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // offset is an item count (0, 10, 20, ...) passed in by the caller; limit and type
                // are fixed.
                params.put("offset",Integer.toString(offset));
                params.put("limit","10");
                params.put("type","hotel");
                Log.d(TAG,"getParams: " +params);
                return params;
            }
        };

        // 20 second timeout and no retries; a failure goes straight to the error listener above.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when resume is set, and clears the flag first so later resumes keep the
        // current list.
        if(resume){
            resume = false;
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            // Resetting the listener's page count keeps its next offsets in step with the emptied
            // list.
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }
    }

    @Override
    public void onRefresh() {
        // Empties the list at once and tells the adapter; the offset 0 response clears it again
        // while the refresh spinner is on.
        messageAry.clear();
        messageAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        getMesageDatas(0);
    }
}
