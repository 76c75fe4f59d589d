/*
 * Shows a payment-method picker of four mobile wallet cards plus a horizontal list of deposit
 * banks read from saved preferences, and opens the matching deposit screen. Card taps go through
 * selectPayment, which keeps a single selectedCard and toggles its check icon. The next button
 * then looks up that card's type and name in the parallel maps to choose between AddMoneyBank and
 * MobileBanking. The maps are filled in setupCardMaps, so it must run after initViews and before
 * setupCardClickListeners, which iterates cardMap to attach listeners. Bank list entries skip the
 * card selection and open AddMoneyBank directly with the whole bank record.
 */
package com.obralia.exchangeofficial.addmoney;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoney extends AppCompatActivity {
    private ImageView back;
    private CardView bkashCard, nagadCard, roketCard, upayCard;
    private ImageView selectBkash, selectNagad, selectRoket, selectUpay,go_bank;
    private AppCompatButton go_next;
    // Map CardView with ImageView
    private Map<CardView, ImageView> cardMap = new HashMap<>();
    // Map CardView with payment name
    private Map<CardView, String> cardNameMap = new HashMap<>();
    /**
     * Type per card: the value "bank" routes the next button to AddMoneyBank, and any other value
     * routes it to MobileBanking.
     */
    private Map<CardView, String> cardTypeMap = new HashMap<>();
    /**
     * Null until the first card tap; the next button treats null as nothing chosen and only shows
     * a toast.
     */
    private CardView selectedCard = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_money);
        initViews();
        setupStatusBar();
        setupCardMaps();
        setupCardClickListeners();
        // Both maps are keyed by the same card objects, so the type and name come from the one
        // tapped card; the name travels as the selected_name extra.
        go_next.setOnClickListener(v -> {
            if (selectedCard != null) {
                String type = cardTypeMap.get(selectedCard);
                String name = cardNameMap.get(selectedCard);
                Intent intent;
                if ("bank".equals(type)) {
                    intent = new Intent(AddMoney.this, AddMoneyBank.class);
                } else {
                    intent = new Intent(AddMoney.this, MobileBanking.class);
                }
                intent.putExtra("selected_name", name);
                startActivity(intent);
            } else {
                Toast.makeText(AddMoney.this, "Select Bank", Toast.LENGTH_SHORT).show();
            }
        });

        // Card listeners are already attached above, so the early return below on missing data
        // still leaves the wallet cards working, just with no adapter on this list.
        RecyclerView recyclerView = findViewById(R.id.bankInfoDaynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        ));

        // SharedPreferences থেকে JSON নিন
        SharedPreferences prefs = getSharedPreferences("AppsData", MODE_PRIVATE);
        String depositeBankInfoJson = prefs.getString("depositeBankInfo", null);

        if (depositeBankInfoJson == null || depositeBankInfoJson.isEmpty()) {
            return;
        }

        ArrayList<DepositBankModel> bankList = new ArrayList<>();
        // The catch sits outside the loop: a malformed element stops parsing there, but entries
        // already added stay in bankList and are still shown.
        try {
            JSONArray jsonArray = new JSONArray(depositeBankInfoJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                DepositBankModel model = new DepositBankModel();
                model.id = obj.optInt("id");
                // optString with an empty default plus trim turns missing keys into empty strings
                // rather than errors; the IBAN is read from the key ibnNumber.
                model.bankName = obj.optString("bankName", "").trim();
                model.accountHolderName = obj.optString("accountHolderName", "").trim();
                model.accountNumber = obj.optString("accountNumber", "").trim();
                model.iban = obj.optString("ibnNumber", "").trim();
                model.country = obj.optString("country", "").trim();
                model.bankLogo = obj.optString("bankLogo", "").trim();
                bankList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // RecyclerView Adapter
        DepositBankAdapter adapter = new DepositBankAdapter(AddMoney.this, bankList, model -> {
            // A bank item tap sends the whole DepositBankModel as the parcelable deposit_bank
            // extra, which AddMoneyBank reads to fill its account views and copy buttons.
            Intent intent = new Intent(AddMoney.this, AddMoneyBank.class);
            intent.putExtra("deposit_bank", model);
            intent.putExtra("selected_name", model.bankName);
            startActivity(intent);
        });

        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        back = findViewById(R.id.back);
        // Cards
        bkashCard = findViewById(R.id.bkashcard);
        nagadCard = findViewById(R.id.nagadcard);
        roketCard = findViewById(R.id.roketcard);
        upayCard = findViewById(R.id.upaycard);
        // ImageViews (select icons inside each card)
        selectBkash = findViewById(R.id.selectBkash);
        selectNagad = findViewById(R.id.selectNagad);
        selectRoket = findViewById(R.id.selectRoket);
        selectUpay = findViewById(R.id.selectUpay);
        go_next = findViewById(R.id.go_next);
        go_bank=findViewById(R.id.go_bank);
        // The back arrow falls through to the activity's default back handling rather than any
        // override in this class.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMoney.super.onBackPressed();
            }
        });
    }
    /**
     * Lays content out behind a transparent status bar (layout fullscreen plus stable insets)
     * while keeping the navigation bar white.
     */
    private void setupStatusBar() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this, R.color.white)
        );
    }
    private void setupCardMaps() {
        // map CardView -> ImageView
        cardMap.put(bkashCard, selectBkash);
        cardMap.put(nagadCard, selectNagad);
        cardMap.put(roketCard, selectRoket);
        cardMap.put(upayCard, selectUpay);
        // map names (sent as "selected_name" extra)
        cardNameMap.put(bkashCard, "Bkash");
        cardNameMap.put(nagadCard, "Nagad");
        cardNameMap.put(roketCard, "Rocket");
        cardNameMap.put(upayCard, "Upay");

        cardTypeMap.put(bkashCard, "mobile");
        cardTypeMap.put(nagadCard, "mobile");
        cardTypeMap.put(roketCard, "mobile");
        cardTypeMap.put(upayCard, "mobile");
    }

    /**
     * Each card gets its own lambda capturing its card and icon, so the HashMap's iteration order
     * does not matter.
     */
    private void setupCardClickListeners() {
        for (Map.Entry<CardView, ImageView> entry : cardMap.entrySet()) {
            CardView card = entry.getKey();
            ImageView selectImage = entry.getValue();
            card.setOnClickListener(v -> selectPayment(card, selectImage));
        }
    }
    /**
     * Only one check icon is visible at a time because the previous card's icon is hidden before
     * the new one is shown. Tapping the same card twice hides and then reshows its icon, so it
     * stays selected.
     */
    private void selectPayment(CardView clickedCard, ImageView selectImage) {
        // আগের সিলেক্ট করা ইমেজ hide করুন
        if (selectedCard != null) {
            ImageView prevSelect = cardMap.get(selectedCard);
            if (prevSelect != null) prevSelect.setVisibility(View.INVISIBLE);
        }
        // এখন নতুন ক্লিক করা ইমেজ show করুন
        selectImage.setVisibility(View.VISIBLE);
        // selectedCard ভেরিয়েবল আপডেট
        selectedCard = clickedCard;
    }

    }
