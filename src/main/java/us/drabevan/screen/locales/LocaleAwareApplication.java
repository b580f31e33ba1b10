/*
 * Sets up locale and day/night mode for the whole process. When the application attaches, it
 * records the device default locale, loads the stored locale and sets AppCompat night mode from
 * the saved theme preference. When the configuration changes, it clears LocaleHelper.LastLocale.
 * If the theme preference is -1, it also switches night mode to follow the system's night flag.
 */
package us.drabevan.screen.locales;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import us.drabevan.screen.R;

public class LocaleAwareApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // Called before anything here applies a stored locale, so the saved default reflects the
        // locale in effect at process start.
        LocaleHelper.saveDefaultLocale(base);
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext, because getBaseContext is only set by that call.
        LocaleHelper.load(getBaseContext());
        // -1 follows the system theme
        int currentTheme = -1;
        // The theme is stored as a numeric string; an unset key leaves the -1 default in place.
        String savedTheme = PreferenceManager.getDefaultSharedPreferences(base).getString(getString(R.string.settings_key_color_theme), null);
        if (savedTheme != null) {
            currentTheme = Integer.parseInt(savedTheme);
        }
        AppCompatDelegate.setDefaultNightMode(currentTheme);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing LastLocale makes the next LocaleHelper.setLocale re-save the locale. Below API
        // 24 it also makes LocaleAwareCompatActivity.attachBaseContext mark the activity as
        // recreated.
        LocaleHelper.LastLocale = null;
        super.onConfigurationChanged(newConfig);
        Context base = getBaseContext();
        // Unlike attachBaseContext, a missing key here falls back to the
        // settings_color_theme_default resource.
        String savedTheme = PreferenceManager.getDefaultSharedPreferences(base).getString(getString(R.string.settings_key_color_theme), getString(R.string.settings_color_theme_default));
        int currentTheme = Integer.parseInt(savedTheme);
        // True only when the night bits of the new uiMode say the system is dark.
        boolean darkTheme = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Night modes: -1 follows the system, 1 is light, 2 is dark
        if (currentTheme == -1) {
            int nightMode = AppCompatDelegate.getDefaultNightMode();
            if (darkTheme) {
                // Example: with the preference at -1, the system turns dark while the mode is -1
                // or 1, so the mode becomes 2. If the system turns light while the mode is -1 or
                // 2, the mode becomes 1.
                if (nightMode == -1 || nightMode == 1) {
                    AppCompatDelegate.setDefaultNightMode(2);
                }
            } else if (nightMode == -1 || nightMode == 2) {
                AppCompatDelegate.setDefaultNightMode(1);
            }
        }
    }
}
