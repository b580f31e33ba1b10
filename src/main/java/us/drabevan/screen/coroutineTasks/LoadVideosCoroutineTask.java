/*
 * Builds the list of recorded videos, newest first. On API 29 and later it queries MediaStore for
 * entries whose relative path contains the recorder folder; below that it scans the given
 * directories for mp4 files and reads each with MediaMetadataRetriever. When the storage
 * preference is "1" and an extra folder URI is set, the direct children of that document tree are
 * added as well. Every loader writes into mDataSet, which onDoingJob replaces first and sorts by
 * modification date at the end.
 */
package us.drabevan.screen.coroutineTasks;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.documentfile.provider.DocumentFile;
import unnamed.UiTaskListener;

import us.drabevan.screen.ResolverUri;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.models.RecordVideo;
import us.drabevan.screen.models.RecordVideo10;
import us.drabevan.screen.models.RecordVideoBase;
import us.drabevan.screen.models.UriEx;
import us.drabevan.screen.record.MetaRetriever;
import us.drabevan.screen.utils.FileManager;
import us.drabevan.screen.utils.FileUtils;

/**
 * Loads videos from MediaStore or filesystem.
 * Video from {@code additionalUriFolderForVideos} is loaded if this setting is set
 */
public class LoadVideosCoroutineTask implements UiTaskListener<CopyOnWriteArrayList<RecordVideoBase>> {

    public static final String TAG = "LoadVideosCoroutineTask";

    /**
     * Shared by all loaders within one onDoingJob run; a new instance is assigned at the start of
     * each run, so a list returned by an earlier run is left untouched.
     */
    private CopyOnWriteArrayList<RecordVideoBase> mDataSet = new CopyOnWriteArrayList<>();
    /**
     * Held weakly so the task does not keep the context alive; get() returns null once it has been
     * collected.
     */
    private final WeakReference<Context> mWeakReferenceContext;
    /**
     * May be null, in which case the filesystem scan adds nothing.
     */
    private final File[] mDirs;

    public LoadVideosCoroutineTask(Context context, File[] paths) {
        mWeakReferenceContext = new WeakReference<>(context);
        mDirs = paths;
    }

    @Override
    public void onPreExecuteOnUI() {

    }

    private void addVideo(File file) {
        try {
            RecordVideo video = new RecordVideo();
            // Marked temporary when its absolute path contains the external cache directory path
            // string.
            video.setTemporary(file.getAbsolutePath().contains(FileUtils.getExternalCacheDirs(
                    mWeakReferenceContext.get())));
            video.setFile(file);
            // Provisional value, replaced by the duration below; a video whose metadata cannot be
            // read returns early and is never added.
            video.setVideoLengthMillis(file.length());
            video.setDateModified(file.lastModified());

            File thumbnail = FileUtils.getThumbnailFile(file.getName(), mWeakReferenceContext.get(), "png");
            if (thumbnail != null && thumbnail.exists()) {
                video.setThumbnailFile(thumbnail);
            }

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

            try {
                try {
                    mediaMetadataRetriever.setDataSource(mWeakReferenceContext.get(), Uri.fromFile(file));
                } catch (Throwable th) {
                    Helper.logEx(mWeakReferenceContext.get(), th);
                    // The retriever is still released by the finally block.
                    return;
                }

                String time = mediaMetadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);

                // A file with no duration is skipped.
                if (time == null) return;

                long timeInMillis;
                try {
                    timeInMillis = Long.parseLong(time);
                } catch (Throwable th) {
                    Helper.logEx(mWeakReferenceContext.get(), th);
                    // An unparsable duration keeps the video, with length 0.
                    timeInMillis = 0L;
                }

                String wt = mediaMetadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                String ht = mediaMetadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                video.setVideoLengthMillis(timeInMillis);
                video.setVideoSize(file.length());
                // A missing width or height makes parseInt throw; the catch below logs it and the
                // video is not added.
                video.setVideoWidth(Integer.parseInt(wt));
                video.setVideoHeight(Integer.parseInt(ht));

                // Skips a video equal to one already in the list.
                if (!mDataSet.contains(video)) {
                    mDataSet.add(video);
                }
            } catch (Throwable th) {
                Helper.logEx(mWeakReferenceContext.get(), th);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Throwable th) {
            Helper.logEx(mWeakReferenceContext.get(), th);
        }
    }

    /**
     * Adds one RecordVideo10 per MediaStore row whose content still resolves, that has name, size
     * and path, and whose metadata can be read.
     */
    private void loadVideosWithCursor() {
        Context context = mWeakReferenceContext.get();
        if (context == null) {
            return;
        }

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.PARENT,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.RELATIVE_PATH,
        };

        String selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
        String[] selectionArgs = new String[]{"%RecScreenRecorder%"};
        // Rows come newest first from the primary external volume; the LIKE pattern matches any
        // relative path containing the folder name.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external_primary"), projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }

