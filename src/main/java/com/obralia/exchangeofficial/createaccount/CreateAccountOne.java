/*
 * First signup screen: collects a non-empty name, saves it under name in the logininfo preferences
 * and opens CreateAccountTow, pre-filling the field from any earlier save. Alongside that it
 * fetches a support-link record from the Fetch_whatsapp endpoint with Volley. The WhatsApp icon
 * opens the fetched link in a view intent and does nothing until a successful response has set it.
 * The request queue is created for this screen and stopped once its single request finishes.
 */
package com.obralia.exchangeofficial.createaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateAccountOne extends AppCompatActivity {
AppCompatButton go_next;
private EditText nameEditext;
private ImageView whatsApp;
    /**
     * Null until the fetch succeeds; when data holds several entries, the last one processed wins.
     */
    String whatsapplink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_create_account_one);

        // Make status bar transparent
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

//      Set navigation bar color
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue2));

        go_next = findViewById(R.id.go_next);
        nameEditext = findViewById(R.id.nameEditext);
        whatsApp = findViewById(R.id.whatsApp);




        // restore saved name
        SharedPreferences sharedPref = getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        // Restoring the saved name lets the user come back from later steps without retyping it.
        String savedName = sharedPref.getString("name", "");
        nameEditext.setText(savedName);


        // next button
        go_next.setOnClickListener(v -> {
            // Trimmed first, so a name of only spaces counts as empty.
            String Name = nameEditext.getText().toString().trim();

            // Check empty
            if (Name.isEmpty()) {
                nameEditext.setError("Please enter your name");
                nameEditext.requestFocus();
                return;
            }

            // Save name
            SharedPreferences.Editor editor = sharedPref.edit();
            // The trimmed name overwrites any earlier one and is what the next screens read.
            editor.putString("name", Name);
            editor.apply();


            // Valid name, go to next screen
            Intent intent = new Intent(this, CreateAccountTow.class);
            startActivity(intent);
        });

        // back access
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CreateAccountOne.super.onBackPressed();

            }
        });

        // Fetch WhatsApp link

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                AppsApis.Fetch_whatsapp,
                null,
                response -> {
                    try {
                        // getString throws if status is missing; only the text success leads to
                        // reading the data array, any other value shows the server's message.
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                // The other fields must exist, since getString throws otherwise,
                                // but only the whatsApp value is kept; a missing later key throws
                                // into the catch, leaving the link from the entry being read.
                                int id = obj.getInt("id");
                                 whatsapplink = obj.getString("whatsApp");
                                String apiKey = obj.getString("convartApIkey");
                                String youtube = obj.getString("youtubeUrl");
                                String telegram = obj.getString("telegram");
                                String aboutUs = obj.getString("aboutUS");

                                Log.d("WhatsAppData", id + " - " + whatsapplink);
                            }
                        } else {
                            // A reply without message also throws and is only logged by the catch,
                            // so no toast appears.
                            String message = response.getString("message");
                            Toast.makeText(this, "Error: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Timeouts, connection failures and error HTTP codes all arrive here;
                    // whatsapplink stays null and the icon keeps doing nothing.
                    error.printStackTrace();
                    Toast.makeText(this, "Network Error!", Toast.LENGTH_SHORT).show();
                });

        // The listener is attached before the request is queued, so the finish is not missed and
        // the queue's dispatcher threads are stopped after the one request.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        requestQueue.add(jsonObjectRequest);

        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // link not loaded yet
                if (whatsapplink == null) {
                    // Tapping before the response has set the link is ignored rather than opening
                    // an empty view intent.
                    return;
                }
                // Uri.parse does not check the text, so the link is opened as given by whichever
                // app handles that URI.
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsapplink));
                startActivity(whatsappIntent);


            }
        });
    }
}
