/*
 * Writes video files into the shared MediaStore video collection, and checks whether content URIs
 * or storage folders exist. Each instance handles one record. createVideoInMediaStore inserts a
 * row and opens a write descriptor, the caller copies bytes into it, and closeFileDescriptor
 * releases the descriptor and sends a final update. That update clears IS_PENDING when the row was
 * created pending. The static copy and move helpers run this sequence for a stream or a temp file
 * and return the new URI, or null on failure.
 */
package us.drabevan.screen.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.ErrorReporter;

import us.drabevan.screen.helpers.Helper;

public class FileManager {

    /**
     * Set by createVideoInMediaStore. closeFileDescriptor and the move helper's cleanup use it
     * later.
     */
    private ContentResolver resolver;

    private ParcelFileDescriptor parcelFileDescriptor;
    private Uri item;
    private boolean isPending;
    /**
     * Row values from creation, reused by closeFileDescriptor as the container for the final
     * update.
     */
    private ContentValues values;

    /**
     * Resolves to "Movies/RecScreenRecorder/" and is stored as the relative path of every row this
     * class creates.
     */
    public static final String RELATIVE_VIDEO_PATH = Environment.DIRECTORY_MOVIES
            + File.separator + "RecScreenRecorder" + File.separator;

    /**
     * Creates a non-pending row. It returns null when from is null or when an IOException occurs,
     * and the finally block closes the descriptor whenever an instance was made. The from stream
     * is not closed here.
     */
    public static Uri copyVideoToMediaStore(Context context, FileInputStream from, String videoFullName) {
        FileManager fileManager = null;
        if(from == null) {
            return null;
        }
        try {
            fileManager = new FileManager();
            FileDescriptor to = fileManager.createVideoInMediaStore(videoFullName, context, false);
            FileUtils.copyFile(from, to);
            return fileManager.getUri();
        } catch (IOException e1) {
            Helper.logEx(e1);
            ErrorReporter.getInstance().report(e1);
        } finally {
            if(fileManager != null) {
                fileManager.closeFileDescriptor();
            }
        }
        return null;
    }

    public Uri getUri() {
        return item;
    }

    /**
     * The caller owns the returned read-only descriptor and must close it.
     */
    public static ParcelFileDescriptor getParcelFileDescriptor(Context context, Uri videoUri) throws IOException {
        return context.getContentResolver().openFileDescriptor(videoUri, "r");
    }

    /**
     * Returns true only when a read descriptor opens as non-null and closes without error. A null
     * context, any open exception or a close failure all give false.
     */
    public static boolean isContentUriExists(Context context, Uri uri) {
        if(context == null) {
            return false;
        }
        boolean res = false;
        ContentResolver content = context.getContentResolver();
        AssetFileDescriptor afd = null;
        try {
            afd = content.openAssetFileDescriptor(uri, "r");
            res = afd != null;
        } catch (Exception e1) {
            return false;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return res;
    }

    public static Boolean isStoragePathExist(String storagePath){
        // The path is joined with no separator, so storagePath must end with one. For example,
        // "/sdcard/" gives "/sdcard/Movies/RecScreenRecorder".
        String videoFolder = storagePath + Environment.DIRECTORY_MOVIES
            + File.separator + "RecScreenRecorder";
        return new File(videoFolder).exists();
    }

    /**
     * Creates the row with IS_PENDING set to 1, so it only becomes visible once
     * closeFileDescriptor resets the flag. The temp file stream is closed by try-with-resources
     * before the URI is returned.
     */
    public static Uri moveVideoToMediaStore(Context context, String tempFile, String videoFullName) {
        FileManager videoStorage = null;
        if (tempFile == null) {
            return null;
        }
        try {
            videoStorage = new FileManager();
            FileDescriptor to = videoStorage.createVideoInMediaStore(videoFullName, context, true);
            try (FileInputStream f = new FileInputStream(tempFile)) {
                FileUtils.copyFile(f, to);
            }
            return videoStorage.getUri();
        } catch (IOException e) {
            Helper.logEx(e);
            ErrorReporter.getInstance().report(e);
            // Removes the half-written row. Setting item to null afterwards makes the
            // closeFileDescriptor call in finally skip the final update for the deleted row.
            if (videoStorage != null && videoStorage.item != null) {
                try {
                    videoStorage.resolver.delete(videoStorage.item, null, null);
                } catch (SecurityException | SQLiteException e2) {
                    Helper.logEx(e2);
                }
                videoStorage.item = null;
            }
        } finally {
            if(videoStorage != null) {
                videoStorage.closeFileDescriptor();
            }
        }
        return null;
    }

    public void closeFileDescriptor() {
        if (parcelFileDescriptor != null) {
            parcelFileDescriptor.detachFd();
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            parcelFileDescriptor = null;
            Helper.logI("closeFileDescriptor");
        }

        if (resolver != null && item != null) {
            // Clearing drops the display name and other columns, so the update carries only
            // IS_PENDING=0 for pending rows. After this, getNameFromMediaStore returns null.
            values.clear();
            if(isPending) {
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
            }
            try {
                resolver.update(item, values, null, null);
            } catch (SecurityException | SQLiteException e) {
                Helper.logEx(e);
            }
        }
    }

    /**
     * Any insert exception is reported, and then it surfaces as the IOException below because item
     * stays null. Returns null if the resolver gives no descriptor.
     */
    public FileDescriptor createVideoInMediaStore(String videoName, Context context, boolean ispending)
            throws IOException {

        resolver = context.getContentResolver();

        values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, RELATIVE_VIDEO_PATH);
        isPending = ispending;
        if(isPending) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }

        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        try {
            item = resolver.insert(collection, values);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Helper.logEx(e);
        }

        if (item == null) {
            throw new IOException("Failed to create new MediaStore record.");
        }

        // Opening the descriptor in "w" mode can throw FileNotFoundException, which is an
        // IOException, and it goes straight to the caller.
        parcelFileDescriptor = resolver.openFileDescriptor(item, "w", null);

        return parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;
    }

    /**
     * Must be called before closeFileDescriptor, which clears values. Before
     * createVideoInMediaStore it returns null.
     */
    public String getNameFromMediaStore() {
        return values != null ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : null;
    }
}
