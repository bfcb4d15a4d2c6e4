/*
 * Keeps a single process-wide push installation and keeps it registered with the installation
 * server. init must run first, since it supplies the Context every other method reads; it starts
 * RegistrationIntentService when there is no device token or a sync is due. getCurrentInstallation
 * lazily loads the installation from shared preferences as JSON, creating and saving a fresh one
 * if none is stored. syncInstallation, called by the registration service after it sets the token,
 * refreshes runtime fields, posts the JSON, and on HTTP 200 adopts and stores the server's reply.
 */
package com.norvofen.common.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.norvofen.common.sync.DownloadUtil;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;

import java.util.Locale;

public class PushManager {
    public static final String PLATFORM = "Android";
    public static final String CURRENT_INTALLATION_KEY = "PushManager-CurrentInstalltion";

    /**
     * Volatile so that the double-checked lazy load in getCurrentInstallation publishes a fully
     * built object to other threads.
     */
    private volatile Installation mCurrentInstallation;
    private Context mContext;
    private String mSenderId;
    private Class mDefaultActivity;
    private int iconRes;
    /*
    default values
     */
    String server_url = "https://api.example/_ah/api/installation/v1/installations";
    /*
    Private Constructor needed for singleton pattern
     */
    private PushManager() {

    }

    private static volatile PushManager sInstance;

    /*
    singleton pattern
     */
    public static PushManager getInstances() {
        // Double-checked locking: the unlocked check avoids synchronizing on every call, and the
        // locked check stops two threads from both creating an instance.
        if (sInstance == null) {
            synchronized (PushManager.class) {
                if (sInstance == null) {
                    sInstance = new PushManager();
                }
            }
        }
        return sInstance;

    }

    private Installation createNewInstallation() {
        Installation installation = new Installation();
        updateRunTimeValue(installation);
        return installation;
    }

    /**
     * Prefers the SIM's country, then the network's unless the phone is CDMA, and lowercases a
     * two-letter code such as US to us. Any other length, a missing telephony service or any
     * exception gives null.
     */
    public static String getUserCountry(final Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is skipped on CDMA phones
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private String getVersionCode() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return String.valueOf(pInfo.versionCode);
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * True only when a token exists and either the require-sync flag is set or the stored app
     * version differs from the current version code, for example stored 41 after an update to 42.
     */
    private boolean isSyncRequired() {
        if (getCurrentInstallation().getDeviceToken() == null) {
            return false;
        }
        if (getCurrentInstallation().isRequireSync() || !getVersionCode().equals(getCurrentInstallation().getAppVersion())) {
            return true;
        }
        return false;
    }

    private void saveInstalltion(Installation installation) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        Gson gson = new Gson();
        String installtionJson = gson.toJson(mCurrentInstallation);
        sp.edit().putString(CURRENT_INTALLATION_KEY, installtionJson).apply();

    }

    /**
     * Overwrites type, app name and version with current values and adds a country topic channel.
     * Because channels is a set, repeated calls do not duplicate the channel, and a failed package
     * lookup leaves the old version in place.
     */
    private void updateRunTimeValue(Installation installation) {
        installation.setDeviceType(PLATFORM);
        installation.setAppName(mContext.getPackageName());
        String userCountry = PushManager.getUserCountry(mContext);
        if (userCountry != null) {
            installation.getChannels().add("/topic/country/" + userCountry);
        }
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String version = String.valueOf(pInfo.versionCode);
            installation.setAppVersion(version);
        } catch (Exception e) {

        }

    }

    /**
     * Needs mContext, so init must have run first; a newly created installation is saved right
     * away so later calls and restarts reuse it.
     */
    public Installation getCurrentInstallation() {
        if (mCurrentInstallation == null) {
            synchronized (PushManager.class) {
                if (mCurrentInstallation == null) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                    String json = sp.getString(CURRENT_INTALLATION_KEY, null);
                    if (json != null) {
                        Gson gson = new Gson();
                        mCurrentInstallation = gson.fromJson(json, Installation.class);
                    } else {
                        mCurrentInstallation = createNewInstallation();
                        Gson gson = new Gson();
                        String installtionJson = gson.toJson(mCurrentInstallation);
                        sp.edit().putString(CURRENT_INTALLATION_KEY, installtionJson).apply();
                    }
                }
            }
        }
        return mCurrentInstallation;
    }

    public Class getDefaultActivity() {
        return mDefaultActivity;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void init(Context context, String mSenderId) {
        mContext = context;
        this.mSenderId = mSenderId;
        // The intent carries no token, so the service fetches one from Firebase itself.
        if (getCurrentInstallation().getDeviceToken() == null || isSyncRequired()) {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            RegistrationIntentService.startServie(context, intent);
        }

    }

    /**
     * Marks the installation for sync and persists that, so the next init sees isSyncRequired as
     * true and re-registers.
     */
    public void resendInstallation() {
        Installation installation = getCurrentInstallation();
        installation.setRequireSync(true);
        saveInstalltion(installation);
    }

    public void setDefaultActivity(Class activityClass) {
        mDefaultActivity = activityClass;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Appends the API path directly, so the base must end with a slash.
     */
    public void setServerURL(String url) {
        server_url = url + "_ah/api/installation/v1/installations";
    }

    public void syncInstallation() {
        updateRunTimeValue(getCurrentInstallation());
        Installation installation = getCurrentInstallation();
        try {
            Gson gson = new Gson();
            // Any exception here, including a network failure, is caught and printed, and the
            // current installation is left unchanged.
            DownloadUtil.WebResult result = DownloadUtil.postUrl(AppConfig.url(server_url), gson.toJson(installation));
            int responseCode = result.getStatusCode();
            if (responseCode == 200) {
                Installation response = gson.fromJson(result.getContent(), Installation.class);
                if (response != null) {
                    // The server reply replaces the local object and its raw JSON is stored as-is,
                    // so the server's id and user id survive restarts; a non-200 status only logs
                    // the body.
                    mCurrentInstallation = response;
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putString(CURRENT_INTALLATION_KEY, result.getContent())
                            .apply();
                    LogUtils.LOGD("PUSH_MANAGER", "Installation Object Saved :) id: " + mCurrentInstallation.getId() + "-" + mCurrentInstallation.getUserId());
                }
            } else {
                LogUtils.LOGE("PUSH_MANAGER", "Error:" + result.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
