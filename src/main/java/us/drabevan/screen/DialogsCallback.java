package us.drabevan.screen;

import unnamed.DialogCallbackHolder;
import unnamed.RecordingPreferences;
import unnamed.ScreenRecorderHelper;

public class DialogsCallback extends DialogCallbackHolder {

    final MainActivity activity;

    final boolean withAudio;

    public DialogsCallback(MainActivity activity, boolean withAudio) {
        this.activity = activity;
        this.withAudio = withAudio;
    }

    /**
     * Null preferences abort the chain. Otherwise the dialogs are built on the UI thread.
     */
    @Override
    public void onPreferences(RecordingPreferences preferences) {
        if (preferences == null) {
            ScreenRecorderHelper.logWarning(activity, "MainActivity.showDialoguesBeforeRecording preferences is null", true);
            return;
        }
        activity.runOnUiThread(new DialogsRunnable(this, preferences));
    }
}
