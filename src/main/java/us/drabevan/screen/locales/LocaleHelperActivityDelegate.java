/*
 * Lifecycle hooks an activity forwards, so its locale is applied at attach, checked at creation
 * and changed on request.
 */
package us.drabevan.screen.locales;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public interface LocaleHelperActivityDelegate {

    void onCreate(Activity activity, boolean isRecreated);

    Context attachBaseContext(Context base);

    void onPaused();

    void onResumed(Activity activity);

    void setLocale(Activity activity, Locale activeLocale);
}
