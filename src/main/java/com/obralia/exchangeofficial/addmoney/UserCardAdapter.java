/*
 * Shows each UserCard as a read-only row of card number, billing number and expiry date; rows have
 * no tap handling. RecyclerView inflates item_user_card and finds its three text views once per
 * holder, then onBindViewHolder copies one card's fields into them.
 */
package com.obralia.exchangeofficial.addmoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;

import java.util.List;

public class UserCardAdapter extends RecyclerView.Adapter<UserCardAdapter.ViewHolder> {
    private Context context;
    /**
     * Shared with the caller, not copied; after changing it the caller must notify the adapter.
     */
    private List<UserCard> cardList;

    public UserCardAdapter(Context context, List<UserCard> cardList) {
        this.context = context;
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserCard card = cardList.get(position);
        // Every field is set on every bind, so a recycled row never keeps a previous card's value;
        // a null field shows as empty text.
        holder.cardNumber.setText(card.cardNumber);
        holder.bilingNumber.setText(card.billingNumber);
        holder.expireDate.setText(card.expireDate);
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView cardNumber, bilingNumber, expireDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardNumber = itemView.findViewById(R.id.cardNumber);
            bilingNumber = itemView.findViewById(R.id.bilingNumber);
            expireDate = itemView.findViewById(R.id.expireDate);
        }
    }
}
