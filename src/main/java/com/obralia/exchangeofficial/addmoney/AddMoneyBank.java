/*
 * Collects a bank deposit: it shows the chosen bank's account details, converts an entered amount
 * to Bangladeshi taka with rates fetched from the server, takes a receipt image from the gallery
 * and submits everything. Rates load asynchronously into currencyList, which backs the spinner.
 * Any amount edit or spinner change calls calculateResult, which stores the formatted taka value
 * in bdtAmount. On submit, the PIN, bdtAmount and image are checked, the image is copied to a
 * cache file and uploaded on a worker thread. Only a successful upload's image URL triggers
 * server_requst, which posts the form with selected_name and bdtAmount read from the activity's
 * fields.
 */
package com.obralia.exchangeofficial.addmoney;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.Spinner.CurrencyModel;
import com.obralia.exchangeofficial.Spinner.CurrencySpinnerAdapter;
import com.obralia.exchangeofficial.appsServer.AppsApis;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyBank extends AppCompatActivity {

    private ImageView selectImage,bankImage,back;
    private LinearLayout openGlary;
    private Uri imageUri = null;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * activity result API requires; a cancelled pick yields null and keeps any earlier image.
     */
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(),
                    uri -> {
                        if (uri != null) {
                            imageUri = uri;
                            setImageFromUri(uri);
                        }
                    });
    /**
     * Filled only by loadCurrencyRates; spinner positions index directly into this list, so its
     * order must match the adapter's.
     */
    private List<CurrencyModel> currencyList = new ArrayList<>();
    private Map<String, Double> currencyRates = new HashMap<>();
    private TextView resultTextView,accountCounty,accountHoldername,accoutnNumber,nameOfBank;
    private EditText bankAccountNumber,amountEditText,pinno;
    private Spinner baseCurrencySpinner;
    private AppCompatButton go_next;
    private LinearLayout copyAcNumber,copyholdername,countyText;
    /**
     * Sources for the three copy buttons; they stay null when no deposit_bank extra was passed.
     */
    private String accNo,holder,country;
    private void initViews(){
        selectImage=findViewById(R.id.selectImage);
        bankAccountNumber=findViewById(R.id.bankAccountNumber);
        resultTextView=findViewById(R.id.resultTextView);
        baseCurrencySpinner=findViewById(R.id.baseCurrencySpinner);
        amountEditText = findViewById(R.id.amountEditText);
        accountCounty=findViewById(R.id.accountCounty);
        accountHoldername=findViewById(R.id.accountHoldername);
        accoutnNumber=findViewById(R.id.accoutnNumber);
        nameOfBank=findViewById(R.id.nameOfBank);
        bankImage=findViewById(R.id.bankImage);
        pinno=findViewById(R.id.pinno);
        go_next=findViewById(R.id.go_next);
        openGlary=findViewById(R.id.openGlary);
        back=findViewById(R.id.back);
        copyAcNumber=findViewById(R.id.copyAcNumber);
        copyholdername=findViewById(R.id.copyholdername);
        countyText=findViewById(R.id.countyText);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMoneyBank.super.onBackPressed();
            }
        });

    }
    /**
     * bdtAmount holds the formatted taka result from calculateResult and is null whenever the
     * current input cannot be converted; submit refuses to proceed while it is null.
     */
    private String selected_name,bdtAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_money_bank);
        initViews();
        // Without this extra the bank views keep their layout defaults and selected_name, holder,
        // accNo and country all stay null.
        DepositBankModel bank = getIntent().getParcelableExtra("deposit_bank");
        if (bank != null) {
            selected_name = bank.bankName;
            holder = bank.accountHolderName;
            accNo = bank.accountNumber;
            country=bank.country;

            nameOfBank.setText(bank.bankName);
            accoutnNumber.setText("একাউন্ট নাম্বার: " + bank.accountNumber);
            accountHoldername.setText("হোল্ডার নাম: " + bank.accountHolderName);
            accountCounty.setText(bank.country);
            // Glide shows the bank drawable until the logo URL loads.
            Glide.with(this)
                    .load(bank.bankLogo)
                    .placeholder(R.drawable.bank)
                    .into(bankImage);
        }

        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        window.setNavigationBarColor(whiteColor);
        // The request is asynchronous and Volley delivers its response on the main thread after
        // onCreate returns, so the listeners registered below are in place when the spinner gets
        // its adapter.
        loadCurrencyRates();
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                calculateResult();
            }
        });
        baseCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        openGlary.setOnClickListener(v -> {
            pickImageLauncher.launch("image/*"); // open gallery
        });
        // Submission checks run in order: the PIN against the saved pinno preference, then a
        // convertible amount, then a chosen image. Each failure shows a toast and stops.
        go_next.setOnClickListener(v->{

            String Amount = amountEditText.getText().toString().trim();
            String AccountNumber = bankAccountNumber.getText().toString().trim();
            String EnterPin = pinno.getText().toString().trim();

            SharedPreferences sharedPref = getSharedPreferences("AppsData", MODE_PRIVATE);
            String savedPin = sharedPref.getString("pinno", "");

            if (!EnterPin.equals(savedPin)) {
                Toast.makeText(this, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                return;
            }

            String uid = sharedPref.getString("uid", "");
            if (bdtAmount == null) { // set only from a selected currency's rate
                Toast.makeText(this, "Enter a valid amount", Toast.LENGTH_SHORT).show();
                return;
            }
            // The spinner item's toString is the country name, which is sent as the currency
            // field.
            String spinner_text = baseCurrencySpinner.getSelectedItem().toString();

            if (imageUri != null) {
                try {
                    // The picked content is copied to a cache file because the upload needs a
                    // File; the worker thread deletes it when done.
                    File imgFile = uriToFile(imageUri);
                    uploadImageToServerPlain(
                            imgFile,
                            uid,
                            AccountNumber,
                            EnterPin,
                            Amount,
                            spinner_text
                    );
                    // MainActivity starts as soon as the worker thread is launched, without
                    // waiting for the upload or the later form post, whose toasts still go through
                    // this activity.
                    Intent intent_sc=new Intent(AddMoneyBank.this, MainActivity.class);
                    startActivity(intent_sc);
                } catch (Exception e) {
                    // Catches anything thrown while copying the image or starting the upload and
                    // shows its message.
                    Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please select an image", Toast.LENGTH_SHORT).show();
            }
        });
        copyAcNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyText(accNo);
            }
        });
        copyholdername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyText(holder);
            }
        });
        countyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyText(country);
            }
        });
    }
    /**
     * Copies a non-empty value to the clipboard under the label Copied Text and echoes it in a
     * toast.
     */
    private void CopyText(String text){
        if(text!=null&&!text.isEmpty()){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(AddMoneyBank.this, "Copied: " + text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AddMoneyBank.this, "Nothing to copy", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the full bitmap only for the preview; the upload later reads the original bytes
     * through uriToFile. API 28 and up use ImageDecoder, older versions use MediaStore.
     */
    private void setImageFromUri(Uri uri) {
        try {
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                bitmap = ImageDecoder.decodeBitmap(source);
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
            selectImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
        }
    }

    private File uriToFile(Uri uri) throws IOException {
        // The timestamped name in the cache directory keeps separate submissions from overwriting
        // each other; the .jpg suffix is fixed whatever the picked type.
        File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Streams in 4096-byte chunks until read returns -1. Try-with-resources closes both
            // streams even if copying fails, and the exception reaches the caller.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
    /**
     * Fetches the rate list as a JSON array and rebuilds currencyList and the spinner from it; a
     * failed request leaves the previous list and shows the error in a toast.
     */
    private void loadCurrencyRates() {
        // Volley RequestQueue
        RequestQueue queue = Volley.newRequestQueue(this);

        // JSONArray request
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                com.android.volley.Request.Method.GET,
                AppsApis.CurrencyRate,
                null,
                response -> {
                    // JSONArray থেকে ডাটা সংগ্রহ করবো
                    currencyList.clear();
                    // Clearing both collections first lets a repeat load replace the previous
                    // rates rather than append to them.
                    currencyRates.clear();
                    for (int i = 0; i < response.length(); i++) {
                        // The per-element try skips an entry missing Country, rate, FlagURl or
                        // Up_or_Down while the rest still load. A repeated country name overwrites
                        // its earlier rate in currencyRates but appears twice in currencyList.
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            String country = obj.getString("Country").replaceAll("^\\d+\\s*", ""); // remove leading numbers
                            double rate = obj.getDouble("rate");
                            String flag = obj.getString("FlagURl");
                            String upOrDown = obj.getString("Up_or_Down");
                            CurrencyModel currency = new CurrencyModel(country, rate, flag, upOrDown);
                            currencyList.add(currency);
                            currencyRates.put(country, rate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Spinner setup
                    setupSpinners();
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Request failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
        );

        // A fresh queue is made per call, and this listener stops it once its single request
        // finishes, whether it succeeded or failed.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(jsonArrayRequest);
    }
    /**
     * Builds the spinner over currencyList and preselects the first entry named Bangladesh,
     * ignoring case; if none matches, the adapter's default item stays selected. Selection changes
     * reach calculateResult through the listener set in onCreate.
     */
    private void setupSpinners() {
        CurrencySpinnerAdapter adapter = new CurrencySpinnerAdapter(this, currencyList);
        baseCurrencySpinner.setAdapter(adapter);
        // Bangladesh এর position খোঁজা হচ্ছে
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
// 🔧 দাঁড়ি (।) কে দশমিক বিন্দুতে রূপান্তর এবং সব কিছু clean করা
        String cleaned = amountStr
                .replace('।', '.') // যদি কেউ এন্টার করে
                .replaceAll("[^0-9.]", ""); // অন্য সমস্ত character বাদ
        // "1।5" becomes "1.5". "abc" cleans to an empty string and "1.2.3" keeps two dots, and
        // both make parseDouble throw, so the screen shows Invalid input.
        double amount;
        try {
            amount = Double.parseDouble(cleaned);
        } catch (NumberFormatException e) {
            resultTextView.setText("Invalid input");
            return;
        }
        // Before the rates arrive there is nothing to convert, so the result text keeps whatever
        // it showed before.
        if (currencyList.isEmpty()) return;

        // The spinner position indexes currencyList, which also backs the adapter, so the chosen
        // country's rate is used.
        int fromPosition = baseCurrencySpinner.getSelectedItemPosition();
        CurrencyModel fromCurrency = currencyList.get(fromPosition);

        // The rate is taka per unit of the chosen currency: amount 10 at rate 117.5 gives 1175.0.
        double result = amount * fromCurrency.getRate();

        // US-locale grouping adds commas and drops trailing zeros, so 1175.0 becomes "1,175". That
        // string, commas included, is what gets posted as bdtAmount.
        String formattedResult = NumberFormat.getNumberInstance(Locale.US).format(result);
        bdtAmount=formattedResult;
        // 💡 Result দেখানো
        resultTextView.setText(formattedResult + " Bangladeshi Tk");
    }
    private void uploadImageToServerPlain(
            File imageFile,
            String uid,
            String phoneNumber,
            String pin,
            String amount,
            String currency
    ) {
        // Network I/O runs on a plain background thread because OkHttp's execute blocks; every UI
        // touch goes back through runOnUiThread.
        new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();

                // 1️⃣ Check image file
                if (!imageFile.exists()) {
                    // The finally block below still runs on this return, so deletion is attempted
                    // here too.
                    runOnUiThread(() ->
                            Toast.makeText(this, "File does not exist", Toast.LENGTH_SHORT).show());
                    return;
                }

                // 2️⃣ Multipart body (শুধু ছবি)
                RequestBody fileBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                                "image",
                                imageFile.getName(),
                                RequestBody.create(
                                        imageFile,
                                        MediaType.parse("application/octet-stream")
                                )
                        )
                        .build();

                // 3️⃣ Request
                Request request = new Request.Builder()
                        .url(AppsApis.ImageUpload)
                        .post(fileBody)
                        .build();

                // 4️⃣ Execute
                Response response = client.newCall(request).execute();

                // The body is read here on the worker thread, and only the resulting string is
                // handed to the UI thread.
                String responseBody =
                        response.body() != null ? response.body().string() : "";

                // 5️⃣ UI Thread এ response parse
                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(responseBody);

                        // Only a status of success continues to the form post; its image_url, an
                        // empty string if absent, becomes the imageUrl parameter.
                        if (json.optString("status").equals("success")) {

                            String uploadedUrl = json.optString("image_url");

                             server_requst(uid,phoneNumber,pin,amount,currency,uploadedUrl);
                        } else {
                            Toast.makeText(this,
                                    "Image upload failed",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this,
                                "Response parse error",
                                Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();

                runOnUiThread(() ->
                        Toast.makeText(this,
                                "Upload failed: " + e.getMessage(),
                                Toast.LENGTH_LONG).show());
            } finally {
                // Runs after success, failure and the early return alike, so deletion of the cache
                // copy is attempted after every upload outcome.
                imageFile.delete();
            }

        }).start();
    }
    /**
     * Posts the deposit form with Volley: phone carries the account number the user typed, and pin
     * carries the entered PIN.
     */
    private void server_requst(
            String uid,
            String phone,
            String pin,
            String amount,
            String currency,
            String imageUrl
    ) {
        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.POST,
                AppsApis.Add_money,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The success flag is read but not branched on: the server's message is
                        // toasted either way, and a missing success or message key falls through
                        // to Parse error.
                        obj.getBoolean("success");
                        String message = obj.getString("message");
                        Toast.makeText(AddMoneyBank.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AddMoneyBank.this, "Parse error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(AddMoneyBank.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
        ) {
            // Volley calls this when building the body, so selected_name and bdtAmount are read
            // from the fields at send time, not captured at click time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("phone", phone);
                params.put("pin", pin);
                params.put("amount", amount);
                params.put("currency", currency);
                params.put("selected_name", selected_name);
                params.put("bdtAmount", bdtAmount);
                params.put("imageUrl", imageUrl);
                return params;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(this);
        // This uses the same one-request queue pattern as loadCurrencyRates, so the queue stops
        // once this request finishes.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }
}
