package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

/**
 * Lazily opens a SharedPreferences file and hands out editors, optionally batching edits into one
 * editor.
 */
public class PreferenceManager {
  public Context context;
  public SharedPreferences prefs;
  public String prefsName;
  /**
   * 0 equals Context.MODE_PRIVATE.
   */
  public int prefsMode;
  public SharedPreferences.Editor editor;
  public PreferenceScreen preferenceScreen;
  public long counter = 0L;
  public boolean batchMode;
  // 1 selects the device protected storage.
  public int storageMode = 0;
  public OnPreferenceClickListener preferenceClickListener;
  public OnScreenListener screenListener;
  public OnPreferenceListener preferenceListener;

  /**
   * Listens for attempts to click a {@code Preference}.
   */
  public interface OnPreferenceClickListener {
    /**
     * Callback for {@code Preference} clicks.
     *
     * @param preference The {@link Preference} that was clicked.
     */
    boolean onPreferenceClick(Preference preference);
  }

  /**
   * Listens for a {@link PreferenceScreen}.
   */

  public interface OnScreenListener {
    /**
     * Callback for a {@code PreferenceScreen}.
     */

    void onScreenReady(PreferenceScreen preferenceScreen);
  }

  /**
   * Listens for {@link Preference}s.
   */

  public interface OnPreferenceListener {
    /**
     * Callback for a {@code Preference}.
     */
    void onPreference(Preference preference);
  }

  public PreferenceManager(final Context context) {
    this.context = context;
    // Same name that defaultPreferences uses, so by default both reach the same file.
    this.prefsName = context.getPackageName() + "_preferences";
    this.prefs = null;
  }

  /**
   * Returns the default SharedPreferences for the the given context
   *
   * @param context The context to use to find the preferences
   * @return The default shared preferences
   */
  public static SharedPreferences defaultPreferences(final Context context) {
    final String prefsName = context.getPackageName() + "_preferences";
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  /**
   * @return the current counter value; the counter is then incremented.
   */
  public long nextCounter() {
    // Synchronized so concurrent callers never get the same value. The first call returns 0.
    synchronized (this) {
      return counter++;
    }
  }

  public SharedPreferences getPreferences() {
    // Cached on the first call, so later changes to storageMode, prefsName or prefsMode have no
    // effect.
    if (prefs == null) {
      Context mContext = (storageMode != 1) ? context
          : ContextCompat.createDeviceProtectedStorageContext(context);
      prefs = mContext.getSharedPreferences(prefsName, prefsMode);
    }
    return prefs;
  }

  public SharedPreferences.Editor getEditor() {
    // In batch mode, every caller shares one editor until setBatchMode(false) applies it.
    // Otherwise each call returns a new editor that the caller must apply or commit.
    if (batchMode) {
      if (editor == null) {
        editor = getPreferences().edit();
      }
      return editor;
    }

    return getPreferences().edit();
  }

  public final void setBatchMode(final boolean batchMode) {
    if (!batchMode) {
      if (editor != null) {
        // apply writes to memory at once and to disk asynchronously.
        editor.apply();
      }
    }
    this.batchMode = batchMode;
  }
}
