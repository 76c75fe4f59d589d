/*
 * Shows each CurrencyModel as its country name beside a flag that Glide loads from getFlagUrl,
 * using the spinner_item_currency layout for both the closed spinner and its drop-down list.
 */
package com.obralia.exchangeofficial.Spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.obralia.exchangeofficial.R;

import java.util.List;

public class CurrencySpinnerAdapter extends ArrayAdapter<CurrencyModel> {

    public CurrencySpinnerAdapter(Context context, List<CurrencyModel> currencyList) {
        super(context, R.layout.spinner_item_currency, currencyList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused and fully rebound below, so no stale country or flag stays on
        // it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.spinner_item_currency, parent, false);
        CurrencyModel currency = getItem(position);
        ((TextView) view.findViewById(R.id.countryTextView)).setText(currency.getCountry());
        Glide.with(getContext()).load(currency.getFlagUrl()).into((ImageView) view.findViewById(R.id.flagImageView));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The same row as the closed spinner, so entries in the open list look alike.
        return getView(position, convertView, parent);
    }
}
