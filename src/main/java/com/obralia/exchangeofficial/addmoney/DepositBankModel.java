/*
 * Holds one deposit account record. It can be built from a JSON object or read from a Parcel, and
 * it writes itself back to a Parcel so it can travel in an Intent or Bundle. The JSON constructor
 * turns any missing string key into a trimmed empty string and a missing id into 0. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.obralia.exchangeofficial.addmoney;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DepositBankModel implements Parcelable {
    public int id;
    public String bankName;
    public String accountHolderName;
    public String accountNumber;
    public String iban;
    public String country;
    public String bankLogo;

    public DepositBankModel() {
    }

    public DepositBankModel(JSONObject obj) {
        this.id = obj.optInt("id");
        this.bankName = obj.optString("bankName", "").trim();
        this.accountHolderName = obj.optString("accountHolderName", "").trim();
        this.accountNumber = obj.optString("accountNumber", "").trim();
        // The IBAN comes from the JSON key "ibnNumber", not "iban".
        this.iban = obj.optString("ibnNumber", "").trim();
        this.country = obj.optString("country", "").trim();
        this.bankLogo = obj.optString("bankLogo", "").trim();
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them, so a new field must be
     * added at the same position in both places or every later field shifts.
     */
    protected DepositBankModel(Parcel in) {
        id = in.readInt();
        bankName = in.readString();
        accountHolderName = in.readString();
        accountNumber = in.readString();
        iban = in.readString();
        country = in.readString();
        bankLogo = in.readString();
    }

    public static final Parcelable.Creator<DepositBankModel> CREATOR = new Parcelable.Creator<DepositBankModel>() {
        @Override
        public DepositBankModel createFromParcel(Parcel in) {
            return new DepositBankModel(in);
        }

        @Override
        public DepositBankModel[] newArray(int size) {
            return new DepositBankModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bankName);
        dest.writeString(accountHolderName);
        dest.writeString(accountNumber);
        dest.writeString(iban);
        dest.writeString(country);
        dest.writeString(bankLogo);
    }
}
