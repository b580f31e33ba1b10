/*
 * Each test sets preferences or device state, records from the main screen through RecordingRun,
 * and reads the outcome from Singleton, the Robolectric shadows or the dialog that the start
 * shows. The watermark tests share recordWithWatermarkAndKeepAwake, which enables both settings
 * and overlay drawing and waits until the watermark view is attached. A stop is followed by
 * RecordingRun.finishStop, which waits for the service to end and the muxer to stop before the
 * saved video is checked.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import us.drabevan.screen.helpers.PreferenceHelper;

/**
 * What the recording options do: the countdown's beeps, the watermark and keep-awake overlay, show
 * touches, stop on shake and on screen off, and the free-space check before a recording.
 */
@RunWith(AppTestRunner.class)
public class RecordingOptionsTest {

    @Test
    public void theCountdownBeepsInsteadOfCountingInToastsWhenSetTo() {
        // The beep value is stored before launch, so the countdown of the first recording reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putString(
                AppRun.app().getString(R.string.settings_key_delay_method), AppRun.app().getString(R.string.value_delay_method_beep)).commit();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected so that the test can count them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, false);

        // Exactly one player must be made for the countdown, and it must have a data source. Its
        // state may be STARTED or already PLAYBACK_COMPLETED, depending on how far playback got.
        // No toast may be shown.
        assertEquals(1, players.size());
        assertNotNull(players.get(0).getDataSource());
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(players.get(0).getState()));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Starts a recording with the watermark and keep-awake on, and waits until the watermark shows. */
    private static MainActivity recordWithWatermarkAndKeepAwake() {
        AppRun.set(R.string.settings_key_show_watermark, true);
        AppRun.set(R.string.settings_key_stay_awake, true);
        // Overlay drawing is allowed here, so the watermark goes up without the permission dialog
        // that the test lacking this setting gets.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, false);
        AppRun.waitUntil("the watermark shows", () -> Singleton.getInstance().mImageWatermark != null
                && Singleton.getInstance().mImageWatermark.isAttachedToWindow());
        return main;
    }

    @Test
    public void watermarkKeepsTheScreenAwakeWhileRecordingAndGoesAtStop() {
        MainActivity main = recordWithWatermarkAndKeepAwake();
        ImageView watermark = Singleton.getInstance().mImageWatermark;
        assertNotNull(watermark.getDrawable());
        // The watermark is an application overlay window whose flags include FLAG_KEEP_SCREEN_ON,
        // so this one view also keeps the screen awake.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) watermark.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        main.binding.fabStopRecording.performClick();
        RecordingRun.finishStop();
        assertFalse(watermark.isAttachedToWindow());
    }

    @Test
    public void aWatermarkTurnedOffLeavesTheNextRecordingWithOnlyTheKeepAwakeOverlay() {
        MainActivity main = recordWithWatermarkAndKeepAwake();
        ImageView watermark = Singleton.getInstance().mImageWatermark;
        main.binding.fabStopRecording.performClick();
        RecordingRun.finishStop();

        // the user turns the watermark off in the settings
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The activities started earlier have just been drained, so the next started activity read
        // below is the settings screen opened by this menu click.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ScreenRecorderPreferenceActivity settings =
                (ScreenRecorderPreferenceActivity) AppRun.start(shadowOf(main).getNextStartedActivity()).get();
        // Idling lets the settings fragment attach; clicking the show-watermark checkbox then
        // turns it from on to off.
        AppRun.idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_new_container))
                .findPreference(settings.getString(R.string.settings_key_show_watermark)).performClick();
        settings.getOnBackPressedDispatcher().onBackPressed();
        AppRun.idle();
        // The test waits until PreferenceHelper reads the watermark as off, so that the next
        // recording starts with the new value.
        AppRun.waitUntil("the next recording's preferences are re-read",
                () -> !PreferenceHelper.getRecordingPreferences(AppRun.app()).isShowWatermarkEnabled());

        RecordingRun.record(main, false);
        // With the watermark off but keep-awake still on, the floater view is what gets attached,
        // and the first recording's watermark stays detached.
        AppRun.waitUntil("the keep-awake overlay shows", () -> Singleton.getInstance().mFloaterView != null
                && Singleton.getInstance().mFloaterView.isAttachedToWindow());
        assertFalse(watermark.isAttachedToWindow());
    }

    @Test
    public void watermarkWithoutOverlayPermissionAsksForItFirst() {
        // Overlay drawing is not allowed in this test, so the first dialog asks for that
        // permission, and its positive button opens the overlay-permission settings for this
        // package.
        AppRun.set(R.string.settings_key_show_watermark, true);
        MainActivity main = RecordingRun.launchMain();
        Dialog dialog = RecordingRun.firstDialog(main, false);
        assertEquals(main.getString(R.string.watermark_dlg_enabled1), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void showTouchesSendsTheUserToTheDeveloperSettings() {
        AppRun.set(R.string.settings_key_show_touches, true);
        // Show touches is on in the app but 0 in the system settings, so the start shows a dialog
        // whose positive button opens the developer settings.
        Settings.System.putInt(AppRun.app().getContentResolver(), "show_touches", 0);
        MainActivity main = RecordingRun.launchMain();
        Dialog dialog = RecordingRun.firstDialog(main, false);
        assertEquals(main.getString(R.string.show_touches_developer_off), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aShakeStopsTheRecordingOnlyWhenSetTo() throws Exception {
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, false);
        SensorManager sensors = AppRun.app().getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Sensor events can only reach the recorder once it has registered a listener, which is
        // why the test waits for one.
        AppRun.waitUntil("the recorder listens to the accelerometer", () -> !shadowSensors.getListeners().isEmpty());
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Before the shake-to-stop setting is stored, this shake leaves the recording running
        // after the pause and the idle.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
        Thread.sleep(300);
        AppRun.idle();
        assertTrue(Singleton.getInstance().isRecording());

        AppRun.set(R.string.settings_key_shake_to_stop, true);
        // The 600 ms pause separates the second shake in time from the first, before sending the
        // event that must now stop the recording.
        Thread.sleep(600);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 9.8f}).build());
        RecordingRun.finishStop();
        assertFalse(Singleton.getInstance().isRecording());
        assertTrue(RecordingRun.savedVideo().length() > 0);
    }

    @Test
    public void screenOffPausesAndScreenOnResumesUnlessSetToStop() {
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, false);

        // Screen off and screen on arrive as broadcasts, and before lock-screen is stored they
        // pause and resume the recording rather than stop it.
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.waitUntil("the recording pauses", () -> Singleton.getInstance().isPaused());
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.waitUntil("the recording resumes", () -> !Singleton.getInstance().isPaused());

        // Once lock-screen is stored, the next screen-off stops the recording and the file is
        // saved.
        PreferenceHelper.putBoolean(AppRun.app(), R.string.settings_key_lock_screen, true);
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RecordingRun.finishStop();
        assertFalse(Singleton.getInstance().isInRecordingState());
        assertTrue(RecordingRun.savedVideo().length() > 0);
    }

    @Test
    public void lowSpaceAsksBeforeRecording() {
        MainActivity main = RecordingRun.launchMain();
        // 50 MB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 18, 12800, 12800);
        Dialog dialog = RecordingRun.firstDialog(main, false);
        // The expected text is alert_low_space formatted with 100, and this dialog's message is
        // found under android.R.id.message, unlike the watermark and show-touches dialogs.
        assertEquals(main.getString(R.string.alert_low_space, 100), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // record anyway: the orientation is asked next
        RecordingRun.button(dialog, android.R.id.button1).performClick();
        // Tapping button1 goes on past the warning, and the next dialog is told apart from it by
        // identity.
        AppRun.waitUntil("the orientation dialog shows", () -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(main.getString(R.string.this_can_be_changed_by_rotating),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
