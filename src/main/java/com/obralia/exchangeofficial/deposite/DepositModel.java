/*
 * One deposit request as plain strings, filled by HistoryFragment from a stored JSON object
 * (createdAt from its created_at field) and only read afterwards. The amount keeps its stored
 * formatting, e.g. "3,250", so it is text, not a number.
 */
package com.obralia.exchangeofficial.deposite;

public class DepositModel {
    private String descriptions;
    private String status;
    private String bankName;
    private String bdtAmount;
    private String createdAt;

    public DepositModel(String descriptions, String status, String bankName, String bdtAmount, String createdAt) {
        this.descriptions = descriptions;
        this.status = status;
        this.bankName = bankName;
        this.bdtAmount = bdtAmount;
        this.createdAt = createdAt;
    }

    public String getDescriptions() { return descriptions; }
    public String getStatus() { return status; }
    public String getBankName() { return bankName; }
    public String getBdtAmount() { return bdtAmount; }
    public String getCreatedAt() { return createdAt; }
}
