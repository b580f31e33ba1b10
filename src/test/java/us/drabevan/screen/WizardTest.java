/*
 * Drives the first-run wizard under Robolectric through AppRun, whose launch() starts the app's
 * entry activity and whose idle() runs pending work. The first test picks German in the wizard's
 * locale list and checks that the wizard restarts in that locale. It then finishes the wizard and
 * checks that MainActivity opens, now and on every later launch. The second test picks folder
 * storage, answers the folder picker with a tree result, checks both stored preferences, then
 * waits for the next launch to list the folder's clip.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import us.drabevan.screen.controls.ThemedListPreference;

/**
 * The first-run wizard, from a first start with no preferences.
 */
@RunWith(AppTestRunner.class)
public class WizardTest {

    /**
     * Works only while a PreferenceFragmentCompat holding the locale key sits in wizard_container;
     * another fragment there fails the cast, and a step without the key gives null.
     */
    private static ListPreference localeOf(WizardActivity wizard) {
        PreferenceFragmentCompat step = (PreferenceFragmentCompat) wizard.getSupportFragmentManager().findFragmentById(R.id.wizard_container);
        return step.findPreference(wizard.getString(R.string.settings_key_locale));
    }

    @Test
    public void firstStartShowsTheWizardAndFinishingItOpensTheMainScreenFromThenOn() {
        WizardActivity wizard = (WizardActivity) AppRun.launch();
        // Clicking opens the language list as a dialog fragment tagged "DIALOG_TAG"; idle() lets
        // that transaction run before the lookup below.
        localeOf(wizard).performClick();
        AppRun.idle();
        ThemedListPreference languages = (ThemedListPreference) wizard.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        // The row is found by the value "de" rather than a fixed position, so the order of the
        // entries does not matter.
        shadowOf(languages.listView).performItemClick(localeOf(wizard).findIndexOfValue("de"));
        AppRun.idle();
        assertTrue(wizard.isFinishing());
        // Choosing a language finishes the wizard and queues a new WizardActivity; starting it
        // here is what applies the new configuration checked below.
        wizard = (WizardActivity) AppRun.start(shadowOf(wizard).getNextStartedActivity()).get();
        assertEquals("de", wizard.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(localeOf(wizard).getTitle().toString().endsWith("German (Deutsch)"));

        // Finishing the wizard from this step queues MainActivity rather than another wizard.
        wizard.findViewById(R.id.btn_nex).performClick();
        AppRun.idle();
        assertTrue(wizard.isFinishing());
        Intent next = shadowOf(wizard).getNextStartedActivity();
        Activity main = AppRun.start(next).get();
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());

        // A fresh launch skipping the wizard shows that finishing it was stored.
        assertTrue(AppRun.launch() instanceof MainActivity);
    }

    @Test
    public void folderStorageStoresThePickedFolderWhoseVideosTheNextStartLists() {
        File folder = Videos.folder("Clips");
        Videos.putInFolder(folder, "clip.mp4", 2, "160x120", Videos.T0);
        // Set before the launch, so the wizard already sees that volume as removable.
        ShadowEnvironment.setExternalStorageRemovable(AppRun.app().getExternalCacheDirs()[0], true);
        WizardActivity wizard = (WizardActivity) AppRun.launch();
        // Here the click moves to the step holding the storage preference, looked up next.
        wizard.findViewById(R.id.btn_nex).performClick();
        AppRun.idle();
        PreferenceFragmentCompat step = (PreferenceFragmentCompat) wizard.getSupportFragmentManager().findFragmentById(R.id.wizard_container);
        step.findPreference(wizard.getString(R.string.settings_key_storage)).performClick();
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppRun.idle();
        Intent picker = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Hands back the prepared folder's tree as the picker's result.
        shadowOf(wizard).receiveResult(picker, Activity.RESULT_OK, Videos.treeResult(folder));
        AppRun.idle();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(wizard);
        assertEquals("1", stored.getString(wizard.getString(R.string.settings_key_storage), null));
        // The folder is kept as the tree URI string, which the next launch reads to find the clip.
        assertEquals(Videos.treeUri(folder).toString(), stored.getString(wizard.getString(R.string.settings_key_additional_folder), null));

        wizard.findViewById(R.id.btn_nex).performClick();
        AppRun.idle();
        RecyclerView list = AppRun.launch().findViewById(R.id.screen_recycler_view);
        // The list fills after launch, so this polls until the first row shows clip.mp4.
        AppRun.waitUntil("the folder's video is listed", () -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.text_video_name) != null
                && ((TextView) list.getChildAt(0).findViewById(R.id.text_video_name)).getText().toString().equals("clip.mp4"));
    }
}
