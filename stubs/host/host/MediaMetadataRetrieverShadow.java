// Stand-in for the device's native media metadata reader behind MediaMetadataRetriever: answers from the real media, with the machine's ffprobe and ffmpeg.
package host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * Plays the native part only; MediaMetadataRetriever's own code opens files, content URIs and
 * descriptors and hands them here.
 */
@Implements(MediaMetadataRetriever.class)
public class MediaMetadataRetrieverShadow {
    private File media;
    private Map<Integer, String> metadata;

    @Implementation
    protected void _setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            // positional reads leave the descriptor's own position as it is; the stream is not closed,
            // as that would close the caller's descriptor
            FileChannel channel = new FileInputStream(fd).getChannel();
            File copy = File.createTempFile("media", ".bin");
            copy.deleteOnExit();
            try (FileChannel out = new FileOutputStream(copy).getChannel()) {
                long end = offset + length < 0 ? channel.size() : Math.min(channel.size(), offset + length);
                for (long position = offset; position < end; ) {
                    position += channel.transferTo(position, end - position, out);
                }
            }
            metadata = Device.probe(copy);
            media = copy;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (metadata.isEmpty()) {
            throw new IllegalArgumentException("setDataSource failed: status = 0x80000000");
        }
    }

    @Implementation
    protected String nativeExtractMetadata(int keyCode) {
        return metadata == null ? null : metadata.get(keyCode);
    }

    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                     MediaMetadataRetriever.BitmapParams params) {
        if (media == null) {
            throw new IllegalStateException("No data source");
        }
        return Device.decode(Device.frame(media, timeUs, dstWidth, dstHeight));
    }
}
