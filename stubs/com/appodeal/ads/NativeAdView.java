// Stand-in for the Appodeal SDK's native ad container view; no ad is loaded in this build, so it stays empty.
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
