/*
 * Shows bundle offers as rows with the offer text, validity days, price, discount, regular price
 * and an operator logo. Row taps go to the caller's listener together with the offer and its
 * position. The list passed in is used as is, and every bind sets a fresh click listener that
 * captures that row's offer.
 */
package com.obralia.exchangeofficial.DriveOffer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {

    private ArrayList<BundleOffer> offers;
    /**
     * May be null; taps are then ignored by the check in the click handler.
     */
    private OnOfferClickListener listener; // Click listener interface

    // Constructor with listener
    public OfferAdapter(ArrayList<BundleOffer> offers, OnOfferClickListener listener) {
        this.offers = offers;
        this.listener = listener;
    }

    // Interface for handling click
    public interface OnOfferClickListener {
        /**
         * Called from a row's click handler on the main thread with the offer and the position it
         * had when the row was bound.
         */
        void onOfferClick(BundleOffer offer, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BundleOffer offer = offers.get(position);
        holder.offerText.setText(offer.getOffer());
        // The days value is shown as text with a suffix, so "30" is displayed as "30 days".
        holder.daysText.setText(offer.getDays() + " days");
        // The price gets a taka sign prefix, so a main price of "99" is displayed as "৳ 99".
        holder.priceText.setText("৳ " + offer.getMainPrize());
        holder.descount.setText("Discount "+offer.getDiscount());
        holder.regolarPrize.setText("Regular price "+offer.getReqularPrize());

        String company = offer.getCompanyName();
        // Names are matched ignoring case. Any unmatched name, including an empty one, gets the
        // bank drawable, and a null company name would throw here.
        if (company.equalsIgnoreCase("Grameenphone")){
            holder.compnayLogo.setImageResource(R.drawable.gp);
        }else if (company.equalsIgnoreCase("Skitto")){
            holder.compnayLogo.setImageResource(R.drawable.skitto);
        }else if (company.equalsIgnoreCase("Robi")){
            holder.compnayLogo.setImageResource(R.drawable.robi);
        }else if (company.equalsIgnoreCase("Airtel")){
            holder.compnayLogo.setImageResource(R.drawable.airtel);
        }else if (company.equalsIgnoreCase("Banglalink")){
            holder.compnayLogo.setImageResource(R.drawable.banglalink);
        }else if (company.equalsIgnoreCase("TeleTalk")){
            holder.compnayLogo.setImageResource(R.drawable.teletalk);
        }else {
            holder.compnayLogo.setImageResource(R.drawable.bank);
        }







        // Set click listener
        holder.itemView.setOnClickListener(v -> {
            // The position passed on is the one captured when this row was bound.
            if (listener != null) {
                listener.onOfferClick(offer, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView offerText;
        TextView daysText;
        TextView priceText;
        TextView descount;

        TextView regolarPrize;
        ImageView compnayLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            offerText = itemView.findViewById(R.id.offerText);
            daysText = itemView.findViewById(R.id.daysText);
            priceText = itemView.findViewById(R.id.priceText);
            descount = itemView.findViewById(R.id.descount);
            regolarPrize = itemView.findViewById(R.id.regolarPrize);
            compnayLogo = itemView.findViewById(R.id.compnayLogo);
        }
    }
}
