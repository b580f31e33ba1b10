// Stand-in for PremiumHelper's banner ad size: a size type and a width and height in dp.
package com.zipoapps.ads.config;

public final class PHAdSize {

    public enum SizeType {
        ADAPTIVE,
        ADAPTIVE_ANCHORED
    }

    private final SizeType sizeType;
    private final int width;
    private final int height;

    private PHAdSize(SizeType sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }

    public static PHAdSize adaptiveBanner(int width, int maxHeight) {
        return new PHAdSize(SizeType.ADAPTIVE, width, maxHeight);
    }

    /** The height is left to the ad (0). */
    public static PHAdSize adaptiveAnchoredBanner(int width) {
        return new PHAdSize(SizeType.ADAPTIVE_ANCHORED, width, 0);
    }
}
