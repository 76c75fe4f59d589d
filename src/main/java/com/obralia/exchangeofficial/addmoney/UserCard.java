/*
 * Plain holder for one saved card linked to a user's uid; the constructor sets every field and all
 * fields are public.
 */
package com.obralia.exchangeofficial.addmoney;

public class UserCard {
    public int id;
    public String uid;
    public String cardNumber;
    public String billingNumber;
    public String expireDate;
    public String cvc;

    public UserCard(int id, String uid, String cardNumber, String billingNumber, String expireDate, String cvc) {
        this.id = id;
        this.uid = uid;
        this.cardNumber = cardNumber;
        this.billingNumber = billingNumber;
        this.expireDate = expireDate;
        this.cvc = cvc;
    }
}
