/*
 * Cancel action of the low-space dialog. When a network connection exists, it starts a thread
 * running SpaceLogRunnable to report the storage figures; a failure to start that thread is
 * logged.
 */
package us.drabevan.screen;

import unnamed.ScreenRecorderHelper;

public class LogSpaceRunnable implements Runnable {

    final SpaceDialogRunnable owner;

    public LogSpaceRunnable(SpaceDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (ScreenRecorderHelper.isNetworkConnected(owner.owner.activity)) {
            try {
                new Thread(new SpaceLogRunnable(this)).start();
            } catch (Throwable th) {
                ScreenRecorderHelper.logError("ursdebug", th);
            }
        }
    }
}
