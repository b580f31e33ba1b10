/*
 * Binds a checkbox preference to three stored tooltip-shown flags once the preference map is
 * loaded. If any flag is true the box is cleared on the UI thread. A change listener then either
 * resets the flags and raises MUST_SHOW_TOOLTIPS, or restores the loaded values and drops it. The
 * listener also counts changes and opens this app's system details screen from the tenth change
 * on.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import us.drabevan.screen.Flags;
import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.PreferenceHelper;

public class TooltipPreferenceBinder extends PostExecuteListener {
    public final ScreenRecorderPreferenceFragment fragment;
    public final CheckBoxPreference preference;
    public TooltipPreferenceBinder(ScreenRecorderPreferenceFragment fragment, CheckBoxPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }
    /**
     * Runs with the loaded settings map and returns without binding anything when the fragment has
     * no context.
     */
    @Override public void onSharedPreferencesGetArrayMap(ArrayMap<String, Object> adSettings) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // A flag counts as true only when its stored value is exactly a Boolean true; a missing
        // key or a value of another type reads as false.
        boolean recordButtonsShown = ScreenRecorderHelper.isExactClass(adSettings.get(context.getString(R.string.settings_key_tooltip_record_buttons_is_shown)), Boolean.class) && (false != ((Boolean) adSettings.get(context.getString(R.string.settings_key_tooltip_record_buttons_is_shown))).booleanValue());
        boolean trimButtonsShown = ScreenRecorderHelper.isExactClass(adSettings.get(context.getString(R.string.settings_key_tooltip_trim_buttons_is_shown)), Boolean.class) && (false != ((Boolean) adSettings.get(context.getString(R.string.settings_key_tooltip_trim_buttons_is_shown))).booleanValue());
        boolean watermarkShown = ScreenRecorderHelper.isExactClass(adSettings.get(fragment.getContext().getString(R.string.settings_key_tooltip_watermark_is_shown)), Boolean.class) && (false != ((Boolean) adSettings.get(context.getString(R.string.settings_key_tooltip_watermark_is_shown))).booleanValue());
        // When no flag is true the checkbox is left as it was; runOnUiThread moves the write onto
        // the UI thread, and a failure there is only logged.
        if (recordButtonsShown || trimButtonsShown || watermarkShown) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        preference.setChecked(false);
                    } catch (Throwable error) {
                        ScreenRecorderHelper.logError("ursdebug", error);
                    }
                }
            });
        }
        // A one-element array gives the anonymous listener a counter it can increment; each call
        // of this method installs a new listener with a fresh count of zero.
        final int[] clickCount = new int[1];
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Counts every change, checking and unchecking alike.
                ++clickCount[0];
                FragmentActivity activity = fragment.getActivity();
                boolean checked = ((Boolean) newValue).booleanValue();
                // Checking clears all three flags and adds MUST_SHOW_TOOLTIPS. Unchecking restores
                // the values as loaded, rather than anything read later, and removes
                // MUST_SHOW_TOOLTIPS. Each branch calls save once, on the last write.
                if (checked) {
                    Singleton.getInstance().addFlag(Flags.MUST_SHOW_TOOLTIPS);
                    PreferenceHelper.putBoolean(activity, R.string.settings_key_tooltip_record_buttons_is_shown, false, false);
                    PreferenceHelper.putBoolean(activity, R.string.settings_key_tooltip_trim_buttons_is_shown, false, false);
                    PreferenceHelper.putBoolean(activity, R.string.settings_key_tooltip_watermark_is_shown, false, false).reInitFromCache(activity);
                } else {
                    Singleton.getInstance().removeFlag(Flags.MUST_SHOW_TOOLTIPS);
                    PreferenceHelper.putBoolean(activity, R.string.settings_key_tooltip_record_buttons_is_shown, recordButtonsShown, false);
                    PreferenceHelper.putBoolean(activity, R.string.settings_key_tooltip_trim_buttons_is_shown, trimButtonsShown, false);
                    PreferenceHelper.putBoolean(activity, R.string.settings_key_tooltip_watermark_is_shown, watermarkShown, false).reInitFromCache(activity);
                }
                // After ten changes, open the system details screen of this app
                if (clickCount[0] >= 10) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI names this app's own package, which tells the details
                        // screen which app to show.
                        Uri packageUri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
                        intent.setData(packageUri);
                        fragment.getActivity().startActivity(intent);
                    } catch (Throwable error) {
                        ScreenRecorderHelper.logError("ursdebug", error);
                    }
                }
                // Returning true lets the checkbox keep the new value.
                return true;
            }
        });
    }
}
