// Stand-in for PremiumHelper's relaunch coordination: no premium offer is shown; the main activity hears that the relaunch is complete.
package com.zipoapps.premiumhelper.ui.relaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

import unnamed.ActivityCallbacks;
import unnamed.RelaunchResult;

/**
 * Once a main activity created afresh (not restored) is resumed, its onRelaunchComplete is called.
 */
public final class RelaunchCoordinator implements Application.ActivityLifecycleCallbacks {

    private final Class<?> mainActivityClass;
    private Activity launchedMainActivity;

    public RelaunchCoordinator(Class<?> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null && activity.getClass() == mainActivityClass
                && activity instanceof ActivityCallbacks) {
            launchedMainActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == launchedMainActivity) {
            launchedMainActivity = null;
            ((ActivityCallbacks) activity).onRelaunchComplete(RelaunchResult.NOTHING_SHOWN);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == launchedMainActivity) {
            launchedMainActivity = null;
        }
    }

    public static final class a {

        /** The premium offering: premium cannot be bought in this build, so it only says so. */
        public static void a(Activity activity, String source, int theme) {
            new AlertDialog.Builder(activity)
                    .setMessage("Premium is not available in this build.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
