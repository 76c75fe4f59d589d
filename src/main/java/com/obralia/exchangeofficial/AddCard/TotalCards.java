/*
 * Lists the saved cards and links to the add-card form. In onCreate, the string that
 * UserDataFetcher returns for table "user_cards" is parsed as a JSON array. Each object becomes a
 * UserCard, and the list is handed to a UserCardAdapter in a vertical RecyclerView. The list is
 * built only once, in onCreate.
 */
package com.obralia.exchangeofficial.AddCard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.addmoney.UserCard;
import com.obralia.exchangeofficial.addmoney.UserCardAdapter;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalCards extends AppCompatActivity {
    LinearLayout go_next;
    private ImageView back;

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_total_cards);
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        int brandColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(brandColor);

        go_next = findViewById(R.id.go_next);
        back = findViewById(R.id.back);

        go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add screen is pushed on top without finishing this one, so Back from it
                // returns here.
                Intent intent = new Intent(TotalCards.this, AddCard.class);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.cardHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        try {
            String table = "user_cards";
            String user_cards = UserDataFetcher.getTableData(this, table);
            // Throws if the stored string is not a JSON array. getInt and getString also throw
            // when any of the six keys is missing, so one bad entry stops the whole list.
            JSONArray array = new JSONArray(user_cards);
            List<UserCard> cardList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                UserCard card = new UserCard(
                        obj.getInt("id"),
                        obj.getString("uid"),
                        obj.getString("card_number"),
                        obj.getString("billing_number"),
                        obj.getString("expire_date"),
                        obj.getString("cvc")
                );
                cardList.add(card);
            }
            // Reached only when every entry parsed. Otherwise no adapter is set, the list stays
            // empty and the toast below appears.
            UserCardAdapter adapter = new UserCardAdapter(this, cardList);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Card data load error", Toast.LENGTH_SHORT).show();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the system Back button.
                onBackPressed();
            }
        });
    }
}
