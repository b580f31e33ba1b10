/*
 * Runs a short trial screen recording to check that the device can record with the current
 * recording preferences. It configures a MediaRecorder from those preferences and mirrors the
 * static `mediaProjection` into a VirtualDisplay drawn on the recorder's surface. It records for
 * about 1.5 s into "testvideo.mp4" in the files directory, then deletes that file and any matching
 * PNG thumbnail. `mediaProjection` must be set before the work runs, and `stopScreenSharing` stops
 * it and clears it afterwards, so each run needs a fresh projection. A failure in recorder setup,
 * in the projection or in `start` returns Failure.
 */
package us.drabevan.screen.workers;

import static unnamed.ScreenRecorderHelper.computeDimensionsForMode;
import static unnamed.ScreenRecorderHelper.logDebug;
import static unnamed.ScreenRecorderHelper.logError;
import static unnamed.ScreenRecorderHelper.logException;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;

import unnamed.ErrorReporter;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.BasePermissionActivity;
import us.drabevan.screen.RecordingPreferences;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.PreferenceHelper;

public class TestRecordWorker extends Worker {

    /**
     * Supplied from outside. `stopScreenSharing` stops it and sets it to null.
     */
    public static MediaProjection mediaProjection;

    /**
     * Holds the mirrored display between `createVirtualDisplay` and `stopScreenSharing`. It stays
     * null if creation throws.
     */
    public VirtualDisplay virtualDisplay;

    public TestRecordWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Context context = getApplicationContext();
        RecordingPreferences rp;
        // Preferences are created lazily and cached on the shared PreferenceHelper instance.
        rp = PreferenceHelper.getRecordingPreferences(context);

        MediaRecorder mediaRecorder = new MediaRecorder();
        File tmpVideoFile = new File(getApplicationContext().getFilesDir(), "testvideo.mp4");
        // The returned array holds the width at index 0 and the height at index 1 for the
        // configured orientation; both are reused for the recorder and the virtual display.
        int[] dims = computeDimensionsForMode(rp.getCorrectedWidth(), rp.getCorrectedHeight(), rp.getOrientation());
        int width = dims[0];
        int height = dims[1];
        boolean isSucceed = true;

        // MediaRecorder needs its sources set before the output format, the format before the
        // encoders, and the encoders before `prepare`; the calls below keep that order.
        if (BasePermissionActivity.hasRecordAudioPermission(context)) {
            try {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } catch (RuntimeException e) {
                logException(e);
                isSucceed = false;
            }
        }
        if (!isSucceed) {
            return new Result.Failure();
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        if (BasePermissionActivity.hasRecordAudioPermission(context)) {
            Log.i("Recorder", "TestRecordWorker.setAudioEncoder");
            try {
                // AMR_NB is tried first and DEFAULT is the fallback; an error from the fallback is
                // not caught here.
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } catch (Throwable exceptionAudioEncoder) {
                logError("ursdebug", exceptionAudioEncoder);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            }
        }
        Log.i("Recorder", "TestRecordWorker.setVideoEncoder");
        try {
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        } catch (RuntimeException exceptionVideoEncoder) {
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        }
        mediaRecorder.setVideoEncodingBitRate(rp.getBitrate());
        mediaRecorder.setVideoFrameRate(rp.getFrameRate());
        mediaRecorder.setVideoSize(width, height);

        // The File overload of `setOutputFile` exists only from API 26 (O); older versions get the
        // path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaRecorder.setOutputFile(tmpVideoFile);
        } else {
            mediaRecorder.setOutputFile(tmpVideoFile.getAbsolutePath());
        }

        try {
            mediaRecorder.prepare();
        } catch (IOException | IllegalStateException e) {
            logError("ursdebug", e);
            mediaRecorder.release();
            return new Result.Failure();
        }

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Without display metrics, video recording is switched off app-wide in Singleton, not
        // just for this run.
        if (metrics == null) {
            Singleton.getInstance().videoRecordingEnabled = false;
            mediaRecorder.release();
            return new Result.Failure();
        }

        int screenDensity = metrics.densityDpi;
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getApplicationContext().getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);

        if (mediaProjectionManager == null) {
            mediaRecorder.release();
            return new Result.Failure();
        }

        // Without a projection there is no screen to mirror, so the test fails before a display is
        // created.
        if (mediaProjection == null) {
            mediaRecorder.release();
            return new Result.Failure();
        }

        try {
            // A SecurityException is only logged. The run then goes on to `start` with no display
            // attached.
            virtualDisplay = mediaProjection
                    .createVirtualDisplay("MainActivity", width, height, screenDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            mediaRecorder.getSurface(), null, null);
        } catch (SecurityException sx) {
            logException(sx);
            ErrorReporter.getInstance().logException(sx);
        }

        try {
            logDebug("Start recording for some time (1000 ms for instance");
            // If `start` fails, the projection is torn down as well as the recorder.
            mediaRecorder.start();
        } catch (Exception ex) {
            stopScreenSharing();
            logException(ex);
            ErrorReporter.getInstance().logException(ex);
            mediaRecorder.release();
            return new Result.Failure();
        }

        try {
            // The recording length: 1500 ms. An interrupt is logged, and the recording is stopped
            // early.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            logException(ex);
        }

        try {
            // `stop` throws a RuntimeException when no valid data was recorded, which is what
            // turns this test into a failure.
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception ex) {
            logException(ex);
            ErrorReporter.getInstance().logException(ex);
            mediaRecorder.release();
            isSucceed = false;
        }

        Log.i("Recorder", "TestRecordWorker.deleteVideo " + tmpVideoFile.getAbsolutePath());
        // Stays true only if the file existed and was deleted.
        boolean result = false;
        if (tmpVideoFile.exists()) {
            result = tmpVideoFile.delete();
        }

        File imageFile =
                ScreenRecorderHelper.getThumbnailFile(tmpVideoFile.getName(), getApplicationContext(),
                        "png");
        // The thumbnail is removed only after the video itself was deleted.
        if (imageFile.exists() && result) {
            imageFile.delete();
        }

        // Runs after both a clean stop and a failed one, so the projection is always released once
        // recording has started.
        stopScreenSharing();

        return isSucceed ? Result.success() : new Result.Failure();
    }

    /**
     * The display is released before the projection is stopped. Each field is set to null even
     * when its release or stop call throws, so later calls never reuse a broken object.
     */
    public final void stopScreenSharing() {

        Log.i("Recorder", "TestRecordWorker.stopScreenSharing");
        if (virtualDisplay != null) {
            try {
                virtualDisplay.release();
                virtualDisplay = null;
            } catch (Exception ex) {
                virtualDisplay = null;
            }
        }
        if (mediaProjection == null) {
            return;
        }

        try {
            mediaProjection.stop();
            mediaProjection = null;
        } catch (Exception ex) {
            mediaProjection = null;
        }
    }

}
