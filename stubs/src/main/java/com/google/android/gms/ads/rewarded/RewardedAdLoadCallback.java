// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): callbacks of a rewarded ad load.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
