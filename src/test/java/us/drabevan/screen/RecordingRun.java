package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import host.MediaMuxerShadow;
import host.ScreenCapture;
import us.drabevan.screen.service.ScreenRecorderService;

/**
 * Test support for recording: a user who granted what recording asks for, the taps that start a
 * recording from the main screen, and the recorder's notification.
 */
final class RecordingRun {

    private RecordingRun() {
    }

    /**
     * The main screen of a user who granted what the app asks for on SDK 35: the microphone and the
     * media-projection service.
     */
    static MainActivity launchMain() {
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION);
        return AppRun.launchMain();
    }

    /**
     * Opens the record options and taps one; gives the first dialog that the start shows.
     */
    static Dialog firstDialog(MainActivity main, boolean withSound) {
        main.binding.fabMain.performClick();
        (withSound ? main.binding.fabStartRecordSoundOn : main.binding.fabStartRecordSoundOff).performClick();
        AppRun.waitUntil("a dialog shows", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the record options, taps one and confirms the orientation; gives the screen that asks
     * for screen-capture consent.
     */
    static Activity tapRecord(MainActivity main, boolean withSound) {
        button(firstDialog(main, withSound), android.R.id.button1).performClick();
        AppRun.waitUntil("the consent screen opens", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity record = AppRun.start(shadowOf(main).getNextStartedActivity()).get();
        AppRun.idle();
        return record;
    }

    /**
     * Records from the main screen: consent granted, the countdown run out.
     */
    static void record(MainActivity main, boolean withSound) {
        ScreenCapture.grant(tapRecord(main, withSound));
        AppRun.waitUntil("the recording runs", () -> Singleton.getInstance().isRecording() && main.binding.fabStopRecording.isShown());
    }

    /**
     * Lets the recorder's own threads finish the file after a stop, then the app's delayed steps.
     */
    static void finishStop() {
        AppRun.waitUntil("the recorder stops", () -> AppRun.service(ScreenRecorderService.class) == null);
        MediaMuxerShadow.awaitStopped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRun.idle();
    }

    /**
     * The file of the one video in the recordings location of the media store.
     */
    static File savedVideo() {
        try (Cursor cursor = AppRun.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[]{Videos.RECORDINGS}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    static Notification notification() {
        return shadowOf(AppRun.app().getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
    }

    /**
     * The recorder's notification as the status bar shows it.
     */
    static View notificationView() {
        Notification notification = notification();
        assertNotNull("no notification", notification);
        return notification.contentView.apply(AppRun.app(), new FrameLayout(AppRun.app()));
    }

    /**
     * Taps a button of the notification.
     */
    static void tapNotification(int button) {
        notificationView().findViewById(button).performClick();
        AppRun.idle();
    }

    static Button button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
