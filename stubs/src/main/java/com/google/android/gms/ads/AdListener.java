// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): callbacks of an ad's life.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
