/*
 * On API 29 and later, this worker walks the shared `pendingThumbnails` list and handles each
 * `UriVideo` in it. When `queryEnabled` is set, it first reads the video's MediaStore row to
 * rebuild its `UriSource`, display name, duration and size. It then loads a 640x480 thumbnail
 * through the ContentResolver and sets it on every adapter item with the same URI, posting one UI
 * update per changed index. The three static fields are the only input and must be assigned before
 * the work runs. Any run that reaches the end reports success, even when single items failed.
 */
package us.drabevan.screen.workers;

import static unnamed.ScreenRecorderHelper.logDebug;
import static unnamed.ScreenRecorderHelper.logError;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ScreenAdapter;
import unnamed.UriVideo;
import unnamed.BaseItem;
import unnamed.UriSource;
import unnamed.Logger2;
import unnamed.ExternalMediaFinder;
import unnamed.ThumbnailUpdateRunnable;

public class LoadThumbnailsWorker extends Worker {

    /**
     * Target for finished thumbnails; items are matched against `adapter.items` by URI. While it
     * is null, thumbnails are still loaded but never applied.
     */
    @SuppressLint("StaticFieldLeak")
    public static ScreenAdapter adapter;
    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so other threads may add or remove items
     * during a run without a ConcurrentModificationException. Items added after the loop starts
     * wait for the next run.
     */
    public static CopyOnWriteArrayList<BaseItem> pendingThumbnails;
    /**
     * When false, the MediaStore query and metadata extraction are skipped and only the thumbnail
     * is loaded.
     */
    public static boolean queryEnabled;

    public LoadThumbnailsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        // `loadThumbnail` and the RELATIVE_PATH column need API 29. On older devices the worker
        // does nothing and still succeeds.
        if (Build.VERSION.SDK_INT >= 29) {

            final ContentResolver contentResolver =
                    getApplicationContext().getContentResolver();

            logDebug("LoadThumbnailWorker.doWork");
            // Items that are not `UriVideo` are skipped.
            for (BaseItem item : pendingThumbnails) {
                if (item instanceof UriVideo) {
                    UriVideo video = (UriVideo) item;
                    if (queryEnabled) {
                        Context context = getApplicationContext();
                        Cursor cursor = null;
                        try {
                            // The query targets the item's own URI with no selection, so only its
                            // first row is used (see the `moveToNext` check). A null cursor skips
                            // straight to thumbnail loading.
                            cursor =
                                    context.getContentResolver()
                                            .query(video.getUri(),
                                                    new String[]{MediaStore.MediaColumns._ID,
                                                            MediaStore.Video.Media.DISPLAY_NAME,
                                                            MediaStore.Video.Media.SIZE,
                                                            MediaStore.Video.Media.RELATIVE_PATH},
                                                    null, null);
                            if (cursor != null) {
                                // A new retriever is made for each item and released in the
                                // finally block below, whether extraction worked or not.
                                @SuppressLint("Recycle")
                                MediaMetadataRetriever retriever
                                        = new MediaMetadataRetriever();
                                ExternalMediaFinder fileHelper = new ExternalMediaFinder(context);
                                // `getColumnIndexOrThrow` throws if a column is missing. The outer
                                // catch logs that and the thumbnail is still attempted.
                                int idColumn =
                                        cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                                int nameColumn =
                                        cursor.getColumnIndexOrThrow(
                                                MediaStore.Video.Media.DISPLAY_NAME);
                                int relativePath =
                                        cursor.getColumnIndexOrThrow(
                                                MediaStore.Video.Media.RELATIVE_PATH);
                                if (cursor.moveToNext()) {
                                    Uri contentUri = Uri.withAppendedPath(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            cursor.getString(idColumn));
                                    String name = cursor.getString(nameColumn);
                                    String thePath = cursor.getString(relativePath);
                                    // The relative path and the display name are joined as-is, so
                                    // "Movies/" plus "clip.mp4" is looked up as "Movies/clip.mp4".
                                    String bestFileMatch =
                                            fileHelper.findInMediaDirs(thePath + name);
                                    UriSource source = new UriSource(contentUri, bestFileMatch);
                                    source.relativePath = thePath;
                                    video.source = source;
                                    video.displayName = name;
                                    try {
                                        // Metadata errors are only logged; the item keeps its new
                                        // source and name and goes on to thumbnail loading.
                                        retriever.setDataSource(context,
                                                video.getUri());
                                        String time =
                                                retriever.extractMetadata(
                                                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        // Without a duration, the width and height are left
                                        // untouched.
                                        if (time != null) {
                                            try {
                                                video.duration = Long.parseLong(time);
                                                String widthString =
                                                        retriever.extractMetadata(
                                                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                                String heightString =
                                                        retriever.extractMetadata(
                                                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                                                // Both values must be present. If the height fails
                                                // to parse after the width did, the width stays
                                                // updated and the inner catch logs the error.
                                                if (widthString != null && heightString != null) {
                                                    video.width = Integer.parseInt(widthString);
                                                    video.height = Integer.parseInt(heightString);
                                                }
                                            } catch (Throwable tex) {
                                                logError("ursdebug", tex);
                                            }
                                        }
                                    } catch (Throwable ex) {
                                        logError("ursdebug", ex);
                                    } finally {
                                        retriever.release();
                                    }
                                    if (name != null && thePath != null) {
                                        logDebug(thePath + ' ' + name);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Query or metadata setup failures are logged here, and the thumbnail
                            // load below still runs for this item.
                            Logger2.logException(ex);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    Bitmap bitmap = null;
                    logDebug("trying to get uri for " + video.getUri());
                    try {
                        // Only an IOException is caught here; the bitmap then stays null and no
                        // adapter item is changed.
                        bitmap =
                                contentResolver.loadThumbnail(video.getUri(),
                                        new Size(640, 480), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A missing adapter and a failed load both end up in the "bitmap is null" log.
                    if (adapter != null && bitmap != null) {
                        Uri uri = video.getUri();
                        // Put the thumbnail on every adapter item showing the same video
                        if (adapter.items != null) {
                            for (int i = 0; i < adapter.items.size(); i++) {
                                BaseItem listItem = adapter.items.get(i);
                                // Excluded items are skipped. URIs are compared as strings, so
                                // separate Uri objects for the same video still match.
                                if (!listItem.isExcluded() && listItem instanceof UriVideo) {
                                    UriVideo listVideo = (UriVideo) listItem;
                                    if (listVideo.getUri() != null
                                            && listVideo.getUri().toString().equals(uri.toString())) {
                                        logDebug("set thumbnail " + bitmap.getWidth() + " for "
                                                + uri.getPath());
                                        adapter.items.get(i).thumbnail = bitmap;
                                        logDebug("UPDATE " + i);
                                        // The bitmap is set on the item at once, and the refresh
                                        // for index `i` is handed to the adapter through
                                        // `postUpdate`.
                                        adapter.postUpdate(new ThumbnailUpdateRunnable(adapter, i));
                                    }
                                }
                            }
                        }
                    } else {
                        logDebug("bitmap is null");
                    }
                }
            }
        }
        logDebug("LoadThumbnailWorker is done");
        return Result.success();
    }

}
