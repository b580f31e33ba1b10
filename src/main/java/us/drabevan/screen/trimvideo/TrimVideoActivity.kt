/*
 * Lets the user choose a start and end point on a video and writes that range to a new file.
 * onCreate reads the source from the intent, either a content Uri or a file path, and loads it
 * paused into an ExoPlayer. Once the timeline reports a duration, setupViews wires up the slice
 * seek bar and the trim button. A trim click runs on the activity's main-thread coroutine scope:
 * prepareVideo picks the input file and output stream on the IO dispatcher, TrimVideoCoroutineTask
 * cuts the range, and onPostTrimmedVideo announces the new video and finishes. A process-wide busy
 * flag in Singleton is set for the run and cleared when the run ends or the activity is destroyed.
 */
package us.drabevan.screen.trimvideo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation

import androidx.activity.OnBackPressedCallback
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.documentfile.provider.DocumentFile
import androidx.media3.exoplayer.DefaultRenderersFactory
import unnamed.Tooltip

import us.drabevan.screen.Constants
import us.drabevan.screen.PostExecuteListener
import us.drabevan.screen.R
import us.drabevan.screen.ResolverUri
import us.drabevan.screen.Singleton
import us.drabevan.screen.coroutineTasks.TrimVideoCoroutineTask
import us.drabevan.screen.databinding.ActivityTrimVideoBinding
import us.drabevan.screen.dialog.MaterialDialogDelegate
import us.drabevan.screen.helpers.FreeSpace
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.helpers.PreferenceHelper
import us.drabevan.screen.helpers.RaiseMessage
import us.drabevan.screen.helpers.SdkHelper
import us.drabevan.screen.helpers.Toasts
import us.drabevan.screen.locales.LocaleAwareCompatActivity
import us.drabevan.screen.utils.FileManager
import us.drabevan.screen.utils.FileUtils
import us.drabevan.screen.utils.PhUtils

/**
 * Input arrives through the intent extras in the companion. A Uri source is copied into
 * filesDir/temp.mp4 before trimming, while a path source is trimmed in place. The output goes to
 * one of three places, chosen in this order: a document-tree file, a MediaStore entry on API 29+,
 * or a generated file.
 */
class TrimVideoActivity : LocaleAwareCompatActivity() {

    companion object {

        const val EXTRA_VIDEO_SELECTED_PATH = "EXTRA_VIDEO_SELECTED_PATH"
        const val EXTRA_VIDEO_TITLE = "EXTRA_VIDEO_TITLE"

        private const val SEEK_BAR_TIME_MS = 50L
        const val EXTRA_VIDEO_SELECTED_URI: String = "EXTRA_VIDEO_SELECTED_URI"
        const val EXTRA_SAVE_AS_DOCUMENT_TREE: String = "EXTRA_SAVE_AS_DOCUMENT_TREE"
        const val EDITED: String = "_Edited"
        /**
         * Lives in the companion, so every instance of this activity shares one flag. onStart sets
         * it and onStop clears it, and handleBroadcastEvent reads it to decide whether
         * MOVE_TASK_TO_BACK applies.
         */
        private var isActiveActivity: Boolean = false

        /**
         * Formats a millisecond count as minutes and seconds, each padded to two digits and with
         * the remainder under one second dropped. For example, 125000 gives minute 2 and seconds
         * 5, so the result is "02:05". The minutes are not capped, so 6000000 gives "100:00".
         */
        private fun getTimeForTrackFormat(i: Int): String {
            var secondsStr: String

            // Convert total duration into time
            val minute = i / 60000
            val seconds = (i % 60000) / 1000
            secondsStr = (if (minute < 10) "0" else "") + minute.toString() + ":"
            if (seconds < 10) {
                secondsStr += "0"
            }
            secondsStr += seconds.toString()
            return secondsStr
        }
    }

    private lateinit var binding: ActivityTrimVideoBinding
    private lateinit var player: ExoPlayer

