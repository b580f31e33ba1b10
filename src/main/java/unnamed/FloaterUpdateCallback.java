/*
 * Moves and resizes the service's floating watermark view after recording preferences change. Null
 * preferences are logged and ignored; only with a watermark shown and a custom one set is the
 * current custom watermark loaded, its result arriving through a nested callback. That callback
 * picks position and scale by the app-wide orientation, rewrites the view's window layout params
 * and hands the window update to service.postOnMainThread.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import us.drabevan.screen.service.ScreenRecorderService;

public class FloaterUpdateCallback extends DialogCallbackHolder {

    @NonNull
    public final ScreenRecorderService service;

    public FloaterUpdateCallback(@NonNull ScreenRecorderService service) {
        this.service = service;
    }

    @Override
    public void onPreferencesChanged(RecordingPreferences recordingPreferences) {
        if (recordingPreferences == null) {
            ScreenRecorderHelper.logWarning(service.getApplicationContext(), "ScreenRecorderService.updateFloater preferences is null", true);
            return;
        }
        if (recordingPreferences.showWatermark && recordingPreferences.hasCustomWatermark) {
            WatermarkSettings.loadSettings(service.getApplicationContext(), recordingPreferences.customWatermarkCurrent, new DialogCallbackHolder() {
                @Override
                public void onValueSet(Object watermark) {
                    // Results failing the class check leave the view unchanged; the check also
                    // guards the cast below.
                    if (!ScreenRecorderHelper.isExactClass(watermark, WatermarkSettings.class)) {
                        return;
                    }
                    WatermarkSettings watermarkSettings = (WatermarkSettings) watermark;
                    int x;
                    int y;
                    float scale;
                    // Landscape takes the offset point and positionY as the scale; any other
                    // orientation takes position and positionX.
                    if (Configuration.ORIENTATION_LANDSCAPE == AppSettings.getInstance().orientation) {
                        Point offset = watermarkSettings.offset;
                        x = offset.x;
                        y = offset.y;
                        scale = watermarkSettings.positionY;
                    } else {
                        Point position = watermarkSettings.position;
                        x = position.x;
                        y = position.y;
                        scale = watermarkSettings.positionX;
                    }
                    ImageView floaterView = service.floaterView;
                    if (floaterView != null) {
                        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floaterView.getLayoutParams();
                        layoutParams.x = x;
                        layoutParams.y = y;
                        // Size is the screen dimension times the scale, truncated; a screen width
                        // of 1080 with scale 0.25 gives 270 pixels.
                        layoutParams.width = (int) (service.screenWidth * scale);
                        layoutParams.height = (int) (service.screenHeight * scale);
                        final WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null) {
                            // The params are changed here, but the window only takes them when the
                            // posted task calls updateViewLayout, which reads service.floaterView
                            // again at that time.
                            service.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        windowManager.updateViewLayout(service.floaterView, layoutParams);
                                    } catch (IllegalArgumentException e) {
                                        ScreenRecorderHelper.logException(e);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
