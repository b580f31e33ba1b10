/*
 * Drives trimming through the app's screens, with a real ffmpeg-made recording in the media store.
 * The first test taps the row's trim button, starts the recorded intent by hand, drags both
 * handles of the seek bar and trims. It then checks the receivers, the player thread, the new row
 * and the new file. The second test checks that a clip under two seconds opens the trimmer only
 * after the warning's positive button. rows turns the list into "name|length" strings, drag sends
 * touch events, players counts playback threads and plays has ffmpeg decode the result.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static us.drabevan.screen.Videos.T0;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.drabevan.screen.trimvideo.TrimVideoActivity;

/**
 * Job 19: a recording trimmed to a part of it, from the trim button of its row.
 */
@RunWith(AppTestRunner.class)
public class TrimTest {

    @Test
    public void theChosenPartBecomesANewVideoInTheList() throws Exception {
        // A 10 s, 160x120 clip, so the handles' quarter points fall at 2.5 s and 7.5 s.
        Videos.putRecording("clip", 10, "160x120", T0);
        MainActivity main = AppRun.launchMain();
        RecyclerView list = main.findViewById(R.id.screen_recycler_view);
        AppRun.waitUntil("the clip is listed", () -> rows(list).equals(List.of("clip.mp4|0:10")));

        // Counted before the trimmer opens; the count must be the same again once it is destroyed.
        long receivers = AppRun.receivers("MOVE_TASK_TO_BACK");
        list.getChildAt(0).findViewById(R.id.button_crop).performClick();
        // Under Robolectric a click only records the started intent, so the trimmer is started
        // here from that intent.
        ActivityController<?> controller = AppRun.start(shadowOf(AppRun.app()).getNextStartedActivity());
        controller.windowFocusChanged(true);
        TrimVideoActivity trim = (TrimVideoActivity) controller.get();
        TextView left = trim.findViewById(R.id.textViewLeftPointer);
        TextView right = trim.findViewById(R.id.textViewRightPointer);
        // The right handle shows the full length once the clip is read; dragging earlier would map
        // positions to an unknown length.
        AppRun.waitUntil("the clip's length is known", () -> right.getText().toString().equals("00:10"));

        AppRun.waitUntil("the tip on the handles shows", () -> shadowOf(AppRun.app()).getLatestPopupWindow() != null
                && shadowOf(AppRun.app()).getLatestPopupWindow().isShowing());

        // the handles dragged to about 2.5 s and 7.5 s
        View bar = trim.findViewById(R.id.seekBarVideo);
        // The track is inset by default_margin on each side. For example, a 300 px wide bar with a
        // 20 px margin gives width 260, so the left handle goes from 20 to 85 (25%, 2.5 s, shown
        // as 00:02) and the right from 280 to 215 (75%, 7.5 s, shown as 00:07).
        int start = bar.getResources().getDimensionPixelOffset(R.dimen.default_margin);
        int width = bar.getWidth() - 2 * start;
        drag(bar, start, start + width / 4);
        drag(bar, start + width, start + width * 3 / 4);
        assertEquals("00:02", left.getText().toString());
        assertEquals("00:07", right.getText().toString());
        trim.findViewById(R.id.imageButtonTrimVideo).performClick();
        AppRun.waitUntil("the trimmer closes", trim::isFinishing);
        // Counted while the trimmer still exists; a lower count afterwards shows its player let go
        // of its thread.
        long players = players();
        // Finishing alone does not run the later lifecycle steps here, so they are driven by hand.
        controller.pause().stop().destroy();
        assertEquals(receivers, AppRun.receivers("MOVE_TASK_TO_BACK"));
        AppRun.waitUntil("the trimmer's player is released", () -> players() < players);

        // A row reading 0:00 means the new video's length is not yet known, so the wait also needs
        // a real length.
        AppRun.waitUntil("the new video is listed", () -> rows(list).size() == 2 && !rows(list).get(0).endsWith("|0:00"));
        // The bar is escaped because split takes a regular expression.
        String[] edited = rows(list).get(0).split("\\|");
        assertEquals("clip_Edited.mp4", edited[0]);
        // cut at whole seconds and key frames (one a second, as the recorder makes them)
        int seconds = Integer.parseInt(edited[1].substring(2));
        assertTrue(edited[1], seconds >= 4 && seconds <= 6);
        File file = new File(Environment.getExternalStorageDirectory(), Videos.RECORDINGS + "clip_Edited.mp4");
        assertTrue(plays(file));
    }

    @Test
    public void aClipUnderTwoSecondsIsOpenedOnlyAfterAWarning() {
        // A 1 s clip, under the 2 s minimum that the warning's text is formatted with.
        Videos.putRecording("short", 1, "160x120", T0);
        MainActivity main = AppRun.launchMain();
        RecyclerView list = main.findViewById(R.id.screen_recycler_view);
        AppRun.waitUntil("the clip is listed", () -> rows(list).equals(List.of("short.mp4|0:01")));

        list.getChildAt(0).findViewById(R.id.button_crop).performClick();

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_trim_minimum_length, 2),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Nothing may start before the warning is confirmed.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, so the trimmer's intent gets recorded.
        AppRun.idle();
        Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The players' playback threads that still run. */
    private static long players() {
        // Counts threads with this name across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    /**
     * Whether the machine's ffmpeg decodes the whole video without an error.
     */
    private static boolean plays(File video) throws Exception {
        // "-f null -" decodes without writing any output, and "-v error" prints errors only.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getAbsolutePath(), "-f", "null", "-")
                .redirectErrorStream(true).start();
        // Read to the end before waitFor, so a full output pipe cannot stall ffmpeg.
        String errors = new String(ffmpeg.getInputStream().readAllBytes());
        // Needs both a zero exit and no error output.
        return ffmpeg.waitFor() == 0 && errors.isEmpty();
    }

    /**
     * A finger on the bar at one point, moved to another and lifted, at a finger's pace.
     */
    private static void drag(View bar, int from, int to) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // The touch is at the bar's vertical middle.
        int y = bar.getHeight() / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            // Down lands at from, while move and up land at to. All three events carry the same
            // time t.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? from : to, y, 0));
            Thread.sleep(60);
        }
    }

    /**
     * The rows shown, as name|length.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // getChildCount counts the laid-out rows only, not every item the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_video_name);
            // Children without a name view are skipped.
            if (name != null) {
                rows.add(name.getText() + "|" + ((TextView) list.getChildAt(i).findViewById(R.id.text_video_length)).getText());
            }
        }
        return rows;
    }
}
