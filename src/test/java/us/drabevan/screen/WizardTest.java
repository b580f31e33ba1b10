package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.drabevan.screen.controls.ThemedListPreference;

/**
 * The first-run wizard, from a first start with no preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private static ListPreference localeOf(WizardActivity wizard) {
        PreferenceFragmentCompat step = (PreferenceFragmentCompat) wizard.getSupportFragmentManager().findFragmentById(R.id.wizard_container);
        return step.findPreference(wizard.getString(R.string.settings_key_locale));
    }

    @Test
    public void firstStartShowsTheWizardAndFinishingItOpensTheMainScreenFromThenOn() {
        WizardActivity wizard = (WizardActivity) AppRun.launch();
        localeOf(wizard).performClick();
        AppRun.idle();
        ThemedListPreference languages = (ThemedListPreference) wizard.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        shadowOf(languages.listView).performItemClick(localeOf(wizard).findIndexOfValue("de"));
        AppRun.idle();
        assertTrue(wizard.isFinishing());
        wizard = (WizardActivity) AppRun.start(shadowOf(wizard).getNextStartedActivity()).get();
        assertEquals("de", wizard.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(localeOf(wizard).getTitle().toString().endsWith("German (Deutsch)"));

        wizard.findViewById(R.id.btn_nex).performClick();
        AppRun.idle();
        assertTrue(wizard.isFinishing());
        Intent next = shadowOf(wizard).getNextStartedActivity();
        Activity main = AppRun.start(next).get();
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());

        assertTrue(AppRun.launch() instanceof MainActivity);
    }
}
