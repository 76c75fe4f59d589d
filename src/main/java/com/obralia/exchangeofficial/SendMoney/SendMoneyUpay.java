/*
 * Sets up a screen that inflates its layout and adjusts the system bars and nothing more. It
 * enables edge-to-edge drawing, makes the status bar transparent with the layout extending beneath
 * it, and colours the navigation bar white. It takes no input and sends nothing.
 */
package com.obralia.exchangeofficial.SendMoney;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obralia.exchangeofficial.R;

public class SendMoneyUpay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_send_money_upay);

        // Transparent status bar
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // White navigation bar
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        getWindow().setNavigationBarColor(whiteColor);

    }
}
