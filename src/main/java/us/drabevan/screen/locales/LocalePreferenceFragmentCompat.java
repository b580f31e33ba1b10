/*
 * Preference screen base whose updateLocale applies a locale to the host activity through its own
 * delegate. The delegate skips the change when the language and country already match the JVM
 * default.
 */
package us.drabevan.screen.locales;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

public abstract class LocalePreferenceFragmentCompat extends PreferenceFragmentCompat {
    private LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateLocale(Locale locale) {
        localeDelegate.setLocale(getActivity(), locale);
    }
}
