/*
 * Holds a company name and the drawable resource id of its logo, both set in the constructor and
 * only read afterwards.
 */
package com.obralia.exchangeofficial.SendMoney;

public class ElectricityCompany {
    private String name;
    private int logoResId;

    public ElectricityCompany(String name, int logoResId) {
        this.name = name;
        this.logoResId = logoResId;
    }

    public String getName() { return name; }
    public int getLogoResId() { return logoResId; }
}
