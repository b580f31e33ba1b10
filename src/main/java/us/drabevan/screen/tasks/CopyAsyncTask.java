/*
 * Copies one DocumentFile into a target File on a background thread, then shows a toast with the
 * outcome. The context is held only weakly; if it has been collected by the time the copy ends, no
 * toast appears.
 */
package us.drabevan.screen.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.R;
import us.drabevan.screen.utils.FileUtils;

public class CopyAsyncTask extends AsyncTask<DocumentFile, Void, Boolean> {
    private final WeakReference<Context> mWeakContext;
    private final File mCurrentFile;

    public CopyAsyncTask(Context context, File currentFile) {
        mWeakContext = new WeakReference<>(context);
        mCurrentFile = currentFile;
    }

    @Override
    protected Boolean doInBackground(DocumentFile... documentFiles) {
        // Only the first document passed to execute is copied, so at least one must be supplied.
        return FileUtils.copyDocument(documentFiles[0], mCurrentFile, mWeakContext.get());
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mWeakContext.get() == null) return;
        if (!success) {
            ScreenRecorderHelper.showLongToastRes(mWeakContext.get(), R.string.cant_rename);
        } else {
            ScreenRecorderHelper.showLongToastRes(mWeakContext.get(), R.string.moved);
        }
    }
}
