package us.drabevan.screen

import android.app.Activity.RESULT_OK
import androidx.activity.result.ActivityResult
import us.drabevan.screen.helpers.VideoWithRecoverableSecurity
import us.drabevan.screen.models.RecordVideo10

/**
 * Handles the result of the user's action on a pending video
 */
internal class VideoActionResultHandler(
    private val mainActivity: MainActivity,
) : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        val videos: MutableList<VideoWithRecoverableSecurity>? =
            mainActivity.listVideoNeedToActionFromUser
        // Acts only on a successful result with at least one pending video.
        if (activityResult.resultCode == RESULT_OK && videos.isNullOrEmpty().not()) {
            // take the last pending video and delete it if required
            val video: RecordVideo10? =
                videos?.removeAt(videos.size - 1)?.takeIf(VideoWithRecoverableSecurity::needDelete)?.recordVideo
            // The last entry is removed even when needDelete is false, so it is dropped without
            // deletion.
            video?.let(mainActivity::launchJobDeleteCoroutineTask)
        }
    }
}
