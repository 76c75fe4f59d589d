/*
 * Entry screen after sign-up. With no "uid" stored by UserDataFetcher it hands over to
 * CreateAccountOne and finishes; otherwise it shows the home tab, lets the bottom bar swap between
 * home and history, and asks UserDataFetcher to refresh the stored data. Each key written to
 * "AppsData" during that refresh reaches onStored, which re-selects the open tab so its fragment
 * is rebuilt from the new data. The listener is registered before saveUserData so no write is
 * missed.
 */
package com.obralia.exchangeofficial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;
import com.obralia.exchangeofficial.createaccount.CreateAccountOne;
import com.obralia.exchangeofficial.mainfragments.HistoryFragment;
import com.obralia.exchangeofficial.mainfragments.HomeFragment;

public class MainActivity extends AppCompatActivity {
    private BottomNavigationView bottomNavigation;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // The refreshed data arrives as one batch of stored keys: the open tab is shown again once
    // after the batch.
    private final Runnable showSelectedTab = () -> bottomNavigation.setSelectedItemId(bottomNavigation.getSelectedItemId());
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; removing before
     * posting means a refresh that writes, say, three keys queues one reselection, not three.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener onStored = (prefs, key) -> {
        handler.removeCallbacks(showSelectedTab);
        handler.post(showSelectedTab);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No stored account: sign up first
        if (UserDataFetcher.userDetails(this, "uid").isEmpty()) {
            startActivity(new Intent(this, CreateAccountOne.class));
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            // Any item other than nav_history opens home; with no reselect listener set,
            // re-selecting the current id also lands here and builds a fresh fragment.
            showFragment(item.getItemId() == R.id.nav_history ? new HistoryFragment() : new HomeFragment());
            return true;
        });
        showFragment(new HomeFragment());

        getSharedPreferences("AppsData", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(onStored);
        UserDataFetcher.saveUserData(this);
    }

    private void showFragment(Fragment fragment) {
        // Not added to the back stack, so Back leaves the activity rather than returning to an
        // earlier tab.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after the early return in onCreate; removing a runnable never posted or a
        // listener never registered does nothing.
        handler.removeCallbacks(showSelectedTab);
        getSharedPreferences("AppsData", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(onStored);
    }
}
