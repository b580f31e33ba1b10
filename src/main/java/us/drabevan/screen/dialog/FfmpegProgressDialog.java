/*
 * Shows a non-cancelable dialog with a progress bar and a percent label, updated through
 * publishProgress, plus a cancel button that reports false to an optional PostExecuteListener and
 * then closes the dialog. The base class inflates and shows the layout inside its constructor, so
 * the views can be looked up right after super returns. setPostExecuteListener may be called any
 * time before the user taps cancel; without it, cancel only dismisses.
 */
package us.drabevan.screen.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;

public class FfmpegProgressDialog extends MaterialCustomDialogBuilder {

    private final ProgressBar mProgressBar;
    private final TextView mTextViewProgress;
    private PostExecuteListener mPostExecuteListener;

    public FfmpegProgressDialog(Context context) {
        super(context, R.layout.ffmpeg_progress);
        setCancelable(false);
        String percentString = String.format(Locale.getDefault(), context.getString(R.string.percent), 0);
        setText(R.id.text_progress, percentString);
        setButtonListener(R.id.button_ffmpeg_cancel, v -> onCancelButtonClicked(v));
        mTextViewProgress = findViewById(R.id.text_progress);
        mProgressBar = findViewById(R.id.progress_ffmpeg);
    }

    private void onCancelButtonClicked(View view) {
        if (mPostExecuteListener != null) {
            mPostExecuteListener.onPostExecute(false);
        }
        dismiss();
    }

    /**
     * Updates arrive only while the dialog is showing and are dropped afterwards; for example,
     * progress 42 sets the bar to 42 and formats 42 into the percent label.
     */
    public void publishProgress(int progress) {
        if (!isShowing() || (mProgressBar == null || mTextViewProgress == null)) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            String percentString = String.format(Locale.getDefault(), context.getString(R.string.percent), progress);
            mTextViewProgress.setText(percentString);
        }
        mProgressBar.setProgress(progress);
    }

    public void setPostExecuteListener(PostExecuteListener postExecuteListener) {
        mPostExecuteListener = postExecuteListener;
    }
}
