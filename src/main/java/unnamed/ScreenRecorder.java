/*
 * Records the screen into MP4 by pairing a MediaRecorder with a VirtualDisplay taken from a
 * MediaProjection, which must be assigned to its public field beforehand. startRecording sets
 * sources, encoders with fallbacks, the output, a size limit from free space and listeners,
 * prepares, and then mirrors the screen onto the recorder's surface. release tears down the
 * recorder, then the display, then the projection. Both methods share one lock, and once release
 * has nulled the recorder, startRecording only returns false.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import java.io.FileDescriptor;
import java.io.IOException;

import us.drabevan.screen.helpers.FreeSpace;

public class ScreenRecorder {
  /**
   * Guards recorder, virtualDisplay and mediaProjection, so a teardown cannot interleave with
   * configuration.
   */
  public final Object lock = new Object();
  public MediaRecorder recorder;
  public MediaProjection mediaProjection;
  public VirtualDisplay virtualDisplay;
  /**
   * True only after prepare succeeds; release reads it to decide whether to call reset.
   */
  public boolean prepared;
  /**
   * Set when AAC cannot be chosen, and cleared again by the first fallback encoder that succeeds.
   */
  public boolean audioEncoderFailed;

  public ScreenRecorder() {
     this.recorder = new MediaRecorder();
     this.mediaProjection = null;
     this.virtualDisplay = null;
     this.prepared = false;
     this.audioEncoderFailed = false;

  }

  /**
   * Only the constructor creates a MediaRecorder, so a released instance cannot record again.
   */
  public boolean isRecorderReleased() {
    return recorder == null;
  }

  public void release() {
    synchronized (lock) {
      if (recorder != null) {
        try {
          try {
            // stop throws when recording never started or produced no data. That is ignored so
            // teardown continues.
            recorder.stop();
          } catch (RuntimeException ignore) {
          }

          try {
            // reset is called only after a successful prepare, but release is attempted
            // regardless.
            if (prepared) {
              recorder.reset();
            }
            recorder.release();
          } catch (RuntimeException ignore) {
          }
        } finally {

          // Nulling in finally marks the recorder released even if a teardown call threw.
          recorder = null;
        }
      }

      prepared = false;

      // The display is released before the projection it came from. Each field is nulled even if
      // its release throws.
      if (virtualDisplay != null) {
        try {
          virtualDisplay.release();
        } catch (Exception ignore) {
        } finally {
          virtualDisplay = null;
        }
      }

      if (mediaProjection != null) {
        try {
          mediaProjection.stop();
        } catch (Exception ignore) {
        } finally {
          mediaProjection = null;
        }
      }
    }
  }

  /**
   * Configures and prepares the recorder but does not call start. Returns true only when a virtual
   * display is held, and false if the recorder was released, the video source or format was
   * rejected, or prepare failed.
   */
  public boolean startRecording(boolean recordAudio, String displayName, int bitRate, int framePerSecond, int screenWidth, int screenHeight, int screenDensity, String path, FileDescriptor fileDescriptor, MediaRecorder.OnInfoListener callback, MediaRecorder.OnErrorListener errorListener) {
    // Cleared first, so a failed attempt never leaves prepared true.
    prepared = false;

    if (recorder == null) {
      return false;
    }

    synchronized (lock) {
      // Checked again under the lock, because release may have run between the first check and
      // acquiring the lock.
      if (recorder == null) {
        return false;
      }

      boolean isAudioSuccess = false;

      // The audio source must be set before setOutputFormat. If the source is rejected, only video
      // is recorded.
      if (recordAudio) {
        try {
          recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
          isAudioSuccess = true;
        } catch (Exception ex) {
          ScreenRecorderHelper.logException(ex);
        }

        ScreenRecorderHelper.logDebug("isAudioSuccess " + isAudioSuccess);
      }

      try {
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      } catch (RuntimeException ex) {
        return false;
      }

      // The encoder falls back from AAC to AMR_NB to DEFAULT. The 128000 bps bit rate and 44100 Hz
      // rate are applied even if every encoder failed.
      if (isAudioSuccess) {
        try {
          recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } catch (Exception e) {
          audioEncoderFailed = true;
          ScreenRecorderHelper.logException(e);
        }

        if (audioEncoderFailed) {
          try {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            audioEncoderFailed = false;
          } catch (Exception e1) {
            ScreenRecorderHelper.logException(e1);
          }
        }

        if (audioEncoderFailed) {
          try {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            audioEncoderFailed = false;
          } catch (Exception e2) {
            audioEncoderFailed = true;
            ScreenRecorderHelper.logException(e2);
          }
        }
        recorder.setAudioEncodingBitRate(128000);
        recorder.setAudioSamplingRate(44100);
      }

      try {
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      } catch (RuntimeException ex) {
        // If DEFAULT is rejected too, that exception propagates out of the method.
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
      }

      recorder.setVideoEncodingBitRate(bitRate);
      recorder.setVideoFrameRate(framePerSecond);
      recorder.setVideoSize(screenWidth, screenHeight);

      // A non-null path wins; the descriptor is used only when path is null.
      if (path != null) {
        recorder.setOutputFile(path);
      } else {
        recorder.setOutputFile(fileDescriptor);
      }

      // Limit the output to the free space (in MB), keeping a safety margin.
      double freeSpace = FreeSpace.getFreeSpace();
      // Example: 300 MB free gives 270, and 2000 gives 1950, which becomes 1950*1024*1024 bytes.
      // At exactly 500 both rules give 450.
      double limit = (freeSpace < 500) ? freeSpace * 0.9 : freeSpace - 50;
      long maxSizeMb = (long) limit;
      recorder.setMaxFileSize(maxSizeMb * 1024 * 1024);
      // Listeners are attached before prepare, so events such as reaching the size limit reach the
      // callback.
      recorder.setOnInfoListener(callback);
      recorder.setOnErrorListener(errorListener);

      try {
        if (recorder != null) {
          // If prepare fails, the method returns false and the configured recorder stays until
          // release is called.
          recorder.prepare();
          prepared = true;
        }
      } catch (IllegalStateException | IOException ex) {
        return false;
      }



      // With no mediaProjection, no display is created here, and the result reflects the
      // virtualDisplay already held.
      VirtualDisplay display = virtualDisplay;
      if (recorder != null) {
        if (prepared && mediaProjection != null) {

          try {
            // The recorder's input surface exists only after prepare, hence the prepared check.
            // AUTO_MIRROR copies the screen into it at the given size and density.
            virtualDisplay = mediaProjection.createVirtualDisplay(displayName, screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            display = virtualDisplay;
          } catch (SecurityException | IllegalStateException e) {
            // A security or state failure is reported to ErrorReporter and makes the method return
            // false.
            ErrorReporter.getInstance().logException(e);
            display = null;
          }
        }
      }

      return display != null;
    }
  }
}
