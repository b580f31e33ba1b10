/*
 * Works out the app's display language and applies it to a Context. The language comes from a
 * saved preference, or else from the system locale, using a language-country tag when the bundled
 * locale list has one. The chosen tag is stored in Singleton as the current language and turned
 * into a Locale for a new configuration context. getS later builds resources from that stored tag,
 * so it depends on setLocale or getLanguage having run first. The same pipe-separated locale array
 * feeds the picker lists, the display titles and the availability check.
 */
package us.drabevan.screen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.drabevan.screen.R;
import us.drabevan.screen.Singleton;

public class LocaleHelper {
    private static final String TAG = "LocaleHelper";
    /**
     * \Q and \E quote the pipe so split treats it as a literal character and not as regex
     * alternation.
     */
    private static final String LANGUAGE_LIST_SPLIT = "\\Q|\\E";
    private static final String LANGUAGE_TITLE_LEFT = " (";
    private static final String LANGUAGE_TITLE_RIGHT = ")";
    /**
     * Goes between the translated and native names in picker entries, so it is public for code
     * that splits them again.
     */
    public static final String LANGUAGE_TITLE_FOR_LIST_DIVIDER = "____";

    /**
     * The locale lives only in the returned Context, so callers must use that result.
     * Locale.setDefault inside it also changes the process-wide default.
     */
    public static Context setLocale(Context context) {
        return setNewLocale(context, getLanguage(context));
    }

    private static Context setNewLocale(Context context, String language) {
        return updateResources(context, language);
    }

    private static String getLanguage(Context context) {
        String language = context.getString(R.string.settings_default_locale);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            language = prefs.getString(context.getString(R.string.settings_key_locale),
                    context.getString(R.string.settings_default_locale));
        }

        // This branch also runs when nothing is saved, because the preference lookup falls back to
        // the same marker.
        if (language.equals(context.getString(R.string.settings_default_locale))) {
            language = getDefaultLanguageWithCountry(context);
            if (Helper.isDebug()) {
                Log.d(TAG, "getLanguage default: " + language);
            }
        }

        if (Helper.isDebug()) {
            Log.d(TAG, "getLanguage: " + language);
        }
        // Recorded here so getCurrentLocale and getS resolve strings with the same tag chosen at
        // startup.
        Singleton.getInstance().setCurrentLanguage(language);

