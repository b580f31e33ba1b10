package us.drabevan.screen.delegates;

import android.content.Context;

import androidx.preference.ListPreference;

/**
 * Applies the default or custom choice to both the storage list preference and the stored
 * settings.
 */
public interface StorageSettingsDelegate {

    /**
     * Set storage settings to default or custom
     * @param context Context
     * @param listPreferenceStorage Storage preference
     * @param defaultStorage Default or custom setting
     */
    void setStorageSettings(Context context, ListPreference listPreferenceStorage, boolean defaultStorage);
}
