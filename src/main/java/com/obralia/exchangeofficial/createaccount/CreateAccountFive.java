/*
 * Shows the signup details saved by earlier screens in the logininfo preferences and asks for a
 * six-digit PIN twice. The displayed country comes from the phone number's region, while a
 * separate country name comes from the device's last known location, reverse-geocoded on a
 * background thread into the countryName field. When the PINs pass validation, the PIN and that
 * location-based country are saved to logininfo and CreateAccountSix opens. If location is denied,
 * unavailable or not yet resolved when the button is pressed, the saved country is Unknown
 * Country.
 */
package com.obralia.exchangeofficial.createaccount;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obralia.exchangeofficial.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CreateAccountFive extends AppCompatActivity {
    AppCompatButton go_next_w;
    TextView userName , phoneNo , country , accountType;
    ImageView selectedImage;
    EditText pinNo , confirmPin;
    private Uri profileImageUri = null;

    private FusedLocationProviderClient fusedLocationClient; // location
    /**
     * Starts as Unknown Country and is replaced when geocoding finishes; volatile so the click
     * handler on the main thread sees the write made by the background thread.
     */
    private volatile String countryName = "Unknown Country"; // location, written by the geocoding thread




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_create_account_five);

        // Make status bar transparent
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

//      Set navigation bar color
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue2));


        go_next_w = findViewById(R.id.go_next_w);
        userName = findViewById(R.id.userName);
        phoneNo = findViewById(R.id.phoneNo);
        country = findViewById(R.id.country);
        accountType = findViewById(R.id.accountType);
        selectedImage = findViewById(R.id.selectedImage);
        pinNo = findViewById(R.id.pin_no);
        confirmPin = findViewById(R.id.confirm_pin);

        // read saved signup data

        String name = getSharedPreferences("logininfo" , Context.MODE_PRIVATE).getString("name" , "");
        // Each read falls back to an empty string, so reaching this screen without the earlier
        // steps shows blank values.
        String  phone =  getSharedPreferences("logininfo" , Context.MODE_PRIVATE).getString("phoneNo" , "");
        String type = getSharedPreferences("logininfo" , Context.MODE_PRIVATE).getString("accountType" , "");
        String image = getSharedPreferences("logininfo" , Context.MODE_PRIVATE).getString("uploadedImageUrl" , "");

        userName.setText("\u09a8\u09be\u09ae -"+" "+name);
        phoneNo.setText("\u09a8\u09be\u09ae\u09cd\u09ac\u09be\u09b0 -"+" "+phone);
        accountType.setText("\u098f\u0995\u09be\u0989\u09a8\u09cd\u099f -"+" "+type);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, parse only accepts numbers in international form with a
            // leading plus; a national number throws NumberParseException and the country label is
            // left unset.
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phone, null); // null => auto detect country
            // getRegionCodeForNumber can return null when no region matches, which the next line
            // turns into an empty region.
            String countryCode = phoneUtil.getRegionCodeForNumber(numberProto); // e.g. "BD" or "US"

            // Convert country code to real name
            Locale locale = new Locale("", countryCode != null ? countryCode : "");
            // This local countryName shadows the field of the same name and only feeds the label;
            // the value saved on click is the location-based field.
            String countryName = locale.getDisplayCountry(); // e.g. "Bangladesh" or "United States"

            country.setText("\u09a6\u09c7\u09b6 -"+" "+countryName);
            Log.d("PHONE_INFO", "Country Code: " + countryCode + ", Country Name: " + countryName);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // Load profile image using Glide
        Glide.with(this)
                .load(image)
                .into(selectedImage);

        //pin check
        // Button click
        go_next_w.setOnClickListener(v -> {
            String pin = pinNo.getText().toString().trim();
            String confirm = confirmPin.getText().toString().trim();

            // Validate PIN length
            if (pin.length() != 6) {
                pinNo.setError("PIN must be 6 digits");
                pinNo.requestFocus();
                return;
            }

            // Validate PIN match
            if (!pin.equals(confirm)) {
                confirmPin.setError("PIN and confirm PIN do not match");
                confirmPin.requestFocus();
                return;
            }

            // Save PIN and country together
            getSharedPreferences("logininfo", Context.MODE_PRIVATE)
                    .edit()
                    .putString("pinno", pin)
                    .putString("country", countryName)
                    .apply();

            // Next Screen
            startActivity(new Intent(this, CreateAccountSix.class));

        });

        // Location setup
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Fine location is requested only when not already granted; on grant the launcher's
        // callback calls getLastLocation, otherwise it is called directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            getLastLocation();
        }

        // back access
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the standard back handling, returning to the previous signup
                // screen.
                CreateAccountFive.super.onBackPressed();

            }
        });
    }

    // ---------- Permission launcher
    private final ActivityResultLauncher<String> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Declared as a field so registerForActivityResult runs while the activity is
                // constructed, before it starts, as that API requires; on denial countryName stays
                // Unknown Country.
                if (isGranted) {
                    getLastLocation();
                } else {
                    Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
            });


    // ---------- Get Last Location
    private void getLastLocation() {
        // Returns without doing anything unless fine or coarse location is granted, since the
        // location client call below needs one of them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The last known location is only a cached fix and can be null, for example when no app
        // has requested location recently.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Reverse geocoding waits on the network, so it runs off the main thread
                new Thread(() -> countryName = getCountryFromLatLng(latitude, longitude)).start();
            } else {
                // Without a fix no geocoding runs and the saved country remains Unknown Country.
                Toast.makeText(this, "Unable to get location", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------- Reverse Geocoding (convert lat/lng to country name)
    private String getCountryFromLatLng(double lat, double lng) {
        // Names come in the device's default locale, so the same place can yield different country
        // strings on different devices.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Requests at most one address; getFromLocation blocks on a network lookup, and an
            // IOException or an empty result falls through to Unknown Country.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return address.getCountryName(); // e.g. "Bangladesh"
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "Unknown Country";
    }
}
