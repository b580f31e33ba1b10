package us.drabevan.screen

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.models.RecordVideoBase

/**
 * Collects all videos from the repository and adds them to [videos]
 */
internal suspend fun MainActivity.collectVideos(videos: MutableList<RecordVideoBase>) {
    // A flow error is logged and ends collection, and videos already added stay in the list.
    repository
        .getVideos(this)
        .catch { Helper.logD(it.message) }
        .flowOn(Dispatchers.IO)
        .collect { videos.add(it) }
}
