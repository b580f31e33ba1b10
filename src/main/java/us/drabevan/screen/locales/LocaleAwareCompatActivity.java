/*
 * Base activity that gives every subclass a context with the stored locale applied. It also works
 * out whether the activity is about to be recreated because the locale or UI mode changed. Below
 * API 24, attachBaseContext compares uiMode and locale against LocaleHelper's static LastUiTheme
 * and LastLocale. onCreate compares uiMode against a static shared by all instances, then hands
 * the flag to the delegate, which may recreate the activity. willBeRecreated reports the final
 * flag.
 */
package us.drabevan.screen.locales;

import android.content.Context;
import android.os.Bundle;

import com.ar.coroutinesupport.CoroutineActivity;

import java.util.Locale;

import us.drabevan.screen.helpers.SdkHelper;

public abstract class LocaleAwareCompatActivity extends CoroutineActivity {
    /**
     * Static, so it is shared by every subclass instance in the process; -1 means no activity has
     * been created yet.
     */
    private static int prevUIMode = -1;
    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();
    private boolean isRecreated = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // The check runs before localeDelegate.attachBaseContext calls LocaleHelper.onAttach,
        // which overwrites LastLocale and LastUiTheme. So it compares against the values from the
        // previous attach.
        if (!SdkHelper.isGreaterOrEquals24) {
            if (LocaleHelper.LastUiTheme < 0) {
                LocaleHelper.LastUiTheme = newBase.getResources().getConfiguration().uiMode;
            }

            // True when the uiMode changed, LastLocale is null, or LastLocale's language or
            // country differs from Locale.getDefault().
            isRecreated = !(LocaleHelper.LastUiTheme == newBase.getResources().getConfiguration().uiMode &&
                    LocaleHelper.LastLocale != null && localeDelegate.isSameCountrySameLanguage(LocaleHelper.LastLocale)
            );
        } else {
            isRecreated = false;
        }
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When SYSTEM-related Theme of Phone was changed
        if (getResources().getConfiguration().uiMode != prevUIMode) {
            // First creation in the process: -1 gives false. A later uiMode change, such as
            // switching to dark, gives true.
            isRecreated = prevUIMode != -1;
            prevUIMode = getResources().getConfiguration().uiMode;

        }
        localeDelegate.onCreate(this, isRecreated);
        // Replaces the flag computed above with the delegate's flag. That flag is true only after
        // the delegate called recreate, below API 24.
        isRecreated = localeDelegate.isRecreated();
    }

    @Override
    public void onPause() {
        super.onPause();
        localeDelegate.onPaused();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        localeDelegate.onResumed(this);
    }

    public void updateLocale(Locale locale) {
        localeDelegate.setLocale(this, locale);
    }

    public boolean willBeRecreated() {
        return isRecreated;
    }
}
