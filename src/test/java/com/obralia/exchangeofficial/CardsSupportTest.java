/*
 * Drives the card list, the add-card form, the support links, the about page and three wallet
 * screens through Robolectric, using the AppRun helpers. The card test counts the list rows and
 * adds a card through the form. It waits until the form hands over to MainActivity, then refreshes
 * and relaunches the list to find one more row holding the new number. The form test reuses one
 * screen for five bad inputs, clearing every field's error first so each check sees only the error
 * from its own tap. The remaining tests check list sizes, the intent a support row starts and the
 * URL the about page loads.
 */
package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.AddCard.AddCard;
import com.obralia.exchangeofficial.AddCard.TotalCards;
import com.obralia.exchangeofficial.HomePages.AboutUs;
import com.obralia.exchangeofficial.SendMoney.SendMoneyNagad;
import com.obralia.exchangeofficial.SendMoney.SendMoneyRocket;
import com.obralia.exchangeofficial.SendMoney.SendMoneyUpay;

import org.junit.Test;

public class CardsSupportTest extends AppRun {

    @Test
    public void addedCardIsListedAfterTheRefresh() throws Exception {
        signIn("local-user");
        TotalCards cards = launch(TotalCards.class);
        RecyclerView list = cards.findViewById(R.id.cardHistory);
        // The row count is taken before adding, so the later check is relative to whatever the
        // server already holds rather than a fixed number.
        int before = list.getAdapter().getItemCount();
        assertEquals("4111111111111111", ((TextView) row(list, 0).findViewById(R.id.cardNumber)).getText().toString());
        tap(cards.findViewById(R.id.go_next));

        // The tap only records an intent; launching from started(cards) builds the form from that
        // intent, so the test follows the real navigation path.
        AddCard add = launch(started(cards));
        type(add, R.id.cardNumber, "5500005555555559");
        type(add, R.id.bilingNumber, "01712345678");
        type(add, R.id.expireDate, "11/29");
        type(add, R.id.cvc, "321");
        tap(add.findViewById(R.id.go_next));
        // Saving goes over the network, so the test polls until the form starts its next activity
        // instead of asserting right after the tap.
        idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(add).getComponent().getClassName());

        // refresh runs before a new TotalCards is launched, so the second list is built after the
        // update; the new card is expected at index before, just after the rows counted earlier.
        refresh();
        RecyclerView after = launch(TotalCards.class).findViewById(R.id.cardHistory);
        assertEquals(before + 1, after.getAdapter().getItemCount());
        TextView added = row(after, before).findViewById(R.id.cardNumber);
        assertEquals("5500005555555559", added.getText().toString());
    }

    /**
     * Fills the four fields from the parallel ids and values arrays (card, billing, expiry, cvc in
     * that order), taps go_next and reads the error on the one named field; for example "12" as
     * cvc with the other three valid must leave the 3-or-4-digit message on the cvc field.
     */
    private static void assertRefused(AddCard add, String card, String billing, String expiry, String cvc, int field, String error) {
        int[] ids = {R.id.cardNumber, R.id.bilingNumber, R.id.expireDate, R.id.cvc};
        String[] values = {card, billing, expiry, cvc};
        for (int i = 0; i < ids.length; i++) {
            type(add, ids[i], values[i]);
            ((EditText) add.findViewById(ids[i])).setError(null);
        }
        tap(add.findViewById(R.id.go_next));
        assertEquals(error, ((EditText) add.findViewById(field)).getError().toString());
    }

    @Test
    public void addCardReportsEachMistake() {
        AddCard add = launch(AddCard.class);
        assertRefused(add, "", "01712345678", "11/29", "321", R.id.cardNumber, "Enter card number");
        // Eleven digits is one short of the 12-digit minimum.
        assertRefused(add, "12345678901", "01712345678", "11/29", "321", R.id.cardNumber, "Card number should be 12-19 digits");
        assertRefused(add, "5500005555555559", "", "11/29", "321", R.id.bilingNumber, "Enter billing number");
        // Month 13 is outside 01 to 12, so the expiry is refused even though it has the MM/YY
        // shape.
        assertRefused(add, "5500005555555559", "01712345678", "13/29", "321", R.id.expireDate, "Use MM/YY format");
        assertRefused(add, "5500005555555559", "01712345678", "11/29", "12", R.id.cvc, "CVC should be 3 or 4 digits");
        // settle lets pending work finish, so the null check covers all five refused taps.
        settle();
        assertNull(started(add));
    }

    @Test
    public void supportListsTheLinksAndATapOpensOne() {
        signIn("local-user");
        Support support = launch(Support.class);
        RecyclerView links = support.findViewById(R.id.recyclerViewSupport);
        // Row 1 is the second of the three support links; tapping the row itself must fire a VIEW
        // intent with that link as its data.
        assertEquals(3, links.getAdapter().getItemCount());
        assertEquals("telegram", ((TextView) row(links, 1).findViewById(R.id.supportName)).getText().toString());
        tap(row(links, 1));
        Intent open = started(support);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://t.me/exchange_official_support", open.getDataString());
    }

    @Test
    public void aboutUsLoadsTheAboutAddress() {
        signIn("local-user");
        AboutUs about = launch(AboutUs.class);
        WebView page = about.findViewById(R.id.pdfWebView);
        // The expected URL follows whatever apps.api.base the test run sets, with about.html
        // appended.
        assertEquals(System.getProperty("apps.api.base") + "about.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theThreeWalletScreensOpen() {
        // Only checks that each wallet screen can be created and set up without throwing; there is
        // no assertion.
        launch(SendMoneyNagad.class);
        launch(SendMoneyRocket.class);
        launch(SendMoneyUpay.class);
    }
}
