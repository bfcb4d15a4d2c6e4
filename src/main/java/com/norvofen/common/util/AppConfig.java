package com.norvofen.common.util;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.norvofen.common.HamroApplication;

/**
 * Server addresses. The default SharedPreferences entry SERVER_SETTING, a base such as
 * http://127.0.0.1:8080, points every server the app names at one server: where it is set, an
 * address keeps its path and takes the scheme, host and port of the base.
 */
public class AppConfig {
    public static final String SERVER_SETTING = "server_address";
    private static final String KEY_VALUE_FETCH_URL = "https://keyvalue-backend.example/_ah/api/keyvalue/v1/keys";

    public static String getKeyValueFetchUrl() {
        return url(KEY_VALUE_FETCH_URL);
    }

    public static String url(String address) {
        // Read on every call, so a change to the setting applies to the next address built.
        String base = PreferenceManager.getDefaultSharedPreferences(HamroApplication.getAppContext())
                .getString(SERVER_SETTING, null);
        // No setting, or no address, leaves the address unchanged.
        if (base == null || address == null) {
            return address;
        }
        Uri server = Uri.parse(base);
        return Uri.parse(address).buildUpon().scheme(server.getScheme())
                .encodedAuthority(server.getEncodedAuthority()).build().toString();
    }
}
