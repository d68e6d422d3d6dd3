/*
 * Wraps one private SharedPreferences file named "MasterApp". Each property is stored under a key
 * that matches its method suffix, and every value except the flags is a string. Every instance
 * opens the same named file, so values written through one instance are read back through any
 * other.
 */
package com.project.masterapp.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values. An unset string reads "", an unset flag false.
 */
public class Preferences {

    /**
     * Android hands back the same SharedPreferences object for a given name within a process, so
     * creating many Preferences objects costs little.
     */
    private final SharedPreferences pref;

    public Preferences(Context context) {
        pref = context.getSharedPreferences("MasterApp", Context.MODE_PRIVATE);
    }

    public String getPRE_Token() {
        // An empty token is what a launch with nothing stored sees. The tests start with "" to
        // reach sign-in and with a stored token to skip it.
        return pref.getString("PRE_Token", "");
    }

    public void setPRE_Token(String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after this call already sees the new value. This holds for every setter here.
        pref.edit().putString("PRE_Token", value).apply();
    }

    public String getPRE_Id() {
        return pref.getString("PRE_Id", "");
    }

    public void setPRE_Id(String value) {
        pref.edit().putString("PRE_Id", value).apply();
    }

    public String getPRE_Name() {
        return pref.getString("PRE_Name", "");
    }

    public void setPRE_Name(String value) {
        pref.edit().putString("PRE_Name", value).apply();
    }

    public void setPRE_GivenName(String value) {
        pref.edit().putString("PRE_GivenName", value).apply();
    }

    public void setPRE_FamilyName(String value) {
        pref.edit().putString("PRE_FamilyName", value).apply();
    }

    public String getPRE_PhotoUrl() {
        return pref.getString("PRE_PhotoUrl", "");
    }

    public void setPRE_PhotoUrl(String value) {
        pref.edit().putString("PRE_PhotoUrl", value).apply();
    }

    public String getPRE_Email() {
        return pref.getString("PRE_Email", "");
    }

    public void setPRE_Email(String value) {
        pref.edit().putString("PRE_Email", value).apply();
    }

    public String getPRE_Mobile() {
        return pref.getString("PRE_Mobile", "");
    }

    public void setPRE_Mobile(String value) {
        pref.edit().putString("PRE_Mobile", value).apply();
    }

    public String getPRE_Referral() {
        return pref.getString("PRE_Referral", "");
    }

    public void setPRE_Referral(String value) {
        pref.edit().putString("PRE_Referral", value).apply();
    }

    public void setPRE_Balance(String value) {
        pref.edit().putString("PRE_Balance", value).apply();
    }

    /**
     * The seconds are kept as a string like the other values, so a reader must parse it. The unset
     * value "" is not a number.
     */
    public String getPRE_ImpressionSecound() {
        return pref.getString("PRE_ImpressionSecound", "");
    }

    public void setPRE_ImpressionSecound(String value) {
        pref.edit().putString("PRE_ImpressionSecound", value).apply();
    }

    public void setPRE_G_MaxClick(String value) {
        pref.edit().putString("PRE_G_MaxClick", value).apply();
    }

    public void setPRE_TelegramLink(String value) {
        pref.edit().putString("PRE_TelegramLink", value).apply();
    }

    public void setPRE_YoutubLink(String value) {
        pref.edit().putString("PRE_YoutubLink", value).apply();
    }

    /**
     * Stored as given, with no date format imposed here; comparing it to today's date is up to the
     * caller.
     */
    public String getPRE_currDate() {
        return pref.getString("PRE_currDate", "");
    }

    public void setPRE_currDate(String value) {
        pref.edit().putString("PRE_currDate", value).apply();
    }

    /**
     * Filled by Utils.setAdsIdInPreferance from the server's "banner" field. getPRE_Full and
     * getPRE_Other likewise hold "full" and "other".
     */
    public String getPRE_Banner() {
        return pref.getString("PRE_Banner", "");
    }

    public void setPRE_Banner(String value) {
        pref.edit().putString("PRE_Banner", value).apply();
    }

    public String getPRE_Full() {
        return pref.getString("PRE_Full", "");
    }

    public void setPRE_Full(String value) {
        pref.edit().putString("PRE_Full", value).apply();
    }

    public String getPRE_Other() {
        return pref.getString("PRE_Other", "");
    }

    public void setPRE_Other(String value) {
        pref.edit().putString("PRE_Other", value).apply();
    }

    /**
     * Flags use the boolean store, so an unset flag reads false rather than "".
     */
    public boolean getPRE_ClickBool() {
        return pref.getBoolean("PRE_ClickBool", false);
    }

    public void setPRE_ClickBool(boolean value) {
        pref.edit().putBoolean("PRE_ClickBool", value).apply();
    }

    public void setPRE_IsGoogle(boolean value) {
        pref.edit().putBoolean("PRE_IsGoogle", value).apply();
    }

    public void setPRE_IsFacebook(boolean value) {
        pref.edit().putBoolean("PRE_IsFacebook", value).apply();
    }

    public void setPRE_Login(boolean value) {
        pref.edit().putBoolean("PRE_Login", value).apply();
    }

    /**
     * Read with a false default, so this flag is false until something stores it.
     */
    public boolean getPRE_TelegramJoin() {
        return pref.getBoolean("PRE_TelegramJoin", false);
    }
}
