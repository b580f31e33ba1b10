// Part of the PremiumHelper stand-in: callback of a full-screen (interstitial) ad. No ad is shown in this build, so only the failure is reported.
package unnamed;

public abstract class FullScreenAdCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdShowError adError) {
    }
}
