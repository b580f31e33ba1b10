package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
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

import java.io.File;
import java.time.Duration;

import us.drabevan.screen.utils.FileUtils;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    /**
     * Job 22: settings → custom watermark; an uploaded image opens the editor, whose placement in
     * both orientations is saved; the list then offers it to choose and to delete.
     */
    @Test
    public void customWatermarkIsUploadedEditedChosenAndDeleted() throws Exception {
        ActivityController<? extends Activity> settingsRun = openCustomWatermarkSettings();
        Activity settings = settingsRun.get();

        ActivityController<? extends Activity> editorRun = upload(settingsRun, "logo.png");
        WatermarkNewActivity editor = (WatermarkNewActivity) editorRun.get();
        drag(editor.controlsLayout, 30, 50);
        editor.sizeSeekBar.setProgress(52);
        editor.alphaSeekBar.setProgress(100);
        frame();
        editor.orientationButton.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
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
        leaveEditor(settingsRun, editorRun);
        RuntimeEnvironment.setQualifiers("+port");

        leaveEditor(settingsRun, upload(settingsRun, "badge.png"));
        RecyclerView list = settings.findViewById(R.id.custom_watermark_recycler);
        AppRun.waitUntil("both images are listed", () -> list.getChildCount() == 2);
        assertEquals("badge_png", currentWatermark(settings));
        View logoRow = row(list, "logo_png");
        logoRow.findViewById(R.id.text_view_file_name).performClick();
        assertEquals("logo_png", currentWatermark(settings));

        row(list, "logo_png").findViewById(R.id.button_delete_custom_watermark).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the image is deleted and the other one is chosen", () ->
                !FileUtils.getWatermarksDir(settings).toPath().resolve("logo_png").toFile().exists()
                        && "badge_png".equals(currentWatermark(settings)));
        AppRun.waitUntil("the list holds the other image", () -> list.getChildCount() == 1);
        row(list, "badge_png");
    }

    private static ActivityController<? extends Activity> openCustomWatermarkSettings() {
        MainActivity main = AppRun.launchMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<? extends Activity> settingsRun = AppRun.start(shadowOf(main).getNextStartedActivity());
        ScreenRecorderPreferenceActivity settings = (ScreenRecorderPreferenceActivity) settingsRun.get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_new_container))
                .findPreference("settings_key_custom_watermark").performClick();
        AppRun.idle();
        return settingsRun;
    }

    /**
     * Picks an image made with ffmpeg through the upload button's picker; returns the editor that
     * the upload opens, started over the paused settings screen.
     */
    private static ActivityController<? extends Activity> upload(ActivityController<? extends Activity> settingsRun, String name) throws Exception {
        Activity settings = settingsRun.get();
        File image = new File(settings.getCacheDir(), name);
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=120x80", "-frames:v", "1", "-update", "1", image.getPath());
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
        frame();
        return editorRun;
    }

    private static void leaveEditor(ActivityController<? extends Activity> settingsRun, ActivityController<? extends Activity> editorRun) {
        editorRun.get().onBackPressed();
        assertTrue(editorRun.get().isFinishing());
        editorRun.pause();
        settingsRun.restart().resume();
        editorRun.stop().destroy();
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

    static void ffmpeg(String... arguments) throws Exception {
        String[] command = new String[arguments.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(arguments, 0, command, 4, arguments.length);
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor());
    }
}
