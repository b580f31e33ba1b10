/*
 * Declares the suspending video sources the app loads from: a Flow that emits recordings one at a
 * time, single-video loads chosen by model type, and a thumbnail load for RecordVideo10 only.
 */
package us.drabevan.screen.repository

import android.content.Context
import kotlinx.coroutines.flow.Flow
import us.drabevan.screen.models.RecordVideo
import us.drabevan.screen.models.RecordVideo10
import us.drabevan.screen.models.RecordVideoBase

interface RepositoryService {

    suspend fun getVideos(context: Context): Flow<RecordVideoBase>

    suspend fun loadVideo(context: Context, reload: Boolean, video: RecordVideo10): RecordVideoBase

    suspend fun loadVideo(context: Context, reload: Boolean, video: RecordVideo): RecordVideoBase

    suspend fun loadThumbnail(context: Context, video: RecordVideo10): RecordVideoBase
}
