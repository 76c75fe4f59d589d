/*
 * Last sign-up step: posts the details that earlier steps saved in "logininfo", with the Firebase
 * user's uid, to the create-account endpoint through Volley. A JSON reply with success true starts
 * UserDataFetcher.saveUserData, and onStored opens MainActivity once "uid" is written to
 * "AppsData". Any other reply, a parse failure or a network error hides the progress bar and shows
 * a red message instead.
 */
package com.obralia.exchangeofficial.createaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateAccountSix extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView error_details;

    // The home opens once the new account's data is stored
    private final SharedPreferences.OnSharedPreferenceChangeListener onStored = (prefs, key) -> {
        // Other keys of the same refresh are ignored; MainActivity sends users with an empty uid
        // back to sign-up, so home opens only after this value is in place.
        if ("uid".equals(key)) {
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task drops the sign-up screens, so Back from home does not return to
            // them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_create_account_six);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue2));

        progressBar = findViewById(R.id.progressBar);
        error_details = findViewById(R.id.error_details);

        SharedPreferences login = getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        // Stored keys are renamed for the server, e.g. name goes as username and country as
        // location; a key never saved is sent as an empty string.
        params.put("username", login.getString("name", ""));
        params.put("phoneNo", login.getString("phoneNo", ""));
        params.put("accountType", login.getString("accountType", ""));
        params.put("image_url", login.getString("uploadedImageUrl", ""));
        params.put("pinno", login.getString("pinno", ""));
        params.put("location", login.getString("country", ""));
        // Needs a signed-in Firebase user, as getCurrentUser() returns null when there is none.
        params.put("firebase_uid", FirebaseAuth.getInstance().getCurrentUser().getUid());

        StringRequest request = new StringRequest(Request.Method.POST, AppsApis.Create_account,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A reply without a boolean success field throws here and is shown as
                        // "Parse error: " followed by the exception message.
                        if (obj.getBoolean("success")) {
                            // Registered only now, before the fetch starts, so the uid write
                            // cannot be missed; onStored is a field because SharedPreferences
                            // holds listeners only weakly.
                            getSharedPreferences("AppsData", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(onStored);
                            UserDataFetcher.saveUserData(this);
                        } else {
                            showError(obj.getString("message"));
                        }
                    } catch (Exception e) {
                        showError("Parse error: " + e.getMessage());
                    }
                },
                error -> showError("Network Error!")) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form fields of the POST body.
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        error_details.setText(message);
        error_details.setTextColor(Color.RED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSharedPreferences("AppsData", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(onStored);
    }
}
