/*
 * Runs whole recordings from the main screen in the test runner. Each test launches the app, taps
 * the record buttons and answers the screen-capture consent or permission dialogs. It then checks
 * the shared Singleton's recording, paused and counting flags, along with the visible buttons and
 * the notification's views. RecordingRun and AppRun carry the steps between taps. Assertions are
 * made only after AppRun.idle or AppRun.waitUntil has let queued work and broadcasts run.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Device;
import host.ScreenCapture;
import us.drabevan.screen.service.ScreenRecorderService;

/**
 * Recording from the main screen: start with or without sound, the countdown, pause and resume,
 * stop and save.
 */
@RunWith(AppTestRunner.class)
public class RecordingTest {

    @Test
    public void recordWithoutSoundCountsDownThenRecords() {
        MainActivity main = RecordingRun.launchMain();
        // The false argument starts without sound. The returned activity is the capture consent
        // screen, which the test then grants or refuses.
        Activity consent = RecordingRun.tapRecord(main, false);
        ScreenCapture.grant(consent);
        // Runs the work queued by the grant, so the consent screen has finished and the service
        // has started before either is checked.
        AppRun.idle();
        assertTrue(consent.isFinishing());
        ScreenRecorderService service = AppRun.service(ScreenRecorderService.class);
        assertNotNull(service);
        // in the foreground from the countdown on, with a stop button
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Collects each distinct countdown toast, in order, while the wait keeps polling.
        List<String> counts = new ArrayList<>();
        AppRun.waitUntil("the recording runs", () -> {
            String toast = ShadowToast.getTextOfLatestToast();
            // The same toast is seen on many polls, so a toast is kept only when it differs from
            // the last one kept. Polls that see "3","3","2","1","1" collect ["3","2","1"].
            if (toast != null && (counts.isEmpty() || !counts.get(counts.size() - 1).equals(toast))) {
                counts.add(toast);
            }
            // Polling ends once the shared state reports recording and the stop button is on
            // screen.
            return Singleton.getInstance().isRecording() && main.binding.fabStopRecording.isShown();
        });
        assertEquals(List.of("3", "2", "1"), counts);
        // the app steps aside before the capture starts
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertTrue(main.binding.fabPauseResumeRecording.isShown());
        assertFalse(main.binding.fabMain.isShown());
        // The notification's custom layout is checked through its inflated views. While recording,
        // pause and stop show but the record-with-sound button does not.
        View notification = RecordingRun.notificationView();
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_pause).getVisibility());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_stop).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.notification_button_record_with_audio).getVisibility());
    }

    @Test
    public void stopSavesAVideoWithSoundThatTheListShowsAtOnce() throws Exception {
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, true);
        // Lets the recording run for about a second. The duration check of more than 500 ms and
        // the list's "0:01" length both depend on it.
        Thread.sleep(1000);
        main.binding.fabStopRecording.performClick();
        RecordingRun.finishStop();

        assertTrue(main.binding.fabMain.isShown());
        assertFalse(main.binding.fabStopRecording.isShown());
        File video = RecordingRun.savedVideo();
        // Device.probe returns metadata keyed by MediaMetadataRetriever keys. The saved file must
        // have a video track, an audio track from the sound-on start, and a duration in
        // milliseconds.
        Map<Integer, String> media = Device.probe(video);
        assertEquals("yes", media.get(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        assertEquals("yes", media.get(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        assertTrue(Integer.parseInt(media.get(MediaMetadataRetriever.METADATA_KEY_DURATION)) > 500);
        RecyclerView list = main.binding.screenRecyclerView;
        // The new video must be the first row, matched by its file name and a length of 0:01, and
        // the list must hold more than one child.
        AppRun.waitUntil("the list shows the video", () -> list.getChildCount() > 1
                && video.getName().equals(((TextView) list.getChildAt(0).findViewById(R.id.text_video_name)).getText().toString())
                && "0:01".equals(((TextView) list.getChildAt(0).findViewById(R.id.text_video_length)).getText().toString()));
    }

    @Test
    public void pauseAndResumeSwitchTheButtonAndTheNotification() {
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, false);

        // The same button toggles. This first click pauses: its icon turns to play, and the
        // notification shows the pause text and swaps its pause button for resume.
        main.binding.fabPauseResumeRecording.performClick();
        AppRun.waitUntil("the recording pauses", () -> Singleton.getInstance().isPaused());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(main.binding.fabPauseResumeRecording.getDrawable()).getCreatedFromResId());
        View notification = RecordingRun.notificationView();
        assertEquals(main.getString(R.string.pause_record), ((TextView) notification.findViewById(R.id.notification_text)).getText().toString());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_resume).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.notification_button_pause).getVisibility());

        // The second click resumes, which brings back the pause icon and the notification's pause
        // button.
        main.binding.fabPauseResumeRecording.performClick();
        AppRun.waitUntil("the recording resumes", () -> !Singleton.getInstance().isPaused() && Singleton.getInstance().isRecording());
        assertEquals(R.drawable.ic_pause_white_24dp, shadowOf(main.binding.fabPauseResumeRecording.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, RecordingRun.notificationView().findViewById(R.id.notification_button_pause).getVisibility());
    }

    @Test
    public void theMainScreenOpenedAgainShowsTheRunningRecording() {
        MainActivity main = RecordingRun.launchMain();
        // Kept before recording because AppRun.start replaces AppRun.controller with the newest
        // activity's controller.
        ActivityController<? extends Activity> mainRun = AppRun.controller;
        RecordingRun.record(main, false);
        // Destroys the first main screen while the recording goes on, so the new one can only
        // learn the state from the recorder.
        mainRun.pause().stop().destroy();

        // Started from the launch intent, as a user reopening the app would.
        MainActivity again = (MainActivity) AppRun.start(AppRun.app().getPackageManager()
                .getLaunchIntentForPackage(AppRun.app().getPackageName())).get();
        // it asks the recorder for its state, which answers with its status broadcast
        AppRun.waitUntil("the stop button shows", () -> again.binding.fabStopRecording.isShown());
        assertTrue(again.binding.fabPauseResumeRecording.isShown());
        assertFalse(again.binding.fabMain.isShown());
    }

    @Test
    public void refusedConsentRecordsNothing() {
        MainActivity main = RecordingRun.launchMain();
        Activity consent = RecordingRun.tapRecord(main, false);
        ScreenCapture.refuse(consent);
        AppRun.idle();

        assertTrue(consent.isFinishing());
        // No service may have been started or be running, and no countdown may have begun.
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
        assertNull(AppRun.service(ScreenRecorderService.class));
        assertFalse(Singleton.getInstance().isCounting());
        assertTrue(main.binding.fabMain.isShown());
    }

    @Test
    public void grantingWhatTheFirstRecordingAsksForGoesOnToTheConsent() {
        // Here the first sound-on record tap asks for permissions, which are read back from the
        // activity's last permission request.
        MainActivity main = AppRun.launchMain();
        main.binding.fabMain.performClick();
        main.binding.fabStartRecordSoundOn.performClick();
        // the user grants what the permission dialog asks for
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(AppRun.app()).grantPermissions(request.requestedPermissions);
        // Builds one grant result per requested permission and delivers them to the activity, as
        // the system would after its dialog.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        AppRun.waitUntil("a dialog shows", () -> ShadowDialog.getLatestDialog() != null);
        // button1 is the dialog's positive button. Tapping it must lead on to the capture consent
        // screen.
        RecordingRun.button(ShadowDialog.getLatestDialog(), android.R.id.button1).performClick();
        AppRun.waitUntil("the consent screen opens", () -> shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void refusedMicrophoneClosesTheMainScreen() {
        // Only the media projection foreground-service permission is granted beforehand, so the
        // microphone is the one permission requested.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION);
        MainActivity main = AppRun.launchMain();
        main.binding.fabMain.performClick();
        main.binding.fabStartRecordSoundOn.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
        // Denies the microphone, after which the app shows its permissions dialog.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permissions_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button2 is the negative button. It must close the main screen without starting any
        // activity.
        RecordingRun.button(dialog, android.R.id.button2).performClick();
        AppRun.idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
