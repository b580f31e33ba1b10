/*
 * Launches the main screen and checks the upgrade menu item, the offer it opens, the back press
 * and the install-referrer broadcast. upgradeItem reads the item from the toolbar that appcompat
 * installs as the action bar.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The premium upgrade, the ads' hand-offs and the install-referrer receiver, from the app's start.
 */
@RunWith(AppTestRunner.class)
public class PremiumAdsTest {

    private static MenuItem upgradeItem(MainActivity activity) {
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return actionBar.getMenu().findItem(R.id.action_upgrade);
    }

    @Test
    public void upgradeOpensThePremiumOffer() {
        MainActivity activity = AppRun.launchMain();
        assertTrue(upgradeItem(activity).isVisible());
        // No dialog exists before the tap, so the dialog found afterwards comes from the menu
        // click.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity).clickMenuItem(R.id.action_upgrade);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer != null && offer.isShowing());
    }

    @Test
    public void aPaidUserIsOfferedNoUpgrade() {
        // Before launch, the helper's purchases object is replaced with one whose i() returns
        // true, and with it in place the upgrade item must be hidden.
        PremiumHelper.E.h = new PremiumHelper.Purchases() {
            @Override
            public boolean i() {
                return true;
            }
        };
        MainActivity activity = AppRun.launchMain();
        assertFalse(upgradeItem(activity).isVisible());
    }

    @Test
    public void backOnTheMainScreenLetsTheUserLeave() {
        MainActivity activity = AppRun.launchMain();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installReferrerReachesTheCampaignTracker() {
        // Setting the package limits the broadcast to this app's receivers; idling delivers it,
        // and the check then looks for the referrer text in logs under the CampaignTracking tag.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(AppRun.app().getPackageName())
                .putExtra("referrer", "utm_source=store");
        AppRun.app().sendBroadcast(referrer);
        AppRun.idle();
        assertTrue(ShadowLog.getLogsForTag("CampaignTracking").stream()
                .anyMatch(log -> log.msg.contains("utm_source=store")));
    }
}
