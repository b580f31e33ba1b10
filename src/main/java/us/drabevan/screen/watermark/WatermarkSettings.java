/*
 * Mutable watermark settings that are read from a JSON file with Gson, fall back to defaults
 * whenever reading fails, and are saved both to preferences and back to JSON. There are two
 * loaders: fromFile returns its result directly, while getSettingsFromFile resolves the file from
 * a context and a name and hands its result to a listener. save writes the per-orientation
 * position and scale, plus alpha, to preferences on the calling thread. It then writes the whole
 * object as JSON on a background thread, to a path derived from fileName as it stands when that
 * thread runs.
 */
package us.drabevan.screen.watermark;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import unnamed.ErrorReporter;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.utils.FileUtils;

public class WatermarkSettings implements IWatermarkSettings {
    private boolean portraitMode;
    private int alpha;
    private float scaleFactorPortrait;
    private float scaleFactorLandscape;
    private float scale;
    private String fileName;
    /**
     * Positions start at the origin and the size starts at zero rather than null, so a newly built
     * instance returns usable objects from its getters.
     */
    private Point ptPortraitOverlay = new Point(0, 0);
    private Point ptLandscapeOverlay = new Point(0, 0);
    private Size szOverlay = new Size(0, 0);

    /**
     * Fallback used by every loading path that cannot produce parsed settings: both scale factors
     * 0.5, both positions at the origin and alpha 180. fileName stays null, portraitMode false and
     * scale 0, and the overlay size keeps its zero field default.
     */
    private static WatermarkSettings getDefault() {
        final WatermarkSettings watermarkSettings = new WatermarkSettings();
        watermarkSettings.scaleFactorPortrait = 0.5f;
        watermarkSettings.scaleFactorLandscape = 0.5f;
        watermarkSettings.ptPortraitOverlay = new Point(0, 0);
        watermarkSettings.ptLandscapeOverlay = new Point(0, 0);
        watermarkSettings.alpha = 180;
        return watermarkSettings;
    }

    /**
     * Static accessor the save thread uses to resolve both the settings directory and the settings
     * file from this instance's name.
     */
    public static String fileNameOf(WatermarkSettings watermarkSettings) {
        return watermarkSettings.fileName;
    }

    /**
     * Returns defaults when the file is null or missing, cannot be opened, yields no text, or
     * fails to parse. Failures are reported to ErrorReporter rather than thrown.
     */
    public static WatermarkSettings fromFile(File settingsFile) {
        if (null == settingsFile || !settingsFile.exists()) {
            return getDefault();
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(settingsFile);
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(e);
        }

        if (null != is) {
            String s = FileUtils.getTextFromStream(is);
            if (null != s) {
                try {
                    // Gson fills the instance from the JSON keys that match the field names, so
                    // renaming a field changes which key is read here and written by the save
                    // thread.
                    return new Gson().fromJson(s, WatermarkSettings.class);
                } catch (Throwable e) {
                    ErrorReporter.getInstance().logException(e);
                }
            }
        }

        return getDefault();
    }

    /**
     * Follows the same fallback rules as fromFile, but the file comes from
     * FileUtils.getFileWatermarkSettings for the given name, errors go to Helper.logEx, and the
     * result is passed to onPostExecute instead of being returned. Each path calls the listener at
     * most once, and only when it is non-null. With a null context, the listener receives defaults
     * and no file is touched. All of this runs synchronously on the caller's thread.
     */
    public static void getSettingsFromFile(final Context context, String fileName, final PostExecuteListener postExecuteListener) {
        if (context == null) {
            if (postExecuteListener != null) {
                postExecuteListener.onPostExecute(getDefault());
            }
            return;
        }

        final File file = FileUtils.getFileWatermarkSettings(context, fileName);
        if (!file.exists()) {
            if (postExecuteListener != null) {
                postExecuteListener.onPostExecute(getDefault());
            }
            return;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (Throwable e) {
            Helper.logEx(context, e);
        }

        if (is != null) {
            String s = FileUtils.getTextFromStream(context, is);
            if (s != null) {
                WatermarkSettings watermarkSettings;
                try {
                    // A parse failure still reaches the listener, with defaults in place of the
                    // parsed object.
                    watermarkSettings = new Gson().fromJson(s, WatermarkSettings.class);
                } catch (Throwable e) {
                    Helper.logEx(context, e);
                    watermarkSettings = getDefault();
                }
                if (postExecuteListener != null) {
                    postExecuteListener.onPostExecute(watermarkSettings);
                }
            } else if (postExecuteListener != null) {
                postExecuteListener.onPostExecute(getDefault());
            }
        } else {
            if (postExecuteListener != null) {
                postExecuteListener.onPostExecute(getDefault());
            }
        }
    }

    /**
     * Retries only when starting the background write throws. save passes 1, so attempts run with
     * counts 1, 2 and 3, and the call with 4 returns at once. A failure inside the thread's own
     * write is logged there and never retried.
     */
    private void saveSettingsToFile(final Context context, int tryCount) {
        if (tryCount > 3)
            return;

        try {
            saveSettingsToFileThread(context);
        } catch (Throwable ex) {
            Helper.logEx(context, ex);
            Helper.logW("WatermarkSettings.saveSettingsToFile: thread trying " + (tryCount + 1));
            saveSettingsToFile(context, tryCount + 1);
        }
    }

    /**
     * Serialization happens inside run, so the JSON holds the field values at the moment the
     * thread executes, not at the moment save was called. Nothing is written when the directory
     * lookup returns null.
     */
    private void saveSettingsToFileThread(final Context context) {
        if (context == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = FileUtils.getWatermarkFileDir(context, fileNameOf(WatermarkSettings.this));
                if (dir != null) {
                    File f = FileUtils.getFileWatermarkSettings(context, fileNameOf(WatermarkSettings.this));
                    try {
                        final String s = new Gson().toJson(WatermarkSettings.this);
                        // The writer replaces any existing file contents, and the finally block
                        // closes it even if append or flush throws.
                        final FileWriter writer = new FileWriter(f);
                        try {
                            writer.append(s);
                            writer.flush();
                        } finally {
                            writer.close();
                        }
                    } catch (Throwable e) {
                        Helper.logEx(context, e);
                    }
                }
            }
        }).start();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Getters hand out the stored Point and Size objects themselves, so a caller that mutates them
     * changes these settings.
     */
    @Override
    public Point getLandscapeCoordinates() {
        return ptLandscapeOverlay;
    }

