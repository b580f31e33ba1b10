/*
 * Shows the user's recorded videos in a RecyclerView with one extra footer row after the last
 * video, and runs the per-video actions: play, share, rename, trim, delete, move to internal
 * storage, open with, and adding a watermark through ffmpeg. mDataSet holds the rows and
 * mSyncDataSet is its lock. Mutating methods change the list on the caller's thread and send the
 * RecyclerView notify calls through runOnUiThread, which only works when mContext is a
 * MainActivity. Long-press and tap selection live in listSelectedVideos and are reported through
 * OnMultiItemSelectedListener. Watermarking runs in order: showWatermarkDialog, then addWaterMark,
 * then the listener's onPrepareAddWatermark, then addWatermarkToRecordVideo, then
 * startWatermarkProcess, with Singleton's busy flag blocking other work while it runs.
 */
package us.drabevan.screen

import android.app.RecoverableSecurityException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.DocumentsContract
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Objects
import java.util.concurrent.TimeUnit

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

import androidx.documentfile.provider.DocumentFile
import unnamed.FFmpegCallback

import us.drabevan.screen.coroutineTasks.MoveVideoToInternalStorageTask
import us.drabevan.screen.databinding.FooterSubCellBinding
import us.drabevan.screen.databinding.ListVideoCellBinding
import us.drabevan.screen.dialog.FfmpegProgressDialog
import us.drabevan.screen.helpers.FreeSpace
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.helpers.NotificationHelper
import us.drabevan.screen.helpers.PreferenceHelper
import us.drabevan.screen.helpers.RaiseMessage
import us.drabevan.screen.helpers.SdkHelper
import us.drabevan.screen.helpers.Toasts
import us.drabevan.screen.holders.MyViewHolder
import us.drabevan.screen.holders.ViewHolderWithFooter
import us.drabevan.screen.models.RecordVideo
import us.drabevan.screen.models.RecordVideo10
import us.drabevan.screen.models.RecordVideoBase
import us.drabevan.screen.models.UriEx
import us.drabevan.screen.trimvideo.TrimVideoActivity
import us.drabevan.screen.utils.FileManager
import us.drabevan.screen.utils.FileUtils
import us.drabevan.screen.utils.FilenameValidator
import us.drabevan.screen.utils.PhUtils
import us.drabevan.screen.utils.Resolution
import us.drabevan.screen.utils.TextValidator
import us.drabevan.screen.watermark.WatermarkSettings

/**
 * mContext must be a MainActivity for almost every action, because mainActivity is null otherwise
 * and those paths return early. mLoadingListener gets true when a move to internal storage starts
 * and false when it ends. The UiThreadCallback side receives thread-pool messages in
 * publishToUiThread. The ClickableMyViewHolder side receives row clicks from MyViewHolder.bind.
 */
