/*
 * Static analytics hooks. BannerAdManager calls sendAdmobAdOpened with its current screen name as
 * the placement whenever an AdMob banner is opened.
 */
package com.norvofen.common.analytics;

public class Analytics {
    public static void inviteElectionFriends(String candidate, int electionZoneId){}
    public static void sendElectionShare(String type, String id){}
    public static void sendAdmobAdOpened(String placement){

    }
    public static void sendFBAdOpened(String placement){

    }
    public static void sendMopubAdOpened(String placement){

    }
}
