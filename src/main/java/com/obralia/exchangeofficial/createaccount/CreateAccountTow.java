/*
 * Sign-up step that collects a phone number, an account type and an optional profile photo.
 * Picking a photo shows it at once and uploads it on a background thread with OkHttp; a reply with
 * status "success" stores its image_url as uploadedImageUrl in "logininfo". Next requires a
 * non-empty phone, saves phoneNo and accountType to the same preferences and opens
 * CreateAccountFive; CreateAccountSix later sends all these keys. The upload is not awaited, so
 * the photo's address is stored whenever the reply arrives, possibly after the user has moved on.
 */
package com.obralia.exchangeofficial.createaccount;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CreateAccountTow extends AppCompatActivity {
    AppCompatButton go_next;
    private EditText phoneEditText;
    private Switch personal_switch, agent_switch;
    private ImageView userPhoto;
    /**
     * Keeps the last value picked: unchecking a switch changes nothing, so with both switches off
     * the earlier type is still saved.
     */
    private String accountType = "personal";

    /**
     * Registered in a field initializer because a launcher must exist before the activity is
     * started; a cancelled pick delivers null and is ignored.
     */
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) {
                    Glide.with(this).load(uri).into(userPhoto);
                    uploadImage(uri);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_create_account_tow);

        // Make status bar transparent
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        getWindow().setNavigationBarColor(getResources().getColor(R.color.blue2));

        go_next = findViewById(R.id.go_next);
        phoneEditText = findViewById(R.id.phoneEditText);
        personal_switch = findViewById(R.id.personal_switch);
        agent_switch = findViewById(R.id.agent_switch);
        userPhoto = findViewById(R.id.userPhoto);
        LinearLayout select_profile_image = findViewById(R.id.select_profile_image);

        // personal or agent: only one at a time
        personal_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                agent_switch.setChecked(false);
                accountType = "personal";
            }
        });
        agent_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                personal_switch.setChecked(false);
                accountType = "agent";
            }
        });
        // Set after the listeners are attached so the default runs them: agent is unchecked and
        // accountType matches the switch.
        personal_switch.setChecked(true);

        select_profile_image.setOnClickListener(v -> pickImageLauncher.launch("image/*"));

        go_next.setOnClickListener(v -> {
            String phone = phoneEditText.getText().toString().trim();

            // Check empty
            if (phone.isEmpty()) {
                phoneEditText.setError("Please enter your phone number");
                phoneEditText.requestFocus();
                return;
            }

            // Only emptiness is checked; the trimmed text is saved as typed, with no format check.
            getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit()
                    .putString("phoneNo", phone)
                    .putString("accountType", accountType)
                    .apply();

            startActivity(new Intent(this, CreateAccountFive.class));
        });

        ImageView back = findViewById(R.id.back);
        // A lambda needs the qualified super to reach the activity's own back handling, which
        // finishes this screen.
        back.setOnClickListener(v -> CreateAccountTow.super.onBackPressed());
    }

    // Profile photo to the server; its address is kept for the account
    private void uploadImage(Uri uri) {
        // execute() below blocks until the reply arrives, so the request runs off the main thread.
        new Thread(() -> {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // The whole image is read into memory and always sent as profile.jpg with a
                // generic binary type, whatever the picked format.
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image", "profile.jpg",
                                RequestBody.create(in.readAllBytes(), MediaType.parse("application/octet-stream")))
                        .build();
                Request request = new Request.Builder().url(AppsApis.ImageUpload).post(body).build();
                Response response = new OkHttpClient().newCall(request).execute();
                JSONObject json = new JSONObject(response.body().string());
                // optString gives an empty string for a missing status, so such a reply counts as
                // a failure.
                if (json.optString("status").equals("success")) {
                    getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit()
                            .putString("uploadedImageUrl", json.optString("image_url"))
                            .apply();
                    // Toasts must be shown from the main thread.
                    runOnUiThread(() -> Toast.makeText(this, "Photo uploaded", Toast.LENGTH_SHORT).show());
                } else {
                    runOnUiThread(() -> Toast.makeText(this, "Image upload failed", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                // Any failure, from opening the stream to parsing the reply, ends here with its
                // message.
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "Upload failed: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
