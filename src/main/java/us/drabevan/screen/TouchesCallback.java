package us.drabevan.screen;

import unnamed.AdUtils;
import unnamed.DialogCallbackHolder;

public class TouchesCallback extends DialogCallbackHolder {

    final DialogsRunnable owner;

    public TouchesCallback(DialogsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int which) {
        // 0 turns show touches off and restarts the dialog chain. 1 gives up and re-enables the
        // buttons.
        if (which == 0) {
            AdUtils.putValue(owner.owner.activity, R.string.settings_key_show_touches, false);
            owner.owner.activity.showDialoguesBeforeRecording(owner.owner.withAudio);
        } else if (1 == which) {
            owner.owner.activity.setFabsEnabled(true);
            owner.owner.activity.showNotification();
        }
    }
}
