package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static us.drabevan.screen.Videos.T0;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.utils.FileUtils;
import us.drabevan.screen.utils.Resolution;

/**
 * Jobs 20 and 22: the custom watermark (upload, edit, choose, delete) and burning a watermark into
 * a recording.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    /**
     * Job 22: settings → custom watermark; an uploaded image opens the editor, whose placement in
     * both orientations is saved; the list then offers it to choose and to delete.
     */
    @Test
    public void customWatermarkIsUploadedEditedChosenAndDeleted() throws Exception {
        AppRun.launchMain();
        ActivityController<? extends Activity> settingsRun = openCustomWatermarkSettings(AppRun.controller);
        Activity settings = settingsRun.get();

        ActivityController<? extends Activity> editorRun = upload(settingsRun, "logo.png");
        WatermarkNewActivity editor = (WatermarkNewActivity) editorRun.get();
        drag(editor.controlsLayout, 30, 50);
        int[] shown = new int[2];
        editor.watermarkImage.getLocationOnScreen(shown);
        assertEquals(50, shown[1]);
        editor.sizeSeekBar.setProgress(52);
        editor.alphaSeekBar.setProgress(100);
        frame();
        editor.orientationButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        editorRun.configurationChange();
        frame();
        drag(editor.controlsLayout, 20, 30);
        editor.saveButton.performClick();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        float portraitScale = (52 + editor.getMinScalePercent() - 8) / 100f;
        assertEquals(30, preferences.getInt(settings.getString(R.string.settings_key_custom_watermark_x_portrait), -1));
        assertEquals(50, preferences.getInt(settings.getString(R.string.settings_key_custom_watermark_y_portrait), -1));
        assertEquals(portraitScale, preferences.getFloat(settings.getString(R.string.settings_key_custom_watermark_scale_portrait), -1), 0.001);
        assertEquals(20, preferences.getInt(settings.getString(R.string.settings_key_custom_watermark_x_landscape), -1));
        assertEquals(30, preferences.getInt(settings.getString(R.string.settings_key_custom_watermark_y_landscape), -1));
        assertEquals(0.5f, preferences.getFloat(settings.getString(R.string.settings_key_custom_watermark_scale_landscape), -1), 0.001);
        assertEquals(100 + 50 + 8, preferences.getInt(settings.getString(R.string.settings_key_custom_watermark_alpha), -1));
        AppRun.waitUntil("the settings file is written",
                () -> FileUtils.getFileWatermarkSettings(settings, "logo_png").length() > 0);
        assertTrue(FileUtils.getFileWatermarkLandscape(settings, "logo_png").exists());
        leave(editorRun, settingsRun);
        RuntimeEnvironment.setQualifiers("+port");

        leave(upload(settingsRun, "badge.png"), settingsRun);
        RecyclerView list = settings.findViewById(R.id.custom_watermark_recycler);
        AppRun.waitUntil("both images are listed", () -> list.getChildCount() == 2);
        assertEquals("badge_png", currentWatermark(settings));
        row(list, "logo_png").findViewById(R.id.text_view_file_name).performClick();
        assertEquals("logo_png", currentWatermark(settings));

        row(list, "logo_png").findViewById(R.id.button_delete_custom_watermark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the image is deleted and the other one is chosen", () ->
                !new File(FileUtils.getWatermarksDir(settings), "logo_png").exists()
                        && "badge_png".equals(currentWatermark(settings)));
        AppRun.waitUntil("the list holds the other image", () -> list.getChildCount() == 1);
        row(list, "badge_png");
    }

    /**
     * Job 20 with no custom image: the row's watermark item, "continue" with the default image, then
     * "save": a new video in the list with the default image at its bottom-left corner.
     */
    @Test
    public void watermarkWithoutCustomImageBurnsTheDefaultOne() throws Exception {
        File clip = Videos.file(Videos.putRecording("clip", 2, "320x480", T0));
        MainActivity main = AppRun.launchMain();

        chooseWatermark(main, "clip.mp4");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        File burnt = confirmAndWaitForNewVideo(main, "clip_WM.mp4");
        AppRun.waitUntil("no copy is left in the cache",
                () -> main.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4")).length == 0);

        // the default image is a white disc on a transparent square, 192 px at multiplier 1
        int side = Math.round(192 * Resolution.watermarkMultiplier(main));
        int[] centre = pixel(burnt, side / 2, 480 - side / 2);
        assertTrue(Arrays.toString(centre), centre[0] > 220 && centre[1] > 220 && centre[2] > 220);
        assertFalse(Arrays.equals(centre, pixel(clip, side / 2, 480 - side / 2)));
    }

    /**
     * Job 20 with no custom image: the dialog's "Settings" opens the custom watermark screen.
     */
    @Test
    public void settingsInTheNoImageDialogOpensTheCustomWatermarkScreen() {
        Videos.putRecording("clip", 2, "320x480", T0);
        MainActivity main = AppRun.launchMain();
        chooseWatermark(main, "clip.mp4");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        ScreenRecorderPreferenceActivity settings = (ScreenRecorderPreferenceActivity) AppRun.start(shadowOf(main).getNextStartedActivity()).get();
        AppRun.idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_new_container) instanceof WatermarkPreferenceFragment);
    }

    /**
     * Job 20 with the custom image placed in the editor: the new video carries it where the editor
     * put it on the screen, mapped to the video's size, blended with its alpha.
     */
    @Test
    public void watermarkWithTheCustomImageBurnsItWhereTheEditorPutIt() throws Exception {
        File clip = Videos.file(Videos.putRecording("clip", 2, "320x480", T0));
        MainActivity main = AppRun.launchMain();
        ActivityController<? extends Activity> mainRun = AppRun.controller;
        ActivityController<? extends Activity> settingsRun = openCustomWatermarkSettings(mainRun);
        ActivityController<? extends Activity> editorRun = upload(settingsRun, "logo.png");
        WatermarkNewActivity editor = (WatermarkNewActivity) editorRun.get();
        drag(editor.controlsLayout, 30, 50);
        editor.saveButton.performClick();
        leave(editorRun, settingsRun);
        leave(settingsRun, mainRun);
        // a later look at the settings, which drops the app's cached preferences
        leave(openSettings(mainRun), mainRun);

        chooseWatermark(main, "clip.mp4");
        File burnt = confirmAndWaitForNewVideo(main, "clip_WM.mp4");

        // the 120x80 image at its default size factor 0.5 covers (30,50)-(90,90) of the screen
        float scale = Resolution.getScale(main, 320, 480);
        float alpha = 180 / 255f;
        int x = Math.round(60 * scale);
        int y = Math.round(70 * scale);
        int[] before = pixel(clip, x, y);
        int[] after = pixel(burnt, x, y);
        int[] red = {255, 0, 0};
        for (int c = 0; c < 3; c++) {
            assertEquals(Arrays.toString(after), alpha * red[c] + (1 - alpha) * before[c], after[c], 30);
        }
        // and not beyond it
        int right = Math.round(100 * scale);
        assertEquals(pixel(clip, right, y)[1], pixel(burnt, right, y)[1], 30);
    }

    /**
     * The main screen's toolbar settings.
     */
    private static ActivityController<? extends Activity> openSettings(ActivityController<? extends Activity> mainRun) {
        shadowOf(mainRun.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(mainRun.get()).getNextStartedActivity();
        mainRun.pause();
        ActivityController<? extends Activity> settingsRun = AppRun.start(intent);
        mainRun.stop();
        return settingsRun;
    }

    /**
     * From the main screen: the toolbar's settings, then the custom-watermark entry.
     */
    private static ActivityController<? extends Activity> openCustomWatermarkSettings(ActivityController<? extends Activity> mainRun) {
        ActivityController<? extends Activity> settingsRun = openSettings(mainRun);
        ScreenRecorderPreferenceActivity settings = (ScreenRecorderPreferenceActivity) settingsRun.get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_new_container))
                .findPreference("settings_key_custom_watermark").performClick();
        AppRun.idle();
        return settingsRun;
    }

    /**
     * Picks a red 120x80 image made with ffmpeg through the upload button's picker; returns the
     * editor that the upload opens, started over the paused settings screen.
     */
    private static ActivityController<? extends Activity> upload(ActivityController<? extends Activity> settingsRun, String name) throws Exception {
        Activity settings = settingsRun.get();
        // The screen reads the preferences on a worker thread as it resumes and sets up its list
        // 250 ms later; a user picks the image after that, as a setup during the upload drops the
        // half-written image.
        AppRun.waitUntil("the screen has read the preferences", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(PreferenceHelper.class.getName()))));
        frame();
        File image = new File(settings.getCacheDir(), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=120x80",
                "-frames:v", "1", "-update", "1", image.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        settings.findViewById(R.id.button_upload_image).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AppRun.waitUntil("the editor is started", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent editor = shadowOf(settings).getNextStartedActivity();
        assertEquals(WatermarkNewActivity.class.getName(), editor.getComponent().getClassName());
        settingsRun.pause();
        ActivityController<? extends Activity> editorRun = AppRun.start(editor);
        settingsRun.stop();
        // the editor loads the image on a worker thread before it shows its controls
        AppRun.waitUntil("the editor shows the image", () -> ((WatermarkNewActivity) editorRun.get()).controlsLayout != null);
        frame();
        return editorRun;
    }

    /**
     * Presses back until the top screen finishes, and returns to the one below.
     */
    private static void leave(ActivityController<? extends Activity> top, ActivityController<? extends Activity> below) {
        for (int i = 0; i < 3 && !top.get().isFinishing(); i++) {
            top.get().onBackPressed();
            AppRun.idle();
        }
        assertTrue(top.get().isFinishing());
        top.pause();
        below.restart().resume();
        top.stop().destroy();
        frame();
    }

    private static String currentWatermark(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.settings_key_custom_watermark_current), null);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_view_file_name);
            if (name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The recording's "more" menu, then its watermark item.
     */
    private static void chooseWatermark(MainActivity main, String video) {
        RecyclerView list = main.findViewById(R.id.screen_recycler_view);
        AppRun.waitUntil(video + " is listed", () -> videoRow(list, video) != null);
        videoRow(list, video).findViewById(R.id.button_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_watermark));
        AppRun.idle();
    }

    /**
     * Saves in the dialog that tells how long it takes; gives the new video once it is listed.
     */
    private static File confirmAndWaitForNewVideo(MainActivity main, String name) {
        AppRun.waitUntil("the time is told", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = main.findViewById(R.id.screen_recycler_view);
        AppRun.waitUntil(name + " is listed", () -> videoRow(list, name) != null);
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            assertTrue(cursor.moveToFirst());
            return new File(cursor.getString(0));
        }
    }

    private static View videoRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_video_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The RGB of a pixel of the video's first frame.
     */
    private static int[] pixel(File video, int x, int y) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-").start();
        byte[] rgb = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        frame();
    }

    /**
     * Lets the screen lay out and draw, as between two touches of a user.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
