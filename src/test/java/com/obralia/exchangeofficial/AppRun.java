package com.obralia.exchangeofficial;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.appsServer.UserDataFetcher;
import com.obralia.exchangeofficial.stubs.Servers;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app's tests share: the stand-in servers, a signed-in user, and a person's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected Application app;

    /**
     * Servers start before each test, and "firebase.uid" is cleared so each test begins signed
     * out.
     */
    @Before
    public void startServers() throws Exception {
        Servers.start();
        app = RuntimeEnvironment.getApplication();
        System.clearProperty("firebase.uid");
    }

    /** Stores the account of this signed-in user as the app does, through UserDataFetcher. */
    protected void signIn(String firebaseUid) {
        System.setProperty("firebase.uid", firebaseUid);
        refresh();
    }

    protected void refresh() {
        // Blanking "account_status" first gives a marker: the wait ends once saveUserData writes
        // it again. commit() makes the blank visible before the fetch starts.
        app.getSharedPreferences("AppsData", Context.MODE_PRIVATE).edit().putString("account_status", "").commit();
        UserDataFetcher.saveUserData(app);
        // After 10 s this returns even if nothing was stored, and callers then see the old data.
        idleUntil(() -> !stored("account_status").isEmpty());
    }

    protected String stored(String key) {
        return UserDataFetcher.userDetails(app, key);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must be explicit.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity started last, taken off the list of started ones; or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Row of a list, laid out on a large screen so that every row has its view. */
    protected static View row(RecyclerView list, int position) {
        // The list is measured at exactly 5000 × 5000 px, so every row within that height is laid
        // out. A row past it is null, which tap() rejects.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 5000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        // Runs the work posted to the main thread so the click's effects can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for a second, while the network and the servers answer. */
    protected static void settle() {
        // 20 rounds × 50 ms ≈ 1 s, a fixed wait whatever the progress.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper while the network and the servers answer, until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier done) {
        // 200 rounds × 50 ms = 10 s at most, stopping early once the condition holds. A timeout
        // does not fail the test; the assertions after it do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs anything posted during the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
