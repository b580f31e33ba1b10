// Stand-in for what a device's Android provides and Robolectric lacks: installs the media store and the external storage documents provider, and reads media with the machine's ffprobe and ffmpeg.
package host;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Device {

    private Device() {
    }

    /**
     * Registers the media store and the documents provider, once per test (Robolectric drops its
     * providers after each test), and gives the data volume 1 GB of free space, where Robolectric
     * reports none.
     */
    public static void install() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 18, 1 << 18, 1 << 18);
        // (in place of Robolectric's own media store, which keeps no sizes, durations or thumbnails)
        if (!(ShadowContentResolver.getProvider(Uri.parse("content://" + MediaProvider.AUTHORITY)) instanceof MediaProvider)) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaProvider.AUTHORITY;
            info.exported = true;
            Robolectric.buildContentProvider(MediaProvider.class).create(info);
        }
        if (ShadowContentResolver.getProvider(Uri.parse("content://" + ExternalStorageProvider.AUTHORITY)) == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = ExternalStorageProvider.AUTHORITY;
            info.exported = true;
            info.grantUriPermissions = true;
            info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
            info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
            Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
            // known to the package manager as a documents provider (DocumentsContract.isDocumentUri)
            info.packageName = "com.android.externalstorage";
            info.name = ExternalStorageProvider.class.getName();
            ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            packageManager.addOrUpdateProvider(info);
            packageManager.addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
    }

    /**
     * What MediaMetadataRetriever tells of a media file (by its METADATA_KEY_* keys); empty when
     * ffprobe cannot read it.
     */
    public static Map<Integer, String> probe(File file) {
        Map<Integer, String> metadata = new HashMap<>();
        byte[] out = run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:stream_side_data=rotation:format=duration",
                "-of", "default=nw=1", file.getAbsolutePath());
        if (out == null) {
            return metadata;
        }
        for (String line : new String(out, StandardCharsets.UTF_8).split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length < 2 || kv[1].equals("N/A")) {
                continue;
            }
            switch (kv[0]) {
                case "duration":
                    metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                            String.valueOf(Math.round(Double.parseDouble(kv[1]) * 1000)));
                    break;
                case "codec_type":
                    metadata.put(kv[1].equals("video") ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
                            : MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    break;
                case "width":
                    metadata.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, kv[1]);
                    break;
                case "height":
                    metadata.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, kv[1]);
                    break;
                case "rotation":
                    // ffprobe counts counter-clockwise, Android clockwise
                    metadata.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                            String.valueOf((360 - (int) Double.parseDouble(kv[1]) % 360) % 360));
                    break;
                default:
                    break;
            }
        }
        if (metadata.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
            metadata.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        return metadata;
    }

    /**
     * A PNG of the video's frame at the time, scaled down to fit within width x height (0 or less: as it
     * is); null when ffmpeg cannot make one.
     */
    public static File frame(File video, long timeUs, int width, int height) {
        try {
            File png = File.createTempFile("frame", ".png");
            png.deleteOnExit();
            // (as the device, never larger than the video)
            String scale = width > 0 && height > 0 ? "scale='min(iw," + width + ")':'min(ih," + height
                    + ")':force_original_aspect_ratio=decrease" : "null";
            byte[] out = run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6),
                    "-i", video.getAbsolutePath(), "-frames:v", "1", "-vf", scale, png.getAbsolutePath());
            return out != null && png.length() > 0 ? png : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decode(File png) {
        return png == null ? null : BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    /**
     * Runs a program and gives what it writes to its output, or null when it fails.
     */
    static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            byte[] out = process.getInputStream().readAllBytes();
            return process.waitFor() == 0 ? out : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
