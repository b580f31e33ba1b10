/*
 * Handles the result of a recording-preferences lookup by asking the screen recorder service to
 * pause. It sends the pause action from the UI thread, and does nothing but log a warning when no
 * preferences arrive.
 */
package us.drabevan.screen

import us.drabevan.screen.helpers.Helper

class PauseRecordingListener(private val activity: MainActivity) :
        PostExecuteListener() {

    override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
        if (preferences == null) {
            Helper.logW("MainActivity.mOnRecordPauseListener preferences is null")
            return
        }
        activity.runOnUiThread {
            activity.startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE")
        }
    }
}
