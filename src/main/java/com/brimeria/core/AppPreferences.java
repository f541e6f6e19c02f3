/*
 * Keeps the app's settings, account details and ad timing in one private SharedPreferences file,
 * with each value stored under its own string key. Every setter writes through edit().apply(), and
 * every getter reads back with a fixed default for keys that were never written. Text values
 * default to an empty string, most flags default to true, the ads interval defaults to 10, the
 * last ad time defaults to 0, and the server defaults to a fixed address. setUserId also sends a
 * login event through Utils when the id is not empty.
 */
package com.brimeria.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimeria.util.Utils;

public class AppPreferences {
    /**
     * Opened once in the constructor; every accessor below reads and writes through this one
     * handle.
     */
    SharedPreferences preferences;
    /**
     * Each key string names one stored entry. Changing a key's text leaves the old value
     * unreachable, so reads under the new key fall back to the getter's default.
     */
    String termsKey = "terms";
    String termsNameKey = "termsName";
    String welcomeKey = "welcome";
    String welcomeDetailsKey = "welcome_details";
    String resetPassKey = "reset_pass";
    String resetPassDetailsKey = "reset_pass_details";
    String privacyKey = "privacy";
    String privacyNameKey = "privacyName";
    String userIdKey = "userId";
    String serverKey = "server";
    String downloadStatusKey = "downloadstatus";
    String googleLoginKey = "googleLogin";
    String profileImageKey = "profileImage";
    String showAdsKey = "showAds";
    String showFullpageAdsKey = "showFullpageAds";
    String lastShowAdsTimeKey = "lastshowadstime";
    String showLyricKey = "showLyric";
    String showEvratoAdsKey = "showEvratoAds";
    String fromMusicKey = "frommusic";
    String fromMusicIdKey = "frommusicid";
    String adsIntervalKey = "adsinterval";

    public AppPreferences(Context context) {
        // The file name is fixed, so every AppPreferences instance sees the same data;
        // SarangApplication.initDatabase builds a separate instance and still reads what
        // PlayerSession wrote. MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences("com.parax.sarang", Context.MODE_PRIVATE);
    }

    public void setAdsInterval(int adsInterval) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after returns the new value.
        preferences.edit().putInt(adsIntervalKey, adsInterval).apply();
    }

    public int getAdsInterval() {
        // Returns 10 until setAdsInterval stores a value.
        return preferences.getInt(adsIntervalKey, 10);
    }

    public void setFromMusic(String fromMusic) {
        preferences.edit().putString(fromMusicKey, fromMusic).apply();
    }

    public void setFromMusicId(String fromMusicId) {
        preferences.edit().putString(fromMusicIdKey, fromMusicId).apply();
    }

    public void setShowAds(boolean showAds) {
        preferences.edit().putBoolean(showAdsKey, showAds).apply();
    }


    public void setShowFullpageAds(boolean showFullpageAds) {
        preferences.edit().putBoolean(showFullpageAdsKey, showFullpageAds).apply();
    }

    public void setLastShowAdsTime(long lastShowAdsTime) {
        preferences.edit().putLong(lastShowAdsTimeKey, lastShowAdsTime).apply();
    }

    public long getLastShowAdsTime() {
        // Returns 0 when no time has been stored yet.
        return preferences.getLong(lastShowAdsTimeKey, 0);
    }

    public void setShowEvratoAds(boolean showEvratoAds) {
        preferences.edit().putBoolean(showEvratoAdsKey, showEvratoAds).apply();
    }

    public void setResetPass(String resetPass) {
        preferences.edit().putString(resetPassKey, resetPass).apply();
    }

    public void setServer(String server) {
        preferences.edit().putString(serverKey, server).apply();
    }

    public void setDownloadStatus(boolean downloadStatus) {
        preferences.edit().putBoolean(downloadStatusKey, downloadStatus).apply();
    }

    public boolean isDownloadStatus() {
        // This flag defaults to true, as do the show-ads, full-page, evrato and lyric flags below.
        // Only the Google login flag defaults to false.
        return preferences.getBoolean(downloadStatusKey, true);
    }

    public void setGoogleLogin(boolean googleLogin) {
        preferences.edit().putBoolean(googleLoginKey, googleLogin).apply();
    }

    public boolean isGoogleLogin() {
        return preferences.getBoolean(googleLoginKey, false);
    }

    public void setProfileImage(String profileImage) {
        preferences.edit().putString(profileImageKey, profileImage).apply();
    }


    public void setPrivacy(String privacy) {
        preferences.edit().putString(privacyKey, privacy).apply();
    }

    public void setPrivacyName(String privacyName) {
        preferences.edit().putString(privacyNameKey, privacyName).apply();
    }

    public void setUserId(String userId) {
        preferences.edit().putString(userIdKey, userId).apply();
        // Storing happens first, so an empty id is still saved but sends no login event. A null id
        // is written as a removal by the editor and then throws NullPointerException at equals.
        if (!userId.equals("")) {
            // Reached only for a non-empty id, after the value is already in the editor.
            Utils.sendLoginEvent(userId);
        }
    }

    public void setResetPassDetails(String resetPassDetails) {
        preferences.edit().putString(resetPassDetailsKey, resetPassDetails).apply();
    }

    public void setShowLyric(boolean showLyric) {
        preferences.edit().putBoolean(showLyricKey, showLyric).apply();
    }

    public void setTerms(String terms) {
        preferences.edit().putString(termsKey, terms).apply();
    }

    public void setTermsName(String termsName) {
        preferences.edit().putString(termsNameKey, termsName).apply();
    }

    public void setWelcome(String welcome) {
        preferences.edit().putString(welcomeKey, welcome).apply();
    }

    public void setWelcomeDetails(String welcomeDetails) {
        preferences.edit().putString(welcomeDetailsKey, welcomeDetails).apply();
    }

    public String getServer() {
        // This address is returned until setServer stores another one; SarangApplication copies
        // the result into ServerConfig at startup.
        return preferences.getString(serverKey, "http://www.media-service.example/service/");
    }

    public boolean isShowAds() {
        return preferences.getBoolean(showAdsKey, true);
    }

    public boolean isShowFullpageAds() {
        return preferences.getBoolean(showFullpageAdsKey, true);
    }

    public boolean isShowLyric() {
        return preferences.getBoolean(showLyricKey, true);
    }

    public boolean isShowEvratoAds() {
        return preferences.getBoolean(showEvratoAdsKey, true);
    }

    public String getPrivacy() {
        // The editor treats a null string as a removal, so this getter and the string getters
        // after it return "" rather than null for a missing value.
        return preferences.getString(privacyKey, "");
    }

    public String getPrivacyName() {
        return preferences.getString(privacyNameKey, "");
    }

    public String getProfileImage() {
        return preferences.getString(profileImageKey, "");
    }

    public String getResetPassDetails() {
        return preferences.getString(resetPassDetailsKey, "");
    }

    public String getResetPass() {
        return preferences.getString(resetPassKey, "");
    }

    public String getTerms() {
        return preferences.getString(termsKey, "");
    }

    public String getTermsName() {
        return preferences.getString(termsNameKey, "");
    }

    public String getUserId() {
        // An empty id means no stored user; SarangApplication.initDatabase deletes the local
        // database in that case.
        return preferences.getString(userIdKey, "");
    }

    public String getWelcome() {
        return preferences.getString(welcomeKey, "");
    }

    public String getWelcomeDetails() {
        return preferences.getString(welcomeDetailsKey, "");
    }

}
