/*
 * Starts the recording-preparation flow with audio disabled.
 */
package us.drabevan.screen

class PrepareRecordingWithoutAudio(private val activity: MainActivity): Function0<Unit> {
    override fun invoke() {
        activity.prepareStartRecording(false)
    }
}
