/*
 * Fills in thumbnail, duration and resolution for video entries of a shared list on a background
 * thread, either for every index or for one index fixed at construction. Each index that succeeds
 * is published as progress so the listener can refresh that row. Indexes that fail are collected
 * and handed to onBadFileDeleted after the run, before onPostExecute. Ad entries are skipped and
 * counted as neither.
 */
package us.drabevan.screen.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.interfaces.PostExecuteListenerInterface;
import us.drabevan.screen.record.VideoList;
import us.drabevan.screen.utils.FileUtils;

public class LoadDurationAsyncTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = "us.drabevan.screen." + LoadDurationAsyncTask.class.getSimpleName();

    private final WeakReference<Context> mWeakContext;
    private final ArrayList<VideoList> mVideoLists;
    private PostExecuteListenerInterface mPostExecuteListener;
    /**
     * -1 means process the whole list; any value above -1 limits the run to that one index.
     */
    private int mIndex = -1;
    /**
     * Collects positions that failed for any reason, not only deleted files: an unreadable file or
     * a missing duration also lands here.
     */
    private List<Integer> mDeletedPositions = new ArrayList<>();

    /**
     * @param context    context
     * @param videoLists videoLists
     */
    public LoadDurationAsyncTask(Context context, ArrayList<VideoList> videoLists) {
        mWeakContext = new WeakReference<>(context);
        mVideoLists = videoLists;
    }

    /**
     * @param context    context
     * @param videoLists videoLists
     * @param index      index of the only item to process
     */
    public LoadDurationAsyncTask(Context context, ArrayList<VideoList> videoLists, int index) {
        mWeakContext = new WeakReference<>(context);
        mVideoLists = videoLists;
        mIndex = index;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mIndex > -1) {
            if (isAdAtIndex(mIndex)) {
                return null;
            }
            if (processAtIndex(mIndex)) {
                publishProgress(mIndex);
            } else {
                mDeletedPositions.add(mIndex);
            }
        } else {
            // Each non-ad index is either published or recorded as failed, e.g. entries [video,
            // ad, missing file] yield progress 0 and failed positions [2].
            for (int i = 0; i < mVideoLists.size(); i++) {
                if (isAdAtIndex(i)) {
                    continue;
                }
                if (processAtIndex(i)) {
                    publishProgress(i);
                } else {
                    mDeletedPositions.add(i);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mPostExecuteListener != null) {
            // The failure callback fires only when at least one position failed, and always before
            // onPostExecute; with no listener set, nothing is reported.
            if (mDeletedPositions.size() > 0) {
                mPostExecuteListener.onBadFileDeleted(mDeletedPositions);
            }
            mPostExecuteListener.onPostExecute();
        }
    }

    private boolean isAdAtIndex(int i) {
        // Out-of-range or null entries do not count as ads, so they fall through to
        // processAtIndex, which rejects them and records them as failed.
        return i < mVideoLists.size() && mVideoLists.get(i) != null && mVideoLists.get(i).isAnyAd();
    }

    private boolean canProcessAtIndex(int i) {
        if (mVideoLists == null) {
            return false;
        }
        if (i < 0 || i > mVideoLists.size() - 1) {
            return false;
        }
        return mVideoLists.get(i) != null && !mVideoLists.get(i).isAnyAd();
    }

    /**
     * Returns true once the file checks and the thumbnail stage pass, even if reading metadata
     * later throws; false puts the position on the failed list.
     */
    private boolean processAtIndex(int i) {
        if (!canProcessAtIndex(i)) {
            return false;
        }
        Context context = mWeakContext.get();
        if (context == null) {
            return false;
        }
        VideoList videoList = mVideoLists.get(i);
        if (videoList == null) {
            return false;
        }

        File file = videoList.getFile();
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (!file.canRead()) {
            return false;
        }
        String fileName = file.getName();

        // Thumbnail work runs only when the entry has none yet; an existing png for the same file
        // name is reused without regenerating it.
        if (videoList.getThumbnailFile() == null) {
            File thumbnailFile = FileUtils.getThumbnailFile(fileName, context, "png");
            boolean deleted = false;

            if (thumbnailFile == null || !thumbnailFile.exists()) {
                Bitmap thumb = null;
                try {
                    thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    // A non-null bitmap keeps the video even if saving yields no usable file; the
                    // existence check below then leaves the thumbnail unset.
                    thumbnailFile = FileUtils.saveThumbnailToInternalStorage(context, thumb, fileName);
                } catch (Exception e) {
                    Helper.logEx(TAG, e);
                } finally {
                    // A video without a thumbnail is treated as broken and removed
                    if (thumb == null) {
                        // The deleted flag records whether the delete succeeded; if it did not,
                        // processing goes on to the metadata stage.
                        deleted = file.delete();
                        if (deleted) {
                            if (mWeakContext.get() != null && Helper.isDebug()) {
                                ScreenRecorderHelper.showShortToast(mWeakContext.get(), "Bad file deleted: " + file.getAbsolutePath());
                            }
                            Helper.logD(TAG, "Bad file deleted: " + file.getAbsolutePath());
                            videoList.setDeleted(true);
                        } else {
                            videoList.setDeleted(false);
                        }
                    }
                }
            }
            if (deleted) {
                return false;
            }
            if ((thumbnailFile != null) && thumbnailFile.exists()) {
                videoList.setThumbnailFile(thumbnailFile);
            }
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration rejects the entry without deleting its file.
            if (time == null) {
                retriever.release();
                return false;
            }
            long timeInMillis = 0L;
            try {
                timeInMillis = Long.parseLong(time);
            } catch (NumberFormatException e) {
                Helper.logEx(TAG, e);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();

            videoList.setVideoLengthMillis(timeInMillis);
            Locale currentLocale = Locale.getDefault();
            // Splits the duration into minutes and leftover seconds, e.g. 125500 ms gives 2
            // minutes and 125 - 120 = 5 seconds, which are passed to the format resource.
            videoList.setVideoLength(String.format(currentLocale, context.getString(R.string.format_video_length),
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillis),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(timeInMillis))));
            // Built from the raw strings, so missing metadata yields "nullxnull", while parseInt
            // then throws and leaves any dimension not yet set unchanged.
            String resolution = String.format(currentLocale, "%sx%s", width, height);
            try {
                videoList.setVideoWidth(Integer.parseInt(width));
                videoList.setVideoHeight(Integer.parseInt(height));
            } catch (NumberFormatException e) {
                Helper.logEx(TAG, e);
            }
            videoList.setVideoResolution(resolution);
        } catch (Exception e) {
            Helper.logEx(TAG, e);
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mPostExecuteListener != null) {
            mPostExecuteListener.onProgressUpdate(values[0]);
        }
        super.onProgressUpdate(values);
    }

    /**
     * Returns this for chaining. Set the listener before execute, because the progress and
     * completion callbacks read the field on the main thread and skip it when null.
     */
    public LoadDurationAsyncTask setPostExecuteListener(PostExecuteListenerInterface postExecuteListener) {
        this.mPostExecuteListener = postExecuteListener;
        return this;
    }
}
