/*
 * Opens the settings screen from the main screen's toolbar and checks its preferences. List
 * entries must show valid values and summaries, and changes must reach the next recording's
 * preferences. Entries lock while a recording runs, a new language restarts the screen, and help
 * resets the tips. Rate-us opens a store app, and the floating controls start once the overlay
 * permission is granted. openSettings must run first: it stores the started activity in the
 * settings field, which find and the other helpers read strings and fragments from. chooseLanguage
 * replaces that field with the restarted activity.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import us.drabevan.screen.controls.ThemedListPreference;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.service.FloatingViewService;
import us.drabevan.screen.service.ScreenRecorderService;

/**
 * The settings screen, opened from the main screen's toolbar.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * The settings activity now shown. openSettings sets it, and chooseLanguage replaces it after
     * a language restart.
     */
    private ScreenRecorderPreferenceActivity settings;

    private PreferenceFragmentCompat openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The activity started by the menu click runs through AppRun. The idle that follows lets
        // its preference fragment attach before it is looked up.
        settings = (ScreenRecorderPreferenceActivity) AppRun.start(shadowOf(main).getNextStartedActivity()).get();
        AppRun.idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_new_container);
    }

    private <T extends Preference> T find(PreferenceFragmentCompat screen, int key) {
        // Resolves the key string through the current settings activity, so openSettings must
        // already have run.
        return screen.findPreference(settings.getString(key));
    }

    /** An app on the device that handles the filter's intents. */
    private static ComponentName installed(String packageName, String name, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, name);
        // Registers the component and its filter so that an intent matching the filter resolves to
        // it.
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Opens a list entry's dialog and taps the row with the given value. */
    private void choose(PreferenceFragmentCompat screen, int key, String value) {
        ListPreference list = find(screen, key);
        list.performClick();
        AppRun.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the row by the value's index among the entry values. The item click at that row is
        // what sets the preference.
        int row = list.findIndexOfValue(value);
        dialog.getListView().performItemClick(null, row, row);
        AppRun.idle();
    }

    /** Opens the language entry's dialog, which the settings show as a fragment. */
    private ThemedListPreference openLanguages(PreferenceFragmentCompat screen) {
        find(screen, R.string.settings_key_locale).performClick();
        AppRun.idle();
        // The language entry's dialog is found as a fragment under the tag "DIALOG_TAG", not as
        // the latest Dialog.
        return (ThemedListPreference) settings.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
    }

    /** Taps the language with the given value; the settings then restart in it. */
    private PreferenceFragmentCompat chooseLanguage(PreferenceFragmentCompat screen, String value) {
        ListPreference locale = find(screen, R.string.settings_key_locale);
        shadowOf(openLanguages(screen).listView).performItemClick(locale.findIndexOfValue(value));
        AppRun.idle();
        // Choosing a language finishes this settings activity and starts a new one. That one
        // becomes settings, and the preference screen is read from it again.
        settings = (ScreenRecorderPreferenceActivity) AppRun.start(shadowOf(settings).getNextStartedActivity()).get();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_new_container);
    }

    @Test
    public void entriesShowTheirValuesAndTheNextRecordingUsesTheChanges() {
        MainActivity main = AppRun.launchMain();
        // Counts receivers for this action before settings open. After the settings activity is
        // destroyed, the count must be the same.
        long receivers = AppRun.receivers("MOVE_TASK_TO_BACK");
        PreferenceFragmentCompat screen = openSettings(main);
        PreferenceGroup root = screen.getPreferenceScreen();
        // Every list entry at the top level must hold a value among its entry values and show a
        // summary.
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            if (root.getPreference(i) instanceof ListPreference) {
                ListPreference list = (ListPreference) root.getPreference(i);
                assertTrue(list.getKey() + "=" + list.getValue(), list.findIndexOfValue(list.getValue()) >= 0);
                assertNotNull(list.getKey(), list.getSummary());
            }
        }
        // The version summary is formatted from "1.0" and 1.
        assertEquals(settings.getString(R.string.preference_version, "1.0", 1), find(screen, R.string.settings_key_version).getSummary());
        ListPreference resolution = find(screen, R.string.settings_key_resolution);

        CharSequence[] sizes = resolution.getEntryValues();
        // Picks the last resolution value. The next recording's corrected size must then have 240
        // as its smaller side.
        choose(screen, R.string.settings_key_resolution, sizes[sizes.length - 1].toString());
        choose(screen, R.string.settings_key_bitrate, "4");
        choose(screen, R.string.settings_key_record_delay, "10");
        // The beep volume entry is absent until the delay method "both" is chosen.
        assertNull(find(screen, R.string.settings_key_beep_volume));
        choose(screen, R.string.settings_key_delay_method, settings.getString(R.string.value_delay_method_both));
        assertNotNull(find(screen, R.string.settings_key_beep_volume));
        // The delay method's summary is the fixed delay_method_list string, not the chosen entry.
        assertEquals(settings.getString(R.string.delay_method_list), find(screen, R.string.settings_key_delay_method).getSummary());
        // Toggles lock screen, which the next recording must then report as on.
        find(screen, R.string.settings_key_lock_screen).performClick();
        settings.getOnBackPressedDispatcher().onBackPressed();
        AppRun.controller.pause().stop().destroy();
        assertEquals(receivers, AppRun.receivers("MOVE_TASK_TO_BACK"));

        // the preferences are re-read on a worker thread
        AppRun.waitUntil("the next recording's preferences are re-read",
                () -> PreferenceHelper.getRecordingPreferences(AppRun.app()).getBitrate() == 4000000);
        // Read again after the wait: bitrate "4" is stored as 4000000, and delay "10" as 10.
        RecordingPreferences next = PreferenceHelper.getRecordingPreferences(AppRun.app());
        assertEquals(240, Math.min(next.getCorrectedWidth(), next.getCorrectedHeight()));
        assertEquals(4000000, next.getBitrate());
        assertEquals(10, next.getDelay());
        assertEquals(settings.getString(R.string.value_delay_method_both), next.getDelayMethod());
        assertTrue(next.isLockScreen());
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp-ldpi")
    public void onAScreenBelowTheSmallestSizeTheResolutionOffersOnlyAuto() {
        PreferenceFragmentCompat screen = openSettings(AppRun.launchMain());
        ListPreference resolution = find(screen, R.string.settings_key_resolution);
        assertEquals(1, resolution.getEntries().length);
        assertEquals(settings.getString(R.string.auto), resolution.getEntries()[0].toString());
    }

    @Test
    public void whileRecordingTheEntriesAreLockedAndTheScreenSaysSo() {
        MainActivity main = AppRun.launchMain();
        // the recorder's status, as its service reports it
        main.sendBroadcast(new Intent(ScreenRecorderService.ACTION_QUERY_STATUS_RESULT).setPackage(main.getPackageName())
                .putExtra(ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING, true));
        // Idles so the main screen has handled the recording status before settings open.
        AppRun.idle();
        PreferenceFragmentCompat screen = openSettings(main);
        // Opening settings during a recording shows a warning dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.dialog_not_safe_to_change_settings),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Each of these entries must be disabled while the recording runs.
        for (int key : new int[]{R.string.settings_key_storage, R.string.settings_key_stay_awake,
                R.string.settings_key_show_watermark, R.string.settings_key_locale,
                R.string.settings_key_show_floating_button, R.string.settings_key_help}) {
            assertFalse(settings.getString(key), find(screen, key).isEnabled());
        }
    }

    @Test
    public void anotherLanguageRestartsTheSettingsInItAndRecreatesTheMainScreen() {
        MainActivity main = AppRun.launchMain();
        PreferenceFragmentCompat screen = openSettings(main);
        ScreenRecorderPreferenceActivity first = settings;
        screen = chooseLanguage(screen, "de");
        // The first settings activity finishes and the main screen is destroyed. The restarted
        // settings run in German, and the language summary reads "German (Deutsch)".
        assertTrue(first.isFinishing());
        assertTrue(main.isDestroyed());
        assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("German (Deutsch)", find(screen, R.string.settings_key_locale).getSummary());
    }

    @Test
    public void okWithoutTappingALanguageKeepsTheLanguage() {
        PreferenceFragmentCompat screen = chooseLanguage(openSettings(AppRun.launchMain()), "de");

        ((AlertDialog) openLanguages(screen).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertFalse(settings.isFinishing());
        assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void helpResetsTheTipsSoTheNextStartShowsThemAgain() {
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(AppRun.app());
        String tipsSeen = AppRun.app().getString(R.string.settings_key_tooltip_record_buttons_is_shown);
        PreferenceFragmentCompat screen = openSettings(AppRun.launchMain());
        // Launching the main screen has already marked the tips as seen.
        assertTrue(stored.getBoolean(tipsSeen, false));
        CheckBoxPreference help = find(screen, R.string.settings_key_help);
        // The help check box gets its change listener later, so the test waits for it before
        // clicking.
        AppRun.waitUntil("help is bound to the tips", () -> help.getOnPreferenceChangeListener() != null);
        help.performClick();
        // The click clears the flag at once.
        assertFalse(stored.getBoolean(tipsSeen, true));
        settings.getOnBackPressedDispatcher().onBackPressed();

        AppRun.launch();
        // The new launch shows the tips again and sets the flag back.
        AppRun.waitUntil("the main screen shows its tips", () -> stored.getBoolean(tipsSeen, false));
    }

    @Test
    public void rateUsOpensTheStoreApp() {
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        // Registers a store app for market view intents so the rate dialog has something to open.
        ComponentName store = installed("com.android.vending", "com.android.vending.AssetBrowserActivity", market);
        PreferenceFragmentCompat screen = openSettings(AppRun.launchMain());
        find(screen, R.string.settings_key_rate_us).performClick();
        AppRun.idle();
        // Confirms in the rate dialog. The started intent must target that component with this
        // package's details URI, and the preferences must record that the dialog was shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_ok).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(store, started.getComponent());
        assertEquals("market://details?id=" + AppRun.app().getPackageName(), started.getDataString());
        assertTrue(PreferenceHelper.getRecordingPreferences(AppRun.app()).isRateDialogShown());
    }

    @Test
    public void floatingControlsStartOnReturnFromTheOverlayPermissionOnceGranted() {
        // A settings app that handles the overlay permission screen for package URIs.
        IntentFilter manageOverlay = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        manageOverlay.addCategory(Intent.CATEGORY_DEFAULT);
        manageOverlay.addDataScheme("package");
        installed("com.android.settings", "com.android.settings.OverlaySettings", manageOverlay);
        PreferenceFragmentCompat screen = openSettings(AppRun.launchMain());
        find(screen, R.string.settings_key_show_floating_button).performClick();
        AppRun.idle();
        // Confirms the floating-button dialog, which opens the overlay permission screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Intent permission = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());

        // Grants drawing over other apps before the result comes back. The return then starts
        // FloatingViewService with ACTION_INIT.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(permission, Activity.RESULT_OK, null);
        Intent widget = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(new ComponentName(AppRun.app(), FloatingViewService.class), widget.getComponent());
        assertEquals("ACTION_INIT", widget.getAction());
    }
}
