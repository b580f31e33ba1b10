package us.drabevan.screen;

import unnamed.AdUtils;
import unnamed.DialogCallbackHolder;

public class OverlayPermissionCallback extends DialogCallbackHolder {

    final DialogsRunnable owner;

    private final int requestCode;

    public OverlayPermissionCallback(DialogsRunnable owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(int which) {
        // 0 stores false under the label key and restarts the dialog chain. 1 gives up, re-enables
        // the buttons and shows the notification.
        if (which == 0) {
            AdUtils.putValue(owner.owner.activity, requestCode, false);
            owner.owner.activity.showDialoguesBeforeRecording(owner.owner.withAudio);
        } else if (1 == which) {
            owner.owner.activity.setFabsEnabled(true);
            owner.owner.activity.showNotification();
        }
    }
}
