package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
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
        Activity consent = RecordingRun.tapRecord(main, false);
        ScreenCapture.grant(consent);
        AppRun.idle();
        assertTrue(consent.isFinishing());
        ScreenRecorderService service = AppRun.service(ScreenRecorderService.class);
        assertNotNull(service);
        // in the foreground from the countdown on, with a stop button
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        List<String> counts = new ArrayList<>();
        AppRun.waitUntil("the recording runs", () -> {
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && (counts.isEmpty() || !counts.get(counts.size() - 1).equals(toast))) {
                counts.add(toast);
            }
            return Singleton.getInstance().isRecording() && main.binding.fabStopRecording.isShown();
        });
        assertEquals(List.of("3", "2", "1"), counts);
        assertTrue(main.binding.fabPauseResumeRecording.isShown());
        assertFalse(main.binding.fabMain.isShown());
        View notification = RecordingRun.notificationView();
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_pause).getVisibility());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_button_stop).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.notification_button_record_with_audio).getVisibility());
    }

    @Test
    public void stopSavesAVideoWithSoundThatTheListShowsAtOnce() throws Exception {
        MainActivity main = RecordingRun.launchMain();
        RecordingRun.record(main, true);
        Thread.sleep(1000);
        main.binding.fabStopRecording.performClick();
        RecordingRun.finishStop();

        assertTrue(main.binding.fabMain.isShown());
        assertFalse(main.binding.fabStopRecording.isShown());
        File video = RecordingRun.savedVideo();
        Map<Integer, String> media = Device.probe(video);
        assertEquals("yes", media.get(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        assertEquals("yes", media.get(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        assertTrue(Integer.parseInt(media.get(MediaMetadataRetriever.METADATA_KEY_DURATION)) > 500);
        RecyclerView list = main.binding.screenRecyclerView;
        AppRun.waitUntil("the list shows the video", () -> list.getChildCount() > 1
                && video.getName().equals(((TextView) list.getChildAt(0).findViewById(R.id.text_video_name)).getText().toString())
                && "0:01".equals(((TextView) list.getChildAt(0).findViewById(R.id.text_video_length)).getText().toString()));
    }
}
