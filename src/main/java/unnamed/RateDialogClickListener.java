/*
 * Opens the rating dialog when the preference is clicked and stores a preference flag that it has
 * been shown.
 */
package unnamed;

import androidx.preference.Preference;

import java.util.Objects;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.dialog.RateDialog;
import us.drabevan.screen.helpers.PreferenceHelper;

public class RateDialogClickListener implements Preference.OnPreferenceClickListener {
    public final ScreenRecorderPreferenceFragment context;

    public RateDialogClickListener(ScreenRecorderPreferenceFragment context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // requireNonNull throws when the fragment has no fragment manager, and then the shown flag
        // is not stored.
        new RateDialog().show(Objects.requireNonNull(context.getFragmentManager()), null);
        PreferenceHelper.putBoolean(context.getActivity(), R.string.settings_key_rate_dialog_is_shown, true);
        // Returning false reports the click as not handled, so the preference's default click
        // handling still runs.
        return false;
    }
}
