// Stand-in for the serenegiant media library's MediaScreenEncoder (H.264 of a MediaProjection's screen).
package com.serenegiant.media;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * Encodes the screen to H.264: a VirtualDisplay of the MediaProjection draws onto the codec's
 * input surface. The projection is stopped when the recording ends; if it is stopped from outside,
 * the whole recording stops.
 */
public class MediaScreenEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;

    private final MediaProjection mMediaProjection;
    private final int mWidth;
    private final int mHeight;
    private final int mDensityDpi;
    private final int mBitrate;
    private final int mFrameRate;
    private final int mIFrameInterval;
    private Surface mSurface;
    private VirtualDisplay mVirtualDisplay;

    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            mMuxer.stopRecording();
        }
    };

    public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MediaProjection projection,
                              int width, int height, int densityDpi, int bitrate, int frameRate, int iFrameInterval) {
        super(muxer, listener);
        mMediaProjection = projection;
        mWidth = width;
        mHeight = height;
        mDensityDpi = densityDpi;
        mBitrate = bitrate;
        mFrameRate = frameRate;
        mIFrameInterval = iFrameInterval;
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        // Android 14 wants the callback registered before the display is created.
        mMediaProjection.registerCallback(mProjectionCallback, new Handler(Looper.getMainLooper()));
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("MediaScreenEncoder", mWidth, mHeight, mDensityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
    }

    @Override
    protected void encode() throws InterruptedException {
        try {
            boolean endOfStream = false;
            boolean endSignalled = false;
            while (!endOfStream) {
                if (!mIsCapturing && !endSignalled) {
                    mMediaCodec.signalEndOfInputStream();
                    endSignalled = true;
                }
                endOfStream = drain();
            }
        } finally {
            release();
            mMediaProjection.stop();
        }
    }

    /**
     * Frames encoded while paused were dropped, so the next one written must be a key frame.
     */
    @Override
    void onResumed() {
        final MediaCodec codec = mMediaCodec;
        if (codec != null) {
            final Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                codec.setParameters(params);
            } catch (IllegalStateException e) {
                // released by the encoder thread meanwhile
            }
        }
    }

    @Override
    void release() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        mMediaProjection.unregisterCallback(mProjectionCallback);
        super.release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
