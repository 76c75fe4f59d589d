/*
 * Holds one currency entry (country label, rate, flag URL and upOrDown string) and strips leading
 * digits from the country, so a spinner calling toString shows the bare name.
 */
package com.obralia.exchangeofficial.Spinner;

public class CurrencyModel {

    private String country;
    private double rate;
    private String flagUrl;
    private String upOrDown;

    /**
     * A null country throws NullPointerException from replaceAll; "12 Bangladesh" is stored as
     * "Bangladesh".
     */
    public CurrencyModel(String country, double rate, String flagUrl, String upOrDown) {
        // Country name থেকে leading numbers remove করা হচ্ছে
        this.country = country.replaceAll("^\\d+\\s*", "");
        this.rate = rate;
        this.flagUrl = flagUrl;
        this.upOrDown = upOrDown;
    }

    public String getCountry() {
        return country;
    }

    public double getRate() {
        return rate;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getUpOrDown() {
        return upOrDown;
    }

    @Override
    public String toString() {
        return country; // Spinner এ এখানেই country show হবে
    }
}
