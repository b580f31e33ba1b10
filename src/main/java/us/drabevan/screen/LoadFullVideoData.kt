/*
 * Picks the loading step by video type on the IO dispatcher, then passes any result to the screen
 * adapter back on the caller's context.
 */
package us.drabevan.screen

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import us.drabevan.screen.models.RecordVideo
import us.drabevan.screen.models.RecordVideo10
import us.drabevan.screen.models.RecordVideoBase

/**
 * Loads full video data from the repository depending on the video type, and updates the screen adapter
 */
internal suspend fun MainActivity.loadFullVideoData(recordVideo: RecordVideoBase) {
    val data: RecordVideoBase? = withContext(Dispatchers.IO) {
        when (recordVideo) {
            is RecordVideo ->
                repository.loadVideo(this@loadFullVideoData, true, recordVideo)
            is RecordVideo10 -> when {
                // A size of zero is read as details not yet loaded, so the full record is fetched
                // rather than only a thumbnail.
                recordVideo.videoSize == 0L -> {
                    repository.loadVideo(this@loadFullVideoData, true, recordVideo)
                }
                // Document-tree videos are returned unchanged, with no repository call.
                recordVideo.isDocumentTree -> recordVideo
                else -> repository.loadThumbnail(this@loadFullVideoData, recordVideo)
            }
            else -> null
        }
    }
    // A null result, from an unhandled type or a null load, or a missing adapter, leaves the
    // screen unchanged.
    data?.let { mScreenAdapter?.updateRecordVideo(it) }
}
