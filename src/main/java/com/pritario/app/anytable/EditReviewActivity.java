/*
 * Edits an existing review's rating and text and sends it to the server. onCreate reads the
 * review, its hotel and booking ids and its title from the Intent extras, prefills the rating bar,
 * its label and the comment box, and builds one progress dialog. Tapping save first checks
 * connectivity, then saveDetails validates the input and posts it to the writereview endpoint. A
 * "true" reply closes the screen, while "error" or "false" shows an alert and leaves the form open
 * for another try.
 */
package com.pritario.app.anytable;

import com.pritario.app.utils.Configs;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.jsonParsing.DefensiveClass;
import com.pritario.app.utils.GetSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditReviewActivity extends BaseActivity implements View.OnClickListener {
    ImageView imageViewBack;
    TextView saveTxt, customTextViewSave, customTextViewTitle, textViewRating;
    EditText editTextReviewComments;
    RatingBar customRatingBarRate;
    Intent intent;
    /**
     * Last value reported by the rating bar listener, used only to build the label text.
     */
    Float stringRatingValue;
    Dialog progressDialog;
    /**
     * Filled from Intent extras in onCreate; any extra that was not supplied stays null.
     */
    String stringHotelId, stringBookingId, stringTitle, stringReviewId, stringReviewComments, stringReviewRating;
    private static final String TAG = EditReviewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_review);
        // getting intent
        intent = getIntent();
        // finding view by id
        customTextViewSave =  findViewById(R.id.reset);
        saveTxt =  findViewById(R.id.saveTxt);
        customTextViewTitle = findViewById(R.id.title);
        editTextReviewComments =  findViewById(R.id.editReviewComments);
        imageViewBack =  findViewById(R.id.back);
        textViewRating =  findViewById(R.id.ratingTextView);
        // setting image view
        imageViewBack.setVisibility(View.VISIBLE);
        customRatingBarRate =  findViewById(R.id.ratingBar);
        customTextViewSave.setVisibility(View.GONE);
        customTextViewTitle.setVisibility(View.VISIBLE);
        //setting click listener
        saveTxt.setOnClickListener(this);
        // checking rtl or ltr
        if (AnyTableApplication.isRTL(this)) {
            imageViewBack.setRotation(180);
        } else {
            imageViewBack.setRotation(0);
        }
        imageViewBack.setOnClickListener(this);
        if (intent != null) {
            stringTitle = intent.getStringExtra("Title");
            stringReviewId = intent.getStringExtra("ReviewId");
            stringReviewComments = intent.getStringExtra("ReviewComments");
            stringReviewRating = intent.getStringExtra("ReviewRating");
            stringHotelId = intent.getStringExtra("ReviewHotelId");
            stringBookingId = intent.getStringExtra("ReviewBookingId");
            editTextReviewComments.setText(stringReviewComments);
            // Parse and show the rating only when the extra is non-empty. An extra of "4" sets the
            // bar to 4.0, but the label shows the raw text, so it reads 4 until the user moves the
            // bar.
            if (stringReviewRating != null && !stringReviewRating.equalsIgnoreCase("")) {
                customRatingBarRate.setRating(Float.parseFloat(stringReviewRating));
                textViewRating.setText(stringReviewRating + " " + getResources().getString(R.string.outof) + " 5");
            }
        }
        // If no Title extra was supplied, the title is set to null.
        customTextViewTitle.setText(stringTitle);
        // This updates the label whenever the rating changes, by tap or drag; saveDetails reads
        // getRating() directly, so the value that is sent is always current.
        customRatingBarRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                stringRatingValue = rating;
                // After a change the label shows the float value, for example 3.5 followed by the
                // outof string and 5.
                textViewRating.setText(stringRatingValue + " " + getResources().getString(R.string.outof) + " 5");
            }
        });

        // Built once here and reused: saveDetails shows it and every response or error path
        // cancels or dismisses it.
        progressDialog = AnyTableApplication.showProgressBar(EditReviewActivity.this, getString(R.string.loading));
        // Blocks emoji and caps the comment at 250 characters.
        editTextReviewComments.setFilters(new InputFilter[]{AnyTableApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        editTextReviewComments.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Because the length filter stops input at 250, this is true only when the text is
                // exactly 250 long, and the toast appears on every change that leaves it at that
                // length.
                if (s.toString().length() >= 250) {
                    AnyTableApplication.normalToast(EditReviewActivity.this, getString(R.string.text_limit));
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // onclick management
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.saveTxt:
                // Validation and the request run only when a network is reported as available.
                if (checkNetwork()) {
                    saveDetails();
                }
                break;
            default:
                break;
        }
    }

    private boolean checkNetwork() {
        // checking internet availability
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still CONNECTING counts as available along with CONNECTED; a null
        // active network shows the network error toast and returns false.
        if (activeNetInfo != null && ((activeNetInfo.getState() == NetworkInfo.State.CONNECTED) || (activeNetInfo.getState() == NetworkInfo.State.CONNECTING))) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            AnyTableApplication.normalToast(EditReviewActivity.this, getString(R.string.neterror));
            return false;
        }
    }

    private void saveDetails() {
        // getRating returns a float and String.valueOf(0f) is "0.0", so this branch catches an
        // unrated bar; any non-zero value such as 0.5 passes.
        if (String.valueOf(customRatingBarRate.getRating()).equalsIgnoreCase("0.0")) {
            AnyTableApplication.normalToast(EditReviewActivity.this, getString(R.string.enter_rating));
        } else if (editTextReviewComments.getText().toString().equalsIgnoreCase("")) {
            AnyTableApplication.normalToast(EditReviewActivity.this, getString(R.string.empty_comments));
        } else {
            // Show the dialog before queueing the request; each callback path below closes it.
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Configs.URL + "writereview", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String status, message;
                    try {
                        // Cancel first so the dialog closes even if parsing throws; the later
                        // dismiss calls on an already closed dialog have no effect.
                        progressDialog.cancel();
                        Log.i(TAG, "saveDetailsonResponse: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        status = DefensiveClass.optString(jsonObject, "status");
                        message = DefensiveClass.optString(jsonObject, "message");
                        if (status.equalsIgnoreCase("true")) {
                            AnyTableApplication.normalToast(EditReviewActivity.this, getResources().getString(R.string.savedsuccess));
                            // Closing the screen only on "true" leaves the form in place for
                            // corrections on any other status.
                            finish();
                        } else if (status.equalsIgnoreCase("error")) {
                            // getString throws when "message" is absent; the JSONException catch
                            // below then only closes the dialog and no alert appears.
                            AnyTableApplication.defaultdialog(EditReviewActivity.this, getResources().getString(R.string.alert), jsonObject.getString("message"));
                        } else if (status.equalsIgnoreCase("false")) {
                            // Any status other than "true", "error" or "false" shows nothing; only
                            // the dialog closes.
                            AnyTableApplication.defaultdialog(EditReviewActivity.this, getResources().getString(R.string.alert), message);
                        }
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
                    Log.i(TAG, "saveDetailsonErrorResponse: " + error.getMessage());
                    progressDialog.cancel();
                    // Every Volley error, whether timeout or server failure, shows the same
                    // network error toast.
                    AnyTableApplication.normalToast(EditReviewActivity.this, getString(R.string.neterror));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    SharedPreferences prefs = GetSet.getPref(getApplicationContext());
                    Log.d(TAG, "getHeaders");
                    // Send the saved Authorization value, or an empty string when none is stored.
                    params.put("Authorization", prefs.getString("Authorization", ""));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The rating goes as its float text, for example "3.5", and the review text is
                    // sent exactly as typed.
                    params.put("review_id", stringReviewId);
                    params.put("review", editTextReviewComments.getText().toString());
                    params.put("rating", String.valueOf(customRatingBarRate.getRating()));
                    SharedPreferences languagePrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                    // Language code from the LangPref preferences, "en" when none is saved.
                    params.put("language", languagePrefs.getString("language_code", "en"));
                    // Both branches add the same three fields, so every request carries user_id,
                    // hotel_id and reservation_id; only the logging differs.
                    if (!stringReviewId.equalsIgnoreCase("")) {
                        params.put("user_id", GetSet.getUserId());
                        params.put("hotel_id", stringHotelId);
                        params.put("reservation_id", stringBookingId);
                        Log.e(TAG, "getParams: " + stringBookingId);
                    } else {
                        params.put("user_id", GetSet.getUserId());
                        params.put("hotel_id", stringHotelId);
                        params.put("reservation_id", stringBookingId);
                    }
                    Log.i(TAG, "saveDetailsgetParams: " + params);
                    return params;
                }

            };
            // A 20000 ms timeout with no retries, so a slow reply does not post the review a
            // second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AnyTableApplication.getInstance().addToRequestQueue(stringRequest);
        }
    }

}
