/*
 * Mutable holder for one data bundle offer that GrameenphoneFragment builds from stored JSON and
 * that OfferAdapter and the recharge dialog display. Every value except the id is kept as a
 * string. The main price is the only one parsed to a number, for the balance check, and it is also
 * sent as the recharge amount. The other strings are only shown on screen.
 */
package com.obralia.exchangeofficial.DriveOffer;

public class BundleOffer {

    private int id;
    private String offer;
    private String companyName;
    private String discount;
    private String days;
    private String mainPrize;
    /**
     * The spelling follows the JSON key "reqularPrize" that the fragment reads; this value is
     * shown as the regular price.
     */
    private String reqularPrize;

    public BundleOffer(int id, String offer, String companyName, String discount, String days, String mainPrize, String reqularPrize) {
        this.id = id;
        this.offer = offer;
        this.companyName = companyName;
        this.discount = discount;
        this.days = days;
        this.mainPrize = mainPrize;
        this.reqularPrize = reqularPrize;
    }

    public int getId() {
        return id;
    }

    public String getOffer() {
        return offer;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDays() {
        return days;
    }

    public String getMainPrize() {
        return mainPrize;
    }

    public String getReqularPrize() {
        return reqularPrize;
    }

    // Setters
    public void setId(int id) {
        this.id = id;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setMainPrize(String mainPrize) {
        this.mainPrize = mainPrize;
    }

    public void setReqularPrize(String reqularPrize) {
        this.reqularPrize = reqularPrize;
    }
}
