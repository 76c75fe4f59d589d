/*
 * Screen drawn edge to edge with a transparent status bar that hosts six operator tabs. A
 * ViewPager2 gets its pages from DriveTabAdapter, and TabLayoutMediator links a TabLayout to it,
 * asking the lambda for each tab's label by position.
 */
package com.obralia.exchangeofficial.DriveOffer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.obralia.exchangeofficial.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class DriveOffer extends AppCompatActivity
{
    TabLayout tabLayout;
    ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_drive_offer);
        // A transparent status bar combined with the layout-fullscreen and stable flags lets the
        // content draw behind the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        //bottom navigation bar color
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue2));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        DriveTabAdapter adapter = new DriveTabAdapter(this);
        viewPager.setAdapter(adapter);
        // Attach runs after setAdapter so the mediator can build one tab per page. The labels must
        // keep the same position order as the fragments DriveTabAdapter creates, because position
        // is the only link between a label and its page.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0: tab.setText("জিপি"); break;
                case 1: tab.setText("স্কিটো"); break;
                case 2: tab.setText("রবি"); break;
                case 3: tab.setText("\u098f\u09df\u09be\u09b0\u099f\u09c7\u09b2"); break;
                case 4: tab.setText("বাংলালিংক"); break;
                case 5: tab.setText("টেলিটক"); break;
            }
        }).attach();
    }


}
