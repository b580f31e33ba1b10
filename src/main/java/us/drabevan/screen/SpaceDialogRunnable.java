/*
 * Applies the outcome of StorageCheckCallback on the UI thread. If sufficient[0] holds, recording
 * proceeds through startRecordingAfterPrepare. Otherwise the record button is re-enabled and a
 * low-space alert shows the same 100 limit that StorageCheckCallback applies to its megabyte
 * figures. The alert offers OK (RetryRecordRunnable) and Cancel (LogSpaceRunnable).
 */
package us.drabevan.screen;

import us.drabevan.screen.dialog.SimpleAlertDialog;

public class SpaceDialogRunnable implements Runnable {

    final StorageCheckCallback owner;

    /**
     * One-element arrays filled by StorageCheckCallback and read later by SpaceLogRunnable through
     * this runnable.
     */
    final boolean[] sufficient;

    final long[] totalExternal;

    final long[] availableExternal;

    final long[] totalSd;

    final long[] availableSd;

    public SpaceDialogRunnable(StorageCheckCallback owner, boolean[] sufficient,
                               long[] totalExternal, long[] availableExternal,
                               long[] totalSd, long[] availableSd) {
        this.owner = owner;
        this.sufficient = sufficient;
        this.totalExternal = totalExternal;
        this.availableExternal = availableExternal;
        this.totalSd = totalSd;
        this.availableSd = availableSd;
    }

    @Override
    public void run() {
        if (sufficient[0]) {
            owner.activity.startRecordingAfterPrepare(owner.withAudio);
        } else {
            owner.activity.setRecordButtonStatus(true);
            SimpleAlertDialog.create(owner.activity)
                    .setMessage(owner.activity.getString(R.string.alert_low_space, 100))
                    .setOkButton(android.R.string.ok, new RetryRecordRunnable(this))
                    .setCancelButton(android.R.string.cancel, new LogSpaceRunnable(this))
                    .showSafely(owner.activity.getSupportFragmentManager(), "tag");
        }
    }
}