    private var mVideoSelectedPath: String? = null
    private var mVideoSelectedUri: Uri? = null
    private var mVideoTitle: String? = null
    /**
     * Length of the video in milliseconds. It stays -1 until onTimelineChanged reads it from the
     * player, and every thumb-to-time conversion multiplies by it.
     */
    private var duration = -1
    /**
     * Holds the descriptor opened by getFileDescriptor until closeFileDescriptor releases it and
     * sets the field back to null.
     */
    private var mCurrentParcelFileDescriptor: ParcelFileDescriptor? = null
    /**
     * Set only by tryToGetDocumentFile. When it is non-null, onPostTrimmedVideo takes the
     * document-tree branch.
     */
    private var mDocumentFile: DocumentFile? = null
    private var isDocumentTree: Boolean = false
    /**
     * Wall-clock time of the last seek-bar change that was handled. It throttles handling to one
     * change per SEEK_BAR_TIME_MS.
     */
    private var mSeekBarTimestamp: Long = 0

    /**
     * The trim range bounds, in milliseconds. setupViews resets them to the whole video (0 and
     * duration), and they are passed unchanged to TrimVideoCoroutineTask.
     */
    var rightThumbnail: Int = -1
    var leftThumbnail: Int = -1
    val materialDialogDelegate: MaterialDialogDelegate = MaterialDialogDelegate(this)
    private val job: Job = Job()
    /**
     * Coroutines launched here start on the main thread. Because they are children of job,
     * onDestroy cancels any trim that is still running.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    var trimTask: TrimVideoCoroutineTask? = null
    var isExitOnBackPress: Boolean = false

    lateinit var fileManager: FileManager

    /**
     * Handles back presses in two steps while isJobActive() is true. The first press only arms
     * isExitOnBackPress and shows a toast. A second press within 5 seconds lets the default back
     * handling run.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            if (isJobActive()) {
                if (isExitOnBackPress) {
                    isExitOnBackPress = false
                    // The callback must be disabled before dispatching again. Otherwise the
                    // dispatcher would route the press straight back to this same callback instead
                    // of to the default handling.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                } else {
                    isExitOnBackPress = true
                    Toasts.showShort(this@TrimVideoActivity, R.string.exit_on_back_press_no_cancel)
                    val myLooper = Looper.myLooper()
                    // The delayed reset closes the 5-second window. After it runs, the next press
                    // counts as a first press again.
                    val handler = Handler(myLooper!!)
                    handler.postDelayed(
                        { isExitOnBackPress = false },
                        5000
                    )
                }
            } else {
                // With no active job, a single press goes straight to the default back behaviour.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { handleBroadcastEvent(it) }
        }
    }

    /**
     * detachFd runs before close, and the try/catch keeps an IOException from close out of the
     * caller. The field is cleared either way, so a later call does nothing.
     */
    private fun closeFileDescriptor() {
        val fileDescriptor = mCurrentParcelFileDescriptor
        fileDescriptor?.apply {
            detachFd()
            try {
                close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            mCurrentParcelFileDescriptor = null
        }
    }

    /**
     * Copies the whole source channel into destinationFile, from position 0 up to source.size().
     * Opening a FileOutputStream truncates any earlier content of the destination.
     */
    private fun copyFile(inputStream: FileInputStream, destinationFile: File) {
        var source: FileChannel? = null
        var destination: FileChannel? = null
        source = inputStream.channel
        destination = FileOutputStream(destinationFile).channel
        if (destination != null && source != null) {
            destination.transferFrom(source, 0, source.size())
        }
        source?.close()
        destination?.close()
    }

    /**
     * The copy always goes to the fixed name temp.mp4, so each call overwrites the previous copy.
     * The finally block releases the source descriptor whether the copy worked or not. A missing
     * Uri makes getFileDescriptor throw NullPointerException, which is caught here and turned into
     * null.
     */
    private fun copyUriToOurPrivateStorage(): File? {
        val videoFile = File(filesDir, "temp.mp4")
        try {
            val fileDescriptor = getFileDescriptor() ?: return null
            copyFile(FileInputStream(fileDescriptor), videoFile)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            closeFileDescriptor()
        }
        return videoFile
    }

    /**
     * Removes the private copy made by copyUriToOurPrivateStorage. It is also called on the path
     * flow, where the exists check makes it a no-op when no copy was made.
     */
    fun deleteTempVideo() {
        val videoFile = File(filesDir, "temp.mp4")
        if (videoFile.exists()) videoFile.delete()
    }

    fun exit(resError: Int) {
        Toasts.showShort(this, resError)
        finish()
    }

    /**
     * Opens the selected Uri read-only and keeps the ParcelFileDescriptor in a field, so
     * closeFileDescriptor can release it later. mVideoSelectedUri must be non-null here.
     */
    private fun getFileDescriptor(): FileDescriptor? {
        mCurrentParcelFileDescriptor = contentResolver.openFileDescriptor(mVideoSelectedUri!!, "r")
        return mCurrentParcelFileDescriptor?.fileDescriptor
    }

    /**
     * Both actions come from inside the app. onCreate registers the receiver as not exported.
     */
    private fun getIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT")
        filter.addAction("MOVE_TASK_TO_BACK")
        return filter
    }

