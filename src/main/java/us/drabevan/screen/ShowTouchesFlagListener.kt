package us.drabevan.screen

class ShowTouchesFlagListener(private val activity: MainActivity) : PostExecuteListener() {

    override fun onPostExecute(result: Int) {
        if (result == 0) {
            // Flag 8 stops the show-touches prompt from being offered again.
            Singleton.getInstance().addFlag(8)
            activity.showDialoguesBeforeRecording(true)
        } else if (1 == result) {
            activity .setRecordButtonStatus(true)
            activity.showNotification()
        }
    }
}
