/*
 * Builds a RecyclerView list of custom watermarks from the subdirectories of a directory, newest
 * first, and lets the user select, edit or delete one. The constructor scans the directory once,
 * and a subdirectory whose watermark image is missing or fails to decode is handed to a cleanup
 * task instead of being listed. Tapping a name or icon stores that entry as the current watermark
 * preference. Delete asks for confirmation, removes the directory on a worker thread, drops the
 * row on the UI thread and then picks a new current watermark if needed. Both changes are reported
 * to the listener as a CUSTOM_WATERMARK_CHANGED event.
 */
package us.drabevan.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ar.coroutinesupport.CoroutineExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import us.drabevan.screen.coroutineTasks.DeleteEmptyFileTask;
import us.drabevan.screen.dialog.MaterialDialogDelegate;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.holders.WatermarkViewHolder;
import us.drabevan.screen.utils.FileUtils;
import us.drabevan.screen.utils.MessageEvent;
import us.drabevan.screen.watermark.Watermark;

public class WatermarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for preferences, file lookups, colours and starting activities; the delete dialog only
     * opens when it is an Activity.
     */
    public final Context mContext;
    /**
     * Rows in display order, so holder positions index straight into it; it is filled only by
     * createData and shrunk only by deleteWatermark.
     */
    private final ArrayList<Watermark> mDataSet;
    /**
     * Directory whose subdirectories become rows; when null, the list stays empty.
     */
    private final File mDir;
    /**
     * Read only in createData to set isActive, so a later setActive does not change which row is
     * highlighted.
     */
    private final String mCustomWatermarkCurrent;
    /**
     * May be null, in which case changes are only written to preferences.
     */
    private PostExecuteListener mPostExecuteListener;

    /**
     * createData runs synchronously here, so listing the directory and decoding every image happen
     * on the calling thread.
     */
    public WatermarkAdapter(Context context, File dir, String customWatermarkCurrent) {
        mContext = context;
        mDir = dir;
        mCustomWatermarkCurrent = customWatermarkCurrent;
        mDataSet = new ArrayList<>();
        createData();
    }

    /**
     * Reads the recording preferences through a callback and, if the deleted name was current,
     * points the current preference at the first remaining row, or clears both the current name
     * and the upload path when no rows are left.
     */
    private void afterWatermarkDelete(final String fileName) {
        PreferenceHelper.preferences(mContext, new PostExecuteListener() {
            @Override
            public void onGetRecordingPreferences(RecordingPreferences preferences) {
                // With no preferences, nothing is changed and the listener is not notified.
                if (preferences == null) {
                    Helper.logW("WatermarkAdapter.afterWatermarkDelete preferences is null");
                    return;
                }
                // The deleted watermark was the current one: fall back to the first remaining one
                if (TextUtils.equals(preferences.getCustomWatermarkCurrent(), fileName)) {
                    if (mDataSet != null && mDataSet.size() > 0) {
                        PreferenceHelper.putString(mContext, R.string.settings_key_custom_watermark_current, mDataSet.get(0).fileName);
                    } else {
                        PreferenceHelper.putString(mContext, R.string.settings_key_custom_watermark_current, "", false);
                        PreferenceHelper.putString(mContext, R.string.settings_key_custom_watermark_upload_path, "", true);
                    }
                }
                // The listener is notified whether or not the deleted watermark was the current
                // one.
                if (mPostExecuteListener != null) {
                    mPostExecuteListener.onPostExecute(new MessageEvent("CUSTOM_WATERMARK_CHANGED"));
                }
            }
        });
    }

    /**
     * Only directories count as watermarks and plain files are ignored; listFiles returns null for
     * an unreadable directory, which leaves the list empty.
     */
    private void createData() {
        if (mDir == null) {
            return;
        }
        final ArrayList<File> list = new ArrayList<>();
        final File[] files = mDir.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isDirectory()) {
                    list.add(file);
                }
            }
        }
        final File[] arr = list.toArray(new File[list.size()]);
        // Newest first
        Arrays.sort(arr, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Arguments are reversed to sort in descending order: directories modified at 200
                // and 100 come out as 200, then 100.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (final File file : arr) {
            if (file != null) {
                final File fileWatermark = FileUtils.getFileWatermark(mContext, file.getName());
                if (fileWatermark != null) {
                    // A missing or undecodable image file is passed to launchCoroutine and its
                    // directory gets no row.
                    if (!fileWatermark.exists()) {
                        launchCoroutine(fileWatermark);
                    } else {
                        // Decoding only checks that the image is valid; the bitmap is not kept,
                        // and the row loads the image again by URI when it is bound.
                        final Bitmap bitmap = BitmapFactory.decodeFile(fileWatermark.getAbsolutePath());
                        if (bitmap == null) {
                            launchCoroutine(fileWatermark);
                        } else {
                            final Watermark watermark = new Watermark();
                            watermark.fileName = file.getName();
                            // When no current name was given, isActive keeps the Watermark
                            // default.
                            if (mCustomWatermarkCurrent != null) {
                                watermark.isActive = TextUtils.equals(mCustomWatermarkCurrent, watermark.fileName);
                            }
                            if (mDataSet != null) {
                                mDataSet.add(watermark);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The position is read from the holder when the user confirms; -1, the value for an unbound
     * holder, is rejected below.
     */
    private void deleteWatermark(final int adapterPosition) {
        if (mDataSet == null) {
            return;
        }
        if (adapterPosition < 0 || adapterPosition > mDataSet.size()) {
            return;
        }
        final Watermark watermark = mDataSet.get(adapterPosition);
        if (watermark == null) {
            return;
        }
        final File watermarkFileDir = FileUtils.getWatermarkFileDir(mContext, watermark.fileName);
        if (watermarkFileDir == null) {
            return;
        }
        // If the directory no longer exists, nothing is deleted and the row stays.
        if (watermarkFileDir.isDirectory()) {
            try {
                // The recursive delete runs off the UI thread; a failure is only logged, and the
                // row is removed anyway.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtils.deleteDirectory(watermarkFileDir);
                        } catch (Throwable e) {
                            Helper.logEx(mContext, e);
                        }
                    }
                });
                thread.start();
            } catch (Throwable e) {
                Helper.logEx(mContext, e);
            }
            // The list change and notifyItemRemoved are posted to the UI thread because the
            // RecyclerView must be updated there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDataSet.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);
                    } catch (Throwable e) {
                        Helper.logEx(mContext, e);
                    }
                }
            });
            // Runs at once, without waiting for the delete thread or the posted row removal.
            afterWatermarkDelete(watermark.fileName);
        }
    }

    /**
     * Runs DeleteEmptyFileTask on the given file through CoroutineExecutor, using a scope whose
     * context is built again on each getCoroutineContext call.
     */
    private void launchCoroutine(final File watermarkFileDir) {
        final CoroutineScope scope = new CoroutineScope() {
            @Override
            public CoroutineContext getCoroutineContext() {
                // Main dispatcher combined with a fresh job
                final CompletableJob job = JobKt.Job(null);
                final CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                final MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                return mainDispatcher.plus(job);
            }
        };
        final CoroutineExecutor executor = new CoroutineExecutor(scope);
        final DeleteEmptyFileTask task = new DeleteEmptyFileTask(watermarkFileDir);
        executor.execute(task);
    }

    /**
     * Drops the runnable when the context is null or not a ContextThemeWrapper, in which case the
     * deleted row stays in the list.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (!(mContext instanceof ContextThemeWrapper)) {
            return;
        }
        ((Activity) mContext).runOnUiThread(runnable);
    }

    /**
     * Writes the chosen file name as the current watermark and notifies the listener; no row's
     * isActive flag is changed and no row is rebound.
     */
    private void setActive(int position) {
        if (mDataSet == null) {
            return;
        }
        if (position < 0 || position > mDataSet.size()) {
            return;
        }
        final Watermark watermark = mDataSet.get(position);
        if (watermark == null) {
            return;
        }
        PreferenceHelper.putString(mContext, R.string.settings_key_custom_watermark_current, watermark.fileName);
        if (mPostExecuteListener != null) {
            mPostExecuteListener.onPostExecute(MessageEvent.create("CUSTOM_WATERMARK_CHANGED"));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the rows that passed the image check in createData.
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only WatermarkViewHolder instances are bound; other holders are left untouched.
        if (!Helper.instanceOf(holder, WatermarkViewHolder.class)) {
            return;
        }
        if (mDataSet == null) {
            return;
        }

        if (position < 0 || position > mDataSet.size()) {
            return;
        }
        final Watermark watermark = mDataSet.get(position);
        WatermarkViewHolder viewHolder = (WatermarkViewHolder) holder;
        if (viewHolder.textViewFileName != null) {
            viewHolder.textViewFileName.setText(watermark.fileName);
            if (mContext != null) {
                // The active row uses the black-or-white text colour and the others use the list
                // watermark colour.
                final int color = watermark.isActive
                        ? ContextCompat.getColor(mContext, R.color.text_color_black_or_white)
                        : ContextCompat.getColor(mContext, R.color.list_watermark_color);
                viewHolder.textViewFileName.setTextColor(color);
            }
            viewHolder.textViewFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind time, so the click
                    // stays correct after deletions shift rows.
                    WatermarkAdapter.this.setActive(holder.getBindingAdapterPosition());
                }
            });
        }
        if (viewHolder.imageViewIcon != null) {
            viewHolder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WatermarkAdapter.this.setActive(holder.getBindingAdapterPosition());
                }
            });
            // The icon is loaded again from the image file URI on every bind.
            viewHolder.imageViewIcon.setImageURI(Uri.fromFile(FileUtils.getFileWatermark(mContext, watermark.fileName)));
            if (watermark.isActive) {
                // Fully opaque for the active watermark; other rows get alpha 100 of 255, roughly
                // 39%.
                viewHolder.imageViewIcon.setImageAlpha(255);
            } else {
                viewHolder.imageViewIcon.setImageAlpha(100);
            }
        }
        if (viewHolder.buttonDelete != null) {
            viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!(mContext instanceof Activity)) {
                        return;
                    }
                    final MaterialDialogDelegate alertDialog = new MaterialDialogDelegate((Activity) mContext);
                    // Deletion runs only after the user confirms "Yes", using the holder's
                    // position at that moment.
                    alertDialog.showSimpleAlertDialogYes(R.string.are_you_sure, () -> deleteWatermark(holder.getBindingAdapterPosition()));
                }
            });
        }
        if (viewHolder.buttonEdit != null) {
            viewHolder.buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext == null) {
                        return;
                    }
                    final int position = holder.getBindingAdapterPosition();
                    // Rejects -1 from an unbound holder and any position past the end of the list.
                    if (mDataSet != null && position >= 0 && position < mDataSet.size()) {
                        final Watermark watermark = mDataSet.get(position);
                        if (watermark != null) {
                            // The edit screen receives the watermark's directory name under
                            // EXTRA_FILE_NAME; a failure to start it is only logged.
                            final Intent intent = new Intent(mContext, WatermarkNewActivity.class);
                            intent.putExtra("EXTRA_FILE_NAME", watermark.fileName);
                            try {
                                mContext.startActivity(intent);
                            } catch (Throwable e) {
                                Helper.logEx(mContext, e);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_custom_watermark, parent, false);
        return new WatermarkViewHolder(view);
    }

    /**
     * Replaces any previous listener; pass null to stop notifications.
     */
    public void setPostExecuteListener(PostExecuteListener l) {
        mPostExecuteListener = l;
    }
}
