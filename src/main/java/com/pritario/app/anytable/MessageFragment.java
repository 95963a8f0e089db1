/*
 * Lists the user's messages, fetched ten at a time from the getmessages endpoint and appended to
 * the static messageAry that MessageAdapter displays. An endless-scroll listener asks for the next
 * page only while loadMore is set, and only a full page sets it again, so scrolling keeps at most
 * one page request pending. While a later page loads, a null entry at the end of the list shows a
 * loading row; getParams adds it and the response removes it. Swipe-to-refresh and a set resume
 * flag both reload from page 0.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    MessageAdapter messageAdapter;
    /**
     * Static, so it outlives this fragment instance; the adapter holds this same list, so each
     * change is followed by a notify call.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<>();
    AVLoadingIndicatorView progress;
    RelativeLayout nullLay;
    SwipeRefreshLayout swipeLayout;
    /**
     * Gate for scroll-triggered paging: cleared before each next-page request and set again only
     * when a response brings at least OVERALL_LIMIT messages.
     */
    boolean loadMore = false;
    EndlessRecyclerOnScrollListener mScrollListener;
    public static String TAG = MessageFragment.class.getSimpleName();
    TextView title,startExplore;
    /**
     * When true, the next onResume clears the list, reloads from page 0 and sets it back to false.
     */
    public static boolean resume = false;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
        nullLay = (RelativeLayout) view.findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        startExplore = (TextView)view.findViewById(R.id.startExplore);
        title = (TextView)view.findViewById(R.id.title);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnyTableApplication.registerReceiver(getContext());
        nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // Entries left in the static list by an earlier instance are dropped before the adapter is
        // built on it.
        messageAry.clear();
        title.setText(getString(R.string.message));
        startExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyTableApplication.preventMultipleClick(startExplore);
                AnyTableApplication.switchToHomeUser(getActivity());
            }
        });
        swipeLayout.setOnRefreshListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry,TAG);
        recyclerView.setAdapter(messageAdapter);

        mScrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                // Skipped during a swipe refresh or once paging has ended; loadMore is cleared
                // before the request so further scroll events can't ask for the same page again.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getMesageDatas(current_page);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

        getMesageDatas(0);


    }

    private void getMesageDatas(final int page) {
        StringRequest postData = new StringRequest(Request.Method.POST, Configs.URL + "getmessages", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "getMesageDatasonResponse: "+response);
                try {
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(true);

                    // Removes the trailing loading sentinel; the size check mirrors getParams,
                    // which adds the null only once the list holds OVERALL_LIMIT entries. Example:
                    // 11 entries with null at index 10 shrink to 10, and position 10 is reported
                    // removed.
                    if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                        if (messageAry.get(messageAry.size() - 1) == null) {
                            messageAry.remove(messageAry.size() - 1);
                            messageAdapter.notifyItemRemoved(messageAry.size());

                        }
                    }

                    // During a swipe refresh this response is page 0, so old entries are dropped
                    // here rather than when the refresh starts, keeping them visible until new
                    // data arrives.
                    if (swipeLayout != null && swipeLayout.isRefreshing()) {
                        messageAry.clear();
                        swipeLayout.setRefreshing(false);
                    }
                    ArrayList<HashMap<String, String>> addAry = new ArrayList<>();
                    ApiParsing parse = new ApiParsing(getActivity());
                    addAry.addAll(parse.getMessages(response));
                    messageAry.addAll(addAry);
                    recyclerView.stopScroll();

                    messageAdapter.notifyDataSetChanged();
                    // A page with fewer than OVERALL_LIMIT messages ends scroll paging until a
                    // later response brings a full page again.
                    loadMore = addAry.size() >= Constants.OVERALL_LIMIT;

                    if (mScrollListener != null) {
                        if (addAry.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }
                    }
                    // The empty layout depends on the whole list, not on this page, so an empty
                    // later page leaves earlier messages shown.
                    if(messageAry.size() > 0){
                        nullLay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else{
                        recyclerView.setVisibility(View.GONE);
                        nullLay.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is hidden and the empty layout shown; swipe is re-enabled so a refresh
                // can try again.
                Log.e(TAG, "getMesageDatasonErrorResponse: "+error.getMessage());
                recyclerView.setVisibility(View.GONE);
                nullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The saved Authorization value is sent as stored; an empty string goes out when
                // none was saved.
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences pref = GetSet.getPref(getContext());
                headers.put("Authorization", pref.getString("Authorization", ""));
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the request body off the main thread, so these view changes are
                // posted to the UI thread. A list already holding OVERALL_LIMIT entries gets the
                // null loading sentinel. An empty list outside a refresh shows the full-screen
                // spinner and disables swipe until a listener re-enables it.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        nullLay.setVisibility(View.GONE);
                        if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                            messageAry.add(null);
                            messageAdapter.notifyItemInserted(messageAry.size() - 1);

                        } else if (messageAry.size() == 0 && !swipeLayout.isRefreshing()) {
                            progress.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // The page number becomes a row offset of ten per page: page 2 asks for rows
                // starting at 20.
                params.put("offset", Integer.toString(page * 10));
                params.put("limit", "10");
                params.put("type", "guest");
                Log.i(TAG, "getMesageDatasgetParams: " + params);
                return params;
            }
        };
        // Zero retries: one failed attempt goes straight to the error listener.
        postData.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        AnyTableApplication.getInstance().addToRequestQueue(postData);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            resume = false;
            // Unlike a swipe refresh, the list is emptied at once here, before the new page is
            // requested.
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }
    }

    @Override
    public void onRefresh() {
        // Old entries stay until onResponse sees the refresh in progress and clears them.
        mScrollListener.resetpagecount();
        getMesageDatas(0);
    }

    @Override
    public void onClick(View view) {
       int i = view.getId();
       // Taps on startExplore are handled by the listener set in onActivityCreated; this branch
       // only applies the repeated-tap guard.
       if(i == R.id.startExplore){
           AnyTableApplication.preventMultipleClick(startExplore);
       }
    }
}
