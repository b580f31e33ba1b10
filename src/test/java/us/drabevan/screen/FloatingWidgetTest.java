/*
 * Exercises the floating widget that FloatingViewService shows when the floating-button setting is
 * on and overlays may be drawn. Each test stores both before launching, reaches the service
 * through AppRun.service, and drives its window with synthetic touches placed from the window's
 * layout parameters. The docking and remove-target checks rely on the size property that is set
 * before each test.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import host.Device;
import host.ScreenCapture;
import us.drabevan.screen.service.FloatingViewService;

/**
 * Job 7: the floating control widget that the main screen shows over other apps.
 */
@RunWith(AppTestRunner.class)
public class FloatingWidgetTest {

    /**
     * As on a device, a window of wrap-content size is as large as its views and placed by its
     * gravity, so the remove target sits at the bottom centre of the screen.
     */
    @Before
    public void windowsTakeTheirOwnSize() {
        // Robolectric's window manager reads this property; clearing it after the test gives later
        // tests the default full-display windows.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
    }

    @After
    public void windowsFillTheDisplay() {
        System.clearProperty("robolectric.windowManager.useRequestedSize");
    }

    @Test
    public void theWidgetRecordsPausesResumesStopsOpensTheAppAndGoesOnTheRemoveTarget() throws Exception {
        AppRun.set(R.string.settings_key_show_floating_button, true);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = RecordingRun.launchMain();
        // This is non-null only while AppRun keeps the service running.
        FloatingViewService widget = AppRun.service(FloatingViewService.class);
        assertTrue(widget.widgetView.isShown());

        expand(widget);
        widget.playButton.performClick();
        // The play click recorded an activity start on the application; that activity is built
        // with AppRun.start and passed to ScreenCapture.grant.
        ScreenCapture.grant(AppRun.start(shadowOf(AppRun.app()).getNextStartedActivity()).get());
        // the widget learns that the recorder runs
        AppRun.waitUntil("the widget shows pause and stop", () -> Singleton.getInstance().isRecording()
                && icon(widget.playButton) == R.drawable.ic_pause_white_24dp && icon(widget.stopButton) == R.drawable.ic_stop_white_24dp);

        expand(widget);
        widget.playButton.performClick();
        AppRun.waitUntil("the recording pauses", () -> Singleton.getInstance().isPaused());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(widget.playButton));
        widget.playButton.performClick();
        AppRun.waitUntil("the recording resumes", () -> !Singleton.getInstance().isPaused());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(widget.playButton));

        Thread.sleep(1000);
        widget.stopButton.performClick();
        // idle again: play records with sound, stop without
        assertEquals(R.drawable.ic_videocam_with_audio1, icon(widget.playButton));
        assertEquals(R.drawable.ic_videocam1, icon(widget.stopButton));
        RecordingRun.finishStop();
        File video = RecordingRun.savedVideo();
        // The recording was started from playButton, which records with sound, so the saved file
        // must report an audio track.
        assertEquals("yes", Device.probe(video).get(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        RecyclerView list = main.binding.screenRecyclerView;
        // The saved video must show as the first row, and the list must hold more than one child.
        AppRun.waitUntil("the list shows the video", () -> list.getChildCount() > 1
                && video.getName().equals(((TextView) list.getChildAt(0).findViewById(R.id.text_video_name)).getText().toString()));
        assertEquals(R.drawable.ic_videocam_with_audio1, icon(widget.playButton));

        // Drains every start recorded so far, so the next read returns the one that the home
        // action makes.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
        }
        expand(widget);
        widget.widgetView.findViewById(R.id.widget_action_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());

        // Kept in locals because the service is gone after the drop, and AppRun.service then
        // returns null.
        View widgetWindow = widget.widgetView, removeWindow = widget.removeView;
        DisplayMetrics screen = AppRun.app().getResources().getDisplayMetrics();
        // The drop point is the remove target's centre at the bottom middle of the screen; on a
        // 1080 by 1920 display with a 100 px image it is (540, 1870).
        drag(widget, screen.widthPixels / 2, screen.heightPixels - widget.removeImage.getHeight() / 2);
        assertNull(AppRun.service(FloatingViewService.class));
        assertFalse("the widget's window is left", widgetWindow.isAttachedToWindow());
        assertFalse("the remove target's window is left", removeWindow.isAttachedToWindow());
    }

    @Test
    public void withoutTheOverlayPermissionTheMainScreenAsksForIt() {
        AppRun.set(R.string.settings_key_show_floating_button, true);
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = RecordingRun.launchMain();

        // With overlays refused, the main screen shows a dialog with the permission text, and no
        // widget service is running.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.floating_control_widget_desc_permission),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertNull(AppRun.service(FloatingViewService.class));
    }

    @Test
    public void droppedAwayFromTheRemoveTargetItStaysDockedOnTheNearerEdge() {
        AppRun.set(R.string.settings_key_show_floating_button, true);
        ShadowSettings.setCanDrawOverlays(true);
        RecordingRun.launchMain();
        FloatingViewService widget = AppRun.service(FloatingViewService.class);
        DisplayMetrics screen = AppRun.app().getResources().getDisplayMetrics();

        // A quarter of the width lies in the left half, so the widget docks on the left edge with
        // half of it off the screen: a widget 200 px wide ends at x -100.
        drag(widget, screen.widthPixels / 4, screen.heightPixels / 2);
        assertTrue(widget.widgetView.isShown());
        assertEquals(-widget.widgetView.getWidth() / 2, params(widget).x);
        assertEquals(View.GONE, widget.removeView.getVisibility());
    }

    private static int icon(ImageView button) {
        // Compares the resource id that the drawable was created from, rather than the drawable
        // objects themselves.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static WindowManager.LayoutParams params(FloatingViewService widget) {
        return (WindowManager.LayoutParams) widget.widgetView.getLayoutParams();
    }

    /**
     * Taps the docked widget on its part that is on the screen.
     */
    private static void expand(FloatingViewService widget) {
        // Idling first lets layout and any pending window update settle, so the parameters read
        // below are current.
        AppRun.idle();
        int[] at = visiblePoint(widget);
        // A down and an up at one point, with no move between them, make a tap.
        touch(widget, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(widget, MotionEvent.ACTION_UP, at[0], at[1]);
        AppRun.idle();
        assertTrue(widget.playButton.isShown());
    }

    /**
     * Drags the widget by its part on the screen and drops it at the point.
     */
    private static void drag(FloatingViewService widget, int x, int y) {
        AppRun.idle();
        int[] at = visiblePoint(widget);
        touch(widget, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // A short first move of 40 px left and down comes before the drop. The looper runs after
        // it and after the jump, so work the widget posts during the drag runs between events.
        touch(widget, MotionEvent.ACTION_MOVE, at[0] - 40, at[1] + 40);
        AppRun.idle();
        touch(widget, MotionEvent.ACTION_MOVE, x, y);
        AppRun.idle();
        touch(widget, MotionEvent.ACTION_UP, x, y);
        AppRun.idle();
    }

    /**
     * The middle of the widget's part inside the screen. A device lets the widget's window reach
     * past the screen's edges; Robolectric keeps it inside, so its place is taken from the
     * window's parameters.
     */
    private static int[] visiblePoint(FloatingViewService widget) {
        WindowManager.LayoutParams params = params(widget);
        int width = AppRun.app().getResources().getDisplayMetrics().widthPixels;
        // Clips the window's span to the screen. With x -100, width 200 and a 1080 px screen, left
        // 0 and right 100 give a point at x 50.
        int left = Math.max(params.x, 0), right = Math.min(params.x + widget.widgetView.getWidth(), width);
        if (left >= right) {
            fail("the widget is off the screen at x " + params.x);
        }
        return new int[]{(left + right) / 2, params.y + widget.widgetView.getHeight() / 2};
    }

    /**
     * A touch at a point of the screen, as the widget's window receives it.
     */
    private static void touch(FloatingViewService widget, int action, int x, int y) {
        WindowManager.LayoutParams params = params(widget);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Shifts screen coordinates into the window's own: a touch at (50, 500) on a window at
        // (-100, 400) arrives at (150, 100).
        event.offsetLocation(-params.x, -params.y);
        widget.widgetView.dispatchTouchEvent(event);
        event.recycle();
    }
}
