package com.brimeria.core;

import com.brimeria.net.HttpPoster;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.PlayerNotification.PlaybackManager;

/**
 * Process-wide holder for shared objects. Each getter returns the same object for as long as this
 * locator lives.
 */
public class ServiceLocator {
    private static ServiceLocator instance;
    PlayerSession playerState = new PlayerSession();
    FragmentNavigator navigator = new FragmentNavigator();
    MusicApi dataStore = new MusicApi();

    HttpPoster networkClient = new HttpPoster();
    PlaybackManager playerNotification;

    ServiceLocator() {
        new CustomDialogs();
        playerNotification = new PlaybackManager();
    }

    /**
     * Created on the first call and kept afterwards. Every later call returns that same instance.
     */
    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public MusicApi getDataStore() {
        return dataStore;
    }

    public PlayerSession getPlayerState() {
        return playerState;
    }

    public PlaybackManager getPlayerNotification() {
        return playerNotification;
    }

    public FragmentNavigator getNavigator() {
        return navigator;
    }

    public HttpPoster getNetworkClient() {
        return networkClient;
    }
}
