/*
 * Holds the ad unit identifiers for one screen, one per ad network, together with the screen name.
 * It is a plain mutable bean: the constructor sets all five values, and each setter replaces one
 * of them. BannerAdManager.showBannerAds(AdConfig) reads only the screen name and the AdMob id.
 */
package com.norvofen.common.ad;

public class AdConfig {
    private String screenName;
    private String admobId;
    private String fbAdId;
    private String mopubId;
    private String fallAdId;


    /**
     * Arguments are stored exactly as given, and none are checked, so any of them may be null or
     * empty.
     */
    public AdConfig(String screenName, String admobId, String fbAdId, String mopubId, String fallAdId) {
        this.screenName = screenName;
        this.admobId = admobId;
        this.fbAdId = fbAdId;
        this.mopubId = mopubId;
        this.fallAdId = fallAdId;
    }

    public String getAdmobId() {
        return admobId;
    }

    public String getFallAdId() {
        return fallAdId;
    }

    public String getFbAdId() {
        return fbAdId;
    }

    public String getMopubId() {
        return mopubId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public void setFallAdId(String fallAdId) {
        this.fallAdId = fallAdId;
    }

    public void setFbAdId(String fbAdId) {
        this.fbAdId = fbAdId;
    }

    public void setMopubId(String mopubId) {
        this.mopubId = mopubId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
