/*
 * Shows a web page inside a WebView, taking its address from the "aboutUS" field of table data
 * that UserDataFetcher returns as a JSON array. The WebViewClient and WebChromeClient share one
 * ProgressBar: it appears when a page starts, follows the load percentage, and is hidden when the
 * page finishes.
 */
package com.obralia.exchangeofficial.HomePages;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import org.json.JSONArray;

public class AboutUs extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_about_us);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(flags);
        int navigationBarColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(navigationBarColor);
        ImageView back = findViewById(R.id.back);
        // The back arrow hands off to the activity's default back handling.
        back.setOnClickListener(view -> {
            super.onBackPressed();
        });

        webView = findViewById(R.id.pdfWebView);
        progressBar = findViewById(R.id.progressBar);

        // Stays empty if the fetch or parse fails, if the array has no rows, or if the first row
        // lacks "aboutUS", where optString supplies the empty default.
        String pdfUrl = "";
        // The page URL comes from the first row of the "whatsapp" table
        try {
            String json = UserDataFetcher.getTableData(this, "whatsapp");
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                pdfUrl = jsonArray.getJSONObject(0).optString("aboutUS", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Enables JavaScript so scripts in the loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress is a percentage from 0 to 100.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // The toast is only a warning, and loadUrl still runs afterwards with the empty string.
        if (pdfUrl.isEmpty()) Toast.makeText(this, "Page address not found", Toast.LENGTH_SHORT).show();
        webView.loadUrl(pdfUrl);
    }
}
