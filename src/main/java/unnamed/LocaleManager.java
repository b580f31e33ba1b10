/*
 * Persists and applies the app's chosen locale and reads the locale list resource. restoreLocale
 * reads the stored language and country from a private preferences file named after this class,
 * caches them in the static fields and hands them to applyLocale, which writes them back and
 * installs the locale as the process default and in the context's configuration. Each resource
 * entry is split on '|' into a tag and two names; getLocaleEntries caches display and value arrays
 * built from them, and getLocaleDisplayName looks up a label for one tag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.util.ULocale;
import android.text.TextUtils;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.drabevan.screen.R;

public class LocaleManager {
    /**
     * Built once on first use, then reused: index 0 holds display labels and index 1 the matching
     * tags, both in resource order.
     */
    public static List<CharSequence[]> localeEntries = null;

    /**
     * Set by restoreLocale; getCurrentLanguageTag returns this for default tags starting with "he"
     * or "id".
     */
    public static String language;
    public static String country;

    /**
     * Nougat and later ask ICU. Older versions compare the locale's layout direction.
     */
    public static boolean isRightToLeft2(Locale locale) {
        if (ScreenRecorderHelper.isNougatOrLater()) {
            ULocale uLocale = ULocale.forLocale(locale);
            return uLocale.isRightToLeft();
        }
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public static Context restoreLocale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LocaleManager.class.getName(), Context.MODE_PRIVATE);
        // Missing keys fall back to the JVM default locale, so before any locale is stored the
        // device language is kept.
        language = sharedPreferences.getString("settings_key_locale", Locale.getDefault().getLanguage());
        country = sharedPreferences.getString("settings_key_locale_country", Locale.getDefault().getCountry());
        return applyLocale(context, new Locale(language, country));
    }

    public static void saveDefaultLocale(Context context) {
        Locale defaultLocale = Locale.getDefault();
        SharedPreferences.Editor edit = context.getSharedPreferences(LocaleManager.class.getName(),
                Context.MODE_PRIVATE).edit();
        // Separate "Default" keys leave the chosen-locale keys that restoreLocale reads untouched.
        edit.putString("settings_key_localeDefault", defaultLocale.getLanguage())
                .putString("settings_key_locale_countryDefault", defaultLocale.getCountry()).apply();
    }

    public static Context applyLocale(Context context, Locale locale) {
        if (locale != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(LocaleManager.class.getName(),
                    Context.MODE_PRIVATE).edit();
            // Persisting first means the next restoreLocale call picks this locale up.
            edit.putString("settings_key_locale", locale.getLanguage())
                    .putString("settings_key_locale_country", locale.getCountry()).apply();
        }

        // Here a new configuration context is returned and callers must use it; the older path
        // below updates the shared resources in place and returns the same context.
        if (ScreenRecorderHelper.isNougatOrLater()) {
            Locale.setDefault(locale);
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            return context.createConfigurationContext(configuration);
        }

        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public static String getCurrentLanguageTag() {
        String tag = Locale.getDefault().toLanguageTag();
        // A default tag of "fr-FR" is returned as is, while "he-IL" or "id-ID" returns the stored
        // language instead.
        return !tag.startsWith("he") && !tag.startsWith("id") ? tag : language;
    }

    public static List<CharSequence[]> getLocaleEntries(Context context) {
        if (localeEntries == null) {
            String[] array = context.getResources().getStringArray(R.array.localeListToParse);
            CharSequence[] displayItem = new CharSequence[array.length];
            CharSequence[] valueItem = new CharSequence[array.length];
            for (int i = 0; i < array.length; i++) {
                // \Q|\E quotes the pipe so it splits literally instead of acting as regex
                // alternation. For an entry "fr | Français | French" the value is "fr" and, since
                // the names differ, the label is "Français____French".
                String[] parts = array[i].split("\\Q|\\E");
                valueItem[i] = parts[0].trim();
                displayItem[i] = parts[2].trim().equals(parts[1].trim()) ?
                        parts[2].trim() : parts[1].trim() + "____" + parts[2].trim();
            }
            LocaleManager.localeEntries = new ArrayList<>();
            LocaleManager.localeEntries.add(displayItem);
            LocaleManager.localeEntries.add(valueItem);
        }
        return localeEntries;
    }

    public static String getLocaleDisplayName(Context context, String tag) {
        String[] array = context.getResources().getStringArray(R.array.localeListToParse);
        for (String entry : array) {
            String[] parts = entry.split("\\Q|\\E");
            if (parts.length > 0 &&
                    TextUtils.equals(parts[0].trim(), tag) && parts.length > 1) {
                if (TextUtils.equals(parts[2].trim(), parts[1].trim())) {
                    // Exact tag matches win; an entry "de | Deutsch | German" gives "German
                    // (Deutsch)", and an entry whose two names are equal gives just that name.
                    return formatLocaleName(parts[2], null);
                } else {
                    return formatLocaleName(parts[2], parts[1]);
                }
            }
        }
        // Fall back to matching only the language part of each entry's tag
        for (String entry : array) {
            String[] parts = entry.split("\\Q|\\E");
            if (parts.length > 0) {
                // A tag of "pt" matches an entry tagged "pt-BR" here, because only the entry's
                // part before the first hyphen is compared.
                String[] tagParts = parts[0].split("-");
                if (tagParts.length > 0 &&
                        TextUtils.equals(tagParts[0].trim(), tag) && parts.length > 1) {
                    if (TextUtils.equals(parts[2].trim(), parts[1].trim())) {
                        return formatLocaleName(parts[2], null);
                    } else {
                        return formatLocaleName(parts[2], parts[1]);
                    }
                }
            }
        }
        // With no match at all, "pt-XX" retries as "pt", while a tag without a hyphen retries as
        // "en".
        String[] split = TextUtils.split(tag, "-");
        return getLocaleDisplayName(context, split.length > 1 ? split[0] : "en");
    }

    /**
     * A null qualifier yields the trimmed name alone; otherwise the result is "name (qualifier)".
     */
    public static String formatLocaleName(String name, String qualifier) {
        return qualifier == null ? name.trim() : name.trim() + " (" + qualifier.trim() + ")";
    }
}
