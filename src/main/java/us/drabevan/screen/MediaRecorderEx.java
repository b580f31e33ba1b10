/*
 * Wraps one Android MediaRecorder that records the screen. initForUs configures audio, video,
 * output and a size cap, prepares the recorder, then creates a virtual display that mirrors a
 * MediaProjection onto the recorder's input surface. setMediaProjection must be called before
 * initForUs, because without a projection no display is made and initForUs returns false. Setup
 * runs under mSync; start, pause and resume act on the prepared recorder. stop ends the recording,
 * releases the recorder for good, then tears down the display and the projection.
 */
package us.drabevan.screen;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.serenegiant.media.StateCallback;

import java.io.FileDescriptor;
import java.io.IOException;

import unnamed.ErrorReporter;

import us.drabevan.screen.helpers.FreeSpace;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.models.RecordVideoSettings;

public class MediaRecorderEx {

    private String mOutputPath;
    /**
     * Taken by initForUs, prepare, release, stop and the setters; start, pause and resume call the
     * recorder without it.
     */
    private final Object mSync = new Object();
    /**
     * Created with the object and set to null by release or stop; it is never reassigned, so after
     * that the null-checking methods do nothing and initForUs returns false.
     */
    private MediaRecorder mMediaRecorder = new MediaRecorder();
    /**
     * Supplied through setMediaProjection; stopScreenSharing stops it and clears it.
     */
    private MediaProjection mMediaProjection = null;

    private VirtualDisplay mVirtualDisplay = null;

    /**
     * True only after MediaRecorder.prepare has returned normally; getSurface and
     * createVirtualDisplay need it, and release and stop call reset only while it is true.
     */
    private boolean prepared = false;
    /**
     * After initForUs with audio, true when an audio encoder was accepted; the public audio
     * setters also set it true once their call returns, and isAudioSuccess reports it.
     */
    private boolean lastAudioEncoderError = false;
    /**
     * Told through onStopMediaProjection when the projection stops; may be null, in which case
     * nobody is told.
     */
    private StateCallback stateCallback;

    public MediaRecorderEx(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Releases the display but leaves the field set; called from the projection's onStop callback.
     */
    private void releaseResources() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
    }

    /**
     * Each release and stop call is wrapped so a failure in one step does not skip the other, and
     * the finally blocks clear the fields so a second call does nothing.
     */
    private void stopScreenSharing() {
        if (mVirtualDisplay != null) {
            try{
                mVirtualDisplay.release();
            }
            catch(Exception e){}
            finally {
                mVirtualDisplay = null;
            }
        }

        if (mMediaProjection != null) {


            try {
                mMediaProjection.stop();
            } catch (Exception e) {
            }
            finally {
                mMediaProjection = null;
            }
        }
    }

    /**
     * Makes a new display only when the recorder is prepared and a projection is set; otherwise
     * returns the display already held, which is null before the first success. A
     * SecurityException or IllegalStateException is reported and yields null.
     */
    public VirtualDisplay createVirtualDisplay(String name, int width, int height, int densityDpi, int flags) {
        if (mMediaRecorder != null && prepared && mMediaProjection != null) {
            try {
                // The callback is registered before the display is created, since recent Android
                // versions throw IllegalStateException from createVirtualDisplay when no callback
                // is registered.
                mMediaProjection.registerCallback(new MediaProjection.Callback() {
                    public void onCapturedContentResize(int width, int height) {
                        super.onCapturedContentResize(width, height);
                    }

                    public void onCapturedContentVisibilityChanged(boolean isVisible) {
                        super.onCapturedContentVisibilityChanged(isVisible);
                    }

                    // When the projection ends, the owner is told first and then the display is
                    // released, so frames stop reaching the recorder.
                    public void onStop() {
                        if(stateCallback != null){
                            stateCallback.onStopMediaProjection();
                        }
                        super.onStop();
                        releaseResources();
                    }
                }, null);
                // The recorder's input surface is the display's sink, so everything mirrored gets
                // encoded; this is why prepare must have run first.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay(name, width, height, densityDpi, flags, mMediaRecorder.getSurface(), null, null);
                return mVirtualDisplay;
            }
            catch (SecurityException | IllegalStateException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(e);
                return null;
            }
        }
        return mVirtualDisplay;
    }

    public String getOutputPath() {
        return this.mOutputPath;
    }

