/*
 * Drives the real app start through AppRun and checks what a user sees first. launch() follows the
 * launcher's hand-off chain and returns the last activity it started, while launchMain() first
 * stores the finished wizard and waits until the list adapter exists. Views and popups are read
 * after AppRun.idle() has run the main looper, because clicks and the tour post their work there.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The app's start: the first-run redirect, the main screen and its toolbar, tooltips and the
 * notification permission asked after the relaunch.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartOpensTheWizard() {
        // Nothing stores the wizard flags in this test, so the chain that launch() follows must
        // end on the wizard.
        Activity activity = AppRun.launch();
        assertTrue(activity instanceof WizardActivity);
    }

    @Test
    public void mainScreenShowsTheRecordButtonAndItsOptions() {
        MainActivity activity = AppRun.launchMain();
        assertTrue(MyApplication.isForeground);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        View withSound = activity.findViewById(R.id.fabStartRecordSoundOn);
        // The sound-on button starts hidden; isShown is false while the view or any of its
        // ancestors is not visible.
        assertFalse(withSound.isShown());

        activity.findViewById(R.id.fabMain).performClick();
        // The work the click posted runs on the main looper before the buttons are checked.
        AppRun.idle();
        assertTrue(withSound.isShown());
        assertTrue(activity.findViewById(R.id.fabStartRecordSoundOff).isShown());
        assertTrue(activity.findViewById(R.id.tvLabelWithSound).isShown());
    }

    @Test
    public void toolbarSettingsOpensTheSettingsScreen() {
        MainActivity activity = AppRun.launchMain();
        // clickMenuItem goes through the activity's menu handling; Robolectric records the
        // resulting start instead of running it, so its intent can be read back.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenRecorderPreferenceActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theFirstStartShowsTheTour() {
        MainActivity activity = AppRun.launchMain();
        String flag = activity.getString(R.string.settings_key_tooltip_record_buttons_is_shown);
        // The test waits until the tour flag is stored, then idles once more before it reads the
        // popup window.
        AppRun.waitUntil("the tour is recorded", () -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(flag, false));
        AppRun.idle();
        TextView tooltip = popupText(activity);
        assertEquals(activity.getString(R.string.change_the_settings), tooltip.getText().toString());

        // Clicking the first tooltip must replace it with the record button's tooltip.
        tooltip.performClick();
        AppRun.idle();
        assertEquals(activity.getString(R.string.record_btn_tooltip), popupText(activity).getText().toString());
    }

    /**
     * Takes the window added last to the WindowManager and that window's first child; any window
     * added after the tooltip would make this read the wrong view.
     */
    private static TextView popupText(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        ViewGroup popup = (ViewGroup) windows.get(windows.size() - 1);
        return (TextView) popup.getChildAt(0);
    }

    @Test
    public void notificationPermissionIsAskedAfterTheRelaunch() {
        MainActivity activity = AppRun.launchMain();
        // This is the most recent request, and it is null when the launch asked for no permission,
        // which fails the test.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }
}
