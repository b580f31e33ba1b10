// Stand-in for PremiumHelper's base class of shimmering ad views: no ad in this build, so it loads none and shows nothing.
package com.zipoapps.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener

abstract class PhShimmerBaseAdView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    var adUnitId: String? = null

    /** Loads the ad view; subclasses say how. */
    abstract suspend fun e(listener: AdListener?): View

    /** Height in dp kept free for the ad while it loads; nothing is kept here. */
    open fun getMinHeight(): Int = 0
}
