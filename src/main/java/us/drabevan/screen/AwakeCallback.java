package us.drabevan.screen;

import unnamed.AppSettings;
import unnamed.DialogCallbackHolder;

public class AwakeCallback extends DialogCallbackHolder {

    final DialogsRunnable owner;

    public AwakeCallback(DialogsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int which) {
        // Flag 8 stops this dialog from coming back. The chain then restarts with audio set to
        // true.
        if (which == 0) {
            AppSettings.getInstance().setFlag(8);
            owner.owner.activity.showDialoguesBeforeRecording(true);
        } else if (1 == which) {
            owner.owner.activity.setFabsEnabled(true);
            owner.owner.activity.showNotification();
        }
    }
}
