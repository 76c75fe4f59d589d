/*
 * Holds one bank entry parsed from the cached "bankinfo" JSON, with one public field per JSON key.
 */
package com.obralia.exchangeofficial.HomePages;

public class BankInfoModel {
    public int id;
    public String bankName;
    public String bankLogo;
    public String accountHolderName;
    public String accountNumber;
    public String ibnNumber;
    public String country;
}
