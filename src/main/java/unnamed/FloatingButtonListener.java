package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import java.util.Objects;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.ScreenRecorderPreferenceFragment;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.DialogHelper;
import us.drabevan.screen.service.FloatingViewService;

public class FloatingButtonListener implements Preference.OnPreferenceChangeListener {

    public final ScreenRecorderPreferenceFragment fragment;

    public FloatingButtonListener(ScreenRecorderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue.equals(true)) {
            // Without overlay permission on Marshmallow or later the permission dialog is shown
            // instead of the widget. Otherwise the widget starts unless it is already up.
            if (ScreenRecorderHelper.isMarshmallowOrLater() && !Settings.canDrawOverlays(Objects.requireNonNull(fragment.getActivity()).getApplicationContext())) {
                DialogHelper.showSettingsDialog(fragment.getActivity(), R.string.settings_key_show_floating_button, new PostExecuteListener() {
                    @Override
                    public void onPostExecute(int result) {
                        // Results 1 and 0 both turn the switch back off.
                        if (1 == result || result == 0) {
                            TwoStatePreference floatingButtonPreference = fragment.floatingButtonPreference;
                            if (floatingButtonPreference != null) {
                                floatingButtonPreference.setChecked(false);
                            }
                        }
                    }
                });
            } else if (!Singleton.getInstance().isFloatingInited()) {
                Singleton.getInstance().setFloatingButtonInited(true);
                ScreenRecorderPreferenceFragment.startFloatingService(fragment);
            }
        } else if (Singleton.getInstance().isFloatingInited()) {
            // Switching off closes the widget that is showing.
            Singleton.getInstance().setFloatingButtonInited(false);
            Context context = fragment.getContext();
            if (context != null) {
                context.startService(new Intent(context, FloatingViewService.class)
                        .setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT"));
            }
        }
        return true;
    }
}