    private fun handleBroadcastEvent(messageEvent: Intent) {
        // Intents flagged IS_MESSAGE_EVENT carry only MOVE_TASK_TO_BACK, which applies only while
        // this activity is started. Any other intent is checked for the cancel-and-exit action.
        if (messageEvent.extras?.getBoolean("IS_MESSAGE_EVENT", false) == true) {
            when (messageEvent.action ?: "") {
                "MOVE_TASK_TO_BACK" -> {
                    if (isActiveActivity) {
                        runOnUiThread { moveTaskToBack(true) }
                    }
                }
            }
        } else {
            when (messageEvent.action) {
                "us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT" -> {
                    // The screen stays open while the app-wide busy flag is set, so a running trim
                    // is not cut short.
                    if (!Singleton.getInstance().isBusy) finish()
                }
            }
        }
    }

    /**
     * Runs after the trim task and switches to the main thread. It first restores the normal UI,
     * then reports the result through whichever output prepareVideo chose. Every success branch
     * tells the app through RaiseMessage.newVideoCreated and finishes the activity.
     */
    suspend fun onPostTrimmedVideo(isSuccess: Boolean, preparedVideo: PreparedVideo) =
        withContext(Dispatchers.Main) {
            setNotBusyState()

            // If the coroutine has been cancelled, for example because onDestroy cancelled job,
            // the activity is closed without reporting anything.
            if (coroutineContext[Job]?.isActive == false) {
                finish()
                return@withContext
            }

            if (isSuccess.not()) {
                Toasts.showLong(this@TrimVideoActivity, R.string.error_load_video)
                return@withContext
            }

            if (mDocumentFile != null) {
                val toastResult: String? = mDocumentFile!!.getName()
                toastResult?.let { Toasts.showShort(this@TrimVideoActivity, it) }
                // The temp copy is deleted, and the 500 ms pause is taken on the IO dispatcher, so
                // the main thread is not blocked before the new video is announced.
                withContext(Dispatchers.IO) {
                    deleteTempVideo()
                    delay(500)
                }
                RaiseMessage.newVideoCreated(this@TrimVideoActivity, mDocumentFile!!.getUri())
                finish()
            } else if (SdkHelper.isGreaterOrEquals29) {
                preparedVideo.fileOutput
                val toastResult = fileManager.nameFromMediaStore
                if (toastResult != null) {
                    Toasts.showShort(this@TrimVideoActivity, toastResult)
                }
                val uri = fileManager.uri
                withContext(Dispatchers.IO) {
                    fileManager.closeFileDescriptor()
                    deleteTempVideo()
                    delay(500)
                }
                RaiseMessage.newVideoCreated(this@TrimVideoActivity, uri)
                finish()
            } else {
                // Before API 29 the output is a plain file. A thumbnail is saved first, and
                // saveThumbnailSendMessageAndCloseActivity sends the message and finishes. If the
                // file is missing, only an error toast is shown.
                preparedVideo.generatedDestFile?.let { destFile ->
                    if (!destFile.exists()) {
                        Toasts.showLong(this@TrimVideoActivity, R.string.error_load_video)
                    } else {
                        val toastResult: String? = destFile.name
                        toastResult?.let { Toasts.showShort(this@TrimVideoActivity, toastResult) }
                        saveThumbnailSendMessageAndCloseActivity(destFile)
                    }
                }
            }
        }

