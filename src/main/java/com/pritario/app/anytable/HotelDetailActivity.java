/*
 * Builds a restaurant detail screen from one server response. onResume posts a detail request, and
 * the reply fills the flat hotelDetailArray map plus image, facility, menu and review lists.
 * setData then binds these to the views and to three inner adapters. The click handlers for like,
 * share, booking, call, website and report all read that same map, so they do useful work only
 * after a successful response. Like and report-undo changes send their own POST requests and also
 * update the map locally. The collapsing app bar recolours the toolbar icons and shows the title
 * only when the bar is fully collapsed.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView backImg, hotelLogo, likeImg, menuBtn, shareImg, locationImg, hotelTypeImg;
    TextView titleTxt, reviewsDetailBtn, moreDetailBtn, facilitySeeAllTxt, menuSeeAllTxt, timeNameTxt, typeNameTxt,
            webNameTxt, seatNameTxt, hotelName, hotelCuisine, hotelLocation, hotelType, priceNameTxt, parkNameTxt,
            bookNameTxt, cuisineNameTxt, addressTxt, tagNameTxt, hotelRating, moreDetailTxt, bookTxt, callBtn, takeaway;
    AVLoadingIndicatorView loadingIndicator;
    ViewPager viewPager;
    RecyclerView facilityList, menuList, reviewsList;
    CirclePageIndicator pageIndicator;
    RatingBar ratingBar;
    Toolbar toolbar;
    LinearLayout applyLay;
    RelativeLayout facilityLay, menuLay, hotelTypeLay, detailLay, webLay, seatLay, reviewsLay, mainDetailLay;
    Context context;
    DisplayMetrics displaymetrics;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    MenuRecyclerAdapter menuAdapter;
    FacilityRecyclerAdapter facilityAdapter;
    ReviewRecyclerAdapter reviewAdapter;
    // These lists are cleared and refilled by every successful detail response. setData hands
    // these same list objects to the adapters, so a refill changes what the adapters read.
    ArrayList<HashMap<String, String>> hotelFacilityArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> hotelMenuArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> hotelReviewArray = new ArrayList<>();
    // Holds the hotel's scalar fields as strings, keyed by their response names. The popup menu,
    // the click handlers and the call button read from it, and the whole map is passed to
    // BookingActivity. Liking and undoing a report edit it in place, so it can differ from the
    // server until the next reload.
    HashMap<String, String> hotelDetailArray = new HashMap<>();
    public static ArrayList<HashMap<String, String>> hotelArray = new ArrayList<>();
    ViewPagerAdapter viewPagerAdapter;
    ArrayList<String> hotelImagesArray = new ArrayList<>();
    // Copied from delete_status on each successful response. setData treats "true" in any letter
    // case as a deleted account and shows a blocking dialog.
    String deleted = "false";
    // hotelId and hotel_name come from the launching intent. hotelId is sent with the detail, like
    // and report-undo requests. If the intent had no extras, it stays the empty string.
    String hotelId = "", hotel_name = "", report = "", bookOption = "";
    int screenHeight, screenWidth;
    // These are public static, so the like state outlives this instance and other classes can
    // reach it. In this file isLikeChange is only ever set to true, on a like toggle.
    public static boolean isLiked = false, isLikeChange = false;
    // Created once in onCreate. Each request callback dismisses it if it is showing.
    // undoReportList shows it explicitly before sending.
    Dialog progressDialog;
    private static final String TAG = HotelDetailActivity.class.getSimpleName();
    Display display;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    // The value -1 means not measured yet. The first offset callback stores the app bar's total
    // scroll range here and reuses it afterwards.
    int scrollRange = -1;
    // These two flags record the last fade direction applied to hotelName. They let the handlers
    // below start an animation only when a threshold is crossed, not on every scroll callback.
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    // Collapse fractions between 0 (expanded) and 1 (collapsed). They are compared against the
    // scroll percentage in the title handlers below.
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.6f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;

    // Fades in (alpha 0 to 1) when asked for VISIBLE, otherwise fades out (1 to 0). setFillAfter
    // keeps the final alpha after the animation ends. The view's visibility property itself is not
    // changed, so a faded-out view still takes up layout space.
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_hotel_detail);

        backImg = findViewById(R.id.backBtn);
        toolbar = findViewById(R.id.tool_bar);
        titleTxt = findViewById(R.id.title);
        likeImg = findViewById(R.id.likeBtn);
        menuBtn = findViewById(R.id.menuBtn);
        shareImg = findViewById(R.id.shareBtn);
        detailLay = findViewById(R.id.detailLay);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        appBar = findViewById(R.id.appBar);

        facilityLay = findViewById(R.id.facilityLay);
        menuLay = findViewById(R.id.menuLay);
        hotelTypeLay = findViewById(R.id.hotelTypeLay);
        hotelType = findViewById(R.id.hotelType);
        typeNameTxt = findViewById(R.id.typeNameTxt);
        hotelTypeImg = findViewById(R.id.hotelTypeImg);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        hotelName = findViewById(R.id.hotelName);
        hotelCuisine = findViewById(R.id.hotelCuisine);
        hotelLogo = findViewById(R.id.hotelLogo);
        ratingBar = findViewById(R.id.ratingBar);
        addressTxt = findViewById(R.id.addressTxt);
        locationImg = findViewById(R.id.locationImg);

        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.pager_indicator);
        facilityList = findViewById(R.id.facilityList);
        menuList = findViewById(R.id.menuList);

        cuisineNameTxt = findViewById(R.id.cuisineNameTxt);
        timeNameTxt = findViewById(R.id.timeNameTxt);
        priceNameTxt = findViewById(R.id.priceNameTxt);
        parkNameTxt = findViewById(R.id.parkNameTxt);
        bookNameTxt = findViewById(R.id.bookNameTxt);
        seatLay = findViewById(R.id.seatLay);
        seatNameTxt = findViewById(R.id.seatNameTxt);
        webNameTxt = findViewById(R.id.webNameTxt);
        tagNameTxt = findViewById(R.id.tagNameTxt);
        moreDetailTxt = findViewById(R.id.moreDetailTxt);
        moreDetailBtn = findViewById(R.id.moreDetailBtn);
        hotelRating = findViewById(R.id.hotelRating);
        facilitySeeAllTxt = findViewById(R.id.facilitySeeAllTxt);
        menuSeeAllTxt = findViewById(R.id.menuSeeAllTxt);
        bookTxt = findViewById(R.id.book);
        reviewsLay = findViewById(R.id.reviewsLay);
        reviewsList = findViewById(R.id.reviewsList);
        reviewsDetailBtn = findViewById(R.id.reviewsDetailBtn);
        takeaway = findViewById(R.id.takeaway);
        callBtn = findViewById(R.id.callBtn);
        webLay = findViewById(R.id.webLay);
        mainDetailLay = findViewById(R.id.mainDetailLay);
        applyLay = findViewById(R.id.applyLay);
        // In right-to-left layouts the back arrow image is rotated half a turn so it points toward
        // the start edge.
        if (AnyTableApplication.isRTL(HotelDetailActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // These start hidden until data arrives. setData reveals the call button, the website row
        // and others according to the response, and the detail success path shows applyLay.
        titleTxt.setVisibility(View.GONE);
        callBtn.setVisibility(View.GONE);
        webLay.setVisibility(View.GONE);
        applyLay.setVisibility(View.GONE);

        // The spinner shows and the content stays hidden until the first response. Both the
        // success and error callbacks of getHotelDetail hide the spinner.
        loadingIndicator.setVisibility(View.VISIBLE);
        mainDetailLay.setVisibility(View.GONE);
        // Kept so the menu card holders can size themselves from the display width.
        display = getWindowManager().getDefaultDisplay();

        progressDialog = AnyTableApplication.showProgressBar(HotelDetailActivity.this, getString(R.string.loading));
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // screenWidth sets the pixel size of the static map image in setData, as width by half
        // width.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // The fill colour marks the current page and the page colour marks the other dots. A
        // stroke colour of 0 is fully transparent, so no outline is drawn.
        pageIndicator.setFillColor(getResources().getColor(R.color.primary));
        pageIndicator.setPageColor(getResources().getColor(R.color.colorPrimary));
        pageIndicator.setStrokeColor(0);

        // verticalOffset runs from 0 when the bar is fully expanded down to minus the total scroll
        // range when it is fully collapsed.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int maxScroll = appBarLayout.getTotalScrollRange();
                float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

                // The range is captured on the first callback only. For example, with a range of
                // 400, an offset of -400 gives 400 + -400 = 0, which counts as collapsed. Any
                // other offset takes the white-icon branch.
                if (HotelDetailActivity.this.scrollRange == -1) {
                    HotelDetailActivity.this.scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed: tint the toolbar icons and show the title
                if (HotelDetailActivity.this.scrollRange + verticalOffset == 0) {
                    backImg.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                    likeImg.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                    shareImg.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                    menuBtn.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                    titleTxt.setVisibility(View.VISIBLE);
                } else {
                    backImg.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    shareImg.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    menuBtn.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    likeImg.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    titleTxt.setVisibility(View.GONE);
                }
            }

        });
        // Both extras are read only when the intent has a bundle. A missing hotel_id leaves
        // hotelId empty, and the detail request still goes out with that value.
        if (getIntent().getExtras() != null) {
            hotelId = getIntent().getStringExtra("hotel_id");
            hotel_name = getIntent().getStringExtra("hotel_name");
            Log.i(TAG, "HotelDetailActivityonCreate: " + hotelId);
        }
        likeImg.setEnabled(true);
        backImg.setOnClickListener(this);
        likeImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        menuSeeAllTxt.setOnClickListener(this);
        // This registration is replaced a few lines below by the popup-menu listener. Only the
        // last listener set on a view is kept, so onClick never receives menuBtn.
        menuBtn.setOnClickListener(this);
        facilitySeeAllTxt.setOnClickListener(this);
        moreDetailBtn.setOnClickListener(this);
        webNameTxt.setOnClickListener(this);
        bookTxt.setOnClickListener(this);
        takeaway.setOnClickListener(this);
        // Popup menu to report the hotel or undo an earlier report.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopupMenu popup = new PopupMenu(HotelDetailActivity.this, menuBtn);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.report_menu, popup.getMenu());

                // The first item of report_menu changes its title. A non-empty report_id from the
                // last response means the user already reported this hotel, so the item offers
                // undo instead.
                android.view.MenuItem menuItem = popup.getMenu().getItem(0);
                if (hotelDetailArray.get("report_id") != null && !hotelDetailArray.get("report_id").equalsIgnoreCase("")) {
                    menuItem.setTitle(getResources().getString(R.string.undo_reporting));
                } else {
                    menuItem.setTitle(getResources().getString(R.string.report));
                }
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(android.view.MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.report:
                                // A signed-out user is sent to login. The new-task and clear-task
                                // flags replace the whole back stack, and finish() closes this
                                // screen as well.
                                if (GetSet.getUserId() == null) {
                                    Intent intent = new Intent(HotelDetailActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // The title set before showing the popup decides the action.
                                    // The plain report title opens ReportActivity for this hotel,
                                    // and the undo title asks for confirmation before the undo
                                    // request.
                                    if (item.getTitle().equals(HotelDetailActivity.this.getResources().getString(R.string.report))) {
                                        AnyTableApplication.hideKeyboard(HotelDetailActivity.this, v);
                                        Intent reportIntent = new Intent(HotelDetailActivity.this, ReportActivity.class);
                                        reportIntent.putExtra("type", "hotel");
                                        reportIntent.putExtra("hotel_id", hotelId);
                                        startActivity(reportIntent);
                                    } else {
                                        showReportDialog();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        Log.i(TAG, "hotelImagesArrayonCreate: " + hotelImagesArray);
    }

    // These toggle the collapsed-bar title and set it to a fixed string.
    private void showTool() {
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.check));
    }

    private void hideTool() {
        titleTxt.setVisibility(View.GONE);
    }

    // Fades hotelName in once the percentage reaches the threshold and out again below it.
    // mIsTheTitleVisible stops the same fade from restarting on later callbacks in the same
    // region.
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= 10.0f) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(hotelName, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(hotelName, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    // With PERCENTAGE_TO_HIDE_TITLE_DETAILS at 0.3, a scroll of 0.45 fades hotelName out once and
    // clears the container flag. Dropping back to 0.2 fades it in once and sets the flag again.
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(hotelName, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(hotelName, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }


    // Both write a fixed placeholder into hotelName, and differ only in the visibility they apply.
    private void hideOption() {
        hotelName.setText("Hotel Name");
        hotelName.setVisibility(View.GONE);
    }

    private void showOption() {
        Log.i(TAG, "showOption: ");
        hotelName.setText("Hotel Name");
        hotelName.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHotelDetail();
        Log.i(TAG, "detailsonResume: check");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UsersHomeFragment.isSeeAll = false;
        SearchHotels.isSearch = true;
    }

    @Override
    public void onClick(View v) {
        // This is the shared handler for views registered with this in onCreate. The branches that
        // need hotel data read them from hotelDetailArray, which is filled only after a successful
        // detail response.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.likeBtn:
                // A like needs a signed-in user, and the check is done before touching any state.
                // When isliked is absent because no detail has loaded yet, the tap does nothing.
                if (GetSet.getUserId() == null) {
                    Intent intentLogin = new Intent(HotelDetailActivity.this, LoginActivity.class);
                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentLogin);
                    finish();
                } else if (hotelDetailArray.get("isliked") != null) {
                    HotelDetailActivity.isLikeChange = true;
                    if (hotelDetailArray.get("isliked").equalsIgnoreCase("false")) {
                        likeImg.setImageResource(R.drawable.ic_heartfilled);
                        isLiked = true;
                        hotelDetailArray.put("isliked", "true");
                    } else {
                        likeImg.setImageResource(R.drawable.ic_whiteheart);
                        isLiked = false;
                        hotelDetailArray.put("isliked", "false");
                    }
                    likeApi(hotelDetailArray.get("isliked"), hotelId);
                }
                break;
            case R.id.menuSeeAllTxt:
                // Opens the full menu screen with the id and the intent-supplied name, not the
                // name from the response.
                intent = new Intent(HotelDetailActivity.this, MenuActivity.class);
                intent.putExtra("hotel_id", hotelId);
                intent.putExtra("hotel_name", hotel_name);
                startActivity(intent);

                break;
            case R.id.shareBtn:
                // preventMultipleClick guards the share button against repeated taps. The text
                // shared is share_url from the last response. Before any response that entry is
                // absent and the extra is null.
                AnyTableApplication.preventMultipleClick(shareImg);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, hotelDetailArray.get("share_url"));
                startActivity(Intent.createChooser(sendIntent, "Share"));

                break;
            case R.id.backBtn:
                // The same static flags are set here and again in onBackPressed, so either path
                // leaves them in the same state.
                UsersHomeFragment.isSeeAll = false;
                SearchHotels.isSearch = true;
                onBackPressed();
                break;
            case R.id.moreDetailBtn:
                // No extras are passed. The only hotel data prepared for MoreDetail is what
                // getHotelDetail copies into its static moreDetailArray.
                intent = new Intent(HotelDetailActivity.this, MoreDetail.class);
                startActivity(intent);
                break;
            case R.id.facilitySeeAllTxt:
                // Started for a result with request code 118, carrying only the hotel id.
                intent = new Intent(HotelDetailActivity.this, FeatureFacilityActivity.class);
                intent.putExtra("hotel_id", hotelId);
                startActivityForResult(intent, 118);
                break;

            case R.id.takeaway:
                // A takeaway order uses wayType "2" and carries the whole hotelDetailArray as a
                // serializable extra under Constants.TAG_DATA. A signed-out user goes to login
                // instead.
                if (GetSet.getUserId() == null) {
                    Intent intentlog = new Intent(HotelDetailActivity.this, LoginActivity.class);
                    intentlog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentlog);
                    finish();
                } else {
                    Intent bookingIntent = new Intent(HotelDetailActivity.this, BookingActivity.class);
                    bookingIntent.putExtra("wayType", "2");
                    bookingIntent.putExtra(Constants.TAG_DATA, hotelDetailArray);
                    startActivity(bookingIntent);
                }

                break;
            case R.id.book:
                if (GetSet.getUserId() == null) {
                    Intent intentlog = new Intent(HotelDetailActivity.this, LoginActivity.class);
                    intentlog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentlog);
                    finish();
                } else {
                    // A dine-in booking differs from takeaway only in wayType "1". It passes the
                    // same map, so BookingActivity sees whatever the last detail response stored.
                    Intent bookingIntent = new Intent(HotelDetailActivity.this, BookingActivity.class);
                    bookingIntent.putExtra("wayType", "1");
                    bookingIntent.putExtra(Constants.TAG_DATA, hotelDetailArray);
                    startActivity(bookingIntent);
                }

                break;

        }
    }


    private void goToWeb(String url) {
        Uri webpage = Uri.parse(url);

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webpage = Uri.parse("http://" + url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // The browser intent is started only if some installed activity can handle it. Otherwise
        // the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    // Sends a form POST to Configs.URL plus "hoteldetail" and parses the reply on the main thread
    // through Volley's listener. It is called from onResume, so it runs at least once per visible
    // session.
    private void getHotelDetail() {
        Log.d(TAG, "getHotelDetail: https://api.example/api/hoteldetail");
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "hoteldetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The loader is removed and the content shown before parsing. Even a malformed
                    // or failed status still reveals the main layout.
                    loadingIndicator.setVisibility(View.GONE);
                    mainDetailLay.setVisibility(View.VISIBLE);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    JSONObject object = new JSONObject(response);
                    Log.i(TAG, "getHotelDetailonResponse: " + response);
                    String status = DefensiveClass.optString(object, "status");
                    // The status field has three handled values. "true" fills the data, "false"
                    // shows the server message in a dialog, and "error" shows it in an error
                    // dialog. Any other value changes nothing beyond the layout switch above.
                    if (status.equalsIgnoreCase("true")) {
                        applyLay.setVisibility(View.VISIBLE);
                        JSONObject resultObject = object.getJSONObject("result");
                        // hotel_images, facility_features and menu are read with getJSONArray, so
                        // all three are required. If one is missing, it throws a JSONException
                        // that the catch below turns into a generic toast. In that case setData is
                        // not reached.
                        JSONArray hotel_images = resultObject.getJSONArray("hotel_images");
                        hotelImagesArray.clear();
                        // Each image URL is stored as a plain string, and optString gives "" for
                        // an entry it cannot read. The ViewPager adapter then shows its
                        // placeholder for such entries.
                        for (int i = 0; i < hotel_images.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("hotel_images", hotel_images.get(i).toString());
                            hotelImagesArray.add(hotel_images.optString(i, ""));
                        }
                        hotelFacilityArray.clear();
                        JSONArray facility_features = resultObject.getJSONArray("facility_features");
                        for (int i = 0; i < facility_features.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jsonObject = facility_features.getJSONObject(i);
                            map.put("id", jsonObject.getString("id"));
                            map.put("name", jsonObject.getString("name"));
                            map.put("image", jsonObject.getString("image"));

                            hotelFacilityArray.add(map);
                        }
                        hotelMenuArray.clear();
                        JSONArray menu_array = resultObject.getJSONArray("menu");
                        for (int i = 0; i < menu_array.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jsonObject = menu_array.getJSONObject(i);
                            map.put("dish_id", jsonObject.getString("dish_id"));
                            map.put("dish_name", jsonObject.getString("dish_name"));
                            map.put("menu_name", jsonObject.getString("menu_name"));
                            map.put("dish_image", jsonObject.getString("dish_image"));
                            map.put("dish_price", jsonObject.getString("dish_price"));

                            hotelMenuArray.add(map);
                        }
                        hotelReviewArray.clear();
                        JSONArray review_array = new JSONArray();
                        // Unlike the other lists, reviews are optional. A missing key leaves an
                        // empty array, so the loop adds nothing and the reviews section is hidden
                        // below.
                        if (resultObject.has("reviews")) {
                            review_array = resultObject.getJSONArray("reviews");
                        }
                        for (int i = 0; i < review_array.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jsonObject = review_array.getJSONObject(i);
                            map.put("reviewer_name", DefensiveClass.optString(jsonObject, "reviewer_name"));
                            map.put("reviewer_id", DefensiveClass.optString(jsonObject, "reviewer_id"));
                            map.put("reviewer_image", DefensiveClass.optString(jsonObject, "reviewer_image"));
                            map.put("user_review", DefensiveClass.optString(jsonObject, "user_review"));
                            map.put("review_date", DefensiveClass.optString(jsonObject, "review_date"));
                            map.put("review_rating", DefensiveClass.optString(jsonObject, "review_rating"));
                            map.put("review_id", DefensiveClass.optString(jsonObject, "review_id"));
                            map.put("booking_id", DefensiveClass.optString(jsonObject, "booking_id"));

                            hotelReviewArray.add(map);
                        }
                        // This local shadows the hotel_name field. The response name goes only
                        // into hotelDetailArray, and the field keeps the value from the intent.
                        String hotel_name = DefensiveClass.optString(resultObject, "hotel_name");
                        String cuisine_name = DefensiveClass.optString(resultObject, "cuisine_name");
                        String average_rating = DefensiveClass.optString(resultObject, "average_rating");
                        String total_review = DefensiveClass.optString(resultObject, "total_review");
                        String hotel_profile = DefensiveClass.optString(resultObject, "hotel_profile");
                        String location = DefensiveClass.optString(resultObject, "location");
                        String latitude = DefensiveClass.optString(resultObject, "latitude");
                        String longitude = DefensiveClass.optString(resultObject, "longitude");
                        String hotel_from_time = DefensiveClass.optString(resultObject, "hotel_from_time");
                        String hotel_to_time = DefensiveClass.optString(resultObject, "hotel_to_time");
                        String approximate_price = DefensiveClass.optString(resultObject, "approximate_price");
                        String hotel_parking = DefensiveClass.optString(resultObject, "hotel_parking");
                        String slot_booking = DefensiveClass.optString(resultObject, Constants.TAG_SLOTBOOKING_TYPE);
                        String seat_option = DefensiveClass.optString(resultObject, "seat_option");
                        String website_url = DefensiveClass.optString(resultObject, "website_url");
                        String tags = DefensiveClass.optString(resultObject, "tags");
                        String hotel_description = DefensiveClass.optString(resultObject, "hotel_description");
                        String hotel_parking_info = DefensiveClass.optString(resultObject, "hotel_parking_info");
                        String hotel_private_info = DefensiveClass.optString(resultObject, "hotel_private_info");
                        // This local shadows the static isLiked flag, so loading the detail does
                        // not reset that flag. The string goes only into the map.
                        String isLiked = DefensiveClass.optString(resultObject, "isliked");
                        String hotel_type = DefensiveClass.optString(resultObject, "hotel_type");
                        String report_id = DefensiveClass.optString(resultObject, "report_id");
                        String booking_type = DefensiveClass.optString(resultObject, Constants.TAG_BOOKING_TYPE);
                        String slot_booking_type = DefensiveClass.optString(resultObject, Constants.TAG_SLOTBOOKING_TYPE);
                        String book_option = DefensiveClass.optString(resultObject, Constants.TAG_BOOK_OPTION);
                        String phone = DefensiveClass.optString(resultObject, "phone_number");
                        String share_url = DefensiveClass.optString(resultObject, "share_url");
                        // Stored in the field rather than the map, because setData reads deleted
                        // directly.
                        deleted = DefensiveClass.optString(resultObject, "delete_status");
                        // hotel_id is taken from the activity, not the response, so later requests
                        // and the review list screen use the id this screen was opened with.
                        hotelDetailArray.put("hotel_id", hotelId);
                        hotelDetailArray.put("hotel_name", hotel_name);
                        hotelDetailArray.put("cuisine_name", cuisine_name);
                        hotelDetailArray.put("average_rating", average_rating);
                        hotelDetailArray.put("total_review", total_review);
                        hotelDetailArray.put("hotel_profile", hotel_profile);
                        hotelDetailArray.put("location", location);
                        hotelDetailArray.put("latitude", latitude);
                        hotelDetailArray.put("longitude", longitude);
                        hotelDetailArray.put("hotel_from_time", hotel_from_time);
                        hotelDetailArray.put("hotel_to_time", hotel_to_time);
                        hotelDetailArray.put("approximate_price", approximate_price);
                        hotelDetailArray.put("hotel_parking", hotel_parking);
                        hotelDetailArray.put(Constants.TAG_SLOTBOOKING_TYPE, slot_booking);
                        hotelDetailArray.put("seat_option", seat_option);
                        hotelDetailArray.put("website_url", website_url);
                        hotelDetailArray.put("tags", tags);
                        hotelDetailArray.put("hotel_description", hotel_description);
                        hotelDetailArray.put("hotel_parking_info", hotel_parking_info);
                        hotelDetailArray.put("hotel_private_info", hotel_private_info);
                        hotelDetailArray.put("isliked", isLiked);
                        hotelDetailArray.put("hotel_type", hotel_type);
                        hotelDetailArray.put("report_id", report_id);
                        hotelDetailArray.put(Constants.TAG_BOOKING_TYPE, booking_type);
                        hotelDetailArray.put(Constants.TAG_SLOTBOOKING_TYPE, slot_booking_type);
                        hotelDetailArray.put(Constants.TAG_BOOK_OPTION, book_option);
                        hotelDetailArray.put("phone_number", phone);
                        hotelDetailArray.put("share_url", share_url);

                        // Only these three description fields are shared with MoreDetail, through
                        // its static map. The values stay there after this screen closes, until
                        // the next detail load overwrites them.
                        MoreDetail.moreDetailArray.put("hotel_description", hotel_description);
                        MoreDetail.moreDetailArray.put("hotel_parking_info", hotel_parking_info);
                        MoreDetail.moreDetailArray.put("hotel_private_info", hotel_private_info);

                        // An empty list hides its whole section. Nothing here makes a section
                        // visible again, so the result from the first load with no items persists
                        // across reloads in this instance.
                        if (hotelFacilityArray.size() == 0) {
                            facilityLay.setVisibility(View.GONE);
                        }
                        if (hotelMenuArray.size() == 0) {
                            menuLay.setVisibility(View.GONE);
                        }
                        if (hotelReviewArray.size() == 0) {
                            reviewsLay.setVisibility(View.GONE);
                        }
                        // Runs inside the try block. A parsing exception thrown in setData, such
                        // as a non-numeric rating, is caught below and shown as the generic toast.
                        setData();
                    } else if (status.equalsIgnoreCase("false")) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        AnyTableApplication.showDialog(HotelDetailActivity.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        AnyTableApplication.showErrorDialog(HotelDetailActivity.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AnyTableApplication.normalToast(HotelDetailActivity.this, getString(R.string.something_went_wrong));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                loadingIndicator.setVisibility(View.GONE);
                AnyTableApplication.normalToast(HotelDetailActivity.this, getString(R.string.something_went_wrong));
                Log.e(TAG, "getHotelDetailErrorResponse: " + error.getMessage());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // A signed-out visitor is sent with user id "1" so the server still returns the
                // detail.
                if (GetSet.getUserId() == null) {
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                params.put("hotel_id", hotelId);
                // The response language follows the language_code saved in the LangPref
                // preferences, defaulting to "en".
                SharedPreferences pref = getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "getHotelDetailgetParams: " + params);
                return params;
            }
        };

        // A 20-second timeout with 0 retries, so a slow server produces one error callback instead
        // of repeated posts.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    // Notifies the server of a like toggle. The UI has already changed before this is called, and
    // the restaurantId argument becomes the hotel_id form field.
    private void likeApi(final String status, final String restaurantId) {
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "like", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject mainObject = new JSONObject(response);
                    Log.i(TAG, "likeApionResponse: " + response);
                    String status = DefensiveClass.optString(mainObject, "status");
                    // Success needs no UI work, because the caller already updated the icon and
                    // the map.
                    if (status.equalsIgnoreCase("true")) {

                    } else if (status.equalsIgnoreCase("false")) {
                        // These dialogs use the application context, not the activity, unlike the
                        // detail request's dialogs.
                        AnyTableApplication.showDialog(getApplicationContext(), getString(R.string.alert), DefensiveClass.optString(mainObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        AnyTableApplication.showErrorDialog(getApplicationContext(), getString(R.string.alert), DefensiveClass.optString(mainObject, "message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                likeImg.setEnabled(true);
                Log.e(TAG, "likeApionErrorResponse: " + error.getMessage());
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // GetSet.getUserId() is read when the request is built. The like branch in onClick
                // reaches likeApi only when it is non-null.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("hotel_id", restaurantId);
                SharedPreferences pref = getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("language", pref.getString("language_code", "en"));
                Log.i(TAG, "likeApigetParams: " + params);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }

    // Binds hotelDetailArray and the four lists to the views and builds fresh adapters. It expects
    // every key written by getHotelDetail to be present, so it is called only after a successful
    // detail parse.
    private void setData() {
        Log.d(TAG, "setData: " + deleted);
        // A deleted account gets a non-cancelable dialog whose OK button finishes the activity.
        // Binding still continues underneath it.
        if (deleted.equalsIgnoreCase("true")) {
            AlertDialog alertDialog = new AlertDialog.Builder(HotelDetailActivity.this).create();
            alertDialog.setTitle("Deleted Account");
            alertDialog.setMessage("This account has been deleted");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
            alertDialog.setCancelable(false);
        }

        titleTxt.setText(hotelDetailArray.get("hotel_name"));
        hotelName.setText(hotelDetailArray.get("hotel_name"));
        hotelCuisine.setText(hotelDetailArray.get("cuisine_name"));
        // The value is concatenated with "" before parsing. An empty or non-numeric average_rating
        // throws NumberFormatException here, which the caller's catch turns into a toast.
        ratingBar.setRating((Float.parseFloat("" + hotelDetailArray.get("average_rating"))));
        addressTxt.setText(hotelDetailArray.get("location"));
        cuisineNameTxt.setText(hotelDetailArray.get("cuisine_name"));
        // The time range joins the two times with the localized "to" word between them, for
        // example "10:00 to 22:00". The rating label appends the localized reviews word to the
        // average rating, not to total_review.
        String timeDetail = hotelDetailArray.get("hotel_from_time") + " " + getString(R.string.to) + " " + hotelDetailArray.get("hotel_to_time");
        String rating = hotelDetailArray.get("average_rating") + " " + getResources().getString(R.string.reviews);
        timeNameTxt.setText(timeDetail);
        hotelRating.setText(rating);
        parkNameTxt.setText(hotelDetailArray.get("hotel_parking"));
        priceNameTxt.setText(hotelDetailArray.get("approximate_price"));
        webNameTxt.setText(hotelDetailArray.get("website_url"));
        final String weburl = hotelDetailArray.get("website_url");
        String bookoption = hotelDetailArray.get(Constants.TAG_BOOK_OPTION);

        // An empty seat_option hides the seat row. Otherwise the row is shown with the option
        // text.
        if (hotelDetailArray.get("seat_option").equals("")) {
            seatLay.setVisibility(View.GONE);
        } else {
            seatLay.setVisibility(View.VISIBLE);
            seatNameTxt.setText(hotelDetailArray.get("seat_option"));

        }

        // This listener replaces the one registered in onCreate, whose switch has no case for this
        // view. It captures weburl from this binding.
        if (!webNameTxt.getText().equals("")) {
            webLay.setVisibility(View.VISIBLE);
            webNameTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToWeb(weburl);
                }
            });
        }

        tagNameTxt.setText(hotelDetailArray.get("tags"));
        // The description is HTML from the server. HtmlSpanner turns it into styled spans, and
        // LinkMovementMethod makes any links in it tappable.
        HtmlSpanner htmlSpanner = new HtmlSpanner();
        moreDetailTxt.setText(htmlSpanner.fromHtml(hotelDetailArray.get("hotel_description")));
        moreDetailTxt.setMovementMethod(LinkMovementMethod.getInstance());
        // The heart icon follows the server's isliked value, which overwrites any optimistic
        // toggle on each reload.
        if (hotelDetailArray.get("isliked").equalsIgnoreCase("true")) {
            likeImg.setImageResource(R.drawable.ic_heartfilled);
        } else {
            likeImg.setImageResource(R.drawable.ic_whiteheart);
        }
        // hotel_type "1" is veg and "2" is non-veg, and each sets the icon and both labels. "0"
        // sets only the detail label and leaves the layout's visibility as it was. Any other value
        // hides the type row.
        if (hotelDetailArray.get("hotel_type").equals("1")) {
            hotelTypeLay.setVisibility(View.VISIBLE);
            String veg = getString(R.string.veg);
            hotelTypeImg.setImageResource(R.drawable.ic_veg);
            hotelType.setText(veg);
            typeNameTxt.setText(veg);
        } else if (hotelDetailArray.get("hotel_type").equals("2")) {
            hotelTypeLay.setVisibility(View.VISIBLE);
            String nonVeg = getString(R.string.non_veg);
            hotelTypeImg.setImageResource(R.drawable.ic_nonveg);
            hotelType.setText(nonVeg);
            typeNameTxt.setText(nonVeg);
        } else if (hotelDetailArray.get("hotel_type").equals("0")) {
            typeNameTxt.setText("Veg and Nonveg");
        } else {
            hotelTypeLay.setVisibility(View.GONE);
        }
        // The see-all button appears only with two or more reviews. A single review is already
        // fully shown by the preview list, which caps at two rows.
        if (hotelReviewArray.size() > 1) {
            reviewsDetailBtn.setVisibility(View.VISIBLE);
            reviewsDetailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HotelDetailActivity.this, ReviewListActivity.class);
                    intent.putExtra("wayType", "hoteldetails");
                    intent.putExtra("hotel_id", hotelDetailArray.get("hotel_id"));
                    startActivity(intent);
                }
            });

        } else {
            reviewsDetailBtn.setVisibility(View.GONE);
        }

        // The static map request is centred on the stored coordinates at zoom 15. For a screen
        // 1080 pixels wide, the size part becomes 1080x540, matching the full width at half
        // height.
        String locationUrl = "https://maps.google.com/maps/api/staticmap?center="
                + hotelDetailArray.get("latitude") + "," + hotelDetailArray.get("longitude") + "&zoom=15&size=" + screenWidth + "x" + screenWidth / 2 + "&sensor=false" +
                "&key=YOUR_GOOGLE_MAPS_API_KEY";
        // Glide loads the logo and the map image asynchronously, tied to this activity's
        // lifecycle.
        Glide.with(HotelDetailActivity.this).load(hotelDetailArray.get("hotel_profile")).into(hotelLogo);
        Glide.with(HotelDetailActivity.this).load(locationUrl).into(locationImg);
        Log.i(TAG, "setDataTAG_BOOK_OPTION: " + hotelDetailArray);
        // book_option "2" means takeaway only: call and takeaway are shown, the book button is
        // hidden, and takeaway gets full-width layout parameters with 20dp side and 10dp vertical
        // margins.
        if (hotelDetailArray.get(Constants.TAG_BOOK_OPTION).equalsIgnoreCase("2")) {
            bookNameTxt.setText(getString(R.string.takeaway));
            callBtn.setVisibility(View.VISIBLE);
            takeaway.setVisibility(View.VISIBLE);

            bookTxt.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(AnyTableApplication.dpToPx(getApplicationContext(), 20), AnyTableApplication.dpToPx(getApplicationContext(), 10),
                    AnyTableApplication.dpToPx(getApplicationContext(), 20), AnyTableApplication.dpToPx(getApplicationContext(), 10));
            takeaway.setLayoutParams(params);
        } else if (hotelDetailArray.get(Constants.TAG_BOOK_OPTION).equalsIgnoreCase("1")) {
            bookNameTxt.setText(getString(R.string.dining));
            callBtn.setVisibility(View.GONE);
            takeaway.setVisibility(View.GONE);
            bookTxt.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(AnyTableApplication.dpToPx(getApplicationContext(), 20), AnyTableApplication.dpToPx(getApplicationContext(), 10),
                    AnyTableApplication.dpToPx(getApplicationContext(), 20), AnyTableApplication.dpToPx(getApplicationContext(), 10));
            bookTxt.setLayoutParams(params);

        } else if (hotelDetailArray.get(Constants.TAG_BOOK_OPTION).equalsIgnoreCase("0")) {
            bookNameTxt.setText(getString(R.string.dining) + " , " + getString(R.string.takeaway));
            callBtn.setVisibility(View.VISIBLE);
            bookTxt.setVisibility(View.VISIBLE);
            takeaway.setVisibility(View.VISIBLE);
        } else {
            callBtn.setVisibility(View.GONE);
            takeaway.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(AnyTableApplication.dpToPx(getApplicationContext(), 20), AnyTableApplication.dpToPx(getApplicationContext(), 10),
                    AnyTableApplication.dpToPx(getApplicationContext(), 20), AnyTableApplication.dpToPx(getApplicationContext(), 10));
            bookTxt.setLayoutParams(params);

        }
        // The call listener is attached only when this binding left the button visible. The number
        // is read from the map at tap time.
        if (callBtn.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "setDataphone: " + hotelDetailArray.get("phone_number"));

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GetSet.getUserId() == null) {
                        Intent intentLogin = new Intent(HotelDetailActivity.this, LoginActivity.class);
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentLogin);
                        finish();
                    } else {
                        // Without CALL_PHONE granted, the tap requests the permission with code
                        // 101 instead of dialing. The call is placed only on a tap made after
                        // permission is granted.
                        if (ActivityCompat.checkSelfPermission(HotelDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HotelDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + hotelDetailArray.get("phone_number")));
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        // Page dots appear only when there are at least two images to swipe between.
        if (hotelImagesArray.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
        // New adapters are created on every binding, so a reload replaces the old adapters rather
        // than notifying them. The facility and menu rows scroll horizontally and the reviews
        // vertically.
        viewPagerAdapter = new ViewPagerAdapter(HotelDetailActivity.this, hotelImagesArray);
        viewPager.setAdapter(viewPagerAdapter);
        pageIndicator.setViewPager(viewPager);
        facilityAdapter = new FacilityRecyclerAdapter(HotelDetailActivity.this, hotelFacilityArray);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        facilityList.setLayoutManager(layoutManager);
        facilityList.setAdapter(facilityAdapter);
        menuAdapter = new MenuRecyclerAdapter(HotelDetailActivity.this, hotelMenuArray);
        LinearLayoutManager layoutManagers = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        menuList.setLayoutManager(layoutManagers);
        menuList.setAdapter(menuAdapter);
        reviewAdapter = new ReviewRecyclerAdapter(HotelDetailActivity.this, hotelReviewArray);
        LinearLayoutManager reviewmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        reviewsList.setLayoutManager(reviewmanager);
        reviewsList.setAdapter(reviewAdapter);
    }

    // Pages the hotel image URLs in the header. Each page is inflated on demand, and tapping it
    // opens the full image list.
    class ViewPagerAdapter extends PagerAdapter {
        Context context;
        ArrayList<String> Items;
        LayoutInflater inflater;

        public ViewPagerAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.Items = items;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The inflater comes from the adapter's context. The page layout is inflated with
            // attachToRoot false and then added to the container by hand below.
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View myImageLayout = inflater.inflate(R.layout.hotel_image_viewer, view, false);
            ImageView restaurantImage = myImageLayout.findViewById(R.id.restaurantImage);
            // Both the placeholder and the error drawable are ic_placeholder, so failed or empty
            // URLs look the same as loading ones.
            Glide.with(context)
                    .load(Items.get(position))
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_placeholder))
                    .error(ContextCompat.getDrawable(context, R.drawable.ic_placeholder))
                    .into(restaurantImage);
            // The list is copied into a new ArrayList and passed as the "portfolio" extra, so
            // ImageListActivity receives all images, not just the tapped one.
            restaurantImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageArray = new ArrayList<>();
                    for (int i = 0; i < Items.size(); i++) {
                        imageArray.add(Items.get(i));
                    }
                    Intent intent = new Intent(getApplicationContext(), ImageListActivity.class);
                    intent.putExtra("portfolio", imageArray);
                    startActivity(intent);
                }
            });
            // The page view is returned as the key object, which is why isViewFromObject below can
            // compare by identity.
            view.addView(myImageLayout, 0);
            return myImageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes instantiateItem by removing the same view object that was returned as the
            // key.
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    // Shows menu dishes as horizontal cards. A null entry in the list would render as a loading
    // row, but getHotelDetail adds only filled maps.
    public class MenuRecyclerAdapter extends RecyclerView.Adapter {
        private final int VIEW_TYPE_ITEM = 1, VIEW_TYPE_LOADING = 2;
        private ArrayList<HashMap<String, String>> Items = new ArrayList<>();

        Context context;

        public MenuRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the two view types from getItemViewType are ever requested, so the final return
            // of null is not reached with this list.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list, parent, false);
                return new MenuRecyclerAdapter.MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(MenuRecyclerAdapter.LoadingViewHolder.LAYOUT_RES, parent, false);
                return new MenuRecyclerAdapter.LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // A null list slot marks a loading placeholder. Any other slot is a dish row.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MenuRecyclerAdapter.MyViewHolder) {
                MenuRecyclerAdapter.MyViewHolder viewHolder = (MenuRecyclerAdapter.MyViewHolder) holder;
                HashMap<String, String> menuDetails = this.Items.get(position);

                // Each card shows the dish name, the price string as sent and the dish image. The
                // menu name view is bound but hidden by the holder.
                viewHolder.menuNameTxt.setText(menuDetails.get("menu_name"));
                viewHolder.dishNameTxt.setText(menuDetails.get("dish_name"));
                viewHolder.dishPriceTxt.setText(menuDetails.get("dish_price"));
                Glide.with(HotelDetailActivity.MenuRecyclerAdapter.this.context).load(menuDetails.get("dish_image")).into(viewHolder.menuImage);

            } else if (holder instanceof MenuRecyclerAdapter.LoadingViewHolder) {
                MenuRecyclerAdapter.LoadingViewHolder loadingViewHolders = (MenuRecyclerAdapter.LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView menuNameTxt, dishNameTxt, dishPriceTxt;
            ImageView menuImage;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);
                mainLay = view.findViewById(R.id.mainLay);
                menuNameTxt = view.findViewById(R.id.menuNameTxt);
                dishNameTxt = view.findViewById(R.id.dishNameTxt);
                dishPriceTxt = view.findViewById(R.id.dishPriceTxt);
                menuImage = view.findViewById(R.id.menuImage);
                // Each card is sized from the display, not the parent. On a 1080-pixel screen at
                // density 2.0, 240dp is 480px, giving a 600px-wide card that is 90dp (180px) tall.
                menuNameTxt.setVisibility(View.GONE);
                int width = display.getWidth() - AnyTableApplication.dpToPx(context, 240);
                int height = AnyTableApplication.dpToPx(context, 90);
                mainLay.getLayoutParams().width = width;
                mainLay.getLayoutParams().height = height;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                }
            }
        }

        /**
         * This holder is shared in form by all three adapters. It inflates layout_loading_item and
         * keeps the spinner inside it.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);

                loading = view.findViewById(R.id.loadingIndicator);
            }
        }

    }

    // Shows the facility name and icon in a horizontal list, using the same null-means-loading
    // convention as the menu adapter.
    public class FacilityRecyclerAdapter extends RecyclerView.Adapter {
        private final int VIEW_TYPE_ITEM = 1, VIEW_TYPE_LOADING = 2;
        private ArrayList<HashMap<String, String>> Items = new ArrayList<>();

        Context context;

        public FacilityRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facility_item, parent, false);
                return new FacilityRecyclerAdapter.MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(FacilityRecyclerAdapter.LoadingViewHolder.LAYOUT_RES, parent, false);
                return new FacilityRecyclerAdapter.LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FacilityRecyclerAdapter.MyViewHolder) {
                FacilityRecyclerAdapter.MyViewHolder viewHolder = (FacilityRecyclerAdapter.MyViewHolder) holder;
                HashMap<String, String> facilityDetails = this.Items.get(position);

                // The name and image come from the id, name and image fields parsed from
                // facility_features.
                viewHolder.facilityTxt.setText(facilityDetails.get("name"));
                Glide.with(HotelDetailActivity.FacilityRecyclerAdapter.this.context).load(facilityDetails.get("image")).into(viewHolder.facilityImg);

            } else if (holder instanceof FacilityRecyclerAdapter.LoadingViewHolder) {
                FacilityRecyclerAdapter.LoadingViewHolder loadingViewHolders = (FacilityRecyclerAdapter.LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView facilityTxt;
            ImageView facilityImg;

            public MyViewHolder(View view) {
                super(view);
                facilityTxt = view.findViewById(R.id.facilityTxt);
                facilityImg = view.findViewById(R.id.facilityImg);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                }
            }
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);

                loading = view.findViewById(R.id.loadingIndicator);
            }
        }

    }

    // Previews the first reviews of the hotel. Each row shows the reviewer's name and image, the
    // rating, the text and the date, with the edit controls hidden.
    public class ReviewRecyclerAdapter extends RecyclerView.Adapter {
        private final int VIEW_TYPE_ITEM = 1, VIEW_TYPE_LOADING = 2;
        private ArrayList<HashMap<String, String>> Items = new ArrayList<>();

        Context context;

        public ReviewRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_review_list, parent, false);
                return new ReviewRecyclerAdapter.MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ReviewRecyclerAdapter.LoadingViewHolder.LAYOUT_RES, parent, false);
                return new ReviewRecyclerAdapter.LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ReviewRecyclerAdapter.MyViewHolder) {
                ReviewRecyclerAdapter.MyViewHolder viewHolder = (ReviewRecyclerAdapter.MyViewHolder) holder;
                HashMap<String, String> reviewDetails = this.Items.get(position);

                // A blank review text or reviewer name shows as empty text, and a blank rating
                // shows zero stars. A non-numeric rating throws NumberFormatException during
                // binding.
                if (reviewDetails.get("user_review").equals("") || reviewDetails.get("user_review").equals(null)) {
                    viewHolder.reviewTxt.setText("");
                } else {
                    viewHolder.reviewTxt.setText(Items.get(position).get("user_review"));
                }
                if (reviewDetails.get("review_rating").equals("") || reviewDetails.get("review_rating").equals(null)) {
                    viewHolder.ratingBar.setRating(0);
                } else {
                    viewHolder.ratingBar.setRating(Float.parseFloat(reviewDetails.get("review_rating")));
                }
                if (reviewDetails.get("reviewer_name").equals("") || reviewDetails.get("reviewer_name").equals(null)) {
                    viewHolder.userNameTxt.setText("");
                } else {
                    viewHolder.userNameTxt.setText(reviewDetails.get("reviewer_name"));

                }
                // review_date is parsed with Long.parseLong and formatted with the day-month-year
                // pattern. A blank or non-numeric date throws NumberFormatException.
                viewHolder.dateTxt.setText(AnyTableApplication.getDate(Long.parseLong(Items.get(position).get("review_date")), "dd MMM yyyy"));
                // An empty image URL gets the placeholder directly, because Picasso is not asked
                // to load an empty path. Other URLs are fitted and centre-cropped into the round
                // view.
                if (Items.get(position).get("reviewer_image").equalsIgnoreCase("")) {
                    viewHolder.userImg.setImageResource(R.drawable.ic_placeholder);
                } else {
                    Picasso.get()
                            .load(Items.get(position).get("reviewer_image"))
                            .error(R.drawable.ic_placeholder).placeholder(R.drawable.ic_placeholder)
                            .fit()
                            .centerCrop()
                            .into(viewHolder.userImg);
                }
            } else if (holder instanceof ReviewRecyclerAdapter.LoadingViewHolder) {
                ReviewRecyclerAdapter.LoadingViewHolder loadingViewHolders = (ReviewRecyclerAdapter.LoadingViewHolder) holder;
            }
        }

        // Only a preview of at most two reviews is shown here
        @Override
        public int getItemCount() {
            // With five reviews only rows 0 and 1 are bound, and with one review just row 0.
            return Math.min(Items.size(), 2);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView reviewTxt, userNameTxt, dateTxt;
            RatingBar ratingBar;
            RelativeLayout editOptionLay;
            RoundedImageView userImg;

            public MyViewHolder(View view) {
                super(view);
                userNameTxt = view.findViewById(R.id.userNameTxt);
                dateTxt = view.findViewById(R.id.dateTxt);
                reviewTxt = view.findViewById(R.id.reviewTxt);
                userImg = view.findViewById(R.id.userImg);
                ratingBar = view.findViewById(R.id.ratingBar);
                editOptionLay = view.findViewById(R.id.editOptionLay);
                // The edit and delete area is hidden, since these are other users' reviews shown
                // read-only.
                editOptionLay.setVisibility(View.GONE);

            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                }
            }
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View view) {
                super(view);

                loading = view.findViewById(R.id.loadingIndicator);
            }
        }

    }

    // Asks the user to confirm undoing an earlier report. Yes starts undoReportList, and No just
    // closes the dialog.
    private void showReportDialog() {
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.reportalrt));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                undoReportList();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        // getButton returns the buttons only after the dialog is shown, so the colour and font
        // styling must follow show().
        alertDialog.show();
        Button negativeButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.primary));
        Button positiveButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.primary));
        TextView textView = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
        // Both buttons and the message use the gotham_medium.ttf font loaded from assets on each
        // call.
        Typeface face = Typeface.createFromAsset(getAssets(), "gotham_medium.ttf");
        textView.setTypeface(face);
        negativeButton.setTypeface(face);
        positiveButton.setTypeface(face);
    }

    // Removes the user's report on this hotel through the reporthotel endpoint. It sends the
    // report_id kept in hotelDetailArray and shows the progress dialog until a reply or error
    // arrives.
    private void undoReportList() {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, Configs.URL + "reporthotel", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.i(TAG, "undoReportListonResponse: " + response);
                JSONObject jsonObject = null;
                try {
                    // If parsing fails the object stays null and the error is only logged, and the
                    // status is still read from it below.
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String status = DefensiveClass.optString(jsonObject, "status");
                // Clearing report_id in the map makes the popup offer Report again on its next
                // opening, without waiting for a reload.
                if (status.equalsIgnoreCase("true")) {
                    // Report removed: clear the stored report id
                    hotelDetailArray.put("report_id", "");
                    AnyTableApplication.normalToast(HotelDetailActivity.this, getResources().getString(R.string.listunreport));
                } else if (status.equalsIgnoreCase("error")) {
                    // A server error opens the disabled-account dialog, but only when no shared
                    // dialog is already showing, so repeated replies do not stack dialogs.
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing()) {
                        AnyTableApplication.disabledDialog(HotelDetailActivity.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                } else {
                    AnyTableApplication.normalToast(HotelDetailActivity.this, DefensiveClass.optString(jsonObject, "message"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AnyTableApplication.normalToast(HotelDetailActivity.this, getString(R.string.something_went_wrong));
                Log.e(TAG, "undoReportListonErrorResponse: " + error.getMessage());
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("hotel_id", hotelId);
                // The id of the report to undo is the one from the last detail response. The menu
                // shows the undo option only when it was non-empty.
                params.put("report_id", hotelDetailArray.get("report_id"));
                SharedPreferences pref = getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("language",pref.getString("language_code", "en"));

                Log.i(TAG, "undoReportListgetParams: " + params);

                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(sr);
    }
}
