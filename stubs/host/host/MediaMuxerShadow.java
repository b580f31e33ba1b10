// Stand-in for a device's MP4 muxer (MediaMuxer): on stop it writes a real MP4 of the samples it was given; Robolectric's writes the bare samples.
package host;

import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(android.media.MediaMuxer.class)
public class MediaMuxerShadow extends ShadowMediaMuxer {
    static final Map<Long, Output> OUTPUTS = new ConcurrentHashMap<>();

    private static final class Output {
        final FileDescriptor fd;
        final List<MediaFormat> formats = new ArrayList<>();
        final List<List<byte[]>> samples = new ArrayList<>();
        final List<List<Long>> times = new ArrayList<>();

        Output(FileDescriptor fd) {
            this.fd = fd;
        }
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        long muxer = ShadowMediaMuxer.nativeSetup(fd, format);
        OUTPUTS.put(muxer, new Output(fd));
        return muxer;
    }

    @Implementation
    protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
        MediaFormat format = new MediaFormat();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof ByteBuffer) {
                format.setByteBuffer(keys[i], (ByteBuffer) values[i]);
            } else if (values[i] instanceof String) {
                format.setString(keys[i], (String) values[i]);
            }
        }
        Output output = OUTPUTS.get(muxer);
        output.formats.add(format);
        output.samples.add(new ArrayList<>());
        output.times.add(new ArrayList<>());
        return ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
    }

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
        byte[] sample = new byte[size];
        ByteBuffer data = buffer.duplicate();
        data.position(offset);
        data.get(sample);
        Output output = OUTPUTS.get(muxer);
        synchronized (output) {
            // Samples stay in memory until nativeStop writes the whole MP4 in one go; the device's
            // muxer writes to the file as samples arrive.
            output.samples.get(track).add(sample);
            output.times.get(track).add(timeUs);
        }
    }

    /**
     * Waits until every muxer the app opened has written its file (the device's encoders finish
     * a stopped recording on their own threads).
     */
    public static void awaitStopped() {
        long end = System.currentTimeMillis() + 10000;
        while (!OUTPUTS.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Implementation
    protected static void nativeRelease(long muxer) {
        OUTPUTS.remove(muxer);
    }

    @Implementation
    protected static void nativeStop(long muxer) {
        Output output = OUTPUTS.get(muxer);
        try {
            synchronized (output) {
                new FileOutputStream(output.fd).write(Phone.mp4(output.formats, output.samples, output.times));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        } finally {
            ShadowMediaMuxer.nativeStop(muxer);
            OUTPUTS.remove(muxer);
        }
    }
}
