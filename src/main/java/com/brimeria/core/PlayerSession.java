/*
 * Holds the current playback and user session and fronts AppPreferences. The player, album, image,
 * artist and source fields are static, so every PlayerSession sees the same values. The user id,
 * profile image, playlist id, my-music flag, singer result and evrato are per instance;
 * ServiceLocator keeps one shared instance. Preferences are built lazily from the context, so
 * setContext must run before any preference accessor, as SarangApplication.onCreate does. The user
 * id and profile image are cached in memory after the first read or write.
 */
package com.brimeria.core;

import android.content.Context;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brimeria.model.AlbumMusicModel;
import com.brimeria.model.ProfileModel;
import com.brimeria.model.SingerResultModel;
import com.brimeria.model.EvratoModel;

public class PlayerSession {
    /**
     * Null until setExoPlayer is called; isPlaying checks for this.
     */
    static SimpleExoPlayer exoPlayer;
    AppPreferences preferences;
    static AlbumMusicModel currentAlbum;
    static String currentImage;
    static String currentArtist;
    /**
     * Public, so these two can be written directly as well as through setCurrentAlbum.
     */
    public static String currentFromMusic;
    public static String currentFromMusicId;
    /**
     * An empty string means not loaded yet; getUserId reads the stored value while this stays
     * empty.
     */
    String userId = "";
    String profileImage = "";
    /**
     * Reset to an empty string by clearSession.
     */
    private String currentPlayListID = "";
    private boolean isInMyMusicSession;
    SingerResultModel singerResult;
    EvratoModel evrato;
    /**
     * SarangApplication's lifecycle callbacks set this to each newly created activity, and set it
     * back to the application when that activity is destroyed. It is read only once, when the
     * preferences are first built.
     */
    Context context;

    public static String getCurrentFromMusic() {
        return currentFromMusic;
    }

    public static String getCurrentFromMusicId() {
        return currentFromMusicId;
    }

    public static SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public static AlbumMusicModel getCurrentAlbum() {
        return currentAlbum;
    }

    public static String getCurrentArtist() {
        return currentArtist;
    }


    public static void setExoPlayer(SimpleExoPlayer exoPlayer) {
        PlayerSession.exoPlayer = exoPlayer;
    }

    public static String getCurrentImage() {
        return currentImage;
    }

