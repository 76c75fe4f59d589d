/*
 * Binds each BankInfoModel of the given list to an item_bank row, showing the bank name and a logo
 * that Glide loads from bankLogo, and passes the tapped row's model to the OnBankClickListener.
 * RecyclerView calls onCreateViewHolder to inflate a row and find its two views once, then
 * onBindViewHolder each time a position comes into view.
 */
package com.obralia.exchangeofficial.HomePages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obralia.exchangeofficial.R;

import java.util.List;

public class BankInfoAdapter extends RecyclerView.Adapter<BankInfoAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes show only after it notifies this
     * adapter.
     */
    private List<BankInfoModel> bankList;
    private OnBankClickListener listener;

    public interface OnBankClickListener {
        void onBankClick(BankInfoModel model);
    }

    public BankInfoAdapter(Context context, List<BankInfoModel> bankList, OnBankClickListener listener) {
        this.context = context;
        this.bankList = bankList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BankInfoModel model = bankList.get(position);
        holder.nameOfBank.setText(model.bankName);
        Glide.with(context).load(model.bankLogo).placeholder(R.drawable.bank).into(holder.bankLogo);
        // Set on every bind because holders are recycled, so the lambda holds the model now at
        // this position; the listener must be non-null, as a tap calls it directly.
        holder.itemView.setOnClickListener(v -> listener.onBankClick(model));
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bankLogo;
        TextView nameOfBank;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bankLogo = itemView.findViewById(R.id.bankLogo);
            nameOfBank = itemView.findViewById(R.id.nameOfBank);
        }
    }
}
