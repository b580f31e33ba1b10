/*
 * Preferences callback that starts the pre-recording dialog chain. It keeps the activity and the
 * audio flag, and posts a DialogsRunnable to the UI thread once preferences arrive. Null
 * preferences are logged and end the chain.
 */
package us.drabevan.screen;

import unnamed.ScreenRecorderHelper;

public class DialogsCallback extends PostExecuteListener {

    final MainActivity activity;

    final boolean withAudio;

    public DialogsCallback(MainActivity activity, boolean withAudio) {
        this.activity = activity;
        this.withAudio = withAudio;
    }

    @Override
    public void onGetRecordingPreferences(RecordingPreferences preferences) {
        if (preferences == null) {
            ScreenRecorderHelper.logWarning(activity, "MainActivity.showDialoguesBeforeRecording preferences is null", true);
            return;
        }
        activity.runOnUiThread(new DialogsRunnable(this, preferences));
    }
}
