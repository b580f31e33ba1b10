package us.drabevan.screen;

import android.content.Context;
import android.graphics.Point;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import Jni.FFmpegCmd;

import unnamed.FFmpegCallback;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.models.RecordVideo10;
import us.drabevan.screen.models.RecordVideoBase;
import us.drabevan.screen.utils.FileUtils;
import us.drabevan.screen.watermark.WatermarkSettings;

/**
 * Burns the watermark image into a copy of a recording with ffmpeg's overlay filter, on a
 * background thread. The image is placed and sized by the settings of the video's orientation,
 * mapped to video pixels by the settings' scale, and blended with their alpha. A scale, scale
 * factor or alpha of 0 means not set and counts as 1, so fresh settings place the overlay at its
 * size and point in video pixels, opaque.
 */
public class WatermarkProcess {
    private final RecordVideoBase recordVideo;
    private final WatermarkSettings watermarkSettings;
    private File inputCopy;
    private String outputPath;

    public WatermarkProcess(RecordVideoBase recordVideo, WatermarkSettings watermarkSettings) {
        this.recordVideo = recordVideo;
        this.watermarkSettings = watermarkSettings;
    }

    /**
     * A path is written as it is; a bare name is written to the cache folder.
     */
    public void exec(Context context, String output, FFmpegCallback callback) {
        File outputFile = new File(output);
        outputPath = outputFile.isAbsolute() ? output
                : new File(context.getCacheDir(), outputFile.getName()).getAbsolutePath();
        new Thread(() -> {
            try {
                String input = recordVideo instanceof RecordVideo10 ? copyInput(context) : recordVideo.getPath();
                FFmpegCmd.exec(command(input), recordVideo.getVideoLengthMillis() * 1000, callback);
                close();
            } catch (IOException e) {
                Helper.logEx(context, e);
                callback.onFailure();
            }
        }).start();
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Deletes the copy of a content-uri video that ffmpeg read.
     */
    public void close() {
        if (inputCopy != null) {
            inputCopy.delete();
        }
    }

    private String copyInput(Context context) throws IOException {
        inputCopy = new File(context.getCacheDir(), "watermark_input.mp4");
        ParcelFileDescriptor descriptor = recordVideo.getFD(context);
        if (descriptor == null) {
            throw new IOException("Can't open " + recordVideo.getTitle());
        }
        try {
            FileUtils.copyFile(new FileInputStream(descriptor.getFileDescriptor()), inputCopy);
        } finally {
            descriptor.close();
        }
        return inputCopy.getAbsolutePath();
    }

    private String[] command(String input) {
        boolean portrait = watermarkSettings.isPortrait();
        Point point = portrait ? watermarkSettings.getPortraitCoordinates() : watermarkSettings.getLandscapeCoordinates();
        float factor = portrait ? watermarkSettings.getScaleFactorPortrait() : watermarkSettings.getScaleFactorLandscape();
        float scale = watermarkSettings.getScale() > 0 ? watermarkSettings.getScale() : 1;
        float size = scale * (factor > 0 ? factor : 1);
        float alpha = watermarkSettings.getAlpha() > 0 ? watermarkSettings.getAlpha() / 255f : 1;
        Size overlay = watermarkSettings.getOverlaySize();
        String filter = String.format(Locale.US,
                "[1:v]scale=%d:%d,format=rgba,colorchannelmixer=aa=%.3f[wm];[0:v][wm]overlay=%d:%d",
                Math.max(1, Math.round(overlay.getWidth() * size)), Math.max(1, Math.round(overlay.getHeight() * size)),
                alpha, Math.round(point.x * scale), Math.round(point.y * scale));
        return new String[]{"ffmpeg", "-y", "-i", input, "-i", watermarkSettings.getFileName(),
                "-filter_complex", filter, "-c:a", "copy", outputPath};
    }
}
