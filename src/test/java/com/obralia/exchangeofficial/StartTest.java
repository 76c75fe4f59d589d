/*
 * Tests MainActivity: where a fresh start goes, what the home shows for the stored test account,
 * where each tile leads, the balance reveal timer, the history tab and the notice dialog. home
 * signs in the test user, launches the screen and settles, so the refreshed account data is on
 * screen before any check. The tile test taps fifteen tiles in turn and checks the class each one
 * starts, then the loan dialog and the tutorial toasts. The last test seeds preferences directly
 * and runs under a different uid to check that an empty notice list shows no notice dialog.
 */
package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obralia.exchangeofficial.AddCard.TotalCards;
import com.obralia.exchangeofficial.Chatas.GroupChat;
import com.obralia.exchangeofficial.Chatas.HelpCenter;
import com.obralia.exchangeofficial.DriveOffer.DriveOffer;
import com.obralia.exchangeofficial.HomePages.AboutUs;
import com.obralia.exchangeofficial.HomePages.BankTransfer;
import com.obralia.exchangeofficial.HomePages.MobileRecharge;
import com.obralia.exchangeofficial.SendMoney.PayBill;
import com.obralia.exchangeofficial.SendMoney.SendMoneyBkash;
import com.obralia.exchangeofficial.addmoney.AddMoney;
import com.obralia.exchangeofficial.createaccount.CreateAccountOne;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppRun {

    /** The home of the signed-in user with a stored account, once its refresh has arrived. */
    private MainActivity home() {
        signIn("local-user");
        MainActivity main = launch(MainActivity.class);
        settle();
        return main;
    }

    @Test
    public void freshStartOpensSignUp() {
        MainActivity main = launch(MainActivity.class);
        // Without a signed-in user the home finishes itself and hands over to the first sign-up
        // screen.
        assertTrue(main.isFinishing());
        assertEquals(CreateAccountOne.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void homeShowsStoredAccountRatesBannersAndNotice() {
        MainActivity main = home();

        assertEquals("রহিম উদ্দিন", text(main, R.id.userName));
        assertEquals("+8801712345678", text(main, R.id.phoneNO));
        // The rates ticker joins entries with a bullet and marks each with a rise or fall arrow;
        // only the start of the text is checked.
        assertTrue(text(main, R.id.massgesInfo).startsWith("Saudi Arabia : 32.5 📈   •   Malaysia : 27.1 📉"));
        RecyclerView rates = main.findViewById(R.id.recyclerView);
        assertEquals(3, rates.getAdapter().getItemCount());
        ImageView slide = (ImageView) ((ImageSlider) main.findViewById(R.id.image_slider)).getChildAt(0);
        // Slides load their images asynchronously, so the first slide's drawable is polled for.
        idleUntil(() -> slide.getDrawable() != null);
        assertNotNull(slide.getDrawable());

        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("নোটিশ", ((TextView) notice.findViewById(R.id.txtTitle)).getText().toString());
        // The notice dialog closes on its OK button.
        tap(notice.findViewById(R.id.btnOk));
        assertTrue(!notice.isShowing());
    }

    @Test
    public void eachTileOpensItsScreenAndTheDialogsOpen() {
        MainActivity main = home();
        // Four tiles share SendMoneyBkash, which picks the provider from an extra as PayOutTest
        // shows; only the started class is checked here.
        Object[][] tiles = {
                {R.id.go_add_money, AddMoney.class}, {R.id.go_add_money2, AddMoney.class},
                {R.id.go_to_bkash, SendMoneyBkash.class}, {R.id.go_to_nagad, SendMoneyBkash.class},
                {R.id.go_to_rocket, SendMoneyBkash.class}, {R.id.go_to_upay, SendMoneyBkash.class},
                {R.id.go_to_mobile_recharge, MobileRecharge.class}, {R.id.send_money_bank, BankTransfer.class},
                {R.id.go_to_paybill, PayBill.class}, {R.id.go_add_card, TotalCards.class},
                {R.id.go_drive_offer, DriveOffer.class}, {R.id.go_to_support, Support.class},
                {R.id.go_about_us, AboutUs.class}, {R.id.go_to_help_center, HelpCenter.class},
                {R.id.go_to_group_chat, GroupChat.class}};
        for (Object[] tile : tiles) {
            tap(main.findViewById((Integer) tile[0]));
            assertEquals(((Class<?>) tile[1]).getName(), started(main).getComponent().getClassName());
        }
        // At some point in this run the fine-location permission was the last one requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        tap(main.findViewById(R.id.loan_layout));
        AlertDialog loan = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loan.isShowing());
        // The loan dialog offers Cancel as its negative button.
        assertEquals("Cancel", loan.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        tap(main.findViewById(R.id.show_tutorial));
        assertEquals("Video ID: tutorial01", ShadowToast.getTextOfLatestToast());
        // Replacing the stored whatsapp entry with a short video link shows the video ID is taken
        // from the link's path, with the query part dropped.
        app.getSharedPreferences("AppsData", Context.MODE_PRIVATE).edit()
                .putString("whatsapp", "[{\"youtubeUrl\": \"https://youtu.be/tutorial02?si=shared\"}]").commit();
        tap(main.findViewById(R.id.show_tutorial));
        assertEquals("Video ID: tutorial02", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balanceShowsOnTapAndHidesAfterThreeSeconds() {
        MainActivity main = home();
        TextView balance = main.findViewById(R.id.ballance_text);

        tap(main.findViewById(R.id.tap_to_check_ballance));
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals(stored("balance"), balance.getText().toString());
        // Advancing the main looper 3100 ms, just past three seconds, must hide the balance again
        // and bring back the tap prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tap_ballance_text).getVisibility());
    }

    @Test
    public void historyTabListsDepositRequestsWithStatusColours() {
        MainActivity main = home();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);

        nav.setSelectedItemId(R.id.nav_history);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerViewDeposits);
        View first = row(list, 0);
        assertEquals("success", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        // A success status gets the green background; the second row's status gets the red one.
        assertEquals(R.drawable.green_bg, shadowOf(first.findViewById(R.id.tvStatus).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.red_bg, shadowOf(row(list, 1).findViewById(R.id.tvStatus).getBackground()).getCreatedFromResId());
        // Amounts show with a BDT prefix and a thousands separator, so 3250 reads 3,250.
        assertEquals("BDT : 3,250", ((TextView) first.findViewById(R.id.tvAmount)).getText().toString());

        // Switching back to the home tab must bring the user name back.
        nav.setSelectedItemId(R.id.nav_home);
        settle();
        assertEquals("রহিম উদ্দিন", text(main, R.id.userName));
    }

    @Test
    public void noNoticeDialogWithoutNotice() {
        // Seeds the stored account directly, with an empty notice array, instead of signing in.
        app.getSharedPreferences("AppsData", Context.MODE_PRIVATE).edit()
                .putString("uid", "2").putString("username", "রহিম উদ্দিন").putString("notic", "[]").commit();
        System.setProperty("firebase.uid", "nobody");
        MainActivity main = launch(MainActivity.class);
        settle();
        // The name on screen comes from the seeded preferences.
        assertEquals("রহিম উদ্দিন", text(main, R.id.userName));
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // getLatestDialog may give null or a dialog without the notice title; either counts as no
        // notice shown.
        assertNull(latest == null ? null : latest.findViewById(R.id.txtTitle));
    }
}
