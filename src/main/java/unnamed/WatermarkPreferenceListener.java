package unnamed;

import android.provider.Settings;

import androidx.preference.Preference;

import java.util.Objects;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.helpers.DialogHelper;

public class WatermarkPreferenceListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;

    public WatermarkPreferenceListener(ScreenRecorderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The watermark is drawn in an overlay, so switching it on without overlay permission on
        // Marshmallow or later shows the permission dialog.
        if (newValue.equals(true) && ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(Objects.requireNonNull(fragment.getActivity()).getApplicationContext())) {
            DialogHelper.showSettingsDialog(fragment.getActivity(), R.string.settings_key_show_watermark, fragment.watermarkPreference);
        }
        return true;
    }
}
