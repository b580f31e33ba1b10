/*
 * Third wizard step: manages the floating-button checkbox. Turning it on under API 23+ without
 * overlay permission opens a settings dialog, and turning it off sends an exit action to the
 * floating view service if the floating view was initialized. onResume unchecks the box whenever
 * overlay permission is still missing, so the stored value matches the permission after the user
 * returns from system settings.
 */
package us.drabevan.screen.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.DialogHelper;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.locales.LocalePreferenceFragmentCompat;
import us.drabevan.screen.service.FloatingViewService;

public class WizardStepThreePreferenceFragment extends LocalePreferenceFragmentCompat {

    /**
     * Set by initPref, and used afterwards by the dialog callback and by onResume.
     */
    private CheckBoxPreference mFloatingWidgetPref;

    private void initPref() {
        mFloatingWidgetPref = findPreference(getString(R.string.settings_key_show_floating_button));
        if (mFloatingWidgetPref == null) {
            return;
        }
        mFloatingWidgetPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the box on is accepted at once, even without permission; the dialog
                // callback or a later onResume unchecks it when permission is not granted.
                if (newValue.equals(true)) {
                    if (SdkHelper.isGreaterOrEquals23) {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            DialogHelper.showSettingsDialog(getActivity(), R.string.settings_key_show_floating_button, new PostExecuteListener() {
                                @Override
                                public void onPostExecute(int id) {
                                    // Ids 0 and 1 both undo the check, and any other id leaves the
                                    // box on.
                                    if ((1 == id || id == 0) && mFloatingWidgetPref != null) {
                                        mFloatingWidgetPref.setChecked(false);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // The service is contacted only when the floating view was initialized; the
                    // intent carries the cancel-and-exit action for FloatingViewService.
                    if (Singleton.getInstance().isFloatingInited()) {
                        final Intent intent = new Intent(getContext(), FloatingViewService.class);
                        intent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT");
                        if (getContext() != null) {
                            getContext().startService(intent);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_wizard_step_three, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPref runs after onCreatePreferences has inflated the screen, so the checkbox can be
        // found before the view is built.
        initPref();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay permission check only applies from API 23, so on older versions the box is
        // never unchecked here.
        if (SdkHelper.isGreaterOrEquals23) {
            if (!Settings.canDrawOverlays(getContext())) {
                // The checkbox is looked up again if initPref did not store it.
                if (mFloatingWidgetPref == null) {
                    mFloatingWidgetPref = findPreference(getString(R.string.settings_key_show_floating_button));
                }
                mFloatingWidgetPref.setChecked(false);
            }
        }
    }
}
