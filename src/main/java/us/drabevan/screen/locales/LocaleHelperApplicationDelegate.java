/*
 * Application hooks that reapply the stored locale; the configuration-change hook discards the
 * returned context.
 */
package us.drabevan.screen.locales;

import android.content.Context;

public class LocaleHelperApplicationDelegate {

    public Context attachBaseContext(final Context base) {
        return LocaleHelper.onAttach(base);
    }

    public void onConfigurationChanged(Context context) {
        LocaleHelper.onAttach(context);
    }
}
