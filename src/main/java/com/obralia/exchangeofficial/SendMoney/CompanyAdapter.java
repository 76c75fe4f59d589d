/*
 * Binds a list of ElectricityCompany entries to RecyclerView rows that show a logo and a name, and
 * tracks one selected row, which is the only row with its check mark visible. A tap stores that
 * row's position in selectedPosition and rebinds every row so only that row shows the mark. It
 * then passes the company name and position to the OnItemClickListener given at construction.
 */
package com.obralia.exchangeofficial.SendMoney;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;

import java.util.ArrayList;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> {

    private ArrayList<ElectricityCompany> companyList;
    /**
     * -1 matches no row, so no check mark shows until the first tap.
     */
    private int selectedPosition = -1; // Track selected item
    private OnItemClickListener listener;

    public CompanyAdapter(ArrayList<ElectricityCompany> companyList, OnItemClickListener listener) {
        this.companyList = companyList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CompanyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_company, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyViewHolder holder, int position) {
        ElectricityCompany company = companyList.get(position);
        holder.companyName.setText(company.getName());
        holder.companyLogo.setImageResource(company.getLogoResId());

        // Show checkbox only for selected item
        holder.checkBox.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

        // The handler is set again on every bind and uses the position this row was bound with, so
        // tapping the third row sets selectedPosition to 2.
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged(); // Refresh to update checkbox states
            // A null listener is accepted: the selection and check marks still update and only the
            // callback is skipped.
            if (listener != null)
                listener.onItemClick(company.getName(), position);
        });
    }

    @Override
    public int getItemCount() {
        return companyList.size();
    }

    /**
     * Holds the row's three views, looked up once per inflated item_company layout so each rebind
     * can reuse them.
     */
    static class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView companyLogo;
        ImageView checkBox;
        TextView companyName;

        public CompanyViewHolder(@NonNull View itemView) {
            super(itemView);
            companyLogo = itemView.findViewById(R.id.companyLogo);
            checkBox = itemView.findViewById(R.id.checkedBox);
            companyName = itemView.findViewById(R.id.companyName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String companyName, int position);
    }
}