        return language;
    }

    public static String getDefaultLanguageWithCountry(Context context) {
        Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        String language = systemLocale.getLanguage();
        String country = systemLocale.getCountry();
        // The country is joined only when it differs from the language ignoring case and the list
        // has that code. For example, system pt/BR gives "pt-BR" if listed, or else "pt". de/DE
        // stays "de".
        if (!TextUtils.isEmpty(country)
                && !TextUtils.equals(language.toLowerCase(), country.toLowerCase())) {
            String joinLocale = language + "-" + country;
            if (hasLanguage(context, joinLocale)) {
                language = joinLocale;
            }
        }

        if (Helper.isDebug()) {
            Log.d(TAG, "getDefaultLanguageWithCountry(): "  + language);
        }
        return language;
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = getLocale(language);
        // Applied before building the context so formatting that reads the default Locale matches
        // the UI language.
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        // Copied so the Resources' own Configuration object is not changed in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Returns an empty string instead of throwing when no localized Resources can be built, such
     * as when context is null.
     */
    @NonNull
    public static String getS(Context context, int id, Object... formatArgs) {
        Resources resources = getLocalizedResources(context);
        if (resources == null) {
            return "";
        }
        return resources.getString(id, formatArgs);
    }

    @NonNull
    public static String getS(@Nullable Context context, int id) {
        Resources resources = getLocalizedResources(context);
        if (resources == null) {
            return "";
        }
        return resources.getString(id);
    }

    @Nullable
    private static Resources getLocalizedResources(Context context) {
        return getLocalizedResources(context, getCurrentLocale());
    }

    public static Locale getCurrentLocale() {
        String localeTag = Singleton.getInstance().getCurrentLanguage();
        return getLocale(localeTag);
    }

    private static Locale getLocale(String s) {
        Locale locale;
        // A five-character tag such as "pt-BR" is split by position into "pt" and "BR". The
        // character at index 2 is ignored. Tags of any other length, such as "en", become
        // language-only locales.
        if (s.trim().length() != 5) {
            locale = new Locale(s);
        } else {
            String language = s.substring(0, 2);
            String country = s.substring(3, 5);
            locale = new Locale(language, country); // create the locale
        }
        return locale;
    }

    @Nullable
    public static Resources getLocalizedResources(@Nullable Context context,
                                                  @Nullable Locale desiredLocale) {
        if (context == null) {
            return null;
        }
        Resources conf = context.getResources();
        if (conf == null) {
            return null;
        }
        Configuration configuration = conf.getConfiguration();
        if (configuration == null) {
            return null;
        }
        // Copied before setLocale, for the same reason as in updateResources.
        configuration = new Configuration(configuration);
        configuration.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext.getResources();
    }

    private static boolean hasLanguage(@Nullable Context context, @Nullable String language) {
        if (context == null) {
            return false;
        }
        List<CharSequence[]> list = getLanguageList(context);
        // Index 1 of getLanguageList holds the locale codes.
        CharSequence[] codes = list.get(1);
        for (CharSequence code : codes) {
            if (TextUtils.equals(code.toString(), language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each array item is "code|native|translated". The method returns two parallel arrays: titles
     * at index 0 as "translated____native", and trimmed codes at index 1. Every row must have at
     * least three fields.
     */
    public static List<CharSequence[]> getLanguageList(Context context) {
        String[] array = context.getResources().getStringArray(R.array.localeListToParse);
        CharSequence[] entries = new CharSequence[array.length];
        CharSequence[] entryValues = new CharSequence[array.length];
        for (int i = 0; i < array.length; i++) {
            String localeList = array[i];
            String[] row = localeList.split(LANGUAGE_LIST_SPLIT);
            entryValues[i] = row[0].trim();
            entries[i] = getFormattedLanguageTitleForList(row[2], row[1]);
        }

        List<CharSequence[]> list = new ArrayList<>();
        list.add(entries);
        list.add(entryValues);

        return list;
    }

    /**
     * The first pass matches the full code exactly. The second pass matches only the part before
     * "-", so "pt" can find a "pt-BR" row when there is no plain "pt" row. If neither pass
     * matches, it looks up "en" instead.
     */
    public static String getLanguageTitleByLocale(Context context, String localeTag) {
        String[] array = context.getResources().getStringArray(R.array.localeListToParse);
        for (String localeList: array) {
            String[] row = localeList.split(LANGUAGE_LIST_SPLIT);
            if (row.length > 0) {
                boolean equals = TextUtils.equals(row[0].trim(), localeTag);
                if (equals && row.length > 1) {
                    return getFormattedLanguageTitle(row[2], row[1]);
                }
            }
        }
        for (String localeList: array) {
            String[] row = localeList.split(LANGUAGE_LIST_SPLIT);
            if (row.length > 0) {
                String[] localeRow = row[0].split("-");
                if (localeRow.length > 0) {
                    boolean equals = TextUtils.equals(localeRow[0].trim(), localeTag);
                    if (equals && row.length > 1) {
                        return getFormattedLanguageTitle(row[2], row[1]);
                    }
                }
            }
        }
        return getLanguageTitleByLocale(context, "en");
    }

    /**
     * Produces, for example, "German (Deutsch)" from "German" and "Deutsch".
     */
    private static String getFormattedLanguageTitle(String translationLanguage,
                                                    String nativeLanguage) {
        return translationLanguage.trim() + LANGUAGE_TITLE_LEFT + nativeLanguage.trim()
                + LANGUAGE_TITLE_RIGHT;
    }

    private static String getFormattedLanguageTitleForList(String translationLanguage,
                                                           String nativeLanguage) {
        return translationLanguage.trim() + LANGUAGE_TITLE_FOR_LIST_DIVIDER + nativeLanguage.trim();
    }

    public static boolean isEn(String language) {
        // Matches any tag starting with "en", such as "en" or "en-US". A null tag returns false.
        return language != null && language.startsWith("en");
    }
}
