// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): the reward a user earns by watching a rewarded ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
