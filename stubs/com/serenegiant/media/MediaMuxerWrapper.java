// Stand-in for the serenegiant media library's MediaMuxerWrapper (an MP4 MediaMuxer fed by MediaEncoders).
package com.serenegiant.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the output of its encoders into one MP4 file. The muxer starts once every encoder has
 * added its track, and is stopped and released once every encoder has stopped. While paused,
 * samples are dropped, and the paused time is taken off the later timestamps.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    private final MediaMuxer mMediaMuxer;
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    private int mTrackCount;
    private int mStoppedCount;
    private boolean mIsPrepared;
    private boolean mIsStarted;
    private boolean mIsPaused;
    private long mPauseStartUs;
    private long mPausedUs;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        mMediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Writes into an open file, such as a media store entry; the caller closes it after the stop.
     */
    public MediaMuxerWrapper(FileDescriptor output) throws IOException {
        mMediaMuxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        mEncoders.add(encoder);
    }

    /**
     * Prepares every encoder. If one fails, the ones already prepared and the muxer are released.
     */
    public void prepare() throws IOException {
        try {
            if (mEncoders.isEmpty()) {
                throw new IOException("no encoder");
            }
            for (MediaEncoder encoder : mEncoders) {
                encoder.prepare();
            }
        } catch (IOException | RuntimeException e) {
            for (MediaEncoder encoder : mEncoders) {
                encoder.release();
            }
            mMediaMuxer.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        synchronized (this) {
            mIsPrepared = true;
        }
        for (MediaEncoder encoder : mEncoders) {
            encoder.onPrepared();
        }
    }

    public synchronized boolean isPrepared() {
        return mIsPrepared;
    }

    public synchronized void startRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.startRecording();
        }
    }

    /**
     * Asks every encoder to finish; the file is complete once the last one has stopped.
     */
    public synchronized void stopRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.stopRecording();
        }
    }

    public synchronized void pauseRecording() {
        if (!mIsPaused) {
            mIsPaused = true;
            mPauseStartUs = System.nanoTime() / 1000;
        }
    }

    public synchronized void resumeRecording() {
        if (mIsPaused) {
            mPausedUs += System.nanoTime() / 1000 - mPauseStartUs;
            mIsPaused = false;
            for (MediaEncoder encoder : mEncoders) {
                encoder.onResumed();
            }
        }
    }

    public synchronized boolean isPaused() {
        return mIsPaused;
    }

    synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Adds the encoder's track and starts the muxer when it is the last one.
     */
    synchronized int addTrack(MediaFormat format) {
        int trackIndex = mMediaMuxer.addTrack(format);
        if (++mTrackCount == mEncoders.size()) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
        }
        return trackIndex;
    }

    /**
     * Waits up to timeoutMs for the muxer to start.
     */
    synchronized void awaitStart(long timeoutMs) throws InterruptedException {
        if (!mIsStarted) {
            wait(timeoutMs);
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!mIsStarted || mIsPaused) {
            return;
        }
        info.presentationTimeUs -= mPausedUs;
        mMediaMuxer.writeSampleData(trackIndex, buffer, info);
    }

    /**
     * Called by each encoder when it has stopped; the last one stops and releases the muxer.
     */
    synchronized void encoderStopped() {
        if (++mStoppedCount < mEncoders.size()) {
            return;
        }
        try {
            if (mIsStarted) {
                mMediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop", e);
        } finally {
            mIsStarted = false;
            mMediaMuxer.release();
        }
    }
}
