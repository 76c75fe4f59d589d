/*
 * Screen for adding money through a chosen mobile banking provider. It shows that provider's
 * deposit account from locally stored bank data and loads currency rates from the server into a
 * spinner. It converts the typed amount into a Taka figure with the selected rate, and on submit
 * checks the PIN against the stored one before posting the request. calculateResult runs on every
 * text edit and spinner change and writes bdtAmount, which the submit handler requires and
 * server_requst sends. Rates arrive asynchronously, so until loadCurrencyRates completes the list
 * is empty and no conversion is made.
 */
package com.obralia.exchangeofficial.addmoney;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.Spinner.CurrencyModel;
import com.obralia.exchangeofficial.Spinner.CurrencySpinnerAdapter;
import com.obralia.exchangeofficial.appsServer.AppsApis;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileBanking extends AppCompatActivity {
    private ImageView compnayLogo,back;
    private TextView selected,companayName,accountNo;
    private LinearLayout compyText;
    String selected_name;
    private EditText amountEditText;
    private TextView resultTextView;
    private Spinner  baseCurrencySpinner;
    /**
     * Backing list of the spinner adapter, in the same order as spinner positions; calculateResult
     * indexes it by the selected position.
     */
    private List<CurrencyModel> currencyList = new ArrayList<>();
    /**
     * Country name to rate, filled alongside currencyList on each rate load.
     */
    private Map<String, Double> currencyRates = new HashMap<>();
    private EditText number_send,pinNumber;
    private AppCompatButton go_next;
    /**
     * Converted amount as a US-grouped string such as "1,205", or null whenever the input is empty
     * or invalid or no rates are loaded yet.
     */
    private String bdtAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_mobile_banking);
        // If this extra is absent, the trim in the bank match below throws inside the try, as long
        // as any bank entry exists, and the bank-info error toast is shown.
        selected_name=getIntent().getStringExtra("selected_name");
        compnayLogo=findViewById(R.id.compnayLogo);
        selected=findViewById(R.id.selected);
        back=findViewById(R.id.back);
        companayName=findViewById(R.id.companayName);
        accountNo=findViewById(R.id.accountNo);
        compyText=findViewById(R.id.compyText);
        amountEditText = findViewById(R.id.amountEditText);
        resultTextView = findViewById(R.id.resultTextView);
        baseCurrencySpinner = findViewById(R.id.baseCurrencySpinner);
        number_send=findViewById(R.id.number_send);
        pinNumber=findViewById(R.id.pinNumber);
        go_next=findViewById(R.id.go_next);

        // Makes the status bar transparent and lets the layout draw behind the system bars.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        int white = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(white);

       selected.setText(selected_name);
       back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               onBackPressed();
           }
       });

       // Only starts the asynchronous fetch; the spinner gets its adapter later, in the response
       // callback.
       loadCurrencyRates();

       // bank information
        try {
            // The stored value is parsed as a JSON array; a parse failure or a missing key in any
            // entry falls to the catch below.
            String bankinfo = UserDataFetcher.getTableData(MobileBanking.this, "depositeBankInfo");
            JSONArray bankArray = new JSONArray(bankinfo);
            for (int i = 0; i < bankArray.length(); i++) {

                JSONObject bankObj = bankArray.getJSONObject(i);
                String bankName = bankObj.getString("bankName");

                // Case-insensitive match on the provider name; the break keeps the first matching
                // entry.
                if (bankName.equalsIgnoreCase(selected_name.trim())) {//Matched bankName

                    String bankLogo = bankObj.getString("bankLogo");
                    String accountHolderName = bankObj.getString("accountHolderName");
                    String accountNumber = bankObj.getString("accountNumber");
                    String ibnNumber = bankObj.getString("ibnNumber");

                    companayName.setText(bankName);
                    accountNo.setText(accountNumber);
                    // The logo is picked from bundled drawables by name; any other name keeps the
                    // layout's default image.
                    if (bankName.equalsIgnoreCase("bkash")) {
                        compnayLogo.setImageResource(R.drawable.bkash);

                    } else if (bankName.equalsIgnoreCase("Nagad")) {
                        compnayLogo.setImageResource(R.drawable.nagad);
                    } else if (bankName.equalsIgnoreCase("rocket")) {
                        compnayLogo.setImageResource(R.drawable.rocket);
                    } else if (bankName.equalsIgnoreCase("upay")) {
                        compnayLogo.setImageResource(R.drawable.upay);
                    }
                    break;
                }

            }
        } catch (Exception e) {
            // On failure the name, account and logo views keep whatever was set before the error.
            e.printStackTrace();
            Toast.makeText(MobileBanking.this, "Bank info load error", Toast.LENGTH_SHORT).show();
        }

        amountEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Recomputes on every edit, so bdtAmount always reflects the current text and
                // rate.
                calculateResult();
            }
        });

        //  Spinner listeners
        baseCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also fires for the programmatic Bangladesh preselection in setupSpinners, which
            // produces the first result once rates load.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { calculateResult(); }
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        // go_next
        go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String EnterPhone=number_send.getText().toString().trim();
                String EnterPin=pinNumber.getText().toString().trim();
                String Amount=amountEditText.getText().toString().trim();

                // Checks run in order: phone, PIN, amount, then the converted amount; the first
                // failure focuses its field and stops.
                if (EnterPhone.isEmpty()) {
                    number_send.setError("Enter phone number");
                    number_send.requestFocus();
                    return;
                }

                if (EnterPin.isEmpty()) {
                    pinNumber.setError("Enter PIN");
                    pinNumber.requestFocus();
                    return;
                }

                if (Amount.isEmpty()) {
                    amountEditText.setError("Enter amount");
                    amountEditText.requestFocus();
                    return;
                }
                if (bdtAmount == null) { // set only from a selected currency's rate
                    amountEditText.setError("Enter a valid amount");
                    amountEditText.requestFocus();
                    return;
                }
                // The currency value sent is the toString() of the selected spinner item.
                String spinner_text = baseCurrencySpinner.getSelectedItem().toString();

                SharedPreferences sharedPref = getSharedPreferences("AppsData", Context.MODE_PRIVATE);
                String savedPin = sharedPref.getString("pinno", "");

                // The entered PIN is never empty at this point, so an empty stored value under
                // "pinno" never matches.
                if (!EnterPin.equals(savedPin)) {
                    Toast.makeText(MobileBanking.this, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    return; // Stop execution here

                }else {
                    String uid = sharedPref.getString("uid", "");

                    // Both the raw typed amount and the converted bdtAmount are sent.
                    server_requst(uid,EnterPhone,EnterPin,Amount,spinner_text);

                    // Go to main
                    Intent intent = new Intent(MobileBanking.this, MainActivity.class);
                    startActivity(intent);
                }

            }
        });




        compyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed account number, which is empty when no bank entry matched.
                String textToCopy = accountNo.getText().toString().trim();

                if (!textToCopy.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", textToCopy);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MobileBanking.this, "Copied: " + textToCopy, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MobileBanking.this, "Nothing to copy", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    // add-money request
    private void server_requst(String uid,String phone,String pin,String amount,String currency) {
        // Posts form parameters. The response must be JSON with "success" and "message" keys, and
        // the message is shown as a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppsApis.Add_money
                , response -> {
            try {
                JSONObject obj = new JSONObject(response);
                boolean success = obj.getBoolean("success");
                String message = obj.getString("message");
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Non-JSON text or a missing key ends up here.
                e.printStackTrace();
                Toast.makeText(this, "Parse error"+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        },
                error -> Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("phone", phone);
                params.put("pin", pin);
                params.put("amount", amount);
                params.put("currency", currency);
                params.put("selected_name",selected_name);
                params.put("bdtAmount",bdtAmount);
                // A fixed "NoImage" value goes in the image field because this screen attaches no
                // image.
                params.put("imageUrl","NoImage");

                return params;
            }
        };

        // A new queue is made per request and stopped once its request finishes, so its worker
        // threads do not linger.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }


    private void loadCurrencyRates() {
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                AppsApis.CurrencyRate,
                null,
                response -> {
                    // Both collections are cleared first so a repeated load does not duplicate
                    // entries.
                    currencyList.clear();
                    currencyRates.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            // Strips a leading number and any spaces from the country name, for
                            // example "12 Bangladesh" becomes "Bangladesh".
                            String country = obj.getString("Country").replaceAll("^\\d+\\s*", "");
                            double rate = obj.getDouble("rate");
                            String flag = obj.getString("FlagURl");
                            String upOrDown = obj.getString("Up_or_Down");

                            CurrencyModel currency = new CurrencyModel(country, rate, flag, upOrDown);
                            currencyList.add(currency);
                            currencyRates.put(country, rate);

                        } catch (JSONException e) {
                            // A malformed entry is skipped and the remaining entries are still
                            // loaded.
                            e.printStackTrace();
                        }
                    }

                    // The spinner is bound only after every entry has been parsed.
                    setupSpinners();
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Request failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
        );

        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(jsonArrayRequest);
    }

    /**
     * Binds the list and preselects the first entry named Bangladesh, ignoring case. Without a
     * match the spinner keeps its default first position.
     */
    private void setupSpinners() {
        CurrencySpinnerAdapter adapter = new CurrencySpinnerAdapter(this, currencyList);
        baseCurrencySpinner.setAdapter(adapter);

        for (int i = 0; i < currencyList.size(); i++) {
            if (currencyList.get(i).getCountry().equalsIgnoreCase("Bangladesh")) {
                baseCurrencySpinner.setSelection(i);
                break;
            }
        }

    }

    private void calculateResult() {
        // Reset first so every early return below leaves bdtAmount null, which blocks submission.
        bdtAmount = null;
        String amountStr = amountEditText.getText().toString().trim();
        if (amountStr.isEmpty()) {
            resultTextView.setText("");
            return;
        }
        // The Bengali danda becomes a decimal point, then everything but ASCII digits and dots is
        // dropped. For example "1,250.5 USD" becomes "1250.5". Input like "abc" becomes an empty
        // string, and "1.2.3" has two dots; both fail to parse and show "Invalid input".
        amountStr = amountStr.replace('।', '.');
        amountStr = amountStr.replaceAll("[^0-9.]", "");

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            resultTextView.setText("Invalid input");
            return;
        }

        // Rates are not loaded yet, so the result view is left as it was and bdtAmount stays null.
        if (currencyList.isEmpty()) return;

        // The spinner position is used directly as an index into currencyList because the adapter
        // shows that list in the same order.
        int fromPosition = baseCurrencySpinner.getSelectedItemPosition();
        CurrencyModel fromCurrency = currencyList.get(fromPosition);

        // Example: amount 10 at rate 120.5 gives 1205, formatted "1,205". The default number
        // format keeps at most three fraction digits, so 12.3456 shows as "12.346".
        double result = amount * fromCurrency.getRate();
        String formattedResult = NumberFormat.getNumberInstance(Locale.US).format(result);
        // The grouped string, commas included, is what gets sent as bdtAmount.
        bdtAmount= formattedResult;
        resultTextView.setText(formattedResult + " Bangladeshi Tk");
    }
}
