/*
 * Lists SupportModel entries, each row showing an icon from the model's drawable resource id and
 * its type text; a tap passes the row's url to Support.openLink. The Support instance serves both
 * as the context rows are inflated from and as the handler of taps.
 */
package com.obralia.exchangeofficial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.ViewHolder> {
    /**
     * Must be non-null: it inflates every row and receives every tap.
     */
    private Support support;
    private List<SupportModel> supportList;

    public SupportAdapter(Support support, List<SupportModel> supportList) {
        this.support = support;
        this.supportList = supportList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(support).inflate(R.layout.item_support, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SupportModel model = supportList.get(position);
        // iconRes is a resource id, so it is set directly rather than loaded through Glide as the
        // bank logos are.
        holder.supportIcon.setImageResource(model.iconRes);
        holder.supportName.setText(model.type);
        // A tap opens the row's link
        holder.itemView.setOnClickListener(v -> support.openLink(model.url));
    }

    @Override
    public int getItemCount() {
        return supportList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView supportIcon;
        TextView supportName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            supportIcon = itemView.findViewById(R.id.supportIcon);
            supportName = itemView.findViewById(R.id.supportName);
        }
    }
}
