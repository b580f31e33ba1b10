/*
 * Handles the answer to the overlay settings dialog. A which of 0 turns off the preference whose
 * key id was requested (stay-awake or watermark) and reruns the dialog chain with the same audio
 * flag. A which of 1 re-enables the record button and shows the notification.
 */
package us.drabevan.screen;

import us.drabevan.screen.helpers.PreferenceHelper;

public class OverlayPermissionCallback extends PostExecuteListener {

    final DialogsRunnable owner;

    private final int requestCode;

    public OverlayPermissionCallback(DialogsRunnable owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public void onPostExecute(int which) {
        if (which == 0) {
            PreferenceHelper.putBoolean(owner.owner.activity, requestCode, false);
            owner.owner.activity.showDialoguesBeforeRecording(owner.owner.withAudio);
        } else if (1 == which) {
            owner.owner.activity.setRecordButtonStatus(true);
            owner.owner.activity.showNotification();
        }
    }
}