    @Override
    public Size getOverlaySize() {
        return szOverlay;
    }

    @Override
    public Point getPortraitCoordinates() {
        return ptPortraitOverlay;
    }

    @Override
    public float getScale() {
        return this.scale;
    }

    @Override
    public float getScaleFactorLandscape() {
        return scaleFactorLandscape;
    }

    @Override
    public float getScaleFactorPortrait() {
        return scaleFactorPortrait;
    }

    @Override
    public boolean isPortrait() {
        return portraitMode;
    }

    /**
     * Writes seven preference values: x, y and scale factor for portrait, the same three for
     * landscape, then alpha. reInitFromCache is chained onto the last put, so it runs after all
     * seven values are stored. The JSON file written afterwards also carries the fields left out
     * here, such as overlay size, scale, orientation flag and file name.
     */
    public void save(Context context) {
        PreferenceHelper.putInt(context, R.string.settings_key_custom_watermark_x_portrait, getPortraitCoordinates().x, false);
        PreferenceHelper.putInt(context, R.string.settings_key_custom_watermark_y_portrait, getPortraitCoordinates().y, false);
        PreferenceHelper.putFloat(context, R.string.settings_key_custom_watermark_scale_portrait, scaleFactorPortrait, false);

        PreferenceHelper.putInt(context, R.string.settings_key_custom_watermark_x_landscape, getLandscapeCoordinates().x, false);
        PreferenceHelper.putInt(context, R.string.settings_key_custom_watermark_y_landscape, getLandscapeCoordinates().y, false);
        PreferenceHelper.putFloat(context, R.string.settings_key_custom_watermark_scale_landscape, scaleFactorLandscape, false);

        PreferenceHelper.putInt(context, R.string.settings_key_custom_watermark_alpha, alpha, false).reInitFromCache(context);

        saveSettingsToFile(context, 1);
    }

    @Override
    public IWatermarkSettings setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    @Override
    public IWatermarkSettings setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    public IWatermarkSettings setIsPortrait(boolean portraitMode) {
        this.portraitMode = portraitMode;
        return this;
    }

    /**
     * Setters keep a reference to the given Point or Size, so later changes to that object also
     * change these settings.
     */
    @Override
    public IWatermarkSettings setLandscapeCoordinates(Point ptLandscapeOverlay) {
        this.ptLandscapeOverlay = ptLandscapeOverlay;
        return this;
    }

    @Override
    public IWatermarkSettings setOverlaySize(Size szOverlay) {
        this.szOverlay = szOverlay;
        return this;
    }

    @Override
    public IWatermarkSettings setPortraitCoordinates(Point ptPortraitOverlay) {
        this.ptPortraitOverlay = ptPortraitOverlay;
        return this;
    }

    @Override
    public IWatermarkSettings setScale(float scale) {
        this.scale = scale;
        return this;
    }

    @Override
    public IWatermarkSettings setScaleFactorLandscape(float scaleFactorLandscape) {
        this.scaleFactorLandscape = scaleFactorLandscape;
        return this;
    }

    @Override
    public IWatermarkSettings setScaleFactorPortrait(float scaleFactorPortrait) {
        this.scaleFactorPortrait = scaleFactorPortrait;
        return this;
    }
}
