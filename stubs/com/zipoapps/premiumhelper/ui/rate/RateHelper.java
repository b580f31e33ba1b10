// Stand-in for PremiumHelper's rate-the-app helper: this build has no rate dialog.
package com.zipoapps.premiumhelper.ui.rate;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.zipoapps.premiumhelper.Preferences;
import com.zipoapps.premiumhelper.configuration.Configuration;

import unnamed.RateCallback;

public final class RateHelper {

    public enum RateMode {
        VALIDATE_INTENT,
        ALL,
        NONE
    }

    public final Configuration a_5;
    public final Preferences b;

    public RateHelper(Configuration configuration, Preferences preferences) {
        a_5 = configuration;
        b = preferences;
    }

    /** Would show the rate dialog; there is none, so nothing is shown. */
    public void f(FragmentManager fragmentManager, int theme, Object source, Object listener) {
    }

    /** Would show the rate dialog on leaving; there is none, so the flow goes on as after closing it. */
    public static void d(Activity activity, RateCallback callback) {
        callback.onRateDialogClosed();
    }
}
