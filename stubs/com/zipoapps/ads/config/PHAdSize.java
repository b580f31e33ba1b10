// Stand-in for PremiumHelper's banner ad size; no ad is loaded in this build, so it holds nothing.
package com.zipoapps.ads.config;

public final class PHAdSize {

    public enum SizeType {
        ADAPTIVE,
        ADAPTIVE_ANCHORED
    }

    public static PHAdSize adaptiveBanner(int width, int maxHeight) {
        return new PHAdSize();
    }

    public static PHAdSize adaptiveAnchoredBanner(int width) {
        return new PHAdSize();
    }
}
