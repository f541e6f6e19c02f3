/*
 * Static holder for the server base URL and a fixed key returned by getKey. The URL stays empty
 * until SarangApplication.onCreate copies it from preferences.
 */
package com.brimeria.core;

public class ServerConfig {
    private static String serverUrl = "";
    private static String key = "YOUR_SECRET_KEY";

    public static void setServerUrl(String serverUrl) {
        ServerConfig.serverUrl = serverUrl;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getKey() {
        return key;
    }
}
