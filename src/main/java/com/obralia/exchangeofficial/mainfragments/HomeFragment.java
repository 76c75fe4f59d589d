/*
 * Builds the home screen. On view creation it binds the layout's views and wires taps that open
 * other activities or dialogs. It then fills the screen from tables read through UserDataFetcher:
 * profile, balance, currency rates shown both as a scrolling ticker and as a list, and banner
 * slides. Finally it shows the first notice, if there is one. The device's last location is
 * reverse-geocoded on a worker thread to label the address view. An error in the main load step
 * shows a toast and returns the view early, which also skips the notice.
 */
package com.obralia.exchangeofficial.mainfragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.AddCard.TotalCards;
import com.obralia.exchangeofficial.Chatas.GroupChat;
import com.obralia.exchangeofficial.Chatas.HelpCenter;
import com.obralia.exchangeofficial.CurrencyRate.CurrencyAdapter;
import com.obralia.exchangeofficial.CurrencyRate.CurrencyRateModel;
import com.obralia.exchangeofficial.DriveOffer.DriveOffer;
import com.obralia.exchangeofficial.HomePages.AboutUs;
import com.obralia.exchangeofficial.HomePages.BankTransfer;
import com.obralia.exchangeofficial.HomePages.MobileRecharge;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.SendMoney.PayBill;
import com.obralia.exchangeofficial.SendMoney.SendMoneyBkash;
import com.obralia.exchangeofficial.Support;
import com.obralia.exchangeofficial.addmoney.AddMoney;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;
import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.AnimationTypes;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    LinearLayout tapToCheckBalance,loan_layout,go_about_us;
    ImageView takaImg;
    TextView tapBalanceText, balanceText;
    /**
     * Set while the balance is showing, so taps during the three-second reveal start no second
     * animation.
     */
    boolean isBalanceShown = false;
    String videoId = "";
    LinearLayout go_to_bkash, go_to_nagad, go_to_rocket, go_to_upay, go_to_support,
             send_money_bank, go_to_paybill, go_add_card,
            go_add_money, go_drive_offer, go_to_mobile_recharge, go_add_money2,go_to_help_center, show_tutorial,go_to_group_chat;

    private TextView userName, phoneNO, address;
    private CircleImageView profile_image;
    private FirebaseAuth mAuth;

    private RecyclerView recyclerView;
    private FusedLocationProviderClient fusedLocationClient;
    TextView massgesInfo;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mAuth = FirebaseAuth.getInstance();
        tapToCheckBalance = view.findViewById(R.id.tap_to_check_ballance);
        takaImg = view.findViewById(R.id.taka_img);
        loan_layout = view.findViewById(R.id.loan_layout);
        go_to_bkash = view.findViewById(R.id.go_to_bkash);
        go_to_nagad = view.findViewById(R.id.go_to_nagad);
        go_to_rocket = view.findViewById(R.id.go_to_rocket);
        go_to_upay = view.findViewById(R.id.go_to_upay);
        go_to_support = view.findViewById(R.id.go_to_support);
        go_add_card = view.findViewById(R.id.go_add_card);
        show_tutorial = view.findViewById(R.id.show_tutorial);
        go_about_us = view.findViewById(R.id.go_about_us);
        go_to_group_chat = view.findViewById(R.id.go_to_group_chat);
        go_to_help_center = view.findViewById(R.id.go_to_help_center);
        go_drive_offer = view.findViewById(R.id.go_drive_offer);
        go_to_paybill = view.findViewById(R.id.go_to_paybill);
        send_money_bank = view.findViewById(R.id.send_money_bank);
        go_to_mobile_recharge = view.findViewById(R.id.go_to_mobile_recharge);
        go_add_money = view.findViewById(R.id.go_add_money);
        go_add_money2 = view.findViewById(R.id.go_add_money2);
        tapBalanceText = view.findViewById(R.id.tap_ballance_text);
        balanceText = view.findViewById(R.id.ballance_text);
        ImageSlider slider =  view.findViewById(R.id.image_slider);

        profile_image = view.findViewById(R.id.profile_image);
        userName = view.findViewById(R.id.userName);
        address = view.findViewById(R.id.address);
        phoneNO = view.findViewById(R.id.phoneNO);
        recyclerView = view.findViewById(R.id.recyclerView);
        massgesInfo = view.findViewById(R.id.massgesInfo);


        // Widths are zero until layout has run, so the slide distance is measured in a posted
        // runnable. Until that runnable runs, the balance strip has no click listener and taps do
        // nothing.
        tapToCheckBalance.post(() -> {
            int parentWidth = tapToCheckBalance.getWidth();
            int imageWidth = takaImg.getWidth();


            // Keeps a 2dp gap at the right edge. With a 300px strip, a 60px image and density 2,
            // padding is 4 and the image slides 300 - 60 - 4 = 236px.
            int padding = (int) (2 * getResources().getDisplayMetrics().density);
            float maxTranslation = parentWidth - imageWidth - padding;

            tapToCheckBalance.setOnClickListener(v -> {
                // Taps while the balance is visible fall through this check and are ignored.
                if (!isBalanceShown) {

                    ObjectAnimator animator = ObjectAnimator.ofFloat(takaImg, "translationX", 0f, maxTranslation);
                    animator.setDuration(400);
                    animator.start();

                    tapBalanceText.setVisibility(View.GONE);
                    balanceText.setVisibility(View.VISIBLE);
                    isBalanceShown = true;


                    // After 3000 ms the image slides back, the prompt text returns and the flag
                    // clears, so the next tap can reveal the balance again.
                    new Handler().postDelayed(() -> {

                        ObjectAnimator animators = ObjectAnimator.ofFloat(takaImg, "translationX", maxTranslation, 0f);
                        animators.setDuration(400);
                        animators.start();

                        balanceText.setVisibility(View.GONE);
                        tapBalanceText.setVisibility(View.VISIBLE);
                        isBalanceShown = false;
                    }, 3000);
                }
            });
        });



        show_tutorial.setOnClickListener(v -> {
            Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.layout_tutorial);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Touches outside the dialog do not close it, so the close button is the usual way
            // out.
            dialog.setCanceledOnTouchOutside(false);


            YouTubePlayerView youTubePlayerView = dialog.findViewById(R.id.youtube_player_view);
            AppCompatButton closeBtn = dialog.findViewById(R.id.closeBtn);

            // The player is released and detached from the fragment lifecycle before the dialog is
            // dismissed, so it does not keep playing or observing after the dialog is gone.
            closeBtn.setOnClickListener(x -> {
                youTubePlayerView.release();
                getLifecycle().removeObserver(youTubePlayerView);
                dialog.dismiss();
            });


            String videoId = "";

            try {
                // The video link comes from the youtubeUrl field of the first row in the whatsapp
                // table. An empty table or an empty field leaves the dialog without a video.
                String data = UserDataFetcher.getTableData(requireContext(), "whatsapp");
                JSONArray jsonArray = new JSONArray(data);

                if (jsonArray.length() > 0) {
                   String youtubeUrl = jsonArray.getJSONObject(0).optString("youtubeUrl", "");

                    if (!youtubeUrl.isEmpty()) {
                       Uri uri = Uri.parse(youtubeUrl);
                        // A "watch?v=" link gives the id from the query string. Short links and
                        // shorts links have no "v" parameter, so the id is the last path segment
                        // instead.
                        videoId = uri.getQueryParameter("v");

                        if (videoId == null) {
                            if (youtubeUrl.contains("youtu.be/") || youtubeUrl.contains("/shorts/")) {
                                // A query that follows, such as a share tag, is not part of the id.
                                videoId = uri.getLastPathSegment();
                            }
                        }

                        // If no id could be found, the player is never set up, but the dialog is
                        // still shown below.
                        if (videoId != null && !videoId.isEmpty()) {


                            String finalVideoId = videoId;

                            Toast.makeText(getActivity(), "Video ID: "+finalVideoId, Toast.LENGTH_SHORT).show();

                            // Registering the view as a lifecycle observer lets it follow the
                            // fragment's lifecycle until the close button removes it.
                            getLifecycle().addObserver(youTubePlayerView);

                            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                                @Override
                                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                                    // The video is loaded only once the player reports ready,
                                    // starting at second 0.
                                    youTubePlayer.loadVideo(finalVideoId, 0);
                                }
                            });
                        }
                    }
                }

            }catch (Exception e){
                // A fetch or JSON error only shows a toast; the dialog is still shown afterwards.
                Toast.makeText(getActivity(), ""+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


            dialog.show();
        });


        go_add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddMoney.class));
            }
        });
        go_add_money2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddMoney.class));
            }
        });
        // The four wallet tiles open the same activity and differ only in the from extra: Bkash,
        // Nagad, roket or upay, spelled exactly as passed here.
        go_to_bkash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendMoneyBkash.class);
                intent.putExtra("from", "Bkash");
                startActivity(intent);

            }
        });

        go_to_nagad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SendMoneyBkash.class);
                intent.putExtra("from", "Nagad");
                startActivity(intent);


            }
        });

        go_to_rocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendMoneyBkash.class);
                intent.putExtra("from", "roket");
                startActivity(intent);
            }
        });

        go_to_upay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendMoneyBkash.class);
                intent.putExtra("from", "upay");
                startActivity(intent);
            }
        });
        go_to_mobile_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MobileRecharge.class));
            }
        });
        send_money_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BankTransfer.class));
            }
        });
        go_to_paybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PayBill.class));
            }
        });

        // Shows the loan requirement layout in a dialog. Both buttons only dismiss it.
        loan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.loan_requirement_dialog, null);
                builder.setView(dialogView);

                // OK button
                builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

                // Cancel button
                builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

                // Create AlertDialog
                AlertDialog alertDialog = builder.create();
                // Show the dialog
                alertDialog.show();
            }
        });
        go_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TotalCards.class));
            }
        });
        go_drive_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DriveOffer.class));
            }
        });
        go_to_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Support.class));
            }
        });

        go_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUs.class));
            }
        });
        go_to_help_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpCenter.class));
            }
        });
        go_to_group_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupChat.class));
            }
        });


        // The client must exist before getLastLocation runs later in the try block.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Declared outside the try so the notice block can read it. The catch returns, so notic is
        // always assigned when the second try runs.
        String notic;
        try {
            // The result of this read is discarded.
            UserDataFetcher.getTableData(getActivity(), "service_country");
            String bannerResponse = UserDataFetcher.getTableData(getActivity(), "banner");
            notic = UserDataFetcher.getTableData(getActivity(), "notic");
            String currencyrate = UserDataFetcher.getTableData(getActivity(), "currencyrate");
            String balance = UserDataFetcher.getTableData(getActivity(), "balance");
            String user_name = UserDataFetcher.userDetails(getActivity(), "username");
            String phoneNo = UserDataFetcher.userDetails(getActivity(), "phoneNo");
            String image_url = UserDataFetcher.userDetails(getActivity(), "image_url");


            userName.setText(user_name);
            phoneNO.setText(phoneNo);


            Glide.with(getActivity())
                    .load(image_url)
                    .into(profile_image);

            // String concatenation turns a null balance into the text "null" instead of throwing.
            balanceText.setText(""+balance);

            // Runs only if the reads above succeeded; an earlier exception skips the location
            // lookup.
            getLastLocation();




            List<CurrencyRateModel> currencyList = new ArrayList<>();

            // Each element needs the keys id, Country, FlagURl, rate and Up_or_Down. A missing key
            // throws, which lands in the catch and also skips the banners and the notice.
            JSONArray array = new JSONArray(currencyrate);



            StringBuilder marqueeText = new StringBuilder();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                int id = obj.getInt("id");
                String country = obj.getString("Country");
                String flagUrl = obj.getString("FlagURl");
                String rate = obj.getString("rate");
                String upOrDown = obj.getString("Up_or_Down");

                // Arrow emoji
                String arrow = upOrDown.equalsIgnoreCase("up") ? "📈" : "📉";

                // Marquee text append
                marqueeText.append(country)
                        .append(" : ")
                        .append(rate)
                        .append(" ")
                        .append(arrow)
                        .append("   •   ");

                // Add the rate to the list
                currencyList.add(new CurrencyRateModel(id, country, flagUrl, rate, upOrDown));
            }

            // Show marquee text
            massgesInfo.setSelected(true);
            // Each entry adds a separator after itself, so two rates give "A : r1 arrow   •   B :
            // r2 arrow   •   " with a trailing separator. Setting the view as selected is what
            // makes a marquee TextView scroll.
            massgesInfo.setText(marqueeText.toString());

            CurrencyAdapter adapter = new CurrencyAdapter(getActivity(), currencyList);
            // Turning off nested scrolling lets the rate list move with the outer scrolling page
            // instead of scrolling on its own.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);


            // Add the slides from the banner data to the image slider
            ArrayList<SlideModel> slideModels = new ArrayList<>();
            // Iterate through the JSON array and add each image URL to the slide models
            JSONArray bannersArray = new JSONArray(bannerResponse);
            // Builds one slide per banner object; an element without bannerUrl throws and ends the
            // load step.
            for (int i = 0; i < bannersArray.length(); i++) {
                // Get each banner object from the JSON array
                JSONObject bannerObject = bannersArray.getJSONObject(i);
                String bannerUrl = bannerObject.getString("bannerUrl");

                // Add the banner URL to the slide models
                slideModels.add(new SlideModel(bannerUrl, ScaleTypes.CENTER_CROP));

            }

            // Set up the image slider with the loaded banners
            slider.setSlideAnimation(AnimationTypes.BACKGROUND_TO_FOREGROUND);
            // An empty banner table gives the slider an empty list.
            slider.setImageList(slideModels, ScaleTypes.FIT);

        }catch (Exception e){
            Toast.makeText(getActivity(), ""+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            // Returning here skips the notice dialog.
            return view;
        }

        // Only the first notice is shown; an empty array shows nothing, and parse errors are only
        // printed.
        try {
            // Parse the JSON string into a JSONArray
            JSONArray noticArray = new JSONArray(notic);

            // Check if the array is not empty
            if (noticArray.length() > 0) {
                // Get the first object (index 0) from the array
                JSONObject firstItem = noticArray.getJSONObject(0);

                // Extract title and message from the object
                String title = firstItem.getString("title");
                String message = firstItem.getString("message");

                // Call showNoticeDialog with the retrieved title and message
                showNoticeDialog(title, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }




    /**
     * Shows a notice the user must acknowledge: back and outside touches do not dismiss it, only
     * the OK button.
     */
    private void showNoticeDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_notice, null);

        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        Button btnOk = dialogView.findViewById(R.id.btnOk);

        txtTitle.setText(title);
        txtMessage.setText(message);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // Setting the listener after show still works because it is attached on the same thread
        // before any tap can be handled.
        btnOk.setOnClickListener(v -> dialog.dismiss());
    }


    private void getLastLocation() {
        // Either fine or coarse permission is enough to go on; a request is made only when both
        // are missing.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
            }, 1001);
            // After the request this call returns without reading a location, so the address is
            // not filled in on this pass.
            return;
        }

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), location -> {
                    // The last location is null when the provider has no cached fix, which gives
                    // the toast below.
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // Reverse geocoding waits on the network, so it runs off the main thread
                        new Thread(() -> {
                            // The indexes match the order getLocationFromLatLng returns: country,
                            // state, district.
                            String[] locationInfo = getLocationFromLatLng(latitude, longitude);
                            String country = locationInfo[0];
                            String state = locationInfo[1];
                            String district = locationInfo[2];

                            // Show district and country in the TextView
                            address.post(() -> address.setText("দেশ - " + district+","+ country));
                        }).start();
                    } else {
                        Toast.makeText(getActivity(), "Unable to get location", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reverse-geocodes a point into country, admin area and sub-admin area, in that order. It asks
     * for at most one result in the device's default locale.
     */
    private String[] getLocationFromLatLng(double lat, double lng) {
        Geocoder geocoder = new Geocoder(address.getContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // This local variable shadows the address TextView field inside this block.
                Address address = addresses.get(0);

                // Fetch details and handle null values
                String country = address.getCountryName() != null ? address.getCountryName() : "Unknown Country";
                String state = address.getAdminArea() != null ? address.getAdminArea() : "Unknown State";
                String district = address.getSubAdminArea() != null ? address.getSubAdminArea() : "Unknown District";

                // Return the details in an array
                return new String[]{country, state, district};
            }
        } catch (IOException e) {
            // A geocoder I/O failure falls through to the all-placeholder result instead of
            // propagating.
            e.printStackTrace();
        }

        // Default return if address is not found
        return new String[]{"Unknown Country", "Unknown State", "Unknown District"};
    }







}