    /**
     * With a SURFACE video source the recorder's surface exists only after prepare, hence the
     * prepared check.
     */
    public Surface getSurface() {
        if (mMediaRecorder != null && this.prepared) {
            return this.mMediaRecorder.getSurface();
        }
        return null;
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: sources, then output format,
     * then encoders and parameters, then output file and prepare. It ends by creating the virtual
     * display. Returns true only when the video setup, prepare and the display all succeed; an
     * audio failure just leaves the recording without sound.
     */
    public boolean initForUs(String name, RecordVideoSettings options, String cacheFilePathName, FileDescriptor outputFile, MediaRecorder.OnInfoListener onInfo, MediaRecorder.OnErrorListener onError) {
        boolean isAudioSuccess = false;
        this.prepared = false;
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {

                // Audio comes from the CAMCORDER microphone source only when the options carry
                // audio settings not marked internal. Any exception leaves isAudioSuccess false,
                // and video setup still goes ahead.
                if (null != options.getAudio() && !options.getAudio().getInternal()) {
                    try {
                        this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        this.mMediaRecorder.setAudioChannels(options.getAudio().getChannels());
                        isAudioSuccess = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Helper.logEx(e);
                    }
                    Helper.logI("isAudioSuccess " + isAudioSuccess);
                }


                // The video source and output format must be set before any encoder; if they fail
                // there is nothing to record, so the method gives up.
                try {
                    this.mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                    return false;
                }

                // Encoders are tried in turn: AAC, then AMR_NB, then the platform default, each
                // only if the one before threw. For example, if AAC throws and AMR_NB is accepted,
                // the flag ends false here and the inversion below turns it true.
                if (isAudioSuccess) {
                    try {
                        this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        this.lastAudioEncoderError = true;
                        Helper.logEx(e3);
                    }
                    if (this.lastAudioEncoderError) {
                        try {
                            this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            this.lastAudioEncoderError = false;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            Helper.logEx(e4);
                        }
                    }
                    if (this.lastAudioEncoderError) {
                        try {
                            this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                            this.lastAudioEncoderError = false;
                        } catch (Exception e5) {
                            e5.printStackTrace();
                            this.lastAudioEncoderError = true;
                            Helper.logEx(e5);
                        }
                    }
                    // 128000 bits per second at 44100 Hz are applied whichever encoder was
                    // accepted.
                    this.mMediaRecorder.setAudioEncodingBitRate(128000);
                    this.mMediaRecorder.setAudioSamplingRate(44100);
                    // From here the flag follows the setters: true when audio is set up.
                    this.lastAudioEncoderError = !this.lastAudioEncoderError;

                }

                // If H264 is refused, the default encoder is set without a catch, so a second
                // failure propagates out of initForUs.
                try {
                    this.mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                } catch (RuntimeException e6) {
                    Helper.logEx(e6);
                    e6.printStackTrace();
                    this.mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                }

                Helper.logI("START WITH FRAME RATE " + options.getFrameRate() +
                        " WIDTH " + options.getDisplayVideoSettings().getWidth() +
                        " HEIGHT " + options.getDisplayVideoSettings().getHeight());


                // The same width and height from the options also size the virtual display below,
                // so the recorded frames match the mirrored display.
                this.mMediaRecorder.setVideoEncodingBitRate(options.getBitrate());
                this.mMediaRecorder.setVideoFrameRate(options.getFrameRate());
                this.mMediaRecorder.setVideoSize(options.getDisplayVideoSettings().getWidth(), options.getDisplayVideoSettings().getHeight());
                // mOutputPath always holds the cache path, even when a descriptor is given and the
                // recording actually goes there.
                this.mOutputPath = cacheFilePathName;
                if (outputFile != null) {
                    this.mMediaRecorder.setOutputFile(outputFile);
                } else {
                    this.mMediaRecorder.setOutputFile(cacheFilePathName);
                }

                // The size cap leaves headroom: below 500 MB free it keeps 90 percent, otherwise
                // all but 50 MB. For example, 300 MB gives 270 and 2000 MB gives 1950; the factor
                // 1048576 then turns the megabytes into bytes. MediaRecorder reports reaching the
                // cap through the info listener set below.
                double freeSpaceMb = FreeSpace.getFreeSpace();
                long freeSpaceParameter;
                if (freeSpaceMb < 500.0) {
                    freeSpaceParameter = (long) (freeSpaceMb * 0.9d);
                } else {
                    freeSpaceParameter = ((long) freeSpaceMb) - 50;
                }

                // free space is in megabytes
                this.mMediaRecorder.setMaxFileSize(freeSpaceParameter * 1048576L);
                this.mMediaRecorder.setOnInfoListener(onInfo);
                this.mMediaRecorder.setOnErrorListener(onError);

                // If prepare throws, the method returns false with prepared still false, so
                // getSurface keeps returning null.
                try {
                    if (this.mMediaRecorder != null) {
                        this.mMediaRecorder.prepare();
                        this.prepared = true;
                    }

                } catch (IllegalStateException e7) {
                    e7.printStackTrace();
                    return false;
                } catch (IOException e8) {
                    e8.printStackTrace();
                    return false;
                }
                // The display takes the recording width, height and the density from the options.
                VirtualDisplay virtualDisplay = createVirtualDisplay(name, options.getDisplayVideoSettings().getWidth(), options.getDisplayVideoSettings().getHeight(), options.getDisplayVideoSettings().getDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);

                return virtualDisplay != null;
            }
        }
        return false;
    }

