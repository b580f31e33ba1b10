// Stand-in for PremiumHelper's ad unit configuration: holds the ad unit ids the app names.
package com.zipoapps.ads.config;

import java.util.List;

public final class AdManagerConfiguration {

    private final String banner;
    private final String interstitial;
    private final String rewarded;
    private final String nativeAd;
    private final String exitBanner;
    private final String exitNative;

    private AdManagerConfiguration(Builder builder) {
        banner = builder.banner;
        interstitial = builder.interstitial;
        rewarded = builder.rewarded;
        nativeAd = builder.nativeAd;
        exitBanner = builder.exitBanner;
        exitNative = builder.exitNative;
    }

    public String getBanner() {
        return banner;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getRewarded() {
        return rewarded;
    }

    public String getNative() {
        return nativeAd;
    }

    public String getExit_banner() {
        return exitBanner;
    }

    public String getExit_native() {
        return exitNative;
    }

    /** The builder takes no test device ids, so there are none. */
    public List<String> getTestAdvertisingIds() {
        return null;
    }

    public static final class Builder {

        private String banner;
        private String interstitial;
        private String rewarded;
        private String nativeAd;
        private String exitBanner;
        private String exitNative;

        public Builder bannerAd(String adUnitId) {
            banner = adUnitId;
            return this;
        }

        public Builder interstitialAd(String adUnitId) {
            interstitial = adUnitId;
            return this;
        }

        public Builder rewardedAd(String adUnitId) {
            rewarded = adUnitId;
            return this;
        }

        public Builder nativeAd(String adUnitId) {
            nativeAd = adUnitId;
            return this;
        }

        public Builder exitBannerAd(String adUnitId) {
            exitBanner = adUnitId;
            return this;
        }

        public Builder exitNativeAd(String adUnitId) {
            exitNative = adUnitId;
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration(this);
        }
    }
}
