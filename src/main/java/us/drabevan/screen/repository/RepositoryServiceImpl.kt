/*
 * Lists recorded MP4 videos and fills in their metadata, using MediaStore queries on API 29+ and a
 * direct filesystem scan below that. getVideos clears the shared videos list and returns a cold
 * Flow. Each path first emits MP4s from an optional user-chosen document tree, then the main set,
 * newest first. Every emitted item is also appended to videos, so that list grows only while the
 * Flow is collected. The two loadVideo overloads send a single item to file-based or
 * MediaStore-based metadata loading.
 */
package us.drabevan.screen.repository

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Size
import androidx.annotation.RequiresApi
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import androidx.documentfile.provider.DocumentFile
import us.drabevan.screen.ResolverUri
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.helpers.PreferenceHelper
import us.drabevan.screen.helpers.SdkHelper
import us.drabevan.screen.models.RecordVideo
import us.drabevan.screen.models.RecordVideo10
import us.drabevan.screen.models.RecordVideoBase
import us.drabevan.screen.models.UriEx
import us.drabevan.screen.record.MetaRetriever
import us.drabevan.screen.utils.FileManager
import us.drabevan.screen.utils.FileUtils

class RepositoryServiceImpl : RepositoryService {
    /**
     * Every emitted video is also appended here; the list is cleared at the start of each getVideos call.
     */
    private val videos = ArrayList<RecordVideoBase>()