    /**
     * @return our private copy of the video (from the selected Uri or the video path on the device),
     * the stream for the trimmed video and the preparation status.
     */
    fun prepareVideo(): PreparedVideo {
        // Must run off the main thread; setupViews calls it inside withContext(Dispatchers.IO). A
        // Uri source takes priority over a path source.
        val uri = mVideoSelectedUri

        val fileOutput = uri?.let { workWithUri(it) } ?: run {
            val path = mVideoSelectedPath

            @Suppress("IfThenToElvis")
            if (path != null) {
                workWithVideoPath(path)
            } else {
                null
            }
        }

        // A null input covers several cases: not enough free space, a failed copy, or no source at
        // all. All of them are reported as NO_SPACE.
        if (fileOutput == null) {
            return PreparedVideo(null, null, null, PreparedVideoStatus.NO_SPACE)
        }

        // The title extra is required here. The output name drops a trailing ".mp4" and appends
        // the suffix, so "clip.mp4" and "clip" both become "clip_Edited.mp4".
        val title = mVideoTitle!!
        mVideoTitle = if (title.endsWith(".mp4")) title.substring(0, title.length - 4) else title
        mVideoTitle += "$EDITED.mp4"

        // A stream from the user's document tree is preferred. When it is null, the MediaStore or
        // file fallback below is used.
        val fileOutputStream = tryToGetDocumentFile()
        if (fileOutputStream != null) {
            return PreparedVideo(
                fileOutput, fileOutputStream,
                null,
                PreparedVideoStatus.SUCCESS
            )
        }

        var fos: FileOutputStream? = null
        var destinationFile: File? = null
        if (SdkHelper.isGreaterOrEquals29) {
            // fileManager is assigned only on this branch. onPostTrimmedVideo reads it only on the
            // matching API 29+ branch.
            fileManager = FileManager()
            try {
                val fileDesc = fileManager.createVideoInMediaStore(mVideoTitle, this, true)
                fos = FileOutputStream(fileDesc)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            try {
                // Without a path, the base name is the last segment of the Uri path. For example,
                // a Uri path of /media/video/123 gives "123".
                destinationFile = if (TextUtils.isEmpty(mVideoSelectedPath)) {
                    val name = mVideoSelectedUri!!.path!!.substring(
                        mVideoSelectedUri!!.path!!.lastIndexOf('/') + 1
                    )
                    FileUtils.getFileWithPostfixAndNumber(
                        this, "0", name,
                        EDITED
                    )
                } else {
                    FileUtils.getFileWithPostfixAndNumber(
                        this, "0", mVideoSelectedPath, EDITED
                    )
                }
                fos = FileOutputStream(destinationFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }

        // If no stream could be opened on either branch, the result is ERROR_LOAD_VIDEO. The
        // caller then shows an error and closes the screen.
        return if (fos == null) {
            PreparedVideo(null, null, null, PreparedVideoStatus.ERROR_LOAD_VIDEO)
        } else {
            val status = PreparedVideoStatus.SUCCESS
            PreparedVideo(fileOutput, fos, destinationFile, status)
        }
    }

    /**
     * fileOutput is the file that gets trimmed and fileOutputStream receives the result.
     * generatedDestFile is set only on the pre-API-29 file branch. On NO_SPACE and
     * ERROR_LOAD_VIDEO, every other field is null.
     */
    data class PreparedVideo(
        val fileOutput: File?,
        val fileOutputStream: FileOutputStream?,
        val generatedDestFile: File?,
        val status: PreparedVideoStatus
    )

    enum class PreparedVideoStatus {
        NO_SPACE,
        ERROR_LOAD_VIDEO,
        SUCCESS
    }

    /**
     * Saves the first frame of input as a PNG thumbnail, named after the input, through an
     * intermediate file. The intermediate file is then deleted and the new video is announced. If
     * no frame file is produced, the video is still announced as long as it is readable, and the
     * activity finishes in both cases.
     */
    private fun saveThumbnailSendMessageAndCloseActivity(input: File) = FileUtils.saveFirstFrameWithFfmpeg(
        this,
        input,
        object : PostExecuteListener() {

            override fun onPostExecute(postFile: File?) {
                if (postFile != null) {
                    FileUtils.saveAsPng(
                        postFile, FileUtils.getThumbnailFile(input.name, this@TrimVideoActivity, "png"),
                        object : PostExecuteListener() {

                            override fun onPostExecute() {
                                val delete = postFile.delete()
                                if (!delete && Helper.isDebug()) Helper.logD("not deleted: " + postFile.absolutePath)
                                RaiseMessage.newVideoCreated(
                                    this@TrimVideoActivity,
                                    input.absolutePath
                                )
                                finish()
                            }
                        })
                } else {
                    if (input.exists() && input.canRead()) {
                        RaiseMessage.newVideoCreated(
                            this@TrimVideoActivity,
                            input.absolutePath
                        )
                    }
                    finish()
                }
            }
        })

    /**
     * Busy state!
     */
    fun setBusyState() {
        // Sets the app-wide flag that Helper.isInBusyState and the cancel-and-exit broadcast
        // check. The player is paused and the controls are disabled while the 200 ms fade shows
        // the progress overlay.
        Singleton.getInstance().setBusy(true)
        binding.trimVideoView.player?.pause()
        binding.imageButtonTrimVideo.isEnabled = false
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 200
        binding.progressBarHolder.animation = animation
        binding.progressBarHolder.visibility = View.VISIBLE
        binding.trimVideoView.isEnabled = false
        binding.trimVideoView.hideController()
        Toasts.showShort(this, R.string.please_wait)
    }

    /**
     * Normal state!
     */
    fun setNotBusyState() {
        // Mirrors setBusyState. An IllegalStateException from Singleton is logged, and the rest of
        // the UI is still restored.
        var isBusy = false
        try {
            Singleton.getInstance().isBusy = isBusy
        } catch (e: IllegalStateException) {
            Helper.logEx(this, e)
        }
        binding.trimVideoView.showController()
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 200
        binding.progressBarHolder.animation = animation
        binding.progressBarHolder.visibility = View.GONE
        binding.imageButtonTrimVideo.isEnabled = true
        binding.trimVideoView.isEnabled = true
    }

    /**
     * Runs from onTimelineChanged, so it can run more than once. Each run resets the range to the
     * whole video and sets the listeners again.
     */
    private fun setupViews() {
        rightThumbnail = duration
        leftThumbnail = 0
        binding.seekBarVideo.setSeekBarChangeListener(object :
            VideoSliceSeekBar.SeekBarChangeListener {

            // thumb1 and thumb2 are positions out of 100 on the bar. For example, with duration
            // 60000 and thumb1 25, the seek target is 60000 * 25 / 100 = 15000 ms, shown as
            // "00:15".
            override fun SeekBarValueChanged(thumb1: Int, thumb2: Int) {
                val millis = System.currentTimeMillis()
                // Changes that arrive within 50 ms of the last handled one are dropped, and the
                // range fields are not updated for them.
                if (mSeekBarTimestamp + SEEK_BAR_TIME_MS > millis) return
                mSeekBarTimestamp = millis

                // 1 is the left thumb, 2 is the right thumb
                if (binding.seekBarVideo.sSelectedThumbnail == 1) {
                    binding.trimVideoView.player?.seekTo(duration * thumb1 / 100L)
                    binding.textViewLeftPointer.text = getTimeForTrackFormat(duration * thumb1 / 100)
                } else if (binding.seekBarVideo.sSelectedThumbnail == 2) {
                    binding.trimVideoView.player?.seekTo(duration * thumb2 / 100L)
                    binding.textViewRightPointer.text = getTimeForTrackFormat(duration * thumb2 / 100)
                }
                // Both bounds are recomputed on every handled change, whichever thumb is moving.
                rightThumbnail = duration * thumb2 / 100
                leftThumbnail = duration * thumb1 / 100
            }

            // Seeks even when the last value change was throttled, so the preview ends on the
            // position where the thumb was released.
            override fun onSeekBarTouchUpEvent(currentThumb: Int) {
                binding.trimVideoView.player?.seekTo(duration * currentThumb / 100L)
            }
        })

        setNotBusyState()

        binding.imageButtonTrimVideo.setOnClickListener {
            if (binding.imageButtonTrimVideo.isEnabled.not()) return@setOnClickListener
            // When the range still covers the whole video there is nothing to cut, so the click is
            // ignored.
            if (leftThumbnail == 0 && rightThumbnail == duration) return@setOnClickListener
            if (Helper.isInBusyState()) return@setOnClickListener
            PhUtils.showHappyMomentOnNextActivity(this, 555)

            // Each step runs in order: busy UI on main, preparation on IO, then the status checks.
            // The trim and the stream close follow on IO, and the UI callbacks run last on main.
            scope.launch {
                setBusyState()

                val preparedVideo = withContext(Dispatchers.IO) {
                    prepareVideo()
                }
                if (preparedVideo.status == PreparedVideoStatus.ERROR_LOAD_VIDEO) {
                    setNotBusyState()
                    exit(R.string.error_load_video)
                    return@launch
                } else if (preparedVideo.status == PreparedVideoStatus.NO_SPACE) {
                    setNotBusyState()
                    materialDialogDelegate.showSimpleAlertDialogOk(
                        getString(R.string.not_enough_space)
                    ) { }
                    return@launch
                }

                // Only SUCCESS reaches this point, and on SUCCESS both fields are non-null.
                val fileOutput: File = preparedVideo.fileOutput!!
                val fileOutputStream: FileOutputStream = preparedVideo.fileOutputStream!!

                trimTask = object : TrimVideoCoroutineTask(
                    this@TrimVideoActivity, fileOutput, fileOutputStream, leftThumbnail, rightThumbnail
                ) {}

                val task = trimTask ?: return@launch
                task.onPreExecuteOnUI()
                try {
                    val isSuccess = withContext(Dispatchers.IO) {
                        task.onDoingJob()
                    }

                    // The output stream is closed before the post-trim handling.
                    // onPostTrimmedVideo then releases the MediaStore descriptor, announces the
                    // new video and finishes.
                    withContext(Dispatchers.IO) {
                        try {
                            preparedVideo.fileOutputStream!!.close()
                        } catch (e: Exception) {
                            Helper.logEx(e)
                        }
                    }

                    task.onPostExecuteOnUI(isSuccess)
                    onPostTrimmedVideo(isSuccess, preparedVideo)
                } catch (e: Exception) {
                    task.onPostExecuteOnUI(false)
                }
            }
        }

        // Initial labels for the full range, so the left shows "00:00" and the right shows the
        // whole duration.
        binding.textViewLeftPointer.text = getTimeForTrackFormat(0)
        binding.textViewRightPointer.text = getTimeForTrackFormat(duration)
    }

    private fun showTooltipTrimButtons() {
        Tooltip.Builder(this).apply {
            anchorView = binding.seekBarVideo
            text = getString(R.string.you_can_trim)
            alignment = Gravity.TOP
            shouldRepeat = false
            isAutoHide = true
            useBs = false
        }.build().show()
        // Stores the flag that onResume checks, so the tooltip appears only once.
        PreferenceHelper.putBoolean(this, R.string.settings_key_tooltip_trim_buttons_is_shown, true)
    }

    /**
     * Applies only to Uri sources opened with EXTRA_SAVE_AS_DOCUMENT_TREE. It creates a video/mp4
     * file named after mVideoTitle in the folder saved in the recording preferences and opens it
     * for writing. It returns null when the flag is off or when the file cannot be created or
     * opened.
     */
    private fun tryToGetDocumentFile(): FileOutputStream? {
        if (isDocumentTree) {
            val documentTreeUri =
                PreferenceHelper.getRecordingPreferences(this@TrimVideoActivity).additionalUriFolderForVideos
            val rootFolder = DocumentFile.fromTreeUri(this, Uri.parse(documentTreeUri))

            mDocumentFile = rootFolder!!.createFile("video/mp4", mVideoTitle!!)
            if (mDocumentFile != null) {
                try {
                    val pfd = contentResolver.openFileDescriptor(mDocumentFile!!.getUri(), "w", null)

                    if (pfd != null) {
                        return FileOutputStream(pfd.fileDescriptor)
                    }
                } catch (e: Exception) {
                    Helper.logEx(e)
                }
            }
        }

        return null
    }

    private fun workWithUri(uri: Uri): File? {
        // The space check uses 3.5 times the media size, in MB. For example, a 100 MB video asks
        // for 350 MB. A true result from checkMinAvailableSpace returns null, which prepareVideo
        // reports as NO_SPACE.
        val availableSpace =
            FreeSpace.checkMinAvailableSpace(ResolverUri.getMediaSize(this, uri) * 3.5 / 1024.0 / 1024.0)
        if (availableSpace) {
            return null
        }
        // copy the video into a temp file in our private storage
        return copyUriToOurPrivateStorage()
    }

    private fun workWithVideoPath(videoPath: String): File? {
        val videoFile = File(videoPath)
        // A file path needs twice its length in MB, so a 100 MB file asks for 200 MB. A true
        // result returns null, in the same way as workWithUri. Otherwise the original file is
        // trimmed directly, without a copy.
        val available = FreeSpace.checkMinAvailableSpace(videoFile.length() * 2 / 1024.0 / 1024.0)
        if (available) {
            return null
        }
        return videoFile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTrimVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // RECEIVER_NOT_EXPORTED exists from API 33. Older versions limit senders through a
        // permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, getIntentFilter(), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, getIntentFilter(), Constants.NOT_EXPORTED_RECEIVER_PERMISSION, null)
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name)
        }

        mVideoSelectedUri = intent.getParcelableExtra(EXTRA_VIDEO_SELECTED_URI)

        // The path extra is read only when no Uri is given, and the document-tree option applies
        // only to Uri sources.
        if (mVideoSelectedUri == null) {
            mVideoSelectedPath = intent.getStringExtra(EXTRA_VIDEO_SELECTED_PATH)
        } else {
            isDocumentTree = intent.getBooleanExtra(EXTRA_SAVE_AS_DOCUMENT_TREE, false)
        }

        mVideoTitle = intent.getStringExtra(EXTRA_VIDEO_TITLE)

        try {
            // A path is parsed as a Uri so that the player can load either kind of source.
            val uri: Uri = mVideoSelectedUri ?: Uri.parse(mVideoSelectedPath)

            val factory = DefaultRenderersFactory(this)
            // Decoder fallback lets the player try another decoder when the first one fails to
            // initialise.
            factory.setEnableDecoderFallback(true)
            player = ExoPlayer.Builder(this, factory).build()
            binding.trimVideoView.setPlayer(player)
            val mediaItem: MediaItem = MediaItem.fromUri(uri)
            player.setMediaItem(mediaItem)
            // The video loads paused at 100 ms. Nothing plays until the user starts it.
            player.seekTo(100)
            player.setPlayWhenReady(false)

            player.addListener(object : Player.Listener {
                override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
                }

                override fun onAudioSessionIdChanged(audioSessionId: Int) {
                }

                override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
                }

                @Deprecated("Deprecated in Java")
                override fun onCues(cues: List<Cue>) {
                }

                override fun onCues(cueGroup: CueGroup) {
                }

                override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
                }

                override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
                }

                override fun onEvents(eventPlayer: Player, events: Player.Events) {
                }

                override fun onIsLoadingChanged(isLoading: Boolean) {
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                }

                @Deprecated("Deprecated in Java")
                override fun onLoadingChanged(isLoading: Boolean) {
                }

                override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
                }

                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                }

                override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                }

                override fun onMetadata(metadata: Metadata) {
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                }

                override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
                }

                override fun onPlayerError(error: PlaybackException) {
                }

                override fun onPlayerErrorChanged(error: PlaybackException?) {
                }

                @Deprecated("Deprecated in Java")
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                }

                override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
                }

                @Deprecated("Deprecated in Java")
                override fun onPositionDiscontinuity(reason: Int) {
                }

                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo,
                    newPosition: Player.PositionInfo,
                    reason: Int
                ) {
                }

                override fun onRenderedFirstFrame() {
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                }

                override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
                }

                override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                }

                override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
                }

                override fun onSurfaceSizeChanged(width: Int, height: Int) {
                }

                // Only this callback acts. Once the duration is known, the trim UI is built from
                // it, and a negative duration closes the screen with cant_trim.
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    duration = player.duration.toInt()

                    if (duration < 0) {
                        exit(R.string.cant_trim)
                        return
                    }

                    setupViews()
                }

                override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
                }

                override fun onTracksChanged(tracks: Tracks) {
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                }

                override fun onVolumeChanged(volume: Float) {
                }
            })

            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        // player is lateinit and may never have been assigned if onCreate threw, so it is checked
        // before release.
        if (::player.isInitialized) {
            player.release()
        }
        try {
            // The busy flag is cleared even if a trim was still running, so other screens are not
            // left waiting.
            Singleton.getInstance().isBusy = false
        } catch (e: IllegalStateException) {
            Helper.logEx(this, e)
        }
        // Cancelling stops any trim coroutine that is still running. onPostTrimmedVideo checks for
        // this and closes the screen instead of reporting a result.
        scope.coroutineContext.cancel()
        job.cancel()
    }

    override fun onResume() {
        super.onResume()
        PreferenceHelper.get(this, R.string.settings_key_tooltip_trim_buttons_is_shown, false, object : PostExecuteListener() {
            override fun onSharedPreferencesGet(result: Any?) {
                // The tooltip is shown once. showTooltipTrimButtons stores the flag that stops
                // later resumes from showing it. The value arrives on a worker thread.
                if (result as Boolean) return
                runOnUiThread { showTooltipTrimButtons() }
            }
        }, 1)
    }

    override fun onStart() {
        super.onStart()
        isActiveActivity = true
    }

    override fun onStop() {
        isActiveActivity = false
        super.onStop()
    }
}
