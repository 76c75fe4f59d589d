/*
 * Holds one currency row with no setters: an id, a country name, a flag image URL, the rate as
 * text and an up/down marker string that CurrencyAdapter matches against "Up".
 */
package com.obralia.exchangeofficial.CurrencyRate;

public class CurrencyRateModel {
    private int id;
    private String country, flagUrl, rate, upOrDown;

    public CurrencyRateModel(int id, String country, String flagUrl, String rate, String upOrDown) {
        this.id = id;
        this.country = country;
        this.flagUrl = flagUrl;
        this.rate = rate;
        this.upOrDown = upOrDown;
    }

    public int getId() { return id; }
    public String getCountry() { return country; }
    public String getFlagUrl() { return flagUrl; }
    public String getRate() { return rate; }
    public String getUpOrDown() { return upOrDown; }
}