    /**
     * Column set shared by the collection query and the single-item query. RELATIVE_PATH exists
     * only from Q, so older devices get four columns; both callers that read RELATIVE_PATH require
     * Q and so always get the five-column array.
     */
    private val projection by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.RELATIVE_PATH
            )
        } else {
            arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
            )
        }
    }

    /**
     * Mutates and returns the same instance, filling size, date, duration, dimensions and,
     * optionally, a cached thumbnail from the local file; a video without a file comes back
     * untouched.
     */
    private fun createVideoFromFile(
        video: RecordVideo,
        withThumbnails: Boolean,
        context: Context
    ): RecordVideo {
        val file = video.file ?: return video

        // Marked temporary when the absolute path contains the value from
        // FileUtils.getExternalCacheDirs as a case-sensitive substring; this check runs even for
        // files that no longer exist.
        video.isTemporary = file.absolutePath.contains(
            FileUtils.getExternalCacheDirs(context),
            false
        )
        // A missing file is flagged deleted and returned without any metadata, so the size and
        // date it already had stay as they were.
        if (!file.exists()) {
            video.isDeleted = true
            return video
        }
        // Size and date are set before the retriever runs, so they survive even if metadata
        // extraction below throws.
        video.videoSize = file.length()
        video.dateModified = file.lastModified()

        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(context, Uri.fromFile(video.file))
            val videoLength =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val width =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            // A null duration becomes 0 and a non-numeric one is logged and also becomes 0, e.g.
            // "5230" gives 5230 ms. Width and height get no such guard: a bad number there jumps
            // to the outer catch and skips the thumbnail step.
            video.videoLengthMillis = try {
                videoLength?.toLong() ?: 0L
            } catch (ex: Throwable) {
                Helper.logEx(ex)
                0L
            }
            video.videoSize = file.length()
            video.videoWidth = width?.toInt() ?: 0
            video.videoHeight = height?.toInt() ?: 0

            // Thumbnails are cached as PNG files keyed by the video file name and generated only
            // when no cached file exists. Generation errors are logged, and thumbnailFile is
            // assigned only if a file actually ends up on disk.
            if (withThumbnails) {
                var thumbnailFile =
                    FileUtils.getThumbnailFile(file.name, context, "png")
                if (thumbnailFile == null || !thumbnailFile.exists()) {
                    try {
                        val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(
                            file.absolutePath,
                            MediaStore.Images.Thumbnails.MINI_KIND
                        )

                        thumbnailFile = FileUtils.saveThumbnailToInternalStorage(
                            context,
                            thumbnailBitmap,
                            file.name
                        )
                    } catch (ex: Throwable) {
                        Helper.logEx(ex)
                    }
                }
                if (thumbnailFile != null && thumbnailFile.exists()) {
                    video.thumbnailFile = thumbnailFile
                }
            }
        } catch (ex: Throwable) {
            Helper.logEx(ex)
        } finally {
            // Releasing in finally frees the native retriever whether extraction succeeded or
            // threw.
            mediaMetadataRetriever.release()
        }
        return video
    }

    /**
     * Reads the first row of a query on this single item's URI and fills the same RecordVideo10 in
     * place; a null cursor returns the video unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun createVideoFromMediaStore(
        context: Context,
        withThumbnails: Boolean,
        video: RecordVideo10
    ): RecordVideo10 {
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(video.uri, projection, null, null) ?: return video

        val columnName = MediaStore.Video.Media.DISPLAY_NAME
        val columnSize = MediaStore.Video.Media.SIZE
        val columnDate = MediaStore.Video.Media.DATE_MODIFIED
        val columnRelativePath = MediaStore.Video.VideoColumns.RELATIVE_PATH

        // Cache column indices.
        val nameColumn = cursor.getColumnIndexOrThrow(columnName)
        val sizeColumn = cursor.getColumnIndexOrThrow(columnSize)
        val dateColumn = cursor.getColumnIndexOrThrow(columnDate)
        val columnRelativePathIndex = cursor.getColumnIndexOrThrow(columnRelativePath)
        try {
            if (cursor.moveToNext()) {
                val title = cursor.getString(nameColumn)
                val relativePath = cursor.getString(columnRelativePathIndex)
                // A null size, title or relative path returns early; the return sits inside try,
                // so finally still closes the cursor.
                val size = cursor.getString(sizeColumn) ?: return video
                if ((title == null) || (relativePath == null)) return video
                video.uriEx = UriEx(video.uri).setRelativePath(relativePath)
                // Unlike the list query, a metadata failure here is only logged and the item is
                // still filled. The log line shows the title the video had before, because title
                // is assigned afterwards.
                var metaRetriever: MetaRetriever? = null
                try {
                    metaRetriever = MetaRetriever(context, video)
                    if (!metaRetriever.readMetadata()) {
                        Helper.logI("CAN'T READ METADATA ${video.title}")
                    }
                } catch (e: Throwable) {
                    Helper.logEx(context, e)
                } finally {
                    metaRetriever?.close()
                }
                video.title = title
                video.videoSize = size.toLong()

                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds to match
                // File.lastModified, e.g. 1234 becomes 1234000.
                video.dateModified = cursor.getLong(dateColumn) * 1000L
                if (withThumbnails) {
                    try {
                        // Asks the resolver for a 640x480 thumbnail. An IOException is only
                        // printed, leaving thumbnail as it was.
                        val thumbnail: Bitmap =
                            contentResolver.loadThumbnail(video.uri, Size(640, 480), null)
                        video.thumbnail = thumbnail
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (ex: Exception) {
            Helper.logEx(ex)
        } finally {
            cursor.close()
        }
        return video
    }

    /**
     * Yields the tree URI string only when the storage preference equals "1" and the stored folder
     * is non-empty; null means no extra folder to scan.
     */
    private fun getAdditionalUriFolder(context: Context): String? {
        return if (PreferenceHelper.getRecordingPreferences(context).storage == "1") {
            val adrFolder = PreferenceHelper.getRecordingPreferences(context).additionalUriFolderForVideos
            if (TextUtils.isEmpty(adrFolder)) null else adrFolder
        } else null
    }

    /**
     * The directory scan runs immediately, before the Flow is built. It takes top-level,
     * non-hidden files from each directory returned by FileUtils.getAllOurFolders, without
     * recursing, and sorts them by modification time, newest first. Thumbnails default to off, and
     * getVideos does not override that.
     */
    private suspend fun getVideosWithFilesystem(
        context: Context,
        withThumbnails: Boolean = false
    ): Flow<RecordVideoBase> {
        val fileList = ArrayList<File>()
        FileUtils.getAllOurFolders(context).filter { it.isDirectory }.forEach { outerFolder ->
            Helper.logI("Load folder: ${outerFolder.absolutePath}")
            outerFolder.listFiles()?.filter { it.isFile && it.exists() && !it.isHidden }?.forEach {
                val filename = it.absolutePath
                // The match is case-sensitive, so a name ending in ".MP4" is skipped.
                if (filename.endsWith(".mp4")) {
                    fileList.add(it)
                }
            }
        }
        val files = fileList.sortedByDescending { it.lastModified() }
        return flow {
            // In this path nothing catches errors from the document tree; a null fromTreeUri
            // result fails the !! and the exception reaches the collector, ending the flow before
            // any file is emitted. The MediaStore path wraps the same block in try.
            getAdditionalUriFolder(context)?.let { treeUri ->
                // Additional folder set.
                with(DocumentFile.fromTreeUri(context, Uri.parse(treeUri))!!) {
                    if (exists() && isDirectory()) {
                        listFiles().sortedByDescending { it.lastModified() }
                            .filter { it.isFile() && it.canRead() && it.exists() }
                            .forEach { documentFileItem ->
                            if (documentFileItem.getType() == "video/mp4") {
                                val video = RecordVideo10()
                                video.uriEx = UriEx(documentFileItem.getUri())
                                video.isDocumentTree = true
                                ResolverUri.ResolverPreQ(context, documentFileItem.getUri(), video)
                                videos.add(video)
                                emit(video)
                            }
                        }
                    }
                }
            }
            files.forEach {
                val video = RecordVideo()
                video.file = it
                // Resolves to the RecordVideo overload, which calls createVideoFromFile.
                loadVideo(context, withThumbnails, video)
                videos.add(video)
                emit(video)
            }
        }
    }

    /**
     * Clearing happens when the Flow is requested, not when it is collected.
     */
    override suspend fun getVideos(context: Context): Flow<RecordVideoBase> {
        videos.clear()
        return if (SdkHelper.isGreaterOrEquals29) getVideosWithMediaStore(context)
        else getVideosWithFilesystem(context)
    }


    /**
     * LIKE with % on both sides matches any relative path containing RecScreenRecorder anywhere,
     * and rows come back newest first. The cursor is opened here but read and closed only inside
     * the Flow body, during collection.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    suspend fun getVideosWithMediaStore(context: Context, withThumbnails: Boolean = false): Flow<RecordVideoBase> {
        val contentResolver = context.contentResolver
        val collection =
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val selection = "${MediaStore.Files.FileColumns.RELATIVE_PATH} LIKE ?"
        val selectionArgs = arrayOf("%RecScreenRecorder%")

        return contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
        )?.let { cursor ->
            // Cache column indices.
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val columnRelativePathIndex =
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH)

            flow {
                try {
                    // Additional uri folder
                    getAdditionalUriFolder(context)?.let { treeUri ->
                        // Additional folder set.
                        with(DocumentFile.fromTreeUri(context, Uri.parse(treeUri))!!) {
                            if (exists() && isDirectory()) {
                                listFiles().sortedByDescending { it.lastModified() }
                                    .filter { it.isFile() && it.canRead() && it.exists() }
                                    .forEach { documentFileItem ->
                                        if (documentFileItem.getType() == "video/mp4") {
                                            val video = RecordVideo10()
                                            video.uriEx = UriEx(documentFileItem.getUri())
                                            video.isDocumentTree = true
                                            ResolverUri.ResolverPreQ(context, documentFileItem.getUri(), video)
                                            videos.add(video)
                                            emit(video)
                                        }
                                    }
                            }
                        }
                    }
                } catch (ex: Exception) {
                    Helper.logEx(ex)
                }
                try {
                    while (cursor.moveToNext()) {
                        // The item URI is built from the video collection plus the Files _ID, and
                        // rows for which FileManager.isContentUriExists returns false are skipped.
                        val contentUri = Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            cursor.getString(idColumn)
                        )
                        if (FileManager.isContentUriExists(context, contentUri)) {
                            val title = cursor.getString(nameColumn)
                            val relativePath = cursor.getString(columnRelativePathIndex)
                            // Rows lacking size, title or relative path are skipped rather than
                            // emitted half-filled.
                            val size = cursor.getString(sizeColumn) ?: continue
                            if ((title == null) || (relativePath == null)) continue
                            val video = RecordVideo10()
                            video.uriEx = UriEx(contentUri).setRelativePath(relativePath)

                            // Here any metadata failure drops the item. The continue statements
                            // still run the finally block, so the retriever is closed on every
                            // path.
                            var metaRetriever: MetaRetriever? = null
                            try {
                                metaRetriever = MetaRetriever(context, video)
                                if (!metaRetriever.readMetadata()) {
                                    Helper.logI("CAN'T READ METADATA ${video.title}")
                                    continue
                                }
                            } catch (e: Throwable) {
                                Helper.logEx(context, e)
                                continue
                            } finally {
                                metaRetriever?.close()
                            }

                            video.title = title
                            video.videoSize = size.toLong()
                            video.dateModified = cursor.getLong(dateColumn) * 1000L
                            if (withThumbnails) {
                                try {
                                    val thumbnail: Bitmap =
                                        contentResolver.loadThumbnail(contentUri, Size(640, 480), null)
                                    video.thumbnail = thumbnail
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            videos.add(video)
                            emit(video)
                        }
                    }
                } catch (ex: Exception) {
                    Helper.logEx(ex)
                } finally {
                    cursor.close()
                }
            }
        } ?: flow { RecordVideo10() }
    }

    /**
     * A video without a URI is returned unchanged, and a failed load is only printed.
     */
    override suspend fun loadThumbnail(context: Context, video: RecordVideo10): RecordVideo10 {
        if (video.uri != null)
            try {
                val thumbnail: Bitmap =
                    context.contentResolver.loadThumbnail(video.uri, Size(640, 480), null)
                video.thumbnail = thumbnail
            } catch (e: IOException) {
                e.printStackTrace()
            }
        return video
    }

    /**
     * Document-tree items are resolved through ResolverUri.ResolverPreQ on any API level. Other
     * items are filled from MediaStore only on API 29+, and below that they are returned as they
     * are.
     */
    override suspend fun loadVideo(
        context: Context,
        withThumbnails: Boolean,
        video: RecordVideo10
    ): RecordVideo10 {
        if (video.uri != null) {
            if (video.isDocumentTree) {
                ResolverUri.ResolverPreQ(context, video.uri, video)
            } else {
                if (SdkHelper.isGreaterOrEquals29) {
                    createVideoFromMediaStore(context, withThumbnails, video)
                }
            }

        }
        return video
    }

    /**
     * A video without a file is returned untouched; otherwise createVideoFromFile fills it in
     * place.
     */
    override suspend fun loadVideo(
        context: Context,
        withThumbnails: Boolean,
        video: RecordVideo
    ): RecordVideo {
        return if (video.file != null) createVideoFromFile(video, withThumbnails, context) else video
    }

}
