/*
 * Handles the answer to the show-touches settings dialog. A which of 0 turns off the show-touches
 * preference and reruns the dialog chain with the same audio flag. A which of 1 re-enables the
 * record button and shows the notification.
 */
package us.drabevan.screen;

import us.drabevan.screen.helpers.PreferenceHelper;

public class TouchesCallback extends PostExecuteListener {

    final DialogsRunnable owner;

    public TouchesCallback(DialogsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onPostExecute(int which) {
        if (which == 0) {
            PreferenceHelper.putBoolean(owner.owner.activity, R.string.settings_key_show_touches, false);
            owner.owner.activity.showDialoguesBeforeRecording(owner.owner.withAudio);
        } else if (1 == which) {
            owner.owner.activity.setRecordButtonStatus(true);
            owner.owner.activity.showNotification();
        }
    }
}
