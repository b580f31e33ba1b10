// Stand-in for PremiumHelper's start-up configuration: the main activity and the configuration values.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.os.Bundle;

import com.zipoapps.premiumhelper.configuration.Configuration;
import com.zipoapps.premiumhelper.ui.rate.f;

import java.util.HashMap;

/**
 * Only the main activity class and the values map are kept: the stand-in has no paywall or
 * relaunch screens for the layouts, no rate dialog for the style and no ads for the extras.
 */
public final class PremiumHelperConfiguration {

    private final Class<?> mainActivityClass;
    private final HashMap<String, String> values;

    public PremiumHelperConfiguration(Class<?> mainActivityClass, Object b, Object c, int d,
            int[] startLikeProLayouts, Object f, Object g, int[] relaunchPremiumLayouts,
            int[] relaunchOneTimeLayouts, boolean j, boolean k, boolean l, f.b rateDialogStyle,
            Bundle adsExtras, HashMap<String, String> values) {
        this.mainActivityClass = mainActivityClass;
        this.values = values;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    /** Builder; the configuration values go into {@link #b}. */
    public static final class a {

        public Class<?> i;
        public final HashMap<String, String> b = new HashMap<>();
        public int c;
        public int[] d = new int[0];
        public int[] g = new int[0];
        public int[] h = new int[0];
        public boolean k;
        public boolean l;
        public f.b m;
        public final Bundle n = new Bundle();

        public a(int unused) {
        }

        public <T> void a(Configuration.ConfigParam<T> param, T value) {
            b.put(param.a, String.valueOf(value));
        }
    }
}
