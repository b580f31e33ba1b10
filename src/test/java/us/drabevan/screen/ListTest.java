/*
 * Seeds recordings and folder videos through the Videos helper, launches the main screen, and
 * compares the recycler view's rows with expected strings built from name, size, length,
 * resolution and thumbnail size. assertRows waits on rows() until the two match, and mb() formats
 * file sizes the way the expected rows need. Where an empty list must be told apart from one still
 * loading, the loading flag is read by reflection.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static us.drabevan.screen.Videos.T0;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: the main screen lists the recordings (media store and the chosen SAF folder).
 */
@RunWith(AppTestRunner.class)
public class ListTest {

    @Test
    public void rowsShowTheRecordingsNewestFirstWithTheirDetailsAndThumbnails() {
        // The two recordings are 60,000 ms apart and the later one must be the first row;
        // durations 3 and 2 are expected as 0:03 and 0:02.
        File older = Videos.file(Videos.putRecording("older", 3, "320x240", T0));
        File newer = Videos.file(Videos.putRecording("newer", 2, "160x120", T0 + 60_000));

        MainActivity activity = AppRun.launchMain();

        assertRows(activity,
                "newer.mp4|" + mb(newer) + "|0:02|160x120|thumbnail 160x120",
                "older.mp4|" + mb(older) + "|0:03|320x240|thumbnail 320x240");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_records).getVisibility());
    }

    @Test
    public void withoutRecordingsTheNoRecordsTextShows() {
        // a video elsewhere on the device is not one of the app's recordings
        Videos.putVideo("Movies/Other/", "other", 2, "160x120", T0);

        MainActivity activity = AppRun.launchMain();
        // An empty list already matches assertRows with no rows before loading ends, so the test
        // first waits for the loading flag to clear.
        AppRun.waitUntil("the list has loaded", () -> !loading(activity));

        assertRows(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_records).getVisibility());
    }

    @Test
    public void videosInTheChosenFolderAreListedBeforeTheRecordings() {
        File folder = Videos.folder("Chosen");
        File chosen = Videos.putInFolder(folder, "chosen.mp4", 4, "320x240", T0);
        // The text file in the same folder must not appear, since only chosen.mp4 is expected from
        // the folder.
        Videos.putInFolder(folder, "notes.txt", 1, "160x120", T0);
        Videos.storeInFolder(folder);
        File recording = Videos.file(Videos.putRecording("recording", 2, "160x120", T0 + 60_000));

        MainActivity activity = AppRun.launchMain();

        // the app crops the folder's thumbnails to 640x480
        assertRows(activity,
                "chosen.mp4|" + mb(chosen) + "|0:04|320x240|thumbnail 640x480",
                "recording.mp4|" + mb(recording) + "|0:02|160x120|thumbnail 160x120");
    }

    @Test
    public void theChosenFolderIsNotListedWhenTheStorageIsTheDefault() {
        File folder = Videos.folder("Chosen");
        Videos.putInFolder(folder, "chosen.mp4", 4, "320x240", T0);
        Videos.storeInFolder(folder);
        // With "0" stored under the storage key, only the recording is listed even though a folder
        // was chosen.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit()
                .putString(AppRun.app().getString(R.string.settings_key_storage), "0").commit();
        File recording = Videos.file(Videos.putRecording("recording", 2, "160x120", T0));

        MainActivity activity = AppRun.launchMain();

        assertRows(activity, "recording.mp4|" + mb(recording) + "|0:02|160x120|thumbnail 160x120");
    }

    private static boolean loading(MainActivity activity) {
        try {
            // Reads the private isLoadingVideoList field by reflection, and a missing or
            // inaccessible field becomes an AssertionError.
            Field field = MainActivity.class.getDeclaredField("isLoadingVideoList");
            field.setAccessible(true);
            return field.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String mb(File file) {
        // Rounds bytes to hundredths of a binary megabyte. For example, 2,000,000 bytes gives
        // 200,000,000 / 1,048,576 = 190.73, which rounds to 191 and shows as "1.91 MB". Because
        // "#.##" drops trailing zeros, 1,572,864 bytes shows as "1.5 MB".
        return new DecimalFormat("#.##").format(Math.round(file.length() * 100 / 1048576.0) / 100.0) + " MB";
    }

    /**
     * Waits until the list shows these rows (name|size|length|resolution|thumbnail), top down.
     */
    private static void assertRows(MainActivity activity, String... expected) {
        RecyclerView list = activity.findViewById(R.id.screen_recycler_view);
        // If the wait ends by throwing an AssertionError, assertEquals runs once more so that the
        // failure reports the expected and actual rows side by side.
        try {
            AppRun.waitUntil("the rows are shown", () -> rows(list).equals(List.of(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(List.of(expected), rows(list));
        }
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only the children the recycler view currently holds are read, and any child without a
        // name view is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.text_video_name);
            if (name == null) {
                continue;
            }
            Drawable thumbnail = ((ImageView) row.findViewById(R.id.image_video_thumb)).getDrawable();
            rows.add(name.getText() + "|" + ((TextView) row.findViewById(R.id.text_video_size)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.text_video_length)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.text_video_resolution)).getText()
                    + "|thumbnail " + thumbnail.getIntrinsicWidth() + "x" + thumbnail.getIntrinsicHeight());
        }
        return rows;
    }
}
