// Stand-in for PremiumHelper's own stored values (kept in SharedPreferences).
package com.zipoapps.premiumhelper;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("premium_helper", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
