/*
 * Sends money or cashes out through a mobile wallet provider named by the launching intent's
 * "from" extra, which picks the logo and label and is later sent as "branch". Two switches form an
 * either-or choice kept in selectedAction. The next button checks phone, amount and PIN against
 * stored user details and the balance read once in onCreate, writing each failure in red into
 * balanceText. It then posts the request with Volley, shows the server's reply or error in
 * selectedBankText, and opens MainActivity on success.
 */
package com.obralia.exchangeofficial.SendMoney;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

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
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendMoneyBkash extends AppCompatActivity {

    private ImageView logoCompnay;
    private TextView selectedBankText, compnayName, balanceText;
    private Switch sendMoney, cashout;
    private AppCompatButton go_next;
    private EditText phoneno,amounttext,pinNumber;
    /**
     * Read from the intent in onCreate and sent as "branch" when getParams runs.
     */
    private String SelectBank;  // Provider passed in the intent
    /**
     * Holds "sendMoney", "cashout", or "" after a switch is turned off, and stays null until a
     * switch is first touched.
     */
    private String selectedAction;  // To store selected action

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_send_money_bkash);

        // Transparent status bar
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // White navigation bar
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(whiteColor);

        // Initialize views
        logoCompnay = findViewById(R.id.logoCompnay);
        selectedBankText = findViewById(R.id.selectedBankText);
        compnayName = findViewById(R.id.compnayName);
        sendMoney = findViewById(R.id.sendMoney);
        cashout = findViewById(R.id.cashout);
        balanceText = findViewById(R.id.balanceText);
        phoneno = findViewById(R.id.phoneno);
        amounttext = findViewById(R.id.amounttext);
        pinNumber = findViewById(R.id.pinNumber);
        go_next = findViewById(R.id.go_next);
        // Set text on intent bank
        SelectBank = getIntent().getStringExtra("from");
        // Matching is case-sensitive, and a value outside these four leaves the layout's default
        // logo and label.
        if(SelectBank.equals("Bkash")){
            logoCompnay.setImageResource(R.drawable.bkash);
            compnayName.setText("বিকাশ");
        }else if(SelectBank.equals("Nagad")){
            logoCompnay.setImageResource(R.drawable.nagad);
            compnayName.setText("নগদ");
        }else if(SelectBank.equals("roket")){
            logoCompnay.setImageResource(R.drawable.rocket);
            compnayName.setText("রকেট");
        }else if(SelectBank.equals("upay")){
            logoCompnay.setImageResource(R.drawable.upay);
            compnayName.setText("\u098a\u09aa\u09be\u09df");
        }
        // Handle switch behavior: only one active at a time
        sendMoney.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking this switch unchecks the other, whose listener fires with false and sets
            // selectedAction to "". This line must stay before the next one, or the final value
            // would end up "" instead of "sendMoney".
            if (isChecked) cashout.setChecked(false);
            if(isChecked) selectedAction = "sendMoney";
            else selectedAction = "";

        });

        cashout.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The same ordering applies here: unchecking sendMoney clears selectedAction before
            // this listener sets "cashout".
            if (isChecked) sendMoney.setChecked(false);
            if(isChecked) selectedAction = "cashout";
            else selectedAction = "";

        });
        // Show current balance
        String balance = UserDataFetcher.userDetails(this, "balance");
        // A missing or empty balance only displays as 0, while the raw value kept for the later
        // check is unchanged.
        balanceText.setText(balance != null && !balance.isEmpty() ? balance + " টাকা" : "0 টাকা");
        go_next.setOnClickListener(v -> {
            // 1️⃣ Get user inputs
            String phone = phoneno.getText().toString().trim();
            String amountStr = amounttext.getText().toString().trim();
            String pin = pinNumber.getText().toString().trim();
            // The stored PIN, unlike the balance, is read again on every tap.
            String savedPin = UserDataFetcher.userDetails(this, "pinno");

            // 2️⃣ Basic validations
            if (phone.isEmpty()) {
                // Each failure replaces the balance shown in balanceText with a red message, and
                // the balance is not restored afterwards.
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Phone number cannot be empty");
                return;
            }

            if (amountStr.isEmpty()) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Amount cannot be empty");
                return;
            }

            if (pin.isEmpty()) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("PIN cannot be empty");
                return;
            }

            // 3️⃣ PIN validation
            if (savedPin == null || savedPin.isEmpty()) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("PIN not set for this account");
                return;
            }

            if (!pin.equals(savedPin)) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Invalid PIN entered");
                return;
            }

            // 4️⃣ Balance check
            double availableBalance;
            try {
                // Parses the balance captured in onCreate rather than fetching it again.
                availableBalance = Double.parseDouble(balance);
            } catch (NumberFormatException e) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Invalid balance value");
                return;
            }

            double amount;
            try {
                amount = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Amount must be numeric");
                return;
            }

            // Sending the whole balance is allowed: with a balance of 200, an amount of 200 passes
            // and 200.5 is refused.
            if (amount > availableBalance) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Insufficient balance");
                return;
            }

            // 5️⃣ Action selected?
            if (selectedAction == null || selectedAction.isEmpty()) {
                balanceText.setTextColor(Color.RED);
                balanceText.setText("Select an action (Send Money or Cashout)");
                return;
            }

            // ✅ 6️⃣ Everything OK → send request as POST (Volley)
            sendWithdrawalOrSendMoneyRequest(phone, amountStr, pin, selectedAction);

        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The progress text depends on actionType, and any value other than "sendMoney" is labelled a
     * withdrawal. Both actions post to AppsApis.Withdraw and are told apart only by the
     * "accountHolder" field.
     */
    private void sendWithdrawalOrSendMoneyRequest(String phone, String amount, String pin, String actionType) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(actionType.equals("sendMoney") ? "Processing Send Money..." : "Processing Withdrawal...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppsApis.Withdraw,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        boolean success = json.getBoolean("success");

                        if (success) {
                            // The success text is set just before MainActivity opens and this
                            // screen finishes, so it is visible at most briefly.
                            selectedBankText.setTextColor(Color.GREEN);
                            selectedBankText.setText("✅ " + json.getString("message") + "\nNew Balance: " + json.getString("new_balance"));
                            // After success, open MainActivity
                            Intent intent = new Intent(SendMoneyBkash.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // On a refusal the server's message appears in red and the form stays
                            // filled for another try.
                            selectedBankText.setTextColor(Color.RED);
                            selectedBankText.setText("❌ " + json.getString("message"));
                        }

                    } catch (Exception e) {
                        selectedBankText.setTextColor(Color.RED);
                        selectedBankText.setText("Parse error: " + e.getMessage());
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    // Errors go to selectedBankText rather than balanceText, so the last
                    // validation message, if any, stays visible next to them.
                    selectedBankText.setTextColor(Color.RED);
                    selectedBankText.setText("Request failed: " + error.getMessage());
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The uid is read from the "AppsData" preferences when Volley builds the body,
                // with "" if it is absent. SelectBank and selectedAction are also read at that
                // moment, not when the button was tapped.
                SharedPreferences prefs = getSharedPreferences("AppsData", MODE_PRIVATE);
                String uid = prefs.getString("uid", "");
                params.put("uid", uid);
                params.put("branch", SelectBank); // bank selected
                params.put("accountHolder", selectedAction); // sendMoney / cashout
                params.put("accountNo", phone);  // phone number
                params.put("amount", amount);
                params.put("pin", pin);
                return params;
            }
        };

        // A new queue is made for each request and stopped by the finished listener once this
        // single request completes.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }


}