class ScreenAdapter(internal val mContext: Context, internal val mLoadingListener: (Boolean) -> Unit) :
    RecyclerView.Adapter<ViewHolderWithFooter>(), UiThreadCallback, MyViewHolder.ClickableMyViewHolder {
    /**
     * Lock object that the add, delete, clear, update and move-result code wraps around its
     * changes to mDataSet. The RecyclerView callbacks such as getItemCount and onBindViewHolder
     * read the list without it.
     */
    internal val mSyncDataSet = Any()
    /**
     * Shared pool manager from getsInstance. init registers this adapter as its UI callback, so
     * its messages arrive in publishToUiThread.
     */
    private val mCustomThreadPoolManager: CustomThreadPoolManager
    private var postExecuteListener: PostExecuteListener? = null
    /**
     * Uptime in milliseconds, on the SystemClock.uptimeMillis scale that canNotCreateData compares
     * it with.
     */
    private var mLastCreateDataTime: Long = 0
    /**
     * Filled from the settings_key_output_file preference, with "" as the default, through the
     * listener passed in init rather than by direct assignment.
     */
    private var mOutputPath: String? = null

    private var multiItemSelectedListener: OnMultiItemSelectedListener? = null

    private var onActionListener: OnActionListener? = null

    /**
     * Backing list of video rows. The adapter always reports one more row than its size, for the
     * footer.
     */
    internal var mDataSet: MutableList<RecordVideoBase> = ArrayList()

    /**
     * Returns null for any position outside the list, including the footer position mDataSet.size.
     */
    fun getVideoList(position: Int): RecordVideoBase? {
        return dataSetGetElementOrNull(position)
    }

    /**
     * Videos the user has selected, in selection order. While it is non-empty, onClick toggles
     * selection instead of returning false.
     */
    private val listSelectedVideos: MutableList<RecordVideoBase> = ArrayList()

    /**
     * Registers with the pool manager before the preference read, so messages it posts after
     * construction reach publishToUiThread. mOutputPath is set only when the listener's
     * onSharedPreferencesGet fires.
     */
    init {
        mCustomThreadPoolManager = CustomThreadPoolManager.getsInstance()
        mCustomThreadPoolManager.setUiThreadCallback(this)
        PreferenceHelper.get(mainActivity, R.string.settings_key_output_file, "", object : PostExecuteListener() {
            override fun onSharedPreferencesGet(o: Any?) {
                mOutputPath = o as String?
            }
        }, 1)
    }

    /**
     * Called by addUri and addPath under the lock, always with position 0, so new videos appear at
     * the top. A null model, which the createRecordVideo overloads return when input or activity
     * is missing, is silently dropped. The list is changed right away. The insert notification,
     * the scroll and the request to load full metadata are posted to the UI thread together.
     */
    private fun addVideoList(position: Int, recordVideo: RecordVideoBase?) {
        if (recordVideo == null) {
            return
        }
        Helper.logW("addVideoList: $position")

        mDataSet.add(position, recordVideo)
        runOnUiThread {
            notifyItemInserted(position)
            notifyItemChanged(itemCount - 1)

            val mainActivity = mainActivity
            mainActivity?.scrollRecyclerToTop()

            if (mainActivity != null) {
                mainActivity.scrollRecyclerToTop()
                launchLoadFullVideoData(recordVideo)
            }
        }
    }

    /**
     * Turns the video length into a readable processing-time estimate, then hands the dialog work
     * to onActionListener. The estimate is 80% of the length in whole seconds, in minutes rounded
     * up. Under 130 minutes it is shown in minutes, otherwise in hours. Returns without a call for
     * a null or invalid model or a null watermark file.
     */
    internal fun addWaterMark(recordVideo: RecordVideoBase?, watermark: File?, preferencesName: String?) {

        if (recordVideo == null) {
            return
        }
        if (!recordVideo.isValid) {
            return
        }
        if (watermark == null) {
            return
        }

        val videoLengthMillis = recordVideo.videoLengthMillis

        // toSeconds truncates first. Example: 90,500 ms gives 90 s, times 0.8 is 72 s, which is
        // 1.2 minutes, and ceil gives 2. A zero-length video gives 0 minutes and uses the minutes
        // plural.
        val minutes = ceil((TimeUnit.MILLISECONDS.toSeconds(videoLengthMillis) * 0.8f / 60).toDouble()).toInt()

        var timeToWatermark = ""
        // Only a negative videoLengthMillis can make minutes negative.
        if (minutes < 0) {
            timeToWatermark = getString(R.string.watermark_before_start_zero)
        } else if (mContext.resources != null) {
            if (minutes < 130) {
                timeToWatermark =
                    mContext.resources.getQuantityString(R.plurals.cnt_minutes_to_watermark, minutes, minutes)
            } else {
                // Whole hours, rounded up only when more than 40 minutes remain. Example: 160
                // minutes gives 2 hours with 40 left, so it stays 2. 165 minutes leaves 45, so it
                // becomes 3.
                var hours = floor(minutes / 60.toDouble()).toInt()
                val rest = minutes - hours * 60
                if (rest > 40) {
                    hours++
                }
                timeToWatermark = mContext.resources.getQuantityString(R.plurals.cnt_hours_to_watermark, hours, hours)
            }
        }

        // With no listener set, the computed text is discarded and nothing is shown.
        onActionListener?.onPrepareAddWatermark(timeToWatermark, recordVideo, watermark, preferencesName)
    }

    /**
     * itemCount is at least 1 because of the footer row, so the footer shows only on the last
     * position. Every other holder is told to hide it. The index passed along is always the footer
     * position.
     */
    private fun bindEmptyFooter(position: Int, myViewHolder: ViewHolderWithFooter) {
        if (position == this.itemCount - 1 && itemCount > 0) {
            myViewHolder.showFooter(true, itemCount - 1)
        } else {
            myViewHolder.showFooter(false, itemCount - 1)
        }
    }

    /**
     * Binding passes this adapter as the click handler, which is how row taps reach onClickAction,
     * onClick and onLongClick. Invalid models are logged and left unbound.
     */
    private fun bindViewHolder(recordVideo: RecordVideoBase, myViewHolder: MyViewHolder) {

        if (!recordVideo.isValid) {
            Helper.logW("ScreenAdapter.bindMyViewHolder recordVideo.getFile() is null")
            return
        }

        myViewHolder.bind(recordVideo, this)

    }

    /**
     * True while less than CREATE_DATA_THRESHOLD (2000 ms) has passed since mLastCreateDataTime.
     * Example: last create at 10,000 ms uptime and now 11,500 gives 12,000 > 11,500, so it returns
     * true.
     */
    private fun canNotCreateData(): Boolean {
        return mLastCreateDataTime + CREATE_DATA_THRESHOLD > SystemClock.uptimeMillis()
    }

    /**
     * Creates a new "video/mp4" document in the folder tree stored in the recording preference
     * additionalUriFolderForVideos. It takes only the last path segment of outputName as the
     * display name and copies the temp file into it. Returns the document URI only if the new
     * document exists and is readable afterwards. Returns null when createFile fails or the copy
     * throws IOException. The preference must hold a tree URI; the !! on fromTreeUri throws if it
     * yields null.
     */
    internal fun copyVideoFileToDocumentTree(tmpVideo: File, outputName: String): Uri? {
        val prefs = PreferenceHelper.getRecordingPreferences(mContext)
        val uri = Uri.parse(prefs.additionalUriFolderForVideos)
        val uriDocumentFile = DocumentFile.fromTreeUri(mContext, uri)!!.createFile("video/mp4", File(outputName).name)

        if (uriDocumentFile != null) {
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            try {
                parcelFileDescriptor = mContext.contentResolver.openFileDescriptor(
                    uriDocumentFile.uri, "w", null)
                // Writes through the raw descriptor opened in "w" mode, so a failed copy goes to
                // the catch and returns null before the exists/canRead check.
                FileUtils.copyFile(FileInputStream(tmpVideo), parcelFileDescriptor!!.fileDescriptor)
            } catch (e: IOException) {
                Helper.logEx(e)
                return null
            } finally {
                if (parcelFileDescriptor != null) {
                    // close() below also closes the raw descriptor.
                    try {
                        parcelFileDescriptor.close()
                        Helper.logI("close parcelFileDescriptor")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return if (uriDocumentFile.exists() && uriDocumentFile.canRead()) {
                uriDocumentFile.uri
            } else null
        }
        return null
    }

    /**
     * Wraps a content or document URI in a RecordVideo10. It is flagged as a document-tree video
     * when FileUtils reports the URI as removable or DocumentsContract recognises it as a document
     * URI. That flag later decides where trimmed and watermarked output goes.
     */
    private fun createRecordVideo(uri: Uri?): RecordVideo10? {
        if (uri == null) {
            Helper.logW("ScreenAdapter.createVideoList: mWeakFile is null")
            return null
        }

        val mActivity = mainActivity
        if (mActivity == null) {
            Helper.logW("ScreenAdapter.createVideoList: getActivity() is null")
            return null
        }

        val recordVideo10 = RecordVideo10()
        recordVideo10.setUriEx(UriEx(uri))

        if (FileUtils.isRemovable(uri) || DocumentsContract.isDocumentUri(mContext, uri)) {
            recordVideo10.isDocumentTree = true
        }
        return recordVideo10
    }

    /**
     * Wraps a plain file in a RecordVideo. It is marked temporary when its absolute path starts
     * with the external cache directory path, and its size is taken from file.length(), which is 0
     * for a file that does not exist.
     */
    private fun createRecordVideo(file: File?): RecordVideo? {
        if (file == null) {
            Helper.logW("ScreenAdapter.createVideoList: mWeakFile is null")
            return null
        }

        val mActivity = mainActivity
        if (mActivity == null) {
            Helper.logW("ScreenAdapter.createVideoList: getActivity() is null")
            return null
        }

        val recordVideo = RecordVideo()
        val id = file.absolutePath
        val startsWithCacheDir = id.startsWith(FileUtils.getExternalCacheDirs(mainActivity))
        recordVideo.setTemporary(startsWithCacheDir)
        recordVideo.file = file
        recordVideo.videoSize = file.length()
        return recordVideo
    }

    /**
     * Decodes the bundled asset watermark.png and writes it as a quality-100 PNG to the given
     * file. It returns without writing if the asset cannot be decoded. addWatermarkToRecordVideo
     * checks exists() afterwards to learn whether this worked.
     */
    private fun createWatermarkFileFromAsset(watermarkTemporaryFile: File) {
        val watermarkBitmap = FileUtils.getBitmapFromAsset(mainActivity, "watermark.png") ?: return

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(watermarkTemporaryFile)
            // A failed write leaves no partial file for later runs to reuse.
            if (!watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                watermarkTemporaryFile.delete()
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
            watermarkTemporaryFile.delete()
        } finally {
            try {
                fos?.close()
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }
    }

    /**
     * Shared bounds check for the public getVideoList and for onBindViewHolder, so the footer
     * position maps to null.
     */
    private fun dataSetGetElementOrNull(position: Int): RecordVideoBase? {
        return if (positionNotInBounds(position)) {
            null
        } else mDataSet[position]
    }

    /**
     * Matches on title and duration rather than equality. It falls back to 0 when nothing matches,
     * so a miss looks like the first row.
     */
    private fun getIndexFromModel(videoModel: RecordVideoBase): Int {
        val size = mDataSet.size
        for (i in 0 until size) {
            if (videoModel.title.equals(mDataSet[i].title) && videoModel.duration == mDataSet[i].duration) {
                return i
            }
        }
        return 0
    }

    /**
     * Non-null only when mContext is a MainActivity, so every caller that needs an activity, and
     * runOnUiThread itself, does nothing in any other context.
     */
    internal val mainActivity: MainActivity?
        get() {
            return if (Helper.instanceOf(mContext, MainActivity::class.java)) {
                mContext as MainActivity?
            } else null
        }

    private fun getString(stringRes: Int): String {
        return Objects.requireNonNull(mContext).getString(stringRes)
    }

    private fun getString(stringRes: Int, vararg anything: Any?): String {
        return Objects.requireNonNull(mContext).getString(stringRes, *anything)
    }

    /**
     * A RecordVideo10 with a URI is opened directly. A file-based RecordVideo is first handed to
     * MediaScannerConnection to obtain a content URI. A null URI from the scan means the media
     * database could not index the file, so the user sees a removed-file dialog and the row is
     * dropped on the UI thread.
     */
    private fun getUriFromModelAndOpenPlayer(recordVideo: RecordVideoBase?) {
        if (recordVideo is RecordVideo10) {
            val uri = recordVideo.getUri()
            if (uri != null) {
                onActionListener?.openVideoActivity(uri)
                return
            }
        }
        if (recordVideo is RecordVideo) {
            val file = recordVideo.file
            if (file != null) {
                MediaScannerConnection.scanFile(mainActivity,
                    arrayOf(file.absolutePath),
                    null,
                    object : MediaScannerConnection.MediaScannerConnectionClient {
                        override fun onMediaScannerConnected() {
                            // nothing
                        }

                        override fun onScanCompleted(path: String, uri: Uri?) {
                            Helper.clicked()
                            if (uri == null) {
                                RaiseMessage.fileRemovedDialog(mContext)
                                runOnUiThread { deleteItemFromList(recordVideo) }
                                return
                            }
                            onActionListener?.openVideoActivity(uri)
                        }
                    })
            }
        }

    }

    private fun isRecordVideo(recordVideo: RecordVideoBase?): Boolean {
        return recordVideo is RecordVideo
    }

    private fun isRecordVideo10(recordVideo: RecordVideoBase?): Boolean {
        return recordVideo is RecordVideo10
    }

    private fun launchLoadFullVideoData(recordVideo: RecordVideoBase) {
        val mainActivity = mainActivity
        mainActivity?.launchLoadFullVideoData(recordVideo)
    }

    /**
     * Builds the overflow menu for a row. Menu item 0 is the move entry. It is shown, titled "move
     * to internal storage", only when an SD card is present and the video is not already internal.
     * Validity and busy state are checked again at click time, because the menu can stay open
     * while a recording starts. In those cases the click returns false, meaning not handled.
     */
    private fun moreOption(holder: MyViewHolder?, v: View?, recordVideo: RecordVideoBase) {
        if (holder == null) {
            Helper.logW("ScreenAdapter.moreOption: viewHolder is null")
            return
        }
        if (v == null) {
            Helper.logW("ScreenAdapter.moreOption: View is null")
            return
        }
        val popup = PopupMenu(mainActivity, v)

        val popupVideoMenu = R.menu.menu_popup_video
        popup.menuInflater.inflate(popupVideoMenu, popup.menu)

        if (FileUtils.hasSd(mContext) && !recordVideo.isInInternalStorage) {
            popup.menu.getItem(0).isVisible = true
            popup.menu.getItem(0).setTitle(R.string.move_to_internal_storage)
        } else {
            popup.menu.getItem(0).isVisible = false
        }

        popup.show()

        popup.setOnMenuItemClickListener { item ->
            if (!recordVideo.isValid) {
                return@setOnMenuItemClickListener false
            }
            if (Helper.isInBusyState()) {
                return@setOnMenuItemClickListener false
            }

            val itemId = item.itemId

            if (itemId == R.id.action_watermark) {
                showWatermarkDialog(recordVideo)
            } else if (itemId == R.id.action_move_to_internal) {
                // The item is visible only for videos not in internal storage, so the flag passed
                // here is true whenever the item can be clicked.
                moveToInternalThread(recordVideo, holder, !recordVideo.isInInternalStorage)
            } else if (itemId == R.id.action_rename) {
                onRename(recordVideo, holder.bindingAdapterPosition)
            } else if (itemId == R.id.action_trim) {
                onTrim(recordVideo)
            } else if (itemId == R.id.action_delete) {
                onActionListener?.onDeleteVideo(recordVideo, holder.bindingAdapterPosition)
            } else if (itemId == R.id.action_open_with) {
                openWith(recordVideo)
            }

            true
        }
    }

    /**
     * Moves a video to internal storage in MainActivity's coroutine task. The move is refused
     * while busy, for an invalid model, outside a MainActivity, or when the file is larger than
     * the free space. The busy flag is set before launch and cleared in onPostExecuteOnUI, where
     * the returned model replaces the old row.
     */
    private fun moveToInternalThread(recordVideo: RecordVideoBase?, holder: MyViewHolder?, toInternalStorage: Boolean) {
        if (Helper.isInBusyState()) {
            return
        }

        if (recordVideo == null || !recordVideo.isValid) {
            return
        }

        val mainActivity = mainActivity
        if (mainActivity == null) {
            return
        }

        // Bytes are converted to MiB before comparing, so FreeSpace.getFreeSpace is read in MiB.
        // Example: a 314,572,800-byte file counts as 300.0.
        if (recordVideo.videoSize / 1024.0 / 1024.0 > FreeSpace.getFreeSpace()) {
            Toasts.showShort(mainActivity, R.string.not_enough_space)
            return
        }

        Singleton.getInstance().setBusy(true)

        val asyncTask = object : MoveVideoToInternalStorageTask(mainActivity, recordVideo) {
            override fun onPostExecuteOnUI(model: RecordVideoBase?) {
                super.onPostExecuteOnUI(model)
                // Busy and loading state are reset before the null and empty checks, so a failed
                // move still unlocks the UI.
                Singleton.getInstance().setBusy(false)
                mLoadingListener(false)

                if (model == null) {
                    return
                }

                if (mDataSet.isEmpty()) {
                    return
                }

                var index = -1
                // The task returns a new model object, so the row is found by title instead of by
                // equality. It is replaced under the lock. With no matching title, the row is left
                // alone and no toast is shown.
                synchronized(mSyncDataSet) {
                    val size = mDataSet.size
                    for (i in 0 until size) {
                        if (mDataSet[i].title == model.title) {
                            index = i
                            break
                        }
                    }

                    if (index < 0) {
                        return
                    }
                    mDataSet[index] = model
                }

                if (holder != null) {
                    try {
                        notifyItemChanged(index)
                    } catch (e: Throwable) {
                        Helper.logEx(mainActivity, e)
                    }
                }

                try {
                    // Below API 29 the moved file is scanned under its new path with the mp4 MIME
                    // type so the media database sees it. Scan errors are only logged.
                    if (!SdkHelper.isGreaterOrEquals29) {
                        Helper.logD("MediaScannerConnection")
                        MediaScannerConnection.scanFile(mContext,
                            arrayOf(model.getPath()),
                            arrayOf("video/mp4"),
                            null)
                    }
                } catch (e: Exception) {
                    Helper.logW(e.message)
                }

                Toasts.showLong(mainActivity, R.string.moved)
            }

            override fun onPreExecuteOnUI() {
                super.onPreExecuteOnUI()
                mLoadingListener(true)
            }
        }
        mainActivity.launchMoveVideoToInternalStorageTask(asyncTask)
    }

    /**
     * Catches and logs anything thrown while posting the removal, so callers inside synchronized
     * blocks are not interrupted.
     */
    private fun notifyItemRemovedOnUiThread(position: Int) {
        try {
            runOnUiThread { notifyItemRemoved(position) }
        } catch (e: Exception) {
            Helper.logEx(mContext, e)
        }
    }

    /**
     * Opens a rename dialog pre-filled with the title minus its extension. The OK handler is
     * attached in the show listener, replacing the button's default click behaviour, so a rejected
     * name or a permission request leaves the dialog open. Only a successful rename dismisses it.
     */
    private fun onRename(recordVideo: RecordVideoBase?, holderPosition: Int) {
        if (recordVideo == null || !recordVideo.isValid || recordVideo.title == null) {
            return
        }

        val oldName = FileUtils.stripExtension(recordVideo.title)

        // Create AlertDialog
        val editText = EditText(mContext)
        editText.setText(oldName)

        // The minimum field height is 48 dp converted with the system display density. Example:
        // density 2.75 gives 132 px.
        val dp = 48f
        val density = Resources.getSystem().displayMetrics.density
        val valueInPixels = (density * dp).toInt()
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.minHeight = valueInPixels
        // The character filter runs before the 35-character limit, so rejected characters never
        // count toward the limit.
        editText.filters = arrayOf(InputFilter { source, _, _, dest, _, _ -> filterRenameInput(source, dest) },
            InputFilter.LengthFilter(35))

        val alert = AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setTitle(R.string.menu_rename)
            .setView(editText)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .create()
        alert.setOnShowListener { _ ->
            val buttonOk = alert.getButton(DialogInterface.BUTTON_POSITIVE)

            val textValidator: TextValidator = object : TextValidator(editText) {
                // Re-run on every text change to gate the OK button. Empty text or text that fails
                // FilenameValidator disables it. Text starting with a space stays enabled only if
                // some non-space character follows. Example: "   " disables OK, and " a" enables
                // it.
                override fun validate(textView: TextView, text: String) {
                    if (text.isEmpty()) {
                        buttonOk.isEnabled = false
                    } else if (!FilenameValidator.validateInput(text)) {
                        buttonOk.isEnabled = false
                    } else if (text[0] == ' ') {
                        var isAtLeastOneCharacter = false
                        for (c in text.toCharArray()) {
                            if (c == ' ') {
                                continue
                            }
                            isAtLeastOneCharacter = true
                            break
                        }
                        buttonOk.isEnabled = isAtLeastOneCharacter
                    } else {
                        buttonOk.isEnabled = true
                    }
                }
            }

            editText.addTextChangedListener(textValidator)
            buttonOk.setOnClickListener {
                val newName = editText.text.toString()
                // Both checks compare the raw field text. A name equal to the extension-less old
                // name is refused with "nothing changed".
                if (newName == "") {
                    mainActivity?.let { Toasts.showLong(it, R.string.empty_name_not_allowed) }
                    return@setOnClickListener
                }
                if (TextUtils.equals(newName, oldName)) {
                    mainActivity?.let { Toasts.showLong(it, R.string.nothing_changed) }
                    return@setOnClickListener
                }

                var success: Boolean

                // On API 29+ renaming media the app does not own can throw
                // RecoverableSecurityException. Its intent sender is passed to MainActivity to ask
                // the user for consent, and the click ends there without renaming or closing the
                // dialog. Any other SecurityException or exception counts as failure.
                try {
                    success = recordVideo.renameFile(newName, mContext)
                } catch (e: SecurityException) {
                    if (SdkHelper.isGreaterOrEquals29 && e is RecoverableSecurityException) {
                        val intentSender = e.userAction.actionIntent.intentSender
                        try {
                            mainActivity?.requestIntentSender(intentSender)
                        } catch (ein: IntentSender.SendIntentException) {
                            ein.printStackTrace()
                        }
                        return@setOnClickListener
                    }
                    success = false
                } catch (e: Exception) {
                    Helper.logEx(e)
                    success = false
                }

                // holderPosition was captured when the dialog opened, and that row is the one
                // refreshed after a successful rename.
                if (success) {
                    runOnUiThread {
                        try {
                            notifyItemChanged(holderPosition)
                        } catch (e: Throwable) {
                            Helper.logEx(mainActivity, e)
                        }
                    }
                    mainActivity?.let { Toasts.showLong(it, R.string.renamed) }
                    try {
                        alert.dismiss()
                    } catch (e: Throwable) {
                        Helper.logEx(mainActivity, e)
                    }

                    PhUtils.onHappyMoment(mainActivity, 555)
                } else {
                    // Every failure lands here, including caught exceptions, and all of them show
                    // the same "file already exists" toast.
                    mainActivity?.let { Toasts.showLong(it, R.string.file_already_exists) }
                }
            }
        }
        alert.show()
    }

    /**
     * InputFilter hook. Returning null keeps the inserted text, and returning a subsequence
     * replaces it. Deletions, which have an empty source, pass through. Only the last inserted
     * character is checked. If it fails FilenameValidator, or a leading space is typed into an
     * empty field, that character is dropped. Example: pasting "ab" where b is rejected inserts
     * "a".
     */
    private fun filterRenameInput(source: CharSequence, dest: Spanned): CharSequence? {
        val sourceContainEmptyChars = source.isEmpty()
        if (sourceContainEmptyChars) {
            return null
        }
        val lastCh = source[source.length - 1]
        return if (dest.isEmpty() && source[0] == ' ' || !FilenameValidator.validateInput(lastCh)) {
            source.subSequence(0, source.length - 1)
        } else null
    }

    /**
     * File-based videos are scanned first so the share intent gets a content URI, possibly null if
     * the scan fails. RecordVideo10 items share their stored URI directly.
     */
    private fun onShare(recordVideo: RecordVideoBase) {
        if (!recordVideo.isValid) {
            Helper.logW("failed to share, ad or path is null on share")
            return
        }

        if (isRecordVideo(recordVideo)) {
            MediaScannerConnection.scanFile(mainActivity, arrayOf((recordVideo as RecordVideo).file!!.absolutePath), null
            ) { _, uri -> startShareActivity(recordVideo.title, uri) }
        } else if (isRecordVideo10(recordVideo)) {
            val title = recordVideo.getTitle()
            startShareActivity(title, (recordVideo as RecordVideo10).getUri())
        }
    }

    /**
     * Videos shorter than 2000 ms get a warning dialog that passes 2 as the minimum seconds.
     * Pressing OK still opens the trimmer, so the warning never blocks trimming.
     */
    private fun onTrim(recordVideo: RecordVideoBase?) {
        if (recordVideo == null) {
            return
        }
        if (recordVideo.videoLengthMillis < 2000L) {
            try {
                val mainActivity = mainActivity
                if (mainActivity != null) {
                    AlertDialog.Builder(mainActivity).setCancelable(false)
                        .setTitle(null)
                        .setMessage(getString(R.string.dialog_trim_minimum_length, 2))
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            openTrimActivityNext(recordVideo)
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()

                }
            } catch (e: Throwable) {
                Helper.logEx(e)
            }
        } else {
            openTrimActivityNext(recordVideo)
        }
    }

    /**
     * Builds the intent for TrimVideoActivity from the title and the document-tree flag. A
     * RecordVideo10 with a URI is passed as EXTRA_VIDEO_SELECTED_URI. Otherwise a RecordVideo
     * passes its absolute path as EXTRA_VIDEO_SELECTED_PATH. When neither is present, nothing is
     * started.
     */
    private fun openTrimActivityNext(recordVideo: RecordVideoBase) {

        val mainActivity = mainActivity
        if (mainActivity == null || !recordVideo.isValid) {
            return
        }

        val trimVideo = Intent(mainActivity, TrimVideoActivity::class.java)
        trimVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        trimVideo.putExtra("EXTRA_VIDEO_TITLE", recordVideo.title)
        if (recordVideo.isDocumentTree()) {
            trimVideo.putExtra("EXTRA_SAVE_AS_DOCUMENT_TREE", true)
        }
        if (isRecordVideo10(recordVideo)) {
            val recordVideo10 = recordVideo as RecordVideo10
            val uri = recordVideo10.getUri()
            if (uri != null) {
                trimVideo.putExtra("EXTRA_VIDEO_SELECTED_URI", recordVideo10.getUri())
                openTrimVideoIntent(trimVideo)
                return
            }
        }
        if (recordVideo is RecordVideo) {
            val file = (recordVideo as RecordVideo).file
            val id = file?.absolutePath

            if (id != null) {
                trimVideo.putExtra("EXTRA_VIDEO_SELECTED_PATH", id)
                openTrimVideoIntent(trimVideo)
            }
        }
    }

    /**
     * Starts the trim activity only if canResolveActivity finds a handler. Any exception from
     * starting it is logged.
     */
    private fun openTrimVideoIntent(trimVideo: Intent) {
        val context = mainActivity
        if (context != null) {
            if (Helper.canResolveActivity(context, trimVideo)) {
                try {
                    context.startActivity(trimVideo)
                } catch (e: Throwable) {
                    Helper.logEx(e)
                }

            } else {
                Helper.logW("ScreenAdapter.bindMyViewHolder: cannot resolve activity TrimVideoActivity")
            }
        }
    }

    /**
     * Shows a player chooser. RecordVideo10 URIs get FLAG_GRANT_READ_URI_PERMISSION so the chosen
     * app can read them. File videos go through a media scan for a content URI, and a failed scan
     * removes the row as in getUriFromModelAndOpenPlayer. Each launch sets MUST_SHOW_RATE_DIALOG.
     * A null argument throws at the !! and ends in the outer catch.
     */
    private fun openWith(recordVideo: RecordVideoBase?) {
        try {
            if (!recordVideo!!.isValid) {
                return
            }

            if (recordVideo is RecordVideo10 && recordVideo.getUri() != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                intent.setDataAndType(recordVideo.getUri(), "video/*")

                val chooser = Intent.createChooser(intent, getString(R.string.select_player))
                mainActivity?.startActivity(chooser)
                Singleton.getInstance().addFlag(Flags.MUST_SHOW_RATE_DIALOG)
            } else if (recordVideo is RecordVideo && recordVideo.file != null) {
                MediaScannerConnection.scanFile(mainActivity,
                    arrayOf(recordVideo.file!!.absolutePath),
                    null,
                    object : MediaScannerConnection.MediaScannerConnectionClient {
                        override fun onMediaScannerConnected() {
                            // nothing
                        }

                        override fun onScanCompleted(path: String, uri: Uri?) {
                            Helper.clicked()
                            if (uri == null) {
                                RaiseMessage.fileRemovedDialog(mContext)
                                runOnUiThread { deleteItemFromList(recordVideo) }
                                return
                            }
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(uri, "video/*")
                            val chooser = Intent.createChooser(intent, getString(R.string.select_player))

                            // Resolution is checked on the plain VIEW intent, but the chooser
                            // wrapper is what gets started.
                            if (intent.resolveActivity(mainActivity!!.packageManager) != null) {
                                mainActivity!!.startActivity(chooser)
                                Singleton.getInstance().addFlag(Flags.MUST_SHOW_RATE_DIALOG)
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun positionNotInBounds(position: Int): Boolean {
        return position < 0 || position >= mDataSet.size
    }

    /**
     * Loads the recording preferences through a callback to find the current custom watermark's
     * name. The file is chosen by orientation: landscape first for wider-than-tall videos,
     * portrait first otherwise, then the other orientation, then the generic watermark file.
     * Dialog work is posted to the main looper. A missing file leads to showWatermarkOptions. When
     * busy, the user gets a toast instead of addWaterMark.
     */
    private fun showWatermarkDialog(recordVideo: RecordVideoBase?) {
        if (recordVideo == null) {
            Helper.logW("ScreenAdapter.showWatermarkDialog: recordVideo is null")
            return
        }
        PreferenceHelper.preferences(mainActivity, object : PostExecuteListener() {
            override fun onGetRecordingPreferences(result: RecordingPreferences?) {
                if (result == null) {
                    Helper.logW("ScreenAdapter.showWatermarkDialog preferences is null")
                    return
                }
                val context = mainActivity ?: return

                val preferencesName = result.customWatermarkCurrent

                var watermarkResult: File? = null
                if (recordVideo.videoWidth > recordVideo.videoHeight) {
                    watermarkResult = FileUtils.getFileWatermarkLandscape(context, preferencesName)
                    if (watermarkResult == null || !watermarkResult.exists()) {
                        watermarkResult = FileUtils.getFileWatermarkPortrait(context, preferencesName)
                    }
                } else {
                    watermarkResult = FileUtils.getFileWatermarkPortrait(context, preferencesName)
                    if (watermarkResult == null || !watermarkResult.exists()) {
                        watermarkResult = FileUtils.getFileWatermarkLandscape(context, preferencesName)
                    }
                }
                if (watermarkResult == null || !watermarkResult.exists()) {
                    watermarkResult = FileUtils.getFileWatermark(context, preferencesName)
                }

                // The generic lookup can return null, in which case nothing is shown.
                val watermark: File = watermarkResult ?: return

                if (!watermark.exists()) {
                    Handler(Looper.getMainLooper())
                        .post { showWatermarkOptions(context, this@ScreenAdapter, recordVideo, watermark, preferencesName) }
                    return
                }

                if (Helper.isInBusyState()) {
                    Toasts.showShort(context, R.string.stop_recording_to_unlock_feature)
                    return
                }

                // addWaterMark shows a dialog, so it is posted to the main looper too.
                Handler(Looper.getMainLooper()).post { addWaterMark(recordVideo, watermark, preferencesName) }
            }
        })
    }

    /**
     * Offers three choices when the custom watermark image is missing. Continue proceeds to
     * addWaterMark with the missing file, which makes addWatermarkToRecordVideo fall back to the
     * bundled asset. Settings opens the preference screen with the "click_personalized_watermark"
     * action and is ignored while busy. Cancel closes the dialog. The dialog is not shown at all
     * while busy.
     */
    private fun showWatermarkOptions(mainActivity: MainActivity,
                                     adapter: ScreenAdapter,
                                     recordVideo: RecordVideoBase,
                                     watermark: File,
                                     preferencesName: String?) {
        try {
            val alertDialogBuilder = android.app.AlertDialog.Builder(mainActivity)

            val alertDialog = alertDialogBuilder.create()
            alertDialog.setCancelable(false)
            alertDialog.setTitle(adapter.getString(R.string.watermark_personal_title))
            alertDialog.setIcon(R.drawable.prefs_show_watermark)

            val inflater = mainActivity.layoutInflater
            val content = inflater.inflate(R.layout.watermark_alert_dialog, null, false)

            val text = content.findViewById<TextView>(R.id.message)!!
            text.text = adapter.getString(R.string.watermark_no_image)

            val positiveButton = content.findViewById<Button>(R.id.button_positive)!!
            val negativeButton = content.findViewById<Button>(R.id.button_negative)!!
            val neutralButton = content.findViewById<Button>(R.id.button_neutral)!!

            alertDialog.setView(content)

            positiveButton.text = adapter.getString(R.string.ffmpeg_dialog_button_continue)
            negativeButton.text = adapter.getString(R.string.ffmpeg_dialog_button_settings)
            neutralButton.text = adapter.getString(R.string.ffmpeg_dialog_button_cancel)

            positiveButton.setOnClickListener {
                adapter.addWaterMark(recordVideo, watermark, preferencesName)
                alertDialog.cancel()
            }

            negativeButton.setOnClickListener {
                if (Helper.isInBusyState()) {
                    return@setOnClickListener
                }
                val intent = Intent(mainActivity, ScreenRecorderPreferenceActivity::class.java)
                intent.putExtra("action", "click_personalized_watermark")

                if (Helper.canResolveActivity(mainActivity, intent)) {
                    mainActivity.startActivity(intent)
                } else {
                    Helper.logW("ScreenAdapter.moreOption: cannot resolve activity ScreenRecorderPreferenceActivity")
                }
                alertDialog.cancel()
            }
            neutralButton.setOnClickListener { alertDialog.cancel() }

            if (!Helper.isInBusyState()) {
                alertDialog.show()
            }

        } catch (e: Throwable) {
            Helper.logEx(mainActivity, e)
        }
    }

    /**
     * Calls PhUtils.ignoreNextAppStart before leaving the app for the share chooser. The send
     * intent uses FLAG_ACTIVITY_NEW_DOCUMENT and puts the title in both the subject and title
     * extras.
     */
    private fun startShareActivity(title: String?, uri: Uri?) {
        if (mainActivity != null) {
            val shareVideo = Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

            PhUtils.ignoreNextAppStart()
            mainActivity!!.startActivity(Intent.createChooser(shareVideo, getString(R.string.share_video)))
        }
    }

    /**
     * Tells the recorder service the app is busy, marks Singleton busy and posts notification 3,
     * then runs WatermarkProcess with a progress dialog. closeDialog is a one-element array so the
     * dialog listener and the ffmpeg callbacks share one mutable flag. Once the dialog reports
     * onPostExecute, later progress is ignored, a failure stays silent, and a finished output file
     * is deleted.
     */
    private fun startWatermarkProcess(recordVideo: RecordVideoBase, watermarkSettings: WatermarkSettings, outputPath: String) {
        updateServiceWithAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY")
        Singleton.getInstance().setBusy(true)

        NotificationHelper.getNotificationManager(mContext).notify(3,
            NotificationHelper.createNotificationBuilder(mContext, R.string.watermark_started))

        val dialog = FfmpegProgressDialog(mContext)
        dialog.publishProgress(0)

        val closeDialog = booleanArrayOf(false)
        dialog.setPostExecuteListener(object : PostExecuteListener() {
            override fun onPostExecute(requestStop: Boolean) {
                closeDialog[0] = true
                Singleton.getInstance().setBusy(false)

                // The service broadcast and the notification cancel happen only when the context
                // is a MainActivity. The busy flag is cleared in every case.
                if (Helper.instanceOf(mContext, MainActivity::class.java)) {
                    updateServiceWithAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO")
                    NotificationHelper.getNotificationManager(mContext).cancel(3)
                }
            }
        })

        val watermarkProcess = WatermarkProcess(recordVideo, watermarkSettings)
        watermarkProcess.exec(mContext, outputPath, object : FFmpegCallback {
            override fun onFailure() {
                watermarkProcess.close()

                if (closeDialog[0]) {
                    return
                }

                dialog.dismiss()

                Singleton.getInstance().setBusy(false)
                RaiseMessage.unableToRecordDialog(mContext)
                NotificationHelper.getNotificationManager(mContext).cancel(3)
                updateServiceWithAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO")
            }

            override fun onProgress(progress: Float) {
                if (closeDialog[0]) {
                    return
                }
                // Progress is a fraction, so values of 1.1 and above are dropped. Example: 0.456
                // is shown as 46%.
                if (progress >= 1.1f) {
                    return
                }
                runOnUiThread {
                    val percent = (progress * 100).roundToInt()
                    dialog.publishProgress(percent)
                }
            }

            // Busy state, notification 3 and the service notification are reset whether or not the
            // output file exists. An output file that is missing produces no message.
            override fun onSuccess() {
                val processedFile = File(watermarkProcess.getOutputPath())
                if (processedFile.exists()) {
                    if (closeDialog[0]) {
                        processedFile.delete()
                    } else {
                        // The output goes to one of three places. A document tree gets a copy and
                        // the temp file is deleted once the copy succeeds. On API 29+ the file is moved into MediaStore
                        // and the temp file is deleted. Older versions keep the file at its path.
                        if (recordVideo.isDocumentTree()) {
                            val uri = copyVideoFileToDocumentTree(processedFile, outputPath)
                            if (uri != null) {
                                RaiseMessage.newVideoCreated(mContext, uri)
                                processedFile.delete()
                            } else {
                                RaiseMessage.unableToRecordDialog(mContext)
                            }
                        } else {
                            if (SdkHelper.isGreaterOrEquals29) {
                                val uri = FileManager.moveVideoToMediaStore(mContext,
                                    watermarkProcess.getOutputPath(),
                                    processedFile.name)
                                processedFile.delete()

                                RaiseMessage.newVideoCreated(mContext, uri)
                            } else {
                                RaiseMessage.newVideoCreated(mContext, processedFile.absolutePath)
                            }
                        }
                    }
                }
                Singleton.getInstance().setBusy(false)
                NotificationHelper.getNotificationManager(mContext).cancel(3)
                updateServiceWithAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO")

                runOnUiThread {
                    // dismiss the progress dialog with a short delay after showing 100%
                    Handler(Looper.myLooper()!!).postDelayed({
                        dialog.publishProgress(100)
                        dialog.dismiss()
                    }, 1000L)
                }
            }
        })
    }

    /**
     * Broadcasts only while the recorder service is running. The intent is limited to this app's
     * package, so only its own receivers get the action.
     */
    internal fun updateServiceWithAction(action: String) {
        if (mContext.isRecordServiceRunning()) {
            val intent = Intent()
            intent.action = action
            intent.setPackage(mContext.packageName)
            mContext.sendBroadcast(intent)
        }
    }


    /**
     * Drops the runnable when mContext is not a MainActivity. Activity.runOnUiThread runs it at
     * once if already on the UI thread, and otherwise posts it.
     */
    internal fun runOnUiThread(r: Runnable?) {
        if (r == null) {
            return
        }
        if (mainActivity != null) {
            mainActivity!!.runOnUiThread(r)
        }
    }

    /**
     * Rows with data go to MyViewHolder.bind. A non-MyViewHolder holder, or the footer position
     * where data is null, gets the footer logic. Nothing is bound outside a MainActivity.
     */
    override fun onBindViewHolder(viewHolder: ViewHolderWithFooter, position: Int) {
        if (mainActivity == null) {
            Helper.logW("ScreenAdapter.onBindViewHolder context is null")
            return
        }

        val data = dataSetGetElementOrNull(position)
        if (data != null) {
            if (viewHolder is MyViewHolder) {
                bindViewHolder(data, viewHolder)
            } else {
                bindEmptyFooter(position, viewHolder)
            }
        } else if (position == this.itemCount - 1) {
            bindEmptyFooter(position, viewHolder)
        }

    }

    /**
     * VIDEO_VIEW inflates a list_video_cell row. Every other type, in practice DUMMY_VIEW,
     * inflates the footer cell.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderWithFooter {
        var viewHolder: ViewHolderWithFooter

        if (viewType == VIDEO_VIEW) {
            val binding =
                ListVideoCellBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)

            viewHolder = MyViewHolder(binding)
        } else {
            val binding = FooterSubCellBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            viewHolder = ViewHolderWithFooter(binding.root, binding)
        }

        return viewHolder
    }

    /**
     * One more than the video count for the trailing footer, so an empty list still shows a single
     * footer row.
     */
    override fun getItemCount(): Int {
        return mDataSet.size + 1
    }

    /**
     * Example: with 3 videos, positions 0 to 2 are VIDEO_VIEW and position 3, the footer, is
     * DUMMY_VIEW. An empty list makes the only row a DUMMY_VIEW.
     */
    override fun getItemViewType(index: Int): Int {
        if (mDataSet.isEmpty()) {
            Helper.logW("ScreenAdapter.getItemViewType: mDataSet is null")
            return DUMMY_VIEW
        }

        if (positionNotInBounds(index)) {
            Helper.logW("ScreenAdapter.getItemViewType: wrong position $index")
            return DUMMY_VIEW
        }
        return VIDEO_VIEW
    }

    /**
     * Appends the video unless an equal one is already present, and returns its index either way.
     * Only a new append notifies the adapter and requests full metadata loading.
     */
    fun addVideo(recordVideo: RecordVideoBase): Int {
        var idx = mDataSet.indexOf(recordVideo)
        if (idx < 0) {
            mDataSet.add(recordVideo)
            idx = mDataSet.indexOf(recordVideo)
            notifyItemInserted(idx)

            launchLoadFullVideoData(recordVideo)
        }
        return idx
    }

    /**
     * Finds the video by equality under the lock and removes it. The removal and the footer
     * refresh are posted to the UI thread. A null video, an empty list or a missing video does
     * nothing.
     */
    fun deleteVideoFromDataSet(recordVideo: RecordVideoBase?) {
        synchronized(mSyncDataSet, {
            if (recordVideo == null) {
                return
            }
            if (mDataSet.isEmpty()) {
                return
            }
            // The position is taken before removal, because afterwards the index of the item is
            // gone. It is found by equality, as remove() uses.
            val position = mDataSet.indexOf(recordVideo)
            if (position < 0) {
                return
            }

            mDataSet.remove(recordVideo)
            runOnUiThread {
                notifyItemRemoved(position)
                notifyItemChanged(itemCount)
            }
        })
    }

    /**
     * Empties the list under the lock but does not notify the RecyclerView.
     */
    fun clear() {
        synchronized(mSyncDataSet, {
            mDataSet.clear()
        })
    }

    /**
     * Skips a URI whose string form matches an existing RecordVideo10. Otherwise the new video is
     * inserted at the top. The check and the insert share one lock, so two callers cannot both add
     * the same URI.
     */
    fun addUri(uri: Uri?) {
        if (uri == null) {
            Helper.logW("ScreenAdapter.addPath mDataSet is null")
            return
        }

        synchronized(mSyncDataSet) {
            var ld: Uri?
            for (item in mDataSet) {
                if (item !is RecordVideo10) {
                    continue
                }
                ld = item.getUri()
                if (ld == null) {
                    continue
                }
                if (ld.toString() != uri.toString()) {
                    continue
                }
                Helper.logW("ScreenAdapter.addPath uri already added")
                return
            }
            addVideoList(0, createRecordVideo(uri))
        }
    }

    /**
     * Skips a path equal to the absolute path of any valid file-based video already listed, then
     * inserts a new RecordVideo at the top under the same lock.
     */
    fun addPath(path: String) {
        Helper.logW("addPath: $path")
        synchronized(mSyncDataSet) {
            // check for mDataSet RecordVideo paths
            for (item in mDataSet) {
                if (!(item is RecordVideo && item.isValid)) {
                    continue
                }
                if (item.file?.absolutePath == path) {
                    Helper.logW("ScreenAdapter.addPath path already added")
                    return
                }
            }
            addVideoList(0, createRecordVideo(File(path)))
        }
    }

    /**
     * Removes the video by equality under the lock and posts the removal notification. When
     * nothing is selected, the listener is told to clear the multi-selection UI before the row
     * goes away.
     */
    fun deleteItemFromList(recordVideo: RecordVideoBase?) {
        synchronized(mSyncDataSet, {
            if (recordVideo == null || mDataSet.isEmpty()) {
                return
            }

            val index = mDataSet.indexOf(recordVideo)
            if (index < 0) {
                return
            }
            if (listSelectedVideos.isEmpty()) {
                multiItemSelectedListener?.onMultiListClear()
            }

            mDataSet.removeAt(index)
            notifyItemRemovedOnUiThread(index)
        })
    }

    /**
     * Ignored for invalid models. While busy, the listener's onLockedFeature is called instead.
     * Action codes map to handlers: 1 play, 2 rename, 3 share, 4 trim, 5 delete through the
     * listener, 6 overflow menu, 7 open with.
     */
    override fun onClickAction(v: View, action: Int, recordVideo: RecordVideoBase, myViewHolder: MyViewHolder) {
        if (Helper.isInBusyState()) {
            onActionListener?.onLockedFeature()
            return
        }

        if (!recordVideo.isValid) {
            return
        }

        Helper.clicked()
        when (action) {
            1 -> {
                getUriFromModelAndOpenPlayer(recordVideo)
            }
            2 -> {
                onRename(recordVideo, myViewHolder.bindingAdapterPosition)
            }
            3 -> {
                onShare(recordVideo)
            }
            4 -> {
                onTrim(recordVideo)
            }
            5 -> {
                onActionListener?.onDeleteVideo(recordVideo, myViewHolder.bindingAdapterPosition)
            }
            6 -> {
                moreOption(myViewHolder, v, recordVideo)
            }
            7 -> {
                openWith(recordVideo)
            }
        }
    }

    /**
     * A long press toggles selection and so starts selection mode. Invalid models return false,
     * leaving the event unconsumed. Deselecting the last selected video reports onMultiListClear,
     * and any other change reports the new count.
     */
    override fun onLongClick(info: RecordVideoBase, myViewHolder: MyViewHolder): Boolean {
        if (!info.isValid) {
            Helper.clicked()
            return false
        }

        info.isSelected = !info.isSelected
        myViewHolder.setSelected(info.isSelected)
        if (info.isSelected) {
            // ArrayList.add always returns true, so the listener hears the new count on every
            // selection.
            if (listSelectedVideos.add(info)) {
                multiItemSelectedListener?.onMultiItemSelected(listSelectedVideos.size)
            }
        } else if (!listSelectedVideos.isEmpty()) {
            val index = listSelectedVideos.indexOf(info)
            if (index >= 0) {
                listSelectedVideos.removeAt(index)
                if (listSelectedVideos.isEmpty()) {
                    multiItemSelectedListener?.onMultiListClear()
                } else {
                    multiItemSelectedListener?.onMultiItemSelected(listSelectedVideos.size)
                }
            }
        }
        return true
    }

    /**
     * Outside selection mode it returns false, so a plain tap is not consumed here. Inside
     * selection mode each tap toggles the video, with the same count and clear reporting as
     * onLongClick.
     */
    override fun onClick(info: RecordVideoBase, myViewHolder: MyViewHolder): Boolean {
        if (listSelectedVideos.isEmpty()) {
            return false
        }

        info.isSelected = !info.isSelected
        myViewHolder.setSelected(info.isSelected)

        if (info.isSelected) {
            if (listSelectedVideos.add(info)) {
                multiItemSelectedListener?.onMultiItemSelected(listSelectedVideos.size)
            }
        } else {
            val index = listSelectedVideos.indexOf(info)
            if (index >= 0) {
                listSelectedVideos.removeAt(index)
                if (listSelectedVideos.isEmpty()) {
                    multiItemSelectedListener?.onMultiListClear()
                } else {
                    multiItemSelectedListener?.onMultiItemSelected(listSelectedVideos.size)
                }
            }
        }

        return true
    }

    /**
     * Only messages whose what is 1010 are handled, with a RecordVideoBase in obj. On the UI
     * thread the model is found by equality and either removed, if flagged deleted, or refreshed.
     * Models no longer in the list are ignored.
     */
    override fun publishToUiThread(message: Message) {
        if (message.what == 1010) {
            runOnUiThread {
                val recordVideo = message.obj as RecordVideoBase
                val position = mDataSet.indexOf(recordVideo)
                if (position >= 0) {
                    if (recordVideo.isDeleted) {
                        mDataSet.removeAt(position)
                        notifyItemRemoved(position)
                        notifyItemChanged(itemCount)
                    } else {
                        notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Finds the model by equality under the lock and either removes it, if flagged deleted, or
     * stores the passed instance and refreshes its row. The notify calls run on the caller's
     * thread.
     */
    fun updateRecordVideo(recordVideo: RecordVideoBase) {
        synchronized(mSyncDataSet, {
            val index = mDataSet.indexOf(recordVideo)
            if (index >= 0) {
                if (recordVideo.isDeleted) {
                    mDataSet.removeAt(index)
                    notifyItemRemoved(index)
                    notifyItemChanged(itemCount)
                } else {
                    mDataSet[index] = recordVideo
                    notifyItemChanged(index)
                }
            }
        })
    }

    fun setOnActionListener(onActionListener: OnActionListener?) {
        this.onActionListener = onActionListener
    }

    fun getOnActionListener(): OnActionListener? {
        return onActionListener
    }

    fun setMultiItemSelectedListener(multiItemSelectedListener: OnMultiItemSelectedListener?) {
        this.multiItemSelectedListener = multiItemSelectedListener
    }

    /**
     * Clears isSelected on every selected video still in the list, refreshes those rows, empties
     * the selection and tells the listener selection mode ended. Nothing happens when nothing is
     * selected.
     */
    fun removeSelections() {
        if (listSelectedVideos.isEmpty()) {
            return
        }
        var position: Int

        for (model in listSelectedVideos) {
            position = mDataSet.indexOf(model)
            if (position >= 0) {
                mDataSet[position].isSelected = false
            }
            notifyItemChanged(position)
        }
        listSelectedVideos.clear()
        multiItemSelectedListener?.onMultiListClear()
    }

    /**
     * Drops one video from the selection without touching its isSelected flag or notifying the
     * listener.
     */
    fun removeSelectedVideo(recordVideo: RecordVideoBase?) {
        if (!listSelectedVideos.isEmpty() && recordVideo != null) {
            listSelectedVideos.remove(recordVideo)
        }
    }

    /**
     * Without confirm
     */
    fun removeAllSelectedVideos() {
        // Drains the selection from its last element. It collects each video still present in
        // mDataSet and clears its flag, then hands the collected list to MainActivity's delete
        // coroutine. A listener must be set whenever at least one video matched, because of the
        // !!.
        val recordToDeleteList: MutableList<RecordVideoBase> = ArrayList()
        while (!listSelectedVideos.isEmpty()) {
            val position = mDataSet.indexOf(listSelectedVideos[listSelectedVideos.size - 1])
            if (position >= 0) {
                val model = mDataSet[position]
                recordToDeleteList.add(model)
                model.isSelected = false
            }
            listSelectedVideos.remove(listSelectedVideos[listSelectedVideos.size - 1])
        }
        if (recordToDeleteList.isNotEmpty()) {
            multiItemSelectedListener!!.onMultiListClear()
            mainActivity?.launchJobDeleteCoroutineTask(recordToDeleteList)
        }
    }

    fun setPostExecuteListener(postExecuteListener: PostExecuteListener?) {
        this.postExecuteListener = postExecuteListener
    }

    /**
     * Same effect as setOnActionListener.
     */
    fun setActionListener(onActionListener: OnActionListener?) {
        this.onActionListener = onActionListener
    }

    /**
     * onMultiItemSelected receives the current selection size after each change. onMultiListClear
     * is called when the selection becomes empty.
     */
    interface OnMultiItemSelectedListener {
        fun onMultiItemSelected(totalListItemSelected: Int)

        fun onMultiListClear()
    }

    /**
     * Callbacks for actions that need the host screen: playing a URI, showing the watermark
     * confirmation with its time estimate, reporting a blocked feature, and confirming a delete at
     * a given position.
     */
    interface OnActionListener {
        fun openVideoActivity(uri: Uri?)

        fun onPrepareAddWatermark(timeToWatermark: String, recordVideo: RecordVideoBase, watermark: File, preferencesName: String?)

        fun onLockedFeature()

        fun onDeleteVideo(recordVideo: RecordVideoBase, currentPosition: Int)
    }

    /**
     * Entry point after the user confirms watermarking. It derives the output path, builds
     * WatermarkSettings, then starts startWatermarkProcess. Document-tree videos get a name chosen
     * inside the preference tree folder. On API 29+ only a name is derived from the title. Older
     * versions get a full path beside the file. It does nothing outside a MainActivity, and only
     * shows a toast while busy.
     */
    fun addWatermarkToRecordVideo(recordVideo: RecordVideoBase, watermark: File?, preferencesName: String?) {
        val activity = mainActivity ?: return
        if (Helper.isInBusyState()) {
            Toasts.showShort(activity, R.string.stop_recording_to_unlock_feature)
            return
        }

        val outputPath = if (recordVideo.isDocumentTree()) {
            FileUtils.getWatermarkFilenameFromDocumentTree(mContext,
                DocumentFile.fromTreeUri(mContext,
                    Uri.parse(PreferenceHelper.getRecordingPreferences(mContext).additionalUriFolderForVideos)),
                File(recordVideo.getPath()).name)
        } else {
            if (SdkHelper.isGreaterOrEquals29) {
                FileUtils.getWatermarkName(recordVideo.title)
            } else {
                FileUtils.getWatermarkPathForFile(mContext, recordVideo.getPath())
            }
        }

        val scale = Resolution.getScale(activity, recordVideo.videoWidth, recordVideo.videoHeight)
        Helper.logD("scale: $scale")
        // watermark must be non-null here. An existing file loads the saved settings for
        // preferencesName, and a missing file starts from default settings.
        val watermarkExists = watermark!!.exists()
        val watermarkSettings = if (watermarkExists)
            WatermarkSettings.fromFile(FileUtils.getFileWatermarkSettings(mContext, preferencesName))
        else
            WatermarkSettings()

        // The overlay size comes from the decoded image, portrait means width not greater than
        // height, and scale is Resolution.getScale of the video size.
        if (watermarkExists) {
            val overlayBitmap = BitmapFactory.decodeFile(watermark.absolutePath)
            watermarkSettings.setFileName(watermark.absolutePath)
                .setIsPortrait(recordVideo.videoWidth <= recordVideo.videoHeight)
                .setScale(scale)
                .setOverlaySize(Size(overlayBitmap.width, overlayBitmap.height))
        } else {
            // The bundled asset is written to cacheDir/watermark.png once and reused on later
            // runs. If writing fails, no file exists and the watermark is abandoned.
            val outputDir = activity.cacheDir
            val watermarkFile = File(outputDir, "watermark.png")
            if (!watermarkFile.exists()) {
                createWatermarkFileFromAsset(watermarkFile)
                if (!watermarkFile.exists()) {
                    return
                }
            }

            // The default overlay is a square, 192 times Resolution.watermarkMultiplier, placed at
            // the bottom-left in portrait coordinates. Example: multiplier 1.5 gives 288 px, and a
            // 1920-px-tall video puts it at y = 1632.
            val minimalPortraitOverlaySize = 192f
            val scaleBitmap = Resolution.watermarkMultiplier(activity)
            val size = (minimalPortraitOverlaySize * scaleBitmap).roundToInt()
            watermarkSettings.setFileName(watermarkFile.absolutePath)
                .setOverlaySize(Size(size, size))
                .setIsPortrait(true)
                .setPortraitCoordinates(Point(0,
                    (recordVideo.videoHeight - size)))
        }

        startWatermarkProcess(recordVideo, watermarkSettings, outputPath)
    }

    /**
     * CREATE_DATA_THRESHOLD is in milliseconds for canNotCreateData. VIDEO_VIEW and DUMMY_VIEW are
     * the two view types returned by getItemViewType and read by onCreateViewHolder.
     */
    companion object {
        private const val CREATE_DATA_THRESHOLD: Long = 2000
        private const val VIDEO_VIEW = 1
        private const val DUMMY_VIEW = 0
    }

}
