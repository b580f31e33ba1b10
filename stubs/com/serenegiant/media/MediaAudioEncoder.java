// Stand-in for the serenegiant media library's MediaAudioEncoder (AAC of the microphone).
package com.serenegiant.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone with AudioRecord (mono, 16 bit, 44.1 kHz) and encodes it to AAC-LC.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;

    private AudioRecord mAudioRecord;
    private long mLastPresentationTimeUs;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 4096) * 4);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IOException("microphone not available");
        }
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
    }

    @Override
    protected void encode() throws InterruptedException {
        mAudioRecord.startRecording();
        boolean endOfStream = false;
        boolean endQueued = false;
        while (!endOfStream) {
            if (!endQueued) {
                final int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (index >= 0) {
                    if (mIsCapturing) {
                        final ByteBuffer buffer = mMediaCodec.getInputBuffer(index);
                        buffer.clear();
                        final int read = Math.max(mAudioRecord.read(buffer, Math.min(buffer.capacity(), 2048)), 0);
                        mMediaCodec.queueInputBuffer(index, 0, read, presentationTimeUs(read), 0);
                    } else {
                        mMediaCodec.queueInputBuffer(index, 0, 0, presentationTimeUs(0),
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endQueued = true;
                    }
                }
            }
            endOfStream = drain();
        }
    }

    /**
     * The time the first of the bytes just read was recorded, on the clock the screen frames use,
     * never going back.
     */
    private long presentationTimeUs(int bytesRead) {
        final long timeUs = System.nanoTime() / 1000 - (bytesRead / 2) * 1000000L / SAMPLE_RATE;
        mLastPresentationTimeUs = Math.max(timeUs, mLastPresentationTimeUs);
        return mLastPresentationTimeUs;
    }

    @Override
    void release() {
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
        super.release();
    }
}
