// Stand-in for the Appodeal SDK's native ad media view; no ad is loaded in this build, so it shows nothing.
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeMediaView extends FrameLayout {
    public NativeMediaView(Context context) {
        super(context);
    }
}
