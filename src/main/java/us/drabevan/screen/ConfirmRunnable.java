package us.drabevan.screen;

import android.provider.Settings;

import unnamed.ScreenRecorderHelper;

public class ConfirmRunnable implements Runnable {

    final DialogsRunnable owner;

    private final boolean showTouches;

    public ConfirmRunnable(DialogsRunnable owner, boolean showTouches) {
        this.owner = owner;
        this.showTouches = showTouches;
    }

    @Override
    public void run() {
        // On the legacy API, show_touches is written directly. Recording begins unless the
        // service and isRecording both report an active recording.
        if (showTouches && ScreenRecorderHelper.isLegacyApi()) {
            Settings.System.putInt(owner.owner.activity.getContentResolver(), "show_touches", 1);
        }
        if (!ExtensionsKt.isRecordServiceRunning(owner.owner.activity) || !Singleton.getInstance().isRecording()) {
            owner.owner.activity.startRecording();
        }
    }
}
