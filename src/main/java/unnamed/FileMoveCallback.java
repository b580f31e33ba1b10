/*
 * Listens to a file move task and keeps the list screen in step with it. onStart shows the
 * adapter's progress indicator. onSuccess hides it and, when a target file was given at
 * construction, points the list item at that file. It then refreshes the row and the whole list,
 * sends a media-scan broadcast for the file and shows a "moved" toast. All inputs are captured in
 * final fields when the callback is built.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import us.drabevan.screen.R;

public class FileMoveCallback implements FileMoveTask.FileMoveListener {
    public final ScreenAdapter adapter;
    public final File file;
    public final LocalFileItem context;
    public final boolean showToast;
    public final ItemHolder holder;

    public FileMoveCallback(ScreenAdapter adapter, File file, LocalFileItem context, boolean showToast, ItemHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.context = context;
        this.showToast = showToast;
        this.holder = holder;
    }

    /**
     * The argument is cast to File, so any other type throws here. A null constructor file leaves
     * only the progress indicator hidden: no item update, broadcast or toast follows.
     */
    @Override public void onSuccess(Object file1) {
        final File listFile = (File) file1;
        ((ViewListener) ScreenAdapter.getViewListener(adapter)).showProgress(false);

        if (file != null) {
            context.setFile(file);
            context.m = !showToast;
            if (holder != null) {
                try {
                    // Both the single-row change and a full refresh are posted; any throwable from
                    // either is logged and not rethrown, so the broadcast and toast still run.
                    adapter.notifyItemChanged(holder.getAdapterPosition());
                    adapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    adapter.getMainActivity();
                    AppLogUtils.logError("ursdebug", e);
                }
            }

            try {
                // The scan broadcast is sent only when AppLogUtils.isActivityAvailable returns
                // true for this intent; an exception is logged as a warning and the toast is still
                // shown.
                Intent local = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                local.setData(Uri.fromFile(file));
                if (AppLogUtils.isActivityAvailable(adapter.context, local)) {
                    adapter.context.sendBroadcast(local);
                }
            } catch (Exception e) {
                AppLogUtils.logWarning(adapter.context, e.getMessage(), false);
            }

            AppLogUtils.showLongToastRes(adapter.getMainActivity(), R.string.moved);
        }
    }

    @Override public void onStart() {
        ((ViewListener) adapter.viewListener).showProgress(true);
    }
}
