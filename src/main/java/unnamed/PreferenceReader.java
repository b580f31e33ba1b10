/*
 * Reads one value from the app's default shared preferences at background thread priority and
 * hands it to a callback. The key comes from a string resource. The type read is chosen from the
 * class of the default value, which therefore must be non-null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import us.drabevan.screen.PostExecuteListener;

public final class PreferenceReader implements Runnable {
  public final Context context;
  public final int keyResId;
  public final Object defaultValue;
  public final PostExecuteListener callback;

  public PreferenceReader(final Context context_, final int keyResId_, final Object defaultValue_, PostExecuteListener callback_) {
    super();
    context = context_;
    keyResId = keyResId_;
    defaultValue = defaultValue_;
    callback = callback_;
  }

  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    ScreenRecorderHelper.logDebug("---\r\nPreferenceHelper.getThread.run()---\r\n");
    // No callback is made when the context or the preferences are missing.
    if (context == null)
      return;

    final SharedPreferences prefs = PreferenceManager.defaultPreferences(context);
    if (prefs == null)
      return;

    String key = context.getString(keyResId);
    Object value = defaultValue;

    if (prefs != null && key != null) {
      final Class<?> valueClazz = value.getClass();
      try {
        // Only String, Boolean, Integer and Float defaults are read; a default of any other class
        // yields null.
        if (valueClazz == String.class)
          value = prefs.getString(key, (String) value);
        else if (valueClazz == Boolean.class)
          value = prefs.getBoolean(key, (Boolean) value);
        else if (valueClazz == Integer.class)
          value = prefs.getInt(key, (Integer) value);
        else if (valueClazz == Float.class)
          value = prefs.getFloat(key, (Float) value);
        else
          value = null;
      } catch (final ClassCastException ex) {
        // The stored value has another type: the default value is kept.
      }
    } else {
      value = null;
    }

    // The callback runs on whatever thread executed run.
    callback.onSharedPreferencesGet(value);
  }
}
