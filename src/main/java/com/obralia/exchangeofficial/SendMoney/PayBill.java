/*
 * Runs an electricity bill payment screen with a horizontal list of fixed providers, fields for
 * meter number, amount and PIN, and a button that checks the input before posting the payment.
 * Tapping a provider stores its name in selectedCompany through the adapter callback. The button
 * handler reads that field together with the stored PIN, balance and user id. Only when every
 * check passes does sendPayBillRequest post the form with Volley behind a blocking progress
 * dialog, and a success reply returns to MainActivity.
 */
package com.obralia.exchangeofficial.SendMoney;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayBill extends AppCompatActivity {

    private EditText mitterId, amountEditText, pinNo;
    private AppCompatButton go_next;
    /**
     * Null until the user taps a provider, and the pay button refuses to go on while it is null or
     * empty.
     */
    private String selectedCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_pay_bill);

        // Transparent status bar
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // These layout flags let content draw under the status bar made transparent above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // White navigation bar
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(whiteColor);

        // Initialize views
        mitterId = findViewById(R.id.mitterId);
        amountEditText = findViewById(R.id.amountEditText);
        pinNo = findViewById(R.id.pinNo);
        go_next = findViewById(R.id.go_next);

        // Company list
        ArrayList<ElectricityCompany> companies = new ArrayList<>();
        // Each entry pairs the name later sent as "company" with the drawable shown in its row,
        // and the list shows entries in insertion order.
        companies.add(new ElectricityCompany("BPDB", R.drawable.bpdb));
        companies.add(new ElectricityCompany("PGCB", R.drawable.pgcb));
        companies.add(new ElectricityCompany("DPDC", R.drawable.dpdc));
        companies.add(new ElectricityCompany("NESCO", R.drawable.nesco));
        companies.add(new ElectricityCompany("WZPDCL", R.drawable.wzpdcl));
        companies.add(new ElectricityCompany("DESCO", R.drawable.desco));
        companies.add(new ElectricityCompany("BREB", R.drawable.breb));

        // RecyclerView setup
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Runs after the adapter has moved the check mark, so selectedCompany always holds the
        // last tapped name.
        CompanyAdapter adapter = new CompanyAdapter(companies, (companyName, position) -> {
            Toast.makeText(this, "Selected: " + companyName, Toast.LENGTH_SHORT).show();
            selectedCompany = companyName; // Save selected company
        });
        recyclerView.setAdapter(adapter);
        // Scrolls horizontally in natural order because reverseLayout is false.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
        go_next.setOnClickListener(v -> {
            String mitterNo = mitterId.getText().toString().trim();
            String amountText = amountEditText.getText().toString().trim();
            String pin = pinNo.getText().toString().trim();

            // Stored details are read on every tap, so a changed balance or PIN takes effect
            // without reopening the screen.
            String savedPin = UserDataFetcher.userDetails(this, "pinno");
            String balanceStr = UserDataFetcher.userDetails(this, "balance");
            String uid = UserDataFetcher.userDetails(this, "uid");
            // The checks run in this order and each failure shows a toast and returns, so only the
            // first failing rule is reported.
            if (selectedCompany == null || selectedCompany.isEmpty()) {
                Toast.makeText(this, "Select a company", Toast.LENGTH_SHORT).show();
                return;
            }

            if (mitterNo.isEmpty() || amountText.isEmpty() || pin.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }

            // Compares the trimmed input with the stored PIN, and a null stored PIN makes equals
            // return false, which stops here.
            if (!pin.equals(savedPin)) {
                Toast.makeText(this, "Invalid PIN", Toast.LENGTH_SHORT).show();
                return;
            }

            double amount, balance;

            try {
                amount = Double.parseDouble(amountText);
                // A stored balance that does not parse is reported with the same toast as a bad
                // amount.
                balance = Double.parseDouble(balanceStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Invalid amount or balance", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero and negative amounts stop here, so "0" or "-5" are refused.
            if (amount <= 0) {
                Toast.makeText(this, "Enter a valid amount", Toast.LENGTH_SHORT).show();
                return;
            }

            // Paying the whole balance is allowed: with a balance of 500, an amount of 500 passes
            // and 500.01 is refused.
            if (balance < amount) {
                Toast.makeText(this, "Insufficient balance", Toast.LENGTH_SHORT).show();
                return;
            }

            // Send Pay Bill request
            sendPayBillRequest(uid, selectedCompany, mitterNo, amountText, pin);
        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // ---------------------- Volley POST Request ----------------------
    private void sendPayBillRequest(String uid, String company, String meterNo, String amount, String pin) {
        // The dialog cannot be cancelled, so the screen stays blocked until the response or error
        // listener dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing payment...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Volley delivers both listeners on the main thread, so they can show toasts and start
        // activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppsApis.Paybill,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        // The reply must be JSON with a boolean "success", and a missing key or
                        // non-JSON body throws into the catch below, which shows a parse error.
                        boolean success = json.getBoolean("success");

                        if (success) {
                            Toast.makeText(this,
                                    "✅ " + json.getString("message") + "\nNew Balance: " + json.getString("new_balance"),
                                    Toast.LENGTH_LONG).show();
                            // Finishing after starting MainActivity keeps Back from returning to
                            // the filled form.
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // On a refusal the server's message is shown and the form stays filled
                            // so the user can retry.
                            Toast.makeText(this, "❌ " + json.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Dismisses the dialog first so the screen is usable again after a network or
                    // HTTP failure.
                    progressDialog.dismiss();
                    Toast.makeText(this, "Request failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded POST body, and these keys
                // are the field names the server receives.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("company", company);
                params.put("meterNo", meterNo);
                params.put("amount", amount);
                params.put("pin", pin);
                return params;
            }
        };

        // A new queue is made for each request, and the finished listener stops it once this
        // single request completes so its threads do not linger.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }
}
