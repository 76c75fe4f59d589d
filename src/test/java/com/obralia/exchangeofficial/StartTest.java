package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obralia.exchangeofficial.createaccount.CreateAccountOne;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppRun {

    @Test
    public void freshStartOpensSignUp() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(CreateAccountOne.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void homeShowsStoredAccountRatesBannersAndNotice() {
        signIn("local-user");
        MainActivity main = launch(MainActivity.class);
        settle();

        assertEquals("রহিম উদ্দিন", text(main, R.id.userName));
        assertEquals("+8801712345678", text(main, R.id.phoneNO));
        assertTrue(text(main, R.id.massgesInfo).startsWith("Saudi Arabia : 32.5 📈   •   Malaysia : 27.1 📉"));
        RecyclerView rates = main.findViewById(R.id.recyclerView);
        assertEquals(3, rates.getAdapter().getItemCount());
        ImageSlider slider = main.findViewById(R.id.image_slider);
        assertNotNull(((ImageView) slider.getChildAt(0)).getDrawable());

        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("নোটিশ", ((TextView) notice.findViewById(R.id.txtTitle)).getText().toString());
        tap(notice.findViewById(R.id.btnOk));
        assertTrue(!notice.isShowing());
    }

    @Test
    public void balanceShowsOnTapAndHidesAfterThreeSeconds() {
        signIn("local-user");
        MainActivity main = launch(MainActivity.class);
        settle();
        TextView balance = main.findViewById(R.id.ballance_text);

        tap(main.findViewById(R.id.tap_to_check_ballance));
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals(stored("balance"), balance.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tap_ballance_text).getVisibility());
    }

    @Test
    public void historyTabListsDepositRequestsWithStatusColours() {
        signIn("local-user");
        MainActivity main = launch(MainActivity.class);
        settle();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);

        nav.setSelectedItemId(R.id.nav_history);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerViewDeposits);
        View first = row(list, 0);
        assertEquals("success", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(R.drawable.green_bg, shadowOf(first.findViewById(R.id.tvStatus).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.red_bg, shadowOf(row(list, 1).findViewById(R.id.tvStatus).getBackground()).getCreatedFromResId());
        assertEquals("BDT : 3,250", ((TextView) first.findViewById(R.id.tvAmount)).getText().toString());

        nav.setSelectedItemId(R.id.nav_home);
        settle();
        assertEquals("রহিম উদ্দিন", text(main, R.id.userName));
    }

    @Test
    public void noNoticeDialogWithoutNotice() {
        app.getSharedPreferences("AppsData", Context.MODE_PRIVATE).edit()
                .putString("uid", "2").putString("username", "রহিম উদ্দিন").putString("notic", "[]").commit();
        System.setProperty("firebase.uid", "nobody");
        MainActivity main = launch(MainActivity.class);
        settle();
        assertEquals("রহিম উদ্দিন", text(main, R.id.userName));
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNull(latest == null ? null : latest.findViewById(R.id.txtTitle));
    }
}
