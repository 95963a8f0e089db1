/*
 * Runs a location picker with two routes that end in returnLocation. In the first, typed text goes
 * through searchPlace to showPlaces, which fills the list, and a tapped row goes through
 * onItemClick. In the second, the current-location button checks or requests the location
 * permission, then useCurrentLocation reverse-geocodes the newest cached fix. The addresses and
 * addressNames lists run in parallel and back the list rows. Each pick overwrites the static lat
 * and lon and the shared Constants.locationData map before the activity finishes with its result.
 */
package com.pritario.app.anytable;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pritario.app.jsonParsing.Constants;
import com.pritario.app.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location picker (extra "wayType": "userMain", "filter", "Editprofile", "hotelSignUp"). A typed
 * place is resolved with the platform Geocoder, or the last known device location is used; the
 * chosen place is returned with RESULT_OK and String extras name, lat, lon, city, state, country,
 * and kept in the static lat/lon and Constants.locationData.
 */
public class ChooseLocation extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ChooseLocation.class.getSimpleName();
    /**
     * Request code that onRequestPermissionsResult matches, so results for other requests are
     * passed over.
     */
    private static final int LOCATION_PERMISSION = 104;
    /**
     * Both start at 0 and hold only the latest pick, because each returnLocation overwrites them.
     * Other classes can read them without the result intent.
     */
    public static double lat = 0, lon = 0;
    ImageView backImg;
    TextView titleTxt, searchTxt, currentLocationTxt;
    EditText searchEdit;
    ListView placeList;
    /**
     * Filled together in showPlaces, so index i of addresses and index i of addressNames always
     * describe the same place. The adapter shows the names, and onItemClick reads the Address at
     * the same position.
     */
    ArrayList<Address> addresses = new ArrayList<>();
    ArrayList<String> addressNames = new ArrayList<>();
    ArrayAdapter<String> adapter;
    Geocoder geocoder;
    /**
     * Can be null when the caller sends no "wayType" extra. It is only compared with "userMain",
     * in returnLocation.
     */
    String wayType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);
        backImg = (ImageView) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchTxt = (TextView) findViewById(R.id.searchTxt);
        currentLocationTxt = (TextView) findViewById(R.id.currentLocation);
        placeList = (ListView) findViewById(R.id.placeList);
        geocoder = new Geocoder(this);

        wayType = getIntent().getStringExtra("wayType");
        // Turns the back arrow around in right-to-left layouts.
        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        titleTxt.setText(getString(R.string.choose_loc));
        // The adapter wraps the addressNames list itself. Clearing and refilling that list and
        // then calling notifyDataSetChanged refreshes the rows without building a new adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addressNames);
        placeList.setAdapter(adapter);
        placeList.setOnItemClickListener(this);
        backImg.setOnClickListener(this);
        searchTxt.setOnClickListener(this);
        currentLocationTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchTxt:
                // Text that is empty or only whitespace does nothing, with no toast and no lookup.
                String place = searchEdit.getText().toString().trim();
                if (!place.isEmpty()) {
                    AnyTableApplication.hideSoftKeyboard(this);
                    searchPlace(place);
                }
                break;
            case R.id.currentLocation:
                // Either a fine or a coarse grant is enough. When neither is held, both are
                // requested, and the answer arrives in onRequestPermissionsResult under
                // LOCATION_PERMISSION.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    useCurrentLocation();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION) {
            // Re-checks the real grant state rather than reading grantResults, so a user who
            // grants only coarse location still gets a result. A denial shows the same
            // location_not_found toast as a failed lookup.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                useCurrentLocation();
            } else {
                AnyTableApplication.normalToast(this, getString(R.string.location_not_found));
            }
        }
    }

    /** Looks the typed text up with the Geocoder: from API 33 without blocking, on older ones directly. */
    private void searchPlace(String place) {
        // Both branches ask for at most 5 matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(place, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    // The listener may run off the main thread, and showPlaces touches the adapter
                    // and shows toasts, so the call is posted to the UI thread.
                    runOnUiThread(() -> showPlaces(found));
                }

                @Override
                public void onError(String message) {
                    Logger.e(TAG, "searchPlace: " + message);
                    // A geocoder error is treated as no result, so the list is emptied and the
                    // not-found toast shows.
                    runOnUiThread(() -> showPlaces(null));
                }
            });
        } else {
            // Stays null when an IOException is caught, and showPlaces treats null as an empty
            // result.
            List<Address> found = null;
            try {
                found = geocoder.getFromLocationName(place, 5);
            } catch (IOException e) {
                Logger.e(TAG, "searchPlace: " + e.getMessage());
            }
            showPlaces(found);
        }
    }

    /** Lists the found places that have coordinates. */
    private void showPlaces(List<Address> found) {
        // Old results are removed first, so a search that finds nothing empties the list instead
        // of leaving the previous rows.
        addresses.clear();
        addressNames.clear();
        if (found != null) {
            for (Address address : found) {
                // Skips matches that lack either coordinate, because returnLocation reads both.
                // For example, 5 matches with 2 missing a latitude give 3 rows.
                if (address.hasLatitude() && address.hasLongitude()) {
                    addresses.add(address);
                    addressNames.add(getAddressName(address));
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Also fires for a null result, since nothing is added to the lists in that case.
        if (addresses.isEmpty()) {
            AnyTableApplication.normalToast(this, getString(R.string.location_not_found));
        }
    }

    /** Returns the place of the newest last known fix of any provider. */
    @SuppressWarnings("MissingPermission")
    private void useCurrentLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only the enabled providers, and the fix with the largest
        // getTime wins. For example, a gps fix at time 1000 and a network fix at 1500 leave the
        // network fix as best.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // No enabled provider had a cached fix. No new fix is requested, so the user stays on this
        // screen with a toast.
        if (best == null) {
            AnyTableApplication.normalToast(this, getString(R.string.location_not_found));
            return;
        }
        Address address = null;
        try {
            // Asks for a single reverse-geocoded match. An IOException or an empty list leaves
            // address null, which triggers the fallback below.
            List<Address> found = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                address = found.get(0);
            }
        } catch (IOException e) {
            Logger.e(TAG, "useCurrentLocation: " + e.getMessage());
        }
        if (address == null) {
            // No place name known: the coordinates stand for it.
            address = new Address(Locale.getDefault());
            // For example, a fix at 48.85, 2.35 gives the feature name "48.85, 2.35". Because this
            // Address has no address lines or other fields, getAddressName returns that text, and
            // city, state and country come back empty.
            address.setFeatureName(best.getLatitude() + ", " + best.getLongitude());
        }
        // Applied to a geocoded address too, so the returned coordinates are always the device's
        // fix rather than the geocoder's.
        address.setLatitude(best.getLatitude());
        address.setLongitude(best.getLongitude());
        returnLocation(address);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is a valid index into addresses because that list runs parallel to the
        // shown names.
        returnLocation(addresses.get(position));
    }

    private void returnLocation(Address address) {
        String name = getAddressName(address);
        // Missing parts become empty strings, so neither the extras nor the map ever receive null
        // for these three fields.
        String city = address.getLocality() != null ? address.getLocality() : "";
        String state = address.getAdminArea() != null ? address.getAdminArea() : "";
        String country = address.getCountryName() != null ? address.getCountryName() : "";
        lat = address.getLatitude();
        lon = address.getLongitude();
        // The same six values as the result extras are written here. Coordinates are stored as
        // text, so 48.8566 becomes "48.8566".
        Constants.locationData.put("name", name);
        Constants.locationData.put("lat", Double.toString(lat));
        Constants.locationData.put("lon", Double.toString(lon));
        Constants.locationData.put("city", city);
        Constants.locationData.put("state", state);
        Constants.locationData.put("country", country);
        Logger.v(TAG, "returnLocation: " + wayType + " " + Constants.locationData);
        // Calling equals on the literal means a null wayType simply skips this line.
        if ("userMain".equals(wayType)) SearchHotels.fromSearch = true;

        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("lat", Double.toString(lat));
        intent.putExtra("lon", Double.toString(lon));
        intent.putExtra("city", city);
        intent.putExtra("state", state);
        intent.putExtra("country", country);
        // Only a finished pick sets a result. Leaving with the back button returns the platform
        // default, RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    /** One line naming the place: its address lines, else its feature/locality/area/country. */
    private String getAddressName(Address address) {
        ArrayList<String> parts = new ArrayList<>();
        // getMaxAddressLineIndex returns -1 when there are no lines, and then the loop runs zero
        // times.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                parts.add(address.getAddressLine(i));
            }
        }
        if (parts.isEmpty()) {
            // For example, with no address lines, the feature "Louvre", the locality "Paris", the
            // admin area "Île-de-France" and the country "France" give "Louvre, Paris,
            // Île-de-France, France". If the feature name is also "Paris", it appears only once.
            String[] fields = {address.getFeatureName(), address.getLocality(), address.getAdminArea(), address.getCountryName()};
            for (String field : fields) {
                if (field != null && !field.isEmpty() && !parts.contains(field)) {
                    parts.add(field);
                }
            }
        }
        // An Address with no usable line or field gives an empty string.
        return TextUtils.join(", ", parts);
    }
}
