/*
 * Shows a paged list of a user's bookings, loaded by POST from the "getbookings" endpoint, as
 * cards with status, date, place and, for the "user" type, a review button. onActivityCreated
 * binds the shared formList to the adapter and registers the scroll listener. onResume and
 * pull-to-refresh reload from offset 0, and scrolling to the end appends a null placeholder row
 * and requests the next page. getList's callbacks remove that placeholder, turn each result into a
 * HashMap row in formList, and set isLoading to decide whether another page may be requested. Row
 * buttons open the review editor or post a status change through cancelAcceptBooking.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.pritario.app.jsonParsing.Constants.TAG_BOOKING_TYPE;
import static com.pritario.app.jsonParsing.Constants.TAG_PAYTOKEN;
import static com.pritario.app.jsonParsing.Constants.TAG_SLOTBOOKING_TYPE;
import static com.pritario.app.jsonParsing.Constants.TAG_STRIPE_PUBLISHKEY;
import static com.pritario.app.jsonParsing.Constants.TAG_USERID;

/**
 * A swipe-refresh listener, so a pull on swipeLayout calls onRefresh on this fragment.
 */
public class BookingDuoPreviousFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = BookingDuoPreviousFragment.class.getSimpleName();
    /**
     * Created once in onCreate and reused. Only the bookingstatus response handler in
     * cancelAcceptBooking dismisses it.
     */
    Dialog progressDialog;
    RelativeLayout bannerLay;
    RecyclerView recyclerViewBooking;
    BookingDuoAdapter bookingDuoAdapter;
    /**
     * Read from the "Type" argument. It is sent as booking_type in getList and compared with
     * "previous" in onBindViewHolder to pick which buttons a row shows.
     */
    String stringType;
    SwipeRefreshLayout swipeLayout;
    /**
     * The same list object is handed to the adapter, so changes here plus a notify call update the
     * screen. A null entry is the loading placeholder row.
     */
    public ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    AVLoadingIndicatorView loading;
    LinearLayout emptylay;

    /**
     * Refreshed on every scroll event and compared in the scroll listener to detect that the end
     * of the list is visible.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * While true, the scroll listener requests no new page. Only a getList response carrying a
     * full page of limitCnt rows sets it back to false.
     */
    private boolean isLoading;
    /**
     * With 1, a page load starts once the last visible position plus one reaches the item count,
     * that is, when the final row is on screen.
     */
    private final int visibleThreshold = 1;
    ArrayList<HashMap<String, String>> listBookingReason;
    /**
     * True while a getList request is in flight. onRefresh ignores pulls while it is set.
     */
    boolean refreshing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the dialog exists before any row action can call cancelAcceptBooking and
        // dismiss it.
        progressDialog = AnyTableApplication.showProgressBar(getActivity(), getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_booking_duo_previous, container, false);
        loading = v.findViewById(R.id.loading);
        emptylay = v.findViewById(R.id.nullLay);
        recyclerViewBooking = v.findViewById(R.id.recyclerViewBooking);
        swipeLayout = v.findViewById(R.id.swipeLayout);
        bannerLay = v.findViewById(R.id.bannerlay);

        // The fragment must be created with arguments that hold a "Type" string. Binding calls
        // equalsIgnoreCase on this value for every row.
        stringType = getArguments().getString("Type");

        swipeLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the field's initial list before the adapter is built, so the adapter and the
        // fragment share this one instance from here on.
        formList = new ArrayList<>();
        bookingDuoAdapter = new BookingDuoAdapter(getContext(), formList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(linearLayoutManager);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
        emptylay.setVisibility(View.GONE);

        //Loading Browse
        offsetCnt = 0;
        isScroll = false;
        // Starts as "loading" so the scroll listener cannot fire a page request before the first
        // page arrives in onResume.
        isLoading = true;
        // Must run after setLayoutManager above, because ScrollMethod captures the recycler's
        // layout manager when it registers the listener.
        ScrollMethod();
        loading.setVisibility(View.VISIBLE);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the list and reloads from offset 0. Coming back from the details or
        // review screens therefore shows newly fetched rows, and the list stays hidden until the
        // response makes it visible.
        recyclerViewBooking.setVisibility(View.GONE);
        formList.clear();
        bookingDuoAdapter.notifyDataSetChanged();

        //Loading Browse
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        loading.setVisibility(View.VISIBLE);
        getList(offsetCnt);
    }

    /**
     * Reads the bundled asset "getBooking.json" into a byte buffer and decodes it as UTF-8.
     * Returns null if the asset cannot be read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getActivity().getAssets().open("getBooking.json");

            // The buffer is sized from available(), and a single read call is made into it.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The text is decoded only on API 19 and above. Below that, json stays null and null
            // is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onRefresh() {
        // A pull made while a request is running does nothing here. The spinner still stops,
        // because the running request's callback calls setRefreshing(false).
        if (!refreshing) {
            formList.clear();
            bookingDuoAdapter.notifyDataSetChanged();
            offsetCnt = 0;
            isScroll = false;
            // Offset 0 makes the response handler clear formList and replace it instead of
            // appending.
            getList(0);
        }
    }

    /**
     * Fills formList from the asset JSON's "results" array instead of the network, then builds a
     * new layout manager and a new adapter over the same list.
     */
    private void setAdapter(int offsetcnt) {

        try {
            // Parsing json
            JSONObject jsonobject = new JSONObject(loadJSONFromAsset());
            // The status field is compared with "true" ignoring case. For any other value,
            // formList is left as it was, but the adapter is still rebuilt below.
            if (DefensiveClass.optString(jsonobject, "status").equalsIgnoreCase("true")) {
                formList.clear();
                JSONArray jArray = jsonobject.getJSONArray("results");
                for (int i = 0; i < jArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();

                    JSONObject e = jArray.getJSONObject(i);

                    map.put("booking_id", DefensiveClass.optString(e, "booking_id"));
                    map.put(TAG_USERID, DefensiveClass.optString(e, TAG_USERID));
                    map.put("user_name", DefensiveClass.optString(e, "user_name"));
                    map.put("speciality", DefensiveClass.optString(e, "speciality"));
                    map.put("location", DefensiveClass.optString(e, "location"));
                    map.put("booking_date", DefensiveClass.optString(e, "booking_date"));
                    map.put("slot_type", DefensiveClass.optString(e, "slot_type"));
                    map.put(TAG_BOOKING_TYPE, DefensiveClass.optString(e, TAG_BOOKING_TYPE));
                    // Stores the reasons as JSON array text, so [{"name":"A"}] is kept as that
                    // string and a missing key becomes "[]". onBindViewHolder parses this text
                    // back into an array.
                    map.put("booking_reason", "" + (e.has("booking_reason") ? e.getJSONArray("booking_reason") : new JSONArray()));
                    map.put("time", DefensiveClass.optString(e, "time"));
                    map.put("status", DefensiveClass.optString(e, "status"));
                    map.put("user_image", DefensiveClass.optString(e, "user_image"));
                    map.put("last_message", DefensiveClass.optString(e, "last_message"));
                    map.put("chat_id", DefensiveClass.optString(e, "chat_id"));
                    map.put("currency", DefensiveClass.optString(e, "currency"));
                    map.put("currency_code", DefensiveClass.optString(e, "currency_code"));
                    map.put("policy_name", DefensiveClass.optString(e, "policy_name"));
                    map.put("content", DefensiveClass.optString(e, "content"));
                    map.put(TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(e, TAG_SLOTBOOKING_TYPE));

                    formList.add(map);

                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(linearLayoutManager);
        // Replaces the bookingDuoAdapter field, so later notify calls from getList and the scroll
        // listener go to this new adapter.
        bookingDuoAdapter = new BookingDuoAdapter(getActivity(), formList);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
    }

    /**
     * Binds booking rows from a list of string maps, where a null entry stands for the loading row
     * at the end of the list.
     */
    public class BookingDuoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public BookingDuoAdapter(Context context, ArrayList<HashMap<String, String>> mnames) {
            this.Items = mnames;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_list_item, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                holder.mainLay.setClickable(true);
                Log.d("TYPE", stringType);
                Log.d("TYPE", Integer.toString(Items.size()));
                // For the "previous" type, the accept and decline buttons start hidden. For a
                // "user" account, acceptTxt may then be turned into a review button below.
                if(stringType.equalsIgnoreCase("previous")){
                    holder.acceptTxt.setVisibility(View.GONE);
                    holder.declineTxt.setVisibility(View.GONE);
                    if(GetSet.getUserType().equalsIgnoreCase("user")){
                        holder.bookingImage.setVisibility(View.VISIBLE);
                        if (Items.get(position).get("user_image").equalsIgnoreCase("")) {
                            holder.bookingImage.setImageResource(R.drawable.ic_placeholder);
                        } else {
                            Picasso.get()
                                    .load(Items.get(position).get("user_image"))
                                    .error(R.drawable.ic_placeholder)
                                    .placeholder(R.drawable.ic_placeholder)
                                    .fit()
                                    .centerCrop().into(holder.bookingImage);
                        }
                        // Decision order: an "expired" status hides the button, review_id "0"
                        // hides it, an empty review_id shows "Write Review", and any other id, for
                        // example "42", shows "Edit Review".
                        if(Items.get(position).get("status").equalsIgnoreCase("expired")){
                            holder.acceptTxt.setVisibility(View.GONE);
                        }else if (Items.get(position).get("review_id").equalsIgnoreCase("0")){
                            holder.acceptTxt.setVisibility(View.GONE);
                        }else if (Items.get(position).get("review_id").equalsIgnoreCase("")){
                            holder.acceptTxt.setBackgroundResource(R.drawable.primary_light_bg);
                            holder.acceptTxt.setTextColor(getResources().getColor(R.color.primary));
                            holder.acceptTxt.setText(getResources().getString(R.string.write_review));
                            // The tag, not the shown label, is what the acceptTxt click handler
                            // compares. The label can therefore be a localized string without
                            // breaking the dispatch.
                            holder.acceptTxt.setTag("Write Review");
                            holder.acceptTxt.setVisibility(View.VISIBLE);
                        }
                        else{
                            holder.acceptTxt.setBackgroundResource(R.drawable.primary_light_bg);
                            holder.acceptTxt.setTextColor(getResources().getColor(R.color.primary));
                            holder.acceptTxt.setText(getResources().getString(R.string.edit_review));
                            holder.acceptTxt.setTag("Edit Review");
                            holder.acceptTxt.setVisibility(View.VISIBLE);
                        }
                    }else{
                        holder.bookingImage.setVisibility(View.VISIBLE);
                        if (Items.get(position).get("user_image").equalsIgnoreCase("")) {
                            holder.bookingImage.setImageResource(R.drawable.ic_placeholder);
                        } else {
                            Picasso.get()
                                    .load(Items.get(position).get("user_image"))
                                    .error(R.drawable.ic_placeholder)
                                    .placeholder(R.drawable.ic_placeholder)
                                    .fit()
                                    .centerCrop().into(holder.bookingImage);
                        }
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BookingDetails.class);
                        // Passes the whole row map, a Serializable HashMap, to BookingDetails,
                        // together with a marker saying it came from this list.
                        intent.putExtra("ValuesBookingDetails", Items.get(position));
                        intent.putExtra("FragmentStatus", "Previous");
                        startActivity(intent);
                    }
                });
                holder.bookingAddress.setText(Items.get(position).get("location"));

                // booking_date holds epoch seconds as decimal text, which getDate turns into a
                // date. An empty or non-numeric value throws NumberFormatException from parseLong.
                holder.bookingDate.setText(getDate(Long.parseLong(Items.get(position).get("booking_date"))) + "," + Items.get(position).get("time"));

                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    holder.bookingNameTxt.setText(Items.get(position).get("user_name"));
                }else{
                    holder.bookingNameTxt.setText(Items.get(position).get("user_name"));
                }

                // Known statuses, compared ignoring case, map to localized strings. Any other
                // status text is shown as received.
                if (Items.get(position).get("status").equalsIgnoreCase("completed")) {
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.completed));
                } else if(Items.get(position).get("status").equalsIgnoreCase("expired")){
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.expired));
                }else if(Items.get(position).get("status").equalsIgnoreCase("cancelled")){
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.canceled));
                }else if(Items.get(position).get("status").equalsIgnoreCase("declined")){
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.declined));
                }else if(Items.get(position).get("status").equalsIgnoreCase("refunded")){
                    holder.bookStatusTxt.setText(context.getResources().getString(R.string.refunded));
                }else{
                    holder.bookStatusTxt.setText(Items.get(position).get("status"));
                }

                try {
                    // Joins the "name" of each reason object with ", " and no trailing separator,
                    // so [{"name":"A"},{"name":"B"}] gives "A, B". Any exception in this block is
                    // swallowed.
                    if(Items.get(position).get("booking_reason") != null && !Items.get(position).get("booking_reason").equalsIgnoreCase("")) {
                        JSONArray jsonReasons = new JSONArray(Items.get(position).get("booking_reason"));
                        String reasonTxt = "";
                        for (int i = 0; i < jsonReasons.length(); i++) {
                            if ((jsonReasons.length() - 1) == i) {
                                reasonTxt = reasonTxt + jsonReasons.getJSONObject(i).getString("name");
                            } else {
                                reasonTxt = reasonTxt + jsonReasons.getJSONObject(i).getString("name") + ", ";
                            }
                        }
                        holder.textViewReason.setText(reasonTxt);
                    } else {
                        holder.textViewReason.setText("");
                    }
                } catch (Exception e) {
                }
                // Dispatches on the button's tag. "Accept" posts the "accepted" status. "Edit
                // Review" and "Write Review" both open EditReviewActivity with the row's rating,
                // review text, hotel id, booking id and review id, and differ only in the title
                // passed.
                holder.acceptTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnyTableApplication.preventMultipleClick(holder.acceptTxt);
                        String strTag = holder.acceptTxt.getTag().toString();
                        String id = Items.get(position).get("review_id");
                        Log.e(TAG, "onClick: "+id );
                        if (strTag.equalsIgnoreCase("Accept")){
                            cancelAcceptBooking("accepted", Items.get(position).get("booking_id"));
                        }
                        else if(strTag.equalsIgnoreCase("Edit Review")){
                            String strValueReview = Items.get(position).get("rating");
                            String strValueComment = Items.get(position).get("review");
                            String strReviewHotelIds = Items.get(position).get("hotel_id");
                            String strReviewBookingIds = Items.get(position).get("booking_id");
                            Intent intent = new Intent(getActivity(), EditReviewActivity.class);
                            intent.putExtra("ReviewRating", strValueReview);
                            intent.putExtra("ReviewId", id);
                            intent.putExtra("ReviewComments", strValueComment);
                            intent.putExtra("ReviewHotelId",strReviewHotelIds);
                            intent.putExtra("ReviewBookingId",strReviewBookingIds);
                            Log.d(TAG, "onClick: "+intent.getExtras());
                            intent.putExtra("Title",getResources().getString(R.string.edit_review));
                            startActivity(intent);
                        }else if(strTag.equalsIgnoreCase("Write Review")){
                            String strValueReview = Items.get(position).get("rating");
                            String strValueComment = Items.get(position).get("review");
                            String strReviewHotelIds = Items.get(position).get("hotel_id");
                            String strReviewBookingIds = Items.get(position).get("booking_id");
                            Intent intent = new Intent(getActivity(), EditReviewActivity.class);
                            intent.putExtra("ReviewRating", strValueReview);
                            intent.putExtra("ReviewId", id);
                            intent.putExtra("ReviewComments", strValueComment);
                            intent.putExtra("ReviewHotelId",strReviewHotelIds);
                            intent.putExtra("ReviewBookingId",strReviewBookingIds);
                            intent.putExtra("Title",getResources().getString(R.string.write_review));
                            Log.e(TAG, "onClick: "+strReviewHotelIds+id );
                            startActivity(intent);
                        }
                    }
                });
                // Posts the "cancelled" status for this row's booking. Both branches of the
                // user-type check send the same request.
                holder.declineTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GetSet.getUserType().equalsIgnoreCase("user")){
                            cancelAcceptBooking("cancelled", Items.get(position).get("booking_id"));
                        }else {
                            cancelAcceptBooking("cancelled", Items.get(position).get("booking_id"));
                        }
                        AnyTableApplication.preventMultipleClick(holder.acceptTxt);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the null placeholder row while a page is loading.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry marks the placeholder that the scroll listener appends, which makes it
            // render with the loading layout.
            return (Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM);
        }

        /**
         * Looks up the card's views once per inflated booking_list_item, so binding only has to
         * set their content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView bookingNameTxt, bookingAddress, bookingDate, bookStatusTxt, acceptTxt, declineTxt, textViewReason, textViewReview;
            LinearLayout linearLayoutBooking;
            RoundedImageView bookingImage;
            CardView mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);

                bookingNameTxt = itemView.findViewById(R.id.bookingNameTxt);
                bookingAddress = itemView.findViewById(R.id.bookingAddress);
                bookingDate = itemView.findViewById(R.id.bookingDate);
                bookStatusTxt = itemView.findViewById(R.id.bookStatusTxt);
                acceptTxt = itemView.findViewById(R.id.acceptTxt);
                declineTxt = itemView.findViewById(R.id.declineTxt);
                bookingImage = itemView.findViewById(R.id.bookingImage);
                mainLay = itemView.findViewById(R.id.mainLay);
            }
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            /**
             * Matches the layout that onCreateViewHolder inflates for VIEW_TYPE_LOADING.
             */
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }
    }

    /**
     * Converts epoch seconds to milliseconds and formats the result as "dd-MMM-yyyy" with US month
     * names, in the device's default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        DateFormat.format("dd-MMM-yyyy", cal).toString();
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format((cal.getTime()));
    }

    /**
     * Posts the new status for one booking to "bookingstatus". Nothing is sent when checkNetwork
     * fails, and checkNetwork shows its own toast.
     */
    private void cancelAcceptBooking(final String stringStatus, final String book_id) {
        if (checkNetwork()) {
            StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "bookingstatus", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismiss the progress dialog
                    try {


                        JSONObject jsonObj = new JSONObject(response);
                        Log.i(TAG, "cancelAcceptBookingonResponse: " + response);

                        String status = DefensiveClass.optString(jsonObj, "status");
                        String message = DefensiveClass.optString(jsonObj, "message");

                        // "true" shows the server message and redraws the rows but does not reload
                        // them. "error" and "false" show the message in an alert dialog instead.
                        if (status.equalsIgnoreCase("true")) {
                            AnyTableApplication.normalToast(getActivity(), message);
                            bookingDuoAdapter.notifyDataSetChanged();
                        } else if (status.equalsIgnoreCase("error")) {
                            AnyTableApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), jsonObj.getString("message"));
                        } else if (status.equalsIgnoreCase("false")) {
                            AnyTableApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), message);
                        }
                        // Every branch here, including each caught exception, dismisses the shared
                        // progress dialog.
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is only logged. No message is shown and the dialog is not
                    // dismissed.
                    Log.e(TAG, "cancelAcceptBookingonErrorResponse: " + error.getMessage());
                }
            }) {


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(TAG_USERID, GetSet.getUserId());
                    params.put("booking_id", book_id);
                    params.put("type", GetSet.getUserType());
                    params.put("language", "en");
                    // Sends the requested status, "accepted" or "cancelled", together with the
                    // current user's id and type, the booking id and a fixed language code.
                    params.put("status", stringStatus);
                    Log.i(TAG, "cancelAcceptBookinggetParams: " + params);
                    return params;
                }
            };
            // A 20000 ms timeout with 0 retries, so the POST is sent once and fails after 20 s
            // without being resent.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AnyTableApplication.getInstance().addToRequestQueue(request);
        }
    }


    /**
     * True from the moment a scroll-triggered load appends the placeholder until getList's
     * response or error removes it.
     */
    private boolean isScroll;
    /**
     * offsetCnt counts pages and limitCnt is the page size, so the row offset sent is offsetCnt ×
     * 15. For example, the second scroll load sends offset 30.
     */
    private int offsetCnt = 0, limitCnt = 15;

    /**
     * Adds a new scroll listener on each call, so it is meant to run once, after the layout
     * manager is set.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewBooking.getLayoutManager();
        recyclerViewBooking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.i(TAG, "onScrolled: " + isLoading + ":" + totalItemCount + ":" + lastVisibleItem + ":" + visibleThreshold);
                // Example: with 15 rows, the last visible position is 14, and 15 <= 14 + 1 starts
                // a load, provided the previous response allowed more pages.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    //end has been reached
                    Log.e("haint", "Load More");
                    // The placeholder goes at the end, because getList removes the last entry when
                    // isScroll is set.
                    formList.add(null);
                    bookingDuoAdapter.notifyItemInserted(formList.size() - 1);
                    //Calling loadmore function
                    offsetCnt = offsetCnt + 1;
                    int off = offsetCnt * limitCnt;
                    isScroll = true;
                    if (checkNetwork()) {
                        getList(off);
                    }
                    // Set even when the device is offline and no request went out. No further page
                    // is then requested until a later getList response resets it.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Fetches one page of bookings starting at row offset offsetcnt. onResume and onRefresh pass
     * 0, and the scroll listener passes page × limitCnt.
     */
    private void getList(final int offsetcnt) {


        refreshing = true;
        Log.d(TAG, "getList: "+Configs.URL + "getbookings");
        StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "getbookings", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i(TAG, "getListonResponse: " + response);
                    loading.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    refreshing = false;
                    JSONObject jsonobject = new JSONObject(response);
                    // Removes the placeholder appended by the scroll listener before any new rows
                    // are added, so the loading row never sits in the middle of the list.
                    if (isScroll && formList.size() > 0) {
                        formList.remove(formList.size() - 1);
                        bookingDuoAdapter.notifyItemRemoved(formList.size());
                    }
                    isScroll = false;
                    if (DefensiveClass.optString(jsonobject, "status").equalsIgnoreCase("true")) {
                        // If the fragment's view is gone by the time the response arrives, the
                        // list is left untouched and paging stops.
                        if (getView() != null) {
                            // Offset 0 replaces the whole list. Any other offset appends to the
                            // rows already loaded.
                            if (offsetcnt == 0) {
                                formList.clear();
                            }
                            JSONArray jArray = jsonobject.getJSONArray("result");
                            Log.e("ListResponse", "-" + jArray.length());
                            for (int i = 0; i < jArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();

                                JSONObject e = jArray.getJSONObject(i);

                                map.put("booking_id", DefensiveClass.optString(e, "booking_id"));
                                map.put("hotel_id", DefensiveClass.optString(e, "hotel_id"));
                                map.put(TAG_USERID, DefensiveClass.optString(e, TAG_USERID));
                                map.put("user_name", DefensiveClass.optString(e, "user_name"));
                                map.put("location", DefensiveClass.optString(e, "location"));
                                map.put(TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(e, TAG_STRIPE_PUBLISHKEY));
                                map.put(TAG_PAYTOKEN, DefensiveClass.optString(e, TAG_PAYTOKEN));
                                map.put("booking_date", DefensiveClass.optString(e, "booking_date"));
                                map.put("slot_type", DefensiveClass.optString(e, "slot_type"));
                                map.put("time", DefensiveClass.optString(e, "time"));
                                map.put("status", DefensiveClass.optString(e, "status"));
                                map.put("user_image", DefensiveClass.optString(e, "user_image"));
                                map.put("last_message", DefensiveClass.optString(e, "last_message"));
                                map.put("chat_id", DefensiveClass.optString(e, "chat_id"));
                                map.put("currency", DefensiveClass.optString(e, "currency"));
                                map.put("policy_name", DefensiveClass.optString(e, "policy_name"));
                                map.put(TAG_BOOKING_TYPE, DefensiveClass.optString(e, TAG_BOOKING_TYPE));
                                map.put(TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(e, TAG_SLOTBOOKING_TYPE));
                                map.put("content", DefensiveClass.optString(e, "content"));
                                map.put("review_id", DefensiveClass.optString(e, "review_id"));
                                Log.e(TAG, "onResponse: "+DefensiveClass.optString(e, "review_id") );
                                map.put("review", DefensiveClass.optString(e, "review"));
                                map.put("rating", DefensiveClass.optString(e, "rating"));


                                formList.add(map);

                            }
                            bookingDuoAdapter.notifyDataSetChanged();
                            recyclerViewBooking.setVisibility(View.VISIBLE);
                            // A full page means more may exist. For example, 15 rows lets
                            // scrolling load again, while 7 rows or 0 rows marks the last page.
                            if (jArray.length() > 0) {
                                if (limitCnt > jArray.length()) {
                                    isLoading = true;
                                } else {
                                    isLoading = false;
                                }
                            } else {
                                isLoading = true;
                            }
                        } else {
                            isLoading = true;
                        }
                    } else {
                        isLoading = true;
                    }

                    // The empty layout depends only on whether any row is left after this
                    // response.
                    if (formList.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getListonErrorResponse: " + error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
                if (isScroll && formList.size() > 0) {
                    formList.remove(formList.size() - 1);
                    bookingDuoAdapter.notifyItemRemoved(formList.size());
                }
                isScroll = false;
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                params.put("booking_type", stringType);
                // offset is a row offset, not a page number, and limit is always the page size
                // limitCnt.
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + limitCnt);
                Log.i(TAG, "getListgetParams: " + params);
                return params;
            }
        };
        // A single attempt with a 20 s timeout, as in cancelAcceptBooking.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Treats a connected or connecting network as available. Otherwise it shows the network error
     * toast and returns false. It needs the fragment to be attached to an activity.
     */
    private boolean checkNetwork() {
        boolean connected = true;

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            connected = true;
        } else {
            connected = false;
            AnyTableApplication.normalToast(getActivity(), getString(R.string.neterror));
        }
        return connected;
    }
}
