/*
 * Holds one support row: its type label, the URL to open and the drawable resource ID for its
 * icon.
 */
package com.obralia.exchangeofficial;

public class SupportModel {
    public String type;  // whatsapp, telegram, youtube
    public String url;
    public int iconRes;

    public SupportModel(String type, String url, int iconRes) {
        this.type = type;
        this.url = url;
        this.iconRes = iconRes;
    }
}
