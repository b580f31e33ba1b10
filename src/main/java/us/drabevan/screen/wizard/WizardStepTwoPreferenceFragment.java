/*
 * Second wizard step: the storage list preference, where one option needs a folder picked through
 * the system tree chooser. The chooser is created in onCreate and registered as an observer of the
 * fragment lifecycle. Its result, either success or error, is passed with the storage preference
 * to StorageSettingsDelegateImpl.setStorageSettings.
 */
package us.drabevan.screen.wizard;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import us.drabevan.screen.R;
import us.drabevan.screen.activityResult.ChooserFolderTreeForAdditionalFolder;
import us.drabevan.screen.delegates.StorageSettingsDelegateImpl;
import us.drabevan.screen.locales.LocalePreferenceFragmentCompat;

public class WizardStepTwoPreferenceFragment extends LocalePreferenceFragmentCompat {

    private final StorageSettingsDelegateImpl storageSettingsDelegate = new StorageSettingsDelegateImpl();
    private ChooserFolderTreeForAdditionalFolder chooserFolderTreeForAdditionalFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run onCreatePreferences, so the listener there is registered
        // before this field is assigned. That listener reads the field only when the user changes
        // the value, and by then it is set.
        chooserFolderTreeForAdditionalFolder = new ChooserFolderTreeForAdditionalFolder(requireActivity()) {
            @Override
            public void activityResultHandleTreeUri(ActivityResult result) {
                super.activityResultHandleTreeUri(result);
                // error is cleared only when the result code equals RESULT_OK and the data intent
                // and its data are non-null.
                boolean error = true;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null && result.getData().getData() != null) {
                        error = false;
                    }
                }
                // The activity and the storage preference are looked up on the outer fragment each
                // time a result arrives, not captured when the chooser is created.
                storageSettingsDelegate.setStorageSettings(WizardStepTwoPreferenceFragment.this.getActivity(),
                        (ListPreference) WizardStepTwoPreferenceFragment.this.findPreference(
                                WizardStepTwoPreferenceFragment.this.getString(R.string.settings_key_storage)), error);
            }
        };
        getLifecycle().addObserver(chooserFolderTreeForAdditionalFolder);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_wizard_step_two, rootKey);
        final ListPreference storagePref = findPreference(getString(R.string.settings_key_storage));
        if (storagePref == null) {
            return;
        }
        storagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Value "1" is not stored directly: it opens the folder chooser and returns false,
                // and the result handler then calls the delegate. Every other value is accepted
                // and stored as chosen.
                if (newValue.equals("1")) {
                    chooserFolderTreeForAdditionalFolder.showChooser();
                    return false;
                }
                return true;
            }
        });
    }
}
