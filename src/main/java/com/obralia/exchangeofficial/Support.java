/*
 * Shows a vertical list of support contact links read from locally fetched data. onCreate sets up
 * an edge-to-edge window, then loadSupportLinks parses the "whatsapp" table from UserDataFetcher
 * as a JSON array and turns each non-empty link into a SupportModel row for SupportAdapter.
 * openLink hands a URL to any app that handles ACTION_VIEW.
 */
package com.obralia.exchangeofficial;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Support extends AppCompatActivity {
    private RecyclerView recyclerView;
    private String whatsappUrl = "";
    private String telegramUrl = "";
    private String youtubeUrl = "";
    /**
     * Rows are appended in array order, and each array element adds up to three rows in the order
     * whatsapp, telegram, youtube.
     */
    private ArrayList<SupportModel> supportList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_support);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Lets the layout draw under the now transparent status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int backgroundColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(backgroundColor);

        recyclerView = findViewById(R.id.recyclerViewSupport);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run after the layout manager is set, because it attaches the adapter to
        // recyclerView.
        loadSupportLinks();

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Support.super.onBackPressed();
            }
        });


    }

    private void loadSupportLinks() {
        try {
            // Example: an array whose first object has whatsApp and telegram and whose second has
            // only youtubeUrl yields three rows: whatsapp, telegram, youtube.
            String supportData = UserDataFetcher.getTableData(this, "whatsapp");
            JSONArray jsonArray = new JSONArray(supportData);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                // The empty default turns a missing key into "", which the checks below skip.
                String whatsAppUrl = obj.optString("whatsApp", "");
                String telegramUrl = obj.optString("telegram", "");
                String youtubeUrl = obj.optString("youtubeUrl", "");

                // Add models only if URL exists
                if (!whatsAppUrl.isEmpty()) {
                    supportList.add(new SupportModel("whatsapp", whatsAppUrl, R.drawable.whats_app));
                }
                if (!telegramUrl.isEmpty()) {
                    supportList.add(new SupportModel("telegram", telegramUrl, R.drawable.telegram));
                }
                if (!youtubeUrl.isEmpty()) {
                    supportList.add(new SupportModel("youtube", youtubeUrl, R.drawable.youtube));
                }

            }

            // The adapter is attached once, after all rows are built. If parsing throws, no
            // adapter is set and the list shows nothing.
            SupportAdapter adapter = new SupportAdapter(this, supportList);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openLink(String url) {
        try {
            // If no installed app can handle the URI, startActivity throws and the catch below
            // only logs it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
