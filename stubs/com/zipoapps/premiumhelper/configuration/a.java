// Part of the PremiumHelper stand-in: reads its stored values.
package com.zipoapps.premiumhelper.configuration;

import com.zipoapps.premiumhelper.Preferences;

public final class a {

    public static final class a_2 {

        public static String a(Preferences preferences, String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }
    }
}
