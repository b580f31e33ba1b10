package us.drabevan.screen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import host.Device;
import host.ExternalStorageProvider;

/**
 * Test support: real short MP4s (made with the machine's ffmpeg) in the places the app reads
 * videos from, as a device would have them.
 */
public final class Videos {
    /** The recordings location in the media store. */
    public static final String RECORDINGS = Environment.DIRECTORY_MOVIES + "/RecScreenRecorder/";
    /** A time the tests' videos were made at, in ms. */
    public static final long T0 = 1_700_000_000_000L;

    private static final Map<String, File> MADE = new HashMap<>();

    private Videos() {
    }

    /**
     * A test-pattern MP4 of the length and size ("320x240"), made once per JVM; a key frame each
     * second, as the app's recorder makes them.
     */
    private static synchronized File mp4(int seconds, String size) {
        return MADE.computeIfAbsent(seconds + "-" + size, key -> {
            try {
                File file = File.createTempFile("video-" + key, ".mp4");
                file.deleteOnExit();
                Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                        "testsrc=size=" + size + ":rate=15", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                        "-g", "15", file.getAbsolutePath()).redirectErrorStream(true).start();
                String out = new String(process.getInputStream().readAllBytes());
                if (process.waitFor() != 0) {
                    throw new AssertionError("ffmpeg failed: " + out);
                }
                return file;
            } catch (IOException | InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Puts an MP4 into the media store's recordings location as the recorder does (pending while
     * written), last modified at the given time; gives its content URI.
     */
    public static Uri putRecording(String name, int seconds, String size, long modifiedMillis) {
        return putVideo(RECORDINGS, name, seconds, size, modifiedMillis);
    }

    /**
     * Puts an MP4 into the media store at the relative path (e.g. "Movies/Other/").
     */
    public static Uri putVideo(String relativePath, String name, int seconds, String size, long modifiedMillis) {
        Device.install();
        ContentResolver resolver = AppRun.app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
             FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
            Files.copy(mp4(seconds, size).toPath(), out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        file(uri).setLastModified(modifiedMillis);
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return uri;
    }

    /**
     * The file behind a media store item.
     */
    public static File file(Uri uri) {
        try (Cursor cursor = AppRun.app().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new AssertionError("No media store item " + uri);
            }
            return new File(cursor.getString(0));
        }
    }

    /**
     * A directory on the external storage, for a folder chosen through the system's picker.
     */
    public static File folder(String name) {
        Device.install();
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Puts an MP4 into a folder, last modified at the given time.
     */
    public static File putInFolder(File dir, String name, int seconds, String size, long modifiedMillis) {
        File file = new File(dir, name);
        try {
            Files.copy(mp4(seconds, size).toPath(), file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        file.setLastModified(modifiedMillis);
        return file;
    }

    public static Uri treeUri(File dir) {
        return ExternalStorageProvider.treeUri(dir);
    }

    /**
     * What the system's folder picker (ACTION_OPEN_DOCUMENT_TREE) gives back when the user picks
     * the directory.
     */
    public static Intent treeResult(File dir) {
        return new Intent().setData(treeUri(dir)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    /**
     * Stores what choosing the folder as the additional storage in the settings stores, with the
     * folder's lasting grant.
     */
    public static void storeInFolder(File dir) {
        Uri tree = treeUri(dir);
        AppRun.app().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit()
                .putString(AppRun.app().getString(R.string.settings_key_storage), "1")
                .putString(AppRun.app().getString(R.string.settings_key_additional_folder), tree.toString())
                .commit();
    }
}
