/*
 * Builds the history tab's list from the "depositerequest" JSON array that UserDataFetcher stored,
 * one DepositModel per element, shown through DepositAdapter. The data is read once per
 * onCreateView; MainActivity re-selects the tab after each refresh, which creates a new fragment
 * that reads it again.
 */
package com.obralia.exchangeofficial.mainfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;
import com.obralia.exchangeofficial.deposite.DepositAdapter;
import com.obralia.exchangeofficial.deposite.DepositModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewDeposits);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The user's deposit requests, as stored by UserDataFetcher
        List<DepositModel> deposits = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(UserDataFetcher.getTableData(getActivity(), "depositerequest"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // optString turns a missing field into an empty string, so incomplete entries
                // still appear.
                deposits.add(new DepositModel(
                        obj.optString("descriptions"),
                        obj.optString("status"),
                        obj.optString("bankName"),
                        obj.optString("bdtAmount"),
                        obj.optString("created_at")));
            }
        } catch (Exception e) {
            // Parsing stops at the first failure but keeps what came before: if element 4 is not
            // an object, elements 0 to 3 are shown; stored text that is not an array gives an
            // empty list.
            e.printStackTrace();
        }
        recyclerView.setAdapter(new DepositAdapter(getActivity(), deposits));
        return view;
    }
}
