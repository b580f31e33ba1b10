// Stand-in for Google Play services analytics' CampaignTrackingReceiver (install referrer tracking); no analytics here.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    /** Would store the install campaign for analytics; there is none, so it only logs the referrer. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTracking", "referrer " + intent.getStringExtra("referrer"));
    }
}
