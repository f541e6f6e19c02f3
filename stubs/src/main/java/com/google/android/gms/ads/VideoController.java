// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): the video controls of a native ad; the stand-in ads have no video.
package com.google.android.gms.ads;

public final class VideoController {
}
