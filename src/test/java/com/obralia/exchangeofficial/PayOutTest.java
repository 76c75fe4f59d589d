/*
 * Covers the payout screens (wallet send and cash-out, bank transfer, mobile recharge, drive
 * offers and bill payment) against a backend that holds the signed-in account's balance. Before
 * each test the balance is read from storage into the balance field, and every check is relative
 * to it. assertPaid waits for the screen to start MainActivity, refreshes and expects the stored
 * balance to be lower by exactly the amount. assertNothingSent instead settles and expects no
 * navigation and an unchanged balance. Each test first walks through the screen's refusal
 * messages, with nothing started, and then submits a valid request.
 */
package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obralia.exchangeofficial.DriveOffer.DriveOffer;
import com.obralia.exchangeofficial.HomePages.BankTransfer;
import com.obralia.exchangeofficial.HomePages.MobileRecharge;
import com.obralia.exchangeofficial.SendMoney.PayBill;
import com.obralia.exchangeofficial.SendMoney.SendMoneyBkash;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PayOutTest extends AppRun {
    /**
     * Balance as stored right after sign-in; later balances are compared against it within 0.001.
     */
    private double balance;

    @Before
    public void signInWithBalance() {
        signIn("local-user");
        // An empty or missing stored balance makes parseDouble throw here, failing every test in
        // the class.
        balance = Double.parseDouble(stored("balance"));
    }

    /** The payment reached the server: MainActivity opens and the refreshed balance is less by the amount. */
    private Intent assertPaid(android.app.Activity screen, double amount) {
        // Polls until an activity start is recorded, because the request is answered
        // asynchronously.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = started(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        refresh();
        // Example: with a stored balance of 1000 and an amount of 150 the refreshed balance must
        // be 850, within 0.001 to absorb floating-point parsing.
        assertEquals(balance - amount, Double.parseDouble(stored("balance")), 0.001);
        return home;
    }

    private void assertNothingSent(android.app.Activity screen) {
        settle();
        // A null result shows none of the earlier taps opened a screen.
        assertNull(started(screen));
        refresh();
        assertEquals(balance, Double.parseDouble(stored("balance")), 0.001);
    }

    private SendMoneyBkash wallet(String from) {
        // The from extra picks which provider the shared wallet screen shows, as the next two
        // tests check through the name and logo.
        return Robolectric.buildActivity(SendMoneyBkash.class, new Intent(app, SendMoneyBkash.class).putExtra("from", from)).setup().get();
    }

    @Test
    public void sendMoneyTakesTheAmountOff() throws Exception {
        SendMoneyBkash send = wallet("Nagad");
        assertEquals("নগদ", text(send, R.id.compnayName));
        assertEquals(R.drawable.nagad, shadowOf(((android.widget.ImageView) send.findViewById(R.id.logoCompnay)).getDrawable()).getCreatedFromResId());
        tap(send.findViewById(R.id.cashout));
        tap(send.findViewById(R.id.sendMoney));
        // Tapping cashout and then sendMoney must leave cashout unchecked, so the two switches act
        // as a single choice.
        assertTrue(!((Switch) send.findViewById(R.id.cashout)).isChecked());
        type(send, R.id.phoneno, "01812345678");
        type(send, R.id.amounttext, "150");
        type(send, R.id.pinNumber, "123456");
        tap(send.findViewById(R.id.go_next));
        // The returned intent is reused below to open the home screen after the payment.
        Intent home = assertPaid(send, 150);
        assertTrue(text(send, R.id.selectedBankText).startsWith("✅ Withdraw request submitted\nNew Balance: "));
        MainActivity main = launch(home);
        settle();
        tap(main.findViewById(R.id.tap_to_check_ballance));
        // The home shows the balance as a whole number: the long cast drops the fraction, so a
        // balance of 1000.0 less 150 is expected as 850.
        assertEquals(String.valueOf((long) (balance - 150)), text(main, R.id.ballance_text));
    }

    @Test
    public void sendMoneyChecksStopTheRequest() {
        SendMoneyBkash send = wallet("roket");
        assertEquals("রকেট", text(send, R.id.compnayName));
        tap(send.findViewById(R.id.go_next));
        // With every field empty, the phone check is the first to fail.
        assertEquals("Phone number cannot be empty", text(send, R.id.balanceText));
        type(send, R.id.phoneno, "01812345678");
        // The amount already exceeds the balance, yet the wrong PIN is reported first, so the PIN
        // is checked before funds.
        type(send, R.id.amounttext, String.valueOf(balance + 1));
        type(send, R.id.pinNumber, "654321");
        tap(send.findViewById(R.id.go_next));
        assertEquals("Invalid PIN entered", text(send, R.id.balanceText));
        type(send, R.id.pinNumber, "123456");
        tap(send.findViewById(R.id.go_next));
        // Only once the PIN is right does the too-large amount give its own message.
        assertEquals("Insufficient balance", text(send, R.id.balanceText));
        type(send, R.id.amounttext, "10");
        tap(send.findViewById(R.id.go_next));
        // With a valid amount, the remaining failing rule is that no action switch was set.
        assertEquals("Select an action (Send Money or Cashout)", text(send, R.id.balanceText));
        // Four refused taps must have sent nothing and left the balance unchanged.
        assertNothingSent(send);
    }

    @Test
    public void bankTransferToTheChosenBank() {
        BankTransfer transfer = launch(BankTransfer.class);
        RecyclerView banks = transfer.findViewById(R.id.bankinfo);
        assertEquals(3, banks.getAdapter().getItemCount());
        type(transfer, R.id.branch, "Kuala Lumpur");
        type(transfer, R.id.accountHolder, "Rahim Uddin");
        type(transfer, R.id.accountNo, "998877");
        type(transfer, R.id.amount, "200");
        type(transfer, R.id.pinNumber, "123456");
        tap(transfer.findViewById(R.id.go_next));
        // Submitting before a bank row is tapped is refused even with every other field filled.
        assertEquals("Please select a bank first!", text(transfer, R.id.selectedBankText));
        // Tapping row 1 selects the second of the three banks and reports it in the same text view
        // used for errors.
        tap(row(banks, 1));
        assertEquals("Selected Bank: RHB Bank", text(transfer, R.id.selectedBankText));
        type(transfer, R.id.pinNumber, "000000");
        tap(transfer.findViewById(R.id.go_next));
        assertEquals("Invalid PIN entered", text(transfer, R.id.selectedBankText));
        assertNull(started(transfer));

        type(transfer, R.id.pinNumber, "123456");
        tap(transfer.findViewById(R.id.go_next));
        // 200 comes off the balance once a bank is chosen and the PIN is right.
        assertPaid(transfer, 200);
        assertTrue(text(transfer, R.id.selectedBankText).startsWith("✅ Withdraw request submitted"));
    }

    @Test
    public void mobileRechargeToTheChosenOperator() {
        MobileRecharge recharge = launch(MobileRecharge.class);
        type(recharge, R.id.phone_no, "01712000000");
        type(recharge, R.id.amount, "50");
        type(recharge, R.id.pinNo, "123456");
        tap(recharge.findViewById(R.id.rechargeRequst));
        // The operator check fails first even with phone, amount and PIN all filled.
        assertEquals("Please select an operator first!", text(recharge, R.id.selectedName));

        tap(recharge.findViewById(R.id.robicard));
        assertEquals("Selected: Robi", text(recharge, R.id.selectedName));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.robiselect).getVisibility());
        // Selecting an operator also shows its tick view and sets the card background to the blue2
        // colour.
        assertEquals(ContextCompat.getColor(app, R.color.blue2), ((CardView) recharge.findViewById(R.id.robicard)).getCardBackgroundColor().getDefaultColor());
        type(recharge, R.id.pinNo, "111111");
        tap(recharge.findViewById(R.id.rechargeRequst));
        assertEquals("Incorrect PIN!", text(recharge, R.id.selectedName));
        type(recharge, R.id.pinNo, "123456");
        type(recharge, R.id.amount, String.valueOf(balance + 1));
        tap(recharge.findViewById(R.id.rechargeRequst));
        assertEquals("Insufficient balance!", text(recharge, R.id.selectedName));
        // A lone dot is not a number and gives the invalid-amount message.
        type(recharge, R.id.amount, ".");
        tap(recharge.findViewById(R.id.rechargeRequst));
        assertEquals("Invalid amount!", text(recharge, R.id.selectedName));
        assertNull(started(recharge));

        type(recharge, R.id.amount, "50");
        tap(recharge.findViewById(R.id.rechargeRequst));
        assertPaid(recharge, 50);
    }

    @Test
    public void driveOfferRechargesThePickedOffer() {
        // The controller is kept so the screen can later be paused, stopped and destroyed by hand.
        ActivityController<DriveOffer> screen = Robolectric.buildActivity(DriveOffer.class).setup();
        DriveOffer offers = screen.get();
        TabLayout tabs = offers.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        ViewPager2 pager = offers.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        settle();
        // ViewPager2 tags its fragments "f" plus the page position, so after moving to page 1 and
        // settling, the second tab's fragment is found as f1.
        RecyclerView skitto = offers.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.recyclerViewOffers);
        assertEquals(1, skitto.getAdapter().getItemCount());
        pager.setCurrentItem(0, false);
        settle();
        RecyclerView gp = offers.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.recyclerViewOffers);
        assertEquals(2, gp.getAdapter().getItemCount());

        tap(row(gp, 1));
        // The second offer costs more than the balance and is refused with a toast.
        assertEquals("Insufficient balance!", ShadowToast.getTextOfLatestToast());
        tap(row(gp, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows the price with the currency sign and fills the amount field with the
        // bare number.
        assertEquals("৳ 499", ((android.widget.TextView) dialog.findViewById(R.id.priceText)).getText().toString());
        assertEquals("499", ((android.widget.TextView) dialog.findViewById(R.id.amount)).getText().toString());
        ((android.widget.TextView) dialog.findViewById(R.id.phone_no)).setText("01712000000");
        ((android.widget.TextView) dialog.findViewById(R.id.pinNo)).setText("123456");
        tap(dialog.findViewById(R.id.rechargeRequst));
        // 499 comes off the balance for the first offer.
        assertPaid(offers, 499);

        // the screen is closed before the answer comes: the recharge is made all the same
        tap(row(gp, 0));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.phone_no)).setText("01712000000");
        ((android.widget.TextView) dialog.findViewById(R.id.pinNo)).setText("123456");
        // The click is made and the screen destroyed before settle runs, so the answer can only
        // arrive after the activity is gone.
        dialog.findViewById(R.id.rechargeRequst).performClick();
        screen.pause().stop().destroy();
        settle();
        refresh();
        // Two 499 recharges in all, so the balance must end 998 below the starting value.
        assertEquals(balance - 998, Double.parseDouble(stored("balance")), 0.001);
    }

    @Test
    public void payBillToTheChosenCompany() {
        PayBill bill = launch(PayBill.class);
        type(bill, R.id.mitterId, "44556677");
        type(bill, R.id.amountEditText, "300");
        type(bill, R.id.pinNo, "123456");
        tap(bill.findViewById(R.id.go_next));
        // Without a chosen company the request is refused with a toast.
        assertEquals("Select a company", ShadowToast.getTextOfLatestToast());

        RecyclerView companies = bill.findViewById(R.id.recyclerView);
        tap(row(companies, 2));
        assertEquals("Selected: DPDC", ShadowToast.getTextOfLatestToast());
        // Row 2 becomes the selection: its checkbox is visible while the first row's stays
        // invisible.
        assertEquals(View.VISIBLE, row(companies, 2).findViewById(R.id.checkedBox).getVisibility());
        assertEquals(View.INVISIBLE, row(companies, 0).findViewById(R.id.checkedBox).getVisibility());
        type(bill, R.id.pinNo, "000000");
        tap(bill.findViewById(R.id.go_next));
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        type(bill, R.id.pinNo, "123456");
        type(bill, R.id.amountEditText, String.valueOf(balance + 1));
        tap(bill.findViewById(R.id.go_next));
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        assertNull(started(bill));

        type(bill, R.id.amountEditText, "300");
        tap(bill.findViewById(R.id.go_next));
        // 300 comes off the balance once a company, the PIN and the amount are all accepted.
        assertPaid(bill, 300);
    }
}
