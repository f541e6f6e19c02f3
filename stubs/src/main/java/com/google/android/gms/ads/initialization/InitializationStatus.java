// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): the status handed over when the SDK has started.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
