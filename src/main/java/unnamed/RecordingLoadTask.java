/*
 * Background loader that builds the list of screen recordings and hands it to the main activity.
 * On Android 10 or later it queries MediaStore for entries whose relative path contains
 * RecScreenRecorder, newest first. It keeps only those it can open and whose duration, width and
 * height it can read, wrapping each as a UriVideo. Otherwise it scans each given directory one
 * level deep for visible .mp4 files, sorts them with FileComparator and wraps them as
 * LocalFileItem. onPostExecute posts the list to a RecordingListUpdater on the listener's
 * activity.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import us.drabevan.screen.MainActivity;

public class RecordingLoadTask extends AsyncTask<Void, BaseItem, CopyOnWriteArrayList<BaseItem>> {

    public LoadListener listener;
    /**
     * Held weakly so the task does not keep the context alive.
     */
    public WeakReference<Context> contextRef;
    public File[] files;
    public CopyOnWriteArrayList<BaseItem> results = new CopyOnWriteArrayList<>();

    public RecordingLoadTask(Context context, File[] files, LoadListener listener) {
        contextRef = new WeakReference<>(context);
        this.files = files;
        this.listener = listener;
    }

    @Override
    public CopyOnWriteArrayList<BaseItem> doInBackground(Void... params) {
        // Each run starts from an empty list, so a reused task does not carry earlier items over.
        results = new CopyOnWriteArrayList<>();
        if (ScreenRecorderHelper.isAndroid10OrLater()) {
            Context context = contextRef.get();

            // Only the id, display name, size and relative path are read back from the cursor
            // below.
            String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.PARENT, MediaStore.Video.VideoColumns.SIZE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Video.VideoColumns.RELATIVE_PATH};
            String selection = MediaStore.Video.VideoColumns.RELATIVE_PATH + " LIKE ?";
            Uri queryUri = MediaStore.Files.getContentUri("external_primary");
            // The % on both sides makes this a substring match anywhere in the relative path.
            String[] selectionArgs = {"%RecScreenRecorder%"};
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                int _id = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
                int displayName = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RELATIVE_PATH);
                ExternalMediaFinder emf = new ExternalMediaFinder(context);
                MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                while (cursor.moveToNext()) {
                    String id = cursor.getString(_id);
                    // The item URI is built under the video collection from the row id, not under
                    // the Files URI that was queried.
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    if (MediaStoreWriter.canOpen(context, uri)) {
                        String name = cursor.getString(displayName);
                        String size = cursor.getString(sizeIndex);
                        String path = cursor.getString(pathIndex);
                        // Rows missing any of name, size or path are skipped.
                        if (size != null && name != null && path != null) {
                            ScreenRecorderHelper.logDebug("Load video uri: " + path + " " + name);
                            UriVideo video = new UriVideo();
                            // Joins relative path and display name, e.g.
                            // "Movies/RecScreenRecorder/" + "clip.mp4" gives
                            // "Movies/RecScreenRecorder/clip.mp4", and looks that up in the media
                            // directories.
                            String absolutePath = emf.findInMediaDirs(path + name);
                            UriSource videoSource = new UriSource(uri, absolutePath);
                            videoSource.relativePath = path;
                            video.source = videoSource;
                            video.name = name;
                            video.size = Long.parseLong(size);
                            boolean contains;
                            try {
                                // A row is dropped (continue) when duration is missing or
                                // unparsable, or when width or height is missing. Example:
                                // duration "15000" parses to 15000, then width "1080" and height
                                // "1920" are stored.
                                boolean hasMeta = true;
                                mediaRetriever.setDataSource(context, video.getUri());
                                String duration = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                if(duration != null) {
                                    try {
                                        video.duration = Long.parseLong(duration);
                                    } catch (Throwable e) {
                                        hasMeta = false;
                                        ScreenRecorderHelper.logError("ursdebug", e);
                                    }
                                    if (hasMeta) {
                                        String w = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                        String h = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                        if (w != null && h != null) {
                                            // A non-numeric width or height throws here and is
                                            // handled by the outer catch, which also skips the
                                            // row.
                                            video.width = Integer.parseInt(w);
                                            video.height = Integer.parseInt(h);
                                        } else {
                                            hasMeta = false;
                                        }
                                    }
                                } else {
                                    hasMeta = false;
                                }
                                if(!hasMeta) {
                                    ScreenRecorderHelper.logDebug("CAN'T READ METADATA " + video.getDisplayName());
                                    continue;
                                }
                            } catch (Throwable e) {
                                ScreenRecorderHelper.logError("ursdebug", e);
                                continue;
                            }
                            // Duplicates are judged by the items' equals, so only the first
                            // matching entry is kept, in cursor order.
                            contains = results.contains(video);
                            if (!contains) {
                                results.add(video);
                            }
                        }
                    }
                }
                // One retriever serves every row and is released once, after the loop.
                mediaRetriever.release();
                cursor.close();
            }
        } else if (files != null) {
            ArrayList<File> allFiles = new ArrayList<>();
            for (File baseDirectory : files) {
                // Cancellation is checked once per directory and once per file, and stops the scan
                // early.
                if (isCancelled()) {
                    break;
                }
                if (baseDirectory.isDirectory()) {
                    File[] subfiles = baseDirectory.listFiles();
                    if (subfiles != null) {
                        for (File file : subfiles) {
                            if (file != null) {
                                // Short-circuit evaluation means allFiles.add runs only for
                                // non-directory, non-hidden, existing files whose path ends with
                                // ".mp4" (case-sensitive). The string itself is discarded.
                                String out = "Added" + (file != null && !file.isDirectory() && file.getAbsolutePath().endsWith(".mp4") && !file.isHidden() && file.exists() && allFiles.add(file));
                            }
                        }
                    }
                }
            }
            File[] allFilesArray = allFiles.toArray(new File[allFiles.size()]);
            // Files are collected first and sorted as a whole, so the result order follows
            // FileComparator and not directory order.
            Arrays.sort(allFilesArray, new FileComparator(this));
            for (File subfile : allFilesArray) {
                if (isCancelled()) {
                    break;
                }

                try {
                    LocalFileItem baseFileItem = new LocalFileItem();
                    // Marks files whose absolute path contains the app's external files path.
                    if (subfile.getAbsolutePath().contains(ScreenRecorderHelper.getAppExternalFilesPath(contextRef.get()))) {
                        baseFileItem.inAppDir = true;
                    } else {
                        baseFileItem.inAppDir = false;
                    }
                    baseFileItem.file = subfile;
                    if (baseFileItem.file != null) {
                        baseFileItem.name = subfile.getName();
                    }
                    baseFileItem.size = subfile.length();
                    boolean contains = results.contains(baseFileItem);
                    if (!contains) {
                        results.add(baseFileItem);
                    }
                } catch (Throwable ignored) {
                    Context context = contextRef.get();
                    ScreenRecorderHelper.logError("ursdebug", ignored);
                }
            }
        }
        return results;
    }

    @Override
    public void onPostExecute(CopyOnWriteArrayList<BaseItem> results) {
        // The listener must be a MainActivity.CheckoutListener, or this cast throws.
        MainActivity.CheckoutListener checkoutListener = (MainActivity.CheckoutListener) listener;
        checkoutListener.getActivity().runOnUiThread(new RecordingListUpdater(checkoutListener, results));
        super.onPostExecute(results);
    }

    /**
     * Marker type with no methods; onPostExecute casts it to MainActivity.CheckoutListener.
     */
    public interface LoadListener {
    }
}
