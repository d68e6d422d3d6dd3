/*
 * Builds every endpoint URL by appending "/api/" and the endpoint name to the main_url resource.
 * If main_url is "X", Login becomes "X/api/Login". getAllAPI reads the static context, so it only
 * works after MyApplication.onCreate. Until it runs, the endpoint fields are null.
 */
package com.project.masterapp.Util;

import com.project.masterapp.MyApplication;
import com.project.masterapp.R;

public class InitAPI {

    public static String MainUrl = "";
    public static String Login, GetBalance, Notification, RealClickReport, Impression, Credit,
            getDownLine, GetWallets, WalletCreate, EarningReport;

    /**
     * The server's address comes from the main_url setting (res/values/strings.xml).
     */
    public static void getAllAPI() {
        MainUrl = MyApplication.getAppContext().getString(R.string.main_url);
        String api = MainUrl + "/api/";
        Login = api + "Login";
        GetBalance = api + "GetBalance";
        Notification = api + "Notification";
        RealClickReport = api + "RealClickReport";
        Impression = api + "Impression";
        Credit = api + "Credit";
        getDownLine = api + "getDownLine";
        GetWallets = api + "GetWallets";
        WalletCreate = api + "WalletCreate";
        EarningReport = api + "EarningReport";
    }
}
