/*
 * Reads duration, dimensions and a thumbnail frame for a RecordVideo10 through one
 * MediaMetadataRetriever opened on the record's Uri during construction. The record is held only
 * weakly, so readMetadata and handleThumbnail return early once it has been collected. Callers
 * construct the retriever, call readMetadata and/or handleThumbnail, then call close to release
 * it.
 */
package us.drabevan.screen.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.ErrorReporter;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.models.RecordVideo10;
import us.drabevan.screen.utils.FileUtils;

public class MetaRetriever {
    MediaMetadataRetriever mMediaMetadataRetriever;
    Context mContext;
    WeakReference<RecordVideo10> mWeakReferenceRecordVideo10;

    public MetaRetriever(Context context, RecordVideo10 recordVideo10) {
        mMediaMetadataRetriever = new MediaMetadataRetriever();
        mContext = context;
        try {
            // If the source cannot be set, the retriever is released before the exception is
            // rethrown, so a failed construction holds no retriever open.
            mMediaMetadataRetriever.setDataSource(mContext, recordVideo10.getUri());
        } catch (RuntimeException e) {
            close();
            throw e;
        }
        mWeakReferenceRecordVideo10 = new WeakReference<>(recordVideo10);
    }

    public void close() {
        if (mMediaMetadataRetriever != null) {
            try {
                mMediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    public void handleThumbnail(String fileName, Uri uri) {
        Helper.logD("handleThumbnail " + uri.toString());
        RecordVideo10 recordVideo10 = mWeakReferenceRecordVideo10.get();
        if (recordVideo10 == null)
            return;
        // A thumbnail already saved under this file name is reused, and no frame is extracted.
        File file = FileUtils.getThumbnailFile(fileName, mContext, "png");
        if (file != null && file.exists()) {
            Helper.logD("thumbnail is already exist " + file.getPath());
            recordVideo10.setThumbnailFile(file);
        } else {
            Bitmap bmpThumbnailO = mMediaMetadataRetriever.getFrameAtTime();
            if (bmpThumbnailO != null) {
                try {
                    // The extracted frame is scaled and cropped to 640x480, then saved to internal
                    // storage under the same file name so the lookup above finds it next time.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bmpThumbnailO, 640, 480);
                    File pathFile = FileUtils.saveThumbnailToInternalStorage(mContext, thumbnail, fileName);
                    if (pathFile != null && pathFile.exists()) {
                        Helper.logI("thumbnail saved! " + pathFile.getName());
                        recordVideo10.setThumbnailFile(pathFile);
                    } else
                        Helper.logI("thumbnail failed! " + (pathFile != null ? pathFile.getName() : fileName));
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                    Helper.logEx(e);
                }
            }
        }
    }

    /**
     * Returns true only when duration, width and height are all present and the duration parses.
     */
    public boolean readMetadata() {
        RecordVideo10 recordVideo10 = mWeakReferenceRecordVideo10.get();
        if (recordVideo10 == null)
            return false;
        String time = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (time == null)
            return false;
        try {
            // The duration is stored before the dimensions are checked, so a later false return
            // can still leave the record's duration updated.
            recordVideo10.setDuration(Long.parseLong(time));
        } catch (Throwable e) {
            Helper.logEx(mContext, e);
            return false;
        }
        String width = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (width != null && height != null) {
            recordVideo10.setWidth(Integer.parseInt(width));
            recordVideo10.setHeight(Integer.parseInt(height));
        } else {
            return false;
        }
        return true;
    }
}
