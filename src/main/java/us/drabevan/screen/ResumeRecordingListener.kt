/*
 * Handles the result of a recording-preferences lookup by asking the screen recorder service to
 * resume. It sends the resume action from the UI thread, and only logs a warning when the
 * preferences are null.
 */
package us.drabevan.screen

import us.drabevan.screen.helpers.Helper

class ResumeRecordingListener(private val activity: MainActivity) : PostExecuteListener() {

    override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
        if (preferences == null) {
            Helper.logW("MainActivity.mOnRecordResumeListener preferences is null")
            return
        }
        activity.runOnUiThread {
            activity.startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME")
        }
    }
}
