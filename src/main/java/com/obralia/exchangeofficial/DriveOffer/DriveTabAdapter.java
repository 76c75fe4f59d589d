/*
 * Supplies one offer-list fragment per tab position, each created with the operator name it uses
 * to filter the stored bundle offers.
 */
package com.obralia.exchangeofficial.DriveOffer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class DriveTabAdapter extends FragmentStateAdapter {
    public DriveTabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // Positions 0 to 5 map to six operator names, which the fragment compares with stored
        // names ignoring case. Any other position falls to the default and gets the same operator
        // as position 0.
        switch (position) {
            case 0: return GrameenphoneFragment.newInstance("Grameenphone");
            case 1: return GrameenphoneFragment.newInstance("Skitto");
            case 2: return GrameenphoneFragment.newInstance("Robi");
            case 3: return GrameenphoneFragment.newInstance("Airtel");
            case 4: return GrameenphoneFragment.newInstance("Banglalink");
            case 5: return GrameenphoneFragment.newInstance("TeleTalk");
            default: return GrameenphoneFragment.newInstance("Grameenphone");
        }

    }

    @Override
    public int getItemCount() {
        // Must equal the number of cases above and the number of tab labels set in DriveOffer.
        return 6; // one tab per operator
    }
}
