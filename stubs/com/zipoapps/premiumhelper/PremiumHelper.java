// Stand-in for PremiumHelper (ads, paywall and billing, rating, relaunch, consent): no purchase exists and no ad, offer or consent form is shown.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.zipoapps.ads.config.PHAdSize;
import com.zipoapps.premiumhelper.configuration.Configuration;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.zipoapps.premiumhelper.ui.rate.RateHelper;
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchCoordinator;

import unnamed.AdShowError;
import unnamed.FullScreenAdCallback;

public final class PremiumHelper {

    private static final String TAG = "PremiumHelper";

    public static volatile PremiumHelper E;
    public static final Object C = new Object();

    public final Configuration i;
    /** Not final, so that a test alone can put a paid user's purchases here. */
    public Purchases h = new Purchases();
    public final NextActivityInterstitial n = new NextActivityInterstitial();
    public final RateHelper o;
    public final ExitFlow z = new ExitFlow();
    public final Ads j;

    private final Application application;
    private final Class<?> mainActivityClass;

    public PremiumHelper(Application application, PremiumHelperConfiguration configuration) {
        this.application = application;
        mainActivityClass = configuration.getMainActivityClass();
        i = new Configuration(configuration.getValues());
        o = new RateHelper(i, new Preferences(application));
        j = new Ads(application);
    }

    /** Starts the instance: the relaunch flow follows the activities from now on. */
    public static void e(PremiumHelper premiumHelper) {
        premiumHelper.application.registerActivityLifecycleCallbacks(
                new RelaunchCoordinator(premiumHelper.mainActivityClass));
    }

    /** Would show an interstitial ad; there is none, so the callback hears that it failed to show. */
    public static void n(PremiumHelper premiumHelper, Activity activity, FullScreenAdCallback callback,
            boolean flag, int mask) {
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(new AdShowError("No ad in this build"));
        }
    }

    /** Happy moment: would show the rate dialog or an ad; there is neither. */
    public void k(AppCompatActivity activity, int theme, int delay, Object listener) {
    }

    /** Whether the consent form can be shown again; there is none. */
    public boolean h() {
        return false;
    }

    /** Would show the consent form again; there is none. */
    public void l(AppCompatActivity activity) {
    }

    /** Would skip what is shown on the next app start; nothing is shown there. */
    public void g() {
    }

    public static final class a {

        public static PremiumHelper a() {
            return instance();
        }
    }

    public static final class u {

        public static PremiumHelper a() {
            return instance();
        }
    }

    private static PremiumHelper instance() {
        PremiumHelper premiumHelper = E;
        if (premiumHelper == null) {
            throw new IllegalStateException("PremiumHelper is not initialized");
        }
        return premiumHelper;
    }

    /** Purchases: none can be made in this build. */
    public static class Purchases {

        /** Whether a purchase is active. */
        public boolean i() {
            return false;
        }
    }

    /** Interstitial shown when the next activity opens; none is shown. */
    public static final class NextActivityInterstitial {

        /** Skip it for the next activity. */
        public boolean g;
    }

    /** What happens when the user leaves the main screen: no exit ad, so they may leave. */
    public static final class ExitFlow {

        /** Whether the activity may go on with its own back handling. */
        public boolean i(Activity activity) {
            return true;
        }
    }

    /** Ads and analytics events: no ad is loaded and events are only logged. */
    public static final class Ads {

        private final Application application;

        Ads(Application application) {
            this.application = application;
        }

        public void r(String event, Bundle... params) {
            Log.d(TAG, "event " + event);
        }

        /** The banner ad view: empty, as no ad is loaded. */
        public View h(PHAdSize size, AdListener listener, boolean flag, String adUnitId) {
            return new View(application);
        }
    }
}
