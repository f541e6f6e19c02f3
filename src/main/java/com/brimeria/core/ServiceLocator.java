/*
 * Lazily creates one process-wide holder for the shared PlayerSession, FragmentNavigator,
 * MusicApi, HttpPoster and PlaybackManager. All of them are built together the first time
 * getInstance is called.
 */
package com.brimeria.core;

import com.brimeria.net.HttpPoster;
import com.brimeria.util.CustomDialogs;
import com.brimeria.util.PlayerNotification.PlaybackManager;

public class ServiceLocator {
    private static ServiceLocator instance;
    PlayerSession playerSession = new PlayerSession();
    FragmentNavigator navigator = new FragmentNavigator();
    MusicApi musicApi = new MusicApi();

    HttpPoster networkClient = new HttpPoster();
    PlaybackManager playbackManager;

    ServiceLocator() {
        new CustomDialogs();
        // Field initializers run before this constructor body, so the session, navigator, API and
        // network client already exist when PlaybackManager is created.
        playbackManager = new PlaybackManager();
    }

    public static ServiceLocator getInstance() {
        // The holder is created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public MusicApi getMusicApi() {
        return musicApi;
    }

    public PlayerSession getPlayerSession() {
        return playerSession;
    }

    public PlaybackManager getPlaybackManager() {
        return playbackManager;
    }

    public FragmentNavigator getNavigator() {
        return navigator;
    }

    public HttpPoster getNetworkClient() {
        return networkClient;
    }
}
