package unnamed;

import android.text.TextUtils;

import androidx.preference.Preference;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;

public class RecordingMethodListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;

    public RecordingMethodListener(ScreenRecorderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Same rule as on resume: the default method adds the recording-only entries and any other
        // value removes them.
        if (TextUtils.equals((String) newValue, fragment.getString(R.string.settings_default_recording_method))) {
            ScreenRecorderPreferenceFragment.addAllPreferences(fragment);
        } else {
            ScreenRecorderPreferenceFragment.removeAllPreferences(fragment);
        }
        return true;
    }
}
