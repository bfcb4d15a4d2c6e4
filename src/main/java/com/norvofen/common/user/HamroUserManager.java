/*
 * Keeps the signed-in user and access token in static fields and mirrors each change to the
 * default shared preferences, storing the user as Gson JSON. init() must run first to load what
 * was saved. The setters update the fields and write preferences with commit(), and logOut()
 * clears both through them.
 */
package com.norvofen.common.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 *
 *  Static holder for the current Hamro user and access token,
 *  persisted in the default shared preferences.
 *
 */

public class HamroUserManager {

    public static String ACCESS_TOKEN_KEY = "user_pref_access_token";
    public static String USER_KEY = "user_pref_current_user";

    private static String accessToken;
    private static HamroUser user;

    public static String getAccessToken(){
        return accessToken;
    }

    public static HamroUser getCurrentUser() {
        return user;
    }

    private static String getFacebookAccessToken() {
        return null;
    }

    private static String getGoogleAccessToken() {
        return null;
    }

    /**
     * Looks only at the user, so a stored token without a user still counts as no active account.
     */
    public static boolean hasActiveAccount() {
        return getCurrentUser() != null;
    }

    public static void init(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String jsonUser = preferences.getString(USER_KEY, null);
        // When no user was saved, the field is left as it was rather than reset to null.
        if (jsonUser != null) {
            HamroUserManager.user = new Gson().fromJson(jsonUser, HamroUser.class);
        }

        accessToken = preferences.getString(ACCESS_TOKEN_KEY, null);
    }

    public static void logOut(Context context) {
        setAccessToken(context, null);
        setCurrentUser(context, null);
    }

    public static void setAccessToken(Context context, String accessToken){
        // #. Save access token to preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(ACCESS_TOKEN_KEY, accessToken).commit();

        HamroUserManager.accessToken = accessToken;
    }

    public static void setCurrentUser(Context context, HamroUser user) {
        HamroUserManager.user = user;

        // #. Serialize user
        String jsonUser = new Gson().toJson(HamroUserManager.user);

        // #. Save user to preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(USER_KEY, jsonUser).commit();
    }
}
