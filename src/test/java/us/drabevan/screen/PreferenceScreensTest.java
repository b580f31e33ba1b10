/*
 * Inflates the app's preference XML on a themed context and checks the keys that code looks up.
 * Each key must be present and of the class it is cast to, and some must be direct children of the
 * root screen. The list checks compare stored values and fixed resource values with each
 * ListPreference's entry values. The locale list is compared with the codes parsed out of
 * localeListToParse.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The preference screens hold the keys the code looks up, as the types it casts to, and their
 * defaults are values the lists offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    /**
     * The app theme is applied so that the preference XML can resolve the theme attributes it
     * uses.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private PreferenceScreen inflate(int xml) {
        // Each call makes a fresh PreferenceManager and passes no parent screen, so each inflation
        // returns its own root PreferenceScreen.
        return new PreferenceManager(context).inflateFromResource(context, xml, null);
    }

    private <T extends Preference> T find(PreferenceScreen screen, int key, Class<T> type) {
        return find(screen, context.getString(key), type);
    }

    private <T extends Preference> T find(PreferenceScreen screen, String key, Class<T> type) {
        Preference preference = screen.findPreference(key);
        // The key serves as the failure message, so a missing preference names its key, and a
        // wrong type reports the class that was found.
        assertNotNull(key, preference);
        assertTrue(key + " is " + preference.getClass(), type.isInstance(preference));
        return type.cast(preference);
    }

    @Test
    public void settingsScreenHoldsWhatTheCodeLooksUp() {
        PreferenceScreen screen = inflate(R.xml.preferences);
        // The root screen itself carries the root-preferences key, so looking that key up returns
        // the screen.
        assertSame(screen, screen.findPreference(context.getString(R.string.settings_key_root_preferences)));
        for (int key : new int[]{R.string.settings_key_storage, R.string.settings_key_resolution,
                R.string.settings_key_locale, R.string.settings_key_recording_method}) {
            find(screen, key, ListPreference.class);
        }
        for (int key : new int[]{R.string.settings_key_show_touches, R.string.settings_key_help,
                R.string.settings_key_show_floating_button, R.string.settings_key_hide_floating_button_when_recording}) {
            find(screen, key, CheckBoxPreference.class);
        }
        for (int key : new int[]{R.string.settings_key_version, R.string.settings_key_rate_us,
                R.string.settings_key_check_update, R.string.settings_key_reset}) {
            find(screen, key, Preference.class);
        }
        // This key is looked up as a literal string rather than a resource, and the preference
        // must name a fragment to open.
        assertNotNull(find(screen, "settings_key_custom_watermark", Preference.class).getFragment());
        // the entries that the code removes from the root and adds back
        assertSame(screen, find(screen, R.string.settings_key_lock_screen, Preference.class).getParent());
        assertSame(screen, find(screen, R.string.settings_key_shake_to_stop, Preference.class).getParent());
        assertSame(screen, find(screen, R.string.settings_key_stay_awake, CheckBoxPreference.class).getParent());
        assertSame(screen, find(screen, R.string.settings_key_show_watermark, CheckBoxPreference.class).getParent());
        assertSame(screen, find(screen, R.string.settings_key_delay_method, ListPreference.class).getParent());
        assertSame(screen, find(screen, R.string.settings_key_beep_volume, ListPreference.class).getParent());
        assertSame(screen, find(screen, R.string.settings_key_record_delay, ListPreference.class).getParent());
    }

    @Test
    public void listDefaultsAreAmongTheirValues() {
        PreferenceScreen screen = inflate(R.xml.preferences);
        // Only the root's direct children are visited, so list preferences nested inside
        // categories are not checked by this loop.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof ListPreference) {
                ListPreference list = (ListPreference) screen.getPreference(i);
                // The value is whatever the default shared preferences hold under the key. A null
                // value, when nothing is stored, also fails, because findIndexOfValue returns -1
                // for null.
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString(list.getKey(), null);
                assertTrue(list.getKey() + "=" + value, list.findIndexOfValue(value) >= 0);
            }
        }
        ListPreference delayMethod = find(screen, R.string.settings_key_delay_method, ListPreference.class);
        // Each delay-method value that the code compares against, and the default, must be one of
        // the list's entry values.
        for (int value : new int[]{R.string.value_delay_method_beep, R.string.value_delay_method_toast,
                R.string.value_delay_method_both, R.string.settings_default_delay_method}) {
            assertTrue(delayMethod.findIndexOfValue(context.getString(value)) >= 0);
        }
    }

    @Test
    public void localeValuesAreTheCodesOfTheParsedLocaleRows() {
        ListPreference locale = find(inflate(R.xml.preferences_wizard_step_one), R.string.settings_key_locale, ListPreference.class);
        String[] rows = context.getResources().getStringArray(R.array.localeListToParse);
        String[] codes = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // \Q|\E quotes the bar so that it splits literally instead of acting as regex
            // alternation; a row "a | b | c" gives three parts and the code "a". split drops
            // trailing empty strings, so a row ending in a bar yields too few parts.
            String[] parts = rows[i].split("\\Q|\\E");
            assertEquals(rows[i], 3, parts.length);
            codes[i] = parts[0].trim();
        }
        assertTrue(Arrays.asList(codes).contains("en"));
        // The entry values must equal the parsed codes in the same order, not just as a set.
        assertEquals(Arrays.asList(codes), Arrays.asList(locale.getEntryValues()));
        assertTrue(locale.findIndexOfValue(context.getString(R.string.settings_default_locale)) >= 0);
    }

    @Test
    public void otherScreensHoldTheirKeys() {
        // Wizard step two's storage list must offer exactly two entry values; the other two
        // screens only need their keys to exist with the given types.
        assertEquals(2, find(inflate(R.xml.preferences_wizard_step_two), R.string.settings_key_storage, ListPreference.class).getEntryValues().length);
        find(inflate(R.xml.preferences_wizard_step_three), R.string.settings_key_show_floating_button, CheckBoxPreference.class);
        find(inflate(R.xml.watermark_setup), R.string.settings_key_show_watermark_custom_image,
                us.drabevan.screen.controls.CustomWatermarkPreference.class);
    }
}
