// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by any registry): the view a native ad's main image or video goes in; the stand-in ads have neither.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
