/*
 * Lists the bundle offers for one operator and lets the user buy one. onCreateView reads the
 * stored "bundil" JSON array through UserDataFetcher, keeps the entries whose companyName matches
 * the operator name in the fragment arguments, and hands them to OfferAdapter. Tapping an offer
 * compares the stored balance with the offer's main price and, if it is enough, opens a dialog
 * that shows the offer. The dialog checks the entered PIN against the stored one, then
 * sendRechargeRequest posts the order with Volley and opens MainActivity when the server reports
 * success.
 */
package com.obralia.exchangeofficial.DriveOffer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obralia.exchangeofficial.MainActivity;
import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.AppsApis;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrameenphoneFragment extends Fragment {


    /**
     * These keys belong to the two-argument factory and are read into mParam1 and mParam2 in
     * onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Key under which newInstance(String) stores the operator name, read back in onCreateView.
     */
    private static final String ARG_COMPANY_NAME = "company_name";
    private String mParam1;
    private String mParam2;
    /**
     * Operator name used to filter offers. It stays null when there are no arguments, and then no
     * entry matches, because equalsIgnoreCase(null) returns false.
     */
    private String companyNameFrom;

    private RecyclerView recyclerView;
    private OfferAdapter adapter;
    private ArrayList<BundleOffer> offers;


    public GrameenphoneFragment() {
        // Required empty public constructor
    }


    /**
     * Passes the operator name through the arguments Bundle, which is restored when the system
     * recreates the fragment with the empty constructor.
     */
    public static GrameenphoneFragment newInstance(String companyName) {
        GrameenphoneFragment fragment = new GrameenphoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPANY_NAME, companyName);
        fragment.setArguments(args);
        return fragment;
    }





    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GrameenphoneFragment.
     */
    public static GrameenphoneFragment newInstance(String param1, String param2) {
        GrameenphoneFragment fragment = new GrameenphoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two-argument factory's keys are read here; the operator name is read later, in
        // onCreateView.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grameenphone, container, false);
        // A vertical linear layout manager must be set before the adapter, or the RecyclerView
        // lays out no rows.
        recyclerView = view.findViewById(R.id.recyclerViewOffers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Offers of this operator from the stored bundle table
        offers = new ArrayList<>();
        if (getArguments() != null) {
            companyNameFrom = getArguments().getString(ARG_COMPANY_NAME);
        }
        // Any failure goes to the catch, such as text that is not a JSON array or an entry missing
        // a key. Offers added before the failure stay in the list and are still shown.
        try {
            // The stored table is expected to be a JSON array of offer objects that carry the keys
            // read below.
            String bundil = UserDataFetcher.getTableData(getActivity(),"bundil");
            JSONArray array = new JSONArray(bundil);

            for (int i = 0; i < array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                String companyName = obj.getString("companyName");
                // Letter case in the stored name does not matter, and entries for other operators
                // are skipped.
                if (companyName.equalsIgnoreCase(companyNameFrom)){
                    // The discount is read from the capitalised key "Discount" while every other
                    // key is lower camel case. getInt and getString throw if a key is absent,
                    // which ends the loop.
                    BundleOffer offer = new BundleOffer(
                            obj.getInt("id"),
                            obj.getString("offer"),
                            companyName,
                            obj.getString("Discount"),
                            obj.getString("days"),
                            obj.getString("mainPrize"),
                            obj.getString("reqularPrize")

                    );
                    offers.add(offer);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            // The user sees only this short message; the stack trace goes to the log.
            Toast.makeText(getActivity(), "Offer load error", Toast.LENGTH_SHORT).show();
        }


        // Set the listener when creating your adapter
        OfferAdapter adapter = new OfferAdapter(offers, new OfferAdapter.OnOfferClickListener() {
            // Runs on each row tap with the tapped offer. Parsing and the balance lookup happen at
            // tap time, so they reflect the values stored at that moment.
            @Override
            public void onOfferClick(BundleOffer offer, int position) {
                // Handle offer click here

                try {
                    //check balance then show dialog
                    double bundlePrice = Double.parseDouble(offer.getMainPrize());

                    // Balance and price are stored as text. A balance of "150" against a price of
                    // "99" compares 150 >= 99 and opens the dialog; a non-numeric value in either
                    // throws NumberFormatException and reaches the catch below.
                    String balanceStr = UserDataFetcher.userDetails(getActivity(), "balance");
                    double userBalance = Double.parseDouble(balanceStr);

                    // The comparison is inclusive, so a balance exactly equal to the price is
                    // enough.
                    if (userBalance >= bundlePrice) {
                        // balance enough → dialog show করো
                        showRechargeDialog(offer, balanceStr);
                    } else {
                        // balance kom → toast দেখাও
                        Toast.makeText(getActivity(), "Insufficient balance!", Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("error",e.getLocalizedMessage());
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong! "+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }

            }
        });
        // The adapter is attached once with the list built above; the list is not reloaded while
        // this view exists.
        recyclerView.setAdapter(adapter);

        return view;
    }


    /**
     * Builds a dialog from a custom layout filled with the offer's fields. The balance string
     * passed in is shown without change. The button's listener validates the input and starts the
     * request.
     */
    private void showRechargeDialog(BundleOffer offer, String balance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        // A null root is passed because the dialog provides its own parent when it is shown.
        View dialogView = inflater.inflate(R.layout.dialog_recharge, null); // apnar custom layout file
        builder.setView(dialogView);
        // The dialog is created before the listener is set so the listener can capture it and
        // dismiss it on success.
        AlertDialog dialog = builder.create();


        // Dialog view initialize



        ImageView companyLogo = dialogView.findViewById(R.id.compnayLogo); // logo er jonno
        TextView offerText = dialogView.findViewById(R.id.offerText);
        TextView discount = dialogView.findViewById(R.id.descount);
        TextView daysText = dialogView.findViewById(R.id.daysText);
        TextView priceText = dialogView.findViewById(R.id.priceText);
        TextView regolarPrize = dialogView.findViewById(R.id.regolarPrize);
        TextView balanceText = dialogView.findViewById(R.id.balanceText);

        EditText phoneNo = dialogView.findViewById(R.id.phone_no);

        TextView amount = dialogView.findViewById(R.id.amount);
        EditText pinNo = dialogView.findViewById(R.id.pinNo);
        AppCompatButton rechargeRequst = dialogView.findViewById(R.id.rechargeRequst);




        // BundleOffer object theke data set করো
        offerText.setText(offer.getOffer());
        discount.setText("Discount "+offer.getDiscount());
        daysText.setText(offer.getDays() + " days");
        priceText.setText("৳ " + offer.getMainPrize());
        regolarPrize.setText("Regular price "+offer.getReqularPrize());
        balanceText.setText(balance + " টাকা"); // balance pass koro


        // The amount field shows the main price, which is the value later sent as both amount
        // fields.
        amount.setText(offer.getMainPrize());

        //set logo for operator
        switch (offer.getCompanyName()) {
            case "Grameenphone":
                companyLogo.setImageResource(R.drawable.gp);
                break;
            case "Robi":
                companyLogo.setImageResource(R.drawable.robi);
                break;
            case "Airtel":
                companyLogo.setImageResource(R.drawable.airtel);
                break;
            case "Banglalink":
                companyLogo.setImageResource(R.drawable.banglalink);
                break;
            case "Skitto":
                companyLogo.setImageResource(R.drawable.skitto);
                break;
            case "TeleTalk":
                companyLogo.setImageResource(R.drawable.teletalk);
                break;
        }

        // Each tap reads the fields fresh, so the user can correct the input and try again while
        // the dialog stays open.
        rechargeRequst.setOnClickListener(v -> {
            String phone = phoneNo.getText().toString().trim();
            String pin = pinNo.getText().toString().trim();

            int offerId = offer.getId();
            // The saved PIN and uid come from the stored user details at tap time.
            String savedPin = UserDataFetcher.userDetails(getActivity(), "pinno");
            String uid = UserDataFetcher.userDetails(getActivity(), "uid");
            String operatorName = offer.getCompanyName();
            String imageUrl = "NoImage"; // optional
            String currency = "BDT";
            // The main price serves as both amount and bdtAmount, with the currency fixed to BDT.
            String bdtAmount = offer.getMainPrize(); // bdtAmount ek-i rakho
            amount.setText(offer.getMainPrize());

            // Empty fields are checked first, so an empty PIN shows "Fill all fields!" rather than
            // "Invalid PIN!".
            if (phone.isEmpty() || pin.isEmpty()) {
                Toast.makeText(getActivity(), "Fill all fields!", Toast.LENGTH_SHORT).show();
            } else if (!pin.equals(savedPin)) {
                Toast.makeText(getActivity(), "Invalid PIN!", Toast.LENGTH_SHORT).show();
            } else {
                // PIN valid, proceed recharge
                sendRechargeRequest(uid, phone, pin, bdtAmount, currency, bdtAmount, operatorName, imageUrl, offerId);
                // The dialog closes as soon as the request is queued, and the progress dialog
                // shows the wait from then on.
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows a blocking progress dialog, then posts the recharge as form fields. The response
     * handler parses a JSON reply, shows the server message and opens MainActivity on success; the
     * error handler shows Volley's error message.
     */
    private void sendRechargeRequest(String uid, String phone, String pin, String amount, String currency,
                                     String bdtAmount, String operatorName, String imageUrl, int offerId) {

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Processing recharge...");
        // Not cancelable, so the user cannot close it while waiting; each callback dismisses it
        // before showing its result.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppsApis.Recharge,
                response -> {
                    if (getActivity() == null) return; // the screen is gone
                    progressDialog.dismiss();
                    try {
                        // server theke asa responce
                        JSONObject obj = new JSONObject(response);
                        // The reply must be a JSON object with a boolean "success" and a string
                        // "message". If either is missing, the catch runs and logs the raw
                        // response.
                        boolean success = obj.getBoolean("success");
                        String message = obj.getString("message");

                        // The server message is shown whether or not the recharge succeeded.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        if (success) {
                            // Success হলে main activity onno
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        Log.e("responce", response);
                        Toast.makeText(getActivity(), "Error parsing response"+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Server error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("phone", phone);
                params.put("pin", pin);
                params.put("amount", amount);
                params.put("currency", currency);
                params.put("bdtAmount", bdtAmount);
                params.put("selected_name", operatorName);
                params.put("imageUrl", imageUrl);
                // The offer id is sent as its decimal string, so id 12 is sent as "12".
                params.put("offer_id", String.valueOf(offerId));
                return params;
            }
        };

        // A new queue is made for each request, and the finished listener stops it once this one
        // request completes, so its threads do not keep running.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(stringRequest);
    }



}
