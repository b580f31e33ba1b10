/*
 * Keeps an activity in step with the JVM default locale. onCreate sets the window's layout
 * direction from that locale. If the activity is being recreated, or the stored device default
 * differs from the JVM default, it re-saves and reapplies the default, and below API 24 recreates
 * the activity. setLocale applies a new locale only when its language or country differs from the
 * default.
 */
package us.drabevan.screen.locales;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Locale;

import us.drabevan.screen.helpers.SdkHelper;

public class LocaleHelperActivityDelegateImpl implements LocaleHelperActivityDelegate {

    /**
     * Starts as the JVM default at construction; updated on pause and by setLocale.
     */
    public Locale locale;
    private boolean isRecreated;

    public LocaleHelperActivityDelegateImpl() {
        this.locale = Locale.getDefault();
    }

    @Override
    public void onCreate(Activity activity, boolean isRecreated) {
        /*RTL and LTR layout direction for the default locale*/
        final boolean isRTL = LocaleHelper.isRTL(Locale.getDefault());
        // Runs on every onCreate, whether or not the locale changed.
        activity.getWindow().getDecorView().setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        Locale currentLocale = LocaleHelper.getDefaultLocale(activity);
        // Example: stored en and US while the default is now de and DE do not match, so de and DE
        // are saved and applied.
        if (isRecreated || !isSameCountrySameLanguage(currentLocale)) {
            LocaleHelper.saveDefaultLocale(activity);
            locale = Locale.getDefault();

            LocaleHelper.setLocale(activity, locale);
            if (!SdkHelper.isGreaterOrEquals24) {
                // Lets the owning activity's willBeRecreated report the recreate; the field is
                // never reset to false.
                this.isRecreated = true;
                activity.recreate();
            }
        }
    }

    @Override
    public Context attachBaseContext(Context context) {
        return LocaleHelper.onAttach(context);
    }

    public boolean isRecreated() {
        return isRecreated;
    }

    @Override
    public void onPaused() {
        this.locale = Locale.getDefault();
    }

    @Override
    public void onResumed(Activity activity) {
    }

    @Override
    public void setLocale(Activity activity, Locale language) {

        // Only language and country are compared, so a locale differing only in variant or script
        // is skipped.
        if (isSameCountrySameLanguage(language)) {
            return;
        }

        LocaleHelper.setLocale(activity, language);
        this.locale = language;
    }

    public boolean isSameCountrySameLanguage(Locale locale) {
        return Locale.getDefault().getCountry().equals(locale.getCountry())
                && Locale.getDefault().getLanguage().equals(locale.getLanguage());
    }
}
