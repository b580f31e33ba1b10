/*
 * Keeps the floating widget in step with its settings switch. Switching on either asks for overlay
 * permission or starts the floating service, with a shared Singleton flag guarding against a
 * second start. Switching off clears that flag and sends FloatingViewService the cancel-and-exit
 * action. Either way the change is accepted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;

import java.util.Objects;

import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.DialogHelper;
import us.drabevan.screen.service.FloatingViewService;
import us.drabevan.screen.service.ScreenRecorderService;

public class FloatingButtonListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;

    public FloatingButtonListener(ScreenRecorderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only a Boolean true takes this branch, and any other value is treated as switching off.
        if (newValue.equals(true)) {
            // Without overlay permission on Marshmallow or later the permission dialog is shown
            // instead of the widget. Otherwise the widget starts unless it is already up.
            if (ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(Objects.requireNonNull(fragment.getActivity()).getApplicationContext())) {
                DialogHelper.showSettingsDialog(fragment.getActivity(), R.string.settings_key_show_floating_button, fragment.floatingButtonPreference);
            } else if (!Singleton.getInstance().isFloatingInited()) {
                // The flag is set before the start, so another switch-on arriving before the
                // service is up does not start a second one.
                Singleton.getInstance().setFloatingButtonInited(true);
                ScreenRecorderPreferenceFragment.startFloatingService(fragment);
            }
        } else if (Singleton.getInstance().isFloatingInited()) {
            // Switching off closes the widget that is showing.
            Singleton.getInstance().setFloatingButtonInited(false);
            Context context = fragment.getContext();
            // A detached fragment has no context, so no stop intent is sent even though the flag
            // is already cleared.
            if (context != null) {
                context.startService(new Intent(context, FloatingViewService.class)
                        .setAction(ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT));
            }
        }
        // Returning true stores the new value even when the permission dialog was shown instead of
        // the widget.
        return true;
    }
}
