// Stand-in for a device's encoders (MediaCodec): H.264 of what a virtual display draws into the input surface, and AAC of PCM buffers; Robolectric's codec only copies bytes and has no input surface.
package host;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;

@Implements(MediaCodec.class)
public class MediaCodecShadow extends ShadowMediaCodec {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    @RealObject
    private MediaCodec codec;
    private List<byte[]> frames;
    private int next;
    private long lastTimeUs;
    private boolean inputEnded;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (encoder && MediaFormat.MIMETYPE_VIDEO_AVC.equals(name)) {
            addEncoder(name, new CodecConfig(1 << 20, 1 << 20, new CodecConfig.Codec() {
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    out.put(in);
                }

                @Override
                public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    List<byte[]> h264 = Phone.h264(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(h264.get(0)));
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(h264.get(1)));
                }
            }));
        } else if (encoder && MediaFormat.MIMETYPE_AUDIO_AAC.equals(name)) {
            // one frame of 1024 samples for each buffer of PCM, the way the app's encoder feeds it
            addEncoder(name, new CodecConfig(2048, 2048, new CodecConfig.Codec() {
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    if (in.hasRemaining()) {
                        out.put(Phone.silentAac());
                    }
                }

                @Override
                public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    int rate = 0;
                    while (rate < SAMPLE_RATES.length - 1 && SAMPLE_RATES[rate] != format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                        rate++;
                    }
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) ((2 << 3) | (rate >> 1)), (byte) (((rate & 1) << 7) | (channels << 3))}));
                }
            }));
        }
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        MediaFormat format = codec.getInputFormat();
        frames = Phone.h264(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
        Surface surface = new Surface();
        Phone.SURFACES.put(surface, this);
        return surface;
    }

    /**
     * A picture drawn into the input surface: encoded as the next frame, or dropped while every
     * input buffer is taken or after the end of the input.
     */
    synchronized void draw(long timeNs) {
        if (inputEnded) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                byte[] frame = frames.get(2 + next++ % (frames.size() - 2));
                codec.getInputBuffer(index).put(frame);
                lastTimeUs = timeNs / 1000;
                codec.queueInputBuffer(index, 0, frame.length, lastTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            }
        } catch (IllegalStateException e) {
            inputEnded = true;
        }
    }

    /**
     * Ends the surface's input: once an input buffer is free again, the end of the stream follows
     * the frames already queued.
     */
    @Implementation
    protected synchronized void signalEndOfInputStream() {
        inputEnded = true;
        new Thread(() -> {
            try {
                int index = codec.dequeueInputBuffer(-1);
                codec.queueInputBuffer(index, 0, 0, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (IllegalStateException e) {
                // released meanwhile
            }
        }, "EndOfInputStream").start();
    }
}
