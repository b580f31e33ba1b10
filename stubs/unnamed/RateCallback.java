// Part of the PremiumHelper stand-in: what follows the rate dialog shown on leaving the main screen.
package unnamed;

import android.app.Activity;

import com.zipoapps.premiumhelper.PremiumHelper;

public final class RateCallback {

    private final Activity activity;
    private final PremiumHelper premiumHelper;

    public RateCallback(Activity activity, PremiumHelper premiumHelper) {
        this.activity = activity;
        this.premiumHelper = premiumHelper;
    }

    /** Called once the rate dialog is closed: the user leaves if the exit flow lets them. */
    public void onRateDialogClosed() {
        if (premiumHelper.z.i(activity)) {
            activity.finish();
        }
    }
}
