/*
 * Adjusts MainActivity's ad area in response to InMobi banner callbacks. A successful load and a
 * display both mark the banner visible through MainActivity.setBannerVisible, and a load also
 * paints the container white. A dismissal paints it transparent and asks the activity to
 * reposition its floating buttons with false. Every override still calls the base listener method.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

import us.drabevan.screen.MainActivity;

public class AdBannerListener extends BannerAdEventListener {
    public final MainActivity activity;

    public AdBannerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        ScreenRecorderHelper.logDebug("InMobiBanner: onAdClicked");
        super.onAdClicked(inMobiBanner, map);
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        // A transparent background means the container no longer shows the white fill set in
        // onAdLoadSucceeded.
        activity.adContainer.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        activity.updateFabPositions(false);
        super.onAdDismissed(inMobiBanner);
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        ScreenRecorderHelper.logDebug("InMobiBanner: onAdDisplayed");
        super.onAdDisplayed(inMobiBanner);
        MainActivity.setBannerVisible(activity, true);
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        MathUtils.newBuilder("InMobiBanner: onAdLoadFailed ").append(inMobiAdRequestStatus.getMessage()).toString();
        super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        ScreenRecorderHelper.logDebug("InMobiBanner: onAdLoadSucceeded");
        super.onAdLoadSucceeded(inMobiBanner);
        MainActivity.setBannerVisible(activity, true);
        // The white fill is applied only after a successful load, and onAdDismissed undoes it.
        activity.adContainer.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
    }
}
