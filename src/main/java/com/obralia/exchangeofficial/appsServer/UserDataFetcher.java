/*
 * Downloads the signed-in user's profile and data tables from the server and caches them as
 * strings in the AppsData SharedPreferences file, with two readers for the cached values.
 * saveUserData shows a blocking progress dialog on the calling thread, posts the Firebase UID as a
 * multipart form from a background thread, and returns before the reply arrives; success, false
 * status and exceptions each post back to the main looper to dismiss the dialog. userDetails and
 * getTableData only read what an earlier successful fetch stored, so callers get empty defaults
 * until then.
 */
package com.obralia.exchangeofficial.appsServer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserDataFetcher {

    private static final String TAG = "UserDataFetcher";
    /**
     * One client shared by every fetch, so OkHttp can reuse its connection pool and threads
     * instead of building them per call.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void saveUserData(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is sent and no dialog appears.
        if (user == null) {
            Log.e(TAG, "User not logged in");
            return;
        }

        // ✅ Progress dialog দেখাবে
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching user data...");
        // Not cancelable, so the dialog stays until one of the three posted callbacks below
        // dismisses it.
        progressDialog.setCancelable(false);
        // The dialog is created and shown on the caller's thread, so saveUserData is meant to be
        // called from the main thread with an activity context.
        progressDialog.show();

        String firebaseUid = user.getUid();
        String apiUrl = AppsApis.Userdata;

        new Thread(() -> {
            try {
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("firebase_uid", firebaseUid)
                        .build();

                Request request = new Request.Builder()
                        .url(apiUrl)
                        .post(body)
                        .build();

                // execute blocks until the reply arrives, which is why the call runs in its own
                // thread; network failures throw into the catch below.
                Response response = client.newCall(request).execute();
                String responseString = response.body().string();
                Log.d(TAG, "Response received, length: " + responseString.length());

                // A reply that is not a JSON object makes this constructor throw, which also ends
                // up in the catch.
                JSONObject json = new JSONObject(responseString);
                // getBoolean throws if status is missing; on true, data must hold a user object or
                // the catch takes over.
                if (json.getBoolean("status")) {
                    JSONObject dataJson = json.getJSONObject("data");

                    SharedPreferences sharedPref = context.getSharedPreferences("AppsData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // save user
                    JSONObject userJson = dataJson.getJSONObject("user");
                    // Each getString throws when its key is missing, so one absent user field
                    // aborts before apply and nothing from this fetch is saved.
                    editor.putString("uid", userJson.getString("uid"));
                    editor.putString("firebase_uid", userJson.getString("firebase_uid"));
                    editor.putString("username", userJson.getString("username"));
                    editor.putString("phoneNo", userJson.getString("phoneNo"));
                    editor.putString("image_url", userJson.getString("image_url"));
                    editor.putString("accountType", userJson.getString("accountType"));
                    editor.putString("pinno", userJson.getString("pinno"));
                    editor.putString("location", userJson.getString("location"));
                    editor.putString("balance", userJson.getString("balance"));
                    editor.putString("fcm_token", userJson.getString("fcm_token"));
                    editor.putString("account_status", userJson.getString("account_status"));

                    // save table arrays
                    String[] tables = {
                            "widthrow", "rechargerequest", "paybill", "notification",
                            "history", "flaxiload", "deposits", "depositerequest",
                            "service_country", "whatsapp", "currencyrate", "bundil",
                            "banner", "bankinfo", "user_cards", "notic", "depositeBankInfo"
                    };

                    // Each listed table present in data is stored as its JSON array text under the
                    // same key; tables absent from data are skipped and keep whatever an earlier
                    // fetch saved.
                    for (String table : tables) {
                        if (dataJson.has(table)) {
                            editor.putString(table, dataJson.getJSONArray(table).toString());
                        }
                    }

                    // apply writes to disk in the background, but readers using the same
                    // preferences file in this process see the new values at once.
                    editor.apply();

                    // ✅ Main Thread এ সফল লগ
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The dialog may only be touched on the main thread, hence each outcome is
                        // posted to the main looper before dismissing.
                        Log.d(TAG, "User & table data saved to SharedPreferences!");
                        progressDialog.dismiss();
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.e(TAG, "API returned false status");
                        progressDialog.dismiss();
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from network to parsing, still dismisses the dialog so the screen
                // is not left blocked.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Log.e(TAG, "Error fetching user data: " + e.getMessage());
                    progressDialog.dismiss();
                });
            }
        }).start();
    }

    // ✅ Utility method to fetch saved data
    public static String userDetails(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppsData", Context.MODE_PRIVATE);
        // Returns an empty string for a key never saved, e.g. before the first successful fetch.
        return sharedPref.getString(key, "");
    }

    // ✅ Utility method to fetch table arrays
    public static String getTableData(Context context, String tableName) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppsData", Context.MODE_PRIVATE);
        // Falls back to an empty JSON array so callers can parse the result without a presence
        // check; a stored value is the array text written by saveUserData.
        return sharedPref.getString(tableName, "[]"); // default empty array
    }
}
