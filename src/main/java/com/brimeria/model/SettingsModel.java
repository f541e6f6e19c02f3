/*
 * Holds app settings with no logic of its own: a list of app texts, a language, update info, a set
 * of display flags and an ads interval. Until they are set, every boolean reads false, adsInterval
 * reads 0 and each object field reads null.
 */
package com.brimeria.model;

import java.util.ArrayList;

public class SettingsModel {


    /**
     * getApptxt returns this same list, not a copy.
     */
    ArrayList<AppText> apptxt;
    String appLang;
    AppUpdate appUpdate;
    boolean showEvratoAds;
    boolean showFullpageAds;
    boolean showAds;
    boolean showLyric;
    boolean downloadMusic;
    /**
     * The code gives no unit; it is an int, so it reads 0 when never set.
     */
    int adsInterval;

    public int getAdsInterval() {
        return adsInterval;
    }

    public String getAppLang() {
        return appLang;
    }

    public AppUpdate getAppUpdate() {
        return appUpdate;
    }

    public ArrayList<AppText> getApptxt() {
        return apptxt;
    }

    public boolean isDownloadMusic() {
        return downloadMusic;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public boolean isShowFullpageAds() {
        return showFullpageAds;
    }

    public boolean isShowLyric() {
        return showLyric;
    }

    public boolean isShowEvratoAds() {
        return showEvratoAds;
    }

    public void setAdsInterval(int adsInterval) {
        this.adsInterval = adsInterval;
    }

    public void setAppLang(String appLang) {
        this.appLang = appLang;
    }

    public void setAppUpdate(AppUpdate appUpdate) {
        this.appUpdate = appUpdate;
    }

    public void setApptxt(ArrayList<AppText> apptxt) {
        this.apptxt = apptxt;
    }

    public void setDownloadMusic(boolean downloadMusic) {
        this.downloadMusic = downloadMusic;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setShowFullpageAds(boolean showFullpageAds) {
        this.showFullpageAds = showFullpageAds;
    }

    public void setShowLyric(boolean showLyric) {
        this.showLyric = showLyric;
    }

    public void setShowEvratoAds(boolean showEvratoAds) {
        this.showEvratoAds = showEvratoAds;
    }
}
