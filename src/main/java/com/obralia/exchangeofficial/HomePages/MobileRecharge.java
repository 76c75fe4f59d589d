/*
 * Lets the user pick one of six mobile operators, enter a phone number, amount and PIN, and submit
 * a recharge. Operator cards and their tick icons sit in two arrays, so selectOperator can reset
 * every card before it highlights one and stores that card's name in selectedOperator. The submit
 * handler checks the operator, empty fields, a numeric amount, the stored PIN and the cached
 * balance. Then sendRechargeRequest POSTs to AppsApis.Recharge, and on success it calls
 * UserDataFetcher.saveUserData and starts the main screen.
 */
package com.obralia.exchangeofficial.HomePages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileRecharge extends AppCompatActivity {
    private ImageView back;
    private AppCompatButton rechargeRequst;
    private EditText phone_no, amount, pinNo;
    private TextView balanceText;
    private TextView selectedName;


    private CardView blcard, gpcard, sctocard, robicard, airtelcard, teletakcard;
    private ImageView blselect, gpselect, scatoselect, robiselect, aritelselect, teletaklesect;
    /**
     * An empty string means no operator is chosen, and the submit handler stops until
     * selectOperator sets a name.
     */
    private String selectedOperator = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_mobile_recharge);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(flags);
        int navigationBarColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(navigationBarColor);

        phone_no = findViewById(R.id.phone_no);
        back = findViewById(R.id.back);
        rechargeRequst = findViewById(R.id.rechargeRequst);
        amount = findViewById(R.id.amount);
        pinNo = findViewById(R.id.pinNo);
        balanceText = findViewById(R.id.balanceText);


        aritelselect = findViewById(R.id.aritelselect);

        blselect = findViewById(R.id.blselect);
        gpselect = findViewById(R.id.gpselect);
        scatoselect = findViewById(R.id.scatoselect);
        robiselect = findViewById(R.id.robiselect);
        teletaklesect = findViewById(R.id.teletaklesect);

        blcard = findViewById(R.id.blcard);
        gpcard = findViewById(R.id.gpcard);
        sctocard = findViewById(R.id.sctocard);
        robicard = findViewById(R.id.robicard);
        airtelcard = findViewById(R.id.airtelcard);
        teletakcard = findViewById(R.id.teletakcard);
        selectedName=findViewById(R.id.selectedName);

        // Both arrays must be filled before any card listener can fire, because selectOperator
        // loops over them.
        allCards = new CardView[]{airtelcard, blcard, gpcard, sctocard, robicard, teletakcard};
        allOperators = new ImageView[]{
                aritelselect, blselect, gpselect, scatoselect, robiselect, teletaklesect
        };
        // Each card passes its own tick, the operator name that is sent to the server as
        // selected_name, and the card itself to be highlighted.
        airtelcard.setOnClickListener(view -> selectOperator(aritelselect, "Airtel", airtelcard));
        blcard.setOnClickListener(view -> selectOperator(blselect, "Banglalink", blcard));
        gpcard.setOnClickListener(view -> selectOperator(gpselect, "Grameenphone", gpcard));
        sctocard.setOnClickListener(view -> selectOperator(scatoselect, "Skitto", sctocard));
        robicard.setOnClickListener(view -> selectOperator(robiselect, "Robi", robicard));
        teletakcard.setOnClickListener(view -> selectOperator(teletaklesect, "Teletalk", teletakcard));

        // The balance comes from cached user details and is shown once, when the screen is
        // created.
        String userBalance = UserDataFetcher.userDetails(this, "balance");
        balanceText.setText(userBalance + " টাকা /=");

        rechargeRequst.setOnClickListener(view -> {
            String PhoneNo = phone_no.getText().toString().trim();
            String AmountStr = amount.getText().toString().trim();
            String PinNo = pinNo.getText().toString().trim();

            // Checks stop at the first failure and report in selectedName, which otherwise shows
            // the chosen operator.
            if (selectedOperator.isEmpty()) {
                selectedName.setText("Please select an operator first!");
                selectedName.setTextColor(Color.RED);
                return;
            }

            if (PhoneNo.isEmpty() || AmountStr.isEmpty() || PinNo.isEmpty()) {
                selectedName.setText("All fields are required!");
                selectedName.setTextColor(Color.RED);
                return;
            }

            // This only checks that the amount parses; the value is used just for the balance
            // comparison below.
            double Amount;
            try {
                Amount = Double.parseDouble(AmountStr);
            } catch (NumberFormatException e) {
                selectedName.setText("Invalid amount!");
                selectedName.setTextColor(Color.RED);
                return;
            }
            // PIN and balance are read again from cached user details on every tap rather than
            // once at screen start.
            String savedPin = UserDataFetcher.userDetails(this, "pinno");
            double balance = Double.parseDouble(UserDataFetcher.userDetails(this, "balance"));

            if (!PinNo.equals(savedPin)) {
                selectedName.setText("Incorrect PIN!");
                selectedName.setTextColor(Color.RED);
                return;
            }

            // Compares against the cached balance: with balance "100", an amount of "150" fails
            // here and "100" passes, since only a strictly greater amount is refused.
            if (Amount > balance) {
                selectedName.setText("Insufficient balance!");
                selectedName.setTextColor(Color.RED);
                return;
            }

            // ✅ All validations passed — now send recharge request
            String uid = getSharedPreferences("AppsData", MODE_PRIVATE).getString("uid", "");
            // This screen attaches no image, so it sends a fixed placeholder value.
            String imageUrl = "NoImage";

            // The typed amount goes out twice, as amount and as bdtAmount, with currency fixed to
            // "BDT".
            sendRechargeRequest(uid, PhoneNo, PinNo, AmountStr, "BDT", AmountStr, selectedOperator, imageUrl);
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileRecharge.super.onBackPressed();
            }
        });
    }
    /**
     * Shows a progress dialog the user cannot cancel while the POST is in flight, and dismisses it
     * on both the reply and the error.
     */
    private void sendRechargeRequest(String uid, String phone, String pin, String amount,
                                     String currency, String bdtAmount, String operator, String imageUrl) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing recharge...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, AppsApis.Recharge,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            // On success UserDataFetcher.saveUserData runs first, before the new
                            // balance from the reply is displayed and the main screen opens.
                            UserDataFetcher.saveUserData(this);
                            selectedName.setText("✅ " + obj.getString("message") + "\nBalance: " + obj.getString("new_balance"));
                            selectedName.setTextColor(Color.GREEN);


                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);


                        } else {
                            selectedName.setText("❌ " + obj.getString("message"));
                            selectedName.setTextColor(Color.RED);
                        }
                    } catch (Exception e) {
                        selectedName.setText("Parse error: " + e.getMessage());
                        selectedName.setTextColor(Color.RED);
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    selectedName.setText("Failed: " + error.getMessage());
                    selectedName.setTextColor(Color.RED);
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("phone", phone);
                params.put("pin", pin);
                params.put("amount", amount);
                params.put("currency", currency);
                params.put("bdtAmount", bdtAmount);
                params.put("selected_name", operator);
                params.put("imageUrl", imageUrl);
                return params;
            }
        };

        // Uses one queue per request, stopped after its only request finishes.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }


    /**
     * These are declared after the methods but assigned in onCreate before any click handler is
     * registered.
     */
    private ImageView[] allOperators;
    private CardView[] allCards;


    /**
     * Clears every tick and sets every card back to white, then marks only the tapped pair, so at
     * most one operator looks selected; it also overwrites any error shown in selectedName.
     */
    private void selectOperator(ImageView selectedImg, String name, CardView selectedCard) {
        // Show only selected tick
        for (ImageView img : allOperators) img.setVisibility(View.GONE);
        selectedImg.setVisibility(View.VISIBLE);
        for (CardView card : allCards) {
            card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        selectedCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.blue2));

        selectedOperator = name;
        selectedName.setText("Selected: " + name);
    }

}
