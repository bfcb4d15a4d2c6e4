/*
 * Holds one device's push registration record: device type, token, user id, app name and version,
 * a sync flag, string properties and a set of topic channels. PushManager fills it, serializes it
 * with Gson into shared preferences and posts the same JSON to the installation server, then
 * replaces it with the server's reply.
 */
package com.norvofen.common.push;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Installation {
    private Long id;
    private String deviceType;
    private String deviceToken;
    private String userId;
    private String appName;
    private String appVersion;
    private boolean requireSync;
    private Map<String,String> properties;
    /**
     * Starts as an empty HashSet so runtime values can add a country channel without a null check;
     * being a set, adding the same channel twice keeps one entry.
     */
    private Set<String> channels = new HashSet<>();
    private int sdkVersion;

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the live set, not a copy, so adding to it changes this installation directly.
     */
    public Set<String> getChannels() {
        return channels;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Long getId() {
        return id;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isRequireSync() {
        return requireSync;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannels(Set<String> channels) {
        this.channels = channels;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setRequireSync(boolean requireSync) {
        this.requireSync = requireSync;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
