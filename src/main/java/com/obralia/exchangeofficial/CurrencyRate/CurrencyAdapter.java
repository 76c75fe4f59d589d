/*
 * Binds a list of currency rate entries to RecyclerView rows. Each row shows the country, the rate
 * followed by " Taka", a flag image that Glide loads from a URL, and a Lottie animation chosen by
 * the entry's up/down marker. The list is read directly on every bind and count, so changes to it
 * appear only after the adapter is notified. The stored Context serves both for inflating rows and
 * for Glide.
 */
package com.obralia.exchangeofficial.CurrencyRate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.obralia.exchangeofficial.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {

    private Context context; // ✅ Context declared here

    /**
     * The list reference passed to the constructor is kept as is, not copied, so the caller and
     * the adapter share the same list.
     */
    private List<CurrencyRateModel> currencyList;

    public CurrencyAdapter(Context context, List<CurrencyRateModel> currencyList) {
        this.context = context;
        this.currencyList = currencyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView without being added to it here, which RecyclerView requires.
        View view = LayoutInflater.from(context).inflate(R.layout.currency_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CurrencyRateModel currency = currencyList.get(position);
        holder.countryText.setText(currency.getCountry());
        // The rate string is shown unchanged with a suffix: a rate of "117.5" is displayed as
        // "117.5 Taka".
        holder.rateText.setText(currency.getRate() + " Taka");
        Glide.with(context)
                .load(currency.getFlagUrl()) // image URL
                .into(holder.flagImage);

        // The match ignores case, so "up" and "UP" both pick the growth animation; any other
        // value, including an empty string, picks the down animation, and a null marker would
        // throw here.
        if (currency.getUpOrDown().equalsIgnoreCase("Up")){
            holder.upDownAnim.setAnimation(R.raw.growth);
        }else {
            holder.upDownAnim.setAnimation(R.raw.down);
        }
        // Playing on every bind restarts the animation each time a recycled row is rebound to a
        // new position.
        holder.upDownAnim.playAnimation();

    }

    @Override
    public int getItemCount() {
        return currencyList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat the findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flagImage;
        TextView countryText, rateText;

        LottieAnimationView upDownAnim;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.flagImage);
            countryText = itemView.findViewById(R.id.countryText);
            rateText = itemView.findViewById(R.id.rateText);
            upDownAnim = itemView.findViewById(R.id.upDownAnim);
        }
    }
}
