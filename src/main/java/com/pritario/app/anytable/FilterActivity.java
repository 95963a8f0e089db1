/*
 * Lets the user build a listing search filter (cuisines, tags, facilities, seating, location,
 * nearby, veg/non-veg, dining/takeaway and one availability day) and keeps it in static maps when
 * Apply is pressed. onCreate seeds the cuisine label from HomeSearchView's static list and fires a
 * cuisine-list request. When a filter was applied before, it calls setData to restore the screen
 * from filterParam, dataParam and the static temp id lists. Each row opens a picker with
 * startActivityForResult, and onActivityResult then reads that picker's static selection list to
 * rebuild the row's label and id list. Apply writes ids as list text and the date as GMT-midnight
 * epoch seconds into filterParam, labels into dataParam, and sets isFilter; Reset replaces both
 * maps and finishes.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.Logger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to clicks on each registered row and checkbox itself and dispatches on the view id in
 * onClick; anything that must outlive the screen is kept in public static fields.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImg, settingIcon;
    TextView resetTxt, applyTxt, saveLay;
    RelativeLayout cuisineLay, tagLay, locationlay, availabilelay, availabileDatelay, nearbylay, facilityLay, activatelay, editlay;
    public ArrayList<Date> selectedDates = new ArrayList<Date>();
    public ArrayList<Date> selectedDatesBefore = new ArrayList<Date>();
    public ArrayList<Date> selectedDatesBooked = new ArrayList<Date>();
    /**
     * isNearby is kept as the text "true" or "false" because it goes straight into filterParam.
     * latitude and longitude come from the launching intent or the location picker and may be
     * null.
     */
    String latitude = "", longitude = "", insurance_id = "", illness_id = "", isNearby = "false", isVideo = "", speciality_name = "", location_name = "", language_name = "", cuisineId = "", cuisineName = "";
    TextView titleTxt, cuisineTxt, tagTxt, facilityTxt, locationTxt, availableTxt;
    ImageView nearbycheck;
    /**
     * Query values for a search: id lists as ArrayList.toString text, the nearby flag, type codes
     * and the availability timestamp. They are static, so they outlive this activity and are read
     * back by setData on the next visit.
     */
    public static HashMap<String, String> filterParam = new HashMap<>();
    /**
     * Display labels and codes that match filterParam, used by setData to refill the text views
     * and checkboxes.
     */
    public static HashMap<String, String> dataParam = new HashMap<>();
    /**
     * isFilter is true after Apply and false after Reset, and it decides in onCreate whether
     * setData restores the previous filter. isReset is set the opposite way.
     */
    public static boolean isFilter = false, isReset = false;
    String tempCuisineId = "";
    /**
     * Veg/non-veg code: "0" for both boxes, "1" for veg only, "2" for non-veg only, empty when
     * neither is checked.
     */
    String hotelType = "";
    CheckBox vegCheck, nonVegCheck;
    LinearLayout vegCheckLay, nonVegCheckLay;
    String tagName = "", facilityName = "", seatName = "";
    RelativeLayout seatLay;
    TextView seatTxt;
    CheckBox diningCheck, takeawayCheck;
    /**
     * Uses the same coding as hotelType, for the dining and takeaway boxes.
     */
    String bookOption = "";
    JSONArray languageParam = new JSONArray();
    boolean isClickMale = false, isClickFemale = false;
    /**
     * Created anew by each chooseDates call and null until the first one, so the picker rows check
     * it before dismissing.
     */
    CaldroidFragment calendar;
    ImageView closeCalendarBtn;
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    Date tempFrom = null, tempTo = null;
    /**
     * The single availability day chosen in the calendar, or null; Apply converts it to epoch
     * seconds.
     */
    Date dateSeleted;
    String selectedTimestamp;
    /**
     * Days handed to the calendar as disabled; read only in chooseDates.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    JSONArray cuisineParamArray = new JSONArray(), tagParamArray = new JSONArray(), facilityParamArray = new JSONArray(), seatParamArray = new JSONArray();
    /**
     * Snapshots copied from the working id lists on Apply. They are static so setData can refill a
     * new instance's lists from them.
     */
    public static ArrayList<String> cuisineIdListCopy = new ArrayList<>(), tempcuisineIdList = new ArrayList<>(), temptagIdList = new ArrayList<>(),
            tempfacilityIdList =new ArrayList<>(), tempseatIdList = new ArrayList<>();
    /**
     * Working id lists for the current screen; Apply serializes them into filterParam.
     */
    ArrayList<String> cuisineIdList = new ArrayList<>(), tagIdList = new ArrayList<>(), facilityIdList = new ArrayList<>(), seatIdList = new ArrayList<>();
    private static final String TAG = FilterActivity.class.getSimpleName();
    /**
     * Cuisine rows (id, name, image) filled by getApiDatas and cleared at the start of each
     * response.
     */
    public static ArrayList<HashMap<String,String>> filterCuisineDetails=new ArrayList<>();
    /**
     * Comma-joined cuisine names shown on the cuisine row. Built in onCreate and replaced after
     * the cuisine picker returns.
     */
    String cuisine="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);
        titleTxt = (TextView) findViewById(R.id.title);
        backImg = (ImageView) findViewById(R.id.back);
        cuisineLay = (RelativeLayout) findViewById(R.id.cuisineLay);
        tagLay = (RelativeLayout) findViewById(R.id.tagLay);
        facilityLay = (RelativeLayout) findViewById(R.id.facilityLay);
        locationlay = (RelativeLayout) findViewById(R.id.locationlay);
        availabilelay = (RelativeLayout) findViewById(R.id.availabilelay);
        availabileDatelay = (RelativeLayout) findViewById(R.id.availabileDateLayout);
        nearbylay = (RelativeLayout) findViewById(R.id.nearbylay);
        cuisineTxt = (TextView) findViewById(R.id.cuisineTxt);
        tagTxt = (TextView) findViewById(R.id.tagTxt);
        facilityTxt = (TextView) findViewById(R.id.facilityTxt);
        locationTxt = (TextView) findViewById(R.id.locationtxt);
        availableTxt = (TextView) findViewById(R.id.available);
        nearbycheck = (ImageView) findViewById(R.id.nearbychk);
        vegCheck = (CheckBox) findViewById(R.id.vegCheckImg);
        nonVegCheck = (CheckBox) findViewById(R.id.nonVegCheckImg);
        vegCheckLay = (LinearLayout) findViewById(R.id.vegCheckLay);
        nonVegCheckLay = (LinearLayout) findViewById(R.id.nonVegCheckLay);
        applyTxt = (TextView) findViewById(R.id.apply);
        resetTxt = (TextView) findViewById(R.id.reset);
        seatLay = (RelativeLayout) findViewById(R.id.seatLay);
        seatTxt = (TextView) findViewById(R.id.seatTxt);
        diningCheck = (CheckBox) findViewById(R.id.diningCheck);
        takeawayCheck = (CheckBox) findViewById(R.id.takeawayCheck);
        // Extras from the launching screen; getStringExtra gives null for any the caller left out.
        cuisineId = getIntent().getStringExtra("cuisines_id");
        cuisineName = getIntent().getStringExtra("cuisine_name");
        location_name = getIntent().getStringExtra("location");
        latitude = getIntent().getStringExtra("lat");
        longitude = getIntent().getStringExtra("lon");
        tempCuisineId = cuisineId;
        // The instance lists are fresh at this point, but cuisineIdListCopy is static and would
        // keep ids from an earlier visit without this clear.
        tagIdList.clear();
        facilityIdList.clear();
        cuisineIdListCopy.clear();
        seatIdList.clear();
        // Joins cuisine names with ", " and no trailing separator, so names A, B, C give "A, B,
        // C". The ids go into cuisineIdList in the same order.
        for (int i = 0; i < HomeSearchView.cuisineArrayCopy.size(); i++) {
            if (i == HomeSearchView.cuisineArrayCopy.size() - 1) {
                cuisine += HomeSearchView.cuisineArrayCopy.get(i).get("name");
            } else {
                cuisine += (HomeSearchView.cuisineArrayCopy.get(i).get("name") + ", ");
            }
            cuisineIdList.add(HomeSearchView.cuisineArrayCopy.get(i).get("id"));

        }
        cuisineTxt.setText(cuisine);
        // Mirrors the back arrow for right-to-left layouts.
        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // Starts the cuisine list request before any state is restored; its response arrives later
        // and only fills filterCuisineDetails.
        getApiDatas();
        // For a fresh filter, labels fall back to prompt strings, and the tag and facility
        // screens' static lists are emptied so an earlier selection does not carry over.
        if (!isFilter) {
            if (location_name != null) {
                locationTxt.setText(location_name);
            } else
                locationTxt.setText(getString(R.string.choose_loc));
            // An empty cuisine_name extra replaces the names just joined from cuisineArrayCopy
            // with the prompt text.
            if (cuisineName.equalsIgnoreCase("")) {
                cuisineTxt.setText(getString(R.string.choose_cuisine));
            }
            FilterTag.checkedArray.clear();
            FilterFacility.facilityarray.clear();
        } else {
            locationTxt.setText(dataParam.get("location"));
        }
        // Runs after the views are bound, because setData writes into them.
        if (isFilter) {
            setData();
        }
        titleTxt.setText(getString(R.string.filter));
        titleTxt.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        resetTxt.setVisibility(View.VISIBLE);

        backImg.setOnClickListener(this);
        cuisineLay.setOnClickListener(this);
        tagLay.setOnClickListener(this);
        facilityLay.setOnClickListener(this);
        locationlay.setOnClickListener(this);
        availabilelay.setOnClickListener(this);
        nearbylay.setOnClickListener(this);
        nearbycheck.setOnClickListener(this);
        vegCheck.setOnClickListener(this);
        nonVegCheck.setOnClickListener(this);
        vegCheckLay.setOnClickListener(this);
        nonVegCheckLay.setOnClickListener(this);
        backImg.setOnClickListener(this);
        applyTxt.setOnClickListener(this);
        resetTxt.setOnClickListener(this);
        seatLay.setOnClickListener(this);
        diningCheck.setOnClickListener(this);
        takeawayCheck.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each picker row dismisses an open calendar first, then opens its screen with a request
        // code that onActivityResult matches: 116 cuisine, 117 tags, 118 facilities, 119 seating,
        // 3 location, 6 language.
        switch (v.getId()) {
            case R.id.cuisineLay:
                if (calendar != null) {
                    calendar.dismiss();
                }
                Intent cuisine = new Intent(this, CuisineFilter.class);
                cuisine.putExtra("wayType", "filter");
                // The current cuisine ids go to the picker so it can show them as selected.
                cuisine.putExtra("cuisines_id", cuisineId);
                startActivityForResult(cuisine, 116);
                break;
            // The click has already toggled the box, so the code is worked out from both boxes'
            // new states. vegCheckImg and nonVegCheckImg share the same table.
            case R.id.vegCheckImg:
                if (vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "0";
                } else if (vegCheck.isChecked() && !nonVegCheck.isChecked()) {
                    hotelType = "1";
                } else if (!vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "2";
                } else {
                    hotelType = "";
                }
                break;
            case R.id.nonVegCheckImg:
                if (vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "0";
                } else if (vegCheck.isChecked() && !nonVegCheck.isChecked()) {
                    hotelType = "1";
                } else if (!vegCheck.isChecked() && nonVegCheck.isChecked()) {
                    hotelType = "2";
                } else {
                    hotelType = "";
                }
                break;
            case R.id.tagLay:
                if (calendar != null) {
                    calendar.dismiss();
                }
                Intent tag = new Intent(this, FilterTag.class);
                tag.putExtra("wayType", "filter");
                startActivityForResult(tag, 117);
                break;
            case R.id.facilityLay:
                if (calendar != null) {
                    calendar.dismiss();
                }
                Intent facility = new Intent(this, FilterFacility.class);
                facility.putExtra("wayType", "filter");
                startActivityForResult(facility, 118);
                break;
            case R.id.seatLay:
                if (calendar != null) {
                    calendar.dismiss();
                }
                Intent seat = new Intent(this, SeatingActivity.class);
                seat.putExtra("wayType", "filter");
                startActivityForResult(seat, 119);
                break;
            case R.id.langlay:
                if (calendar != null) {
                    calendar.dismiss();
                }
                Intent language = new Intent(this, LanguageListActivity.class);
                language.putExtra("wayType", "filter");
                startActivityForResult(language, 6);
                break;
            case R.id.locationlay:
                if (calendar != null) {
                    calendar.dismiss();
                }
                Intent intent = new Intent(this, ChooseLocation.class);
                intent.putExtra("wayType", "filter");
                startActivityForResult(intent, 3);
                break;
            // Nearby can only be toggled once a location exists: both coordinates must be non-null
            // and latitude non-empty, otherwise a toast asks for a location. The flag flips
            // between "true" and "false", and the check icon follows it.
            case R.id.nearbylay:
                if (latitude != null && longitude != null) {
                    if (!latitude.equalsIgnoreCase("")) {
                        if (isNearby.equalsIgnoreCase("false")) {
                            isNearby = "true";
                            nearbycheck.setImageResource(R.drawable.ic_check);
                        } else {
                            isNearby = "false";
                            nearbycheck.setImageResource(R.drawable.blank_checkbox);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.choose_loc), Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.choose_loc), Toast.LENGTH_SHORT).show();
                break;
            case R.id.availabilelay:
                chooseDates();
                break;
            case R.id.back:
                finish();
                break;
            // Apply writes query values and display labels into the static maps, then finishes. Id
            // lists become their toString text, so ids 3 and 7 are sent as "[3, 7]" and an empty
            // list as "[]".
            case R.id.apply:
                filterParam.put("cuisines_id", cuisineIdList.toString());
                filterParam.put("tags_id", tagIdList.toString());
                filterParam.put("seat_option", seatIdList.toString());
                filterParam.put("facilities_id", facilityIdList.toString());
                // Coordinates are written only when both exist. Otherwise any lat/lon already in
                // the static filterParam stay as they were.
                if (latitude != null && longitude != null) {
                    filterParam.put("lat", latitude);
                    filterParam.put("lon", longitude);
                }
                filterParam.put("isNearby", isNearby);
                filterParam.put("hotel_type", hotelType);
                filterParam.put(Constants.TAG_BOOK_OPTION, bookOption);
                // The date is stored as seconds at GMT midnight of the chosen day, or as empty
                // text when no day was picked.
                if (dateSeleted != null) {
                    filterParam.put("availability", convertToServerTime(dateSeleted));
                } else {
                    filterParam.put("availability", "");
                }
                dataParam.put("location", location_name);
                dataParam.put("tags", tagName);
                dataParam.put("hotel_type", hotelType);
                dataParam.put(Constants.TAG_BOOK_OPTION, bookOption);
                // Snapshots the working lists into the static temp lists that setData reads back.
                // The cuisine snapshot comes from cuisineIdListCopy, not from cuisineIdList.
                tempcuisineIdList.clear();
                tempcuisineIdList.addAll(cuisineIdListCopy);
                temptagIdList.clear();
                temptagIdList.addAll(tagIdList);
                tempfacilityIdList.clear();
                tempfacilityIdList.addAll(facilityIdList);
                tempseatIdList.clear();
                tempseatIdList.addAll(seatIdList);
                dataParam.put("facilities", facilityName);
                dataParam.put("cuisine_name", cuisineName);
                dataParam.put("seat_option", seatName);
                if (dateSeleted != null) {
                    dataParam.put("availability", convertToServerTime(dateSeleted));
                } else {
                    dataParam.put("availability", "");
                }
                // isFilter makes the next onCreate call setData.
                isFilter = true;
                isReset = false;
                SearchHotels.isSearch = false;
                FilterActivity.this.finish();
                break;
            // Reset puts new empty maps in place of filterParam and dataParam and clears the
            // seating and cuisine static selections, so the next visit starts blank. With isFilter
            // false, onCreate skips setData.
            case R.id.reset:
                isReset = true;
                isFilter = false;
                filterParam = new HashMap<>();
                dataParam = new HashMap<>();
                SeatingActivity.seatarray.clear();
                SeatingActivity.checkedArray.clear();
                HomeSearchView.cuisineArrayCopy.clear();
                finish();
                break;

            // Dining/takeaway codes follow the same table as the veg boxes: both "0", dining only
            // "1", takeaway only "2", none empty.
            case R.id.diningCheck:
                if (diningCheck.isChecked() && takeawayCheck.isChecked()) {
                    bookOption = "0";
                } else if (diningCheck.isChecked() && !takeawayCheck.isChecked()) {
                    bookOption = "1";
                } else if (!diningCheck.isChecked() && takeawayCheck.isChecked()) {
                    bookOption = "2";
                } else {
                    bookOption = "";
                }
                break;


            case R.id.takeawayCheck:
                if (diningCheck.isChecked() && takeawayCheck.isChecked()) {
                    bookOption = "0";
                } else if (diningCheck.isChecked() && !takeawayCheck.isChecked()) {
                    bookOption = "1";
                } else if (!diningCheck.isChecked() && takeawayCheck.isChecked()) {
                    bookOption = "2";
                } else {
                    bookOption = "";
                }
                break;
        }
    }

    /**
     * Restores this screen from the static maps after an earlier Apply. It reads the raw map
     * values, then sets labels, checkboxes and the codes that Apply will write again.
     */
    public void setData() {
        cuisineId = filterParam.get("cuisines_id");
        latitude = filterParam.get("lat");
        longitude = filterParam.get("lon");
        String isNearby1 = filterParam.get("isNearby");
        String hotel = dataParam.get("hotel_type");
        String options = dataParam.get(Constants.TAG_BOOK_OPTION);
        cuisineName = dataParam.get("cuisine_name");
        location_name = dataParam.get("location");
        tagName = dataParam.get("tags");
        seatName = dataParam.get("seat_option");
        // Appends the saved ids. onCreate cleared the tag, facility and seat lists and
        // cuisineIdListCopy first, so these now hold exactly the snapshot. cuisineIdList was
        // already filled from cuisineArrayCopy in onCreate.
        tagIdList.addAll(temptagIdList);
        facilityIdList.addAll(tempfacilityIdList);
        cuisineIdListCopy.addAll(tempcuisineIdList);
        seatIdList.addAll(tempseatIdList);
        facilityName = dataParam.get("facilities");
        // Availability is epoch seconds at GMT midnight. getDate makes the label, and setDate
        // makes the Date the calendar highlights when it is opened again.
        if (dataParam.get("availability") != null && !dataParam.get("availability").equalsIgnoreCase("")) {
            String date = getDate(Long.parseLong(dataParam.get("availability")));
            dateSeleted = setDate(Long.parseLong(dataParam.get("availability")));
            availableTxt.setText(date);
        }
        // Uses the names joined in onCreate, not the saved cuisine_name.
        if (!cuisine.equalsIgnoreCase("")){
            cuisineTxt.setText(cuisine);
        } else
            cuisineTxt.setText(getString(R.string.choose_cuisine));
        // An empty saved label leaves the layout's default text.
        if (!tagName.equalsIgnoreCase("")) {
            tagTxt.setText(tagName);
        }
        if (!facilityName.equalsIgnoreCase("")) {
            facilityTxt.setText(facilityName);
        }
        if (!seatName.equalsIgnoreCase("")) {
            seatTxt.setText(seatName);
        }

        if (location_name != null) {
            locationTxt.setText(location_name);
        } else
            locationTxt.setText(getString(R.string.choose_loc));
        // At most one of these three checks matches. Any other value leaves both boxes as they are
        // and hotelType at its current value.
        if (hotel.equals("1")) {
            vegCheck.setChecked(true);
            nonVegCheck.setChecked(false);
            hotelType = "1";
        }
        if (hotel.equals("2")) {
            nonVegCheck.setChecked(true);
            vegCheck.setChecked(false);
            hotelType = "2";
        }
        if (hotel.equals("0")) {
            vegCheck.setChecked(true);
            nonVegCheck.setChecked(true);
            hotelType = "0";
        }

        // Same restoring rule as hotel_type, applied to the dining and takeaway boxes.
        if (options.equals("1")) {
            diningCheck.setChecked(true);
            takeawayCheck.setChecked(false);
            bookOption = "1";
        }
        if (options.equals("2")) {
            diningCheck.setChecked(false);
            takeawayCheck.setChecked(true);
            bookOption = "2";
        }
        if (options.equals("0")) {
            diningCheck.setChecked(true);
            takeawayCheck.setChecked(true);
            bookOption = "0";
        }


        // isNearby already starts as "false", so only the true case needs to set it.
        if (isNearby1.equalsIgnoreCase("true")) {
            isNearby = "true";
            nearbycheck.setImageResource(R.drawable.ic_check);
        } else {
            nearbycheck.setImageResource(R.drawable.blank_checkbox);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds names and ids from HomeSearchView.cuisineArrayCopy the same way onCreate does,
        // and an empty selection shows the prompt.
        if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
            cuisineIdListCopy.clear();
            cuisineIdList.clear();
            ArrayList<String> cuisineArray = new ArrayList<>();
            String cuisinString = "";
            for (int i = 0; i < HomeSearchView.cuisineArrayCopy.size(); i++) {
                if (i == HomeSearchView.cuisineArrayCopy.size() - 1) {
                    cuisinString += HomeSearchView.cuisineArrayCopy.get(i).get("name");
                } else {
                    cuisinString += (HomeSearchView.cuisineArrayCopy.get(i).get("name") + ", ");
                }
                String id = HomeSearchView.cuisineArrayCopy.get(i).get("id");
                cuisineArray.add(id);
                cuisineIdList.add(HomeSearchView.cuisineArrayCopy.get(i).get("id"));
            }
            cuisineTxt.setText(cuisinString);
            cuisine=cuisinString;
            if (cuisinString.equalsIgnoreCase("")) {
                cuisineTxt.setText(getString(R.string.choose_cuisine));
            }
            cuisineParamArray = new JSONArray(cuisineArray);
        } else if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            // Uses the same joining as cuisines, reading FilterTag.tagsarray; tagName also feeds
            // dataParam on Apply.
            String tagString = "";
            ArrayList<String> tagArray = new ArrayList<>();
            tagIdList.clear();
            for (int i = 0; i < FilterTag.tagsarray.size(); i++) {
                if (i == FilterTag.tagsarray.size() - 1) {
                    tagString += FilterTag.tagsarray.get(i).get("name");

                } else {
                    tagString += (FilterTag.tagsarray.get(i).get("name") + ", ");

                }
                tagArray.add(FilterTag.tagsarray.get(i).get("id"));
                tagIdList.add(FilterTag.tagsarray.get(i).get("id"));
            }
            tagTxt.setText(tagString);
            tagName = tagString;
            tagParamArray = new JSONArray(tagArray);
            if (tagName.equalsIgnoreCase("")) {
                tagTxt.setText(getString(R.string.choose_tags));
            }
        } else if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
            // Uses the same joining, reading FilterFacility.facilityarray; facilityName goes into
            // dataParam on Apply.
            facilityIdList.clear();
            String facilityString = "";
            ArrayList<String> facilityArray = new ArrayList<>();
            for (int i = 0; i < FilterFacility.facilityarray.size(); i++) {
                if (i == FilterFacility.facilityarray.size() - 1) {
                    facilityString += FilterFacility.facilityarray.get(i).get("name");
                } else {
                    facilityString += (FilterFacility.facilityarray.get(i).get("name") + ", ");
                }
                String id = FilterFacility.facilityarray.get(i).get("id");
                facilityArray.add(id);
                facilityIdList.add(FilterFacility.facilityarray.get(i).get("id"));
            }
            facilityTxt.setText(facilityString);
            facilityName = facilityString;
            facilityParamArray = new JSONArray(facilityArray);
            if (facilityName.equalsIgnoreCase("")) {
                facilityTxt.setText(getString(R.string.choose_facility));
            }
        } else if (requestCode == 119 && resultCode == Activity.RESULT_OK) {
            // Uses the same joining, reading SeatingActivity.seatarray; seatName goes into
            // dataParam on Apply.
            String seatString = "";
            ArrayList<String> seatArray = new ArrayList<>();
            seatIdList.clear();
            for (int i = 0; i < SeatingActivity.seatarray.size(); i++) {
                if (i == SeatingActivity.seatarray.size() - 1) {
                    seatString += SeatingActivity.seatarray.get(i).get("name");
                } else {
                    seatString += (SeatingActivity.seatarray.get(i).get("name") + ", ");
                }
                String id = SeatingActivity.seatarray.get(i).get("id");
                seatArray.add(id);
                seatIdList.add(SeatingActivity.seatarray.get(i).get("id"));
            }
            seatTxt.setText(seatString);
            seatName = seatString;
            seatParamArray = new JSONArray(seatArray);
            if (seatName.equalsIgnoreCase("")) {
                seatTxt.setText(getString(R.string.choose_seat_option));
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The location picker returns the name and coordinates as extras, and they replace
            // those from the launching intent.
            location_name = data.getStringExtra("name");
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("lon");
            locationTxt.setText(location_name);
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            // The label uses each entry's "lname", while the id list uses its "name".
            String lanString = "";
            ArrayList<String> lanArray = new ArrayList<>();
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
                if (i == LanguageListActivity.languagearray.size() - 1) {
                    lanString += LanguageListActivity.languagearray.get(i).get("lname");
                } else {
                    lanString += (LanguageListActivity.languagearray.get(i).get("lname") + ", ");
                }
                String id = LanguageListActivity.languagearray.get(i).get("name");
                lanArray.add(id);
            }
            languageParam = new JSONArray(lanArray);
            language_name = lanString;

        }
    }

    /**
     * Shows a single-date calendar dialog limited to today through one year ahead, with
     * bookedDates disabled and any earlier choice highlighted. Picking a day stores it in
     * dateSeleted, shows it on the row and closes the dialog.
     */
    private void chooseDates() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 month passed to the fragment.
        // The month and year are read in GMT.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.YEAR));
        calendar.setwayType("activate");
        tempFrom = null;
        tempTo = null;
        HashMap<Date, Integer> disabledLabelsDates = new HashMap<>();
        ArrayList<Date> bookeddata = new ArrayList<Date>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }

        // One Calendar serves both limits: the minimum is taken as now, then one year is added for
        // the maximum.
        Calendar minCal = Calendar.getInstance();
        calendar.setMinDate(minCal.getTime());

        minCal.add(Calendar.YEAR, 1);
        calendar.setMaxDate(minCal.getTime());

        // Re-highlights the day picked on an earlier opening, or the one restored by setData.
        if (dateSeleted != null) {
            calendar.setSelectedDate(dateSeleted);
            calendar.setBackgroundDrawableForDate(getDrawable(R.drawable.calender_button_bg), dateSeleted);
            // Context.getColor(int) needs API 23, so older devices keep the default text color for
            // the day.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getColor(R.color.primary), dateSeleted);
            }
        }
        calendar.refreshView();

        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                calendar.setEnableSwipe(false);
                // From this point titleTxt refers to the calendar's title view instead of the
                // activity header.
                titleTxt = calendar.getTitle();
                titleTxt.setText(getResources().getString(R.string.availability));
                settingIcon = calendar.getSetting();
                settingIcon.setVisibility(View.GONE);
                closeCalendarBtn = calendar.getCloseButton();
                if (AnyTableApplication.isRTL(FilterActivity.this)) {
                    closeCalendarBtn.setRotation(180);
                } else {
                    closeCalendarBtn.setRotation(0);
                }
                closeCalendarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        calendar.dismiss();
                    }
                });

            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
            }

            @Override
            public void onSelectDate(Date date, View view) {
                // Clearing first keeps a single highlighted day when the user picks again.
                calendar.clearSelectedDates();
                calendar.setSelectedDate(date);
                calendar.setBackgroundDrawableForDate(getApplicationContext().getDrawable(R.drawable.calender_button_bg), date);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    calendar.setTextColorForDate(getColor(R.color.primary), date);
                }
                calendar.refreshView();
                FilterActivity.this.dateSeleted = date;
                Log.e("vsss", "-" + date);
                calendar.dismiss();
                // The label is formatted in the device's time zone as dd-MM-yyyy.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String reportDate = sdf.format(date);
                availableTxt.setText(reportDate);
            }
        });
        calendar.show(getSupportFragmentManager(), "");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("OnBackPress", "-value");
    }


    /**
     * Returns the chosen day as epoch seconds at 00:00 GMT. The date is formatted as dd-MM-yyyy in
     * the device zone, then parsed back in GMT. With the device at UTC+5:30, a Date at 23:30 local
     * formats to that local day and parses to its GMT midnight, so the result is a multiple of
     * 86400. The value is also kept in selectedTimestamp. If parsing throws, the earlier value is
     * returned, or the text "null" when none was ever set.
     */
    public String convertToServerTime(Date selectedDate) {
        Calendar calS = Calendar.getInstance();
        try {
            String dateText = "";
            SimpleDateFormat parsedFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = parsedFormat.format(selectedDate);
            calS.setTime(dateFormat.parse(date));
            dateText = dateFormat.format(calS.getTime());
            Date mDate = dateFormat.parse(dateText);
            long timestamp = mDate.getTime() / 1000;
            selectedTimestamp = timestamp + "";
            Log.e("timest", "- " + selectedTimestamp);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return String.valueOf(selectedTimestamp);
    }

    /**
     * Inverse display of convertToServerTime. The time is moved by the default zone offset so the
     * label shows the GMT day. For example, midnight GMT in UTC-5 is moved forward 5h, which is
     * local midnight of the same day.
     */
    private String getDate(long time) {
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            // Seconds become milliseconds before the offset shift.
            cal.setTimeInMillis(time * 1000);
            cal.add(Calendar.MILLISECOND, -tz.getOffset(cal.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String dateString = sdf.format(cal.getTime());
            return dateString;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Applies the same shift as getDate but returns the Date, which becomes the calendar's
     * selected day. If anything throws, it falls back to the current time.
     */
    private Date setDate(long time) {
        Date dateF = Calendar.getInstance().getTime();
        try {

            Calendar cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            cal.setTimeInMillis(time * 1000);
            cal.add(Calendar.MILLISECOND, -tz.getOffset(cal.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            dateF = cal.getTime();

        } catch (Exception e) {
        }
        return dateF;
    }

    /**
     * Posts the app language to the adminlistingproperties endpoint. When the reply's status is
     * "true", it refills filterCuisineDetails with one id/name/image map per cuisine entry.
     */
    private void getApiDatas(){
        StringRequest jsonObjReq1 = new StringRequest(Request.Method.POST, Configs.URL + "adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "getApiDatasonResponse: " +s);
                        try {
                            // Cleared before parsing so repeated calls do not duplicate rows. A
                            // parse error is swallowed and leaves the list empty or partly filled.
                            filterCuisineDetails.clear();
                            JSONObject jObj = new JSONObject(s);
                            // A missing status counts as failure.
                            String strStatus = jObj.has("status") ? jObj.getString("status") : "";
                            if (strStatus.equalsIgnoreCase("true")) {
                                JSONArray cuisineArray =jObj.getJSONArray("cuisine");
                                for(int i=0;i<cuisineArray.length();i++){
                                    String id=cuisineArray.getJSONObject(i).getString("id");
                                    String name=cuisineArray.getJSONObject(i).getString("name");
                                    String image=cuisineArray.getJSONObject(i).getString("image");
                                    HashMap<String,String> data=new HashMap<>();
                                    data.put("id",id);
                                    data.put("name",name);
                                    data.put("image",image);
                                    filterCuisineDetails.add(data);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "getApiDatasonErrorResponse: " + volleyError.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hospital = new HashMap<>();
                SharedPreferences languagePreferences = getSharedPreferences("LangPref", 0);
                String language = languagePreferences.getString("language_code", "en");
                hospital.put("language", language);
                Log.i(TAG, "getApiDatasgetParams: " + hospital);

                return hospital;
            }
        };
        // Sets a 20 s timeout with no retries.
        jsonObjReq1.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AnyTableApplication.getInstance().addToRequestQueue(jsonObjReq1);
    }
}
