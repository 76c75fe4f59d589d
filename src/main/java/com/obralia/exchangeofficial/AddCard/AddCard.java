/*
 * Collects a card number, billing number, expiry and CVC from four text fields, checks them one
 * field at a time when the button is tapped, and posts them with the uid from the "AppsData"
 * preferences to the AppsApis.Add_card endpoint through Volley. The click handler stops at the
 * first field that fails and marks that field. Only input that passes every check reaches
 * sendCardRequest. The server reply is shown by changing the button's text and colour, and a
 * successful reply opens MainActivity and closes this screen.
 */
package com.obralia.exchangeofficial.AddCard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;

import java.util.HashMap;
import java.util.Map;

public class AddCard extends AppCompatActivity {

    /**
     * Bound once in onCreate and read on each tap, so edits made after a failed attempt are picked
     * up by the next tap.
     */
    private EditText cardNumber, bilingNumber, expireDate, cvc;
    private AppCompatButton go_next;

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_card);
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);

        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN with the transparent status bar lets the layout draw under the status
        // bar, and LAYOUT_STABLE keeps the insets from changing as system bars show or hide.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        int brandColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(brandColor);

        SharedPreferences pref = getSharedPreferences("AppsData", MODE_PRIVATE);
        cardNumber = findViewById(R.id.cardNumber);
        bilingNumber = findViewById(R.id.bilingNumber);
        expireDate = findViewById(R.id.expireDate);
        cvc = findViewById(R.id.cvc);
        go_next = findViewById(R.id.go_next);

        go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CARDNUMBER   = cardNumber.getText().toString().trim();
                String BILINGNUMBER = bilingNumber.getText().toString().trim();
                String EXPIREDATE   = expireDate.getText().toString().trim();
                String CVC          = cvc.getText().toString().trim();
                // Read inside the click handler, so a uid saved after this screen opened is still
                // used. A missing uid is sent as an empty string.
                String uid          = pref.getString("uid","");

                // Checks run in field order and each failure returns, so each tap shows only one
                // error, on the first bad field.
                if (CARDNUMBER.isEmpty()) {
                    cardNumber.setError("Enter card number");
                    cardNumber.requestFocus();
                    return;
                }
                // Length is counted in characters after trimming: a 16-character entry passes,
                // while 11 or 20 characters fail.
                if (CARDNUMBER.length() < 12 || CARDNUMBER.length() > 19) {
                    cardNumber.setError("Card number should be 12-19 digits");
                    cardNumber.requestFocus();
                    return;
                }

                if (BILINGNUMBER.isEmpty()) {
                    bilingNumber.setError("Enter billing number");
                    bilingNumber.requestFocus();
                    return;
                }

                if (EXPIREDATE.isEmpty()) {
                    expireDate.setError("Enter expiry date");
                    expireDate.requestFocus();
                    return;
                }
                // Requires a two-digit month from 01 to 12, a slash and two more digits: "07/29"
                // passes, while "7/29" and "13/29" fail.
                if (!EXPIREDATE.matches("(0[1-9]|1[0-2])/\\d{2}")) {
                    expireDate.setError("Use MM/YY format");
                    expireDate.requestFocus();
                    return;
                }

                if (CVC.isEmpty()) {
                    cvc.setError("Enter CVC");
                    cvc.requestFocus();
                    return;
                }
                // Uses the same character-count rule as the card number, so only 3 or 4 characters
                // pass.
                if (CVC.length() < 3 || CVC.length() > 4) {
                    cvc.setError("CVC should be 3 or 4 digits");
                    cvc.requestFocus();
                    return;
                }
                sendCardRequest(uid, CARDNUMBER, BILINGNUMBER, EXPIREDATE, CVC);

            }
        });

    }

    private void sendCardRequest(String uid, String card, String billing, String expire, String cvc) {
        // Not cancelable, so the form stays blocked until one of the two callbacks below dismisses
        // it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Adding card...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppsApis.Add_card,
                response -> {
                    progressDialog.dismiss();
                    try {
                        org.json.JSONObject obj = new org.json.JSONObject(response);
                        // getBoolean throws if "success" is missing or not a boolean, and
                        // getString throws if "message" is missing on failure. Both cases land in
                        // the catch, which shows the exception text instead.
                        if (obj.getBoolean("success")) {
                            go_next.setText("Card Added ✔");
                            go_next.setBackgroundColor(Color.GREEN);
                            Intent intent = new Intent(AddCard.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the form from the back stack, so Back from
                            // MainActivity does not return to it.
                            finish();
                        } else {
                            go_next.setText("Failed: " + obj.getString("message"));
                            go_next.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception e) {
                        go_next.setText("Parse error: " + e.getMessage());
                        go_next.setBackgroundColor(Color.RED);
                    }
                },
                error -> {
                    // Network failures and non-2xx replies come here. getMessage can be null,
                    // which shows as "Error: null".
                    progressDialog.dismiss();
                    go_next.setText("Error: " + error.getMessage());
                    go_next.setBackgroundColor(Color.RED);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as a form-encoded POST body, with these keys as the field
                // names.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("cardNumber", card);
                params.put("billingNumber", billing);
                params.put("expireDate", expire);
                params.put("cvc", cvc);
                return params;
            }
        };

        // A new queue is created for each submission, and the finished listener stops it after
        // this single request so its threads do not linger.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }
}
