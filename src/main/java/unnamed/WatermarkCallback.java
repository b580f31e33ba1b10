/*
 * Receives the recording preferences for a watermark request, builds WatermarkSettings and starts
 * ScreenAdapter.applyWatermark. When the image file from WatermarkRunnable exists, the settings
 * are read from the JSON file for the preferences' watermark id (or defaults are used), and the
 * image, orientation, size and a scale factor are then set. Otherwise the bundled watermark.png is
 * cached as a PNG and placed with a fixed size at the video's left edge. The output path is
 * derived from the video's path before either branch runs.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Size;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import us.drabevan.screen.MainActivity;

public class WatermarkCallback extends DialogCallbackHolder
{
    public WatermarkCallback(WatermarkRunnable watermarkRunnable)
    {
        this.runnable = watermarkRunnable;
    }
    @Override
    public void onPreferencesLoaded(RecordingPreferences recordingPreferences)
    {
        WatermarkSettings settings;
        if(recordingPreferences == null)
        {
            Utils.logWarning(runnable.adapter.context, "ScreenAdapter.addWaterMark preferences is null", true);
            return;
        }
        // Computed before the branch so that both the custom-image and the default-image paths
        // write to the same output file.
        String outputPath = Utils.getOutputFile(runnable.adapter.context, runnable.item.getPath()).getAbsolutePath();
        MainActivity activity = runnable.adapter.getMainActivity();
        int width = runnable.item.width;
        int height = runnable.item.height;
        float scale = 1.0f;
        String msg;
        if(activity != null)
        {
            int screenSize = Math.max(width, height);
            Point renderPoint = Utils.getScreenSize(activity, true);
            // Scales from screen coordinates to video pixels using the longer side of each. For
            // example, a 1920x1080 video on a 2400x1080 screen gives 1920 / 2400 = 0.8. Without an
            // activity the scale stays 1.0.
            scale = screenSize * 1.0f / Math.max(renderPoint.x, renderPoint.y);
        }
        msg = "scale: " + scale;
        if(runnable.file.exists())
        {
            File settingsFile = Utils.getWatermarkSettingsFile(runnable.adapter.context, recordingPreferences.watermarkId);
            String content = null;
            InputStream inputStream = null;
            if(settingsFile == null || !settingsFile.exists())
            {
                settings = WatermarkSettings.createDefault();
            }
            else
            {
                try
                {
                    inputStream = new FileInputStream(settingsFile);
                }
                catch(Throwable throwable)
                {
                    Logger2.recordException(throwable);
                }
                if(inputStream != null)
                {
                    Writer writer = new StringWriter();
                    try
                    {
                        // The lines are joined with no separators. JSON does not depend on line
                        // breaks, so the parsed result is the same.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                        String line = reader.readLine();
                        while(line != null)
                        {
                            writer.write(line);
                            line = reader.readLine();
                        }
                    }
                    catch(Throwable throwable)
                    {
                    }
                    try
                    {
                        inputStream.close();
                    }
                    catch(Exception exception)
                    {
                    }
                    content = writer.toString();
                }
                if(content != null)
                {
                    try
                    {
                        // If parsing fails, the exception is recorded and default settings are
                        // used, so a corrupt settings file does not stop the watermark.
                        settings = new JsonConverter().fromJson(content, WatermarkSettings.class);
                    }
                    catch(Throwable throwable)
                    {
                        Logger2.recordException(throwable);
                        settings = WatermarkSettings.createDefault();
                    }
                }
                else
                {
                    settings = WatermarkSettings.createDefault();
                }
            }
            // The image is decoded only to learn its pixel size. If decoding fails, the request
            // stops and no job is started.
            Bitmap bitmap = BitmapFactory.decodeFile(runnable.file.getAbsolutePath());
            if(bitmap == null)
            {
                Utils.logWarning(runnable.adapter.context, "ScreenAdapter.addWaterMark watermark image could not be decoded", true);
                return;
            }
            settings.imagePath = runnable.file.getAbsolutePath();
            // A video counts as portrait when its width is not greater than its height, so a
            // square video is treated as portrait.
            settings.portrait = runnable.item.width <= runnable.item.height;
            settings.scale = scale;
            settings.size = new Size(bitmap.getWidth(), bitmap.getHeight());
            WatermarkJob job = new WatermarkJob(runnable.item, settings);
            ScreenAdapter.applyWatermark(runnable.adapter, job, outputPath);
        }
        else
        {
            if(runnable.adapter.getMainActivity() == null)
            {
                return;
            }
            File cacheFile = new File(runnable.adapter.getMainActivity().getCacheDir(), "watermark.png");
            // The asset is written to the cache once and reused afterwards. A failed compress or
            // close deletes the partial file, and the method returns if no cached file exists.
            if(!cacheFile.exists())
            {
                Bitmap sourceImage = Utils.loadAssetBitmap(runnable.adapter.getMainActivity(), "watermark.png");
                if(sourceImage != null)
                {
                    FileOutputStream out = null;
                    boolean written = false;
                    try
                    {
                        out = new FileOutputStream(cacheFile);
                        written = sourceImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    catch(Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            if(out != null)
                            {
                                out.close();
                            }
                        }
                        catch(Throwable inner)
                        {
                            written = false;
                            inner.printStackTrace();
                        }
                    }
                    if(!written)
                    {
                        cacheFile.delete();
                    }
                }
                if(!cacheFile.exists())
                {
                    return;
                }
            }
            float watermarkScale = Utils.getWatermarkScale(runnable.adapter.getMainActivity());
            // The default logo is a square of 192 px times the watermark scale. For example, a
            // scale of 1.5 gives 288 px. Its top edge is placed 288 px above the video height, at
            // x 0.
            int size_px = Math.round(192 * watermarkScale);
            settings = new WatermarkSettings();
            settings.imagePath = cacheFile.getAbsolutePath();
            settings.size = new Size(size_px, size_px);
            settings.portrait = true;
            settings.portraitPosition = new Point(0, runnable.item.height - size_px);
            WatermarkJob job = new WatermarkJob(runnable.item, settings);
            ScreenAdapter.applyWatermark(runnable.adapter, job, outputPath);
        }


    }
    public final WatermarkRunnable runnable;
}
