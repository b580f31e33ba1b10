/*
 * Crops a video off the main thread: the background step converts the millisecond bounds to whole
 * seconds and passes the source, destination and bounds to ShortenExample.crop. An optional
 * listener is called before the work starts and again after it ends, when it receives the
 * destination's absolute path. Set the listener before execute, since onPreExecute reads it.
 */
package us.drabevan.screen.trimvideo;

import android.os.AsyncTask;

import java.io.File;

import us.drabevan.screen.interfaces.TrimPostExecuteListener;

public class TrimAsyncTask extends AsyncTask<Void, Void, Void> {

    private final File mFile;
    private final File mDest;
    private final int mStartMs;
    private final int mEndMs;
    private TrimPostExecuteListener mPostExecuteListener;
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private boolean mFailed;

    TrimAsyncTask(File file, File dest, int startMs, int endMs) {
        mFile = file;
        mDest = dest;
        mStartMs = startMs;
        mEndMs = endMs;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Integer division truncates, so 1999 ms becomes second 1 and any sub-second part of
            // each bound is lost.
            int inPointSec = mStartMs / 1000;
            int outPointSec = mEndMs / 1000;
            ShortenExample.crop(mFile, mDest, inPointSec, outPointSec);
        } catch (Exception e) {
            // A failed crop is reported to the listener as a null path.
            mFailed = true;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (mPostExecuteListener != null) {
            mPostExecuteListener.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mPostExecuteListener != null) {
            mPostExecuteListener.onPostExecute(mFailed ? null : mDest.getAbsolutePath());
        }
        super.onPostExecute(aVoid);
    }

    /**
     * Returns this so the setter can be chained before execute.
     */
    public TrimAsyncTask setPostExecuteListener(TrimPostExecuteListener postExecuteListener) {
        mPostExecuteListener = postExecuteListener;
        return this;
    }
}