    public boolean isPlaying() {
        // Returns true only when a player exists, its state is neither ENDED nor IDLE, and
        // playWhenReady is set. For example, a paused player in STATE_READY gives false, while one
        // buffering with playWhenReady set gives true.
        if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_ENDED && exoPlayer.getPlaybackState() != Player.STATE_IDLE)
            return exoPlayer.getPlayWhenReady();
        else return false;
    }

    /**
     * Replaces all five static values together; a null argument overwrites the previous value with
     * null.
     */
    public static void setCurrentAlbum(AlbumMusicModel currentAlbum, String currentImage, String currentArtist, String currentFromMusic, String currentFromMusicId) {
        PlayerSession.currentAlbum = currentAlbum;
        PlayerSession.currentImage = currentImage;
        PlayerSession.currentArtist = currentArtist;
        PlayerSession.currentFromMusic = currentFromMusic;
        PlayerSession.currentFromMusicId = currentFromMusicId;
    }

    public void setInMyMusicSession(boolean inMyMusicSession) {
        isInMyMusicSession = inMyMusicSession;
    }

    public boolean isInMyMusicSession() {
        return isInMyMusicSession;
    }

    public EvratoModel getEvrato() {
        return evrato;
    }

    public void setEvrato(EvratoModel evrato) {
        this.evrato = evrato;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Built on the first call from whatever context is current at that moment. If no context has
     * been set yet, the AppPreferences constructor throws NullPointerException. Later context
     * changes do not matter, because the file is looked up by name.
     */
    public AppPreferences getPreferences() {
        if (preferences == null) {
            preferences = new AppPreferences(context);
        }
        return preferences;
    }

    public void setSingerResult(SingerResultModel singerResult) {
        this.singerResult = singerResult;
    }

    public SingerResultModel getSingerResult() {
        return singerResult;
    }

    public void setProfile(ProfileModel profile) {
    }

    //--------------------------------------------------- Preferences

    public void setAdsInterval(int adsInterval) {
        // Each delegate below goes through getPreferences(), so any one of them can be the call
        // that builds the preferences.
        getPreferences().setAdsInterval(adsInterval);
    }

    public int getAdsInterval() {
        return getPreferences().getAdsInterval();
    }


    public void setFromMusic(String fromMusic) {
        getPreferences().setFromMusic(fromMusic);
    }

    public void setFromMusicId(String fromMusicId) {
        getPreferences().setFromMusicId(fromMusicId);
    }


    public void setShowAds(boolean showAds) {
        getPreferences().setShowAds(showAds);
    }

    public void setShowFullpageAds(boolean showFullpageAds) {
        getPreferences().setShowFullpageAds(showFullpageAds);
    }

    public void setLastShowAdsTime(long lastShowAdsTime) {
        getPreferences().setLastShowAdsTime(lastShowAdsTime);
    }

    public long getLastShowAdsTime() {
        return getPreferences().getLastShowAdsTime();
    }

    public void setShowEvratoAds(boolean showEvratoAds) {
        getPreferences().setShowEvratoAds(showEvratoAds);
    }

    public void setResetPass(String resetPass) {
        getPreferences().setResetPass(resetPass);
    }

    public void setServer(String server) {
        getPreferences().setServer(server);
    }

    public void setDownloadStatus(boolean downloadStatus) {
        getPreferences().setDownloadStatus(downloadStatus);
    }

    public boolean isDownloadStatus() {
        return getPreferences().isDownloadStatus();
    }

    public void setGoogleLogin(boolean googleLogin) {
        getPreferences().setGoogleLogin(googleLogin);
    }

    public boolean isGoogleLogin() {
        return getPreferences().isGoogleLogin();
    }

    public void setProfileImage(String profileImage) {
        getPreferences().setProfileImage(profileImage);
        // The cache is updated after the write, so getProfileImage returns the new value without
        // reading storage.
        this.profileImage = profileImage;
    }


    public void setPrivacy(String privacy) {
        getPreferences().setPrivacy(privacy);
    }


    public void setPrivacyName(String privacyName) {
        getPreferences().setPrivacyName(privacyName);
    }

    public void setUserId(String userId) {
        getPreferences().setUserId(userId);
        // If AppPreferences.setUserId throws on a null id, this line is not reached and the cached
        // id keeps its old value.
        this.userId = userId;
    }

    public void setResetPassDetails(String resetPassDetails) {
        getPreferences().setResetPassDetails(resetPassDetails);
    }

    public void setShowLyric(boolean showLyric) {
        getPreferences().setShowLyric(showLyric);
    }

    public void setTerms(String terms) {
        getPreferences().setTerms(terms);
    }

    public void setTermsName(String termsName) {
        getPreferences().setTermsName(termsName);
    }

    public void setWelcome(String welcome) {
        getPreferences().setWelcome(welcome);
    }

    public void setWelcomeDetails(String welcomeDetails) {
        getPreferences().setWelcomeDetails(welcomeDetails);
    }

    public String getServer() {
        return getPreferences().getServer();
    }

    public boolean isShowAds() {
        return getPreferences().isShowAds();
    }

    public boolean isShowFullpageAds() {
        return getPreferences().isShowFullpageAds();
    }

    public boolean isShowLyric() {
        return getPreferences().isShowLyric();
    }

    public boolean isShowEvratoAds() {
        return getPreferences().isShowEvratoAds();
    }

    public String getPrivacy() {
        return getPreferences().getPrivacy();
    }

    public String getPrivacyName() {
        return getPreferences().getPrivacyName();
    }

    public String getProfileImage() {
        // Storage is read only while the cache is empty. Once the cache is non-empty, values
        // written straight through AppPreferences are not seen here.
        if (profileImage.equals(""))
            profileImage = getPreferences().getProfileImage();
        return profileImage;
    }

    public String getResetPassDetails() {
        return getPreferences().getResetPassDetails();
    }

    public String getResetPass() {
        return getPreferences().getResetPass();
    }

    public String getTerms() {
        return getPreferences().getTerms();
    }

    public String getTermsName() {
        return getPreferences().getTermsName();
    }

    public String getUserId() {
        // Same caching rule as getProfileImage: storage is read only while the cached id is empty.
        if (userId.equals(""))
        userId = getPreferences().getUserId();
        return userId;
    }

    public String getWelcome() {
        return getPreferences().getWelcome();
    }

    public String getWelcomeDetails() {
        return getPreferences().getWelcomeDetails();
    }

    public String getCurrentPlayListId(){
        return currentPlayListID;
    }

    public void setCurrentPlayListId(String currentPlayListID){
        this.currentPlayListID=currentPlayListID;
    }

    /**
     * Forgets what belongs to the logged-in user; the server and the settings stay.
     */
    public void clearSession() {
        // Writes only the Google login flag to storage. The stored and cached user id, the profile
        // image and the static playback fields are left as they are.
        setGoogleLogin(false);
        currentPlayListID = "";
        isInMyMusicSession = false;
    }
}
