/*
 * Tells registered listeners whether the network is available, checking each time through
 * Utils.isNetworkAvailable. On API N and above, the single shared receiver is registered on the
 * application context when the first observer arrives and unregistered when the last one leaves.
 * Each new observer gets the current state immediately. All three entry points lock the same map,
 * so callbacks never run at the same time as adding or removing an observer.
 */
package com.brimeria.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.brimeria.util.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static NetworkChangeReceiver receiver = new NetworkChangeReceiver();
    /**
     * Works as a concurrent set; only the keys matter, and the values are placeholders.
     */
    private static ConcurrentMap<NetworkStateListener, Object> observers = new ConcurrentHashMap<>();

    public static void addObserver(Context context, NetworkStateListener observer) {
        synchronized (observers) {
            // Registers only when the set is empty before this add, so the receiver is registered
            // once; below API N nothing is registered here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && observers.size() == 0)
                context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Adding the same listener twice keeps a single entry.
            observers.put(observer, new Object());
            // Runs while the lock is held, so a listener that calls back into this class from
            // another thread would wait.
            observer.onNetworkStateChange(Utils.isNetworkAvailable(context));
        }
    }

    public static void removeObserver(Context context, NetworkStateListener observer) {
        synchronized (observers) {
            observers.remove(observer);
            // Unregister once the last observer is gone
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && observers.size() == 0) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // for example when removing from an already empty set; it is caught and printed.
                try {
                    context.getApplicationContext().unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (observers) {
            // Broadcasts without extras are ignored; otherwise each listener gets a fresh
            // availability check rather than a shared value.
            if (intent.getExtras() != null) {
                for (NetworkStateListener networkStateListener : observers.keySet()) {
                    networkStateListener.onNetworkStateChange(Utils.isNetworkAvailable(context));
                }
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkStateChange(boolean isEnable);
    }

}
