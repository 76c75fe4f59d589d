/*
 * Collects a withdrawal to a bank account. The user taps a bank in a horizontal list built from
 * cached "bankinfo" JSON, fills in branch, holder, account number, amount and PIN, and presses the
 * next button. The click handler checks the fields one at a time against local state and shows the
 * first problem in selectedBankText. It calls sendWithdrawalRequest only when every check passes,
 * and that method POSTs the form with Volley and shows the server's reply in the same text view.
 * The chosen bank lives in the bankName field, which the adapter callback sets and which both
 * validation and the request parameters read.
 */
package com.obralia.exchangeofficial.HomePages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankTransfer extends AppCompatActivity {

    private EditText branch, accountHolder, accountNo, amount, pinNumber;
    private AppCompatButton go_next;
    private TextView selectedBankText;

    private String[] bankNames = {
            "MayBank",
            "RHB Bank",
            "Bank of Muscat",
            "Botim",
            "BML"
    };
    /**
     * Null until a bank card is tapped, and the next button will not go on while it is null;
     * getParams reads it when building the branch value.
     */
    String bankName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_bank_transfer);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(flags);
        int navigationBarColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(navigationBarColor);

        branch = findViewById(R.id.branch);
        accountHolder = findViewById(R.id.accountHolder);
        accountNo = findViewById(R.id.accountNo);
        amount = findViewById(R.id.amount);
        pinNumber = findViewById(R.id.pinNumber);
        go_next = findViewById(R.id.go_next);
        selectedBankText = findViewById(R.id.selectedBankText);

        // Checks run in a fixed order and stop at the first failure, so only one message shows at
        // a time: bank, branch, holder, account, amount, PIN present, PIN match, then numeric
        // amount.
        go_next.setOnClickListener(v -> {
            String branchText = branch.getText().toString().trim();
            String holderText = accountHolder.getText().toString().trim();
            String accountText = accountNo.getText().toString().trim();
            String amountText = amount.getText().toString().trim();
            String pinText = pinNumber.getText().toString().trim();

            // uid and the stored PIN come from the "AppsData" preferences, and a missing entry
            // reads as an empty string.
            SharedPreferences sharedPref = getSharedPreferences("AppsData", MODE_PRIVATE);
            String uid = sharedPref.getString("uid", "");
            String savedPin = sharedPref.getString("pinno", "");

            if (bankName == null) {
                selectedBankText.setText("Please select a bank first!");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            if (branchText.isEmpty()) {
                selectedBankText.setText("Branch cannot be empty");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            if (holderText.isEmpty()) {
                selectedBankText.setText("Account holder cannot be empty");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            if (accountText.isEmpty()) {
                selectedBankText.setText("Account number cannot be empty");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            if (amountText.isEmpty()) {
                selectedBankText.setText("Amount cannot be empty");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            if (pinText.isEmpty()) {
                selectedBankText.setText("PIN cannot be empty");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            // The PIN is compared with the stored copy before any network call; if no PIN is
            // stored, savedPin is empty and a non-empty entry never matches.
            if (!pinText.equals(savedPin)) {
                selectedBankText.setText("Invalid PIN entered");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            // Parsing only validates the amount: "0" or "-5" is rejected as not positive, "abc" is
            // caught, and "12.5" passes. The request still sends the trimmed text, not this
            // double.
            double withdrawAmount;
            try {
                withdrawAmount = Double.parseDouble(amountText);
                if (withdrawAmount <= 0) {
                    selectedBankText.setText("Enter a valid amount");
                    selectedBankText.setTextColor(Color.RED);
                    return;
                }
            } catch (NumberFormatException e) {
                selectedBankText.setText("Amount must be numeric");
                selectedBankText.setTextColor(Color.RED);
                return;
            }

            // ✅ Passed all validation
            sendWithdrawalRequest(uid, branchText, holderText, accountText, amountText, pinText);
        });

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankTransfer.super.onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.bankinfo);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        List<BankInfoModel> bankList = new ArrayList<>();
        SharedPreferences prefs = getSharedPreferences("AppsData", MODE_PRIVATE);
        // Null when nothing is cached, and then the list stays empty and no bank can be picked.
        String jsonData = prefs.getString("bankinfo", null);

        if (jsonData != null) {
            // getInt and getString throw on a missing key, so one malformed entry ends the loop;
            // entries added before it are kept and later ones are dropped.
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    BankInfoModel model = new BankInfoModel();
                    model.id = obj.getInt("id");
                    model.bankName = obj.getString("bankName");
                    model.bankLogo = obj.getString("bankLogo");
                    model.accountHolderName = obj.getString("accountHolderName");
                    model.accountNumber = obj.getString("accountNumber");
                    model.ibnNumber = obj.getString("ibnNumber");
                    model.country = obj.getString("country");
                    bankList.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tapping a bank records its name and puts it in the status text, which replaces any
        // earlier validation message but keeps whatever text colour was set before.
        BankInfoAdapter adapter = new BankInfoAdapter(this, bankList, bank -> {
            bankName = bank.bankName;
            selectedBankText.setText("Selected Bank: " + bankName);
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows a progress dialog the user cannot cancel, POSTs the form to AppsApis.Withdraw, and
     * dismisses the dialog on both the success path and the error path.
     */
    private void sendWithdrawalRequest(String uid, String branchName, String accountHolder, String accountNo, String amount, String pinNo) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing withdrawal...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppsApis.Withdraw,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The reply must be a JSON object with a boolean "success" and a
                        // "message". On success "new_balance" is also read, and any missing key
                        // lands in the parse-error branch.
                        if (obj.getBoolean("success")) {
                            selectedBankText.setText("✅ " + obj.getString("message") + "\nNew Balance: " + obj.getString("new_balance"));
                            selectedBankText.setTextColor(Color.GREEN);
                            // After a success the main screen is started on top, and this activity
                            // is not finished here.
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);

                        } else {
                            selectedBankText.setText("❌ " + obj.getString("message"));
                            selectedBankText.setTextColor(Color.RED);
                        }
                    } catch (Exception e) {
                        selectedBankText.setText("Parse error: " + e.getMessage());
                        selectedBankText.setTextColor(Color.RED);
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    selectedBankText.setText("Failed: " + error.getMessage());
                    selectedBankText.setTextColor(Color.RED);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                // The branch value joins the selected bank name with the typed branch, so bank
                // "RHB Bank" with branch "Central" gives "RHB Bank BranchCentral".
                params.put("branch", bankName + " Branch"+branchName);
                params.put("accountHolder", accountHolder);
                params.put("accountNo", accountNo);
                params.put("amount", amount);
                params.put("pin", pinNo);
                return params;
            }
        };

        // A new queue is created for each request and stopped once its single request finishes, so
        // nothing keeps running after the reply.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }
}
