/*
 * When preferences are returned, starts the screen recorder from the UI thread. When they are
 * null, it logs a warning and does not start.
 */
package us.drabevan.screen

import us.drabevan.screen.helpers.Helper

class StartRecordingListener(private val activity: MainActivity) : PostExecuteListener() {

    override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
        if (preferences == null) {
            Helper.logW("MainActivity.startRecording preferences is null")
            return
        }
        activity.runOnUiThread { activity.startScreenRecorderLollipop() }
    }
}
