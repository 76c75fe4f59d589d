/*
 * Shows deposit records in a RecyclerView. Each row is inflated from item_deposit, and its
 * ViewHolder looks up the row's text views once. Binding copies the record's description, status,
 * bank name, BDT amount and creation date into those views and colours the status by its value.
 */
package com.obralia.exchangeofficial.deposite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;

import java.util.List;

public class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.ViewHolder> {
    private Context context;
    private List<DepositModel> depositList;

    public DepositAdapter(Context context, List<DepositModel> depositList) {
        this.context = context;
        this.depositList = depositList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView, which attaches
        // it itself; passing true here would add it twice.
        View view = LayoutInflater.from(context).inflate(R.layout.item_deposit, parent, false);
        return new ViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        DepositModel deposit = depositList.get(position);

        holder.tvDescription.setText(deposit.getDescriptions());
        holder.tvStatus.setText(deposit.getStatus());
        holder.tvBank.setText(deposit.getBankName());
        // The amount is shown with a fixed currency prefix, so a value of 500 displays as "BDT :
        // 500".
        holder.tvAmount.setText("BDT : "+deposit.getBdtAmount());
        holder.tvDate.setText(deposit.getCreatedAt());
        // The bank name fills two views, the one held as tvBank and the bankinfo view.
        holder.bankinfo.setText(deposit.getBankName());

        // Because the status is lowercased first, "Pending", "PENDING" and "pending" all match the
        // same branch below.
        String status = deposit.getStatus().toLowerCase();

        if (status.equals("success") || status.equals("completed")) {
            holder.tvStatus.setBackgroundResource(R.drawable.green_bg);
        } else if (status.equals("pending")) {
            holder.tvStatus.setBackgroundResource(R.drawable.yellow_bg);
        } else if (status.equals("cancel") || status.equals("canceled")) {
            holder.tvStatus.setBackgroundResource(R.drawable.red_bg);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list given to the constructor.
        return depositList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDescription, tvStatus, tvBank, tvAmount, tvDate,bankinfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            // tvBank is bound to the view whose id is about, not to a bank-named id.
            tvBank = itemView.findViewById(R.id.about);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDate = itemView.findViewById(R.id.tvDate);
            bankinfo = itemView.findViewById(R.id.bankinfo);
        }

    }
}
