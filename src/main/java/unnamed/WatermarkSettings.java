/*
 * Mutable watermark settings, read from and saved to a per-context file as JSON. loadSettings
 * answers through the callback holder with parsed settings, or with createDefault() when the
 * context, file, stream or text is missing. saveWithRetry hands this instance to a
 * SaveSettingsTask on a new thread. The Point and Size fields start at zero rather than null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;

import java.io.File;
import java.io.FileInputStream;

public class WatermarkSettings implements WatermarkSettingsApi {
    public boolean enabled;
    public String text;
    public float positionX, positionY;
    public Point position = new Point(0,0);
    public Point offset = new Point(0,0);
    public Size imageSize = new Size(0,0);
    public float scale;
    public int rotation;
    @Override public Size getImageSize() {
        return imageSize;
    }
    @Override public boolean isEnabled() {
        return enabled;
    }
    /**
     * Centres the watermark at 0.5, 0.5 with rotation 180; enabled, text and scale keep their Java
     * defaults of false, null and 0.
     */
    public static WatermarkSettings createDefault() {
        WatermarkSettings result = new WatermarkSettings();
        result.positionX = 0.5f;
        result.positionY = 0.5f;
        result.position = new Point(0, 0);
        result.offset = new Point(0, 0);
        result.rotation = 180;
        return result;
    }
    /**
     * A missing context, missing file or unopenable stream delivers defaults. A null read or a
     * parse error also delivers defaults. A null callbacks only skips delivery.
     */
    public static void loadSettings(Context context, String extra, DialogCallbackHolder callbacks) {
        if (null == context) {
            if (null != callbacks) {
                callbacks.onWatermarkSettingsLoaded(createDefault());
            }
            return;
        }
        WatermarkSettings resultSettings = null;
        // The file location depends on both the context and the extra string.
        File settingsFile = ScreenRecorderHelper.getWatermarkSettingsFile(context, extra);
        FileInputStream fileInputStream = null;
        if (!settingsFile.exists()) {
            if (null != callbacks) {
                callbacks.onWatermarkSettingsLoaded(createDefault());
            }
            return;
        }
        try {
            fileInputStream = new FileInputStream(settingsFile);
        } catch(Throwable error) {
            ScreenRecorderHelper.logError("ursdebug", error);
        }
        if (null == fileInputStream) {
            if (null != callbacks) {
                callbacks.onWatermarkSettingsLoaded(createDefault());
            }
            return;
        }
        String stringResult = ScreenRecorderHelper.readStreamAsString(context, fileInputStream);
        if (null == stringResult) {
            if (null != callbacks) {
                callbacks.onWatermarkSettingsLoaded(createDefault());
            }
            return;
        }
        try {
            JsonConverter parser = new JsonConverter();
            resultSettings = parser.fromJson(stringResult, WatermarkSettings.class);
            if (null != callbacks) {
                callbacks.onWatermarkSettingsLoaded(resultSettings);
            }
        } catch(Throwable error) {
            ScreenRecorderHelper.logError("ursdebug", error);
            // Defaults go out only when parsing threw; if the callback itself throws after a
            // successful parse, resultSettings is already set, so the error is logged and no
            // second delivery happens.
            if (null == resultSettings && null != callbacks) {
                callbacks.onWatermarkSettingsLoaded(createDefault());
            }
        }
    }
    // Saves on a background thread; if the thread can't be started, tries again a few times
    public final void saveWithRetry(final Context context, final int attempt) {
        // Attempts are counted from the value passed in, so a first call with 0 allows four thread
        // starts, 0 to 3, before giving up without notice.
        if (attempt > 3) {
            return;
        }
        if (null == context) {
            return;
        }
        try {
            Thread thread = new Thread(new SaveSettingsTask(WatermarkSettings.this, context));
            thread.start();
            // Returns as soon as the thread starts; the save finishes later and its outcome is not
            // reported here.
            return;
        } catch(Throwable error) {
            ScreenRecorderHelper.logError("ursdebug", error);
            ScreenRecorderHelper.logWarning(context, "WatermarkSettings.saveSettingsToFile: thread trying " + (attempt + 1), false);
        }
        // Reached only when creating or starting the thread threw; the retry follows at once, with
        // no delay.
        saveWithRetry(context, attempt + 1);
    }
}
