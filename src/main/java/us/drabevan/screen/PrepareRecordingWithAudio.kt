/*
 * Starts the recording-preparation flow with audio enabled.
 */
package us.drabevan.screen

class PrepareRecordingWithAudio(private val activity: MainActivity): Function0<Unit> {
    override fun invoke() {
        activity.prepareStartRecording(true)
    }
}
