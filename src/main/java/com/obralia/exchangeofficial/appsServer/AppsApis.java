/*
 * Holds the server endpoint URLs as static strings, each made by appending a script name to a base
 * address read from the apps.api.base system property, with a fallback default. All fields are
 * computed once when the class loads, so later assigning Base does not change the endpoint strings
 * already built from it.
 */
package com.obralia.exchangeofficial.appsServer;

public class AppsApis {
    /**
     * The base has to end with a slash, because each endpoint below is joined by plain
     * concatenation, e.g. the default base plus create_account.php.
     */
    public static String Base = System.getProperty("apps.api.base", "https://api-backend.example/");
    public static String Create_account = Base + "create_account.php";
    public static String Check_with_firebase_uid = Base + "firebase_uid.php";
    public static String ImageUpload = Base + "imageUpload.php";
    public static String Userdata = Base + "userdata.php";
    public static String CurrencyRate = Base + "currencyRate.php";
    public static String Add_money = Base + "add_money.php";
    public static String Recharge = Base + "recharge.php";
    public static String Add_card = Base + "add_card.php";
    public static String Withdraw = Base + "withdraw.php";
    public static String Paybill = Base + "paybill.php";
    public static String Update_profile = Base + "update_profile.php";
    public static String Change_pin = Base + "change_pin.php";
    public static String FcmUpdate = Base + "fcmUpdate.php";
    public static String Fetch_whatsapp = Base + "fetch_whatsapp.php";

}
