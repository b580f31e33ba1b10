// Stand-in for Google Mobile Ads' AdListener (ad event callbacks); no ad is loaded in this build, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {
}
