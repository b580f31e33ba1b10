package us.drabevan.screen.helpers;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Every show goes through runOnUiThread. It runs immediately when already on the UI thread and is
 * queued otherwise, so callers on any thread can use it.
 */
public final class Toasts {
    public static final Toasts INSTANCE = new Toasts();

    private Toasts() {
    }

    private final void show(final Activity activity, @StringRes final int res, final int length) {
        activity.runOnUiThread(() -> showResourceToastInternal(activity, res, length));
    }

    private final void show(final Activity activity, final String text, final int length) {
        activity.runOnUiThread(() -> showMessageToastInternal(activity, text, length));
    }

    private static final void showMessageToastInternal(Activity activity, String message, int length) {
        Toast.makeText(activity, message, length).show();
    }

    private static final void showResourceToastInternal(Activity activity, int res, int length) {
        Toast.makeText(activity, res, length).show();
    }

    public final void showLong(Activity activity, @StringRes int message) {
        show(activity, message, Toast.LENGTH_LONG);
    }

    public final void showShort(Activity activity, @StringRes int message) {
        show(activity, message, Toast.LENGTH_SHORT);
    }

    public final void showShort(Activity activity, String message) {
        show(activity, message, Toast.LENGTH_SHORT);
    }
}
