package unnamed;

import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;

public class DelayMethodListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;

    public DelayMethodListener(ScreenRecorderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value is stored first so that the summary is built from the new choice.
        ListPreference delayMethodPreference = (ListPreference) preference;
        delayMethodPreference.setValue((String) newValue);
        ScreenRecorderPreferenceFragment.updateSummaryOf(fragment, delayMethodPreference);
        // The beep volume entry is shown only for "beep" and "both", as on resume.
        if (TextUtils.equals((String) newValue, fragment.getString(R.string.value_delay_method_beep)) ||
                TextUtils.equals((String) newValue, fragment.getString(R.string.value_delay_method_both))) {
            fragment.addPreference(fragment.beepVolumePreference);
        } else {
            fragment.removePreference(fragment.beepVolumePreference);
        }
        return true;
    }
}
