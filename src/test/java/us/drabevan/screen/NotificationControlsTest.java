/*
 * Drives a running recording through its notification. Each tap is made on the notification's
 * content view as RecordingRun applies it, and the recorder state is then read from Singleton. The
 * first test pauses, resumes and stops, then checks the saved file, the reopened main screen and
 * the buttons shown after the stop. The second starts a recording with sound from the
 * notification, closes the app through it and waits for the service to end.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.ScreenCapture;
import us.drabevan.screen.service.ScreenRecorderService;

/**
 * Job 6: the recorder's notification buttons reach the recorder through ScreenBroadcastReceiver.
 */
@RunWith(AppTestRunner.class)
public class NotificationControlsTest {

    @Test
    public void pauseResumeAndStopFromTheNotification() throws Exception {
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, false);

        RecordingRun.tapNotification(R.id.notification_button_pause);
        // Each tap is followed by a wait on the shared state, and the notification view is built
        // again afterwards because the buttons shown change with that state.
        AppRun.waitUntil("the recording pauses", () -> Singleton.getInstance().isPaused());
        View notification = RecordingRun.notificationView();
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_resume).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.notification_button_pause).getVisibility());

        RecordingRun.tapNotification(R.id.notification_button_resume);
        AppRun.waitUntil("the recording resumes", () -> !Singleton.getInstance().isPaused());
        assertEquals(View.VISIBLE, RecordingRun.notificationView().findViewById(R.id.notification_button_pause).getVisibility());

        // Half a second of recording passes after the resume before the stop is tapped.
        Thread.sleep(500);
        RecordingRun.tapNotification(R.id.notification_button_stop);
        RecordingRun.finishStop();
        assertTrue(RecordingRun.savedVideo().length() > 0);
        // a stop from the notification opens the main screen again
        boolean reopened = false;
        // Drains every activity start recorded by the application shadow and notes whether any of
        // them targets MainActivity, since the main screen's start may not be the first.
        for (Intent started; (started = shadowOf(AppRun.app()).getNextStartedActivity()) != null; ) {
            reopened |= MainActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(reopened);
        notification = RecordingRun.notificationView();
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_record_with_audio).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.notification_button_stop).getVisibility());
    }

    @Test
    public void recordWithSoundFromTheNotificationThenCloseAndExit() {
        MainActivity main = RecordingRun.launchMain();
        // The main screen's controller is kept before the consent screen is started, so that this
        // controller can still drive the main screen through pause, stop and destroy afterwards.
        ActivityController<? extends Activity> mainRun = AppRun.controller;
        RecordingRun.record(main, false);
        main.binding.fabStopRecording.performClick();
        RecordingRun.finishStop();

        RecordingRun.tapNotification(R.id.notification_button_record_with_audio);
        // The notification's record button starts the consent activity; granting capture there
        // must lead to a service start with the with-audio action.
        Activity consent = AppRun.start(shadowOf(AppRun.app()).getNextStartedActivity()).get();
        ScreenCapture.grant(consent);
        assertEquals(ScreenRecorderService.ACTION_START_WITH_AUDIO, shadowOf(AppRun.app()).peekNextStartedService().getAction());
        AppRun.waitUntil("the recording runs", () -> Singleton.getInstance().isRecording());

        RecordingRun.notificationView().findViewById(R.id.notification_button_close).performClick();
        // the main screen closes, and Android destroys it: its own cancel broadcast comes back to it
        // until then
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Main-looper tasks run one at a time until the close has finished the main screen, and
        // its lifecycle is then ended by hand.
        while (!main.isFinishing()) {
            looper.runOneTask();
        }
        mainRun.pause().stop().destroy();
        AppRun.waitUntil("the recorder stops", () -> AppRun.service(ScreenRecorderService.class) == null);
        assertNull(RecordingRun.notification());
        assertTrue(main.isFinishing());
    }
}
