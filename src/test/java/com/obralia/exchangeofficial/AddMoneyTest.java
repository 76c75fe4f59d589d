/*
 * Robolectric tests of the add-money flow against the servers AppRun starts: choosing a wallet or
 * bank on AddMoney, converting the typed amount at the chosen currency rate, checking phone, PIN
 * and receipt, and the pending deposit then recorded. Each test taps views, launches the activity
 * each screen starts, and reads results back through UserDataFetcher after a refresh. The last
 * test routes HTTP through an unreachable proxy to show that without loaded rates nothing is
 * submitted.
 */
package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.addmoney.AddMoney;
import com.obralia.exchangeofficial.addmoney.AddMoneyBank;
import com.obralia.exchangeofficial.addmoney.MobileBanking;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddMoneyTest extends AppRun {

    /**
     * refresh() re-fetches the user's data so the new request is included; the newest deposit is
     * taken to be the last element, and an empty array makes getJSONObject throw.
     */
    private JSONObject lastDeposit() throws Exception {
        refresh();
        JSONArray deposits = new JSONArray(UserDataFetcher.getTableData(app, "depositerequest"));
        return deposits.getJSONObject(deposits.length() - 1);
    }

    private MobileBanking openWallet(int card) throws Exception {
        AddMoney addMoney = launch(AddMoney.class);
        tap(addMoney.findViewById(card));
        tap(addMoney.findViewById(R.id.go_next));
        // The started intent must name MobileBanking, or this assignment fails with a cast error.
        MobileBanking wallet = launch(started(addMoney));
        // The spinner gets an adapter only once the rates have loaded; idleUntil waits up to 10 s.
        idleUntil(() -> ((Spinner) wallet.findViewById(R.id.baseCurrencySpinner)).getAdapter() != null);
        return wallet;
    }

    @Test
    public void walletDepositIsRecordedAsPendingRequest() throws Exception {
        signIn("local-user");
        MobileBanking wallet = openWallet(R.id.nagadcard);
        assertEquals("Nagad", text(wallet, R.id.selected));
        assertEquals("01711000002", text(wallet, R.id.accountNo));
        tap(wallet.findViewById(R.id.compyText));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("01711000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        type(wallet, R.id.amountEditText, "100");
        // At the default rate 100 becomes 3,250 taka, i.e. 32.5 per unit, shown with a thousands
        // separator.
        assertEquals("3,250 Bangladeshi Tk", text(wallet, R.id.resultTextView));
        type(wallet, R.id.number_send, "01799887766");
        type(wallet, R.id.pinNumber, "123456");
        tap(wallet.findViewById(R.id.go_next));
        // Home must be started right after the tap; the success toast may come later, so it is
        // awaited.
        assertEquals(MainActivity.class.getName(), started(wallet).getComponent().getClassName());
        idleUntil(() -> "Deposit request submitted".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject deposit = lastDeposit();
        assertEquals("pending", deposit.getString("status"));
        assertEquals("Nagad", deposit.getString("bankName"));
        assertEquals("3,250", deposit.getString("bdtAmount"));
        // The currency is recorded by the chosen spinner entry's country name.
        assertEquals("Saudi Arabia", deposit.getString("currency"));
        assertEquals("01799887766", deposit.getString("phone"));
    }

    @Test
    public void walletChecksAndConversionAtTheChosenRate() throws Exception {
        AddMoney addMoney = launch(AddMoney.class);
        // With no card or bank chosen, Next only shows a toast and starts nothing.
        tap(addMoney.findViewById(R.id.go_next));
        assertEquals("Select Bank", ShadowToast.getTextOfLatestToast());
        assertNull(started(addMoney));

        signIn("local-user");
        // Counted before the attempt so the wrong-PIN case can be shown to add no request.
        int deposits = new JSONArray(UserDataFetcher.getTableData(app, "depositerequest")).length();
        MobileBanking wallet = openWallet(R.id.bkashcard);
        ((Spinner) wallet.findViewById(R.id.baseCurrencySpinner)).setSelection(2);
        settle();
        type(wallet, R.id.amountEditText, "10.5");
        // Entry 2's rate is 316.2 per unit: 10.5 × 316.2 = 3,320.1.
        assertEquals("3,320.1 Bangladeshi Tk", text(wallet, R.id.resultTextView));

        tap(wallet.findViewById(R.id.go_next));
        // With both phone and PIN empty, the phone is reported, on the field rather than by toast.
        assertEquals("Enter phone number", ((EditText) wallet.findViewById(R.id.number_send)).getError().toString());
        type(wallet, R.id.number_send, "01799887766");
        type(wallet, R.id.pinNumber, "000000");
        tap(wallet.findViewById(R.id.go_next));
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertNull(started(wallet));
        refresh();
        assertEquals(deposits, new JSONArray(UserDataFetcher.getTableData(app, "depositerequest")).length());
    }

    @Test
    public void bankDepositUploadsTheReceipt() throws Exception {
        signIn("local-user");
        AddMoney addMoney = launch(AddMoney.class);
        RecyclerView banks = addMoney.findViewById(R.id.bankInfoDaynamic);
        // row() lays the list out on a large area so position 4 has a view to tap.
        tap(row(banks, 4));
        Intent intent = started(addMoney);
        assertEquals("Dutch Bangla Bank", intent.getStringExtra("selected_name"));

        AddMoneyBank bank = launch(intent);
        idleUntil(() -> ((Spinner) bank.findViewById(R.id.baseCurrencySpinner)).getAdapter() != null);
        assertEquals("Dutch Bangla Bank", text(bank, R.id.nameOfBank));
        assertEquals("একাউন্ট নাম্বার: 1201100045678", text(bank, R.id.accoutnNumber));
        tap(bank.findViewById(R.id.copyholdername));
        assertEquals("Copied: Exchange Official Ltd", ShadowToast.getTextOfLatestToast());

        type(bank, R.id.amountEditText, "20");
        assertEquals("650 Bangladeshi Tk", text(bank, R.id.resultTextView));
        type(bank, R.id.bankAccountNumber, "5566778899");
        type(bank, R.id.pinno, "999999");
        tap(bank.findViewById(R.id.go_next));
        // The PIN is checked before the receipt image: a wrong PIN is reported even with no image
        // chosen.
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.pinno, "123456");
        tap(bank.findViewById(R.id.go_next));
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
        assertNull(started(bank));

        tap(bank.findViewById(R.id.openGlary));
        SignUpTest.pickImage(bank);
        tap(bank.findViewById(R.id.go_next));
        assertEquals(MainActivity.class.getName(), started(bank).getComponent().getClassName());
        idleUntil(() -> "Deposit request submitted".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject deposit = lastDeposit();
        assertEquals("Dutch Bangla Bank", deposit.getString("bankName"));
        assertEquals("650", deposit.getString("bdtAmount"));
        assertEquals("5566778899", deposit.getString("phone"));
        // The receipt is uploaded, and its stored address lies under uploads/ of the base named by
        // the apps.api.base property.
        assertTrue(deposit.getString("imageUrl").startsWith(System.getProperty("apps.api.base") + "uploads/"));
    }

    @Test
    public void withoutCurrencyRatesNothingIsSent() throws Exception {
        signIn("local-user");
        AddMoney addMoney = launch(AddMoney.class);
        tap(addMoney.findViewById(R.id.bkashcard));
        tap(addMoney.findViewById(R.id.go_next));
        // started() takes each intent off the list, so reading it after each tap pairs it with its
        // screen.
        Intent walletIntent = started(addMoney);
        tap(row(addMoney.findViewById(R.id.bankInfoDaynamic), 4));
        Intent bankIntent = started(addMoney);

        // the rates request fails: it goes through a proxy that is not there
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // An empty list is needed because the JVM's default sends localhost and 127.* addresses
        // directly, past the proxy.
        System.setProperty("http.nonProxyHosts", "");
        MobileBanking wallet;
        AddMoneyBank bank;
        try {
            wallet = launch(walletIntent);
            bank = launch(bankIntent);
            settle();
        } finally {
            // Cleared even on failure so later tests reach the servers; the rate requests were
            // already made during launch and settle.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        assertNull(((Spinner) wallet.findViewById(R.id.baseCurrencySpinner)).getAdapter());

        type(wallet, R.id.amountEditText, "100");
        type(wallet, R.id.number_send, "01799887766");
        type(wallet, R.id.pinNumber, "123456");
        tap(wallet.findViewById(R.id.go_next));
        // Valid phone and PIN are not enough: with no rate the amount counts as invalid.
        assertEquals("Enter a valid amount", ((EditText) wallet.findViewById(R.id.amountEditText)).getError().toString());
        assertNull(started(wallet));

        type(bank, R.id.amountEditText, "20");
        type(bank, R.id.pinno, "123456");
        tap(bank.findViewById(R.id.go_next));
        // The bank screen reports the same check with a toast instead of a field error.
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertNull(started(bank));
    }
}
