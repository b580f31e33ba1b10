/*
 * Keeps locale state in static fields and in private SharedPreferences named after this class.
 * onAttach calls load, which reads the stored language and country into LastLocale. It then calls
 * setLocale, which saves only on a change and applies the locale through updateLocaleInConfig.
 * updateLocaleInConfig also sets the JVM default locale. A separate pair of keys holds the device
 * default written by saveDefaultLocale, read back by getDefaultLocale. Display titles come from
 * R.array.localeListToParse, whose entries are pipe-separated fields: code first, then the fields
 * used as country and language.
 */
package us.drabevan.screen.locales;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.icu.util.ULocale;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;


import us.drabevan.screen.R;
import us.drabevan.screen.helpers.SdkHelper;

public class LocaleHelper {
    private static final String LANGUAGE_TITLE_LEFT = " (";
    private static final String LANGUAGE_TITLE_RIGHT = ")";
    public static final String LANGUAGE_TITLE_FOR_LIST_DIVIDER = "____";
    /**
     * Regex that matches a literal pipe; \Q and \E quote it so split does not treat it as
     * alternation.
     */
    private static final String LANGUAGE_LIST_SPLIT = "\\Q|\\E";
    private static final String SELECTED_LANGUAGE = "settings_key_locale";
    private static final String SELECTED_COUNTRY = "settings_key_locale_country";
    private static String currentLanguage;
    private static String currentCountry;
    /**
     * Set by load and save and cleared by LocaleAwareApplication. Activities compare against it to
     * detect a locale change.
     */
    public static Locale LastLocale; // The current locale
    /**
     * Starts at -1 so the first activity attach knows to record the uiMode; onAttach overwrites it
     * on every attach.
     */
    public static int LastUiTheme = -1; // The current Theme
    /**
     * Built once per process by getLanguageList and never rebuilt.
     */
    private static List<CharSequence[]> languageList;

    /**
     * Before load runs, falls back to the language of the JVM default locale.
     */
    public static String getCurrentLanguage() {
        if (currentLanguage == null) {
            return Locale.getDefault().getLanguage();
        }
        return currentLanguage;
    }

    /**
     * For tags that start with he or id, returns the code stored by load instead. That value is
     * null if load has not run yet.
     */
    public static String getCurrentLanguageTag() {
        String currentLanguage = Locale.getDefault().toLanguageTag();

        if (currentLanguage.startsWith("he") || currentLanguage.startsWith("id")) {
            currentLanguage = LocaleHelper.currentLanguage;
        }

        return currentLanguage;
    }

    /**
     * Reads the pair written by saveDefaultLocale, using empty strings when nothing was saved.
     */
    public static Locale getDefaultLocale(Context context) {
        SharedPreferences preferences = getPreferences(context);
        final String currentLanguageDefault = preferences.getString("settings_key_localeDefault", "");
        final String currentCountryDefault = preferences.getString("settings_key_locale_countryDefault", "");

        return new Locale(currentLanguageDefault, currentCountryDefault);
    }

    /**
     * Example: English and US give English (US); a null country gives just English.
     */
    private static String getFormattedLanguageTitle(final String Language, final String Country) {
        if (Country == null) {
            return Language.trim();
        }
        return Language.trim() + LANGUAGE_TITLE_LEFT + Country.trim() + LANGUAGE_TITLE_RIGHT;
    }

    /**
     * Country must not be null. Example: country UK and language English give UK____English; equal
     * values give the language alone.
     */
    private static String getFormattedLanguageTitleForList(final String Language, final String Country) {
        if (Language.trim().equals(Country.trim())) {
            return Language.trim();
        } else
            return Country.trim() + LANGUAGE_TITLE_FOR_LIST_DIVIDER + Language.trim();
    }

    /**
     * Returns two parallel arrays: index 0 holds list titles and index 1 holds trimmed codes. Each
     * entry needs at least three pipe-separated fields. The first call fills the cache, and later
     * calls return the same list, even for another Context.
     */
    public static List<CharSequence[]> getLanguageList(Context context) {

        if (languageList == null) {
            String[] localeListToParse = context.getResources().getStringArray(R.array.localeListToParse);
            CharSequence[] tempArrayTitle = new CharSequence[localeListToParse.length];
            CharSequence[] tempArrayCode = new CharSequence[localeListToParse.length];

            for (int index = 0; index < localeListToParse.length; index++) {
                String[] tempSplit = localeListToParse[index].split(LANGUAGE_LIST_SPLIT);
                tempArrayCode[index] = tempSplit[0].trim();
                tempArrayTitle[index] = getFormattedLanguageTitleForList(tempSplit[2], tempSplit[1]);
            }
            languageList = new ArrayList<>();
            languageList.add(tempArrayTitle);
            languageList.add(tempArrayCode);
            return languageList;
        } else {
            return languageList;
        }
    }

