/*
 * Preference change listener that opens a settings dialog for the stay-awake preference when it is
 * switched on, ScreenRecorderHelper.isMarshmallowOrLater holds and the app may not draw overlays.
 */
package unnamed;

import android.provider.Settings;

import androidx.preference.Preference;

import java.util.Objects;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.helpers.DialogHelper;

public class StayAwakePreferenceListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;

    public StayAwakePreferenceListener(ScreenRecorderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // requireNonNull throws if the fragment is no longer attached to an activity.
        if (newValue.equals(true) && ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(Objects.requireNonNull(fragment.getActivity()).getApplicationContext())) {
            DialogHelper.showSettingsDialog(fragment.getActivity(), R.string.settings_key_stay_awake, fragment.stayAwakePreference);
        }
        // The new value is accepted even when the dialog is shown.
        return true;
    }
}
