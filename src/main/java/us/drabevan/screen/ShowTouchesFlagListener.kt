/*
 * Handles the answer to the show-touches prompt. A result of 0 records NEVERMIND_SHOW_TOUCHES and
 * reruns the pre-recording dialogs with recording requested. A result of 1 re-enables the record
 * button and shows the notification. Other results do nothing.
 */
package us.drabevan.screen

class ShowTouchesFlagListener(private val activity: MainActivity) : PostExecuteListener() {

    override fun onPostExecute(result: Int) {
        if (result == 0) {
            // NEVERMIND_SHOW_TOUCHES stops the show-touches prompt from being offered again.
            Singleton.getInstance().addFlag(Flags.NEVERMIND_SHOW_TOUCHES)
            activity.showDialoguesBeforeRecording(true)
        } else if (1 == result) {
            activity .setRecordButtonStatus(true)
            activity.showNotification()
        }
    }
}
