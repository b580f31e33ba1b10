// Stand-in for the Appodeal SDK's native ad; no ad is loaded in this build, so none exists.
package com.appodeal.ads;

public interface NativeAd {
}
