package us.drabevan.screen;

/**
 * The app's own ad, shown in a video list row in place of a network native ad.
 */
public class LocalNativeAd {
}
