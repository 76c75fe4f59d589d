/*
 * Walks the account-creation screens one, two, five and six in order, plus their field checks and
 * a refusal from the server. The main path launches each screen from the intent the previous one
 * started, so the name, phone, account type and uploaded image travel the way the app passes them.
 * The uploaded image URL is read from the logininfo preferences, and after the last screen the
 * values saved for the account are compared with what was typed. The uid is set through a system
 * property before the screens run, and the main path uses a new uid each run so the server creates
 * a fresh account.
 */
package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.obralia.exchangeofficial.createaccount.CreateAccountFive;
import com.obralia.exchangeofficial.createaccount.CreateAccountOne;
import com.obralia.exchangeofficial.createaccount.CreateAccountSix;
import com.obralia.exchangeofficial.createaccount.CreateAccountTow;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SignUpTest extends AppRun {

    private String login(String key) {
        // Returns an empty string when the key is absent, which the upload wait below treats as
        // not yet uploaded.
        return app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).getString(key, "");
    }

    /** A photo picked in the gallery, handed back to the screen that asked for it. */
    static void pickImage(Activity activity) throws Exception {
        // Takes the screen's pending gallery request and answers it with RESULT_OK and a file copy
        // of the photo.png test resource, as if the user had picked it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The resource is copied to a temp file so the result can carry a file Uri.
        File photo = File.createTempFile("photo", ".png");
        try (var in = SignUpTest.class.getResourceAsStream("/photo.png")) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheHome() throws Exception {
        // nanoTime keeps the uid unique, so repeated runs do not meet an account that already
        // exists.
        String firebaseUid = "new-user-" + System.nanoTime();
        System.setProperty("firebase.uid", firebaseUid);

        CreateAccountOne one = launch(CreateAccountOne.class);
        type(one, R.id.nameEditext, "সালমা বেগম");
        tap(one.findViewById(R.id.go_next));

        CreateAccountTow tow = launch(started(one));
        type(tow, R.id.phoneEditText, "+8801911223344");
        // The switch sets the account type to agent, which screen five shows and the stored
        // account must hold.
        tap(tow.findViewById(R.id.agent_switch));
        tap(tow.findViewById(R.id.select_profile_image));
        pickImage(tow);
        // The upload finishes asynchronously; its URL must lie under the uploads path of the API
        // base.
        idleUntil(() -> !login("uploadedImageUrl").isEmpty());
        assertTrue(login("uploadedImageUrl").startsWith(System.getProperty("apps.api.base") + "uploads/"));
        tap(tow.findViewById(R.id.go_next));

        CreateAccountFive five = launch(started(tow));
        // Each summary line is a fixed label, a dash and the value from the earlier screens; the
        // country line is derived from the phone number's prefix.
        assertEquals("\u09a8\u09be\u09ae - সালমা বেগম", text(five, R.id.userName));
        assertEquals("\u09a8\u09be\u09ae\u09cd\u09ac\u09be\u09b0 - +8801911223344", text(five, R.id.phoneNo));
        assertEquals("\u09a6\u09c7\u09b6 - Bangladesh", text(five, R.id.country));
        assertEquals("\u098f\u0995\u09be\u0989\u09a8\u09cd\u099f - agent", text(five, R.id.accountType));
        idleUntil(() -> ((ImageView) five.findViewById(R.id.selectedImage)).getDrawable() != null);
        assertNotNull(((ImageView) five.findViewById(R.id.selectedImage)).getDrawable());
        type(five, R.id.pin_no, "246810");
        type(five, R.id.confirm_pin, "246810");
        tap(five.findViewById(R.id.go_next_w));

        CreateAccountSix six = launch(started(five));
        idleUntil(() -> shadowOf(six).peekNextStartedActivity() != null);
        Intent home = started(six);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Every value entered across the screens must reach the stored account, including the PIN
        // and the uploaded image URL.
        assertEquals(firebaseUid, stored("firebase_uid"));
        assertEquals("সালমা বেগম", stored("username"));
        assertEquals("+8801911223344", stored("phoneNo"));
        assertEquals("agent", stored("accountType"));
        assertEquals("246810", stored("pinno"));
        assertEquals(login("uploadedImageUrl"), stored("image_url"));

        MainActivity main = launch(home);
        settle();
        assertEquals("সালমা বেগম", text(main, R.id.userName));
    }

    @Test
    public void eachScreenKeepsAMistakeWithItsError() {
        CreateAccountOne one = launch(CreateAccountOne.class);
        tap(one.findViewById(R.id.go_next));
        // An empty name is refused with an error on the field and no next screen.
        assertEquals("Please enter your name", ((EditText) one.findViewById(R.id.nameEditext)).getError().toString());
        assertNull(started(one));

        CreateAccountTow tow = launch(CreateAccountTow.class);
        tap(tow.findViewById(R.id.go_next));
        assertEquals("Please enter your phone number", ((EditText) tow.findViewById(R.id.phoneEditText)).getError().toString());
        assertNull(started(tow));

        CreateAccountFive five = launch(CreateAccountFive.class);
        // Five digits is refused for length before the match with confirm is checked.
        type(five, R.id.pin_no, "12345");
        tap(five.findViewById(R.id.go_next_w));
        assertEquals("PIN must be 6 digits", ((EditText) five.findViewById(R.id.pin_no)).getError().toString());
        type(five, R.id.pin_no, "123456");
        type(five, R.id.confirm_pin, "654321");
        tap(five.findViewById(R.id.go_next_w));
        assertEquals("PIN and confirm PIN do not match", ((EditText) five.findViewById(R.id.confirm_pin)).getError().toString());
        assertNull(started(five).getComponent()); // only the location permission was asked for

        // commit writes synchronously, so the next CreateAccountFive reads this number at once.
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putString("phoneNo", "+11234567890").commit();
        assertEquals("\u09a6\u09c7\u09b6 - ", text(launch(CreateAccountFive.class), R.id.country)); // a number of no region
    }

    @Test
    public void whatsAppIconOpensTheFetchedLink() {
        CreateAccountOne one = launch(CreateAccountOne.class);
        // The link is fetched over the network, so the click is repeated inside the poll until a
        // press finds it loaded and starts a view intent.
        idleUntil(() -> {
            one.findViewById(R.id.whatsApp).performClick();
            return shadowOf(one).peekNextStartedActivity() != null;
        });
        Intent view = started(one);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://wa.me/8801700000001", view.getDataString());
    }

    @Test
    public void accountNotCreatedShowsTheServersMessage() {
        // Reusing the uid of the existing test account makes the server refuse to create it.
        System.setProperty("firebase.uid", "local-user");
        CreateAccountSix six = launch(CreateAccountSix.class);
        // The screen must show the server's message and not go on to another screen.
        idleUntil(() -> !text(six, R.id.error_details).isEmpty());
        assertEquals("Account already exists", text(six, R.id.error_details));
        assertNull(started(six));
    }
}
