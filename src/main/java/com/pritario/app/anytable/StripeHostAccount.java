/*
 * Collects a host's payout and identity details and sends them to the app server. onCreate posts
 * to gethostcountry. That reply fills countryList, and when it carries a non-empty account status
 * it also fills selectCoutryMap with the saved account and calls setData. Otherwise the user picks
 * a country in a dialog: its adapter makes the picked list entry the new selectCoutryMap and calls
 * setData, which shows and relabels the fields for that country. Each of four document images
 * picked through ImagePicker is uploaded (by Volley multipart from Android Q on, else by
 * ImageUploadTask over HttpURLConnection), and the server's file name is written into its
 * TextView. Submit checks the visible fields and those four names, then createAccount posts
 * everything to createhotelaccount; one progressDialog, made in onCreate, is shown and dismissed
 * around each request.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.external.ImagePicker;
import com.pritario.app.helper.ImageStorage;
import com.pritario.app.helper.VolleyMultipartRequest;
import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.Logger;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click of the screen in one onClick that switches on the view id, and receives the
 * birth date from the picker through onDateSet. Most state lives in fields shared by the request
 * callbacks, the upload task and the inner adapter, whose UI work all runs on the main thread.
 */
public class StripeHostAccount extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    String TAG = "StripeHostAccount";
    /**
     * Section layouts that setData toggles. Beyond display, accountNoLAy's visibility decides at
     * submit whether the account, routing and ID fields or the IBAN field are validated and sent.
     * addressLay's visibility gates the address checks.
     */
    LinearLayout selectCountry,accountLay,accountNoLAy,addressLay,personalInfoLay,accountStatusLay,
            verificationFailedLay,identityDocumentLay,identityAddressLay;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Country rows from gethostcountry, each a map with country_name, country_code and
     * currency_code. The adapter holds this same list object, so rows appended here appear in the
     * dialog, and a picked row object itself becomes selectCoutryMap.
     */
    ArrayList<HashMap<String, String>> countryList = new ArrayList<>();
    /**
     * Current country and, for an account already on the server, its saved details. setData's
     * saved-account branch reads this field rather than its parameter. createAccount takes
     * country_name, country_code and currency_code from it, so a country must be set here before
     * submit.
     */
    HashMap<String, String> selectCoutryMap = new HashMap<>();
    EditText firstname, lastname, phonenumber, accountNo, routingNumber, personalIDNumber, ssnNumber, iban, line1, line2,
            city, state, postalCode;
    /**
     * dialog is the country list, dismissed by its close icon or by a row tap. progressDialog is
     * built once in onCreate and shared: getHostCountry, the submit click, the Q upload path and
     * ImageUploadTask show it, and their reply or error handlers dismiss it.
     */
    Dialog dialog,progressDialog;
    /**
     * Labels and status text. The four ...File views are both pickers (a click opens ImagePicker)
     * and the store for uploaded file names. Submit compares those names with
     * R.string.nofile_selected, and createAccount sends them in stripe_proof.
     */
    TextView hostMailId, selectedCountry, country, submit,addressPrivacy, phonePrivacy, accountStatus,
            payoutStatus, payoutSchedule, countrySelected, accountNoEx, routingNumberEx,ibanEx,stateEx,
            personalIDNumberEx,ssnNumberEx,addressFrontFile,addressBackFile,identityFrontFile,identityBackFile,
            addressFrontVerify,addressBackVerify,identityFrontVerify,identityBackVerify,stripePending,titleTxt;
    /**
     * Birth date, set by onDateSet or from a saved account; a click opens the picker.
     * createAccount splits its text on hyphens, so it must keep the day-month-year form.
     */
    EditText dob;
    /**
     * E-mail taken from the gethostcountry reply; setData shows it and createAccount sends it.
     * Empty until that reply arrives.
     */
    String userMailId = "";
    ImageView close;
    /**
     * Language preferences. A language_code of "ar" (default "en") makes setData build the phone
     * examples with their pieces in reverse order.
     */
    SharedPreferences lanpref;
    /**
     * Currency codes, not country codes: setData compares them with a country's currency_code to
     * choose the IBAN field over the account number layout, before any per-country block runs.
     */
    ArrayList<String> euroCountries = new ArrayList<>();
    ArrayList<String> stateCountries = new ArrayList<>();
    /**
     * Adapter index of the picked country row, -1 when none. It lives on the activity, so the
     * check mark survives reopening the dialog, which builds a new adapter each time.
     */
    int mCheckPosition = -1;
    /**
     * Upload rows for the four documents, hidden together with the file views when the saved
     * documentstatus is verified.
     */
    RelativeLayout identityFrontUpload,identityBackUpload,addressFrontUpload,addressBackUpload;

    /**
     * Binds views, hides the form sections until a country is known, registers the shared click
     * handler and then starts the country request. The form becomes usable only after setData
     * runs, either from a saved account in the reply or from a picked row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_host_account);
        selectCountry = findViewById(R.id.selectCountry);
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        phonenumber = findViewById(R.id.phonenumber);
        hostMailId = findViewById(R.id.hostMailId);
        accountLay = findViewById(R.id.accountLay);
        accountNo = findViewById(R.id.accountNo);
        routingNumber = findViewById(R.id.routingNumber);
        personalIDNumber = findViewById(R.id.personalIDNumber);
        ssnNumber = findViewById(R.id.ssnNumber);
        iban = findViewById(R.id.iban);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        postalCode = findViewById(R.id.postalCode);
        country = findViewById(R.id.country);
        submit = findViewById(R.id.submit);
        selectedCountry = findViewById(R.id.selectedCountry);
        accountNoLAy = findViewById(R.id.accountNoLAy);
        addressLay = findViewById(R.id.addressLay);
        personalInfoLay = findViewById(R.id.personalInfoLay);
        addressPrivacy = findViewById(R.id.addressPrivacy);
        phonePrivacy = findViewById(R.id.phonePrivacy);
        accountStatusLay = findViewById(R.id.accountStatusLay);
        accountStatus = findViewById(R.id.accountStatus);
        payoutStatus = findViewById(R.id.payoutStatus);
        payoutSchedule = findViewById(R.id.payoutSchedule);
        dob = findViewById(R.id.dob);
        close = findViewById(R.id.back);
        countrySelected = findViewById(R.id.countrySelected);
        accountNoEx = findViewById(R.id.accountNoEx);
        routingNumberEx = findViewById(R.id.routingNumberEx);
        identityDocumentLay = findViewById(R.id.identityDocumentLay);
        identityAddressLay = findViewById(R.id.identityAddressLay);
        ibanEx = findViewById(R.id.ibanEx);
        stateEx = findViewById(R.id.stateEx);
        personalIDNumberEx = findViewById(R.id.personalIDNumberEx);
        ssnNumberEx = findViewById(R.id.ssnNumberEx);
        identityFrontFile = findViewById(R.id.identityFrontFile);
        identityBackFile = findViewById(R.id.identityBackFile);
        addressFrontFile = findViewById(R.id.addressFrontFile);
        addressBackFile = findViewById(R.id.addressBackFile);
        identityFrontVerify = findViewById(R.id.identityFrontVerify);
        identityBackVerify = findViewById(R.id.identityBackVerify);
        addressFrontVerify = findViewById(R.id.addressFrontVerify);
        addressBackVerify = findViewById(R.id.addressBackVerify);
        verificationFailedLay = findViewById(R.id.verificationFailedLay);
        stripePending = findViewById(R.id.stripePending);
        titleTxt = findViewById(R.id.title);
        identityFrontUpload = findViewById(R.id.identityFrontUpload);
        identityBackUpload = findViewById(R.id.identityBackUpload);
        addressFrontUpload = findViewById(R.id.addressFrontUpload);
        addressBackUpload = findViewById(R.id.addressBackUpload);

        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.payout_preferences));
        lanpref = getSharedPreferences("LangPref", 0);
        // In right-to-left layouts the back icon is mirrored by a 180 degree rotation; otherwise
        // it keeps its drawn direction.
        if(AnyTableApplication.isRTL(this)){
            close.setRotation(180);
        } else{
            close.setRotation(0);
        }
        // Must exist before getHostCountry runs, since that method shows it at once. Later
        // requests reuse this one dialog rather than building their own.
        progressDialog=AnyTableApplication.showProgressBar(StripeHostAccount.this,getString(R.string.loading));
        // The activity is the listener for all of these views; onClick tells them apart by id.
        selectCountry.setOnClickListener(this);
        submit.setOnClickListener(this);
        dob.setOnClickListener(this);
        close.setOnClickListener(this);
        identityFrontFile.setOnClickListener(this);
        identityBackFile.setOnClickListener(this);
        addressFrontFile.setOnClickListener(this);
        addressBackFile.setOnClickListener(this);
        // Hidden until setData shows them. With submit gone, nothing can be sent before a country
        // is set.
        accountLay.setVisibility(View.GONE);
        addressLay.setVisibility(View.GONE);
        personalInfoLay.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        AnyTableApplication.hideKeyboard(StripeHostAccount.this,findViewById(R.id.parentLay));
        // A country whose currency is one of these five gets the IBAN field in setData's second
        // step. For example, a row with currency_code "SEK" shows iban and hides accountNoLAy even
        // when its country code has no block of its own.
        euroCountries.add("EUR");
        euroCountries.add("CHF");
        euroCountries.add("DKK");
        euroCountries.add("NOK");
        euroCountries.add("SEK");
        stateCountries.add("AU");
        stateCountries.add("US");
        stateCountries.add("CA");
                // Called last, so every view, list and the progress dialog it touches already
                // exist.
                getHostCountry();
    }

    /**
     * Lays out the form for one country in four steps. It shows the common sections, picks IBAN or
     * account number by currency, and applies a per-country block keyed by country_code that sets
     * field visibility, hints and a phone number example. It then shows the address section. Last,
     * if the selectCoutryMap field carries an account status, it fills the fields from the saved
     * account and locks them as that status requires.
     */
    private void setData(HashMap<String, String> selectCountryMap) {
        Log.e("selectCountryMap","-"+selectCountryMap);
        submit.setVisibility(View.VISIBLE);
        personalInfoLay.setVisibility(View.VISIBLE);
        accountLay.setVisibility(View.VISIBLE);
        identityDocumentLay.setVisibility(View.VISIBLE);
        identityAddressLay.setVisibility(View.VISIBLE);
        setTextView(countrySelected,getString(R.string.host_country));
        setTextView(hostMailId,userMailId);
        setTextView(selectedCountry, selectCountryMap.get("country_name"));
        setTextView(country, selectCountryMap.get("country_name"));
        // Hint is the birth date label followed directly by the age limit text, with no separator
        // added between them.
        dob.setHint(getResources().getString(R.string.birth_date) +getResources().getString(R.string.stripe_host_age_limit));
        // Step two. For example, currency_code "EUR" shows iban and hides accountNoLAy, while
        // "USD" does the reverse. In the account-number case the country code then adds ID fields:
        // both personal ID and SSN for US, only the personal ID for CA, HK and SG.
        if(euroCountries.contains(selectCountryMap.get("currency_code"))){
            iban.setVisibility(View.VISIBLE);
            accountNoLAy.setVisibility(View.GONE);
        } else{
            accountNoLAy.setVisibility(View.VISIBLE);
            iban.setVisibility(View.GONE);
            if(selectCountryMap.get("country_code") != null){
                if(selectCountryMap.get("country_code").equalsIgnoreCase("US")){
                    personalIDNumber.setVisibility(View.VISIBLE);
                    ssnNumber.setVisibility(View.VISIBLE);
                } else if((selectCountryMap.get("country_code").equalsIgnoreCase("CA")) ||
                        (selectCountryMap.get("country_code").equalsIgnoreCase("HK")) ||
                        (selectCountryMap.get("country_code").equalsIgnoreCase("SG"))){
                    personalIDNumber.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only the CA block below shows the state example again; every other country leaves it
        // hidden.
        stateEx.setVisibility(View.GONE);
        // Step three. A country code with no block here keeps what step two chose and leaves the
        // phone example text as it was.
        if(selectCountryMap.get("country_code") != null){
            // AU uses the account number layout, with the routing field relabelled as BSB and a
            // state field shown.
            if(selectCountryMap.get("country_code").equalsIgnoreCase("AU")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 000123456 (5-9 "+getString(R.string.characters)+")");
                routingNumber.setHint(getString(R.string.bsb_number));
                routingNumberEx.setText(getString(R.string.bsb_number_ex) + " 110000 (6 "+getString(R.string.characters)+")");
                // format holds the dialling prefix, countryCode the number without spaces and
                // mobileNo the spaced form. All three fill R.string.phone_number_ex after the
                // country name.
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                // In Arabic the pieces are appended last to first, with the plus sign at the end.
                // The spaced example reads "5432 9876 2 61+", countryCode "61298765432+" and
                // format "61+", mirroring the left-to-right "+61 2 9876 5432" built below.
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("61298765432");
                    countryCode.append("+");
                    mobileNo.append("5432");
                    mobileNo.append(" ");
                    mobileNo.append("9876");
                    mobileNo.append(" ");
                    mobileNo.append("2");
                    mobileNo.append(" ");
                    mobileNo.append("61");
                    mobileNo.append("+");
                    format.append("61");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("61298765432");
                    mobileNo.append("+");
                    mobileNo.append("61");
                    mobileNo.append(" ");
                    mobileNo.append("2");
                    mobileNo.append(" ");
                    mobileNo.append("9876");
                    mobileNo.append(" ");
                    mobileNo.append("5432");
                    format.append("+");
                    format.append("61");
                }
                // Arguments go in as country name, format, countryCode and mobileNo, in that
                // order; String.format turns the builders into text through toString.
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("AT")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                // R.string.iban_ex receives the example IBAN. Several later blocks append its
                // length, such as " (27 characters)", inside the same argument.
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"AT611904300234573201"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("433169876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("316");
                    mobileNo.append(" ");
                    mobileNo.append("43");
                    mobileNo.append("+");
                    format.append("43");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("433169876543");
                    mobileNo.append("+");
                    mobileNo.append("43");
                    mobileNo.append(" ");
                    mobileNo.append("316");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("43");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("BE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"BE12345678912345"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("32819876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("81");
                    mobileNo.append(" ");
                    mobileNo.append("32");
                    mobileNo.append("+");
                    format.append("32");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("32819876543");
                    mobileNo.append("+");
                    mobileNo.append("32");
                    mobileNo.append(" ");
                    mobileNo.append("81");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("32");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("CA")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                stateEx.setVisibility(View.VISIBLE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 000123456789");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 11000-000 "+getString(R.string.combine_transit_institution));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("15143138652");
                    countryCode.append("+");
                    mobileNo.append("8652");
                    mobileNo.append("-");
                    mobileNo.append("313");
                    mobileNo.append(" ");
                    mobileNo.append("(514)");
                    mobileNo.append(" ");
                    mobileNo.append("1");
                    mobileNo.append("+");
                    format.append("1");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("15143138652");
                    mobileNo.append("+");
                    mobileNo.append("1");
                    mobileNo.append(" ");
                    mobileNo.append("(514)");
                    mobileNo.append(" ");
                    mobileNo.append("313");
                    mobileNo.append("-");
                    mobileNo.append("8652");
                    format.append("+");
                    format.append("1");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
                // The state hint names the Canadian form of the field. The LengthFilter array set
                // below replaces the field's filter list, capping input at 2 characters.
                state.setHint(getString(R.string.canada_state));
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(2);
                state.setFilters(FilterArray);
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("CZ")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"CZ6508000000192000145399" +" (24 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("420389876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("38");
                    mobileNo.append(" ");
                    mobileNo.append("420");
                    mobileNo.append("+");
                    format.append("420");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("420389876543");
                    mobileNo.append("+");
                    mobileNo.append("420");
                    mobileNo.append(" ");
                    mobileNo.append("38");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("420");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("DK")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"DK5000400440116243"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("4578725769");
                    countryCode.append("+");
                    mobileNo.append("725769");
                    mobileNo.append(" ");
                    mobileNo.append("78");
                    mobileNo.append(" ");
                    mobileNo.append("45");
                    mobileNo.append("+");
                    format.append("45");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("4578725769");
                    mobileNo.append("+");
                    mobileNo.append("45");
                    mobileNo.append(" ");
                    mobileNo.append("78");
                    mobileNo.append(" ");
                    mobileNo.append("725769");
                    format.append("+");
                    format.append("45");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("EE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"EE382200221020145685 (20 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("372399876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("39");
                    mobileNo.append(" ");
                    mobileNo.append("372");
                    mobileNo.append("+");
                    format.append("372");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("372399876543");
                    mobileNo.append("+");
                    mobileNo.append("372");
                    mobileNo.append(" ");
                    mobileNo.append("39");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("372");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("FI")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"FI2112345600000785"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("358149876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("14");
                    mobileNo.append(" ");
                    mobileNo.append("358");
                    mobileNo.append("+");
                    format.append("358");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("358149876543");
                    mobileNo.append("+");
                    mobileNo.append("358");
                    mobileNo.append(" ");
                    mobileNo.append("14");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("358");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("FR")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"FR1420041010050500013M02606 (27 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("33198765432");
                    countryCode.append("+");
                    mobileNo.append("32");
                    mobileNo.append(" ");
                    mobileNo.append("54");
                    mobileNo.append(" ");
                    mobileNo.append("76");
                    mobileNo.append(" ");
                    mobileNo.append("98");
                    mobileNo.append(" ");
                    mobileNo.append("1");
                    mobileNo.append(" ");
                    mobileNo.append("33");
                    mobileNo.append("+");
                    format.append("33");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("33198765432");
                    mobileNo.append("+");
                    mobileNo.append("33");
                    mobileNo.append(" ");
                    mobileNo.append("1");
                    mobileNo.append(" ");
                    mobileNo.append("98");
                    mobileNo.append(" ");
                    mobileNo.append("76");
                    mobileNo.append(" ");
                    mobileNo.append("54");
                    mobileNo.append(" ");
                    mobileNo.append("32");
                    format.append("+");
                    format.append("33");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("DE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"DE89370400440532013000 (22 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("4930987654");
                    countryCode.append("+");
                    mobileNo.append("987654");
                    mobileNo.append(" ");
                    mobileNo.append("30");
                    mobileNo.append(" ");
                    mobileNo.append("49");
                    mobileNo.append("+");
                    format.append("49");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("4930987654");
                    mobileNo.append("+");
                    mobileNo.append("49");
                    mobileNo.append(" ");
                    mobileNo.append("30");
                    mobileNo.append(" ");
                    mobileNo.append("987654");
                    format.append("+");
                    format.append("49");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("GR")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"GR1601101250000000012300695 (27 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("3024949876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("2494");
                    mobileNo.append(" ");
                    mobileNo.append("30");
                    mobileNo.append("+");
                    format.append("30");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("3024949876543");
                    mobileNo.append("+");
                    mobileNo.append("30");
                    mobileNo.append(" ");
                    mobileNo.append("2494");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("30");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("HK")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                postalCode.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 123456789 (6-9 "+getString(R.string.characters)+")");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 110-000 "+getString(R.string.combine_bank_branch));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("85229212222");
                    countryCode.append("+");
                    mobileNo.append("2222");
                    mobileNo.append(" ");
                    mobileNo.append("2921");
                    mobileNo.append(" ");
                    mobileNo.append("852");
                    mobileNo.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("85229212222");
                    mobileNo.append("+");
                    mobileNo.append("852");
                    mobileNo.append(" ");
                    mobileNo.append("2921");
                    mobileNo.append(" ");
                    mobileNo.append("2222");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+852",countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("IE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"IE29AIBK93115212345678 (22 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("353217059783");
                    countryCode.append("+");
                    mobileNo.append("9783");
                    mobileNo.append(" ");
                    mobileNo.append("705");
                    mobileNo.append(" ");
                    mobileNo.append("21");
                    mobileNo.append(" ");
                    mobileNo.append("353");
                    mobileNo.append("+");
                    format.append("353");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("353217059783");
                    mobileNo.append("+");
                    mobileNo.append("353");
                    mobileNo.append(" ");
                    mobileNo.append("21");
                    mobileNo.append(" ");
                    mobileNo.append("705");
                    mobileNo.append(" ");
                    mobileNo.append("9783");
                    format.append("+");
                    format.append("353");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("IT")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"IT60X0542811101000000123456" +" (27 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("39987654321");
                    countryCode.append("+");
                    mobileNo.append("987654321");
                    mobileNo.append(" ");
                    mobileNo.append("39");
                    mobileNo.append("+");
                    format.append("39");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("39987654321");
                    mobileNo.append("+");
                    mobileNo.append("39");
                    mobileNo.append(" ");
                    mobileNo.append("987654321");
                    format.append("+");
                    format.append("39");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("LT")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"LT121000011101001000 (20 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("3704509876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("450");
                    mobileNo.append(" ");
                    mobileNo.append("370");
                    mobileNo.append("+");
                    format.append("370");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("3704509876543");
                    mobileNo.append("+");
                    mobileNo.append("370");
                    mobileNo.append(" ");
                    mobileNo.append("450");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("370");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("LU")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"LU280019400644750000 (20 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("352601987654");
                    countryCode.append("+");
                    mobileNo.append("654");
                    mobileNo.append(" ");
                    mobileNo.append("987");
                    mobileNo.append(" ");
                    mobileNo.append("601");
                    mobileNo.append(" ");
                    mobileNo.append("352");
                    mobileNo.append("+");
                    format.append("352");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("352601987654");
                    mobileNo.append("+");
                    mobileNo.append("352");
                    mobileNo.append(" ");
                    mobileNo.append("601");
                    mobileNo.append(" ");
                    mobileNo.append("987");
                    mobileNo.append(" ");
                    mobileNo.append("654");
                    format.append("+");
                    format.append("352");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("LV")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"LV80BANK0000435195001 (21 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("371549876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("54");
                    mobileNo.append(" ");
                    mobileNo.append("371");
                    mobileNo.append("+");
                    format.append("371");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("371549876543");
                    mobileNo.append("+");
                    mobileNo.append("371");
                    mobileNo.append(" ");
                    mobileNo.append("54");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                    format.append("+");
                    format.append("371");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("MY")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 1234567890 (5-17 "+getString(R.string.characters)+")");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumber.setInputType(524288);
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " TESTMYKL");
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("60398765432");
                    countryCode.append("+");
                    mobileNo.append("98765432");
                    mobileNo.append(" ");
                    mobileNo.append("3");
                    mobileNo.append(" ");
                    mobileNo.append("60");
                    mobileNo.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("60398765432");
                    mobileNo.append("+");
                    mobileNo.append("60");
                    mobileNo.append(" ");
                    mobileNo.append("3");
                    mobileNo.append(" ");
                    mobileNo.append("98765432");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+60",countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("NL")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"NL39RABO0300065264 "+"(18 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("31739876543");
                    countryCode.append("+");
                    mobileNo.append("6543");
                    mobileNo.append(" ");
                    mobileNo.append("987");
                    mobileNo.append(" ");
                    mobileNo.append("73");
                    mobileNo.append(" ");
                    mobileNo.append("31");
                    mobileNo.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("31739876543");
                    mobileNo.append("+");
                    mobileNo.append("31");
                    mobileNo.append(" ");
                    mobileNo.append("73");
                    mobileNo.append(" ");
                    mobileNo.append("987");
                    mobileNo.append(" ");
                    mobileNo.append("6543");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+31",countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("NZ")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                routingNumber.setVisibility(View.GONE);
                routingNumberEx.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_nz));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("6433456789");
                    countryCode.append("+");
                    mobileNo.append("6789");
                    mobileNo.append(" ");
                    mobileNo.append("345");
                    mobileNo.append(" ");
                    mobileNo.append("3");
                    mobileNo.append(" ");
                    mobileNo.append("64");
                    mobileNo.append("+");
                    format.append("64");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("6433456789");
                    mobileNo.append("+");
                    mobileNo.append("64");
                    mobileNo.append(" ");
                    mobileNo.append("3");
                    mobileNo.append(" ");
                    mobileNo.append("345");
                    mobileNo.append(" ");
                    mobileNo.append("6789");
                    format.append("+");
                    format.append("64");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("NO")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"NO9386011117947 (15 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                StringBuilder format = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("4763987654");
                    countryCode.append("+");
                    mobileNo.append("987654");
                    mobileNo.append(" ");
                    mobileNo.append("63");
                    mobileNo.append(" ");
                    mobileNo.append("47");
                    mobileNo.append("+");
                    format.append("47");
                    format.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("4763987654");
                    mobileNo.append("+");
                    mobileNo.append("47");
                    mobileNo.append(" ");
                    mobileNo.append("63");
                    mobileNo.append(" ");
                    mobileNo.append("987654");
                    format.append("+");
                    format.append("47");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),format,countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("PL")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"PL61109010140000071219812874 (28 "+getString(R.string.characters)+")"));
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+48","+48229876543","+48 229876543"));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("PT")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"PT50123443211234567890172 (25 "+getString(R.string.characters)+")"));
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+351","+351234987643","+351 234 987 643"));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("SG")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                city.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 123456789012 (6-12 "+getString(R.string.characters)+")");
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+65","+6598765432","+65 9876 5432"));
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 1100-000 "+getString(R.string.combine_bank_branch));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("SK")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"SK3112000000198742637541 (24 "+getString(R.string.characters)+")"));
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+421","+421489876543","+421 48 9876543"));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("SI")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"SI56263300012039086 (19 "+getString(R.string.characters)+")"));
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+386","+38649876543","+386 4 9876543"));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("ES")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"ES9121000418450200051332 (24 "+getString(R.string.characters)+")"));
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+34","+34945987654","+34 945 98 76 54"));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("SE")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"SE3550000000054910000003 (24 "+getString(R.string.characters)+")"));
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+46","+46941987654","+46 941 987654"));
                } else{
                    setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+46","+46941987654","+46 941 987654"));
                }
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("CH")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                setTextView(ibanEx,String.format(getString(R.string.iban_ex),"CH9300762011623852957 (21 "+getString(R.string.characters)+")"));
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("41229876543");
                    countryCode.append("+");
                    mobileNo.append("9876543");
                    mobileNo.append(" ");
                    mobileNo.append("22");
                    mobileNo.append(" ");
                    mobileNo.append("41");
                    mobileNo.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("41229876543");
                    mobileNo.append("+");
                    mobileNo.append("41");
                    mobileNo.append(" ");
                    mobileNo.append("22");
                    mobileNo.append(" ");
                    mobileNo.append("9876543");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+41",countryCode,mobileNo));
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("GB")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.GONE);
                personalIDNumberEx.setVisibility(View.GONE);
                ssnNumber.setVisibility(View.GONE);
                ssnNumberEx.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 00012345");
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("447747665929");
                    countryCode.append("+");
                    mobileNo.append("665929");
                    mobileNo.append(" ");
                    mobileNo.append("7747");
                    mobileNo.append(" ");
                    mobileNo.append("44");
                    mobileNo.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("447747665929");
                    mobileNo.append("+");
                    mobileNo.append("44");
                    mobileNo.append(" ");
                    mobileNo.append("7747");
                    mobileNo.append(" ");
                    mobileNo.append("665929");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+44",countryCode,mobileNo));
                routingNumber.setHint(getString(R.string.sort_code));
                routingNumberEx.setText(getString(R.string.sort_code_ex) + " 108800");
            } else if(selectCountryMap.get("country_code").equalsIgnoreCase("US")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                ssnNumber.setVisibility(View.VISIBLE);
                ssnNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex) + " 000123456789");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex) + " 110000000");
                StringBuilder countryCode = new StringBuilder();
                StringBuilder mobileNo = new StringBuilder();
                if(lanpref.getString("language_code", "en").equalsIgnoreCase("ar")){
                    countryCode.append("19292240694");
                    countryCode.append("+");
                    mobileNo.append("2240694");
                    mobileNo.append("(929)");
                    mobileNo.append("1");
                    mobileNo.append("+");
                } else{
                    countryCode.append("+");
                    countryCode.append("19292240694");
                    mobileNo.append("+");
                    mobileNo.append("1(929)2240694");
                }
                setTextView(phonePrivacy,String.format(getString(R.string.phone_number_ex),selectCountryMap.get("country_name"),"+1",countryCode,mobileNo));
            }
        }
        // Step four: the address section is shown for every country. Its note places the country
        // name between two resource strings.
        addressLay.setVisibility(View.VISIBLE);
        setTextView(addressPrivacy,getResources().getString(R.string.stripe_address_alert1) +selectCountryMap.get("country_name")+ getResources().getString(R.string.stripe_address_alert2));
        // Rows picked from the dialog hold only the three country keys, so this branch runs only
        // for the map that getHostCountry filled from a saved account. getHostCountry passes that
        // same field as the parameter.
        if(selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS) != null && !selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("")){
            selectCountry.setVisibility(View.VISIBLE);
            accountStatusLay.setVisibility(View.VISIBLE);
            // pending decides whether the personal and address fields stay editable. It is true
            // for any status other than "verified" (case ignored), and in that case submit stays
            // visible.
            Boolean pending = true;
            // The country of a saved account can't be changed: the row no longer opens the dialog.
            selectCountry.setOnClickListener(null);
            if (selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("verified")) {
                pending = false;
                // A verified account also loses the birth date picker and the submit button.
                dob.setOnClickListener(null);
                submit.setVisibility(View.GONE);
            } else {
                pending = true;
                submit.setVisibility(View.VISIBLE);
            }
            // Bank details of an existing account stay read-only
            setTextField(false,accountNo,selectCoutryMap.get(Constants.TAG_ACCOUNT_NO));
            setTextField(false,routingNumber,selectCoutryMap.get(Constants.TAG_ROUTING_NO));
            setTextField(false,personalIDNumber,selectCoutryMap.get(Constants.TAG_PERSONALID_NO));
            setTextField(false,ssnNumber,selectCoutryMap.get(Constants.TAG_SSN_NO));
            // iban and accountNo are both filled from TAG_ACCOUNT_NO; the earlier steps decide
            // which one is visible.
            setTextField(false,iban,selectCoutryMap.get(Constants.TAG_ACCOUNT_NO));
            // Personal and address fields follow pending, so they stay editable while the account
            // isn't verified and can be corrected and resent.
            setTextField(pending,firstname,selectCoutryMap.get(Constants.TAG_FIRSTNAME));
            setTextField(pending,lastname,selectCoutryMap.get(Constants.TAG_LASTNAME));
            setTextField(pending,phonenumber,selectCoutryMap.get("phone"));
            setTextField(pending,line1,selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_ONE));
            // An empty second address line is hidden rather than shown blank. createAccount still
            // sends line2's text.
            if(selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_TWO) != null && !selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_TWO).equals("")){
                setTextField(pending,line2,selectCoutryMap.get(Constants.TAG_ADDRESS_LINE_TWO));
            } else {
                line2.setVisibility(View.GONE);
            }
            setTextField(pending,city,selectCoutryMap.get("city"));
            setTextField(pending,state,selectCoutryMap.get("state"));
            setTextField(pending,postalCode,selectCoutryMap.get("zipcode"));
            setTextField(pending,dob,selectCoutryMap.get(Constants.TAG_DATEOFBIRTH));
            // E-mail, account status, payout status and payout schedule come straight from the
            // reply and are only displayed.
            setTextView(hostMailId,selectCoutryMap.get(Constants.TAG_EMAIL));
            setTextView(accountStatus,selectCoutryMap.get(Constants.TAG_ACCOUNT_STATUS));
            setTextView(payoutStatus,selectCoutryMap.get(Constants.TAG_PAYOUT_STATUS));
            setTextView(payoutSchedule,selectCoutryMap.get(Constants.TAG_PAYOUT_SCHEDULE));
            // A non-empty stripe_pending text opens the verification failed section showing that
            // text.
            if(selectCoutryMap.get("stripe_pending") != null && !selectCoutryMap.get("stripe_pending").equalsIgnoreCase("")){
                verificationFailedLay.setVisibility(View.VISIBLE);
                setTextView(stripePending,selectCoutryMap.get("stripe_pending"));
            }
            // Verified documents swap the four pickers and upload rows for verify marks, so no new
            // images can be chosen.
            if(selectCoutryMap.get("documentstatus") != null && selectCoutryMap.get("documentstatus").equalsIgnoreCase("verified")){
                identityFrontVerify.setVisibility(View.VISIBLE);
                identityBackVerify.setVisibility(View.VISIBLE);
                addressFrontVerify.setVisibility(View.VISIBLE);
                addressBackVerify.setVisibility(View.VISIBLE);
                identityFrontFile.setVisibility(View.GONE);
                identityBackFile.setVisibility(View.GONE);
                addressFrontFile.setVisibility(View.GONE);
                addressBackFile.setVisibility(View.GONE);
                identityFrontUpload.setVisibility(View.GONE);
                identityBackUpload.setVisibility(View.GONE);
                addressFrontUpload.setVisibility(View.GONE);
                addressBackUpload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets whether the field is editable, then its text. pending is only the editable flag here.
     */
    private void setTextField(Boolean pending, EditText diff, String valueExtraction) {
        diff.setEnabled(pending);
        diff.setText(valueExtraction);
    }

    private void setTextView(TextView diff, String valueExtraction) {
        diff.setText(valueExtraction);
    }

    /**
     * Loads the country list and any saved account. It POSTs user_id with the saved Authorization
     * header. On status "true" it reads result.email and result.country into userMailId and
     * countryList, and a non-empty account status in result rebuilds selectCoutryMap and calls
     * setData. Status "error" opens the shared disabled dialog, and any other status toasts the
     * message.
     */
    private void getHostCountry() {
        final StringRequest request = new StringRequest(Request.Method.POST, Configs.URL + "gethostcountry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so every path below, including a JSONException, leaves
                // the loader closed.
                progressDialog.dismiss();
                try {
                    Log.i(TAG, "getHostCountryonResponse");
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // getJSONObject and getJSONArray throw JSONException when result or
                        // country is missing; control then goes to the catch below and no rows are
                        // added.
                        JSONObject object = jsonObject.getJSONObject("result");
                        userMailId = DefensiveClass.optString(object, Constants.TAG_EMAIL);
                        JSONArray array = object.getJSONArray("country");
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            JSONObject jObj = array.getJSONObject(i);
                            // These three keys are all a list row carries. The adapter's row text,
                            // setData and createAccount all read them.
                            hashMap.put("country_name", DefensiveClass.optString(jObj, "country_name"));
                            hashMap.put("country_code", DefensiveClass.optString(jObj, "country_code"));
                            hashMap.put("currency_code", DefensiveClass.optString(jObj, "currency_code"));
                            countryList.add(hashMap);
                        }
                        // A non-empty account status marks an existing account. The country keys
                        // then come from the result object itself, not from the list.
                        if (DefensiveClass.optString(object, Constants.TAG_ACCOUNT_STATUS) != null && !DefensiveClass.optString(object, Constants.TAG_ACCOUNT_STATUS).equals("")) {
                            // Cleared first so nothing from an earlier map remains. The keys put
                            // below are the ones setData's saved-account branch and createAccount
                            // read.
                            selectCoutryMap.clear();
                            selectCoutryMap.put(Constants.TAG_ACCOUNT_STATUS, DefensiveClass.optString(object, Constants.TAG_ACCOUNT_STATUS));
                            selectCoutryMap.put("country_name", DefensiveClass.optString(object, "country_name"));
                            selectCoutryMap.put("country_code", DefensiveClass.optString(object, "country_code"));
                            selectCoutryMap.put("currency_code", DefensiveClass.optString(object, "currency_code"));
                            selectCoutryMap.put(Constants.TAG_FIRSTNAME, DefensiveClass.optString(object, Constants.TAG_FIRSTNAME));
                            selectCoutryMap.put(Constants.TAG_LASTNAME, DefensiveClass.optString(object, Constants.TAG_LASTNAME));
                            selectCoutryMap.put("phone", DefensiveClass.optString(object, "phone"));
                            selectCoutryMap.put(Constants.TAG_ACCOUNT_NO, DefensiveClass.optString(object, Constants.TAG_ACCOUNT_NO));
                            selectCoutryMap.put(Constants.TAG_ROUTING_NO, DefensiveClass.optString(object, Constants.TAG_ROUTING_NO));
                            selectCoutryMap.put(Constants.TAG_PERSONALID_NO, DefensiveClass.optString(object, Constants.TAG_PERSONALID_NO));
                            selectCoutryMap.put(Constants.TAG_SSN_NO, DefensiveClass.optString(object, Constants.TAG_SSN_NO));
                            selectCoutryMap.put(Constants.TAG_ADDRESS_LINE_ONE, DefensiveClass.optString(object, Constants.TAG_ADDRESS_LINE_ONE));
                            selectCoutryMap.put(Constants.TAG_ADDRESS_LINE_TWO, DefensiveClass.optString(object, Constants.TAG_ADDRESS_LINE_TWO));
                            selectCoutryMap.put("city", DefensiveClass.optString(object, "city"));
                            selectCoutryMap.put("state", DefensiveClass.optString(object, "state"));
                            selectCoutryMap.put("zipcode", DefensiveClass.optString(object, "zipcode"));
                            selectCoutryMap.put(Constants.TAG_DATEOFBIRTH, DefensiveClass.optString(object, Constants.TAG_DATEOFBIRTH));
                            selectCoutryMap.put(Constants.TAG_EMAIL, userMailId);
                            selectCoutryMap.put(Constants.TAG_PAYOUT_STATUS, DefensiveClass.optString(object, Constants.TAG_PAYOUT_STATUS));
                            selectCoutryMap.put(Constants.TAG_PAYOUT_SCHEDULE, DefensiveClass.optString(object, Constants.TAG_PAYOUT_SCHEDULE));
                            selectCoutryMap.put("documentstatus", DefensiveClass.optString(object, "documentstatus"));
                            selectCoutryMap.put("charges_enabled", DefensiveClass.optString(object, "charges_enabled"));
                            selectCoutryMap.put("stripe_pending", DefensiveClass.optString(object, "stripe_pending"));
                            selectCoutryMap.put("stripe_doc_reason", DefensiveClass.optString(object, "stripe_doc_reason"));
                            // Passing the field itself keeps setData's parameter and its status
                            // check on the same map.
                            setData(selectCoutryMap);
                        }
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // Shown only when the shared application dialog is absent or closed, so
                        // repeated errors don't stack dialogs.
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(jsonObject, "message"));
                    } else{
                        Toast.makeText(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed. The loader is already gone, and the form
                    // stays hidden with submit gone.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only dismisses the loader and logs; the form stays
                // hidden.
                progressDialog.dismiss();
                Log.e(TAG, "getHostCountryonErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Only user_id goes in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                Log.i(TAG, "getHostCountrygetParams: " + params);
                return params;
            }
        };
        // Shown before queueing; both callbacks dismiss it.
        progressDialog.show();
        // 20 s timeout with 0 retries, so a slow server ends in onErrorResponse rather than in a
        // repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens a full-screen list of countryList in the shared default_dialog layout and hides that
     * layout's other two sections. A new adapter is built each time, and the check mark comes from
     * the activity's mCheckPosition.
     */
    private void selectCountryDialog() {
        dialog = new Dialog(StripeHostAccount.this, R.style.HomeTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        LinearLayout oldLay = dialog.findViewById(R.id.oldLay);
        LinearLayout reviewLayout = dialog.findViewById(R.id.reviewLay);
        LinearLayout recyclerViewLay = dialog.findViewById(R.id.recyclerViewLay);
        ImageView close = dialog.findViewById(R.id.closeRecyclerView);
        oldLay.setVisibility(View.GONE);
        reviewLayout.setVisibility(View.GONE);
        recyclerViewLay.setVisibility(View.VISIBLE);
        // The adapter gets the list object itself, so it shows whatever getHostCountry has
        // appended; before that reply arrives the list is empty.
        recyclerViewAdapter = new RecyclerViewAdapter(StripeHostAccount.this, countryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the form to createhotelaccount. The caller has already shown progressDialog, and both
     * callbacks dismiss it. Status "true" closes the activity and toasts the server message,
     * "error" opens the disabled dialog, and any other status toasts the message and leaves the
     * form open for another try.
     */
    private void createAccount() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "createhotelaccount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    Log.i(TAG, "createAccountonResponse: " + response);
                    JSONObject object = new JSONObject(response);
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        // finish only schedules the activity to close, so the toast below can
                        // still use it as its context.
                        finish();
                        AnyTableApplication.normalToast(StripeHostAccount.this,DefensiveClass.optString(object, "message"));
                    } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(object, "message"));
                    } else {
                        AnyTableApplication.normalToast(StripeHostAccount.this,DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "createAccountonErrorResponse: " + error.getMessage());
                AnyTableApplication.normalToast(StripeHostAccount.this,error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", GetSet.getPref(getApplicationContext()).getString("Authorization", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Text fields are trimmed before sending, though checkField tests the untrimmed
                // text.
                Map<String, String> params = new HashMap<>();
                // user_id comes from GetSet, the same source the other requests use.
                params.put("user_id",GetSet.getUserId());
                params.put(Constants.TAG_FIRSTNAME,firstname.getText().toString().trim());
                params.put(Constants.TAG_LASTNAME,lastname.getText().toString().trim());
                params.put("phone",phonenumber.getText().toString().trim());
                // Same visibility test as the submit checks. With the account layout shown, the
                // account and routing numbers go out, plus personal ID and SSN when those fields
                // are visible; otherwise the IBAN is sent under the account number key.
                if(accountNoLAy.getVisibility() == View.VISIBLE){
                    params.put(Constants.TAG_ACCOUNT_NO,accountNo.getText().toString().trim());
                    params.put(Constants.TAG_ROUTING_NO,routingNumber.getText().toString().trim());
                    if(personalIDNumber.getVisibility() == View.VISIBLE){
                        params.put(Constants.TAG_PERSONALID_NO,personalIDNumber.getText().toString().trim());
                    }
                    if(ssnNumber.getVisibility() == View.VISIBLE){
                        params.put(Constants.TAG_SSN_NO,ssnNumber.getText().toString().trim());
                    }
                } else{
                    params.put(Constants.TAG_ACCOUNT_NO,iban.getText().toString().trim());
                }
                params.put(Constants.TAG_ADDRESS_LINE_ONE,line1.getText().toString().trim());
                // line2 is always sent, empty or not, even when setData hid it.
                params.put(Constants.TAG_ADDRESS_LINE_TWO,line2.getText().toString().trim());
                params.put("city",city.getText().toString().trim());
                // State is sent only when its field is visible, so for countries that hide it the
                // key is absent.
                if(state.getVisibility() == View.VISIBLE){
                    params.put("state",state.getText().toString().trim());
                }
                // E-mail comes from the gethostcountry reply, not from a form field.
                params.put(Constants.TAG_EMAIL,userMailId);
                params.put("zipcode",postalCode.getText().toString().trim());
                // The date is sent as day-month-year plus three separate fields, all read from the
                // date of birth field, which onDateSet or a loaded account fills as day-month-year.
                String[] birth = dob.getText().toString().trim().split("-");
                // Example: "5-3-1990" gives date_of_birth "5-3-1990", birth_day "5", birth_month
                // "3" and birth_year "1990". Text with fewer than two hyphens makes birth[1] or
                // birth[2] out of range, and the access throws inside getParams.
                params.put("date_of_birth",birth[0]+"-"+birth[1]+"-"+birth[2]);
                params.put("birth_day",birth[0]);
                params.put("birth_month",birth[1]);
                params.put("birth_year",birth[2]);
                // Country keys come from selectCoutryMap, set either by a picked row or by the
                // saved account.
                params.put("country_name",selectCoutryMap.get("country_name"));
                params.put("country_code",selectCoutryMap.get("country_code"));
                params.put("currency_code",selectCoutryMap.get("currency_code"));
                // stripe_proof is a JSON array of four objects, each with hoteltype and image, in
                // the order id front, id back, address front, address back. image is the file name
                // the upload wrote into the matching TextView, so the first entry pairs
                // "idfrontfile" with identityFrontFile's text.
                ArrayList<HashMap<String, String>> mainArray = new ArrayList<>();
                HashMap<String, String> idFrontList=new HashMap<String,String>();
                idFrontList.put("hoteltype","idfrontfile");
                idFrontList.put("image",identityFrontFile.getText().toString());
                mainArray.add(idFrontList);
                HashMap<String, String> idBackList=new HashMap<String,String>();
                idBackList.put("hoteltype","idbackfile");
                idBackList.put("image",identityBackFile.getText().toString());
                mainArray.add(idBackList);
                HashMap<String, String> addrFrontList=new HashMap<String,String>();
                addrFrontList.put("hoteltype","addrfrontfile");
                addrFrontList.put("image",addressFrontFile.getText().toString());
                mainArray.add(addrFrontList);
                HashMap<String, String> addrBackList=new HashMap<String,String>();
                addrBackList.put("hoteltype","addrbackfile");
                addrBackList.put("image",addressBackFile.getText().toString());
                mainArray.add(addrBackList);
                // String.valueOf on the JSONArray yields its JSON text, which is sent as one form
                // field.
                params.put("stripe_proof", String.valueOf(new JSONArray(mainArray)));
                Log.i(TAG, "createAccountgetParams");
                return params;
            }
        };
        // 80 s timeout, four times that of the other requests, with no retries, so Volley doesn't
        // repeat the account POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(80000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * True means missing: the field is visible and its text is exactly empty. Hidden fields always
     * pass. Spaces count as content here, though createAccount trims them to empty.
     */
    private Boolean checkField(EditText valueExtraction) {
        return valueExtraction.getVisibility() == View.VISIBLE && valueExtraction.getText().toString().equals("");
    }

    /**
     * Message is R.string.please_enter, a space, then the field label.
     */
    private void showToast(String valueExtraction) {
        Toast.makeText(StripeHostAccount.this, getString(R.string.please_enter) + " " + valueExtraction, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the picker at the date 18 years before today and caps the selectable range there, so
     * the latest allowed birth date is today's day and month 18 years back. The chosen date
     * returns through onDateSet.
     */
    public void showDateDialog() {
        Calendar now = Calendar.getInstance();
        // Subtracting years keeps day and month. From a leap day, Calendar adjusts to the last day
        // of February in a year that isn't a leap year.
        now.add(Calendar.YEAR, -18);
        DatePickerDialog metDialog = DatePickerDialog.newInstance(StripeHostAccount.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        metDialog.show(getSupportFragmentManager(), "datepicker");
        metDialog.setMaxDate(now);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear from the picker is zero-based, so 1 is added. For example, 5 March 1990
        // arrives as (1990, 2, 5) and is shown as "5-3-1990", the form the submit reads back.
        dob.setText((dayOfMonth) + "-" + (monthOfYear + 1) + "-" + year);
    }

    /**
     * Receives images from ImagePicker. onClick used request codes 690 to 693 for id front, id
     * back, address front and address back, and they map to the hoteltype values sent with the
     * upload. Android Q and later upload the bitmap through uploadIdProofImages; older versions
     * save it to storage and hand the path to ImageUploadTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
                ImageStorage imageStorage = new ImageStorage(StripeHostAccount.this);
                // Seconds since the epoch, plus ".jpg", name the image.
                String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
                String imageStatus;
                // From Android Q onward only the decoded bitmap is checked, as a camera result may
                // carry no Uri. The bitmap itself is uploaded through Volley, and no local file is
                // read.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // On Q the name is only a label: non-empty when a bitmap was decoded, empty
                    // otherwise.
                    imageStatus = bitmap == null ? "" : currentTime + ".jpg";
                } else {
                    // The returned string is both the success flag (empty means failure) and the
                    // path that ImageUploadTask opens.
                    imageStatus = imageStorage.saveImageInStorage(bitmap, "doc", currentTime + ".jpg");
                }
                Log.e("imageStatus", "-" + imageStatus);
                // Empty status covers both a null bitmap on Q and a failed save before Q; both end
                // in the generic error toast.
                if (!imageStatus.equals("")) {
                    Log.i(TAG, "selectedImageFile: " + imageStatus);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        // The Q path shows the loader here; before Q, ImageUploadTask shows it in
                        // onPreExecute.
                        progressDialog.show();
                        if(requestCode == 690){
                            uploadIdProofImages(bitmap,"idfrontfile");
                        } else if(requestCode == 691){
                            uploadIdProofImages(bitmap,"idbackfile");
                        } else if(requestCode == 692){
                            uploadIdProofImages(bitmap,"addrfrontfile");
                        } else if(requestCode == 693){
                            uploadIdProofImages(bitmap,"addrbackfile");
                        }
                    } else {
                        if(requestCode == 690){
                            // execute passes the saved path and the hoteltype as params[0] and
                            // params[1].
                            new ImageUploadTask().execute(imageStatus,"idfrontfile");
                        } else if(requestCode == 691){
                            new ImageUploadTask().execute(imageStatus,"idbackfile");
                        } else if(requestCode == 692){
                            new ImageUploadTask().execute(imageStatus,"addrfrontfile");
                        } else if(requestCode == 693){
                            new ImageUploadTask().execute(imageStatus,"addrbackfile");
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads one document bitmap as a multipart POST to imageuploadapi.php on SITE_URL, with
     * user_id, type "stripe", the hoteltype and sitename, and the image in the "images" part. On
     * status "true" the returned result.name goes into the file view chosen by type; submit checks
     * that text and createAccount sends it.
     */
    private void uploadIdProofImages(final Bitmap uploadBitmap, final String type) {
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                Configs.SITE_URL + "imageuploadapi.php", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The raw reply bytes are decoded with the platform charset, once for logging and
                // once for parsing.
                Log.d(TAG, "onResponseUploadImage: " + new String(response.data));
                JSONObject jsonObject = null;
                JSONObject resultObject;
                try {
                    // Dismissed first, so parse failures below still close the loader.
                    progressDialog.dismiss();
                    jsonObject = new JSONObject(new String(response.data));
                    Logger.v("json", "json=" + jsonObject);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // optJSONObject returns null when result is missing or isn't an object.
                        resultObject = jsonObject.optJSONObject("result");
                        String name = DefensiveClass.optString(resultObject, "name");
                        DefensiveClass.optString(resultObject, "image");
                        // type selects the view; a type outside the four names changes nothing.
                        if(type.equals("idfrontfile")){
                            identityFrontFile.setText(name);
                        } else if(type.equals("idbackfile")){
                            identityBackFile.setText(name);
                        } else if(type.equals("addrfrontfile")){
                            addressFrontFile.setText(name);
                        } else if(type.equals("addrbackfile")){
                            addressBackFile.setText(name);
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                            AnyTableApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                    else {
                        Toast.makeText(StripeHostAccount.this, DefensiveClass.optString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getClass().getName(), e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Upload failure only closes the loader; the file view is unchanged.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Text fields of the multipart body; sitename repeats SITE_URL.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("type", "stripe");
                params.put("hoteltype", type);
                params.put("sitename", Configs.SITE_URL);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Part file name is the current time in milliseconds with a .png extension; the
                // bytes come from ProfileFragment.getFileDataFromDrawable.
                long imageName = System.currentTimeMillis();
                params.put("images", new DataPart(imageName + ".png", ProfileFragment.getFileDataFromDrawable(uploadBitmap)));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AnyTableApplication.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Dispatches all clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The four document views share one pattern. With CAMERA and WRITE_EXTERNAL_STORAGE
            // both granted, the picker opens with the request code that onActivityResult maps to a
            // hoteltype: 690 id front, 691 id back, 692 address front, 693 address back. Otherwise
            // this click only asks for both permissions with code 100 and doesn't open the picker.
            case R.id.addressBackFile:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image),693,false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.addressFrontFile:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image),692,false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.back:
                AnyTableApplication.preventMultipleClick(close);
                finish();
                break;
            // Opens the birth date picker; the result arrives in onDateSet.
            case R.id.dob:
                AnyTableApplication.preventMultipleClick(dob);
                showDateDialog();
                break;
            case R.id.identityBackFile:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image),691,false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.identityFrontFile:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image),690,false);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            // Reached only while the row still has this listener; setData removes it for a saved
            // account.
            case R.id.selectCountry:
                AnyTableApplication.preventMultipleClick(selectCountry);
                selectCountryDialog();
                break;
            // Checks run in a fixed order and stop at the first missing field, toasting its label.
            // Only when all pass is the loader shown and createAccount called.
            case R.id.submit:
                AnyTableApplication.preventMultipleClick(submit);
                Log.i(TAG, "stripeonClick: " + firstname.getText().toString()+dob.getText().toString());
                if(checkField(firstname)){
                    showToast(getString(R.string.firstName));
                } else if(checkField(lastname)){
                    showToast(getString(R.string.lastName));
                } else if(checkField(dob)){
                    showToast(getString(R.string.date));
                } else if(checkField(phonenumber)){
                    showToast(getString(R.string.phoneno));
                } else if((accountNoLAy.getVisibility() == View.VISIBLE) && checkField(accountNo)){
                    showToast(getString(R.string.account_number));
                } else if((accountNoLAy.getVisibility() == View.VISIBLE) && checkField(routingNumber)){
                    showToast(getString(R.string.routing_number));
                } else if((accountNoLAy.getVisibility() == View.VISIBLE) && checkField(personalIDNumber)){
                    showToast(getString(R.string.personal_id_number));
                } else if((accountNoLAy.getVisibility() == View.VISIBLE) && checkField(ssnNumber)){
                    showToast(getString(R.string.ssn_number));
                } else if(checkField(iban)){
                    showToast(getString(R.string.iban));
                } else if((addressLay.getVisibility() == View.VISIBLE) && checkField(line1)){
                    showToast(getString(R.string.address_line));
                } else if((addressLay.getVisibility() == View.VISIBLE) && checkField(city)){
                    showToast("city");
                } else if((addressLay.getVisibility() == View.VISIBLE) && checkField(state)){
                    showToast("state");
                } else if((addressLay.getVisibility() == View.VISIBLE) && checkField(postalCode)){
                    showToast(getString(R.string.postal_code));
                } else if(identityFrontFile.getText().toString().equals(getString(R.string.nofile_selected)) || identityBackFile.getText().toString().equals(getString(R.string.nofile_selected)) || addressFrontFile.getText().toString().equals(getString(R.string.nofile_selected)) || addressBackFile.getText().toString().equals(getString(R.string.nofile_selected))){
                    Toast.makeText(this, getString(R.string.file_not_uploaded), Toast.LENGTH_SHORT).show();
                } else{
                    // createAccount's callbacks dismiss this loader.
                    progressDialog.show();
                    createAccount();
                }
                break;
        }
    }

    /**
     * Pre-Q upload of one saved file, run as execute(path, hoteltype). doInBackground writes a
     * hand-built multipart body over HttpURLConnection and keeps the reply text in Json.
     * onPostExecute, on the main thread, parses it and on status "true" writes result.name into
     * the view for hotelType, as uploadIdProofImages does.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        /**
         * Json and hotelType carry data from doInBackground to onPostExecute; AsyncTask makes
         * writes done in doInBackground visible there. Json stays empty when the upload fails,
         * which makes the later parse throw.
         */
        JSONObject jsonobject = null;
        String Json = "";
        String hotelType = "";

        @Override
        protected String doInBackground(String... params) {
            StringBuilder stringBuffer = new StringBuilder();
            HttpURLConnection connection = null;
            try {
                String exsistingFileName = params[0];
                Log.i(TAG, "doInBackgroundstrip: "+exsistingFileName);
                Log.i(TAG, "doInBackgroundstripe: "+hotelType);
                hotelType = params[1];
                Logger.v(" exsistingFileName", "file" + exsistingFileName);
                // A missing or unreadable file throws here, and the catch blocks below leave Json
                // empty.
                FileInputStream fileInputStream = new FileInputStream(
                        new File(exsistingFileName));
                URL url = new URL(Configs.SITE_URL + "imageuploadapi.php");
                // Open a HTTP connection to the URL
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true); // Allow Inputs
                connection.setDoOutput(true); // Allow Outputs
                connection.setUseCaches(false); // Don't use a cached Copy
                connection.setRequestMethod("POST");
                // Boundary is "*****". Each text part is "--*****", CRLF, a Content-Disposition
                // line, a blank line, the value and CRLF, and the body ends with "--*****--".
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + "*****");
                DataOutputStream outputStream = new DataOutputStream(
                        connection.getOutputStream());
                // User Id
                outputStream.writeBytes("--" + "*****" + "\r\n");
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\""
                                + "user_id" + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(GetSet.getUserId());
                outputStream.writeBytes("\r\n");
                // The type part is fixed to "stripe" and hoteltype is the passed type, matching
                // the Volley path's fields.
                outputStream.writeBytes("--" + "*****" + "\r\n");
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\""
                                + "type" + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("stripe");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + "*****" + "\r\n");
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\""
                                + "hoteltype" + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(hotelType);
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + "*****" + "\r\n");
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\""
                                + "sitename" + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(Configs.SITE_URL);
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + "*****" + "\r\n");
                // The file part carries the full local path as its filename.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "images" + "\";" + "filename=\""
                        + exsistingFileName + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");
                Log.e(TAG, "doInBackground: " + outputStream);
                int bytesAvailable = fileInputStream.available();
                // Copies the file in chunks sized by available() and capped at 1 MiB. For a
                // 1,500,000 byte file it reads 1,048,576 bytes, then 451,424. Then available() is
                // 0, the zero-length read returns 0 and the loop ends.
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                // Read file
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // Closing CRLF and final boundary end the body before the reply is read.
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + "*****" + "--" + "\r\n");
                Logger.v("in", "in11");
                // getInputStream completes the request and opens the reply. Lines are joined
                // without separators into Json.
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                Logger.v("in", "in15");
                Logger.v("in", "in" + bufferedReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                Json = stringBuffer.toString();
                outputStream.flush();
                outputStream.close();
            } catch (MalformedURLException e) {
                Logger.v("MediaPlayer", "MalformedURL: " + e.getMessage());
            } catch (IOException e) {
                Logger.v("MediaPlayer", "IOException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reads the reply stream a second time only to log it. If the connection was never
                // opened, connection is null and the NullPointerException is caught.
                DataInputStream is = new DataInputStream(connection.getInputStream());
                String line;

                while ((line = is.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + line);
                }
                is.close(); //close the stream
            } catch (IOException ex) {
                Logger.e("MediaPlayer", "error: " + ex.getMessage());
                ex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The result travels through the Json field, not through the return value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            progressDialog.show();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result) {
            JSONObject resultObject;
            try {
                progressDialog.dismiss();
                jsonobject = new JSONObject(Json);
                Logger.v("json", "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    resultObject = jsonobject.optJSONObject("result");
                    String name = DefensiveClass.optString(resultObject, "name");
                    DefensiveClass.optString(resultObject, "image");
                    if(hotelType.equals("idfrontfile")){
                        identityFrontFile.setText(name);
                    } else if(hotelType.equals("idbackfile")){
                        identityBackFile.setText(name);
                    } else if(hotelType.equals("addrfrontfile")){
                        addressFrontFile.setText(name);
                    } else if(hotelType.equals("addrbackfile")){
                        addressBackFile.setText(name);
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    if (AnyTableApplication.dialog == null || !AnyTableApplication.dialog.isShowing())
                        AnyTableApplication.disabledDialog(StripeHostAccount.this, DefensiveClass.optString(jsonobject, "message"));
                }
                else {
                    Toast.makeText(StripeHostAccount.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * Lists countries in the picker dialog. It holds the activity's countryList and writes the
     * activity's mCheckPosition, selectCoutryMap and dialog, so it works only as an inner class of
     * this screen.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> Items;

        public RecyclerViewAdapter(Context applicationContext, ArrayList<HashMap<String, String>> mainList) {
            Items = mainList;
            context = applicationContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate your layout and pass it to view holder
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Row views: the name text, a check image and the clickable row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView typeName;
            RelativeLayout mainLay;
            ImageView typeCheckImage;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.typeName = (TextView) itemView.findViewById(R.id.typeName);
                typeCheckImage = (ImageView) itemView.findViewById(R.id.typeCheckImage);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);
                // The check image is shown on every row; its drawable marks the selection.
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final HashMap<String, String> tempMap=Items.get(position);
            // Row text is the name, then the currency in spaced parentheses, for example "Canada (
            // CAD )".
            holder.typeName.setText(tempMap.get("country_name")+" ( "+tempMap.get("currency_code")+" )");
            // Drawable chosen on every bind, so recycled rows don't keep a stale check.
            if (mCheckPosition == position) {
                holder.typeCheckImage.setImageResource(R.drawable.ic_check);
            } else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnyTableApplication.preventMultipleClick(holder.mainLay);
                    // Tapping the row already picked does nothing, and the dialog stays open.
                    if (position != mCheckPosition) {
                        mCheckPosition = position;
                        // Selecting a country makes the form map the same object as this list
                        // entry.
                        selectCoutryMap = tempMap;
                        // Only this row's image is changed directly. The dialog is dismissed right
                        // after, and the next dialog's new adapter draws the marks from
                        // mCheckPosition.
                        holder.typeCheckImage.setImageResource(R.drawable.ic_check);
                        // A picked row has no account status key, so setData only lays out the
                        // form and leaves the fields editable.
                        setData(selectCoutryMap);
                        dialog.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Size of the shared countryList, which getHostCountry fills.
            return Items.size();
        }
    }
}
