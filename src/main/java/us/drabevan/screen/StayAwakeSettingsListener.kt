/*
 * Handles the answer to the stay-awake or watermark overlay dialog. A result of 0 stores false
 * under the preference key finalId and reruns the pre-recording dialogs with the same
 * startRecording value. A result of 1 re-enables the record button and shows the notification.
 */
package us.drabevan.screen

import us.drabevan.screen.helpers.PreferenceHelper

class StayAwakeSettingsListener(private val activity: MainActivity,
                                private val finalId: Int,
                                private val startRecording: Boolean) :
        PostExecuteListener() {

    override fun onPostExecute(result: Int) {
        if (result == 0) {
                PreferenceHelper.putBoolean(activity, finalId, false)
                activity.showDialoguesBeforeRecording(startRecording)
        } else if (1 == result) {
            activity.setRecordButtonStatus(true)
            activity.showNotification()
        }
    }
}