    /**
     * Returns the flag itself, so when initForUs requested no audio it still holds its earlier
     * value.
     */
    public boolean isAudioSuccess() {
        return this.lastAudioEncoderError;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean mediaRecorderIsNull() {
        return this.mMediaRecorder == null;
    }

    /**
     * pause, resume and start call the recorder directly, so they need a recorder not yet cleared
     * by release or stop.
     */
    public void pause() {
        this.mMediaRecorder.pause();
    }

    /**
     * prepared is cleared first so an IOException from prepare leaves it false; with no recorder
     * the method returns false.
     */
    public boolean prepare() throws IOException {
        synchronized (this.mSync) {
            this.prepared = false;
            if (this.mMediaRecorder != null) {
                this.mMediaRecorder.prepare();
                this.prepared = true;
            }
        }
        return this.prepared;
    }

    /**
     * reset runs only after a successful prepare; the recorder is then released and cleared.
     * Unlike stop, this leaves the display and projection running.
     */
    public void release() {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                if (this.prepared) {
                    this.mMediaRecorder.reset();
                }
                this.prepared = false;
                this.mMediaRecorder.release();
                this.mMediaRecorder = null;
            }
        }
    }

    public void resume() {
        this.mMediaRecorder.resume();
    }


    /**
     * The flag is cleared before the call and set after it, so if the recorder throws, the
     * exception propagates with the flag left false.
     */
    public void setAudioEncoder(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.lastAudioEncoderError = false;
                this.mMediaRecorder.setAudioEncoder(value);
                this.lastAudioEncoderError = true;
            }
        }
    }

    public void setAudioEncodingBitRate(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setAudioEncodingBitRate(value);
                this.lastAudioEncoderError = true;
            }
        }
    }

    public void setAudioSamplingRate(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setAudioSamplingRate(value);
                this.lastAudioEncoderError = true;
            }
        }
    }

    public void setAudioSource(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.lastAudioEncoderError = false;
                this.mMediaRecorder.setAudioSource(value);
                this.lastAudioEncoderError = true;
            }
        }
    }

    public void setMaxFileSize(long maxFileSize) throws IllegalArgumentException {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setMaxFileSize(maxFileSize);
            }
        }
    }

    /**
     * Must be set before initForUs, which needs it to build the virtual display.
     */
    public void setMediaProjection(MediaProjection mMediaProjection) {
        this.mMediaProjection = mMediaProjection;
    }

    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setOnErrorListener(listener);
            }
        }
    }

    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setOnInfoListener(listener);
            }
        }
    }

    public void setOutputFile(String value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setOutputFile(value);
            }
        }
    }

    public void setOutputFormat(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setOutputFormat(value);
            }
        }
    }

    public void setVideoEncoder(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setVideoEncoder(value);
            }
        }
    }

    public void setVideoEncodingBitRate(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setVideoEncodingBitRate(value);
            }
        }
    }

    public void setVideoFrameRate(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setVideoFrameRate(value);
            }
        }
    }

    public void setVideoSize(int value1, int value2) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setVideoSize(value1, value2);
            }
        }
    }

    public void setVideoSource(int value) {
        if (this.mMediaRecorder != null) {
            synchronized (this.mSync) {
                this.mMediaRecorder.setVideoSource(value);
                this.lastAudioEncoderError = true;
            }
        }
    }

    /**
     * Not guarded; MediaRecorder throws IllegalStateException when start is called before prepare.
     */
    public void start() throws IllegalStateException {
        this.mMediaRecorder.start();
    }

    public void stop() {
        //releases the recording resources
        synchronized (this.mSync) {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded; that is
            // swallowed so reset and release still run. The finally block drops the recorder even
            // if release fails, and the display and projection are torn down last under the same
            // lock.
            if (this.mMediaRecorder != null) {
                try {
                    try {
                        this.mMediaRecorder.stop();
                    } catch (RuntimeException ignored) {
                    }

                    try {
                        if (this.prepared) {
                            this.mMediaRecorder.reset();
                        }
                        this.mMediaRecorder.release();
                    } catch (RuntimeException ignored) {
                    }
                } finally {
                    this.mMediaRecorder = null;
                }

            }
            this.prepared = false;
            stopScreenSharing();
        }
    }
}
