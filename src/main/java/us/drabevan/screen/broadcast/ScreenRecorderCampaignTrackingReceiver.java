/*
 * Forwards each received broadcast unchanged to the Google Analytics campaign tracking receiver,
 * which handles it.
 */
package us.drabevan.screen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ScreenRecorderCampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * A new CampaignTrackingReceiver is created per broadcast, so no delegate instance is kept
     * between calls.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        (new CampaignTrackingReceiver()).onReceive(context, intent);
    }
}
