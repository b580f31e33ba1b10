/*
 * Maps a default-or-custom storage choice to a string value, sets that value on the given list
 * preference and saves the same string through PreferenceHelper, so the widget and the stored
 * setting agree.
 */
package us.drabevan.screen.delegates;

import android.content.Context;

import androidx.preference.ListPreference;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.PreferenceHelper;

public class StorageSettingsDelegateImpl implements StorageSettingsDelegate {

    @Override
    public void setStorageSettings(Context context, ListPreference listPreferenceStorage, boolean defaultStorage) {
        if ((context == null) || (listPreferenceStorage == null)) {
            return;
        }
        // A true flag gives "0" and false gives "1"; a null context or preference has already
        // returned, leaving both unchanged.
        String value = defaultStorage ? "0" : "1";
        listPreferenceStorage.setValue(value);
        PreferenceHelper.putString(context, R.string.settings_key_storage, value, true);
    }
}