    /**
     * Searches in three passes. The first matches the whole code. The second matches only the part
     * of each code before a hyphen. The third recurses with the language part of the locale, or en
     * when the locale has no hyphen. Example: pt-XX with no entry of its own fails both passes,
     * then recurses with pt. That can match an entry coded pt-BR in the second pass.
     */
    public static String getLanguageTitleByLocale(Context context, String locale) {
        String[] languages = context.getResources().getStringArray(R.array.localeListToParse);
        String localeTrimmed;

        for (String language : languages) {
            String[] languageInfo = language.split("\\Q|\\E");
            if (languageInfo.length > 0) {
                localeTrimmed = languageInfo[0].trim();
                if (TextUtils.equals(localeTrimmed, locale) && languageInfo.length > 1) {
                    if (TextUtils.equals(languageInfo[2].trim(), languageInfo[1].trim())) {
                        return getFormattedLanguageTitle(languageInfo[2], null);
                    } else {
                        return getFormattedLanguageTitle(languageInfo[2], languageInfo[1]);
                    }
                }
            }
        }
        for (String language : languages) {
            String[] languageInfo = language.split("\\Q|\\E");
            if (languageInfo.length > 0) {
                String[] splittedLanguage = languageInfo[0].split("-");
                if (splittedLanguage.length > 0) {
                    localeTrimmed = splittedLanguage[0].trim();
                    if (TextUtils.equals(localeTrimmed, locale) && languageInfo.length > 1) {
                        if (TextUtils.equals(languageInfo[2].trim(), languageInfo[1].trim())) {
                            return getFormattedLanguageTitle(languageInfo[2], null);
                        } else {
                            return getFormattedLanguageTitle(languageInfo[2], languageInfo[1]);
                        }
                    }
                }
            }
        }

        String[] splittedLocale = TextUtils.split(locale, "-");

        // The recursion ends only when a pass finds a match for the shorter code or for en.
        return getLanguageTitleByLocale(context, splittedLocale.length > 1 ? splittedLocale[0] : "en");
    }


    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(LocaleHelper.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * API 26 and above ask ICU's ULocale; older versions use TextUtils' layout direction for the
     * locale.
     */
    public static boolean isRTL(Locale locale) {
        if (SdkHelper.isGreaterOrEquals26) {
            return ULocale.forLocale(locale).isRightToLeft();
        }

        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;

    }

    /**
     * Saved values fall back to the current JVM default's parts. The method reads only and does
     * not change the JVM default.
     */
    public static Locale load(Context context) {
        SharedPreferences preferences = getPreferences(context);
        final String language = preferences.getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
        currentLanguage = language;
        currentCountry = preferences.getString(SELECTED_COUNTRY, Locale.getDefault().getCountry());
        LastLocale = new Locale(language, currentCountry);
        return LastLocale;
    }

    /**
     * Because load has just set LastLocale to the same language and country, setLocale's equality
     * check holds and it skips saving.
     */
    public static Context onAttach(Context context) {
        Locale lang = load(context);
        LastUiTheme = context.getResources().getConfiguration().uiMode;
        return setLocale(context, lang);
    }

    /**
     * A null locale is ignored, leaving LastLocale and the preferences unchanged.
     */
    private static void save(Context context, Locale locale) {
        if (locale == null) {
            return;
        }
        LastLocale = locale;
        getPreferences(context).edit()
                .putString(SELECTED_LANGUAGE, locale.getLanguage())
                .putString(SELECTED_COUNTRY, locale.getCountry())
                .apply();
    }

    /**
     * Stores whatever the JVM default is at call time. After updateLocaleInConfig has run, that is
     * the applied locale, not necessarily the one the device started with.
     */
    public static void saveDefaultLocale(Context context) {
        Locale locale = Locale.getDefault();
        getPreferences(context).edit()
                .putString("settings_key_localeDefault", locale.getLanguage())
                .putString("settings_key_locale_countryDefault", locale.getCountry())
                .apply();
    }

    /**
     * Saves only when the locale differs from LastLocale. It then applies the locale to the
     * context's current Configuration.
     */
    public static Context setLocale(Context context, Locale locale) {
        if (!Objects.equals(LastLocale, locale)) {
            save(context, locale);
        }
        Configuration configuration = context.getResources().getConfiguration();

        return updateLocaleInConfig(context, configuration, locale);
    }

    private static Context updateConfigurationLegacy(Context context, Configuration configuration) {
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }

    /**
     * The Configuration passed in is modified in place. Locale.setDefault changes the default for
     * the whole process, not just this context.
     */
    public static Context updateLocaleInConfig(Context context, Configuration configuration, Locale locale) {
        configuration.setLayoutDirection(locale);
        configuration.setLocale(locale);
        Locale.setDefault(locale);

        // From Android N, the single-locale LocaleList becomes both the process default and the
        // configuration's locale list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        // API 25 and above return a new context built from the configuration. Older versions push
        // the configuration into the existing resources and return the same context.
        if (SdkHelper.isGreaterOrEquals25) {
            return context.createConfigurationContext(configuration);
        } else {
            return updateConfigurationLegacy(context, configuration);
        }
    }
}
