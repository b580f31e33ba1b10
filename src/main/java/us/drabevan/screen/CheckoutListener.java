/*
 * Listener that every createVideoLoadTask call hands to RecordingLoadTask; it holds only the
 * activity.
 */
package us.drabevan.screen;

import unnamed.RecordingLoadTask;

public class CheckoutListener implements RecordingLoadTask.LoadListener {

    private final MainActivity activity;

    public CheckoutListener(MainActivity activity) {
        this.activity = activity;
    }
}
