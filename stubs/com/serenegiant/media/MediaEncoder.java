// Stand-in for the serenegiant media library's MediaEncoder (a MediaCodec encoder feeding a MediaMuxerWrapper).
package com.serenegiant.media;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One encoder of a recording. It adds itself to the muxer when built; the muxer prepares, starts
 * and stops it. Once started it runs on its own thread, which drains the codec into the muxer and,
 * when asked to stop, ends the stream, releases the codec and tells the muxer.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    protected static final long TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MediaMuxerWrapper mMuxer;
    private final MediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex = -1;
    /**
     * True from startRecording until stopRecording; the thread then ends the input stream.
     */
    protected volatile boolean mIsCapturing;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
    }

    /**
     * Creates, configures and starts the codec and whatever feeds it.
     */
    abstract void prepare() throws IOException;

    /**
     * The thread's loop: feeds the codec until mIsCapturing is false, ends the stream and drains
     * it with drain() until that returns true.
     */
    protected abstract void encode() throws InterruptedException;

    void onPrepared() {
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    void startRecording() {
        mIsCapturing = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        mIsCapturing = false;
    }

    void onResumed() {
    }

    @Override
    public void run() {
        try {
            encode();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            Log.w(TAG, "encode", e);
        } finally {
            release();
            mMuxer.encoderStopped();
            if (mListener != null) {
                mListener.onStopped(this);
            }
        }
    }

    /**
     * Writes what the codec has ready into the muxer. The first output format adds the track,
     * then waits for the muxer to start while recording goes on. Returns true at the end of the
     * stream.
     */
    protected boolean drain() throws InterruptedException {
        while (true) {
            final int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
                while (!mMuxer.isStarted() && mIsCapturing) {
                    mMuxer.awaitStart(100);
                }
            } else if (index >= 0) {
                final ByteBuffer buffer = mMediaCodec.getOutputBuffer(index);
                // The codec config is already in the track's format.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && mBufferInfo.size > 0 && mTrackIndex >= 0) {
                    mMuxer.writeSampleData(mTrackIndex, buffer, mBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    void release() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop", e);
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }
}