        int idColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Files.FileColumns._ID);
        int nameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
        int sizeColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        int modifiedColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
        int relativePathColumn =
                cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

        while (cursor.moveToNext()) {
            // The row ID is appended to the video collection URI to address the item.
            Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    cursor.getString(idColumn));

            // Skip entries whose content no longer exists
            if (!FileManager.isContentUriExists(context, contentUri)) {
                continue;
            }

            String displayName = cursor.getString(nameColumn);
            String relativePath = cursor.getString(relativePathColumn);
            String size = cursor.getString(sizeColumn);

            if (size == null || displayName == null || relativePath == null) {
                continue;
            }

            Helper.logI("Load video uri: " + relativePath + " " + displayName);
            RecordVideo10 video = new RecordVideo10();
            video.setUriEx(new UriEx(contentUri).setRelativePath(relativePath));

            MetaRetriever metaRetriever = null;

            try {
                metaRetriever = new MetaRetriever(context, video);
                // The finally block closes the retriever even when continue skips the row.
                boolean ready = metaRetriever.readMetadata();

                if (!ready) {
                    Helper.logI("CAN'T READ METADATA " + video.getTitle());
                    continue;
                }
            } catch (Throwable th) {
                Helper.logEx(context, th);
                continue;
            } finally {
                if (metaRetriever != null) {
                    metaRetriever.close();
                }
            }

            video.setTitle(displayName);
            // The size column is read as text and parsed here.
            video.setVideoSize(Long.parseLong(size));
            // MediaStore gives seconds; multiplying converts to milliseconds, e.g. 5 becomes 5000,
            // the same unit as File.lastModified.
            video.setDateModified(cursor.getLong(modifiedColumn) * 1000L);

            if (!mDataSet.contains(video)) {
                mDataSet.add(video);
            }
        }
        cursor.close();
    }

    /**
     * Not recursive: only files directly under the tree root with MIME type video/mp4 are added,
     * flagged as document-tree videos and passed to ResolverUri.ResolverPreQ with their URI.
     */
    private void loadVideosWithDocumentTree(Context context, String strUri) {

        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(strUri));

        if (!document.exists()) {
            Helper.logW("Can't read uri! " + document.getUri());
            return;
        }

        if (!document.isDirectory()) {
            Helper.logW("Uri is not directory! " + document.getUri());
            return;
        }

        for (DocumentFile documentNode : document.listFiles()) {
            // Directories and unreadable or missing entries are skipped.
            if (!documentNode.isFile() || !documentNode.canRead() || !documentNode.exists()) {
                Helper.logW("Document does not exist " + documentNode.getUri().toString());
                continue;
            }

            Helper.logD("Trying to read " + documentNode.getName());
            Helper.logD("Uri=" + documentNode.getUri().toString());

            if (documentNode.getType().equals("video/mp4")) {
                RecordVideo10 video = new RecordVideo10();

                video.setUriEx(new UriEx(documentNode.getUri()));
                video.setDocumentTree(true);
                ResolverUri.ResolverPreQ(context, documentNode.getUri(), video);

                if (!mDataSet.contains(video)) {
                    mDataSet.add(video);
                }
            }
        }

    }

    /**
     * Gathers visible files ending in ".mp4" (case-sensitive) from the immediate contents of each
     * directory; subdirectories are not entered.
     */
    private void loadVideosWithFilesystem() {

        if (mDirs == null) {
            return;
        }

        List<File> fileTmp = new ArrayList<>();

        for (File path : mDirs) {
            if (!path.isDirectory()) {
                continue;
            }

            File[] fileList = path.listFiles();
            if (fileList == null) {
                continue;
            }

            for (File file : fileList) {
                if (file == null || file.isDirectory())
                    continue;

                if (!file.getAbsolutePath().endsWith(".mp4")
                        || file.isHidden() || !file.exists()) {
                    continue;
                }

                fileTmp.add(file);
            }

        }

        // Sorting newest first makes addVideo process files in that order; onDoingJob re-sorts the
        // full list anyway.
        File[] files = fileTmp.toArray(new File[0]);

        // Newest first
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        for (File file : files) {
            addVideo(file);
        }
    }

    @Override
    public CopyOnWriteArrayList<RecordVideoBase> onDoingJob() {
        // Fresh list on each run so results do not accumulate.
        mDataSet = new CopyOnWriteArrayList<>();

        if (SdkHelper.isGreaterOrEquals29) {
            loadVideosWithCursor();
        } else {
            loadVideosWithFilesystem();
        }

        // Also load videos using DocumentTree if uri is set
        Context context = mWeakReferenceContext.get();
        // The document tree is read in addition to, not instead of, the MediaStore or filesystem
        // results.
        if (context != null && PreferenceHelper.getRecordingPreferences(context)
                .getStorage().equals("1")) {

            String strUri = PreferenceHelper.getRecordingPreferences(context).getAdditionalUriFolderForVideos();
            if (!TextUtils.isEmpty(strUri)) {
                loadVideosWithDocumentTree(context, strUri);
            }
        }

        // Sorts a plain copy, then clears and refills mDataSet so the same instance is returned,
        // newest first; the sort is stable, so equal dates keep their load order.
        List<RecordVideoBase> newList = new ArrayList<>(mDataSet);

        Collections.sort(newList, new Comparator<RecordVideoBase>() {
            public int compare(RecordVideoBase f1, RecordVideoBase f2) {
                return Long.compare(f2.getDateModified(), f1.getDateModified());
            }
        });
        mDataSet.clear();
        mDataSet.addAll(newList);

        return mDataSet;
    }

    @Override
    public void onPostExecuteOnUI(CopyOnWriteArrayList<RecordVideoBase> result) {

    }

}
