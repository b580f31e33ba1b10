/*
 * Runnable whose run only calls the static doNothing method on TrimVideoActivity$setupViews$2$1.
 */
package us.drabevan.screen.trimvideo;

public final class TrimVideoSetupRunnable implements Runnable {

    @Override
    public final void run() {
        TrimVideoActivity$setupViews$2$1.doNothing();
    }
}
