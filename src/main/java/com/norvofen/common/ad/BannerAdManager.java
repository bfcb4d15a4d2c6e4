/*
 * Shows a single AdMob smart banner inside a layout container and passes activity lifecycle calls
 * on to it. showBannerAds records the screen name and then calls showAdMobAds, which removes and
 * destroys any earlier banner before it adds a new AdView and loads a request. onPause and
 * onResume pause or resume the current banner, and onDestroy removes and destroys it through
 * cleanup. The container is held weakly; if it has been collected, a show request does a cleanup
 * instead.
 */
package com.norvofen.common.ad;

import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.analytics.Analytics;
import com.norvofen.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Random;

public class BannerAdManager {
    private static final String AD_TAG = "BannerAdManager";
    private static final String AD_TYPE = "ad_type";
    private static final String AD_TYPE_MOPUB = "mopub";
    private static final String AD_TYPE_FACEBOOK = "facebook";
    private static final String AD_TYPE_ADMOB = "admob";
    private static Random sRandom = new Random();
    boolean showAds = true;
    private static int sFacebookAdFailedCount;
    private static int FACEBOOK_MAXED_FAILED = 4;
    private AdView adMobView = null;
    /**
     * Used in log lines and as the analytics placement. It stays "default" until showBannerAds
     * sets it.
     */
    private String screenName = "default";
    /**
     * Weak, so the manager does not keep the layout alive; each show request checks it before
     * adding a view.
     */
    private final WeakReference<RelativeLayout> adContainerRef;

    public BannerAdManager(RelativeLayout container) {
        adContainerRef = new WeakReference<RelativeLayout>(container);
    }

    private void cleanup() {
        LogUtils.LOGD(AD_TAG, "On Cleanup: " + screenName);
        //remove and destroy previous ad views if any
        destroyAdView(adMobView);


        adMobView = null;

    }


    /**
     * Accepts null. It removes the view only when the parent can remove children (a ViewGroup is a
     * ViewManager), and it calls destroy only on an AdView.
     */
    private void destroyAdView(View ad){
        if (ad == null) return;

        ViewParent parent = ad.getParent();
        if (parent instanceof ViewManager) {
            ViewManager viewManager = (ViewManager) parent;
            viewManager.removeView(ad);
        }

        if (ad instanceof AdView) {
            AdView adView = (AdView) ad;
            adView.destroy();
        }
    }

    private void removePreviousAds(){
        cleanup();
    }

    private void showAdMobAds(String adId){
        RelativeLayout adsContainer = adContainerRef.get();
        if (adsContainer == null ){
            cleanup();
            return;
        }
        // Clearing first keeps at most one banner in the container; without this step, repeated
        // show calls would stack AdViews.
        removePreviousAds();

        LogUtils.LOGV(AD_TAG, "Show AdMob Ads:"+ adId);
        adMobView = new AdView(HamroApplication.getAppContext());
        adMobView.setAdSize(AdSize.SMART_BANNER);
        adMobView.setAdUnitId(adId);
        adsContainer.addView(adMobView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // Registers test devices so that AdMob serves test ads to them instead of live ads.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("119F9CD277D297BE872C01175ABEC49F");
        builder.addTestDevice("62B5DE5710F08AD8A00FC432645D7837");
        builder.addTestDevice("AA749391458A910D252E6AD605C642A8");
        builder.addTestDevice("8C41490AD82BE4FDACCC8AD82D46D04F");
        builder.addTestDevice("27BE7A5269DB91C84757474B68B3FCE1");
        builder.addTestDevice("F20E53F6675C77D5799511175FA66C6B");

        AdRequest adRequest = builder.build();
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.LOGV(AD_TAG, "Admob AdLoaded");
            }

            // Reports the open event using the screen name held at the moment the banner is
            // opened.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Analytics.sendAdmobAdOpened(screenName);
            }
        });

        adMobView.loadAd(adRequest);
    }

    /**
     * cleanup also sets adMobView to null, so later onPause and onResume calls do nothing; a new
     * showBannerAds call can still create a fresh banner.
     */
    public void onDestroy(){
        LogUtils.LOGD(AD_TAG, "OnDestroy: "+screenName);
        cleanup();
    }
    public void onPause(){
        LogUtils.LOGD(AD_TAG, "onPause: "+screenName);
        // adMobView is null before the first show and after cleanup, in which case the pause is
        // skipped.
        if (adMobView!= null){
            adMobView.pause();
        }
    }

    public void onResume(){
        LogUtils.LOGD(AD_TAG, "onResume: "+screenName);
        if (adMobView!= null){
            adMobView.resume();
        }
    }

    /**
     * Only the screen name and the AdMob id are used here; the other ids in AdConfig are ignored.
     */
    public void showBannerAds(AdConfig adConfig){
        showBannerAds(adConfig.getScreenName(), adConfig.getAdmobId());
    }

    /**
     * The screen name is stored before the banner is built, so the log lines and the open event
     * use the new name.
     */
    public void showBannerAds(String screenName, String adMobId ) {
        this.screenName = screenName;
        showAdMobAds(adMobId);
    }

}
