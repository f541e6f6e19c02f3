// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): loads native ads; every load delivers a placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener;
    private int pending;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener) {
        this.onUnifiedNativeAdLoadedListener = onUnifiedNativeAdLoadedListener;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        for (int i = 0; i < maxNumberOfAds; i++) {
            pending++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The count drops first, so isLoading() is false inside the last ad's callback.
                    pending--;
                    if (onUnifiedNativeAdLoadedListener != null) {
                        onUnifiedNativeAdLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                    }
                }
            });
        }
    }

    public static class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener;

        // No ad server is asked, so the ad unit id is not used.
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            onUnifiedNativeAdLoadedListener = listener;
            return this;
        }

        // Loads never fail here, so the listener's failure callback is never called.
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onUnifiedNativeAdLoadedListener);
        }
    }
}
