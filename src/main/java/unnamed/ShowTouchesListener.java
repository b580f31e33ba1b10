package unnamed;

import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Objects;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.helpers.DialogHelper;

public class ShowTouchesListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;
    public final CheckBoxPreference showTouchesPreference;

    public ShowTouchesListener(ScreenRecorderPreferenceFragment fragment, CheckBoxPreference showTouchesPreference) {
        this.fragment = fragment;
        this.showTouchesPreference = showTouchesPreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Switching on, on Marshmallow or later, while the system setting is off shows the dialog
        // that leads to the developer settings. A missing system value counts as off.
        if (newValue.equals(true) && ScreenRecorderHelper.isMarshmallowOrLater() && Settings.System.getInt(Objects.requireNonNull(fragment.getActivity()).getContentResolver(), "show_touches", 0) != 1) {
            DialogHelper.showSettingsDialog(fragment.getActivity(), R.string.settings_key_show_touches, showTouchesPreference);
        }
        return true;
    }
}
